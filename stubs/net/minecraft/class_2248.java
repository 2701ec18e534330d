package net.minecraft;

/** Stand-in for Minecraft's Block: its display name, item form and whether it is air. */
public class class_2248 implements class_1935 {
    public final String name;
    public final boolean air;
    private final class_1792 item;
    private final class_2680 defaultState = new class_2680(this);

    public class_2248(String name, class_1792 item, boolean air) {
        this.name = name;
        this.item = item;
        this.air = air;
    }

    public class_2680 method_9564() {
        return defaultState;
    }

    public class_2561 method_9518() {
        return class_2561.method_43470(name);
    }

    @Override
    public class_1792 method_8389() {
        return item;
    }
}
