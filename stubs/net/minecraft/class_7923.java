package net.minecraft;

import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for Minecraft's Registries: the block and item registries, holding the vanilla blocks
 * and items the jobs use (each block with its item form, except the air kinds).
 */
public final class class_7923 {
    public static final class_7922<class_2248> field_41175 = new class_7922<>(class_2960.method_60656("air"));
    public static final class_7922<class_1792> field_41178 = new class_7922<>(class_2960.method_60656("air"));

    /**
     * Only the ids in these lists are registered, unlike the game's Registries, which hold every
     * vanilla block and item, so any other id reports as unknown and looks up as air.
     */
    private static final String[] BLOCKS = {
            "stone", "cobblestone", "deepslate", "granite", "diorite", "andesite", "dirt", "grass_block",
            "gravel", "sand", "clay", "bedrock", "coal_ore", "iron_ore", "gold_ore", "diamond_ore",
            "oak_log", "spruce_log", "birch_log", "jungle_log", "acacia_log", "dark_oak_log",
            "oak_leaves", "glowstone", "oak_sign"
    };
    private static final String[] ITEMS = {
            "bone", "glowstone_dust", "gold_nugget", "diamond", "emerald", "string", "slime_ball"
    };
    private static final Map<String, Integer> DAMAGEABLE_ITEMS = Map.ofEntries(
            Map.entry("wooden_pickaxe", 59), Map.entry("stone_pickaxe", 131), Map.entry("iron_pickaxe", 250),
            Map.entry("diamond_pickaxe", 1561), Map.entry("netherite_pickaxe", 2031),
            Map.entry("iron_shovel", 250), Map.entry("diamond_shovel", 1561), Map.entry("iron_axe", 250),
            Map.entry("diamond_axe", 1561), Map.entry("iron_sword", 250), Map.entry("diamond_sword", 1561),
            Map.entry("iron_helmet", 165), Map.entry("diamond_helmet", 363), Map.entry("iron_chestplate", 240),
            Map.entry("diamond_chestplate", 528), Map.entry("bow", 384), Map.entry("fishing_rod", 64),
            Map.entry("shears", 238)
    );

    static {
        class_1792 air = field_41178.register(class_2960.method_60656("air"), new class_1792(0));
        for (String path : new String[] {"air", "cave_air", "void_air"}) {
            field_41175.register(class_2960.method_60656(path), new class_2248(displayName(path), air, true));
        }
        for (String path : BLOCKS) {
            class_1792 item = field_41178.register(class_2960.method_60656(path), new class_1792(0));
            field_41175.register(class_2960.method_60656(path), new class_2248(displayName(path), item, false));
        }
        for (String path : ITEMS) {
            field_41178.register(class_2960.method_60656(path), new class_1792(0));
        }
        DAMAGEABLE_ITEMS.forEach((path, maxDamage) -> field_41178.register(class_2960.method_60656(path), new class_1792(maxDamage)));
    }

    private class_7923() {
    }

    /** "oak_sign" becomes "Oak Sign". */
    private static String displayName(String path) {
        StringBuilder name = new StringBuilder();
        for (String word : path.split("_")) {
            name.append(name.isEmpty() ? "" : " ").append(word.substring(0, 1).toUpperCase(Locale.ROOT)).append(word.substring(1));
        }
        return name.toString();
    }
}
