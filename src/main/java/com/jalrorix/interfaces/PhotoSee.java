package com.jalrorix.interfaces;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

public class PhotoSee {

    @SerializedName("city")
    public String city;
    @SerializedName("lat")
    public String lat;
    @SerializedName("lon")
    public String lon;
    @SerializedName("user_id")
    public String user_id;

    private static final String TAG = "PhotoSee";
    private static final boolean DEBUG = true;

    public String GetLat() {
        return lat;
    }

    public String GetLon() {
        return  lon;
    }

    /**
     * Equality and hashing depend only on lat and lon, so two entries with different city or
     * user_id count as the same point.
     */
    @Override
    public boolean equals(final Object o) {
        if (!(o instanceof PhotoSee)) {
            return false;
        }
        PhotoSee ps = (PhotoSee)o;
        return ((lat == null ? ps.GetLat() == null : lat.equals(ps.GetLat()))
                && (lon == null ? ps.GetLon() == null : lon.equals(ps.GetLon())));
    }

    @Override
    public int hashCode() {
        // Hashing parses lat and lon when both are present, so present values must hold numeric
        // text. Equal strings always parse to equal LatLng values, which keeps equals and hashCode
        // consistent.
        if (lat == null || lat.isEmpty() || lon == null || lon.isEmpty()) {
            return 0;
        }
        LatLng latLng = new LatLng(Double.parseDouble(lat),Double.parseDouble(lon));
        return  latLng.hashCode();
    }
}
