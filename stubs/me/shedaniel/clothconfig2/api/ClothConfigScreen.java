// Stand-in for the settings screen Cloth Config's ConfigBuilder builds.
package me.shedaniel.clothconfig2.api;

import java.util.List;

import net.minecraft.class_1041;
import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3675;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

/**
 * Fixed layout in screen coordinates; a box x0..x1, y0..y1 holds x0 <= x < x1, y0 <= y < y1.
 * - Title centred at y 6.
 * - Save: x 4..44, y 4..16. Runs every entry's save consumer (all categories, in order) with its
 *   value, then the saving runnable, then returns to the parent screen.
 * - Category tab i (0-based, creation order): x 4 + 52*i .. 54 + 52*i, y 20..32. Shows that
 *   category; the first is shown at the start.
 * - Entry row j of the shown category: y 40 + 12*j .. 52 + 12*j. A click at x 0..300 flips a
 *   boolean toggle or selects an int slider, string field or key code row (a text description is
 *   not selectable); a click at x 300..340 is the row's Reset (back to its default value).
 * - Label at x 10, value at x 200 (a text description shows its first tooltip line there), "Reset"
 *   at x 302; the hovered row's tooltip lines below the last row, 10 px apart.
 * A selected int slider takes typed digits (clamped to min..max on save), a selected string field
 * takes typed characters; Backspace removes the last character and Enter ends the edit. On a
 * selected key code row the next key other than Shift/Ctrl/Alt becomes its key, with the
 * modifiers held at that moment, and the row is deselected. Escape returns to the parent screen
 * without saving.
 */
public final class ClothConfigScreen extends class_437 {
    private static final int SAVE_X = 4, SAVE_Y = 4, SAVE_WIDTH = 40, ROW_HEIGHT = 12;
    private static final int TAB_X = 4, TAB_Y = 20, TAB_STEP = 52, TAB_WIDTH = 50;
    private static final int ENTRIES_Y = 40, ROW_WIDTH = 300, RESET_WIDTH = 40;

    private final class_437 parent;
    private final List<ConfigCategory> categories;
    private final Runnable savingRunnable;
    private int shownCategory;
    private ConfigListEntry<?> selected;

    ClothConfigScreen(class_437 parent, class_2561 title, List<ConfigCategory> categories, Runnable savingRunnable) {
        super(title);
        this.parent = parent;
        this.categories = categories;
        this.savingRunnable = savingRunnable;
    }

    private List<ConfigListEntry<?>> shownEntries() {
        return categories.isEmpty() ? List.of() : categories.get(shownCategory).entries;
    }

    @Override
    public void method_25419() {
        class_310.method_1551().method_29970(parent);
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        this.method_52752(graphics);
        graphics.method_27534(field_22793, field_22785, field_22789 / 2, 6, -1);
        graphics.method_25294(SAVE_X, SAVE_Y, SAVE_X + SAVE_WIDTH, SAVE_Y + ROW_HEIGHT, 0xFF333333);
        graphics.method_73198(SAVE_X, SAVE_Y, SAVE_WIDTH, ROW_HEIGHT, 0xFFAAAAAA);
        graphics.method_27534(field_22793, class_2561.method_43470("Save"), SAVE_X + SAVE_WIDTH / 2, SAVE_Y + 2, -1);
        for (int i = 0; i < categories.size(); i++) {
            int x = TAB_X + TAB_STEP * i;
            graphics.method_25294(x, TAB_Y, x + TAB_WIDTH, TAB_Y + ROW_HEIGHT, i == shownCategory ? 0xFF555555 : 0xFF333333);
            graphics.method_27534(field_22793, categories.get(i).name, x + TAB_WIDTH / 2, TAB_Y + 2, -1);
        }
        List<ConfigListEntry<?>> entries = shownEntries();
        ConfigListEntry<?> hovered = null;
        for (int j = 0; j < entries.size(); j++) {
            ConfigListEntry<?> entry = entries.get(j);
            int y = ENTRIES_Y + ROW_HEIGHT * j;
            if (mouseY >= y && mouseY < y + ROW_HEIGHT && mouseX >= 0 && mouseX < ROW_WIDTH) hovered = entry;
            if (entry == selected) graphics.method_25294(0, y, ROW_WIDTH, y + ROW_HEIGHT, 0xFF333333);
            graphics.method_51439(field_22793, entry.label, 10, y + 2, entry.color, false);
            if (entry.kind == ConfigListEntry.Kind.TEXT) {
                if (entry.tooltip.length > 0) graphics.method_51439(field_22793, entry.tooltip[0], 200, y + 2, 0xFFAAAAAA, false);
                continue;
            }
            graphics.method_51433(field_22793, entry.valueText(), 200, y + 2, entry == selected ? 0xFFFFFF55 : 0xFFAAAAAA, false);
            graphics.method_51433(field_22793, "Reset", ROW_WIDTH + 2, y + 2, 0xFFAAAAAA, false);
        }
        if (hovered != null) {
            int y = ENTRIES_Y + ROW_HEIGHT * entries.size() + 8;
            for (class_2561 line : hovered.tooltip) {
                graphics.method_51439(field_22793, line, 10, y, 0xFFCCCCCC, false);
                y += 10;
            }
        }
    }

    @Override
    public boolean method_25402(class_11909 event, boolean doubleClick) {
        double x = event.comp_4798();
        double y = event.comp_4799();
        if (x >= SAVE_X && x < SAVE_X + SAVE_WIDTH && y >= SAVE_Y && y < SAVE_Y + ROW_HEIGHT) {
            saveAndClose();
            return true;
        }
        selected = null;
        if (y >= TAB_Y && y < TAB_Y + ROW_HEIGHT && x >= TAB_X) {
            int i = (int) ((x - TAB_X) / TAB_STEP);
            if (i < categories.size() && x < TAB_X + TAB_STEP * i + TAB_WIDTH) {
                shownCategory = i;
                return true;
            }
        }
        List<ConfigListEntry<?>> entries = shownEntries();
        int j = (int) Math.floor((y - ENTRIES_Y) / ROW_HEIGHT);
        if (j >= 0 && j < entries.size() && x >= 0 && x < ROW_WIDTH + RESET_WIDTH) {
            ConfigListEntry<?> entry = entries.get(j);
            if (x >= ROW_WIDTH) {
                entry.resetToDefault();
            } else if (entry.kind == ConfigListEntry.Kind.BOOLEAN) {
                entry.toggle();
            } else if (entry.selectable()) {
                selected = entry;
            }
            return true;
        }
        return super.method_25402(event, doubleClick);
    }

    @Override
    public boolean method_25400(class_11905 event) {
        if (selected != null && selected.kind != ConfigListEntry.Kind.KEY_CODE && event.method_74227()) {
            selected.type(event.method_74226());
            return true;
        }
        return super.method_25400(event);
    }

    @Override
    public boolean method_25404(class_11908 event) {
        int key = event.comp_4795();
        if (key == GLFW.GLFW_KEY_ESCAPE) {
            method_25419();
            return true;
        }
        if (selected == null) {
            return super.method_25404(event);
        }
        if (selected.kind == ConfigListEntry.Kind.KEY_CODE) {
            if (isModifierKey(key)) return true;
            class_1041 window = class_310.method_1551().method_22683();
            Modifier modifier = selected.allowModifiers
                    ? Modifier.of(isDown(window, GLFW.GLFW_KEY_LEFT_ALT, GLFW.GLFW_KEY_RIGHT_ALT),
                            isDown(window, GLFW.GLFW_KEY_LEFT_CONTROL, GLFW.GLFW_KEY_RIGHT_CONTROL),
                            isDown(window, GLFW.GLFW_KEY_LEFT_SHIFT, GLFW.GLFW_KEY_RIGHT_SHIFT))
                    : Modifier.of(false, false, false);
            selected.setKeyCode(ModifierKeyCode.of(class_3675.class_307.field_1668.method_1447(key), modifier));
            selected = null;
        } else if (key == GLFW.GLFW_KEY_BACKSPACE) {
            selected.backspace();
        } else if (key == GLFW.GLFW_KEY_ENTER) {
            selected = null;
        }
        return true;
    }

    private static boolean isModifierKey(int key) {
        return key == GLFW.GLFW_KEY_LEFT_SHIFT || key == GLFW.GLFW_KEY_RIGHT_SHIFT
                || key == GLFW.GLFW_KEY_LEFT_CONTROL || key == GLFW.GLFW_KEY_RIGHT_CONTROL
                || key == GLFW.GLFW_KEY_LEFT_ALT || key == GLFW.GLFW_KEY_RIGHT_ALT;
    }

    private static boolean isDown(class_1041 window, int left, int right) {
        return class_3675.method_15987(window, left) || class_3675.method_15987(window, right);
    }

    private void saveAndClose() {
        for (ConfigCategory category : categories) {
            for (ConfigListEntry<?> entry : category.entries) entry.save();
        }
        savingRunnable.run();
        class_310.method_1551().method_29970(parent);
    }
}
