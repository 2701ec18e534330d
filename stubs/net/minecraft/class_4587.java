package net.minecraft;

import org.joml.Matrix4f;

/** Stand-in for Minecraft's MatrixStack: a single entry whose pose starts as the identity. */
public class class_4587 {
    private final class_4665 entry = new class_4665();

    public class_4665 method_23760() {
        return entry;
    }

    /** Stand-in for MatrixStack.Entry. */
    public static class class_4665 {
        public final Matrix4f pose = new Matrix4f();
    }
}
