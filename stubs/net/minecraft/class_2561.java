package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

/**
 * Stand-in for Minecraft's Text (and MutableText): a content, a style and sibling texts appended
 * after it. getString() gives the plain text, translated.
 */
public class class_2561 {
    private final class_7417 content;
    private class_2583 style = class_2583.field_24360;
    private final List<class_2561> siblings = new ArrayList<>();

    private class_2561(class_7417 content) {
        this.content = content;
    }

    public static class_2561 method_43470(String text) {
        return new class_2561(new class_7417(text, null));
    }

    public static class_2561 method_43471(String key) {
        return new class_2561(new class_7417(null, key));
    }

    public static class_2561 method_43469(String key, Object... args) {
        return new class_2561(new class_7417(null, key, args));
    }

    public static class_2561 method_43473() {
        return method_43470("");
    }

    public class_2561 method_10852(class_2561 sibling) {
        siblings.add(sibling);
        return this;
    }

    public class_2561 method_27694(UnaryOperator<class_2583> styleUpdater) {
        style = styleUpdater.apply(style);
        return this;
    }

    /**
     * Any formatting without a colour sets bold in this stub, unlike Minecraft, where each
     * formatting sets its own flag, such as italic or underline, and RESET clears the style.
     */
    public class_2561 method_27692(class_124 formatting) {
        style = style.withFormatting(formatting);
        return this;
    }

    public class_2561 method_27695(class_124... formattings) {
        for (class_124 formatting : formattings) {
            method_27692(formatting);
        }
        return this;
    }

    public class_2583 method_10866() {
        return style;
    }

    public class_2561 method_27662() {
        return new class_2561(content);
    }

    public List<class_2561> method_10855() {
        return siblings;
    }

    public String getString() {
        StringBuilder text = new StringBuilder(content.text());
        for (class_2561 sibling : siblings) {
            text.append(sibling.getString());
        }
        return text.toString();
    }
}
