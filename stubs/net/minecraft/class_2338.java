package net.minecraft;

/** Stand-in for Minecraft's BlockPos: a block's integer position. */
public record class_2338(int x, int y, int z) {
    public static class_2338 ofFloored(double x, double y, double z) {
        return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public class_2338 method_10062() {
        return this;
    }
}
