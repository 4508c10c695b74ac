/*
 * Ways to search a column for ground; RtpProfile resolves AUTO per world.
 */
package joni.wildrtp.utils.location;

public enum RtpStrategy {
    AUTO,
    HIGHEST_BLOCK,
    BOTTOM_UP,
    TOP_DOWN
}
