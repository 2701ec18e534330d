/*
 * Keeps the mod's settings as public static fields, stores them in a JSON file under the game
 * directory, and builds a Cloth Config screen for editing them. loadConfig parses the file with
 * Gson into Root, Tab and Entry objects, and mergeConfig migrates it toward the layout that
 * defaultConfig builds. applyConfig then copies each entry's stored value into the matching static
 * field through the string-keyed getters and setters. onInitializeClient applies the file once and
 * registers an end-of-tick handler that runs the per-connection command helpers, the warnings and
 * the option override, then reads the key bindings. The same class packs keybinds into integers
 * and evaluates the XP formulas with a small expression parser.
 */
package name.modid.client.keymapping;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import me.shedaniel.clothconfig2.api.ConfigBuilder;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.api.ConfigEntryBuilder;
import me.shedaniel.clothconfig2.api.Modifier;
import me.shedaniel.clothconfig2.api.ModifierKeyCode;

import name.modid.client.McMMOBlockDataScreen;
import name.modid.client.McMMOHudLayoutScreen;
import name.modid.client.McMMOXpDebugHud;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_10255;
import net.minecraft.class_1041;
import net.minecraft.class_1074;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3417;
import net.minecraft.class_3675;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

/**
 * Fabric calls onInitializeClient on this instance. Nearly all state is static; the instance
 * methods (copyResult, buildConfigScreen and the getInt/setInt-style wrappers) are called from the
 * tick handler and from the config screen lambdas.
 */
@Environment(EnvType.CLIENT)
public class ClientKeyMapping implements ClientModInitializer {
    /**
     * Live settings read by other classes. applyConfig fills them from the file by entry key, the
     * config screen's save consumers write them, and saveCurrentConfig reads them back. A field
     * with no case in the string-keyed getters and setters is not loaded or saved by that path.
     */
    public static int defaultCurrentLvl        = 1;
    public static int defaultGoalLvl           = 100;
    /**
     * executeKey and copyKey are packed keybinds: the key code sits in the low 16 bits, with
     * MOD_SHIFT, MOD_CTRL and MOD_ALT flags above it. A value of 0 means unbound, and the tick
     * handler then skips that key.
     */
    public static int executeKey               = 0;
    public static int copyKey                  = 0;
    public static int pauseXpPerHourKey        = 0;
    public static int sessionInactivitySeconds = 30;
    public static int partyShareRange          = 75;
    public static int maxSkillXpBars           = 4;
    public static int xpBarsFadeSeconds        = 8;
    public static int partyHudOffsetX          = 0;
    public static int partyHudOffsetY          = 0;
    public static int xpBarsOffsetX            = 0;
    public static int xpBarsOffsetY            = 0;
    public static int abilityCooldownOffsetX   = 0;
    public static int abilityCooldownOffsetY   = 0;
    public static int goalHudOffsetX           = 0;
    public static int goalHudOffsetY           = 0;
    /**
     * Percentage from 0 to 100. setIntValue clamps it on load, and playWarningAlertSound clamps it
     * again before dividing by 100.
     */
    public static int warningAlertVolume       = 70;
    /**
     * Clamped to 0–5 by setIntValue, which matches the slider range given in defaultConfig.
     */
    public static int fishingApproachSeconds   = 2;
    public static boolean showHotbarXpGain          = true;
    public static boolean showAvgXpPerHour         = false;
    public static boolean hideDeveloperChat        = true;
    public static boolean simplifyLargeNumbers     = false;
    public static boolean presenceFinder           = false;
    public static boolean boatFishingWarning      = false;
    public static boolean fishingSenseWarning     = true;
    public static boolean miningVision             = false;
    public static boolean abilityCooldownOverlays = true;
    public static boolean partyInfo               = true;
    public static boolean partyInfoRepeat         = true;
    public static boolean partyHud                = true;
    public static boolean rainNotify              = true;
    public static boolean sessionXpSummary         = false;
    public static boolean sessionContinueThroughDisconnect = false;
    public static boolean sessionSummaryChime      = true;
    public static boolean autoGgMilestones        = false;
    public static boolean delayAutoGgWhileIdle     = true;
    public static boolean autoDebugMode           = false;
    public static boolean archeryCursor           = true;
    public static boolean castDetails             = true;
    public static boolean accurateFishingCountdown = true;
    public static boolean redFishingLine          = false;
    public static boolean mobCount                 = true;
    public static boolean autoLearnXpFormula       = true;
    public static boolean saveServerData           = false;
    public static boolean learnRepairXpValues     = true;
    public static boolean repairXpTooltips        = true;
    public static boolean dogStatusIndicators     = true;
    public static String dogStatusItem            = "minecraft:bone";
    /**
     * Evaluated by evalFormula after current and goal are substituted as text. With current 1 and
     * goal 100 this gives 99 * (1000 * 100 + 11300) = 11,018,700.
     */
    public static String xpFormula = "(goal - current) * (1000 * (current + goal - 1) + 11300)";
    /**
     * Colour strings are kept in the form normalizeColorHex returns: a leading # followed by eight
     * upper-case hex digits.
     */
    public static String partyHudBackgroundColor = "#DD1B1D1F";
    public static String partyHudBorderColor     = "#FF8A8A8A";
    public static String partyHudTitleColor      = "#FFFFFF55";
    public static String partyHudTextColor       = "#FFFFFFFF";
    public static String xpBarsBackgroundColor   = "#CC1B1D1F";
    public static String xpBarsBorderColor       = "#FF8A8A8A";
    public static String xpBarsFillColor         = "#CC00E5E5";
    public static String xpBarsTextColor         = "#FFFFFFFF";
    public static String abilityCooldownTextColor = "#FFFFFF55";
    public static String goalHudBackgroundColor = "#CC1B1D1F";
    public static String goalHudBorderColor     = "#FF8A8A8A";
    public static String goalHudFillColor       = "#CC55FF55";
    public static String goalHudTextColor       = "#FFFFFFFF";

    /**
     * Pressed state from the previous tick for the two packed keybinds, so an action runs once per
     * press rather than on every tick the key is held.
     */
    private static boolean executeWasDown     = false;
    private static boolean copyWasDown        = false;

    /**
     * Time of the last boat fishing alert, in System.currentTimeMillis units.
     */
    private static long  lastBoatFishingWarningMs = 0;
    /**
     * The three auto-debug markers hold the current field_3944 object and are compared by
     * identity. Sent means the command is finished for that connection, Armed means a start
     * position has been recorded, and Pending means the command went out and one retry may follow.
     */
    private static Object autoDebugSentForConnection;
    private static Object autoDebugArmedConnection;
    private static Object autoDebugPendingConnection;
    /**
     * Position recorded at arming. The command waits until the field_1724 position has moved away
     * from it.
     */
    private static double  autoDebugStartX;
    private static double  autoDebugStartY;
    private static double  autoDebugStartZ;
    /**
     * Time the debug command was last sent. The single retry is measured from this value, 45
     * seconds later.
     */
    private static long    autoDebugCommandSentMs;
    /**
     * Ticks counted since arming. The input and movement checks start only after 40 ticks.
     */
    private static int     autoDebugArmedTicks;
    private static int     autoDebugRetryCount;
    /**
     * Set once any of the four watched field_1690 bindings is seen pressed after the 40-tick wait.
     * It stays set until the connection is armed again.
     */
    private static boolean autoDebugSawMovementInput;
    /**
     * True while applyMiningVision holds the option at 1.0. This makes previousGamma get captured
     * only once, on the first enabled tick, and restored only once.
     */
    private static boolean  miningVisionApplied;
    /**
     * Set by mergeConfig when it changed the loaded tree in place. loadConfig clears it before
     * merging and again after saving.
     */
    private static boolean  configDirty;
    private static double   previousGamma    = 0.5;
    /**
     * Per-connection markers for the /party refresh, compared by identity in the same way as the
     * auto-debug markers. Pending covers the 5-second wait for McMMOXpDebugHud to report the
     * reply.
     */
    private static Object partyInfoSentForConnection;
    private static Object partyInfoArmedConnection;
    private static Object partyInfoPendingConnection;
    private static double partyInfoStartX;
    private static double partyInfoStartY;
    private static double partyInfoStartZ;
    private static int    partyInfoArmedTicks;
    private static boolean partyInfoSawMovementInput;
    private static long   partyInfoCommandSentMs;
    /**
     * Time of the last /party send on the current connection. A repeat refresh is due 600,000 ms
     * (ten minutes) after it.
     */
    private static long   lastPartyInfoRefreshMs;
    /**
     * lastRainNotifyMs and wasRaining give checkRainNotify edge detection on the rain state, with
     * a 60-second gap between alerts.
     */
    private static long  lastRainNotifyMs         = 0;
    private static boolean wasRaining              = false;
    /**
     * Cache for evalSummedFormula. cachedSummedXp[n] is the sum of the per-level expression for
     * levels 0 to n-1, and it is valid only for the text in cachedSummedFormula. It starts with
     * just index 0, which holds 0.
     */
    private static String cachedSummedFormula      = "";
    private static long[] cachedSummedXp           = { 0L };

    /**
     * Packed keybind layout: bits 0–15 hold the key code, bit 16 is shift, bit 17 is ctrl and bit
     * 18 is alt. Example: CTRL+SHIFT+K packs to 0x30000 | 75 = 196683.
     */
    private static final int KEY_CODE_MASK = 0xFFFF;
    private static final int MOD_SHIFT     = 0x10000;
    private static final int MOD_CTRL      = 0x20000;
    private static final int MOD_ALT       = 0x40000;

    public static final class_304.class_11900 CATEGORY =
            class_304.class_11900.method_74698(class_2960.method_60655("modid", "general"));

    /**
     * Registered through KeyBindingHelper during class initialisation, so these bindings exist
     * before onInitializeClient runs. Unlike executeKey and copyKey, the tick handler reads them
     * through method_1436 loops.
     */
    public static final class_304 OPEN_CONFIG_KEY = KeyBindingHelper.registerKeyBinding(
            new class_304("key.modid.open_config", GLFW.GLFW_KEY_J, CATEGORY)
    );

    public static final class_304 BLOCK_DATA_KEY = KeyBindingHelper.registerKeyBinding(
            new class_304("key.modid.block_data", GLFW.GLFW_KEY_B, CATEGORY)
    );

    public static final class_304 HUD_LAYOUT_KEY = KeyBindingHelper.registerKeyBinding(
            new class_304("key.modid.hud_layout", GLFW.GLFW_KEY_H, CATEGORY)
    );

    /**
     * Toggles McMMOXpDebugHud's XP-per-hour pause. Its loop sits after the open-screen return in
     * the tick handler, so it is not read while field_1755 is set.
     */
    public static final class_304 PAUSE_XP_PER_HOUR_KEY = KeyBindingHelper.registerKeyBinding(
            new class_304("key.modid.pause_xp_per_hour", GLFW.GLFW_KEY_BACKSLASH, CATEGORY)
    );

    // -------------------------------------------------------------------------
    // Config data model
    // -------------------------------------------------------------------------

    @Environment(EnvType.CLIENT)
    public static class Root {
        /**
         * Gson maps the JSON object onto these public fields by name. hudLayout and hudColors can
         * be absent from older files, and mergeConfig then rebuilds them from tab entries.
         */
        public List<Tab> tabs;
        public HudLayout hudLayout;
        public HudColors hudColors;
    }

    @Environment(EnvType.CLIENT)
    public static class Tab {
        /**
         * Holds either the current key or a legacy plain name that legacyTabName maps to.
         * mergeConfig rewrites legacy names to the current key.
         */
        public String name;
        public List<Entry> entries;
    }

    @Environment(EnvType.CLIENT)
    public static class Entry {
        public String type;         // "int", "bool", "string", "color", "keybind", "command", "text"
        public String label;
        /**
         * Name of the static field the entry controls. The string-keyed getters and setters use
         * it, and mergeConfig matches entries by it.
         */
        public String key;
        /**
         * Slider bounds. Only the int widget uses them.
         */
        public int    min;
        public int    max;
        /**
         * Despite its name, this holds the user's stored value. applyConfig reads it, while the
         * save consumers and saveCurrentConfig overwrite it. The shipped default comes from
         * builtInDefaultValue.
         */
        public String defaultValue;
        /**
         * A second identity, used by findEntry(Tab, Entry) when it is non-blank. Every built-in
         * entry has an empty command.
         */
        public String command;
        public String description;
    }

    /**
     * Mirrors the eight HUD offset fields and is stored outside the tabs. mergeConfig removes
     * offset entries that older files kept inside tabs.
     */
    @Environment(EnvType.CLIENT)
    public static class HudLayout {
        public int partyHudOffsetX;
        public int partyHudOffsetY;
        public int xpBarsOffsetX;
        public int xpBarsOffsetY;
        public int abilityCooldownOffsetX;
        public int abilityCooldownOffsetY;
        public int goalHudOffsetX;
        public int goalHudOffsetY;
    }

    /**
     * Mirrors the thirteen colour fields. applyHudColors normalizes each value and keeps the live
     * value when a stored one is invalid.
     */
    @Environment(EnvType.CLIENT)
    public static class HudColors {
        public String partyHudBackgroundColor;
        public String partyHudBorderColor;
        public String partyHudTitleColor;
        public String partyHudTextColor;
        public String xpBarsBackgroundColor;
        public String xpBarsBorderColor;
        public String xpBarsFillColor;
        public String xpBarsTextColor;
        public String abilityCooldownTextColor;
        public String goalHudBackgroundColor;
        public String goalHudBorderColor;
        public String goalHudFillColor;
        public String goalHudTextColor;
    }

    // -------------------------------------------------------------------------
    // Config load / save
    // -------------------------------------------------------------------------

    public static Root loadConfig() {
        // Returns the merged tree and writes it back when migration changed anything. A missing
        // file gets the defaults written. Any exception while reading or merging, such as
        // malformed JSON, replaces the file's contents with the defaults. This method does not
        // touch the static fields; callers pass its result to applyConfig.
        try {
            File configFile = getConfigFile();
            if (!configFile.exists()) {
                Root defaults = defaultConfig();
                saveConfig(defaults);
                return defaults;
            }

            // Gson returns null for an empty file, and mergeConfig turns that null into a fresh
            // default tree.
            Gson gson = new Gson();
            Type type = new TypeToken<Root>(){}.getType();
            Root root;
            try (FileReader reader = new FileReader(configFile)) {
                root = gson.fromJson(reader, type);
            }
            // Cleared before merging because mergeConfig only ever sets the flag. A value left
            // over from an earlier call would force a needless save.
            configDirty = false;
            Root merged = mergeConfig(root);
            // merged differs from root only when mergeConfig returned a fresh default tree.
            // Otherwise the flag records whether root was edited in place.
            if (merged != root || configDirty) {
                saveConfig(merged);
                configDirty = false;
            }
            return merged;
        } catch (Exception e) {
            Root defaults = defaultConfig();
            saveConfig(defaults);
            return defaults;
        }
    }

    private static File getConfigFile() {
        // Resolved against field_1697 of the class_310.method_1551() instance on every call.
        // saveConfig creates the config folder if it is missing.
        return new File(class_310.method_1551().field_1697, "config/modid_config.json");
    }

    /**
     * Copies stored values into the static fields by entry type: int and keybind go to int fields,
     * bool to boolean fields, and string and color to string fields. Command, text and any other
     * type change nothing. The layout and colour sections are applied last.
     */
    private static void applyConfig(Root root) {
        if (root == null || root.tabs == null) return;
        for (Tab tab : root.tabs) {
            if (tab.entries == null) continue;
            for (Entry entry : tab.entries) {
                // An entry without a key or a stored value leaves its field at the current value.
                if (entry.key == null || entry.defaultValue == null) continue;
                switch (entry.type) {
                    // An unparseable number falls back to the field's current value. Example:
                    // "abc" stored for defaultGoalLvl leaves it at 100.
                    case "int" -> setIntValue(entry.key, parseInt(entry.defaultValue, getIntValue(entry.key)));
                    // Boolean.parseBoolean gives false for anything other than a case-insensitive
                    // "true".
                    case "bool" -> setBoolValue(entry.key, Boolean.parseBoolean(entry.defaultValue));
                    case "string", "color" -> setStringValue(entry.key, entry.defaultValue);
                    // Accepts names such as "CTRL+[" or a packed integer. An unrecognised name
                    // stores 0, which leaves the key unbound.
                    case "keybind" -> setIntValue(entry.key, parseKeybind(entry.defaultValue));
                }
            }
        }
        applyHudLayout(root.hudLayout);
        applyHudColors(root.hudColors);
    }

    /**
     * Writes the whole tree as pretty-printed JSON, replacing the file. On failure the only signal
     * is a chat message, and it is sent only when client.field_1724 is non-null.
     */
    private static void saveConfig(Root root) {
        try {
            File configFile = getConfigFile();
            File parent = configFile.getParentFile();
            // The mkdirs result is not checked. A failure there shows up as an exception from the
            // FileWriter below.
            if (parent != null) parent.mkdirs();
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            try (FileWriter writer = new FileWriter(configFile)) {
                gson.toJson(root, writer);
            }
        } catch (Exception e) {
            class_310 client = class_310.method_1551();
            if (client.field_1724 != null) client.field_1724.method_7353(class_2561.method_43471("mcmmo-handler.chat.config_save_failed"), false);
        }
    }

    /**
     * Persists the live static values. It reloads the file, which may itself migrate and save,
     * then overwrites each entry's stored value and the layout and colour sections from the
     * fields, and saves.
     */
    public static void saveCurrentConfig() {
        Root root = loadConfig();
        if (root == null) {
            root = defaultConfig();
        }

        // Whole sections are replaced from the fields, so HUD offsets or colours changed at
        // runtime are the values that get written.
        root.hudLayout = currentHudLayout();
        root.hudColors = currentHudColors();

        for (Tab tab : root.tabs) {
            if (tab.entries == null) continue;
            for (Entry entry : tab.entries) {
                if (entry.key == null) continue;

                // For the three keybind keys, keybindToString writes the packed int as a name such
                // as "SHIFT+K", which parseKeybind reads back. Other int entries are written in
                // decimal.
                String value = switch (entry.type) {
                    case "keybind", "int" -> keybindField(entry.key)
                            ? keybindToString(getIntValue(entry.key))
                            : String.valueOf(getIntValue(entry.key));
                    case "bool" -> String.valueOf(getBoolValue(entry.key));
                    case "string", "color" -> getStringValue(entry.key);
                    // Text entries, command entries and unknown types keep whatever value the file
                    // had.
                    default -> entry.defaultValue;
                };
                entry.defaultValue = value;
            }
        }

        saveConfig(root);
    }

    /**
     * Keys whose int value is a packed keybind rather than a plain number.
     */
    private static boolean keybindField(String key) {
        return "executeKey".equals(key) || "copyKey".equals(key) || "pauseXpPerHourKey".equals(key);
    }

    /**
     * Brings a loaded tree up to the current layout in place and reports edits through
     * configDirty. The order of steps matters. Layout and colours are read from old entries before
     * those entries are pruned. Entries sitting in outdated tabs survive the unknown-entry pass,
     * because findEntry matches across all default tabs. The default loop then adds each one to
     * its current tab, carrying over the old value. The removeEntriesFromTab calls afterwards
     * delete the old copies.
     */
    private static Root mergeConfig(Root loaded) {
        // A fresh default tree is built on each call. Its entry objects are added to loaded below,
        // so they belong to the result afterwards.
        Root defaults = defaultConfig();
        // A file holding JSON null, or an object without tabs, yields the plain defaults, which
        // loadConfig then saves.
        if (loaded == null || loaded.tabs == null) return defaults;

        // Offsets stored as tab entries are read here while they are still present. Any offset not
        // found keeps the live field value.
        if (loaded.hudLayout == null) {
            loaded.hudLayout = readHudLayoutFromEntries(loaded);
            configDirty = true;
        }
        if (loaded.hudColors == null) {
            loaded.hudColors = readHudColorsFromEntries(loaded);
            configDirty = true;
        }

        // Drops the credits tab under either name, plus three credits entry keys from every
        // remaining tab.
        if (removeCreditsConfig(loaded)) {
            configDirty = true;
        }

        // Keeps any entry whose key or command appears in any default tab, even when it sits in
        // the wrong tab. The value carry-over below depends on that.
        if (removeUnknownConfigEntries(loaded, defaults)) {
            configDirty = true;
        }

        for (Tab defaultTab : defaults.tabs) {
            Tab loadedTab = findTab(loaded, defaultTab.name);
            // A whole missing tab is added empty, so the value carry-over below fills its entries.
            if (loadedTab == null) {
                loadedTab = new Tab();
                loadedTab.name = defaultTab.name;
                loaded.tabs.add(loadedTab);
                configDirty = true;
            }

            // findTab also matches a legacy name, and this replaces that name with the current
            // key.
            if (!defaultTab.name.equals(loadedTab.name)) {
                loadedTab.name = defaultTab.name;
                configDirty = true;
            }
            // A tab with a null entry list gets an empty one, so the default entries can be
            // appended to it.
            if (loadedTab.entries == null) {
                loadedTab.entries = new ArrayList<>();
                configDirty = true;
            }
            for (Entry defaultEntry : defaultTab.entries) {
                // Matched within this tab only, by key or by non-blank command.
                Entry loadedEntry = findEntry(loadedTab, defaultEntry);
                if (loadedEntry == null) {
                    // When the entry is missing from this tab but the same key exists in another
                    // tab, its stored value is carried over. Example: partyInfo set to false under
                    // the qol tab becomes the value of the new party-tab entry, and the qol copy
                    // is deleted further down.
                    Entry existingEntry = findEntry(loaded, defaultEntry);
                    if (existingEntry != null && existingEntry.defaultValue != null) {
                        // Writes into defaultEntry itself. That object then moves into loaded, and
                        // defaults is not read again after this loop.
                        defaultEntry.defaultValue = existingEntry.defaultValue;
                    }
                    loadedTab.entries.add(defaultEntry);
                    configDirty = true;
                } else {
                    // An existing entry keeps its key and stored value. Its type, label, range,
                    // command and description are refreshed from the defaults.
                    if (copyMetadata(defaultEntry, loadedEntry)) configDirty = true;
                }
            }
        }

        // These keys now live in the party tab. Their qol copies are removed here, after their
        // values were carried over above.
        if (removeEntriesFromTab(loaded, "mcmmo-handler.config.category.qol",
                Set.of("partyInfo", "partyHud", "partyInfoRepeat", "partyShareRange",
                        "partyHudBackgroundColor", "partyHudBorderColor", "partyHudTitleColor", "partyHudTextColor",
                        "partyHudOffsetX", "partyHudOffsetY"))) configDirty = true;
        if (removeEntriesFromTab(loaded, "mcmmo-handler.config.category.developer", Set.of("pauseXpPerHourKey"))) configDirty = true;
        // Captured before the qol removal below, which can delete the entry found here. findEntry
        // returns the first match in tab list order.
        Entry legacyInactivity = findEntry(loaded, "sessionInactivitySeconds");
        Set<String> hudOffsetKeys = Set.of("xpBarsOffsetX", "xpBarsOffsetY", "abilityCooldownOffsetX",
                        "abilityCooldownOffsetY", "partyHudOffsetX", "partyHudOffsetY");
        // The non-short-circuit | makes both tabs get cleaned even when the first call removed
        // something.
        if (removeEntriesFromTab(loaded, "mcmmo-handler.config.category.developer", hudOffsetKeys)
                | removeEntriesFromTab(loaded, "mcmmo-handler.config.category.party", hudOffsetKeys)) configDirty = true;
        if (removeEntriesFromTab(loaded, "mcmmo-handler.config.category.qol",
                Set.of("sessionXpSummary", "sessionInactivitySeconds", "boatFishingWarning", "fishingSenseWarning",
                        "warningAlertVolume", "rainNotify", "castDetails"))) configDirty = true;
        if (removeEntriesFromTab(loaded, "mcmmo-handler.config.category.party",
                Set.of("partyHudBackgroundColor", "partyHudBorderColor", "partyHudTitleColor", "partyHudTextColor"))) configDirty = true;
        // Every command-type entry in the commands tab is dropped. The current commands tab holds
        // only text entries.
        if (removeEntriesByTypeFromTab(loaded, "mcmmo-handler.config.category.commands", "command")) configDirty = true;
        if (removeEntriesFromTab(loaded, "mcmmo-handler.config.category.developer",
                Set.of("xpBarsBackgroundColor", "xpBarsBorderColor", "xpBarsFillColor", "xpBarsTextColor", "abilityCooldownTextColor"))) configDirty = true;
        if (removeEntriesFromTab(loaded, "mcmmo-handler.config.category.experimental",
                Set.of("temporaryGlowBerryVineSaver"))) configDirty = true;
        // Copies the captured value onto the session tab's entry. When legacyInactivity is that
        // same session entry, it is copied onto itself and nothing changes.
        Tab sessionTab = findTab(loaded, "mcmmo-handler.config.category.session");
        if (sessionTab != null) {
            Entry inactivityEntry = findEntry(sessionTab, "sessionInactivitySeconds");
            if (inactivityEntry != null && legacyInactivity != null && legacyInactivity.defaultValue != null) {
                inactivityEntry.defaultValue = legacyInactivity.defaultValue;
            }
        }

        // Returns the same object that was passed in, so loadConfig's identity check sees no
        // replacement.
        return loaded;
    }

    /**
     * Starts from the live fields and overwrites each offset found as a tab entry. A missing or
     * non-numeric entry keeps the live value.
     */
    private static HudLayout readHudLayoutFromEntries(Root root) {
        HudLayout layout = currentHudLayout();
        layout.partyHudOffsetX = readIntEntry(root, "partyHudOffsetX", layout.partyHudOffsetX);
        layout.partyHudOffsetY = readIntEntry(root, "partyHudOffsetY", layout.partyHudOffsetY);
        layout.xpBarsOffsetX = readIntEntry(root, "xpBarsOffsetX", layout.xpBarsOffsetX);
        layout.xpBarsOffsetY = readIntEntry(root, "xpBarsOffsetY", layout.xpBarsOffsetY);
        layout.abilityCooldownOffsetX = readIntEntry(root, "abilityCooldownOffsetX", layout.abilityCooldownOffsetX);
        layout.abilityCooldownOffsetY = readIntEntry(root, "abilityCooldownOffsetY", layout.abilityCooldownOffsetY);
        layout.goalHudOffsetX = readIntEntry(root, "goalHudOffsetX", layout.goalHudOffsetX);
        layout.goalHudOffsetY = readIntEntry(root, "goalHudOffsetY", layout.goalHudOffsetY);
        return layout;
    }

    /**
     * A null or non-numeric stored value falls back through parseInt.
     */
    private static int readIntEntry(Root root, String key, int fallback) {
        Entry entry = findEntry(root, key);
        return entry == null ? fallback : parseInt(entry.defaultValue, fallback);
    }

    /**
     * Follows the same pattern for colours. Values are not normalized here; applyHudColors does
     * that when the section is applied.
     */
    private static HudColors readHudColorsFromEntries(Root root) {
        HudColors colors = currentHudColors();
        colors.partyHudBackgroundColor = readStringEntry(root, "partyHudBackgroundColor", colors.partyHudBackgroundColor);
        colors.partyHudBorderColor = readStringEntry(root, "partyHudBorderColor", colors.partyHudBorderColor);
        colors.partyHudTitleColor = readStringEntry(root, "partyHudTitleColor", colors.partyHudTitleColor);
        colors.partyHudTextColor = readStringEntry(root, "partyHudTextColor", colors.partyHudTextColor);
        colors.xpBarsBackgroundColor = readStringEntry(root, "xpBarsBackgroundColor", colors.xpBarsBackgroundColor);
        colors.xpBarsBorderColor = readStringEntry(root, "xpBarsBorderColor", colors.xpBarsBorderColor);
        colors.xpBarsFillColor = readStringEntry(root, "xpBarsFillColor", colors.xpBarsFillColor);
        colors.xpBarsTextColor = readStringEntry(root, "xpBarsTextColor", colors.xpBarsTextColor);
        colors.abilityCooldownTextColor = readStringEntry(root, "abilityCooldownTextColor", colors.abilityCooldownTextColor);
        colors.goalHudBackgroundColor = readStringEntry(root, "goalHudBackgroundColor", colors.goalHudBackgroundColor);
        colors.goalHudBorderColor = readStringEntry(root, "goalHudBorderColor", colors.goalHudBorderColor);
        colors.goalHudFillColor = readStringEntry(root, "goalHudFillColor", colors.goalHudFillColor);
        colors.goalHudTextColor = readStringEntry(root, "goalHudTextColor", colors.goalHudTextColor);
        return colors;
    }

    /**
     * A null stored value also returns the fallback.
     */
    private static String readStringEntry(Root root, String key, String fallback) {
        Entry entry = findEntry(root, key);
        return entry == null || entry.defaultValue == null ? fallback : entry.defaultValue;
    }

    /**
     * Returns the first entry with this key across all tabs, in list order. Tabs with null entry
     * lists are skipped.
     */
    private static Entry findEntry(Root root, String key) {
        if (root == null || root.tabs == null) return null;
        for (Tab tab : root.tabs) {
            if (tab.entries == null) continue;
            for (Entry entry : tab.entries) {
                if (key.equals(entry.key)) return entry;
            }
        }
        return null;
    }

    /**
     * Snapshot of the live offsets. It is used when saving and as the base for migration.
     */
    private static HudLayout currentHudLayout() {
        HudLayout layout = new HudLayout();
        layout.partyHudOffsetX = partyHudOffsetX;
        layout.partyHudOffsetY = partyHudOffsetY;
        layout.xpBarsOffsetX = xpBarsOffsetX;
        layout.xpBarsOffsetY = xpBarsOffsetY;
        layout.abilityCooldownOffsetX = abilityCooldownOffsetX;
        layout.abilityCooldownOffsetY = abilityCooldownOffsetY;
        layout.goalHudOffsetX = goalHudOffsetX;
        layout.goalHudOffsetY = goalHudOffsetY;
        return layout;
    }

    /**
     * Snapshot of the live colour strings. defaultConfig also uses it, so the default tree carries
     * the current colours rather than fixed ones.
     */
    private static HudColors currentHudColors() {
        HudColors colors = new HudColors();
        colors.partyHudBackgroundColor = partyHudBackgroundColor;
        colors.partyHudBorderColor = partyHudBorderColor;
        colors.partyHudTitleColor = partyHudTitleColor;
        colors.partyHudTextColor = partyHudTextColor;
        colors.xpBarsBackgroundColor = xpBarsBackgroundColor;
        colors.xpBarsBorderColor = xpBarsBorderColor;
        colors.xpBarsFillColor = xpBarsFillColor;
        colors.xpBarsTextColor = xpBarsTextColor;
        colors.abilityCooldownTextColor = abilityCooldownTextColor;
        colors.goalHudBackgroundColor = goalHudBackgroundColor;
        colors.goalHudBorderColor = goalHudBorderColor;
        colors.goalHudFillColor = goalHudFillColor;
        colors.goalHudTextColor = goalHudTextColor;
        return colors;
    }

    /**
     * A null section, as in a tree without hudLayout, leaves the fields unchanged.
     */
    private static void applyHudLayout(HudLayout layout) {
        if (layout == null) return;
        partyHudOffsetX = layout.partyHudOffsetX;
        partyHudOffsetY = layout.partyHudOffsetY;
        xpBarsOffsetX = layout.xpBarsOffsetX;
        xpBarsOffsetY = layout.xpBarsOffsetY;
        abilityCooldownOffsetX = layout.abilityCooldownOffsetX;
        abilityCooldownOffsetY = layout.abilityCooldownOffsetY;
        goalHudOffsetX = layout.goalHudOffsetX;
        goalHudOffsetY = layout.goalHudOffsetY;
    }

    /**
     * Each stored colour is normalized, and an invalid one keeps the current field value. Example:
     * "00ff00" becomes "#FF00FF00", while "green" is ignored.
     */
    private static void applyHudColors(HudColors colors) {
        if (colors == null) return;
        partyHudBackgroundColor = normalizeColorHex(colors.partyHudBackgroundColor, partyHudBackgroundColor);
        partyHudBorderColor = normalizeColorHex(colors.partyHudBorderColor, partyHudBorderColor);
        partyHudTitleColor = normalizeColorHex(colors.partyHudTitleColor, partyHudTitleColor);
        partyHudTextColor = normalizeColorHex(colors.partyHudTextColor, partyHudTextColor);
        xpBarsBackgroundColor = normalizeColorHex(colors.xpBarsBackgroundColor, xpBarsBackgroundColor);
        xpBarsBorderColor = normalizeColorHex(colors.xpBarsBorderColor, xpBarsBorderColor);
        xpBarsFillColor = normalizeColorHex(colors.xpBarsFillColor, xpBarsFillColor);
        xpBarsTextColor = normalizeColorHex(colors.xpBarsTextColor, xpBarsTextColor);
        abilityCooldownTextColor = normalizeColorHex(colors.abilityCooldownTextColor, abilityCooldownTextColor);
        goalHudBackgroundColor = normalizeColorHex(colors.goalHudBackgroundColor, goalHudBackgroundColor);
        goalHudBorderColor = normalizeColorHex(colors.goalHudBorderColor, goalHudBorderColor);
        goalHudFillColor = normalizeColorHex(colors.goalHudFillColor, goalHudFillColor);
        goalHudTextColor = normalizeColorHex(colors.goalHudTextColor, goalHudTextColor);
    }

    /**
     * Zeroes only the live fields. Nothing is written to the file until a save.
     */
    public static void resetHudLayoutOffsets() {
        partyHudOffsetX = 0;
        partyHudOffsetY = 0;
        xpBarsOffsetX = 0;
        xpBarsOffsetY = 0;
        abilityCooldownOffsetX = 0;
        abilityCooldownOffsetY = 0;
        goalHudOffsetX = 0;
        goalHudOffsetY = 0;
    }

    /**
     * Public access to normalizeColorHex for other classes.
     */
    public static String normalizeColor(String value, String fallback) {
        return normalizeColorHex(value, fallback);
    }

    /**
     * An unknown key reads as an empty string. setConfigStringValue ignores unknown keys, and
     * neither method saves.
     */
    public static String getConfigStringValue(String key) {
        return getStringValue(key);
    }

    public static void setConfigStringValue(String key, String value) {
        setStringValue(key, value);
    }

    /**
     * Matches either the current key or its legacy plain name. root.tabs must be non-null;
     * mergeConfig checks this before any caller reaches here.
     */
    private static Tab findTab(Root root, String name) {
        for (Tab tab : root.tabs) {
            if (name.equals(tab.name) || legacyTabName(name).equals(tab.name)) return tab;
        }
        return null;
    }

    /**
     * Names not listed map to themselves, in which case the second comparison in findTab repeats
     * the first.
     */
    private static String legacyTabName(String name) {
        return switch (name) {
            case "mcmmo-handler.config.category.calculator" -> "McMMO Calculator";
            case "mcmmo-handler.config.category.commands" -> "Commands";
            case "mcmmo-handler.config.category.developer" -> "Developer";
            case "mcmmo-handler.config.category.qol" -> "QOL";
            case "mcmmo-handler.config.category.fishing" -> "Fishing";
            case "mcmmo-handler.config.category.session" -> "Session";
            case "mcmmo-handler.config.category.experimental" -> "Experimental";
            case "mcmmo-handler.config.category.party" -> "Party";
            default -> name;
        };
    }

    /**
     * Tries a key match first, then a non-blank command match. tab.entries must be non-null.
     */
    private static Entry findEntry(Tab tab, Entry target) {
        for (Entry entry : tab.entries) {
            if (target.key != null && target.key.equals(entry.key)) return entry;
            if (target.command != null && !target.command.isBlank() && target.command.equals(entry.command)) return entry;
        }
        return null;
    }

    /**
     * Key lookup within one tab that tolerates a null tab or a null entry list.
     */
    private static Entry findEntry(Tab tab, String key) {
        if (tab == null || tab.entries == null) return null;
        for (Entry entry : tab.entries) {
            if (key.equals(entry.key)) return entry;
        }
        return null;
    }

    /**
     * Returns the first match across tabs with non-null entry lists, using the key-or-command
     * rule.
     */
    private static Entry findEntry(Root root, Entry target) {
        if (root == null || root.tabs == null) return null;
        for (Tab tab : root.tabs) {
            if (tab.entries == null) continue;
            Entry found = findEntry(tab, target);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Returns whether anything was removed. A missing tab, or one with null entries, counts as no
     * change.
     */
    private static boolean removeEntriesFromTab(Root root, String tabName, Set<String> keys) {
        Tab tab = findTab(root, tabName);
        if (tab == null || tab.entries == null) return false;
        return tab.entries.removeIf(entry -> entry.key != null && keys.contains(entry.key));
    }

    private static boolean removeUnknownConfigEntries(Root loaded, Root defaults) {
        if (loaded.tabs == null) return false;

        boolean changed = false;
        for (Tab tab : loaded.tabs) {
            if (tab.entries == null) continue;
            // Each loaded entry is looked up across all default tabs. Only entries that match no
            // default by key or command are removed.
            changed |= tab.entries.removeIf(entry -> findEntry(defaults, entry) == null);
        }
        return changed;
    }

    /**
     * Credits tabs are matched by both the current key and the legacy name.
     */
    private static boolean removeCreditsConfig(Root root) {
        if (root.tabs == null) return false;

        boolean changed = root.tabs.removeIf(tab -> tab != null && ("mcmmo-handler.config.category.credits".equals(tab.name) || "Credits".equals(tab.name)));
        for (Tab tab : root.tabs) {
            if (tab.entries == null) continue;
            changed |= tab.entries.removeIf(entry -> entry.key != null && (
                    entry.key.equals("creditsPlayers")
                            || entry.key.equals("commandCreditsDescription")
                            || entry.key.equals("creditsOpenDescription")));
        }
        return changed;
    }

    private static boolean removeEntriesByTypeFromTab(Root root, String tabName, String type) {
        Tab tab = findTab(root, tabName);
        if (tab == null || tab.entries == null) return false;
        return tab.entries.removeIf(entry -> type.equals(entry.type));
    }

    /**
     * The | chain compares every field before anything is copied. A null field in the loaded entry
     * counts as a change, because equals on the non-null default returns false.
     */
    private static boolean copyMetadata(Entry defaults, Entry loaded) {
        boolean changed = false;
        changed |= !defaults.type.equals(loaded.type);
        changed |= !defaults.label.equals(loaded.label);
        changed |= defaults.min != loaded.min;
        changed |= defaults.max != loaded.max;
        changed |= !defaults.command.equals(loaded.command);
        changed |= !defaults.description.equals(loaded.description);

        loaded.type = defaults.type;
        loaded.label = defaults.label;
        loaded.min = defaults.min;
        loaded.max = defaults.max;
        loaded.command = defaults.command;
        loaded.description = defaults.description;
        return changed;
    }

    // -------------------------------------------------------------------------
    // Default config
    // -------------------------------------------------------------------------

    private static Root defaultConfig() {
        // Builds a new tree on each call, and callers such as mergeConfig edit the returned
        // entries. The defaultValue strings here are the built-in defaults used by
        // builtInDefaultValue and by the screen's reset buttons.
        Root root = new Root();
        root.tabs = new ArrayList<>();
        // Default offsets are all zero, which matches resetHudLayoutOffsets.
        root.hudLayout = new HudLayout();
        root.hudColors = currentHudColors();

        Tab calc = tab("mcmmo-handler.config.category.calculator");
        // Arguments are type, label key, field key, min, max, stored value, command and
        // description, in the order entry() takes them.
        calc.entries.add(entry("int", "mcmmo-handler.config.default_current_level", "defaultCurrentLvl", 0, 2000, "0", "", "mcmmo-handler.config.default_current_level.desc"));
        calc.entries.add(entry("int", "mcmmo-handler.config.default_goal_level", "defaultGoalLvl", 1, 2000, "100", "", "mcmmo-handler.config.default_goal_level.desc"));
        calc.entries.add(entry("string", "mcmmo-handler.config.xp_formula", "xpFormula", 0, 0, "(goal - current) * (1000 * (current + goal - 1) + 11300)", "", "mcmmo-handler.config.xp_formula.desc"));
        // Keybind defaults are names that parseKeybind resolves; here they are the two bracket
        // keys.
        calc.entries.add(entry("keybind", "mcmmo-handler.config.execute_key", "executeKey", 0, 0, "[", "", "mcmmo-handler.config.execute_key.desc"));
        calc.entries.add(entry("keybind", "mcmmo-handler.config.copy_key", "copyKey", 0, 0, "]", "", "mcmmo-handler.config.copy_key.desc"));
        root.tabs.add(calc);

        Tab commands = tab("mcmmo-handler.config.category.commands");
        // Text entries carry no value. The screen shows only the label, with the description as a
        // tooltip.
        commands.entries.add(entry("text", "mcmmo-handler.config.command.calc", "commandCalcDescription", 0, 0, "", "", "mcmmo-handler.config.command.calc.desc"));
        commands.entries.add(entry("text", "mcmmo-handler.config.command.goal", "commandGoalDescription", 0, 0, "", "", "mcmmo-handler.config.command.goal.desc"));
        commands.entries.add(entry("text", "mcmmo-handler.config.command.hud_layout", "commandHudLayoutDescription", 0, 0, "", "", "mcmmo-handler.config.command.hud_layout.desc"));
        commands.entries.add(entry("text", "mcmmo-handler.config.command.block_data", "commandBlockDataDescription", 0, 0, "", "", "mcmmo-handler.config.command.block_data.desc"));
        commands.entries.add(entry("text", "mcmmo-handler.config.command.rate_inspect", "commandRateInspectDescription", 0, 0, "", "", "mcmmo-handler.config.command.rate_inspect.desc"));
        root.tabs.add(commands);

        Tab developer = tab("mcmmo-handler.config.category.developer");
        developer.entries.add(entry("bool", "mcmmo-handler.config.hide_developer_chat", "hideDeveloperChat", 0, 0, "true", "", "mcmmo-handler.config.hide_developer_chat.desc"));
        developer.entries.add(entry("bool", "mcmmo-handler.config.hotbar_xp_gain", "showHotbarXpGain", 0, 0, "true", "", "mcmmo-handler.config.hotbar_xp_gain.desc"));
        developer.entries.add(entry("bool", "mcmmo-handler.config.avg_xp_per_hour", "showAvgXpPerHour", 0, 0, "true", "", "mcmmo-handler.config.avg_xp_per_hour.desc"));
        developer.entries.add(entry("int", "mcmmo-handler.config.max_skill_xp_bars", "maxSkillXpBars", 1, 10, "4", "", "mcmmo-handler.config.max_skill_xp_bars.desc"));
        developer.entries.add(entry("int", "mcmmo-handler.config.xp_bars_fade_seconds", "xpBarsFadeSeconds", 1, 30, "8", "", "mcmmo-handler.config.xp_bars_fade_seconds.desc"));
        developer.entries.add(entry("bool", "mcmmo-handler.config.learn_server_xp_formula", "autoLearnXpFormula", 0, 0, "true", "", "mcmmo-handler.config.learn_server_xp_formula.desc"));
        developer.entries.add(entry("bool", "mcmmo-handler.config.save_server_data", "saveServerData", 0, 0, "false", "", "mcmmo-handler.config.save_server_data.desc"));
        root.tabs.add(developer);

        Tab qol = tab("mcmmo-handler.config.category.qol");
        qol.entries.add(entry("bool", "mcmmo-handler.config.simplify_large_numbers", "simplifyLargeNumbers", 0, 0, "true", "", "mcmmo-handler.config.simplify_large_numbers.desc"));
        qol.entries.add(entry("bool", "mcmmo-handler.config.presence_finder", "presenceFinder", 0, 0, "true", "", "mcmmo-handler.config.presence_finder.desc"));
        qol.entries.add(entry("bool", "mcmmo-handler.config.mining_vision", "miningVision", 0, 0, "false", "", "mcmmo-handler.config.mining_vision.desc"));
        qol.entries.add(entry("bool", "mcmmo-handler.config.ability_cooldown_overlays", "abilityCooldownOverlays", 0, 0, "true", "", "mcmmo-handler.config.ability_cooldown_overlays.desc"));
        qol.entries.add(entry("bool", "mcmmo-handler.config.auto_gg_milestones", "autoGgMilestones", 0, 0, "false", "", "mcmmo-handler.config.auto_gg_milestones.desc"));
        qol.entries.add(entry("bool", "mcmmo-handler.config.delay_auto_gg_while_idle", "delayAutoGgWhileIdle", 0, 0, "true", "", "mcmmo-handler.config.delay_auto_gg_while_idle.desc"));
        qol.entries.add(entry("bool", "mcmmo-handler.config.auto_debug", "autoDebugMode", 0, 0, "true", "", "mcmmo-handler.config.auto_debug.desc"));
        qol.entries.add(entry("bool", "mcmmo-handler.config.archery_cursor", "archeryCursor", 0, 0, "true", "", "mcmmo-handler.config.archery_cursor.desc"));
        qol.entries.add(entry("bool", "mcmmo-handler.config.mob_count", "mobCount", 0, 0, "true", "", "mcmmo-handler.config.mob_count.desc"));
        root.tabs.add(qol);

        Tab fishing = tab("mcmmo-handler.config.category.fishing");
        fishing.entries.add(entry("bool", "mcmmo-handler.config.boat_fishing_warning", "boatFishingWarning", 0, 0, "true", "", "mcmmo-handler.config.boat_fishing_warning.desc"));
        fishing.entries.add(entry("bool", "mcmmo-handler.config.fishing_sense_warning", "fishingSenseWarning", 0, 0, "true", "", "mcmmo-handler.config.fishing_sense_warning.desc"));
        // The 0–100 range matches the clamp in setIntValue.
        fishing.entries.add(entry("int",  "mcmmo-handler.config.warning_alert_volume",  "warningAlertVolume",  0, 100, "70", "", "mcmmo-handler.config.warning_alert_volume.desc"));
        fishing.entries.add(entry("bool", "mcmmo-handler.config.rain_notify", "rainNotify", 0, 0, "true", "", "mcmmo-handler.config.rain_notify.desc"));
        fishing.entries.add(entry("bool", "mcmmo-handler.config.cast_details", "castDetails", 0, 0, "true", "", "mcmmo-handler.config.cast_details.desc"));
        fishing.entries.add(entry("bool", "mcmmo-handler.config.accurate_fishing_countdown", "accurateFishingCountdown", 0, 0, "true", "", "mcmmo-handler.config.accurate_fishing_countdown.desc"));
        fishing.entries.add(entry("int",  "mcmmo-handler.config.fishing_approach_seconds", "fishingApproachSeconds", 0, 5, "2", "", "mcmmo-handler.config.fishing_approach_seconds.desc"));
        fishing.entries.add(entry("bool", "mcmmo-handler.config.red_fishing_line", "redFishingLine", 0, 0, "false", "", "mcmmo-handler.config.red_fishing_line.desc"));
        root.tabs.add(fishing);

        Tab session = tab("mcmmo-handler.config.category.session");
        session.entries.add(entry("bool", "mcmmo-handler.config.sessions", "sessionXpSummary", 0, 0, "false", "", "mcmmo-handler.config.sessions.desc"));
        // mergeConfig copies a value found under the qol tab into this entry.
        session.entries.add(entry("int",  "mcmmo-handler.config.session_inactivity",           "sessionInactivitySeconds", 5, 300, "30", "", "mcmmo-handler.config.session_inactivity.desc"));
        session.entries.add(entry("bool", "mcmmo-handler.config.session_continue_disconnect", "sessionContinueThroughDisconnect", 0, 0, "false", "", "mcmmo-handler.config.session_continue_disconnect.desc"));
        session.entries.add(entry("bool", "mcmmo-handler.config.session_summary_chime",       "sessionSummaryChime", 0, 0, "true", "", "mcmmo-handler.config.session_summary_chime.desc"));
        root.tabs.add(session);

        Tab experimental = tab("mcmmo-handler.config.category.experimental");
        experimental.entries.add(entry("bool", "mcmmo-handler.config.learn_repair_xp", "learnRepairXpValues", 0, 0, "true", "", "mcmmo-handler.config.learn_repair_xp.desc"));
        experimental.entries.add(entry("bool", "mcmmo-handler.config.repair_xp_tooltips", "repairXpTooltips", 0, 0, "true", "", "mcmmo-handler.config.repair_xp_tooltips.desc"));
        experimental.entries.add(entry("bool", "mcmmo-handler.config.dog_status_indicators", "dogStatusIndicators", 0, 0, "true", "", "mcmmo-handler.config.dog_status_indicators.desc"));
        experimental.entries.add(entry("string", "mcmmo-handler.config.dog_status_item", "dogStatusItem", 0, 0, "minecraft:bone", "", "mcmmo-handler.config.dog_status_item.desc"));
        root.tabs.add(experimental);

        Tab party = tab("mcmmo-handler.config.category.party");
        party.entries.add(entry("bool", "mcmmo-handler.config.party_info", "partyInfo", 0, 0, "true", "", "mcmmo-handler.config.party_info.desc"));
        party.entries.add(entry("bool", "mcmmo-handler.config.party_hud",  "partyHud",  0, 0, "true",   "",     "mcmmo-handler.config.party_hud.desc"));
        party.entries.add(entry("bool", "mcmmo-handler.config.party_info_repeat", "partyInfoRepeat", 0, 0, "true", "", "mcmmo-handler.config.party_info_repeat.desc"));
        party.entries.add(entry("int",  "mcmmo-handler.config.party_share_range", "partyShareRange", 8, 200, "75", "", "mcmmo-handler.config.party_share_range.desc"));
        root.tabs.add(party);

        return root;
    }

    /**
     * Every tab starts with an empty mutable list, so entries can be added to it.
     */
    private static Tab tab(String name) {
        Tab tab = new Tab();
        tab.name = name;
        tab.entries = new ArrayList<>();
        return tab;
    }

    /**
     * Copies the arguments into the fields as given. Ranges and type names are not checked.
     */
    private static Entry entry(String type, String label, String key, int min, int max, String defaultValue, String command, String description) {
        Entry entry = new Entry();
        entry.type = type;
        entry.label = label;
        entry.key = key;
        entry.min = min;
        entry.max = max;
        entry.defaultValue = defaultValue;
        entry.command = command;
        entry.description = description;
        return entry;
    }

    /**
     * Strings with the mcmmo-handler. prefix go through method_43471. Anything else, including
     * legacy tab names, goes through method_43470, with null shown as an empty string.
     */
    private static class_2561 labelComponent(String key) {
        return key != null && key.startsWith("mcmmo-handler.")
                ? class_2561.method_43471(key)
                : class_2561.method_43470(key == null ? "" : key);
    }

    /**
     * Any failure, including null or out-of-range input, returns the fallback.
     */
    private static int parseInt(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return fallback;
        }
    }

    // -------------------------------------------------------------------------
    // Keybind parsing (persistent integer with modifier flags)
    // -------------------------------------------------------------------------

    private static int parseKeybind(String value) {
        if (value == null || value.isBlank()) return 0;
        // Upper-cases the input and strips spaces, so "ctrl + k" and "CTRL+K" parse the same way.
        String s = value.trim().toUpperCase().replace(" ", "");
        // A bare integer of two or more characters, possibly negative, is taken as an already
        // packed value without checking its bits. A lone digit is the digit key.
        if (s.matches("-?\\d+") && s.length() > 1) return parseInt(s, 0);

        int modifiers = 0;
        String keyName = s;
        // Every part before the last + is a modifier, and unknown modifier names add nothing.
        // Example: "SHIFT+CTRL+K" gives MOD_SHIFT | MOD_CTRL | 75.
        if (s.contains("+")) {
            String[] parts = s.split("\\+");
            keyName = parts[parts.length - 1];
            for (int i = 0; i < parts.length - 1; i++) {
                modifiers |= parseModifier(parts[i]);
            }
        }

        // An unknown key name discards the modifiers as well and returns 0. Example: "CTRL+"
        // splits into just "CTRL", which parseSingleKey does not know, so the result is 0.
        int keyCode = parseSingleKey(keyName);
        return keyCode == 0 ? 0 : modifiers | keyCode;
    }

    /**
     * Left, right and generic names all map to the same flag, because the packed form keeps one
     * bit per modifier.
     */
    private static int parseModifier(String modifier) {
        return switch (modifier) {
            case "SHIFT", "LSHIFT", "LEFT_SHIFT", "RSHIFT", "RIGHT_SHIFT" -> MOD_SHIFT;
            case "CTRL", "CONTROL", "LCTRL", "LEFT_CTRL", "LEFT_CONTROL", "RCTRL", "RIGHT_CTRL", "RIGHT_CONTROL" -> MOD_CTRL;
            case "ALT", "LALT", "LEFT_ALT", "RALT", "RIGHT_ALT" -> MOD_ALT;
            default -> 0;
        };
    }

    /**
     * Letters and digits rely on the GLFW codes being contiguous: "K" gives GLFW_KEY_A + 10 = 75,
     * and "5" gives GLFW_KEY_0 + 5 = 53.
     */
    private static int parseSingleKey(String s) {
        // A KEY_ prefix is accepted, so "KEY_F5" reads as "F5".
        if (s.startsWith("KEY_")) s = s.substring(4);
        if (s.length() == 1) {
            char c = s.charAt(0);
            if (c >= 'A' && c <= 'Z') return GLFW.GLFW_KEY_A + (c - 'A');
            if (c >= '0' && c <= '9') return GLFW.GLFW_KEY_0 + (c - '0');
            return switch (c) {
                case '-' -> GLFW.GLFW_KEY_MINUS;
                case '=' -> GLFW.GLFW_KEY_EQUAL;
                case '[' -> GLFW.GLFW_KEY_LEFT_BRACKET;
                case ']' -> GLFW.GLFW_KEY_RIGHT_BRACKET;
                case ';' -> GLFW.GLFW_KEY_SEMICOLON;
                case '\'' -> GLFW.GLFW_KEY_APOSTROPHE;
                case ',' -> GLFW.GLFW_KEY_COMMA;
                case '.' -> GLFW.GLFW_KEY_PERIOD;
                case '/' -> GLFW.GLFW_KEY_SLASH;
                case '\\' -> GLFW.GLFW_KEY_BACKSLASH;
                case '`' -> GLFW.GLFW_KEY_GRAVE_ACCENT;
                default -> 0;
            };
        }
        return switch (s) {
            case "SPACE" -> GLFW.GLFW_KEY_SPACE;
            case "ESC", "ESCAPE" -> GLFW.GLFW_KEY_ESCAPE;
            case "ENTER", "RETURN" -> GLFW.GLFW_KEY_ENTER;
            case "TAB" -> GLFW.GLFW_KEY_TAB;
            case "BACKSPACE" -> GLFW.GLFW_KEY_BACKSPACE;
            case "INSERT" -> GLFW.GLFW_KEY_INSERT;
            case "DELETE" -> GLFW.GLFW_KEY_DELETE;
            case "RIGHT" -> GLFW.GLFW_KEY_RIGHT;
            case "LEFT" -> GLFW.GLFW_KEY_LEFT;
            case "DOWN" -> GLFW.GLFW_KEY_DOWN;
            case "UP" -> GLFW.GLFW_KEY_UP;
            case "LEFT_SHIFT" -> GLFW.GLFW_KEY_LEFT_SHIFT;
            case "RIGHT_SHIFT" -> GLFW.GLFW_KEY_RIGHT_SHIFT;
            case "LEFT_CONTROL", "LEFT_CTRL" -> GLFW.GLFW_KEY_LEFT_CONTROL;
            case "RIGHT_CONTROL", "RIGHT_CTRL" -> GLFW.GLFW_KEY_RIGHT_CONTROL;
            case "LEFT_ALT" -> GLFW.GLFW_KEY_LEFT_ALT;
            case "RIGHT_ALT" -> GLFW.GLFW_KEY_RIGHT_ALT;
            case "F1" -> GLFW.GLFW_KEY_F1;
            case "F2" -> GLFW.GLFW_KEY_F2;
            case "F3" -> GLFW.GLFW_KEY_F3;
            case "F4" -> GLFW.GLFW_KEY_F4;
            case "F5" -> GLFW.GLFW_KEY_F5;
            case "F6" -> GLFW.GLFW_KEY_F6;
            case "F7" -> GLFW.GLFW_KEY_F7;
            case "F8" -> GLFW.GLFW_KEY_F8;
            case "F9" -> GLFW.GLFW_KEY_F9;
            case "F10" -> GLFW.GLFW_KEY_F10;
            case "F11" -> GLFW.GLFW_KEY_F11;
            case "F12" -> GLFW.GLFW_KEY_F12;
            // The decimal code singleKeyToString writes for a key without a name.
            default -> s.matches("\\d+") ? parseInt(s, 0) : 0;
        };
    }

    /**
     * Inverse of parseKeybind for stored values: modifiers come first in the fixed order SHIFT,
     * CTRL, ALT, then the key. Example: 196683 gives "SHIFT+CTRL+K". A zero key code gives an
     * empty string regardless of the flags.
     */
    private static String keybindToString(int keybind) {
        int keyCode = keybind & KEY_CODE_MASK;
        if (keyCode == 0) return "";
        StringBuilder builder = new StringBuilder();
        if ((keybind & MOD_SHIFT) != 0) builder.append("SHIFT+");
        if ((keybind & MOD_CTRL) != 0) builder.append("CTRL+");
        if ((keybind & MOD_ALT) != 0) builder.append("ALT+");
        builder.append(singleKeyToString(keyCode));
        return builder.toString();
    }

    /**
     * Converts to Cloth Config's form for the key field. The flags map onto Modifier.of in alt,
     * control, shift order, and the key code is wrapped through
     * class_3675.class_307.field_1668.method_1447.
     */
    private static ModifierKeyCode keybindToModifierKeyCode(int keybind) {
        int keyCode = keybind & KEY_CODE_MASK;
        if (keyCode == 0) return ModifierKeyCode.unknown();
        Modifier modifier = Modifier.of((keybind & MOD_ALT) != 0, (keybind & MOD_CTRL) != 0, (keybind & MOD_SHIFT) != 0);
        return ModifierKeyCode.of(class_3675.class_307.field_1668.method_1447(keyCode), modifier);
    }

    private static int modifierKeyCodeToKeybind(ModifierKeyCode value) {
        // Anything that is not a keyboard key becomes 0, and the save consumer then replaces 0
        // with the built-in default.
        if (value == null || value.isUnknown() || value.getType() != class_3675.class_307.field_1668) return 0;
        // The key code is stored as returned, and the three flags are OR'ed in above bit 15.
        int keybind = value.getKeyCode().method_1444();
        Modifier modifier = value.getModifier();
        if (modifier.hasShift()) keybind |= MOD_SHIFT;
        if (modifier.hasControl()) keybind |= MOD_CTRL;
        if (modifier.hasAlt()) keybind |= MOD_ALT;
        return keybind;
    }

    /**
     * Named keys come back as names that parseSingleKey accepts. Any other code is written in
     * decimal, which parseSingleKey and parseKeybind both read back.
     */
    private static String singleKeyToString(int keyCode) {
        if (keyCode >= GLFW.GLFW_KEY_A && keyCode <= GLFW.GLFW_KEY_Z)
            return String.valueOf((char) ('A' + (keyCode - GLFW.GLFW_KEY_A)));
        if (keyCode >= GLFW.GLFW_KEY_0 && keyCode <= GLFW.GLFW_KEY_9)
            return String.valueOf((char) ('0' + (keyCode - GLFW.GLFW_KEY_0)));
        if (keyCode >= GLFW.GLFW_KEY_F1 && keyCode <= GLFW.GLFW_KEY_F12)
            return "F" + (keyCode - GLFW.GLFW_KEY_F1 + 1);
        return switch (keyCode) {
            case GLFW.GLFW_KEY_SPACE -> "SPACE";
            case GLFW.GLFW_KEY_ESCAPE -> "ESC";
            case GLFW.GLFW_KEY_ENTER -> "ENTER";
            case GLFW.GLFW_KEY_TAB -> "TAB";
            case GLFW.GLFW_KEY_BACKSPACE -> "BACKSPACE";
            case GLFW.GLFW_KEY_INSERT -> "INSERT";
            case GLFW.GLFW_KEY_DELETE -> "DELETE";
            case GLFW.GLFW_KEY_RIGHT -> "RIGHT";
            case GLFW.GLFW_KEY_LEFT -> "LEFT";
            case GLFW.GLFW_KEY_DOWN -> "DOWN";
            case GLFW.GLFW_KEY_UP -> "UP";
            case GLFW.GLFW_KEY_LEFT_SHIFT -> "LEFT_SHIFT";
            case GLFW.GLFW_KEY_RIGHT_SHIFT -> "RIGHT_SHIFT";
            case GLFW.GLFW_KEY_LEFT_CONTROL -> "LEFT_CTRL";
            case GLFW.GLFW_KEY_RIGHT_CONTROL -> "RIGHT_CTRL";
            case GLFW.GLFW_KEY_LEFT_ALT -> "LEFT_ALT";
            case GLFW.GLFW_KEY_RIGHT_ALT -> "RIGHT_ALT";
            case GLFW.GLFW_KEY_MINUS -> "-";
            case GLFW.GLFW_KEY_EQUAL -> "=";
            case GLFW.GLFW_KEY_LEFT_BRACKET -> "[";
            case GLFW.GLFW_KEY_RIGHT_BRACKET -> "]";
            case GLFW.GLFW_KEY_SEMICOLON -> ";";
            case GLFW.GLFW_KEY_APOSTROPHE -> "'";
            case GLFW.GLFW_KEY_COMMA -> ",";
            case GLFW.GLFW_KEY_PERIOD -> ".";
            case GLFW.GLFW_KEY_SLASH -> "/";
            case GLFW.GLFW_KEY_BACKSLASH -> "\\";
            case GLFW.GLFW_KEY_GRAVE_ACCENT -> "`";
            default -> String.valueOf(keyCode);
        };
    }

    /**
     * Requires the main key and every flagged modifier to be held, and either the left or right
     * variant satisfies a flag. Modifiers not in the binding are not checked, so a binding without
     * flags also fires while Ctrl is held.
     */
    private static boolean isKeybindDown(class_1041 window, int keybind) {
        int keyCode = keybind & KEY_CODE_MASK;
        if (keyCode == 0 || !class_3675.method_15987(window, keyCode)) return false;
        if ((keybind & MOD_SHIFT) != 0 && !isAnyShiftDown(window)) return false;
        if ((keybind & MOD_CTRL) != 0 && !isAnyCtrlDown(window)) return false;
        if ((keybind & MOD_ALT) != 0 && !isAnyAltDown(window)) return false;
        return true;
    }

    private static boolean isAnyShiftDown(class_1041 window) {
        return class_3675.method_15987(window, GLFW.GLFW_KEY_LEFT_SHIFT)
                || class_3675.method_15987(window, GLFW.GLFW_KEY_RIGHT_SHIFT);
    }

    private static boolean isAnyCtrlDown(class_1041 window) {
        return class_3675.method_15987(window, GLFW.GLFW_KEY_LEFT_CONTROL)
                || class_3675.method_15987(window, GLFW.GLFW_KEY_RIGHT_CONTROL);
    }

    private static boolean isAnyAltDown(class_1041 window) {
        return class_3675.method_15987(window, GLFW.GLFW_KEY_LEFT_ALT)
                || class_3675.method_15987(window, GLFW.GLFW_KEY_RIGHT_ALT);
    }

    // -------------------------------------------------------------------------
    // Client tick
    // -------------------------------------------------------------------------

    @Override
    public void onInitializeClient() {
        // Applied once at start-up, before the tick handler can read the fields.
        applyConfig(loadConfig());
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Nothing below runs without a player, including the key checks.
            if (client.field_1724 == null) return;
            // These helpers run before the key handling, and they also run while a screen is open,
            // because the screen check comes later.
            checkAutoDebugMode(client);
            checkBoatFishingWarning(client);
            applyMiningVision(client);
            checkPartyInfoRefresh(client);
            checkRainNotify(client);

            while (OPEN_CONFIG_KEY.method_1436()) {
                client.method_29970(buildConfigScreen(client.field_1755));
            }
            while (BLOCK_DATA_KEY.method_1436()) {
                // The block data screen opens only when saveServerData is on. Otherwise a
                // translated chat message is sent instead.
                if (saveServerData) {
                    client.method_29970(new McMMOBlockDataScreen(client.field_1755));
                } else if (client.field_1724 != null) {
                    client.field_1724.method_7353(class_2561.method_43471("mcmmo-handler.block_data.disabled"), false);
                }
            }
            while (HUD_LAYOUT_KEY.method_1436()) {
                client.method_29970(new McMMOHudLayoutScreen(client.field_1755));
            }

            // While a screen is open the edge state is cleared, so a key still held when the
            // screen closes counts as a new press on the next tick.
            if (class_310.method_1551().field_1755 != null) {
                executeWasDown = false;
                copyWasDown    = false;
                return;
            }

            class_1041 window = class_310.method_1551().method_22683();

            // Edge trigger: the action runs on the tick the binding goes from up to down. For an
            // unbound key (0) the check is skipped and its previous state is left as it was.
            if (executeKey != 0) {
                boolean execDown = isKeybindDown(window, executeKey);
                if (execDown && !executeWasDown) runMcMMOCalc(client);
                executeWasDown = execDown;
            }

            if (copyKey != 0) {
                boolean copyDown = isKeybindDown(window, copyKey);
                if (copyDown && !copyWasDown) copyResult(client);
                copyWasDown = copyDown;
            }

            while (PAUSE_XP_PER_HOUR_KEY.method_1436()) {
                McMMOXpDebugHud.toggleXpPerHourPaused();
            }
        });
    }

    /**
     * Per-connection state machine for sending "mcmmodebugmode". It arms by recording the
     * position, waits 40 ticks, waits until one of four field_1690 bindings reports method_1434
     * true, then waits until the position has moved at least 0.1 before sending and marking the
     * command pending. A pending send is either confirmed by recordAutoDebugModeEnabled or retried
     * once after 45 seconds; after that the connection counts as done.
     */
    private static void checkAutoDebugMode(class_310 client) {
        // Without field_1724 or its field_3944, all markers clear, so the next connection starts
        // again from arming.
        if (client.field_1724 == null || client.field_1724.field_3944 == null) {
            resetAutoDebugState();
            return;
        }

        Object connection = client.field_1724.field_3944;
        // When disabled, the current connection is marked done. Turning the option on mid-session
        // therefore sends nothing until the next connection.
        if (!autoDebugMode) {
            autoDebugSentForConnection = connection;
            autoDebugArmedConnection = null;
            autoDebugPendingConnection = null;
            autoDebugArmedTicks = 0;
            autoDebugRetryCount = 0;
            autoDebugSawMovementInput = false;
            return;
        }

        if (autoDebugSentForConnection == connection) return;
        // While pending, if 45 seconds pass without confirmation, the command is sent a second
        // time and the connection is then marked done whatever happens.
        if (autoDebugPendingConnection == connection) {
            if (autoDebugRetryCount < 1 && System.currentTimeMillis() - autoDebugCommandSentMs >= 45000) {
                client.field_1724.field_3944.method_45730("mcmmodebugmode");
                autoDebugCommandSentMs = System.currentTimeMillis();
                autoDebugRetryCount++;
                autoDebugSentForConnection = connection;
                autoDebugPendingConnection = null;
            }
            return;
        }
        // A connection object that has not been armed yet: record the start position and begin
        // counting on the next tick.
        if (autoDebugArmedConnection != connection) {
            autoDebugArmedConnection = connection;
            autoDebugStartX = client.field_1724.method_23317();
            autoDebugStartY = client.field_1724.method_23318();
            autoDebugStartZ = client.field_1724.method_23321();
            autoDebugArmedTicks = 0;
            autoDebugRetryCount = 0;
            autoDebugSawMovementInput = false;
            return;
        }

        autoDebugArmedTicks++;
        if (autoDebugArmedTicks < 40) return;
        // Once seen, the input flag stays set, so the input and the movement do not have to happen
        // on the same tick.
        if (client.field_1690.field_1894.method_1434() || client.field_1690.field_1881.method_1434()
                || client.field_1690.field_1913.method_1434() || client.field_1690.field_1849.method_1434()) {
            autoDebugSawMovementInput = true;
        }
        if (!autoDebugSawMovementInput) return;

        double dx = client.field_1724.method_23317() - autoDebugStartX;
        double dy = client.field_1724.method_23318() - autoDebugStartY;
        double dz = client.field_1724.method_23321() - autoDebugStartZ;
        // Compares squared distance against 0.01, meaning a move of at least 0.1 from the start
        // position. Example: a move of (0.05, 0, 0.05) gives 0.005, so it keeps waiting.
        if ((dx * dx) + (dy * dy) + (dz * dz)
                < 0.01) return;

        // Marked pending rather than done, so recordAutoDebugModeEnabled or the 45-second retry
        // decides the outcome.
        client.field_1724.field_3944.method_45730("mcmmodebugmode");
        autoDebugPendingConnection = connection;
        autoDebugCommandSentMs = System.currentTimeMillis();
        autoDebugRetryCount = 0;
    }

    /**
     * Marks the current connection as done and cancels any pending retry. With no field_3944
     * connection it does nothing.
     */
    public static void recordAutoDebugModeEnabled() {
        class_310 client = class_310.method_1551();
        if (client.field_1724 != null && client.field_1724.field_3944 != null) {
            Object connection = client.field_1724.field_3944;
            autoDebugSentForConnection = connection;
            autoDebugPendingConnection = null;
            autoDebugRetryCount = 0;
        }
    }

    /**
     * Unlike the disabled branch, this also forgets the sent marker, so the next connection is
     * handled from the start.
     */
    private static void resetAutoDebugState() {
        autoDebugSentForConnection = null;
        autoDebugArmedConnection = null;
        autoDebugPendingConnection = null;
        autoDebugArmedTicks = 0;
        autoDebugCommandSentMs = 0L;
        autoDebugRetryCount = 0;
        autoDebugSawMovementInput = false;
    }

    /**
     * At most one alert per second while the condition holds. No alert is shown while the player
     * rides a boat.
     */
    private static void checkBoatFishingWarning(class_310 client) {
        if (!boatFishingWarning || client.field_1724 == null || client.field_1724.field_7513 == null) return;
        if (client.field_1724.method_5854() instanceof class_10255) return;

        // lastBoatFishingWarningMs is updated only when an alert is shown, so the one-second
        // spacing counts from the last alert.
        long now = System.currentTimeMillis();
        if (now - lastBoatFishingWarningMs < 1_000) return;
        lastBoatFishingWarningMs = now;
        client.field_1705.method_34001(0, 25, 5);
        client.field_1705.method_34004(class_2561.method_43471("mcmmo-handler.warning.boat"));
        playWarningAlertSound(client);
    }

    /** Plays the warning alert sound at the configured volume (0–100). */
    public static void playWarningAlertSound(class_310 client) {
        if (client == null || client.field_1724 == null) return;
        // Example: 70 gives 0.7. Values outside 0–100 are clamped first, so 150 gives 1.0.
        float volume = Math.max(0, Math.min(100, warningAlertVolume)) / 100f;
        // A volume of 0 plays nothing.
        if (volume <= 0f) return;
        client.field_1724.method_5783(class_3417.field_14622.comp_349(), volume, 1.25f);
    }

    /**
     * While miningVision is on, the option is forced to 1.0 every tick, which overwrites any
     * change made elsewhere. The value seen on the first enabled tick is restored once, when the
     * option is turned off.
     */
    private static void applyMiningVision(class_310 client) {
        if (client.field_1690 == null || client.field_1724 == null) return;
        if (miningVision) {
            if (!miningVisionApplied) {
                previousGamma = client.field_1690.method_42473().method_41753();
                miningVisionApplied = true;
            }
            client.field_1690.method_42473().method_41748(1.0);
            return;
        }
        if (miningVisionApplied) {
            client.field_1690.method_42473().method_41748(previousGamma);
            miningVisionApplied = false;
        }
    }

    /**
     * Per-connection /party refresh: the first one on each connection and, with partyInfoRepeat,
     * another every ten minutes. Each goes through the same arm, 40-tick wait, input and movement
     * checks as the auto-debug flow. A sent command stays pending until McMMOXpDebugHud reports
     * the reply or 5 seconds pass; a timeout posts a failure message.
     */
    private static void checkPartyInfoRefresh(class_310 client) {
        // Turning partyInfo off forgets the sent marker, so turning it back on triggers a refresh
        // again on the same connection.
        if (!partyInfo || client.field_1724 == null || client.field_1724.field_3944 == null) {
            resetPartyInfoRefreshState();
            return;
        }

        Object connection = client.field_1724.field_3944;
        long now = System.currentTimeMillis();
        // While pending, nothing else runs. The pending marker clears either way, and no retry
        // follows a timeout.
        if (partyInfoPendingConnection == connection) {
            if (McMMOXpDebugHud.hasProcessedPartyInfo()) {
                partyInfoPendingConnection = null;
            } else if (now - partyInfoCommandSentMs >= 5000) {
                client.field_1724.method_7353(partyInfoFailureMessage(), false);
                partyInfoPendingConnection = null;
            }
            return;
        }

        // A connection without a sent marker needs its first refresh. One already refreshed needs
        // partyInfoRepeat and 600,000 ms since the last send.
        boolean firstRefresh = partyInfoSentForConnection != connection;
        boolean repeatingRefresh = partyInfoRepeat && partyInfoSentForConnection == connection
                && now - lastPartyInfoRefreshMs >= 600_000L;
        if (!firstRefresh && !repeatingRefresh) return;

        // Called on every tick of the wait until the first command goes out for this connection,
        // not just once.
        if (firstRefresh) {
            McMMOXpDebugHud.resetPartyState();
        }

        // partyInfoArmedConnection is cleared after each send, so every refresh, repeats included,
        // re-arms with a fresh start position.
        if (partyInfoArmedConnection != connection) {
            armPartyInfoRefresh(client, connection);
            return;
        }

        partyInfoArmedTicks++;
        if (partyInfoArmedTicks < 40) return;
        if (client.field_1690.field_1894.method_1434() || client.field_1690.field_1881.method_1434()
                || client.field_1690.field_1913.method_1434() || client.field_1690.field_1849.method_1434()) {
            partyInfoSawMovementInput = true;
        }
        if (!partyInfoSawMovementInput) return;

        double dx = client.field_1724.method_23317() - partyInfoStartX;
        double dy = client.field_1724.method_23318() - partyInfoStartY;
        double dz = client.field_1724.method_23321() - partyInfoStartZ;
        // The same 0.1 distance test as the auto-debug flow.
        if ((dx * dx) + (dy * dy) + (dz * dz) < 0.01) return;

        client.field_1724.field_3944.method_45730("party");
        McMMOXpDebugHud.hideAutomatedPartyChatFor(3000L);
        // The sent and pending markers and both timestamps are set together, so the next tick
        // enters the pending branch.
        partyInfoSentForConnection = connection;
        partyInfoPendingConnection = connection;
        partyInfoArmedConnection = null;
        partyInfoCommandSentMs = now;
        lastPartyInfoRefreshMs = now;
    }

    /**
     * Records the start position and resets the wait counters. The refresh is checked again from
     * the next tick.
     */
    private static void armPartyInfoRefresh(class_310 client, Object connection) {
        partyInfoArmedConnection = connection;
        partyInfoStartX = client.field_1724.method_23317();
        partyInfoStartY = client.field_1724.method_23318();
        partyInfoStartZ = client.field_1724.method_23321();
        partyInfoArmedTicks = 0;
        partyInfoSawMovementInput = false;
    }

    /**
     * lastPartyInfoRefreshMs is kept. It is read only when the sent marker matches, and each send
     * sets both.
     */
    private static void resetPartyInfoRefreshState() {
        partyInfoSentForConnection = null;
        partyInfoArmedConnection = null;
        partyInfoPendingConnection = null;
        partyInfoArmedTicks = 0;
        partyInfoSawMovementInput = false;
        partyInfoCommandSentMs = 0L;
    }

    /**
     * Built from literal pieces, each styled with class_124 values, so no translation key is
     * involved.
     */
    private static class_2561 partyInfoFailureMessage() {
        return class_2561.method_43470("")
                .method_10852(class_2561.method_43470("[").method_27692(class_124.field_1063))
                .method_10852(class_2561.method_43470("mc").method_27695(class_124.field_1065, class_124.field_1067))
                .method_10852(class_2561.method_43470("MMO").method_27695(class_124.field_1054, class_124.field_1067))
                .method_10852(class_2561.method_43470(" Utilities").method_27695(class_124.field_1060, class_124.field_1067))
                .method_10852(class_2561.method_43470("]").method_27692(class_124.field_1063))
                .method_10852(class_2561.method_43470(" failed to process party info, couldn't run /party.").method_27692(class_124.field_1068));
    }

    /**
     * Alerts on the tick rain starts, as reported by method_8419 on field_1687. wasRaining updates
     * every tick, so rain that starts within 60 seconds of the last alert is skipped rather than
     * delayed.
     */
    private static void checkRainNotify(class_310 client) {
        if (!rainNotify || client.field_1724 == null || client.field_1687 == null) return;
        boolean raining = client.field_1687.method_8419();
        long now = System.currentTimeMillis();
        if (raining && !wasRaining && now - lastRainNotifyMs > 60_000) {
            client.field_1705.method_34001(0, 60, 5);
            client.field_1705.method_34004(class_2561.method_43471("mcmmo-handler.warning.rain"));
            lastRainNotifyMs = now;
        }
        wasRaining = raining;
    }

    // -------------------------------------------------------------------------
    // Formula evaluation
    // -------------------------------------------------------------------------

    public static long evalFormula(String formula, int current, int goal) {
        // Returns -1 on any failure, such as an unknown word, bad syntax or a null formula;
        // callers treat negative results as invalid. Formulas other than sum(...) substitute
        // current and goal as text, and the double result is truncated toward zero.
        try {
            String trimmed = formula == null ? "" : formula.trim();
            if (trimmed.startsWith("sum(") && trimmed.endsWith(")")) {
                return evalSummedFormula(trimmed, current, goal);
            }

            // This is plain text replacement, so every occurrence of current or goal is replaced,
            // even inside a longer word. A negative level gives text such as "100 - -5", which
            // parseFactor reads as a unary minus.
            String expr = formula
                    .replace("current", String.valueOf(current))
                    .replace("goal",    String.valueOf(goal));
            // Java cast rules apply: NaN becomes 0, and infinity (for example from dividing by
            // zero) becomes Long.MAX_VALUE rather than -1. A negative result stays negative and
            // reads as invalid.
            return (long) evalMath(expr);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * sum(expr) gives the total of expr for level = current to goal - 1, using prefix sums cached
     * per formula text. Example: sum(level * 10) with current 2 and goal 4 fills the cache with 0,
     * 0, 10, 30, 60 and returns 60 - 10 = 50, which is f(2) + f(3).
     */
    private static long evalSummedFormula(String formula, int current, int goal) {
        // The 100,000 cap bounds the size of the cache array. A goal equal to current gives 0.
        if (current < 0 || goal < current || goal > 100_000) return -1;

        String levelExpression = formula.substring(4, formula.length() - 1);
        // Any change to the formula text drops the whole cache.
        if (!formula.equals(cachedSummedFormula)) {
            cachedSummedFormula = formula;
            cachedSummedXp = new long[] { 0L };
        }

        // The cache only grows. A smaller goal reuses the existing sums without evaluating
        // anything.
        if (cachedSummedXp.length <= goal) {
            int oldLength = cachedSummedXp.length;
            // Filled in a copy that replaces the cache only when complete, so an invalid level
            // leaves no zero slots behind.
            long[] grown = Arrays.copyOf(cachedSummedXp, goal + 1);
            // Filling resumes at the last filled index. With oldLength 3, the first step sets
            // grown[3] = grown[2] + f(2).
            for (int level = oldLength - 1; level < goal; level++) {
                // Textual substitution again, so the per-level expression sees level as a literal
                // number.
                String expr = levelExpression.replace("level", String.valueOf(level));
                double required = evalMath(expr);
                // Rejecting NaN, infinity, negative values and values above Long.MAX_VALUE throws
                // out through evalFormula's try block, which turns the exception into -1.
                if (!Double.isFinite(required) || required < 0 || required > Long.MAX_VALUE) {
                    throw new IllegalArgumentException("Invalid summed XP formula");
                }
                // The tiny offset keeps a value such as 2.9999999999 from flooring to 2; it
                // becomes 3 instead.
                long levelXp = (long) Math.floor(required + 1.0E-9D);
                // Math.addExact throws on overflow, which also ends as -1.
                grown[level + 1] = Math.addExact(grown[level], levelXp);
            }
            cachedSummedXp = grown;
        }

        // Difference of two prefix sums. Both indices are inside the array, because current ≤ goal
        // and the array was grown past goal.
        return cachedSummedXp[goal] - cachedSummedXp[current];
    }

    /** Minimal recursive-descent expression evaluator supporting + - * / ^ and parentheses. */
    private static double evalMath(String expr) {
        // An anonymous object holds the cursor pos and the current character ch, shared by the
        // nested parse methods. ch is -1 once past the end.
        return new Object() {
            int pos = -1;
            int ch;

            void nextChar() { ch = (++pos < expr.length()) ? expr.charAt(pos) : -1; }

            // Skips spaces before testing, even when the test then fails. This is how spaces
            // between tokens are ignored.
            boolean eat(int charToEat) {
                while (ch == ' ') nextChar();
                if (ch == charToEat) { nextChar(); return true; }
                return false;
            }

            // Anything left unread after a full expression, such as "2 3", is an error.
            double parse() {
                nextChar();
                double x = parseExpression();
                if (pos < expr.length()) throw new RuntimeException("Unexpected: " + (char) ch);
                return x;
            }

            // Lowest precedence: + and - fold left to right, so 8 - 3 - 2 = 3.
            double parseExpression() {
                double x = parseTerm();
                while (true) {
                    if      (eat('+')) x += parseTerm();
                    else if (eat('-')) x -= parseTerm();
                    else return x;
                }
            }

            // * and / bind tighter and also fold left, so 8 / 4 / 2 = 1. Division by zero gives
            // infinity rather than an error.
            double parseTerm() {
                double x = parseFactor();
                while (true) {
                    if      (eat('*')) x *= parseFactor();
                    else if (eat('/')) x /= parseFactor();
                    else return x;
                }
            }

            // A unary sign applies to a whole factor including its power, so -2^2 is -(2^2) = -4.
            // The exponent is parsed as another factor, so ^ groups to the right: 2^3^2 = 2^9 =
            // 512.
            double parseFactor() {
                if (eat('+')) return parseFactor();
                if (eat('-')) return -parseFactor();
                double x;
                int startPos = pos;
                if (eat('(')) {
                    x = parseExpression();
                    // A missing closing parenthesis is not reported: "(1 + 2" evaluates to 3.
                    eat(')');
                } else if ((ch >= '0' && ch <= '9') || ch == '.') {
                    while ((ch >= '0' && ch <= '9') || ch == '.') nextChar();
                    x = Double.parseDouble(expr.substring(startPos, pos));
                } else {
                    // Letters, including a leftover variable name, end up here.
                    throw new RuntimeException("Unexpected: " + (char) ch);
                }
                if (eat('^')) x = Math.pow(x, parseFactor());
                return x;
            }
        }.parse();
    }

    // -------------------------------------------------------------------------
    // Actions
    // -------------------------------------------------------------------------

    private void runMcMMOCalc(class_310 client) {
        // The execute key's action is handled in McMMOXpDebugHud; this method only forwards the
        // client.
        McMMOXpDebugHud.runConfiguredMcMMOCalc(client);
    }

    /**
     * The formula is checked first, so an invalid formula always produces the error message and
     * nothing is copied, even when McMMOXpDebugHud has a last result of its own.
     */
    private void copyResult(class_310 client) {
        if (client.field_1724 == null) return;

        int  current    = defaultCurrentLvl;
        int  goal       = defaultGoalLvl;
        long xpNeeded   = evalFormula(xpFormula, current, goal);

        if (xpNeeded < 0) {
            client.field_1724.method_7353(class_2561.method_43471("mcmmo-handler.chat.invalid_xp_formula"), false);
            return;
        }

        // A true return means McMMOXpDebugHud handled the copy. The result for the default levels
        // below is used only otherwise.
        if (McMMOXpDebugHud.copyLastCalcToClipboard(client)) return;

        // Formatted through class_1074.method_4662 with the current level, goal level and
        // formatted XP, then handed to field_1774.method_1455.
        String result = class_1074.method_4662(
                "mcmmo-handler.chat.calc_result",
                current, goal, McMMOXpDebugHud.formatConfiguredNumber(xpNeeded)
        );

        client.field_1774.method_1455(result);
        client.field_1724.method_7353(class_2561.method_43471("mcmmo-handler.chat.result_copied"), false);
    }

    // -------------------------------------------------------------------------
    // Config screen
    // -------------------------------------------------------------------------

    private class_437 buildConfigScreen(class_437 parent) {
        // Reloads and applies the file each time the screen opens, so live values that were never
        // saved are replaced by the file's values here.
        Root root = loadConfig();
        if (root == null) {
            class_310.method_1551().field_1724.method_7353(
                    class_2561.method_43471("mcmmo-handler.chat.config_missing"), false
            );
            return parent;
        }
        applyConfig(root);

        ConfigBuilder      builder = ConfigBuilder.create()
                .setParentScreen(parent)
                .setTitle(class_2561.method_43471("mcmmo-handler.config.title"));
        ConfigEntryBuilder eb = builder.entryBuilder();

        // Each tab becomes a category and each entry a widget. Entry types other than the six
        // handled below produce no widget.
        for (Tab tab : root.tabs) {
            ConfigCategory category = builder.getOrCreateCategory(labelComponent(tab.name));

            for (Entry entry : tab.entries) {
                // Reset buttons use the built-in default, while each widget's initial value comes
                // from the live field.
                String builtInDefault = builtInDefaultValue(entry);
                switch (entry.type) {
                    case "int" -> category.addEntry(
                            eb.startIntSlider(labelComponent(entry.label), getInt(entry.key), entry.min, entry.max)
                                    .setDefaultValue(parseInt(builtInDefault, getInt(entry.key)))
                                    .setTooltip(tooltipComponents(entry))
                                    .setSaveConsumer(val -> { setInt(entry.key, val); entry.defaultValue = String.valueOf(val); })
                                    .build()
                    );
                    case "bool" -> category.addEntry(
                            eb.startBooleanToggle(labelComponent(entry.label), getBool(entry.key))
                                    .setDefaultValue(Boolean.parseBoolean(builtInDefault))
                                    .setTooltip(tooltipComponents(entry))
                                    .setSaveConsumer(val -> { setBool(entry.key, val); entry.defaultValue = String.valueOf(val); })
                                    .build()
                    );
                    case "string" -> category.addEntry(
                            eb.startStrField(labelComponent(entry.label), getString(entry.key))
                                    .setDefaultValue(builtInDefault)
                                    .setTooltip(tooltipComponents(entry))
                                    .setSaveConsumer(val -> { setString(entry.key, val); entry.defaultValue = val; })
                                    .build()
                    );
                    case "color" -> category.addEntry(
                            eb.startStrField(labelComponent(entry.label), getString(entry.key))
                                    .setDefaultValue(builtInDefault)
                                    .setTooltip(tooltipComponents(entry))
                                    .setSaveConsumer(val -> {
                                        // An invalid colour falls back to the built-in default,
                                        // not to the previous value.
                                        String color = normalizeColorHex(val, builtInDefault);
                                        setString(entry.key, color);
                                        entry.defaultValue = color;
                                    })
                                    .build()
                    );
                    case "keybind" -> {
                        int current = getInt(entry.key);
                        int def = parseKeybind(builtInDefault);
                        // An unbound keybind (0) is set to its built-in default before the field
                        // is shown.
                        if (current == 0) {
                            setInt(entry.key, def);
                            current = def;
                        }
                        category.addEntry(
                                eb.startModifierKeyCodeField(labelComponent(entry.label),
                                                keybindToModifierKeyCode(current))
                                        .setAllowMouse(false)
                                        .setAllowModifiers(true)
                                        .setDefaultValue(keybindToModifierKeyCode(def))
                                        .setTooltip(tooltipComponents(entry))
                                        .setModifierSaveConsumer(val -> {
                                            int code = modifierKeyCodeToKeybind(val);
                                            if (code == 0) code = def;
                                            setInt(entry.key, code);
                                            // Stored back as a name such as "CTRL+[" rather than
                                            // as the packed int.
                                            entry.defaultValue = keybindToString(code);
                                        })
                                        .build()
                        );
                    }
                    case "text" -> category.addEntry(
                            eb.startTextDescription(labelComponent(entry.label))
                                    .setTooltip(labelComponent(entry.description))
                                    .setColor(-1)
                                    .build()
                    );
                }
            }
        }

        // Saves the same root the widgets edit, including its hudLayout and hudColors as they were
        // read when the screen opened.
        builder.setSavingRunnable(() -> saveConfig(root));
        return builder.build();
    }

    /**
     * Two tooltip lines: the description, then a Performance line coloured by performanceRating.
     */
    private static class_2561[] tooltipComponents(Entry entry) {
        class_2561 description = labelComponent(entry.description);
        PerformanceRating rating = performanceRating(entry);
        class_2561 performance = class_2561.method_43470("Performance: ")
                .method_10852(class_2561.method_43470(rating.label()).method_27692(rating.color()));
        return new class_2561[] { description, performance };
    }

    /**
     * Builds the whole default tree on each call, which means once per entry while the screen is
     * built. An entry absent from the defaults falls back to its own stored value.
     */
    private static String builtInDefaultValue(Entry entry) {
        Root defaults = defaultConfig();
        Entry found = findEntry(defaults, entry);
        return found != null && found.defaultValue != null ? found.defaultValue : entry.defaultValue;
    }

    /**
     * Accepts six or eight hex digits in any case, with or without a leading #; six digits get FF
     * put in front. Example: " abc123 " gives "#FFABC123". Anything else, including null, returns
     * the fallback without normalizing it.
     */
    private static String normalizeColorHex(String value, String fallback) {
        String color = value == null ? "" : value.trim();
        if (color.startsWith("#")) color = color.substring(1);
        if (!color.matches("(?i)[0-9a-f]{6}|[0-9a-f]{8}")) return fallback;
        if (color.length() == 6) color = "FF" + color;
        return "#" + color.toUpperCase(Locale.ROOT);
    }

    /**
     * Fixed table by key: one key rates High, ten rate Medium, and every other key rates Low.
     */
    private static PerformanceRating performanceRating(Entry entry) {
        String key = entry.key == null ? "" : entry.key;
        return switch (key) {
            case "saveServerData" -> new PerformanceRating("High", class_124.field_1061);
            case "partyInfoRepeat", "partyShareRange", "partyHud", "rainNotify",
                    "autoLearnXpFormula", "showAvgXpPerHour",
                    "sessionXpSummary", "sessionContinueThroughDisconnect",
                    "abilityCooldownOverlays", "maxSkillXpBars" -> new PerformanceRating("Medium", class_124.field_1054);
            default -> new PerformanceRating("Low", class_124.field_1060);
        };
    }

    @Environment(EnvType.CLIENT)
    private record PerformanceRating(String label, class_124 color) { }

    // -------------------------------------------------------------------------
    // Typed getters/setters
    // -------------------------------------------------------------------------

    private static int getIntValue(String key) {
        // Unknown keys read as 0, which the keybind code treats as unbound.
        return switch (key) {
            case "defaultCurrentLvl" -> defaultCurrentLvl;
            case "defaultGoalLvl" -> defaultGoalLvl;
            case "executeKey" -> executeKey;
            case "copyKey" -> copyKey;
            case "pauseXpPerHourKey" -> pauseXpPerHourKey;
            case "sessionInactivitySeconds" -> sessionInactivitySeconds;
            case "partyShareRange" -> partyShareRange;
            case "maxSkillXpBars" -> maxSkillXpBars;
            case "xpBarsFadeSeconds" -> xpBarsFadeSeconds;
            case "partyHudOffsetX" -> partyHudOffsetX;
            case "partyHudOffsetY" -> partyHudOffsetY;
            case "xpBarsOffsetX" -> xpBarsOffsetX;
            case "xpBarsOffsetY" -> xpBarsOffsetY;
            case "abilityCooldownOffsetX" -> abilityCooldownOffsetX;
            case "abilityCooldownOffsetY" -> abilityCooldownOffsetY;
            case "goalHudOffsetX" -> goalHudOffsetX;
            case "goalHudOffsetY" -> goalHudOffsetY;
            case "warningAlertVolume" -> warningAlertVolume;
            case "fishingApproachSeconds" -> fishingApproachSeconds;
            default -> 0;
        };
    }

    private int getInt(String key) { return getIntValue(key); }

    /**
     * Unknown keys are ignored. Only warningAlertVolume and fishingApproachSeconds are clamped;
     * all other values, including out-of-range values from the file, are stored as given.
     */
    private static void setIntValue(String key, int value) {
        switch (key) {
            case "defaultCurrentLvl" -> defaultCurrentLvl = value;
            case "defaultGoalLvl" -> defaultGoalLvl = value;
            case "executeKey" -> executeKey = value;
            case "copyKey" -> copyKey = value;
            case "pauseXpPerHourKey" -> pauseXpPerHourKey = value;
            case "sessionInactivitySeconds" -> sessionInactivitySeconds = value;
            case "partyShareRange" -> partyShareRange = value;
            case "maxSkillXpBars" -> maxSkillXpBars = value;
            case "xpBarsFadeSeconds" -> xpBarsFadeSeconds = value;
            case "partyHudOffsetX" -> partyHudOffsetX = value;
            case "partyHudOffsetY" -> partyHudOffsetY = value;
            case "xpBarsOffsetX" -> xpBarsOffsetX = value;
            case "xpBarsOffsetY" -> xpBarsOffsetY = value;
            case "abilityCooldownOffsetX" -> abilityCooldownOffsetX = value;
            case "abilityCooldownOffsetY" -> abilityCooldownOffsetY = value;
            case "goalHudOffsetX" -> goalHudOffsetX = value;
            case "goalHudOffsetY" -> goalHudOffsetY = value;
            case "warningAlertVolume" -> warningAlertVolume = Math.max(0, Math.min(100, value));
            case "fishingApproachSeconds" -> fishingApproachSeconds = Math.max(0, Math.min(5, value));
        }
    }

    private void setInt(String key, int value) { setIntValue(key, value); }

    /**
     * Unknown keys read as false.
     */
    private static boolean getBoolValue(String key) {
        return switch (key) {
            case "showHotbarXpGain" -> showHotbarXpGain;
            case "showAvgXpPerHour" -> showAvgXpPerHour;
            case "hideDeveloperChat" -> hideDeveloperChat;
            case "simplifyLargeNumbers" -> simplifyLargeNumbers;
            case "presenceFinder" -> presenceFinder;
            case "boatFishingWarning" -> boatFishingWarning;
            case "fishingSenseWarning" -> fishingSenseWarning;
            case "miningVision" -> miningVision;
            case "abilityCooldownOverlays" -> abilityCooldownOverlays;
            case "partyInfo" -> partyInfo;
            case "partyInfoRepeat" -> partyInfoRepeat;
            case "partyHud" -> partyHud;
            case "rainNotify" -> rainNotify;
            case "sessionXpSummary" -> sessionXpSummary;
            case "sessionContinueThroughDisconnect" -> sessionContinueThroughDisconnect;
            case "sessionSummaryChime" -> sessionSummaryChime;
            case "autoGgMilestones" -> autoGgMilestones;
            case "delayAutoGgWhileIdle" -> delayAutoGgWhileIdle;
            case "autoDebugMode" -> autoDebugMode;
            case "archeryCursor" -> archeryCursor;
            case "castDetails" -> castDetails;
            case "accurateFishingCountdown" -> accurateFishingCountdown;
            case "redFishingLine" -> redFishingLine;
            case "mobCount" -> mobCount;
            case "autoLearnXpFormula" -> autoLearnXpFormula;
            case "saveServerData" -> saveServerData;
            case "learnRepairXpValues" -> learnRepairXpValues;
            case "repairXpTooltips" -> repairXpTooltips;
            case "dogStatusIndicators" -> dogStatusIndicators;
            default -> false;
        };
    }

    private boolean getBool(String key) { return getBoolValue(key); }

    private static void setBoolValue(String key, boolean value) {
        switch (key) {
            case "showHotbarXpGain" -> showHotbarXpGain = value;
            case "showAvgXpPerHour" -> showAvgXpPerHour = value;
            case "hideDeveloperChat" -> hideDeveloperChat = value;
            case "simplifyLargeNumbers" -> simplifyLargeNumbers = value;
            case "presenceFinder" -> presenceFinder = value;
            case "boatFishingWarning" -> boatFishingWarning = value;
            case "fishingSenseWarning" -> fishingSenseWarning = value;
            case "miningVision" -> miningVision = value;
            case "abilityCooldownOverlays" -> abilityCooldownOverlays = value;
            case "partyInfo" -> partyInfo = value;
            case "partyInfoRepeat" -> partyInfoRepeat = value;
            case "partyHud" -> partyHud = value;
            case "rainNotify" -> rainNotify = value;
            case "sessionXpSummary" -> sessionXpSummary = value;
            case "sessionContinueThroughDisconnect" -> sessionContinueThroughDisconnect = value;
            case "sessionSummaryChime" -> sessionSummaryChime = value;
            case "autoGgMilestones" -> autoGgMilestones = value;
            case "delayAutoGgWhileIdle" -> delayAutoGgWhileIdle = value;
            case "autoDebugMode" -> autoDebugMode = value;
            case "archeryCursor" -> archeryCursor = value;
            case "castDetails" -> castDetails = value;
            case "accurateFishingCountdown" -> accurateFishingCountdown = value;
            case "redFishingLine" -> redFishingLine = value;
            case "mobCount" -> mobCount = value;
            case "autoLearnXpFormula" -> autoLearnXpFormula = value;
            case "saveServerData" -> saveServerData = value;
            case "learnRepairXpValues" -> learnRepairXpValues = value;
            case "repairXpTooltips" -> repairXpTooltips = value;
            case "dogStatusIndicators" -> dogStatusIndicators = value;
        }
    }

    private void setBool(String key, boolean value) { setBoolValue(key, value); }

    /**
     * Unknown keys read as an empty string, which getConfigStringValue passes on to its caller.
     */
    private static String getStringValue(String key) {
        return switch (key) {
            case "xpFormula" -> xpFormula;
            case "partyHudBackgroundColor" -> partyHudBackgroundColor;
            case "partyHudBorderColor" -> partyHudBorderColor;
            case "partyHudTitleColor" -> partyHudTitleColor;
            case "partyHudTextColor" -> partyHudTextColor;
            case "xpBarsBackgroundColor" -> xpBarsBackgroundColor;
            case "xpBarsBorderColor" -> xpBarsBorderColor;
            case "xpBarsFillColor" -> xpBarsFillColor;
            case "xpBarsTextColor" -> xpBarsTextColor;
            case "abilityCooldownTextColor" -> abilityCooldownTextColor;
            case "goalHudBackgroundColor" -> goalHudBackgroundColor;
            case "goalHudBorderColor" -> goalHudBorderColor;
            case "goalHudFillColor" -> goalHudFillColor;
            case "goalHudTextColor" -> goalHudTextColor;
            case "dogStatusItem" -> dogStatusItem;
            default -> "";
        };
    }

    private String getString(String key) { return getStringValue(key); }

    /**
     * Values are stored as given. Colour normalization happens in applyHudColors and in the colour
     * save consumer, not here.
     */
    private static void setStringValue(String key, String value) {
        switch (key) {
            case "xpFormula" -> xpFormula = value;
            case "partyHudBackgroundColor" -> partyHudBackgroundColor = value;
            case "partyHudBorderColor" -> partyHudBorderColor = value;
            case "partyHudTitleColor" -> partyHudTitleColor = value;
            case "partyHudTextColor" -> partyHudTextColor = value;
            case "xpBarsBackgroundColor" -> xpBarsBackgroundColor = value;
            case "xpBarsBorderColor" -> xpBarsBorderColor = value;
            case "xpBarsFillColor" -> xpBarsFillColor = value;
            case "xpBarsTextColor" -> xpBarsTextColor = value;
            case "abilityCooldownTextColor" -> abilityCooldownTextColor = value;
            case "goalHudBackgroundColor" -> goalHudBackgroundColor = value;
            case "goalHudBorderColor" -> goalHudBorderColor = value;
            case "goalHudFillColor" -> goalHudFillColor = value;
            case "goalHudTextColor" -> goalHudTextColor = value;
            case "dogStatusItem" -> dogStatusItem = value;
        }
    }

    private void setString(String key, String value) { setStringValue(key, value); }
}
