package net.minecraft;

/** Stand-in for Minecraft's SimpleOption: one option's value. */
public class class_7172<T> {
    public T value;

    public class_7172(T value) {
        this.value = value;
    }

    public T method_41753() {
        return value;
    }

    public void method_41748(T value) {
        this.value = value;
    }
}
