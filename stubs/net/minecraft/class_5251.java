package net.minecraft;

/** Stand-in for Minecraft's TextColor: an RGB colour. */
public record class_5251(int rgb) {
    public static class_5251 method_27718(class_124 formatting) {
        return formatting.color == null ? null : new class_5251(formatting.color);
    }
}
