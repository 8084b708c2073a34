// Stand-in for Minecraft's NBT Tag (the game isn't available here): only the members FracturePoint and the other stand-ins use, plain working behaviour.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/** One NBT value. */
public interface Tag {
    byte TAG_END = 0;
    byte TAG_BYTE = 1;
    byte TAG_SHORT = 2;
    byte TAG_INT = 3;
    byte TAG_LONG = 4;
    byte TAG_FLOAT = 5;
    byte TAG_DOUBLE = 6;
    byte TAG_BYTE_ARRAY = 7;
    byte TAG_STRING = 8;
    byte TAG_LIST = 9;
    byte TAG_COMPOUND = 10;
    int TAG_ANY_NUMERIC = 99;

    byte getId();

    /** A deep copy (immutable tags return themselves). */
    Tag copy();

    /** Writes the payload in the binary NBT layout. */
    void write(DataOutput out) throws IOException;

    String getAsString();

    /** Reads a payload of the given type. */
    static Tag read(byte id, DataInput in) throws IOException {
        switch (id) {
            case TAG_BYTE: return NumericTag.of(id, in.readByte());
            case TAG_SHORT: return NumericTag.of(id, in.readShort());
            case TAG_INT: return NumericTag.of(id, in.readInt());
            case TAG_LONG: return NumericTag.of(id, in.readLong());
            case TAG_FLOAT: return NumericTag.of(id, in.readFloat());
            case TAG_DOUBLE: return NumericTag.of(id, in.readDouble());
            case TAG_STRING: return StringTag.valueOf(in.readUTF());
            case TAG_BYTE_ARRAY: {
                byte[] bytes = new byte[in.readInt()];
                in.readFully(bytes);
                return new ByteArrayTag(bytes);
            }
            case TAG_LIST: {
                byte type = in.readByte();
                ListTag list = new ListTag();
                for (int i = in.readInt(); i > 0; i--) list.add(read(type, in));
                return list;
            }
            case TAG_COMPOUND: {
                CompoundTag tag = new CompoundTag();
                for (byte type = in.readByte(); type != TAG_END; type = in.readByte()) {
                    String key = in.readUTF();
                    tag.put(key, read(type, in));
                }
                return tag;
            }
            default: throw new IOException("Unknown NBT tag type " + id);
        }
    }
}
