package joni.wildrtp.utils.config;

import java.util.List;

import dev.dejvokep.boostedyaml.YamlDocument;

import org.bukkit.World;

/**
 * Where a request reads its settings: the config paths, most specific first ("global" comes after
 * them all), and the world it teleports in unless tp-in-other-world names another.
 */
public record RtpConfigContext(List<String> paths, World defaultWorld) {

    /** The world's custom.<world> section and its profile, or only "global" when it has none. */
    public static RtpConfigContext forWorld(World world, YamlDocument config) {
        String path = "custom." + world.getName();
        if (!config.contains(path)) {
            return new RtpConfigContext(List.of(), world);
        }
        return of(path, config.getString(path + ".use-profile"), world);
    }

    /** A section's own path, then profiles.<profile> when a profile is named. */
    public static RtpConfigContext of(String path, String profile, World defaultWorld) {
        if (profile == null || profile.isBlank()) {
            return new RtpConfigContext(List.of(path), defaultWorld);
        }
        return new RtpConfigContext(List.of(path, "profiles." + profile), defaultWorld);
    }
}
