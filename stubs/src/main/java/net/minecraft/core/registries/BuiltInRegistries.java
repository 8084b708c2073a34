// Stand-in for Minecraft's BuiltInRegistries (the game isn't available here): the registries FracturePoint and the other stand-ins use.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * The built-in registries. They start empty: the vanilla classes (Items, Blocks, SoundEvents ...)
 * register their objects when Bootstrap loads them, so nothing here loads those classes.
 */
public final class BuiltInRegistries {
    /** Every registry below, keyed by its registry key's location. */
    public static final Registry<Registry<?>> REGISTRY =
            new Registry<>(ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("root")));
    /**
     * In the game ITEM, BLOCK, ENTITY_TYPE and FLUID are typed DefaultedRegistry. Here they are
     * plain Registry fields given a default id. The game's many other built-in registries, such as
     * game events and villager professions, do not exist here.
     */
    public static final Registry<Item> ITEM = make(Registries.ITEM, "air");
    public static final Registry<Block> BLOCK = make(Registries.BLOCK, "air");
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = make(Registries.BLOCK_ENTITY_TYPE);
    public static final Registry<MenuType<?>> MENU = make(Registries.MENU);
    public static final Registry<RecipeType<?>> RECIPE_TYPE = make(Registries.RECIPE_TYPE);
    public static final Registry<RecipeSerializer<?>> RECIPE_SERIALIZER = make(Registries.RECIPE_SERIALIZER);
    public static final Registry<SoundEvent> SOUND_EVENT = make(Registries.SOUND_EVENT);
    public static final Registry<MobEffect> MOB_EFFECT = make(Registries.MOB_EFFECT);
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = make(Registries.DATA_COMPONENT_TYPE);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = make(Registries.CREATIVE_MODE_TAB);
    public static final Registry<Attribute> ATTRIBUTE = make(Registries.ATTRIBUTE);
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = make(Registries.PARTICLE_TYPE);
    public static final Registry<EntityType<?>> ENTITY_TYPE = make(Registries.ENTITY_TYPE, "pig");
    public static final Registry<Fluid> FLUID = make(Registries.FLUID, "empty");
    public static final Registry<ArmorMaterial> ARMOR_MATERIAL = make(Registries.ARMOR_MATERIAL);

    private static <T> Registry<T> make(ResourceKey<Registry<T>> key) {
        return Registry.register(REGISTRY, key.location(), new Registry<>(key));
    }

    private static <T> Registry<T> make(ResourceKey<Registry<T>> key, String defaultId) {
        return Registry.register(REGISTRY, key.location(), new Registry<>(key, ResourceLocation.withDefaultNamespace(defaultId)));
    }
}
