package net.minecraft;

/** Stand-in for Minecraft's AbstractBoatEntity: a boat to ride. */
public class class_10255 extends class_1297 {
    public class_10255() {
        super("Boat", 1.375F, 0.5625F);
    }
}
