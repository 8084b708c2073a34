/*
 * Groups one namespace's loaded definitions into mutable lists that code in this package fills and
 * that outside callers read through accessors. Each public accessor returns a fresh unmodifiable
 * snapshot, so later additions to a list do not show up in a copy taken earlier. List.copyOf
 * throws if a list holds a null, so nothing null should be added.
 */
package com.brarira.fracturepoint.pack;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Everything one namespace's pack data defines.
 */
public final class FracturePack {

    /**
     * Fixed at construction; the only field that is not filled in afterwards.
     */
    private final String namespace;

    /** The pack's assets root. */
    Path assetsRoot;

    /**
     * Filled in insertion order, which matters because defaultTab reads the first entry.
     */
    final List<TabDefinition> tabs = new ArrayList<>();
    final List<GoggleDefinition> goggles = new ArrayList<>();
    final List<VisionDefinition> visions = new ArrayList<>();
    final List<PatchDefinition> patches = new ArrayList<>();
    final List<AccessoryDefinition> accessories = new ArrayList<>();
    final List<PlateTier> tiers = new ArrayList<>();
    final List<PlateMaterial> materials = new ArrayList<>();

    FracturePack(String namespace) {
        this.namespace = namespace;
    }

    public String namespace() {
        return namespace;
    }

    public List<TabDefinition> tabs() {
        return List.copyOf(tabs);
    }

    public List<GoggleDefinition> goggles() {
        return List.copyOf(goggles);
    }

    public List<VisionDefinition> visions() {
        return List.copyOf(visions);
    }

    public List<PatchDefinition> patches() {
        return List.copyOf(patches);
    }

    public List<AccessoryDefinition> accessories() {
        return List.copyOf(accessories);
    }

    public List<PlateTier> tiers() {
        return List.copyOf(tiers);
    }

    public List<PlateMaterial> materials() {
        return List.copyOf(materials);
    }

    /** The first tab's id, or empty when the pack has no tabs. */
    String defaultTab() {
        // Returns the empty string, not null, when no tab has been added, so callers can compare
        // the result without a null check.
        return tabs.isEmpty() ? "" : tabs.get(0).id();
    }
}
