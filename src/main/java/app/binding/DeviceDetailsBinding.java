/*
 * Binds a device details screen rooted in a ConstraintLayout and holds 26 child views. These are a
 * delete button, a card, four nested constraint layouts, a ComposeView, eight FieldView fields, a
 * guideline, three images, a Space and six text views. bind resolves each child by id in the same
 * order as the fields. The first id not found stops the lookups and becomes the subject of a
 * NullPointerException; otherwise the constructor stores every view in a final field. Views inside
 * nested layouts are still looked up from the root, so callers reach every view through one
 * binding, and nothing here reads or writes view content.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.legacy.widget.Space;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.dorbezo.mss.R;
import org.dorbezo.mss.general.FieldView;

public final class DeviceDetailsBinding implements ViewBinding {
    public final Button deleteButton;

    public final CardView cardView;

    /**
     * One of four ConstraintLayout children. Each is found by its own id and is a different object
     * from the root held in rootLayout.
     */
    public final ConstraintLayout allLayout;

    public final ConstraintLayout batteryLayout;

    public final ConstraintLayout parametersLayout;

    public final ConstraintLayout panicLayout;

    /**
     * A ComposeView; only the reference is stored, and no composable content is set here.
     */
    public final ComposeView quariZoDescriptionView;

    /**
     * FieldView is an application view class. bind only casts to it, so a view of another class
     * under this id throws ClassCastException.
     */
    public final FieldView fieldButton1;

    public final FieldView fieldButton2;

    public final FieldView fieldButton3;

    public final FieldView fieldButton4;

    public final FieldView panicSoundField;

    public final FieldView tapModeField;

    public final FieldView groupField;

    public final FieldView panicModeField;

    public final Guideline cardGuideline;

    public final ImageView batteryIcon;

    public final ImageView editLineTopIcon;

    public final ImageView manualIcon;

    /**
     * This is androidx.legacy.widget.Space, not android.widget.Space. The lookup casts to this
     * class, so a view of the other Space class under this id would fail the cast.
     */
    public final Space spacer;

    public final TextView baseModeInfoView;

    public final TextView batteryView;

    public final TextView quariZoModeView;

    public final TextView serialView;

    public final TextView userView;

    public final TextView versionView;

    /**
     * The root passed to bind; it is separate from the four nested layouts above.
     */
    private final ConstraintLayout rootLayout;

    /**
     * Takes 27 parameters: the root, then the children in lookup order. bind passes them by
     * position, so reordering the parameters without reordering the call would silently swap views
     * of the same type, such as the eight FieldViews or six TextViews.
     */
    private DeviceDetailsBinding(ConstraintLayout rootView, Button deleteButton, CardView cardView,
            ConstraintLayout allLayout, ConstraintLayout batteryLayout,
            ConstraintLayout parametersLayout, ConstraintLayout panicLayout,
            ComposeView quariZoDescriptionView, FieldView fieldButton1, FieldView fieldButton2,
            FieldView fieldButton3, FieldView fieldButton4, FieldView panicSoundField,
            FieldView tapModeField, FieldView groupField, FieldView panicModeField,
            Guideline cardGuideline, ImageView batteryIcon, ImageView editLineTopIcon,
            ImageView manualIcon, Space spacer, TextView baseModeInfoView, TextView batteryView,
            TextView quariZoModeView, TextView serialView, TextView userView, TextView versionView) {
        this.rootLayout = rootView;
        this.deleteButton = deleteButton;
        this.cardView = cardView;
        this.allLayout = allLayout;
        this.batteryLayout = batteryLayout;
        this.parametersLayout = parametersLayout;
        this.panicLayout = panicLayout;
        this.quariZoDescriptionView = quariZoDescriptionView;
        this.fieldButton1 = fieldButton1;
        this.fieldButton2 = fieldButton2;
        this.fieldButton3 = fieldButton3;
        this.fieldButton4 = fieldButton4;
        this.panicSoundField = panicSoundField;
        this.tapModeField = tapModeField;
        this.groupField = groupField;
        this.panicModeField = panicModeField;
        this.cardGuideline = cardGuideline;
        this.batteryIcon = batteryIcon;
        this.editLineTopIcon = editLineTopIcon;
        this.manualIcon = manualIcon;
        this.spacer = spacer;
        this.baseModeInfoView = baseModeInfoView;
        this.batteryView = batteryView;
        this.quariZoModeView = quariZoModeView;
        this.serialView = serialView;
        this.userView = userView;
        this.versionView = versionView;
    }

    /**
     * id is reassigned before every lookup, so when one returns null the break leaves it pointing
     * at that view. Example: if fieldViewButton3 is absent, the first nine lookups have passed and
     * id equals R.id.fieldViewButton3. The message reports its resource name, and the remaining
     * sixteen children are never searched.
     */
    public static DeviceDetailsBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.btnDelete;
            Button deleteButton = (Button)ViewBindings.findChildViewById(rootView, id);
            if (deleteButton == null) {
                break missingId;
            }

            id = R.id.cardView2;
            CardView cardView = (CardView)ViewBindings.findChildViewById(rootView, id);
            if (cardView == null) {
                break missingId;
            }

            id = R.id.clAll;
            // Nested layouts are found by searching the tree under the root, so the lookup does
            // not depend on where each layout sits in the hierarchy.
            ConstraintLayout allLayout = (ConstraintLayout)ViewBindings.findChildViewById(rootView, id);
            if (allLayout == null) {
                break missingId;
            }

            id = R.id.clBattery;
            ConstraintLayout batteryLayout = (ConstraintLayout)ViewBindings.findChildViewById(rootView, id);
            if (batteryLayout == null) {
                break missingId;
            }

            id = R.id.clCardParameters;
            ConstraintLayout parametersLayout = (ConstraintLayout)ViewBindings.findChildViewById(rootView, id);
            if (parametersLayout == null) {
                break missingId;
            }

            id = R.id.clPanicDescription;
            ConstraintLayout panicLayout = (ConstraintLayout)ViewBindings.findChildViewById(rootView, id);
            if (panicLayout == null) {
                break missingId;
            }

            id = R.id.cvQuariZoDescription;
            // The cast fails with ClassCastException if the view under this id is not a
            // ComposeView.
            ComposeView quariZoDescriptionView = (ComposeView)ViewBindings.findChildViewById(rootView, id);
            if (quariZoDescriptionView == null) {
                break missingId;
            }

            id = R.id.fieldViewButton1;
            // The four numbered field views are separate lookups; a missing one stops the chain
            // before the next number is tried.
            FieldView fieldButton1 = (FieldView)ViewBindings.findChildViewById(rootView, id);
            if (fieldButton1 == null) {
                break missingId;
            }

            id = R.id.fieldViewButton2;
            FieldView fieldButton2 = (FieldView)ViewBindings.findChildViewById(rootView, id);
            if (fieldButton2 == null) {
                break missingId;
            }

            id = R.id.fieldViewButton3;
            FieldView fieldButton3 = (FieldView)ViewBindings.findChildViewById(rootView, id);
            if (fieldButton3 == null) {
                break missingId;
            }

            id = R.id.fieldViewButton4;
            FieldView fieldButton4 = (FieldView)ViewBindings.findChildViewById(rootView, id);
            if (fieldButton4 == null) {
                break missingId;
            }

            id = R.id.fieldViewButtonPanicSound;
            FieldView panicSoundField = (FieldView)ViewBindings.findChildViewById(rootView, id);
            if (panicSoundField == null) {
                break missingId;
            }

            id = R.id.fieldViewButtonTapMode;
            FieldView tapModeField = (FieldView)ViewBindings.findChildViewById(rootView, id);
            if (tapModeField == null) {
                break missingId;
            }

            id = R.id.fieldViewGroup;
            FieldView groupField = (FieldView)ViewBindings.findChildViewById(rootView, id);
            if (groupField == null) {
                break missingId;
            }

            id = R.id.fieldViewPanicMode;
            FieldView panicModeField = (FieldView)ViewBindings.findChildViewById(rootView, id);
            if (panicModeField == null) {
                break missingId;
            }

            id = R.id.guidelineCard;
            // The guideline is required like every other child; if the layout drops this id, bind
            // throws instead of returning.
            Guideline cardGuideline = (Guideline)ViewBindings.findChildViewById(rootView, id);
            if (cardGuideline == null) {
                break missingId;
            }

            id = R.id.ivBattery;
            ImageView batteryIcon = (ImageView)ViewBindings.findChildViewById(rootView, id);
            if (batteryIcon == null) {
                break missingId;
            }

            id = R.id.ivEditFieldLineTop;
            ImageView editLineTopIcon = (ImageView)ViewBindings.findChildViewById(rootView, id);
            if (editLineTopIcon == null) {
                break missingId;
            }

            id = R.id.ivManual;
            ImageView manualIcon = (ImageView)ViewBindings.findChildViewById(rootView, id);
            if (manualIcon == null) {
                break missingId;
            }

            id = R.id.spacer;
            // The spacer is also required; removing it from the layout makes every bind of this
            // layout fail.
            Space spacer = (Space)ViewBindings.findChildViewById(rootView, id);
            if (spacer == null) {
                break missingId;
            }

            id = R.id.tvBaseModeInfo;
            TextView baseModeInfoView = (TextView)ViewBindings.findChildViewById(rootView, id);
            if (baseModeInfoView == null) {
                break missingId;
            }

            id = R.id.tvBattery;
            TextView batteryView = (TextView)ViewBindings.findChildViewById(rootView, id);
            if (batteryView == null) {
                break missingId;
            }

            id = R.id.tvQuariZoMode;
            TextView quariZoModeView = (TextView)ViewBindings.findChildViewById(rootView, id);
            if (quariZoModeView == null) {
                break missingId;
            }

            id = R.id.tvSerial;
            TextView serialView = (TextView)ViewBindings.findChildViewById(rootView, id);
            if (serialView == null) {
                break missingId;
            }

            id = R.id.tvUser;
            TextView userView = (TextView)ViewBindings.findChildViewById(rootView, id);
            if (userView == null) {
                break missingId;
            }

            id = R.id.tvVersion;
            TextView versionView = (TextView)ViewBindings.findChildViewById(rootView, id);
            if (versionView == null) {
                break missingId;
            }

            // The root is cast only after all 26 children are found, so a wrong root type fails
            // here with ClassCastException, never with the missing-view message.
            return new DeviceDetailsBinding((ConstraintLayout) rootView, deleteButton, cardView, allLayout, batteryLayout, parametersLayout, panicLayout, quariZoDescriptionView, fieldButton1, fieldButton2, fieldButton3, fieldButton4, panicSoundField, tapModeField, groupField, panicModeField, cardGuideline, batteryIcon, editLineTopIcon, manualIcon, spacer, baseModeInfoView, batteryView, quariZoModeView, serialView, userView, versionView);
        }
        // Reached only through a break; the return above skips it.
        String missingId = rootView.getResources().getResourceName(id);
        // NullPointerException is unchecked, so bind declares no exception and the failure
        // surfaces wherever the layout is bound.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Returns the root rather than any of the nested layouts.
     */
    @Override
    public ConstraintLayout getRoot() {
        return rootLayout;
    }
}
