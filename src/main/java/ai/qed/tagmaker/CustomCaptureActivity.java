package ai.qed.tagmaker;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * The scanner that CopyTagFragment starts: the library's CaptureActivity, declared in the manifest
 * with an orientation that follows the device.
 */
public class CustomCaptureActivity extends CaptureActivity {
}
