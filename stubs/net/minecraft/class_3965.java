package net.minecraft;

/** Stand-in for Minecraft's BlockHitResult: a hit (or miss) with the block position. */
public class class_3965 extends class_239 {
    public final class_2338 blockPos;

    public class_3965(class_240 type, class_243 pos, class_2338 blockPos) {
        super(type, pos);
        this.blockPos = blockPos;
    }

    public class_2338 method_17777() {
        return blockPos;
    }
}
