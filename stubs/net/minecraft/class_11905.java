package net.minecraft;

/** Stand-in for Minecraft's CharInput: one typed character (Unicode code point). */
public record class_11905(int codepoint) {
    public boolean method_74227() {
        return codepoint >= ' ' && codepoint != 127 && codepoint != '§';
    }

    public String method_74226() {
        return Character.toString(codepoint);
    }
}
