/*
 * Builds a geohash from coordinates the user types in. The button opens a dialog with latitude and
 * longitude fields. Their text watchers parse each edit into lat and lon and re-evaluate the OK
 * button. OK is enabled only when both values parse and fall inside the latitude and longitude
 * ranges, and submitting passes the geohash of the pair to onTagText.
 */
package ai.qed.tagmaker.fragments;

import ai.qed.tagmaker.R;
import ai.qed.tagmaker.encoding.GeohashEncoder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

public class InputLocationGeohashFragment extends TagTextSourceFragment {
  /**
   * Inclusive bounds in degrees, checked by updateButtonState.
   */
  public static final int MIN_LAT = -90;
  public static final int MAX_LAT = 90;
  public static final int MIN_LON = -180;
  public static final int MAX_LON = 180;

  /**
   * Kept from onCreateView and used as the parent when inflating the dialog layout, which is not
   * attached to it.
   */
  private ViewGroup container;
  private AlertDialog dialog;
  /**
   * Null whenever the matching field is empty or not a number; both are reset for each new dialog.
   */
  private Double lat;
  private Double lon;

  public InputLocationGeohashFragment() {
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View v = inflater.inflate(R.layout.fragment_input_location_geohash, container, false);

    v.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showInputDialog();
      }
    });

    this.container = container;

    return v;
  }

  private void showInputDialog() {
    lat = null;
    lon = null;
    View inputView = setupDialogView();
    dialog = new AlertDialog.Builder(getContext())
        .setView(inputView)
        .setNegativeButton(R.string.cancel, null)
        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            onDialogSubmitted();
          }
        })
        .show();
    // Must follow show(), because getButton needs a shown dialog; with both values null, the
    // button starts disabled.
    updateButtonState();
  }

  private View setupDialogView() {
    View inputView = getLayoutInflater().inflate(R.layout.dialog_coordinates_input, container, false);
    EditText latInput = inputView.findViewById(R.id.latInput);
    latInput.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        try {
          // Empty or partial text such as "-" or "." throws here and clears the value, so OK is
          // disabled until the text parses again.
          lat = Double.parseDouble(s.toString());
        } catch (NumberFormatException e) {
          lat = null;
        }
        updateButtonState();
      }
      @Override
      public void afterTextChanged(Editable s) { }
    });

    EditText lonInput = inputView.findViewById(R.id.lonInput);
    lonInput.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        try {
          lon = Double.parseDouble(s.toString());
        } catch (NumberFormatException e) {
          lon = null;
        }
        updateButtonState();
      }
      @Override
      public void afterTextChanged(Editable s) { }
    });
    return inputView;
  }

  private void onDialogSubmitted() {
    // Both values are non-null here, because OK is enabled only when they are.
    String encoded = GeohashEncoder.encode(lat.doubleValue(), lon.doubleValue());
    onTagText(encoded);
  }

  private void updateButtonState() {
    // For example, lat 91 or lon -180.5 disable OK, while 90 and -180 are accepted because the
    // bounds are inclusive. NaN fails every comparison and also disables it.
    boolean latValid = lat != null && lat >= MIN_LAT && lat <= MAX_LAT;
    boolean lonValid = lon != null && lon >= MIN_LON && lon <= MAX_LON;
    boolean enable = latValid && lonValid;
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(enable);
  }

  @VisibleForTesting
  AlertDialog getDialog() {
    return dialog;
  }
}
