package net.minecraft;

/** Stand-in for Minecraft's ItemConvertible: anything with an item form. */
public interface class_1935 {
    class_1792 method_8389();
}
