/*
 * Exercises the key bindings, the settings screen and the HUD layout screen through one booted
 * game. The tests run in a fixed order because each leaves state the next one reads: the restored
 * formula, default levels 5 to 50, the Ctrl+K execute key and the moved party box. Screen output
 * is a text list of drawn items, and click() and value() find labels in it by regex and act on
 * their coordinates. file(), entry(), stored() and store() read and edit the config with Gson, so
 * each test checks both live behaviour and what is written.
 */
package name.modid.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Jobs 6, 8, 9, 10 and 11 (keys and the settings and HUD layout screens), with keybind text and
 * colour normalizing. One game for the class, so the tests run in order and build on each other.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class KeyAndScreenJobsTest extends GameTest {
    /**
     * The built-in formula text. Its length gives the number of backspaces that clear the field.
     */
    static final String FORMULA = "(goal - current) * (1000 * (current + goal - 1) + 11300)";

    @BeforeAll
    static void start() {
        boot();
        play("join play.example.net");
    }

    /** A failed test leaves no screen open for the next. */
    @AfterEach
    void closeScreens() {
        // Presses escape at most three times and stops as soon as field_1755 is null.
        for (int i = 0; i < 3 && game.client().field_1755 != null; i++) play("press escape");
    }

    static Path configFile() {
        return runDir.resolve("config/modid_config.json");
    }

    static JsonObject file() {
        try {
            // Parses the file again on every call, so it reflects the latest save.
            return JsonParser.parseString(Files.readString(configFile())).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The entry of that key in the file (first tab holding it), or null. */
    static JsonObject entry(JsonObject root, String key) {
        for (JsonElement tab : root.getAsJsonArray("tabs")) {
            for (JsonElement entry : tab.getAsJsonObject().getAsJsonArray("entries")) {
                JsonElement k = entry.getAsJsonObject().get("key");
                // Entries without a key are skipped, and only the first match across all tabs is
                // returned.
                if (k != null && k.getAsString().equals(key)) return entry.getAsJsonObject();
            }
        }
        return null;
    }

    static String stored(String key) {
        // Needs an entry with that key, since entry() returns null otherwise.
        return entry(file(), key).get("defaultValue").getAsString();
    }

    /** Edits the file by hand, as a player may. */
    static void store(String key, String value) throws IOException {
        JsonObject root = file();
        entry(root, key).addProperty("defaultValue", value);
        // Writes the whole tree back in compact form, replacing the file.
        Files.writeString(configFile(), root.toString());
    }

    /** Clicks the middle of the last text drawn on the open screen that reads exactly label. */
    static String click(String label, String... button) {
        // Each screen line reads text x1,y1 x2,y2 #colour label. The label must end the line, so a
        // longer label that starts with it does not match.
        Matcher m = Pattern.compile("text (-?\\d+),(-?\\d+) (-?\\d+),(-?\\d+) #\\w{8} " + Pattern.quote(label) + "$",
                Pattern.MULTILINE).matcher(play("screen"));
        String at = null;
        // The last match wins. Its centre is the integer midpoint of the box; for example, 10,20
        // to 31,30 gives 20 25.
        while (m.find()) {
            at = (Integer.parseInt(m.group(1)) + Integer.parseInt(m.group(3))) / 2 + " "
                    + (Integer.parseInt(m.group(2)) + Integer.parseInt(m.group(4))) / 2;
        }
        assertTrue(at != null, "no '" + label + "' on screen");
        // An optional button, such as right, is appended to the click line.
        return play("click " + at + (button.length > 0 ? " " + button[0] : ""));
    }

    /** The value shown at x 200 in the settings screen row labelled label. */
    static String value(String label) {
        // The label cell at x 10 and the value cell at x 200 must be consecutive draw lines on the
        // same y, which the backreference enforces.
        Matcher m = Pattern.compile("text 10,(\\d+) \\S+ #\\w{8} " + Pattern.quote(label) + "\n\\[draw] text 200,\\1 \\S+ #\\w{8} (.*)")
                .matcher(play("screen"));
        assertTrue(m.find(), "no row " + label);
        return m.group(2);
    }

    static String repeat(String line, int times) {
        // Each copy of the line is played as a separate action.
        return play((line + "\n").repeat(times).split("\n"));
    }

    static String gainMiningXp(int xp) {
        // Four chat lines in the debug format report one Mining gain of xp.
        return play("chat Mining XP Gained", "chat Incoming Raw XP: " + xp,
                "chat [DEBUG] XP Perk Multiplier = 1.0", "chat Final Raw XP: " + xp);
    }

    @Test
    @Order(1)
    void copyKeyCopiesLastOrDefaultResultUnlessFormulaInvalid() {
        // Before any calculation, the copy key copies the result for the default levels 0 to 100.
        String out = play("tick", "key ]");
        assertTrue(out.contains("[chat] Copied result to clipboard!")
                && out.contains("[clipboard] [McMMO Calc] XP needed from level 0 to 100: 11m XP"), out);

        out = play("/mcmmocalc 10 20", "tick", "key ]");
        assertTrue(out.contains("[chat] Copied last calculator result to clipboard!")
                && out.contains("[clipboard] [McMMO Calc] XP needed from level 10 to 20: 403k XP"), out);

        play("key j");
        click("XP Formula");
        // One backspace per character empties the field before the invalid formula is typed.
        repeat("press backspace", FORMULA.length());
        play("type goal *");
        click("Save");
        assertEquals("goal *", stored("xpFormula"));
        out = play("tick", "key ]");
        // With the saved formula invalid, the copy key reports it and copies nothing.
        assertTrue(out.contains("[chat] Invalid XP formula!") && !out.contains("Copied"), out);

        // The row's Reset brings back the built-in formula.
        play("key j", "click 320 70");
        click("Save");
        // Saving after the reset writes the built-in formula back, which the later tests rely on.
        assertEquals(FORMULA, stored("xpFormula"));
    }

    @Test
    @Order(2)
    void executeKeyRunsCalculatorWithDefaultLevelsAndCopies() {
        // Runs the calculator with the default levels, then prints and copies the same text.
        String out = play("tick", "key [");
        assertTrue(out.contains("[chat] [McMMO Calc] XP needed from level 0 to 100: 11m XP")
                && out.contains("[clipboard] [McMMO Calc] XP needed from level 0 to 100: 11m XP"), out);
    }

    @Test
    @Order(3)
    void pauseKeyFreezesXpPerHour() {
        // One counted gain of 100 XP reads as 6k per hour.
        assertTrue(gainMiningXp(100).contains("[overlay] [Mining | 100] [Avg/hr | 6k]"));
        assertTrue(play("key \\").contains("[overlay] [XP/hr paused]"));
        String out = gainMiningXp(100);
        // The average stays at 6k while paused.
        assertTrue(out.contains("[Avg/hr | 6k] [Paused]"), "a paused gain is not counted: " + out);
        assertTrue(play("key \\").contains("[overlay] [XP/hr resumed]"));
        out = gainMiningXp(100);
        // After resuming, a second counted gain doubles the average to 12k.
        assertTrue(out.contains("[Avg/hr | 12k]") && !out.contains("Paused"), out);
    }

    @Test
    @Order(4)
    void settingsScreenSetsLiveSettingsAndWritesFile() {
        assertEquals("100", stored("defaultGoalLvl"), "defaults written at start");
        assertTrue(play("key j").contains("[screen] opened ClothConfigScreen"));
        click("Default Current Level");
        // One backspace removes the default 0, and enter confirms the 5.
        play("press backspace", "type 5", "press enter");
        click("Default Goal Level");
        // Three backspaces remove the 100.
        repeat("press backspace", 3);
        play("type 50");
        click("Session");
        click("Sessions");
        assertEquals("Yes", value("Sessions"));
        // Save closes the screen and writes the file, which the next lines check.
        assertTrue(click("Save").contains("[screen] closed"));

        assertEquals("5", stored("defaultCurrentLvl"));
        assertEquals("50", stored("defaultGoalLvl"));
        assertEquals("true", stored("sessionXpSummary"));
        String out = play("/mcmmocalc");
        // The new defaults reach /mcmmocalc with no restart.
        assertTrue(out.contains("XP needed from level 5 to 50"), out);
    }

    @Test
    @Order(5)
    void keybindTextRoundTripsThroughScreenAndFile() throws IOException {
        play("key j");
        click("Execute");
        // The key pressed while the Execute row is selected becomes its binding.
        play("key ctrl+k");
        assertEquals("Ctrl + K", value("Execute"));
        click("Save");
        assertEquals("CTRL+K", stored("executeKey"));
        // The modifiers must match, so K alone does nothing.
        assertFalse(play("tick", "key k").contains("McMMO Calc"), "K without Ctrl must not run the calculator");
        assertTrue(play("key ctrl+k").contains("[McMMO Calc] XP needed from level 5 to 50"));

        // Hand-written text: spaces, lower case and any modifier order; an unknown key unbinds,
        // and the screen then offers the built-in key.
        store("executeKey", " alt + shift + f3 ");
        // An unknown key name leaves the copy binding unbound.
        store("copyKey", "ctrl+foo");
        play("key j");
        // Modifiers show in a fixed order, however they were written.
        assertEquals("Shift + Alt + #292", value("Execute"));
        assertEquals("]", value("Copy"));
        click("Save");
        // Saving writes upper-case key text with the same modifier order, and the built-in ] for
        // the unbound key.
        assertEquals("SHIFT+ALT+F3", stored("executeKey"));
        assertEquals("]", stored("copyKey"));
    }

    @Test
    @Order(6)
    void hudLayoutScreenMovesAndRecoloursHud() {
        assertTrue(play("key h").contains("[screen] opened McMMOHudLayoutScreen"));
        // Grab the party box and pull it past the top-left corner: it stops at 0,0.
        play("click 400 220", "drag -50 -50", "release");
        // A right click opens the box's menu, and Title picks its title colour.
        click("Party HUD", "right");
        click("Title");
        // Eight backspaces clear an eight-digit colour text.
        repeat("press backspace", 8);
        play("type 8000ff");
        // Six digits get an opaque FF alpha.
        assertTrue(play("screen").contains("fill 78,78 140,140 #FF8000FF"), "six typed digits read as opaque");
        play("type 00");
        // Eight digits read as alpha followed by RGB.
        assertTrue(play("screen").contains("text 169,191 223,200 #FFFFFFFF #8000FF00"), "two more digits give ARGB");
        click("Done");
        assertTrue(play("press escape").contains("[screen] closed"));

        JsonObject root = file();
        // The file stores the clamped position as offsets -322 and -187, not as 0,0.
        assertEquals(-322, root.getAsJsonObject("hudLayout").get("partyHudOffsetX").getAsInt());
        assertEquals(-187, root.getAsJsonObject("hudLayout").get("partyHudOffsetY").getAsInt());
        assertEquals("#8000FF00", root.getAsJsonObject("hudColors").get("partyHudTitleColor").getAsString());
        String hud = play("hud");
        // The HUD draws the party box at 0,0 with the new title colour.
        assertTrue(hud.contains("[hud] fill 0,0 152,48 #DD1B1D1F") && hud.contains("#8000FF00 Party"), hud);
    }

    @Test
    @Order(7)
    void colourPickerAndResets() {
        play("key h");
        // Sliders: R at the track's start, A at its middle.
        click("XP Bars", "right");
        click("Fill");
        // Two slider clicks, each followed by a release, set R to its start and A to its middle.
        play("click 164 85", "release", "click 278 166", "release");
        assertTrue(play("screen").contains("#8000E5E5"));
        click("Done");
        // Done applies the picked colour to the XP bars fill on screen.
        assertTrue(play("screen").contains("[draw] fill 140,199 340,201 #8000E5E5"));
        // The colour is written to hudColors as well.
        assertEquals("#8000E5E5", file().getAsJsonObject("hudColors").get("xpBarsFillColor").getAsString());

        // Cancel keeps the stored colour; the picker's Reset takes the built-in one on Done.
        click("XP Bars", "right");
        click("Border");
        play("press backspace", "type 0");
        assertTrue(play("screen").contains("#FF8A8A80"));
        // Cancel drops the typed border change.
        click("Cancel");
        click("XP Bars", "right");
        click("Fill");
        click("Reset");
        click("Done");
        play("click 470 260");
        String screen = play("screen");
        // After the cancel and the reset, the border and fill match their built-in values.
        assertTrue(screen.contains("border 135,174 345,204 #FF8A8A8A")
                && screen.contains("fill 140,199 340,201 #CC00E5E5"), screen);

        // Menu rows: Reset Position and Reset Colours of the moved, recoloured party box.
        click("Party HUD", "right");
        click("Reset Position");
        click("Party HUD", "right");
        click("Reset Colors");
        // Reset Colors returns the label to its built-in colour.
        assertTrue(play("screen").contains("text 371,192 425,201 #FFFFFF55 Party HUD"));
        // Reset Position writes a zero offset.
        assertEquals(0, file().getAsJsonObject("hudLayout").get("partyHudOffsetX").getAsInt());

        // Reset All puts a dragged box back.
        play("click 240 185", "drag 240 100", "release");
        // Dragging from y 185 to y 100 moves the box 85 up: 174 - 85 = 89 and 204 - 85 = 119.
        assertTrue(play("screen").contains("fill 135,89 345,119"));
        play("click 420 15");
        // The click at 420 15 was Reset All, which returns the box to its built-in place.
        assertTrue(play("screen").contains("fill 135,174 345,204"));
        assertEquals(0, file().getAsJsonObject("hudLayout").get("xpBarsOffsetY").getAsInt());
        play("press escape");
    }

    @Test
    @Order(8)
    void hudColoursFromFileAreNormalized() throws IOException {
        JsonObject root = file();
        JsonObject colors = root.getAsJsonObject("hudColors");
        // Surrounding spaces, lower case, a missing # and a three-digit text each exercise a
        // normalizing rule.
        colors.addProperty("xpBarsBackgroundColor", " 1b1d1f ");
        colors.addProperty("xpBarsFillColor", "#cc00ff00");
        colors.addProperty("xpBarsBorderColor", "#abc");
        Files.writeString(configFile(), root.toString());

        // Opening the settings screen reloads and applies the file.
        play("key j", "press escape", "key h", "click 470 260");
        String screen = play("screen");
        assertTrue(screen.contains("fill 135,174 345,204 #FF1B1D1F"), "six digits gain opaque alpha: " + screen);
        assertTrue(screen.contains("fill 140,199 340,201 #CC00FF00"), screen);
        assertTrue(screen.contains("border 135,174 345,204 #FF8A8A8A"), "bad text keeps the colour: " + screen);
        play("press escape");
        colors = file().getAsJsonObject("hudColors");
        // The file is rewritten with normalized text, and the unreadable border is replaced by the
        // colour it kept.
        assertEquals("#FF1B1D1F", colors.get("xpBarsBackgroundColor").getAsString());
        assertEquals("#FF8A8A8A", colors.get("xpBarsBorderColor").getAsString());
    }
}
