package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Minecraft's DrawContext: records every fill, border, text and item it is asked to
 * draw, in order, with its box (x1,y1 to x2,y2) and colour, so a HUD or screen can be read as lines.
 */
public class class_332 {
    private final int width;
    private final int height;
    public final List<Draw> draws = new ArrayList<>();

    public class_332(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int method_51421() {
        return width;
    }

    public int method_51443() {
        return height;
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        draws.add(new Draw("fill", x1, y1, x2, y2, color, null));
    }

    public void method_73198(int x, int y, int width, int height, int color) {
        draws.add(new Draw("border", x, y, x + width, y + height, color, null));
    }

    public void method_51433(class_327 renderer, String text, int x, int y, int color, boolean shadow) {
        draws.add(new Draw("text", x, y, x + renderer.method_1727(text), y + renderer.field_2000, color, text));
    }

    public void method_51439(class_327 renderer, class_2561 text, int x, int y, int color, boolean shadow) {
        method_51433(renderer, text.getString(), x, y, color, shadow);
    }

    public void method_25300(class_327 renderer, String text, int centerX, int y, int color) {
        method_51433(renderer, text, centerX - renderer.method_1727(text) / 2, y, color, true);
    }

    public void method_27534(class_327 renderer, class_2561 text, int centerX, int y, int color) {
        method_25300(renderer, text.getString(), centerX, y, color);
    }

    /** An empty stack draws nothing. */
    public void method_51427(class_1799 stack, int x, int y) {
        if (stack.method_7960()) {
            return;
        }
        draws.add(new Draw("item", x, y, x + 16, y + 16, 0, class_7923.field_41178.method_10221(stack.method_7909()).toString()));
    }

    /** One printable line per draw, in order. */
    public List<String> lines() {
        return draws.stream().map(Draw::toString).toList();
    }

    public record Draw(String kind, int x1, int y1, int x2, int y2, int color, String text) {
        @Override
        public String toString() {
            return String.format("%s %d,%d %d,%d #%08X%s", kind, x1, y1, x2, y2, color, text == null ? "" : " " + text);
        }
    }
}
