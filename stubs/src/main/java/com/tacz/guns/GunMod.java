// Stand-in for TACZ's mod class (TACZ isn't available here): registers the gun, ammo and ammo box items.
package com.tacz.guns;

import com.tacz.guns.entity.EntityKineticBullet;
import com.tacz.guns.item.AmmoBoxItem;
import com.tacz.guns.item.AmmoItem;
import com.tacz.guns.item.ModernKineticGunItem;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.registries.RegisterEvent;

/** TACZ: items tacz:modern_kinetic_gun, tacz:ammo and tacz:ammo_box, and the bullet entity tacz:bullet. */
@Mod("tacz")
public final class GunMod {
    public GunMod(IEventBus modBus) {
        modBus.addListener(RegisterEvent.class, GunMod::register);
    }

    /**
     * Only these three items and the bullet type are registered here, while TACZ itself also
     * registers attachment items and blocks such as its gun smith table.
     */
    private static void register(RegisterEvent event) {
        event.register(Registries.ITEM, helper -> {
            helper.register(id("modern_kinetic_gun"), new ModernKineticGunItem());
            helper.register(id("ammo"), new AmmoItem());
            helper.register(id("ammo_box"), new AmmoBoxItem());
        });
        event.register(Registries.ENTITY_TYPE, helper -> helper.register(id("bullet"), EntityType.Builder
                .<EntityKineticBullet>of(EntityKineticBullet::new, MobCategory.MISC).sized(0.0625F, 0.0625F).build("bullet")));
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("tacz", path);
    }
}
