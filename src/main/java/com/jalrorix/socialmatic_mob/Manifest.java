/*
 * Holds the app's cloud-to-device messaging permission name as a constant.
 */
package com.jalrorix.socialmatic_mob;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.jalrorix.socialmatic_mob.permission.C2D_MESSAGE";
    }
}
