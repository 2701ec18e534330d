package net.minecraft;

/** Stand-in for Minecraft's Item: its durability (0 for items that take no damage). */
public class class_1792 implements class_1935 {
    public final int maxDamage;

    public class_1792(int maxDamage) {
        this.maxDamage = maxDamage;
    }

    @Override
    public class_1792 method_8389() {
        return this;
    }

    /** Stand-in for Item.TooltipContext. */
    public interface class_9635 {
    }
}
