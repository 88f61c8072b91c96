/*
 * Binds a ConstraintLayout-rooted layout to twelve typed fields, including three RecyclerViews and
 * a CardView. It can either inflate the layout itself through inflate or bind a root the caller
 * already has. inflate inflates without attaching, optionally adds the root to parent, and then
 * hands it to bind. bind looks up each id in order and throws on the first one it cannot find.
 * getRoot returns the root used for binding.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.dorbezo.mss.R;

public final class RepeaterStructureBinding implements ViewBinding {
  /**
   * The inflated or supplied root after the ConstraintLayout cast; it does not change once set.
   */
  private final ConstraintLayout root;

  /**
   * Resolved from the id card_view, so the field name and id spelling differ.
   */
  public final CardView cardView;

  public final ImageView imageView16;

  public final ImageView imageView17;

  public final ImageView imageView18;

  public final ImageView ivPanel;

  public final RecyclerView rvDirectDevices;

  public final RecyclerView rvRepeaterDevices;

  public final RecyclerView rvRepeaters;

  public final TextView tvInfoNoPanelDevices;

  public final TextView tvInfoNoRepeaterDevices;

  public final TextView tvPanelDescription;

  public final TextView tvPanelName;

  private RepeaterStructureBinding(ConstraintLayout root, CardView cardView, ImageView imageView16,
      ImageView imageView17, ImageView imageView18, ImageView ivPanel, RecyclerView rvDirectDevices,
      RecyclerView rvRepeaterDevices, RecyclerView rvRepeaters, TextView tvInfoNoPanelDevices,
      TextView tvInfoNoRepeaterDevices, TextView tvPanelDescription, TextView tvPanelName) {
    this.root = root;
    this.cardView = cardView;
    this.imageView16 = imageView16;
    this.imageView17 = imageView17;
    this.imageView18 = imageView18;
    this.ivPanel = ivPanel;
    this.rvDirectDevices = rvDirectDevices;
    this.rvRepeaterDevices = rvRepeaterDevices;
    this.rvRepeaters = rvRepeaters;
    this.tvInfoNoPanelDevices = tvInfoNoPanelDevices;
    this.tvInfoNoRepeaterDevices = tvInfoNoRepeaterDevices;
    this.tvPanelDescription = tvPanelDescription;
    this.tvPanelName = tvPanelName;
  }

  /**
   * parent must be non-null when attachToParent is true, since parent.addView would otherwise
   * throw NullPointerException. With attachToParent false, parent may be null.
   */
  public static RepeaterStructureBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Passing false makes inflate return the layout's own root rather than parent, which is the
    // view bind needs. Passing parent still lets layout params be generated for it.
    View root = inflater.inflate(R.layout.fragment_repeater_structure, parent, false);
    if (attachToParent) {
      // Attaches the root after inflation, which replaces inflating with attachToRoot set to true.
      parent.addView(root);
    }

    // bind checks the freshly inflated tree, so a layout missing any required id fails here, after
    // the root may already have been added to parent.
    return bind(root);
  }

  /**
   * Resolves twelve descendants in a fixed order. The first absent id stops the walk and is
   * reported, and later ids are never checked.
   */
  public static RepeaterStructureBinding bind(View rootView) {
    // Kept outside the labeled block so the error path can still read the id of the failed lookup.
    int id;
    missingId: {
      id = R.id.card_view;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView != null) {
        id = R.id.imageView16;
        ImageView imageView16 = ViewBindings.findChildViewById(rootView, id);
        if (imageView16 != null) {
          id = R.id.imageView17;
          ImageView imageView17 = ViewBindings.findChildViewById(rootView, id);
          if (imageView17 != null) {
            id = R.id.imageView18;
            ImageView imageView18 = ViewBindings.findChildViewById(rootView, id);
            if (imageView18 != null) {
              id = R.id.ivPanel;
              ImageView ivPanel = ViewBindings.findChildViewById(rootView, id);
              if (ivPanel != null) {
                id = R.id.rvDirectDevices;
                RecyclerView rvDirectDevices = ViewBindings.findChildViewById(rootView, id);
                if (rvDirectDevices != null) {
                  id = R.id.rvRepeaterDevices;
                  RecyclerView rvRepeaterDevices = ViewBindings.findChildViewById(rootView, id);
                  if (rvRepeaterDevices != null) {
                    id = R.id.rvRepeaters;
                    RecyclerView rvRepeaters = ViewBindings.findChildViewById(rootView, id);
                    if (rvRepeaters != null) {
                      id = R.id.tvInfoNoPanelDevices;
                      TextView tvInfoNoPanelDevices = ViewBindings.findChildViewById(rootView, id);
                      if (tvInfoNoPanelDevices != null) {
                        id = R.id.tvInfoNoRepeaterDevices;
                        TextView tvInfoNoRepeaterDevices = ViewBindings.findChildViewById(rootView, id);
                        if (tvInfoNoRepeaterDevices != null) {
                          id = R.id.tvPanelDescription;
                          TextView tvPanelDescription = ViewBindings.findChildViewById(rootView, id);
                          if (tvPanelDescription != null) {
                            id = R.id.tvPanelName;
                            TextView tvPanelName = ViewBindings.findChildViewById(rootView, id);
                            if (tvPanelName != null) {
                              // Reached only when every lookup is non-null; the cast throws
                              // ClassCastException if the root is not a ConstraintLayout.
                              return new RepeaterStructureBinding((ConstraintLayout) rootView, cardView, imageView16, imageView17, imageView18, ivPanel, rvDirectDevices, rvRepeaterDevices, rvRepeaters, tvInfoNoPanelDevices, tvInfoNoRepeaterDevices, tvPanelDescription, tvPanelName);
                            }
                          }
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
      // Any failed check ends here. For example, with rvRepeaterDevices missing, id holds its id
      // and the text-view lookups do not run.
      break missingId;
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message is the fixed prefix plus the resource name returned by getResourceName.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @Override
  public ConstraintLayout getRoot() {
    return root;
  }
}
