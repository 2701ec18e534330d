package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Minecraft's ClientWorld: its entities, its blocks by position (air where none is
 * set), rain and game time, and raycasts through the blocks, each a full cube.
 */
public class class_638 {
    private static final double RAY_STEP = 0.01;

    public final List<class_1297> entities = new ArrayList<>();
    public final Map<class_2338, class_2680> blocks = new HashMap<>();
    public boolean raining;
    public long time;

    public Iterable<class_1297> method_18112() {
        return entities;
    }

    public List<class_742> method_18456() {
        List<class_742> players = new ArrayList<>();
        for (class_1297 entity : entities) {
            if (entity instanceof class_742 player) {
                players.add(player);
            }
        }
        return players;
    }

    public class_2680 method_8320(class_2338 pos) {
        class_2680 state = blocks.get(pos);
        return state != null ? state : class_7923.field_41175.method_63535(class_2960.method_60656("air")).method_9564();
    }

    public boolean method_8419() {
        return raining;
    }

    public long method_75260() {
        return time;
    }

    /** Walks the segment in small steps; the first non-air block is the hit, else a miss at the end. */
    public class_3965 method_17742(class_3959 context) {
        class_243 a = context.start;
        class_243 b = context.end;
        double dx = b.field_1352 - a.field_1352;
        double dy = b.field_1351 - a.field_1351;
        double dz = b.field_1350 - a.field_1350;
        int steps = Math.max(1, (int) Math.ceil(Math.sqrt(dx * dx + dy * dy + dz * dz) / RAY_STEP));
        for (int i = 0; i <= steps; i++) {
            double t = (double) i / steps;
            class_243 point = new class_243(a.field_1352 + dx * t, a.field_1351 + dy * t, a.field_1350 + dz * t);
            class_2338 pos = class_2338.ofFloored(point.field_1352, point.field_1351, point.field_1350);
            if (!method_8320(pos).method_26215()) {
                return new class_3965(class_239.class_240.field_1332, point, pos);
            }
        }
        return new class_3965(class_239.class_240.field_1333, b, class_2338.ofFloored(b.field_1352, b.field_1351, b.field_1350));
    }
}
