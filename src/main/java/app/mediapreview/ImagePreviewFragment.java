package app.mediapreview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.a_2;
import com.storevn.applock.R;
import com.studio.vault.ui.preview.PreviewVaultFileActivity;

import app.binding.ImagePreviewBinding;

import h3.g_2;

import app.mvp.BaseFragment;
import app.mvp.BasePresenter;

/**
 * Shows one image file from the path in the fragment arguments and forwards taps to the host
 * activity.
 */
public class ImagePreviewFragment extends BaseFragment {
    private ImagePreviewBinding binding;
    private String filePath;
    /**
     * onCreateView reads EXTRA_PATH back, so this key must stay in step with loadFilePath.
     */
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
        g_2 options = new g_2()
                .c0(R.drawable.thumb_default)
                .l(R.drawable.thumb_default)
                .d0(com.bumptech.glide.g_2.HIGH);

        // filePath stays null when the fragment was created without arguments.
        Glide.t(this.context).t(filePath).b(options).M0(a_2.h(R.anim.glide_anim)).E0(binding.imagePreview);
        binding.imagePreview.setOnClickListener(this::onPreviewClicked);
    }

    @Override
    protected BasePresenter createPresenter() {
        // This fragment works without a presenter.
        return null;
    }

    private void loadFilePath(){
        if (getArguments() != null){
            this.filePath = getArguments().getString("EXTRA_PATH");
        }
    }

    private void onPreviewClicked(View v){
        // Taps are ignored unless the host is PreviewVaultFileActivity.
        if (this.context instanceof PreviewVaultFileActivity){
            ((PreviewVaultFileActivity) context).onVideoOverlayClick();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = ImagePreviewBinding.inflate(inflater, container, false);
        // Must run here, before onViewCreated loads the image from filePath.
        loadFilePath();
        return binding.getRoot();
    }
}
