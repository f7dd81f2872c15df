/*
 * Tests the printer settings screen opened by the main screen's settings button. Its search
 * finishes while a progress dialog shows; searchResult polls until that dialog closes and then
 * returns the list. Of the three printers in AppTest's network, only two models are expected as
 * rows. A tap stores the model, IP and MAC and closes the screen. With no network file, the single
 * row is the no-device text and a tap stores no address. Done also closes the screen.
 */
package ai.qed.tagmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.qed.tagmaker.printing.PrintingConfigurationManager;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PrinterSettingTest extends AppTest {

    @Test
    public void theSettingsButtonListsTheSupportedPrintersAndATapChoosesOne() throws Exception {
        MainActivity main = start();
        click(main, R.id.settings);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PrinterSetting.class.getName(), intent.getComponent().getClassName());

        PrinterSetting settings = Robolectric.buildActivity(PrinterSetting.class, intent).setup().get();
        ListAdapter rows = searchResult(settings);

        // The PT-P750W line is expected to be left out, leaving the QL-820NWB and QL-810W rows.
        assertEquals(2, rows.getCount());
        // A row is the model name, a blank line, then IP, MAC, serial number and node name, one
        // per line.
        assertEquals("Brother QL-820NWB\n\n127.0.0.2\n00:80:77:00:00:01\nK1A000001\nBRW008077000001",
                rows.getItem(0));
        shadowOf(settings.getListView()).performItemClick(1);
        PrintingConfigurationManager pcm = config();
        assertEquals("Brother QL-810W", pcm.modelName());
        assertEquals("127.0.0.4", pcm.ipAddress());
        assertEquals("00:80:77:00:00:03", pcm.macAddress());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void withNoPrinterFoundItShowsTheNoDeviceRowThatStoresNothing() throws Exception {
        // With the property cleared, no network file is read, so the search finds no printer.
        System.clearProperty("ptouch.network");
        PrinterSetting settings = Robolectric.buildActivity(PrinterSetting.class).setup().get();
        ListAdapter rows = searchResult(settings);

        assertEquals(1, rows.getCount());
        assertEquals(settings.getString(R.string.noNetDevice), rows.getItem(0));
        shadowOf(settings.getListView()).performItemClick(0);
        // Tapping the no-device row must leave the stored IP address unset.
        assertEquals("", config().ipAddress());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void doneClosesTheScreen() throws Exception {
        PrinterSetting settings = Robolectric.buildActivity(PrinterSetting.class).setup().get();
        searchResult(settings);
        click(settings, R.id.done_btn);
        assertTrue(settings.isFinishing());
    }

    /** Waits, while the search progress dialog shows, for the search thread to close it. */
    private static ListAdapter searchResult(PrinterSetting settings) throws InterruptedException {
        AlertDialog progress = latestDialog();
        assertEquals(settings.getString(R.string.netPrinterListTitle_label), shadowOf(progress).getTitle());
        // This loops for up to 500 rounds of 10 ms, about five seconds, and drains the main looper
        // each round so that a dismissal waiting there can run.
        for (int i = 0; i < 500 && progress.isShowing(); i++) {
            Thread.sleep(10);
            idle();
        }
        // If the dialog is still showing after the limit, the search is taken as stuck and the
        // test stops here.
        assertFalse(progress.isShowing());
        return settings.getListAdapter();
    }
}
