// Stand-in for Minecraft's FloatTag (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.nbt;

/** A float tag. */
public class FloatTag extends NumericTag {
    private FloatTag(float value) {
        super(TAG_FLOAT, value);
    }

    public static FloatTag valueOf(float value) {
        return new FloatTag(value);
    }
}
