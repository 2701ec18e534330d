package net.minecraft;

/**
 * Stand-in for Minecraft's GameRenderer: the camera, and the projection of a world point to the
 * screen's -1..1 range (x right, y up, z depth) as seen from the player's eyes looking along the
 * player's yaw and pitch. Points behind the camera get a depth outside -1..1.
 */
public class class_757 {
    private static final double FOV_DEGREES = 70.0;
    private static final double NEAR = 0.05;
    private static final double FAR = 1024.0;

    private final class_4184 camera = new class_4184();

    public class_4184 method_19418() {
        return camera;
    }

    public class_243 method_70778(class_243 point) {
        class_310 client = class_310.method_1551();
        class_746 player = client.field_1724;
        class_243 eye = camera.method_71156();
        double dx = point.field_1352 - eye.field_1352;
        double dy = point.field_1351 - eye.field_1351;
        double dz = point.field_1350 - eye.field_1350;
        double yaw = Math.toRadians(player.yaw);
        double pitch = Math.toRadians(player.pitch);
        // Forward, right and up axes of a camera looking along yaw/pitch (yaw 0 looks toward +Z).
        double fx = -Math.sin(yaw) * Math.cos(pitch);
        double fy = -Math.sin(pitch);
        double fz = Math.cos(yaw) * Math.cos(pitch);
        double rx = -Math.cos(yaw);
        double rz = -Math.sin(yaw);
        double ux = -rz * fy;
        double uy = rz * fx - rx * fz;
        double uz = rx * fy;
        double depth = dx * fx + dy * fy + dz * fz;
        double right = dx * rx + dz * rz;
        double up = dx * ux + dy * uy + dz * uz;
        double tan = Math.tan(Math.toRadians(FOV_DEGREES) / 2);
        double aspect = (double) client.window.scaledWidth / client.window.scaledHeight;
        double z = (FAR + NEAR) / (FAR - NEAR) - 2 * FAR * NEAR / ((FAR - NEAR) * depth);
        return new class_243(right / depth / (tan * aspect), up / depth / tan, z);
    }
}
