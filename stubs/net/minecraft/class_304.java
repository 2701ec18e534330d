package net.minecraft;

/**
 * Stand-in for Minecraft's KeyBinding: the host sets whether the key is held and adds one to
 * timesPressed per press; method_1436 consumes one press at a time.
 */
public class class_304 {
    public final int defaultKey;
    public boolean pressed;
    public int timesPressed;

    public class_304(String translationKey, int defaultKey, class_11900 category) {
        this.defaultKey = defaultKey;
    }

    public boolean method_1434() {
        return pressed;
    }

    public boolean method_1436() {
        if (timesPressed == 0) {
            return false;
        }
        timesPressed--;
        return true;
    }

    /** Stand-in for KeyBinding.Category. */
    public record class_11900() {
        public static class_11900 method_74698(class_2960 id) {
            return new class_11900();
        }
    }
}
