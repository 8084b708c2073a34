// Stand-in for Minecraft's NumericTag (the game isn't available here): one class for byte/short/int/long/float/double tags, plain working behaviour.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/** An immutable number tag; the type id says which kind of number. */
public class NumericTag implements Tag {
    private final byte id;
    private final Number value;

    NumericTag(byte id, Number value) {
        this.id = id;
        this.value = value;
    }

    /**
     * The game has a subclass for each kind: ByteTag, ShortTag, IntTag, LongTag, FloatTag and
     * DoubleTag. Here only floats get their own class, and the other kinds stay NumericTag, told
     * apart by id.
     */
    static NumericTag of(byte id, Number value) {
        return id == TAG_FLOAT ? FloatTag.valueOf(value.floatValue()) : new NumericTag(id, value);
    }

    /** The tag type that keeps this kind of number. */
    static NumericTag valueOf(Number n) {
        byte id = n instanceof Byte ? TAG_BYTE : n instanceof Short ? TAG_SHORT : n instanceof Integer ? TAG_INT
                : n instanceof Long ? TAG_LONG : n instanceof Float ? TAG_FLOAT : n instanceof Double ? TAG_DOUBLE
                : n.doubleValue() == n.longValue() ? TAG_INT : TAG_DOUBLE;
        return of(id, id == TAG_INT ? (Number) n.intValue() : id == TAG_DOUBLE ? (Number) n.doubleValue() : n);
    }

    @Override
    public byte getId() {
        return id;
    }

    @Override
    public Tag copy() {
        return this;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        switch (id) {
            case TAG_BYTE -> out.writeByte(value.byteValue());
            case TAG_SHORT -> out.writeShort(value.shortValue());
            case TAG_INT -> out.writeInt(value.intValue());
            case TAG_LONG -> out.writeLong(value.longValue());
            case TAG_FLOAT -> out.writeFloat(value.floatValue());
            default -> out.writeDouble(value.doubleValue());
        }
    }

    public Number getAsNumber() {
        return value;
    }

    public byte getAsByte() {
        return value.byteValue();
    }

    public int getAsInt() {
        return value.intValue();
    }

    public float getAsFloat() {
        return value.floatValue();
    }

    @Override
    public String getAsString() {
        // The game adds the SNBT type suffix here, as in 1b, 3L or 2.5f. This stub gives only the
        // bare number.
        return value.toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NumericTag n && n.id == id && n.value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode() * 31 + id;
    }

    @Override
    public String toString() {
        return getAsString();
    }
}
