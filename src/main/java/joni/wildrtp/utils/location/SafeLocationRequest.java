/*
 * Reads the random-teleport settings for one player's request from the YAML config and holds them
 * in final fields that the teleport code queries through getters. The constructor looks up each
 * key through the ordered sections of an RtpConfigContext, taking the first section that holds the
 * key and otherwise global. From these it sets the target world, shape, strategy, radius range,
 * origin, blacklists, effects, payment and cache settings. Origin and target world are set before
 * the max radius, because a world-border max is measured from that origin to that world's border.
 * A static counter map shared by all requests hands out the listed target worlds in turn.
 */
package joni.wildrtp.utils.location;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Logger;

import joni.wildrtp.cache.LocationCacheSettings;
import dev.dejvokep.boostedyaml.YamlDocument;
import joni.wildrtp.utils.BlacklistedBlocks;
import joni.wildrtp.utils.Debug;
import joni.wildrtp.utils.config.RtpConfigContext;
import joni.wildrtp.utils.hooks.VaultHook;
import joni.wildrtp.utils.random.RandomPointShape;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.World;
import org.bukkit.WorldBorder;
import org.bukkit.block.Biome;
import org.bukkit.entity.Player;

public class SafeLocationRequest {
    /**
     * Shared by every request: maps a tp-in-other-world path plus its world list to a counter, so
     * that successive requests rotate through the listed worlds.
     */
    private static final ConcurrentHashMap<String, AtomicLong> ROUND_ROBIN_INDICES = new ConcurrentHashMap<>();

    // The player to find the location for
    private final Player player;
    /**
     * Top-level list mode; isWorldAllowed matches blacklist and whitelist case-insensitively and
     * lets any other value allow every world.
     */
    private final String list;

    // The original world the player was in
    private final World playerWorld;

    // Target world, shape, radius and origin
    private final World targetWorld;
    private final RandomPointShape shape;
    private final int startRadius;
    private final int endRadius;
    private final int maxTries;
    private final int originX;
    private final int originZ;

    // Blacklisted materials and biomes
    private final Set<Material> blacklistedBlocks;
    private final Set<Biome> blacklistedBiomes;

    // Search Strategy
    private final RtpStrategy strategy;

    // The prefix for the config settings
    private final String prefix;
    /**
     * Sections from the RtpConfigContext, tried in list order by getActivePath, getActiveVaultPath
     * and getSafeEnum; the first section holding a key wins.
     */
    private final List<String> configPaths;
    private final YamlDocument config;

    // RTP effects etc.
    private final int cooldown;
    private final int movetimer;
    private final boolean isCooldown;
    private final boolean isMovetimer;
    private final boolean titles_start_enabled;
    private final float titles_start_stay;
    private final float titles_start_fadeIn;
    private final float titles_start_fadeOut;
    private final boolean titles_end_enabled;
    private final float titles_end_stay;
    private final float titles_end_fadeIn;
    private final float titles_end_fadeOut;
    private final boolean msg_start;
    private final boolean msg_end;
    private final String sound_start;
    private final String sound_end;
    private final String sound_movetimer;
    private final boolean set_spawnpoint;
    private final float effect_start_time;
    private final float effect_end_time;
    private final String effect_start_type;
    private final String effect_end_type;
    private final List<String> custom_command_start;
    private final List<String> custom_command_end;

    private final VaultHook.PaymentSettings vaultPaymentSettings;
    private final LocationCacheSettings cacheSettings;

    // Absolute height border settings
    private Integer y_min = null;
    /**
     * Null for either bound means no limit; each is set only when the config holds a number for
     * y-min or y-max.
     */
    private Integer y_max = null;

    /**
     * Initializes a request to find a safe location for the player
     * @param player The player to find the location for
     * @param config The wildrtp config
     * @param log The not null logger instance
     */
    public SafeLocationRequest(Player player, YamlDocument config, Logger log) {
        this(player, player.getWorld(), config, log);
    }

    /**
     * Initializes a request to find a safe location for the player
     * @param player The player to find the location for
     * @param playerWorld The world whose RTP config policy should be used
     * @param config The wildrtp config
     * @param log The not null logger instance
     */
    public SafeLocationRequest(Player player, World playerWorld, YamlDocument config, Logger log) {
        // Builds the context from playerWorld, so that world's policy applies even when the player
        // stands in another world.
        this(player, playerWorld, RtpConfigContext.forWorld(playerWorld, config), config, log);
    }

    public SafeLocationRequest(Player player, RtpConfigContext context, YamlDocument config, Logger log) {
        // Uses a ready-made context but still checks the list mode against the player's current
        // world.
        this(player, player.getWorld(), context, config, log);
    }

    /**
     * Every public constructor ends here. listWorld is the world isWorldAllowed tests, while the
     * destination comes from tp-in-other-world or from the context's default world.
     */
    private SafeLocationRequest(Player player, World listWorld, RtpConfigContext context, YamlDocument config, Logger log) {
        this.player = player;
        this.playerWorld = listWorld;
        this.list = config.getString("list");
        blacklistedBlocks = new HashSet<>();
        blacklistedBiomes = new HashSet<>();
        this.config = config;
        this.configPaths = context.paths();
        // Save the prefix for later use
        this.prefix = configPaths.isEmpty() ? "global" : configPaths.get(0);
        Debug.log("Using RTP config paths: " + (configPaths.isEmpty() ? "global" : String.join(" -> ", configPaths)));

        String targetWorldPath = getActivePath(".tp-in-other-world");
        String tpToOtherWorld = resolveTargetWorld(targetWorldPath);
        Debug.log("TP to other world: " + tpToOtherWorld);
        
        // A missing, blank or "false" value (any case) keeps the context's default world. Any
        // other name must match a world Bukkit knows, or construction fails.
        if (tpToOtherWorld != null && !tpToOtherWorld.isBlank() && !tpToOtherWorld.equalsIgnoreCase("false")) {
            this.targetWorld = Bukkit.getWorld(tpToOtherWorld);
            if (this.targetWorld == null) throw new IllegalArgumentException("Invalid world specified in config: " + tpToOtherWorld);
        } else {
            this.targetWorld = context.defaultWorld();
        }

        // An invalid shape or strategy value is skipped and the next section, then global, is
        // tried before falling back to CIRCLE or AUTO.
        this.shape = getSafeEnum(".shape", RandomPointShape.class, RandomPointShape.CIRCLE, log);

        // Parse strategy
        this.strategy = getSafeEnum(".strategy", RtpStrategy.class, RtpStrategy.AUTO, log);

        startRadius = config.getInt(getActivePath(".min"));
        // Read from the top-level key, not per section, with 25 as the default.
        maxTries = config.getInt("max-tries", 25);

        int x;
        int z;
        // With center.player the origin is the player's current block position and center.x and
        // center.z are ignored.
        boolean playerCenter = config.getBoolean(getActivePath(".center.player"));
        if (playerCenter) {
            Location plocation = player.getLocation();
            x = plocation.getBlockX();
            z = plocation.getBlockZ();
        } else {
            x = config.getInt(getActivePath(".center.x"));
            z = config.getInt(getActivePath(".center.z"));
        }
        this.originX = x;
        this.originZ = z;
        // Must run after originX, originZ and targetWorld are set, because a world-border max is
        // measured from that origin to that world's border.
        this.endRadius = parseEndRadius(log);
        if (startRadius == 0 && endRadius == 0) {
            log.warning("startRadius and endRadius are 0! Is this on purpose?");
        }
        // Also catches a world-border max that resolves below min, for example min 500 with the
        // nearest edge 300 blocks away.
        if (startRadius > endRadius) {
            throw new IllegalArgumentException("RTP min cannot be greater than max for " + prefix + ". max: world-border resolves to the nearest edge of the target world's border.");
        }
        Debug.log("Radius is [" + startRadius + ", " + endRadius + "]");
        Debug.log("Max tries set to " + maxTries);
        Debug.log("Origin: " + x + ", " + z);

        // Parse the blacklisted blocks
        List<String> stringBlocks = config.getStringList(getActivePath(".blocks"));
        // LEAVES adds every material in BlacklistedBlocks.LEAF_MATERIALS. Other names are
        // uppercased and must match a Material constant; a name that does not is logged and
        // skipped.
        for (String block : stringBlocks) {
            if (block.equalsIgnoreCase("LEAVES")) {
                blacklistedBlocks.addAll(BlacklistedBlocks.LEAF_MATERIALS);
                continue;
            }
            try {
                blacklistedBlocks.add(Material.valueOf(block.toUpperCase()));
            } catch (IllegalArgumentException e) {
                log.warning("Invalid block in config at " + prefix + ".blocks: " + block);
            }
        }
        Debug.log("Blacklisted blocks: " + blacklistedBlocks);

        // Parse the blacklisted biomes
        List<String> stringBiomes = config.getStringList(getActivePath(".biomes"));
        for (String biomeName : stringBiomes) {
            try {
                // A name without a colon gets the minecraft namespace, so "Desert" and
                // "minecraft:desert" give the same key. The split limit of 2 leaves any further
                // colons in the key part.
                String lowerBiome = biomeName.toLowerCase();
                NamespacedKey key;
                if (lowerBiome.contains(":")) {
                    String[] parts = lowerBiome.split(":", 2);
                    key = new NamespacedKey(parts[0], parts[1]);
                } else {
                    key = NamespacedKey.minecraft(lowerBiome);
                }
                
                // The registry lookup gives null for an unknown key, and a malformed key makes
                // NamespacedKey throw; either way the entry is logged and skipped.
                Biome biome = Registry.BIOME.get(key);
                if (biome != null) {
                    blacklistedBiomes.add(biome); 
                    Debug.log("Blacklisted biome: " + biomeName);
                } else {
                    log.warning("Invalid biome in config at " + prefix + ".biomes: " + biomeName);
                }
            } catch (IllegalArgumentException e) {
                log.warning("Could not parse biome from config at " + prefix + ".biomes: " + biomeName);
            }
        }

        this.cooldown = config.getInt(getActivePath(".cooldown.time"));
        this.movetimer = config.getInt(getActivePath(".movetimer.time"));
        this.isCooldown = config.getBoolean(getActivePath(".cooldown.enabled"));
        this.isMovetimer = config.getBoolean(getActivePath(".movetimer.enabled"));

        titles_start_enabled = config.getBoolean(getActivePath(".titles.start.enabled"));
        titles_start_stay = config.getFloat(getActivePath(".titles.start.stay"));
        titles_start_fadeIn = config.getFloat(getActivePath(".titles.start.fadeIn"));
        titles_start_fadeOut = config.getFloat(getActivePath(".titles.start.fadeOut"));

        titles_end_enabled = config.getBoolean(getActivePath(".titles.end.enabled"));
        titles_end_stay = config.getFloat(getActivePath(".titles.end.stay"));
        titles_end_fadeIn = config.getFloat(getActivePath(".titles.end.fadeIn"));
        titles_end_fadeOut = config.getFloat(getActivePath(".titles.end.fadeOut"));

        this.msg_start = config.getBoolean(getActivePath(".messages.start"));
        this.msg_end = config.getBoolean(getActivePath(".messages.end"));

        this.sound_start = config.getString(getActivePath(".sound.start"));
        this.sound_end = config.getString(getActivePath(".sound.end"));
        this.sound_movetimer = config.getString(getActivePath(".movetimer.sound-canceled"));

        this.set_spawnpoint = config.getBoolean(getActivePath(".set-spawnpoint"));

        this.effect_start_type = config.getString(getActivePath(".effects.start.type"));
        this.effect_end_type = config.getString(getActivePath(".effects.end.type"));

        // Read as whole numbers and widened into the float fields.
        this.effect_start_time = config.getInt(getActivePath(".effects.start.time"));
        this.effect_end_time = config.getInt(getActivePath(".effects.end.time"));

        this.custom_command_start = config.getStringList(getActivePath(".custom-command.start"));
        this.custom_command_end = config.getStringList(getActivePath(".custom-command.end"));

        this.vaultPaymentSettings = parseVaultPaymentSettings(log);
        this.cacheSettings = parseCacheSettings(playerCenter, log);

        // Read as a string so that an absent, blank or "null" value leaves the bound unset. Any
        // other text must be an integer, or Integer.parseInt throws and the request is not built.
        if(config.contains(getActivePath(".y-max"))) {
            String val = config.getString(getActivePath(".y-max"));
            if(val != null && !val.isBlank() && !val.equalsIgnoreCase("null")) {
                this.y_max = Integer.parseInt(val);
            }
        }
        if(config.contains(getActivePath(".y-min"))) {
            String val = config.getString(getActivePath(".y-min"));
            if(val != null && !val.isBlank() && !val.equalsIgnoreCase("null")) {
                this.y_min = Integer.parseInt(val);
            }
        }
        Debug.log("Blacklisted biomes: " + blacklistedBiomes);
    }

    private VaultHook.PaymentSettings parseVaultPaymentSettings(Logger log) {
        // Each price is read only when its toggle is on, otherwise it stays 0. The pay-by-distance
        // toggle controls both the per-block price and the world-change amount.
        boolean fixed = config.getBoolean(getActiveVaultPath(".pay-by-teleport.enabled"), false);
        boolean distance = config.getBoolean(getActiveVaultPath(".pay-by-distance.enabled"), false);
        double fixed_amount = fixed ? getNonNegativePrice(getActiveVaultPath(".pay-by-teleport.price"), log) : 0;
        double distance_amount = 0;
        double distance_world_change = 0;
        if (distance) {
            distance_amount = getNonNegativePrice(getActiveVaultPath(".pay-by-distance.price-per-block"), log);
            distance_world_change = getNonNegativePrice(getActiveVaultPath(".pay-by-distance.world-change"), log);
        }
        return new VaultHook.PaymentSettings(fixed_amount, distance_amount, distance_world_change);
    }

    private LocationCacheSettings parseCacheSettings(boolean playerCenter, Logger log) {
        // Returns DISABLED unless cache.enabled is true. With center.player on, caching is also
        // refused with a warning, because the origin is the player's own position.
        if (!config.getBoolean(getActivePath(".cache.enabled"), false)) return LocationCacheSettings.DISABLED;
        if (playerCenter) {
            log.warning("Location cache is disabled for " + prefix + " because center.player is enabled.");
            return LocationCacheSettings.DISABLED;
        }

        String amount = config.getString(getActivePath(".cache.amount"), "auto");
        boolean keepChunksLoaded = config.getBoolean(getActivePath(".cache.keep-chunks-loaded"), false);
        // auto is encoded as amount -1, and a positive integer is used as given. 0, negatives and
        // non-numbers log a warning and disable caching: "12" gives an enabled cache of 12, while
        // "0" gives DISABLED.
        if (amount != null && amount.equalsIgnoreCase("auto")) {
            return new LocationCacheSettings(true, -1, keepChunksLoaded);
        }
        try {
            int fixedAmount = Integer.parseInt(amount == null ? "" : amount);
            if (fixedAmount > 0) return new LocationCacheSettings(true, fixedAmount, keepChunksLoaded);
        } catch (NumberFormatException ignored) {}
        log.warning("Invalid cache amount at " + getActivePath(".cache.amount") + ": " + amount + ". Cache disabled.");
        return LocationCacheSettings.DISABLED;
    }

    private String resolveTargetWorld(String path) {
        // Blank names are dropped. An empty list means the key is a single value or absent, and
        // that value is returned as read. A one-entry list returns its entry, and longer lists
        // rotate round-robin.
        List<String> targetWorlds = config.getStringList(path).stream()
            .filter(name -> !name.isBlank())
            .toList();

        if (targetWorlds.isEmpty()) return config.getString(path);
        if (targetWorlds.size() == 1) return targetWorlds.get(0);

        // Joining path and names with NUL characters gives each distinct list, in its order, its
        // own counter. With [a, b, c], successive calls return a, b, c, a; floorMod keeps the
        // index in range even if the long counter wraps negative.
        String key = path + "\0" + String.join("\0", targetWorlds);
        AtomicLong index = ROUND_ROBIN_INDICES.computeIfAbsent(key, ignored -> new AtomicLong());
        return targetWorlds.get(Math.floorMod(index.getAndIncrement(), targetWorlds.size()));
    }

    private int parseEndRadius(Logger log) {
        // world-border or worldborder (any case) derives max from the border; any other value is
        // read as an integer.
        String path = getActivePath(".max");
        String value = config.getString(path);
        if (value != null && (value.equalsIgnoreCase("world-border") || value.equalsIgnoreCase("worldborder"))) {
            double nearestEdge = getNearestEdge();
            // Rounds down, so an edge 700.5 blocks away gives 700. A negative result means the
            // origin lies outside the border, which fails construction.
            int radius = (int) Math.floor(nearestEdge);
            if (radius < 0) {
                throw new IllegalArgumentException("RTP center for " + prefix + " is outside the target world's border.");
            }
            Debug.log("Resolved " + path + "=world-border to " + radius + ".");
            return radius;
        }
        return config.getInt(path);
    }

    // Gets the shortest distance from the center to the border
    private double getNearestEdge() {
        // Measures from the middle of the origin block to each of the four border sides and
        // returns the smallest distance. Example: a border centred at (0,0) with size 2000 spans
        // -1000 to 1000; origin (100,-300) becomes (100.5,-299.5), giving distances 1100.5, 899.5,
        // 700.5 and 1299.5, so 700.5.
        WorldBorder border = targetWorld.getWorldBorder();
        double halfSize = border.getSize() / 2.0;
        double minX = border.getCenter().getX() - halfSize;
        double maxX = border.getCenter().getX() + halfSize;
        double minZ = border.getCenter().getZ() - halfSize;
        double maxZ = border.getCenter().getZ() + halfSize;
        double centerX = originX + 0.5;
        double centerZ = originZ + 0.5;
        return Math.min(Math.min(centerX - minX, maxX - centerX), Math.min(centerZ - minZ, maxZ - centerZ));
    }

    /**
     * A missing key reads as 0. NaN, infinities and negatives are replaced by 0 with a warning, so
     * each payment amount is finite and non-negative.
     */
    private double getNonNegativePrice(String path, Logger log) {
        double value = config.getDouble(path, 0.0);
        if (!Double.isFinite(value) || value < 0) {
            log.warning("Invalid Vault price at " + path + ": " + value + ". Using 0.");
            return 0;
        }
        return value;
    }

    private String getActiveVaultPath(String suffix) {
        // Looks for <section>.hooks.vault.settings<suffix> along the sections. Unlike
        // getActivePath, the fallback is the top-level hooks.vault.settings key, with no global
        // prefix.
        for (String path : configPaths) {
            String candidate = path + ".hooks.vault.settings" + suffix;
            if (config.contains(candidate)) return candidate;
        }
        return "hooks.vault.settings" + suffix;
    }

    // This methods returns the first existing path in the active config hierarchy.
    private String getActivePath(String path) {
        // When no section holds the key, the global path is returned even if that is absent too,
        // so the caller's read there gets the default for a missing key.
        for (String configPath : configPaths) {
            String candidate = configPath + path;
            if (config.contains(candidate)) return candidate;
        }
        return "global" + path;
    }

    /**
     * Tests the world whose policy was chosen, not the target world. In blacklist mode that world
     * is allowed unless it is named under blacklist; in whitelist mode it is allowed only if it is
     * named under whitelist.
     */
    public boolean isWorldAllowed() {
        if (list.equalsIgnoreCase("blacklist")) {
            return !config.getStringList("blacklist").contains(playerWorld.getName());
        } else if (list.equalsIgnoreCase("whitelist")) {
            return config.getStringList("whitelist").contains(playerWorld.getName());
        } else return true;
    }

    public Player getPlayer() {
        return player;
    }

    public RtpStrategy getStrategy() {
        return strategy;
    }

    public Integer getY_min() {
        return y_min;
    }

    public Integer getY_max() {
        return y_max;
    }

    public String getSound_start() {
        return sound_start;
    }

    public String getSound_end() {
        return sound_end;
    }

    public String getSound_movetimer() {
        return sound_movetimer;
    }

    public boolean isMsg_start() {
        return msg_start;
    }

    public boolean isMsg_end() {
        return msg_end;
    }
    public boolean getTitles_start_enabled() {
        return titles_start_enabled;
    }
    public float getTitles_start_stay() {
        return titles_start_stay;
    }
    public float getTitles_start_fadeIn() {
        return titles_start_fadeIn;
    }
    public float getTitles_start_fadeOut() {
        return titles_start_fadeOut;
    }
    public boolean getTitles_end_enabled() {
        return titles_end_enabled;
    }
    public float getTitles_end_stay() {
        return titles_end_stay;
    }
    public float getTitles_end_fadeIn() {
        return titles_end_fadeIn;
    }
    public float getTitles_end_fadeOut() {
        return titles_end_fadeOut;
    }

    public int getCooldownTime() {
        return cooldown;
    }

    public int getMovetimerTime() {
        return movetimer;
    }

    public boolean isCooldown() {
        return isCooldown;
    }

    public boolean isMovetimer() {
        return isMovetimer;
    }

    public World getTargetWorld() {
        return targetWorld;
    }


    /**
     * Returns the mutable set built in the constructor, not a copy.
     */
    public Set<Material> getBlacklistedBlocks() {
        return blacklistedBlocks;
    }

    public Set<Biome> getBlacklistedBiomes() {
        return blacklistedBiomes;
    }

    public RandomPointShape getShape() {
        return shape;
    }

    public int getStartRadius() {
        return startRadius;
    }

    public int getEndRadius() {
        return endRadius;
    }

    public int getMaxTries() {
        return maxTries;
    }

    public int getOriginX() {
        return originX;
    }

    public int getOriginZ() {
        return originZ;
    }

    public boolean isSet_spawnpoint() {
        return set_spawnpoint;
    }

    public String getEffect_start_type() {
        return effect_start_type;
    }

    public String getEffect_end_type() {
        return effect_end_type;
    }

    public float getEffect_start_time() {
        return effect_start_time;
    }

    public float getEffect_end_time() {
        return effect_end_time;
    }

    public List<String> getCustom_command_start() {
        return custom_command_start;
    }

    public List<String> getCustom_command_end() {
        return custom_command_end;
    }

    public VaultHook.PaymentSettings getVaultPaymentSettings() {
        return vaultPaymentSettings;
    }

    public LocationCacheSettings getCacheSettings() {
        return cacheSettings;
    }



    // This method tries to get the safe enum from the active config paths, falling back to the global config if not found.
    // If a config declares a 'strategy' but is empty/invalid, it will inherit the global config.
    private <E extends Enum<E>> E getSafeEnum(String suffix, Class<E> enumClass, E hardcodedFallback, Logger log) {
        // Example: with sections [worlds.nether] and strategy "sideways" there, a warning is
        // logged and the search moves on. A global.strategy of "top_down" then gives TOP_DOWN, and
        // if global had no valid value either, AUTO would be returned.
        for (String basePath : configPaths) {
            E value = parseEnumAtPath(basePath + suffix, enumClass, log);
            if (value != null) return value;
        }

        // Check the global config if nothing was found or if the value was invalid
        E globalValue = parseEnumAtPath("global" + suffix, enumClass, log);
        return globalValue != null ? globalValue : hardcodedFallback;
    }

    // Helper method to get the enum value at a specific path. Returns null if the path doesn't exist or if the value is invalid.
    // This allows us to differentiate between "not found" and "invalid value" cases, which is important for our hierarchical fallback logic.
    private <E extends Enum<E>> E parseEnumAtPath(String path, Class<E> enumClass, Logger log) {
        String value = config.getString(path);
        if (value == null || value.isBlank()) return null;

        try {
            // Uppercasing lets lowercase config values such as bottom_up match the constants.
            return Enum.valueOf(enumClass, value.toUpperCase());
        } catch (IllegalArgumentException e) {
            log.warning("Invalid value '" + value + "' at " + path + ". Trying the next fallback.");
            return null;
        }
    }
}
