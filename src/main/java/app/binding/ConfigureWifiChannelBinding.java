/*
 * Holds typed references to the two buttons, three guidelines, two images and two texts of one
 * ConstraintLayout-rooted layout, so callers reach each view through a field instead of repeated
 * id lookups. The static bind method is the only way to get an instance. It looks up nine child
 * views under a given root in a fixed order, hands them to the private constructor and returns the
 * result. A missing view stops the lookup at once and surfaces as a NullPointerException naming
 * that view's id.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.dorbezo.mss.R;

public final class ConfigureWifiChannelBinding implements ViewBinding {
  /**
   * The view passed to bind, kept for getRoot; every other field was found under this same root.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button action;

  @NonNull
  public final Button cancel;

  @NonNull
  public final Guideline editFieldEnd;

  @NonNull
  public final Guideline editFieldStart;

  /**
   * Bound to the view with id glPidEditTop, not an id that matches the field name.
   */
  @NonNull
  public final Guideline editTop;

  @NonNull
  public final ImageView imageView9;

  /**
   * Bound to id ivEditFieldClose, the same id EditFieldBinding2 and EditOperationModeBinding use
   * for their close image.
   */
  @NonNull
  public final ImageView editFieldClose;

  @NonNull
  public final TextView textView8;

  @NonNull
  public final TextView tvConfigureWifiChannelTitle;

  /**
   * Private, so bind is the only entry point and each field comes from a lookup that returned a
   * view.
   */
  private ConfigureWifiChannelBinding(@NonNull ConstraintLayout rootView, @NonNull Button action,
      @NonNull Button cancel, @NonNull Guideline editFieldEnd, @NonNull Guideline editFieldStart,
      @NonNull Guideline editTop, @NonNull ImageView imageView9,
      @NonNull ImageView editFieldClose, @NonNull TextView textView8,
      @NonNull TextView tvConfigureWifiChannelTitle) {
    this.rootView = rootView;
    this.action = action;
    this.cancel = cancel;
    this.editFieldEnd = editFieldEnd;
    this.editFieldStart = editFieldStart;
    this.editTop = editTop;
    this.imageView9 = imageView9;
    this.editFieldClose = editFieldClose;
    this.textView8 = textView8;
    this.tvConfigureWifiChannelTitle = tvConfigureWifiChannelTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConfigureWifiChannelBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Each step writes id before its lookup, so a null result that breaks out leaves the failing
    // id in it. The first missing view in this order wins: with both buttons present and
    // glEditFieldEnd absent, the message names glEditFieldEnd even if later views are missing too.
    missingId: {
      id = R.id.btnConfigureWifiChannelAction;
      Button action = ViewBindings.findChildViewById(rootView, id);
      if (action == null) {
        break missingId;
      }

      id = R.id.btnConfigureWifiChannelCancel;
      Button cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.glEditFieldEnd;
      Guideline editFieldEnd = ViewBindings.findChildViewById(rootView, id);
      if (editFieldEnd == null) {
        break missingId;
      }

      id = R.id.glEditFieldStart;
      Guideline editFieldStart = ViewBindings.findChildViewById(rootView, id);
      if (editFieldStart == null) {
        break missingId;
      }

      id = R.id.glPidEditTop;
      Guideline editTop = ViewBindings.findChildViewById(rootView, id);
      if (editTop == null) {
        break missingId;
      }

      id = R.id.imageView9;
      ImageView imageView9 = ViewBindings.findChildViewById(rootView, id);
      if (imageView9 == null) {
        break missingId;
      }

      id = R.id.ivEditFieldClose;
      ImageView editFieldClose = ViewBindings.findChildViewById(rootView, id);
      if (editFieldClose == null) {
        break missingId;
      }

      id = R.id.textView8;
      TextView textView8 = ViewBindings.findChildViewById(rootView, id);
      if (textView8 == null) {
        break missingId;
      }

      id = R.id.tvConfigureWifiChannelTitle;
      TextView tvConfigureWifiChannelTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvConfigureWifiChannelTitle == null) {
        break missingId;
      }

      // The cast runs only after all nine lookups succeed, so a root of another type passes every
      // lookup and then fails here with a ClassCastException.
      return new ConfigureWifiChannelBinding((ConstraintLayout) rootView, action, cancel,
          editFieldEnd, editFieldStart, editTop, imageView9, editFieldClose, textView8,
          tvConfigureWifiChannelTitle);
    }
    // Reached only through a break; getResourceName turns the numeric id into a readable name of
    // the form package:id/entry for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
