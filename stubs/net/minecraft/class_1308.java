package net.minecraft;

/** Stand-in for Minecraft's MobEntity: any mob, with the entity it targets. */
public class class_1308 extends class_1309 {
    public class_1309 target;

    public class_1308(String name, float width, float height) {
        super(name, width, height);
    }

    public class_1309 method_5968() {
        return target;
    }
}
