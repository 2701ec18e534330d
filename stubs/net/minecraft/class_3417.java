package net.minecraft;

/** Stand-in for Minecraft's SoundEvents: the sounds the mod plays. */
public final class class_3417 {
    public static final class_3414 field_14627 = new class_3414(class_2960.method_60656("entity.experience_orb.pickup"));
    public static final class_6880<class_3414> field_14622 = new class_6880<>(new class_3414(class_2960.method_60656("block.note_block.pling")));

    private class_3417() {
    }
}
