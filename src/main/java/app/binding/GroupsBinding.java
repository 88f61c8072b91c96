/*
 * Binds a list screen with a ConstraintLayout root to a floating add button, a FrameLayout and a
 * RecyclerView. bind looks up the three IDs in order on an already inflated root and returns the
 * binding only when all exist; otherwise it throws a NullPointerException naming the first missing
 * one.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.dorbezo.mss.R;

public final class GroupsBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final FloatingActionButton fabAdd;

    @NonNull
    public final FrameLayout flGroups;

    @NonNull
    public final RecyclerView rvGroups;

    /**
     * Private; bind is the only caller, after all three views were found.
     */
    private GroupsBinding(@NonNull ConstraintLayout rootView, @NonNull FloatingActionButton fabAdd,
            @NonNull FrameLayout flGroups, @NonNull RecyclerView rvGroups) {
        this.rootView = rootView;
        this.fabAdd = fabAdd;
        this.flGroups = flGroups;
        this.rvGroups = rvGroups;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static GroupsBinding bind(@NonNull View rootView) {
        // Breaks out with the ID of the first required view that is missing.
        int id;
        // With both flGroups and rvGroups missing, flGroups is reported, since checks stop at the
        // first null.
        missingId: {
            id = R.id.fabGroupsAdd;
            FloatingActionButton fabAdd = ViewBindings.findChildViewById(rootView, id);
            if (fabAdd == null) {
                break missingId;
            }

            id = R.id.flGroups;
            FrameLayout flGroups = ViewBindings.findChildViewById(rootView, id);
            if (flGroups == null) {
                break missingId;
            }

            id = R.id.rvGroups;
            RecyclerView rvGroups = ViewBindings.findChildViewById(rootView, id);
            if (rvGroups == null) {
                break missingId;
            }

            // The root must itself be a ConstraintLayout, or this cast throws ClassCastException.
            return new GroupsBinding((ConstraintLayout) rootView, fabAdd, flGroups, rvGroups);
        }
        // id holds the ID that failed, expanded to its full resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
