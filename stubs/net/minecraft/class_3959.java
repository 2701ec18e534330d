package net.minecraft;

/** Stand-in for Minecraft's RaycastContext: the segment to test (blocks' collision shapes, fluids ignored). */
public class class_3959 {
    public final class_243 start;
    public final class_243 end;

    public class_3959(class_243 start, class_243 end, class_3960 shapeType, class_242 fluidHandling, class_1297 entity) {
        this.start = start;
        this.end = end;
    }

    /** Stand-in for RaycastContext.ShapeType: collision shapes. */
    public enum class_3960 {
        field_17558
    }

    /** Stand-in for RaycastContext.FluidHandling: fluids ignored. */
    public enum class_242 {
        field_1348
    }
}
