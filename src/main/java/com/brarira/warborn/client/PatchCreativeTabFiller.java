/*
 * Fills the mod's own creative tab with one patch stack per entry in the client-side patch
 * catalog. Runs on the MOD bus while tab contents are built. Other tabs are skipped, and nothing
 * is added until PatchClientData reports the catalog ready, so a tab built earlier stays without
 * patches.
 */
package com.brarira.warborn.client;

import com.brarira.warborn.client.patch.PatchClientData;
import com.brarira.warborn.common.init.ModItemRegistry;
import com.brarira.warborn.common.network.PatchCatalogPacket;
import com.brarira.warborn.common.patch.PatchItemHelper;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "fracturepoint", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class PatchCreativeTabFiller {
    private PatchCreativeTabFiller() {}

    @SubscribeEvent
    public static void onCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // Only inject creative-mode patches into our mod creative tab.
        if (!event.getTabKey().equals(ModItemRegistry.WARBORN_TAB.getId())) return;

        // We only show patches once catalog is ready.
        if (!PatchClientData.isCatalogReady()) return;

        // Stacks are added in the order getAllPatches iterates. Each stack is built from the entry
        // id alone, so duplicate ids give duplicate stacks.
        for (PatchCatalogPacket.PatchEntry entry : PatchClientData.getAllPatches()) {
            event.m_246342_(PatchItemHelper.createPatchStack(entry.id()));
        }
    }
}
