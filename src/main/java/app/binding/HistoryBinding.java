/*
 * Binds the fragment_history layout, whose root must be a ConstraintLayout, to a filter button, a
 * progress bar, a RecyclerView, a SwipeRefreshLayout and a TextView. Unlike the other bindings
 * shown, it can inflate its own layout: inflate builds the view tree and then passes its root to
 * bind. bind resolves five child IDs and throws a NullPointerException naming the first one
 * missing. The returned binding is immutable, and getRoot gives the inflated root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.dorbezo.mss.R;

public final class HistoryBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final FloatingActionButton fabFilter;
    @NonNull

    public final ProgressBar progressBar;

    @NonNull
    public final RecyclerView rvHistory;

    @NonNull
    public final SwipeRefreshLayout srlHistory;

    @NonNull
    public final TextView tvNoEvents;

    private HistoryBinding(@NonNull ConstraintLayout rootView, @NonNull FloatingActionButton fabFilter,
                  @NonNull ProgressBar progressBar, @NonNull RecyclerView rvHistory,
                  @NonNull SwipeRefreshLayout srlHistory, @NonNull TextView tvNoEvents) {
        this.rootView = rootView;
        this.fabFilter = fabFilter;
        this.progressBar = progressBar;
        this.rvHistory = rvHistory;
        this.srlHistory = srlHistory;
        this.tvNoEvents = tvNoEvents;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static HistoryBinding inflate(@NonNull LayoutInflater inflater,
                            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing attachToRoot false makes inflate return the layout root rather than parent,
        // while a non-null parent still supplies layout params for it. The root is then attached
        // by hand below, so bind always gets the layout root.
        View root = inflater.inflate(R.layout.fragment_history, parent, false);
        // parent is @Nullable, but when attachToParent is true it must be non-null, because
        // addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static HistoryBinding bind(@NonNull View rootView) {
        // Breaks out with the ID of the first required view that is missing.
        int id;
        // Order is alphabetical by ID name, so a layout lacking both rvHistory and tvNoEvents
        // reports rvHistory.
        missingId: {
            id = R.id.fabHistoryFilter;
            FloatingActionButton fabFilter = ViewBindings.findChildViewById(rootView, id);
            if (fabFilter == null) {
                break missingId;
            }

            id = R.id.pbEventsReceiving;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }
            id = R.id.rvHistory;
            RecyclerView rvHistory = ViewBindings.findChildViewById(rootView, id);
            if (rvHistory == null) {
                break missingId;
            }

            id = R.id.srlHistory;
            SwipeRefreshLayout srlHistory = ViewBindings.findChildViewById(rootView, id);
            if (srlHistory == null) {
                break missingId;
            }

            id = R.id.tvNoEvents;
            TextView tvNoEvents = ViewBindings.findChildViewById(rootView, id);
            if (tvNoEvents == null) {
                break missingId;
            }

            // The cast needs the layout root to be a ConstraintLayout; otherwise
            // ClassCastException follows even after all five children were found.
            return new HistoryBinding((ConstraintLayout) rootView, fabFilter, progressBar,
                    rvHistory, srlHistory, tvNoEvents);
        }
        // id still holds the failed ID, expanded to its resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
