/*
 * Runs one print job off the main thread and reports its outcome on the main thread through the
 * callback.
 */
package ai.qed.tagmaker.printing;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.brother.ptouch.sdk.Printer;
import com.brother.ptouch.sdk.PrinterInfo;
import com.brother.ptouch.sdk.PrinterStatus;

class PrintingTask extends AsyncTask<Void, Void, Void> {

    private static final String PROGRAMMING_ERROR_CODE = "PROGRAMMING_ERROR";
    private final Bitmap bitmap;
    private final Printer printer;
    private final PrintingCallback callback;
    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask's handoff between the two
     * threads makes the write visible there.
     */
    private PrintingResult printingResult;

    PrintingTask(Bitmap bitmap, Printer printer, PrintingCallback callback) {
        this.bitmap = bitmap;
        this.printer = printer;
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            PrinterStatus printerStatus = print();

            if (printerStatus.errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {
                printingResult = new PrintingResult(PrintingResult.Status.SUCCESS,"");
            } else {
                printingResult = new PrintingResult(PrintingResult.Status.ERROR, printerStatus.errorCode.toString());
            }
            return null;
        } catch (Throwable t) {
            printingResult = new PrintingResult(PrintingResult.Status.ERROR, PROGRAMMING_ERROR_CODE);
            return null;
        }
    }

    private PrinterStatus print() {
        printer.startCommunication();

        PrinterStatus printerStatus;
        try {
            printerStatus = printer.printImage(bitmap);
        } finally {
            // Communication is closed even if printImage throws; the exception then reaches the
            // catch in doInBackground.
            printer.endCommunication();
        }

        return printerStatus;
    }

    @Override
    protected void onPostExecute(Void result) {
        callback.call(printingResult);
    }
}
