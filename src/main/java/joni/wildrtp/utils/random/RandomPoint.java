package joni.wildrtp.utils.random;

/**
 * Absolute coordinates; y holds the z coordinate from generate, not height.
 */
public record RandomPoint(int x, int y) {
}
