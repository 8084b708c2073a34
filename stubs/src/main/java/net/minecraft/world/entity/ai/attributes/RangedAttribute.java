// Stand-in for Minecraft's RangedAttribute (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.world.entity.ai.attributes;

/** An attribute whose value is clamped to [min, max]. */
public class RangedAttribute extends Attribute {
    private final double minValue;
    private final double maxValue;

    public RangedAttribute(String descriptionId, double defaultValue, double min, double max) {
        super(descriptionId, defaultValue);
        this.minValue = min;
        this.maxValue = max;
    }

    @Override
    public double sanitizeValue(double value) {
        return Double.isNaN(value) ? minValue : Math.max(minValue, Math.min(maxValue, value));
    }
}
