// Stand-in for Bukkit's PotionEffectType: the effects that the shipped config names, found by name.
package org.bukkit.potion;

import java.util.Map;

public final class PotionEffectType {
    public static final PotionEffectType BLINDNESS = new PotionEffectType("BLINDNESS");
    public static final PotionEffectType NIGHT_VISION = new PotionEffectType("NIGHT_VISION");

    private static final Map<String, PotionEffectType> BY_NAME = Map.of(
            "BLINDNESS", BLINDNESS, "NIGHT_VISION", NIGHT_VISION);

    private final String name;

    private PotionEffectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public static PotionEffectType getByName(String name) {
        return BY_NAME.get(name);
    }
}
