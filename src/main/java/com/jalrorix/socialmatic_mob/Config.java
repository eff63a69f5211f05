package com.jalrorix.socialmatic_mob;

public class Config {
    /** The "deviceType" the backend is told. */
    public static final String DEVICE_TYPE = "android";
    /** Width-to-height ratio of the map picture: 2 gives 100 dp wide by 50 dp tall. */
    public static final double RAPPORTO_IMMAGINE = 2;
}
