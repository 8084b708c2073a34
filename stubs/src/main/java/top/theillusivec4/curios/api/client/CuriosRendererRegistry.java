// Stand-in for Curios' CuriosRendererRegistry (Curios isn't available here): only the members FracturePoint uses, plain working behaviour.
package top.theillusivec4.curios.api.client;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.world.item.Item;

/** The curio renderer of each item; a renderer is made from its supplier on first use. */
public final class CuriosRendererRegistry {
    private static final Map<Item, Supplier<ICurioRenderer>> SUPPLIERS = new ConcurrentHashMap<>();
    private static final Map<Item, ICurioRenderer> RENDERERS = new ConcurrentHashMap<>();

    public static void register(Item item, Supplier<ICurioRenderer> renderer) {
        SUPPLIERS.put(item, renderer);
        RENDERERS.remove(item);
    }

    public static Optional<ICurioRenderer> getRenderer(Item item) {
        Supplier<ICurioRenderer> supplier = SUPPLIERS.get(item);
        return supplier == null ? Optional.empty() : Optional.of(RENDERERS.computeIfAbsent(item, i -> supplier.get()));
    }
}
