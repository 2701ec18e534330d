package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Minecraft's InGameHud: keeps the latest overlay message, title, subtitle and title
 * times, plus a log line per call in order, and the boss bar HUD.
 */
public class class_329 {
    public class_2561 overlay;
    public class_2561 title;
    public class_2561 subtitle;
    public int fadeIn;
    public int stay;
    public int fadeOut;
    public final List<String> log = new ArrayList<>();
    public final class_337 bossBars = new class_337();

    public void method_1758(class_2561 message, boolean tinted) {
        overlay = message;
        log.add("overlay: " + message.getString());
    }

    public void method_34004(class_2561 title) {
        this.title = title;
        log.add("title: " + title.getString());
    }

    public void method_34002(class_2561 subtitle) {
        this.subtitle = subtitle;
        log.add("subtitle: " + subtitle.getString());
    }

    public void method_34001(int fadeIn, int stay, int fadeOut) {
        this.fadeIn = fadeIn;
        this.stay = stay;
        this.fadeOut = fadeOut;
        log.add("times: " + fadeIn + " " + stay + " " + fadeOut);
    }

    public class_337 method_1740() {
        return bossBars;
    }
}
