/*
 * Tests the two geohash sources. The first is typed coordinates in a dialog whose OK button is
 * enabled only for numbers in range. The second is the current location, which prints only after a
 * fix with accuracy of 20 metres or better, and whose location updates must stop afterwards. A
 * third test follows a location permission denial: if a rationale is due, a reason dialog asks
 * again; otherwise a dialog says how to enable the permission. Each printed label is checked by
 * decoding its QR code to the expected geohash.
 */
package ai.qed.tagmaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

public class LocationTagTest extends AppTest {

    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION};

    @Test
    public void typedCoordinatesInRangePrintTheirGeohash() throws Exception {
        chooseNetworkPrinter();
        MainActivity activity = start();
        click(activity, R.id.input_location_geohash);
        AlertDialog dialog = latestDialog();
        Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        EditText latitude = dialog.findViewById(R.id.latInput);
        EditText longitude = dialog.findViewById(R.id.lonInput);

        // Longitude is set first so that latitude edits alone toggle OK. The limits -180 and 90
        // still enable it, while 91 is past the latitude range.
        longitude.setText("-180");
        latitude.setText("90");
        assertTrue(ok.isEnabled());
        latitude.setText("91");
        assertFalse(ok.isEnabled());
        // A lone minus sign is not a parseable number, so OK must stay disabled.
        latitude.setText("-");
        assertFalse(ok.isEnabled());
        longitude.setText("21.0122");
        latitude.setText("52.2297");
        press(dialog, DialogInterface.BUTTON_POSITIVE);

        assertEquals("u3qcnhh", decode(labels().get(0)));
    }

    @Test
    public void theCurrentLocationPrintsOnceAFixIsWithin20Metres() throws Exception {
        chooseNetworkPrinter();
        MainActivity activity = start();
        ShadowLocationManager gps = shadowOf(activity.getSystemService(LocationManager.class));
        click(activity, R.id.current_location_geohash);
        // The grant is recorded before the permission result arrives, so any later permission
        // check sees location as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        answerPermissionRequest(activity, PackageManager.PERMISSION_GRANTED);
        // Cancelling the dialog that follows the grant must leave no location update listener
        // registered.
        press(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(gps.getLocationUpdateListeners().isEmpty());

        // With the permission now held, a second click opens the scanning dialog straight away,
        // and its print button stays disabled until a fix is accurate enough.
        click(activity, R.id.current_location_geohash);
        AlertDialog scanning = latestDialog();
        Button print = scanning.getButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(print.isEnabled());
        // The 35 m fix appears in the message with its coordinates and accuracy, but at over 20 m
        // it keeps print disabled. The 18 m fix that follows enables print.
        gps.simulateLocation(fix(35));
        idle();
        // The progress dialog's own message view sits beside its spinner.
        View body = (View) scanning.findViewById(android.R.id.progress).getParent();
        assertEquals(activity.getString(R.string.newTag_currentLocationGeohash_dialogCoordinatesMsg,
                -33.8688, 151.2093, 35f),
                ((TextView) body.findViewById(android.R.id.message)).getText().toString());
        assertFalse(print.isEnabled());
        gps.simulateLocation(fix(18));
        idle();
        press(scanning, DialogInterface.BUTTON_POSITIVE);

        assertEquals("r3gx2f7", decode(labels().get(0)));
        // The empty listener list shows that location updates stop once the fix has been used to
        // print.
        assertTrue(gps.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void aLocationDenialExplainsAndAsksAgainOrTellsHowToEnable() {
        MainActivity activity = start();
        click(activity, R.id.current_location_geohash);
        assertArrayEquals(LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // With a rationale due, a denial is expected to show the reason text. Its positive button
        // must request again, which is why a second result can be answered below.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(LOCATION[0], true);
        answerPermissionRequest(activity, PackageManager.PERMISSION_DENIED);
        AlertDialog rationale = latestDialog();
        assertEquals(activity.getString(R.string.newTag_currentLocationGeohash_locationPermissionReason),
                message(rationale));
        press(rationale, DialogInterface.BUTTON_POSITIVE);

        // With no rationale due, a second denial must show the how-to-enable text instead.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(LOCATION[0], false);
        answerPermissionRequest(activity, PackageManager.PERMISSION_DENIED);
        assertEquals(activity.getString(R.string.newTag_currentLocationGeohash_locationPermissionEnable),
                message(latestDialog()));
    }

    /**
     * Every fix has the same coordinates and only the accuracy varies, so the printed geohash
     * depends only on which fix is accepted.
     */
    private static Location fix(float accuracyMetres) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(-33.8688);
        location.setLongitude(151.2093);
        location.setAccuracy(accuracyMetres);
        return location;
    }
}
