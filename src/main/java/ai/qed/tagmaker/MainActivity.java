/*
 * Main screen that lets the user pick paper type, text printing and copy count, and prints tag
 * text handed to it by a TagTextSourceFragment. The settings widgets write every change straight
 * into a PrintingConfigurationManager backed by the default shared preferences, and the same
 * manager is given to the PrintingService. A print runs from onTagText through printTag, which
 * shows a progress dialog, to onPrintingResult, which closes it or replaces it with the error.
 * Storage permission is requested on create and on each resume; a denial leads either to an
 * explanation and a new request or to a dialog that can only quit.
 */
package ai.qed.tagmaker;

import ai.qed.tagmaker.fragments.TagTextSourceFragment;
import ai.qed.tagmaker.printing.PaperType;
import ai.qed.tagmaker.printing.PrintingCallback;
import ai.qed.tagmaker.printing.PrintingConfigurationManager;
import ai.qed.tagmaker.printing.PrintingResult;
import ai.qed.tagmaker.printing.PrintingService;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import io.sentry.Sentry;
import io.sentry.android.AndroidSentryClientFactory;

public class MainActivity extends AppCompatActivity implements TagTextSourceFragment.OnTagTextListener {

    private static final int REQUEST_WRITE_EXTERNAL_STORAGE = 0;

    private PrintingService printingService;
    private PrintingConfigurationManager pcm;
    private MsgDialog msgDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Error reporting is set up before the rest of onCreate, so it is already in place for the
        // setup steps below.
        Sentry.init(getString(R.string.sentry_dsn), new AndroidSentryClientFactory(this));
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The preferences-backed manager is the single source of settings here: the widgets below
        // write into it and the print service is built from it.
        pcm = new PrintingConfigurationManager(preferences);
        printingService = new PrintingService(pcm);
        msgDialog = new MsgDialog(this);
        setContentView(R.layout.activity_main);
        // onResume repeats this check, so returning to the screen after a denial asks again.
        firstTimePermissionsCheck();
        getSupportActionBar().hide();
        findViewById(R.id.settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The printer search screen saves the chosen printer into the same default
                // preferences, so the next print picks it up.
                Intent settingsIntent = new Intent(MainActivity.this, PrinterSetting.class);
                startActivity(settingsIntent);
            }
        });

        // spinner items
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_selectable_list_item, PaperType.paperNameOptions());

        ((Spinner)findViewById(R.id.paper_type)).setAdapter(adapter);
        ((Spinner)findViewById(R.id.paper_type)).setSelection(PaperType.getByPaperId(pcm.paperTypeId()).ordinal());
        ((Spinner)findViewById(R.id.paper_type)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent,
                                       View itemSelected, int selectedItemPosition, long selectedId) {
                // The row's displayed name is mapped back to a PaperType. This also runs after the
                // initial selection above, writing back the same id.
                String name = ((TextView) itemSelected).getText().toString();
                pcm.setPaperTypeId(PaperType.getByName(name).getPaperId());
            }

            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // Label on.
        ((CheckBox)findViewById(R.id.label_on)).setChecked(pcm.shouldPrintText());
        ((CheckBox)findViewById(R.id.label_on)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Written through at once, so nothing needs saving when the screen closes.
                pcm.setShouldPrintText(isChecked);
            }
        });

        // Number of copy.
        ((EditText)findViewById(R.id.num_copy)).setText(Integer.toString(pcm.numberOfCopies()));
        ((EditText)findViewById(R.id.num_copy)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Stores the count on every keystroke. Text that does not parse stores 1; for
                    // example, clearing "12" stores 1, then typing "5" stores 5.
                    pcm.setNumberOfCopies(Integer.parseInt(s.toString()));
                }
                catch (NumberFormatException e) { pcm.setNumberOfCopies(1); }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        firstTimePermissionsCheck();
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void firstTimePermissionsCheck() {
        // Below Android 6.0 permissions are granted at install time, so there is nothing to ask
        // for.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL_STORAGE);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showRationaleAndAskForPermission();
            } else {
                showHowToEnablePermission();
            }
        }
    }

    private void showHowToEnablePermission() {
        // The dialog cannot be dismissed, and its only button closes the activity, so the screen
        // is not usable without the permission.
        new AlertDialog.Builder(MainActivity.this).
                setMessage(getString(R.string.read_storage_enable_to_run)).
                setPositiveButton(getString(R.string.quit), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).
                setCancelable(false).
                create().show();
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void showRationaleAndAskForPermission() {
        // Pressing OK requests again, and the answer returns to onRequestPermissionsResult. This
        // loops until the permission is granted or denied for good.
        new AlertDialog.Builder(MainActivity.this).
                setMessage(getString(R.string.read_storage_reason)).
                setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL_STORAGE);
                    }
                }).
                setCancelable(false).
                create().show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_WRITE_EXTERNAL_STORAGE) {
            // Only the first result is read because one permission is requested. An empty result
            // array, as when the request is interrupted, is ignored.
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                checkPermissions();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void printTag(String tagText) {
        // The spinner cannot be cancelled by the user; it stays until onPrintingResult closes it
        // or replaces it with the error.
        msgDialog.showInProgressMessage(getString(R.string.printing_in_progress), "");
        printingService.printTag(tagText, new PrintingCallback() {
            @Override
            public void call(PrintingResult result) {
                onPrintingResult(result);
            }
        });
    }

    protected void onPrintingResult(PrintingResult result) {

        // Any status other than SUCCESS shows the result's error code in a dismissable dialog.
        // Showing that dialog also closes the progress spinner.
        if (result.getStatus().equals(PrintingResult.Status.SUCCESS)) {
            msgDialog.close();
        } else {
            msgDialog.showCancellableMessage(
                    getString(R.string.printing_error_title), result.getErrorCode());
        }
    }

    @Override
    public void onTagText(@NonNull String tagText) {
        // Entry point from the fragment: each delivered text starts one print job.
        printTag(tagText);
    }
}
