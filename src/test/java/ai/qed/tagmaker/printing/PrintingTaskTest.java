/*
 * Checks that a PrintingTask whose printer throws from printImage still hands its callback a
 * result, with status ERROR and error code PROGRAMMING_ERROR. The one-element array lets the
 * lambda pass the result out. idle then runs the main looper, where the result arrives once the
 * background part has run at once under AppTest's executor override.
 */
package ai.qed.tagmaker.printing;

import static org.junit.Assert.assertEquals;

import ai.qed.tagmaker.AppTest;

import android.graphics.Bitmap;

import com.brother.ptouch.sdk.Printer;
import com.brother.ptouch.sdk.PrinterStatus;

import org.junit.Test;

public class PrintingTaskTest extends AppTest {

    @Test
    public void aPrinterThatThrowsEndsInAnErrorResult() {
        Printer printer = new Printer() {
            @Override
            public PrinterStatus printImage(Bitmap bitmap) {
                throw new IllegalStateException("connection lost");
            }
        };
        PrintingResult[] result = new PrintingResult[1];

        new PrintingTask(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), printer,
                printingResult -> result[0] = printingResult).execute();
        idle();

        assertEquals(PrintingResult.Status.ERROR, result[0].getStatus());
        assertEquals("PROGRAMMING_ERROR", result[0].getErrorCode());
    }
}
