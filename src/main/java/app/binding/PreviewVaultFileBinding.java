/*
 * Binds the vault file preview screen: a RelativeLayout root holding banner, empty-state and
 * fragment frames, a media player view, an overlay of video actions, an overlay text and an image
 * pager. inflate builds the tree from the layout resource and passes it to bind. bind resolves
 * seven children in a fixed order and hands them, with the cast root, to the private constructor.
 * The overlay_view child is wrapped in a VideoActionsBinding, so its inner views are reached
 * through that nested object. Either every field is set or bind throws, naming the first id it
 * could not find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.storevn.applock.R;
import com.studio.vault.ui.player.MediaPlayerView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class PreviewVaultFileBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final FrameLayout frBottomBanner;

    @NonNull
    public final FrameLayout frEmptyData;

    @NonNull
    public final FrameLayout fragmentContainer;

    @NonNull
    public final MediaPlayerView mediaPlayerView;

    /**
     * Holds the nested binding built from the overlay_view child, not the child view itself.
     */
    @NonNull
    public final VideoActionsBinding overlayView;

    @NonNull
    public final TextView tvVideoOverlay;

    @NonNull
    public final ViewPager viewPagerImage;

    private PreviewVaultFileBinding(@NonNull RelativeLayout rootView, @NonNull FrameLayout frBottomBanner,
                                    @NonNull FrameLayout frEmptyData, @NonNull FrameLayout fragmentContainer,
                                    @NonNull MediaPlayerView mediaPlayerView,
                                    @NonNull VideoActionsBinding overlayView,
                                    @NonNull TextView tvVideoOverlay,
                                    @NonNull ViewPager viewPagerImage) {
        this.rootView = rootView;
        this.frBottomBanner = frBottomBanner;
        this.frEmptyData = frEmptyData;
        this.fragmentContainer = fragmentContainer;
        this.mediaPlayerView = mediaPlayerView;
        this.overlayView = overlayView;
        this.tvVideoOverlay = tvVideoOverlay;
        this.viewPagerImage = viewPagerImage;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PreviewVaultFileBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PreviewVaultFileBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                                  boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_preview_vault_file, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PreviewVaultFileBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.fr_bottom_banner;
            FrameLayout frBottomBanner = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (frBottomBanner == null) {
                break missingId;
            }

            id = R.id.fr_empty_data;
            FrameLayout frEmptyData = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (frEmptyData == null) {
                break missingId;
            }

            id = R.id.fragment_container;
            FrameLayout fragmentContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (fragmentContainer == null) {
                break missingId;
            }

            id = R.id.media_player_view;
            MediaPlayerView mediaPlayerView = (MediaPlayerView) ViewBindings.findChildViewById(rootView, id);
            if (mediaPlayerView == null) {
                break missingId;
            }

            id = R.id.overlay_view;
            // This lookup stays untyped because the found view is handed to
            // VideoActionsBinding.bind instead of being cast. The nested bind runs only once this
            // null check passes, so a missing overlay_view is reported here by its own id.
            View overlayView = ViewBindings.findChildViewById(rootView, id);
            if (overlayView == null) {
                break missingId;
            }
            VideoActionsBinding binding_overlayView = VideoActionsBinding.bind(overlayView);

            id = R.id.tv_video_overlay;
            TextView tvVideoOverlay = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvVideoOverlay == null) {
                break missingId;
            }

            id = R.id.view_pager_image;
            ViewPager viewPagerImage = (ViewPager) ViewBindings.findChildViewById(rootView, id);
            if (viewPagerImage == null) {
                break missingId;
            }

            // Arguments map to the constructor by position. Three of them share the FrameLayout
            // type, so swapping frBottomBanner, frEmptyData or fragmentContainer would still
            // compile but would bind the wrong views to the fields.
            return new PreviewVaultFileBinding((RelativeLayout) rootView, frBottomBanner, frEmptyData,
                    fragmentContainer, mediaPlayerView, binding_overlayView, tvVideoOverlay, viewPagerImage);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
