/*
 * Shows the block XP data and excavation drop data that McMMOBlockDataStore keeps for the current
 * server, as a two-page table whose collapsible group rows can be expanded and whose contents are
 * filtered by a typed search string. Each render pass recomputes every button and box position
 * into fields and refills rowHitboxes, and the mouse handler tests clicks against those stored
 * values, so click handling follows the layout of the most recent frame. Grouping and display-line
 * lists are rebuilt from the store on every render and scroll, with search text, expanded group
 * keys and a single scroll index as the shared state. Export and import exchange text with
 * field_22787.field_1774, and a reset must be armed, waited out and then confirmed within a time
 * window.
 */
package name.modid.client;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_1799;
import net.minecraft.class_2248;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_7923;

@Environment(EnvType.CLIENT)
public final class McMMOBlockDataScreen extends class_437 {
    private static final int PANEL_BACKGROUND = 0xF01B1D1F;
    private static final int PANEL_BORDER = 0xFF8A8A8A;
    private static final int TITLE_BACKGROUND = 0xFF3B3B3B;
    private static final int CONTROL_BACKGROUND = 0xFF272727;
    private static final int CONTROL_BACKGROUND_HOVER = 0xFF343434;
    private static final int TABLE_HEADER_BACKGROUND = 0xFF2E2E2E;
    private static final int ROW_BACKGROUND = 0x302A2A2A;

    private static final int TEXT_PRIMARY = 0xFFFFFFFF;
    private static final int TEXT_MUTED = 0xFF9A9A9A;
    private static final int TEXT_HEADER = 0xFFFFFF55;
    private static final int TEXT_CYAN = 0xFF00E5E5;
    private static final int TEXT_GREEN = 0xFF00FF99;
    private static final int TEXT_BODY = 0xFFD8D8D8;

    private final class_437 parent;
    /**
     * Maps the top Y of each visible group header line to that group's key; insertion order is
     * kept so the click handler checks lines top to bottom. Child lines never get an entry, so
     * only headers are clickable.
     */
    private final Map<Integer, String> rowHitboxes = new LinkedHashMap<>();
    /**
     * Index of the first display line to draw; it is shared by both pages and clamped again at
     * render time so it cannot leave the last page partly empty.
     */
    private int scroll;
    /**
     * The layout fields below are written during render and read by the click handler, so they
     * always describe the last frame drawn.
     */
    private int importExportY;
    private int importExportWidth;
    private int importExportHeight;
    private int resetX;
    private int resetY;
    private int resetWidth;
    private int resetHeight;
    private int importX;
    private int exportX;
    private int pageButtonY;
    private int pageButtonWidth;
    private int pageButtonHeight;
    private int blockPageX;
    private int dropsPageX;
    private int searchX;
    private int searchY;
    private int searchWidth;
    private int searchHeight;
    private Page page = Page.BLOCKS;

    /**
     * An empty string means no group is expanded; clicking the expanded header sets it back to
     * empty.
     */
    private String expandedSkill = "";
    private String expandedDropBand = "";
    private String searchText = "";
    private class_2561 statusMessage = class_2561.method_43473();
    /**
     * Wall-clock time until which statusMessage stays visible.
     */
    private long statusUntilMs;
    /**
     * Zero means the reset button is not armed; otherwise the time the first reset click was made.
     */
    private long resetArmedAtMs;
    private boolean searchFocused;

    public McMMOBlockDataScreen(class_437 parent) {
        super(class_2561.method_43471("mcmmo-handler.block_data.title"));
        this.parent = parent;
    }

    @Override
    public void method_25419() {
        // Returns to the screen this one was opened from rather than closing to nothing.
        class_310.method_1551().method_29970(this.parent);
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        this.method_52752(graphics);

        // The panel is capped at 700 by 480 and keeps at least 4 px on each side; with field_22789
        // = 800 the width is min(700, 792) = 700 and x = (800 - 700) / 2 = 50.
        int panelWidth = Math.min(700, this.field_22789 - 8);
        int panelHeight = Math.min(480, this.field_22790 - 8);
        int x = (this.field_22789 - panelWidth) / 2;
        int y = (this.field_22790 - panelHeight) / 2;

        graphics.method_25294(x, y, x + panelWidth, y + panelHeight, PANEL_BACKGROUND);
        graphics.method_73198(x, y, panelWidth, panelHeight, PANEL_BORDER);
        graphics.method_25294(x + 4, y + 4, x + panelWidth - 4, y + 45, TITLE_BACKGROUND);

        graphics.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, y + 19, TEXT_PRIMARY);
        String server = class_2561.method_43469("mcmmo-handler.block_data.server", McMMOBlockDataStore.serverLabel(this.field_22787)).getString();
        graphics.method_51433(this.field_22793, server, x + 20, y + 60, TEXT_MUTED, false);

        // Buttons are laid out right to left: with x = 50 and panelWidth = 700, resetX = 50 + 700
        // - 132 - 2 = 616, importX = 616 - 116 - 11 = 489 and exportX = 489 - 116 - 11 = 362.
        importExportWidth = 116;
        importExportHeight = 31;
        importExportY = y + 54;
        resetWidth = 132;
        resetHeight = 31;
        resetX = x + panelWidth - resetWidth - 2;
        resetY = importExportY;
        importX = resetX - importExportWidth - 11;
        exportX = importX - importExportWidth - 11;

        drawModernButton(graphics, class_2561.method_43471("mcmmo-handler.block_data.export"), exportX, importExportY, importExportWidth, importExportHeight, 0xFF146B56, 0xFF7DFFE0);
        drawModernButton(graphics, class_2561.method_43471("mcmmo-handler.block_data.import"), importX, importExportY, importExportWidth, importExportHeight, 0xFF315E82, 0xFF91D7FF);
        // resetState() is called once per frame, which also lets an expired arm drop back to the
        // plain label without any click.
        ResetState resetState = resetState();
        drawModernButton(graphics, resetState.label(), resetX, resetY, resetWidth, resetHeight, resetState.ready() ? 0xFF8D3038 : 0xFF65531B, resetState.ready() ? 0xFFFFA0A8 : 0xFFFFD66B);

        // Half of what remains after 276 px, clamped to 208..228; for panelWidth 700 that is (700
        // - 276) / 2 = 212, so blockPageX = 70 and dropsPageX = 70 + 212 + 12 = 294.
        pageButtonWidth = Math.max(208, Math.min(228, (panelWidth - 276) / 2));
        pageButtonHeight = 31;
        pageButtonY = y + 94;
        blockPageX = x + 20;
        dropsPageX = blockPageX + pageButtonWidth + 12;
        drawPageButton(graphics, class_2561.method_43471("mcmmo-handler.block_data.page.blocks"), blockPageX, pageButtonY, page == Page.BLOCKS);
        drawPageButton(graphics, class_2561.method_43471("mcmmo-handler.block_data.page.excavation_drops"), dropsPageX, pageButtonY, page == Page.EXCAVATION_DROPS);
        // The search box fills the space from 8 px after the drops button to 20 px before the
        // panel edge: 50 + 700 - 20 - (294 + 212 + 8) = 216 wide, so searchX = 750 - 216 - 20 =
        // 514.
        searchWidth = x + panelWidth - 20 - (dropsPageX + pageButtonWidth + 8);
        searchHeight = 31;
        searchX = x + panelWidth - searchWidth - 20;
        searchY = pageButtonY;
        graphics.method_25294(searchX, searchY, searchX + searchWidth, searchY + searchHeight, searchFocused ? 0xFF2D3439 : 0xFF242424);
        graphics.method_73198(searchX, searchY, searchWidth, searchHeight, searchFocused ? TEXT_HEADER : PANEL_BORDER);
        String searchDisplay = searchText.isBlank() ? class_2561.method_43471("mcmmo-handler.block_data.search").getString() : searchText;
        // Text is cut to roughly one character per 6 px but never fewer than 8; a 216 px box
        // allows (216 - 14) / 6 = 33 characters.
        graphics.method_51433(this.field_22793, trim(searchDisplay, Math.max(8, (searchWidth - 14) / 6)), searchX + 9, searchY + 11, searchText.isBlank() ? TEXT_MUTED : TEXT_PRIMARY, false);

        int tableY = y + 135;
        if (page == Page.EXCAVATION_DROPS) {
            renderExcavationDropsPage(graphics, x, y, panelWidth, panelHeight, tableY);
        } else {
            renderBlocksPage(graphics, x, y, panelWidth, panelHeight, tableY);
        }

        // The status line only shows during the 3 seconds set by showStatus and shares its Y
        // position with the page footer.
        if (System.currentTimeMillis() < statusUntilMs) {
            graphics.method_27534(this.field_22793, statusMessage, this.field_22789 / 2, y + panelHeight - 28, TEXT_HEADER);
        }
    }

    /**
     * Draws the skill-grouped block table; headers show the skill and its total samples, and the
     * expanded skill's children show icon, block name, average XP and samples.
     */
    private void renderBlocksPage(class_332 graphics, int x, int y, int panelWidth, int panelHeight, int tableY) {
        int left = x + 16;
        int right = x + panelWidth - 16;
        int avgX = right - 220;
        int samplesX = right - 96;

        drawTableHeader(graphics, left, right, tableY);
        graphics.method_51439(this.field_22793, class_2561.method_43471("mcmmo-handler.block_data.skill"), left + 8, tableY + 8, TEXT_HEADER, false);
        graphics.method_51439(this.field_22793, class_2561.method_43471("mcmmo-handler.block_data.avg_xp"), avgX, tableY + 8, TEXT_HEADER, false);
        graphics.method_51439(this.field_22793, class_2561.method_43471("mcmmo-handler.block_data.samples"), samplesX, tableY + 8, TEXT_HEADER, false);

        List<SkillGroup> groups = groupedRows();
        // Cleared before refilling so hitboxes from a previous frame or page cannot match a click.
        rowHitboxes.clear();
        if (groups.isEmpty()) {
            graphics.method_27534(this.field_22793, class_2561.method_43471("mcmmo-handler.block_data.empty"), this.field_22789 / 2, y + panelHeight / 2, TEXT_MUTED);
        } else {
            int rowY = tableY + 34;
            // Each line is 26 px tall and the list stops 42 px above the panel bottom; with y =
            // 10, panelHeight = 480 and tableY = 145, rowY = 179 and (490 - 42 - 179) / 26 = 10
            // lines fit, with at least 1.
            int maxRows = Math.max(1, (y + panelHeight - 42 - rowY) / 26);
            List<DisplayLine> lines = displayLines(groups);
            // The stored scroll is limited to the last full page: 25 lines with 10 visible start
            // at most at index 15.
            int start = Math.min(scroll, Math.max(0, lines.size() - maxRows));
            for (int i = start; i < lines.size() && i < start + maxRows; i++) {
                DisplayLine line = lines.get(i);
                int lineY = rowY + (i - start) * 26;
                // Stripes follow the absolute line index, so a given line keeps its shading while
                // scrolling.
                if ((i & 1) == 0) {
                    graphics.method_25294(left, lineY - 6, right, lineY + 18, ROW_BACKGROUND);
                }
                if (line.group() != null) {
                    SkillGroup group = line.group();
                    rowHitboxes.put(lineY, group.skill());
                    String arrow = group.skill().equals(expandedSkill) ? "v " : "> ";
                    graphics.method_51433(this.field_22793, arrow + trim(group.skill(), 36), left + 8, lineY, TEXT_PRIMARY, false);
                    graphics.method_51433(this.field_22793, String.valueOf(group.samples()), samplesX, lineY, TEXT_CYAN, false);
                } else {
                    McMMOBlockDataStore.Row row = line.row();
                    int childX = left + 24;
                    drawBlockIcon(graphics, row.blockKey(), childX, lineY - 5);
                    graphics.method_51433(this.field_22793, trim(row.blockName(), 30), childX + 22, lineY, TEXT_BODY, false);
                    graphics.method_51433(this.field_22793, formatXp(row.averageXp()), avgX, lineY, TEXT_HEADER, false);
                    graphics.method_51433(this.field_22793, String.valueOf(row.samples()), samplesX, lineY, TEXT_CYAN, false);
                }
            }
        }

        graphics.method_51439(this.field_22793, class_2561.method_43471("mcmmo-handler.block_data.footer"), x + 26, y + panelHeight - 28, TEXT_MUTED, false);
    }

    /**
     * Draws the excavation drops table grouped by level band; a header shows the band label, the
     * band's mean chance and its total samples, and children show drop and source icons, names,
     * chance, required level and average XP.
     */
    private void renderExcavationDropsPage(class_332 graphics, int x, int y, int panelWidth, int panelHeight, int tableY) {
        int left = x + 16;
        int right = x + panelWidth - 16;
        int chanceX = x + panelWidth / 2 - 18;
        int reqX = x + panelWidth - 220;
        int avgX = x + panelWidth - 98;

        drawTableHeader(graphics, left, right, tableY);
        graphics.method_51439(this.field_22793, class_2561.method_43471("mcmmo-handler.block_data.level_band"), left + 8, tableY + 8, TEXT_HEADER, false);
        graphics.method_51439(this.field_22793, class_2561.method_43471("mcmmo-handler.block_data.drop_chance"), chanceX, tableY + 8, TEXT_HEADER, false);
        graphics.method_51439(this.field_22793, class_2561.method_43471("mcmmo-handler.block_data.required_level_short"), reqX, tableY + 8, TEXT_HEADER, false);
        graphics.method_51439(this.field_22793, class_2561.method_43471("mcmmo-handler.block_data.avg_xp"), avgX, tableY + 8, TEXT_HEADER, false);

        List<DropBandGroup> groups = groupedDropRows();
        rowHitboxes.clear();
        if (groups.isEmpty()) {
            graphics.method_27534(this.field_22793, class_2561.method_43471("mcmmo-handler.block_data.excavation_drops_empty"), this.field_22789 / 2, y + panelHeight / 2, TEXT_MUTED);
        } else {
            int rowY = tableY + 34;
            // Same line math as the blocks page but with a 52 px bottom margin, giving 9 lines for
            // the 480 px example panel.
            int maxRows = Math.max(1, (y + panelHeight - 52 - rowY) / 26);
            List<DropDisplayLine> lines = dropDisplayLines(groups);
            int start = Math.min(scroll, Math.max(0, lines.size() - maxRows));
            for (int i = start; i < lines.size() && i < start + maxRows; i++) {
                DropDisplayLine line = lines.get(i);
                int lineY = rowY + (i - start) * 26;
                if ((i & 1) == 0) {
                    graphics.method_25294(left, lineY - 6, right, lineY + 18, ROW_BACKGROUND);
                }
                if (line.group() != null) {
                    DropBandGroup group = line.group();
                    rowHitboxes.put(lineY, group.key());
                    String arrow = group.key().equals(expandedDropBand) ? "v " : "> ";
                    graphics.method_51433(this.field_22793, arrow + group.label(), left + 8, lineY, TEXT_PRIMARY, false);
                    graphics.method_51433(this.field_22793, formatChance(group.averageChance()), chanceX, lineY, TEXT_HEADER, false);
                    graphics.method_51433(this.field_22793, String.valueOf(group.samples()), avgX, lineY, TEXT_CYAN, false);
                } else {
                    McMMOBlockDataStore.ExcavationDropRow row = line.row();
                    int dropIconX = left + 24;
                    int sourceIconX = dropIconX + 22;
                    drawTreasureIcon(graphics, row.treasureName(), dropIconX, lineY - 5);
                    drawBlockIcon(graphics, row.blockKey(), sourceIconX, lineY - 5);
                    // The combined label is at most 14 characters of formatted treasure name, " @
                    // ", and 12 characters of block name.
                    graphics.method_51433(this.field_22793, trim(formatTreasureName(row.treasureName()), 14) + " @ " + trim(row.blockName(), 12), sourceIconX + 22, lineY, TEXT_BODY, false);
                    graphics.method_51433(this.field_22793, formatChance(row.averageChance()), chanceX, lineY, TEXT_HEADER, false);
                    graphics.method_51433(this.field_22793, String.valueOf(row.requiredLevel()), reqX, lineY, TEXT_GREEN, false);
                    graphics.method_51433(this.field_22793, formatXp(row.averageXp()), avgX, lineY, TEXT_CYAN, false);
                }
            }
        }

        graphics.method_51439(this.field_22793, class_2561.method_43471("mcmmo-handler.block_data.excavation_drops_footer"), x + 26, y + panelHeight - 28, TEXT_MUTED, false);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        // The upper bound is the last line index rather than the last full page; render reclamps,
        // so overshoot only makes extra scroll steps do nothing visible.
        int max = page == Page.EXCAVATION_DROPS ? Math.max(0, dropDisplayLines(groupedDropRows()).size() - 1) : Math.max(0, displayLines(groupedRows()).size() - 1);
        // Only the sign of the wheel delta is used, one line per event; a positive delta lowers
        // the index and moves toward the top.
        scroll = Math.max(0, Math.min(max, scroll - (int) Math.signum(scrollY)));
        return true;
    }

    @Override
    public boolean method_25402(class_11909 event, boolean doubleClick) {
        double mouseX = event.comp_4798();
        double mouseY = event.comp_4799();
        // Any click outside the search box removes its focus before the other checks run, so it is
        // tested first.
        searchFocused = mouseX >= searchX && mouseX <= searchX + searchWidth && mouseY >= searchY && mouseY <= searchY + searchHeight;
        if (searchFocused) {
            return true;
        }

        if (mouseY >= pageButtonY && mouseY <= pageButtonY + pageButtonHeight) {
            if (mouseX >= blockPageX && mouseX <= blockPageX + pageButtonWidth) {
                setPage(Page.BLOCKS);
                return true;
            }
            if (mouseX >= dropsPageX && mouseX <= dropsPageX + pageButtonWidth) {
                setPage(Page.EXCAVATION_DROPS);
                return true;
            }
        }

        if (mouseY >= importExportY && mouseY <= importExportY + importExportHeight) {
            if (mouseX >= exportX && mouseX <= exportX + importExportWidth) {
                // Exports the current server's data as text to field_22787.field_1774 and always
                // reports success.
                field_22787.field_1774.method_1455(McMMOBlockDataStore.exportCurrentServer(field_22787));
                showStatus(class_2561.method_43471("mcmmo-handler.block_data.exported"));
                return true;
            }
            if (mouseX >= importX && mouseX <= importX + importExportWidth) {
                // Import reads text back from the same object; on success the HUD sampling is
                // restarted and all expansion and scroll state is dropped because old keys may no
                // longer exist.
                if (McMMOBlockDataStore.importCurrentServer(field_22787, field_22787.field_1774.method_1460())) {
                    McMMOXpDebugHud.resetBlockDataSampling();
                    expandedSkill = "";
                    expandedDropBand = "";
                    scroll = 0;
                    showStatus(class_2561.method_43471("mcmmo-handler.block_data.imported"));
                } else {
                    showStatus(class_2561.method_43471("mcmmo-handler.block_data.import_failed"));
                }
                return true;
            }
        }

        // A click while the countdown runs neither confirms nor re-arms; re-arming happens only
        // when unarmed or more than 8 s after arming.
        if (mouseX >= resetX && mouseX <= resetX + resetWidth && mouseY >= resetY && mouseY <= resetY + resetHeight) {
            ResetState state = resetState();
            if (state.ready()) {
                // Confirmed reset clears the stored data, HUD sampling, expansion and scroll, and
                // disarms the button.
                McMMOBlockDataStore.resetCurrentServer(field_22787);
                McMMOXpDebugHud.resetBlockDataSampling();
                expandedSkill = "";
                expandedDropBand = "";
                resetArmedAtMs = 0L;
                scroll = 0;
            } else if (resetArmedAtMs == 0L || System.currentTimeMillis() - resetArmedAtMs > 8000L) {
                resetArmedAtMs = System.currentTimeMillis();
            }
            return true;
        }

        for (Map.Entry<Integer, String> hitbox : rowHitboxes.entrySet()) {
            int y = hitbox.getKey();
            // The hit band runs from 2 px above to 11 px below the line's text Y; the first
            // matching entry wins, and clicking an expanded header collapses it.
            if (mouseY >= y - 2 && mouseY <= y + 11) {
                String key = hitbox.getValue();
                if (page == Page.EXCAVATION_DROPS) {
                    expandedDropBand = key.equals(expandedDropBand) ? "" : key;
                } else {
                    expandedSkill = key.equals(expandedSkill) ? "" : key;
                }
                return true;
            }
        }

        return super.method_25402(event, doubleClick);
    }

    @Override
    public boolean method_25400(class_11905 event) {
        // Typed text only goes to the search box while it has focus; each change returns to the
        // top because the filtered line list changes.
        if (searchFocused && event.method_74227()) {
            searchText += event.method_74226();
            scroll = 0;
            return true;
        }
        return super.method_25400(event);
    }

    @Override
    public boolean method_25404(class_11908 event) {
        if (!searchFocused) {
            return super.method_25404(event);
        }
        // Code 259 deletes the last character; on an empty string it falls through to the default
        // handling.
        if (event.comp_4795() == 259 && !searchText.isEmpty()) {
            searchText = searchText.substring(0, searchText.length() - 1);
            scroll = 0;
            return true;
        }
        // Codes 256 and 257 only remove search focus and are consumed, so the default handling for
        // them does not run while the box is focused.
        if (event.comp_4795() == 256 || event.comp_4795() == 257) {
            searchFocused = false;
            return true;
        }
        return super.method_25404(event);
    }

    /**
     * Selecting the current page is a no-op and keeps its scroll; a real switch starts at the top
     * and drops hitboxes of the old page until the next render refills them.
     */
    private void setPage(Page nextPage) {
        if (this.page == nextPage) {
            return;
        }
        this.page = nextPage;
        this.scroll = 0;
        this.rowHitboxes.clear();
    }

    private void drawPageButton(class_332 graphics, class_2561 label, int x, int y, boolean selected) {
        graphics.method_25294(x, y, x + pageButtonWidth, y + pageButtonHeight, selected ? 0xFF3C4D18 : CONTROL_BACKGROUND);
        graphics.method_73198(x, y, pageButtonWidth, pageButtonHeight, selected ? TEXT_HEADER : PANEL_BORDER);
        graphics.method_27534(this.field_22793, label, x + pageButtonWidth / 2, y + 11, selected ? TEXT_HEADER : TEXT_PRIMARY);
    }

    /**
     * Layers, in order: a dark base, a 1 px accent frame, a translucent inner panel inset by 3 px,
     * a 2 px light strip along its top, then the border and the centred label.
     */
    private void drawModernButton(class_332 graphics, class_2561 label, int x, int y, int buttonWidth, int buttonHeight, int accentColor, int borderColor) {
        graphics.method_25294(x, y, x + buttonWidth, y + buttonHeight, 0xFF171D22);
        graphics.method_25294(x + 1, y + 1, x + buttonWidth - 1, y + buttonHeight - 1, accentColor);
        graphics.method_25294(x + 3, y + 3, x + buttonWidth - 3, y + buttonHeight - 3, 0xCC10171C);
        graphics.method_25294(x + 3, y + 3, x + buttonWidth - 3, y + 5, 0x55FFFFFF);
        graphics.method_73198(x, y, buttonWidth, buttonHeight, borderColor);
        graphics.method_27534(this.field_22793, label, x + buttonWidth / 2, y + 11, TEXT_PRIMARY);
    }

    private void drawTableHeader(class_332 graphics, int left, int right, int tableY) {
        graphics.method_25294(left, tableY, right, tableY + 26, TABLE_HEADER_BACKGROUND);
    }

    /**
     * When no item stack can be built for the key, a 12 px placeholder square is drawn instead of
     * an icon.
     */
    private void drawBlockIcon(class_332 graphics, String blockKey, int x, int y) {
        class_1799 stack = blockIconStack(blockKey);
        if (stack.method_7960()) {
            graphics.method_25294(x + 2, y + 2, x + 14, y + 14, 0x552A2A2A);
            graphics.method_73198(x + 2, y + 2, 12, 12, PANEL_BORDER);
            return;
        }
        graphics.method_51427(stack, x, y);
    }

    /**
     * Same fallback as drawBlockIcon but with a purple placeholder, so missing drop icons look
     * different from missing block icons.
     */
    private void drawTreasureIcon(class_332 graphics, String treasureName, int x, int y) {
        class_1799 stack = treasureIconStack(treasureName);
        if (stack.method_7960()) {
            graphics.method_25294(x + 2, y + 2, x + 14, y + 14, 0x553B2A4A);
            graphics.method_73198(x + 2, y + 2, 12, 12, 0xFFB891FF);
            return;
        }
        graphics.method_51427(stack, x, y);
    }

    /**
     * Blank keys, keys that do not parse as an id and ids not present in class_7923.field_41175
     * all give class_1799.field_8037; so does a block whose method_8389 result yields an empty
     * stack.
     */
    private class_1799 blockIconStack(String blockKey) {
        if (blockKey == null || blockKey.isBlank()) {
            return class_1799.field_8037;
        }
        class_2960 id = class_2960.method_12829(blockKey);
        if (id == null || !class_7923.field_41175.method_10250(id)) {
            return class_1799.field_8037;
        }
        class_2248 block = class_7923.field_41175.method_63535(id);
        class_1799 stack = new class_1799(block.method_8389());
        return stack.method_7960() ? class_1799.field_8037 : stack;
    }

    private class_1799 treasureIconStack(String treasureName) {
        if (treasureName == null || treasureName.isBlank()) {
            return class_1799.field_8037;
        }
        // Treasure names are turned into ids: " Glowstone Dust " becomes
        // "minecraft:glowstone_dust", while a name already holding ":" keeps its own namespace.
        String path = treasureName.trim().toLowerCase(Locale.ROOT).replace(' ', '_');
        class_2960 id = class_2960.method_12829(path.contains(":") ? path : "minecraft:" + path);
        if (id == null || !class_7923.field_41178.method_10250(id)) {
            return class_1799.field_8037;
        }
        return new class_1799(class_7923.field_41178.method_63535(id));
    }

    /**
     * Replaces any message still showing and restarts the 3 second display window.
     */
    private void showStatus(class_2561 message) {
        this.statusMessage = message;
        this.statusUntilMs = System.currentTimeMillis() + 3000L;
    }

    /**
     * Filters before grouping, so group sample totals count only matching rows and groups without
     * matches vanish; the linked map keeps groups in the store's first-seen order.
     */
    private List<SkillGroup> groupedRows() {
        Map<String, SkillGroup> groups = new LinkedHashMap<>();
        for (McMMOBlockDataStore.Row row : McMMOBlockDataStore.rows(field_22787)) {
            if (!matchesSearch(row.skill(), row.blockName(), row.blockKey())) {
                continue;
            }
            groups.computeIfAbsent(row.skill(), SkillGroup::new).add(row);
        }
        return new ArrayList<>(groups.values());
    }

    /**
     * Flattens groups into lines: one header per group, followed by its rows only when it is the
     * expanded skill.
     */
    private List<DisplayLine> displayLines(List<SkillGroup> groups) {
        List<DisplayLine> lines = new ArrayList<>();
        for (SkillGroup group : groups) {
            lines.add(new DisplayLine(group, null));
            if (group.skill().equals(expandedSkill)) {
                for (McMMOBlockDataStore.Row row : group.rows()) {
                    lines.add(new DisplayLine(null, row));
                }
            }
        }
        return lines;
    }

    /**
     * Groups by band start, with the start as a string key; the required level is searchable as
     * text, so "50" matches level 50 as well as 150.
     */
    private List<DropBandGroup> groupedDropRows() {
        Map<String, DropBandGroup> groups = new LinkedHashMap<>();
        for (McMMOBlockDataStore.ExcavationDropRow row : McMMOBlockDataStore.excavationDropRows(field_22787)) {
            if (!matchesSearch(row.treasureName(), row.blockName(), row.blockKey(), String.valueOf(row.requiredLevel()))) {
                continue;
            }
            int start = row.levelBandStart();
            String key = String.valueOf(start);
            groups.computeIfAbsent(key, ignored -> new DropBandGroup(start)).add(row);
        }
        return new ArrayList<>(groups.values());
    }

    /**
     * Same flattening as displayLines, keyed by the band start string.
     */
    private List<DropDisplayLine> dropDisplayLines(List<DropBandGroup> groups) {
        List<DropDisplayLine> lines = new ArrayList<>();
        for (DropBandGroup group : groups) {
            lines.add(new DropDisplayLine(group, null));
            if (group.key().equals(expandedDropBand)) {
                for (McMMOBlockDataStore.ExcavationDropRow row : group.rows()) {
                    lines.add(new DropDisplayLine(null, row));
                }
            }
        }
        return lines;
    }

    /**
     * Cuts to max - 1 characters plus ".", so the result is exactly max long: trim("Excavation",
     * 5) gives "Exca."; null becomes empty.
     */
    private static String trim(String value, int max) {
        if (value == null) {
            return "";
        }
        return value.length() <= max ? value : value.substring(0, Math.max(0, max - 1)) + ".";
    }

    /**
     * Removes trailing zeros without scientific notation: 12.50 gives "12.5" and 100 gives "100".
     */
    private static String formatXp(BigDecimal xp) {
        return xp.stripTrailingZeros().toPlainString();
    }

    private static String formatChance(BigDecimal chance) {
        // Rounds half up to three decimals before stripping zeros: 0.12345 gives "0.123%" and
        // 1.2000 gives "1.2%".
        return chance.setScale(3, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString() + "%";
    }

    /**
     * Case-insensitive substring match against any of the values, skipping nulls; a blank search
     * matches everything, while a non-blank one is not trimmed, so surrounding spaces stay part of
     * the needle.
     */
    private boolean matchesSearch(String... values) {
        if (searchText.isBlank()) {
            return true;
        }
        String needle = searchText.toLowerCase(Locale.ROOT);
        for (String value : values) {
            if (value != null && value.toLowerCase(Locale.ROOT).contains(needle)) {
                return true;
            }
        }
        return false;
    }

    private static String formatTreasureName(String treasureName) {
        if (treasureName == null || treasureName.isBlank()) {
            return "";
        }
        // Splits on runs of underscores and capitalises each word: "GOLD__NUGGET" gives "Gold
        // Nugget"; the empty piece from a leading underscore is skipped.
        String[] words = treasureName.toLowerCase(Locale.ROOT).split("_+");
        StringBuilder joined = new StringBuilder();
        for (String word : words) {
            if (word.isBlank()) {
                continue;
            }
            if (!joined.isEmpty()) {
                joined.append(' ');
            }
            joined.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return joined.toString();
    }

    // Reset is two-step: after arming, a 3 s countdown runs before confirm is possible; the arm expires after 8 s.
    private ResetState resetState() {
        if (resetArmedAtMs == 0L) {
            return new ResetState(class_2561.method_43471("mcmmo-handler.block_data.reset"), false);
        }
        long elapsedMs = System.currentTimeMillis() - resetArmedAtMs;
        // Expiry is cleared here as a side effect, so the next click after 8 s arms afresh.
        if (elapsedMs > 8000L) {
            resetArmedAtMs = 0L;
            return new ResetState(class_2561.method_43471("mcmmo-handler.block_data.reset"), false);
        }
        if (elapsedMs >= 3000L) {
            return new ResetState(class_2561.method_43471("mcmmo-handler.block_data.confirm"), true);
        }
        // Counts down 3, 2, 1: elapsed 0..999 ms shows "3", 1500 ms shows "2", 2500 ms shows "1".
        int seconds = 3 - (int) (elapsedMs / 1000L);
        return new ResetState(class_2561.method_43470(String.valueOf(seconds)), false);
    }

    @Environment(EnvType.CLIENT)
    private enum Page {
        BLOCKS,
        EXCAVATION_DROPS
    }

    @Environment(EnvType.CLIENT)
    private record ResetState(class_2561 label, boolean ready) {
    }

    @Environment(EnvType.CLIENT)
    private static final class SkillGroup {
        private final String skill;
        private final List<McMMOBlockDataStore.Row> rows = new ArrayList<>();
        private int samples;

        SkillGroup(String skill) {
            this.skill = skill;
        }

        void add(McMMOBlockDataStore.Row row) {
            rows.add(row);
            samples += row.samples();
        }

        String skill() {
            return skill;
        }

        List<McMMOBlockDataStore.Row> rows() {
            return rows;
        }

        int samples() {
            return samples;
        }
    }

    @Environment(EnvType.CLIENT)
    private record DisplayLine(SkillGroup group, McMMOBlockDataStore.Row row) {
    }

    @Environment(EnvType.CLIENT)
    private static final class DropBandGroup {
        private final int levelBandStart;
        private final List<McMMOBlockDataStore.ExcavationDropRow> rows = new ArrayList<>();
        private BigDecimal totalChance = BigDecimal.ZERO;
        private int samples;

        DropBandGroup(int levelBandStart) {
            this.levelBandStart = levelBandStart;
        }

        void add(McMMOBlockDataStore.ExcavationDropRow row) {
            rows.add(row);
            totalChance = totalChance.add(row.averageChance());
            samples += row.samples();
        }

        String key() {
            return String.valueOf(levelBandStart);
        }

        String label() {
            // The band covers ten levels: a start of 10 is labelled with the values 10 and 19.
            return class_2561.method_43469("mcmmo-handler.block_data.level_band_value", levelBandStart, levelBandStart + 9).getString();
        }

        BigDecimal averageChance() {
            if (rows.isEmpty()) {
                return BigDecimal.ZERO;
            }
            // Unweighted mean of the rows' average chances to six decimals, ignoring sample
            // counts: 0.5 and 0.25 give 0.375000.
            return totalChance.divide(BigDecimal.valueOf(rows.size()), 6, RoundingMode.HALF_UP);
        }

        List<McMMOBlockDataStore.ExcavationDropRow> rows() {
            return rows;
        }

        int samples() {
            return samples;
        }
    }

    @Environment(EnvType.CLIENT)
    private record DropDisplayLine(DropBandGroup group, McMMOBlockDataStore.ExcavationDropRow row) {
    }
}
