package joni.wildrtp.cache;

public record LocationCacheSettings(
        boolean enabled,
        int fixedAmount,
        boolean keepChunksLoaded
) {
    public static final LocationCacheSettings DISABLED = new LocationCacheSettings(false, 0, false);

    /** A fixedAmount of -1 scales the pool size with the online player count. */
    public int targetAmount(int onlinePlayers) {
        if (!enabled) return 0;
        if (fixedAmount != -1) return fixedAmount;
        // Twice the online count, clamped to 10..100: 3 players give 10, 30 give 60, 80 give 100.
        return Math.max(10, Math.min(100, Math.max(1, onlinePlayers) * 2));
    }
}
