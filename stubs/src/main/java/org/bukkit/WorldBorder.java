// Stand-in for the Paper server API, which no registry here serves: only the members the plug-in calls.
package org.bukkit;

/**
 * A world's border: a square of the given size around its centre.
 */
public class WorldBorder {
    private double centerX;
    private double centerZ;
    private double size = 6.0E7;
    private long transitionSeconds;

    public void setCenter(double x, double z) {
        centerX = x;
        centerZ = z;
    }

    public void setSize(double newSize) {
        setSize(newSize, 0);
    }

    /**
     * The size is reached after the given seconds; the stand-in keeps the target and the time.
     */
    public void setSize(double newSize, long seconds) {
        size = newSize;
        transitionSeconds = seconds;
    }

    public double getSize() {
        return size;
    }

    public long getTransitionSeconds() {
        return transitionSeconds;
    }
}
