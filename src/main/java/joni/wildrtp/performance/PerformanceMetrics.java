package joni.wildrtp.performance;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.LongAdder;

import joni.wildrtp.utils.config.ConfigManager;

/**
 * Counts what the teleports and the location cache do, for /wild performance. Counts are always
 * kept; durations only come in while timing is on.
 */
public class PerformanceMetrics {

    public enum Outcome {
        SUCCESS, FAILURE, CANCELLED
    }

    private final ConfigManager configManager;
    // Sorted by name, so the report groups a figure's profiles together.
    private final Map<String, LongAdder> counts = new ConcurrentSkipListMap<>();
    private final Map<String, LongAdder> nanos = new ConcurrentHashMap<>();

    public PerformanceMetrics(ConfigManager configManager) {
        this.configManager = configManager;
    }

    /** Read on every call, so /wild reload turns timing on or off at once. */
    public boolean isEnabled() {
        return configManager.getConfigDocument().getBoolean("performance-metrics");
    }

    public void recordAttempt(String profile) {
        count("attempts (" + profile + ")");
    }

    public void recordOutcome(String profile, Outcome outcome, long startNanos) {
        time(outcome.name().toLowerCase() + " (" + profile + ")", System.nanoTime() - startNanos);
    }

    public void recordCacheHit(String profile) {
        count("cache hits (" + profile + ")");
    }

    public void recordCacheMiss(String profile) {
        count("cache misses (" + profile + ")");
    }

    public void recordFallbackSearch() {
        count("fallback searches");
    }

    public void recordStaleEntry() {
        count("stale cache entries");
    }

    public void recordRefillEntry() {
        count("refilled cache entries");
    }

    public void recordRefillFailure() {
        count("failed refills");
    }

    public void recordCacheLoad(long nanos) {
        time("cached chunk loads", nanos);
    }

    public void recordCacheValidation(long nanos) {
        time("cache validations", nanos);
    }

    /** One line a figure: its count, and its average duration where durations were recorded. */
    public List<String> report() {
        List<String> lines = new ArrayList<>();
        counts.forEach((name, count) -> {
            LongAdder total = nanos.get(name);
            String average = total == null ? ""
                    : String.format(" (average %.2f ms)", total.sum() / 1e6 / count.sum());
            lines.add(name + ": " + count.sum() + average);
        });
        return lines;
    }

    private void count(String name) {
        counts.computeIfAbsent(name, ignored -> new LongAdder()).increment();
    }

    private void time(String name, long durationNanos) {
        nanos.computeIfAbsent(name, ignored -> new LongAdder()).add(durationNanos);
        count(name);
    }
}
