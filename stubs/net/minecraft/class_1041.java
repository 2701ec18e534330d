package net.minecraft;

import java.util.HashSet;
import java.util.Set;

/** Stand-in for Minecraft's Window: the scaled GUI size and the keys held down (GLFW codes). */
public class class_1041 {
    public int scaledWidth = 480;
    public int scaledHeight = 270;
    public final Set<Integer> heldKeys = new HashSet<>();

    public int method_4486() {
        return scaledWidth;
    }

    public int method_4502() {
        return scaledHeight;
    }
}
