package overlay;

import androidx.fragment.app.Fragment;

/**
 * A fragment drawn above a screen's content; AtLastActivity.replaceFragment leaves it visible when
 * it hides the others.
 */
public class OverlayFragment extends Fragment {
}
