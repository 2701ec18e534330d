package net.minecraft;

/** Stand-in for Minecraft's Style: colour, bold, click and hover events. */
public record class_2583(class_5251 color, boolean bold, class_2558 clickEvent, class_2568 hoverEvent) {
    public static final class_2583 field_24360 = new class_2583(null, false, null, null);

    public class_5251 method_10973() {
        return color;
    }

    public class_2583 method_10958(class_2558 event) {
        return new class_2583(color, bold, event, hoverEvent);
    }

    public class_2583 method_10949(class_2568 event) {
        return new class_2583(color, bold, clickEvent, event);
    }

    /** A colour formatting sets the colour; BOLD sets bold. */
    public class_2583 withFormatting(class_124 formatting) {
        return formatting.color == null
                ? new class_2583(color, true, clickEvent, hoverEvent)
                : new class_2583(class_5251.method_27718(formatting), bold, clickEvent, hoverEvent);
    }
}
