// Stand-in for NeoForge's Tags (NeoForge isn't available here): the common c: tags FracturePoint names.
package net.neoforged.neoforge.common;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;

/** Common tags shared between mods. */
public final class Tags {
    /** Biome tags. */
    public static final class Biomes {
        public static final TagKey<Biome> IS_WET = tag("is_wet");
        public static final TagKey<Biome> IS_SANDY = tag("is_sandy");

        private static TagKey<Biome> tag(String path) {
            return TagKey.create(Registries.BIOME, ResourceLocation.fromNamespaceAndPath("c", path));
        }
    }
}
