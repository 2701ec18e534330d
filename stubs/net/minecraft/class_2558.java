package net.minecraft;

import java.net.URI;

/** Stand-in for Minecraft's ClickEvent: copy to clipboard or open a URL. */
public interface class_2558 {
    /** Stand-in for ClickEvent.CopyToClipboard. */
    record class_10606(String value) implements class_2558 {
    }

    /** Stand-in for ClickEvent.OpenUrl. */
    record class_10608(URI uri) implements class_2558 {
    }
}
