/*
 * Looks up addresses by place name with the platform Geocoder and blocks the calling thread until
 * it has an answer. lookup picks the listener form from API 33 and the older synchronous call
 * below that. It turns a missing result, an error, a timeout or any exception into an empty list.
 * getLocationByAddress asks for one match through lookup and turns it into a GeoPoint.
 */
package com.jalrorix.utilities;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;

import com.jalrorix.beans.GeoPoint;
import com.jalrorix.socialmatic_mob.SMApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public class GeoUtilities {
    /**
     * How long the API 33+ path waits for the listener, in seconds.
     */
    private static final long TIMEOUT_S = 10;

    /** Looks the address up with the platform geocoder; null when nothing is found. Blocks. */
    public static GeoPoint getLocationByAddress(String address) {
        List<Address> found = lookup(SMApplication.getContext(), address, 1);
        // Only the first match's latitude and longitude are used.
        return found.isEmpty() ? null : new GeoPoint(found.get(0).getLatitude(), found.get(0).getLongitude());
    }

    /**
     * The places the platform geocoder finds for a name; empty when it finds none or is not
     * reachable. Blocks (from API 33 through the geocoder's listener form).
     */
    public static List<Address> lookup(Context context, String name, int max) {
        final List<Address> found = new ArrayList<Address>();
        try {
            Geocoder geocoder = new Geocoder(context);
            if (Build.VERSION.SDK_INT >= 33) {
                // The listener may be called on another thread; the latch makes this thread wait
                // for it and the AtomicReference carries the list across.
                final CountDownLatch done = new CountDownLatch(1);
                final AtomicReference<List<Address>> result = new AtomicReference<List<Address>>();
                geocoder.getFromLocationName(name, max, new Geocoder.GeocodeListener() {
                    @Override
                    public void onGeocode(List<Address> addresses) {
                        result.set(addresses);
                        done.countDown();
                    }

                    @Override
                    public void onError(String errorMessage) {
                        // An error releases the latch without setting a result, so the null check
                        // below leaves the list empty.
                        done.countDown();
                    }
                });
                // A false from await means the 10 s ran out, and the list stays empty even if an
                // answer arrives later.
                if (done.await(TIMEOUT_S, TimeUnit.SECONDS) && result.get() != null) {
                    found.addAll(result.get());
                }
            } else {
                List<Address> addresses = geocoder.getFromLocationName(name, max);
                if (addresses != null) {
                    found.addAll(addresses);
                }
            }
        } catch (Exception e) {
            // Any exception, including an interrupted wait, gives an empty list rather than a
            // partial one.
            found.clear();
        }
        return found;
    }
}
