// Stand-in for Cloth Config's ConfigEntryBuilder and its field builders: each start... method
// returns a builder whose build() makes one ConfigListEntry.
package me.shedaniel.clothconfig2.api;

import java.util.function.Consumer;

import net.minecraft.class_2561;

public final class ConfigEntryBuilder {
    ConfigEntryBuilder() {
    }

    public FieldBuilder<Integer> startIntSlider(class_2561 name, int value, int min, int max) {
        return new FieldBuilder<>(ConfigListEntry.Kind.INT_SLIDER, name, value, min, max);
    }

    public FieldBuilder<Boolean> startBooleanToggle(class_2561 name, boolean value) {
        return new FieldBuilder<>(ConfigListEntry.Kind.BOOLEAN, name, value, 0, 0);
    }

    public FieldBuilder<String> startStrField(class_2561 name, String value) {
        return new FieldBuilder<>(ConfigListEntry.Kind.STRING, name, value, 0, 0);
    }

    public KeyCodeBuilder startModifierKeyCodeField(class_2561 name, ModifierKeyCode value) {
        return new KeyCodeBuilder(name, value);
    }

    public TextDescriptionBuilder startTextDescription(class_2561 text) {
        return new TextDescriptionBuilder(text);
    }

    /** Builder of an int slider, boolean toggle or string field. */
    public static final class FieldBuilder<T> {
        private final ConfigListEntry.Kind kind;
        private final class_2561 name;
        private final T value;
        private final int min;
        private final int max;
        private T defaultValue;
        private class_2561[] tooltip = {};
        private Consumer<T> saveConsumer;

        private FieldBuilder(ConfigListEntry.Kind kind, class_2561 name, T value, int min, int max) {
            this.kind = kind;
            this.name = name;
            this.value = value;
            this.min = min;
            this.max = max;
        }

        public FieldBuilder<T> setDefaultValue(T defaultValue) {
            this.defaultValue = defaultValue;
            return this;
        }

        public FieldBuilder<T> setTooltip(class_2561... tooltip) {
            this.tooltip = tooltip;
            return this;
        }

        public FieldBuilder<T> setSaveConsumer(Consumer<T> saveConsumer) {
            this.saveConsumer = saveConsumer;
            return this;
        }

        public ConfigListEntry<T> build() {
            return new ConfigListEntry<>(kind, name, value, defaultValue, min, max, tooltip, saveConsumer, -1, false);
        }
    }

    /** Builder of a modifier key code field. Mouse buttons are never bound by this stand-in. */
    public static final class KeyCodeBuilder {
        private final class_2561 name;
        private final ModifierKeyCode value;
        private ModifierKeyCode defaultValue;
        private boolean allowModifiers = true;
        private class_2561[] tooltip = {};
        private Consumer<ModifierKeyCode> saveConsumer;

        private KeyCodeBuilder(class_2561 name, ModifierKeyCode value) {
            this.name = name;
            this.value = value;
        }

        /**
         * The flag is ignored here; in Cloth Config it decides whether a mouse button may be bound
         * to the field.
         */
        public KeyCodeBuilder setAllowMouse(boolean allowMouse) {
            return this;
        }

        public KeyCodeBuilder setAllowModifiers(boolean allowModifiers) {
            this.allowModifiers = allowModifiers;
            return this;
        }

        public KeyCodeBuilder setDefaultValue(ModifierKeyCode defaultValue) {
            this.defaultValue = defaultValue;
            return this;
        }

        public KeyCodeBuilder setTooltip(class_2561... tooltip) {
            this.tooltip = tooltip;
            return this;
        }

        public KeyCodeBuilder setModifierSaveConsumer(Consumer<ModifierKeyCode> saveConsumer) {
            this.saveConsumer = saveConsumer;
            return this;
        }

        public ConfigListEntry<ModifierKeyCode> build() {
            return new ConfigListEntry<>(ConfigListEntry.Kind.KEY_CODE, name, value, defaultValue, 0, 0, tooltip,
                    saveConsumer, -1, allowModifiers);
        }
    }

    /** Builder of a text description: a row that shows its text and tooltip and saves nothing. */
    public static final class TextDescriptionBuilder {
        private final class_2561 text;
        private class_2561[] tooltip = {};
        private int color = -1;

        private TextDescriptionBuilder(class_2561 text) {
            this.text = text;
        }

        public TextDescriptionBuilder setTooltip(class_2561... tooltip) {
            this.tooltip = tooltip;
            return this;
        }

        public TextDescriptionBuilder setColor(int color) {
            this.color = color;
            return this;
        }

        public ConfigListEntry<Void> build() {
            return new ConfigListEntry<>(ConfigListEntry.Kind.TEXT, text, null, null, 0, 0, tooltip, null, color, false);
        }
    }
}
