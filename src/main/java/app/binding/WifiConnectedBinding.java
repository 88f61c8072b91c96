/*
 * Creates or binds the activity_wifi_connected layout, exposing two buttons, a ComposeView, an
 * image and a text view under a ConstraintLayout root. The inflate methods build the view tree
 * from the layout resource and pass its root to bind. bind finds each child by id and throws,
 * naming the first one that is absent. Unlike the other bindings shown, this one can inflate its
 * own layout rather than only bind an existing view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.dorbezo.mss.R;

public final class WifiConnectedBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnAction;

  @NonNull
  public final Button btnCancel;

  /**
   * A ComposeView hosts Compose content inside this view layout, and bind only checks that it
   * exists.
   */
  @NonNull
  public final ComposeView cvEnvMarker;

  @NonNull
  public final ImageView imageView4;

  @NonNull
  public final TextView tvMessage;

  private WifiConnectedBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnAction,
      @NonNull Button btnCancel, @NonNull ComposeView cvEnvMarker, @NonNull ImageView imageView4,
      @NonNull TextView tvMessage) {
    this.rootView = rootView;
    this.btnAction = btnAction;
    this.btnCancel = btnCancel;
    this.cvEnvMarker = cvEnvMarker;
    this.imageView4 = imageView4;
    this.tvMessage = tvMessage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WifiConnectedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WifiConnectedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed to inflate so the root gets layout params suited to it. Attaching is
    // always false here and is done by hand below.
    View root = inflater.inflate(R.layout.activity_wifi_connected, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so if a child id is missing it throws while the root may already
    // be inside parent.
    return bind(root);
  }

  @NonNull
  public static WifiConnectedBinding bind(@NonNull View rootView) {
    int id;
    // Same fail-fast pattern as bind in the other classes: id tracks the current lookup, and a
    // break carries it to the error message.
    missingId: {
      id = R.id.btnAction;
      Button btnAction = ViewBindings.findChildViewById(rootView, id);
      if (btnAction == null) {
        break missingId;
      }

      id = R.id.btnCancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.cvEnvMarker;
      ComposeView cvEnvMarker = ViewBindings.findChildViewById(rootView, id);
      if (cvEnvMarker == null) {
        break missingId;
      }

      id = R.id.imageView4;
      ImageView imageView4 = ViewBindings.findChildViewById(rootView, id);
      if (imageView4 == null) {
        break missingId;
      }

      id = R.id.tvMessage;
      TextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      return new WifiConnectedBinding((ConstraintLayout) rootView, btnAction, btnCancel,
          cvEnvMarker, imageView4, tvMessage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

}
