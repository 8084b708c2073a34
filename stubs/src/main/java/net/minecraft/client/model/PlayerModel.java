// Stand-in for Minecraft's PlayerModel (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.client.model;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

/** The player model: the biped plus the outer skin layer (jacket, sleeves, pants) following their limbs. */
public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {
    public final ModelPart jacket = new ModelPart(0, 0, 0).addBox(16, 32, -4, 0, -2, 8, 12, 4, 0.25f);
    public final ModelPart leftSleeve;
    public final ModelPart rightSleeve;
    public final ModelPart leftPants = new ModelPart(1.9f, 12, 0).addBox(0, 48, -2, 0, -2, 4, 12, 4, 0.25f);
    public final ModelPart rightPants = new ModelPart(-1.9f, 12, 0).addBox(0, 32, -2, 0, -2, 4, 12, 4, 0.25f);

    /**
     * Minecraft's PlayerModel is built from a baked root part along with slim, while this stub
     * takes only slim and builds every box itself.
     */
    public PlayerModel(boolean slim) {
        super(slim);
        float w = slim ? 3 : 4;
        rightSleeve = new ModelPart(-5, slim ? 2.5f : 2, 0).addBox(40, 32, 1 - w, -2, -2, w, 12, 4, 0.25f);
        leftSleeve = new ModelPart(5, slim ? 2.5f : 2, 0).addBox(48, 48, -1, -2, -2, w, 12, 4, 0.25f);
    }

    @Override
    protected List<ModelPart> parts() {
        List<ModelPart> parts = new ArrayList<>(super.parts());
        parts.addAll(List.of(jacket, leftSleeve, rightSleeve, leftPants, rightPants));
        return parts;
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        super.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        jacket.copyFrom(body);
        leftSleeve.copyFrom(leftArm);
        rightSleeve.copyFrom(rightArm);
        leftPants.copyFrom(leftLeg);
        rightPants.copyFrom(rightLeg);
    }
}
