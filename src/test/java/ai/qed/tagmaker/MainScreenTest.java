/*
 * Checks the main screen on first launch, built without the storage grant that start() gives. The
 * first test expects the paper type spinner to list PaperType.paperNameOptions in order, labels
 * on, one copy, a shown settings button, and the four tag-source fragments, each shown. It also
 * expects a request for WRITE_EXTERNAL_STORAGE. The second test follows a storage denial. First
 * comes a reason dialog whose positive button asks again. Once no rationale is due, a
 * how-to-enable dialog appears, and its positive button finishes the activity.
 */
package ai.qed.tagmaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.qed.tagmaker.fragments.CopyTagFragment;
import ai.qed.tagmaker.fragments.CurrentLocationGeohashFragment;
import ai.qed.tagmaker.fragments.InputLocationGeohashFragment;
import ai.qed.tagmaker.fragments.TextInputFragment;
import ai.qed.tagmaker.printing.PaperType;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;

public class MainScreenTest extends AppTest {

    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Test
    public void opensTheMainScreenAndAsksForStorage() {
        // Built directly rather than through start(), so storage is not granted and the activity
        // has to request it.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        Spinner paperType = activity.findViewById(R.id.paper_type);
        // Equality with a three-item list means paperNameOptions must hold exactly these three
        // names, in spinner order.
        assertEquals(Arrays.asList(PaperType.paperNameOptions()), Arrays.asList(
                paperType.getItemAtPosition(0), paperType.getItemAtPosition(1), paperType.getItemAtPosition(2)));
        assertTrue(((CheckBox) activity.findViewById(R.id.label_on)).isChecked());
        assertEquals("1", ((EditText) activity.findViewById(R.id.num_copy)).getText().toString());
        assertTrue(activity.findViewById(R.id.settings).isShown());
        List<Class<?>> sources = Arrays.asList(TextInputFragment.class, InputLocationGeohashFragment.class,
                CurrentLocationGeohashFragment.class, CopyTagFragment.class);
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // The count check, together with the class check on each fragment, means no fragment of
        // any other class is present.
        assertEquals(sources.size(), fragments.size());
        for (Fragment fragment : fragments) {
            assertTrue(sources.contains(fragment.getClass()));
            assertTrue(fragment.getView().isShown());
        }
        assertArrayEquals(STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void aStorageDenialExplainsAndAsksAgainOrOffersOnlyQuit() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        shadowOf(activity.getPackageManager())
                .setShouldShowRequestPermissionRationale(STORAGE[0], true);
        answerPermissionRequest(activity, PackageManager.PERMISSION_DENIED);
        AlertDialog rationale = latestDialog();
        assertEquals(activity.getString(R.string.read_storage_reason), message(rationale));
        press(rationale, DialogInterface.BUTTON_POSITIVE);

        shadowOf(activity.getPackageManager())
                .setShouldShowRequestPermissionRationale(STORAGE[0], false);
        answerPermissionRequest(activity, PackageManager.PERMISSION_DENIED);
        AlertDialog howToEnable = latestDialog();
        assertEquals(activity.getString(R.string.read_storage_enable_to_run), message(howToEnable));
        press(howToEnable, DialogInterface.BUTTON_POSITIVE);
        // Pressing positive on this last dialog must quit, since storage was refused with no
        // rationale left to show.
        assertTrue(activity.isFinishing());
    }
}
