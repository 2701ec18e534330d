// Stand-in for Cloth Config's ModifierKeyCode: a key with its modifiers, or unknown (no key bound).
package me.shedaniel.clothconfig2.api;

import net.minecraft.class_3675;

public final class ModifierKeyCode {
    private final class_3675.class_306 keyCode;
    private final Modifier modifier;

    private ModifierKeyCode(class_3675.class_306 keyCode, Modifier modifier) {
        this.keyCode = keyCode;
        this.modifier = modifier;
    }

    public static ModifierKeyCode of(class_3675.class_306 keyCode, Modifier modifier) {
        return new ModifierKeyCode(keyCode, modifier);
    }

    /** The unknown key code holds no key: getKeyCode() and getType() return null. */
    public static ModifierKeyCode unknown() {
        return new ModifierKeyCode(null, Modifier.of(false, false, false));
    }

    public boolean isUnknown() {
        return keyCode == null;
    }

    public class_3675.class_307 getType() {
        return keyCode == null ? null : keyCode.method_1442();
    }

    public class_3675.class_306 getKeyCode() {
        return keyCode;
    }

    public Modifier getModifier() {
        return modifier;
    }

    /**
     * "Ctrl + J" style text for the screen. GLFW codes 32..96 are the ASCII of the key's symbol;
     * other keys show their code.
     */
    String displayText() {
        if (keyCode == null) return "None";
        int code = keyCode.method_1444();
        String key = code == 32 ? "Space" : code > 32 && code <= 96 ? String.valueOf((char) code) : "#" + code;
        return (modifier.hasShift() ? "Shift + " : "") + (modifier.hasControl() ? "Ctrl + " : "")
                + (modifier.hasAlt() ? "Alt + " : "") + key;
    }
}
