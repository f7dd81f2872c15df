/*
 * Base for fragments that produce tag text. onTagText forwards the text to the hosting activity,
 * which must implement OnTagTextListener.
 */
package ai.qed.tagmaker.fragments;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

public abstract class TagTextSourceFragment extends Fragment {

  protected void onTagText(@NonNull String tagText) {
    ((OnTagTextListener) getActivity()).onTagText(tagText);
  }

  public interface OnTagTextListener {
    void onTagText(@NonNull String tagText);
  }
}
