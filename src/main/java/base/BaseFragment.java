package base;

import androidx.fragment.app.Fragment;

/**
 * Fragment base of the file chooser module.
 */
public abstract class BaseFragment extends Fragment implements BaseView {
}
