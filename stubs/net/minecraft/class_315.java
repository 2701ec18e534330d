/*
 * Holds WASD movement key bindings and a gamma option starting at 0.5.
 */
package net.minecraft;

import org.lwjgl.glfw.GLFW;

/** Stand-in for Minecraft's GameOptions: the four movement keys and the gamma (brightness) option. */
public class class_315 {
    private static final class_304.class_11900 MOVEMENT = class_304.class_11900.method_74698(class_2960.method_60656("movement"));

    public final class_304 field_1894 = new class_304("key.forward", GLFW.GLFW_KEY_W, MOVEMENT);
    public final class_304 field_1881 = new class_304("key.back", GLFW.GLFW_KEY_S, MOVEMENT);
    public final class_304 field_1913 = new class_304("key.left", GLFW.GLFW_KEY_A, MOVEMENT);
    public final class_304 field_1849 = new class_304("key.right", GLFW.GLFW_KEY_D, MOVEMENT);
    public final class_7172<Double> gamma = new class_7172<>(0.5);

    public class_7172<Double> method_42473() {
        return gamma;
    }
}
