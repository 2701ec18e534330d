package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Minecraft's ClientPlayerEntity: the local player, keeping the lines shown to it and
 * the sounds it plays, in order.
 */
public class class_746 extends class_742 {
    public class_634 field_3944;
    public class_1536 field_7513;
    public final class_1661 inventory = new class_1661();
    public final List<class_2561> messages = new ArrayList<>();
    public final List<Sound> sounds = new ArrayList<>();

    public class_746(String name, class_634 networkHandler) {
        super(name);
        this.field_3944 = networkHandler;
    }

    /** Chat lines go to messages; an overlay line goes to the HUD's overlay message. */
    public void method_7353(class_2561 message, boolean overlay) {
        if (overlay) {
            class_310.method_1551().field_1705.method_1758(message, false);
        } else {
            messages.add(message);
        }
    }

    public void method_5783(class_3414 sound, float volume, float pitch) {
        sounds.add(new Sound(sound, volume, pitch));
    }

    public class_1661 method_31548() {
        return inventory;
    }

    public record Sound(class_3414 sound, float volume, float pitch) {
    }
}
