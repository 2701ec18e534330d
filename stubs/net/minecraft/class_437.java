package net.minecraft;

/**
 * Stand-in for Minecraft's Screen: title, client, size and text renderer (given by the client's
 * method_29970), and default input handlers; Escape closes the screen through method_25419.
 */
public abstract class class_437 {
    public final class_2561 field_22785;
    public class_310 field_22787;
    public int field_22789;
    public int field_22790;
    public class_327 field_22793;

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    /**
     * Draws nothing in this stub; Minecraft's Screen draws its added drawable children here.
     */
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
    }

    /** Darkens the whole screen. */
    public void method_52752(class_332 context) {
        context.method_25294(0, 0, field_22789, field_22790, 0xC0101010);
    }

    public void method_25419() {
        field_22787.method_29970(null);
    }

    public boolean method_25421() {
        return true;
    }

    /**
     * Escape closes even when method_25421 returns false, unlike Minecraft, which checks it first;
     * Tab and arrow-key focus moves are not handled.
     */
    public boolean method_25404(class_11908 input) {
        if (input.comp_4795() == 256) {
            method_25419();
            return true;
        }
        return false;
    }

    public boolean method_25400(class_11905 input) {
        return false;
    }

    public boolean method_25402(class_11909 click, boolean doubleClick) {
        return false;
    }

    public boolean method_25403(class_11909 click, double deltaX, double deltaY) {
        return false;
    }

    public boolean method_25406(class_11909 click) {
        return false;
    }

    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        return false;
    }
}
