package net.minecraft;

/** Stand-in for Minecraft's Items: the items the mod names. */
public final class class_1802 {
    public static final class_1792 field_8162 = get("air");
    public static final class_1792 field_8606 = get("bone");

    private class_1802() {
    }

    private static class_1792 get(String path) {
        return class_7923.field_41178.method_63535(class_2960.method_60656(path));
    }
}
