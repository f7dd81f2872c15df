/*
 * Persists printer settings in the given SharedPreferences and reads them back, with a default
 * whenever a key was never written. Every setter commits through apply, which updates the
 * in-memory values at once and writes to disk in the background, so a read right after a set
 * already sees the new value.
 */
package ai.qed.tagmaker.printing;

import android.content.SharedPreferences;

import com.brother.ptouch.sdk.LabelInfo;

public class PrintingConfigurationManager {

    /**
     * These key strings are the stored format; renaming one leaves earlier saved values unread,
     * and the getter falls back to its default.
     */
    private static final String PAPER_TYPE_ID_PROP = "paper_type_id";
    private static final String NUMBER_OF_COPIES_PROP = "number_of_copies";
    private static final String SHOULD_PRINT_TEXT_PROP = "label_on";
    private static final String PRINTER_MODEL_NAME_PROP = "modelName";
    private static final String PRINTER_IP_PROP = "ipAddress";
    private static final String PRINTER_MAC_PROP = "macAddress";

    private final SharedPreferences sharedPreferences;

    public PrintingConfigurationManager(SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
    }

    /**
     * Text under the QR code is on unless it has been turned off.
     */
    public boolean shouldPrintText() {
        return sharedPreferences.getBoolean(SHOULD_PRINT_TEXT_PROP, true);
    }

    public void setShouldPrintText(boolean printText) {
        sharedPreferences
                .edit()
                .putBoolean(SHOULD_PRINT_TEXT_PROP, printText)
                .apply();
    }

    public String macAddress() {
        return getStringValue(PRINTER_MAC_PROP);
    }

    public void setMACAddress(String address) {
        setStringValue(PRINTER_MAC_PROP, address);
    }

    public String ipAddress() {
        return getStringValue(PRINTER_IP_PROP);
    }

    public void setIPAddress(String address) {
        setStringValue(PRINTER_IP_PROP, address);
    }

    public String modelName() {
        return getStringValue(PRINTER_MODEL_NAME_PROP);
    }

    public void setModelName(String modelName) {
        setStringValue(PRINTER_MODEL_NAME_PROP, modelName);
    }

    /**
     * Defaults to one copy; the value is passed to the printer unchecked.
     */
    public int numberOfCopies() {
        return sharedPreferences.getInt(NUMBER_OF_COPIES_PROP, 1);
    }

    public void setNumberOfCopies(int numberOfCopies) {
        sharedPreferences
                .edit()
                .putInt(NUMBER_OF_COPIES_PROP, numberOfCopies)
                .apply();
    }

    /**
     * Defaults to the W62 label, stored as its SDK ordinal so it matches PaperType ids.
     */
    public int paperTypeId() {
        return sharedPreferences.getInt(PAPER_TYPE_ID_PROP, LabelInfo.QL700.W62.ordinal());
    }

    public void setPaperTypeId(int paperTypeId) {
        sharedPreferences
                .edit()
                .putInt(PAPER_TYPE_ID_PROP, paperTypeId)
                .apply();
    }

    /**
     * Unset string settings read as an empty string, which getPrinterModel then maps to
     * UNSUPPORTED.
     */
    private String getStringValue(String property) {
        return sharedPreferences.getString(property, "");
    }

    private void setStringValue(String property, String value) {
        sharedPreferences.edit().putString(property, value).apply();
    }

}
