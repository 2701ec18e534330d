/*
 * Learns how much XP repairing one point of durability gives for each item, and shows an estimate
 * in tooltips for damaged items. Each tick, snapshotInventory records the damage of every
 * repairable stack, so that recordRepairXp can compare the current inventory against that snapshot
 * to find how much durability was restored. The raw XP is multiplied by a learned server scale,
 * divided by that durability and folded into a per-item running average, which is then saved as
 * JSON per server. All state is static and shared; ensureLoaded swaps it whenever the server key
 * changes.
 */
package name.modid.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import name.modid.client.keymapping.ClientKeyMapping;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_7923;

@Environment(EnvType.CLIENT)
public final class McMMORepairXpEstimator {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Keyed by slotKey, holding the damage of damaged repairable stacks at the last snapshot;
     * undamaged stacks are left out because their damage cannot go down.
     */
    private static final Map<String, Integer> LAST_DAMAGE_BY_SLOT = new HashMap<>();
    /**
     * Per item id, how many stacks were seen at each damage value in the last snapshot, including
     * undamaged stacks.
     */
    private static final Map<String, Map<Integer, Integer>> LAST_DAMAGE_COUNTS_BY_ITEM = new HashMap<>();
    /**
     * Linked map, so items are written to the JSON file in the order they were first learned.
     */
    private static final Map<String, RepairItemData> ITEM_DATA = new LinkedHashMap<>();
    // Relative deviation above which a new sample is treated as a changed rate and learned data is reset.
    private static final BigDecimal CHANGE_RESET_RATIO = new BigDecimal("0.10");
    /**
     * Running mean of actual XP divided by raw XP over serverRawScaleSamples samples; stays 1
     * until the first sample.
     */
    private static BigDecimal serverRawScale = BigDecimal.ONE;
    private static int serverRawScaleSamples;
    /**
     * serverKey never returns an empty string, so setting this to "" forces the next ensureLoaded
     * to reread the file.
     */
    private static String loadedServerKey = "";
    private static boolean reloadOnNextTick;

    private McMMORepairXpEstimator() {}

    public static void register() {
        // Tooltips read learned data, joining queues a reload, and disconnecting drops all learned
        // state.
        ItemTooltipCallback.EVENT.register((stack, tooltipContext, type, lines) -> appendTooltip(stack, lines));
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> queueJoinReload());
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> clearLoadedSamples());
    }

    public static void tick(class_310 client) {
        // Without a player only the snapshots are cleared, so stale damage values cannot be
        // compared against a later inventory.
        if (client == null || client.field_1724 == null) {
            LAST_DAMAGE_BY_SLOT.clear();
            LAST_DAMAGE_COUNTS_BY_ITEM.clear();
            return;
        }

        if (reloadOnNextTick) {
            reloadOnNextTick = false;
            // Clearing the key makes ensureLoaded reread the file even when the joined server has
            // the same key as before.
            loadedServerKey = "";
        }

        ensureLoaded(client);
        // Re-snapshotting every tick means recordRepairXp compares against the inventory as it was
        // on the previous tick.
        snapshotInventory(client);
    }

    private static void queueJoinReload() {
        reloadOnNextTick = true;
        // The snapshots are dropped so damage from before the join is never compared against the
        // new inventory.
        LAST_DAMAGE_BY_SLOT.clear();
        LAST_DAMAGE_COUNTS_BY_ITEM.clear();
    }

    private static void clearLoadedSamples() {
        reloadOnNextTick = false;
        loadedServerKey = "";
        ITEM_DATA.clear();
        serverRawScale = BigDecimal.ONE;
        serverRawScaleSamples = 0;
        LAST_DAMAGE_BY_SLOT.clear();
        LAST_DAMAGE_COUNTS_BY_ITEM.clear();
    }

    /**
     * Does nothing unless learning is enabled and raw XP is positive. The scale is learned before
     * the item is identified, so it also updates when no single item can be credited.
     */
    public static void recordRepairXp(class_310 client, BigDecimal rawMcMmoXp, BigDecimal actualXp) {
        if (!ClientKeyMapping.learnRepairXpValues || client == null || client.field_1724 == null || rawMcMmoXp == null || rawMcMmoXp.compareTo(BigDecimal.ZERO) <= 0) {
            return;
        }

        ensureLoaded(client);
        learnServerRawScale(rawMcMmoXp, actualXp);
        Map<String, Integer> repairedByItem = repairedDurabilityByItem(client);
        if (repairedByItem.isEmpty()) {
            return;
        }

        // Several different items repaired at once cannot be attributed to a single item.
        if (repairedByItem.size() > 1) {
            // Refreshing the snapshot stops the same repair from being counted again by a later
            // call.
            snapshotInventory(client);
            return;
        }

        Map.Entry<String, Integer> repaired = repairedByItem.entrySet().iterator().next();
        int repairedDurability = repaired.getValue();
        // A sample is kept only if, at the last snapshot, the item was held as at least two stacks
        // with different damage.
        if (repairedDurability <= 0 || !hasSameItemDurabilityComparison(repaired.getKey())) {
            snapshotInventory(client);
            return;
        }

        BigDecimal scaledRawXp = rawMcMmoXp.multiply(serverRawScale);
        // Example: raw XP 10 with scale 1.5 gives 15; 30 durability restored gives 0.500000 XP per
        // durability point, kept to six decimals.
        BigDecimal xpPerDurability = scaledRawXp.divide(BigDecimal.valueOf(repairedDurability), 6, RoundingMode.HALF_UP);
        RepairItemData data = ITEM_DATA.computeIfAbsent(repaired.getKey(), ignored -> new RepairItemData());
        data.addSample(xpPerDurability, repairedDurability);
        // The whole file is rewritten after each accepted sample.
        save(client);
        snapshotInventory(client);
    }

    /**
     * Sums damage decreases per item id over slots that still hold the same item as in the
     * snapshot, because the slot key includes the item id. A slot that is empty now, or that holds
     * a different item, has no entry to compare against.
     */
    private static Map<String, Integer> repairedDurabilityByItem(class_310 client) {
        Map<String, Integer> repaired = new LinkedHashMap<>();
        int size = client.field_1724.method_31548().method_5439();
        for (int slot = 0; slot < size; slot++) {
            class_1799 stack = client.field_1724.method_31548().method_5438(slot);
            if (!isRepairableStack(stack)) {
                continue;
            }
            String key = slotKey(slot, stack);
            Integer previousDamage = LAST_DAMAGE_BY_SLOT.get(key);
            if (previousDamage != null && previousDamage > stack.method_7919()) {
                repaired.merge(itemKey(stack), previousDamage - stack.method_7919(), Integer::sum);
            }
        }
        return repaired;
    }

    /**
     * Both maps are rebuilt from scratch, so stacks that are gone no longer have entries.
     */
    private static void snapshotInventory(class_310 client) {
        LAST_DAMAGE_BY_SLOT.clear();
        LAST_DAMAGE_COUNTS_BY_ITEM.clear();
        int size = client.field_1724.method_31548().method_5439();
        for (int slot = 0; slot < size; slot++) {
            class_1799 stack = client.field_1724.method_31548().method_5438(slot);
            if (isRepairableStack(stack)) {
                LAST_DAMAGE_COUNTS_BY_ITEM.computeIfAbsent(itemKey(stack), ignored -> new HashMap<>()).merge(stack.method_7919(), 1, Integer::sum);
            }
            if (!isDamagedRepairableStack(stack)) {
                continue;
            }
            LAST_DAMAGE_BY_SLOT.put(slotKey(slot, stack), stack.method_7919());
        }
    }

    // True when at least two stacks of the item were held with differing damage values.
    private static boolean hasSameItemDurabilityComparison(String itemKey) {
        Map<Integer, Integer> damageCounts = LAST_DAMAGE_COUNTS_BY_ITEM.get(itemKey);
        if (damageCounts == null) {
            return false;
        }

        int stackCount = damageCounts.values().stream().mapToInt(Integer::intValue).sum();
        if (stackCount < 2) {
            return false;
        }

        // Example: damage counts {0:1, 40:1} give true, while {40:2} gives false because both
        // stacks have the same damage.
        return damageCounts.size() > 1;
    }

    private static void learnServerRawScale(BigDecimal rawMcMmoXp, BigDecimal actualXp) {
        if (rawMcMmoXp == null || actualXp == null || rawMcMmoXp.compareTo(BigDecimal.ZERO) <= 0 || actualXp.compareTo(BigDecimal.ZERO) <= 0) {
            return;
        }

        // Example: 15 actual XP for 10 raw XP gives a sample of 1.5000000000.
        BigDecimal sample = actualXp.divide(rawMcMmoXp, 10, RoundingMode.HALF_UP);
        // A sample that deviates by more than 10% resets the scale and also clears all item rates,
        // because those rates were computed with the old scale.
        if (isChangedServerScale(sample)) {
            serverRawScale = BigDecimal.ONE;
            serverRawScaleSamples = 0;
            ITEM_DATA.clear();
        }

        // Incremental mean. Example: a scale of 1.5 over 2 samples plus a new sample of 1.6 gives
        // (3.0 + 1.6) / 3 = 1.5333333333.
        BigDecimal total = serverRawScale.multiply(BigDecimal.valueOf(serverRawScaleSamples)).add(sample);
        serverRawScaleSamples++;
        serverRawScale = total.divide(BigDecimal.valueOf(serverRawScaleSamples), 10, RoundingMode.HALF_UP);
    }

    private static boolean isChangedServerScale(BigDecimal sample) {
        // The first sample can never trigger a reset.
        if (serverRawScaleSamples <= 0 || serverRawScale.compareTo(BigDecimal.ZERO) <= 0) {
            return false;
        }

        BigDecimal difference = sample.subtract(serverRawScale).abs();
        BigDecimal allowedDifference = serverRawScale.abs().multiply(CHANGE_RESET_RATIO);
        // Example: with a scale of 1.5 the allowed difference is 0.15, so a sample of 1.66
        // (difference 0.16) resets and 1.64 does not.
        return difference.compareTo(allowedDifference) > 0;
    }

    private static void appendTooltip(class_1799 stack, List<class_2561> lines) {
        if (!ClientKeyMapping.repairXpTooltips || !isDamagedRepairableStack(stack)) {
            return;
        }

        class_310 client = class_310.method_1551();
        BigDecimal estimate = estimateRepairXp(client, stack);
        RepairItemData data = ITEM_DATA.get(itemKey(stack));
        // The line is added only when the item has samples and a positive estimate.
        if (estimate.compareTo(BigDecimal.ZERO) <= 0 || data == null || data.samples <= 0) {
            return;
        }

        // Adds a text line from the translation key, with the estimate and the sample count as
        // arguments.
        lines.add(class_2561.method_43469(
                "mcmmo-handler.tooltip.repair_xp",
                estimate.toPlainString(),
                data.samples
        ).method_27695(class_124.field_1075, class_124.field_1067));
    }

    /**
     * Multiplies the learned rate by the current damage and rounds to two decimals. Example: a
     * rate of 0.333333 at damage 50 gives 16.66665, which becomes 16.67; a rate of 0.5 at damage
     * 120 gives 60.00, stripped to 6E+1, which toPlainString turns into "60".
     */
    public static BigDecimal estimateRepairXp(class_310 client, class_1799 stack) {
        if (!isDamagedRepairableStack(stack)) {
            return BigDecimal.ZERO;
        }

        // May switch the loaded data to the current server before the lookup.
        ensureLoaded(client);
        RepairItemData data = ITEM_DATA.get(itemKey(stack));
        if (data == null || data.samples <= 0 || data.xpPerDurability.compareTo(BigDecimal.ZERO) <= 0) {
            return BigDecimal.ZERO;
        }

        // Damage is capped at the maximum durability, so the estimate never exceeds the XP for a
        // full repair.
        return data.xpPerDurability.multiply(BigDecimal.valueOf(Math.min(stack.method_7919(), stack.method_7936())))
                .setScale(2, RoundingMode.HALF_UP)
                .stripTrailingZeros();
    }

    public static int repairXpSampleCount(class_310 client, class_1799 stack) {
        if (!isDamagedRepairableStack(stack)) {
            return 0;
        }

        ensureLoaded(client);
        RepairItemData data = ITEM_DATA.get(itemKey(stack));
        return data == null ? 0 : data.samples;
    }

    private static boolean isRepairableStack(class_1799 stack) {
        return stack != null && !stack.method_7960() && stack.method_7963() && stack.method_7936() > 0;
    }

    private static boolean isDamagedRepairableStack(class_1799 stack) {
        return isRepairableStack(stack) && stack.method_7919() > 0;
    }

    private static String slotKey(int slot, class_1799 stack) {
        // Example: slot 5 yields "5:" followed by the item id, so the same slot holding another
        // item gets a different key.
        return slot + ":" + itemKey(stack);
    }

    private static String itemKey(class_1799 stack) {
        // The item's registry identifier as a string, shared by all stacks of the same item.
        return class_7923.field_41178.method_10221(stack.method_7909()).toString();
    }

    /**
     * Returns at once if the key is unchanged. Otherwise it resets every piece of learned and
     * snapshot state before reading, so a missing file leaves the data empty with a scale of 1.
     */
    private static void ensureLoaded(class_310 client) {
        String serverKey = serverKey(client);
        if (serverKey.equals(loadedServerKey)) {
            return;
        }

        // The key is recorded before reading, so a file that fails to load is not reread until the
        // key changes.
        loadedServerKey = serverKey;
        ITEM_DATA.clear();
        serverRawScale = BigDecimal.ONE;
        serverRawScaleSamples = 0;
        LAST_DAMAGE_BY_SLOT.clear();
        LAST_DAMAGE_COUNTS_BY_ITEM.clear();
        File file = dataFile(client, serverKey);
        if (!file.exists()) {
            return;
        }

        try (FileReader reader = new FileReader(file)) {
            Root root = GSON.fromJson(reader, Root.class);
            if (root != null && root.items != null) {
                ITEM_DATA.putAll(root.items);
                // The stored scale is restored only if it is positive, and a negative stored count
                // is clamped to 0.
                if (root.serverRawScale != null && root.serverRawScale.compareTo(BigDecimal.ZERO) > 0) {
                    serverRawScale = root.serverRawScale;
                    serverRawScaleSamples = Math.max(0, root.serverRawScaleSamples);
                }
            }
        } catch (Exception ignored) {
            // On any read or parse exception the item map is emptied.
            ITEM_DATA.clear();
        }
    }

    private static void save(class_310 client) {
        // Writes under loadedServerKey, creating missing parent directories; write errors are
        // ignored.
        File file = dataFile(client, loadedServerKey);
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }

        Root root = new Root();
        root.version = 1;
        root.server = loadedServerKey;
        root.serverRawScale = serverRawScale;
        root.serverRawScaleSamples = serverRawScaleSamples;
        // The live item map is serialized as is.
        root.items = ITEM_DATA;
        try (FileWriter writer = new FileWriter(file)) {
            GSON.toJson(root, writer);
        } catch (Exception ignored) {}
    }

    private static File dataFile(class_310 client, String serverKey) {
        // One JSON file per sanitized server key, under config/mcmmo-utilities/repair-xp.
        return new File(client.field_1697, "config/mcmmo-utilities/repair-xp/" + sanitize(serverKey) + ".json");
    }

    private static String serverKey(class_310 client) {
        if (client == null) {
            return "unknown";
        }

        // A non-blank field_3761 of method_1558() is lowercased so that case variants share one
        // file. Otherwise the key is "singleplayer" when method_1496() is true, and "unknown" in
        // every other case.
        if (client.method_1558() != null && client.method_1558().field_3761 != null && !client.method_1558().field_3761.isBlank()) {
            return client.method_1558().field_3761.toLowerCase(Locale.ROOT);
        }

        if (client.method_1496()) {
            return "singleplayer";
        }

        return "unknown";
    }

    private static String sanitize(String value) {
        // Every character outside letters, digits, dot, underscore and hyphen becomes "_".
        // Example: "Mc:Server 1" becomes "Mc_Server_1".
        return value.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    @Environment(EnvType.CLIENT)
    private static final class Root {
        int version;
        String server;
        BigDecimal serverRawScale = BigDecimal.ONE;
        int serverRawScaleSamples;
        Map<String, RepairItemData> items = new LinkedHashMap<>();
    }

    @Environment(EnvType.CLIENT)
    private static final class RepairItemData {
        int samples;
        int durabilitySamples;
        BigDecimal xpPerDurability = BigDecimal.ZERO;

        // Folds the sample into a durability-weighted running average.
        void addSample(BigDecimal sample, int repairedDurability) {
            if (sample == null || sample.compareTo(BigDecimal.ZERO) <= 0 || repairedDurability <= 0) {
                return;
            }

            // A sample that deviates by more than 10% from the current rate discards the history,
            // so the average starts again from this sample.
            if (isChangedRate(sample)) {
                samples = 0;
                durabilitySamples = 0;
                xpPerDurability = BigDecimal.ZERO;
            }

            // When durabilitySamples is zero, each earlier sample counts as weight one. Example: a
            // rate of 0.5 at weight 30 plus a sample of 0.52 over 20 durability gives (15 + 10.4)
            // / 50 = 0.508.
            int currentWeight = durabilitySamples > 0 ? durabilitySamples : samples;
            BigDecimal total = xpPerDurability.multiply(BigDecimal.valueOf(currentWeight))
                    .add(sample.multiply(BigDecimal.valueOf(repairedDurability)));
            samples++;
            durabilitySamples = currentWeight + repairedDurability;
            xpPerDurability = total.divide(BigDecimal.valueOf(durabilitySamples), 6, RoundingMode.HALF_UP);
        }

        private boolean isChangedRate(BigDecimal sample) {
            // With no samples or no positive rate there is nothing to compare against, so there is
            // no reset.
            if (samples <= 0 || xpPerDurability.compareTo(BigDecimal.ZERO) <= 0) {
                return false;
            }

            BigDecimal difference = sample.subtract(xpPerDurability).abs();
            BigDecimal allowedDifference = xpPerDurability.abs().multiply(CHANGE_RESET_RATIO);
            return difference.compareTo(allowedDifference) > 0;
        }
    }
}
