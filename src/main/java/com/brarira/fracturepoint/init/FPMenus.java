/*
 * Registers the gear and workstation menu types under fracturepoint.
 */
package com.brarira.fracturepoint.init;

import com.brarira.fracturepoint.gear.GearMenu;
import com.brarira.fracturepoint.workstation.WorkstationMenu;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Fracture Point menu types. */
public final class FPMenus {

    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister
            .create(BuiltInRegistries.MENU, "fracturepoint");

    /**
     * IMenuTypeExtension.create takes a factory that also receives a buffer, so the client builds
     * its menu from extra data the server writes when opening it.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<GearMenu>> GEAR =
            MENUS.register("gear", () -> IMenuTypeExtension.create(GearMenu::new));

    /**
     * Uses the same buffer-aware factory form as GEAR, through WorkstationMenu's matching
     * constructor.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<WorkstationMenu>> WORKSTATION =
            MENUS.register("workstation", () -> IMenuTypeExtension.create(WorkstationMenu::new));

    private FPMenus() {
    }
}
