/*
 * Reloads EMI and REI from the client level's recipe manager and checks that each lists the two
 * workstation categories, with as many entries as the manager holds recipes of each type. The test
 * then places an industrial press, opens it by using it, and fills it first through EMI's handler
 * and then through REI's transfer handler. Each viewer must refuse the ballistics bench recipe.
 * The finally block closes the menu, removes the block and empties the inventory, so the shared
 * world is left as it was.
 */
package com.brarira.fracturepoint.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarira.fracturepoint.FracturePoint;
import com.brarira.fracturepoint.TestWorld;
import com.brarira.fracturepoint.compat.emi.WorkstationEmiRecipe;
import com.brarira.fracturepoint.compat.rei.FPReiPlugin;
import com.brarira.fracturepoint.init.FPBlocks;
import com.brarira.fracturepoint.init.FPRecipes;
import com.brarira.fracturepoint.workstation.WorkstationMenu;

import dev.emi.emi.api.EmiRegistry;
import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.recipe.handler.EmiCraftContext;
import dev.emi.emi.api.recipe.handler.EmiRecipeHandler;
import dev.emi.emi.runtime.EmiReloadManager;

import java.util.List;
import java.util.Optional;

import me.shedaniel.rei.RoughlyEnoughItemsCore;
import me.shedaniel.rei.api.client.registry.transfer.TransferHandler;
import me.shedaniel.rei.api.common.display.Display;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/**
 * EMI and REI (reloaded as on joining a world): the workstation categories, one entry per
 * workstation recipe, and their fill handlers on an open press.
 */
class WorkstationViewersTest {
    /**
     * Press recipe used for filling, and a bench recipe that the press handlers must refuse.
     */
    private static final ResourceLocation PRESS_RECIPE = ResourceLocation.parse("wstest:press_arrows");
    private static final ResourceLocation BENCH_RECIPE = FracturePoint.id("pack/fptest/ws_visor");

    @Test
    void emiAndReiListTheRecipesAndFillAnOpenStationOfTheirKind() {
        Minecraft mc = TestWorld.client();
        RecipeManager recipes = mc.level.getRecipeManager();
        int presses = recipes.getAllRecipesFor(FPRecipes.INDUSTRIAL_PRESS_TYPE.get()).size();
        int benches = recipes.getAllRecipesFor(FPRecipes.BALLISTICS_BENCH_TYPE.get()).size();
        // At least two press recipes and one bench recipe must exist, or the count checks below
        // would prove little.
        assertTrue(presses >= 2 && benches >= 1);

        EmiRegistry emi = EmiReloadManager.reload(recipes);
        List<ResourceLocation> ids = emi.categories.stream().map(EmiRecipeCategory::getId).toList();
        // Exactly two categories, press first; the indexes 0 and 1 below depend on this order.
        assertEquals(List.of(FracturePoint.id("industrial_press"), FracturePoint.id("ballistics_bench")), ids);
        assertEquals(presses, emi.recipes.stream().filter(r -> r.getCategory() == emi.categories.get(0)).count());
        assertEquals(benches, emi.recipes.stream().filter(r -> r.getCategory() == emi.categories.get(1)).count());
        RoughlyEnoughItemsCore.reload(recipes);
        // REI keeps its displays per category, and each list must match the recipe manager's
        // count.
        assertEquals(presses, RoughlyEnoughItemsCore.displays().get(FPReiPlugin.INDUSTRIAL_PRESS).size());
        assertEquals(benches, RoughlyEnoughItemsCore.displays().get(FPReiPlugin.BALLISTICS_BENCH).size());
        assertTrue(RoughlyEnoughItemsCore.categories().categories.keySet().containsAll(
                List.of(FPReiPlugin.INDUSTRIAL_PRESS, FPReiPlugin.BALLISTICS_BENCH)));

        ServerLevel level = mc.getSingleplayerServer().overworld();
        ServerPlayer server = mc.player.serverPlayer();
        BlockPos pos = new BlockPos(-2, 0, 2);
        level.setBlockAndUpdate(pos, FPBlocks.INDUSTRIAL_PRESS.get().defaultBlockState());
        // One helmet and three redstone are enough for one press craft, which leaves redstone to
        // count afterwards.
        server.getInventory().add(new ItemStack(Items.IRON_HELMET));
        server.getInventory().add(new ItemStack(Items.REDSTONE, 3));
        try {
            // Uses the press at its block centre through the north face, which opens its menu. The
            // two ticks let the menu and screen reach the client before the cast.
            mc.gameMode.useItemOn(mc.player, InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.atCenterOf(pos), Direction.NORTH, pos, false));
            mc.runTick();
            mc.runTick();
            WorkstationMenu menu = (WorkstationMenu) mc.player.containerMenu;

            EmiRecipe pressRecipe = emiRecipe(emi, PRESS_RECIPE);
            // The handler is looked up for the open menu and the press recipe; the context asks
            // for one craft.
            EmiRecipeHandler<WorkstationMenu> handler = emi.getHandler(menu, pressRecipe);
            EmiCraftContext<WorkstationMenu> context = new EmiCraftContext<>(menu, 1);
            // The same handler refuses the bench recipe.
            assertFalse(handler.canCraft(emiRecipe(emi, BENCH_RECIPE), context));
            assertTrue(handler.craft(pressRecipe, context));
            assertTrue(menu.getSlot(0).getItem().is(Items.IRON_HELMET));
            assertEquals(1, menu.getSlot(1).getItem().getCount());
            // One of the three redstone went into slot 1, so 2 stay in the inventory.
            assertEquals(2, mc.player.getInventory().items.stream().filter(s -> s.is(Items.REDSTONE)).mapToInt(ItemStack::getCount).sum());

            // REI's transfer needs the open screen, not only the menu.
            AbstractContainerScreen<?> screen = (AbstractContainerScreen<?>) mc.screen;
            TransferHandler.Result wrongKind = RoughlyEnoughItemsCore.transfers().handle(
                    TransferHandler.Context.create(true, screen, reiDisplay(FPReiPlugin.BALLISTICS_BENCH.getIdentifier(), BENCH_RECIPE)));
            // A bench display is not applicable to the press screen.
            assertFalse(wrongKind.isApplicable());
            TransferHandler.Result filled = RoughlyEnoughItemsCore.transfers().handle(
                    TransferHandler.Context.create(true, screen, reiDisplay(FPReiPlugin.INDUSTRIAL_PRESS.getIdentifier(), PRESS_RECIPE)));
            assertTrue(filled.isSuccessful());
            assertTrue(menu.getSlot(0).getItem().is(Items.IRON_HELMET));
            assertEquals(1, menu.getSlot(1).getItem().getCount());
            // After the REI fill the slots hold the same items, and no iron helmet remains in the
            // inventory.
            assertTrue(mc.player.getInventory().items.stream().noneMatch(s -> s.is(Items.IRON_HELMET)));
        } finally {
            mc.player.closeContainer();
            level.removeBlock(pos, false);
            server.getInventory().clearContent();
            // The tick lets the client see the closed menu and removed block before the next test.
            mc.runTick();
        }
    }

    private static EmiRecipe emiRecipe(EmiRegistry emi, ResourceLocation id) {
        // Only WorkstationEmiRecipe entries count; throws if none has the id.
        return emi.recipes.stream().filter(r -> r instanceof WorkstationEmiRecipe && id.equals(r.getId())).findFirst().orElseThrow();
    }

    private static Display reiDisplay(ResourceLocation category, ResourceLocation id) {
        // A display must match both the category and the recipe id it was made from.
        return RoughlyEnoughItemsCore.displays().displays.stream()
                .filter(d -> d.getCategoryIdentifier().getIdentifier().equals(category) && d.getDisplayLocation().equals(Optional.of(id)))
                .findFirst().orElseThrow();
    }
}
