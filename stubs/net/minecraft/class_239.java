package net.minecraft;

/** Stand-in for Minecraft's HitResult: what a ray or the crosshair hit, and where. */
public abstract class class_239 {
    public final class_240 type;
    public final class_243 pos;

    protected class_239(class_240 type, class_243 pos) {
        this.type = type;
        this.pos = pos;
    }

    public class_240 method_17783() {
        return type;
    }

    /** Stand-in for HitResult.Type. */
    public enum class_240 {
        field_1333,
        field_1332
    }
}
