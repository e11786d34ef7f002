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

import h3.g_2;

public class PhotoPageFragment extends BaseFragment {
    private ImagePreviewBinding binding;
    private String path;
    private int position;

    /**
     * Missing arguments leave path null and position 0.
     */
    private void readArguments() {
        if (r0() != null) {
            this.position = r0().getInt("EXTRA_POSITION");
            this.path = r0().getString("EXTRA_PATH");
        }
    }

    /**
     * Does nothing unless hosted by SettingsActivity.
     */
    private void onViewClick(View v) {
        if (this.context instanceof SettingsActivity) {
            ((SettingsActivity) this.context).stopIntruderManager();
        }
    }

    /**
     * The keys must match the ones readArguments reads.
     */
    public static PhotoPageFragment newInstance(int position, String path) {
        Bundle args = new Bundle();
        args.putInt("EXTRA_POSITION", position);
        args.putString("EXTRA_PATH", path);
        PhotoPageFragment fragment = new PhotoPageFragment();
        fragment.D2(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The file at path is loaded into imageView; the same thumb_default drawable is passed to
        // both option calls.
        Glide.with(this.context).load(this.path).b(new g_2().c0(R.drawable.thumb_default).l(R.drawable.thumb_default).d0(com.bumptech.glide.g_2.HIGH)).M0(GenericTransitionOptions.with(R.anim.glide_anim)).E0(this.binding.imageView);
        this.binding.imageView.setOnClickListener(v -> onViewClick(v));
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.binding = ImagePreviewBinding.inflate(inflater, container, false);
        // Runs before onViewCreated, which needs path already set.
        readArguments();
        return this.binding.getRoot();
    }
}
