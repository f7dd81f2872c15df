/*
 * Checks that printed labels carry what the user sets up. A text tag typed into a prompt prints as
 * one label whose QR code decodes to the text. The label must grow past the QR code and text band
 * so the wrapped text fits. The paper type, label flag and copy count set on the main screen must
 * show up in the output files and persist. With no printer chosen, the print must fail with an
 * error dialog showing the error code, and write no file.
 */
package ai.qed.tagmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.qed.tagmaker.printing.PaperType;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;

import java.io.File;
import java.util.List;

public class PrintTest extends AppTest {

    @Test
    public void aTextTagPrintsItsQrCodeWithEveryLineOfTheTextUnderIt() throws Exception {
        chooseNetworkPrinter();
        MainActivity activity = start();
        String url = "https://example.org/inventory/shelves/17/bins/0042?tag=copied";

        click(activity, R.id.text_input);
        AlertDialog prompt = latestDialog();
        // OK starts disabled while the input is empty.
        assertFalse(prompt.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        ((EditText) prompt.findViewById(R.id.input)).setText(url);
        press(prompt, DialogInterface.BUTTON_POSITIVE);

        List<File> labels = labels();
        assertEquals(1, labels.size());
        assertEquals(url, decode(labels.get(0)));
        // The QR code is 2000 px square with a 500 px text band under it: the wrapped text makes
        // the label taller, and its last line is drawn in that added room.
        Bitmap label = image(labels.get(0));
        assertTrue(label.getHeight() > 2500);
        boolean drawnBelowBand = false;
        // Every pixel from row 2500 down is visited, and the OR keeps the flag set once any
        // non-white pixel is found.
        for (int y = 2500; y < label.getHeight(); y++) {
            for (int x = 0; x < label.getWidth(); x++) {
                drawnBelowBand |= label.getPixel(x, y) != Color.WHITE;
            }
        }
        assertTrue(drawnBelowBand);
        // The prompt is still the latest dialog, and it must be closed once the print is done.
        assertFalse(latestDialog().isShowing());
    }

    @Test
    public void theMainScreensSettingsReachThePrint() throws Exception {
        chooseNetworkPrinter();
        MainActivity activity = start();
        ((Spinner) activity.findViewById(R.id.paper_type)).setSelection(2);
        ((CheckBox) activity.findViewById(R.id.label_on)).setChecked(false);
        EditText copies = activity.findViewById(R.id.num_copy);
        // "two" is not a number, so the stored copy count must stay at its default of 1 until "3"
        // replaces it.
        copies.setText("two");
        assertEquals(1, config().numberOfCopies());
        copies.setText("3");
        idle();

        // onTagText is called directly, printing the text just as a tag source would.
        activity.onTagText("u3qcnhh");

        List<File> labels = labels();
        assertEquals(3, labels.size());
        for (File file : labels) {
            // Spinner position 2 must reach the printer as the W29 label type, whose name ends
            // each output file name.
            assertTrue(file.getName().endsWith("-" + PaperType.W29.name() + ".png"));
            // With labels off, the image is only the 2000 px QR square, with no text band under
            // it.
            assertEquals(2000, image(file).getHeight());
            assertEquals("u3qcnhh", decode(file));
        }
        // The next start shows the stored paper type and keeps it.
        Spinner restarted = start().findViewById(R.id.paper_type);
        idle();
        assertEquals(PaperType.W29.getName(), restarted.getSelectedItem());
        assertEquals(PaperType.W29.getPaperId(), config().paperTypeId());
    }

    @Test
    public void aFailedPrintShowsItsErrorCode() {
        // No printer is chosen, so the stored address matches no line of the network file, and the
        // dialog is expected to show that error's name.
        MainActivity activity = start();

        activity.onTagText("u3qcnhh");

        AlertDialog error = latestDialog();
        assertEquals(activity.getString(R.string.printing_error_title), shadowOf(error).getTitle());
        assertEquals("ERROR_PRINTER_NOT_ON_NETWORK", message(error));
        assertTrue(labels().isEmpty());
    }
}
