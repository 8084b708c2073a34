/*
 * Client-side screen for browsing a catalog of patches, choosing one, and asking the server to
 * attach it to or remove it from the player's head or chest armor. The catalog is read from
 * PatchClientData on each layout pass and narrowed by a search box and a tab. The filtered list
 * drives the drawn rows, the scrollbar, hover tooltips and click hit-tests, and the selection is
 * remembered by patch id. Every pixel position is computed once per layout pass into fields that
 * rendering and the input handlers both read, so what is drawn and what is clickable line up. A
 * rotatable armor-stand preview mirrors the player's head and chest stacks, and a hand-drawn
 * confirm modal guards remove-all by taking every click, key and scroll while it is open.
 */
package com.brarira.warborn.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;
import com.brarira.warborn.client.patch.PatchClientData;
import com.brarira.warborn.common.item.WBArmorItem;
import com.brarira.warborn.common.network.ApplyPatchPacket;
import com.brarira.warborn.common.network.ModNetworking;
import com.brarira.warborn.common.network.PatchCatalogPacket;
import com.brarira.warborn.common.patch.PatchAttachment;
import com.brarira.warborn.common.patch.PatchItemHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.ItemStack;

import org.joml.Quaternionf;

public class PatchMenuScreen extends Screen {

    /**
     * Thickness of the hazard border in pixels. It also insets the preview's drawing area and the
     * region where a press starts a preview drag.
     */
    private static final int BORDER = 8;
    private static final int PATCH_ICON = 22;
    /**
     * One row is 24 px high and rows are spaced 24 + 4 = 28 px apart. The same stride is used for
     * drawing, click hit-tests and visiblePatchCount.
     */
    private static final int PATCH_ROW_H = 24;
    private static final int PATCH_GAP = 4;
    private static final int SCROLLBAR_W = 6;
    /**
     * The preview is anchored 90 px below the panel centre and drawn at scale 74.
     */
    private static final int PREVIEW_Y_OFFSET = 90;
    private static final int PREVIEW_SCALE = 74;

    /**
     * previewPitch is clamped to the range [-40, 22] degrees in the drag handler. Yaw has no
     * limit.
     */
    private static final float MAX_PITCH_UP = 22f;
    private static final float MAX_PITCH_DOWN = 40f;
    private static final float YAW_DRAG_SENSITIVITY = 0.55f;
    private static final float PITCH_DRAG_SENSITIVITY = 0.55f;

    private float previewYaw;
    private float previewPitch;
    private boolean isDraggingPreview;
    /**
     * Null means nothing is selected. rebuildFilteredPatches resets it to null whenever the filter
     * hides the selected id.
     */
    private String selectedPatchId;

    /**
     * Declaration order matters: refreshTabStyles pairs tabButtons by index with values(), and the
     * init body adds the buttons in this same order.
     */
    private enum PatchTab {
        ALL,
        FLAGS,
        EMBLEMS,
        ON_ARMOR,
        IN_INVENTORY
    }

    private PatchTab activeTab = PatchTab.ALL;
    private int patchScrollOffset;
    /**
     * patches is the full catalog, while filteredPatches is the immutable subset that is shown.
     * patchScrollOffset counts rows into filteredPatches, not into patches.
     */
    private List<PatchCatalogPacket.PatchEntry> patches = List.of();
    private List<PatchCatalogPacket.PatchEntry> filteredPatches = List.of();
    /**
     * Layout coordinates written by computeLayout, and for the thumb fields by
     * updateScrollMetrics. Rendering and the hit-test helpers read them, so both must run on the
     * same values.
     */
    private int panelW;
    private int panelH;
    private int rightColW;
    private int panelX;
    private int panelY;
    private int leftX;
    private int rightColX;
    private int listY;
    private int listHeight;
    private int statusY;
    private int btnY;
    private int hintY;
    private int legendY;
    private int scrollBarX;
    private int scrollThumbY;
    private int scrollThumbH;
    private boolean draggingScrollbar;
    /**
     * While true, the modal consumes all mouse presses, wheel events and keys, and the preview and
     * tooltips are not drawn.
     */
    private boolean removeConfirmOpen;
    private int removeConfirmCount;
    /**
     * Modal geometry set by layoutConfirmModal and read by both renderRemoveConfirm and the click
     * handler, because the modal buttons are not widgets.
     */
    private int confirmModalX;
    private int confirmModalY;
    private int confirmModalW;
    private int confirmModalH;
    private int confirmYesX;
    private int confirmYesY;
    private int confirmNoX;
    private int confirmNoY;
    private int confirmBtnW;
    private int confirmBtnH;
    private ArmorStand displayStand;
    private EditBox searchBox;
    /**
     * Holds search text until searchBox exists. The init body copies it into the box once and then
     * clears it.
     */
    private String pendingSearch = "";
    private final List<WarbornGuiButton> tabButtons = new ArrayList<>();

    /**
     * Starts on the ALL tab with an empty search, no selection and zero preview angles.
     */
    public PatchMenuScreen() {
        super(Component.m_237115_("warborn.gui.patch_menu_title"));
    }

    /**
     * Carries tab, search text, selection and preview angles into a new instance. A null search
     * becomes "", so pendingSearch is never null.
     */
    private PatchMenuScreen(PatchTab tab, String search, String selected, float yaw, float pitch) {
        super(Component.m_237115_("warborn.gui.patch_menu_title"));
        this.activeTab = tab;
        this.pendingSearch = search != null ? search : "";
        this.selectedPatchId = selected;
        this.previewYaw = yaw;
        this.previewPitch = pitch;
    }

    private PatchMenuScreen copyState() {
        String search = searchBox != null ? searchBox.m_94155_() : pendingSearch;
        return new PatchMenuScreen(activeTab, search, selectedPatchId, previewYaw, previewPitch);
    }

    /**
     * Example with f_96543_ = 400: rightColW = 168 and totalW = 464, which is more than 388, so
     * overflow = 76. rightColW becomes max(140, 130) = 140 and panelW becomes max(160, 106) = 160.
     * totalW drops to 376, and layoutLeft = max(6, 12) = 12.
     */
    private void computeLayout() {
        int armorColW = 52;
        int gap = 10;
        int footerH = 58;
        panelW = 220;
        // A third of f_96543_, held between 168 and 240.
        rightColW = Math.min(240, Math.max(168, this.f_96543_ / 3));
        panelH = 170;

        int totalW = armorColW + gap + panelW + gap + rightColW + 4;
        // The right column gives up half the overflow and the panel gives up one and a half times
        // it, each with its own floor. The floors can leave totalW still wider than the space.
        if (totalW > this.f_96543_ - 12) {
            int overflow = totalW - (this.f_96543_ - 12);
            rightColW = Math.max(140, rightColW - overflow / 2);
            panelW = Math.max(160, panelW - overflow - overflow / 2);
            totalW = armorColW + gap + panelW + gap + rightColW + 4;
        }

        int layoutLeft = Math.max(6, (this.f_96543_ - totalW) / 2);
        leftX = layoutLeft;
        panelX = layoutLeft + armorColW + gap;
        rightColX = panelX + panelW + gap;

        int contentH = panelH + footerH;
        // Centres the panel plus the 58 px footer vertically, but never less than 8 px from the
        // top.
        panelY = Math.max(8, (this.f_96544_ - contentH) / 2);

        // The list starts 78 px below the panel top, below the search box at +38 and the tabs at
        // +56. With panelH 170 this gives listHeight = 170 - 84 = 86.
        listY = panelY + 78;
        listHeight = panelH - 78 - 6;
        legendY = listY + listHeight + 3;
        statusY = panelY + panelH + 6;
        btnY = statusY + 12;
        hintY = btnY + 24;
        // The scrollbar sits inside the right column's right edge, 2 px in, so it shares the
        // list's horizontal range.
        scrollBarX = rightColX + rightColW - SCROLLBAR_W - 2;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        computeLayout();
        patches = PatchClientData.getAllPatches();
        displayStand = null;
        draggingScrollbar = false;
        removeConfirmOpen = false;
        m_169413_();
        // Cleared so that another run of this body does not stack extra buttons and break the
        // index pairing in refreshTabStyles.
        tabButtons.clear();

        int searchY = panelY + 38;
        searchBox = new EditBox(this.f_96547_, rightColX, searchY, rightColW, 16, Component.m_237115_("warborn.gui.search_hint"));
        searchBox.m_94199_(48);
        searchBox.m_257771_(Component.m_237115_("warborn.gui.search_hint"));
        if (!pendingSearch.isEmpty()) {
            searchBox.m_94144_(pendingSearch);
            pendingSearch = "";
        }
        // The responder is registered after the initial text is set, so the explicit
        // rebuildFilteredPatches call below is what first applies the query.
        searchBox.m_94151_(query -> rebuildFilteredPatches());
        m_142416_(searchBox);

        int tabY = panelY + 56;
        // Five equal tabs. With rightColW 168 each is 33 px wide, and the last 3 px stay empty.
        int tabW = rightColW / 5;
        tabButtons.add(addTabButton(PatchTab.ALL, "warborn.gui.tab.all", rightColX, tabY, tabW));
        tabButtons.add(addTabButton(PatchTab.FLAGS, "warborn.gui.tab.flags", rightColX + tabW, tabY, tabW));
        tabButtons.add(addTabButton(PatchTab.EMBLEMS, "warborn.gui.tab.emblems", rightColX + tabW * 2, tabY, tabW));
        tabButtons.add(addTabButton(PatchTab.ON_ARMOR, "warborn.gui.tab.on_armor", rightColX + tabW * 3, tabY, tabW));
        tabButtons.add(addTabButton(PatchTab.IN_INVENTORY, "warborn.gui.tab.in_inventory", rightColX + tabW * 4, tabY, tabW));
        refreshTabStyles();

        // This must follow the searchBox creation, because the query is read from the box.
        rebuildFilteredPatches();

        // Two buttons centred on the screen with an 8 px gap. At f_96543_ 400, btnW = min(108,
        // 182) = 108, so Apply spans 88..196 and Remove spans 204..312.
        int btnW = Math.min(108, (this.f_96543_ - 24) / 2 - 6);
        m_142416_(new WarbornGuiButton(this.f_96543_ / 2 - btnW - 4, btnY, btnW, 20,
                Component.m_237115_("warborn.gui.apply"), button -> this.applySelectedPatch())
                .style(WarbornGuiButton.Style.ACCENT));
        m_142416_(new WarbornGuiButton(this.f_96543_ / 2 + 4, btnY, btnW, 20,
                Component.m_237115_("warborn.gui.remove"), button -> this.openRemoveConfirm())
                .style(WarbornGuiButton.Style.DANGER));
    }

    /**
     * Clicking a tab switches activeTab, refilters and restyles the tabs. The current search text
     * and scroll offset are kept, and the offset is clamped by the rebuild.
     */
    private WarbornGuiButton addTabButton(PatchTab tab, String labelKey, int x, int y, int w) {
        WarbornGuiButton button = new WarbornGuiButton(x, y, w, 18, Component.m_237115_(labelKey), b -> {
            this.activeTab = tab;
            rebuildFilteredPatches();
            refreshTabStyles();
        });
        m_142416_(button);
        return button;
    }

    private void refreshTabStyles() {
        PatchTab[] tabs = PatchTab.values();
        // Bounded by both sizes so a short button list never indexes past the enum, or the
        // reverse.
        for (int i = 0; i < tabButtons.size() && i < tabs.length; i++) {
            tabButtons.get(i).style(tabs[i] == activeTab ? WarbornGuiButton.Style.TAB_ACTIVE : WarbornGuiButton.Style.TAB);
        }
    }

    private void rebuildFilteredPatches() {
        // Trimmed and lowercased with Locale.ROOT, so "  Eagle " and "eagle" match the same way. A
        // missing box means no filtering by text.
        String query = searchBox != null ? searchBox.m_94155_().trim().toLowerCase(Locale.ROOT) : "";
        List<PatchCatalogPacket.PatchEntry> next = new ArrayList<>();
        for (PatchCatalogPacket.PatchEntry patch : patches) {
            // The tab test runs before the text test. For ON_ARMOR and IN_INVENTORY, the result
            // reflects the player at the moment of the rebuild.
            if (!matchesTab(patch)) {
                continue;
            }
            if (matchesSearch(patch, query)) {
                next.add(patch);
            }
        }
        // List.copyOf gives an immutable snapshot, so later rebuilds replace the list instead of
        // mutating one that render is iterating.
        this.filteredPatches = List.copyOf(next);
        // Narrowing the list can shrink maxPatchScroll. Example: offset 7 with 10 entries and 3
        // visible, then 4 entries after filtering, gives a clamped offset of 1.
        this.patchScrollOffset = Mth.m_14045_(this.patchScrollOffset, 0, maxPatchScroll());
        if (selectedPatchId != null && filteredPatches.stream().noneMatch(p -> p.id().equals(selectedPatchId))) {
            selectedPatchId = null;
        }
    }

    /**
     * Classification is by id substring only. An id containing "_flag_" counts as a flag even if
     * it also contains "debug", while EMBLEMS excludes both.
     */
    private boolean matchesTab(PatchCatalogPacket.PatchEntry patch) {
        return switch (activeTab) {
            case ALL -> true;
            case FLAGS -> patch.id().contains("_flag_");
            case EMBLEMS -> !patch.id().contains("_flag_") && !patch.id().contains("debug");
            case ON_ARMOR -> playerArmorHasPatch(patch.id(), patch.slot());
            case IN_INVENTORY -> playerHasPatchItem(patch.id());
        };
    }

    private boolean matchesSearch(PatchCatalogPacket.PatchEntry patch, String query) {
        if (query.isEmpty()) {
            return true;
        }
        return PatchNames.matchesSearch(patch.id(), query.toLowerCase(Locale.ROOT));
    }

    /**
     * The checks run in this order, and the first failing one shows its message and stops. They
     * are: no selection, id not in catalog, no patch item, no WBArmorItem in the target slot,
     * patch already on that armor. Nothing is sent while the modal is open.
     */
    private void applySelectedPatch() {
        if (removeConfirmOpen) {
            return;
        }
        if (selectedPatchId == null) {
            showActionBar(Component.m_237115_("warborn.gui.status.select_patch"));
            return;
        }
        PatchCatalogPacket.PatchEntry entry = findPatch(selectedPatchId);
        if (entry == null) {
            return;
        }
        String patchId = entry.id();
        String patchSlot = entry.slot();
        if (!playerHasPatchItem(patchId)) {
            showActionBar(Component.m_237115_("warborn.patch.need_item"));
            return;
        }
        if (!playerHasWarbornArmorForSlot(patchSlot)) {
            showActionBar(Component.m_237110_("warborn.message.no_armor_for_slot", patchSlot));
            return;
        }
        if (playerArmorHasPatch(patchId, patchSlot)) {
            showActionBar(Component.m_237115_("warborn.patch.already_on_armor"));
            return;
        }
        // Only the patch id travels in the packet.
        ModNetworking.sendToServer(ApplyPatchPacket.apply(patchId));
    }

    private void removeSelectedPatch() {
        // Reached by a right-click (button 1) on a row, which first selects that row.
        if (selectedPatchId == null) {
            showActionBar(Component.m_237115_("warborn.gui.status.select_patch"));
            return;
        }
        PatchCatalogPacket.PatchEntry entry = findPatch(selectedPatchId);
        // removeOne is sent only when the slot's armor already holds the patch. An id missing from
        // the catalog also falls through to the not-on-armor message.
        if (entry != null && playerArmorHasPatch(entry.id(), entry.slot())) {
            ModNetworking.sendToServer(ApplyPatchPacket.removeOne(selectedPatchId));
        } else {
            showActionBar(Component.m_237110_("warborn.message.patch_not_on_armor", selectedPatchId));
        }
    }

    /**
     * The modal opens only when at least one patch is attached. removeConfirmCount is captured
     * here and shown in the modal body.
     */
    private void openRemoveConfirm() {
        if (f_96541_ == null) {
            return;
        }
        removeConfirmCount = countPatchesOnArmor();
        if (removeConfirmCount == 0) {
            showActionBar(Component.m_237115_("warborn.gui.status.no_patches_on_armor"));
            return;
        }
        removeConfirmOpen = true;
        layoutConfirmModal();
    }

    /**
     * Example at f_96543_ 400: W = min(260, max(200, 368)) = 260, innerW = 232 and btnW = min(100,
     * 116) = 100. Yes starts at modalX + 130 - 104 = modalX + 26, No at modalX + 134.
     */
    private void layoutConfirmModal() {
        confirmModalW = Math.min(260, Math.max(200, this.f_96543_ - 32));
        int innerW = confirmModalW - 28;
        Component title = Component.m_237115_("warborn.gui.remove_confirm_title");
        Component body = Component.m_237110_("warborn.gui.remove_confirm_body", removeConfirmCount);
        int textLines = this.f_96547_.m_92923_(title, innerW).size() + this.f_96547_.m_92923_(body, innerW).size();
        // The fixed 54 px covers the 10 px top margin, the 4 px gap after the title and the 28 px
        // button band at the bottom. Each wrapped line adds f_92710_.
        confirmModalH = 54 + textLines * this.f_96547_.f_92710_;
        confirmModalX = (this.f_96543_ - confirmModalW) / 2;
        confirmModalY = (this.f_96544_ - confirmModalH) / 2;
        confirmBtnW = Math.min(100, (confirmModalW - 28) / 2);
        confirmBtnH = 20;
        confirmYesX = confirmModalX + confirmModalW / 2 - confirmBtnW - 4;
        confirmNoX = confirmModalX + confirmModalW / 2 + 4;
        // Both buttons sit on one row, 28 px above the modal's bottom edge.
        confirmYesY = confirmModalY + confirmModalH - 28;
        confirmNoY = confirmYesY;
    }

    private void closeRemoveConfirm() {
        removeConfirmOpen = false;
    }

    /**
     * The removeAll packet carries no id. The modal closes right after sending.
     */
    private void confirmRemoveAll() {
        ModNetworking.sendToServer(ApplyPatchPacket.removeAll());
        closeRemoveConfirm();
    }

    /**
     * Searches the full catalog, not the filtered list. Returns null when no entry has that id.
     */
    private PatchCatalogPacket.PatchEntry findPatch(String patchId) {
        for (PatchCatalogPacket.PatchEntry patch : patches) {
            if (patch.id().equals(patchId)) {
                return patch;
            }
        }
        return null;
    }

    /**
     * Only the HEAD and CHEST stacks are counted, matching the two slots slotForPatchString can
     * produce.
     */
    private int countPatchesOnArmor() {
        if (this.f_96541_ == null || this.f_96541_.f_91074_ == null) {
            return 0;
        }
        int count = 0;
        count += PatchAttachment.count(this.f_96541_.f_91074_.m_6844_(EquipmentSlot.HEAD));
        count += PatchAttachment.count(this.f_96541_.f_91074_.m_6844_(EquipmentSlot.CHEST));
        return count;
    }

    /**
     * The checks run in priority order: already on armor comes before a missing item, which comes
     * before missing armor. An id not in the catalog yields an empty component.
     */
    private Component getStatusMessage() {
        if (selectedPatchId == null) {
            return Component.m_237115_("warborn.gui.status.select_patch");
        }
        PatchCatalogPacket.PatchEntry entry = findPatch(selectedPatchId);
        if (entry == null) {
            return Component.m_237119_();
        }
        if (playerArmorHasPatch(entry.id(), entry.slot())) {
            return Component.m_237110_("warborn.gui.status.on_armor_click_remove", PatchNames.displayName(entry.id()));
        }
        if (!playerHasPatchItem(entry.id())) {
            return Component.m_237110_("warborn.gui.status.need_item", PatchNames.displayName(entry.id()));
        }
        if (!playerHasWarbornArmorForSlot(entry.slot())) {
            return Component.m_237110_("warborn.gui.status.need_armor", entry.slot());
        }
        return Component.m_237110_("warborn.gui.status.ready_apply", PatchNames.displayName(entry.id()));
    }

    private void showActionBar(Component message) {
        // Does nothing when f_96541_ or its f_91074_ is null.
        if (this.f_96541_ != null && this.f_96541_.f_91074_ != null) {
            this.f_96541_.f_91074_.m_5661_(message, true);
        }
    }

    private boolean playerHasPatchItem(String patchId) {
        if (this.f_96541_ == null || this.f_96541_.f_91074_ == null) {
            return false;
        }
        // Scans every stack in the f_35974_ list, then checks the separate m_21206_ stack, and
        // returns true on the first match.
        for (ItemStack stack : this.f_96541_.f_91074_.m_150109_().f_35974_) {
            if (PatchItemHelper.isPatchStackFor(stack, patchId)) {
                return true;
            }
        }
        return PatchItemHelper.isPatchStackFor(this.f_96541_.f_91074_.m_21206_(), patchId);
    }

    private static EquipmentSlot slotForPatchString(String patchSlot) {
        // Any value other than "head", including null, maps to CHEST.
        return "head".equals(patchSlot) ? EquipmentSlot.HEAD : EquipmentSlot.CHEST;
    }

    private boolean playerHasWarbornArmorForSlot(String patchSlot) {
        if (this.f_96541_ == null || this.f_96541_.f_91074_ == null) {
            return false;
        }
        ItemStack armor = this.f_96541_.f_91074_.m_6844_(slotForPatchString(patchSlot));
        // Requires m_41619_ to be false and the item to be a WBArmorItem. Armor from another
        // source does not qualify.
        return !armor.m_41619_() && armor.m_41720_() instanceof WBArmorItem;
    }

    private boolean playerArmorHasPatch(String patchId, String patchSlot) {
        if (this.f_96541_ == null || this.f_96541_.f_91074_ == null) {
            return false;
        }
        ItemStack armor = this.f_96541_.f_91074_.m_6844_(slotForPatchString(patchSlot));
        return PatchAttachment.contains(armor, patchId);
    }

    /**
     * The stand is created once per layout pass, at the origin of f_91073_. Every frame, its HEAD
     * and CHEST slots are set from m_41777_ of the player's current stacks, so the preview follows
     * equipment changes.
     */
    private void syncDisplayStand() {
        if (this.f_96541_ == null || this.f_96541_.f_91073_ == null || this.f_96541_.f_91074_ == null) {
            return;
        }
        if (displayStand == null) {
            displayStand = new ArmorStand(this.f_96541_.f_91073_, 0.0D, 0.0D, 0.0D);
            displayStand.m_6842_(true);
            displayStand.m_31678_(true);
            displayStand.m_31675_(false);
        }
        displayStand.m_8061_(EquipmentSlot.HEAD, this.f_96541_.f_91074_.m_6844_(EquipmentSlot.HEAD).m_41777_());
        displayStand.m_8061_(EquipmentSlot.CHEST, this.f_96541_.f_91074_.m_6844_(EquipmentSlot.CHEST).m_41777_());
    }

    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        // The background and the parent's widgets are drawn before the catalog check, so the
        // search box, tabs and buttons still appear while only the loading text shows.
        this.m_280273_(gfx);
        super.m_88315_(gfx, mouseX, mouseY, partialTick);

        if (!PatchClientData.isCatalogReady()) {
            gfx.m_280653_(this.f_96547_, Component.m_237115_("warborn.gui.patch_loading"),
                    this.f_96543_ / 2, this.f_96544_ / 2, 0xAAAAAA);
            return;
        }

        int cx = panelX + panelW / 2;
        int cy = panelY + panelH / 2;
        // The preview is anchored 90 px below the panel centre. It is confined to the area inside
        // the border, so the lower body can be clipped.
        int previewY = cy + PREVIEW_Y_OFFSET;

        gfx.m_280509_(panelX, panelY, panelX + panelW, panelY + panelH, 0xCC202020);
        drawCrosshair(gfx, cx, cy);
        drawHazardBorder(gfx, panelX, panelY, panelW, panelH, BORDER);

        // While the modal is open the preview is skipped and a faint dash marks the centre
        // instead.
        if (!removeConfirmOpen) {
            syncDisplayStand();
            if (displayStand != null) {
                // Converts degrees to radians. The body pose rotates by pi around Z, then tilts by
                // the pitch.
                float pitchRad = previewPitch * 0.017453292F;
                Quaternionf bodyPose = new Quaternionf().rotateZ(3.1415927F).rotateX(pitchRad);
                Quaternionf cameraPose = new Quaternionf();
                // Yaw is applied by setting both f_20883_ and m_146922_ to 180 plus previewYaw. At
                // yaw 0 both get 180.
                displayStand.f_20883_ = 180f + previewYaw;
                displayStand.m_146922_(180f + previewYaw);

                gfx.m_280588_(panelX + BORDER, panelY + BORDER, panelX + panelW - BORDER, panelY + panelH - BORDER);
                InventoryScreen.m_280432_(gfx, cx, previewY, PREVIEW_SCALE, bodyPose, cameraPose, displayStand);
                gfx.m_280618_();
            }
        } else {
            gfx.m_280653_(this.f_96547_, Component.m_237113_("—"), cx, cy, 0x44FFFFFF);
        }

        int leftY = panelY + 25;
        gfx.m_280614_(this.f_96547_, Component.m_237115_("warborn.gui.armor"), leftX, leftY, 0xFFFFFF, false);
        if (this.f_96541_ != null && this.f_96541_.f_91074_ != null) {
            drawArmorSlot(gfx, leftX + 2, leftY + 14, this.f_96541_.f_91074_.m_6844_(EquipmentSlot.HEAD));
            drawArmorSlot(gfx, leftX + 2, leftY + 40, this.f_96541_.f_91074_.m_6844_(EquipmentSlot.CHEST));
        }

        gfx.m_280614_(this.f_96547_, Component.m_237115_("warborn.gui.patches"), rightColX, panelY + 25, 0xFFFFFF, false);

        int listX = rightColX + 3;
        // Rows end 3 px left of the scrollbar, so the bar is never drawn over.
        int rowRight = scrollBarX - 3;
        int rowW = rowRight - listX;
        gfx.m_280588_(rightColX, listY, rightColX + rightColW, listY + listHeight);
        PatchCatalogPacket.PatchEntry hovered = null;
        // Starts at the scroll offset and stops at the first row whose bottom would pass the list
        // bottom. This is the same stop rule the click handler uses.
        for (int i = patchScrollOffset; i < filteredPatches.size(); i++) {
            int py = listY + (i - patchScrollOffset) * (PATCH_ROW_H + PATCH_GAP);
            if (py + PATCH_ROW_H > listY + listHeight) {
                break;
            }
            PatchCatalogPacket.PatchEntry patch = filteredPatches.get(i);
            boolean onArmor = playerArmorHasPatch(patch.id(), patch.slot());
            boolean canApply = !onArmor && playerHasPatchItem(patch.id()) && playerHasWarbornArmorForSlot(patch.slot());
            boolean selected = patch.id().equals(selectedPatchId);
            drawPatchRow(gfx, listX, py, rowW, patch, selected, canApply, onArmor);
            // Inclusive bounds, the same as the click test, so the tooltip row is the row a click
            // would pick.
            if (mouseX >= listX && mouseX <= rowRight && mouseY >= py && mouseY <= py + PATCH_ROW_H) {
                hovered = patch;
            }
        }
        gfx.m_280618_();

        if (hovered != null && !removeConfirmOpen) {
            gfx.m_280666_(this.f_96547_, buildPatchTooltip(hovered), mouseX, mouseY);
        }

        // Recomputed every frame before the bar is drawn. setScrollFromMouse reads the resulting
        // scrollThumbH.
        updateScrollMetrics();
        if (maxPatchScroll() > 0) {
            gfx.m_280509_(scrollBarX, listY, scrollBarX + SCROLLBAR_W, listY + listHeight, 0x66000000);
            gfx.m_280509_(scrollBarX, scrollThumbY, scrollBarX + SCROLLBAR_W, scrollThumbY + scrollThumbH, 0xCCFFD700);
        }

        if (legendY + 10 <= panelY + panelH) {
            gfx.m_280614_(this.f_96547_, Component.m_237115_("warborn.gui.legend_compact"),
                    rightColX, legendY, 0xAAAAAA, false);
        }

        Component status = getStatusMessage();
        gfx.m_280653_(this.f_96547_, status, this.f_96543_ / 2, statusY, 0x55FF55);

        // Screens narrower than 420 get the short controls hint.
        Component hint = this.f_96543_ < 420
                ? Component.m_237115_("warborn.gui.hint_controls_short")
                : Component.m_237115_("warborn.gui.hint_controls");
        gfx.m_280653_(this.f_96547_, hint, this.f_96543_ / 2, hintY, 0x888888);

        if (filteredPatches.isEmpty()) {
            gfx.m_280653_(this.f_96547_, Component.m_237115_("warborn.gui.no_patches_match"),
                    rightColX + rightColW / 2, listY + 20, 0x888888);
        }

        // Drawn last so the dimming layer covers everything above it.
        if (removeConfirmOpen) {
            renderRemoveConfirm(gfx, mouseX, mouseY);
        }
    }

    private void renderRemoveConfirm(GuiGraphics gfx, int mouseX, int mouseY) {
        // Depth testing is off for the overlay and is turned back on at the end.
        RenderSystem.disableDepthTest();
        RenderSystem.enableBlend();
        // Dims the whole screen before the modal box is drawn.
        gfx.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xCC000000);
        gfx.m_280509_(confirmModalX, confirmModalY, confirmModalX + confirmModalW, confirmModalY + confirmModalH, 0xEE1A1A1A);
        drawHazardBorder(gfx, confirmModalX, confirmModalY, confirmModalW, confirmModalH, BORDER - 2);

        int innerW = confirmModalW - 28;
        int textX = confirmModalX + confirmModalW / 2;
        int textY = confirmModalY + 10;
        // drawWrappedCentered returns the y below the title. The body starts 4 px lower, matching
        // the gap counted in layoutConfirmModal.
        textY = drawWrappedCentered(gfx, Component.m_237115_("warborn.gui.remove_confirm_title"), textX, textY, innerW, 0xFFFFD700);
        textY += 4;
        drawWrappedCentered(gfx, Component.m_237110_("warborn.gui.remove_confirm_body", removeConfirmCount), textX, textY, innerW, 0xCCCCCC);

        drawOverlayButton(gfx, confirmYesX, confirmYesY, confirmBtnW, confirmBtnH,
                Component.m_237115_("warborn.gui.confirm_yes"), WarbornGuiButton.Style.DANGER, mouseX, mouseY);
        drawOverlayButton(gfx, confirmNoX, confirmNoY, confirmBtnW, confirmBtnH,
                Component.m_237115_("warborn.gui.confirm_no"), WarbornGuiButton.Style.NEUTRAL, mouseX, mouseY);
        RenderSystem.enableDepthTest();
    }

    /**
     * Centres each wrapped line on its own measured width and advances by f_92710_ per line.
     * Returns the y just below the last line.
     */
    private int drawWrappedCentered(GuiGraphics gfx, Component text, int centerX, int y, int maxWidth, int color) {
        for (FormattedCharSequence line : this.f_96547_.m_92923_(text, maxWidth)) {
            int lineW = this.f_96547_.m_92724_(line);
            gfx.m_280649_(this.f_96547_, line, centerX - lineW / 2, y, color, false);
            y += this.f_96547_.f_92710_;
        }
        return y;
    }

    private void drawOverlayButton(GuiGraphics gfx, int x, int y, int w, int h, Component label,
                                   WarbornGuiButton.Style style, int mouseX, int mouseY) {
        // Inclusive bounds, the same rectangle the click handler tests for confirm and cancel.
        boolean hovered = mouseX >= x && mouseX <= x + w && mouseY >= y && mouseY <= y + h;
        int bg = hovered ? 0xFF3A3A3A : 0xFF252525;
        // DANGER gets a red accent. Every other style falls to the grey default.
        int accent = switch (style) {
            case DANGER -> hovered ? 0xFFFF6666 : 0xFFFF4444;
            default -> hovered ? 0xFFBBBBBB : 0xFF777777;
        };
        gfx.m_280509_(x, y, x + w, y + h, bg);
        gfx.m_280509_(x, y, x + w, y + 2, accent);
        gfx.m_280637_(x, y, w, h, accent);
        // The label y uses (h - 8) / 2, so a 20 px button puts the text 6 px down.
        gfx.m_280653_(this.f_96547_, label, x + w / 2, y + (h - 8) / 2, 0xFFFFFF);
    }

    private List<Component> buildPatchTooltip(PatchCatalogPacket.PatchEntry patch) {
        List<Component> lines = new ArrayList<>();
        lines.add(PatchNames.displayName(patch.id()).m_6881_().m_130940_(ChatFormatting.WHITE));
        lines.add(Component.m_237110_("warborn.gui.tooltip.id", patch.id()).m_130940_(ChatFormatting.GRAY));
        lines.add(Component.m_237110_("warborn.gui.tooltip.slot", patch.slot()).m_130940_(ChatFormatting.DARK_GRAY));
        // Only one action hint is added: remove when attached, select when applicable, none
        // otherwise.
        if (playerArmorHasPatch(patch.id(), patch.slot())) {
            lines.add(Component.m_237115_("warborn.gui.tooltip.rmb_remove").m_130940_(ChatFormatting.AQUA));
        } else if (playerHasPatchItem(patch.id()) && playerHasWarbornArmorForSlot(patch.slot())) {
            lines.add(Component.m_237115_("warborn.gui.tooltip.lmb_select").m_130940_(ChatFormatting.GREEN));
        }
        return lines;
    }

    /**
     * Four thin lines leave an 18 px gap around the centre and reach 80 px sideways and 70 px up
     * and down.
     */
    private void drawCrosshair(GuiGraphics gfx, int cx, int cy) {
        int c = 0x44FFFFFF;
        gfx.m_280509_(cx - 80, cy, cx - 18, cy + 1, c);
        gfx.m_280509_(cx + 18, cy, cx + 80, cy + 1, c);
        gfx.m_280509_(cx, cy - 70, cx + 1, cy - 18, c);
        gfx.m_280509_(cx, cy + 18, cx + 1, cy + 70, c);
    }

    // Frame of alternating yellow/dark squares of size sz
    private void drawHazardBorder(GuiGraphics gfx, int x, int y, int w, int h, int sz) {
        int yellow = 0xFFFFD700;
        int dark = 0xFF202020;
        // The top row starts yellow and the bottom row starts dark. The last square is cut to fit.
        // With w 220 and sz 8 there are 27 full squares plus a 4 px one.
        for (int bx = x; bx < x + w; bx += sz) {
            boolean topYellow = ((bx - x) / sz) % 2 == 0;
            gfx.m_280509_(bx, y, Math.min(bx + sz, x + w), y + sz, topYellow ? yellow : dark);
            boolean bottomYellow = ((bx - x) / sz + 1) % 2 == 0;
            gfx.m_280509_(bx, y + h - sz, Math.min(bx + sz, x + w), y + h, bottomYellow ? yellow : dark);
        }
        // The sides start one square below the top and stop one square above the bottom, so they
        // never overdraw the corners drawn by the first loop.
        for (int by = y + sz; by < y + h - sz; by += sz) {
            boolean leftYellow = ((by - y) / sz) % 2 == 0;
            gfx.m_280509_(x, by, x + sz, Math.min(by + sz, y + h - sz), leftYellow ? yellow : dark);
            boolean rightYellow = ((by - y) / sz + 1) % 2 == 0;
            gfx.m_280509_(x + w - sz, by, x + w, Math.min(by + sz, y + h - sz), rightYellow ? yellow : dark);
        }
    }

    private void drawArmorSlot(GuiGraphics gfx, int x, int y, ItemStack stack) {
        // A 20 px box with a green outline. The item is drawn 2 px in, and only when m_41619_ is
        // false.
        gfx.m_280509_(x, y, x + 20, y + 20, 0x88000000);
        gfx.m_280637_(x, y, 20, 20, 0xFF00CC00);
        if (!stack.m_41619_()) {
            gfx.m_280480_(stack, x + 2, y + 2);
        }
    }

    private void drawPatchRow(GuiGraphics gfx, int x, int y, int rowW, PatchCatalogPacket.PatchEntry patch,
                              boolean selected, boolean canApply, boolean onArmor) {
        // Outline priority is selected (red), then on armor (blue), then applicable (green), then
        // grey.
        int outline = selected ? 0xFFFF3333 : onArmor ? 0xFF3399FF : canApply ? 0xFF00CC00 : 0xFF666666;
        gfx.m_280509_(x, y, x + rowW, y + PATCH_ROW_H, 0x66000000);
        gfx.m_280637_(x, y, rowW, PATCH_ROW_H, outline);

        int iconY = y + 1;
        gfx.m_280509_(x + 1, iconY, x + 1 + PATCH_ICON, iconY + PATCH_ICON, 0x88000000);
        ResourceLocation tex = PatchClientData.getTexture(patch.id());
        // When the texture is missing it is requested and read again at once. The "?" shows only
        // if it is still unavailable in this frame.
        if (tex == null) {
            PatchClientData.requestTexture(patch.id());
            tex = PatchClientData.getTexture(patch.id());
        }
        if (tex != null) {
            gfx.m_280163_(tex, x + 3, iconY + 3, 0.0F, 0.0F, 16, 16, 16, 16);
        } else {
            gfx.m_280137_(this.f_96547_, "?", x + 1 + PATCH_ICON / 2, iconY + 7, 0xAAAAAA);
        }

        int nameColor = onArmor ? 0xFF66AAFF : canApply ? 0xFF55FF55 : 0xFF999999;
        String name = PatchNames.displayNamePlain(patch.id());
        int nameMaxW = rowW - PATCH_ICON - 10;
        // Cuts the name to fit the space left after the ellipsis's width, then appends the
        // ellipsis.
        if (this.f_96547_.m_92895_(name) > nameMaxW) {
            name = this.f_96547_.m_92834_(name, nameMaxW - this.f_96547_.m_92895_("…")) + "…";
        }
        gfx.m_280056_(this.f_96547_, name, x + PATCH_ICON + 6, y + 8, nameColor, false);

        // Rows that are neither applicable nor attached get a dark overlay on top of their
        // content.
        if (!canApply && !onArmor) {
            gfx.m_280509_(x, y, x + rowW, y + PATCH_ROW_H, 0x77000000);
        }
    }

    /**
     * Example: 10 entries, listHeight 86 and 3 visible give maxScroll 7 and a thumb of max(14,
     * 86*3/10) = 25. At offset 7 the thumb top is listY + 61, the end of the 61 px track.
     */
    private void updateScrollMetrics() {
        scrollThumbH = maxPatchScroll() == 0 ? listHeight
                : Math.max(14, listHeight * visiblePatchCount() / filteredPatches.size());
        int maxScroll = maxPatchScroll();
        scrollThumbY = listY + (maxScroll == 0 ? 0 : (listHeight - scrollThumbH) * patchScrollOffset / maxScroll);
    }

    /**
     * Centres the thumb on the pointer. Example: track 61 and maxScroll 7 with the pointer at
     * listY + 40 give relative 40 - 12 = 28 and offset 28*7/61 = 3.
     */
    private void setScrollFromMouse(double mouseY) {
        int maxScroll = maxPatchScroll();
        if (maxScroll <= 0) {
            return;
        }
        int track = listHeight - scrollThumbH;
        if (track <= 0) {
            patchScrollOffset = 0;
            return;
        }
        int relative = Mth.m_14045_((int) mouseY - listY - scrollThumbH / 2, 0, track);
        patchScrollOffset = Mth.m_14045_(relative * maxScroll / track, 0, maxScroll);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // While the modal is open, only button 0 on Yes or No acts. Every other press is swallowed
        // so nothing behind the modal reacts.
        if (removeConfirmOpen) {
            if (button == 0) {
                if (mouseX >= confirmYesX && mouseX <= confirmYesX + confirmBtnW
                        && mouseY >= confirmYesY && mouseY <= confirmYesY + confirmBtnH) {
                    confirmRemoveAll();
                    return true;
                }
                if (mouseX >= confirmNoX && mouseX <= confirmNoX + confirmBtnW
                        && mouseY >= confirmNoY && mouseY <= confirmNoY + confirmBtnH) {
                    closeRemoveConfirm();
                    return true;
                }
            }
            return true;
        }
        // Both branches first let the parent's widgets handle the press, so the search box, tabs
        // and action buttons take priority over the list and preview.
        if (searchBox != null && searchBox.m_93696_()) {
            if (super.m_6375_(mouseX, mouseY, button)) {
                return true;
            }
        } else if (super.m_6375_(mouseX, mouseY, button)) {
            return true;
        }
        // Checked before the list test because the bar lies inside isInsidePatchList's area.
        // Without overflow the bar is not drawn, and a press there finds no row.
        if (button == 0 && isOnScrollbar(mouseX, mouseY) && maxPatchScroll() > 0) {
            draggingScrollbar = true;
            setScrollFromMouse(mouseY);
            return true;
        }
        if (isInsidePatchList(mouseX, mouseY)) {
            int listX = rightColX + 3;
            int rowRight = scrollBarX - 3;
            for (int i = patchScrollOffset; i < filteredPatches.size(); i++) {
                int py = listY + (i - patchScrollOffset) * (PATCH_ROW_H + PATCH_GAP);
                if (py + PATCH_ROW_H > listY + listHeight) {
                    break;
                }
                if (mouseX >= listX && mouseX <= rowRight && mouseY >= py && mouseY <= py + PATCH_ROW_H) {
                    PatchCatalogPacket.PatchEntry patch = filteredPatches.get(i);
                    // Button 1 selects and immediately requests removing that patch. Button 0 only
                    // selects. Any other button on a row is still consumed.
                    if (button == 1) {
                        selectedPatchId = patch.id();
                        removeSelectedPatch();
                    } else if (button == 0) {
                        selectedPatchId = patch.id();
                    }
                    return true;
                }
            }
        }
        // A press elsewhere inside the bordered panel starts rotating the preview.
        if (button == 0 && isInsidePanel(mouseX, mouseY)) {
            isDraggingPreview = true;
            return true;
        }
        return false;
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // Only button 0 ends either drag, matching the button that started them.
        if (button == 0) {
            isDraggingPreview = false;
            draggingScrollbar = false;
        }
        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Scrollbar dragging wins over preview rotation.
        if (draggingScrollbar && button == 0) {
            setScrollFromMouse(mouseY);
            return true;
        }
        if (isDraggingPreview) {
            // Dragging right or down lowers yaw or pitch. Example: dragX 10 gives yaw -= 5.5, and
            // pitch then stays within [-40, 22].
            previewYaw -= (float) dragX * YAW_DRAG_SENSITIVITY;
            previewPitch -= (float) dragY * PITCH_DRAG_SENSITIVITY;
            previewPitch = Mth.m_14036_(previewPitch, -MAX_PITCH_DOWN, MAX_PITCH_UP);
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (removeConfirmOpen) {
            return true;
        }
        if (isInsidePatchList(mouseX, mouseY) && maxPatchScroll() > 0) {
            // Each unit of delta moves one row, and a positive delta moves toward the top. The
            // cast truncates, so a delta of 0.5 moves nothing.
            patchScrollOffset = Mth.m_14045_(patchScrollOffset - (int) delta, 0, maxPatchScroll());
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // While the modal is open, key 256 cancels, key 257 confirms remove-all, and every other
        // key is swallowed.
        if (removeConfirmOpen) {
            if (keyCode == 256) {
                closeRemoveConfirm();
                return true;
            }
            if (keyCode == 257) {
                confirmRemoveAll();
                return true;
            }
            return true;
        }
        // With the search box focused, key 257 passes null to m_7522_ instead of applying. Other
        // keys go to the box first. If the box declines, the key is still consumed when it is not
        // 256 and m_94204_ is true; otherwise it goes to the parent.
        if (searchBox != null && searchBox.m_93696_()) {
            if (keyCode == 257) {
                this.m_7522_(null);
                return true;
            }
            return searchBox.m_7933_(keyCode, scanCode, modifiers)
                    || (keyCode != 256 && searchBox.m_94204_())
                    || super.m_7933_(keyCode, scanCode, modifiers);
        }
        // Outside the search box, key 257 runs the same checks as the Apply button.
        if (keyCode == 257) {
            applySelectedPatch();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    /**
     * The count of full row strides that fit. 86 / 28 = 3, and the third row ends at 80, within
     * 86.
     */
    private int visiblePatchCount() {
        return listHeight / (PATCH_ROW_H + PATCH_GAP);
    }

    /**
     * Zero whenever every filtered entry fits, which also hides the scrollbar.
     */
    private int maxPatchScroll() {
        return Math.max(0, filteredPatches.size() - visiblePatchCount());
    }

    /**
     * Spans the whole right column, including the scrollbar strip.
     */
    private boolean isInsidePatchList(double mx, double my) {
        return mx >= rightColX && mx <= rightColX + rightColW && my >= listY && my <= listY + listHeight;
    }

    private boolean isOnScrollbar(double mx, double my) {
        return mx >= scrollBarX && mx <= scrollBarX + SCROLLBAR_W && my >= listY && my <= listY + listHeight;
    }

    /**
     * Inset by BORDER on every side, the same rectangle the preview is confined to.
     */
    private boolean isInsidePanel(double mx, double my) {
        return mx >= panelX + BORDER && mx <= panelX + panelW - BORDER
                && my >= panelY + BORDER && my <= panelY + panelH - BORDER;
    }

    @Override
    public boolean m_7043_() {
        // Returns false unconditionally.
        return false;
    }
}
