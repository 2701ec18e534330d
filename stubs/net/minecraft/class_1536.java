package net.minecraft;

/** Stand-in for Minecraft's FishingBobberEntity: a bobber and the player who cast it. */
public class class_1536 extends class_1297 {
    public class_1297 owner;

    public class_1536(class_1297 owner) {
        super("Fishing Bobber", 0.25F, 0.25F);
        this.owner = owner;
    }

    public class_1297 method_24921() {
        return owner;
    }
}
