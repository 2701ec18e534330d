/*
 * Drives the chat commands through play() against one game booted once for the class, and checks
 * the printed chat, copy-click, suggestion, HUD and sent-command lines. Skill levels come from
 * chat lines in the /mcstats format, which /mcmmocalc and the goal commands read later. Those
 * lines stay in the game as state shared between steps and between tests. Timers are not waited
 * out: back() rewinds private timestamps by reflection, so the next tick sees the time as passed.
 * Only the first test has a fixed order, because it needs a game in which no skill line has been
 * seen yet.
 */
package name.modid.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Jobs 1-5 (the chat commands) and the rules they rest on, with the default XP formula. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CommandJobsTest extends GameTest {
    // /mcstats lines carry the default formula's next-level XP (2,000 * level + 11,300), so the
    // curve learner finds nothing new to write.
    @BeforeAll
    static void start() {
        boot();
    }

    /** Moves a private static timestamp of the mod (or of obj, when given) back by ms. */
    static void back(Class<?> owner, Object obj, String name, long ms) throws ReflectiveOperationException {
        // Works for static fields when obj is null and for instance fields when the object is
        // given. Subtracting ms makes the stored moment look that much older, so elapsed-time
        // checks fire on the next tick.
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.setLong(obj, field.getLong(obj) - ms);
    }

    /**
     * Checks each part on its own, so a failure names the first missing part and shows the whole
     * output.
     */
    static void assertHas(String out, String... parts) {
        for (String part : parts) {
            assertTrue(out.contains(part), "expected «" + part + "» in:\n" + out);
        }
    }

    @Test
    @Order(1) // before any /mcstats line
    void calcPrintsRangeWithCopyButtonThenSkillProgress() {
        // With no skill line seen yet, the calculator uses the default levels and prints a hint
        // instead of per-skill rows; 11,030,000 prints as 11m.
        String out = play("join mc.example", "/mcmmocalc");
        // Default levels 0 -> 100: 100 * (1000 * 99 + 11300) = 11,030,000.
        assertHas(out, "[chat] [McMMO Calc] XP needed from level 0 to 100: 11m XP [Copy]",
                "{click copy: [McMMO Calc] XP needed from level 0 to 100: 11m XP}",
                "[chat] Run /mcstats first to add per-skill progress lines.");

        // Herbalism at 150 sits below base 200, so it counts as nothing done and the full 51m
        // remains. The Mining row's 28m is 51,030,000 minus 23,016,200.
        out = play("chat Mining: 250 XP(1,200/511,300)", "chat Herbalism: 150 XP(0/311,300)", "/mcmmocalc 200 300");
        // Mining: xpForRange(200, 250) + 1,200 = 23,016,200 of 51,030,000.
        assertHas(out, "XP needed from level 200 to 300: 51m XP",
                "[chat] Mining: 250 XP(1,200/511,300) 45.1% - 28m",
                "[chat] Herbalism: 150 XP(0/311,300) 0% - 51m");
        // Once a skill line has been seen, the hint is no longer printed.
        assertFalse(out.contains("/mcstats first"), out);

        // A level-up since the last run shows as +N; beyond the range reads 100 %.
        out = play("chat Mining: 252 XP(0/515,300)", "/mcmmocalc 10 200");
        // The +2 is measured against the 250 seen at the previous /mcmmocalc run.
        assertHas(out, "[chat] Mining: 252 +2 XP(0/515,300) 100% - 0");
        // An equal next level is refused just like a lower one.
        for (String range : new String[] {"6 5", "5 5"}) {
            assertEquals("[chat] [McMMO Calc] Next level must be higher than base level.", play("/mcmmocalc " + range).strip());
        }
    }

    @Test
    void addXpWalksTheFormulaLevelByLevel() {
        // Under the default formula, level L costs 2,000 * L + 11,300, which gives the 31,300,
        // 33,300 and 35,300 below. 5,400 / 35,300 is 15.3%, and 35,300 - 5,400 leaves 29,900.
        play("join mc.example");
        // Level 10 costs 31,300 and level 11 costs 33,300: 70,000 ends at level 12 with 5,400 of 35,300.
        assertEquals("[chat] [McMMO Calc] Level 10 + 70k XP -> level 12 (+2), 5.4k/35.3k XP (15.3%), 29.9k XP left.",
                play("/mcmmoaddxp 10 70000").strip());
        // An amount that is not a number prints the error with example forms instead of a result.
        assertEquals("[chat] [McMMO Calc] Invalid XP amount. Try 444,528,000, 444528000, or 444.5M.",
                play("/mcmmoaddxp 10 lots").strip());
    }

    @Test
    void addXpAmountForms() {
        play("join mc.example");
        // From level 0 the first 661 levels cost 443,729,300 and level 661 costs 1,333,300.
        String exact = "Level 0 + 444.5m XP -> level 661 (+661), 798.7k/1.3m XP (59.9%), 534.6k XP left.";
        // 444,528,000 - 443,729,300 leaves 798,700 of 1,333,300 (59.9%), which is 534,600 short of
        // level 662.
        assertHas(play("/mcmmoaddxp 0 444,528,000"), exact);
        assertHas(play("/mcmmoaddxp 0 444528000"), exact);
        // 444.5M reads as exactly 444,500,000, so 770,700 is into level 661 and 562,600 remains.
        assertHas(play("/mcmmoaddxp 0 444.5M"), "-> level 661 (+661), 770.7k/1.3m XP (57.8%), 562.6k XP left.");
        // 1,200k = 1,200,000: 29 levels cost 1,139,700 and level 29 costs 69,300.
        assertHas(play("/mcmmoaddxp 0 1,200k"), "Level 0 + 1.2m XP -> level 29 (+29), 60.3k/69.3k XP (87%), 9k XP left.");
        // From level 10, the 22 levels cost 22 * (1,000 * 41 + 11,300) = 1,150,600, which leaves
        // 49,400 of level 32's 75,300. A 23rd level would need 1,225,900 in total.
        assertHas(play("/mcmmoaddxp 10 1,200k"), "Level 10 + 1.2m XP -> level 32 (+22)");
        // A sign, an unknown suffix, two decimal points and a bare suffix are each rejected.
        for (String bad : new String[] {"-5", "12q", "1.2.3k", "k"}) {
            assertHas(play("/mcmmoaddxp 0 " + bad), "Invalid XP amount");
        }
    }

    @Test
    void setGoalShowsProgressPanelRepeatsAndAnnouncesTheReachedGoal() throws Exception {
        // Mining and Woodcutting are recorded at 250 from these lines, so goals can be set for
        // them. Fishing has no line.
        play("join mc.example", "chat Mining: 250 XP(1,200/511,300)", "chat Woodcutting: 250 XP(0/511,300)");
        assertHas(play("/mcmmosetgoal"), "[chat] Skills: Acrobatics, Alchemy, Archery, Axes, Excavation",
                "Use /mcmmosetgoal <skill> <level>");
        // Completion finishes a partial skill name whether it comes first or after the level.
        assertHas(play("complete /mcmmosetgoal min"), "[suggestions] mining");
        assertHas(play("complete /mcmmosetgoal 260 wood"), "[suggestions] woodcutting");
        assertHas(play("/mcmmosetgoal fishing 300"), "[chat] Run /mcstats first so I can see your Fishing level.");
        // The level and the skill may come in either order, and a goal equal to the current level
        // is refused.
        assertHas(play("/mcmmosetgoal 250 mining"), "[chat] Mining goal 250 must be higher than your current level.");

        // 250 -> 260 costs 5,203,000, 1,200 of which is already done.
        assertHas(play("/mcmmosetgoal mining 260"), "[chat] Mining goal 260: 0% complete, 5.2m XP left, ETA unknown");
        // The HUD panel lists each active goal with its percentage and the XP left.
        assertHas(play("hud"), "Mining -> 260  0%", "5.2m XP left");

        // A new Mining line moves the level the goal measures from.
        assertHas(play("chat Mining: 255 XP(0/521,300)"), "[chat] Mining: 255");
        assertFalse(play("tick").contains("goal 260"), "progress repeats only after 5 minutes");
        // SKILL_GOALS maps a skill name to a goal object. back() rewinds that object's last
        // progress message by the full five minutes.
        Object goal = ((Map<?, ?>) field("SKILL_GOALS")).get("Mining");
        back(goal.getClass(), goal, "lastProgressChatMs", 5 * 60_000L);
        String out = play("tick");
        // At 255 with 0 XP, 5 * (1,000 * 504 + 11,300) = 2,576,500 of 5,203,000 is done. That is
        // about 49.5% with 2.6m left, which the pattern accepts.
        assertTrue(out.matches("(?s).*\\[chat] Mining goal 260: 4\\d\\.\\d% complete, 2\\.\\dm XP left, ETA .*"), out);
        assertFalse(play("tick").contains("goal 260"), "the repeat restarts the 5 minutes");

        // Reaching the goal level announces it and removes the goal, so ending it afterwards finds
        // none.
        assertHas(play("chat Mining: 260 XP(0/531,300)"), "[chat] Mining goal 260 reached!");
        assertFalse(play("hud").contains("Mining ->"), "a reached goal leaves the panel");
        assertHas(play("/mcmmogoalend mining"), "No active goal for Mining.");
    }

    @Test
    void goalEndEndsOneGoalOrAll() {
        // Three goals are set, so ending one must leave the other two, and ending all must count
        // exactly two.
        play("join mc.example", "chat Mining: 250 XP(1,200/511,300)", "chat Woodcutting: 250 XP(0/511,300)",
                "chat Herbalism: 150 XP(0/311,300)");
        play("/mcmmosetgoal mining 300", "/mcmmosetgoal woodcutting 300", "/mcmmosetgoal herbalism 200");
        // Ending the same goal a second time gives the no-goal message.
        assertHas(play("/mcmmogoalend woodcutting"), "[chat] Ended Woodcutting goal.");
        assertHas(play("/mcmmogoalend woodcutting"), "[chat] No active goal for Woodcutting.");
        String hud = play("hud");
        assertHas(hud, "Mining -> 300", "Herbalism -> 200");
        assertFalse(hud.contains("Woodcutting ->"), hud);
        assertHas(play("/mcmmogoalend all"), "[chat] Ended 2 active goals.");
        assertFalse(play("hud").contains(" -> "), "no goal panel after ending all");
    }

    @Test
    void rateInspectMeasuresTwoHiddenReports() throws Exception {
        // Steve and Alex join alongside the player's own name, so the list holds three names in
        // sorted order.
        play("join mc.example Steve Alex");
        assertHas(play("/mcmmorateinspect"), "[chat] Available players: Alex, Player, Steve");
        assertHas(play("complete /mcmmorateinspect st"), "[suggestions] Steve");
        // The first /mcinspect request goes out at once.
        assertHas(play("/mcmmorateinspect Steve 150"), "[chat] Recording Steve's XP now, then again after 150s.",
                "[sent command] mcinspect Steve");

        String report = """
                chat mcMMO Stats for Steve
                chat Mining: 250 XP(1,000/9,000)
                chat Woodcutting: 100 XP(50/2,000)
                chat Herbalism: 80 XP(10/2,000)
                chat POWER LEVEL: 430""";
        // Each line of the report, from the header to the power level, is held back while the
        // inspection waits.
        String out = play(report.split("\n"));
        assertFalse(out.contains("[chat]"), "first report hidden:\n" + out);
        // No second request follows right after the first report.
        assertFalse(play("tick").contains("[sent command]"));
        // The wait counts from the end of the first report: 149 s later nothing, at 150 s the second request.
        back(McMMORateInspect.class, null, "firstReportFinishedAtMs", 149_000L);
        // Both stored moments are rewound by the same amount, so they stay consistent with one
        // elapsed span.
        back(McMMORateInspect.class, null, "secondInspectAtMs", 149_000L);
        assertFalse(play("tick").contains("[sent command]"));
        back(McMMORateInspect.class, null, "firstReportFinishedAtMs", 1_000L);
        back(McMMORateInspect.class, null, "secondInspectAtMs", 1_000L);
        // The extra second makes 150 s elapsed, and the second request is sent.
        assertHas(play("tick"), "[sent command] mcinspect Steve");

        // Mining +750 XP in 150 s; Woodcutting levelled up and Herbalism gained nothing, so both are left out.
        out = play(report.replace("1,000/9,000", "1,750/9,000").replace("100 XP(50", "101 XP(0").split("\n"));
        // All five lines of the second report are hidden as well.
        assertEquals(5, out.split("\\[hidden]", -1).length - 1, "second report hidden:\n" + out);
        // Mining's 750 XP over 150 s is 5.00 XP/s, and 5 * 3,600 = 18,000 XP/hr.
        assertTrue(out.strip().endsWith("\n[chat] Steve average XP rates: Mining: 5.00 XP/s, 18000 XP/hr"), out);
        // With the result printed the inspection is over, so a later report shows normally.
        assertHas(play("chat mcMMO Stats for Steve"), "[chat] mcMMO Stats for Steve");
    }

    @Test
    void rateInspectRefusesDurationsOutOfRangeAndStopsOnCooldown() {
        play("join mc.example Steve");
        // 9 and 151 lie just outside the accepted 10 to 150 seconds, and a refused duration sends
        // nothing.
        for (String duration : new String[] {"9", "151"}) {
            String out = play("/mcmmorateinspect Steve " + duration);
            assertTrue(out.startsWith("[chat] Integer must not be"), out);
            assertFalse(out.contains("[sent command]"), out);
        }
        assertHas(play("/mcmmorateinspect Steve 10"), "[sent command] mcinspect Steve");
        // A cooldown reply from the server is shown and also ends the inspection.
        assertHas(play("chat You must wait 5 seconds before using this command again."),
                "[chat] You must wait 5 seconds", "[chat] Rate inspection stopped: the server put /mcinspect on cooldown.");
        // Stopped: a late report passes through and no second request follows.
        String out = play("chat mcMMO Stats for Steve", "chat Mining: 250 XP(1,000/9,000)", "chat POWER LEVEL: 250", "tick 3");
        assertHas(out, "[chat] mcMMO Stats for Steve", "[chat] POWER LEVEL: 250");
        // No line is hidden and no second request follows the stopped run.
        assertFalse(out.contains("[sent command]") || out.contains("[hidden]"), out);
    }

    /**
     * Reads a private static field of McMMOXpDebugHud, which holds the goal map read above.
     */
    static Object field(String name) throws ReflectiveOperationException {
        Field field = McMMOXpDebugHud.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }
}
