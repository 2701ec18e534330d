package net.minecraft;

/**
 * Stand-in for Minecraft's TextContent: a literal string or a translation key with arguments.
 * text() is this content alone, translated, without the text's siblings.
 */
public class class_7417 {
    public final String literal;
    public final String key;
    public final Object[] args;

    class_7417(String literal, String key, Object... args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    String text() {
        return literal != null ? literal : class_1074.method_4662(key, args);
    }
}
