/*
 * Collects typed, final references to the twenty-eight child views of a layout whose root is a
 * ConstraintLayout. These include text fields, a checkbox, a radio group with two buttons,
 * guidelines and a nested ConstraintLayout. bind is the single entry point: it resolves each id
 * under the supplied root in the order the fields are declared, bails out at the first missing one
 * with a NullPointerException naming that id, and otherwise passes every view to the private
 * constructor. The resulting object holds no state beyond these references and the root that
 * getRoot returns.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;

import org.dorbezo.mss.R;

public final class EditNetworkBinding implements ViewBinding {
  /**
   * Holds the view passed to bind; getRoot returns it unchanged.
   */
  private final ConstraintLayout rootLayout;

  public final Button btnEditAction;

  public final Button btnEditCancel;

  public final CheckBox chkbxConfirmation;

  /**
   * A container nested inside the root; bind looks up its descendants from the outer root, not
   * through this reference, so they are found wherever they sit below the root.
   */
  public final ConstraintLayout clStaticDetails;

  public final EditText etlDns;

  public final EditText etlGateway;

  public final EditText etlIpAddress;

  public final EditText etlSubnetMask;

  public final Guideline glEditFieldEnd;

  public final Guideline glEditFieldStart;

  public final Guideline glPidEditTop;

  public final ImageView ivEditFieldClose;

  /**
   * Both radio buttons are looked up by id from the root, independently of rgEdit, so bind does
   * not verify that they sit inside that group.
   */
  public final RadioButton rbEditButton0;

  public final RadioButton rbEditButton1;

  public final RadioGroup rgEdit;

  public final TextView textView8;

  /**
   * TextInputLayout comes from the Material components library and is bound like any other view;
   * it must be present for bind to succeed.
   */
  public final TextInputLayout tilGateway;

  public final TextInputLayout tilIpAddress;

  public final TextInputLayout tilSubnetMask;

  public final TextView tvDns;

  public final TextView tvDnsStar;

  public final TextView tvEditFieldFieldTitle;

  public final TextView tvEditFieldFieldTitleStar;

  public final TextView tvEditTitle;

  public final TextView tvGateway;

  public final TextView tvGatewayStar;

  public final TextView tvSubnetMask;

  public final TextView tvSubnetMaskStar;

  /**
   * Arguments are positional and many share a type. Swapping two EditText or TextView arguments
   * here or in bind's return call still compiles but wires a field to the wrong view, so keep both
   * lists in field order.
   */
  private EditNetworkBinding(ConstraintLayout rootLayout, Button btnEditAction,
      Button btnEditCancel, CheckBox chkbxConfirmation, ConstraintLayout clStaticDetails,
      EditText etlDns, EditText etlGateway, EditText etlIpAddress, EditText etlSubnetMask,
      Guideline glEditFieldEnd, Guideline glEditFieldStart, Guideline glPidEditTop,
      ImageView ivEditFieldClose, RadioButton rbEditButton0, RadioButton rbEditButton1,
      RadioGroup rgEdit, TextView textView8, TextInputLayout tilGateway,
      TextInputLayout tilIpAddress, TextInputLayout tilSubnetMask, TextView tvDns, TextView tvDnsStar,
      TextView tvEditFieldFieldTitle, TextView tvEditFieldFieldTitleStar, TextView tvEditTitle,
      TextView tvGateway, TextView tvGatewayStar, TextView tvSubnetMask, TextView tvSubnetMaskStar) {
    this.rootLayout = rootLayout;
    this.btnEditAction = btnEditAction;
    this.btnEditCancel = btnEditCancel;
    this.chkbxConfirmation = chkbxConfirmation;
    this.clStaticDetails = clStaticDetails;
    this.etlDns = etlDns;
    this.etlGateway = etlGateway;
    this.etlIpAddress = etlIpAddress;
    this.etlSubnetMask = etlSubnetMask;
    this.glEditFieldEnd = glEditFieldEnd;
    this.glEditFieldStart = glEditFieldStart;
    this.glPidEditTop = glPidEditTop;
    this.ivEditFieldClose = ivEditFieldClose;
    this.rbEditButton0 = rbEditButton0;
    this.rbEditButton1 = rbEditButton1;
    this.rgEdit = rgEdit;
    this.textView8 = textView8;
    this.tilGateway = tilGateway;
    this.tilIpAddress = tilIpAddress;
    this.tilSubnetMask = tilSubnetMask;
    this.tvDns = tvDns;
    this.tvDnsStar = tvDnsStar;
    this.tvEditFieldFieldTitle = tvEditFieldFieldTitle;
    this.tvEditFieldFieldTitleStar = tvEditFieldFieldTitleStar;
    this.tvEditTitle = tvEditTitle;
    this.tvGateway = tvGateway;
    this.tvGatewayStar = tvGatewayStar;
    this.tvSubnetMask = tvSubnetMask;
    this.tvSubnetMaskStar = tvSubnetMaskStar;
  }

  /**
   * Precondition: view is the root of an inflated copy of the matching layout and is a
   * ConstraintLayout. Returns a fully populated binding or throws; it never returns null or a
   * partly filled instance.
   */
  public static EditNetworkBinding bind(View view) {
    // Each lookup records its id first, so a missing view can be named in the exception.
    int id;
    // Every break leaves this block before the return, so control reaches the error code below
    // only with id set to the first resource that could not be found.
    missingId: {
      id = R.id.btnEditAction;
      // The generic lookup is cast to Button on assignment, so a view with this id but another
      // class fails with ClassCastException instead of the missing-view message.
      Button btnEditAction = ViewBindings.findChildViewById(view, id);
      if (btnEditAction == null) {
        break missingId;
      }

      id = R.id.btnEditCancel;
      Button btnEditCancel = ViewBindings.findChildViewById(view, id);
      if (btnEditCancel == null) {
        break missingId;
      }

      id = R.id.chkbxConfirmation;
      CheckBox chkbxConfirmation = ViewBindings.findChildViewById(view, id);
      if (chkbxConfirmation == null) {
        break missingId;
      }

      id = R.id.clStaticDetails;
      // Required like the rest: if this container is absent the error names it, and the EditText
      // lookups that follow are not checked at all.
      ConstraintLayout clStaticDetails = ViewBindings.findChildViewById(view, id);
      if (clStaticDetails == null) {
        break missingId;
      }

      id = R.id.etlDns;
      EditText etlDns = ViewBindings.findChildViewById(view, id);
      if (etlDns == null) {
        break missingId;
      }

      id = R.id.etlGateway;
      EditText etlGateway = ViewBindings.findChildViewById(view, id);
      if (etlGateway == null) {
        break missingId;
      }

      id = R.id.etlIpAddress;
      EditText etlIpAddress = ViewBindings.findChildViewById(view, id);
      if (etlIpAddress == null) {
        break missingId;
      }

      id = R.id.etlSubnetMask;
      EditText etlSubnetMask = ViewBindings.findChildViewById(view, id);
      if (etlSubnetMask == null) {
        break missingId;
      }

      id = R.id.glEditFieldEnd;
      Guideline glEditFieldEnd = ViewBindings.findChildViewById(view, id);
      if (glEditFieldEnd == null) {
        break missingId;
      }

      id = R.id.glEditFieldStart;
      Guideline glEditFieldStart = ViewBindings.findChildViewById(view, id);
      if (glEditFieldStart == null) {
        break missingId;
      }

      id = R.id.glPidEditTop;
      Guideline glPidEditTop = ViewBindings.findChildViewById(view, id);
      if (glPidEditTop == null) {
        break missingId;
      }

      id = R.id.ivEditFieldClose;
      ImageView ivEditFieldClose = ViewBindings.findChildViewById(view, id);
      if (ivEditFieldClose == null) {
        break missingId;
      }

      id = R.id.rbEditButton0;
      RadioButton rbEditButton0 = ViewBindings.findChildViewById(view, id);
      if (rbEditButton0 == null) {
        break missingId;
      }

      id = R.id.rbEditButton1;
      RadioButton rbEditButton1 = ViewBindings.findChildViewById(view, id);
      if (rbEditButton1 == null) {
        break missingId;
      }

      id = R.id.rgEdit;
      // Example: if rbEditButton0, rbEditButton1 and rgEdit were all absent, the first break
      // happens at rbEditButton0, so the message names that button, not the group.
      RadioGroup rgEdit = ViewBindings.findChildViewById(view, id);
      if (rgEdit == null) {
        break missingId;
      }

      id = R.id.textView8;
      TextView textView8 = ViewBindings.findChildViewById(view, id);
      if (textView8 == null) {
        break missingId;
      }

      id = R.id.tilGateway;
      TextInputLayout tilGateway = ViewBindings.findChildViewById(view, id);
      if (tilGateway == null) {
        break missingId;
      }

      id = R.id.tilIpAddress;
      TextInputLayout tilIpAddress = ViewBindings.findChildViewById(view, id);
      if (tilIpAddress == null) {
        break missingId;
      }

      id = R.id.tilSubnetMask;
      TextInputLayout tilSubnetMask = ViewBindings.findChildViewById(view, id);
      if (tilSubnetMask == null) {
        break missingId;
      }

      id = R.id.tvDns;
      TextView tvDns = ViewBindings.findChildViewById(view, id);
      if (tvDns == null) {
        break missingId;
      }

      id = R.id.tvDnsStar;
      TextView tvDnsStar = ViewBindings.findChildViewById(view, id);
      if (tvDnsStar == null) {
        break missingId;
      }

      id = R.id.tvEditFieldFieldTitle;
      TextView tvEditFieldFieldTitle = ViewBindings.findChildViewById(view, id);
      if (tvEditFieldFieldTitle == null) {
        break missingId;
      }

      id = R.id.tvEditFieldFieldTitleStar;
      TextView tvEditFieldFieldTitleStar = ViewBindings.findChildViewById(view, id);
      if (tvEditFieldFieldTitleStar == null) {
        break missingId;
      }

      id = R.id.tvEditTitle;
      TextView tvEditTitle = ViewBindings.findChildViewById(view, id);
      if (tvEditTitle == null) {
        break missingId;
      }

      id = R.id.tvGateway;
      TextView tvGateway = ViewBindings.findChildViewById(view, id);
      if (tvGateway == null) {
        break missingId;
      }

      id = R.id.tvGatewayStar;
      TextView tvGatewayStar = ViewBindings.findChildViewById(view, id);
      if (tvGatewayStar == null) {
        break missingId;
      }

      id = R.id.tvSubnetMask;
      TextView tvSubnetMask = ViewBindings.findChildViewById(view, id);
      if (tvSubnetMask == null) {
        break missingId;
      }

      id = R.id.tvSubnetMaskStar;
      TextView tvSubnetMaskStar = ViewBindings.findChildViewById(view, id);
      if (tvSubnetMaskStar == null) {
        break missingId;
      }

      // The cast demands that the root itself be a ConstraintLayout; findChildViewById searches
      // only below it, so the root's own type is never checked before this point.
      return new EditNetworkBinding((ConstraintLayout) view, btnEditAction, btnEditCancel, chkbxConfirmation, clStaticDetails, etlDns, etlGateway, etlIpAddress, etlSubnetMask, glEditFieldEnd, glEditFieldStart, glPidEditTop, ivEditFieldClose, rbEditButton0, rbEditButton1, rgEdit, textView8, tilGateway, tilIpAddress, tilSubnetMask, tvDns, tvDnsStar, tvEditFieldFieldTitle, tvEditFieldFieldTitleStar, tvEditTitle, tvGateway, tvGatewayStar, tvSubnetMask, tvSubnetMaskStar);
    }
    // getResourceName gives the full package:type/entry name, so a missing tvDns produces a
    // message ending in id/tvDns.
    String missingId = view.getResources().getResourceName(id);
    // NullPointerException is unchecked, so callers need no throws clause; nothing is constructed
    // and no partial binding escapes.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * Returns the root captured at construction, the same object bind received.
   */
  @Override
  public ConstraintLayout getRoot() {
    return rootLayout;
  }
}
