package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.joml.Vector3f;

/** Stand-in for Minecraft's VertexConsumer: records each vertex's position (through the pose) and colour. */
public class class_4588 {
    public final List<Vertex> vertices = new ArrayList<>();

    public class_4588 method_56824(class_4587.class_4665 pose, float x, float y, float z) {
        vertices.add(new Vertex(pose.pose.transformPosition(x, y, z, new Vector3f())));
        return this;
    }

    public class_4588 method_1336(int red, int green, int blue, int alpha) {
        Vertex last = vertices.get(vertices.size() - 1);
        last.red = red;
        last.green = green;
        last.blue = blue;
        last.alpha = alpha;
        return this;
    }

    /**
     * The normal is ignored in this stub; Minecraft's VertexConsumer stores it on the current
     * vertex.
     */
    public class_4588 method_61959(class_4587.class_4665 pose, Vector3f normal) {
        return this;
    }

    public static class Vertex {
        public final Vector3f pos;
        public int red;
        public int green;
        public int blue;
        public int alpha;

        Vertex(Vector3f pos) {
            this.pos = pos;
        }

        @Override
        public String toString() {
            return String.format("%.2f,%.2f,%.2f", pos.x, pos.y, pos.z);
        }
    }
}
