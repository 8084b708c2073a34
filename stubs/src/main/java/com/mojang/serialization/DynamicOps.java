// Stand-in for DataFixerUpper's DynamicOps (the library isn't available here): a smaller shape (maps keyed by String) used by the codecs here.
package com.mojang.serialization;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

/** Reads and builds values of one data format (JSON, NBT). */
public interface DynamicOps<T> {
    T empty();

    T createString(String value);

    T createNumeric(Number value);

    T createBoolean(boolean value);

    T createList(Stream<T> values);

    T createMap(Map<String, T> map);

    DataResult<String> getStringValue(T input);

    DataResult<Number> getNumberValue(T input);

    DataResult<Boolean> getBooleanValue(T input);

    DataResult<Stream<T>> getStream(T input);

    /** The entries of a map value, in order. */
    DataResult<Map<String, T>> getMap(T input);

    /** Copies a value of this format into another format. */
    default <U> U convertTo(DynamicOps<U> out, T input) {
        DataResult<Map<String, T>> map = getMap(input);
        if (map.isSuccess()) {
            Map<String, U> copy = new LinkedHashMap<>();
            map.getOrThrow().forEach((k, v) -> copy.put(k, convertTo(out, v)));
            return out.createMap(copy);
        }
        DataResult<Stream<T>> list = getStream(input);
        if (list.isSuccess()) return out.createList(list.getOrThrow().map(v -> convertTo(out, v)));
        DataResult<String> string = getStringValue(input);
        if (string.isSuccess()) return out.createString(string.getOrThrow());
        DataResult<Number> number = getNumberValue(input);
        if (number.isSuccess()) return out.createNumeric(number.getOrThrow());
        DataResult<Boolean> bool = getBooleanValue(input);
        if (bool.isSuccess()) return out.createBoolean(bool.getOrThrow());
        return out.empty();
    }
}
