/*
 * Shows one intruder photo as a page inside the manager's pager. newInstance stores the position
 * and path in the arguments, onCreateView reads them back, and onViewCreated loads the file with
 * Glide at high priority with a transition animation. Tapping the image asks a hosting
 * SettingsActivity to stop the intruder manager. No presenter is created for this page.
 */
package app.intruder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.storevn.applock.R;
import com.studio.vault.ui.settings.SettingsActivity;

import app.binding.ImagePreviewBinding;
import app.mvp.BaseFragment;
import app.mvp.BasePresenter;

import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;

public class PhotoPageFragment extends BaseFragment {
    private ImagePreviewBinding binding;
    private String path;
    private int position;

    /**
     * Runs in onCreateView, so path is set before onViewCreated loads it; with no arguments, path
     * stays null.
     */
    private void readArguments() {
        if (getArguments() != null) {
            this.position = getArguments().getInt("EXTRA_POSITION");
            this.path = getArguments().getString("EXTRA_PATH");
        }
    }

    private void onViewClick(View v) {
        if (this.context instanceof SettingsActivity) {
            ((SettingsActivity) this.context).stopIntruderManager();
        }
    }

    /**
     * The keys must match those read in readArguments.
     */
    public static PhotoPageFragment newInstance(int position, String path) {
        Bundle args = new Bundle();
        args.putInt("EXTRA_POSITION", position);
        args.putString("EXTRA_PATH", path);
        PhotoPageFragment fragment = new PhotoPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The file at path is loaded into imagePreview; the same thumb_default drawable is passed to
        // both option calls.
        Glide.with(this.context).load(this.path).apply(new RequestOptions().placeholder(R.drawable.thumb_default).error(R.drawable.thumb_default).priority(Priority.HIGH)).transition(GenericTransitionOptions.with(R.anim.glide_anim)).into(this.binding.imagePreview);
        this.binding.imagePreview.setOnClickListener(v -> onViewClick(v));
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.binding = ImagePreviewBinding.inflate(inflater, container, false);
        readArguments();
        return this.binding.getRoot();
    }
}
