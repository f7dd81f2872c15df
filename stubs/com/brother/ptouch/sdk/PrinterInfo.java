// Stand-in for the Brother print SDK, which no registry serves: the settings of one print.
package com.brother.ptouch.sdk;

public class PrinterInfo {

    public enum Model { QL_720NW, QL_810W, QL_820NWB, UNSUPPORTED }

    public enum Port { NET }

    public enum PaperSize { CUSTOM }

    /** The stand-in's own codes: each names why nothing was printed. */
    public enum ErrorCode {
        ERROR_NONE,
        ERROR_PRINTER_NOT_ON_NETWORK,
        ERROR_MODEL_MISMATCH,
        ERROR_UNKNOWN_LABEL,
        ERROR_OUTPUT_FAILED
    }

    public Model printerModel;
    public Port port;
    public String ipAddress;
    public String macAddress;
    public PaperSize paperSize;
    public int labelNameIndex;
    public boolean isAutoCut;
    public int numberOfCopies;
}
