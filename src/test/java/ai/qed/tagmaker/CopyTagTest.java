/*
 * Tests the copy-tag path from the main screen. A click on copy_tag must start
 * CustomCaptureActivity for a result, with orientation not locked. The text the scanner returns is
 * expected to print as a label whose QR code decodes back to that text. A cancelled scan must
 * write no label and show no dialog. startScanner holds the checks that both tests share and
 * returns the intent that the tests answer through receiveResult.
 */
package ai.qed.tagmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.zxing.client.android.Intents;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class CopyTagTest extends AppTest {

    @Test
    public void aScannedTagIsPrintedAsANewTag() throws Exception {
        chooseNetworkPrinter();
        MainActivity activity = start();
        Intent scan = startScanner(activity);

        // The scanner is built from the exact intent the main screen sent, so this shows it lays
        // out its barcode view and stays open with those extras.
        CustomCaptureActivity scanner = Robolectric.buildActivity(CustomCaptureActivity.class, scan).setup().get();
        assertNotNull(scanner.findViewById(R.id.zxing_barcode_scanner));
        assertFalse(scanner.isFinishing());
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra(Intents.Scan.RESULT, "u3qcnhh"));

        assertEquals("u3qcnhh", decode(labels().get(0)));
    }

    @Test
    public void aCancelledScanPrintsNothing() {
        chooseNetworkPrinter();
        MainActivity activity = start();
        // A cancelled result carries no data intent, so passing null checks that the main screen
        // copes without one.
        shadowOf(activity).receiveResult(startScanner(activity), Activity.RESULT_CANCELED, null);

        assertTrue(labels().isEmpty());
        assertNull(ShadowDialog.getLatestDialog());
    }

    private static Intent startScanner(MainActivity activity) {
        click(activity, R.id.copy_tag);
        Intent scan = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(CustomCaptureActivity.class.getName(), scan.getComponent().getClassName());
        // The default of true means this assertion fails when the extra is missing, not only when
        // it is set to true.
        assertFalse(scan.getBooleanExtra(Intents.Scan.ORIENTATION_LOCKED, true));
        return scan;
    }
}
