package net.minecraft;

/** Stand-in for Minecraft's AbstractClientPlayerEntity: a player the client sees. */
public class class_742 extends class_1309 {
    public class_742(String name) {
        super(name, 0.6F, 1.8F);
        this.eyeHeight = 1.62F;
    }
}
