/*
 * Entity state sits in public fields that the accessors return directly, and each new entity takes
 * the next id from a static counter starting at 1.
 */
package net.minecraft;

/**
 * Stand-in for Minecraft's Entity: position, look direction, size and a few flags, set by the
 * host. Yaw 0 looks toward +Z and 90 toward -X; pitch 90 looks straight down.
 */
public class class_1297 {
    private static int nextId = 1;

    /**
     * This counter is a plain static int, unlike the game's atomic one.
     */
    public final int id = nextId++;
    public String name;
    public double x;
    public double y;
    public double z;
    public float yaw;
    public float pitch;
    public float width;
    public float height;
    public float eyeHeight;
    public boolean alive = true;
    public boolean touchingWater;
    public class_1297 vehicle;

    public class_1297(String name, float width, float height) {
        this.name = name;
        this.width = width;
        this.height = height;
        this.eyeHeight = height * 0.85F;
    }

    public int method_5628() {
        return id;
    }

    public class_2561 method_5477() {
        return class_2561.method_43470(name);
    }

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }

    public class_243 method_73189() {
        return new class_243(x, y, z);
    }

    public class_243 method_33571() {
        return new class_243(x, y + eyeHeight, z);
    }

    public float method_17682() {
        return height;
    }

    public class_238 method_5829() {
        return new class_238(x - width / 2, y, z - width / 2, x + width / 2, y + height, z + width / 2);
    }

    public float method_5739(class_1297 other) {
        return (float) Math.sqrt(method_5858(other));
    }

    public double method_5858(class_1297 other) {
        double dx = x - other.x;
        double dy = y - other.y;
        double dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public boolean method_5799() {
        return touchingWater;
    }

    public boolean method_5805() {
        return alive;
    }

    public class_1297 method_5854() {
        return vehicle;
    }
}
