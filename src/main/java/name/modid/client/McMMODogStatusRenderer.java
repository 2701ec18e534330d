/*
 * Draws client-side overlays in two passes. The world pass draws a line from the player to their
 * fishing bobber, and a line from each qualifying wolf to its live target. The HUD pass puts a
 * SITTING or FOLLOWING label with an icon above each qualifying wolf, and an "xN" count above each
 * cluster of four or more touching mobs. Every feature is switched by static ClientKeyMapping
 * flags that are read each frame, and the wolf features also need the item named by
 * ClientKeyMapping.dogStatusItem in one of two equipment slots. Nothing is cached: each callback
 * rescans the world's entities every frame, and the callbacks share only the constants and
 * helpers.
 */
package name.modid.client;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import name.modid.client.keymapping.ClientKeyMapping;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;
import net.minecraft.class_12249;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1493;
import net.minecraft.class_1536;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3959;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_7923;
import net.minecraft.class_9779;

import org.joml.Vector3f;

/**
 * Holds only static members, and the private constructor keeps it from being instantiated, so all
 * state comes from the client and ClientKeyMapping at call time.
 */
@Environment(EnvType.CLIENT)
public final class McMMODogStatusRenderer {
    /**
     * ARGB colors for the status label text; the top byte 0xFF makes the text fully opaque.
     */
    private static final int SITTING_COLOR = 0xFFFF5555;
    private static final int FOLLOWING_COLOR = 0xFF55FF55;
    /**
     * RGBA parts, each 0 to 255, handed to renderLine for wolf-to-target lines; an alpha of 220
     * leaves the line slightly translucent.
     */
    private static final int TARGET_LINE_RED = 255;
    private static final int TARGET_LINE_GREEN = 85;
    private static final int TARGET_LINE_BLUE = 85;
    private static final int TARGET_LINE_ALPHA = 220;
    /**
     * Compared with the squared distance from method_5858, so it holds 4096 rather than 64 and no
     * square root is taken.
     */
    private static final double MAX_RENDER_DISTANCE_SQ = 64.0 * 64.0;
    /**
     * Pixels of dark background added on each side of a status label's text.
     */
    private static final int LABEL_PADDING_X = 4;
    private static final int LABEL_PADDING_Y = 2;
    /**
     * Pixel gap between the bottom of the label text and the top of the item icon drawn under it.
     */
    private static final int STATUS_ITEM_SPACING_Y = 2;

    private McMMODogStatusRenderer() {
    }

    /**
     * Meant to be called once during client setup; it hooks the world callback after entities are
     * drawn and two HUD elements placed before the chat layer.
     */
    public static void register() {
        WorldRenderEvents.AFTER_ENTITIES.register(McMMODogStatusRenderer::render);
        // Each HUD element needs its own identifier in the "modid" namespace; the two ids differ
        // so both elements can sit before chat side by side.
        HudElementRegistry.attachElementBefore(
                VanillaHudElements.CHAT,
                class_2960.method_60655("modid", "dog_status_labels"),
                McMMODogStatusRenderer::renderStatusLabels
        );
        HudElementRegistry.attachElementBefore(
                VanillaHudElements.CHAT,
                class_2960.method_60655("modid", "mob_count_labels"),
                McMMODogStatusRenderer::renderMobCounts
        );
    }

    /**
     * Runs once per frame in the world pass and emits line geometry only; text labels are drawn
     * separately in the HUD pass.
     */
    private static void render(WorldRenderContext context) {
        class_310 client = class_310.method_1551();
        // Every later step reads the world's entities or the player, so drawing stops while either
        // is missing.
        if (client.field_1687 == null || client.field_1724 == null) {
            return;
        }

        class_4184 camera = client.field_1773.method_19418();
        // The camera position is passed to renderLine, which subtracts it from each endpoint so
        // the vertices are relative to the camera.
        class_243 cameraPos = camera.method_71156();
        class_4587 matrices = context.matrices();
        class_4597 consumers = context.consumers();

        // The bobber line is drawn before the dog toggle and item checks, so it still appears when
        // dog indicators are off or the item is not held; its color is 255, 70, 70 at alpha 235.
        if (ClientKeyMapping.redFishingLine && client.field_1724.field_7513 instanceof class_1536 bobber) {
            renderLine(
                    matrices,
                    consumers,
                    cameraPos,
                    client.field_1724.method_33571(),
                    bobber.method_73189(),
                    255,
                    70,
                    70,
                    235
            );
        }

        if (!ClientKeyMapping.dogStatusIndicators) {
            return;
        }

        // An empty stack means no usable item is configured, and then no wolf lines are drawn at
        // all.
        class_1799 requiredItem = configuredDogStatusItem();
        if (requiredItem.method_7960() || !hasRequiredDogStatusItem(client, requiredItem.method_7909())) {
            return;
        }

        // Every loaded entity is checked each frame, so the cost grows with the number of entities
        // in the world.
        for (class_1297 entity : client.field_1687.method_18112()) {
            if (!(entity instanceof class_1493 wolf) || !wolf.method_6171(client.field_1724)) {
                continue;
            }
            // Only wolves within 64 blocks that the player can see qualify.
            if (wolf.method_5858(client.field_1724) > MAX_RENDER_DISTANCE_SQ
                    || !client.field_1724.method_6057(wolf)) {
                continue;
            }

            class_1309 target = wolf.method_5968();
            // Wolves with no target or a dead target are skipped. The player must also be able to
            // see the target.
            if (target == null || !target.method_5805() || !client.field_1724.method_6057(target)) {
                continue;
            }

            // Seeing both the wolf and the target from the player's position is not enough; the
            // ray between the two must also miss every block, or no line is drawn.
            if (!hasClearLineOfSight(client, wolf, target)) {
                continue;
            }

            renderTargetLine(matrices, consumers, cameraPos, wolf, target);
        }
    }

    /**
     * Applies the same wolf filters as render, minus the target checks, and draws a label for
     * every wolf that passes, whether or not it has a target.
     */
    private static void renderStatusLabels(class_332 graphics, class_9779 deltaTracker) {
        if (!ClientKeyMapping.dogStatusIndicators) {
            return;
        }

        class_310 client = class_310.method_1551();
        if (client.field_1687 == null || client.field_1724 == null) {
            return;
        }

        class_1799 requiredItem = configuredDogStatusItem();
        if (requiredItem.method_7960() || !hasRequiredDogStatusItem(client, requiredItem.method_7909())) {
            return;
        }

        // Window width and height in GUI units, used to turn projected coordinates into pixel
        // positions.
        int screenWidth = client.method_22683().method_4486();
        int screenHeight = client.method_22683().method_4502();

        for (class_1297 entity : client.field_1687.method_18112()) {
            if (!(entity instanceof class_1493 wolf) || !wolf.method_6171(client.field_1724)) {
                continue;
            }
            if (wolf.method_5858(client.field_1724) > MAX_RENDER_DISTANCE_SQ
                    || !client.field_1724.method_6057(wolf)) {
                continue;
            }

            // Projects a point 0.55 above the top of the wolf's height so the label floats just
            // over it; the result is in the -1 to 1 range that isVisibleProjection tests.
            class_243 projected = client.field_1773.method_70778(new class_243(
                    wolf.method_23317(),
                    wolf.method_23318() + wolf.method_17682() + 0.55,
                    wolf.method_23321()
            ));
            if (!isVisibleProjection(projected)) {
                continue;
            }

            String text = wolf.method_24345() ? "SITTING" : "FOLLOWING";
            int textColor = wolf.method_24345() ? SITTING_COLOR : FOLLOWING_COLOR;
            int textWidth = client.field_1772.method_1727(text);
            // Maps -1..1 to 0..width and then centers the text. Example: width 480, projected x
            // 0.5 gives round(1.5 * 0.5 * 480) = 360, and a 40-pixel text starts at 340.
            int x = (int) Math.round((projected.field_1352 + 1.0) * 0.5 * screenWidth) - textWidth / 2;
            // Screen y grows downward while projected y grows upward, hence 1.0 minus y. Example:
            // height 270, y 0.5 gives round(67.5) = 68, and 9-pixel text is centered by
            // subtracting 4, giving 64.
            int y = (int) Math.round((1.0 - projected.field_1351) * 0.5 * screenHeight) - client.field_1772.field_2000 / 2;
            // Skips labels that fall completely outside the window after centering; a label that
            // is only partly off-screen is still drawn.
            if (x < -textWidth || y < -client.field_1772.field_2000 || x > screenWidth || y > screenHeight) {
                continue;
            }

            // A translucent black box (alpha 0x88) padded around the text keeps it readable
            // against the world.
            graphics.method_25294(
                    x - LABEL_PADDING_X,
                    y - LABEL_PADDING_Y,
                    x + textWidth + LABEL_PADDING_X,
                    y + client.field_1772.field_2000 + LABEL_PADDING_Y,
                    0x88000000
            );
            graphics.method_51433(client.field_1772, text, x, y, textColor, true);

            // The same fixed item icon goes under every label, whatever the sitting state or the
            // configured item.
            class_1799 icon = new class_1799(class_1802.field_8606);
            // Centers the 16-pixel icon under the text; if the text is narrower than 16 pixels,
            // the offset goes negative and the icon starts left of the text.
            int iconX = x + (textWidth - 16) / 2;
            int iconY = y + client.field_1772.field_2000 + STATUS_ITEM_SPACING_Y;
            graphics.method_51427(icon, iconX, iconY);
        }
    }

    /**
     * Groups nearby living mobs whose bounding boxes touch, directly or through a chain, and
     * labels each group of four or more with its size.
     */
    private static void renderMobCounts(class_332 graphics, class_9779 deltaTracker) {
        if (!ClientKeyMapping.mobCount) {
            return;
        }

        class_310 client = class_310.method_1551();
        if (client.field_1687 == null || client.field_1724 == null) {
            return;
        }

        // Distance is the only filter at this stage; visibility is checked once per group, and
        // only for the group's highest mob.
        List<class_1308> mobs = new ArrayList<>();
        for (class_1297 entity : client.field_1687.method_18112()) {
            if (entity instanceof class_1308 mob
                    && mob.method_5805()
                    && mob.method_5858(client.field_1724) <= MAX_RENDER_DISTANCE_SQ) {
                mobs.add(mob);
            }
        }

        // Holds each mob's method_5628 value once it is put in a group, so each mob ends up in
        // exactly one group.
        Set<Integer> visited = new HashSet<>();
        for (class_1308 seed : mobs) {
            // add returns false for a mob already taken into an earlier group, so that mob does
            // not start a new one.
            if (!visited.add(seed.method_5628())) {
                continue;
            }

            List<class_1308> group = new ArrayList<>();
            group.add(seed);
            // The list grows while it is walked by index, which makes this a breadth-first fill:
            // newly added members are scanned for their own neighbours in turn. Each member checks
            // every mob, so the cost is quadratic in the number of mobs.
            for (int index = 0; index < group.size(); index++) {
                class_1308 current = group.get(index);
                for (class_1308 candidate : mobs) {
                    // A candidate joins when its bounding box intersects the current mob's.
                    // Joining is transitive: a chain of pairwise hits forms one group.
                    if (visited.contains(candidate.method_5628()) || !current.method_5829().method_994(candidate.method_5829())) {
                        continue;
                    }
                    // The mob is marked before it is appended, so another member of the same group
                    // cannot add it twice.
                    visited.add(candidate.method_5628());
                    group.add(candidate);
                }
            }

            // Groups of one to three mobs get no label; a group of exactly four is the smallest
            // that is counted.
            if (group.size() <= 3) {
                continue;
            }

            // The anchor is the member whose y plus height is largest; on a tie the earlier member
            // stays. Example: tops of 65.95 and 65.9 keep the first mob.
            class_1308 anchor = group.get(0);
            double top = anchor.method_23318() + anchor.method_17682();
            for (class_1308 mob : group) {
                double mobTop = mob.method_23318() + mob.method_17682();
                if (mobTop > top) {
                    anchor = mob;
                    top = mobTop;
                }
            }

            // If the player cannot see the anchor, the whole group's label is hidden.
            if (!client.field_1724.method_6057(anchor)) {
                continue;
            }

            // The count is placed 0.35 above the highest top in the group, not the anchor's own
            // base.
            class_243 projected = client.field_1773.method_70778(new class_243(
                    anchor.method_23317(),
                    top + 0.35,
                    anchor.method_23321()
            ));
            if (!isVisibleProjection(projected)) {
                continue;
            }

            // A group of five mobs is shown as "x5".
            String text = "x" + group.size();
            int screenWidth = client.method_22683().method_4486();
            int screenHeight = client.method_22683().method_4502();
            int textWidth = client.field_1772.method_1727(text);
            int x = (int) Math.round((projected.field_1352 + 1.0) * 0.5 * screenWidth) - textWidth / 2;
            // Subtracts the full font height instead of half, so the text sits above the projected
            // point rather than centered on it.
            int y = (int) Math.round((1.0 - projected.field_1351) * 0.5 * screenHeight) - client.field_1772.field_2000;
            // There is no off-screen check here after centering, unlike the status labels; only
            // isVisibleProjection limits what gets drawn.
            graphics.method_25294(x - 3, y - 2, x + textWidth + 3, y + client.field_1772.field_2000 + 2, 0x99000000);
            graphics.method_51433(client.field_1772, text, x, y, 0xFFFFD84D, true);
        }
    }

    /**
     * The ray runs from 65% of the wolf's height to 50% of the target's height, the same points
     * renderTargetLine uses, so the check matches the line that is drawn.
     */
    private static boolean hasClearLineOfSight(class_310 client, class_1493 wolf, class_1309 target) {
        class_243 start = new class_243(
                wolf.method_23317(),
                wolf.method_23318() + wolf.method_17682() * 0.65,
                wolf.method_23321()
        );
        class_243 end = new class_243(
                target.method_23317(),
                target.method_23318() + target.method_17682() * 0.5,
                target.method_23321()
        );

        // The wolf is passed as the entity for the ray test, along with the block shape and fluid
        // options given by the class_3959 constants.
        class_239 result = client.field_1687.method_17742(new class_3959(
                start,
                end,
                class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348,
                wolf
        ));
        // Returns true only when the ray hits no block.
        return result.method_17783() == class_239.class_240.field_1333;
    }

    /**
     * All three coordinates must be finite and within -1 to 1; any point outside that cube gets no
     * label.
     */
    private static boolean isVisibleProjection(class_243 projected) {
        return Double.isFinite(projected.field_1352)
                && Double.isFinite(projected.field_1351)
                && Double.isFinite(projected.field_1350)
                && projected.field_1352 >= -1.0
                && projected.field_1352 <= 1.0
                && projected.field_1351 >= -1.0
                && projected.field_1351 <= 1.0
                && projected.field_1350 >= -1.0
                && projected.field_1350 <= 1.0;
    }

    /**
     * Its endpoints must match the points in hasClearLineOfSight, or the drawn line could pass
     * through a block the check never tested.
     */
    private static void renderTargetLine(
            class_4587 matrices,
            class_4597 consumers,
            class_243 cameraPos,
            class_1493 wolf,
            class_1309 target
    ) {
        renderLine(
                matrices,
                consumers,
                cameraPos,
                new class_243(
                        wolf.method_23317(),
                        wolf.method_23318() + wolf.method_17682() * 0.65,
                        wolf.method_23321()
                ),
                new class_243(
                target.method_23317(),
                target.method_23318() + target.method_17682() * 0.5,
                target.method_23321()
                ),
                TARGET_LINE_RED,
                TARGET_LINE_GREEN,
                TARGET_LINE_BLUE,
                TARGET_LINE_ALPHA
        );
    }

    private static void renderLine(
            class_4587 matrices,
            class_4597 consumers,
            class_243 cameraPos,
            class_243 start,
            class_243 end,
            int red,
            int green,
            int blue,
            int alpha
    ) {
        // Each endpoint is shifted by the camera position, so the vertex coordinates are offsets
        // from the camera rather than absolute world positions.
        double startX = start.field_1352 - cameraPos.field_1352;
        double startY = start.field_1351 - cameraPos.field_1351;
        double startZ = start.field_1350 - cameraPos.field_1350;
        double endX = end.field_1352 - cameraPos.field_1352;
        double endY = end.field_1351 - cameraPos.field_1351;
        double endZ = end.field_1350 - cameraPos.field_1350;

        // The line's direction is used as the vertex normal that the line render type takes.
        Vector3f normal = new Vector3f(
                (float) (endX - startX),
                (float) (endY - startY),
                (float) (endZ - startZ)
        );
        // A line shorter than 0.01 blocks (squared length 0.0001) is dropped; normalizing a
        // zero-length vector would divide by zero.
        if (normal.lengthSquared() <= 0.0001F) {
            return;
        }
        normal.normalize();

        // Each call emits one segment as two vertices that share the same color and normal.
        class_4588 vertices = consumers.method_73477(class_12249.method_76015());
        class_4587.class_4665 pose = matrices.method_23760();
        addLineVertex(vertices, pose, startX, startY, startZ, normal, red, green, blue, alpha);
        addLineVertex(vertices, pose, endX, endY, endZ, normal, red, green, blue, alpha);
    }

    private static void addLineVertex(
            class_4588 vertices,
            class_4587.class_4665 pose,
            double x,
            double y,
            double z,
            Vector3f normal,
            int red,
            int green,
            int blue,
            int alpha
    ) {
        // Transforms the position by the pose, sets the color, then sets the normal through the
        // same pose.
        vertices.method_56824(pose, (float) x, (float) y, (float) z)
                .method_1336(red, green, blue, alpha)
                .method_61959(pose, normal);
    }

    /**
     * True if the required item is in either of the two checked equipment slots.
     */
    private static boolean hasRequiredDogStatusItem(class_310 client, class_1792 required) {
        return isItem(client.field_1724.method_6118(class_1304.field_6171), required)
                || isItem(client.field_1724.method_6118(class_1304.field_6169), required);
    }

    private static boolean isItem(class_1799 stack, class_1792 required) {
        // Empty stacks are rejected before the item comparison.
        return !stack.method_7960() && stack.method_31574(required);
    }

    /**
     * Parsed fresh on every call, so edits to ClientKeyMapping.dogStatusItem take effect on the
     * next frame. Callers use only the returned stack's emptiness and its item.
     */
    private static class_1799 configuredDogStatusItem() {
        String itemKey = ClientKeyMapping.dogStatusItem == null ? "" : ClientKeyMapping.dogStatusItem.trim();
        if (itemKey.isEmpty()) {
            return class_1799.field_8037;
        }

        // An identifier that fails to parse comes back null, and an unregistered one fails the
        // registry check; both mean no item, which turns the wolf features off.
        class_2960 id = class_2960.method_12829(itemKey);
        if (id == null || !class_7923.field_41178.method_10250(id)) {
            return class_1799.field_8037;
        }

        return new class_1799(class_7923.field_41178.method_63535(id));
    }
}
