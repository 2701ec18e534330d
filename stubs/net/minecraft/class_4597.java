package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Minecraft's VertexConsumerProvider: one recording vertex consumer per render layer;
 * lines() prints each segment of the lines layer (vertex pairs) with its colour.
 */
public class class_4597 {
    public final Map<class_12249, class_4588> buffers = new LinkedHashMap<>();

    public class_4588 method_73477(class_12249 layer) {
        return buffers.computeIfAbsent(layer, ignored -> new class_4588());
    }

    public List<String> lines() {
        List<String> lines = new ArrayList<>();
        List<class_4588.Vertex> vertices = method_73477(class_12249.method_76015()).vertices;
        for (int i = 0; i + 1 < vertices.size(); i += 2) {
            class_4588.Vertex start = vertices.get(i);
            lines.add("line " + start + " -> " + vertices.get(i + 1) + " rgba " + start.red + "," + start.green + "," + start.blue + "," + start.alpha);
        }
        return lines;
    }
}
