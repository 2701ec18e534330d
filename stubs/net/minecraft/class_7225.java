package net.minecraft;

/** Stand-in for Minecraft's RegistryWrapper. */
public interface class_7225 {
    /** Stand-in for RegistryWrapper.WrapperLookup: the registries data generators may read (unused here). */
    interface class_7874 {
    }
}
