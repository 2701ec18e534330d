package net.minecraft;

/** Stand-in for Minecraft's Click: mouse position and button (GLFW code). */
public record class_11909(double comp_4798, double comp_4799, int button) {
    public int method_74245() {
        return button;
    }
}
