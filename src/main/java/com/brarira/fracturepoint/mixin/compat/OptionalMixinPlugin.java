package com.brarira.fracturepoint.mixin.compat;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.neoforged.fml.loading.LoadingModList;

import org.apache.maven.artifact.versioning.DefaultArtifactVersion;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;
import org.spongepowered.asm.service.MixinService;

/**
 * Applies the compatibility mixins only when their host mod is loaded, and for
 * TACZ and JEI only when the installed version has the shape the mixin targets.
 * A mismatch leaves the mod working, just without that one bridge.
 */
public class OptionalMixinPlugin implements IMixinConfigPlugin {

    private static final Logger LOGGER = LoggerFactory.getLogger("FracturePoint");

    /** Host mod required by each mixin, keyed by the mixin's simple name. */
    private static final Map<String, String> REQUIRED_MOD = Map.ofEntries(
            Map.entry("SuperbWarfareVehicleThermalMixin", "superbwarfare"),
            Map.entry("RagdollifiedThermalMixin", "ragdollified"),
            Map.entry("FootprintParticleThermalMixin", "footprintparticle"),
            Map.entry("TaczGunItemMixin", "tacz"),
            Map.entry("TaczScriptApiMixin", "tacz"),
            Map.entry("TaczStateMachineMixin", "tacz"),
            Map.entry("TaczHudMixin", "tacz"),
            Map.entry("TaczShieldCantMixin", "tacz"),
            Map.entry("TaczShieldHandMixin", "tacz"),
            Map.entry("TaczShieldRecoilMixin", "tacz"),
            Map.entry("TaczHudLegacyMixin", "tacz"),
            Map.entry("TaczHudAccessor", "tacz"),
            Map.entry("RecipeCategoryOrderMixin", "jei"),
            Map.entry("RecipeCategorySnapshotOrderMixin", "jei")
    );

    @Override
    public void onLoad(String mixinPackage) {
    }

    @Override
    public String getRefMapperConfig() {
        return null;
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        // Mixins are keyed by simple name, so two mixins with the same simple name share one
        // entry.
        String simpleName = mixinClassName.substring(mixinClassName.lastIndexOf('.') + 1);
        String required = REQUIRED_MOD.get(simpleName);
        // A mixin missing from REQUIRED_MOD never applies, so each new compat mixin must be added
        // to the map.
        if (required == null || !isLoaded(required)) {
            return false;
        }
        if (simpleName.equals("TaczHudMixin")) {
            // On TACZ below 1.2.0 the legacy HUD mixins are used instead.
            return taczAtLeast120();
        }
        // These are the exact inverse of TaczHudMixin, so exactly one HUD path applies for any
        // installed TACZ.
        if (simpleName.equals("TaczHudLegacyMixin") || simpleName.equals("TaczHudAccessor")) {
            return !taczAtLeast120();
        }
        if (simpleName.startsWith("RecipeCategory")) {
            // The category order mixins are skipped when EMI is present, and otherwise
            // applied only if the targeted JEI class has the expected shape.
            if (isLoaded("emi")) {
                return false;
            }
            return jeiShapeMatches(simpleName, targetClassName);
        }
        return true;
    }

    /**
     * Whether the targeted JEI class carries what the mixin relies on: the
     * {@code comparator} field for the Snapshot mixin, or a constructor call to
     * {@code RecipeCategorySortingConfig.getComparator} for the order mixin.
     * Logs a warning when neither JEI shape is recognized.
     */
    private static boolean jeiShapeMatches(String simpleName, String targetClassName) {
        boolean ok;
        try {
            // The target is read as bytecode through Mixin's provider, without loading the class.
            ClassNode node = MixinService.getService().getBytecodeProvider().getClassNode(targetClassName);
            if (simpleName.equals("RecipeCategoryOrderMixin")) {
                ok = callsLegacyComparator(node);
            } else {
                ok = node.fields.stream().anyMatch(f ->
                        f.name.equals("comparator") && f.desc.equals("Ljava/util/Comparator;"));
            }
        } catch (Throwable t) {
            // Any failure to read or inspect the class counts as a mismatch, so the mixin is
            // skipped instead of stopping the load.
            ok = false;
        }
        // Warns only from the Snapshot check, and only when the legacy order mixin's shape is
        // absent too. An install that matches the legacy shape stays silent.
        if (!ok && simpleName.equals("RecipeCategorySnapshotOrderMixin") && !legacyJei()) {
            LOGGER.warn("Unrecognized JEI version; FracturePoint recipe categories keep JEI's default order");
        }
        return ok;
    }

    /** Whether a constructor of the class calls {@code RecipeCategorySortingConfig.getComparator}. */
    private static boolean callsLegacyComparator(ClassNode node) {
        for (MethodNode m : node.methods) {
            // Only constructors are scanned; a call in any other method doesn't count.
            if (!m.name.equals("<init>")) {
                continue;
            }
            for (AbstractInsnNode insn : m.instructions) {
                if (insn instanceof MethodInsnNode call
                        && call.name.equals("getComparator")
                        && call.owner.equals("mezz/jei/library/config/RecipeCategorySortingConfig")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether the installed JEI's {@code RecipeManagerInternal} uses the legacy comparator. */
    private static boolean legacyJei() {
        try {
            return callsLegacyComparator(MixinService.getService().getBytecodeProvider()
                    .getClassNode("mezz.jei.library.recipes.RecipeManagerInternal"));
        } catch (Throwable t) {
            return false;
        }
    }

    private static boolean taczAtLeast120() {
        // The version of the first mod in TACZ's file decides. A missing file or an empty mod list
        // counts as below 1.2.0, which selects the legacy HUD mixins.
        var file = LoadingModList.get().getModFileById("tacz");
        if (file == null || file.getMods().isEmpty()) {
            return false;
        }
        // For example, 1.1.4 compares below 1.2.0, and 1.2.0 itself counts as new.
        return file.getMods().get(0).getVersion()
                .compareTo(new DefaultArtifactVersion("1.2.0")) >= 0;
    }

    private static boolean isLoaded(String modId) {
        // Checks the loading mod list, which is available before any mod class loads.
        return LoadingModList.get().getModFileById(modId) != null;
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
    }

    @Override
    public List<String> getMixins() {
        return null;
    }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }

    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }
}
