package net.minecraft;

/** Stand-in for Minecraft's Formatting: the colours the mod uses (with their RGB) and BOLD. */
public enum class_124 {
    field_1060(0x55FF55),
    field_1054(0xFFFF55),
    field_1063(0x555555),
    field_1065(0xFFAA00),
    field_1068(0xAAAAAA),
    field_1061(0xFF5555),
    field_1075(0x55FFFF),
    field_1067(null);

    public final Integer color;

    class_124(Integer color) {
        this.color = color;
    }
}
