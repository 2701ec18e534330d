/*
 * Generates the English (en_us) language file for a client-side Fabric mod during data generation
 * by supplying a fixed list of translation key/value pairs. The Fabric data generator constructs
 * the provider, which fixes the locale, and later calls generateTranslations, which feeds each
 * pair into the supplied builder for writing. Keys fall into a few families: keybinding and
 * category names, config screen labels with matching ".desc" tooltips, chat messages, HUD overlay
 * text, warnings, and Block Data screen labels. Values with %s placeholders are templates filled
 * in order at display time, and § codes set legacy chat colors.
 */
package name.modid.client.datagen;

import java.util.concurrent.CompletableFuture;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.datagen.v1.FabricDataOutput;
import net.fabricmc.fabric.api.datagen.v1.provider.FabricLanguageProvider;
import net.minecraft.class_7225;

/**
 * Marks the provider as client-only in the Fabric environment, so it belongs on client or data
 * generation code paths and must not be referenced from dedicated-server code.
 */
@Environment(EnvType.CLIENT)
public class ExampleModEnglishLangProvider extends FabricLanguageProvider {
  /**
   * The constructor is protected, so only classes in name.modid.client.datagen or subclasses can
   * create the provider; the future argument is passed to the superclass unchanged.
   */
  protected ExampleModEnglishLangProvider(
      FabricDataOutput dataOutput, CompletableFuture<class_7225.class_7874> registryLookup) {
    // The "en_us" locale code sets which language file this provider writes; a provider for
    // another language would pass its own code here and repeat every key below with translated
    // values.
    super(dataOutput, "en_us", registryLookup);
  }

  /**
   * Called once per generation run; holderLookup is not read, because every value here is a fixed
   * string and none depends on registry contents. Each key must be added only once, since the
   * Fabric builder rejects a key that is already present.
   */
  @Override
  public void generateTranslations(
      class_7225.class_7874 holderLookup,
      FabricLanguageProvider.TranslationBuilder translationBuilder) {
    // These three distinct keys all map to the same label; renaming the category means editing all
    // three and the matching label on the key.category.mcmmo-handler entry further down, or the
    // names will drift apart.
    translationBuilder.add("key.categories.modid.general", "McMMO Utilities");
    translationBuilder.add("category.modid.general", "McMMO Utilities");
    translationBuilder.add("key.category.modid.general", "McMMO Utilities");
    // Labels for individual keybindings; each key must match exactly the translation key its
    // keybinding is registered under, or the controls screen shows the raw key instead.
    translationBuilder.add("key.modid.open_config", "Open McMMO Utilities Config");
    translationBuilder.add("key.modid.block_data", "Block Data");
    translationBuilder.add("key.modid.hud_layout", "Edit HUD Layout");
    translationBuilder.add("key.modid.execute_calc", "Run McMMO Calc");
    translationBuilder.add("key.modid.copy_calc", "Copy McMMO Calc Result");
    translationBuilder.add("key.modid.pause_xp_per_hour", "Pause XP Per Hour");
    // From here on, keys use the "mcmmo-handler" namespace rather than "modid"; both sets coexist
    // in the same output file, so callers must ask for the exact prefix used here.
    translationBuilder.add("key.category.mcmmo-handler.mcmmo_category", "McMMO Utilities");
    translationBuilder.add("key.mcmmo-handler.send_to_chat", "Menu");
    // Config screen title and category tab names; each category key is one tab header, and the
    // option keys after it supply labels for the individual settings.
    translationBuilder.add("mcmmo-handler.config.title", "Mod Settings");
    translationBuilder.add("mcmmo-handler.config.category.calculator", "McMMO Calculator");
    translationBuilder.add("mcmmo-handler.config.category.commands", "Commands");
    translationBuilder.add("mcmmo-handler.config.category.developer", "Developer");
    translationBuilder.add("mcmmo-handler.config.category.qol", "QOL");
    translationBuilder.add("mcmmo-handler.config.category.fishing", "Fishing");
    translationBuilder.add("mcmmo-handler.config.category.session", "Session");
    translationBuilder.add("mcmmo-handler.config.category.experimental", "Experimental");
    translationBuilder.add("mcmmo-handler.config.category.party", "Party");
    // Config options come in pairs: a bare key for the option label and the same key with ".desc"
    // appended for its description text; adding an option means adding both lines.
    translationBuilder.add("mcmmo-handler.config.default_current_level", "Default Current Level");
    translationBuilder.add("mcmmo-handler.config.default_current_level.desc", "Your starting McMMO level for XP calculations.");
    translationBuilder.add("mcmmo-handler.config.default_goal_level", "Default Goal Level");
    translationBuilder.add("mcmmo-handler.config.default_goal_level.desc", "The level you want to reach. Must be higher than current.");
    translationBuilder.add("mcmmo-handler.config.xp_formula", "XP Formula");
    translationBuilder.add("mcmmo-handler.config.xp_formula.desc", "Editable math formula. Supports + - * / ^, parentheses, and sum(... level ...).");
    translationBuilder.add("mcmmo-handler.config.execute_key", "Execute");
    translationBuilder.add("mcmmo-handler.config.execute_key.desc", "Press this key to run the XP calculator.");
    translationBuilder.add("mcmmo-handler.config.copy_key", "Copy");
    translationBuilder.add("mcmmo-handler.config.copy_key.desc", "Press this key to copy the XP result.");
    // These command labels are literal slash-command text shown as written; the string is not
    // parsed, so renaming a command needs a matching edit here.
    translationBuilder.add("mcmmo-handler.config.command.calc", "/mcmmocalc");
    translationBuilder.add("mcmmo-handler.config.command.calc.desc", "Opens and runs the McMMO XP calculator using your configured default levels and formula.");
    translationBuilder.add("mcmmo-handler.config.command.goal", "/mcmmosetgoal");
    translationBuilder.add("mcmmo-handler.config.command.goal.desc", "Starts, checks, or ends a skill goal using your mcstats progress and recent XP rates.");
    translationBuilder.add("mcmmo-handler.config.command.hud_layout", "HUD Layout");
    translationBuilder.add("mcmmo-handler.config.command.hud_layout.desc", "Opens the drag screen for moving HUD elements and editing HUD colors.");
    translationBuilder.add("mcmmo-handler.config.command.block_data", "Block Data");
    translationBuilder.add("mcmmo-handler.config.command.block_data.desc", "Shows learned per-server block XP and excavation drop samples when server data saving is enabled.");
    translationBuilder.add("mcmmo-handler.config.command.rate_inspect", "/mcmmorateinspect <playername> <duration>");
    // Numbers inside descriptions, such as these seconds, are plain text; nothing here ties them
    // to the values the code actually uses, so they must be kept in step by hand.
    translationBuilder.add("mcmmo-handler.config.command.rate_inspect.desc", "Runs mcinspect now and once more after 10 to 150 seconds, hiding only the two reports it requested.");
    translationBuilder.add("mcmmo-handler.config.hide_developer_chat", "Hide Developer Chat Spam");
    translationBuilder.add("mcmmo-handler.config.hide_developer_chat.desc", "Hide noisy mcMMO debug, fishing, plant, salvage, and XP debug lines.");
    translationBuilder.add("mcmmo-handler.config.hotbar_xp_gain", "Above Hotbar XP Gain");
    translationBuilder.add("mcmmo-handler.config.hotbar_xp_gain.desc", "Display skill XP gains above the hotbar.");
    translationBuilder.add("mcmmo-handler.config.avg_xp_per_hour", "Average XP Per Hour");
    translationBuilder.add("mcmmo-handler.config.avg_xp_per_hour.desc", "Show average XP per hour for skill gains.");
    translationBuilder.add("mcmmo-handler.config.max_skill_xp_bars", "Max Skill XP Bars");
    translationBuilder.add("mcmmo-handler.config.max_skill_xp_bars.desc", "Maximum recent skill XP bars to stack above the hotbar.");
    translationBuilder.add("mcmmo-handler.config.xp_bars_fade_seconds", "XP Bar Fade");
    translationBuilder.add("mcmmo-handler.config.xp_bars_fade_seconds.desc", "Seconds recent XP bars stay visible after a skill gains XP.");
    translationBuilder.add("mcmmo-handler.config.xp_bars_offset_x", "XP Bars X Offset");
    translationBuilder.add("mcmmo-handler.config.xp_bars_offset_x.desc", "Move the XP/hour bars left or right.");
    translationBuilder.add("mcmmo-handler.config.xp_bars_offset_y", "XP Bars Y Offset");
    translationBuilder.add("mcmmo-handler.config.xp_bars_offset_y.desc", "Move the XP/hour bars up or down.");
    translationBuilder.add("mcmmo-handler.config.xp_bars_background_color", "XP Bars Background");
    // The ARGB color descriptions here and the ARGB/RGB descriptions for the Party HUD only tell
    // the user the expected hex format; parsing the entered value is done elsewhere.
    translationBuilder.add("mcmmo-handler.config.xp_bars_background_color.desc", "ARGB color and transparency for the XP/hour bar background.");
    translationBuilder.add("mcmmo-handler.config.xp_bars_fill_color", "XP Bars Fill");
    translationBuilder.add("mcmmo-handler.config.xp_bars_fill_color.desc", "ARGB color and transparency for the XP/hour progress fill.");
    translationBuilder.add("mcmmo-handler.config.xp_bars_text_color", "XP Bars Text");
    translationBuilder.add("mcmmo-handler.config.xp_bars_text_color.desc", "ARGB color and transparency for XP/hour bar text.");
    translationBuilder.add("mcmmo-handler.config.ability_cooldown_offset_x", "Cooldown X Offset");
    translationBuilder.add("mcmmo-handler.config.ability_cooldown_offset_x.desc", "Move the ability cooldown overlay left or right.");
    translationBuilder.add("mcmmo-handler.config.ability_cooldown_offset_y", "Cooldown Y Offset");
    translationBuilder.add("mcmmo-handler.config.ability_cooldown_offset_y.desc", "Move the ability cooldown overlay up or down.");
    translationBuilder.add("mcmmo-handler.config.ability_cooldown_text_color", "Cooldown Text");
    translationBuilder.add("mcmmo-handler.config.ability_cooldown_text_color.desc", "ARGB color and transparency for the cooldown overlay text.");
    translationBuilder.add("mcmmo-handler.config.learn_server_xp_formula", "Learn Server XP Formula");
    translationBuilder.add("mcmmo-handler.config.learn_server_xp_formula.desc", "Infer linear or exponential server XP curves from mcstats when enough safe samples are available.");
    translationBuilder.add("mcmmo-handler.config.save_server_data", "Save Server Data");
    translationBuilder.add("mcmmo-handler.config.save_server_data.desc", "Save learned per-server data to files. This may impact performance, but enables benefits like tracking how much XP every block is worth.");
    translationBuilder.add("mcmmo-handler.config.pause_xp_per_hour_key", "Pause XP Per Hour Key");
    translationBuilder.add("mcmmo-handler.config.pause_xp_per_hour_key.desc", "Toggles pausing the XP per hour timer so the average does not move while paused.");
    translationBuilder.add("mcmmo-handler.config.simplify_large_numbers", "Simplify Large Numbers");
    translationBuilder.add("mcmmo-handler.config.simplify_large_numbers.desc", "Show large calculator and XP/hr numbers as compact values like 11m.");
    translationBuilder.add("mcmmo-handler.config.presence_finder", "Presence Finder");
    translationBuilder.add("mcmmo-handler.config.presence_finder.desc", "Reserved for marking known mod users in the player list when a reliable presence signal is available.");
    translationBuilder.add("mcmmo-handler.config.boat_fishing_warning", "Boat Fishing Warning");
    translationBuilder.add("mcmmo-handler.config.boat_fishing_warning.desc", "Show a big red BOAT!!! warning when fishing outside a boat.");
    translationBuilder.add("mcmmo-handler.config.fishing_sense_warning", "Fishing Sense Warning");
    translationBuilder.add("mcmmo-handler.config.fishing_sense_warning.desc", "Show a subtitle warning when mcMMO says the fishing area is low.");
    translationBuilder.add("mcmmo-handler.config.warning_alert_volume", "Warning Alert Volume");
    // The "Set to 0 to mute" wording describes the volume option's lowest setting; keep it in step
    // with the option's real range if that changes.
    translationBuilder.add("mcmmo-handler.config.warning_alert_volume.desc", "Volume for boat and overfishing warning alert sounds. Set to 0 to mute.");
    translationBuilder.add("mcmmo-handler.config.mining_vision", "Mining Vision");
    translationBuilder.add("mcmmo-handler.config.mining_vision.desc", "Forces Minecraft's brightness setting to maximum while enabled, then restores your previous setting.");
    translationBuilder.add("mcmmo-handler.config.ability_cooldown_overlays", "Ability Cooldown Overlays");
    translationBuilder.add("mcmmo-handler.config.ability_cooldown_overlays.desc", "Show detected mcMMO ability cooldowns above the hotbar.");
    translationBuilder.add("mcmmo-handler.config.party_info", "Party Info");
    translationBuilder.add("mcmmo-handler.config.party_info.desc", "Run /party after joining and watch party XP share/range status.");
    translationBuilder.add("mcmmo-handler.config.party_hud", "Party HUD");
    translationBuilder.add("mcmmo-handler.config.party_hud.desc", "Show party level, XP share mode, and nearby party members in the bottom-right HUD.");
    translationBuilder.add("mcmmo-handler.config.party_hud_background_color", "HUD Background Color");
    translationBuilder.add("mcmmo-handler.config.party_hud_background_color.desc", "ARGB/RGB hex color for the Party HUD background.");
    translationBuilder.add("mcmmo-handler.config.party_hud_border_color", "HUD Border Color");
    translationBuilder.add("mcmmo-handler.config.party_hud_border_color.desc", "ARGB/RGB hex color for the Party HUD border.");
    translationBuilder.add("mcmmo-handler.config.party_hud_title_color", "HUD Title Color");
    translationBuilder.add("mcmmo-handler.config.party_hud_title_color.desc", "ARGB/RGB hex color for the Party HUD title text.");
    translationBuilder.add("mcmmo-handler.config.party_hud_text_color", "HUD Text Color");
    translationBuilder.add("mcmmo-handler.config.party_hud_text_color.desc", "ARGB/RGB hex color for the Party HUD body text.");
    translationBuilder.add("mcmmo-handler.config.party_info_repeat", "Refresh Party Info");
    // The 10-minute interval and the 5-minute idle time further down are described here in words
    // only, so a change to either timing needs this text edited too.
    translationBuilder.add("mcmmo-handler.config.party_info_repeat.desc", "Run /party again every 10 minutes while connected.");
    translationBuilder.add("mcmmo-handler.config.party_share_range", "Party Share Range");
    translationBuilder.add("mcmmo-handler.config.party_share_range.desc", "Distance used when warning that visible party members may be out of XP share range.");
    translationBuilder.add("mcmmo-handler.config.party_hud_offset_x", "Party HUD X Offset");
    translationBuilder.add("mcmmo-handler.config.party_hud_offset_x.desc", "Move the Party HUD left or right.");
    translationBuilder.add("mcmmo-handler.config.party_hud_offset_y", "Party HUD Y Offset");
    translationBuilder.add("mcmmo-handler.config.party_hud_offset_y.desc", "Move the Party HUD up or down.");
    translationBuilder.add("mcmmo-handler.config.rain_notify", "Rain Notify");
    translationBuilder.add("mcmmo-handler.config.rain_notify.desc", "Show a fishing reminder when rain starts.");
    translationBuilder.add("mcmmo-handler.config.sessions", "Sessions");
    translationBuilder.add("mcmmo-handler.config.sessions.desc", "Print a session XP summary after no XP has been gained for the configured inactivity window.");
    translationBuilder.add("mcmmo-handler.config.session_inactivity", "Session Inactivity");
    translationBuilder.add("mcmmo-handler.config.session_inactivity.desc", "Seconds without XP gain before printing the session summary.");
    translationBuilder.add("mcmmo-handler.config.session_summary_minutes", "Session Summary Minutes");
    translationBuilder.add("mcmmo-handler.config.session_continue_disconnect", "Continue Through Disconnect");
    translationBuilder.add("mcmmo-handler.config.session_continue_disconnect.desc", "Keep the current session open while disconnected. Its inactivity timer resumes after the next XP gain.");
    translationBuilder.add("mcmmo-handler.config.session_summary_chime", "Session Summary Chime");
    translationBuilder.add("mcmmo-handler.config.session_summary_chime.desc", "Play a quiet chime whenever a session XP summary is shown.");
    translationBuilder.add("mcmmo-handler.config.auto_gg_milestones", "Auto GG Milestones");
    translationBuilder.add("mcmmo-handler.config.auto_gg_milestones.desc", "Automatically send gg when another player reaches each 100-level mcMMO milestone.");
    translationBuilder.add("mcmmo-handler.config.delay_auto_gg_while_idle", "Delay Auto GG While Idle");
    translationBuilder.add("mcmmo-handler.config.delay_auto_gg_while_idle.desc", "If you have stood still for 5 minutes, wait to send auto GG until you move again.");
    translationBuilder.add("mcmmo-handler.config.auto_debug", "Auto Debug");
    translationBuilder.add("mcmmo-handler.config.auto_debug.desc", "Run /mcmmodebugmode once after joining a server.");
    translationBuilder.add("mcmmo-handler.config.archery_cursor", "Archery Cursor");
    translationBuilder.add("mcmmo-handler.config.archery_cursor.desc", "Show a brief distance multiplier display after firing an arrow, while hiding the related debug chat.");
    translationBuilder.add("mcmmo-handler.config.mob_count", "Mob Count");
    translationBuilder.add("mcmmo-handler.config.mob_count.desc", "Show an x-count above stacks of four or more mobs whose hitboxes overlap.");
    translationBuilder.add("mcmmo-handler.config.cast_details", "Cast Details");
    translationBuilder.add("mcmmo-handler.config.cast_details.desc", "Show the average fishing bite time above your bobber while hiding Master Angler debug chat.");
    translationBuilder.add("mcmmo-handler.config.accurate_fishing_countdown", "Accurate Countdown");
    translationBuilder.add("mcmmo-handler.config.accurate_fishing_countdown.desc", "Estimate the remaining time until a fish bites using the server's current fishing wait values.");
    translationBuilder.add("mcmmo-handler.config.fishing_approach_seconds", "Fish Approach Offset");
    translationBuilder.add("mcmmo-handler.config.fishing_approach_seconds.desc", "Extra seconds added for the fish swimming from its spawn point to the bobber.");
    translationBuilder.add("mcmmo-handler.config.red_fishing_line", "Red Line");
    translationBuilder.add("mcmmo-handler.config.red_fishing_line.desc", "Draw a bright red line from you to your active fishing bobber.");
    translationBuilder.add("mcmmo-handler.config.learn_repair_xp", "Learn Repair XP");
    translationBuilder.add("mcmmo-handler.config.learn_repair_xp.desc", "Estimate repair XP per durability point from mcMMO debug repair events.");
    translationBuilder.add("mcmmo-handler.config.repair_xp_tooltips", "Repair XP Tooltips");
    translationBuilder.add("mcmmo-handler.config.repair_xp_tooltips.desc", "Show estimated mcMMO Repair XP on damaged repairable item tooltips once this server has been learned.");
    translationBuilder.add("mcmmo-handler.config.dog_status_indicators", "Dog Status Indicators");
    translationBuilder.add("mcmmo-handler.config.dog_status_indicators.desc", "Show owned wolf sitting/following text above its head and draw a line to its current target.");
    translationBuilder.add("mcmmo-handler.config.dog_status_item", "Dog Status Item");
    translationBuilder.add("mcmmo-handler.config.dog_status_item.desc", "Item id required in your offhand or helmet slot for dog status indicators, such as minecraft:bone.");
    // Plain and colored versions of the calculator result take the same three arguments in the
    // same order: the start level, the target level, then the XP amount. The colored form wraps
    // the text in §a (green) and §e (yellow) and ends with §r so appended text starts with default
    // formatting.
    translationBuilder.add("mcmmo-handler.chat.calc_result", "[McMMO Calc] XP needed from level %s to %s: %s XP");
    translationBuilder.add("mcmmo-handler.chat.calc_result_colored", "§a[McMMO Calc]§e XP needed from level %s to %s: %s XP§r");
    // Eight %s slots are filled in order, and %% prints a single literal percent sign, since a
    // bare % would be read as the start of a placeholder. With the values 10, 500, 12, 2, 40, 300,
    // 13 and 260 it reads "Level 10 + 500 XP -> level 12 (+2), 40/300 XP (13%), 260 XP left.",
    // with §b, §6 and §c coloring the new level, the progress pair and the remainder.
    translationBuilder.add("mcmmo-handler.chat.add_xp_result", "§a[McMMO Calc]§e Level %s + %s XP -> level §b%s§e (+%s), §6%s/%s XP§e (%s%%), §c%s XP§e left.§r");
    // The leading space separates the button text from whatever message it is appended to; §8
    // draws the brackets in dark gray around the green word.
    translationBuilder.add("mcmmo-handler.chat.copy_button", " §8[§aCopy§8]§r");
    translationBuilder.add("mcmmo-handler.chat.copy_hover", "Copy result");
    translationBuilder.add("mcmmo-handler.chat.calc_level_error", "§c[McMMO Calc] Next level must be higher than base level.§r");
    translationBuilder.add("mcmmo-handler.chat.mcstats_hint", "§eRun /mcstats first to add per-skill progress lines.§r");
    translationBuilder.add("mcmmo-handler.chat.calc_copied", "§aCopied calculator result to clipboard!§r");
    translationBuilder.add("mcmmo-handler.chat.last_calc_copied", "§aCopied last calculator result to clipboard!§r");
    translationBuilder.add("mcmmo-handler.chat.result_copied", "§aCopied result to clipboard!§r");
    // The two config file messages and the formula messages are complete lines with no arguments;
    // the file name is part of the text, so renaming the config file means editing these strings.
    translationBuilder.add("mcmmo-handler.chat.invalid_xp_formula", "§cInvalid XP formula!§r");
    translationBuilder.add("mcmmo-handler.formula.discovered_difference", "§a[McMMO Utilities]§e discovered a difference in the XP formula changing now.§r");
    translationBuilder.add("mcmmo-handler.chat.config_missing", "§cMissing modid_config.json§r");
    translationBuilder.add("mcmmo-handler.chat.config_save_failed", "§cFailed to save modid_config.json§r");
    // The update message takes two arguments shown as "first -> second"; its download and hover
    // strings are separate keys so the download text can be given its own click and hover
    // behavior.
    translationBuilder.add("mcmmo-handler.chat.update_available", "[mcMMO Utilities] Update available: %s -> %s");
    translationBuilder.add("mcmmo-handler.chat.update_download", "[Download]");
    translationBuilder.add("mcmmo-handler.chat.update_download_hover", "Open this release on Modrinth");
    // Two salvage summaries: the first takes only the material count, the second adds a second
    // argument naming the source, so each call must pick the key that matches how many values it
    // passes.
    translationBuilder.add("mcmmo-handler.chat.salvage_summary", "§6You were able to salvage §e%s§6 materials in the past minute.§r");
    translationBuilder.add("mcmmo-handler.chat.salvage_summary_items", "§6You were able to salvage §e%s§6 materials from %s in the past minute.§r");
    // Six arguments, in order: a name, a value, two XP numbers shown as a pair, a percentage
    // followed by a literal % from %%, and a trailing value after the dash.
    translationBuilder.add("mcmmo-handler.chat.skill_progress", "%s: %s §bXP(%s/%s) %s%%§r - %s");
    translationBuilder.add("mcmmo-handler.overlay.xp_per_hour_paused", "[XP/hr paused]");
    translationBuilder.add("mcmmo-handler.overlay.xp_per_hour_resumed", "[XP/hr resumed]");
    // Overlay fragments: xp_gain fills two values inside brackets, and xp_rates and paused_suffix
    // begin with a space because they are appended after other overlay text instead of shown
    // alone.
    translationBuilder.add("mcmmo-handler.overlay.xp_gain", "[%s | %s]");
    translationBuilder.add("mcmmo-handler.overlay.xp_rates", " [Avg/hr | %s]");
    translationBuilder.add("mcmmo-handler.overlay.paused_suffix", " [Paused]");
    // Warning titles and subtitles carry their own color code; the overfishing subtitle is a
    // separate key so title and subtitle can be shown on different lines.
    translationBuilder.add("mcmmo-handler.warning.boat", "§cBOAT!!!");
    translationBuilder.add("mcmmo-handler.warning.low_fish", "§eOVERFISHING");
    translationBuilder.add("mcmmo-handler.warning.low_fish.subtitle", "§eMove at least 3 blocks away");
    translationBuilder.add("mcmmo-handler.warning.rain", "§bRain! Fish for buffed rates!");
    // The "%ss" form puts the number straight before the unit letter, so an argument of 12 shows
    // as "Ability cooldown: 12s"; the same pattern is used by the time keys below.
    translationBuilder.add("mcmmo-handler.cooldown.overlay", "%s cooldown: %s seconds");
    translationBuilder.add("mcmmo-handler.cooldown.ability_overlay", "Ability cooldown: %ss");
    // Labels for the HUD layout editing screen: draggable box names, reset buttons and the color
    // slot names offered when a box is edited.
    translationBuilder.add("mcmmo-handler.hud_layout.title", "HUD Layout");
    translationBuilder.add("mcmmo-handler.hud_layout.hint", "Drag boxes to move HUD elements. Right-click a box to edit colors.");
    translationBuilder.add("mcmmo-handler.hud_layout.reset", "Reset");
    translationBuilder.add("mcmmo-handler.hud_layout.reset_position", "Reset Position");
    translationBuilder.add("mcmmo-handler.hud_layout.reset_colors", "Reset Colors");
    translationBuilder.add("mcmmo-handler.hud_layout.party", "Party HUD");
    translationBuilder.add("mcmmo-handler.hud_layout.xp_bars", "XP Bars");
    translationBuilder.add("mcmmo-handler.hud_layout.goals", "Goals");
    translationBuilder.add("mcmmo-handler.hud_layout.cooldown", "Cooldown");
    translationBuilder.add("mcmmo-handler.hud_layout.color.background", "Background");
    translationBuilder.add("mcmmo-handler.hud_layout.color.border", "Border");
    translationBuilder.add("mcmmo-handler.hud_layout.color.title", "Title");
    translationBuilder.add("mcmmo-handler.hud_layout.color.text", "Text");
    translationBuilder.add("mcmmo-handler.hud_layout.color.fill", "Fill");
    // Party messages and Party HUD lines; near_count takes two numbers, so the arguments 2 and 5
    // give "(2/5)", and level_unknown supplies "?" to show when the party level is not known.
    translationBuilder.add("mcmmo-handler.party.xp_share_disabled", "§cParty XP share is disabled.");
    translationBuilder.add("mcmmo-handler.party.member_out_of_range", "§e%s may be out of XP share range.");
    translationBuilder.add("mcmmo-handler.party.hud.title", "Party");
    translationBuilder.add("mcmmo-handler.party.hud.title_named", "Party: %s");
    translationBuilder.add("mcmmo-handler.party.hud.level", "Level: %s");
    translationBuilder.add("mcmmo-handler.party.hud.level_unknown", "?");
    translationBuilder.add("mcmmo-handler.party.hud.share", "XP Share: %s");
    translationBuilder.add("mcmmo-handler.party.hud.near", "Near: %s");
    translationBuilder.add("mcmmo-handler.party.hud.near_none", "Near: none");
    translationBuilder.add("mcmmo-handler.party.hud.waiting", "Near: waiting for /party");
    translationBuilder.add("mcmmo-handler.party.hud.near_count", "(%s/%s)");
    // Goal messages take the skill as their first argument; progress takes four, the skill, the
    // goal level, the percent complete (followed by a literal % from %%), the XP left and the ETA
    // text, which can be the eta_unknown string.
    translationBuilder.add("mcmmo-handler.goal.need_mcstats", "§eRun /mcstats first so I can see your %s level.");
    translationBuilder.add("mcmmo-handler.goal.too_low", "§c%s goal %s must be higher than your current level.");
    translationBuilder.add("mcmmo-handler.goal.progress", "§a%s goal %s:§e %s%% complete, §6%s XP§e left, ETA §b%s§r");
    translationBuilder.add("mcmmo-handler.goal.reached", "§a%s goal %s reached!§r");
    translationBuilder.add("mcmmo-handler.goal.ended", "§eEnded %s goal.§r");
    translationBuilder.add("mcmmo-handler.goal.ended_all", "§eEnded %s active goals.§r");
    translationBuilder.add("mcmmo-handler.goal.none", "§eNo active goal for %s.§r");
    translationBuilder.add("mcmmo-handler.goal.eta_unknown", "unknown");
    // Duration fragments used to build times; hours_minutes takes hours then minutes, so 1 and 5
    // render as "1h 5m".
    translationBuilder.add("mcmmo-handler.time.seconds", "%ss");
    translationBuilder.add("mcmmo-handler.time.minutes", "%sm");
    translationBuilder.add("mcmmo-handler.time.hours_minutes", "%sh %sm");
    // Session summary lines: the header takes total XP and a per-second rate, and each skill line
    // takes the skill name, XP gained, levels gained and its per-second rate.
    translationBuilder.add("mcmmo-handler.session.summary_header", "§bSession XP:§e +%s XP, §6%s XP/s§r");
    translationBuilder.add("mcmmo-handler.session.summary_skill", "§a%s:§e +%s XP, +%s levels, §6%s XP/s§r");
    // Tooltip and container repair texts share a layout and differ only in what the second count
    // refers to, samples or items.
    translationBuilder.add("mcmmo-handler.tooltip.repair_xp", "Repair XP: +%s raw (%s samples)");
    translationBuilder.add("mcmmo-handler.container.repair_xp", "Repair XP: +%s raw (%s items)");
    // Labels for the Block Data screen: column headers, page names, the search placeholder,
    // export/import feedback and empty-state text.
    translationBuilder.add("mcmmo-handler.block_data.title", "Block Data");
    translationBuilder.add("mcmmo-handler.block_data.server", "Server: %s");
    translationBuilder.add("mcmmo-handler.block_data.skill", "Skill");
    translationBuilder.add("mcmmo-handler.block_data.block", "Block");
    translationBuilder.add("mcmmo-handler.block_data.xp", "XP");
    translationBuilder.add("mcmmo-handler.block_data.avg_xp", "Avg XP");
    translationBuilder.add("mcmmo-handler.block_data.avg", "Avg: %s");
    translationBuilder.add("mcmmo-handler.block_data.samples", "Samples");
    translationBuilder.add("mcmmo-handler.block_data.export", "Export");
    translationBuilder.add("mcmmo-handler.block_data.import", "Import");
    translationBuilder.add("mcmmo-handler.block_data.exported", "Copied block data to clipboard.");
    translationBuilder.add("mcmmo-handler.block_data.imported", "Imported block data from clipboard.");
    translationBuilder.add("mcmmo-handler.block_data.import_failed", "Clipboard does not contain valid block data.");
    translationBuilder.add("mcmmo-handler.block_data.reset", "Reset");
    translationBuilder.add("mcmmo-handler.block_data.confirm", "Confirm");
    // The empty-state and footer text state the rule for which samples count as clean (no party
    // nearby and a 1.0 XP perk multiplier); the text does not apply that rule, so it has to match
    // the filtering code by hand.
    translationBuilder.add("mcmmo-handler.block_data.empty", "No clean 1.0 block samples yet.");
    translationBuilder.add("mcmmo-handler.block_data.footer", "Clean samples only: no party nearby, XP perk multiplier 1.0");
    translationBuilder.add("mcmmo-handler.block_data.page.blocks", "Block XP");
    translationBuilder.add("mcmmo-handler.block_data.page.excavation_drops", "Excavation Drops");
    translationBuilder.add("mcmmo-handler.block_data.search", "Search...");
    translationBuilder.add("mcmmo-handler.block_data.level_band", "Level Band");
    // Level band label with two arguments, the band's lower then upper level, so 100 and 199 show
    // as "Lv 100-199".
    translationBuilder.add("mcmmo-handler.block_data.level_band_value", "Lv %s-%s");
    translationBuilder.add("mcmmo-handler.block_data.drop_chance", "Chance");
    translationBuilder.add("mcmmo-handler.block_data.required_level_short", "Req");
    translationBuilder.add("mcmmo-handler.block_data.excavation_drops_empty", "No excavation treasure debug samples yet.");
    translationBuilder.add("mcmmo-handler.block_data.excavation_drops_footer", "Uses mcMMO debug treasure lines from excavation shovel actions.");
    // Shown instead of the Block Data screen contents when saving server data is turned off; it
    // names the Developer category and the Save Server Data option, so renaming either label means
    // editing this text as well.
    translationBuilder.add("mcmmo-handler.block_data.disabled", "§eEnable Developer > Save Server Data to use Block Data.§r");
  }
}
