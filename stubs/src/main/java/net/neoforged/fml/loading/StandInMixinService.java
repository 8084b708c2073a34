// Stand-in for the loader's Mixin service (ModLauncher isn't available here): the real Mixin library runs on it, but nothing is woven.
package net.neoforged.fml.loading;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.neoforged.api.distmarker.Dist;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinServiceAbstract;

/**
 * The Mixin service the host installs ({@code -Dmixin.service}): it reads classes from the class
 * path as ASM nodes without loading them. {@link #select(Dist)} picks, as Mixin does at start, the
 * mixins of the mods' configs that apply on a side, asking each config's plugin.
 */
public final class StandInMixinService extends MixinServiceAbstract implements IClassBytecodeProvider {
    private static final StandInMixinService SERVICE = new StandInMixinService();
    private static final Pattern CONFIG = Pattern.compile("\\[\\[mixins]]\\s*config\\s*=\\s*\"([^\"]+)\"");

    /** Installs the service and logs the mixins that apply on the side. */
    static void boot(Dist dist) {
        System.setProperty("mixin.service", StandInMixinService.class.getName());
        System.out.println("Mixins that apply (not woven here): "
                + select(dist).stream().map(name -> name.substring(name.lastIndexOf('.') + 1)).toList());
    }

    /**
     * The mixin class names that apply on a side: of each {@code [[mixins]]} config named in a
     * META-INF/neoforge.mods.toml, the "mixins" list and the "client" or "server" list, each
     * mixin kept when its config's plugin (if any) accepts it for one of its targets.
     */
    public static List<String> select(Dist dist) {
        List<String> applied = new ArrayList<>();
        try {
            var tomls = StandInMixinService.class.getClassLoader().getResources("META-INF/neoforge.mods.toml");
            while (tomls.hasMoreElements()) {
                String toml;
                try (InputStream in = tomls.nextElement().openStream()) {
                    toml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
                for (Matcher m = CONFIG.matcher(toml); m.find(); ) selectFrom(m.group(1), dist, applied);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return applied;
    }

    private static void selectFrom(String config, Dist dist, List<String> applied) throws IOException {
        JsonObject json;
        try (InputStream in = SERVICE.getResourceAsStream(config)) {
            if (in == null) throw new IOException("Mixin config not on the class path: " + config);
            json = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        String pkg = json.get("package").getAsString();
        IMixinConfigPlugin plugin = null;
        if (json.has("plugin")) {
            try {
                plugin = (IMixinConfigPlugin) Class.forName(json.get("plugin").getAsString()).getConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Mixin config " + config + ": plugin can't be made", e);
            }
            plugin.onLoad(pkg);
        }
        List<String> names = new ArrayList<>();
        for (String list : new String[] {"mixins", dist == Dist.CLIENT ? "client" : "server"}) {
            JsonArray array = json.getAsJsonArray(list);
            if (array != null) array.forEach(e -> names.add(pkg + "." + e.getAsString()));
        }
        for (String mixin : names) {
            IMixinConfigPlugin gate = plugin;
            if (gate == null || targets(mixin).stream().anyMatch(target -> gate.shouldApplyMixin(target, mixin))) {
                applied.add(mixin);
            }
        }
    }

    /** The classes a mixin names in its {@code @Mixin} annotation (value and targets). */
    private static List<String> targets(String mixin) throws IOException {
        List<String> out = new ArrayList<>();
        ClassNode node;
        try {
            node = SERVICE.getClassNode(mixin);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Mixin " + mixin + " doesn't exist", e);
        }
        for (AnnotationNode a : node.invisibleAnnotations == null ? List.<AnnotationNode>of() : node.invisibleAnnotations) {
            if (!a.desc.equals("Lorg/spongepowered/asm/mixin/Mixin;")) continue;
            for (int i = 0; i < a.values.size(); i += 2) {
                if (!List.of("value", "targets").contains(a.values.get(i))) continue;
                for (Object v : (List<?>) a.values.get(i + 1)) {
                    out.add(v instanceof Type t ? t.getClassName() : ((String) v).replace('/', '.'));
                }
            }
        }
        return out;
    }

    @Override
    public String getName() {
        return "StandIn";
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public IClassBytecodeProvider getBytecodeProvider() {
        return this;
    }

    @Override
    public ClassNode getClassNode(String name) throws ClassNotFoundException, IOException {
        return getClassNode(name, true);
    }

    @Override
    public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException, IOException {
        return getClassNode(name, runTransformers, 0);
    }

    @Override
    public ClassNode getClassNode(String name, boolean runTransformers, int readerFlags) throws ClassNotFoundException, IOException {
        InputStream in = getResourceAsStream(name.replace('.', '/') + ".class");
        if (in == null) throw new ClassNotFoundException(name);
        ClassNode node = new ClassNode();
        try (in) {
            new ClassReader(in).accept(node, readerFlags);
        }
        return node;
    }

    @Override
    public InputStream getResourceAsStream(String name) {
        return StandInMixinService.class.getClassLoader().getResourceAsStream(name);
    }

    // Nothing is transformed or loaded through Mixin here, so it has no use for these.
    @Override
    public IClassProvider getClassProvider() {
        return null;
    }

    @Override
    public ITransformerProvider getTransformerProvider() {
        return null;
    }

    @Override
    public IClassTracker getClassTracker() {
        return null;
    }

    @Override
    public IMixinAuditTrail getAuditTrail() {
        return null;
    }

    @Override
    public Collection<String> getPlatformAgents() {
        return List.of();
    }

    @Override
    public IContainerHandle getPrimaryContainer() {
        return null;
    }
}
