// Stand-in for Curios' render layer (Curios isn't available here): draws worn curios through their registered renderers.
package top.theillusivec4.curios.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.client.CuriosRendererRegistry;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

/** Calls the registered curio renderer for every non-empty Curios slot of the entity. */
public class CuriosLayer<T extends LivingEntity, M extends EntityModel<T>> extends RenderLayer<T, M> {
    private final RenderLayerParent<T, M> parent;

    public CuriosLayer(RenderLayerParent<T, M> parent) {
        super(parent);
        this.parent = parent;
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffers, int light, T entity, float limbSwing,
                       float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        CuriosApi.getCuriosInventory(entity).ifPresent(inventory -> inventory.getCurios().values().forEach(handler -> {
            IDynamicStackHandler stacks = handler.getStacks();
            for (int i = 0; i < stacks.getSlots(); i++) {
                ItemStack stack = stacks.getStackInSlot(i);
                // This stub draws every non-empty slot and has no cosmetic stacks; Curios itself
                // also checks each slot's render toggle before calling a renderer.
                if (stack.isEmpty()) continue;
                int slot = i;
                CuriosRendererRegistry.getRenderer(stack.getItem()).ifPresent(renderer -> {
                    poseStack.pushPose();
                    renderer.render(stack, stacks.context(slot), poseStack, parent, buffers, light, limbSwing,
                            limbSwingAmount, partialTick, ageInTicks, netHeadYaw, headPitch);
                    poseStack.popPose();
                });
            }
        }));
    }
}
