// Stand-in for Minecraft's Attribute (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.world.entity.ai.attributes;

/** A numeric property of living entities (health, speed, armor...), with a default value. */
public class Attribute {
    private final double defaultValue;

    protected Attribute(String descriptionId, double defaultValue) {
        this.defaultValue = defaultValue;
    }

    public double getDefaultValue() {
        return defaultValue;
    }

    /** Brings a computed value into the attribute's allowed range. */
    public double sanitizeValue(double value) {
        return value;
    }
}
