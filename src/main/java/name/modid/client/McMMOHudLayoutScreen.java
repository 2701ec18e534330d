/*
 * Lets the player move and recolour four preview boxes (party, xp_bars, goals, cooldown) by
 * dragging them and by editing colours through a right-click menu and a picker. No box geometry is
 * kept between events: rebuildBoxes recreates every DragBox from the screen size plus offsets and
 * colour strings held in ClientKeyMapping, both on each draw and before a click is hit-tested. A
 * drag writes the new position back as an offset through the box's OffsetWriter. A menu row opens
 * a picker that takes all mouse input while open; its sliders and hex text edit a working ARGB
 * value that reaches the config only on Done or Enter, while Cancel or Escape writes back the
 * string captured when editing began. The draw methods fill in the reset button, menu and picker
 * geometry fields, and the click handlers read them back, so hit tests use the last drawn frame.
 */
package name.modid.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import name.modid.client.keymapping.ClientKeyMapping;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public final class McMMOHudLayoutScreen extends class_437 {
    private final class_437 parent;
    private final List<DragBox> boxes = new ArrayList<>();
    /**
     * Box taken by a non-right press and held until release; the drag handler uses only its width,
     * height and OffsetWriter.
     */
    private DragBox dragged;
    /**
     * Box whose colour menu is open, or null. The reset button, a drag start, a colour edit or a
     * click that misses every box clears it.
     */
    private DragBox colorMenuBox;
    /**
     * Non-null while the picker is open; clicks then go only to handleColorPickerClick, and typed
     * keys reach the picker before the superclass.
     */
    private ColorOption editingColor;
    /**
     * Raw config string for the edited key as it was when editing began, or the option's fallback
     * if that was null or blank; cancelColorEdit writes it back unchanged.
     */
    private String originalColor = "";
    /**
     * Hex digits without the leading '#'; typing stops adding digits at 8, while slider moves and
     * resets replace it with the full 8-digit form.
     */
    private String editingHex = "";
    /**
     * Working ARGB colour shown in the preview square and the sliders; the config is untouched
     * until finishColorEdit.
     */
    private int editingArgb;
    /**
     * -1 while no slider is held, otherwise the channel being dragged: 0 red, 1 green, 2 blue, 3
     * alpha.
     */
    private int activeSlider = -1;

    /**
     * Pointer position relative to the box's top-left corner at press time, kept so the box moves
     * with the pointer instead of snapping its corner to it.
     */
    private double dragOffsetX;
    private double dragOffsetY;
    private int resetX;
    private int resetY;
    private int resetWidth;
    private int resetHeight;

    /**
     * Written by drawColorMenu and drawColorPicker on each frame and read back by clickColorMenu,
     * handleColorPickerClick and updateActiveSlider, so these stay valid only while the layout
     * drawn last frame still applies.
     */
    private int menuX;
    private int menuY;
    private int menuWidth;
    private int menuRowHeight;
    private int pickerX;
    private int pickerY;
    private int pickerWidth;
    private int pickerHeight;
    private int hexX;
    private int hexY;
    private int hexWidth;
    private int hexHeight;
    private int cancelX;
    private int colorResetX;
    private int doneX;
    private int buttonY;
    private int buttonWidth;
    private int buttonHeight;

    public McMMOHudLayoutScreen(class_437 parent) {
        super(class_2561.method_43471("mcmmo-handler.hud_layout.title"));
        this.parent = parent;
    }

    @Override
    public void method_25419() {
        // Offsets and colours changed while this screen was open are passed to saveCurrentConfig
        // before the stored parent is handed back to the client.
        ClientKeyMapping.saveCurrentConfig();
        class_310.method_1551().method_29970(this.parent);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        this.method_52752(graphics);
        // Boxes are rebuilt on every frame, so an offset written by a drag or reset shows up on
        // the next frame without further bookkeeping.
        rebuildBoxes();
        graphics.method_27534(field_22793, field_22785, field_22789 / 2, 12, -1);
        graphics.method_27534(field_22793, class_2561.method_43471("mcmmo-handler.hud_layout.hint"), field_22789 / 2, 25, 0xFFAAAAAA);
        // The drawButton call below draws these bounds. The click handler tests against them,
        // so a click relies on a frame having been drawn first.
        resetX = field_22789 - 94;
        resetY = 8;
        resetWidth = 86;
        resetHeight = 18;
        drawButton(graphics, class_2561.method_43471("mcmmo-handler.hud_layout.reset"), resetX, resetY, resetWidth, resetHeight, false);

        // Boxes are drawn in list order, so a later box paints over an earlier one where they
        // overlap; the click loop walks the list in reverse to match.
        for (DragBox box : boxes) {
            boolean hover = box.contains(mouseX, mouseY) || dragged == box;
            int border = hover ? 0xFFFFFF55 : box.borderColor;
            graphics.method_25294(box.x, box.y, box.x + box.width, box.y + box.height, box.backgroundColor);
            graphics.method_73198(box.x, box.y, box.width, box.height, border);
            graphics.method_27534(field_22793, box.label, box.x + box.width / 2, box.y + 5, box.textColor);
            // The preview line needs about 28 pixels of height; with the sizes in rebuildBoxes
            // only the 16-pixel cooldown box shows its label alone.
            if (box.height >= 28) {
                graphics.method_27534(field_22793, box.preview, box.x + box.width / 2, box.y + 17, 0xFFCCCCCC);
            }
            // An accent of 0 means no fill colour; the party and cooldown boxes pass 0, while
            // xp_bars and goals draw a 2-pixel strip inset 5 pixels from the sides and bottom.
            if (box.accentColor != 0) {
                graphics.method_25294(box.x + 5, box.y + box.height - 5, box.x + box.width - 5, box.y + box.height - 3,
                        box.accentColor);
            }
        }

        // The menu and the picker are never drawn together; startColorEdit also clears
        // colorMenuBox when it opens the picker.
        if (colorMenuBox != null && editingColor == null) {
            drawColorMenu(graphics, mouseX, mouseY);
        }
        if (editingColor != null) {
            drawColorPicker(graphics, mouseX, mouseY);
        }
    }

    @Override
    public boolean method_25402(class_11909 event, boolean doubleClick) {
        if (editingColor != null) {
            // The picker handler returns true for any point, so clicks outside the picker are
            // swallowed rather than reaching boxes or the reset button.
            return handleColorPickerClick(event.comp_4798(), event.comp_4799());
        }
        // Rebuilding here makes hit tests see offsets changed since the last frame, for example by
        // a drag that has just ended.
        rebuildBoxes();
        if (event.comp_4798() >= resetX && event.comp_4798() <= resetX + resetWidth
                && event.comp_4799() >= resetY && event.comp_4799() <= resetY + resetHeight) {
            ClientKeyMapping.resetHudLayoutOffsets();
            ClientKeyMapping.saveCurrentConfig();
            // The menu is closed because its box may have just moved back to its base position.
            colorMenuBox = null;
            return true;
        }
        // A click on the open menu is handled before the boxes, so a menu lying over a box takes
        // the click; a miss falls through to the box loop.
        if (colorMenuBox != null && clickColorMenu(event.comp_4798(), event.comp_4799())) {
            return true;
        }
        for (int i = boxes.size() - 1; i >= 0; i--) {
            DragBox box = boxes.get(i);
            if (box.contains(event.comp_4798(), event.comp_4799())) {
                // Only the right button opens the menu; any other button starts a drag.
                if (event.method_74245() == GLFW.GLFW_MOUSE_BUTTON_RIGHT) {
                    colorMenuBox = box;
                    dragged = null;
                    return true;
                }
                dragged = box;
                colorMenuBox = null;
                dragOffsetX = event.comp_4798() - box.x;
                dragOffsetY = event.comp_4799() - box.y;
                return true;
            }
        }
        colorMenuBox = null;
        return super.method_25402(event, doubleClick);
    }

    @Override
    public boolean method_25403(class_11909 event, double deltaX, double deltaY) {
        // Once a slider is held, horizontal pointer motion alone drives it, even if the pointer
        // leaves the slider's row.
        if (editingColor != null && activeSlider >= 0) {
            updateActiveSlider(event.comp_4798());
            return true;
        }
        if (dragged == null) {
            return super.method_25403(event, deltaX, deltaY);
        }
        // The new corner is clamped so the box stays fully on screen; Math.max(0, ...) keeps the
        // upper bound from going below the lower one when the box is wider than the screen.
        // Example: width 427 with the 152-wide party box allows x in 0..275.
        int newX = clamp((int) Math.round(event.comp_4798() - dragOffsetX), 0, Math.max(0, field_22789 - dragged.width));
        int newY = clamp((int) Math.round(event.comp_4799() - dragOffsetY), 0, Math.max(0, field_22790 - dragged.height));
        // The DragBox record is immutable, so only the stored offset changes; the next rebuild
        // places the box at base plus that offset.
        dragged.applyOffset(newX, newY);
        return true;
    }

    @Override
    public boolean method_25406(class_11909 event) {
        // A held slider is released before any box drag, and the release is consumed either way.
        if (activeSlider >= 0) {
            activeSlider = -1;
            return true;
        }
        if (dragged != null) {
            dragged = null;
            return true;
        }
        return super.method_25406(event);
    }

    @Override
    public boolean method_25400(class_11905 event) {
        if (editingColor == null || !event.method_74227()) {
            return super.method_25400(event);
        }
        String typed = event.method_74226().toUpperCase(Locale.ROOT);
        // Each event adds one upper-cased hex digit; non-hex characters and digits past the eighth
        // go to the superclass.
        if (typed.matches("[0-9A-F]") && editingHex.length() < 8) {
            editingHex += typed;
            applyHexText();
            return true;
        }
        return super.method_25400(event);
    }

    @Override
    public boolean method_25404(class_11908 event) {
        if (editingColor == null) {
            return super.method_25404(event);
        }
        // Backspace on an empty field is not consumed here and falls through to the superclass.
        if (event.comp_4795() == GLFW.GLFW_KEY_BACKSPACE && !editingHex.isEmpty()) {
            editingHex = editingHex.substring(0, editingHex.length() - 1);
            applyHexText();
            return true;
        }
        // Escape is consumed here, so it cancels only the colour edit and leaves this screen open.
        if (event.comp_4795() == GLFW.GLFW_KEY_ESCAPE) {
            cancelColorEdit();
            return true;
        }
        if (event.comp_4795() == GLFW.GLFW_KEY_ENTER) {
            finishColorEdit();
            return true;
        }
        return super.method_25404(event);
    }

    /**
     * Position rule for every box: drawn corner = base + stored offset, where base depends on the
     * screen size; each OffsetWriter stores x - base and y - base, the inverse. Example: a 427x240
     * screen gives the party box a base of (269, 157), and dropping it at (200, 100) stores
     * offsets (-69, -57).
     */
    private void rebuildBoxes() {
        boxes.clear();
        int partyWidth = 152;
        int partyHeight = 48;
        int partyBaseX = this.field_22789 - partyWidth - 6;
        int partyBaseY = this.field_22790 - partyHeight - 35;
        boxes.add(new DragBox("party", class_2561.method_43471("mcmmo-handler.hud_layout.party"),
                class_2561.method_43470("Level / XP Share"), partyBaseX + ClientKeyMapping.partyHudOffsetX,
                partyBaseY + ClientKeyMapping.partyHudOffsetY, partyWidth, partyHeight,
                colorValue("partyHudBackgroundColor", "#DD1B1D1F"),
                colorValue("partyHudBorderColor", "#FF8A8A8A"),
                colorValue("partyHudTitleColor", "#FFFFFF55"), 0,
                List.of(new ColorOption("partyHudBackgroundColor", class_2561.method_43471("mcmmo-handler.hud_layout.color.background"), "#DD1B1D1F"),
                        new ColorOption("partyHudBorderColor", class_2561.method_43471("mcmmo-handler.hud_layout.color.border"), "#FF8A8A8A"),
                        new ColorOption("partyHudTitleColor", class_2561.method_43471("mcmmo-handler.hud_layout.color.title"), "#FFFFFF55"),
                        new ColorOption("partyHudTextColor", class_2561.method_43471("mcmmo-handler.hud_layout.color.text"), "#FFFFFFFF")),
                (x, y) -> {
                    ClientKeyMapping.partyHudOffsetX = x - partyBaseX;
                    ClientKeyMapping.partyHudOffsetY = y - partyBaseY;
                }));

        int xpWidth = 210;
        int xpHeight = 30;
        int xpBaseX = (this.field_22789 - xpWidth) / 2;
        int xpBaseY = this.field_22790 - 66 - xpHeight;
        boxes.add(new DragBox("xp_bars", class_2561.method_43471("mcmmo-handler.hud_layout.xp_bars"),
                class_2561.method_43470("Mining +42 12k/hr"), xpBaseX + ClientKeyMapping.xpBarsOffsetX,
                xpBaseY + ClientKeyMapping.xpBarsOffsetY, xpWidth, xpHeight,
                colorValue("xpBarsBackgroundColor", "#CC1B1D1F"),
                colorValue("xpBarsBorderColor", "#FF8A8A8A"),
                colorValue("xpBarsTextColor", "#FFFFFFFF"), colorValue("xpBarsFillColor", "#CC00E5E5"),
                List.of(new ColorOption("xpBarsBackgroundColor", class_2561.method_43471("mcmmo-handler.hud_layout.color.background"), "#CC1B1D1F"),
                        new ColorOption("xpBarsBorderColor", class_2561.method_43471("mcmmo-handler.hud_layout.color.border"), "#FF8A8A8A"),
                        new ColorOption("xpBarsFillColor", class_2561.method_43471("mcmmo-handler.hud_layout.color.fill"), "#CC00E5E5"),
                        new ColorOption("xpBarsTextColor", class_2561.method_43471("mcmmo-handler.hud_layout.color.text"), "#FFFFFFFF")),
                (x, y) -> {
                    ClientKeyMapping.xpBarsOffsetX = x - xpBaseX;
                    ClientKeyMapping.xpBarsOffsetY = y - xpBaseY;
                }));

        int goalWidth = 190;
        int goalHeight = 42;
        int goalBaseX = 6;
        int goalBaseY = this.field_22790 - goalHeight - 72;
        boxes.add(new DragBox("goals", class_2561.method_43471("mcmmo-handler.hud_layout.goals"),
                class_2561.method_43470("Mining 42.5% ETA 1h 20m"), goalBaseX + ClientKeyMapping.goalHudOffsetX,
                goalBaseY + ClientKeyMapping.goalHudOffsetY, goalWidth, goalHeight,
                colorValue("goalHudBackgroundColor", "#CC1B1D1F"),
                colorValue("goalHudBorderColor", "#FF8A8A8A"),
                colorValue("goalHudTextColor", "#FFFFFFFF"), colorValue("goalHudFillColor", "#CC55FF55"),
                List.of(new ColorOption("goalHudBackgroundColor", class_2561.method_43471("mcmmo-handler.hud_layout.color.background"), "#CC1B1D1F"),
                        new ColorOption("goalHudBorderColor", class_2561.method_43471("mcmmo-handler.hud_layout.color.border"), "#FF8A8A8A"),
                        new ColorOption("goalHudFillColor", class_2561.method_43471("mcmmo-handler.hud_layout.color.fill"), "#CC55FF55"),
                        new ColorOption("goalHudTextColor", class_2561.method_43471("mcmmo-handler.hud_layout.color.text"), "#FFFFFFFF")),
                (x, y) -> {
                    ClientKeyMapping.goalHudOffsetX = x - goalBaseX;
                    ClientKeyMapping.goalHudOffsetY = y - goalBaseY;
                }));

        // The cooldown box has a fixed background and border, so its menu lists only the text
        // colour.
        int cooldownWidth = 150;
        int cooldownHeight = 16;
        int cooldownBaseX = (this.field_22789 - cooldownWidth) / 2;
        int cooldownBaseY = this.field_22790 - 52;
        boxes.add(new DragBox("cooldown", class_2561.method_43471("mcmmo-handler.hud_layout.cooldown"),
            class_2561.method_43470("Ability cooldown: 83s"), cooldownBaseX + ClientKeyMapping.abilityCooldownOffsetX, cooldownBaseY
            + ClientKeyMapping.abilityCooldownOffsetY, cooldownWidth, cooldownHeight, 0x66111111, 0xFF777777,
            colorValue("abilityCooldownTextColor", "#FFFFFF55"), 0,
            List.of(new ColorOption("abilityCooldownTextColor", class_2561.method_43471("mcmmo-handler.hud_layout.color.text"), "#FFFFFF55")),
            (x, y) -> {
                ClientKeyMapping.abilityCooldownOffsetX = x - cooldownBaseX;
                ClientKeyMapping.abilityCooldownOffsetY = y - cooldownBaseY;
            }));
    }

    private void drawColorMenu(class_332 graphics, int mouseX, int mouseY) {
        menuRowHeight = 18;
        menuWidth = 122;
        // The menu sits 6 pixels right of the box, clamped to stay 4 pixels inside the screen
        // edges.
        menuX = clamp(colorMenuBox.x + colorMenuBox.width + 6, 4, Math.max(4, field_22789 - menuWidth - 4));
        // Two action rows (reset position, reset colours) come before one row per colour option;
        // the party box's four options give 6 rows, 108 pixels tall.
        int rowCount = colorMenuBox.colorOptions.size() + 2;
        // The top is clamped to at least 34, below the text drawn at 12 and 25, and otherwise
        // raised until the whole menu fits above the bottom edge.
        menuY = clamp(colorMenuBox.y, 34, Math.max(34, field_22790 - rowCount * menuRowHeight - 4));
        int menuHeight = rowCount * menuRowHeight;
        graphics.method_25294(menuX, menuY, menuX + menuWidth, menuY + menuHeight, 0xEE111111);
        graphics.method_73198(menuX, menuY, menuWidth, menuHeight, 0xFFAAAAAA);
        drawMenuAction(graphics, class_2561.method_43471("mcmmo-handler.hud_layout.reset_position"), 0, mouseX, mouseY);
        drawMenuAction(graphics, class_2561.method_43471("mcmmo-handler.hud_layout.reset_colors"), 1, mouseX, mouseY);
        for (int i = 0; i < colorMenuBox.colorOptions.size(); i++) {
            ColorOption option = colorMenuBox.colorOptions.get(i);
            int rowY = menuY + (i + 2) * menuRowHeight;
            boolean hover = mouseX >= menuX && mouseX <= menuX + menuWidth && mouseY >= rowY && mouseY <= rowY + menuRowHeight;
            if (hover) {
                graphics.method_25294(menuX + 1, rowY + 1, menuX + menuWidth - 1, rowY + menuRowHeight - 1, 0x55445555);
            }
            // Each swatch shows the colour now stored in the config, falling back to the option's
            // default, not any unsaved picker value.
            graphics.method_25294(menuX + 6, rowY + 5, menuX + 16, rowY + 15, colorValue(option.key, option.fallback));
            graphics.method_73198(menuX + 6, rowY + 5, 10, 10, 0xFFAAAAAA);
            graphics.method_51439(field_22793, option.label, menuX + 22, rowY + 5, -1, false);
        }
    }

    private void drawMenuAction(class_332 graphics, class_2561 label, int row, int mouseX, int mouseY) {
        int rowY = menuY + row * menuRowHeight;
        boolean hover = mouseX >= menuX && mouseX <= menuX + menuWidth && mouseY >= rowY && mouseY <= rowY + menuRowHeight;
        if (hover) {
            graphics.method_25294(menuX + 1, rowY + 1, menuX + menuWidth - 1, rowY + menuRowHeight - 1, 0x55445555);
        }
        graphics.method_51439(field_22793, label, menuX + 8, rowY + 5, -1, false);
    }

    /**
     * Row hit tests use inclusive edges, so a boundary pixel matches two rows; checking from the
     * top row down gives it to the upper one. Returns false for points outside every row so the
     * click can reach the boxes.
     */
    private boolean clickColorMenu(double mouseX, double mouseY) {
        if (colorMenuBox == null) {
            return false;
        }
        if (mouseX >= menuX && mouseX <= menuX + menuWidth && mouseY >= menuY && mouseY <= menuY + menuRowHeight) {
            resetBoxPosition(colorMenuBox);
            colorMenuBox = null;
            ClientKeyMapping.saveCurrentConfig();
            return true;
        }
        if (mouseX >= menuX && mouseX <= menuX + menuWidth && mouseY >= menuY + menuRowHeight && mouseY <= menuY + menuRowHeight * 2) {
            // Colours are reset to each option's fallback and saved, but the box's position is
            // left alone.
            resetBoxColors(colorMenuBox);
            colorMenuBox = null;
            ClientKeyMapping.saveCurrentConfig();
            return true;
        }
        for (int i = 0; i < colorMenuBox.colorOptions.size(); i++) {
            int rowY = menuY + (i + 2) * menuRowHeight;
            if (mouseX >= menuX && mouseX <= menuX + menuWidth && mouseY >= rowY && mouseY <= rowY + menuRowHeight) {
                startColorEdit(colorMenuBox.colorOptions.get(i));
                return true;
            }
        }
        return false;
    }

    /**
     * Captures the raw config string for cancel and the parsed colour for editing; editingHex
     * starts as the full 8-digit form of that colour.
     */
    private void startColorEdit(ColorOption option) {
        editingColor = option;
        originalColor = ClientKeyMapping.getConfigStringValue(option.key);
        if (originalColor == null || originalColor.isBlank()) {
            originalColor = option.fallback;
        }
        editingArgb = colorValue(option.key, option.fallback);
        editingHex = hexWithoutHash(editingArgb);
        colorMenuBox = null;
    }

    private void drawColorPicker(class_332 graphics, int mouseX, int mouseY) {
        // The picker is at most 360 pixels wide and shrinks to leave 16 pixels on each side of a
        // narrow screen; it is centred both ways.
        pickerWidth = Math.min(360, field_22789 - 32);
        pickerHeight = 198;
        pickerX = (field_22789 - pickerWidth) / 2;
        pickerY = (field_22790 - pickerHeight) / 2;
        graphics.method_25294(pickerX, pickerY, pickerX + pickerWidth, pickerY + pickerHeight, 0xF0111111);
        graphics.method_73198(pickerX, pickerY, pickerWidth, pickerHeight, 0xFFAAAAAA);
        graphics.method_25294(pickerX + 3, pickerY + 3, pickerX + pickerWidth - 3, pickerY + 24, 0xFF2D2D2D);
        graphics.method_27534(field_22793, editingColor.label, field_22789 / 2, pickerY + 10, -1);

        int previewX = pickerX + 18;
        int previewY = pickerY + 42;
        graphics.method_25294(previewX, previewY, previewX + 62, previewY + 62, editingArgb);
        graphics.method_73198(previewX, previewY, 62, 62, 0xFFAAAAAA);

        // Four sliders stacked 27 pixels apart from y + 40; row index equals channel index, so R,
        // G, B, then A.
        for (int i = 0; i < 4; i++) {
            drawSlider(graphics, i, pickerX + 104, pickerY + 40 + i * 27, mouseX, mouseY);
        }

        hexX = pickerX + 104;
        hexY = pickerY + 150;
        hexWidth = 128;
        hexHeight = 18;
        graphics.method_25294(hexX, hexY, hexX + hexWidth, hexY + hexHeight, 0xFF000000);
        graphics.method_73198(hexX, hexY, hexWidth, hexHeight, 0xFFAAAAAA);
        graphics.method_51433(field_22793, "#" + editingHex, hexX + 5, hexY + 5, -1, false);

        buttonWidth = 70;
        buttonHeight = 18;
        buttonY = pickerY + pickerHeight - 28;
        // Buttons are right-aligned with 8-pixel gaps. With a 360-pixel picker: Cancel at +124,
        // Reset at +202, Done at +280, each 70 wide, the last ending 10 pixels from the right
        // edge.
        cancelX = pickerX + pickerWidth - buttonWidth * 3 - 26;
        colorResetX = pickerX + pickerWidth - buttonWidth * 2 - 18;
        doneX = pickerX + pickerWidth - buttonWidth - 10;
        drawButton(graphics, class_2561.method_43471("gui.cancel"), cancelX, buttonY, buttonWidth, buttonHeight,
            mouseX >= cancelX && mouseX <= cancelX + buttonWidth && mouseY >= buttonY && mouseY <= buttonY + buttonHeight);
        drawButton(graphics, class_2561.method_43471("mcmmo-handler.hud_layout.reset"), colorResetX, buttonY, buttonWidth, buttonHeight,
            mouseX >= colorResetX && mouseX <= colorResetX + buttonWidth && mouseY >= buttonY && mouseY <= buttonY + buttonHeight);
        drawButton(graphics, class_2561.method_43471("gui.done"), doneX, buttonY, buttonWidth, buttonHeight,
            mouseX >= doneX && mouseX <= doneX + buttonWidth && mouseY >= buttonY && mouseY <= buttonY + buttonHeight);
    }

    private void drawSlider(class_332 graphics, int channel, int x, int y, int mouseX, int mouseY) {
        // The track is at least 120 pixels; a 360-pixel picker gives 228. This same formula is
        // repeated in handleColorPickerClick and updateActiveSlider and must stay in step.
        int sliderWidth = Math.max(120, pickerWidth - 132);
        int value = channelValue(channel);
        // The 6-pixel knob moves over width - 6 so it stays inside the track: with width 228,
        // value 255 puts it at x + 222, ending at x + 228.
        int knobX = x + Math.round((sliderWidth - 6) * (value / 255.0F));
        boolean hover = mouseX >= x && mouseX <= x + sliderWidth && mouseY >= y && mouseY <= y + 18;
        graphics.method_25294(x, y, x + sliderWidth, y + 18, hover || activeSlider == channel ? 0xFF353535 : 0xFF252525);
        graphics.method_73198(x, y, sliderWidth, 18, 0xFF777777);
        graphics.method_25294(knobX, y + 2, knobX + 6, y + 16, 0xFFCCCCCC);
        graphics.method_51439(field_22793, class_2561.method_43470(channelName(channel) + ": " + value), x + 8, y + 5, -1, false);
    }

    private boolean handleColorPickerClick(double mouseX, double mouseY) {
        if (mouseX >= cancelX && mouseX <= cancelX + buttonWidth && mouseY >= buttonY && mouseY <= buttonY + buttonHeight) {
            cancelColorEdit();
            return true;
        }
        if (mouseX >= colorResetX && mouseX <= colorResetX + buttonWidth && mouseY >= buttonY && mouseY <= buttonY + buttonHeight) {
            resetEditingColor();
            return true;
        }
        if (mouseX >= doneX && mouseX <= doneX + buttonWidth && mouseY >= buttonY && mouseY <= buttonY + buttonHeight) {
            finishColorEdit();
            return true;
        }
        // A press on a slider both grabs it and sets its value at once, so a single click without
        // dragging still changes the channel.
        for (int i = 0; i < 4; i++) {
            int sliderX = pickerX + 104;
            int sliderY = pickerY + 40 + i * 27;
            int sliderWidth = Math.max(120, pickerWidth - 132);
            if (mouseX >= sliderX && mouseX <= sliderX + sliderWidth && mouseY >= sliderY && mouseY <= sliderY + 18) {
                activeSlider = i;
                updateActiveSlider(mouseX);
                return true;
            }
        }
        // Points outside every control are consumed too, which keeps the picker modal.
        return true;
    }

    private void updateActiveSlider(double mouseX) {
        int sliderX = pickerX + 104;
        int sliderWidth = Math.max(120, pickerWidth - 132);
        // Maps pointer x across the full track width to 0..255, clamped so overshooting either end
        // pins the value. Example: width 228, pointer 114 pixels in gives round(127.5) = 128.
        // Math.max(1, ...) keeps the divisor positive.
        int value = clamp((int) Math.round((mouseX - sliderX) * 255.0 / Math.max(1, sliderWidth)), 0, 255);
        setChannelValue(activeSlider, value);
        // Slider edits overwrite any partly typed hex with the full 8 digits of the new colour.
        editingHex = hexWithoutHash(editingArgb);
    }

    private void finishColorEdit() {
        if (editingColor == null) {
            return;
        }
        // The hex text, not editingArgb, is what gets stored, so normalizeColor decides what a
        // partial entry of fewer than 6 digits becomes.
        String color = ClientKeyMapping.normalizeColor("#" + editingHex, editingColor.fallback);
        ClientKeyMapping.setConfigStringValue(editingColor.key, color);
        ClientKeyMapping.saveCurrentConfig();
        editingColor = null;
        activeSlider = -1;
    }

    private void resetEditingColor() {
        if (editingColor == null) {
            return;
        }
        // Only the working colour and hex text change; the fallback is stored only if Done or
        // Enter follows.
        editingArgb = parseColor(editingColor.fallback, editingColor.fallback);
        editingHex = hexWithoutHash(editingArgb);
    }

    /**
     * Zeroing both offsets puts the box back at its screen-size base position; an unknown id
     * changes nothing.
     */
    private void resetBoxPosition(DragBox box) {
        switch (box.id) {
            case "party" -> {
                ClientKeyMapping.partyHudOffsetX = 0;
                ClientKeyMapping.partyHudOffsetY = 0;
            }
            case "xp_bars" -> {
                ClientKeyMapping.xpBarsOffsetX = 0;
                ClientKeyMapping.xpBarsOffsetY = 0;
            }
            case "goals" -> {
                ClientKeyMapping.goalHudOffsetX = 0;
                ClientKeyMapping.goalHudOffsetY = 0;
            }
            case "cooldown" -> {
                ClientKeyMapping.abilityCooldownOffsetX = 0;
                ClientKeyMapping.abilityCooldownOffsetY = 0;
            }
            default -> {
            }
        }
    }

    private void resetBoxColors(DragBox box) {
        for (ColorOption option : box.colorOptions) {
            ClientKeyMapping.setConfigStringValue(option.key, option.fallback);
        }
    }

    private void cancelColorEdit() {
        if (editingColor != null) {
            // Writes the captured string back even if nothing changed, which leaves the config as
            // it was before editing began.
            ClientKeyMapping.setConfigStringValue(editingColor.key, originalColor);
        }
        editingColor = null;
        activeSlider = -1;
    }

    private void applyHexText() {
        // (?i) covers both alternatives of the whole-string match, so 6 or 8 digits of either case
        // parse; any other length leaves the preview on its last valid colour.
        if (editingHex.matches("(?i)[0-9a-f]{6}|[0-9a-f]{8}")) {
            // A 6-digit entry previews as opaque and stays as typed, so two more digits make an
            // 8-digit ARGB colour.
            editingArgb = parseColor("#" + editingHex, editingColor.fallback);
        }
    }

    /**
     * Channels are read from the ARGB layout. Example: 0xCC00E5E5 gives A 204, R 0, G 229, B 229;
     * >>> avoids sign extension on alpha, and the mask would hide it anyway.
     */
    private int channelValue(int channel) {
        return switch (channel) {
            case 0 -> (editingArgb >> 16) & 0xFF;
            case 1 -> (editingArgb >> 8) & 0xFF;
            case 2 -> editingArgb & 0xFF;
            case 3 -> (editingArgb >>> 24) & 0xFF;
            default -> 0;
        };
    }

    /**
     * Splits the working colour into its four bytes, replaces one, and repacks; an alpha of 128 or
     * more gives a negative int, which is the expected ARGB form. An unknown channel repacks the
     * colour unchanged.
     */
    private void setChannelValue(int channel, int value) {
        int alpha = (editingArgb >>> 24) & 0xFF;
        int red = (editingArgb >> 16) & 0xFF;
        int green = (editingArgb >> 8) & 0xFF;
        int blue = editingArgb & 0xFF;
        switch (channel) {
            case 0 -> red = value;
            case 1 -> green = value;
            case 2 -> blue = value;
            case 3 -> alpha = value;
            default -> {
            }
        }
        editingArgb = (alpha << 24) | (red << 16) | (green << 8) | blue;
    }

    private static String channelName(int channel) {
        return switch (channel) {
            case 0 -> "R";
            case 1 -> "G";
            case 2 -> "B";
            case 3 -> "A";
            default -> "";
        };
    }

    private void drawButton(class_332 graphics, class_2561 label, int x, int y, int buttonWidth, int buttonHeight, boolean hover) {
        graphics.method_25294(x, y, x + buttonWidth, y + buttonHeight, hover ? 0xFF555555 : 0xFF333333);
        graphics.method_73198(x, y, buttonWidth, buttonHeight, 0xFFAAAAAA);
        graphics.method_27534(field_22793, label, x + buttonWidth / 2, y + 5, -1);
    }

    private static int colorValue(String key, String fallback) {
        return parseColor(ClientKeyMapping.getConfigStringValue(key), fallback);
    }

    /**
     * Expects normalizeColor to return '#' followed by hex digits. Long.parseLong is used because
     * 8 digits such as DD1B1D1F exceed Integer.parseInt's range; the cast keeps the low 32 bits,
     * giving the negative int 0xDD1B1D1F.
     */
    private static int parseColor(String value, String fallback) {
        String normalized = ClientKeyMapping.normalizeColor(value, fallback);
        return (int) Long.parseLong(normalized.substring(1), 16);
    }

    /**
     * %08X formats a negative int as its 32-bit two's-complement hex and zero-pads small values,
     * so every colour comes back as exactly 8 digits, e.g. 0x00000000 as "00000000".
     */
    private static String hexWithoutHash(int color) {
        return String.format(Locale.ROOT, "%08X", color);
    }

    /**
     * If min exceeds max, min wins; the callers above lift max with Math.max first so this does
     * not happen.
     */
    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    @Environment(EnvType.CLIENT)
    private record ColorOption(String key, class_2561 label, String fallback) {
    }

    /** Stores a dragged box's new screen position as a config offset. */
    @Environment(EnvType.CLIENT)
    private interface OffsetWriter {
        void write(int x, int y);
    }

    @Environment(EnvType.CLIENT)
    private record DragBox(String id, class_2561 label, class_2561 preview, int x, int y, int width, int height,
            int backgroundColor, int borderColor, int textColor, int accentColor, List<ColorOption> colorOptions,
            OffsetWriter offsetWriter) {
        /**
         * Edges are inclusive on all four sides, so the pixel just past the right or bottom edge
         * still counts as inside.
         */
        private boolean contains(double mouseX, double mouseY) {
            return mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + height;
        }

        private void applyOffset(int newX, int newY) {
            offsetWriter.write(newX, newY);
        }
    }
}
