/*
 * Binds a screen made of a ComposeView, two FrameLayouts and a TabLayout under a ConstraintLayout
 * root into one immutable holder. The one-argument inflate delegates to the three-argument
 * inflate. That method builds the hierarchy from R.layout.activity_session and hands the root to
 * bind, which returns a fully populated binding or throws naming the first absent ID.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;

import org.dorbezo.mss.R;

public final class SessionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ComposeView cvEnvMarker;

  @NonNull
  public final FrameLayout flSession;

  @NonNull
  public final FrameLayout flTab;

  @NonNull
  public final TabLayout tlSession;

  private SessionBinding(@NonNull ConstraintLayout rootView, @NonNull ComposeView cvEnvMarker,
      @NonNull FrameLayout flSession, @NonNull FrameLayout flTab, @NonNull TabLayout tlSession) {
    this.rootView = rootView;
    this.cvEnvMarker = cvEnvMarker;
    this.flSession = flSession;
    this.flTab = flTab;
    this.tlSession = tlSession;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SessionBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attachment. With a null parent, the layout_ attributes on the
    // layout's root element are not applied until the caller adds the root to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SessionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, the inflated root itself is returned, as bind needs. If
    // attachToParent is true, parent must be non-null, or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.activity_session, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SessionBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds that view's ID for the error message.
    int id;
    missingId: {
      id = R.id.cvEnvMarker;
      ComposeView cvEnvMarker = ViewBindings.findChildViewById(rootView, id);
      if (cvEnvMarker == null) {
        break missingId;
      }

      id = R.id.flSession;
      FrameLayout flSession = ViewBindings.findChildViewById(rootView, id);
      if (flSession == null) {
        break missingId;
      }

      id = R.id.flTab;
      FrameLayout flTab = ViewBindings.findChildViewById(rootView, id);
      if (flTab == null) {
        break missingId;
      }

      id = R.id.tlSession;
      TabLayout tlSession = ViewBindings.findChildViewById(rootView, id);
      if (tlSession == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a ConstraintLayout, even
      // when all four children were found.
      return new SessionBinding((ConstraintLayout) rootView, cvEnvMarker, flSession, flTab,
          tlSession);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

}
