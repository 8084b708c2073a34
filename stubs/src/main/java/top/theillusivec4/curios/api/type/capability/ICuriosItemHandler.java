// Stand-in for Curios' ICuriosItemHandler (Curios isn't available here): only the members FracturePoint uses, plain working behaviour.
package top.theillusivec4.curios.api.type.capability;

import java.util.Map;
import java.util.TreeMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

/** A wearer's Curios inventory: one slot for every slot type the data packs define, by id. */
public final class ICuriosItemHandler {
    private final LivingEntity wearer;
    private final Map<String, ICurioStacksHandler> curios = new TreeMap<>();

    public ICuriosItemHandler(LivingEntity wearer) {
        this.wearer = wearer;
    }

    /** The slot types by id; types defined since the last call (data packs load later) are added. */
    public Map<String, ICurioStacksHandler> getCurios() {
        for (String id : CuriosApi.getSlotIds()) {
            curios.computeIfAbsent(id, i -> new ICurioStacksHandler(new IDynamicStackHandler(wearer, i, 1)));
        }
        return curios;
    }

    /** Puts a stack in a slot without checks; an unknown slot type or index does nothing. */
    public void setEquippedCurio(String identifier, int index, ItemStack stack) {
        ICurioStacksHandler handler = getCurios().get(identifier);
        if (handler != null && index >= 0 && index < handler.getSlots()) handler.getStacks().setStackInSlot(index, stack);
    }
}
