// Stand-in for the Brother print SDK, which no registry serves, and for the printer, a device.
// The network is the text file named by the system property ptouch.network, one printer a line:
// model name, IP, MAC, serial number, node name, separated by commas. A print goes as PNG files,
// one a copy, named after the label type, into the folder named by ptouch.output (default: the
// temp folder).
package com.brother.ptouch.sdk;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class Printer {

    private PrinterInfo printerInfo = new PrinterInfo();

    public PrinterInfo getPrinterInfo() {
        return printerInfo;
    }

    public void setPrinterInfo(PrinterInfo printerInfo) {
        this.printerInfo = printerInfo;
    }

    /** The printers of the network whose model is one of the given names, such as "QL-810W". */
    public NetPrinter[] getNetPrinters(String[] models) {
        List<NetPrinter> found = new ArrayList<>();
        for (NetPrinter printer : network()) {
            for (String model : models) {
                if (isModel(printer, model)) {
                    found.add(printer);
                }
            }
        }
        return found.toArray(new NetPrinter[0]);
    }

    public void startCommunication() {
    }

    public void endCommunication() {
    }

    /** Prints to the network's printer at printerInfo.ipAddress, if it is of printerInfo's model. */
    public PrinterStatus printImage(Bitmap bitmap) {
        PrinterStatus status = new PrinterStatus();
        status.errorCode = print(bitmap);
        return status;
    }

    private PrinterInfo.ErrorCode print(Bitmap bitmap) {
        NetPrinter target = null;
        for (NetPrinter printer : network()) {
            if (printer.ipAddress.equals(printerInfo.ipAddress)) {
                target = printer;
            }
        }
        if (target == null) {
            return PrinterInfo.ErrorCode.ERROR_PRINTER_NOT_ON_NETWORK;
        }
        if (!isModel(target, printerInfo.printerModel.name().replace('_', '-'))) {
            return PrinterInfo.ErrorCode.ERROR_MODEL_MISMATCH;
        }
        if (printerInfo.labelNameIndex < 0 || printerInfo.labelNameIndex >= LabelInfo.QL700.values().length) {
            return PrinterInfo.ErrorCode.ERROR_UNKNOWN_LABEL;
        }
        File folder = new File(System.getProperty("ptouch.output", System.getProperty("java.io.tmpdir")));
        try {
            Files.createDirectories(folder.toPath());
            for (int copy = 0; copy < printerInfo.numberOfCopies; copy++) {
                File label = new File(folder, "label-" + (folder.list().length + 1) + "-"
                        + LabelInfo.QL700.values()[printerInfo.labelNameIndex] + ".png");
                try (OutputStream out = new FileOutputStream(label)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            }
        } catch (IOException e) {
            return PrinterInfo.ErrorCode.ERROR_OUTPUT_FAILED;
        }
        return PrinterInfo.ErrorCode.ERROR_NONE;
    }

    /** A model name such as "Brother QL-810W" is of the model "QL-810W". */
    private static boolean isModel(NetPrinter printer, String model) {
        return printer.modelName.equals(model) || printer.modelName.endsWith(" " + model);
    }

    private static List<NetPrinter> network() {
        List<NetPrinter> printers = new ArrayList<>();
        File file = new File(System.getProperty("ptouch.network", ""));
        if (!file.isFile()) {
            return printers;
        }
        try {
            for (String line : Files.readAllLines(file.toPath())) {
                String[] fields = line.split(",");
                if (fields.length == 5) {
                    NetPrinter printer = new NetPrinter();
                    printer.modelName = fields[0].trim();
                    printer.ipAddress = fields[1].trim();
                    printer.macAddress = fields[2].trim();
                    printer.serNo = fields[3].trim();
                    printer.nodeName = fields[4].trim();
                    printers.add(printer);
                }
            }
        } catch (IOException e) {
            return printers;
        }
        return printers;
    }
}
