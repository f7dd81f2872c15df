/*
 * Receives the outcome of one print job once its background task finishes.
 */
package ai.qed.tagmaker.printing;

public interface PrintingCallback {
    void call(PrintingResult printingResult);
}
