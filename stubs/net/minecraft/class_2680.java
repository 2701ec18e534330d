package net.minecraft;

/** Stand-in for Minecraft's BlockState: a block placed in the world. */
public class class_2680 {
    private final class_2248 block;

    class_2680(class_2248 block) {
        this.block = block;
    }

    public class_2248 method_26204() {
        return block;
    }

    public boolean method_26215() {
        return block.air;
    }
}
