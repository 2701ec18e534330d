package net.minecraft;

import java.io.File;

/**
 * Stand-in for Minecraft's MinecraftClient: the one client, holding the game's state for the host
 * to set. Creating one makes it the instance method_1551 returns.
 */
public class class_310 {
    private static class_310 instance;

    public final File field_1697;
    public class_746 field_1724;
    public class_638 field_1687;
    public class_239 field_1765;
    public class_437 field_1755;
    public final class_329 field_1705 = new class_329();
    public final class_315 field_1690 = new class_315();
    public final class_309 field_1774 = new class_309();
    public final class_327 field_1772 = new class_327();
    public final class_757 field_1773 = new class_757();
    public final class_1041 window = new class_1041();
    public class_642 currentServer;
    public boolean singleplayer;

    public class_310(File runDirectory) {
        this.field_1697 = runDirectory;
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    public class_1041 method_22683() {
        return window;
    }

    public class_642 method_1558() {
        return currentServer;
    }

    public boolean method_1496() {
        return singleplayer;
    }

    /** Shows a screen, giving it this client, the window's size and the text renderer; null closes it. */
    public void method_29970(class_437 screen) {
        field_1755 = screen;
        if (screen != null) {
            screen.field_22787 = this;
            screen.field_22789 = window.scaledWidth;
            screen.field_22790 = window.scaledHeight;
            screen.field_22793 = field_1772;
        }
    }
}
