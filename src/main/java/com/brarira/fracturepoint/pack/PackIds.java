package com.brarira.fracturepoint.pack;

import com.brarira.fracturepoint.FracturePoint;

import java.nio.file.Path;

import net.minecraft.resources.ResourceLocation;

/** How pack ids become names, registry paths, references and files. */
public final class PackIds {

    private PackIds() {
    }

    /** For example, "desert_camo" gives "Desert Camo". */
    public static String prettify(String id) {
        StringBuilder out = new StringBuilder();
        for (String word : id.split("_")) {
            if (word.isEmpty()) continue;
            if (out.length() > 0) out.append(' ');
            out.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return out.toString();
    }

    /**
     * The path of a pack item under the fracturepoint namespace. The fracturepoint pack's own ids
     * stay bare and other packs get their namespace as a prefix, the same names CommonEvents
     * aliases PackEngine's items to: mypack's "vest" is fracturepoint:mypack_vest.
     */
    public static String registryPath(String namespace, String id) {
        return FracturePoint.MODID.equals(namespace) ? id : namespace + "_" + id;
    }

    /** "ns:path" as written, a bare path in the fracturepoint namespace. */
    public static ResourceLocation reference(String raw) {
        return reference(raw, FracturePoint.MODID);
    }

    /** "ns:path" as written, a bare path in the given namespace. */
    public static ResourceLocation reference(String raw, String namespace) {
        return raw.indexOf(':') >= 0 ? ResourceLocation.parse(raw)
                : ResourceLocation.fromNamespaceAndPath(namespace, raw);
    }

    /**
     * A pack-relative path under the pack root. Leading slashes would make it absolute and ".."
     * could climb out of the pack, so a path that would leave the root gives the root itself:
     * never a file, so a lookup through it finds nothing outside the pack.
     */
    public static Path resolve(Path root, String path) {
        Path base = root.normalize();
        Path out = base.resolve(path.replaceFirst("^/+", "")).normalize();
        return out.startsWith(base) ? out : base;
    }
}
