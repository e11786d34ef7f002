/*
 * Binds an already inflated view tree whose root is a FloatingActionButtonPlus with six required
 * FabTagLayout descendants. Only bind is offered, so callers inflate or include the layout
 * themselves and pass in its root. bind casts the root first, then looks up each child id in a
 * fixed order. It either returns a fully populated instance or throws a NullPointerException
 * naming the first id not found.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.storevn.applock.R;
import com.studio.vault.ui.custom.floatbutton.FabTagLayout;
import com.studio.vault.ui.custom.floatbutton.FloatingActionButtonPlus;

public final class FabMenuBinding implements ViewBinding {
  @NonNull
  private final FloatingActionButtonPlus rootView;

  /**
   * Points to the same object as rootView, so this field and getRoot return the identical view.
   */
  @NonNull
  public final FloatingActionButtonPlus fabMenu;

  @NonNull
  public final FabTagLayout ftAudio;

  @NonNull
  public final FabTagLayout ftDocuments;

  @NonNull
  public final FabTagLayout ftFile;

  @NonNull
  public final FabTagLayout ftFolder;

  @NonNull
  public final FabTagLayout ftPhoto;

  @NonNull
  public final FabTagLayout ftVideo;

  private FabMenuBinding(@NonNull FloatingActionButtonPlus rootView,
      @NonNull FloatingActionButtonPlus fabMenu, @NonNull FabTagLayout ftAudio,
      @NonNull FabTagLayout ftDocuments, @NonNull FabTagLayout ftFile,
      @NonNull FabTagLayout ftFolder, @NonNull FabTagLayout ftPhoto,
      @NonNull FabTagLayout ftVideo) {
    this.rootView = rootView;
    this.fabMenu = fabMenu;
    this.ftAudio = ftAudio;
    this.ftDocuments = ftDocuments;
    this.ftFile = ftFile;
    this.ftFolder = ftFolder;
    this.ftPhoto = ftPhoto;
    this.ftVideo = ftVideo;
  }

  @Override
  @NonNull
  public FloatingActionButtonPlus getRoot() {
    return rootView;
  }

  /**
   * The root is cast before any lookup, so a root of another type throws ClassCastException rather
   * than the missing-view NullPointerException.
   */
  @NonNull
  public static FabMenuBinding bind(@NonNull View rootView) {
    // The root view is itself the menu button.
    FloatingActionButtonPlus fabMenu = (FloatingActionButtonPlus) rootView;

    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.ft_audio;
      // The generic result of findChildViewById is cast to FabTagLayout at this assignment, so a
      // view with this id but a different class throws ClassCastException before the null check.
      FabTagLayout ftAudio = ViewBindings.findChildViewById(rootView, id);
      if (ftAudio == null) {
        break missingId;
      }

      id = R.id.ft_documents;
      FabTagLayout ftDocuments = ViewBindings.findChildViewById(rootView, id);
      if (ftDocuments == null) {
        break missingId;
      }

      id = R.id.ft_file;
      FabTagLayout ftFile = ViewBindings.findChildViewById(rootView, id);
      if (ftFile == null) {
        break missingId;
      }

      id = R.id.ft_folder;
      FabTagLayout ftFolder = ViewBindings.findChildViewById(rootView, id);
      if (ftFolder == null) {
        break missingId;
      }

      id = R.id.ft_photo;
      FabTagLayout ftPhoto = ViewBindings.findChildViewById(rootView, id);
      if (ftPhoto == null) {
        break missingId;
      }

      id = R.id.ft_video;
      FabTagLayout ftVideo = ViewBindings.findChildViewById(rootView, id);
      if (ftVideo == null) {
        break missingId;
      }

      return new FabMenuBinding((FloatingActionButtonPlus) rootView, fabMenu, ftAudio, ftDocuments,
          ftFile, ftFolder, ftPhoto, ftVideo);
    }
    // Example: if ft_audio is found but ft_documents is not, id was last set to R.id.ft_documents,
    // and that resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
