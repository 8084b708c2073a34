// Stand-in for Curios' SlotContext (Curios isn't available here): only the members FracturePoint uses, plain working behaviour.
package top.theillusivec4.curios.api;

import net.minecraft.world.entity.LivingEntity;

/** Which Curios slot a stack is in: the slot type's id, the wearer and the index within the type. */
public record SlotContext(String identifier, LivingEntity entity, int index) {
}
