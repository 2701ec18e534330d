/*
 * Stack state sits in public fields; unlike the game, damageability here checks only the item's
 * max damage and ignores unbreakable stacks.
 */
package net.minecraft;

/** Stand-in for Minecraft's ItemStack: an item, a count and the damage taken. */
public class class_1799 {
    public static final class_1799 field_8037 = new class_1799(class_1802.field_8162, 0);

    public final class_1792 item;
    public int count;
    public int damage;

    public class_1799(class_1935 item) {
        this(item, 1);
    }

    public class_1799(class_1935 item, int count) {
        this.item = item.method_8389();
        this.count = count;
    }

    public boolean method_7960() {
        return item == class_1802.field_8162 || count <= 0;
    }

    public class_1792 method_7909() {
        return method_7960() ? class_1802.field_8162 : item;
    }

    public boolean method_31574(class_1792 other) {
        return method_7909() == other;
    }

    public int method_7919() {
        return damage;
    }

    public int method_7936() {
        return item.maxDamage;
    }

    public boolean method_7963() {
        return item.maxDamage > 0;
    }
}
