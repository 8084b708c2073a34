// Stand-in for Minecraft's Holder (the game isn't available here): only the members FracturePoint and the other stand-ins use, plain working behaviour.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

/** A reference to a value, usually a registry entry. Compare holders by value(), not identity. */
public interface Holder<T> {
    T value();

    Optional<ResourceKey<T>> unwrapKey();

    /** Whether the value is in that tag of its built-in registry. */
    @SuppressWarnings("unchecked")
    default boolean is(TagKey<T> tag) {
        Registry<T> registry = (Registry<T>) BuiltInRegistries.REGISTRY.get(tag.registry().location());
        return registry != null && registry.getTag(tag).map(members -> members.stream().anyMatch(h -> h.value() == value())).orElse(false);
    }

    static <T> Holder<T> direct(T value) {
        return new Direct<>(value);
    }

    /** A value with no registry id. */
    record Direct<T>(T value) implements Holder<T> {
        @Override
        public Optional<ResourceKey<T>> unwrapKey() {
            return Optional.empty();
        }
    }

    /** A registered value with its key; one per registry entry. */
    class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;

        Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        public ResourceKey<T> key() {
            return key;
        }

        @Override
        public T value() {
            return value;
        }

        @Override
        public Optional<ResourceKey<T>> unwrapKey() {
            return Optional.of(key);
        }

        @Override
        public String toString() {
            return "Reference{" + key + "=" + value + "}";
        }
    }
}
