package net.minecraft;

/** Stand-in for Minecraft's RenderLayers and the render layer they give: here, the lines layer. */
public record class_12249(String name) {
    private static final class_12249 LINES = new class_12249("lines");

    public static class_12249 method_76015() {
        return LINES;
    }
}
