package net.minecraft;

/** Stand-in for Minecraft's Box: an axis-aligned bounding box. */
public record class_238(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
    public boolean method_994(class_238 other) {
        return minX < other.maxX && maxX > other.minX
                && minY < other.maxY && maxY > other.minY
                && minZ < other.maxZ && maxZ > other.minZ;
    }
}
