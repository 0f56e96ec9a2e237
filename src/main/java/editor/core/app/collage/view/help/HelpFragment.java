package editor.core.app.collage.view.help;

import androidx.fragment.app.Fragment;

/**
 * A help overlay the back key closes before anything else.
 */
public class HelpFragment extends Fragment {

    // Removes this fragment from its activity; a fragment that is not added does nothing.
    public void close() {
        if (isAdded()) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
