// Stand-in for Minecraft's ResourceManager (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.server.packs.resources;

import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.resources.ResourceLocation;

/** The resources of a list of packs seen as one: a later pack's file hides an earlier one's. */
public interface ResourceManager extends ResourceProvider {
    /** Every pack's copy of a file, lowest pack first. */
    List<Resource> getResourceStack(ResourceLocation location);

    /** The files under a folder (in every namespace) whose ids pass the filter; the top pack's copy each. */
    Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter);

    /** Like listResources, with every pack's copy, lowest first. */
    Map<ResourceLocation, List<Resource>> listResourceStacks(String path, Predicate<ResourceLocation> filter);
}
