/*
 * Picks a random block position around an origin, between a minimum and maximum distance, using
 * the shape chosen by the enum constant; each constant implements generate and returns absolute
 * coordinates.
 */
package joni.wildrtp.utils.random;

import java.util.concurrent.ThreadLocalRandom;

public enum RandomPointShape
{
    SQUARE
            {
                @Override
                public RandomPoint generate(int minRadius, int maxRadius, int originX, int originZ)
                {
                    ThreadLocalRandom random = ThreadLocalRandom.current();
                    while (true)
                    {
                        // Offsets span -maxRadius to maxRadius inclusive on each axis.
                        int x = random.nextInt(-maxRadius, maxRadius + 1);
                        int z = random.nextInt(-maxRadius, maxRadius + 1);
                        // Retries until either axis offset reaches minRadius; with min 10, max 20,
                        // (5, 12) is kept and (5, -3) is redrawn. minRadius above maxRadius leaves
                        // no point passing.
                        if (Math.abs(x) >= minRadius || Math.abs(z) >= minRadius)
                        {
                            return new RandomPoint(originX + x, originZ + z);
                        }
                    }
                }
            },
    CIRCLE
            {
                @Override
                public RandomPoint generate(int minRadius, int maxRadius, int originX, int originZ)
                {
                    ThreadLocalRandom random = ThreadLocalRandom.current();
                    // Random angle (0-2π)
                    double angle = random.nextDouble() * 2 * Math.PI;

                    // Radius is uniform in [minRadius, maxRadius); with 100 and 200, a draw of
                    // 0.25 gives 125.
                    double radius = minRadius + (random.nextDouble() * (maxRadius - minRadius));

                    // Calculate point coordinates
                    int x = originX + (int) (radius * Math.cos(angle));
                    // The int cast truncates toward zero, so radius 10.7 at angle 0 gives offset
                    // 10.
                    int z = originZ + (int) (radius * Math.sin(angle));

                    return new RandomPoint(x, z);
                }
            };

    public abstract RandomPoint generate(int minRadius, int maxRadius, int originX, int originZ);
}
