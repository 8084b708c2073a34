// Stand-in for NeoForge's DeferredRegister (NeoForge isn't available here): queued entries created during their RegisterEvent.
package net.neoforged.neoforge.registries;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;

/** Entries of one registry in one namespace, created in registration order when the registry fills. */
public class DeferredRegister<T> {
    private final ResourceKey<? extends Registry<T>> registryKey;
    private final String namespace;
    private final Map<DeferredHolder<T, ? extends T>, Function<ResourceLocation, ? extends T>> entries =
            new LinkedHashMap<>();

    protected DeferredRegister(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        this.registryKey = registryKey;
        this.namespace = namespace;
    }

    public static <T> DeferredRegister<T> create(Registry<T> registry, String namespace) {
        return new DeferredRegister<>(registry.key(), namespace);
    }

    public static DataComponents createDataComponents(ResourceKey<Registry<DataComponentType<?>>> registryKey,
                                                      String namespace) {
        return new DataComponents(registryKey, namespace);
    }

    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> supplier) {
        return register(name, id -> supplier.get());
    }

    public <I extends T> DeferredHolder<T, I> register(String name, Function<ResourceLocation, ? extends I> factory) {
        DeferredHolder<T, I> holder = DeferredHolder.create(registryKey, ResourceLocation.fromNamespaceAndPath(namespace, name));
        // NeoForge also throws IllegalStateException for entries added after the RegisterEvent
        // fired, but this stub accepts them.
        if (entries.containsKey(holder)) throw new IllegalArgumentException("Duplicate registration " + name);
        entries.put(holder, factory);
        return holder;
    }

    /** Hooks this register to the mod bus so its entries are made during their registry's event. */
    public void register(IEventBus bus) {
        // NeoForge throws IllegalStateException when a register is hooked to a second bus, but
        // this stub adds another listener.
        bus.addListener(RegisterEvent.class, this::addEntries);
    }

    public Collection<DeferredHolder<T, ? extends T>> getEntries() {
        // A snapshot, unlike NeoForge's live unmodifiable view, so later registrations don't
        // appear in it.
        return Collections.unmodifiableCollection(new ArrayList<>(entries.keySet()));
    }

    @SuppressWarnings("unchecked")
    private void addEntries(RegisterEvent event) {
        if (!event.getRegistryKey().equals(registryKey)) return;
        Registry<T> registry = (Registry<T>) event.getRegistry();
        entries.forEach((holder, factory) -> {
            T value = factory.apply(holder.getId());
            Registry.register(registry, holder.getId(), value);
            ((DeferredHolder<T, T>) holder).bind(value);
        });
    }

    /** A register of data component types. */
    public static class DataComponents extends DeferredRegister<DataComponentType<?>> {
        protected DataComponents(ResourceKey<? extends Registry<DataComponentType<?>>> registryKey, String namespace) {
            super(registryKey, namespace);
        }

        public <D> DeferredHolder<DataComponentType<?>, DataComponentType<D>> registerComponentType(
                String name, UnaryOperator<DataComponentType.Builder<D>> builder) {
            return register(name, () -> builder.apply(DataComponentType.builder()).build());
        }
    }
}
