package com.sydelia.cpucoolermaster.data;

/**
 * Values shared between the screens.
 */
public class ConstantData {

    public static BatteryInfo btInfo_Data = new BatteryInfo();
}
