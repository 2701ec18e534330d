package net.minecraft;

/** Stand-in for Minecraft's WolfEntity: its owner and sitting pose. */
public class class_1493 extends class_1308 {
    public class_1309 owner;
    public boolean sitting;

    public class_1493() {
        super("Wolf", 0.6F, 0.85F);
    }

    public boolean method_6171(class_1309 entity) {
        return entity != null && entity == owner;
    }

    public boolean method_24345() {
        return sitting;
    }
}
