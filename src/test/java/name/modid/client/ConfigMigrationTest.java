/*
 * Checks how an older config layout is upgraded. The old file is written into runDir before
 * boot(), so the first load has to merge and migrate it. The rewritten file is read back with Gson
 * to check tab names and order, moved entries, and the HUD offsets and colours now kept in their
 * own objects. The live calculator, the HUD and the layout screen are then checked, along with the
 * file the screens write again. Both tests share one game and one config file.
 */
package name.modid.client;

import static name.modid.client.KeyAndScreenJobsTest.click;
import static name.modid.client.KeyAndScreenJobsTest.file;
import static name.modid.client.KeyAndScreenJobsTest.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 31 from an older config layout written before the game starts. */
class ConfigMigrationTest extends GameTest {
    /**
     * In the current layout, tab names are translation keys. The test expects the file to list
     * them in this order.
     */
    static final String CALC = "mcmmo-handler.config.category.calculator", DEV = "mcmmo-handler.config.category.developer",
            QOL = "mcmmo-handler.config.category.qol", SESSION = "mcmmo-handler.config.category.session",
            PARTY = "mcmmo-handler.config.category.party";

    /** Plain tab names, HUD offsets and colours as entries, settings in the tabs they once had. */
    static final String OLD = """
            {"tabs": [
              {"name": "McMMO Calculator", "entries": [
                {"type": "int", "key": "defaultCurrentLvl", "defaultValue": "10"},
                {"type": "int", "key": "defaultGoalLvl", "defaultValue": "20"}]},
              {"name": "Developer", "entries": [
                {"type": "int", "key": "xpBarsOffsetX", "defaultValue": "12"},
                {"type": "int", "key": "xpBarsOffsetY", "defaultValue": "-5"},
                {"type": "color", "key": "xpBarsFillColor", "defaultValue": "cc00ff00"},
                {"type": "color", "key": "xpBarsBorderColor", "defaultValue": "#abc"},
                {"type": "keybind", "key": "pauseXpPerHourKey", "defaultValue": "P"}]},
              {"name": "QOL", "entries": [
                {"type": "bool", "key": "simplifyLargeNumbers", "defaultValue": "false"},
                {"type": "int", "key": "sessionInactivitySeconds", "defaultValue": "120"},
                {"type": "bool", "key": "partyHud", "defaultValue": "false"}]},
              {"name": "Session", "entries": [
                {"type": "bool", "key": "sessionXpSummary", "defaultValue": "true"}]},
              {"name": "Party", "entries": []},
              {"name": "Credits", "entries": [{"type": "text", "key": "creditsPlayers"}]}
            ]}
            """;

    @BeforeAll
    static void start() throws IOException {
        // The file must exist before boot(), because the mod reads the config on start.
        Files.createDirectories(runDir.resolve("config"));
        Files.writeString(runDir.resolve("config/modid_config.json"), OLD);
        boot();
        play("join play.example.net");
    }

    /**
     * Matches a tab by its exact name and returns null when no tab has it.
     */
    static JsonObject tab(JsonObject root, String name) {
        for (JsonElement tab : root.getAsJsonArray("tabs")) {
            if (tab.getAsJsonObject().get("name").getAsString().equals(name)) return tab.getAsJsonObject();
        }
        return null;
    }

    /** The stored value of key in that tab, or null when the tab lacks it. */
    static String stored(JsonObject root, String tabName, String key) {
        // The tab must exist, since tab() returns null for a missing one.
        for (JsonElement entry : tab(root, tabName).getAsJsonArray("entries")) {
            JsonObject e = entry.getAsJsonObject();
            // Entries without a key, such as text-only ones, are skipped.
            if (e.has("key") && e.get("key").getAsString().equals(key)) return e.get("defaultValue").getAsString();
        }
        return null;
    }

    @Test
    void olderLayoutIsMergedMigratedAppliedAndRewrittenByScreens() {
        JsonObject root = file();
        List<String> tabs = new ArrayList<>();
        root.getAsJsonArray("tabs").forEach(tab -> tabs.add(tab.getAsJsonObject().get("name").getAsString()));
        // Old tab names map to keys, tabs missing from the old file are appended, and Credits no
        // longer appears.
        assertEquals(List.of(CALC, DEV, QOL, SESSION, PARTY, "mcmmo-handler.config.category.commands",
                "mcmmo-handler.config.category.fishing", "mcmmo-handler.config.category.experimental"), tabs);
        // A value the player set survives the merge, while the label comes from the current
        // defaults.
        assertEquals("10", stored(root, CALC, "defaultCurrentLvl"));
        assertEquals("mcmmo-handler.config.default_current_level", tab(root, CALC).getAsJsonArray("entries")
                .get(0).getAsJsonObject().get("label").getAsString(), "labels refreshed from the defaults");
        // Offsets and colours left the entries for their own sections; unknown keys are gone.
        assertNull(stored(root, DEV, "xpBarsOffsetX"));
        assertNull(stored(root, DEV, "pauseXpPerHourKey"));
        // The offsets move unchanged. 12 and -5 shift the XP bars box from 135,174 to 147,169, as
        // the screen check below expects.
        assertEquals(12, root.getAsJsonObject("hudLayout").get("xpBarsOffsetX").getAsInt());
        assertEquals(-5, root.getAsJsonObject("hudLayout").get("xpBarsOffsetY").getAsInt());
        // Settings moved to their current tab keep what the player set.
        assertEquals("false", stored(root, PARTY, "partyHud"));
        assertEquals("120", stored(root, SESSION, "sessionInactivitySeconds"));
        assertEquals("true", stored(root, SESSION, "sessionXpSummary"));
        assertNull(stored(root, QOL, "partyHud"));
        assertNull(stored(root, QOL, "sessionInactivitySeconds"));

        // Live settings: levels and plain numbers for the calculator, no party HUD, the XP bars
        // box moved and in the normalized fill colour (the bad border text keeps the default).
        String out = play("/mcmmocalc");
        // Levels 10 and 20 give 10 * (1,000 * 29 + 11,300) = 403,000. It prints in full because
        // simplifyLargeNumbers is false.
        assertTrue(out.contains("XP needed from level 10 to 20: 403,000 XP"), out);
        assertFalse(play("hud").contains("Party"), "party HUD is off");
        play("key h", "click 470 260");
        String screen = play("screen");
        // cc00ff00 gains a # and upper case, and the unreadable border keeps #FF8A8A8A.
        assertTrue(screen.contains("fill 152,194 352,196 #CC00FF00") && screen.contains("border 147,169 357,199 #FF8A8A8A"), screen);
        play("press escape");
        // Closing the layout screen writes both colours back as normalized text.
        JsonObject colors = file().getAsJsonObject("hudColors");
        assertEquals("#CC00FF00", colors.get("xpBarsFillColor").getAsString());
        assertEquals("#FF8A8A8A", colors.get("xpBarsBorderColor").getAsString());
    }

    @Test
    void sessionsToggleSurvivesReloads() {
        // Two rounds of open and save show that the stored true reads as Yes each time and that
        // saving does not flip it.
        for (int reload = 0; reload < 2; reload++) {
            play("key j");
            click("Session");
            assertEquals("Yes", value("Sessions"), "reload " + reload);
            click("Save");
        }
        assertEquals("true", stored(file(), SESSION, "sessionXpSummary"));
    }
}
