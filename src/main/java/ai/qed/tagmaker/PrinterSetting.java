/*
 * Searches the network for printers of the supported models and saves the one the user taps into
 * the shared print settings. onCreate shows a progress dialog and starts SearchThread, which calls
 * netPrinterList up to SEARCH_TIMES times until one attempt reports it is finished. Each finished
 * attempt rebuilds mItems and posts a new list adapter to the UI thread. If the last attempt still
 * finds nothing, a single "no device" row is shown instead. Tapping any row closes the screen,
 * saving the printer's model, IP and MAC address unless the tapped row was that placeholder.
 */
package ai.qed.tagmaker;

import ai.qed.tagmaker.printing.PrintingConfigurationManager;

import android.app.ListActivity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.brother.ptouch.sdk.NetPrinter;
import com.brother.ptouch.sdk.Printer;

import java.util.ArrayList;

public class PrinterSetting extends ListActivity {

    private static final int SEARCH_TIMES = 10;
    private static final String[] SUPPORTED_MODELS = {"QL-720NW", "QL-810W", "QL-820NWB"};
    private NetPrinter[] printers;
    private ArrayList<String> mItems = null;
    private SearchThread searchPrinter;
    /**
     * Built at field initialisation; it only keeps the context, and no dialog is created until
     * setDialog runs in onCreate.
     */
    private MsgDialog msgDialog = new MsgDialog(this);
    private PrintingConfigurationManager pcm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        pcm = new PrintingConfigurationManager(preferences);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_netprinterlist);

        setDialog();
        searchPrinter = new SearchThread();
        searchPrinter.start();

        findViewById(R.id.done_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {

        String noDevice = getString(R.string.noNetDevice);
        // The placeholder row is recognised by its text. Otherwise the position indexes printers
        // directly, since rows were added in array order.
        if (((String) getListAdapter().getItem(position)).equalsIgnoreCase(noDevice)) {
            // Nothing to do.
        } else {
            pcm.setModelName(printers[position].modelName);
            pcm.setIPAddress(printers[position].ipAddress);
            pcm.setMACAddress(printers[position].macAddress);
        }

        finish();
    }

    /**
     * Returns true when this attempt is final. For example, with no printers found, attempts 0 to
     * 8 return false and attempt 9 adds the placeholder and returns true. An exception while
     * building rows returns true without updating the list. Any other exception returns false so
     * the search is tried again.
     */
    private boolean netPrinterList(int times) {

        boolean retFlag = true;
        try {

            if (mItems != null) {
                mItems.clear();
            }
            mItems = new ArrayList<String>();

            // List available printers.
            // Getting search result.
            Printer printerSdk = new Printer();
            printers = printerSdk.getNetPrinters(SUPPORTED_MODELS);
            int num = printers.length;
            if (num <= 0) {

                if (times == SEARCH_TIMES - 1) {
                    mItems.add(getString(R.string.noNetDevice));
                } else {
                    retFlag = false;
                }
            } else {
                try {
                    for (int i = 0; i < num; i++) {
                        mItems.add(printers[i].modelName + "\n\n"
                                + printers[i].ipAddress + "\n"
                                + printers[i].macAddress + "\n"
                                + printers[i].serNo + "\n"
                                + printers[i].nodeName);
                    }
                } catch (Exception e) {
                    // A failure while listing still counts as a finished search.
                    return retFlag;
                }
            }

        } catch (Exception e) {
            return false;
        }

        // The adapter is swapped only on a final attempt, so a failed attempt with no printers
        // leaves the list as it was.
        if (retFlag) {
            try {
                runOnUiThread(new Runnable() {
                    public void run() {

                        setListAdapter(new ArrayAdapter(PrinterSetting.this,
                                android.R.layout.test_list_item, mItems));
                    }
                });
            } catch (Exception e) {
            }
        }
        return retFlag;
    }

    /**
     * Stops at the first attempt that reports finished. The close after the loop also ends the
     * spinner when all SEARCH_TIMES attempts returned false.
     */
    public class SearchThread extends Thread {
        @Override
        public void run() {
            for (int i = 0; i < SEARCH_TIMES; i++) {
                if (netPrinterList(i)) {
                    msgDialog.close();
                    break;
                }
            }
            msgDialog.close();
        }
    }

    /**
     * Called from onCreate before the search starts; SearchThread closes this dialog when the
     * search ends.
     */
    public void setDialog() {
        msgDialog.showInProgressMessage(
                getString(R.string.netPrinterListTitle_label), getString(R.string.search_printer));
    }
}
