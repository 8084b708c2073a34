// Stand-in for Minecraft's NbtOps (the game isn't available here): codec access to NBT, plain working behaviour.
package net.minecraft.nbt;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.IntStream;
import java.util.stream.Stream;

/** Codec access to NBT tags. */
public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {
    }

    /** An empty compound stands for "nothing" here. */
    @Override
    public Tag empty() {
        // Gives an empty compound tag; the game's NbtOps gives the end tag for empty.
        return new CompoundTag();
    }

    @Override
    public Tag createString(String value) {
        return StringTag.valueOf(value);
    }

    @Override
    public Tag createNumeric(Number value) {
        // Keeps the number's own tag type (an Integer becomes an int tag, for example); the game's
        // NbtOps always makes a double tag here.
        return NumericTag.valueOf(value);
    }

    @Override
    public Tag createBoolean(boolean value) {
        return NumericTag.of(Tag.TAG_BYTE, (byte) (value ? 1 : 0));
    }

    @Override
    public Tag createList(Stream<Tag> values) {
        ListTag list = new ListTag();
        values.forEach(list::add);
        return list;
    }

    @Override
    public Tag createMap(Map<String, Tag> map) {
        CompoundTag tag = new CompoundTag();
        map.forEach(tag::put);
        return tag;
    }

    @Override
    public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag s ? DataResult.success(s.getAsString()) : DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public DataResult<Number> getNumberValue(Tag input) {
        return input instanceof NumericTag n ? DataResult.success(n.getAsNumber()) : DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public DataResult<Boolean> getBooleanValue(Tag input) {
        return input instanceof NumericTag n ? DataResult.success(n.getAsByte() != 0) : DataResult.error(() -> "Not a boolean: " + input);
    }

    @Override
    public DataResult<Stream<Tag>> getStream(Tag input) {
        if (input instanceof ListTag l) return DataResult.success(l.stream());
        if (input instanceof ByteArrayTag b) {
            byte[] a = b.getAsByteArray();
            return DataResult.success(IntStream.range(0, a.length).mapToObj(i -> NumericTag.of(Tag.TAG_BYTE, a[i])));
        }
        return DataResult.error(() -> "Not a list: " + input);
    }

    @Override
    public DataResult<Map<String, Tag>> getMap(Tag input) {
        if (!(input instanceof CompoundTag c)) return DataResult.error(() -> "Not a map: " + input);
        Map<String, Tag> map = new LinkedHashMap<>();
        for (String key : c.getAllKeys()) map.put(key, c.get(key));
        return DataResult.success(map);
    }
}
