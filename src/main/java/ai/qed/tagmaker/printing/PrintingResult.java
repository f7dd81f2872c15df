/*
 * Holds the outcome of one print job: a status plus an error code, which PrintingTask sets to an
 * empty string on success.
 */
package ai.qed.tagmaker.printing;

public class PrintingResult {

    private final PrintingResult.Status status;
    private final String errorCode;

    public PrintingResult.Status getStatus() {
        return status;
    }

    public String getErrorCode() {
        return errorCode;
    }

    PrintingResult(Status status, String errorCode) {
        this.status = status;
        this.errorCode = errorCode;
    }

    public enum Status {
        SUCCESS,
        ERROR
    }
}
