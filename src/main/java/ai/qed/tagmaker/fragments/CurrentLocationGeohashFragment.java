/*
 * Produces a geohash of the device's current position. A button first checks the fine location
 * permission, asking for it (with a rationale or a hint on enabling it) when it is missing. The
 * scan opens a progress dialog and a LocationSearch whose callback stores each fix in
 * lastAcquiredLocation and refreshes the dialog's text and print button. The print button is
 * usable only once a fix reports an accuracy of at most 20 metres; pressing it stops the search
 * and passes the geohash of that fix to onTagText. Any dismissal of the dialog also cancels the
 * search.
 */
package ai.qed.tagmaker.fragments;

import ai.qed.tagmaker.R;
import ai.qed.tagmaker.encoding.GeohashEncoder;
import ai.qed.tagmaker.geolocation.LocationCallback;
import ai.qed.tagmaker.geolocation.LocationSearch;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresPermission;
import androidx.annotation.VisibleForTesting;
import androidx.core.app.ActivityCompat;

public class CurrentLocationGeohashFragment extends TagTextSourceFragment {

  /**
   * Code passed to requestPermissions and matched in onRequestPermissionsResult; results carrying
   * any other code are ignored.
   */
  private static final int LOCATION_ACCESS_REQUEST = 0;
  /**
   * Compared with Location.getAccuracy, a radius in metres; fixes with a larger radius keep the
   * print button disabled.
   */
  private static final double ACCURACY_THRESHOLD_METERS = 20.0;

  /**
   * The scanning dialog that updateDialog writes into, so it must be assigned before the first
   * update.
   */
  private AlertDialog dialog;
  private LocationSearch locationSearch;
  private Location lastAcquiredLocation;

  public CurrentLocationGeohashFragment() {
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View v = inflater.inflate(R.layout.fragment_current_location_geohash, container, false);

    v.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        checkPermissionsAndStartScan();
      }
    });

    return v;
  }

  @SuppressLint("MissingPermission")
  private void checkPermissionsAndStartScan() {
    if (hasFineLocationPermission()) {
      startGPSScan();
    } else {
      checkPermissionsFirstTime();
    }
  }

  @RequiresPermission(Manifest.permission.ACCESS_FINE_LOCATION)
  private void startGPSScan() {
    // Cleared so that a fix from an earlier scan cannot enable printing before a new one arrives.
    lastAcquiredLocation = null;
    locationSearch = new LocationSearch(getContext(), new LocationCallback() {
      @Override
      public void call(Location location) {
        onNewLocationData(location);
      }
    });
    ProgressDialog dialog = new ProgressDialog(getContext());
    dialog.setTitle(R.string.newTag_currentLocationGeohash_scanningTitle);
    dialog.setMessage(getString(R.string.newTag_currentLocationGeohash_scanningWaitingForGPS));
    dialog.setCancelable(true);
    dialog.setCanceledOnTouchOutside(false);
    dialog.setIndeterminate(true);
    // With a null listener the negative button still dismisses the dialog, which fires the dismiss
    // listener below and so cancels the search.
    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.button_cancel), (DialogInterface.OnClickListener) null);
    dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.newTag_currentLocationGeohash_dialogPrint), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        onLocationAccepted();
      }
    });
    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        // Runs on every dismissal, including the cancel button, a back press and the print button,
        // so the search stops with the dialog.
        locationSearch.cancel();
      }
    });
    // Assigned before show and updateDialog, which both use the field. getButton only returns the
    // positive button once the dialog is shown, so the first update has to come after show.
    this.dialog = dialog;
    this.dialog.show();
    // With no fix yet, this first update leaves the message as is and disables the print button.
    updateDialog();
  }

  private void onNewLocationData(Location newLocation) {
    lastAcquiredLocation = newLocation;
    updateDialog();
  }

  private void updateDialog() {
    updateScanningDialogText();
    updateScanningDialogButton();
  }

  private void updateScanningDialogText() {
    if (lastAcquiredLocation != null) {
      String message = formatLocationMessage(lastAcquiredLocation);
      dialog.setMessage(message);
    }
  }

  private void updateScanningDialogButton() {
    // For example, a fix with accuracy 15 enables the button, while one with 35 leaves it
    // disabled; before any fix it stays off.
    boolean enabled = lastAcquiredLocation != null && lastAcquiredLocation.getAccuracy() <= ACCURACY_THRESHOLD_METERS;
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(enabled);
  }

  private String formatLocationMessage(Location location) {
    // The format string receives latitude, longitude and accuracy, in that order.
    return getString(R.string.newTag_currentLocationGeohash_dialogCoordinatesMsg, location.getLatitude(), location.getLongitude(), location.getAccuracy());
  }

  /**
   * Reached only through the print button, which is enabled only when a fix exists, so
   * lastAcquiredLocation is non-null here.
   */
  private void onLocationAccepted() {
    locationSearch.cancel();
    String encodedLocation = GeohashEncoder.encode(lastAcquiredLocation);
    onTagText(encodedLocation);
  }

  /**
   * Shows the rationale first when the system asks for one, otherwise requests the permission
   * directly.
   */
  @TargetApi(Build.VERSION_CODES.M)
  private void checkPermissionsFirstTime() {
    if (!hasFineLocationPermission()) {
      if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
        showRationaleAndAskForPermission();
      } else {
        askForPermission();
      }
    }
  }

  /**
   * Used after a denial: when the system no longer offers a rationale, the user is told how to
   * enable the permission instead of being asked again.
   */
  @TargetApi(Build.VERSION_CODES.M)
  private void checkPermissionsAgain() {
    if (!hasFineLocationPermission()) {
      if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
        showRationaleAndAskForPermission();
      } else {
        showHowToEnablePermission();
      }
    }
  }

  @SuppressLint("MissingPermission")
  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    if (requestCode == LOCATION_ACCESS_REQUEST) {
      // An empty result array comes from an interrupted request and is ignored.
      if (grantResults.length > 0) {
        if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
          // Permission was not granted
          checkPermissionsAgain();
        } else {
          startGPSScan();
        }
      }
    }
  }

  private boolean hasFineLocationPermission() {
    // Before API 23 (M) permissions are granted at install time, so the check passes without a
    // runtime query.
    return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
  }

  private void showHowToEnablePermission() {
    new AlertDialog.Builder(getContext())
        .setMessage(getString(R.string.newTag_currentLocationGeohash_locationPermissionEnable))
        .setNegativeButton(R.string.dialog_close, null)
        .setCancelable(true)
        .create()
        .show();
  }

  @TargetApi(Build.VERSION_CODES.M)
  private void showRationaleAndAskForPermission() {
    new AlertDialog.Builder(getContext())
        .setMessage(getString(R.string.newTag_currentLocationGeohash_locationPermissionReason))
        .setNegativeButton(R.string.cancel, null)
        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            askForPermission();
          }
        })
        .setCancelable(true)
        .create()
        .show();
  }

  @TargetApi(Build.VERSION_CODES.M)
  private void askForPermission() {
    // The fragment's own requestPermissions, so the answer arrives at this fragment's
    // onRequestPermissionsResult.
    requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, LOCATION_ACCESS_REQUEST);
  }

  /**
   * Returns the scanning dialog for tests; it is null until the first scan starts.
   */
  @VisibleForTesting
  AlertDialog getDialog() {
    return dialog;
  }
}
