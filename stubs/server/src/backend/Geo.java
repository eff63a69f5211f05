// Backend stand-in: a small table of cities, to name the place of a point and to place a name.
package backend;

class Geo {
    static final Object[][] CITIES = {
            {"Milano", 45.4642, 9.1900}, {"Roma", 41.9028, 12.4964}, {"Torino", 45.0703, 7.6869},
            {"Napoli", 40.8518, 14.2681}, {"Firenze", 43.7696, 11.2558}, {"Venezia", 45.4408, 12.3155},
            {"Bologna", 44.4949, 11.3426}, {"Paris", 48.8566, 2.3522}, {"London", 51.5074, -0.1278},
            {"Berlin", 52.5200, 13.4050}, {"Madrid", 40.4168, -3.7038}, {"Barcelona", 41.3851, 2.1734},
            {"Amsterdam", 52.3676, 4.9041}, {"Wien", 48.2082, 16.3738}, {"Zurich", 47.3769, 8.5417},
            {"New York", 40.7128, -74.0060}, {"San Francisco", 37.7749, -122.4194}, {"Los Angeles", 34.0522, -118.2437},
            {"Tokyo", 35.6762, 139.6503}, {"Sydney", -33.8688, 151.2093}};
    private static final double NEAR_KM = 50;

    /** Haversine distance in miles. */
    static double miles(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The nearest city within 50 km, else "". */
    static String cityOf(double lat, double lon) {
        String best = "";
        double bestKm = NEAR_KM;
        for (Object[] c : CITIES) {
            double km = miles(lat, lon, (Double) c[1], (Double) c[2]) * 1.609344;
            if (km < bestKm) {
                bestKm = km;
                best = (String) c[0];
            }
        }
        return best;
    }

    /** "lat,lon", or a city name of the table; null when neither. */
    static double[] place(String text) {
        if (text == null) {
            return null;
        }
        String[] p = text.split(",");
        try {
            if (p.length == 2) {
                return new double[]{Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
            }
        } catch (NumberFormatException e) {
            // a name
        }
        for (Object[] c : CITIES) {
            if (text.trim().toLowerCase().startsWith(((String) c[0]).toLowerCase())) {
                return new double[]{(Double) c[1], (Double) c[2]};
            }
        }
        return null;
    }
}
