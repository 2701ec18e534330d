package net.minecraft;

/** Stand-in for Minecraft's RenderTickCounter: the frame timing a HUD element gets (unused here). */
public interface class_9779 {
}
