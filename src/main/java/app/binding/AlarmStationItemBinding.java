/*
 * Binds one list item's inflated view tree to typed fields: a button, two images and eight text
 * views. `bind` looks up the 11 ids one after another beneath the given root. The first id that
 * resolves to nothing ends the walk with a `NullPointerException` naming it; otherwise all the
 * views and the root, cast to `ConstraintLayout`, go to the private constructor. There is no
 * `inflate` method, so the caller inflates the item layout and passes its root here.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.dorbezo.mss.R;

/**
 * Fields are public, final and non-null once `bind` returns, so callers can read them directly
 * without null checks.
 */
public final class AlarmStationItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnAction;

  @NonNull
  public final ImageView imageView4;

  @NonNull
  public final ImageView ivAlarmStationLogo;

  @NonNull
  public final TextView tvAlarmStationName;

  /**
   * Label and value views come in pairs for address, note and phone. Each half of a pair is its
   * own required lookup, so dropping either one fails `bind`.
   */
  @NonNull
  public final TextView tvApplicantAddress;

  @NonNull
  public final TextView tvApplicantAddressValue;

  @NonNull
  public final TextView tvApplicantNote;

  @NonNull
  public final TextView tvApplicantNoteValue;

  @NonNull
  public final TextView tvApplicantPhone;

  @NonNull
  public final TextView tvApplicantPhoneValue;

  @NonNull
  public final TextView tvApplicationStatus;

  /**
   * Stores references only. The argument order must match the order `bind` passes them, because
   * several adjacent parameters share the `TextView` type.
   */
  private AlarmStationItemBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnAction,
      @NonNull ImageView imageView4, @NonNull ImageView ivAlarmStationLogo,
      @NonNull TextView tvAlarmStationName, @NonNull TextView tvApplicantAddress,
      @NonNull TextView tvApplicantAddressValue, @NonNull TextView tvApplicantNote,
      @NonNull TextView tvApplicantNoteValue, @NonNull TextView tvApplicantPhone,
      @NonNull TextView tvApplicantPhoneValue, @NonNull TextView tvApplicationStatus) {
    this.rootView = rootView;
    this.btnAction = btnAction;
    this.imageView4 = imageView4;
    this.ivAlarmStationLogo = ivAlarmStationLogo;
    this.tvAlarmStationName = tvAlarmStationName;
    this.tvApplicantAddress = tvApplicantAddress;
    this.tvApplicantAddressValue = tvApplicantAddressValue;
    this.tvApplicantNote = tvApplicantNote;
    this.tvApplicantNoteValue = tvApplicantNoteValue;
    this.tvApplicantPhone = tvApplicantPhone;
    this.tvApplicantPhoneValue = tvApplicantPhoneValue;
    this.tvApplicationStatus = tvApplicationStatus;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Lookups run in field order. Because `findChildViewById` never matches the root it is given,
   * none of these ids can refer to the root view itself.
   */
  @NonNull
  public static AlarmStationItemBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.btnAction;
      Button btnAction = ViewBindings.findChildViewById(rootView, id);
      if (btnAction == null) {
        break missingId;
      }

      // Required like the named views: a layout without `imageView4` fails `bind`, and that id
      // appears in the message.
      id = R.id.imageView4;
      ImageView imageView4 = ViewBindings.findChildViewById(rootView, id);
      if (imageView4 == null) {
        break missingId;
      }

      id = R.id.ivAlarmStationLogo;
      ImageView ivAlarmStationLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivAlarmStationLogo == null) {
        break missingId;
      }

      id = R.id.tvAlarmStationName;
      TextView tvAlarmStationName = ViewBindings.findChildViewById(rootView, id);
      if (tvAlarmStationName == null) {
        break missingId;
      }

      id = R.id.tvApplicantAddress;
      TextView tvApplicantAddress = ViewBindings.findChildViewById(rootView, id);
      if (tvApplicantAddress == null) {
        break missingId;
      }

      id = R.id.tvApplicantAddressValue;
      TextView tvApplicantAddressValue = ViewBindings.findChildViewById(rootView, id);
      if (tvApplicantAddressValue == null) {
        break missingId;
      }

      id = R.id.tvApplicantNote;
      TextView tvApplicantNote = ViewBindings.findChildViewById(rootView, id);
      if (tvApplicantNote == null) {
        break missingId;
      }

      id = R.id.tvApplicantNoteValue;
      TextView tvApplicantNoteValue = ViewBindings.findChildViewById(rootView, id);
      if (tvApplicantNoteValue == null) {
        break missingId;
      }

      id = R.id.tvApplicantPhone;
      TextView tvApplicantPhone = ViewBindings.findChildViewById(rootView, id);
      if (tvApplicantPhone == null) {
        break missingId;
      }

      id = R.id.tvApplicantPhoneValue;
      TextView tvApplicantPhoneValue = ViewBindings.findChildViewById(rootView, id);
      if (tvApplicantPhoneValue == null) {
        break missingId;
      }

      id = R.id.tvApplicationStatus;
      TextView tvApplicationStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvApplicationStatus == null) {
        break missingId;
      }

      // Reached only when all 11 views were found. The cast throws `ClassCastException` if the
      // root is not a `ConstraintLayout`.
      return new AlarmStationItemBinding((ConstraintLayout) rootView, btnAction, imageView4,
          ivAlarmStationLogo, tvAlarmStationName, tvApplicantAddress, tvApplicantAddressValue,
          tvApplicantNote, tvApplicantNoteValue, tvApplicantPhone, tvApplicantPhoneValue,
          tvApplicationStatus);
    }
    // The id left from the last lookup is the one that failed; it is turned into its resource name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
