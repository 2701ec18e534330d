package net.minecraft;

/** Stand-in for Minecraft's EquipmentSlot: the off hand and the head slot. */
public enum class_1304 {
    field_6171,
    field_6169
}
