package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Minecraft's InGameHud: keeps a log line per call in order, and the boss bar HUD. */
public class class_329 {
    public final List<String> log = new ArrayList<>();
    public final class_337 bossBars = new class_337();

    public void method_1758(class_2561 message, boolean tinted) {
        log.add("overlay: " + message.getString());
    }

    public void method_34004(class_2561 title) {
        log.add("title: " + title.getString());
    }

    public void method_34002(class_2561 subtitle) {
        log.add("subtitle: " + subtitle.getString());
    }

    public void method_34001(int fadeIn, int stay, int fadeOut) {
        log.add("times: " + fadeIn + " " + stay + " " + fadeOut);
    }

    public class_337 method_1740() {
        return bossBars;
    }
}
