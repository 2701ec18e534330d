package net.minecraft;

/** Stand-in for Minecraft's TooltipType: basic or advanced tooltips. */
public interface class_1836 {
}
