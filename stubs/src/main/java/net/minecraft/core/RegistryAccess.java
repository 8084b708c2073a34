// Stand-in for Minecraft's RegistryAccess (the game isn't available here): only the members FracturePoint and the other stand-ins use, plain working behaviour.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;

/** Access to registries by their key; here always the built-in ones. */
public interface RegistryAccess extends HolderLookup.Provider {
    <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key);

    /** Access over a registry of registries (BuiltInRegistries.REGISTRY). */
    static RegistryAccess fromRegistryOfRegistries(Registry<? extends Registry<?>> registries) {
        return new RegistryAccess() {
            @Override
            @SuppressWarnings("unchecked")
            public <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) {
                return Optional.ofNullable((Registry<E>) registries.get(key.location()));
            }
        };
    }
}
