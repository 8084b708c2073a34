/*
 * Boots the mod on the mod event bus. The constructor first runs the pack, plate, filter and gear
 * helper register calls. It then attaches the deferred registers, registers the common, client and
 * server config specs, and adds the lifecycle listeners. Pack-defined items and creative tabs are
 * added inside RegisterEvent, after the pack engine has loaded its packs. id builds resource
 * locations in the mod's namespace for use anywhere in the mod.
 */
package com.brarira.fracturepoint;

import com.brarira.fracturepoint.config.FPConfig;
import com.brarira.fracturepoint.event.CommonEvents;
import com.brarira.fracturepoint.gear.FilterActions;
import com.brarira.fracturepoint.gear.GearHooks;
import com.brarira.fracturepoint.init.FPBlocks;
import com.brarira.fracturepoint.init.FPComponents;
import com.brarira.fracturepoint.init.FPEffects;
import com.brarira.fracturepoint.init.FPItems;
import com.brarira.fracturepoint.init.FPMenus;
import com.brarira.fracturepoint.init.FPRecipes;
import com.brarira.fracturepoint.init.FPSounds;
import com.brarira.fracturepoint.init.FPTabs;
import com.brarira.fracturepoint.network.FPNetwork;
import com.brarira.fracturepoint.pack.FracturePackLoader;
import com.brarira.fracturepoint.pack.PackResourceProvider;
import com.brarira.fracturepoint.plate.PlateActions;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod(FracturePoint.MODID)
public class FracturePoint {

    public static final String MODID = "fracturepoint";

    public static final Logger LOGGER = LogManager.getLogger("FracturePoint");

    public FracturePoint(IEventBus modBus, ModContainer container) {
        // These static register calls run during construction, ahead of every deferred register
        // and listener attached below.
        FracturePackLoader.register();
        PlateActions.register();
        FilterActions.register();
        GearHooks.register();

        FPBlocks.BLOCKS.register(modBus);
        FPBlocks.BLOCK_ENTITIES.register(modBus);
        FPItems.ITEMS.register(modBus);
        FPComponents.COMPONENTS.register(modBus);
        FPMenus.MENUS.register(modBus);
        FPRecipes.TYPES.register(modBus);
        FPRecipes.SERIALIZERS.register(modBus);
        FPSounds.SOUNDS.register(modBus);
        FPEffects.EFFECTS.register(modBus);

        container.registerConfig(ModConfig.Type.COMMON, FPConfig.COMMON_SPEC);
        container.registerConfig(ModConfig.Type.CLIENT, FPConfig.CLIENT_SPEC);
        container.registerConfig(ModConfig.Type.SERVER, FPConfig.SERVER_SPEC);

        modBus.addListener(PackResourceProvider::addPackFinders);
        modBus.addListener(this::commonSetup);
        modBus.addListener(FPNetwork::register);
        modBus.addListener(GearHooks::registerCapabilities);
        // LOWEST priority places the legacy alias handler after the other listeners of the same
        // event that use normal or higher priority.
        modBus.addListener(net.neoforged.bus.api.EventPriority.LOWEST, CommonEvents::aliasLegacyItems);
        modBus.addListener(FracturePoint::registerPackContent);

        modBus.addListener(net.neoforged.bus.api.EventPriority.LOWEST, FPTabs::armorFirst);
    }

    /**
     * RegisterEvent fires once per registry, and each callback given to event.register runs only
     * for its registry key. Pack items are added in the ITEM pass and pack tabs in the
     * CREATIVE_MODE_TAB pass. Both callbacks call ensurePacksLoaded first, so each works whichever
     * pass reaches pack data first.
     */
    private static void registerPackContent(RegisterEvent event) {
        event.register(net.minecraft.core.registries.Registries.ITEM, helper -> {
            com.brarira.packengine.PackEngine.ensurePacksLoaded();
            FPItems.registerPackItems(helper);
        });
        event.register(net.minecraft.core.registries.Registries.CREATIVE_MODE_TAB, helper -> {
            com.brarira.packengine.PackEngine.ensurePacksLoaded();
            FPTabs.registerPackTabs(helper);
        });
    }

    /**
     * enqueueWork defers the Curios registration to the main thread, because common setup
     * listeners may run in parallel off it.
     */
    private void commonSetup(FMLCommonSetupEvent event) {
        event.enqueueWork(GearHooks::registerCurios);
    }

    /**
     * Example: id("plates") yields fracturepoint:plates.
     */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MODID, path);
    }
}
