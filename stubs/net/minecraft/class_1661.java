package net.minecraft;

import java.util.Arrays;

/** Stand-in for Minecraft's PlayerInventory: 41 slots of item stacks, empty at first. */
public class class_1661 {
    public final class_1799[] slots = new class_1799[41];

    public class_1661() {
        Arrays.fill(slots, class_1799.field_8037);
    }

    public int method_5439() {
        return slots.length;
    }

    public class_1799 method_5438(int slot) {
        return slots[slot];
    }
}
