package com.jalrorix.utilities;

import android.location.Address;
import android.location.Geocoder;

import com.jalrorix.beans.GeoPoint;
import com.jalrorix.socialmatic_mob.SMApplication;

import java.util.List;

public class GeoUtilities {

    /** Looks the address up with the platform geocoder; null when nothing is found. Blocks. */
    public static GeoPoint getLocationByAddress(String address) {
        try {
            List<Address> found = new Geocoder(SMApplication.getContext()).getFromLocationName(address, 1);
            if (found != null && !found.isEmpty()) {
                return new GeoPoint(found.get(0).getLatitude(), found.get(0).getLongitude());
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }
}
