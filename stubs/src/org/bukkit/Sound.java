// Stand-in for Bukkit's Sound: the sounds that the shipped config names.
package org.bukkit;

public enum Sound {
    BLOCK_NOTE_BLOCK_PLING,
    ENTITY_ENDERMAN_TELEPORT,
    ENTITY_VILLAGER_NO
}
