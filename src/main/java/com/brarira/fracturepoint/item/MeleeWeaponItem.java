/*
 * A single-stack sword whose tier copies iron in everything but durability, with attack damage and
 * speed set per instance. Its client rendering is handed to a geo-model extension that uses the
 * model and texture locations stored at construction.
 */
package com.brarira.fracturepoint.item;

import com.brarira.fracturepoint.client.render.GearClientExtensions;

import java.util.function.Consumer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.common.SimpleTier;

public class MeleeWeaponItem extends SwordItem {

    private final ResourceLocation model;
    private final ResourceLocation texture;

    public MeleeWeaponItem(int damage, float speed, int durability,
                           ResourceLocation model, ResourceLocation texture) {
        // Iron supplies the incorrect-blocks tag, mining speed, damage bonus, enchantability and
        // repair ingredient; only the use count comes from the argument, and that same value is
        // also set as the stack's max damage.
        super(new SimpleTier(Tiers.IRON.getIncorrectBlocksForDrops(), durability, Tiers.IRON.getSpeed(),
                        Tiers.IRON.getAttackDamageBonus(), Tiers.IRON.getEnchantmentValue(),
                        Tiers.IRON::getRepairIngredient),
                new Properties().stacksTo(1).durability(durability)
                .attributes(SwordItem.createAttributes(Tiers.IRON, damage, speed)));
        this.model = model;
        this.texture = texture;
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        // The suppliers read the final fields, so every stack of this item renders with the same
        // model and texture.
        consumer.accept(GearClientExtensions.geoItem(() -> this.model, () -> this.texture));
    }
}
