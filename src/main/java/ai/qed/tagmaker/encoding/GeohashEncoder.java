/*
 * Turns a location or a latitude and longitude pair into a seven-character base32 geohash string;
 * both overloads share the one fixed precision.
 */
package ai.qed.tagmaker.encoding;

import android.location.Location;

import ch.hsr.geohash.GeoHash;

public class GeohashEncoder {

    private static final int DEFAULT_CHARACTERS_PRECISION = 7;

    public static String encode(Location location) {
        return encode(location.getLatitude(), location.getLongitude());
    }

    public static String encode(double lat, double lng) {
        return GeoHash.withCharacterPrecision(
                lat, lng, DEFAULT_CHARACTERS_PRECISION).toBase32();
    }
}
