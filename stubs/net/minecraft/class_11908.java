package net.minecraft;

/** Stand-in for Minecraft's KeyInput: a pressed key (GLFW code). */
public record class_11908(int comp_4795) {
}
