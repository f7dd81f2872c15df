/*
 * Turns a text string into a QR-code label image and sends it to a network label printer. printTag
 * builds the bitmap first (QR code, then optional text lines beneath it), then a Printer set up
 * from the shared configuration, and hands both to a background task that reports through the
 * callback. Image building and printer setup run on the calling thread; only the print itself runs
 * in the background.
 */
package ai.qed.tagmaker.printing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.brother.ptouch.sdk.Printer;
import com.brother.ptouch.sdk.PrinterInfo;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;

public class PrintingService {

    private final PrintingConfigurationManager config;

    public PrintingService(PrintingConfigurationManager config) {
        this.config = config;
    }

    public void printTag(String content, PrintingCallback callback) {
        Bitmap tag = generateTagImage(content);

        Printer printer = configurePrinter();

        PrintingTask printingTask = new PrintingTask(tag, printer, callback);
        printingTask.execute();
    }

    private Printer configurePrinter() {
        Printer printer = new Printer();

        PrinterInfo printerInfo = printer.getPrinterInfo();

        printerInfo.printerModel = getPrinterModel();
        printerInfo.port = PrinterInfo.Port.NET;

        printerInfo.ipAddress = config.ipAddress();
        printerInfo.macAddress = config.macAddress();

        printerInfo.paperSize = PrinterInfo.PaperSize.CUSTOM;
        printerInfo.labelNameIndex = config.paperTypeId();
        printerInfo.isAutoCut = true;
        printerInfo.numberOfCopies = config.numberOfCopies();

        printer.setPrinterInfo(printerInfo);

        return printer;
    }

    private PrinterInfo.Model getPrinterModel() {
        switch (config.modelName()) {
            case "Brother QL-720NW":
                return PrinterInfo.Model.QL_720NW;
            case "Brother QL-810W":
                return PrinterInfo.Model.QL_810W;
            case "Brother QL-820NWB":
                return PrinterInfo.Model.QL_820NWB;
            // Any model name other than the three listed, including a differently spelled one,
            // maps to UNSUPPORTED rather than failing here.
            default:
                return PrinterInfo.Model.UNSUPPORTED;
        }
    }

    private Bitmap generateTagImage(String content) {
        try {
            Bitmap qr = generateQRCodeBitmap(content);
            if (!config.shouldPrintText())
                return qr;
            return addTextToQRCode(content, qr);

        } catch (WriterException e) {
            // An encoding failure is rethrown unchecked, so printTag fails on the caller's thread
            // before any print task is created.
            throw new RuntimeException(e);
        }
    }

    private Bitmap addTextToQRCode(String content, Bitmap qrcode) {
        int qrcodeHeight = qrcode.getHeight();

        // The canvas starts one quarter taller than the QR code to leave a text band below it;
        // with the 2000 px code that gives 2000 x 2500.
        Bitmap dest = Bitmap.createBitmap(qrcode.getWidth(), qrcodeHeight * 5 / 4, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dest);
        Paint paint = new Paint();

        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPaint(paint);

        canvas.drawBitmap(qrcode, 0, 0, null);

        Paint textPaint = new Paint();

        textPaint.setTextSize(150);

        textPaint.setColor(Color.BLACK);
        textPaint.setStyle(Paint.Style.FILL);

        // The width of "yY" at size 150 serves as the line height, both for placing the first
        // baseline and for each line break.
        float textHeight = textPaint.measureText("yY");

        float x = 0;
        // Places the first baseline so a textHeight-tall line sits centred in the band: with a
        // 2000 px code and textHeight h, the line spans from 2000 + (500 - h) / 2 down to 2000 +
        // (500 + h) / 2.
        float y = qrcodeHeight + textHeight + ((float) qrcodeHeight / 4 - textHeight) / 2;

        StringBuilder builder = new StringBuilder();
        for (char c: content.toCharArray()) {
            // Greedy wrapping: characters are added until the next one would make the line wider
            // than the image, then the line so far is drawn centred and a new line begins with
            // that character.
            float width = textPaint.measureText(builder.toString() + c);
            if (width > dest.getWidth()) {
                x = (dest.getWidth() - textPaint.measureText(builder.toString())) / 2;
                canvas.drawText(builder.toString(), x, y, textPaint);
                y += textHeight;
                builder = new StringBuilder();
                // The image grows by one line: what is drawn so far goes onto a taller copy.
                Bitmap taller = Bitmap.createBitmap(dest.getWidth(), (int) (dest.getHeight() + textHeight), Bitmap.Config.ARGB_8888);
                taller.eraseColor(Color.WHITE);
                canvas = new Canvas(taller);
                canvas.drawBitmap(dest, 0, 0, null);
                dest = taller;
            }
            builder.append(c);
        }

        // The last line is drawn here because the loop only draws a line when the next character
        // overflows it.
        float width = textPaint.measureText(builder.toString());
        x = (dest.getWidth() - width) / 2;
        canvas.drawText(builder.toString(), x, y, textPaint);

        return dest;
    }

    private Bitmap generateQRCodeBitmap(String content) throws WriterException {
        QRCode code = Encoder.encode(content, ErrorCorrectionLevel.H);
        ByteMatrix matrix = code.getMatrix();

        int width = matrix.getWidth();
        int height = matrix.getHeight();

        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                // A zero cell is a light module; any other value is drawn black.
                pixels[offset + x] = matrix.get(x, y) == 0 ? Color.WHITE : Color.BLACK;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0 /* offset */, width /* stride */, 0, 0, width, height);

        // Scaling without filtering keeps modules as hard-edged black and white blocks; the output
        // is always 2000 x 2000 whatever the module count.
        return Bitmap.createScaledBitmap(bitmap, 2000, 2000, false);
    }
}
