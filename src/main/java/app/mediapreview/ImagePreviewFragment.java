/*
 * Shows a single image file with Glide. newInstance puts a position and a path into the arguments.
 * onCreateView inflates the binding and reads the path, and onViewCreated then loads the image and
 * sends taps to the hosting activity. filePath has to be set in onCreateView before onViewCreated
 * runs, because the load uses it.
 */
package app.mediapreview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Priority;
import com.storevn.applock.R;
import com.studio.vault.ui.preview.PreviewVaultFileActivity;

import app.binding.ImagePreviewBinding;

import com.bumptech.glide.request.RequestOptions;

import app.mvp.BaseFragment;
import app.mvp.BasePresenter;

public class ImagePreviewFragment extends BaseFragment {
    private ImagePreviewBinding binding;
    private String filePath;
    public static ImagePreviewFragment newInstance(int position, String path) {
        Bundle args = new Bundle();
        args.putInt("EXTRA_POSITION", position);
        args.putString("EXTRA_PATH", path);
        ImagePreviewFragment fragment = new ImagePreviewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The same default thumbnail is shown while loading and when loading fails.
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.thumb_default)
                .error(R.drawable.thumb_default)
                .priority(Priority.HIGH);

        // The animation resource is used as the transition when the image appears.
        Glide.with(this.context).load(filePath).apply(options).transition(GenericTransitionOptions.with(R.anim.glide_anim)).into(binding.imagePreview);
        binding.imagePreview.setOnClickListener(this::onPreviewClicked);
    }

    @Override
    protected BasePresenter createPresenter() {
        // No presenter is used, so null is returned.
        return null;
    }

    private void loadFilePath(){
        if (getArguments() != null){
            this.filePath = getArguments().getString("EXTRA_PATH");
        }
    }

    private void onPreviewClicked(View v){
        // Taps are forwarded only when the host is PreviewVaultFileActivity, and are ignored under
        // any other host.
        if (this.context instanceof PreviewVaultFileActivity){
            ((PreviewVaultFileActivity) context).onVideoOverlayClick();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned root view
        // itself.
        binding = ImagePreviewBinding.inflate(inflater, container, false);
        loadFilePath();
        return binding.getRoot();
    }
}
