package net.minecraft;

/** Stand-in for Minecraft's CommandRegistryAccess: registries for client commands (unused here). */
public interface class_7157 {
}
