// Stand-in for Minecraft's Biome (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.world.level.biome;

import net.minecraft.core.BlockPos;

/** A biome's climate: whether anything falls from the sky, and how warm it is. */
public class Biome {
    /** Temperate grassland, the biome of the stand-in's flat worlds. */
    public static final Biome PLAINS = new Biome(true, 0.8f);

    private final boolean hasPrecipitation;
    private final float baseTemperature;

    public Biome(boolean hasPrecipitation, float baseTemperature) {
        this.hasPrecipitation = hasPrecipitation;
        this.baseTemperature = baseTemperature;
    }

    public float getBaseTemperature() {
        return baseTemperature;
    }

    /** Snow where it is cold, rain elsewhere, nothing in dry biomes. */
    public Precipitation getPrecipitationAt(BlockPos pos) {
        if (!hasPrecipitation) return Precipitation.NONE;
        return baseTemperature < 0.15f ? Precipitation.SNOW : Precipitation.RAIN;
    }

    /** What falls when it rains. */
    public enum Precipitation {
        NONE, RAIN, SNOW
    }
}
