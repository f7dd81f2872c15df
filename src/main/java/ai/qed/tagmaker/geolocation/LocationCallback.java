/*
 * Receives each GPS fix that LocationSearch delivers, one call per update.
 */
package ai.qed.tagmaker.geolocation;

import android.location.Location;

public interface LocationCallback {
    void call(Location location);
}
