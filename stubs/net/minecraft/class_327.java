package net.minecraft;

/** Stand-in for Minecraft's TextRenderer: every character 6 px wide (§ codes take none), lines 9 px high. */
public class class_327 {
    private static final int CHAR_WIDTH = 6;

    public final int field_2000 = 9;

    public int method_1727(String text) {
        return text.replaceAll("§.", "").length() * CHAR_WIDTH;
    }

    /** The longest start of the text that fits in the width. */
    public String method_27523(String text, int width) {
        int end = 0;
        while (end < text.length() && method_1727(text.substring(0, end + 1)) <= width) {
            end++;
        }
        return text.substring(0, end);
    }
}
