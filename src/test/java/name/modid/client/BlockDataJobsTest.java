/*
 * Scripts a running client through play commands to check the Block Data screen and the per-server
 * block data store: opening the screen, grouped and scrolled rows, search, the Excavation Drops
 * tab, export, a failed import and the timed two-step reset. It also checks how mined blocks, XP
 * chat lines and direct store calls become solo, party and drop samples, or get refused. One game
 * is booted for the class and the tests run in their @Order, so state carries over: from test 2
 * on, B opens the screen without turning Save Server Data on again. Helpers build script lines,
 * read the store's JSON file, click drawn labels by their bounds and move recorded millisecond
 * fields back by reflection instead of waiting.
 */
package name.modid.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_310;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Job 7 (Block Data screen), job 19 (block data sampling) and the store's lock, party and pass rules. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class BlockDataJobsTest extends GameTest {
    /**
     * Runs once for the whole class, so every ordered test shares this booted game and its window
     * size.
     */
    @BeforeAll
    static void start() {
        boot();
        // GUI scale 2 on a 1080p window, so the screen's 700x480 panel fits.
        game.client().window.scaledWidth = 960;
        game.client().window.scaledHeight = 540;
    }

    /** Breaks a block the player looked at for 3 ticks, then plays the server's chat lines. */
    static String mine(String block, String... chat) {
        // The chat lines go after the break and the tick that follows it, so the server's lines
        // arrive once the block is gone; test 4 writes the same script with tick 2 to get a look
        // the mod refuses as a glance.
        List<String> lines = new ArrayList<>(List.of("block 0 1 3 " + block, "look 0 1 3", "tick 3", "break", "tick"));
        for (String line : chat) {
            lines.add("chat " + line);
        }
        return play(lines.toArray(String[]::new));
    }

    /**
     * Four lines with the same raw and final XP: xp("Mining", "1.0", "10") gives "Mining XP
     * Gained", the 1.0 perk line, "Incoming Raw XP: 10" and "Final Raw XP: 10"; a perk other than
     * 1.0 gets the sample refused in test 4.
     */
    static String[] xp(String skill, String perk, String xp) {
        return new String[] {skill + " XP Gained", "[DEBUG] XP Perk Multiplier = " + perk, "Incoming Raw XP: " + xp, "Final Raw XP: " + xp};
    }

    /**
     * Throws when the server's file is missing or its top level is not a JSON object, which fails
     * the calling test.
     */
    static JsonObject serverFile(String server) throws Exception {
        return JsonParser.parseString(Files.readString(runDir.resolve("config/mcmmo-utilities/server-data/" + server + ".json"))).getAsJsonObject();
    }

    /** Clicks the centre of the text drawn with exactly this label on the open screen. */
    static String click(String label) {
        // Takes the first draw line whose text ends in a space and the label, so a longer label
        // with the same last word can match as well.
        String line = play("screen").lines().filter(l -> l.startsWith("[draw] text ") && l.endsWith(" " + label))
                .findFirst().orElseThrow(() -> new AssertionError("no '" + label + "' on screen"));
        String[] p = line.split("[ ,]");
        // Splitting "[draw] text x1,y1 x2,y2 ..." on spaces and commas puts the corners at indexes
        // 2 to 5, so bounds 100,20 to 140,30 give "click 120 25"; the click's output is returned.
        return play("click " + (Integer.parseInt(p[2]) + Integer.parseInt(p[4])) / 2 + " " + (Integer.parseInt(p[3]) + Integer.parseInt(p[5])) / 2);
    }

    /** Whether a draw on the screen ends with this text. */
    static boolean shows(String screen, String text) {
        // Only the tail is checked, so shows(screen, "3") holds for any draw ending in " 3"; the
        // reset countdown check relies on this.
        return screen.lines().anyMatch(line -> line.endsWith(" " + text));
    }

    static void shiftBack(Object owner, String field, long ms) throws ReflectiveOperationException {
        // A Class selects a static field of that class, any other object an instance field of its
        // runtime class; getDeclaredField does not look in superclasses.
        Field f = (owner instanceof Class<?> c ? c : owner.getClass()).getDeclaredField(field);
        f.setAccessible(true);
        Object target = owner instanceof Class<?> ? null : owner;
        // Subtracting ms makes the recorded time ms milliseconds older, the same as waiting that
        // long; static fields take a null target, and setLong throws unless the field is a long.
        f.setLong(target, f.getLong(target) - ms);
    }

    static final String IMPORT;

    static {
        StringBuilder ores = new StringBuilder();
        // Twelve ores, a to l, each with 2 samples and 20 total XP, so Mining sums to 24 samples,
        // the figure test 1 expects beside the collapsed groups.
        for (char c = 'a'; c <= 'l'; c++) {
            ores.append("\"x:ore_%s\": {\"blockKey\": \"x:ore_%s\", \"blockName\": \"Ore %s\", \"samples\": 2, \"totalXp\": 20},"
                    .formatted(c, c, Character.toUpperCase(c)));
        }
        // The substring drops the loop's trailing comma. Glowstone at level 25 and diamond at 75
        // land in the 20-29 and 70-79 bands; the emerald comes from sand, which has no Excavation
        // sample, so test 1 expects it left out of the import.
        IMPORT = """
                {"skills": {"Mining": {"blocks": {%s}},
                  "Excavation": {"blocks": {"minecraft:dirt": {"blockKey": "minecraft:dirt", "blockName": "Dirt", "samples": 1, "totalXp": 40}}}},
                 "excavationDrops": {
                  "GLOWSTONE_DUST|minecraft:dirt": {"blockName": "Dirt", "samples": 2, "requiredLevel": 25, "totalChance": 11, "totalXp": 60},
                  "DIAMOND|minecraft:dirt": {"blockName": "Dirt", "samples": 1, "requiredLevel": 75, "totalChance": 0.5, "totalXp": 1000},
                  "EMERALD|minecraft:sand": {"samples": 1, "requiredLevel": 5, "totalChance": 1, "totalXp": 1}}}
                """.formatted(ores.substring(0, ores.length() - 1));
    }

    @Test
    @Order(1)
    void job7BlockDataKeyOpensTheScreenWithGroupedPagesSearchAndScrolling() {
        // Test 1 starts with Save Server Data off, so B only answers with a chat hint until the
        // settings screen turns it on and saves.
        play("join screen.example.net");
        assertTrue(play("key b").contains("[chat] Enable Developer > Save Server Data to use Block Data."));
        play("key j", "click 130 25", "click 100 118", "click 20 10"); // Developer tab, Save Server Data, Save
        assertTrue(play("key b").contains("[screen] opened McMMOBlockDataScreen"));
        assertTrue(shows(play("screen"), "No clean 1.0 block samples yet."));

        // The Import button reads this clipboard text, so it is set before the click.
        game.client().field_1774.clipboard = IMPORT;
        click("Import");
        String screen = play("screen");
        assertTrue(shows(screen, "Imported block data from clipboard."), screen);
        // Groups start collapsed: only the skill headers and the summed 24 are drawn, no ore rows.
        assertTrue(shows(screen, "> Excavation") && shows(screen, "> Mining") && shows(screen, "24"), "skill groups with summed samples:\n" + screen);
        assertFalse(shows(screen, "Ore A"), "collapsed");
        click("> Mining");
        screen = play("screen");
        assertTrue(shows(screen, "v Mining") && shows(screen, "Ore A") && shows(screen, "Ore H"), screen);
        assertFalse(shows(screen, "Ore I"), "10 rows fit:\n" + screen);
        play("scroll -1");
        screen = play("screen");
        assertTrue(shows(screen, "Ore I") && !shows(screen, "> Excavation"), "scrolled one line down:\n" + screen);

        click("Search...");
        // The lower-case query still finds Ore C and leaves out Ore D and the Excavation group;
        // the five backspaces after it clear the five characters.
        screen = play("type ore c", "screen");
        assertTrue(shows(screen, "Ore C") && !shows(screen, "Ore D") && !shows(screen, "> Excavation"), screen);
        play("press backspace", "press backspace", "press backspace", "press backspace", "press backspace", "press enter");

        click("Excavation Drops");
        screen = play("screen");
        // Drops are grouped in ten-level bands by required level: 25 goes to 20-29 and 75 to
        // 70-79.
        assertTrue(shows(screen, "> Lv 20-29") && shows(screen, "> Lv 70-79"), screen);
        assertFalse(screen.contains("Lv 0-9"), "a drop from a block with no excavation sample is not imported");
        click("> Lv 70-79");
        screen = play("screen");
        // Only the expanded band's rows are drawn, and the 0.5 total chance reads as 0.5%.
        assertTrue(shows(screen, "Diamond @ Dirt") && shows(screen, "0.5%") && !screen.contains("Glowstone Dust @"), screen);
        assertTrue(play("press escape").contains("[screen] closed"));
    }

    @Test
    @Order(2)
    void job7ExportImportFailureAndTwoStepReset() throws Exception {
        play("join reset.example.net");
        game.client().field_1774.clipboard = IMPORT;
        play("key b");
        click("Import");
        // The export shows up in the click's output as a [clipboard] line and names this server
        // and its ores.
        assertTrue(click("Export").contains("[clipboard] {"), "export copies JSON");
        assertTrue(game.client().field_1774.clipboard.contains("\"server\": \"reset.example.net\"")
                && game.client().field_1774.clipboard.contains("\"blockName\": \"Ore L\""));

        // Cut-off JSON: the import fails with a message and leaves both the rows and the file on
        // disk as they were.
        game.client().field_1774.clipboard = "{\"skills\": {\"Mining\": ";
        click("Import");
        String screen = play("screen");
        assertTrue(shows(screen, "Clipboard does not contain valid block data.") && shows(screen, "> Mining"),
                "bad JSON fails and keeps the data:\n" + screen);
        assertTrue(serverFile("reset.example.net").toString().contains("Ore L"));

        // The screen object is taken while the Block Data screen is open, because shiftBack needs
        // that instance to rewind its resetArmedAtMs.
        Object blockScreen = game.client().field_1755;
        click("Reset");
        assertTrue(shows(play("screen"), "3"), "armed: countdown starts at 3");
        // 1.5 s after arming the label reads 2, and clicking it wipes nothing.
        shiftBack(blockScreen, "resetArmedAtMs", 1_500L);
        click("2");
        assertTrue(shows(play("screen"), "> Mining"), "a click during the countdown wipes nothing");
        // Another 7 s makes 8.5 s since arming, past the 8 s limit, so the label goes back to
        // Reset.
        shiftBack(blockScreen, "resetArmedAtMs", 7_000L);
        assertTrue(shows(play("screen"), "Reset"), "an arm older than 8 s lapses");
        click("Reset");
        // 3 s after a fresh arm the countdown is over and Confirm is shown; only that click wipes,
        // screen and file alike.
        shiftBack(blockScreen, "resetArmedAtMs", 3_000L);
        click("Confirm");
        assertTrue(shows(play("screen"), "No clean 1.0 block samples yet."));
        assertEquals("{}", serverFile("reset.example.net").get("skills").toString(), "wiped on disk");
        play("press escape");
    }

    @Test
    @Order(3)
    void job19BrokenBlocksWithCleanXpBecomeSoloPartyAndDropSamples() throws Exception {
        // Party info is kept once the mod's /party went out after the first move.
        assertTrue(play("join sampling.example.net", "tick 40", "move 0 0 0.5", "chat Party Members: Alex").contains("[sent command] party"));
        // Chat is hidden for a while after the mod's /party; moving that time back 3 s lets the
        // sampling lines below reach the parser.
        shiftBack(McMMOXpDebugHud.class, "hideAutomatedPartyChatUntilMs", 3_000L);
        for (int i = 0; i < 3; i++) {
            // Three solo stone samples of 10 XP each, the 3 samples and 30 XP asserted below.
            mine("stone", xp("Mining", "1.0", "10"));
        }
        // The treasure lines come before dirt's XP sequence, which samples their block; the four
        // [mcMMO DEBUG] lines are hidden from chat.
        String out = mine("dirt", "[mcMMO DEBUG] Treasure found: (Glowstone Dust)", "[mcMMO DEBUG] Drop Chance for Treasure: 5.5",
                "[mcMMO DEBUG] Skill Level Required: 25", "[mcMMO DEBUG] XP for Treasure: 30", "Excavation XP Gained",
                "[DEBUG] XP Perk Multiplier = 1.0", "Final Raw XP: 40");
        assertEquals(4, out.lines().filter(l -> l.startsWith("[hidden] [mcMMO DEBUG]")).count(), out);
        // A party member 2 blocks away and 1.1 s of waiting make the next stone break a party
        // sample with two players near, kept apart from the solo samples.
        play("spawn player Alex 2 0 0", "wait 1.1");
        mine("stone", xp("Mining", "1.0", "6"));

        JsonObject file = serverFile("sampling.example.net");
        JsonObject stone = file.getAsJsonObject("skills").getAsJsonObject("Mining").getAsJsonObject("blocks").getAsJsonObject("minecraft:stone");
        assertEquals(3, stone.get("samples").getAsInt(), "three solo samples, the party one apart: " + stone);
        assertEquals(30, stone.get("totalXp").getAsInt());
        JsonObject dirt = file.getAsJsonObject("skills").getAsJsonObject("Excavation").getAsJsonObject("blocks").getAsJsonObject("minecraft:dirt");
        assertEquals(1, dirt.get("samples").getAsInt(), "the treasure lines' dirt, sampled by the next XP sequence: " + file);
        JsonObject split = file.getAsJsonObject("partySplits").getAsJsonObject("2");
        // 6 XP against the solo 10 gives 0.6 for a party of 2; compareTo is used because
        // BigDecimal equals also compares scale.
        assertEquals(0, new BigDecimal("0.6").compareTo(split.get("totalMultiplier").getAsBigDecimal()), "6 of solo 10 with 2 near: " + split);
        // The drop key is the treasure name in capitals with its space kept, a bar, then the block
        // key.
        JsonObject drop = file.getAsJsonObject("excavationDrops").getAsJsonObject("GLOWSTONE DUST|minecraft:dirt");
        assertEquals(25, drop.get("requiredLevel").getAsInt(), "drop sample: " + file.get("excavationDrops"));
        assertEquals(0, new BigDecimal("5.5").compareTo(drop.get("totalChance").getAsBigDecimal()));
    }

    @Test
    @Order(4)
    void blockSamplesAreRefusedForGlancesBoostedXpAndNonBlockSkillsAndLockAfterFourEqualValues() {
        play("join lock.example.net");
        mine("stone", xp("Mining", "1.0", "10"));
        // Looked at for only 2 ticks, a glance, so this 99 is refused.
        play("block 0 1 3 stone", "look 0 1 3", "tick 2", "break", "tick", "chat Mining XP Gained", "chat Final Raw XP: 99");
        mine("stone", xp("Mining", "1.5", "15"));
        mine("stone", xp("Swords", "1.0", "50"));
        // There is no Incoming Raw XP line, yet this is accepted: with the 10 above that makes 2
        // samples averaging 10.50.
        mine("stone", "Mining XP Gained", "[DEBUG] XP Perk Multiplier = 1.0", "Final Raw XP: 11");
        class_310 client = game.client();
        assertEquals(List.of("Mining minecraft:stone 2 10.50"), rows(client), "glance, 1.5 perk and Swords refused");

        // 11, 11.0 and 11.00 differ only in scale and count as equal; with the 11 from chat that
        // is four equal values in a row, which locks the average at 11 although the mean of 10,
        // 11, 11, 11, 11 is 10.8.
        for (String value : List.of("11", "11.0", "11.00")) {
            McMMOBlockDataStore.recordCleanBlockSample(client, "Mining", "minecraft:stone", "Stone", new BigDecimal(value));
        }
        assertEquals(List.of("Mining minecraft:stone 5 11"), rows(client), "four 11s in a row lock 11 (mean 10.8)");
        // One 30 breaks the streak but leaves the lock at 11.
        McMMOBlockDataStore.recordCleanBlockSample(client, "Mining", "minecraft:stone", "Stone", new BigDecimal("30"));
        assertEquals(List.of("Mining minecraft:stone 6 11"), rows(client), "a broken streak keeps the lock");
        // Three more make four 30s in a row, so the lock moves to 30 at 9 samples.
        for (int i = 0; i < 3; i++) {
            McMMOBlockDataStore.recordCleanBlockSample(client, "Mining", "minecraft:stone", "Stone", new BigDecimal("30"));
        }
        assertEquals(List.of("Mining minecraft:stone 9 30"), rows(client), "four 30s relock");

        // Refused in turn: a party of 1, dirt with no Mining sample, and 151 against the locked
        // 30, a ratio above 5.
        McMMOBlockDataStore.recordPartySample(client, "Mining", "minecraft:stone", new BigDecimal("20"), 1);
        McMMOBlockDataStore.recordPartySample(client, "Mining", "minecraft:dirt", new BigDecimal("20"), 2);
        McMMOBlockDataStore.recordPartySample(client, "Mining", "minecraft:stone", new BigDecimal("151"), 2);
        assertEquals("", McMMOBlockDataStore.partySplitLabel(client, 2), "alone, unsampled block and ratio over 5 refused");
        // 18 against the locked 30 is 0.6 per member; 0.6 x 2 - 1 = 0.2 gives +20% net, from 1
        // sample.
        McMMOBlockDataStore.recordPartySample(client, "Mining", "minecraft:stone", new BigDecimal("18"), 2);
        assertEquals("+20% net (1)", McMMOBlockDataStore.partySplitLabel(client, 2), "0.6 x 2 - 1 against the locked 30");
    }

    static List<String> rows(class_310 client) {
        // toPlainString keeps 10.50 with its scale and never uses exponent form, so rows compare
        // as plain text.
        return McMMOBlockDataStore.rows(client).stream()
                .map(r -> r.skill() + " " + r.blockKey() + " " + r.samples() + " " + r.averageXp().toPlainString()).toList();
    }

    @Test
    @Order(5)
    void excavationDropsWaitForTheirBlockAndEachBlockGetsOnePassPerSession() throws Exception {
        play("join pass.example.net");
        class_310 client = game.client();
        BigDecimal one = BigDecimal.ONE;
        // Only the clay drop is held until clay has an Excavation sample; the oak sign source and
        // the null one are refused, and the oak sign stays refused after it is sampled.
        McMMOBlockDataStore.recordExcavationDrop(client, "Clay Ball", "minecraft:clay", "Clay", one, 0, one);
        McMMOBlockDataStore.recordExcavationDrop(client, "Bone", "minecraft:oak_sign", "Oak Sign", one, 0, one);
        McMMOBlockDataStore.recordExcavationDrop(client, "Bone", null, null, one, 0, one);
        assertEquals(List.of(), drops(client), "held until the block has an excavation sample; bad sources refused");
        // The clay sample flushes the held clay drop; gravel, sand and oak sign only gain samples.
        for (String block : List.of("clay", "gravel", "sand", "oak_sign")) {
            McMMOBlockDataStore.recordCleanBlockSample(client, "Excavation", "minecraft:" + block, block, BigDecimal.TEN);
        }
        assertEquals(List.of("CLAY BALL|minecraft:clay 1"), drops(client), "flushed by the clay sample");

        // Clay's pass is still open, so this counts; the flint opens gravel's pass and closes
        // clay's, so the second clay drop is refused.
        McMMOBlockDataStore.recordExcavationDrop(client, "Clay Ball", "minecraft:clay", "Clay", one, 0, one);
        McMMOBlockDataStore.recordExcavationDrop(client, "Flint", "minecraft:gravel", "Gravel", one, 0, one);
        McMMOBlockDataStore.recordExcavationDrop(client, "Clay Ball", "minecraft:clay", "Clay", one, 0, one);
        McMMOBlockDataStore.recordExcavationDrop(client, "Bone", "minecraft:oak_sign", "Oak Sign", one, 0, one);
        assertEquals(List.of("CLAY BALL|minecraft:clay 2", "FLINT|minecraft:gravel 1"), drops(client),
                "the clay pass stays open until gravel starts one, then clay is closed for the session");

        // Moving the active block's time back 12,001 ms makes 12 quiet seconds: gravel's pass
        // closes, so the next flint is refused, while the sand drop opens a pass for sand.
        shiftBack(McMMOBlockDataStore.class, "activeExcavationBlockUntilMs", 12_001L);
        McMMOBlockDataStore.recordExcavationDrop(client, "Flint", "minecraft:gravel", "Gravel", one, 0, one);
        McMMOBlockDataStore.recordExcavationDrop(client, "Glowstone Dust", "minecraft:sand", "Sand", one, 0, one);
        assertEquals(List.of("CLAY BALL|minecraft:clay 2", "FLINT|minecraft:gravel 1", "GLOWSTONE DUST|minecraft:sand 1"), drops(client),
                "12 quiet seconds close the gravel pass");

        // A reset clears samples and passes alike, so after a fresh clay sample its drop counts
        // again, at 1.
        McMMOBlockDataStore.resetCurrentServer(client);
        McMMOBlockDataStore.recordCleanBlockSample(client, "Excavation", "minecraft:clay", "Clay", BigDecimal.TEN);
        McMMOBlockDataStore.recordExcavationDrop(client, "Clay Ball", "minecraft:clay", "Clay", one, 0, one);
        assertEquals(List.of("CLAY BALL|minecraft:clay 1"), drops(client), "a reset opens the passes again");
    }

    static List<String> drops(class_310 client) {
        // Sorted so the result does not depend on the order the store returns rows in.
        return McMMOBlockDataStore.excavationDropRows(client).stream()
                .map(r -> r.treasureName() + "|" + r.blockKey() + " " + r.samples()).sorted().toList();
    }
}
