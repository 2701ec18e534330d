package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import name.modid.client.mixin.BossHealthOverlayAccessor;

/**
 * Stand-in for Minecraft's BossBarHud: the boss bars shown, by id. It implements the mod's
 * accessor directly, as the mixin would add it in the game.
 */
public class class_337 implements BossHealthOverlayAccessor {
    public final Map<UUID, class_345> field_2060 = new LinkedHashMap<>();

    @Override
    public Map<UUID, class_345> mcmmoHandler$getEvents() {
        return field_2060;
    }
}
