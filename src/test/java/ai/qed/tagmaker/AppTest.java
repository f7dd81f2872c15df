package ai.qed.tagmaker;

import static org.robolectric.Shadows.shadowOf;

import ai.qed.tagmaker.printing.PrintingConfigurationManager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The app as a person meets it: a network of two supported printers and one of another model
 * (the Brother SDK stand-in's ptouch.network file), and a folder that receives the printed labels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {

    @Rule
    public final TemporaryFolder temp = new TemporaryFolder();
    protected File printed;

    @Before
    public void setUpNetwork() throws Exception {
        File network = temp.newFile("network.txt");
        Files.write(network.toPath(), Arrays.asList(
                "Brother QL-820NWB, 127.0.0.2, 00:80:77:00:00:01, K1A000001, BRW008077000001",
                "Brother PT-P750W, 127.0.0.3, 00:80:77:00:00:02, K1A000002, BRW008077000002",
                "Brother QL-810W, 127.0.0.4, 00:80:77:00:00:03, K1A000003, BRW008077000003"));
        System.setProperty("ptouch.network", network.getPath());
        printed = temp.newFolder("printed");
        System.setProperty("ptouch.output", printed.getPath());
        // A spinner selection lays the spinner out and reports its item view, as on a device.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // A print's background part runs at once; its result still comes through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Starts the app as Android does, with the storage permission granted. */
    protected MainActivity start() {
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The print settings, in the default preferences that MainActivity and PrinterSetting share. */
    protected static PrintingConfigurationManager config() {
        return new PrintingConfigurationManager(
                PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()));
    }

    /** Stores the printer at 127.0.0.2, as a tap in PrinterSetting does. */
    protected void chooseNetworkPrinter() {
        PrintingConfigurationManager pcm = config();
        pcm.setModelName("Brother QL-820NWB");
        pcm.setIPAddress("127.0.0.2");
        pcm.setMACAddress("00:80:77:00:00:01");
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Answers the activity's pending permission request, as the system's permission screen does. */
    protected static void answerPermissionRequest(Activity activity, int grantResult) {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES,
                        request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES))
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {grantResult}));
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static AlertDialog latestDialog() {
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    protected static CharSequence message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage();
    }

    protected List<File> labels() {
        idle();
        List<File> files = new ArrayList<>(Arrays.asList(printed.listFiles()));
        Collections.sort(files);
        return files;
    }

    protected static Bitmap image(File label) throws Exception {
        byte[] png = Files.readAllBytes(label.toPath());
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    /** Reads the QR code that fills the top square of a printed label. */
    protected static String decode(File label) throws Exception {
        Bitmap image = image(label);
        int side = image.getWidth();
        int[] pixels = new int[side * side];
        image.getPixels(pixels, 0, side, 0, 0, side, side);
        BinaryBitmap bits = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(side, side, pixels)));
        return new QRCodeReader().decode(bits,
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }
}
