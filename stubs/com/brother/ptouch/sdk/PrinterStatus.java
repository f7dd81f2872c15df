// Stand-in for the Brother print SDK, which no registry serves: the outcome of one print.
package com.brother.ptouch.sdk;

public class PrinterStatus {
    public PrinterInfo.ErrorCode errorCode;
}
