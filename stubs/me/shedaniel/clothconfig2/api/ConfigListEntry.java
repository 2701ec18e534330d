// Stand-in for Cloth Config's config list entries: one row of the settings screen (int slider,
// boolean toggle, string field, modifier key code field or text description) and its value.
package me.shedaniel.clothconfig2.api;

import java.util.function.Consumer;

import net.minecraft.class_2561;

public final class ConfigListEntry<T> {
    enum Kind { INT_SLIDER, BOOLEAN, STRING, KEY_CODE, TEXT }

    final Kind kind;
    final class_2561 label;
    final class_2561[] tooltip;
    final int color;
    final boolean allowModifiers;
    private final int min;
    private final int max;
    private final T defaultValue;
    private final Consumer<T> saveConsumer;
    /** Value of a boolean toggle or key code field. */
    private Object value;
    /** Value of an int slider or string field, as edited. */
    private String text;

    ConfigListEntry(Kind kind, class_2561 label, T value, T defaultValue, int min, int max,
                    class_2561[] tooltip, Consumer<T> saveConsumer, int color, boolean allowModifiers) {
        this.kind = kind;
        this.label = label;
        this.value = value;
        this.text = String.valueOf(value);
        this.defaultValue = defaultValue;
        this.min = min;
        this.max = max;
        this.tooltip = tooltip;
        this.saveConsumer = saveConsumer;
        this.color = color;
        this.allowModifiers = allowModifiers;
    }

    boolean selectable() {
        return kind == Kind.INT_SLIDER || kind == Kind.STRING || kind == Kind.KEY_CODE;
    }

    String valueText() {
        return switch (kind) {
            case INT_SLIDER, STRING -> text;
            case BOOLEAN -> (Boolean) value ? "Yes" : "No";
            case KEY_CODE -> ((ModifierKeyCode) value).displayText();
            case TEXT -> "";
        };
    }

    void toggle() {
        value = !(Boolean) value;
    }

    /** Int sliders take digits only, at most 10 of them; string fields take any character. */
    void type(String typed) {
        if (kind == Kind.STRING || kind == Kind.INT_SLIDER && typed.matches("[0-9]+") && text.length() < 10) {
            text += typed;
        }
    }

    void backspace() {
        if (!text.isEmpty()) text = text.substring(0, text.length() - 1);
    }

    void setKeyCode(ModifierKeyCode keyCode) {
        value = keyCode;
    }

    void resetToDefault() {
        if (defaultValue == null) return;
        value = defaultValue;
        text = String.valueOf(defaultValue);
    }

    /** An int slider's text is read as a number (empty as min) and clamped to min..max. */
    @SuppressWarnings("unchecked")
    void save() {
        if (saveConsumer == null) return;
        Object saved = switch (kind) {
            case INT_SLIDER -> (int) Math.max(min, Math.min(max, text.isEmpty() ? min : Long.parseLong(text)));
            case STRING -> text;
            default -> value;
        };
        saveConsumer.accept((T) saved);
    }
}
