/*
 * Scripts chat lines, keys, moves and clicks into one booted client to check jobs 12 to 18: XP
 * sequences hidden and turned into overlay bars and rates, /mcstats snapshots teaching the XP
 * formula, session summaries, party info and warnings, ability cooldowns, auto gg and the auto
 * debug command with its single retry. It also calls the curve learner directly and checks the
 * order in which inspect reports and treasure lines are read. Tests that switch a setting switch
 * it back through the same clicks. Fields holding past wall-clock times are aged by reflection in
 * place of waiting.
 */
package name.modid.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;

import name.modid.client.keymapping.ClientKeyMapping;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 12-18: what the mod makes of the server's chat lines, plus the curve learner and the chat filter's order. */
class ChatJobsTest extends GameTest {
    @BeforeAll
    static void start() {
        boot();
    }

    /** Opens the settings screen (J), shows tab number `tab`, performs the clicks/typing, saves. */
    static void settings(int tab, String... actions) {
        // Tab buttons sit 52 pixels apart from x 10, so tab 2 is clicked at 114 and tab 5 at 270.
        play("key j", "click " + (10 + 52 * tab) + " 25");
        play(actions);
        play("click 10 10");
    }

    /** One XP sequence as mcMMO's debug mode prints it. */
    static String xp(String skill, int amount) {
        // The order is gained, incoming, perk, final, unlike the block data tests' helper;
        // everything play printed is returned.
        return play("chat " + skill + " XP Gained", "chat Incoming Raw XP: " + amount,
                "chat [DEBUG] XP Perk Multiplier = 1.0", "chat Final Raw XP: " + amount);
    }

    /** Moves one of the mod's recorded wall-clock times back, as if ms had passed. */
    static void age(Class<?> owner, String field, long ms) {
        // Reflection failures become an AssertionError so callers need no throws clause; only
        // static long fields work here.
        try {
            Field f = owner.getDeclaredField(field);
            f.setAccessible(true);
            f.setLong(null, f.getLong(null) - ms);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Chat stays hidden for 3 s after the mod sends /party; the next tests' lines come sooner. */
    static void endPartyChatHiding() {
        age(McMMOXpDebugHud.class, "hideAutomatedPartyChatUntilMs", 3_000);
    }

    /**
     * Stops at the first missing part and prints the whole output with it.
     */
    static void assertHas(String out, String... parts) {
        for (String part : parts) {
            assertTrue(out.contains(part), "expected \"" + part + "\" in:\n" + out);
        }
    }

    static void assertLacks(String out, String... parts) {
        for (String part : parts) {
            assertFalse(out.contains(part), "did not expect \"" + part + "\" in:\n" + out);
        }
    }

    @Test
    void job12XpSequenceHiddenWithOverlayBarsAndRate() {
        play("join xp.example");
        // Developer tab: XP bars 2, fade 1 s.
        settings(2, "click 10 77", "press backspace", "type 2", "click 10 89", "press backspace", "type 1");
        String out = xp("Mining", 250);
        // All four lines are hidden and replaced by an action bar overlay with the skill's gain
        // and its hourly rate.
        assertHas(out, "[hidden] Mining XP Gained", "[hidden] Incoming Raw XP: 250",
                "[hidden] [DEBUG] XP Perk Multiplier = 1.0", "[hidden] Final Raw XP: 250",
                "[overlay] [Mining | 250] [Avg/hr | 15k]");
        assertLacks(out, "[chat]");

        // Progress from mcMMO's boss bar (half of the 208 px inner width), else from /mcstats (1,200/3,400).
        out = play("bossbar Mining Lv. 250 0.5", "hud");
        // Half of the 208-pixel inner width is 104, so the fill runs from 136 to 240.
        assertTrue(out.matches("(?s).*fill 136,\\d+ 240,\\d+ #CC00E5E5.*"), out);
        assertHas(out, "Mining +250 15k/hr");
        out = play("bossbar Mining Lv. 250 off", "chat Mining: 250 XP(1,200/3,400)", "hud");
        // With the boss bar gone, the /mcstats line's 1,200/3,400 is about 0.353 of 208, 73 px, so
        // the fill ends at 209.
        assertTrue(out.matches("(?s).*fill 136,\\d+ 209,\\d+ #CC00E5E5.*"), out);

        xp("Woodcutting", 40);
        xp("Herbalism", 30);
        out = play("hud");
        // Three skills gained XP but only two bars are drawn, the limit set above; the 1.1 s wait
        // outlasts the 1 s fade.
        assertEquals(2, out.split("/hr", -1).length - 1, "two bars at most:\n" + out);
        assertLacks(play("wait 1.1", "hud"), "/hr");

        // With Hide Developer Chat off the sequence stays in chat.
        settings(2, "click 10 45");
        assertHas(xp("Mining", 5), "[chat] Mining XP Gained", "[chat] Final Raw XP: 5");
        // Clicked again so hiding is back on for the tests that follow.
        settings(2, "click 10 45");
    }

    @Test
    void job13McstatsSnapshotsTeachTheXpCurve() throws Exception {
        // Levels 10, 20 and 30 needing 600, 2,100 and 4,600 XP fit 5 x level^2 + 100, for example
        // 5 x 100 + 100 = 600; the lines still reach chat, and the notice is not shown yet.
        String out = play("join curve.example", "/mcstats", "chat Mining: 10 XP(100/600)",
                "chat Woodcutting: 20 XP(5/2,100)", "chat Herbalism: 30 XP(5/4,600)");
        assertHas(out, "[sent command] mcstats", "[chat] Mining: 10 XP(100/600)", "[chat] Herbalism: 30 XP(5/4,600)");
        assertLacks(out, "discovered");
        // The learned formula is written to the config file at once.
        assertHas(Files.readString(runDir.resolve("config/modid_config.json")), "\"sum(5 * level ^ 2 + 100)\"");

        // The notice follows three seconds later, with a sound.
        age(McMMOXpDebugHud.class, "formulaChangeMessageAtMs", 3_000);
        assertHas(play("tick"), "discovered a difference in the XP formula", "[sound] minecraft:entity.experience_orb.pickup");

        // From level 10 the learned formula gives 600 XP for the next level.
        out = play("/mcmmocalc 10 11");
        assertHas(out, "XP needed from level 10 to 11: 600 XP", "Mining: 10 XP(100/600)", "Herbalism: 30 XP(5/4,600)");
    }

    @Test
    void job14SessionSummaryAfterInactivityAndAcrossDisconnects() {
        play("join s.example");
        // Tab 5's first toggle is switched here and back at the end; the 29 s and 2 s ages below
        // make 31 s without a gain, and only then is the summary posted, once.
        settings(5, "click 10 45");
        xp("Excavation", 300);
        xp("Fishing", 100);
        age(McMMOXpDebugHud.class, "lastSessionXpGainMs", 29_000);
        assertLacks(play("tick"), "Session XP");
        age(McMMOXpDebugHud.class, "lastSessionXpGainMs", 2_000);
        String out = play("tick");
        // 300 + 100 = 400 XP across the two skills.
        assertHas(out, "[chat] Session XP: +400 XP", "Excavation: +300 XP, +0 levels, 300 XP/s",
                "Fishing: +100 XP, +0 levels, 100 XP/s", "[sound] minecraft:block.note_block.pling volume 0.25");
        assertLacks(play("tick"), "Session XP");

        // Kept for the next join.
        xp("Excavation", 50);
        assertLacks(play("disconnect"), "Session XP");
        assertHas(play("join s.example"), "[chat] Session XP: +50 XP", "[sound] minecraft:block.note_block.pling volume 0.25");

        // Continue Through Disconnect: the session runs on and sums both halves.
        settings(5, "click 10 69");
        // With Continue Through Disconnect, the 70 before and the 30 after the rejoin form one
        // session of 100, posted after 31 quiet seconds.
        xp("Fishing", 70);
        assertLacks(play("disconnect", "join s.example"), "Session XP");
        xp("Fishing", 30);
        age(McMMOXpDebugHud.class, "lastSessionXpGainMs", 31_000);
        assertHas(play("tick"), "[chat] Session XP: +100 XP", "Fishing: +100 XP");
        settings(5, "click 10 45", "click 10 69");
    }

    @Test
    void job15PartyInfoHudAndWarnings() {
        // The mod holds /party back past 41 ticks until the player moves.
        String out = play("join p.example Bob Carl", "tick 41");
        assertLacks(out, "[sent command] party");
        // The NEAR YOU figures 1 and 3 come back as "(1/3)" after the name of the one member
        // within range.
        out = play("move 3 64 0", "chat NAME Diggers (Leader: Player)", "chat SHARE MODE: EQUAL", "chat LEVEL: 7",
                "chat NEAR YOU 1 3", "chat Members: Player, Bob, Carl", "chat §aDave§7 is online", "spawn player Carl 300 64 0",
                "spawn player Bob 5 64 0", "spawn player Dave 200 64 0", "tick", "hud");
        // A member out of range is warned about and leaves the others near; a name sent only as a
        // coloured part is a member too.
        assertHas(out, "[sent command] party", "[hidden] SHARE MODE: EQUAL", "[hidden] Members: Player, Bob, Carl",
                "Party: Diggers", "Level: 7", "XP Share: EQUAL", "[overlay] Carl may be out of XP share range.",
                "[overlay] Dave may be out of XP share range.", "Near: Bob (1/3)");
        assertLacks(out, "failed to process");
        // Later moves and ticks send no second /party on this connection, and the share-disabled
        // line becomes an overlay.
        out = play("tick", "move 9 64 0", "tick 50", "move 12 64 0", "chat Party XP share is disabled");
        assertHas(out, "[overlay] Party XP share is disabled.");
        assertLacks(out, "[sent command] party");

        out = play("join q.example", "tick 41", "move 3 64 0");
        assertHas(out, "[sent command] party");
        // 5 s with no party reply after the command counts as a failure.
        age(ClientKeyMapping.class, "partyInfoCommandSentMs", 5_000);
        assertHas(play("tick"), "failed to process party info, couldn't run /party.");
        endPartyChatHiding();
    }

    @Test
    void job16AbilityCooldownsBecomeOverlayAndCountdown() {
        play("join c.example");
        String out = play("chat You are too tired to use that ability again. (42s)", "tick", "hud");
        // The cooldown line is hidden and becomes both an overlay and a HUD countdown.
        assertHas(out, "[hidden] You are too tired", "[overlay] Ability cooldown: 42s", "#FFFFFF55 Ability cooldown: 42s");
        // 40 ticks, 2 s, later the countdown reads 40s.
        assertHas(play("tick 40", "hud"), "Ability cooldown: 40s");
        age(McMMOXpDebugHud.class, "lastAbilityCooldownOverlayMs", 1_000);
        out = play("chat Super Breaker cooldown: 30s", "tick", "hud");
        // A named ability's cooldown is spelled out in seconds in the overlay, while the HUD keeps
        // the short form.
        assertHas(out, "[hidden] Super Breaker", "[overlay] Super Breaker cooldown: 30 seconds", "Ability cooldown: 30s");
    }

    @Test
    void job17AutoGgForOthersMilestonesOnly() {
        play("join g.example Alice");
        // Tab 3's toggle is switched here and back at the end.
        settings(3, "click 10 93");
        String out = play("chat Alice has reached level 500 in Mining!");
        assertHas(out, "[chat] Alice has reached level 500 in Mining!", "[sent chat] gg");
        // No gg for a repeat of the same announcement, for the line naming the player, or for
        // level 550.
        out = play("chat Alice has reached level 500 in Mining!", "chat Player has reached level 600 in Mining!",
                "chat Alice has reached level 550 in Mining!");
        assertLacks(out, "[sent chat]");
        assertHas(play("chat (mcMMO) [VIP] Alice has reached a Power Level of 1,000!"), "[sent chat] gg");
        // 30 s after the last gg, the same power level announcement earns another.
        age(McMMOXpDebugHud.class, "lastAutoGgMs", 30_000);
        assertHas(play("chat (mcMMO) [VIP] Alice has reached a Power Level of 1,000!"), "[sent chat] gg");

        // Five idle minutes: held back until the player moves.
        age(McMMOXpDebugHud.class, "lastAutoGgMovementMs", 300_000);
        // A milestone after five idle minutes is only marked pending, and the first move sends the
        // gg.
        out = play("chat Bob has reached level 200 in Axes!", "tick 5");
        assertHas(out, "Auto GG pending");
        assertLacks(out, "[sent chat]");
        assertHas(play("move 2 64 0"), "[sent chat] gg");
        settings(3, "click 10 93");
    }

    @Test
    void job18AutoDebugOncePerConnectionWithOneRetry() {
        // Nothing is sent after 41 ticks; the first move sends the command, and 5 ticks later it
        // is not repeated.
        String out = play("join d.example", "tick 41");
        assertLacks(out, "mcmmodebugmode");
        assertHas(play("move 3 64 0"), "[sent command] mcmmodebugmode");
        assertLacks(play("tick 5"), "mcmmodebugmode");
        // 45 s without confirmation brings one retry; another 45 s brings none.
        age(ClientKeyMapping.class, "autoDebugCommandSentMs", 45_000);
        assertHas(play("tick"), "[sent command] mcmmodebugmode");
        age(ClientKeyMapping.class, "autoDebugCommandSentMs", 45_000);
        assertLacks(play("tick", "move 6 64 0"), "mcmmodebugmode");

        // A new connection sends again; the server's confirmation stops the retry.
        assertHas(play("join d.example", "tick 41", "move 3 64 0"), "[sent command] mcmmodebugmode");
        // The server's confirmation line stops the retry on this connection.
        play("chat [mcMMO] Debug Mode is now true");
        age(ClientKeyMapping.class, "autoDebugCommandSentMs", 45_000);
        assertLacks(play("tick", "move 6 64 0"), "mcmmodebugmode");
        endPartyChatHiding();
    }

    @Test
    void curveLearnerTakesLinearCurvesAndRefusesNoiseOrTooFewSamples() {
        // 20 x level + 1020 fits all three points: 1,040, 2,020 and 3,020 at levels 1, 50 and 100.
        Map<Integer, BigDecimal> linear = new TreeMap<>(Map.of(1, xpOf(1040), 50, xpOf(2020), 100, xpOf(3020)));
        assertEquals("sum(20 * level ^ 1 + 1020)", McMMOXpCurveLearner.fit(linear).orElseThrow().formula());

        // The first three points follow 5 x level^2 + 100, but 3,000 at level 40 is far from its
        // 8,100.
        Map<Integer, BigDecimal> noisy = new TreeMap<>(Map.of(10, xpOf(600), 20, xpOf(2100), 30, xpOf(4600), 40, xpOf(3000)));
        assertTrue(McMMOXpCurveLearner.fit(noisy).isEmpty(), "no curve within 2 XP of every sample");

        // A negative level and a zero XP are dropped, leaving two samples.
        Map<Integer, BigDecimal> few = new TreeMap<>(Map.of(-5, xpOf(100), 10, xpOf(600), 20, xpOf(2100), 30, BigDecimal.ZERO));
        assertTrue(McMMOXpCurveLearner.fit(few).isEmpty(), "two usable samples are too few");
    }

    static BigDecimal xpOf(long xp) {
        return BigDecimal.valueOf(xp);
    }

    @Test
    void inspectReportPassesBeforeSnapshotsAreTaken() {
        play("join i.example");
        // Before any /mcstats snapshot, a skill line inside another player's report is shown and
        // not kept, so setting a goal still asks for /mcstats.
        String out = play("chat mcMMO Stats for Alice", "chat Taming: 900 XP(5/9,999)", "/mcmmosetgoal taming 901");
        assertHas(out, "[chat] mcMMO Stats for Alice", "[chat] Taming: 900 XP(5/9,999)", "Run /mcstats first");
        // POWER LEVEL ends the report; the next skill line is the player's own.
        out = play("chat POWER LEVEL: 1,234", "chat Taming: 12 XP(5/1,240)", "/mcmmosetgoal taming 13");
        // Level 12 at 5/1,240 becomes the snapshot, so a goal of level 13 is 0% complete.
        assertHas(out, "[chat] POWER LEVEL: 1,234", "Taming goal 13: 0% complete");
    }

    @Test
    void treasureAndPerkLinesAreReadBeforeDebugPrefixesHideThem() throws Exception {
        play("join t.example");
        // This tab 2 toggle is switched here and back at the end.
        settings(2, "click 10 117");
        // The dirt is looked at and broken first, so the four hidden treasure lines that follow
        // are tied to it.
        play("block 0 64 2 dirt", "look 0 64 2", "tick 3", "break", "tick");
        String out = play("chat [mcMMO DEBUG] Treasure found: (Diamond)", "chat [mcMMO DEBUG] Drop Chance for Treasure: 0.5",
                "chat [mcMMO DEBUG] Skill Level Required: 350", "chat [mcMMO DEBUG] XP for Treasure: 1000");
        assertLacks(out, "[chat]");
        // The Excavation sequence after the treasure lines samples the dirt, which keeps the drop.
        xp("Excavation", 40);
        // A perk multiplier other than 1 keeps the boosted XP out of the samples.
        play("block 0 64 2 sand", "look 0 64 2", "tick 3", "break", "tick", "chat Excavation XP Gained",
                "chat Incoming Raw XP: 40", "chat [DEBUG] XP Perk Multiplier = 2.0", "chat Final Raw XP: 80");
        String data = Files.readString(runDir.resolve("config/mcmmo-utilities/server-data/t.example.json"));
        // The file holds the dirt drop at level 350 and the dirt sample, but no sand sample.
        assertHas(data, "\"DIAMOND|minecraft:dirt\"", "\"requiredLevel\": 350", "\"minecraft:dirt\"");
        assertLacks(data, "minecraft:sand");
        settings(2, "click 10 117");
    }
}
