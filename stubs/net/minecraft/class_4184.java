package net.minecraft;

/** Stand-in for Minecraft's Camera: first person, at the local player's eyes. */
public class class_4184 {
    public class_243 method_71156() {
        return class_310.method_1551().field_1724.method_33571();
    }
}
