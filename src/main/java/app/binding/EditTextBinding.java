/*
 * Binds a text-entry layout whose root is a ConstraintLayout to three typed fields: an
 * AppCompatEditText, a Material TextInputLayout and a title TextView. bind finds the three
 * children by id in that order and throws, naming the first one that is absent. Otherwise it
 * returns the binding, and GroupAddBinding reuses it for an included block.
 */
package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;

import org.dorbezo.mss.R;

public final class EditTextBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatEditText etEditText;

  @NonNull
  public final TextInputLayout tilEditText;

  @NonNull
  public final TextView tvEditTextTitle;

  private EditTextBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatEditText etEditText, @NonNull TextInputLayout tilEditText,
      @NonNull TextView tvEditTextTitle) {
    this.rootView = rootView;
    this.etEditText = etEditText;
    this.tilEditText = tilEditText;
    this.tvEditTextTitle = tvEditTextTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditTextBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order, so if both tilEditText and tvEditTextTitle are missing, the
    // message names tilEditText.
    missingId: {
      id = R.id.etEditText;
      AppCompatEditText etEditText = ViewBindings.findChildViewById(rootView, id);
      if (etEditText == null) {
        break missingId;
      }

      id = R.id.tilEditText;
      TextInputLayout tilEditText = ViewBindings.findChildViewById(rootView, id);
      if (tilEditText == null) {
        break missingId;
      }

      id = R.id.tvEditTextTitle;
      TextView tvEditTextTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvEditTextTitle == null) {
        break missingId;
      }

      // Reached only after all three lookups are non-null. The cast still fails if the root is not
      // a ConstraintLayout.
      return new EditTextBinding((ConstraintLayout) rootView, etEditText, tilEditText,
          tvEditTextTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

}
