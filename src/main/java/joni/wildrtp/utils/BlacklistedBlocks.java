package joni.wildrtp.utils;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.Material;

public final class BlacklistedBlocks {

    /** Every leaves material, for "LEAVES" in a blocks list. Legacy names are left out. */
    public static final Set<Material> LEAF_MATERIALS = Arrays.stream(Material.values())
            .filter(material -> material.name().endsWith("_LEAVES") && !material.name().startsWith("LEGACY_"))
            .collect(Collectors.toUnmodifiableSet());

    private BlacklistedBlocks() {
    }
}
