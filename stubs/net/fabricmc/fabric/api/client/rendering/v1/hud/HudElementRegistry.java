package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;

/**
 * Stand-in for Fabric API's HudElementRegistry. The game's own layers are not drawn here, so every
 * element attached before one of them keeps its attach order.
 */
public final class HudElementRegistry {
    private static final List<HudElement> ELEMENTS = new ArrayList<>();

    private HudElementRegistry() {
    }

    public static void attachElementBefore(class_2960 beforeThis, class_2960 identifier, HudElement element) {
        ELEMENTS.add(element);
    }

    /** Host only: the attached elements, in drawing order. */
    public static List<HudElement> elements() {
        return ELEMENTS;
    }
}
