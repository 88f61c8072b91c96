/*
 * Binds a country selection layout with a ConstraintLayout root: action, cancel and no-country
 * buttons, a RecyclerView and three text views. bind resolves the seven children by id in field
 * order. It either returns an immutable binding or throws a NullPointerException naming the first
 * id it failed to find. The binding only holds references; filling the list and handling clicks
 * are left to the code that calls bind.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.dorbezo.mss.R;

public final class CountrySelectionBinding implements ViewBinding {
    public final Button actionButton;

    public final Button cancelButton;

    public final Button noCountryButton;

    /**
     * Only the RecyclerView reference is kept; no adapter or layout manager is set here.
     */
    public final RecyclerView countiesList;

    public final TextView headerLabel;

    public final TextView currentCountryView;

    public final TextView titleView;

    private final ConstraintLayout rootLayout;

    /**
     * Reachable only from bind, which rejects any null child first.
     */
    private CountrySelectionBinding(ConstraintLayout rootView, Button actionButton,
            Button cancelButton, Button noCountryButton, RecyclerView countiesList,
            TextView headerLabel, TextView currentCountryView, TextView titleView) {
        this.rootLayout = rootView;
        this.actionButton = actionButton;
        this.cancelButton = cancelButton;
        this.noCountryButton = noCountryButton;
        this.countiesList = countiesList;
        this.headerLabel = headerLabel;
        this.currentCountryView = currentCountryView;
        this.titleView = titleView;
    }

    /**
     * The labeled block lets each failed lookup jump straight to the shared error path, with id
     * still set to the failing view. Example: if rvCounties is absent, the three buttons have
     * already been found and id is R.id.rvCounties. The message carries its resource name, and the
     * text views are not looked up.
     */
    public static CountrySelectionBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.btnAction;
            Button actionButton = (Button)ViewBindings.findChildViewById(rootView, id);
            if (actionButton == null) {
                break missingId;
            }

            id = R.id.btnCancel;
            Button cancelButton = (Button)ViewBindings.findChildViewById(rootView, id);
            if (cancelButton == null) {
                break missingId;
            }

            id = R.id.btnNoCountry;
            Button noCountryButton = (Button)ViewBindings.findChildViewById(rootView, id);
            if (noCountryButton == null) {
                break missingId;
            }

            id = R.id.rvCounties;
            // A view with this id that is not a RecyclerView makes this cast throw
            // ClassCastException.
            RecyclerView countiesList = (RecyclerView)ViewBindings.findChildViewById(rootView, id);
            if (countiesList == null) {
                break missingId;
            }

            id = R.id.textView21;
            TextView headerLabel = (TextView)ViewBindings.findChildViewById(rootView, id);
            if (headerLabel == null) {
                break missingId;
            }

            id = R.id.tvCurrentCountry;
            TextView currentCountryView = (TextView)ViewBindings.findChildViewById(rootView, id);
            if (currentCountryView == null) {
                break missingId;
            }

            id = R.id.tvTitle;
            TextView titleView = (TextView)ViewBindings.findChildViewById(rootView, id);
            if (titleView == null) {
                break missingId;
            }

            // The root is cast after the last lookup; a root that is not a ConstraintLayout throws
            // ClassCastException here.
            return new CountrySelectionBinding((ConstraintLayout) rootView, actionButton, cancelButton, noCountryButton, countiesList, headerLabel, currentCountryView, titleView);
        }
        // Reached only through a break, with id naming the missing child.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Returns the root stored by the constructor.
     */
    @Override
    public ConstraintLayout getRoot() {
        return rootLayout;
    }
}
