/*
 * Takes free text from the user as tag text. The button opens a dialog with a single field, and a
 * text watcher copies every edit into text. The OK button stays enabled only while that text is
 * non-empty, and submitting passes the text unchanged to onTagText.
 */
package ai.qed.tagmaker.fragments;

import ai.qed.tagmaker.R;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

public class TextInputFragment extends TagTextSourceFragment {

  private ViewGroup container;
  private AlertDialog dialog;
  /**
   * Reset to empty each time the dialog opens, so a previous entry cannot enable OK.
   */
  private String text = "";

  public TextInputFragment() {
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View v = inflater.inflate(R.layout.fragment_text_input, container, false);

    v.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        promptForText();
      }
    });

    // Used as the parent when inflating the dialog layout, which stays unattached to it.
    this.container = container;

    return v;
  }

  private void promptForText() {
    text = "";
    View inputView = getLayoutInflater().inflate(R.layout.dialog_input, container, false);
    EditText input = inputView.findViewById(R.id.input);
    input.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        text = s.toString();
        updateButtonState();
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });
    dialog = new AlertDialog.Builder(getContext())
        .setView(inputView)
        .setNegativeButton(R.string.cancel, null)
        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            onDialogSubmitted();
          }
        })
        .show();
    // Must follow show(), since getButton gives no button before then; the empty text then
    // disables OK.
    updateButtonState();
  }

  private void onDialogSubmitted() {
    onTagText(text);
  }

  private void updateButtonState() {
    // Whitespace counts as text, so a single space is enough to enable OK.
    boolean enable = text.length() > 0;
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(enable);
  }

  @VisibleForTesting
  AlertDialog getDialog() {
    return dialog;
  }
}
