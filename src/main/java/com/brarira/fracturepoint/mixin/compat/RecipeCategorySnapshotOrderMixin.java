/*
 * Runs after each Snapshot constructor returns: the hook reads the comparator JEI stored, then
 * replaces it with one keyed first on a 0 or 1 group and falling back to JEI's comparator only on
 * ties, so each group keeps JEI's relative order.
 */
package com.brarira.fracturepoint.mixin.compat;

import java.util.Comparator;

import mezz.jei.api.recipe.RecipeType;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Puts FracturePoint's recipe categories first by wrapping the comparator of
 * JEI's {@code RecipeCategorySortingConfig$Snapshot}; JEI's own order applies
 * within each group.
 */
@Mixin(targets = "mezz.jei.library.config.RecipeCategorySortingConfig$Snapshot", remap = false)
public class RecipeCategorySnapshotOrderMixin {

    @Shadow @Final @Mutable
    private Comparator<RecipeType<?>> comparator;

    @Inject(method = "<init>", at = @At("RETURN"), require = 0, remap = false)
    private void fracturepoint$sortOurCategoriesFirst(CallbackInfo ci) {
        Comparator<RecipeType<?>> jeiOrder = this.comparator;
        // Example: a fracturepoint type keys 0 and a minecraft type keys 1, so ours comes first;
        // two fracturepoint types tie and fall to jeiOrder.
        this.comparator = Comparator
                .<RecipeType<?>>comparingInt(type -> fracturepoint$isOurs(type) ? 0 : 1)
                .thenComparing(jeiOrder);
    }

    @Unique
    private static boolean fracturepoint$isOurs(RecipeType<?> type) {
        return "fracturepoint".equals(type.getUid().getNamespace());
    }
}
