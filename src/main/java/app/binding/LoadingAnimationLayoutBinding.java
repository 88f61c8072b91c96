/*
 * Wraps a layout whose root is itself a ProgressBar, so the binding holds only that view; inflate
 * builds it and bind casts it.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import org.dorbezo.mss.R;

/**
 * Binds loading_animation_layout, whose root is the running progress animation. No child views are
 * looked up.
 */
public final class LoadingAnimationLayoutBinding implements ViewBinding {
  @NonNull
  private final ProgressBar rootView;

  private LoadingAnimationLayoutBinding(@NonNull ProgressBar rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ProgressBar getRoot() {
    return rootView;
  }

  /**
   * Inflates without attaching and then adds the view by hand, so bind always gets the layout's
   * own root.
   */
  @NonNull
  public static LoadingAnimationLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.loading_animation_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoadingAnimationLayoutBinding bind(@NonNull View rootView) {
    // The NonNull annotation does not stop a Java caller from passing null, so the check is made
    // here and the message names the parameter.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // Any root that is not a ProgressBar fails here with ClassCastException.
    return new LoadingAnimationLayoutBinding((ProgressBar) rootView);
  }
}
