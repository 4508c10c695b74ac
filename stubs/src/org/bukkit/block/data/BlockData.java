// Stand-in for Bukkit's BlockData: only the material.
package org.bukkit.block.data;

import org.bukkit.Material;

public interface BlockData {
    Material getMaterial();
}
