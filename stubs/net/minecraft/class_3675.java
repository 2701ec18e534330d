package net.minecraft;

/** Stand-in for Minecraft's InputUtil: key state from the window, and keys by type and code. */
public final class class_3675 {
    private class_3675() {
    }

    public static boolean method_15987(class_1041 window, int code) {
        return window.heldKeys.contains(code);
    }

    /** Stand-in for InputUtil.Key. */
    public record class_306(class_307 type, int code) {
        public class_307 method_1442() {
            return type;
        }

        public int method_1444() {
            return code;
        }
    }

    /** Stand-in for InputUtil.Type; keyboard keys only. */
    public enum class_307 {
        field_1668;

        public class_306 method_1447(int code) {
            return new class_306(this, code);
        }
    }
}
