/*
 * Builds a fixed table of named RTP destinations from the plugin's YAML config, keyed by
 * lower-cased name, along with a flag for whether the rtp command is on. load reads each child of
 * commands.rtp.destinations and drops any entry whose name is reserved or whose use-profile names
 * no profiles section, logging a warning for each drop. It then warns about custom world entries
 * that point at missing profiles, but keeps nothing from them. Lookups through find ignore case
 * because load and find both lower-case with Locale.ROOT.
 */
package joni.wildrtp.utils.config;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.logging.Logger;

import dev.dejvokep.boostedyaml.YamlDocument;
import dev.dejvokep.boostedyaml.block.implementation.Section;

public final class RtpDestinationRegistry {

    /**
     * Names of management subcommands; a destination named any of these, in any case, is skipped
     * so it cannot shadow them.
     */
    private static final Set<String> RESERVED_NAMES = Set.of("reload", "help", "info", "updates", "performance");

    /**
     * name keeps the case written in the config, path is the full config route to its section, and
     * profileName is null when no profile is set.
     */
    public record Destination(String name, String path, String profileName) {}

    private final boolean enabled;
    private final Map<String, Destination> destinations;

    private RtpDestinationRegistry(boolean enabled, Map<String, Destination> destinations) {
        this.enabled = enabled;
        // Copying the map means later changes to the builder map in load cannot reach the
        // registry, and the stored map cannot be modified.
        this.destinations = Map.copyOf(destinations);
    }

    public static RtpDestinationRegistry load(YamlDocument config, Logger log) {

        // A missing key counts as enabled.
        boolean enabled = config.getBoolean("commands.rtp.enabled", true);
        Section section = config.getSection("commands.rtp.destinations");

        // With no destinations section the registry is empty but still carries the enabled flag,
        // and the world profile check is skipped on this path.
        if (section == null) {
            return new RtpDestinationRegistry(enabled, Map.of());
        }

        Map<String, Destination> destinations = new LinkedHashMap<>();

        for (String name : section.getRoutesAsStrings(false)) {

            // Example: a key "Nether" is stored under "nether", while path stays
            // "commands.rtp.destinations.Nether", so the config route keeps the original case.
            String normalized = name.toLowerCase(Locale.ROOT);
            String path = "commands.rtp.destinations." + name;

            if (RESERVED_NAMES.contains(normalized)) {
                log.warning(
                        "Ignoring RTP destination '"
                                + name
                                + "': the name is reserved for /wild management."
                );
                continue;
            }

            String profile = config.getString(path + ".use-profile");

            // An absent or blank use-profile passes; only a non-blank profile name with no
            // matching profiles section rejects the destination.
            if (profile != null
                    && !profile.isBlank()
                    && !config.contains("profiles." + profile)) {

                log.warning(
                        "Ignoring RTP destination '"
                                + name
                                + "': profile '"
                                + profile
                                + "' does not exist."
                );
                continue;
            }

            // Two keys that differ only in case, such as "Nether" and "nether", share one
            // normalized key, so the later one replaces the earlier.
            destinations.put(
                    normalized,
                    new Destination(
                            name,
                            path,
                            blankToNull(profile)
                    )
            );
        }

        // Runs only for its warnings; nothing it finds changes the destinations.
        validateWorldProfiles(config, log);

        return new RtpDestinationRegistry(enabled, destinations);
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * name must not be null because it is lower-cased before the lookup; "NETHER" finds the entry
     * stored as "nether".
     */
    public Optional<Destination> find(String name) {
        return Optional.ofNullable(
                destinations.get(name.toLowerCase(Locale.ROOT))
        );
    }

    /**
     * Returns the lower-cased keys, not the names as written in the config.
     */
    public Set<String> names() {
        return destinations.keySet();
    }

    /**
     * Turns "" and "  " into null, so Destination.profileName has a single value for "no profile".
     */
    private static String blankToNull(String value) {
        return value == null || value.isBlank() ? null : value;
    }

    private static void validateWorldProfiles(YamlDocument config, Logger log) {

        Section worlds = config.getSection("custom");

        if (worlds == null) {
            return;
        }

        for (String world : worlds.getRoutesAsStrings(false)) {

            String profile = config.getString(
                    "custom." + world + ".use-profile"
            );

            if (profile != null
                    && !profile.isBlank()
                    && !config.contains("profiles." + profile)) {

                log.warning(
                        "World profile 'custom."
                                + world
                                + "' references missing profile '"
                                + profile
                                + "'."
                );
            }
        }
    }
}
