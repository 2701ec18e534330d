/*
 * Drives the booted game through scripted play commands and asserts on the text output that play
 * returns. The features covered are the fishing-outside-a-boat warning, mining vision's brightness
 * override, the rain title, learned repair XP shown in tooltips, dog status labels with mob
 * counts, and the Red Line. Each test joins a different server name, and repair rates are stored
 * per server under runDir. Settings are changed by clicks at fixed coordinates on the J screen, so
 * those numbers must follow that screen's layout.
 */
package name.modid.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Pattern;

import name.modid.client.keymapping.ClientKeyMapping;
import net.minecraft.class_7172;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 25-29: boat fishing warning, mining vision, rain notify, repair XP, dog status and mob count. */
class WorldJobsTest extends GameTest {
    @BeforeAll
    static void start() {
        boot();
    }

    private static int count(String out, String part) {
        // A limit of -1 keeps trailing empty pieces, so the piece count minus one is the number of
        // occurrences. For example, "a,b," split on "," gives 3 pieces, which means 2 occurrences;
        // Pattern.quote makes brackets match literally.
        return out.split(Pattern.quote(part), -1).length - 1;
    }

    /** Flips one boolean row of the J settings screen (tab x, row y) and saves, as a player does. */
    private static String toggleSetting(int tabX, int rowY) {
        // Opens the screen, picks the tab at (tabX, 25), flips the row at (100, rowY) and clicks
        // (20, 10) to save. Calling it twice restores the setting.
        return play("key j", "click " + tabX + " 25", "click 100 " + rowY, "click 20 10");
    }

    private static String repair(int slot, String item, int newDamage, int rawXp, int finalXp) {
        // Replays a repair as the client sees it: the slot's item gets a lower damage, the
        // report's chat lines arrive in order, then a tick lets the client handle them.
        return play("equip " + slot + " " + item + " " + newDamage, "chat Repair XP Gained",
                "chat Incoming Raw XP: " + rawXp, "chat [DEBUG] XP Perk Multiplier = 1.0",
                "chat Final Raw XP: " + finalXp, "tick");
    }

    @Test
    void boatWarningWhileFishingOutsideABoatAtMostOncePerSecond() {
        play("join boat.example.net");
        assertFalse(play("tick 3").contains("BOAT"), "no warning without a bobber");
        String cast = play("cast 3 60 3 water", "tick", "tick 5");
        // Casting and then ticking through the first second must give exactly one title and one
        // sound.
        assertEquals(1, count(cast, "[title] BOAT!!!"), "one title within the first second:\n" + cast);
        assertEquals(1, count(cast, "[sound] minecraft:block.note_block.pling volume 0.70 pitch 1.25"), cast);
        String second = play("wait 1.1");
        assertEquals(1, count(second, "[title] BOAT!!!"), "repeats after a second:\n" + second);
        assertFalse(play("boat on", "wait 1.1").contains("BOAT"), "no warning while in a boat");
    }

    @Test
    void miningVisionForcesFullBrightnessAndRestoresThePlayersOwn() {
        play("join vision.example.net");
        class_7172<Double> gamma = game.client().field_1690.method_42473();
        // The player's own value of 0.3 is set before mining vision is switched on.
        gamma.method_41748(0.3);
        String on = toggleSetting(170, 70) + play("tick");
        assertTrue(on.contains("[gamma] 1.0"), "turned on in QOL > Mining Vision:\n" + on);
        gamma.method_41748(0.6);
        assertTrue(play("tick").contains("[gamma] 1.0"), "brightness is held at full while on");
        String off = toggleSetting(170, 70) + play("tick");
        // Brightness returns to 0.3, not the 0.6 set while vision was on, so the value is
        // remembered at switch-on.
        assertTrue(off.contains("[gamma] 0.3"), "the player's brightness from before comes back:\n" + off);
        assertEquals(0.3, gamma.method_41753(), 1e-9);
        assertFalse(play("tick").contains("[gamma]"), "left alone once off");
    }

    @Test
    void rainTitleOnRainStartAtMostOncePerMinute() throws Exception {
        play("join rain.example.net", "tick");
        String first = play("rain on", "tick");
        assertTrue(first.contains("[title] Rain! Fish for buffed rates!"), first);
        assertFalse(play("tick 3").contains("Rain!"), "only the start of rain is announced");
        // Rain stopping and starting again within a minute gives no title.
        assertFalse(play("rain off", "tick", "rain on", "tick").contains("Rain!"), "not twice within a minute");
        var last = ClientKeyMapping.class.getDeclaredField("lastRainNotifyMs");
        last.setAccessible(true);
        // Moves the private last-notify time back 61 seconds, so the minute counts as over without
        // waiting.
        last.setLong(null, last.getLong(null) - 61_000);
        // Rain is still on from the held-back start, and no late title follows.
        assertFalse(play("tick").contains("Rain!"), "rain that began while held back is never announced later");
        String again = play("rain off", "tick", "rain on", "tick");
        assertEquals(1, count(again, "[title] Rain!"), "a new rain a minute later:\n" + again);
    }

    @Test
    void repairXpIsLearnedPerServerAndShownInTooltips() throws Exception {
        // The mixed-case server name is saved under the lower-case file name checked below.
        play("join Repair.Example.net", "equip 1 iron_pickaxe 100", "equip 2 iron_pickaxe 50", "tick");
        assertFalse(play("tooltip 2").contains("Repair XP"), "no estimate before a sample");
        // Damage falls from 100 to 60, which is 40 points for 20 XP, giving 0.5 XP per point.
        String seq = repair(1, "iron_pickaxe", 60, 20, 20);
        assertTrue(seq.contains("[hidden] Final Raw XP: 20"), seq);
        Path file = runDir.resolve("config/mcmmo-utilities/repair-xp/repair.example.net.json");
        String saved = Files.readString(file);
        assertTrue(saved.contains("\"server\": \"repair.example.net\"") && saved.contains("\"xpPerDurability\": 0.500000")
                && saved.contains("\"durabilitySamples\": 40"), "20 XP over 40 points:\n" + saved);
        assertTrue(play("tooltip 2").contains("[tooltip] Repair XP: +25 raw (1 samples)"), "0.5 x 50 damage");
        assertTrue(play("tooltip 1").contains("[tooltip] Repair XP: +30 raw (1 samples)"), "0.5 x 60 damage");
        assertFalse(play("join other.example.net", "equip 2 iron_pickaxe 50", "tick", "tooltip 2").contains("Repair XP"),
                "another server learns anew");
        assertTrue(play("join repair.example.net", "equip 2 iron_pickaxe 50", "tick", "tooltip 2").contains("+25 raw"),
                "read back from the file");
    }

    @Test
    void learnedRepairRateResetsOnAChangedRateOrServerScale() {
        play("join reset.example.net", "equip 3 diamond_sword 200", "equip 4 diamond_sword 10", "tick");
        // Damage 200 to 160 for 20 XP gives 0.5 per point.
        repair(3, "diamond_sword", 160, 20, 20);
        // 160 to 120 for 21 XP gives 0.525. Averaging by durability gives (20+21)/(40+40) =
        // 0.5125, and 0.5125 × 120 damage = 61.5.
        repair(3, "diamond_sword", 120, 21, 21);
        assertTrue(play("tooltip 3").contains("Repair XP: +61.5 raw (2 samples)"),
                "0.525 is within 10% of 0.5, so it is averaged by durability: 0.5125 x 120");
        // 120 to 80 for 40 XP gives 1.0 per point, and 1.0 × 80 = 80.
        repair(3, "diamond_sword", 80, 40, 40);
        assertTrue(play("tooltip 3").contains("Repair XP: +80 raw (1 samples)"),
                "1.0 per point is more than 10% off: the average restarts from it");
        // Raw 20 with final 30 is a ratio of 1.5 against the earlier 1.0. The restart uses 30 XP
        // over 30 points (80 to 50), which is 1.0, so 1.0 × 50 = 50.
        repair(3, "diamond_sword", 50, 20, 30);
        String scaled = play("tooltip 3");
        assertTrue(scaled.contains("Repair XP: +50 raw (1 samples)"),
                "final/raw 1.5 against 1.0 clears the learned items; 20 raw x 1.5 over 30 points starts anew:\n" + scaled);
    }

    @Test
    void dogStatusMobCountAndRedLine() {
        String zombie = play("join dogs.example.net", "spawn wolf 0 0 4 mine sitting", "spawn mob Zombie 1 0 8");
        // Takes the entity id between the last '#' and the last " Zombie" of the spawn output.
        String id = zombie.substring(zombie.lastIndexOf('#') + 1, zombie.lastIndexOf(" Zombie"));
        // The wolf at x -1 is owned and attacks the zombie; the wolf at x 2 has no "mine", so it
        // is the stray.
        play("spawn wolf -1 0 4 mine target " + id, "spawn wolf 2 0 4");
        assertFalse(play("hud").contains("SITTING"), "no labels without the configured item");
        String dogs = play("equip head bone", "hud");
        assertTrue(dogs.contains("#FFFF5555 SITTING") && dogs.contains("#FF55FF55 FOLLOWING"), dogs);
        assertEquals(2, count(dogs, " minecraft:bone"), "a bone under each owned wolf, not the stray:\n" + dogs);
        assertTrue(dogs.contains("[world] line -1.00,-1.07,4.00 -> 1.00,-0.64,8.00 rgba 255,85,85,220"),
                "line from the attacking wolf to its target");
        // Zombies 0.3 apart overlap; three give no count, and the fourth below gives x4.
        String three = play("spawn mob Zombie 4 0 10", "spawn mob Zombie 4.3 0 10", "spawn mob Zombie 4.6 0 10", "hud");
        assertFalse(three.contains("#FFFFD84D x"), "three mobs get no count");
        assertTrue(play("spawn mob Zombie 4.9 0 10", "hud").contains("#FFFFD84D x4"), "four overlapping mobs");
        assertFalse(play("cast 0 1 5 water", "hud").contains("rgba 255,70,70,235"), "Red Line is off by default");
        // Switches on the Red Line row of the tab at x 230.
        toggleSetting(230, 130);
        assertTrue(play("hud").contains("[world] line 0.00,0.00,0.00 -> 0.00,-0.62,5.00 rgba 255,70,70,235"),
                "Red Line from the eyes to the bobber");
    }
}
