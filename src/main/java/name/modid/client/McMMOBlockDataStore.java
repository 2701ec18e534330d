/*
 * Keeps per-server statistics about skill xp gained from blocks, party xp splits and excavation
 * treasure drops, held in static maps and backed by one pretty-printed JSON file per server key.
 * Every public entry point except serverLabel first calls ensureLoaded, which swaps in the data
 * for a new server key whenever it changes, so all state belongs to the server key seen last.
 * Recording methods update the maps and call saveSoon, which writes at most once per second, while
 * reset and import write at once. An excavation drop is only stored for a block already recorded
 * under the excavation skill; other drops wait briefly in a pending queue and are stored when a
 * matching excavation block sample arrives.
 */
package name.modid.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public final class McMMOBlockDataStore {
    /**
     * Used both for the per-server file and for export and import, so an exported string has the
     * same layout as the saved file.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Keyed by the trimmed skill name with its case kept, so "Mining" and "mining" become separate
     * entries even though isBlockXpSkill accepts both; LinkedHashMap keeps insertion order in the
     * written JSON.
     */
    private static final Map<String, SkillData> SKILLS = new LinkedHashMap<>();
    /**
     * Keyed by the nearby party count written as a decimal string, for example "3".
     */
    private static final Map<String, PartySplitData> PARTY_SPLITS = new LinkedHashMap<>();
    /**
     * Keyed by "TREASURE|blockKey" with the treasure uppercased, for example
     * "DIAMOND|minecraft:dirt".
     */
    private static final Map<String, ExcavationDropData> EXCAVATION_DROPS = new LinkedHashMap<>();
    /**
     * Drops waiting for their block to appear under the excavation skill; capped at 20 entries,
     * expired after 10 seconds and never written to disk.
     */
    private static final List<PendingExcavationDrop> PENDING_EXCAVATION_DROPS = new ArrayList<>();
    /**
     * Blocks whose excavation pass has closed; further drops from them are refused until a server
     * change, reset or import clears this set, and it is never saved.
     */
    private static final Set<String> SESSION_EXCAVATION_BLOCKS = new HashSet<>();
    private static final Set<String> BLOCK_XP_SKILLS = Set.of("mining", "excavation", "herbalism", "woodcutting");
    /**
     * Each accepted drop for the active block pushes the pass end this far past the current time.
     */
    private static final long EXCAVATION_PASS_WINDOW_MS = 12_000L;

    /**
     * Starts empty, so the first ensureLoaded call always loads, since serverKey never returns an
     * empty string.
     */
    private static String loadedServerKey = "";
    private static String activeExcavationBlockKey = "";
    private static long activeExcavationBlockUntilMs;
    /**
     * Zero lets the next saveSoon call write at once.
     */
    private static long lastSaveMs;

    private McMMOBlockDataStore() {
    }

    /**
     * Stores one xp observation for a block under a skill, creating the skill and block entries on
     * first use; the block name from the first sample is kept, and zero or negative xp is ignored.
     */
    public static void recordCleanBlockSample(class_310 client, String skill, String blockKey, String blockName, BigDecimal xp) {
        if (client == null || skill == null || blockKey == null || blockName == null || xp == null || xp.compareTo(BigDecimal.ZERO) <= 0) {
            return;
        }
        ensureLoaded(client);
        // A blank skill becomes "McMMO", which is not in BLOCK_XP_SKILLS, so such samples are then
        // rejected.
        String skillKey = skill.trim().isEmpty() ? "McMMO" : skill.trim();
        if (!isBlockXpSkill(skillKey)) {
            return;
        }
        SkillData skillData = SKILLS.computeIfAbsent(skillKey, ignored -> new SkillData());
        skillData.blocks.computeIfAbsent(blockKey, ignored -> new BlockData(blockKey, blockName)).addSample(xp);
        // A sample under excavation now makes this block count as an excavation block, so drops
        // queued for it in the last 10 seconds can be stored.
        if ("excavation".equals(skillKey.toLowerCase(Locale.ROOT))) {
            flushPendingExcavationDrops(client, blockKey);
        }
        saveSoon(client);
    }

    /**
     * Derives the party share multiplier by comparing xp with the block's solo average; it needs
     * at least two nearby party members and a block with at least three clean samples. Example: xp
     * 5 against an average of 10 gives 0.5000, stored under "2" when nearbyPartyCount is 2.
     */
    public static void recordPartySample(class_310 client, String skill, String blockKey, BigDecimal xp, int nearbyPartyCount) {
        if (client == null || skill == null || blockKey == null || xp == null || nearbyPartyCount <= 1) {
            return;
        }
        ensureLoaded(client);
        String skillKey = skill.trim().isEmpty() ? "McMMO" : skill.trim();
        if (!isBlockXpSkill(skillKey)) {
            return;
        }
        SkillData skillData = SKILLS.get(skillKey);
        if (skillData == null) {
            return;
        }
        BlockData blockData = skillData.blocks.get(blockKey);
        if (blockData == null || blockData.samples < 3 || blockData.averageXp().compareTo(BigDecimal.ZERO) <= 0) {
            return;
        }
        // Ratio of the party-shared xp to the solo average for this block
        BigDecimal multiplier = xp.divide(blockData.averageXp(), 4, RoundingMode.HALF_UP);
        // Ratios above 5 or not above zero are rejected, so they never enter the party average.
        if (multiplier.compareTo(BigDecimal.ZERO) <= 0 || multiplier.compareTo(BigDecimal.valueOf(5)) > 0) {
            return;
        }
        PARTY_SPLITS.computeIfAbsent(String.valueOf(nearbyPartyCount), ignored -> new PartySplitData())
            .addSample(multiplier);
        saveSoon(client);
    }

    /**
     * Uppercases the treasure name; a blank block key becomes "unknown", which
     * isBadExcavationSource then rejects.
     */
    public static void recordExcavationDrop(class_310 client, String treasure, String blockKey, String blockName, BigDecimal chance, int requiredLevel, BigDecimal xp) {
        if (client == null || treasure == null || treasure.isBlank() || chance == null || xp == null || requiredLevel < 0) {
            return;
        }
        ensureLoaded(client);
        String treasureKey = treasure.trim().toUpperCase(Locale.ROOT);
        String sourceBlockKey = blockKey == null || blockKey.isBlank() ? "unknown" : blockKey.trim();
        if (isBadExcavationSource(sourceBlockKey, blockName)) {
            return;
        }
        // Hold the drop until the block is confirmed as an excavation block
        if (!isExcavationBlock(sourceBlockKey)) {
            queuePendingExcavationDrop(treasureKey, sourceBlockKey, blockName, chance, requiredLevel, xp);
            return;
        }
        // saveSoon runs even when recordExcavationDropNow refuses the drop because its block's
        // pass has closed.
        recordExcavationDropNow(treasureKey, sourceBlockKey, blockName, chance, requiredLevel, xp);
        saveSoon(client);
    }

    /**
     * Turns the average multiplier into a net percentage as multiplier times party count minus
     * one. Example: average 0.6 with 2 nearby gives 1.2 - 1 = 0.2, shown as "+20% net (n)" with n
     * the sample count; a loss carries its own minus sign and zero shows "0%".
     */
    public static String partySplitLabel(class_310 client, int nearbyPartyCount) {
        ensureLoaded(client);
        PartySplitData splitData = PARTY_SPLITS.get(String.valueOf(nearbyPartyCount));
        if (splitData == null || splitData.samples <= 0) {
            return "";
        }
        BigDecimal netPercent = splitData.averageMultiplier()
            .multiply(BigDecimal.valueOf(nearbyPartyCount))
            .subtract(BigDecimal.ONE)
            .multiply(BigDecimal.valueOf(100))
            .setScale(0, RoundingMode.HALF_UP);
        String sign = netPercent.compareTo(BigDecimal.ZERO) > 0 ? "+" : "";
        return sign + netPercent.toPlainString() + "% net (" + splitData.samples + ")";
    }

    /**
     * Builds one row for each stored block under a skill that passes isBlockXpSkill, sorted by
     * block name and then skill; averageXp is the locked value when a lock exists.
     */
    public static List<Row> rows(class_310 client) {
        ensureLoaded(client);
        List<Row> rows = new ArrayList<>();
        for (Map.Entry<String, SkillData> skillEntry : SKILLS.entrySet()) {
            if (!isBlockXpSkill(skillEntry.getKey())) {
                continue;
            }
            for (BlockData block : skillEntry.getValue().blocks.values()) {
                rows.add(new Row(skillEntry.getKey(), block.blockKey, block.blockName, block.samples, block.averageXp(), block.totalXp, block.minXp, block.maxXp));
            }
        }
        rows.sort(Comparator.comparing(Row::blockName).thenComparing(Row::skill));
        return rows;
    }

    /**
     * Matching ignores surrounding spaces and case.
     */
    private static boolean isBlockXpSkill(String skill) {
        return skill != null && BLOCK_XP_SKILLS.contains(skill.trim().toLowerCase(Locale.ROOT));
    }

    /**
     * One row per stored treasure and block pair, sorted by required level, then block display
     * name, then treasure.
     */
    public static List<ExcavationDropRow> excavationDropRows(class_310 client) {
        ensureLoaded(client);
        List<ExcavationDropRow> rows = new ArrayList<>();
        for (ExcavationDropData drop : EXCAVATION_DROPS.values()) {
            rows.add(new ExcavationDropRow(drop.treasureName, drop.samples, drop.averageChance(), drop.requiredLevel, drop.averageXp(), drop.levelBandStart(), drop.blockKey, drop.blockName()));
        }
        rows.sort(Comparator.comparingInt(ExcavationDropRow::requiredLevel)
            .thenComparing(ExcavationDropRow::blockName)
            .thenComparing(ExcavationDropRow::treasureName));
        return rows;
    }

    /**
     * Saves at once, so the empty maps overwrite the file for the current server key.
     */
    public static void resetCurrentServer(class_310 client) {
        ensureLoaded(client);
        SKILLS.clear();
        PARTY_SPLITS.clear();
        EXCAVATION_DROPS.clear();
        PENDING_EXCAVATION_DROPS.clear();
        SESSION_EXCAVATION_BLOCKS.clear();
        activeExcavationBlockKey = "";
        activeExcavationBlockUntilMs = 0L;
        lastSaveMs = 0L;
        save(client);
    }

    /**
     * Holds only the three stored maps; pending drops and session pass state are left out.
     */
    public static String exportCurrentServer(class_310 client) {
        ensureLoaded(client);
        return GSON.toJson(currentRoot());
    }

    /**
     * Replaces rather than merges the current server's data, and stores it under the current key
     * whatever server field the JSON carries; a parse failure returns false before any state is
     * touched.
     */
    public static boolean importCurrentServer(class_310 client, String json) {
        if (client == null || json == null || json.isBlank()) {
            return false;
        }
        try {
            Root root = GSON.fromJson(json, Root.class);
            if (root == null) {
                return false;
            }
            ensureLoaded(client);
            SKILLS.clear();
            PARTY_SPLITS.clear();
            EXCAVATION_DROPS.clear();
            PENDING_EXCAVATION_DROPS.clear();
            SESSION_EXCAVATION_BLOCKS.clear();
            activeExcavationBlockKey = "";
            activeExcavationBlockUntilMs = 0L;
            if (root.skills != null) {
                SKILLS.putAll(root.skills);
            }
            if (root.partySplits != null) {
                PARTY_SPLITS.putAll(root.partySplits);
            }
            if (root.excavationDrops != null) {
                EXCAVATION_DROPS.putAll(root.excavationDrops);
                // Runs after SKILLS is filled, because isExcavationBlock reads SKILLS to decide
                // which imported drops to keep.
                normalizeExcavationDrops();
            }
            save(client);
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Needs no loaded data, so it skips ensureLoaded.
     */
    public static String serverLabel(class_310 client) {
        String key = serverKey(client);
        return key.isBlank() ? "unknown" : key;
    }

    /**
     * Does nothing while the key is unchanged; otherwise it empties all state before reading, so a
     * missing file gives an empty store. A file that fails to parse also leaves the three maps
     * empty, and the next save writes those empty maps over it.
     */
    private static void ensureLoaded(class_310 client) {
        String serverKey = serverKey(client);
        if (serverKey.equals(loadedServerKey)) {
            return;
        }
        SKILLS.clear();
        PARTY_SPLITS.clear();
        EXCAVATION_DROPS.clear();
        PENDING_EXCAVATION_DROPS.clear();
        SESSION_EXCAVATION_BLOCKS.clear();
        activeExcavationBlockKey = "";
        activeExcavationBlockUntilMs = 0L;
        loadedServerKey = serverKey;
        File file = dataFile(client, serverKey);
        if (!file.exists()) {
            return;
        }
        try (FileReader reader = new FileReader(file)) {
            Root root = GSON.fromJson(reader, Root.class);
            // Skills load before drops because normalizeExcavationDrops consults SKILLS through
            // isExcavationBlock.
            if (root != null && root.skills != null) {
                SKILLS.putAll(root.skills);
            }
            if (root != null && root.partySplits != null) {
                PARTY_SPLITS.putAll(root.partySplits);
            }
            if (root != null && root.excavationDrops != null) {
                EXCAVATION_DROPS.putAll(root.excavationDrops);
                // Writes back only when normalization removed or collapsed entries, so the file
                // matches the cleaned set.
                if (normalizeExcavationDrops()) {
                    save(client);
                }
            }
        } catch (Exception ignored) {
            SKILLS.clear();
            PARTY_SPLITS.clear();
            EXCAVATION_DROPS.clear();
        }
    }

    // Writes at most once per second
    private static void saveSoon(class_310 client) {
        // Example: after a write at 0 ms, a call at 600 ms is skipped and one at 1200 ms writes;
        // changes from a skipped call reach disk only with a later write.
        long now = System.currentTimeMillis();
        if (now - lastSaveMs < 1000L) {
            return;
        }
        lastSaveMs = now;
        save(client);
    }

    /**
     * Writes the whole store for loadedServerKey, creating missing directories; write errors are
     * swallowed.
     */
    private static void save(class_310 client) {
        File file = dataFile(client, loadedServerKey);
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        Root root = currentRoot();
        try (FileWriter writer = new FileWriter(file)) {
            GSON.toJson(root, writer);
        } catch (Exception ignored) {
        }
    }

    private static Root currentRoot() {
        Root root = new Root();
        root.version = 1;
        root.server = loadedServerKey;
        // Assigns the live maps, so serializing the root reflects the current state.
        root.skills = SKILLS;
        root.partySplits = PARTY_SPLITS;
        root.excavationDrops = EXCAVATION_DROPS;
        return root;
    }

    private static File dataFile(class_310 client, String serverKey) {
        // The file path is built relative to client.field_1697 from the sanitized key.
        return new File(client.field_1697, "config/mcmmo-utilities/server-data/" + sanitize(serverKey) + ".json");
    }

    private static String serverKey(class_310 client) {
        if (client == null) {
            return "unknown";
        }
        // A non-blank server address is used lowercased; otherwise "singleplayer" in a
        // singleplayer world, else "unknown".
        if (client.method_1558() != null && client.method_1558().field_3761 != null && !client.method_1558().field_3761.isBlank()) {
            return client.method_1558().field_3761.toLowerCase(Locale.ROOT);
        }
        if (client.method_1496()) {
            return "singleplayer";
        }
        return "unknown";
    }

    private static String sanitize(String value) {
        // Replaces every character outside letters, digits, dot, underscore and hyphen, so
        // "host:25565" becomes "host_25565".
        return value.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    // Rekeys stored drops and discards bad or non-excavation sources; returns true if anything was dropped or merged
    private static boolean normalizeExcavationDrops() {
        Map<String, ExcavationDropData> normalized = new LinkedHashMap<>();
        int originalSize = EXCAVATION_DROPS.size();
        for (Map.Entry<String, ExcavationDropData> entry : EXCAVATION_DROPS.entrySet()) {
            ExcavationDropData drop = entry.getValue();
            if (drop == null) {
                continue;
            }
            // Fills missing treasure and block fields from the old map key before the key is
            // rebuilt.
            drop.normalize(entry.getKey());
            if (drop.isBadSource() || !isExcavationBlock(drop.blockKey)) {
                continue;
            }
            // Two entries that rebuild to the same key keep only the later one, and the size drop
            // then makes the method report a change.
            normalized.put(drop.storageKey(), drop);
        }
        EXCAVATION_DROPS.clear();
        EXCAVATION_DROPS.putAll(normalized);
        return normalized.size() != originalSize;
    }

    private static boolean isBadExcavationSource(String blockKey, String blockName) {
        String key = blockKey == null ? "" : blockKey.trim().toLowerCase(Locale.ROOT);
        String name = blockName == null ? "" : blockName.trim().toLowerCase(Locale.ROOT);
        // Both values are trimmed and lowercased before comparing, so a name such as " Oak Sign "
        // is rejected too.
        return key.isBlank()
            || key.equals("unknown")
            || key.equals("unkown")
            || key.equals("minecraft:oak_sign")
            || key.endsWith(":oak_sign")
            || name.equals("unknown")
            || name.equals("unkown")
            || name.equals("oak sign");
    }

    /**
     * The skill name matches case-insensitively, but only the first matching skill entry is
     * checked, and the block key must match exactly.
     */
    private static boolean isExcavationBlock(String blockKey) {
        if (blockKey == null || blockKey.isBlank()) {
            return false;
        }
        for (Map.Entry<String, SkillData> entry : SKILLS.entrySet()) {
            if (!"excavation".equals(entry.getKey().trim().toLowerCase(Locale.ROOT))) {
                continue;
            }
            return entry.getValue() != null && entry.getValue().blocks.containsKey(blockKey);
        }
        return false;
    }

    private static void queuePendingExcavationDrop(String treasureKey, String blockKey, String blockName, BigDecimal chance, int requiredLevel, BigDecimal xp) {
        // Expired entries are pruned before the new one is added, then the oldest entries are
        // dropped until at most 20 remain.
        PENDING_EXCAVATION_DROPS.removeIf(drop -> System.currentTimeMillis() - drop.createdAtMs > 10_000L);
        PENDING_EXCAVATION_DROPS.add(new PendingExcavationDrop(treasureKey, blockKey, blockName, chance, requiredLevel, xp, System.currentTimeMillis()));
        while (PENDING_EXCAVATION_DROPS.size() > 20) {
            PENDING_EXCAVATION_DROPS.removeFirst();
        }
    }

    /**
     * Stores every fresh pending drop for this block; matching entries leave the queue whether or
     * not their pass accepts them, and expired ones are discarded.
     */
    private static void flushPendingExcavationDrops(class_310 client, String blockKey) {
        boolean changed = false;
        long now = System.currentTimeMillis();
        // Walks backwards so that remove(i) does not shift entries that have not been visited yet.
        for (int i = PENDING_EXCAVATION_DROPS.size() - 1; i >= 0; i--) {
            PendingExcavationDrop pending = PENDING_EXCAVATION_DROPS.get(i);
            if (now - pending.createdAtMs > 10_000L) {
                PENDING_EXCAVATION_DROPS.remove(i);
                continue;
            }
            if (!pending.blockKey.equals(blockKey)) {
                continue;
            }
            if (recordExcavationDropNow(pending.treasureKey, pending.blockKey, pending.blockName, pending.chance, pending.requiredLevel, pending.xp)) {
                changed = true;
            }
            PENDING_EXCAVATION_DROPS.remove(i);
        }
        if (changed) {
            saveSoon(client);
        }
    }

    /**
     * Returns false when the block's pass is closed; otherwise it adds the sample to the aggregate
     * for this treasure and block, creating it first if needed.
     */
    private static boolean recordExcavationDropNow(String treasureKey, String sourceBlockKey, String blockName, BigDecimal chance, int requiredLevel, BigDecimal xp) {
        if (!beginExcavationPass(sourceBlockKey)) {
            return false;
        }
        String key = treasureKey + "|" + sourceBlockKey;
        EXCAVATION_DROPS.computeIfAbsent(key, ignored -> new ExcavationDropData(treasureKey, sourceBlockKey, blockName))
            .addSample(chance, requiredLevel, xp);
        return true;
    }

    // Only one pass per block type per session is recorded; the active pass stays open while drops keep arriving
    private static boolean beginExcavationPass(String blockKey) {
        long now = System.currentTimeMillis();
        if (!activeExcavationBlockKey.isBlank() && now > activeExcavationBlockUntilMs) {
            SESSION_EXCAVATION_BLOCKS.add(activeExcavationBlockKey);
            activeExcavationBlockKey = "";
            activeExcavationBlockUntilMs = 0L;
        }
        if (blockKey.equals(activeExcavationBlockKey)) {
            activeExcavationBlockUntilMs = now + EXCAVATION_PASS_WINDOW_MS;
            return true;
        }
        if (SESSION_EXCAVATION_BLOCKS.contains(blockKey)) {
            return false;
        }
        if (!activeExcavationBlockKey.isBlank()) {
            SESSION_EXCAVATION_BLOCKS.add(activeExcavationBlockKey);
        }
        activeExcavationBlockKey = blockKey;
        activeExcavationBlockUntilMs = now + EXCAVATION_PASS_WINDOW_MS;
        return true;
    }

    @Environment(EnvType.CLIENT)
    private static final class Root {
        int version;
        String server;
        Map<String, SkillData> skills = new LinkedHashMap<>();
        Map<String, PartySplitData> partySplits = new LinkedHashMap<>();
        Map<String, ExcavationDropData> excavationDrops = new LinkedHashMap<>();
    }

    @Environment(EnvType.CLIENT)
    private static final class SkillData {
        Map<String, BlockData> blocks = new LinkedHashMap<>();
    }

    @Environment(EnvType.CLIENT)
    private static final class BlockData {
        String blockKey;
        String blockName;
        int samples;
        boolean locked;
        BigDecimal lockedXp = BigDecimal.ZERO;
        BigDecimal candidateXp = BigDecimal.ZERO;
        int candidateStreak;
        BigDecimal totalXp = BigDecimal.ZERO;
        BigDecimal minXp = BigDecimal.ZERO;
        BigDecimal maxXp = BigDecimal.ZERO;

        BlockData(String blockKey, String blockName) {
            this.blockKey = blockKey;
            this.blockName = blockName;
        }

        void addSample(BigDecimal xp) {
            // The lock is updated before the counters; min and max take the first sample's value
            // outright.
            updateLock(xp);
            samples++;
            totalXp = totalXp.add(xp);
            if (samples == 1 || xp.compareTo(minXp) < 0) {
                minXp = xp;
            }
            if (samples == 1 || xp.compareTo(maxXp) > 0) {
                maxXp = xp;
            }
            if (blockName == null || blockName.isBlank()) {
                blockName = blockKey;
            }
        }

        // Locks onto a value once it has been seen four times in a row
        void updateLock(BigDecimal xp) {
            BigDecimal normalized = xp.stripTrailingZeros();
            if (candidateXp.compareTo(normalized) == 0) {
                candidateStreak++;
            } else {
                candidateXp = normalized;
                candidateStreak = 1;
            }
            if (candidateStreak >= 4 && (!locked || lockedXp.compareTo(normalized) != 0)) {
                locked = true;
                lockedXp = normalized;
            }
        }

        /**
         * Prefers a positive locked value; otherwise it gives the mean to 2 places, so a total of
         * 25 over 2 samples gives 12.50.
         */
        BigDecimal averageXp() {
            if (locked && lockedXp.compareTo(BigDecimal.ZERO) > 0) {
                return lockedXp;
            }
            if (samples <= 0) {
                return BigDecimal.ZERO;
            }
            return totalXp.divide(BigDecimal.valueOf(samples), 2, RoundingMode.HALF_UP);
        }
    }

    @Environment(EnvType.CLIENT)
    private static final class PartySplitData {
        int samples;
        BigDecimal totalMultiplier = BigDecimal.ZERO;

        void addSample(BigDecimal multiplier) {
            samples++;
            totalMultiplier = totalMultiplier.add(multiplier);
        }

        /**
         * Gives the mean to 4 places, for example 1.1 over 2 samples gives 0.5500.
         */
        BigDecimal averageMultiplier() {
            if (samples <= 0) {
                return BigDecimal.ZERO;
            }
            return totalMultiplier.divide(BigDecimal.valueOf(samples), 4, RoundingMode.HALF_UP);
        }
    }

    @Environment(EnvType.CLIENT)
    private static final class ExcavationDropData {
        String treasureName;
        String blockKey;
        String blockName;
        int samples;
        int requiredLevel;
        BigDecimal totalChance = BigDecimal.ZERO;
        BigDecimal totalXp = BigDecimal.ZERO;

        /**
         * Leaves the block fields null; normalize later fills them from the storage key.
         */
        ExcavationDropData(String treasureName) {
            this.treasureName = treasureName;
        }

        ExcavationDropData(String treasureName, String blockKey, String blockName) {
            this.treasureName = treasureName;
            this.blockKey = blockKey;
            this.blockName = blockName;
        }

        /**
         * Normalizing with an empty key turns a missing treasure into "Unknown" and a missing
         * block into "unknown"; the latest sample's level replaces any earlier one.
         */
        void addSample(BigDecimal chance, int level, BigDecimal xp) {
            normalize("");
            samples++;
            requiredLevel = level;
            totalChance = totalChance.add(chance);
            totalXp = totalXp.add(xp);
        }

        BigDecimal averageChance() {
            if (samples <= 0) {
                return BigDecimal.ZERO;
            }
            return totalChance.divide(BigDecimal.valueOf(samples), 6, RoundingMode.HALF_UP);
        }

        BigDecimal averageXp() {
            if (samples <= 0) {
                return BigDecimal.ZERO;
            }
            return totalXp.divide(BigDecimal.valueOf(samples), 2, RoundingMode.HALF_UP);
        }

        /**
         * Rounds down to a multiple of ten, so 37 gives 30; a negative level such as -15 gives
         * -10, which max turns into 0.
         */
        int levelBandStart() {
            return Math.max(0, (requiredLevel / 10) * 10);
        }

        String blockName() {
            return blockName == null || blockName.isBlank() ? blockKey : blockName;
        }

        // Fills missing fields from the "treasure|block" storage key
        void normalize(String fallbackKey) {
            if (treasureName == null || treasureName.isBlank()) {
                treasureName = treasureFromKey(fallbackKey);
            }
            treasureName = treasureName == null || treasureName.isBlank() ? "Unknown" : treasureName.trim().toUpperCase(Locale.ROOT);
            if (blockKey == null || blockKey.isBlank()) {
                blockKey = blockFromKey(fallbackKey);
            }
            blockKey = blockKey == null || blockKey.isBlank() ? "unknown" : blockKey.trim();
            if (blockName == null || blockName.isBlank()) {
                blockName = blockKey;
            }
            if (totalChance == null) {
                totalChance = BigDecimal.ZERO;
            }
            if (totalXp == null) {
                totalXp = BigDecimal.ZERO;
            }
        }

        String storageKey() {
            return treasureName + "|" + blockKey;
        }

        boolean isBadSource() {
            return McMMOBlockDataStore.isBadExcavationSource(blockKey, blockName);
        }

        /**
         * Returns the text before the first '|', or the whole key when there is none.
         */
        private static String treasureFromKey(String key) {
            if (key == null || key.isBlank()) {
                return "Unknown";
            }
            int split = key.indexOf('|');
            return split >= 0 ? key.substring(0, split) : key;
        }

        /**
         * Returns the text after the first '|'; a key with no '|' or nothing after it gives
         * "unknown".
         */
        private static String blockFromKey(String key) {
            if (key == null || key.isBlank()) {
                return "unknown";
            }
            int split = key.indexOf('|');
            return split >= 0 && split + 1 < key.length() ? key.substring(split + 1) : "unknown";
        }
    }

    @Environment(EnvType.CLIENT)
    public record Row(String skill, String blockKey, String blockName, int samples, BigDecimal averageXp,
                      BigDecimal totalXp, BigDecimal minXp, BigDecimal maxXp) {
    }

    @Environment(EnvType.CLIENT)
    public record ExcavationDropRow(String treasureName, int samples, BigDecimal averageChance, int requiredLevel,
                                    BigDecimal averageXp, int levelBandStart, String blockKey, String blockName) {
    }

    @Environment(EnvType.CLIENT)
    private record PendingExcavationDrop(String treasureKey, String blockKey, String blockName, BigDecimal chance,
                                         int requiredLevel, BigDecimal xp, long createdAtMs) {
    }
}
