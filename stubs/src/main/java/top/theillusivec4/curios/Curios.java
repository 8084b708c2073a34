// Stand-in for Curios' mod class (Curios isn't available here): equipping curios by use.
package top.theillusivec4.curios;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurio;
import top.theillusivec4.curios.api.type.capability.ICurioItem;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

/** Curios: reads the slot types when a server starts; using a curio item puts it in the first free slot that accepts it. */
@Mod("curios")
public final class Curios {
    public Curios() {
        NeoForge.EVENT_BUS.addListener(PlayerInteractEvent.RightClickItem.class, Curios::equipFromUse);
        // Slot types are read once per server start in this stub, so a reload leaves them
        // unchanged; Curios itself rebuilds its slot types from its slot data files on every data
        // reload.
        NeoForge.EVENT_BUS.addListener(ServerStartingEvent.class,
                event -> CuriosApi.loadSlots(event.getServer().getResourceManager()));
    }

    private static void equipFromUse(PlayerInteractEvent.RightClickItem event) {
        Player player = event.getEntity();
        ItemStack held = event.getItemStack();
        ICurioItem curio = held.isEmpty() ? null : CuriosApi.getCurio(held.getItem());
        if (curio == null) return;
        CuriosApi.getCuriosInventory(player).ifPresent(inventory -> {
            for (var handler : inventory.getCurios().values()) {
                IDynamicStackHandler stacks = handler.getStacks();
                for (int i = 0; i < stacks.getSlots(); i++) {
                    SlotContext context = stacks.context(i);
                    if (!stacks.getStackInSlot(i).isEmpty() || !stacks.isItemValid(i, held)
                            || !curio.canEquipFromUse(context, held)) continue;
                    stacks.setStackInSlot(i, held.copyWithCount(1));
                    if (!player.level().isClientSide()) {
                        ICurio.SoundInfo sound = curio.getEquipSound(context, held);
                        player.playSound(sound.soundEvent(), sound.volume(), sound.pitch());
                    }
                    if (!player.hasInfiniteMaterials()) held.shrink(1);
                    event.setCanceled(true);
                    event.setCancellationResult(InteractionResult.sidedSuccess(player.level().isClientSide()));
                    return;
                }
            }
        });
    }
}
