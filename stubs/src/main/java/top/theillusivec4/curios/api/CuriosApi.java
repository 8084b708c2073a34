// Stand-in for Curios' CuriosApi (Curios isn't available here): only the members FracturePoint uses, plain working behaviour.
package top.theillusivec4.curios.api;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;

import top.theillusivec4.curios.api.type.capability.ICurioItem;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

/**
 * Curios' entry points. Slot types are the ids of the {@code curios:<id>} item tags in the server's
 * data packs (one slot each); players have a Curios inventory, other entities none.
 */
public final class CuriosApi {
    private static final Map<Item, ICurioItem> CURIOS = new ConcurrentHashMap<>();
    private static final Map<LivingEntity, ICuriosItemHandler> INVENTORIES = new WeakHashMap<>();
    private static volatile List<String> slotIds = List.of();

    public static void registerCurio(Item item, ICurioItem curio) {
        CURIOS.put(item, curio);
    }

    /** The curio registered for an item, or null. */
    public static ICurioItem getCurio(Item item) {
        return CURIOS.get(item);
    }

    public static synchronized Optional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        if (!(entity instanceof Player)) return Optional.empty();
        return Optional.of(INVENTORIES.computeIfAbsent(entity, ICuriosItemHandler::new));
    }

    /** The slot type ids, sorted. */
    public static List<String> getSlotIds() {
        return slotIds;
    }

    /** Reads the slot types from the data packs' item tag files {@code data/curios/tags/item/<id>.json}. */
    public static void loadSlots(ResourceManager resources) {
        String dir = "tags/item/";
        slotIds = resources.listResources("tags/item", id -> id.getNamespace().equals("curios")).keySet().stream()
                .map(id -> id.getPath().substring(dir.length()))
                .filter(name -> name.endsWith(".json") && name.indexOf('/') < 0)
                .map(name -> name.substring(0, name.length() - 5)).sorted().toList();
    }
}
