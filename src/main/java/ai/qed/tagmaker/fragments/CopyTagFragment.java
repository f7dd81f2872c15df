/*
 * Lets the user copy an existing tag by scanning its code. A button launches the ZXing scanner,
 * with CustomCaptureActivity as the capture screen. The scan result comes back through
 * onActivityResult, which passes any non-null contents to onTagText. The request code sent and the
 * one checked must match, or the result is ignored.
 */
package ai.qed.tagmaker.fragments;

import ai.qed.tagmaker.CustomCaptureActivity;
import ai.qed.tagmaker.R;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

public class CopyTagFragment extends TagTextSourceFragment {

  /**
   * The scanner library's own request code (0xC0DE = 49374), which parseActivityResult checks for.
   * It fits in the low 16 bits that fragment request codes allow.
   */
  private static final int QR_CODE_SCAN_REQUEST_CODE = IntentIntegrator.REQUEST_CODE;

  public CopyTagFragment() {
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View v = inflater.inflate(R.layout.fragment_copy_tag, container, false);

    v.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        scanTag();
      }
    });

    return v;
  }

  private void scanTag() {
    IntentIntegrator integrator = new IntentIntegrator(getActivity());
    Intent scanTagIntent = integrator.setCaptureActivity(CustomCaptureActivity.class)
        .setOrientationLocked(false)
        .createScanIntent();

    // Started from the fragment rather than the activity, so the result is routed back to this
    // fragment's onActivityResult.
    startActivityForResult(scanTagIntent, QR_CODE_SCAN_REQUEST_CODE);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {

    if (requestCode == QR_CODE_SCAN_REQUEST_CODE) {
      IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
      // A cancelled scan gives no result or null contents, and then nothing is passed on.
      if (result != null && result.getContents() != null) {
        onTagText(result.getContents());
      }
    }
  }
}
