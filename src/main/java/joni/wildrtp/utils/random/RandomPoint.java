package joni.wildrtp.utils.random;

/**
 * Absolute block coordinates on the horizontal plane.
 */
public record RandomPoint(int x, int z) {
}
