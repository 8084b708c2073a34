// Stand-in for Minecraft's Pack (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.server.packs.repository;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.IoSupplier;
import net.minecraft.world.flag.FeatureFlagSet;

/** A pack a repository offers: where it is, how to open it, its metadata and selection rules. */
public class Pack {
    private final PackLocationInfo location;
    private final ResourcesSupplier resources;
    private final Metadata metadata;
    private final PackSelectionConfig selectionConfig;

    public Pack(PackLocationInfo location, ResourcesSupplier resources, Metadata metadata, PackSelectionConfig selectionConfig) {
        this.location = location;
        this.resources = resources;
        this.metadata = metadata;
        this.selectionConfig = selectionConfig;
    }

    /** A pack whose description comes from its pack.mcmeta (empty when it has none). */
    public static Pack readMetaAndCreate(PackLocationInfo location, ResourcesSupplier resources, PackType type,
            PackSelectionConfig selectionConfig) {
        Component description = Component.empty();
        try (PackResources pack = resources.openPrimary(location)) {
            IoSupplier<InputStream> meta = pack.getRootResource("pack.mcmeta");
            if (meta != null) {
                try (Reader reader = new InputStreamReader(meta.get(), StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    JsonElement text = json.has("pack") ? json.getAsJsonObject("pack").get("description") : null;
                    if (text != null) description = Component.literal(text.isJsonPrimitive() ? text.getAsString() : text.toString());
                }
            }
        } catch (IOException | RuntimeException e) {
            // An unreadable pack.mcmeta leaves the description empty; the files are still served.
        }
        return new Pack(location, resources, new Metadata(description, PackCompatibility.COMPATIBLE, FeatureFlagSet.of(), List.of()),
                selectionConfig);
    }

    public String getId() {
        return location.id();
    }

    public Position getDefaultPosition() {
        return selectionConfig.defaultPosition();
    }

    public PackResources open() {
        return resources.openFull(location, metadata);
    }

    @Override
    public String toString() {
        return "Pack[" + getId() + "]";
    }

    /** Where a pack goes in the load order: later packs override earlier ones. */
    public enum Position {
        TOP, BOTTOM
    }

    /** Opens a pack's files. */
    public interface ResourcesSupplier {
        PackResources openPrimary(PackLocationInfo location);

        PackResources openFull(PackLocationInfo location, Metadata metadata);
    }

    /** What pack.mcmeta says about a pack. */
    public record Metadata(Component description, PackCompatibility compatibility, FeatureFlagSet requestedFeatures,
            List<String> overlays) {
    }
}
