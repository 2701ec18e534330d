/*
 * Reads the game chat lines that an mcMMO-style server sends and decides whether each one stays
 * visible. From the matching lines it builds client-side state: skill snapshots, XP gains and
 * hourly rates, level goals, party membership, ability cooldowns, fishing and archery debug
 * values, block XP samples and session summaries. register() wires one chat handler, the connect
 * and disconnect events, four HUD render callbacks, a per-tick update chain and the client
 * commands, and everything else is static state that these callbacks share. handleGameMessage
 * tries its capture methods in a fixed order, and its boolean result keeps or hides the line.
 * Block sampling depends on call order: the tick chain queues looked-at blocks that vanish, and
 * later XP lines claim the oldest queued block. Settings are read from ClientKeyMapping fields,
 * and results go to McMMOBlockDataStore, McMMORepairXpEstimator, chat messages and overlay text.
 */
package name.modid.client;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import name.modid.client.keymapping.ClientKeyMapping;
import name.modid.client.mixin.BossHealthOverlayAccessor;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.class_1074;
import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_1536;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_345;
import net.minecraft.class_3965;
import net.minecraft.class_5251;
import net.minecraft.class_742;
import net.minecraft.class_7923;
import net.minecraft.class_9779;

/**
 * Only static state and static methods live here, and the private constructor blocks instances.
 * Nothing runs until register() hooks the callbacks, so the fields below only change in response
 * to chat lines, ticks, renders and commands.
 */
@Environment(EnvType.CLIENT)
public final class McMMOXpDebugHud {
    /**
     * Header of an XP debug block, for example "Mining XP Gained". Group 1 is the skill name,
     * which goes through formatSkillName so "mining" and "Mining" share one key.
     */
    private static final Pattern SKILL_XP_GAINED = Pattern.compile("^([A-Za-z _-]+) XP Gained$", Pattern.CASE_INSENSITIVE);
    /**
     * This value is held in pendingIncomingRawXp until the Final Raw XP line arrives, and only the
     * Repair estimator uses it, as the pre-adjustment amount.
     */
    private static final Pattern INCOMING_RAW_XP = Pattern.compile("^Incoming Raw XP: ([0-9]+(?:\\.[0-9]+)?)$");
    /**
     * Closes an XP block. Its number is the amount recorded for rates, the session, recent-gain
     * bars and block samples.
     */
    private static final Pattern FINAL_RAW_XP = Pattern.compile("^Final Raw XP: ([0-9]+(?:\\.[0-9]+)?)$");
    /**
     * Perk multiplier line. Its value is kept in lastXpPerkMultiplier, and block samples are
     * stored only while it equals exactly 1.
     */
    private static final Pattern XP_PERK_MULTIPLIER = Pattern.compile("^\\[DEBUG] XP Perk Multiplier = ([0-9]+(?:\\.[0-9]+)?)$");
    /**
     * Opens a treasure record that the next three patterns fill in. Group 1 is the text inside the
     * parentheses.
     */
    private static final Pattern TREASURE_FOUND = Pattern.compile("^\\[mcMMO DEBUG] Treasure found: \\(([^)]+)\\)$", Pattern.CASE_INSENSITIVE);
    /**
     * Drop chance line, read only while a PendingTreasureDrop is open.
     */
    private static final Pattern TREASURE_DROP_CHANCE = Pattern.compile("^\\[mcMMO DEBUG] Drop Chance for Treasure: ([0-9]+(?:\\.[0-9]+)?)$", Pattern.CASE_INSENSITIVE);
    /**
     * Required level line, read only while a PendingTreasureDrop is open. Integer digits only.
     */
    private static final Pattern TREASURE_LEVEL_REQUIRED = Pattern.compile("^\\[mcMMO DEBUG] Skill Level Required: (\\d+)$", Pattern.CASE_INSENSITIVE);
    /**
     * XP line for the treasure. It is the last field filled, and it triggers the store call once
     * every field is present.
     */
    private static final Pattern TREASURE_XP = Pattern.compile("^\\[mcMMO DEBUG] XP for Treasure: ([0-9]+(?:\\.[0-9]+)?)$", Pattern.CASE_INSENSITIVE);
    /**
     * Skill milestone line, for example "(mcMMO) PlayerOne has reached level 1,000 in Mining!".
     * The lazy group 1 takes the speaker text, group 2 the level with commas and group 3 the
     * skill. The optional prefix allows the plugin tag with or without parentheses.
     */
    private static final Pattern MCMMO_LEVEL_MILESTONE = Pattern.compile("^(?:\\(?mcMMO\\)?\\s*)?(.+?)\\s+has\\s+reached\\s+level\\s+([0-9,]+)\\s+in\\s+([A-Za-z _-]+)!?.*$", Pattern.CASE_INSENSITIVE);
    /**
     * Power-level variant of the milestone line. It has no skill group, so callers use "power" as
     * the milestone type.
     */
    private static final Pattern MCMMO_POWER_LEVEL_MILESTONE = Pattern.compile("^(?:\\(?mcMMO\\)?\\s*)?(.+?)\\s+has\\s+reached\\s+a\\s+Power\\s+Level\\s+of\\s+([0-9,]+)!?.*$", Pattern.CASE_INSENSITIVE);
    /**
     * Stats line such as "Mining: 250 XP(1,100/2,520)": level 250, 1,100 XP into the level, 2,520
     * needed for the next one. Commas are allowed in all three numbers and are removed before
     * parsing.
     */
    private static final Pattern MCMMO_SKILL_LINE = Pattern.compile("^([A-Za-z ]+):\\s*([0-9,]+)\\s+XP\\(([0-9,]+)/([0-9,]+)\\)$");
    /**
     * Start of an inspect report about some player. Matching it opens the window in which stats
     * lines are left alone.
     */
    private static final Pattern MCINSPECT_HEADER = Pattern.compile("^mcMMO Stats for (?:Offline Player - )?.+$", Pattern.CASE_INSENSITIVE);
    /**
     * Last line of an inspect report. Seeing it closes the window early.
     */
    private static final Pattern MCINSPECT_POWER_LEVEL = Pattern.compile("^POWER LEVEL:\\s*[0-9,]+$", Pattern.CASE_INSENSITIVE);
    /**
     * Archery distance multiplier debug line. Its value drives the archery cursor label.
     */
    private static final Pattern ARCHERY_DISTANCE_MULTIPLIER = Pattern.compile("^Distance Multiplier:\\s*([0-9]+(?:\\.[0-9]+)?)$", Pattern.CASE_INSENSITIVE);
    /**
     * Fishing maximum wait, in ticks. It is combined with the minimum to estimate the bite time.
     */
    private static final Pattern FISHING_MAX_WAIT_TICKS = Pattern.compile("^Current Max Wait Ticks:\\s*(\\d+)$", Pattern.CASE_INSENSITIVE);
    /**
     * Fishing minimum wait, in ticks.
     */
    private static final Pattern FISHING_MIN_WAIT_TICKS = Pattern.compile("^Current Min Wait Ticks:\\s*(\\d+)$", Pattern.CASE_INSENSITIVE);
    /**
     * Title format that the skill boss bars use, for example "Mining Lv. 250". Group 1 is the
     * skill name used to look up the bar's progress.
     */
    private static final Pattern MCMMO_BOSS_BAR = Pattern.compile("^([A-Za-z _-]+)\\s+Lv\\.?\\s*[0-9,]+.*$", Pattern.CASE_INSENSITIVE);
    /**
     * Cooldown message with the seconds in parentheses. The number may contain commas or dots and
     * may carry an s, sec or seconds unit.
     */
    private static final Pattern ABILITY_TOO_TIRED = Pattern.compile(".*You are too tired to use that ability again\\.?\\s*\\(([0-9][0-9,.]*(?:\\.[0-9]+)?)\\s*(?:s|sec|second|seconds)?\\).*", Pattern.CASE_INSENSITIVE);
    /**
     * General cooldown line: a leading name, one of the words cooldown, ready or again, then a
     * number followed by a seconds unit. Group 1 names the ability and group 2 holds the seconds.
     */
    private static final Pattern COOLDOWN_SECONDS = Pattern.compile("^([A-Za-z][A-Za-z '\\-]+).*?(?:cooldown|ready|again).*?([0-9][0-9,.]*(?:\\.[0-9]+)?)\\s*(?:s|sec|second|seconds).*$", Pattern.CASE_INSENSITIVE);
    /**
     * Fallback that finds the first number anywhere in a "too tired" line that the stricter
     * pattern did not match.
     */
    private static final Pattern FIRST_NUMBER = Pattern.compile("([0-9][0-9,.]*(?:\\.[0-9]+)?)");
    /**
     * Member list line. Group 1 is split on commas and spaces into names.
     */
    private static final Pattern PARTY_MEMBERS = Pattern.compile("^(?:Members|Party Members):\\s*(.+)$", Pattern.CASE_INSENSITIVE);
    /**
     * Join notice. The player name before the phrase is tracked as a member.
     */
    private static final Pattern PARTY_JOINED = Pattern.compile("^(.+) has joined your party\\.?$", Pattern.CASE_INSENSITIVE);
    /**
     * Leave notice. The player name is removed from every member set.
     */
    private static final Pattern PARTY_LEFT = Pattern.compile("^(.+) has left your party\\.?$", Pattern.CASE_INSENSITIVE);
    /**
     * Share mode from either message form. Only the leading letters are kept, upper-cased.
     */
    private static final Pattern PARTY_SHARE_MODE = Pattern.compile("^(?:Party XP sharing set to:|SHARE MODE:)\\s*([A-Z]+).*$", Pattern.CASE_INSENSITIVE);
    /**
     * Two forms of the party level line. Group 1 holds the total from the "increased" form and
     * group 2 the value from the "LEVEL:" form, and exactly one of them is set on a match.
     */
    private static final Pattern PARTY_LEVEL = Pattern.compile("^(?:Party level increased by \\d+\\. Total \\((\\d+)\\)|(?:PARTY\\s+)?LEVEL\\s*:\\s*(\\d+).*)$", Pattern.CASE_INSENSITIVE);
    /**
     * Party name line. The name stops before an opening parenthesis or at the end of the line.
     */
    private static final Pattern PARTY_NAME = Pattern.compile("^NAME\\s+(.+?)\\s*(?:\\(|$).*$", Pattern.CASE_INSENSITIVE);
    /**
     * Near and total member counts from the server, for example "NEAR YOU 2 5" meaning 2 of 5.
     */
    private static final Pattern PARTY_NEAR_YOU = Pattern.compile("^NEAR YOU\\s+(\\d+)\\s+(\\d+).*$", Pattern.CASE_INSENSITIVE);
    /**
     * A line made only of eight or more characters from this character class is treated as a
     * divider and hidden together with the other developer lines.
     */
    private static final Pattern BAR_SPAM = Pattern.compile("^[|\u00c3\u0192\u00c6\u2019\u00c3\u2020\u00e2\u20ac\u2122\u00c3\u0192\u00e2\u20ac\u00a0\u00c3\u00a2\u00e2\u201a\u00ac\u00e2\u201e\u00a2\u00c3\u0192\u00c6\u2019\u00c3\u00a2\u00e2\u201a\u00ac\u00c5\u00a1\u00c3\u0192\u00e2\u20ac\u0161\u00c3\u201a\u00c2\u00a2\u00c3\u0192\u00c6\u2019\u00c3\u2020\u00e2\u20ac\u2122\u00c3\u0192\u00e2\u20ac\u0161\u00c3\u201a\u00c2\u00a2\u00c3\u0192\u00c6\u2019\u00c3\u201a\u00c2\u00a2\u00c3\u0192\u00c2\u00a2\u00c3\u00a2\u00e2\u20ac\u0161\u00c2\u00ac\u00c3\u2026\u00c2\u00a1\u00c3\u0192\u00e2\u20ac\u0161\u00c3\u201a\u00c2\u00ac\u00c3\u0192\u00c6\u2019\u00c3\u00a2\u00e2\u201a\u00ac\u00c5\u00a1\u00c3\u0192\u00e2\u20ac\u0161\u00c3\u201a\u00c2\u009d\u00c3\u0192\u00c6\u2019\u00c3\u2020\u00e2\u20ac\u2122\u00c3\u0192\u00c2\u00a2\u00c3\u00a2\u00e2\u20ac\u0161\u00c2\u00ac\u00c3\u201a\u00c2\u00a0\u00c3\u0192\u00c6\u2019\u00c3\u201a\u00c2\u00a2\u00c3\u0192\u00c2\u00a2\u00c3\u00a2\u00e2\u201a\u00ac\u00c5\u00a1\u00c3\u201a\u00c2\u00ac\u00c3\u0192\u00c2\u00a2\u00c3\u00a2\u00e2\u201a\u00ac\u00c5\u00be\u00c3\u201a\u00c2\u00a2\u00c3\u0192\u00c6\u2019\u00c3\u2020\u00e2\u20ac\u2122\u00c3\u0192\u00e2\u20ac\u00a0\u00c3\u00a2\u00e2\u201a\u00ac\u00e2\u201e\u00a2\u00c3\u0192\u00c6\u2019\u00c3\u00a2\u00e2\u201a\u00ac\u00c5\u00a1\u00c3\u0192\u00e2\u20ac\u0161\u00c3\u201a\u00c2\u00af\u00c3\u0192\u00c6\u2019\u00c3\u2020\u00e2\u20ac\u2122\u00c3\u0192\u00c2\u00a2\u00c3\u00a2\u00e2\u20ac\u0161\u00c2\u00ac\u00c3\u2026\u00c2\u00a1\u00c3\u0192\u00c6\u2019\u00c3\u00a2\u00e2\u201a\u00ac\u00c5\u00a1\u00c3\u0192\u00e2\u20ac\u0161\u00c3\u201a\u00c2\u00b8\u00c3\u0192\u00c6\u2019\u00c3\u2020\u00e2\u20ac\u2122\u00c3\u0192\u00c2\u00a2\u00c3\u00a2\u00e2\u20ac\u0161\u00c2\u00ac\u00c3\u2026\u00c2\u00a1\u00c3\u0192\u00c6\u2019\u00c3\u00a2\u00e2\u201a\u00ac\u00c5\u00a1\u00c3\u0192\u00e2\u20ac\u0161\u00c3\u201a\u00c2\u00b1\u00c3\u0192\u00c6\u2019\u00c3\u2020\u00e2\u20ac\u2122\u00c3\u0192\u00e2\u20ac\u00a0\u00c3\u00a2\u00e2\u201a\u00ac\u00e2\u201e\u00a2\u00c3\u0192\u00c6\u2019\u00c3\u00a2\u00e2\u201a\u00ac\u00c5\u00a1\u00c3\u0192\u00e2\u20ac\u0161\u00c3\u201a\u00c2\u00a2\u00c3\u0192\u00c6\u2019\u00c3\u2020\u00e2\u20ac\u2122\u00c3\u0192\u00c2\u00a2\u00c3\u00a2\u00e2\u20ac\u0161\u00c2\u00ac\u00c3\u2026\u00c2\u00a1\u00c3\u0192\u00c6\u2019\u00c3\u00a2\u00e2\u201a\u00ac\u00c5\u00a1\u00c3\u0192\u00e2\u20ac\u0161\u00c3\u201a\u00c2\u009d\u00c3\u0192\u00c6\u2019\u00c3\u2020\u00e2\u20ac\u2122\u00c3\u0192\u00c2\u00a2\u00c3\u00a2\u00e2\u20ac\u0161\u00c2\u00ac\u00c3\u201a\u00c2\u00b9\u00c3\u0192\u00c6\u2019\u00c3\u00a2\u00e2\u201a\u00ac\u00c2\u00a6\u00c3\u0192\u00c2\u00a2\u00c3\u00a2\u00e2\u20ac\u0161\u00c2\u00ac\u00c3\u2026\u00e2\u20ac\u0153\u00c3\u0192\u00c6\u2019\u00c3\u2020\u00e2\u20ac\u2122\u00c3\u0192\u00e2\u20ac\u00a0\u00c3\u00a2\u00e2\u201a\u00ac\u00e2\u201e\u00a2\u00c3\u0192\u00c6\u2019\u00c3\u00a2\u00e2\u201a\u00ac\u00c5\u00a1\u00c3\u0192\u00e2\u20ac\u0161\u00c3\u201a\u00c2\u00a2\u00c3\u0192\u00c6\u2019\u00c3\u2020\u00e2\u20ac\u2122\u00c3\u0192\u00c2\u00a2\u00c3\u00a2\u00e2\u20ac\u0161\u00c2\u00ac\u00c3\u2026\u00c2\u00a1\u00c3\u0192\u00c6\u2019\u00c3\u00a2\u00e2\u201a\u00ac\u00c5\u00a1\u00c3\u0192\u00e2\u20ac\u0161\u00c3\u201a\u00c2\u009d\u00c3\u0192\u00c6\u2019\u00c3\u2020\u00e2\u20ac\u2122\u00c3\u0192\u00e2\u20ac\u0161\u00c3\u201a\u00c2\u00a2\u00c3\u0192\u00c6\u2019\u00c3\u201a\u00c2\u00a2\u00c3\u0192\u00c2\u00a2\u00c3\u00a2\u00e2\u201a\u00ac\u00c5\u00a1\u00c3\u201a\u00c2\u00ac\u00c3\u0192\u00e2\u20ac\u00a6\u00c3\u201a\u00c2\u00be\u00c3\u0192\u00c6\u2019\u00c3\u00a2\u00e2\u201a\u00ac\u00c5\u00a1\u00c3\u0192\u00e2\u20ac\u0161\u00c3\u201a\u00c2\u00a2\u00c3\u0192\u00c6\u2019\u00c3\u2020\u00e2\u20ac\u2122\u00c3\u0192\u00e2\u20ac\u00a0\u00c3\u00a2\u00e2\u201a\u00ac\u00e2\u201e\u00a2\u00c3\u0192\u00c6\u2019\u00c3\u00a2\u00e2\u201a\u00ac\u00c5\u00a1\u00c3\u0192\u00e2\u20ac\u0161\u00c3\u201a\u00c2\u00a2\u00c3\u0192\u00c6\u2019\u00c3\u2020\u00e2\u20ac\u2122\u00c3\u0192\u00c2\u00a2\u00c3\u00a2\u00e2\u20ac\u0161\u00c2\u00ac\u00c3\u2026\u00c2\u00a1\u00c3\u0192\u00c6\u2019\u00c3\u00a2\u00e2\u201a\u00ac\u00c5\u00a1\u00c3\u0192\u00e2\u20ac\u0161\u00c3\u201a\u00c2\u009d\u00c3\u0192\u00c6\u2019\u00c3\u2020\u00e2\u20ac\u2122\u00c3\u0192\u00c2\u00a2\u00c3\u00a2\u00e2\u20ac\u0161\u00c2\u00ac\u00c3\u201a\u00c2\u00a6\u00c3\u0192\u00c6\u2019\u00c3\u00a2\u00e2\u201a\u00ac\u00c5\u00a1\u00c3\u0192\u00e2\u20ac\u0161\u00c3\u201a\u00c2\u00a1\u00c3\u0192\u00c6\u2019\u00c3\u2020\u00e2\u20ac\u2122\u00c3\u0192\u00e2\u20ac\u00a0\u00c3\u00a2\u00e2\u201a\u00ac\u00e2\u201e\u00a2\u00c3\u0192\u00c6\u2019\u00c3\u00a2\u00e2\u201a\u00ac\u00c5\u00a1\u00c3\u0192\u00e2\u20ac\u0161\u00c3\u201a\u00c2\u00a2\u00c3\u0192\u00c6\u2019\u00c3\u2020\u00e2\u20ac\u2122\u00c3\u0192\u00e2\u20ac\u0161\u00c3\u201a\u00c2\u00a2\u00c3\u0192\u00c6\u2019\u00c3\u201a\u00c2\u00a2\u00c3\u0192\u00c2\u00a2\u00c3\u00a2\u00e2\u20ac\u0161\u00c2\u00ac\u00c3\u2026\u00c2\u00a1\u00c3\u0192\u00e2\u20ac\u0161\u00c3\u201a\u00c2\u00ac\u00c3\u0192\u00c6\u2019\u00c3\u201a\u00c2\u00a2\u00c3\u0192\u00c2\u00a2\u00c3\u00a2\u00e2\u201a\u00ac\u00c5\u00a1\u00c3\u201a\u00c2\u00ac\u00c3\u0192\u00e2\u20ac\u00a6\u00c3\u00a2\u00e2\u201a\u00ac\u00c5\u201c\u00c3\u0192\u00c6\u2019\u00c3\u2020\u00e2\u20ac\u2122\u00c3\u0192\u00c2\u00a2\u00c3\u00a2\u00e2\u20ac\u0161\u00c2\u00ac\u00c3\u2026\u00c2\u00a1\u00c3\u0192\u00c6\u2019\u00c3\u00a2\u00e2\u201a\u00ac\u00c5\u00a1\u00c3\u0192\u00e2\u20ac\u0161\u00c3\u201a\u00c2\u008f\u00c3\u0192\u00c6\u2019\u00c3\u2020\u00e2\u20ac\u2122\u00c3\u0192\u00e2\u20ac\u00a0\u00c3\u00a2\u00e2\u201a\u00ac\u00e2\u201e\u00a2\u00c3\u0192\u00c6\u2019\u00c3\u00a2\u00e2\u201a\u00ac\u00c5\u00a1\u00c3\u0192\u00e2\u20ac\u0161\u00c3\u201a\u00c2\u00a2\u00c3\u0192\u00c6\u2019\u00c3\u2020\u00e2\u20ac\u2122\u00c3\u0192\u00e2\u20ac\u0161\u00c3\u201a\u00c2\u00a2\u00c3\u0192\u00c6\u2019\u00c3\u201a\u00c2\u00a2\u00c3\u0192\u00c2\u00a2\u00c3\u00a2\u00e2\u20ac\u0161\u00c2\u00ac\u00c3\u2026\u00c2\u00a1\u00c3\u0192\u00e2\u20ac\u0161\u00c3\u201a\u00c2\u00ac\u00c3\u0192\u00c6\u2019\u00c3\u201a\u00c2\u00a2\u00c3\u0192\u00c2\u00a2\u00c3\u00a2\u00e2\u201a\u00ac\u00c5\u00a1\u00c3\u201a\u00c2\u00ac\u00c3\u0192\u00e2\u20ac\u00a6\u00c3\u00a2\u00e2\u201a\u00ac\u00c5\u201c\u00c3\u0192\u00c6\u2019\u00c3\u2020\u00e2\u20ac\u2122\u00c3\u0192\u00c2\u00a2\u00c3\u00a2\u00e2\u20ac\u0161\u00c2\u00ac\u00c3\u201a\u00c2\u00a6\u00c3\u0192\u00c6\u2019\u00c3\u201a\u00c2\u00a2\u00c3\u0192\u00c2\u00a2\u00c3\u00a2\u00e2\u201a\u00ac\u00c5\u00a1\u00c3\u201a\u00c2\u00ac\u00c3\u0192\u00c2\u00a2\u00c3\u00a2\u00e2\u201a\u00ac\u00c5\u00be\u00c3\u201a\u00c2\u00a2\u00c3\u0192\u00c6\u2019\u00c3\u2020\u00e2\u20ac\u2122\u00c3\u0192\u00e2\u20ac\u00a0\u00c3\u00a2\u00e2\u201a\u00ac\u00e2\u201e\u00a2\u00c3\u0192\u00c6\u2019\u00c3\u00a2\u00e2\u201a\u00ac\u00c5\u00a1\u00c3\u0192\u00e2\u20ac\u0161\u00c3\u201a\u00c2\u00a2\u00c3\u0192\u00c6\u2019\u00c3\u2020\u00e2\u20ac\u2122\u00c3\u0192\u00e2\u20ac\u0161\u00c3\u201a\u00c2\u00a2\u00c3\u0192\u00c6\u2019\u00c3\u201a\u00c2\u00a2\u00c3\u0192\u00c2\u00a2\u00c3\u00a2\u00e2\u20ac\u0161\u00c2\u00ac\u00c3\u2026\u00c2\u00a1\u00c3\u0192\u00e2\u20ac\u0161\u00c3\u201a\u00c2\u00ac\u00c3\u0192\u00c6\u2019\u00c3\u201a\u00c2\u00a2\u00c3\u0192\u00c2\u00a2\u00c3\u00a2\u00e2\u201a\u00ac\u00c5\u00a1\u00c3\u201a\u00c2\u00ac\u00c3\u0192\u00e2\u20ac\u00a6\u00c3\u00a2\u00e2\u201a\u00ac\u00c5\u201c\u00c3\u0192\u00c6\u2019\u00c3\u2020\u00e2\u20ac\u2122\u00c3\u0192\u00c2\u00a2\u00c3\u00a2\u00e2\u20ac\u0161\u00c2\u00ac\u00c3\u201a\u00c2\u00b9\u00c3\u0192\u00c6\u2019\u00c3\u201a\u00c2\u00a2\u00c3\u0192\u00c2\u00a2\u00c3\u00a2\u00e2\u201a\u00ac\u00c5\u00a1\u00c3\u201a\u00c2\u00ac\u00c3\u0192\u00e2\u20ac\u0161\u00c3\u201a\u00c2\u00a0]{8,}$");
    /**
     * Salvage result line. Group 1 is the material count to add up and group 2 the item name for
     * the summary.
     */
    private static final Pattern SALVAGE_LINE = Pattern.compile("^You were able to salvage (\\d+) materials from (.+)\\.$");
    /**
     * Exact texts of the overfishing warnings. isFishingSenseWarning also accepts looser substring
     * matches.
     */
    private static final Pattern FISHING_SENSE = Pattern.compile("^(?:You sense that there might not be many fish left in this area\\.|Try fishing at least 3 blocks away\\.|This area is suffering from overfishing, cast your rod in a different spot for more fish\\. At least 3 blocks away\\.)$", Pattern.CASE_INSENSITIVE);
    /**
     * Five minutes without movement puts an auto-gg on hold until the player moves.
     */
    private static final long AUTO_GG_IDLE_DELAY_MS = 5 * 60 * 1000L;
    /**
     * Squared distance, so movement only counts once it reaches 0.01 blocks. Smaller jitter does
     * not reset the idle timer.
     */
    private static final double AUTO_GG_MOVEMENT_THRESHOLD_SQ = 0.0001D;
    /**
     * Minimum gap between automatic goal-progress chat lines for the same goal.
     */
    private static final long GOAL_PROGRESS_CHAT_INTERVAL_MS = 5 * 60 * 1000L;
    /**
     * XP rate samples older than five minutes are pruned, so the hourly rate reflects recent play
     * only.
     */
    private static final long XP_RATE_WINDOW_MS = 5 * 60 * 1000L;
    /**
     * The rate's time span is never shorter than one minute. A burst of gains within a few seconds
     * therefore cannot project a huge hourly rate.
     */
    private static final long XP_RATE_MIN_WINDOW_MS = 60 * 1000L;
    /**
     * Maximum length of an inspect report window if its POWER LEVEL line never arrives.
     */
    private static final long MCINSPECT_REPORT_TIMEOUT_MS = 10 * 1000L;
    /**
     * Fixed skill names used for command suggestions and the goal help text, even before any stats
     * line has been seen.
     */
    private static final List<String> KNOWN_SKILLS = List.of(
            "Acrobatics", "Alchemy", "Archery", "Axes", "Excavation", "Fishing", "Herbalism", "Mining",
            "Repair", "Salvage", "Smelting", "Swords", "Taming", "Unarmed", "Woodcutting"
    );
    /**
     * Rolling rate samples per formatted skill name. They are fed only while showAvgXpPerHour is
     * on and rates are not paused.
     */
    private static final Map<String, SkillXpStats> SKILL_STATS = new HashMap<>();
    /**
     * Latest stats-line snapshot per skill. Insertion order is kept, so /mcmmocalc lists skills in
     * the order they were first seen.
     */
    private static final Map<String, SkillSnapshot> CURRENT_SKILLS = new LinkedHashMap<>();
    /**
     * Level each skill had at the previous /mcmmocalc run, used to show "+N" levels gained since
     * then.
     */
    private static final Map<String, Integer> LAST_COMMAND_LEVELS = new HashMap<>();
    /**
     * XP value from the previous stats line of each skill. The difference to the next line gives a
     * gain estimate for the session.
     */
    private static final Map<String, BigDecimal> LAST_SEEN_SKILL_XP = new HashMap<>();
    /**
     * Active goals keyed by formatted skill name. An entry is removed when its level is reached or
     * the goal is ended by command.
     */
    private static final Map<String, SkillGoal> SKILL_GOALS = new HashMap<>();
    /**
     * First snapshot of each skill within the current session, the baseline for levels gained in
     * the summary.
     */
    private static final Map<String, SkillSnapshot> SESSION_START = new HashMap<>();
    /**
     * Per-skill session totals. Insertion order sets the order of the lines in the summary.
     */
    private static final Map<String, SessionSkillStats> SESSION_SKILLS = new LinkedHashMap<>();
    /**
     * One entry per skill with its latest gain. Entries older than the fade time are dropped while
     * rendering.
     */
    private static final Map<String, RecentSkillGain> RECENT_SKILL_GAINS = new HashMap<>();
    /**
     * Tracked members, keyed by lower-case name and mapped to the name as displayed.
     */
    private static final Map<String, String> PARTY_MEMBERS_TRACKED = new LinkedHashMap<>();
    /**
     * Time of the last out-of-range warning per lower-case name, used to throttle warnings to one
     * per 30 seconds.
     */
    private static final Map<String, Long> PARTY_RANGE_WARNED_AT = new HashMap<>();
    /**
     * End of the current inspect report window. Zero means no report is open.
     */
    private static long ignoreInspectReportUntilMs;
    /**
     * Queue of blocks seen disappearing, oldest first. It holds at most 30 entries, each kept for
     * 30 seconds.
     */
    private static final Deque<BlockSampleCandidate> RECENT_BROKEN_BLOCKS = new ArrayDeque<>();
    /**
     * Salvaged item names within the current summary window. The sorted set lists each name once
     * in order.
     */
    private static final TreeSet<String> SALVAGED_ITEMS = new TreeSet<>();
    /**
     * Level mapped to the XP needed for the next level, as seen on stats lines during the current
     * connection. This is the input for formula fitting.
     */
    private static final NavigableMap<Integer, BigDecimal> SEEN_NEXT_LEVEL_XP = new TreeMap<>();
    /**
     * Lower-case member names matched against the players in the world for range checks.
     */
    private static final Set<String> PARTY_MEMBERS_SEEN = new HashSet<>();
    /**
     * Display names of members currently within share range, sorted for the HUD line.
     */
    private static final Set<String> PARTY_MEMBERS_NEAR = new TreeSet<>();
    /**
     * Skill named by the current XP block's header. When it is null, gains are filed under
     * "McMMO".
     */
    private static String pendingSkillName;
    /**
     * Incoming XP of the current block. It is reset by each new header and each final line, so a
     * value never carries over into the next block.
     */
    private static BigDecimal pendingIncomingRawXp;
    /**
     * Plain text of the last calculation, used for clipboard copies.
     */
    private static String lastCalcCopyText;
    /**
     * Registry key of the block under the crosshair, kept together with its name and position
     * until the block changes or vanishes.
     */
    private static String currentLookedBlockKey;
    private static String currentLookedBlockName;
    /**
     * Position of the tracked block, compared each tick to detect that the crosshair moved
     * elsewhere.
     */
    private static net.minecraft.class_2338 currentLookedBlockPos;
    /**
     * Block claimed for the XP block in progress. It stays set until the Final Raw XP line clears
     * it.
     */
    private static String pendingSampleBlockKey;
    private static String pendingSampleBlockName;
    /**
     * Cooldown component waiting to be shown at the next tick instead of inside the chat callback.
     */
    private static class_2561 pendingAbilityCooldownOverlay;
    /**
     * Text for the cooldown HUD line. It is blank when no cooldown is running.
     */
    private static String abilityCooldownHudText = "";
    private static long abilityCooldownHudUntilMs;
    /**
     * Game tick at which the cooldown ends. Zero means no world was loaded when it was set, and
     * then the wall-clock end is used.
     */
    private static long abilityCooldownEndGameTick;
    private static long abilityCooldownEndWallMs;
    /**
     * Connection object for which SEEN_NEXT_LEVEL_XP was collected. A different object clears the
     * collected points.
     */
    private static Object formulaLearnerConnection;
    /**
     * Guards register() so the callbacks are added only once.
     */
    private static boolean registered;
    /**
     * While true, no new rate samples are added and the shown rate is frozen at the pause start.
     */
    private static boolean xpPerHourPaused;
    private static long pauseStartedMs;
    private static long totalPausedMs;
    /**
     * Materials counted in the current salvage window. Zero means no window is open.
     */
    private static int salvagedMaterials;
    private static long salvageWindowStartedMs;
    /**
     * Blank lines before this time are hidden when developer chat is hidden, so the spacers inside
     * debug blocks disappear with them.
     */
    private static long suppressBlankUntilMs;
    /**
     * Shared one-second throttle for both overfishing warning paths.
     */
    private static long lastFishingSenseWarningMs;
    private static boolean overfishingWarningActive;
    /**
     * Position recorded when the warning first fired. A new cast far enough from it clears the
     * warning.
     */
    private static class_243 overfishingOrigin;
    /**
     * Integer.MIN_VALUE here and in the next field means no bobber id has been recorded.
     */
    private static int overfishingOriginBobberId = Integer.MIN_VALUE;
    private static int overfishingCheckedBobberId = Integer.MIN_VALUE;
    /**
     * Start of the current session, used as the lower end of the summary's active time.
     */
    private static long sessionStartedMs = System.currentTimeMillis();
    private static long sessionRawXp;
    /**
     * Time of the last session gain. Zero means no session is running.
     */
    private static long lastSessionXpGainMs;
    /**
     * Set when the session is carried across a disconnect. It pauses the idle check until the next
     * gain.
     */
    private static boolean sessionAwaitingPostReconnectXp;
    /**
     * Summary built at disconnect and held until the next join delivers it.
     */
    private static class_2561 pendingDisconnectedSessionSummary;
    /**
     * Time at which the formula-change notice should be shown. Zero means no notice is pending.
     */
    private static long formulaChangeMessageAtMs;
    /**
     * End of the window in which lines are read as part of a party info block.
     */
    private static long partyBlockUntilMs;
    /**
     * Until this time, every line that reaches the party step is hidden.
     */
    private static long hideAutomatedPartyChatUntilMs;
    private static long lastPartyAutoDetectMs;
    private static long lastAutoGgMs;
    private static long lastAutoGgMovementMs = System.currentTimeMillis();
    private static long lastAbilityCooldownOverlayMs;
    private static long pendingSampleBlockMs;
    /**
     * Key of the last milestone answered, formatted as name:level:type. Together with lastAutoGgMs
     * it suppresses repeats for 30 seconds.
     */
    private static String lastAutoGgKey = "";
    /**
     * Connection for which the movement baseline below was recorded.
     */
    private static Object autoGgIdleConnection;
    private static double autoGgLastX;
    private static double autoGgLastY;
    private static double autoGgLastZ;
    /**
     * An auto-gg was held back because of idling and is sent on the next movement.
     */
    private static boolean pendingAutoGgAfterIdle;
    /**
     * Consecutive ticks on the same block and position. A removal only counts after 3.
     */
    private static int currentLookedBlockTicks;
    /**
     * Starts at 1 so that samples are allowed before any multiplier line has been seen.
     */
    private static BigDecimal lastXpPerkMultiplier = BigDecimal.ONE;
    /**
     * Treasure record being filled across several lines, or null when none is open.
     */
    private static PendingTreasureDrop pendingTreasureDrop;
    /**
     * Set while a member list is expected, so lone name lines within partyBlockUntilMs count as
     * members.
     */
    private static boolean expectingPartyMemberLines;
    private static String partyName = "";
    private static String partyShareMode = "Unknown";
    /**
     * A value of -1 here and in the two counts below means not yet reported.
     */
    private static int partyLevel = -1;
    private static int partyNearCount = -1;
    private static int partyTotalCount = -1;
    /**
     * Last distance multiplier. It is shown only until archeryCursorUntilMs.
     */
    private static BigDecimal archeryDistanceMultiplier;
    private static long archeryCursorUntilMs;
    /**
     * A value of -1 means not reported yet. The cast label needs both the minimum and the maximum.
     */
    private static int fishingMaxWaitTicks = -1;
    private static int fishingMinWaitTicks = -1;
    /**
     * The cast label is drawn until this time, which is refreshed whenever both wait values are
     * known.
     */
    private static long fishingCastDetailsUntilMs;
    private static long fishingCastStartedAtMs;
    private static long fishingDebugUntilMs;
    /**
     * Bobber whose countdown is running. A new id restarts the countdown.
     */
    private static int fishingCountdownBobberId = Integer.MIN_VALUE;
    private static boolean fishingCountdownStarted;

    private McMMOXpDebugHud() {
    }

    /**
     * Adds every callback once. A second call returns before adding duplicate listeners.
     */
    public static void register() {
        if (registered) {
            return;
        }

        registered = true;

        // The returned boolean decides whether the line stays visible. The overlay flag is
        // ignored, so overlay and chat messages take the same path.
        ClientReceiveMessageEvents.ALLOW_GAME.register((message, overlay) -> handleGameMessage(message));
        // Disconnect may build a session summary, and the next JOIN event delivers it after
        // reconnecting.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> handleSessionDisconnect(client));
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> deliverDisconnectedSessionSummary(client));
        // All four HUD elements are attached before the vanilla chat element and read the static
        // state at render time.
        HudElementRegistry.attachElementBefore(
                VanillaHudElements.CHAT,
                class_2960.method_60655("modid", "party_hud"),
                McMMOXpDebugHud::renderPartyHud
        );
        HudElementRegistry.attachElementBefore(
                VanillaHudElements.CHAT,
                class_2960.method_60655("modid", "skill_xp_bars"),
                McMMOXpDebugHud::renderSkillXpBars
        );
        HudElementRegistry.attachElementBefore(
                VanillaHudElements.CHAT,
                class_2960.method_60655("modid", "archery_cursor"),
                McMMOXpDebugHud::renderArcheryCursor
        );
        HudElementRegistry.attachElementBefore(
                VanillaHudElements.CHAT,
                class_2960.method_60655("modid", "cast_details"),
                McMMOXpDebugHud::renderCastDetails
        );
        // Runs after every client tick. rememberLookedBlock comes first so that a block broken
        // during this tick is queued before anything else runs.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            rememberLookedBlock(client);
            updateAutoGgIdleState(client);
            flushSalvageSummary(false);
            checkPartyMemberRange(client);
            checkSessionIdle(client);
            checkGoalProgressChat(client);
            updateOverfishingWarning(client);
            flushFormulaChangeMessage(client);
            flushAbilityCooldownOverlay(client);
            McMMORepairXpEstimator.tick(client);
        });
        registerMcMMOCalcCommand();
    }

    /**
     * Read by other classes to show the pause state.
     */
    public static boolean isXpPerHourPaused() {
        return xpPerHourPaused;
    }

    /**
     * Pausing records the start time, which getXpPerHour uses as its frozen "now". Resuming adds
     * the paused span to totalPausedMs and clears pauseStartedMs.
     */
    public static void toggleXpPerHourPaused() {
        long now = System.currentTimeMillis();
        xpPerHourPaused = !xpPerHourPaused;
        if (xpPerHourPaused) {
            pauseStartedMs = now;
            showOverlay(class_2561.method_43471("mcmmo-handler.overlay.xp_per_hour_paused"));
            return;
        }

        if (pauseStartedMs > 0L) {
            totalPausedMs += now - pauseStartedMs;
            pauseStartedMs = 0L;
        }
        showOverlay(class_2561.method_43471("mcmmo-handler.overlay.xp_per_hour_resumed"));
    }

    /**
     * Keeps the uncolored text so that a later copy puts no formatting codes on the clipboard.
     */
    public static void rememberSimpleCalc(int current, int goal, long xpNeeded) {
        lastCalcCopyText = buildSimpleCalcText(current, goal, xpNeeded, false);
    }

    /**
     * Stores the text, hands it to field_1774.method_1455 and confirms with the calc_copied
     * message when field_1724 exists.
     */
    public static void rememberAndCopySimpleCalc(class_310 client, int current, int goal, long xpNeeded) {
        rememberSimpleCalc(current, goal, xpNeeded);
        client.field_1774.method_1455(lastCalcCopyText);
        if (client.field_1724 != null) {
            client.field_1724.method_7353(class_2561.method_43471("mcmmo-handler.chat.calc_copied"), false);
        }
    }

    /**
     * Returns false when no calculation has been stored yet, so callers can report that there is
     * nothing to copy.
     */
    public static boolean copyLastCalcToClipboard(class_310 client) {
        if (lastCalcCopyText == null || lastCalcCopyText.isBlank()) {
            return false;
        }

        client.field_1774.method_1455(lastCalcCopyText);
        if (client.field_1724 != null) {
            client.field_1724.method_7353(class_2561.method_43471("mcmmo-handler.chat.last_calc_copied"), false);
        }
        return true;
    }

    /**
     * Example: 1,234,567 becomes "1.2m" with simplifyLargeNumbers on, and "1,234,567" with it off.
     */
    public static String formatConfiguredNumber(long value) {
        return ClientKeyMapping.simplifyLargeNumbers
                ? formatCompact(BigDecimal.valueOf(value))
                : String.format(Locale.ROOT, "%,d", value);
    }

    /**
     * The colored version wraps the numbers in section-sign color codes for chat. The plain
     * version is what gets copied.
     */
    private static String buildSimpleCalcText(int current, int goal, long xpNeeded, boolean colored) {
        String currentText = colored ? "§b" + current + "§e" : String.valueOf(current);
        String goalText = colored ? "§b" + goal + "§e" : String.valueOf(goal);
        String xpText = colored ? "§6" + formatConfiguredNumber(xpNeeded) + "§r" : formatConfiguredNumber(xpNeeded);
        return class_1074.method_4662(colored ? "mcmmo-handler.chat.calc_result_colored" : "mcmmo-handler.chat.calc_result", currentText, goalText, xpText);
    }

    /**
     * Uses the configured default levels and copies the result at once. The messages themselves
     * come from the three-argument runMcMMOCalc.
     */
    public static int runConfiguredMcMMOCalc(class_310 client) {
        return runMcMMOCalc(ClientKeyMapping.defaultCurrentLvl, ClientKeyMapping.defaultGoalLvl, true);
    }

    public static int runMcMMOCalc(int baseLevel, int nextLevel) {
        return runMcMMOCalc(baseLevel, nextLevel, false);
    }

    /**
     * The colored text is followed by a copy button whose click action carries the plain text and
     * whose hover shows copy_hover.
     */
    private static class_2561 buildSimpleCalcMessage(int current, int goal, long xpNeeded) {
        String copyText = buildSimpleCalcText(current, goal, xpNeeded, false);
        class_2561 copyButton = class_2561.method_43471("mcmmo-handler.chat.copy_button")
                .method_27694(style -> style
                        .method_10958(new class_2558.class_10606(copyText))
                        .method_10949(new class_2568.class_10613(class_2561.method_43471("mcmmo-handler.chat.copy_hover"))));

        return class_2561.method_43470(buildSimpleCalcText(current, goal, xpNeeded, true))
                .method_10852(copyButton);
    }

    /**
     * Registers /mcmmocalc, /mcmmoaddxp, /mcmmosetgoal and /mcmmogoalend. Each handler returns 1
     * on success and 0 when it sent an error or had no field_1724.
     */
    private static void registerMcMMOCalcCommand() {
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> {
            // Without arguments the configured defaults are used. Brigadier enforces base ≥ 0 and
            // next ≥ 1, and next ≤ base is rejected inside runMcMMOCalc.
            dispatcher.register(ClientCommandManager.literal("mcmmocalc")
                    .executes(context -> runMcMMOCalc(ClientKeyMapping.defaultCurrentLvl, ClientKeyMapping.defaultGoalLvl))
                    .then(ClientCommandManager.argument("base", IntegerArgumentType.integer(0))
                            .then(ClientCommandManager.argument("next", IntegerArgumentType.integer(1))
                                    .executes(context -> runMcMMOCalc(
                                            IntegerArgumentType.getInteger(context, "base"),
                                            IntegerArgumentType.getInteger(context, "next")
                                    )))));
            // The XP argument is a greedy string, so forms such as "444,528,000" or "444.5M"
            // arrive whole for parseXpAmount.
            dispatcher.register(ClientCommandManager.literal("mcmmoaddxp")
                    .then(ClientCommandManager.argument("level", IntegerArgumentType.integer(0))
                            .then(ClientCommandManager.argument("xp", StringArgumentType.greedyString())
                                    .executes(context -> runMcMMOAddXp(
                                            IntegerArgumentType.getInteger(context, "level"),
                                            StringArgumentType.getString(context, "xp")
                                    )))));
            // Without arguments the command lists the skill names. Both argument orders, level
            // then skill and skill then level, reach the same setSkillGoal call.
            dispatcher.register(ClientCommandManager.literal("mcmmosetgoal")
                    .executes(context -> showGoalSkillNames())
                    .then(ClientCommandManager.argument("skillgoal", IntegerArgumentType.integer(1))
                            .then(ClientCommandManager.argument("skillname", StringArgumentType.word())
                                    .suggests((context, builder) -> {
                                        suggestSkillNames(builder.getRemaining(), builder::suggest);
                                        return builder.buildFuture();
                                    })
                                    .executes(context -> setSkillGoal(
                                            IntegerArgumentType.getInteger(context, "skillgoal"),
                                            StringArgumentType.getString(context, "skillname")
                                    ))))
                    .then(ClientCommandManager.argument("skillname", StringArgumentType.word())
                            .suggests((context, builder) -> {
                                suggestSkillNames(builder.getRemaining(), builder::suggest);
                                return builder.buildFuture();
                            })
                            .then(ClientCommandManager.argument("skillgoal", IntegerArgumentType.integer(1))
                                    .executes(context -> setSkillGoal(
                                            IntegerArgumentType.getInteger(context, "skillgoal"),
                                            StringArgumentType.getString(context, "skillname")
                                    )))));
            // Without an argument every goal is ended, and "all" is also offered as a suggestion.
            dispatcher.register(ClientCommandManager.literal("mcmmogoalend")
                    .executes(context -> endSkillGoal("all"))
                    .then(ClientCommandManager.argument("skillname", StringArgumentType.word())
                            .suggests((context, builder) -> {
                                builder.suggest("all");
                                suggestSkillNames(builder.getRemaining(), builder::suggest);
                                return builder.buildFuture();
                            })
                            .executes(context -> endSkillGoal(StringArgumentType.getString(context, "skillname")))));
        });
    }

    /**
     * Merges known, seen and goal skills into a case-insensitive set, so names differing only in
     * case appear once. Each is suggested in lower case with underscores, for example
     * "Woodcutting" becomes "woodcutting". The typed prefix may match either the underscore form
     * or the spaced form.
     */
    private static void suggestSkillNames(String remaining, java.util.function.Consumer<String> suggest) {
        String lower = remaining.toLowerCase(Locale.ROOT);
        Set<String> names = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        names.addAll(KNOWN_SKILLS);
        names.addAll(CURRENT_SKILLS.keySet());
        names.addAll(SKILL_GOALS.keySet());

        for (String skillName : names) {
            String commandName = skillName.toLowerCase(Locale.ROOT).replace(' ', '_');
            if (commandName.startsWith(lower) || skillName.toLowerCase(Locale.ROOT).startsWith(lower)) {
                suggest.accept(commandName);
            }
        }
    }

    /**
     * Prints the known skills and the accepted argument orders. It returns 0 only when field_1724
     * is null.
     */
    private static int showGoalSkillNames() {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) {
            return 0;
        }

        client.field_1724.method_7353(class_2561.method_43470("§aSkills: §f" + String.join(", ", KNOWN_SKILLS)), false);
        client.field_1724.method_7353(class_2561.method_43470("§7Use §f/mcmmosetgoal <skill> <level>§7 (or the older <level> <skill> order)."), false);
        return 1;
    }

    /**
     * A goal needs a snapshot from a stats line and a target above the current level. For example,
     * Mining at level 250 rejects goal 250 with too_low.
     */
    private static int setSkillGoal(int goalLevel, String rawSkillName) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) {
            return 0;
        }

        String skillName = formatSkillName(rawSkillName);
        SkillSnapshot skill = CURRENT_SKILLS.get(skillName);
        if (skill == null) {
            client.field_1724.method_7353(class_2561.method_43469("mcmmo-handler.goal.need_mcstats", skillName), false);
            return 0;
        }
        if (goalLevel <= skill.level) {
            client.field_1724.method_7353(class_2561.method_43469("mcmmo-handler.goal.too_low", skillName, goalLevel), false);
            return 0;
        }

        // Stores the starting level and XP, so later progress is measured from this point rather
        // than from level 0.
        SKILL_GOALS.put(skillName, new SkillGoal(skillName, skill.level, skill.currentXp, skill.nextLevelXp, goalLevel, System.currentTimeMillis()));
        // Prints progress at once, which also starts the five-minute timer for periodic messages.
        sendGoalProgress(client, skillName, skill);
        return 1;
    }

    /**
     * "all" in any case clears every goal and reports the count, otherwise only the named skill is
     * ended. An unknown skill gets the goal.none message and returns 0.
     */
    private static int endSkillGoal(String rawSkillName) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) {
            return 0;
        }

        if ("all".equalsIgnoreCase(rawSkillName)) {
            int count = SKILL_GOALS.size();
            SKILL_GOALS.clear();
            client.field_1724.method_7353(class_2561.method_43469("mcmmo-handler.goal.ended_all", count), false);
            return 1;
        }

        String skillName = formatSkillName(rawSkillName);
        if (SKILL_GOALS.remove(skillName) != null) {
            client.field_1724.method_7353(class_2561.method_43469("mcmmo-handler.goal.ended", skillName), false);
            return 1;
        }

        client.field_1724.method_7353(class_2561.method_43469("mcmmo-handler.goal.none", skillName), false);
        return 0;
    }

    /**
     * Computes the total XP for the level range from the configured formula, then reports each
     * snapshot skill's position within that range.
     */
    private static int runMcMMOCalc(int baseLevel, int nextLevel, boolean copyNow) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) {
            return 0;
        }

        if (nextLevel <= baseLevel) {
            client.field_1724.method_7353(class_2561.method_43471("mcmmo-handler.chat.calc_level_error"), false);
            return 0;
        }

        // The total is a long from evalFormula, wrapped by xpForRange so that a negative result
        // becomes zero.
        BigDecimal total = xpForRange(baseLevel, nextLevel);
        rememberSimpleCalc(baseLevel, nextLevel, total.longValue());
        if (copyNow) {
            client.field_1774.method_1455(lastCalcCopyText);
        }

        client.field_1724.method_7353(buildSimpleCalcMessage(baseLevel, nextLevel, total.longValue()), false);

        // With no snapshots the command can only give the total and a hint to run the stats
        // command.
        if (CURRENT_SKILLS.isEmpty()) {
            client.field_1724.method_7353(class_2561.method_43471("mcmmo-handler.chat.mcstats_hint"), false);
            return 1;
        }

        for (SkillSnapshot skill : CURRENT_SKILLS.values()) {
            int lastLevel = LAST_COMMAND_LEVELS.getOrDefault(skill.name, skill.level);
            int gained = Math.max(0, skill.level - lastLevel);
            // Completed XP is clamped to the range 0..total. Example: range 100 to 200 with the
            // skill at level 150 and 300 XP gives xpForRange(100,150) plus 300.
            BigDecimal completed = completedXpInRange(skill, baseLevel, nextLevel).min(total).max(BigDecimal.ZERO);
            BigDecimal remaining = total.subtract(completed).max(BigDecimal.ZERO);
            // One decimal with HALF_UP rounding, capped at 100. A zero total gives 0 and so avoids
            // dividing by zero.
            BigDecimal percent = total.compareTo(BigDecimal.ZERO) <= 0
                    ? BigDecimal.ZERO
                    : completed.multiply(BigDecimal.valueOf(100)).divide(total, 1, RoundingMode.HALF_UP).min(BigDecimal.valueOf(100));
            String gainedText = gained > 0 ? " §e+" + gained : "";

            client.field_1724.method_7353(class_2561.method_43470(class_1074.method_4662(
                    "mcmmo-handler.chat.skill_progress",
                    "§f" + skill.name,
                    "§a" + skill.level + gainedText,
                    "§b" + formatWhole(skill.currentXp),
                    formatWhole(skill.nextLevelXp),
                    "§c" + formatNumber(percent),
                    formatConfiguredDecimal(remaining)
            )), false);
            // Records this level so the next run shows the levels gained since now.
            LAST_COMMAND_LEVELS.put(skill.name, skill.level);
        }

        return 1;
    }

    /**
     * Simulates adding XP from the start of baseLevel and reports the level reached and the
     * progress into it.
     */
    private static int runMcMMOAddXp(int baseLevel, String rawXp) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) {
            return 0;
        }

        BigDecimal addedXp = parseXpAmount(rawXp);
        // Invalid text gives null, and negative amounts are rejected here, so the loop only ever
        // subtracts non-negative XP.
        if (addedXp == null || addedXp.compareTo(BigDecimal.ZERO) < 0) {
            client.field_1724.method_7353(class_2561.method_43470("§c[McMMO Calc] Invalid XP amount. Try 444,528,000, 444528000, or 444.5M.§r"), false);
            return 0;
        }

        int level = baseLevel;
        BigDecimal xpIntoLevel = addedXp;
        BigDecimal nextLevelXp = xpForRange(level, level + 1);
        // Subtracts each level's cost while enough XP remains. Example: costs of 1,000 for 10→11
        // and 1,100 for 11→12 with 2,500 added end at level 12 with 400 XP. A cost of zero ends
        // the loop, which would otherwise never stop.
        while (nextLevelXp.compareTo(BigDecimal.ZERO) > 0 && xpIntoLevel.compareTo(nextLevelXp) >= 0) {
            xpIntoLevel = xpIntoLevel.subtract(nextLevelXp);
            level++;
            nextLevelXp = xpForRange(level, level + 1);
        }

        // XP still needed for the next level, never negative.
        BigDecimal xpLeft = nextLevelXp.subtract(xpIntoLevel).max(BigDecimal.ZERO);
        BigDecimal percent = nextLevelXp.compareTo(BigDecimal.ZERO) <= 0
                ? BigDecimal.ZERO
                : xpIntoLevel.multiply(BigDecimal.valueOf(100)).divide(nextLevelXp, 1, RoundingMode.HALF_UP).min(BigDecimal.valueOf(100));
        int gainedLevels = level - baseLevel;
        client.field_1724.method_7353(class_2561.method_43470(class_1074.method_4662(
                "mcmmo-handler.chat.add_xp_result",
                baseLevel,
                formatConfiguredDecimal(addedXp),
                level,
                gainedLevels,
                formatConfiguredDecimal(xpIntoLevel),
                formatConfiguredDecimal(nextLevelXp),
                formatNumber(percent),
                formatConfiguredDecimal(xpLeft)
        )), false);
        return 1;
    }

    /**
     * Any negative result from evalFormula becomes zero, so callers never see a negative XP
     * amount.
     */
    private static BigDecimal xpForRange(int startLevel, int endLevel) {
        long xp = ClientKeyMapping.evalFormula(ClientKeyMapping.xpFormula, startLevel, endLevel);
        return xp < 0L ? BigDecimal.ZERO : BigDecimal.valueOf(xp);
    }

    /**
     * Prints the progress line, restarts the goal's periodic timer, then checks whether the goal
     * is reached, which can remove it.
     */
    private static void sendGoalProgress(class_310 client, String skillName, SkillSnapshot skill) {
        if (client.field_1724 == null) {
            return;
        }

        GoalProgress progress = goalProgress(skillName, skill);
        if (progress == null) {
            return;
        }

        client.field_1724.method_7353(class_2561.method_43469(
                "mcmmo-handler.goal.progress",
                progress.skillName(),
                progress.goalLevel(),
                formatNumber(progress.percent()),
                formatConfiguredDecimal(progress.remaining()),
                progress.eta()
        ), false);
        SkillGoal goal = SKILL_GOALS.get(skillName);
        if (goal != null) {
            goal.lastProgressChatMs = System.currentTimeMillis();
        }
        checkGoalReached(client, skillName, skill);
    }

    /**
     * Runs each tick. The key set is copied because checkGoalReached can remove goals during the
     * loop.
     */
    private static void checkGoalProgressChat(class_310 client) {
        if (client.field_1724 == null || SKILL_GOALS.isEmpty()) {
            return;
        }

        long now = System.currentTimeMillis();
        for (String skillName : new ArrayList<>(SKILL_GOALS.keySet())) {
            SkillGoal goal = SKILL_GOALS.get(skillName);
            SkillSnapshot skill = CURRENT_SKILLS.get(skillName);
            if (goal == null || skill == null) {
                continue;
            }

            checkGoalReached(client, skillName, skill);
            // Skips goals removed just now and goals that printed less than five minutes ago.
            if (!SKILL_GOALS.containsKey(skillName) || now - goal.lastProgressChatMs < GOAL_PROGRESS_CHAT_INTERVAL_MS) {
                continue;
            }

            sendGoalProgress(client, skillName, skill);
        }
    }

    /**
     * Removes the goal and announces it once the snapshot level is at or above the goal level.
     * Skills still below the goal are left untouched.
     */
    private static void checkGoalReached(class_310 client, String skillName, SkillSnapshot skill) {
        SkillGoal goal = SKILL_GOALS.get(skillName);
        if (goal == null || skill.level < goal.goalLevel) {
            return;
        }

        SKILL_GOALS.remove(skillName);
        if (client.field_1724 != null) {
            client.field_1724.method_7353(class_2561.method_43469("mcmmo-handler.goal.reached", goal.skillName, goal.goalLevel), false);
        }
    }

    /**
     * Returns null when there is no goal or no snapshot, and callers then skip the skill.
     */
    private static GoalProgress goalProgress(String skillName, SkillSnapshot skill) {
        SkillGoal goal = SKILL_GOALS.get(skillName);
        if (goal == null || skill == null) {
            return null;
        }

        // Total = XP from the start level to the goal minus the XP already held at the start, at
        // least 1 so the division below is safe. Example: start at level 10 with 200 XP, goal 12,
        // costs 1,000 and 1,100: total 1,900.
        BigDecimal total = xpForRange(goal.startLevel, goal.goalLevel).subtract(goal.startXp).max(BigDecimal.ONE);
        // Continuing the example at level 11 with 500 XP: remaining = 1,100 − 500 = 600 and
        // completed = 1,300, giving 68.4 %.
        BigDecimal remaining = skill.level >= goal.goalLevel
                ? BigDecimal.ZERO
                : xpForRange(skill.level, goal.goalLevel).subtract(skill.currentXp).max(BigDecimal.ZERO);
        BigDecimal completed = total.subtract(remaining).max(BigDecimal.ZERO);
        BigDecimal percent = completed.multiply(BigDecimal.valueOf(100)).divide(total, 1, RoundingMode.HALF_UP).min(BigDecimal.valueOf(100));

        // Without a recent XP rate, fall back to the average rate since the goal was set.
        BigDecimal rate = getXpPerHour(skillName);
        if (rate.compareTo(BigDecimal.ZERO) <= 0) {
            long elapsedMs = Math.max(1L, System.currentTimeMillis() - goal.startedMs);
            // Average since the goal was set: completed × 3,600,000 / elapsed ms. Elapsed is at
            // least 1 ms, so the division is defined.
            rate = completed.multiply(BigDecimal.valueOf(3_600_000L)).divide(BigDecimal.valueOf(elapsedMs), 1, RoundingMode.HALF_UP);
        }

        String eta;
        if (rate.compareTo(BigDecimal.ZERO) <= 0) {
            eta = class_1074.method_4662("mcmmo-handler.goal.eta_unknown");
        } else {
            // Seconds = remaining × 3,600 / rate. Example: 600 XP left at 1,200 XP/h gives 1,800
            // s, shown in minutes.
            long seconds = remaining.multiply(BigDecimal.valueOf(3600)).divide(rate, 0, RoundingMode.HALF_UP).longValue();
            eta = formatDuration(seconds);
        }

        return new GoalProgress(goal.skillName, goal.goalLevel, percent, remaining, eta);
    }

    /**
     * Below 60 s shows seconds, below 60 min shows minutes, otherwise hours and minutes. Example:
     * 3,725 s is 62 min, shown as 1 h 2 min.
     */
    private static String formatDuration(long seconds) {
        if (seconds < 60) {
            return class_1074.method_4662("mcmmo-handler.time.seconds", seconds);
        }

        long minutes = seconds / 60;
        if (minutes < 60) {
            return class_1074.method_4662("mcmmo-handler.time.minutes", minutes);
        }

        long hours = minutes / 60;
        long remainingMinutes = minutes % 60;
        return class_1074.method_4662("mcmmo-handler.time.hours_minutes", hours, remainingMinutes);
    }

    /**
     * A skill at or below the base level has completed nothing, and a skill at or past the end
     * level has completed the whole range. Otherwise the full levels are counted plus the XP into
     * the current one.
     */
    private static BigDecimal completedXpInRange(SkillSnapshot skill, int baseLevel, int nextLevel) {
        if (skill.level <= baseLevel) {
            return BigDecimal.ZERO;
        }

        if (skill.level >= nextLevel) {
            return xpForRange(baseLevel, nextLevel);
        }

        return xpForRange(baseLevel, skill.level).add(skill.currentXp);
    }

    /**
     * The order of the checks matters because several patterns could match the same line.
     * Returning true keeps the line visible and returning false hides it.
     */
    private static boolean handleGameMessage(class_2561 message) {
        // Formatting codes are stripped before matching so that colored text still matches the
        // plain patterns.
        String text = stripFormatting(message.getString()).trim();
        if (text.isEmpty()) {
            // Blank lines inside a fishing debug window are always hidden. With hideDeveloperChat
            // on, blank lines are hidden for two seconds after any hidden line.
            if (System.currentTimeMillis() < fishingDebugUntilMs) {
                return false;
            }
            return !ClientKeyMapping.hideDeveloperChat || System.currentTimeMillis() > suppressBlankUntilMs;
        }

        // The debug confirmation is recorded but does not end processing, so the line still goes
        // through the later checks.
        if (isDebugModeEnabledConfirmation(text)) {
            ClientKeyMapping.recordAutoDebugModeEnabled();
        }

        // Inspect report lines stay visible and skip the checks below. Otherwise another player's
        // stats lines would match MCMMO_SKILL_LINE and overwrite this client's snapshots.
        if (isMcInspectReport(text)) {
            return true;
        }

        // Stats lines are recorded and then shown unchanged.
        if (captureSkillSnapshot(text)) {
            return true;
        }

        // Party parsing runs on every remaining line. During the automated party chat window every
        // later line is then hidden, whatever its content.
        capturePartyInfo(message, text);
        if (System.currentTimeMillis() <= hideAutomatedPartyChatUntilMs) {
            return false;
        }

        // Milestones only trigger an auto-gg. The line itself goes on to the later checks.
        maybeAutoGgMilestone(text);
        // Cooldown text is replaced by an overlay, so the chat copy is hidden.
        if (captureCooldown(text)) {
            return false;
        }

        // Treasure lines claim a sample block and follow the developer chat setting.
        if (captureExcavationTreasure(text)) {
            markHiddenBlock();
            return shouldShowXpChat();
        }

        // The warning stays in chat and also starts the overfishing title.
        if (isFishingSenseWarning(text)) {
            showFishingSenseWarning();
            return true;
        }

        if (captureSalvage(text)) {
            markHiddenBlock();
            return !ClientKeyMapping.hideDeveloperChat;
        }

        // Archery and fishing debug lines are hidden even when developer chat is shown, because
        // their values appear in HUD labels instead.
        if (captureArcheryDebug(text)) {
            return false;
        }

        if (captureFishingCastDetails(text)) {
            return false;
        }

        // Matched before isDebugXpLine because that method also accepts this prefix, and matching
        // it there first would skip reading the multiplier.
        Matcher perkMatcher = XP_PERK_MULTIPLIER.matcher(text);
        if (perkMatcher.matches()) {
            lastXpPerkMultiplier = new BigDecimal(perkMatcher.group(1));
            // A block is claimed here and again at the skill header, so whichever line arrives
            // first gets the oldest queued block.
            capturePendingSampleBlock();
            markHiddenBlock();
            return shouldShowXpChat();
        }

        Matcher incomingXpMatcher = INCOMING_RAW_XP.matcher(text);
        if (incomingXpMatcher.matches()) {
            pendingIncomingRawXp = new BigDecimal(incomingXpMatcher.group(1));
            markHiddenBlock();
            return shouldShowXpChat();
        }

        if (isDebugXpLine(text)) {
            markHiddenBlock();
            return shouldShowXpChat();
        }

        Matcher skillMatcher = SKILL_XP_GAINED.matcher(text);
        if (skillMatcher.matches()) {
            pendingSkillName = formatSkillName(skillMatcher.group(1));
            // A new header discards any earlier incoming value, so it never mixes into this block.
            pendingIncomingRawXp = null;
            capturePendingSampleBlock();
            markHiddenBlock();
            return shouldShowXpChat();
        }

        Matcher finalXpMatcher = FINAL_RAW_XP.matcher(text);
        if (finalXpMatcher.matches()) {
            // Uses the block's skill and incoming value, then resets all pending state so the next
            // block starts clean.
            recordXpGain(finalXpMatcher.group(1), pendingIncomingRawXp);
            recordBlockXpSample(finalXpMatcher.group(1));
            clearPendingSampleBlock();
            pendingSkillName = null;
            pendingIncomingRawXp = null;
            markHiddenBlock();
            return shouldShowXpChat();
        }

        if (isHiddenDeveloperLine(text)) {
            markHiddenBlock();
            return !ClientKeyMapping.hideDeveloperChat;
        }

        // Lines that match nothing are left visible.
        return true;
    }

    /**
     * The header opens a ten-second window. Lines inside it return true until the POWER LEVEL line
     * or the timeout resets the window to zero.
     */
    private static boolean isMcInspectReport(String text) {
        long now = System.currentTimeMillis();
        if (MCINSPECT_HEADER.matcher(text).matches()) {
            ignoreInspectReportUntilMs = now + MCINSPECT_REPORT_TIMEOUT_MS;
            return true;
        }

        if (ignoreInspectReportUntilMs == 0L || now > ignoreInspectReportUntilMs) {
            ignoreInspectReportUntilMs = 0L;
            return false;
        }

        if (MCINSPECT_POWER_LEVEL.matcher(text).matches()) {
            ignoreInspectReportUntilMs = 0L;
        }
        return true;
    }

    /**
     * Case-insensitive substring checks, so any wording containing one of these phrases counts as
     * confirmation.
     */
    private static boolean isDebugModeEnabledConfirmation(String text) {
        String lower = text.toLowerCase(Locale.ROOT);
        return lower.contains("mcmmo debug mode is now true")
                || lower.contains("debug mode is now true")
                || lower.contains("debug mode true");
    }

    /**
     * With saving off, any open record is dropped and the line falls through to later checks.
     * Otherwise the found line opens a record and the following lines fill it.
     */
    private static boolean captureExcavationTreasure(String text) {
        if (!ClientKeyMapping.saveServerData) {
            pendingTreasureDrop = null;
            return false;
        }

        Matcher found = TREASURE_FOUND.matcher(text);
        if (found.matches()) {
            capturePendingSampleBlock();
            pendingTreasureDrop = new PendingTreasureDrop(found.group(1));
            // The block is claimed when the treasure line appears and stays with the record until
            // it is stored.
            pendingTreasureDrop.blockKey = pendingSampleBlockKey;
            pendingTreasureDrop.blockName = pendingSampleBlockName;
            return true;
        }

        // Chance, level and XP lines without an open record are not consumed here.
        if (pendingTreasureDrop == null) {
            return false;
        }

        Matcher chance = TREASURE_DROP_CHANCE.matcher(text);
        if (chance.matches()) {
            pendingTreasureDrop.chance = new BigDecimal(chance.group(1));
            return true;
        }

        Matcher level = TREASURE_LEVEL_REQUIRED.matcher(text);
        if (level.matches()) {
            pendingTreasureDrop.requiredLevel = Integer.parseInt(level.group(1));
            return true;
        }

        Matcher xp = TREASURE_XP.matcher(text);
        if (xp.matches()) {
            pendingTreasureDrop.xp = new BigDecimal(xp.group(1));
            // The record is stored and cleared only when every field is present. An incomplete
            // record stays open until the next found line replaces it.
            if (pendingTreasureDrop.isComplete()) {
                McMMOBlockDataStore.recordExcavationDrop(
                        class_310.method_1551(),
                        pendingTreasureDrop.treasureName,
                        pendingTreasureDrop.blockKey,
                        pendingTreasureDrop.blockName,
                        pendingTreasureDrop.chance,
                        pendingTreasureDrop.requiredLevel,
                        pendingTreasureDrop.xp
                );
                pendingTreasureDrop = null;
            }
            return true;
        }

        return false;
    }

    /**
     * Opens the two-second window in which blank lines are hidden along with developer lines.
     */
    private static void markHiddenBlock() {
        suppressBlankUntilMs = System.currentTimeMillis() + 2_000L;
    }

    /**
     * Answers other players' milestones at multiples of 100. Example: "PlayerOne has reached level
     * 1,000 in Mining" gives the key "playerone:1000:mining".
     */
    private static void maybeAutoGgMilestone(String text) {
        if (!ClientKeyMapping.autoGgMilestones) {
            return;
        }

        Matcher matcher = MCMMO_LEVEL_MILESTONE.matcher(text);
        Matcher powerMatcher = MCMMO_POWER_LEVEL_MILESTONE.matcher(text);
        boolean skillMilestone = matcher.matches();
        // The power pattern is tried only when the skill pattern fails, so a line counts as one
        // milestone type only.
        boolean powerMilestone = !skillMilestone && powerMatcher.matches();
        if (!skillMilestone && !powerMilestone) {
            return;
        }

        class_310 client = class_310.method_1551();
        if (client.field_1724 == null || client.field_1724.field_3944 == null) {
            return;
        }

        String playerName = cleanupMilestonePlayerName(skillMilestone ? matcher.group(1) : powerMatcher.group(1));
        // Milestones of the local name, compared ignoring case, are skipped.
        if (playerName.equalsIgnoreCase(client.field_1724.method_5477().getString())) {
            return;
        }

        int level = parseInt((skillMilestone ? matcher.group(2) : powerMatcher.group(2)).replace(",", ""), -1);
        // Unparsable levels give -1 and are rejected together with levels that are not multiples
        // of 100.
        if (level <= 0 || level % 100 != 0) {
            return;
        }

        String milestoneType = skillMilestone ? matcher.group(3).toLowerCase(Locale.ROOT) : "power";
        String key = playerName.toLowerCase(Locale.ROOT) + ":" + level + ":" + milestoneType;
        long now = System.currentTimeMillis();
        // The same key within 30 seconds is ignored. A different key replaces the stored one, so
        // only an immediate repeat is blocked.
        if (key.equals(lastAutoGgKey) && now - lastAutoGgMs < 30_000L) {
            return;
        }

        lastAutoGgKey = key;
        lastAutoGgMs = now;
        // While idling the reply is held and an overlay notes it. updateAutoGgIdleState sends it
        // on the next movement.
        if (shouldDelayAutoGg(client, now)) {
            pendingAutoGgAfterIdle = true;
            showOverlay(class_2561.method_43470("Auto GG pending"));
            return;
        }

        sendAutoGg(client);
    }

    /**
     * Runs each tick. Without a connection, pending replies are dropped. A new connection resets
     * the movement baseline and drops pending replies. Movement of at least 0.01 blocks updates
     * the baseline and releases a pending reply.
     */
    private static void updateAutoGgIdleState(class_310 client) {
        if (client == null || client.field_1724 == null || client.field_1724.field_3944 == null) {
            autoGgIdleConnection = null;
            pendingAutoGgAfterIdle = false;
            return;
        }

        Object connection = client.field_1724.field_3944;
        long now = System.currentTimeMillis();
        if (autoGgIdleConnection != connection) {
            autoGgIdleConnection = connection;
            autoGgLastX = client.field_1724.method_23317();
            autoGgLastY = client.field_1724.method_23318();
            autoGgLastZ = client.field_1724.method_23321();
            lastAutoGgMovementMs = now;
            pendingAutoGgAfterIdle = false;
            return;
        }

        double dx = client.field_1724.method_23317() - autoGgLastX;
        double dy = client.field_1724.method_23318() - autoGgLastY;
        double dz = client.field_1724.method_23321() - autoGgLastZ;
        // Below the threshold the baseline and lastAutoGgMovementMs stay unchanged, so slow drift
        // cannot hold back the idle timer.
        if (dx * dx + dy * dy + dz * dz < AUTO_GG_MOVEMENT_THRESHOLD_SQ) {
            return;
        }

        autoGgLastX = client.field_1724.method_23317();
        autoGgLastY = client.field_1724.method_23318();
        autoGgLastZ = client.field_1724.method_23321();
        lastAutoGgMovementMs = now;
        if (pendingAutoGgAfterIdle && ClientKeyMapping.autoGgMilestones) {
            pendingAutoGgAfterIdle = false;
            sendAutoGg(client);
        }
    }

    /**
     * Idle means no movement for five minutes. A connection not seen before resets the baseline
     * and never delays the reply.
     */
    private static boolean shouldDelayAutoGg(class_310 client, long now) {
        if (!ClientKeyMapping.delayAutoGgWhileIdle) {
            return false;
        }

        if (autoGgIdleConnection != client.field_1724.field_3944) {
            autoGgIdleConnection = client.field_1724.field_3944;
            autoGgLastX = client.field_1724.method_23317();
            autoGgLastY = client.field_1724.method_23318();
            autoGgLastZ = client.field_1724.method_23321();
            lastAutoGgMovementMs = now;
            return false;
        }

        return now - lastAutoGgMovementMs >= AUTO_GG_IDLE_DELAY_MS;
    }

    /**
     * Passes "gg" to field_3944.method_45729 and shows an overlay. Nothing is sent without a
     * connection.
     */
    private static void sendAutoGg(class_310 client) {
        if (client.field_1724 == null || client.field_1724.field_3944 == null) {
            return;
        }

        client.field_1724.field_3944.method_45729("gg");
        showOverlay(class_2561.method_43470("Auto GG"));
    }

    /**
     * Removes formatting, the plugin tag, a bracketed and a parenthesized prefix, then anything up
     * to the last colon, and returns the last word. Example: "[VIP] Rank: PlayerOne" becomes
     * "PlayerOne".
     */
    private static String cleanupMilestonePlayerName(String rawPlayerName) {
        String playerName = stripFormatting(rawPlayerName).trim();
        playerName = playerName.replaceFirst("^\\(?mcMMO\\)?\\s*", "").trim();
        playerName = playerName.replaceFirst("^\\[[^]]+]\\s*", "").trim();
        playerName = playerName.replaceFirst("^\\([^)]*\\)\\s*", "").trim();
        int colon = playerName.lastIndexOf(':');
        if (colon >= 0 && colon + 1 < playerName.length()) {
            playerName = playerName.substring(colon + 1).trim();
        }

        String[] parts = playerName.split("\\s+");
        return parts.length == 0 ? playerName : parts[parts.length - 1];
    }

    /**
     * Runs each tick. The previously tracked block is checked for removal before tracking is reset
     * or moved, so breaking a block is noticed even when the crosshair leaves it at the same
     * moment.
     */
    private static void rememberLookedBlock(class_310 client) {
        if (client == null || client.field_1687 == null || client.field_1765 == null || client.field_1765.method_17783() != class_239.class_240.field_1332) {
            rememberRemovedCurrentBlock(client);
            currentLookedBlockKey = null;
            currentLookedBlockName = null;
            currentLookedBlockPos = null;
            currentLookedBlockTicks = 0;
            return;
        }

        rememberRemovedCurrentBlock(client);
        class_3965 blockHit = (class_3965) client.field_1765;
        class_2680 state = client.field_1687.method_8320(blockHit.method_17777());
        net.minecraft.class_2248 block = state.method_26204();
        String blockKey = class_7923.field_41175.method_10221(block).toString();
        // Ignored keys and air states clear tracking, so they can never become a sample.
        if (isIgnoredBlockKey(blockKey) || state.method_26215()) {
            currentLookedBlockKey = null;
            currentLookedBlockName = null;
            currentLookedBlockPos = null;
            currentLookedBlockTicks = 0;
            return;
        }

        // A new key or position restarts the count at 1, and the same block at the same position
        // adds one tick.
        if (!blockKey.equals(currentLookedBlockKey) || !blockHit.method_17777().equals(currentLookedBlockPos)) {
            currentLookedBlockKey = blockKey;
            currentLookedBlockName = block.method_9518().getString();
            currentLookedBlockPos = blockHit.method_17777().method_10062();
            currentLookedBlockTicks = 1;
        } else {
            currentLookedBlockTicks++;
        }
    }

    /**
     * Claims at most one block per XP block. Later calls keep the first claim until
     * clearPendingSampleBlock runs.
     */
    private static void capturePendingSampleBlock() {
        if (pendingSampleBlockKey != null) {
            return;
        }

        BlockSampleCandidate candidate = pollRecentBrokenBlock();
        if (candidate == null) {
            return;
        }

        pendingSampleBlockKey = candidate.blockKey();
        pendingSampleBlockName = candidate.blockName();
        pendingSampleBlockMs = candidate.seenAtMs();
    }

    private static void clearPendingSampleBlock() {
        pendingSampleBlockKey = null;
        pendingSampleBlockName = null;
        pendingSampleBlockMs = 0L;
    }

    /**
     * A sample needs saving on, a claimed block no more than six seconds old and an unboosted
     * multiplier.
     */
    private static void recordBlockXpSample(String rawXp) {
        if (!ClientKeyMapping.saveServerData || pendingSampleBlockKey == null || pendingSampleBlockName == null) {
            return;
        }

        if (System.currentTimeMillis() - pendingSampleBlockMs > 6_000L) {
            return;
        }

        // Only unboosted XP is stored as a sample.
        if (lastXpPerkMultiplier.compareTo(BigDecimal.ONE) != 0) {
            return;
        }

        String skillName = pendingSkillName == null ? "McMMO" : pendingSkillName;
        BigDecimal xp = new BigDecimal(rawXp);
        // Party size is the larger of the server's near count and the local near set plus one for
        // this client. Example: two nearby names and no server count give 3.
        int nearbyPartyCount = Math.max(partyNearCount, PARTY_MEMBERS_NEAR.isEmpty() ? 1 : PARTY_MEMBERS_NEAR.size() + 1);
        // Any nearby member or a server near count above 1 files the XP as a party sample, because
        // shared XP would skew the single-player value.
        if (!PARTY_MEMBERS_NEAR.isEmpty() || partyNearCount > 1) {
            McMMOBlockDataStore.recordPartySample(class_310.method_1551(), skillName, pendingSampleBlockKey, xp, nearbyPartyCount);
        } else {
            McMMOBlockDataStore.recordCleanBlockSample(class_310.method_1551(), skillName, pendingSampleBlockKey, pendingSampleBlockName, xp);
        }
    }

    // A block looked at for at least 3 ticks that is now air or a different block counts as broken.
    private static void rememberRemovedCurrentBlock(class_310 client) {
        // Fewer than 3 ticks on the block means no removal is recorded, so blocks the crosshair
        // only passed over are not queued.
        if (client == null || client.field_1687 == null || currentLookedBlockPos == null || currentLookedBlockKey == null || currentLookedBlockTicks < 3) {
            return;
        }

        class_2680 state = client.field_1687.method_8320(currentLookedBlockPos);
        String nowKey = class_7923.field_41175.method_10221(state.method_26204()).toString();
        if (state.method_26215() || !nowKey.equals(currentLookedBlockKey)) {
            addRecentBrokenBlock(currentLookedBlockKey, currentLookedBlockName, currentLookedBlockPos);
            currentLookedBlockKey = null;
            currentLookedBlockName = null;
            currentLookedBlockPos = null;
            currentLookedBlockTicks = 0;
        }
    }

    /**
     * An older entry at the same position and entries over 30 seconds old are removed first, then
     * the newest is added. The queue is trimmed to 30 from the oldest end.
     */
    private static void addRecentBrokenBlock(String blockKey, String blockName, net.minecraft.class_2338 pos) {
        if (blockKey == null || blockName == null || pos == null || isIgnoredBlockKey(blockKey)) {
            return;
        }

        long now = System.currentTimeMillis();
        RECENT_BROKEN_BLOCKS.removeIf(candidate -> candidate.pos().equals(pos) || now - candidate.seenAtMs() > 30_000L);
        RECENT_BROKEN_BLOCKS.addLast(new BlockSampleCandidate(blockKey, blockName, pos.method_10062(), now));
        while (RECENT_BROKEN_BLOCKS.size() > 30) {
            RECENT_BROKEN_BLOCKS.removeFirst();
        }
    }

    // Takes the oldest broken block that is still fresh, dropping stale ones on the way.
    private static BlockSampleCandidate pollRecentBrokenBlock() {
        long now = System.currentTimeMillis();
        java.util.Iterator<BlockSampleCandidate> iterator = RECENT_BROKEN_BLOCKS.iterator();
        while (iterator.hasNext()) {
            BlockSampleCandidate candidate = iterator.next();
            if (now - candidate.seenAtMs() > 30_000L) {
                iterator.remove();
                continue;
            }

            iterator.remove();
            return candidate;
        }

        return null;
    }

    /**
     * Null, the three air keys and bedrock never produce samples.
     */
    private static boolean isIgnoredBlockKey(String blockKey) {
        return blockKey == null
                || blockKey.equals("minecraft:air")
                || blockKey.equals("minecraft:cave_air")
                || blockKey.equals("minecraft:void_air")
                || blockKey.equals("minecraft:bedrock");
    }

    /**
     * Records the snapshot, sets the session baseline, feeds the formula learner and checks goals.
     * It returns true for every matching line.
     */
    private static boolean captureSkillSnapshot(String text) {
        Matcher matcher = MCMMO_SKILL_LINE.matcher(text);
        if (!matcher.matches()) {
            return false;
        }

        String skillName = formatSkillName(matcher.group(1));
        int level = Integer.parseInt(matcher.group(2).replace(",", ""));
        BigDecimal currentXp = parseDecimal(matcher.group(3));
        BigDecimal nextLevelXp = parseDecimal(matcher.group(4));
        SkillSnapshot previous = CURRENT_SKILLS.get(skillName);
        SkillSnapshot snapshot = new SkillSnapshot(skillName, level, currentXp, nextLevelXp);
        CURRENT_SKILLS.put(skillName, snapshot);
        // putIfAbsent keeps the first reading in the session as the baseline for levels gained.
        SESSION_START.putIfAbsent(skillName, snapshot);
        learnFormula(level, nextLevelXp);

        if (SKILL_GOALS.containsKey(skillName)) {
            checkGoalReached(class_310.method_1551(), skillName, snapshot);
        }

        BigDecimal previousXp = LAST_SEEN_SKILL_XP.get(skillName);
        if (previousXp != null) {
            // Gain between two readings. Crossing levels adds the earlier reading's next-level XP
            // per level. Example: level 10 with 900/1,000, then level 11 with 100/1,100, gives 100
            // − 900 + 1,000 = 200.
            BigDecimal gained = currentXp.subtract(previousXp);
            if (previous != null && level > previous.level) {
                gained = gained.add(previous.nextLevelXp.multiply(BigDecimal.valueOf(level - previous.level)));
            }

            // Only positive gains count, and only toward the session summary, not toward the
            // hourly rate.
            if (gained.compareTo(BigDecimal.ZERO) > 0) {
                long now = System.currentTimeMillis();
                if (ClientKeyMapping.sessionXpSummary) {
                    if (lastSessionXpGainMs == 0L) {
                        startSession(now);
                    }
                    sessionRawXp += gained.longValue();
                    SESSION_SKILLS.computeIfAbsent(skillName, ignored -> new SessionSkillStats(skillName, now)).add(gained, now);
                    lastSessionXpGainMs = now;
                    sessionAwaitingPostReconnectXp = false;
                }
            }
        }
        // The baseline is updated even when the gain was zero or negative, so the next reading is
        // compared with this one.
        LAST_SEEN_SKILL_XP.put(skillName, currentXp);
        return true;
    }

    /**
     * Joined and left lines end processing early. Share-mode and level matches do not, so one line
     * can also reach the name and member checks.
     */
    private static void capturePartyInfo(class_2561 message, String text) {
        if (!ClientKeyMapping.partyInfo) {
            return;
        }

        Matcher joined = PARTY_JOINED.matcher(text);
        if (joined.matches()) {
            trackPartyMember(joined.group(1));
            return;
        }

        Matcher left = PARTY_LEFT.matcher(text);
        if (left.matches()) {
            untrackPartyMember(left.group(1));
            return;
        }

        Matcher share = PARTY_SHARE_MODE.matcher(text);
        if (share.matches()) {
            partyShareMode = share.group(1).toUpperCase(Locale.ROOT);
        }

        Matcher level = PARTY_LEVEL.matcher(text);
        if (level.matches()) {
            // Exactly one alternative of PARTY_LEVEL sets its group. A failed parse keeps the old
            // level.
            String rawLevel = level.group(1) == null ? level.group(2) : level.group(1);
            partyLevel = parseInt(rawLevel, partyLevel);
        }

        Matcher nameMatcher = PARTY_NAME.matcher(text);
        if (nameMatcher.matches()) {
            partyName = nameMatcher.group(1).trim();
            // The name line opens a three-second block but does not expect member lines yet, so
            // lone names directly after it are not tracked.
            partyBlockUntilMs = System.currentTimeMillis() + 3_000L;
            expectingPartyMemberLines = false;
            return;
        }

        String lower = text.toLowerCase(Locale.ROOT);
        if (lower.contains("xp share") && lower.contains("disabled")) {
            partyShareMode = "NONE";
            showOverlay(class_2561.method_43471("mcmmo-handler.party.xp_share_disabled"));
        }

        // Any line containing "members" opens a three-second window for the member lines that
        // follow.
        if (lower.contains("members")) {
            expectingPartyMemberLines = true;
            partyBlockUntilMs = System.currentTimeMillis() + 3_000L;
            trackColoredPartyMembers(message);
            trackOnlinePartyMembers(text);
        }

        Matcher near = PARTY_NEAR_YOU.matcher(text);
        if (near.matches()) {
            partyNearCount = parseInt(near.group(1), partyNearCount);
            partyTotalCount = parseInt(near.group(2), partyTotalCount);
            expectingPartyMemberLines = true;
            partyBlockUntilMs = System.currentTimeMillis() + 3_000L;
            return;
        }

        // The seen set is cleared and rebuilt from this list, split on commas and spaces. Tracked
        // display names are kept.
        Matcher members = PARTY_MEMBERS.matcher(text);
        if (members.matches()) {
            PARTY_MEMBERS_SEEN.clear();
            for (String member : members.group(1).split("[, ]+")) {
                String clean = member.trim();
                if (!clean.isEmpty()) {
                    PARTY_MEMBERS_SEEN.add(clean.toLowerCase(Locale.ROOT));
                    trackPartyMember(clean);
                }
            }
            trackColoredPartyMembers(message);
            trackOnlinePartyMembers(text);
            return;
        }

        // Inside the window, a line that cleans to a 3 to 16 character username counts as a
        // member.
        if (expectingPartyMemberLines && System.currentTimeMillis() <= partyBlockUntilMs && isLikelyPlayerName(text)) {
            trackPartyMember(text);
            trackColoredPartyMembers(message);
            trackOnlinePartyMembers(text);
            return;
        }

        if (expectingPartyMemberLines && System.currentTimeMillis() <= partyBlockUntilMs) {
            trackColoredPartyMembers(message);
            trackOnlinePartyMembers(text);
        }
    }

    /**
     * Returns every party field to its "not reported" value. hasProcessedPartyInfo is then false.
     */
    public static void resetPartyState() {
        PARTY_MEMBERS_TRACKED.clear();
        PARTY_MEMBERS_SEEN.clear();
        PARTY_MEMBERS_NEAR.clear();
        PARTY_RANGE_WARNED_AT.clear();
        partyName = "";
        partyShareMode = "Unknown";
        partyLevel = -1;
        partyNearCount = -1;
        partyTotalCount = -1;
        expectingPartyMemberLines = false;
        partyBlockUntilMs = 0L;
        lastPartyAutoDetectMs = 0L;
    }

    /**
     * True as soon as any party field differs from the reset state.
     */
    public static boolean hasProcessedPartyInfo() {
        return !partyName.isBlank()
                || !"Unknown".equals(partyShareMode)
                || partyLevel >= 0
                || partyNearCount >= 0
                || partyTotalCount >= 0
                || !PARTY_MEMBERS_TRACKED.isEmpty()
                || !PARTY_MEMBERS_SEEN.isEmpty();
    }

    /**
     * Negative durations count as zero, so the window ends at once.
     */
    public static void hideAutomatedPartyChatFor(long durationMs) {
        hideAutomatedPartyChatUntilMs = System.currentTimeMillis() + Math.max(0L, durationMs);
    }

    /**
     * Drops queued and claimed blocks and resets the multiplier to 1, so no sample can combine
     * data from before the reset.
     */
    public static void resetBlockDataSampling() {
        RECENT_BROKEN_BLOCKS.clear();
        currentLookedBlockKey = null;
        currentLookedBlockName = null;
        currentLookedBlockPos = null;
        currentLookedBlockTicks = 0;
        clearPendingSampleBlock();
        lastXpPerkMultiplier = BigDecimal.ONE;
    }

    /**
     * Names are keyed in lower case, so the same name in different case is stored once, with the
     * latest casing.
     */
    private static void trackPartyMember(String rawName) {
        String clean = cleanPartyName(rawName);
        if (!clean.isEmpty()) {
            PARTY_MEMBERS_TRACKED.put(clean.toLowerCase(Locale.ROOT), clean);
            PARTY_MEMBERS_SEEN.add(clean.toLowerCase(Locale.ROOT));
        }
    }

    /**
     * The near set holds display names, so it is cleaned with the name as cleaned rather than
     * lower-cased.
     */
    private static void untrackPartyMember(String rawName) {
        String clean = cleanPartyName(rawName);
        PARTY_MEMBERS_TRACKED.remove(clean.toLowerCase(Locale.ROOT));
        PARTY_MEMBERS_SEEN.remove(clean.toLowerCase(Locale.ROOT));
        PARTY_MEMBERS_NEAR.remove(clean);
    }

    /**
     * Returns the whole text if it is a 3 to 16 character username. Otherwise the last token that
     * is one after trimming symbols, otherwise the stripped text. Example: "★ PlayerOne" gives
     * "PlayerOne".
     */
    private static String cleanPartyName(String rawName) {
        String clean = rawName.replaceAll("(?i)\\u00A7[0-9A-FK-OR]", "").trim();
        if (clean.matches("[A-Za-z0-9_]{3,16}")) {
            return clean;
        }

        String best = "";
        for (String token : clean.split("\\s+")) {
            String candidate = token.replaceAll("^[^A-Za-z0-9_]+|[^A-Za-z0-9_]+$", "");
            if (candidate.matches("[A-Za-z0-9_]{3,16}")) {
                best = candidate;
            }
        }
        return best.isEmpty() ? clean : best;
    }

    /**
     * Walks the component and all its siblings recursively. The text from method_27662 of each
     * node whose color passes isPartyMemberColor becomes a candidate.
     */
    private static void trackColoredPartyMembers(class_2561 component) {
        if (component == null) {
            return;
        }

        class_5251 color = component.method_10866().method_10973();
        if (isPartyMemberColor(color)) {
            trackPartyMemberCandidate(component.method_27662().getString());
        }

        for (class_2561 sibling : component.method_10855()) {
            trackColoredPartyMembers(sibling);
        }
    }

    /**
     * Non-name characters become spaces and the text is padded, so names only match as whole
     * words. Example: "Members: PlayerOne, Two" becomes " members  playerone  two ". Each entry of
     * field_3944.method_2880() whose name appears is tracked.
     */
    private static void trackOnlinePartyMembers(String text) {
        class_310 client = class_310.method_1551();
        if (text == null || client.field_1724 == null || client.field_1724.field_3944 == null) {
            return;
        }

        String padded = " " + text.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_]", " ") + " ";
        client.field_1724.field_3944.method_2880().forEach(info -> {
            String profileName = info.method_2966().name();
            if (padded.contains(" " + profileName.toLowerCase(Locale.ROOT) + " ")) {
                trackPartyMember(profileName);
            }
        });
    }

    /**
     * Only two fixed chat formatting colors mark a member name; a missing color never matches.
     */
    private static boolean isPartyMemberColor(class_5251 color) {
        return color != null && (color.equals(class_5251.method_27718(class_124.field_1060))
                || color.equals(class_5251.method_27718(class_124.field_1054)));
    }

    /**
     * Empty results and common label words are skipped, so headings colored like names are not
     * taken as members.
     */
    private static void trackPartyMemberCandidate(String rawText) {
        String clean = cleanPartyName(rawText);
        if (clean.isEmpty() || isIgnoredPartyToken(clean)) {
            return;
        }

        trackPartyMember(clean);
    }

    private static boolean isIgnoredPartyToken(String token) {
        return switch (token.toLowerCase(Locale.ROOT)) {
            case "party", "members", "member", "leader", "near", "you", "level", "name", "xp", "share", "mode", "none", "true", "false" -> true;
            default -> false;
        };
    }

    /**
     * Same rule as the fast path of cleanPartyName, applied after cleaning.
     */
    private static boolean isLikelyPlayerName(String text) {
        return cleanPartyName(text).matches("[A-Za-z0-9_]{3,16}");
    }

    /**
     * Returns true only when the setting is on and the line yields a cooldown, which hides the
     * chat copy.
     */
    private static boolean captureCooldown(String text) {
        if (!ClientKeyMapping.abilityCooldownOverlays) {
            return false;
        }

        CooldownOverlay cooldown = buildCooldownOverlay(text);
        if (cooldown != null) {
            showAbilityCooldownOverlay(cooldown);
            return true;
        }
        return false;
    }

    /**
     * For callers outside this class: returns the rewritten overlay component and starts the HUD
     * countdown, or returns the original when the text is not a cooldown.
     */
    public static class_2561 rewriteAbilityCooldownOverlay(class_2561 original) {
        if (!ClientKeyMapping.abilityCooldownOverlays || original == null) {
            return original;
        }

        String text = stripFormatting(original.getString()).trim();
        CooldownOverlay cooldown = buildCooldownOverlay(text);
        if (cooldown == null) {
            return original;
        }

        rememberAbilityCooldownHud(cooldown);
        return cooldown.component();
    }

    /**
     * Starts the HUD countdown without producing a component. True tells the caller the text was a
     * cooldown.
     */
    public static boolean captureAbilityCooldownOverlay(class_2561 original) {
        if (!ClientKeyMapping.abilityCooldownOverlays || original == null) {
            return false;
        }

        CooldownOverlay cooldown = buildCooldownOverlay(stripFormatting(original.getString()).trim());
        if (cooldown == null) {
            return false;
        }

        rememberAbilityCooldownHud(cooldown);
        return true;
    }

    /**
     * Tries three rules in order: the exact "too tired" form, then a loose "too tired" line using
     * its first number or "?", then the general cooldown form. Returns null when none applies.
     */
    private static CooldownOverlay buildCooldownOverlay(String text) {
        Matcher tired = ABILITY_TOO_TIRED.matcher(text);
        if (tired.matches()) {
            return new CooldownOverlay(tired.group(1), class_2561.method_43469("mcmmo-handler.cooldown.ability_overlay", tired.group(1)));
        }

        String lower = text.toLowerCase(Locale.ROOT);
        if (lower.contains("too tired") && lower.contains("ability") && lower.contains("again")) {
            Matcher number = FIRST_NUMBER.matcher(text);
            String seconds = number.find() ? number.group(1) : "?";
            return new CooldownOverlay(seconds, class_2561.method_43469("mcmmo-handler.cooldown.ability_overlay", seconds));
        }

        Matcher matcher = COOLDOWN_SECONDS.matcher(text);
        if (matcher.matches()) {
            return new CooldownOverlay(matcher.group(2), class_2561.method_43469("mcmmo-handler.cooldown.overlay", matcher.group(1).trim(), matcher.group(2)));
        }

        return null;
    }

    /**
     * Repeats within 750 ms are dropped. The component is queued for the next tick and the HUD
     * countdown restarts.
     */
    private static void showAbilityCooldownOverlay(CooldownOverlay cooldown) {
        long now = System.currentTimeMillis();
        if (now - lastAbilityCooldownOverlayMs < 750L) {
            return;
        }

        lastAbilityCooldownOverlayMs = now;
        pendingAbilityCooldownOverlay = cooldown.component();
        rememberAbilityCooldownHud(cooldown);
    }

    /**
     * Example: 2.5 s gives 2,500 ms and 50 ticks. The wall end is at least one second away and the
     * tick count is at least 1. Without a world the tick end is zero, so the wall time is used.
     */
    private static void rememberAbilityCooldownHud(CooldownOverlay cooldown) {
        BigDecimal seconds = parseCooldownSeconds(cooldown.seconds());
        long now = System.currentTimeMillis();
        long durationMs = seconds.multiply(BigDecimal.valueOf(1_000L)).setScale(0, RoundingMode.CEILING).longValue();
        long durationTicks = Math.max(1L, seconds.multiply(BigDecimal.valueOf(20L)).setScale(0, RoundingMode.CEILING).longValue());
        class_310 client = class_310.method_1551();
        abilityCooldownEndGameTick = client.field_1687 == null ? 0L : client.field_1687.method_75260() + durationTicks;
        abilityCooldownEndWallMs = now + Math.max(1_000L, durationMs);
        abilityCooldownHudText = cooldown.component().getString();
        abilityCooldownHudUntilMs = abilityCooldownEndWallMs;
    }

    /**
     * Shows the queued component through field_1705 on the tick after the chat line, then clears
     * the queue.
     */
    private static void flushAbilityCooldownOverlay(class_310 client) {
        if (pendingAbilityCooldownOverlay == null || client.field_1724 == null) {
            return;
        }

        client.field_1705.method_1758(pendingAbilityCooldownOverlay, false);
        pendingAbilityCooldownOverlay = null;
    }

    /**
     * Runs each tick. Members farther than partyShareRange are dropped from the near set and
     * warned about, and the near set is rebuilt from the members still in range.
     */
    private static void checkPartyMemberRange(class_310 client) {
        if (!ClientKeyMapping.partyInfo || client.field_1724 == null || client.field_1687 == null) {
            return;
        }

        autoDetectLoadedPartyMembers(client);

        if (PARTY_MEMBERS_SEEN.isEmpty()) {
            return;
        }

        Set<String> currentlyNear = new TreeSet<>();
        for (class_742 player : client.field_1687.method_18456()) {
            String lowerName = player.method_5477().getString().toLowerCase(Locale.ROOT);
            if (lowerName.equals(client.field_1724.method_5477().getString().toLowerCase(Locale.ROOT))) {
                continue;
            }

            if (!PARTY_MEMBERS_SEEN.contains(lowerName)) {
                continue;
            }

            // Uses the distance from method_5739 to this client's field_1724, compared with the
            // configured range.
            if (player.method_5739(client.field_1724) > ClientKeyMapping.partyShareRange) {
                PARTY_MEMBERS_NEAR.remove(player.method_5477().getString());
                showRangeWarning(player.method_5477().getString());
                continue;
            }

            currentlyNear.add(player.method_5477().getString());
        }

        PARTY_MEMBERS_NEAR.clear();
        PARTY_MEMBERS_NEAR.addAll(currentlyNear);
    }

    /**
     * At most one warning per name every 30 seconds. The first warning always shows, because the
     * default time is 0.
     */
    private static void showRangeWarning(String playerName) {
        String key = playerName.toLowerCase(Locale.ROOT);
        long now = System.currentTimeMillis();
        long lastWarning = PARTY_RANGE_WARNED_AT.getOrDefault(key, 0L);
        if (now - lastWarning < 30_000L) {
            return;
        }

        PARTY_RANGE_WARNED_AT.put(key, now);
        showOverlay(class_2561.method_43469("mcmmo-handler.party.member_out_of_range", playerName));
    }

    // Uses the server's near/total counts to adopt unknown nearby players as party members.
    private static void autoDetectLoadedPartyMembers(class_310 client) {
        // Runs at most once per second and only after the server has reported both counts.
        if (partyNearCount <= 0 || partyTotalCount <= 0) {
            return;
        }

        long now = System.currentTimeMillis();
        if (now - lastPartyAutoDetectMs < 1_000L) {
            return;
        }
        lastPartyAutoDetectMs = now;

        Map<String, String> loadedNearby = new LinkedHashMap<>();
        String self = client.field_1724.method_5477().getString().toLowerCase(Locale.ROOT);
        for (class_742 player : client.field_1687.method_18456()) {
            String display = player.method_5477().getString();
            String key = display.toLowerCase(Locale.ROOT);
            if (key.equals(self) || !isLikelyPlayerName(display)) {
                continue;
            }

            if (player.method_5739(client.field_1724) <= ClientKeyMapping.partyShareRange) {
                loadedNearby.put(key, display);
            }
        }

        // Known members are removed from the candidates, leaving only unknown players in range.
        for (String known : PARTY_MEMBERS_SEEN) {
            loadedNearby.remove(known);
        }

        // Example: the server reports 3 near of 4, while the client has 1 near and 2 tracked. That
        // leaves 2 open near slots and 2 open total slots, so two unknown players in range would
        // both be adopted.
        int missingNear = Math.max(0, partyNearCount - PARTY_MEMBERS_NEAR.size());
        int missingTotal = Math.max(0, partyTotalCount - PARTY_MEMBERS_TRACKED.size());
        if (loadedNearby.isEmpty() || missingNear <= 0 || missingTotal <= 0) {
            return;
        }

        // More candidates than open slots while members are already known is ambiguous and
        // skipped. With no tracked members, the first candidates up to the open count are taken.
        if (loadedNearby.size() > missingNear && !PARTY_MEMBERS_TRACKED.isEmpty()) {
            return;
        }

        int added = 0;
        for (String loadedName : loadedNearby.values()) {
            trackPartyMember(loadedName);
            PARTY_MEMBERS_NEAR.add(loadedName);
            added++;
            if (added >= missingNear) {
                break;
            }
        }
    }

    /**
     * Draws a four-line panel anchored at the bottom right of the screen plus the configured
     * offsets. It draws nothing while party info or the HUD is off.
     */
    private static void renderPartyHud(class_332 graphics, class_9779 deltaTracker) {
        class_310 client = class_310.method_1551();
        if (!ClientKeyMapping.partyInfo || !ClientKeyMapping.partyHud || client.field_1724 == null) {
            return;
        }

        String header = partyName.isBlank()
                ? class_1074.method_4662("mcmmo-handler.party.hud.title")
                : class_1074.method_4662("mcmmo-handler.party.hud.title_named", partyName);
        String level = partyLevel < 0 ? class_1074.method_4662("mcmmo-handler.party.hud.level_unknown") : String.valueOf(partyLevel);
        String share = class_1074.method_4662("mcmmo-handler.party.hud.share", partyShareMode);
        // Before any party data arrives, the near line shows a waiting text instead of "none
        // nearby".
        boolean waitingForParty = PARTY_MEMBERS_TRACKED.isEmpty()
                && partyName.isBlank()
                && partyLevel < 0
                && "Unknown".equals(partyShareMode);
        String near = waitingForParty
                ? class_1074.method_4662("mcmmo-handler.party.hud.waiting")
                : PARTY_MEMBERS_NEAR.isEmpty()
                ? class_1074.method_4662("mcmmo-handler.party.hud.near_none")
                : class_1074.method_4662("mcmmo-handler.party.hud.near", String.join(", ", PARTY_MEMBERS_NEAR));
        // The server's counts are appended only when both are known.
        if (partyNearCount >= 0 && partyTotalCount >= 0) {
            near = near + " " + class_1074.method_4662("mcmmo-handler.party.hud.near_count", partyNearCount, partyTotalCount);
        }
        List<String> lineList = new ArrayList<>();
        lineList.add(header);
        lineList.add(class_1074.method_4662("mcmmo-handler.party.hud.level", level));
        lineList.add(share);
        lineList.add(near);
        String[] lines = lineList.toArray(new String[0]);

        int width = 140;
        for (String line : lines) {
            // min(140, ...) inside max(140, ...) keeps the width at 140 for any text. Longer lines
            // are cut by trimToWidth.
            width = Math.max(width, Math.min(140, client.field_1772.method_1727(line)));
        }

        int lineHeight = 10;
        int panelWidth = width + 12;
        int panelHeight = lines.length * lineHeight + 8;
        int x = graphics.method_51421() - panelWidth - 6 + ClientKeyMapping.partyHudOffsetX;
        int y = graphics.method_51443() - panelHeight - 35 + ClientKeyMapping.partyHudOffsetY;

        // Configured colors go through parseHudColor. Invalid strings fall back to these ARGB
        // defaults.
        int backgroundColor = parseHudColor(ClientKeyMapping.partyHudBackgroundColor, 0xDD1B1D1F);
        int borderColor = parseHudColor(ClientKeyMapping.partyHudBorderColor, 0xFF8A8A8A);
        int titleColor = parseHudColor(ClientKeyMapping.partyHudTitleColor, 0xFFFFFF55);
        int textColor = parseHudColor(ClientKeyMapping.partyHudTextColor, 0xFFFFFFFF);

        graphics.method_25294(x, y, x + panelWidth, y + panelHeight, backgroundColor);
        graphics.method_73198(x, y, panelWidth, panelHeight, borderColor);

        int textY = y + 5;
        for (int i = 0; i < lines.length; i++) {
            int color = i == 0 ? titleColor : textColor;
            graphics.method_51433(client.field_1772, trimToWidth(client, lines[i], panelWidth - 12), x + 6, textY, color, true);
            textY += lineHeight;
        }
    }

    /**
     * The cooldown and goal HUDs are drawn first, so they appear even when showHotbarXpGain is
     * off.
     */
    private static void renderSkillXpBars(class_332 graphics, class_9779 deltaTracker) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) {
            return;
        }

        long now = System.currentTimeMillis();
        renderAbilityCooldownHud(graphics, client, now);
        renderGoalHud(graphics, client);

        if (!ClientKeyMapping.showHotbarXpGain) {
            return;
        }

        // The fade time is at least one second, and skills without a newer gain are removed here.
        long xpBarVisibleMs = Math.max(1, ClientKeyMapping.xpBarsFadeSeconds) * 1000L;
        RECENT_SKILL_GAINS.entrySet().removeIf(entry -> now - entry.getValue().lastGainMs > xpBarVisibleMs);
        if (RECENT_SKILL_GAINS.isEmpty()) {
            return;
        }

        List<RecentSkillGain> gains = new ArrayList<>(RECENT_SKILL_GAINS.values());
        // The skill with the fullest bar comes first. Progress comes from the boss bars when
        // present, otherwise from the snapshot.
        gains.sort((left, right) -> Float.compare(
                progressForSkill(right.skillName, currentMcMMOBossBarProgress(client)),
                progressForSkill(left.skillName, currentMcMMOBossBarProgress(client))
        ));

        // Between 1 and 10 bars, limited by the number of skills with recent gains.
        int maxBars = Math.max(1, Math.min(10, ClientKeyMapping.maxSkillXpBars));
        int shown = Math.min(maxBars, gains.size());
        int barWidth = Math.min(210, graphics.method_51421() - 24);
        int barHeight = 12;
        int gap = 3;
        int x = (graphics.method_51421() - barWidth) / 2 + ClientKeyMapping.xpBarsOffsetX;
        // The stack grows upward. Each bar beyond the first moves the top by the bar height plus
        // the gap.
        int y = graphics.method_51443() - 66 - ((shown - 1) * (barHeight + gap)) + ClientKeyMapping.xpBarsOffsetY;
        int barBackgroundColor = parseHudColor(ClientKeyMapping.xpBarsBackgroundColor, 0xCC1B1D1F);
        int barBorderColor = parseHudColor(ClientKeyMapping.xpBarsBorderColor, 0xFF8A8A8A);
        int barFillColor = parseHudColor(ClientKeyMapping.xpBarsFillColor, 0xCC00E5E5);
        int barTextColor = parseHudColor(ClientKeyMapping.xpBarsTextColor, 0xFFFFFFFF);

        Map<String, Float> bossBarProgress = currentMcMMOBossBarProgress(client);
        for (int i = 0; i < shown; i++) {
            RecentSkillGain gain = gains.get(i);
            float progress = progressForSkill(gain.skillName, bossBarProgress);
            // Example: a bar 210 wide at progress 0.5 fills round(208 × 0.5) = 104 pixels inside
            // the 1-pixel border.
            int fillWidth = Math.max(0, Math.min(barWidth - 2, Math.round((barWidth - 2) * progress)));
            int top = y + i * (barHeight + gap);
            String rateText = ClientKeyMapping.showAvgXpPerHour
                    ? " " + formatConfiguredDecimal(getXpPerHour(gain.skillName)) + "/hr"
                    : "";
            String text = gain.skillName + " +" + formatNumber(gain.lastXp) + rateText;

            // A fully transparent configured color skips drawing the background or border
            // entirely.
            if ((barBackgroundColor >>> 24 & 0xFF) > 0) {
                graphics.method_25294(x, top, x + barWidth, top + barHeight, barBackgroundColor);
            }
            graphics.method_25294(x + 1, top + 1, x + 1 + fillWidth, top + barHeight - 1, barFillColor);
            // A translucent white line over the top of the fill.
            graphics.method_25294(x + 1, top + 1, x + 1 + fillWidth, top + 2, 0x66FFFFFF);
            if ((barBorderColor >>> 24 & 0xFF) > 0) {
                graphics.method_73198(x, top, barWidth, barHeight, barBorderColor);
            }
            graphics.method_51433(client.field_1772, text, x + (barWidth - client.field_1772.method_1727(text)) / 2, top + 2, barTextColor, true);
        }
    }

    /**
     * Lists every goal that has a snapshot, sorted by skill name ignoring case, in a panel at the
     * left.
     */
    private static void renderGoalHud(class_332 graphics, class_310 client) {
        if (SKILL_GOALS.isEmpty()) {
            return;
        }

        List<GoalProgress> goals = new ArrayList<>();
        for (String skillName : SKILL_GOALS.keySet()) {
            GoalProgress progress = goalProgress(skillName, CURRENT_SKILLS.get(skillName));
            if (progress != null) {
                goals.add(progress);
            }
        }
        if (goals.isEmpty()) {
            return;
        }

        goals.sort((left, right) -> left.skillName().compareToIgnoreCase(right.skillName()));
        int shown = goals.size();
        int barWidth = Math.min(210, graphics.method_51421() - 24);
        int barHeight = 12;
        int headerHeight = 12;
        int gap = 5;
        int panelWidth = barWidth + 12;
        // Each goal takes a header, a bar and a gap, without a trailing gap. Example: 2 goals give
        // 8 + 2 × 29 − 5 = 61 pixels.
        int panelHeight = 8 + shown * (headerHeight + barHeight + gap) - gap;
        int x = 6 + ClientKeyMapping.goalHudOffsetX;
        int y = graphics.method_51443() - panelHeight - 72 + ClientKeyMapping.goalHudOffsetY;

        int backgroundColor = parseHudColor(ClientKeyMapping.goalHudBackgroundColor, 0xCC1B1D1F);
        int borderColor = parseHudColor(ClientKeyMapping.goalHudBorderColor, 0xFF8A8A8A);
        int fillColor = parseHudColor(ClientKeyMapping.goalHudFillColor, 0xCC55FF55);
        int textColor = parseHudColor(ClientKeyMapping.goalHudTextColor, 0xFFFFFFFF);

        if ((backgroundColor >>> 24 & 0xFF) > 0) {
            graphics.method_25294(x, y, x + panelWidth, y + panelHeight, backgroundColor);
        }
        if ((borderColor >>> 24 & 0xFF) > 0) {
            graphics.method_73198(x, y, panelWidth, panelHeight, borderColor);
        }

        int top = y + 5;
        for (int i = 0; i < shown; i++) {
            GoalProgress goal = goals.get(i);
            String title = goal.skillName() + " -> " + goal.goalLevel() + "  " + formatNumber(goal.percent()) + "%";
            String eta = "ETA " + goal.eta();

            int titleWidth = client.field_1772.method_1727(title);
            int etaWidth = client.field_1772.method_1727(eta);
            // When the title and the ETA fit side by side they are drawn apart. Otherwise one
            // compact line is trimmed to the bar width.
            if (titleWidth + etaWidth + 8 <= barWidth) {
                graphics.method_51433(client.field_1772, title, x + 6, top, textColor, true);
                graphics.method_51433(client.field_1772, eta, x + 6 + barWidth - etaWidth, top, textColor, true);
            } else {
                String compact = goal.skillName() + " " + formatNumber(goal.percent()) + "% " + eta;
                graphics.method_51433(client.field_1772, trimToWidth(client, compact, barWidth), x + 6, top, textColor, true);
            }

            int barTop = top + headerHeight;
            // Percent to pixels with HALF_UP rounding. Example: 68.4 % of 208 is about 142.3,
            // which rounds to 142.
            int fillWidth = Math.max(0, Math.min(barWidth - 2,
                    goal.percent().multiply(BigDecimal.valueOf(barWidth - 2)).divide(BigDecimal.valueOf(100), 0, RoundingMode.HALF_UP).intValue()));
            graphics.method_25294(x + 6, barTop, x + 6 + barWidth, barTop + barHeight, 0x66000000);
            graphics.method_25294(x + 7, barTop + 1, x + 7 + fillWidth, barTop + barHeight - 1, fillColor);
            graphics.method_73198(x + 6, barTop, barWidth, barHeight, borderColor);

            String remaining = formatConfiguredDecimal(goal.remaining()) + " XP left";
            graphics.method_51433(client.field_1772, trimToWidth(client, remaining, barWidth - 6), x + 9, barTop + 2, textColor, true);

            top += headerHeight + barHeight + gap;
        }
    }

    /**
     * Text that fits is returned unchanged. Otherwise method_27523 cuts it to the width left after
     * the ellipsis, and "..." is appended.
     */
    private static String trimToWidth(class_310 client, String text, int maxWidth) {
        if (client.field_1772.method_1727(text) <= maxWidth) {
            return text;
        }

        String ellipsis = "...";
        int maxTextWidth = Math.max(0, maxWidth - client.field_1772.method_1727(ellipsis));
        String trimmed = client.field_1772.method_27523(text, maxTextWidth);
        return trimmed + ellipsis;
    }

    /**
     * A matching boss bar wins and is clamped to 0..1. Otherwise the snapshot's XP over next-level
     * XP is used, capped at 1, and it is 0 without a snapshot.
     */
    private static float progressForSkill(String skillName, Map<String, Float> bossBarProgress) {
        Float bossProgress = bossBarProgress.get(skillNameKey(skillName));
        if (bossProgress != null) {
            return Math.max(0.0f, Math.min(1.0f, bossProgress));
        }

        SkillSnapshot skill = CURRENT_SKILLS.get(skillName);
        if (skill == null || skill.nextLevelXp.compareTo(BigDecimal.ZERO) <= 0) {
            return 0.0f;
        }
        return skill.currentXp.divide(skill.nextLevelXp, 4, RoundingMode.HALF_UP).min(BigDecimal.ONE).floatValue();
    }

    /**
     * Reads the boss bar map through the accessor. Any exception leaves whatever was gathered so
     * far, possibly nothing, and rendering carries on.
     */
    private static Map<String, Float> currentMcMMOBossBarProgress(class_310 client) {
        Map<String, Float> progress = new HashMap<>();
        if (client.field_1705 == null) {
            return progress;
        }

        try {
            Map<?, class_345> events = ((BossHealthOverlayAccessor) client.field_1705.method_1740()).mcmmoHandler$getEvents();
            for (class_345 event : events.values()) {
                String bossName = stripFormatting(event.method_5414().getString()).trim();
                Matcher matcher = MCMMO_BOSS_BAR.matcher(bossName);
                if (matcher.matches()) {
                    progress.put(skillNameKey(formatSkillName(matcher.group(1))), event.method_5412());
                }
            }
        } catch (Exception ignored) {
        }

        return progress;
    }

    /**
     * Lower case without spaces or symbols, so "Wood Cutting" and "Woodcutting" both give
     * "woodcutting".
     */
    private static String skillNameKey(String skillName) {
        return skillName == null ? "" : skillName.trim().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "");
    }

    /**
     * Centered text above the hotbar area, shifted by the configured offsets. Nothing is drawn
     * when no cooldown is active.
     */
    private static void renderAbilityCooldownHud(class_332 graphics, class_310 client, long now) {
        String text = currentAbilityCooldownText(client, now);
        if (text.isBlank()) {
            return;
        }

        int textWidth = client.field_1772.method_1727(text);
        int x = (graphics.method_51421() - textWidth) / 2 + ClientKeyMapping.abilityCooldownOffsetX;
        int y = graphics.method_51443() - 52 + ClientKeyMapping.abilityCooldownOffsetY;
        int textColor = parseHudColor(ClientKeyMapping.abilityCooldownTextColor, 0xFFFFFF55);
        graphics.method_51433(client.field_1772, text, x, y, textColor, true);
    }

    private static String currentAbilityCooldownText(class_310 client, long now) {
        if (!ClientKeyMapping.abilityCooldownOverlays || abilityCooldownHudText.isBlank()) {
            return "";
        }

        // Prefer game ticks so the countdown follows server lag; fall back to wall time without a world.
        long remainingSeconds;
        if (client.field_1687 != null && abilityCooldownEndGameTick > 0L) {
            long remainingTicks = abilityCooldownEndGameTick - client.field_1687.method_75260();
            // Ceiling division. Example: 41 ticks left gives (41 + 19) / 20 = 3 seconds.
            remainingSeconds = (remainingTicks + 19L) / 20L;
        } else {
            remainingSeconds = (abilityCooldownEndWallMs - now + 999L) / 1000L;
        }
        // Once time runs out every cooldown field is cleared, so the HUD stops drawing until a new
        // cooldown arrives.
        if (remainingSeconds <= 0L) {
            abilityCooldownHudText = "";
            abilityCooldownHudUntilMs = 0L;
            abilityCooldownEndGameTick = 0L;
            abilityCooldownEndWallMs = 0L;
            return "";
        }
        return class_1074.method_4662("mcmmo-handler.cooldown.ability_overlay", remainingSeconds);
    }

    /**
     * "#55FF55" becomes 0xFF55FF55 with full alpha added. An 8-digit value is taken as ARGB. Any
     * other length or a non-hex string returns the fallback.
     */
    private static int parseHudColor(String value, int fallback) {
        if (value == null) {
            return fallback;
        }

        String color = value.trim();
        if (color.startsWith("#")) {
            color = color.substring(1);
        }

        if (color.length() != 6 && color.length() != 8) {
            return fallback;
        }

        try {
            long parsed = Long.parseLong(color, 16);
            if (color.length() == 6) {
                parsed |= 0xFF000000L;
            }
            return (int) parsed;
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    /**
     * Any parse failure, including null, returns the caller's fallback.
     */
    private static int parseInt(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (Exception ignored) {
            return fallback;
        }
    }

    /**
     * The first salvage line opens a 60-second window. The counts add up and each item name is
     * kept once.
     */
    private static boolean captureSalvage(String text) {
        Matcher matcher = SALVAGE_LINE.matcher(text);
        if (!matcher.matches()) {
            return false;
        }

        if (salvageWindowStartedMs == 0L) {
            salvageWindowStartedMs = System.currentTimeMillis();
        }
        salvagedMaterials += Integer.parseInt(matcher.group(1));
        SALVAGED_ITEMS.add(matcher.group(2));
        return true;
    }

    /**
     * Called every tick without force. The summary is sent once the window is 60 seconds old, and
     * then all salvage state is cleared.
     */
    private static void flushSalvageSummary(boolean force) {
        if (salvagedMaterials <= 0 || salvageWindowStartedMs == 0L) {
            return;
        }

        long now = System.currentTimeMillis();
        if (!force && now - salvageWindowStartedMs < 60_000L) {
            return;
        }

        class_310 client = class_310.method_1551();
        if (client.field_1724 != null) {
            String items = String.join(", ", SALVAGED_ITEMS);
            String key = items.isEmpty() ? "mcmmo-handler.chat.salvage_summary" : "mcmmo-handler.chat.salvage_summary_items";
            client.field_1724.method_7353(class_2561.method_43469(key, salvagedMaterials, items), false);
        }

        salvagedMaterials = 0;
        salvageWindowStartedMs = 0L;
        SALVAGED_ITEMS.clear();
    }

    /**
     * Throttled to once per second. The first warning records where it happened, from the bobber
     * if one exists, else from field_1724. The alert sound plays only for that first warning.
     */
    private static void showFishingSenseWarning() {
        if (!ClientKeyMapping.fishingSenseWarning) {
            return;
        }

        long now = System.currentTimeMillis();
        if (now - lastFishingSenseWarningMs < 1_000L) {
            return;
        }
        lastFishingSenseWarningMs = now;
        boolean newlyDetected = !overfishingWarningActive;
        overfishingWarningActive = true;

        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) {
            return;
        }

        if (newlyDetected) {
            class_1536 warningBobber = client.field_1724.field_7513;
            if (warningBobber != null) {
                overfishingOrigin = warningBobber.method_73189();
                overfishingOriginBobberId = warningBobber.method_5628();
                overfishingCheckedBobberId = warningBobber.method_5628();
            } else {
                overfishingOrigin = client.field_1724.method_73189();
                overfishingOriginBobberId = Integer.MIN_VALUE;
                overfishingCheckedBobberId = Integer.MIN_VALUE;
            }
        }
        // Sends the low_fish text and its subtitle to field_1705, after method_34001 with the
        // values 0, 35, 8.
        client.field_1705.method_34001(0, 35, 8);
        client.field_1705.method_34004(class_2561.method_43471("mcmmo-handler.warning.low_fish"));
        client.field_1705.method_34002(class_2561.method_43471("mcmmo-handler.warning.low_fish.subtitle"));
        if (newlyDetected) {
            ClientKeyMapping.playWarningAlertSound(client);
        }
    }

    private static void updateOverfishingWarning(class_310 client) {
        if (!overfishingWarningActive || !ClientKeyMapping.fishingSenseWarning) {
            return;
        }

        if (client.field_1724 == null) {
            return;
        }

        // A new cast landing at least 3 blocks from the warned spot clears the warning.
        class_1536 bobber = client.field_1724.field_7513;
        if (bobber != null && bobber.method_5799() && bobber.method_5628() != overfishingOriginBobberId && bobber.method_5628() != overfishingCheckedBobberId && overfishingOrigin != null) {
            // Each bobber id is checked once, so a bobber that stays near the warned spot does not
            // clear the warning later.
            overfishingCheckedBobberId = bobber.method_5628();
            double dx = bobber.method_23317() - overfishingOrigin.field_1352;
            double dz = bobber.method_23321() - overfishingOrigin.field_1350;
            // Horizontal distance only. 9.0 is 3 squared, matching the three blocks named in the
            // messages. Example: dx 2 and dz 2.5 give 10.25, which clears the warning.
            if (dx * dx + dz * dz >= 9.0D) {
                overfishingWarningActive = false;
                overfishingOrigin = null;
                overfishingOriginBobberId = Integer.MIN_VALUE;
                overfishingCheckedBobberId = Integer.MIN_VALUE;
                return;
            }
        }

        // While the warning is active, the texts and the sound repeat once per second.
        long now = System.currentTimeMillis();
        if (now - lastFishingSenseWarningMs < 1_000L) {
            return;
        }
        lastFishingSenseWarningMs = now;
        client.field_1705.method_34001(0, 35, 8);
        client.field_1705.method_34004(class_2561.method_43471("mcmmo-handler.warning.low_fish"));
        client.field_1705.method_34002(class_2561.method_43471("mcmmo-handler.warning.low_fish.subtitle"));
        ClientKeyMapping.playWarningAlertSound(client);
    }

    /**
     * The exact patterns come first, then looser substring checks for variants of the same
     * messages.
     */
    private static boolean isFishingSenseWarning(String text) {
        if (FISHING_SENSE.matcher(text).matches()) {
            return true;
        }

        String lower = text.toLowerCase(Locale.ROOT);
        return lower.contains("many fish left in this area")
                || lower.contains("try fishing at least 3 blocks away")
                || lower.contains("suffering from overfishing")
                || lower.contains("cast your rod in a different spot for more fish");
    }

    /**
     * Collects next-level XP per level for the current connection and fits a curve once at least 3
     * levels are known. A new connection discards the earlier points.
     */
    private static void learnFormula(int level, BigDecimal nextLevelXp) {
        if (!ClientKeyMapping.autoLearnXpFormula || level < 0 || nextLevelXp.compareTo(BigDecimal.ZERO) <= 0) {
            return;
        }

        class_310 client = class_310.method_1551();
        Object connection = client.field_1724 == null ? null : client.field_1724.field_3944;
        if (formulaLearnerConnection != connection) {
            formulaLearnerConnection = connection;
            SEEN_NEXT_LEVEL_XP.clear();
        }

        SEEN_NEXT_LEVEL_XP.put(level, nextLevelXp);
        if (SEEN_NEXT_LEVEL_XP.size() < 3) {
            return;
        }

        McMMOXpCurveLearner.LearnedCurve curve = McMMOXpCurveLearner.fit(SEEN_NEXT_LEVEL_XP).orElse(null);
        if (curve == null) {
            return;
        }

        int firstLevel = SEEN_NEXT_LEVEL_XP.firstKey();
        int lastLevel = SEEN_NEXT_LEVEL_XP.lastKey();
        String learnedFormula = curve.formula();
        // Both formulas are evaluated over the observed levels. The learned one replaces the
        // config only if its text differs, its value is not negative and that value differs from
        // the current formula's.
        long learnedObservedRange = ClientKeyMapping.evalFormula(learnedFormula, firstLevel, lastLevel + 1);
        long currentObservedRange = ClientKeyMapping.evalFormula(ClientKeyMapping.xpFormula, firstLevel, lastLevel + 1);
        if (!learnedFormula.equals(ClientKeyMapping.xpFormula)
                && learnedObservedRange >= 0L
                && learnedObservedRange != currentObservedRange) {
            // The notice is delayed three seconds and shown by flushFormulaChangeMessage on a
            // later tick.
            formulaChangeMessageAtMs = System.currentTimeMillis() + 3_000L;
            ClientKeyMapping.xpFormula = learnedFormula;
            ClientKeyMapping.saveCurrentConfig();
        }
    }

    /**
     * Shows the notice and plays a sound once, then clears the schedule. Nothing is sent without
     * field_1724, but the schedule is still cleared.
     */
    private static void flushFormulaChangeMessage(class_310 client) {
        if (formulaChangeMessageAtMs == 0L || System.currentTimeMillis() < formulaChangeMessageAtMs) {
            return;
        }

        formulaChangeMessageAtMs = 0L;
        if (client.field_1724 != null) {
            client.field_1724.method_7353(class_2561.method_43471("mcmmo-handler.formula.discovered_difference"), false);
            client.field_1724.method_5783(class_3417.field_14627, 1.0f, 1.0f);
        }
    }

    private static boolean shouldShowXpChat() {
        return !ClientKeyMapping.hideDeveloperChat;
    }

    /**
     * Mixes case-sensitive prefixes with lower-cased ones. A new entry must use the same casing
     * rule as its neighbours to match.
     */
    private static boolean isHiddenDeveloperLine(String text) {
        String lower = text.toLowerCase(Locale.ROOT);
        return BAR_SPAM.matcher(text).matches()
                || lower.startsWith("furnace fuel efficiency")
                || lower.startsWith("furnace =")
                || lower.startsWith("furnace -")
                || lower.startsWith("furnace type:")
                || lower.startsWith("burn length before fuel efficiency")
                || lower.startsWith("new furnace burn length")
                || text.startsWith("Plants processed:")
                || text.startsWith("Master Angler Debug")
                || text.startsWith("ALLOW STACK WITH LURE:")
                || text.startsWith("MIN TICK REDUCTION:")
                || text.startsWith("MAX TICK REDUCTION:")
                || text.startsWith("BOAT BONUS:")
                || text.startsWith("BOAT MAX TICK REDUCTION:")
                || text.startsWith("BOAT MIN TICK REDUCTION:")
                || text.startsWith("BEFORE MASTER ANGLER WAS APPLIED")
                || text.startsWith("AFTER MASTER ANGLER WAS APPLIED")
                || text.startsWith("Original Max Wait Ticks:")
                || text.startsWith("Original Min Wait Ticks:")
                || text.startsWith("Current Max Wait Ticks:")
                || text.startsWith("Current Min Wait Ticks:")
                || text.startsWith("Caps / Limits")
                || text.startsWith("Lowest possible")
                || text.startsWith("[mcMMO] Debug Mode")
                || text.startsWith("(mmodebug start of combat report)")
                || text.startsWith("(mmodebug end of combat report)")
                || text.startsWith("DEBUG Info")
                || text.startsWith("You are dealing damage to another player in this event")
                || text.startsWith("You are being damaged")
                || text.startsWith("Raw Damage:")
                || text.startsWith("Your max health:")
                || text.startsWith("Your current health:")
                || text.startsWith("Target players max health:")
                || text.startsWith("Target players current health:")
                || text.startsWith("Damage Modifier")
                || text.startsWith("Modifier ")
                || lower.startsWith("final damage:")
                || text.startsWith("Event was cancelled")
                || text.startsWith("With debug mode true")
                || lower.startsWith("rupture task ongoing for target")
                || lower.startsWith("rupturetask{")
                || text.startsWith("useful information used for support");
    }

    /**
     * The multiplier line is hidden even when the cursor is off, and its value is kept only when
     * the cursor is on. The three other prefixes are hidden too.
     */
    private static boolean captureArcheryDebug(String text) {
        Matcher multiplier = ARCHERY_DISTANCE_MULTIPLIER.matcher(text);
        if (multiplier.matches()) {
            if (ClientKeyMapping.archeryCursor) {
                archeryDistanceMultiplier = new BigDecimal(multiplier.group(1));
                archeryCursorUntilMs = System.currentTimeMillis() + 3_500L;
            }
            return true;
        }

        return text.startsWith("Crates roll over ")
                || text.startsWith("Force Multiplier:")
                || text.startsWith("Initial Damage:");
    }

    /**
     * Both wait patterns are tested on every line. Any fishing debug line opens a 1.5-second
     * window that also hides blank lines.
     */
    private static boolean captureFishingCastDetails(String text) {
        boolean fishingDebugLine = false;

        Matcher max = FISHING_MAX_WAIT_TICKS.matcher(text);
        if (max.matches()) {
            fishingMaxWaitTicks = Integer.parseInt(max.group(1));
            updateFishingCastDetails();
            fishingDebugLine = true;
        }

        Matcher min = FISHING_MIN_WAIT_TICKS.matcher(text);
        if (min.matches()) {
            fishingMinWaitTicks = Integer.parseInt(min.group(1));
            updateFishingCastDetails();
            fishingDebugLine = true;
        }

        fishingDebugLine |= text.startsWith("Master Angler Debug")
                || text.startsWith("ALLOW STACK WITH LURE:")
                || text.startsWith("MIN TICK REDUCTION:")
                || text.startsWith("MAX TICK REDUCTION:")
                || text.startsWith("BOAT BONUS:")
                || text.startsWith("BOAT MAX TICK REDUCTION:")
                || text.startsWith("BOAT MIN TICK REDUCTION:")
                || text.startsWith("BEFORE MASTER ANGLER WAS APPLIED")
                || text.startsWith("AFTER MASTER ANGLER WAS APPLIED")
                || text.startsWith("Original Max Wait Ticks:")
                || text.startsWith("Original Min Wait Ticks:")
                || text.startsWith("Caps / Limits")
                || text.startsWith("Lowest possible");

        if (fishingDebugLine) {
            fishingDebugUntilMs = System.currentTimeMillis() + 1_500L;
            markHiddenBlock();
        }

        return fishingDebugLine;
    }

    /**
     * The label is extended by 30 seconds only once both wait values are known.
     */
    private static void updateFishingCastDetails() {
        if (fishingMinWaitTicks < 0 || fishingMaxWaitTicks < 0) {
            return;
        }

        fishingCastDetailsUntilMs = System.currentTimeMillis() + 30_000L;
    }

    /**
     * Draws the bite estimate above this client's bobber, found as the first entity that is a
     * class_1536 whose method_24921 is field_1724.
     */
    private static void renderCastDetails(class_332 graphics, class_9779 deltaTracker) {
        if (!ClientKeyMapping.castDetails || fishingCastDetailsUntilMs < System.currentTimeMillis() || fishingMinWaitTicks < 0 || fishingMaxWaitTicks < 0) {
            return;
        }

        class_310 client = class_310.method_1551();
        if (client.field_1724 == null || client.field_1687 == null) {
            return;
        }

        class_1536 bobber = null;
        for (class_1297 entity : client.field_1687.method_18112()) {
            if (entity instanceof class_1536 hook && hook.method_24921() == client.field_1724) {
                bobber = hook;
                break;
            }
        }

        if (bobber == null) {
            return;
        }

        // A new bobber resets the countdown, so each cast is timed on its own.
        if (bobber.method_5628() != fishingCountdownBobberId) {
            fishingCountdownBobberId = bobber.method_5628();
            fishingCountdownStarted = false;
            fishingCastStartedAtMs = 0L;
        }

        // The countdown starts the first frame this bobber is in water and is not
        // restarted afterwards.
        if (bobber.method_5799() && !fishingCountdownStarted) {
            fishingCountdownStarted = true;
            fishingCastStartedAtMs = System.currentTimeMillis();
        }

        // Project a point just above the bobber to normalized screen coordinates; skip it when off screen.
        class_243 projected = client.field_1773.method_70778(new class_243(
                bobber.method_23317(),
                bobber.method_23318() + 0.45D,
                bobber.method_23321()
        ));
        // Any non-finite or out-of-range coordinate skips drawing.
        if (!Double.isFinite(projected.field_1352) || !Double.isFinite(projected.field_1351) || !Double.isFinite(projected.field_1350)
                || projected.field_1352 < -1.0D || projected.field_1352 > 1.0D
                || projected.field_1351 < -1.0D || projected.field_1351 > 1.0D
                || projected.field_1350 < -1.0D || projected.field_1350 > 1.0D) {
            return;
        }

        // The average wait in seconds is (min + max) / 2 / 20 ticks. Example: min 100 and max 300
        // give 5.0 s, plus the configured approach time.
        double averageSeconds = (fishingMinWaitTicks + fishingMaxWaitTicks) / 40.0D;
        double totalSeconds = averageSeconds + ClientKeyMapping.fishingApproachSeconds;
        // Until the bobber reaches water the full estimate is shown. After that the remaining time
        // counts down and stops at zero.
        double remainingSeconds = fishingCastStartedAtMs == 0L
                ? totalSeconds
                : Math.max(0.0D, totalSeconds - ((System.currentTimeMillis() - fishingCastStartedAtMs) / 1_000.0D));
        String text = ClientKeyMapping.accurateFishingCountdown && fishingCountdownStarted
                ? String.format(Locale.ROOT, "BITE ~%.1fs", remainingSeconds)
                : String.format(Locale.ROOT, "AVG BITE %.1fs", averageSeconds);

        // Maps -1..1 to screen pixels, flips y because screen rows grow downward, and lifts the
        // label 14 pixels.
        int x = (int) (((projected.field_1352 + 1.0D) * 0.5D) * graphics.method_51421());
        int y = (int) (((1.0D - projected.field_1351) * 0.5D) * graphics.method_51443()) - 14;
        int textWidth = client.field_1772.method_1727(text);
        // Labels that would cross a screen edge are skipped instead of clipped.
        if (x < textWidth / 2 + 4 || x > graphics.method_51421() - textWidth / 2 - 4
                || y < 3 || y > graphics.method_51443() - 10) {
            return;
        }

        graphics.method_25294(x - textWidth / 2 - 4, y - 3, x + textWidth / 2 + 4, y + 10, 0xD0102630);
        graphics.method_73198(x - textWidth / 2 - 4, y - 3, textWidth + 8, 13, 0xFF4BE7FF);
        graphics.method_25300(client.field_1772, text, x, y, 0xFFBDF7FF);
    }

    /**
     * Shows the multiplier with two decimals, for example 1.5 becomes "1.50x", at the right edge
     * just below the middle, until the 3.5-second window ends.
     */
    private static void renderArcheryCursor(class_332 graphics, class_9779 deltaTracker) {
        if (!ClientKeyMapping.archeryCursor || archeryDistanceMultiplier == null || System.currentTimeMillis() > archeryCursorUntilMs) {
            return;
        }

        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) {
            return;
        }

        String value = archeryDistanceMultiplier.setScale(2, RoundingMode.HALF_UP).toPlainString() + "x";
        int x = graphics.method_51421() - client.field_1772.method_1727(value) - 8;
        int y = graphics.method_51443() / 2 + 18;
        graphics.method_51433(client.field_1772, value, x, y, 0xFFFFFF55, true);
    }

    /**
     * Exact prefixes plus lower-case substrings. Some phrases appear in both forms so that line
     * breaks in the source messages still match.
     */
    private static boolean isDebugXpLine(String text) {
        String lower = text.toLowerCase(Locale.ROOT);
        return text.startsWith("[DEBUG] XP Perk Multiplier")
                || text.startsWith("[DEBUG] Original XP before perk boosts")
                || text.startsWith("[DEBUG] XP AFTER PERKS")
                || text.startsWith("Attack strength scale (derived from BASE damage):")
                || text.startsWith("Final Damage value after mcMMO modifiers:")
                || text.startsWith("[mcMMO DEBUG]")
                || text.startsWith("This block is not natural")
                || text.startsWith("XP bars are enabled")
                || text.startsWith("You can turn this debug info off by typing /mmodebug")
                || text.startsWith("You can turn this debug info off by typing /mcmmodebug")
                || text.equals("treasures/XP")
                || text.startsWith("check per-skill settings to make sure those are enabled.")
                || lower.contains("does not reward treasures/xp")
                || lower.contains("xp bars are enabled")
                || lower.contains("per-skill settings")
                || lower.contains("/mmodebug")
                || lower.contains("/mcmmodebug");
    }

    /**
     * Records a final XP value for the repair estimator, the session, the rate window and the XP
     * bars, then shows the overlay when enabled.
     */
    private static void recordXpGain(String rawXp, BigDecimal incomingRawXp) {
        String skillName = pendingSkillName == null ? "McMMO" : pendingSkillName;
        BigDecimal xp = new BigDecimal(rawXp);
        if ("Repair".equalsIgnoreCase(skillName)) {
            // Repair gets the incoming value when one was seen, otherwise the final value, as its
            // pre-adjustment amount.
            McMMORepairXpEstimator.recordRepairXp(class_310.method_1551(), incomingRawXp == null ? xp : incomingRawXp, xp);
        }
        long now = System.currentTimeMillis();
        if (ClientKeyMapping.sessionXpSummary) {
            // The first gain after a reset starts a new session and takes the current snapshots as
            // its baseline.
            if (lastSessionXpGainMs == 0L) {
                startSession(now);
            }
            sessionRawXp += xp.longValue();
            SESSION_SKILLS.computeIfAbsent(skillName, ignored -> new SessionSkillStats(skillName, now)).add(xp, now);
            lastSessionXpGainMs = now;
            sessionAwaitingPostReconnectXp = false;
        }
        // No samples are added while paused, so the paused span is not counted as play time.
        if (ClientKeyMapping.showAvgXpPerHour && !xpPerHourPaused) {
            SKILL_STATS.computeIfAbsent(skillName, ignored -> new SkillXpStats()).add(xp, now);
        }
        // Always updated, even when the bars are off, so turning them on shows the latest gain.
        RECENT_SKILL_GAINS.put(skillName, new RecentSkillGain(skillName, xp, now));

        if (!ClientKeyMapping.showHotbarXpGain) {
            return;
        }

        String text = class_1074.method_4662("mcmmo-handler.overlay.xp_gain", skillName, formatNumber(xp));
        if (ClientKeyMapping.showAvgXpPerHour) {
            text += class_1074.method_4662("mcmmo-handler.overlay.xp_rates", formatConfiguredDecimal(getXpPerHour(skillName)));
            if (xpPerHourPaused) {
                text += class_1074.method_4662("mcmmo-handler.overlay.paused_suffix");
            }
        }

        showOverlay(class_2561.method_43470(text));
    }

    /**
     * Sends the summary and chime, then resets the session. It does nothing when there is no
     * summary or no field_1724.
     */
    public static void showSessionSummary(class_310 client) {
        class_2561 summary = buildSessionSummary();
        if (client.field_1724 == null || summary == null) {
            return;
        }

        client.field_1724.method_7353(summary, false);
        playSessionSummaryChime(client);
        resetSession();
    }

    /**
     * Returns null for an empty session. Active time runs from the session start to the last gain,
     * at least one second. Example: 12,000 XP over 600,000 ms is 20.00 XP per second.
     */
    private static class_2561 buildSessionSummary() {
        if (sessionRawXp <= 0L || SESSION_SKILLS.isEmpty()) {
            return null;
        }

        long activeElapsedMs = Math.max(1000L, lastSessionXpGainMs - sessionStartedMs);
        BigDecimal totalXpPerSecond = BigDecimal.valueOf(sessionRawXp)
                .multiply(BigDecimal.valueOf(1000L))
                .divide(BigDecimal.valueOf(activeElapsedMs), 2, RoundingMode.HALF_UP);

        StringBuilder summary = new StringBuilder(class_1074.method_4662(
                "mcmmo-handler.session.summary_header",
                formatConfiguredNumber(sessionRawXp),
                formatConfiguredDecimal(totalXpPerSecond)
        ));

        for (SessionSkillStats stats : SESSION_SKILLS.values()) {
            SkillSnapshot start = SESSION_START.get(stats.skillName);
            SkillSnapshot current = CURRENT_SKILLS.get(stats.skillName);
            // Levels gained compare the session baseline with the latest snapshot. Without both of
            // them it is 0.
            int gainedLevels = start == null || current == null ? 0 : Math.max(0, current.level - start.level);
            long elapsedMs = Math.max(1000L, stats.lastGainMs - stats.firstGainMs);
            BigDecimal xpPerSecond = stats.rawXp
                    .multiply(BigDecimal.valueOf(1000L))
                    .divide(BigDecimal.valueOf(elapsedMs), 2, RoundingMode.HALF_UP);

            summary.append('\n').append(class_1074.method_4662(
                    "mcmmo-handler.session.summary_skill",
                    stats.skillName,
                    formatConfiguredNumber(stats.rawXp.longValue()),
                    gainedLevels,
                    formatConfiguredDecimal(xpPerSecond)
            ));
        }

        return class_2561.method_43470(summary.toString());
    }

    /**
     * Sends the summary once the configured inactivity has passed, at least one second. It is
     * skipped while waiting for XP after a reconnect.
     */
    private static void checkSessionIdle(class_310 client) {
        if (!ClientKeyMapping.sessionXpSummary || sessionAwaitingPostReconnectXp || lastSessionXpGainMs == 0L) {
            return;
        }

        long inactivityMs = Math.max(1, ClientKeyMapping.sessionInactivitySeconds) * 1000L;
        if (System.currentTimeMillis() - lastSessionXpGainMs >= inactivityMs) {
            showSessionSummary(client);
        }
    }

    /**
     * Takes a copy of the current snapshots as the session baseline and clears the totals.
     * lastSessionXpGainMs is set by the caller right after.
     */
    private static void startSession(long now) {
        sessionStartedMs = now;
        sessionRawXp = 0L;
        SESSION_START.clear();
        SESSION_START.putAll(CURRENT_SKILLS);
        SESSION_SKILLS.clear();
        sessionAwaitingPostReconnectXp = false;
    }

    /**
     * Clears lastSessionXpGainMs as well, so the next gain starts a new session.
     */
    private static void resetSession() {
        sessionStartedMs = System.currentTimeMillis();
        sessionRawXp = 0L;
        lastSessionXpGainMs = 0L;
        SESSION_START.clear();
        SESSION_SKILLS.clear();
        sessionAwaitingPostReconnectXp = false;
    }

    /**
     * Continue mode only marks the session as carried over. Otherwise the summary is built now,
     * before the reset, and held for the next join.
     */
    private static void handleSessionDisconnect(class_310 client) {
        if (!ClientKeyMapping.sessionXpSummary || sessionRawXp <= 0L || SESSION_SKILLS.isEmpty()) {
            return;
        }

        if (ClientKeyMapping.sessionContinueThroughDisconnect) {
            sessionAwaitingPostReconnectXp = true;
            return;
        }

        pendingDisconnectedSessionSummary = buildSessionSummary();
        resetSession();
    }

    /**
     * Delivers the held summary once field_1724 exists, then clears it so it is sent once.
     */
    private static void deliverDisconnectedSessionSummary(class_310 client) {
        if (pendingDisconnectedSessionSummary == null || client.field_1724 == null) {
            return;
        }

        client.field_1724.method_7353(pendingDisconnectedSessionSummary, false);
        playSessionSummaryChime(client);
        pendingDisconnectedSessionSummary = null;
    }

    /**
     * Plays the sound from field_14622 at volume 0.25 when the chime setting is on.
     */
    private static void playSessionSummaryChime(class_310 client) {
        if (!ClientKeyMapping.sessionSummaryChime || client.field_1724 == null) {
            return;
        }

        client.field_1724.method_5783(class_3417.field_14622.comp_349(), 0.25f, 1.0f);
    }

    /**
     * A skill with no samples gives zero. While paused, "now" is frozen at the pause start, so old
     * samples do not age out of the window.
     */
    private static BigDecimal getXpPerHour(String skillName) {
        SkillXpStats stats = SKILL_STATS.get(skillName);
        if (stats == null) {
            return BigDecimal.ZERO;
        }

        long now = xpPerHourPaused && pauseStartedMs > 0L ? pauseStartedMs : System.currentTimeMillis();
        return stats.xpPerHour(now);
    }

    /**
     * Passes the component to field_1705.method_1758. Nothing is shown while field_1724 is null.
     */
    private static void showOverlay(class_2561 component) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) {
            return;
        }

        client.field_1705.method_1758(component, false);
    }

    /**
     * Commas are removed before parsing. Callers pass digit groups already checked by a pattern.
     */
    private static BigDecimal parseDecimal(String value) {
        return new BigDecimal(value.replace(",", ""));
    }

    /**
     * Zero, negative or unparsable values, including "?", become one second, so the countdown
     * always has a duration.
     */
    private static BigDecimal parseCooldownSeconds(String value) {
        try {
            BigDecimal seconds = new BigDecimal(value.replace(",", ""));
            return seconds.compareTo(BigDecimal.ZERO) > 0 ? seconds : BigDecimal.ONE;
        } catch (Exception ignored) {
            return BigDecimal.ONE;
        }
    }

    /**
     * Grouped whole number. Example: 1234.5 becomes "1,235".
     */
    private static String formatWhole(BigDecimal value) {
        return String.format(Locale.ROOT, "%,.0f", value);
    }

    /**
     * One decimal with trailing zeros removed. Examples: 12.50 gives "12.5" and 100.0 gives "100".
     */
    private static String formatNumber(BigDecimal value) {
        return value.setScale(1, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    /**
     * Compact or grouped form, depending on simplifyLargeNumbers.
     */
    private static String formatConfiguredDecimal(BigDecimal value) {
        return ClientKeyMapping.simplifyLargeNumbers ? formatCompact(value) : formatWhole(value);
    }

    /**
     * Commas are removed and an optional k, m or b suffix scales the value, rounded to whole XP.
     * Example: "444.5M" gives 444,500,000. Empty text, or a bare suffix with no number, gives
     * null.
     */
    private static BigDecimal parseXpAmount(String rawXp) {
        String text = rawXp.trim().replace(",", "").toLowerCase(Locale.ROOT);
        if (text.isEmpty()) {
            return null;
        }

        BigDecimal multiplier = BigDecimal.ONE;
        char suffix = text.charAt(text.length() - 1);
        if (suffix == 'k' || suffix == 'm' || suffix == 'b') {
            multiplier = switch (suffix) {
                case 'k' -> BigDecimal.valueOf(1_000L);
                case 'm' -> BigDecimal.valueOf(1_000_000L);
                case 'b' -> BigDecimal.valueOf(1_000_000_000L);
                default -> BigDecimal.ONE;
            };
            text = text.substring(0, text.length() - 1);
        }

        try {
            return new BigDecimal(text).multiply(multiplier).setScale(0, RoundingMode.HALF_UP);
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    /**
     * Values from a million upward get "m" and values from a thousand upward get "k", with one
     * decimal. Examples: 1,250,000 gives "1.3m" and 45,600 gives "45.6k".
     */
    private static String formatCompact(BigDecimal value) {
        BigDecimal abs = value.abs();
        if (abs.compareTo(BigDecimal.valueOf(1_000_000L)) >= 0) {
            return formatNumber(value.divide(BigDecimal.valueOf(1_000_000L), 1, RoundingMode.HALF_UP)) + "m";
        }
        if (abs.compareTo(BigDecimal.valueOf(1_000L)) >= 0) {
            return formatNumber(value.divide(BigDecimal.valueOf(1_000L), 1, RoundingMode.HALF_UP)) + "k";
        }
        return formatWhole(value);
    }

    /**
     * Splits on spaces, underscores and hyphens and capitalizes each word. Example: "wood_cutting"
     * gives "Wood Cutting". Input made only of separators is returned trimmed.
     */
    private static String formatSkillName(String rawSkillName) {
        String[] words = rawSkillName.trim().toLowerCase(Locale.ROOT).split("[ _-]+");
        StringBuilder formatted = new StringBuilder();
        for (String word : words) {
            if (word.isEmpty()) {
                continue;
            }
            if (!formatted.isEmpty()) {
                formatted.append(' ');
            }
            formatted.append(Character.toUpperCase(word.charAt(0)));
            if (word.length() > 1) {
                formatted.append(word.substring(1));
            }
        }
        return formatted.isEmpty() ? rawSkillName.trim() : formatted.toString();
    }

    /**
     * Removes each section sign together with the color or style character after it, ignoring
     * case.
     */
    private static String stripFormatting(String text) {
        return text.replaceAll("(?i)\\u00A7[0-9A-FK-OR]", "");
    }

    /**
     * Immutable values parsed from one stats line.
     */
    @Environment(EnvType.CLIENT)
    private static final class SkillSnapshot {
        private final String name;
        private final int level;
        private final BigDecimal currentXp;
        private final BigDecimal nextLevelXp;

        private SkillSnapshot(String skillName, int level, BigDecimal currentXp, BigDecimal nextLevelXp) {
            this.name = skillName;
            this.level = level;
            this.currentXp = currentXp;
            this.nextLevelXp = nextLevelXp;
        }
    }

    /**
     * Values captured when the goal is set. lastProgressChatMs starts at the set time, so the
     * first periodic message comes five minutes later.
     */
    @Environment(EnvType.CLIENT)
    private static final class SkillGoal {
        private final String skillName;
        private final int startLevel;
        private final BigDecimal startXp;
        private final BigDecimal startNextLevelXp;
        private final int goalLevel;
        private final long startedMs;
        private long lastProgressChatMs;

        private SkillGoal(String skillName, int startLevel, BigDecimal startXp, BigDecimal startNextLevelXp, int goalLevel, long startedMs) {
            this.skillName = skillName;
            this.startLevel = startLevel;
            this.startXp = startXp;
            this.startNextLevelXp = startNextLevelXp;
            this.goalLevel = goalLevel;
            this.startedMs = startedMs;
            this.lastProgressChatMs = startedMs;
        }
    }

    /**
     * Values computed for one render or chat line and never stored.
     */
    @Environment(EnvType.CLIENT)
    private record GoalProgress(String skillName, int goalLevel, BigDecimal percent, BigDecimal remaining, String eta) {
    }

    /**
     * Rolling five-minute window of gains for one skill. The rate is the total over the span from
     * the first to the last sample, at least one minute.
     */
    @Environment(EnvType.CLIENT)
    private static final class SkillXpStats {
        private final Deque<XpRateSample> samples = new ArrayDeque<>();

        private void add(BigDecimal xp, long now) {
            samples.addLast(new XpRateSample(now, xp));
            prune(now);
        }

        /**
         * Example: three samples totalling 600 XP spread over two minutes give 600 × 3,600,000 /
         * 120,000 = 18,000 per hour. A single sample of 50 uses the one-minute floor and gives
         * 3,000 per hour.
         */
        private BigDecimal xpPerHour(long now) {
            prune(now);
            if (samples.isEmpty()) {
                return BigDecimal.ZERO;
            }

            BigDecimal total = BigDecimal.ZERO;
            long first = samples.peekFirst().seenAtMs;
            long last = samples.peekLast().seenAtMs;
            for (XpRateSample sample : samples) {
                total = total.add(sample.xp);
            }

            if (total.compareTo(BigDecimal.ZERO) <= 0) {
                return BigDecimal.ZERO;
            }

            long elapsedMs = Math.max(XP_RATE_MIN_WINDOW_MS, Math.max(1L, last - first));
            return total.multiply(BigDecimal.valueOf(3_600_000L)).divide(BigDecimal.valueOf(elapsedMs), 1, RoundingMode.HALF_UP);
        }

        /**
         * Removes samples from the front, oldest first. Samples are added in time order, so the
         * loop stops at the first one still in the window.
         */
        private void prune(long now) {
            while (!samples.isEmpty() && now - samples.peekFirst().seenAtMs > XP_RATE_WINDOW_MS) {
                samples.removeFirst();
            }
        }
    }

    /**
     * Total XP and the first and last gain times of one skill within a session, used for its
     * XP-per-second line.
     */
    @Environment(EnvType.CLIENT)
    private static final class SessionSkillStats {
        private final String skillName;
        private final long firstGainMs;
        private long lastGainMs;
        private BigDecimal rawXp = BigDecimal.ZERO;

        private SessionSkillStats(String skillName, long firstGainMs) {
            this.skillName = skillName;
            this.firstGainMs = firstGainMs;
            this.lastGainMs = firstGainMs;
        }

        private void add(BigDecimal xp, long now) {
            this.rawXp = this.rawXp.add(xp);
            this.lastGainMs = now;
        }
    }

    /**
     * Latest gain for the XP bars. Each gain replaces the whole entry.
     */
    @Environment(EnvType.CLIENT)
    private static final class RecentSkillGain {
        private final String skillName;
        private final BigDecimal lastXp;
        private final long lastGainMs;

        private RecentSkillGain(String skillName, BigDecimal lastXp, long lastGainMs) {
            this.skillName = skillName;
            this.lastXp = lastXp;
            this.lastGainMs = lastGainMs;
        }
    }

    @Environment(EnvType.CLIENT)
    private record XpRateSample(long seenAtMs, BigDecimal xp) {
    }

    @Environment(EnvType.CLIENT)
    private record CooldownOverlay(String seconds, class_2561 component) {
    }

    /**
     * Filled one line at a time. A requiredLevel of -1 means the level line has not arrived yet.
     */
    @Environment(EnvType.CLIENT)
    private static final class PendingTreasureDrop {
        private final String treasureName;
        private String blockKey;
        private String blockName;
        private BigDecimal chance;
        private int requiredLevel = -1;
        private BigDecimal xp;

        private PendingTreasureDrop(String treasureName) {
            this.treasureName = treasureName;
        }

        /**
         * Complete once a non-blank name, a chance, a level of 0 or more and an XP value are all
         * present.
         */
        private boolean isComplete() {
            return treasureName != null
                    && !treasureName.isBlank()
                    && chance != null
                    && requiredLevel >= 0
                    && xp != null;
        }
    }

    /**
     * One block seen disappearing, with its position and the time it was queued.
     */
    @Environment(EnvType.CLIENT)
    private record BlockSampleCandidate(String blockKey, String blockName, net.minecraft.class_2338 pos, long seenAtMs) {
    }
}
