package com.sydelia.cpucoolermaster.data;

/**
 * Battery level and scale, as OptimizationScreen reads them.
 */
public class BatteryInfo {

    private int level;
    private int scale;

    public int getLevel() {
        return level;
    }

    public int getScale() {
        return scale;
    }
}
