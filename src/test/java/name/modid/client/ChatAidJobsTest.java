/*
 * Checks five chat-driven aids in one game joined once for the class: salvage lines hidden and
 * summed after a minute, an overfishing warning repeated until a far enough cast, the distance
 * multiplier drawn beside the crosshair, the bite time above the bobber, and developer lines
 * hidden while Hide Developer Chat is on. Elapsed time is faked by moving the mod's static
 * millisecond fields back. The tests undo what they turn on, such as the bobber, the boat and the
 * setting.
 */
package name.modid.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 20-24: salvage summary, overfishing warning, archery cursor, cast details, developer chat filter. */
class ChatAidJobsTest extends GameTest {
    @BeforeAll
    static void start() {
        // One boot and one join serve every test, whatever order JUnit runs them in.
        boot();
        play("join chat.example.net");
    }

    /** Moves one of the mod's own recorded wall-clock times back, instead of sleeping. */
    static void shiftBack(String field, long ms) throws ReflectiveOperationException {
        Field f = McMMOXpDebugHud.class.getDeclaredField(field);
        f.setAccessible(true);
        // Static fields take a null target, and the field must be a long.
        f.setLong(null, f.getLong(null) - ms);
    }

    static long count(String out, String part) {
        // Counts output lines containing the text, not repeats within one line.
        return out.lines().filter(line -> line.contains(part)).count();
    }

    @Test
    void job20SalvageLinesAreHiddenAndSummedAMinuteAfterTheFirst() throws Exception {
        String out = play("chat You were able to salvage 3 materials from Iron Sword.",
                "chat You were able to salvage 5 materials from Diamond Pickaxe.", "tick");
        assertTrue(out.contains("[hidden] You were able to salvage 3 materials from Iron Sword."), out);
        assertTrue(out.contains("[hidden] You were able to salvage 5 materials from Diamond Pickaxe."), out);
        // 58 s after the first line is short of the minute; 2 s more reaches it.
        shiftBack("salvageWindowStartedMs", 58_000L);
        out += play("tick");
        assertFalse(out.contains("[chat]"), "no summary before the minute is up:\n" + out);
        shiftBack("salvageWindowStartedMs", 2_000L);
        out = play("tick");
        // 3 + 5 = 8 materials, with Diamond Pickaxe listed first although Iron Sword came first.
        assertTrue(out.contains("[chat] You were able to salvage 8 materials from Diamond Pickaxe, Iron Sword in the past minute."), out);
        // A further minute posts nothing, so one window yields one summary.
        shiftBack("salvageWindowStartedMs", 60_000L);
        assertFalse(play("tick").contains("[chat]"), "the summary is posted once");
    }

    @Test
    void job21OverfishingWarnsEachSecondUntilACastLandsThreeBlocksAway() {
        String line = "This area is suffering from overfishing, cast your rod in a different spot for more fish. At least 3 blocks away.";
        String out = play("boat on", "cast 0 0 5 water", "chat " + line); // in a boat: no boat warning
        assertTrue(out.contains("[chat] " + line), out);
        assertTrue(out.contains("[title] OVERFISHING") && out.contains("[subtitle] Move at least 3 blocks away"), out);
        // The first warning plays exactly one pling, at volume 0.70.
        assertEquals(1, count(out, "[sound] minecraft:block.note_block.pling volume 0.70"), out);
        // A cast 1 block from the first, 1.2 s later, still draws at least one more title and
        // sound.
        out = play("cast 1 0 5 water", "wait 1.2");
        assertTrue(count(out, "[title] OVERFISHING") >= 1 && count(out, "[sound]") >= 1,
                "a cast 1 block away keeps the warning repeating:\n" + out);
        out = play("cast 3 0 5 water", "wait 1.5");
        assertFalse(out.contains("[title]") || out.contains("[sound]"), "a cast 3 blocks away ends the warning:\n" + out);
        play("cast off", "boat off");
    }

    @Test
    void job22DistanceMultiplierShowsRightOfTheCrosshairFor3Point5Seconds() throws Exception {
        // All three combat lines are hidden, and the multiplier is drawn rounded, 2.456 to 2.46x.
        String out = play("chat Distance Multiplier: 2.456", "chat Force Multiplier: 1.2", "chat Initial Damage: 7.5");
        assertEquals(3, count(out, "[hidden]"), out);
        String hud = play("hud");
        String label = hud.lines().filter(l -> l.endsWith(" 2.46x")).findFirst().orElse("");
        assertTrue(label.startsWith("[hud] text "), hud);
        int x = Integer.parseInt(label.split("[ ,]")[2]);
        int y = Integer.parseInt(label.split("[ ,]")[3]);
        // The label's first corner must lie right of x 240 and below y 135, which this check takes
        // as the crosshair position.
        assertTrue(x > 240 && y > 135, "drawn right of and just below the crosshair: " + label);
        shiftBack("archeryCursorUntilMs", 3_500L);
        assertFalse(play("hud").contains("2.46x"), "gone after 3.5 s");
    }

    @Test
    void job23WaitTickLinesAreHiddenAndTheBiteTimeIsDrawnAboveTheBobber() {
        // A cast with no water word leaves the bobber out of water; the bare "chat" sends the
        // blank spacer, hidden with the four wait-tick lines.
        String out = play("cast 0 0.5 6", "chat Original Max Wait Ticks: 600", "chat Current Max Wait Ticks: 300",
                "chat Current Min Wait Ticks: 100", "chat", "chat MIN TICK REDUCTION: 20");
        assertEquals(5, count(out, "[hidden]"), "the wait-tick lines and the blank spacer are hidden:\n" + out);
        String hud = play("hud");
        // Min 100 and max 300 ticks average 200 ticks, which is 10.0 s at 20 ticks a second.
        assertTrue(hud.contains(" AVG BITE 10.0s"), "average of 100 and 300 ticks before the bobber lands:\n" + hud);
        play("cast 0 0.5 6 water");
        hud = play("hud");
        // Once in water, a line drawn at an x of 200 to 299 reads ~11.x or ~12.x s: 10 s plus the
        // 2 s approach, allowing for time that has passed.
        assertTrue(hud.matches("(?s).*\\[hud] text 2\\d\\d,\\d+ \\S+ \\S+ BITE ~1[12]\\.\\ds.*"),
                "countdown from 10 s + 2 s approach above the bobber:\n" + hud);
        play("cast off");
        assertFalse(play("hud").contains("BITE"), "nothing without a bobber");
    }

    @Test
    void job24DeveloperLinesHiddenWhileHideIsOnAndInspectReportsPassUntouched() {
        String[] debug = {"chat Raw Damage: 12", "chat Furnace fuel efficiency: 2x", "chat (mmodebug start of combat report)"};
        assertEquals(3, count(play(debug), "[hidden]"));
        // The same three clicks toggle the setting, so the second run turns hiding back on.
        play("key j", "click 130 25", "click 100 45", "click 20 10"); // Developer tab, Hide Developer Chat, Save
        assertEquals(3, count(play(debug), "[chat]"), "shown once Hide Developer Chat is off");
        play("key j", "click 130 25", "click 100 45", "click 20 10");
        assertEquals(3, count(play(debug), "[hidden]"));

        // Another player's report passes into chat untouched and is not taken as a /mcstats
        // snapshot; after its POWER LEVEL line, a bare skill line counts as ours.
        String out = play("chat mcMMO Stats for Steve", "chat Mining: 900 XP(5/9,000)", "chat POWER LEVEL: 900");
        assertEquals(3, count(out, "[chat]"), out);
        assertTrue(play("/mcmmocalc").contains("Run /mcstats first"), "another player's report is no snapshot of ours");
        play("chat Mining: 250 XP(1,200/3,400)");
        assertFalse(play("/mcmmocalc").contains("Run /mcstats first"), "our own /mcstats line is one");
    }
}
