// Stand-in for Minecraft's ArmorMaterials (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.world.item;

import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.crafting.Ingredient;

/** The vanilla armour materials the vanilla items here need, registered as minecraft:&lt;id&gt;. */
public final class ArmorMaterials {
    public static final Holder<ArmorMaterial> IRON = register("iron", new ArmorMaterial(
            Map.of(ArmorItem.Type.HELMET, 2, ArmorItem.Type.CHESTPLATE, 6, ArmorItem.Type.LEGGINGS, 5, ArmorItem.Type.BOOTS, 2),
            9, SoundEvents.ARMOR_EQUIP_GENERIC, () -> Ingredient.EMPTY,
            List.of(new ArmorMaterial.Layer(ResourceLocation.withDefaultNamespace("iron"))), 0, 0));

    private static Holder<ArmorMaterial> register(String id, ArmorMaterial material) {
        Registry.register(BuiltInRegistries.ARMOR_MATERIAL, ResourceLocation.withDefaultNamespace(id), material);
        return BuiltInRegistries.ARMOR_MATERIAL.wrapAsHolder(material);
    }
}
