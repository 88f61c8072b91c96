/*
 * Binds a ConstraintLayout-rooted layout to sixteen typed fields covering three nested
 * ConstraintLayouts, a FloatingActionButton, five RecyclerViews and several text and image views.
 * inflate inflates the layout without attaching it, adds it to parent on request, and passes the
 * root to bind. bind resolves all sixteen ids in a fixed order and throws a NullPointerException
 * naming the first one it cannot find. Only a fully resolved tree yields an instance, and getRoot
 * returns the root that was bound.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.dorbezo.mss.R;

public final class SensorsBinding implements ViewBinding {
  /**
   * The outer root view; it is distinct from the three nested ConstraintLayout fields, which bind
   * looks up by id.
   */
  private final ConstraintLayout root;

  /**
   * A nested ConstraintLayout looked up by its own id, so it is a descendant of root and never
   * root itself.
   */
  public final ConstraintLayout clDevicesPanelIssue;

  public final ConstraintLayout clDevicesPanelNoSignal;

  public final ConstraintLayout clDevicesProgress;

  public final FloatingActionButton fabDevicesAdd;

  public final ImageView imageView2;

  public final RecyclerView rvDevices;

  public final RecyclerView rvRelays;

  public final RecyclerView rvRepeaters;

  public final RecyclerView rvSirens;

  public final RecyclerView rvZoneExtenders;

  public final TextView textView10;

  public final TextView textView3;

  public final TextView tvRelaysBlock;

  public final TextView tvRepeatersBlock;

  public final TextView tvSirenBlock;

  public final TextView tvZoneExtendersBlock;

  /**
   * Private constructor that only stores references; bind is the sole caller, and it has already
   * checked every argument for null.
   */
  private SensorsBinding(ConstraintLayout root, ConstraintLayout clDevicesPanelIssue,
      ConstraintLayout clDevicesPanelNoSignal, ConstraintLayout clDevicesProgress,
      FloatingActionButton fabDevicesAdd, ImageView imageView2, RecyclerView rvDevices,
      RecyclerView rvRelays, RecyclerView rvRepeaters, RecyclerView rvSirens,
      RecyclerView rvZoneExtenders, TextView textView10, TextView textView3, TextView tvRelaysBlock,
      TextView tvRepeatersBlock, TextView tvSirenBlock, TextView tvZoneExtendersBlock) {
    this.root = root;
    this.clDevicesPanelIssue = clDevicesPanelIssue;
    this.clDevicesPanelNoSignal = clDevicesPanelNoSignal;
    this.clDevicesProgress = clDevicesProgress;
    this.fabDevicesAdd = fabDevicesAdd;
    this.imageView2 = imageView2;
    this.rvDevices = rvDevices;
    this.rvRelays = rvRelays;
    this.rvRepeaters = rvRepeaters;
    this.rvSirens = rvSirens;
    this.rvZoneExtenders = rvZoneExtenders;
    this.textView10 = textView10;
    this.textView3 = textView3;
    this.tvRelaysBlock = tvRelaysBlock;
    this.tvRepeatersBlock = tvRepeatersBlock;
    this.tvSirenBlock = tvSirenBlock;
    this.tvZoneExtendersBlock = tvZoneExtendersBlock;
  }

  /**
   * When attachToParent is true, parent must be non-null, or addView throws NullPointerException.
   * When it is false, parent is used only during inflation and may be null.
   */
  public static SensorsBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is false so that inflate returns the inflated root itself rather than parent,
    // which bind needs as its starting point.
    View root = inflater.inflate(R.layout.fragment_sensors, parent, false);
    if (attachToParent) {
      // Adding the root here has the same effect as inflating with attachToRoot true, while
      // keeping a reference to the layout's own root.
      parent.addView(root);
    }

    // If the layout lacks a required id, bind throws here. When attachToParent was true, the root
    // has already been added to parent by then.
    return bind(root);
  }

  /**
   * Checks sixteen ids in the order the fields are declared, returning an instance only if every
   * one resolves to a view of the declared type.
   */
  public static SensorsBinding bind(View rootView) {
    // Updated before every lookup so it always identifies the lookup that just ran, including the
    // one that failed.
    int id;
    // A single break on this label exits all sixteen levels of nesting. The String of the same
    // name declared afterwards is legal because labels have their own namespace.
    missingId: {
      id = R.id.clDevicesPanelIssue;
      ConstraintLayout clDevicesPanelIssue = ViewBindings.findChildViewById(rootView, id);
      if (clDevicesPanelIssue != null) {
        id = R.id.clDevicesPanelNoSignal;
        ConstraintLayout clDevicesPanelNoSignal = ViewBindings.findChildViewById(rootView, id);
        if (clDevicesPanelNoSignal != null) {
          id = R.id.clDevicesProgress;
          ConstraintLayout clDevicesProgress = ViewBindings.findChildViewById(rootView, id);
          if (clDevicesProgress != null) {
            id = R.id.fabDevicesAdd;
            // Assigning the result to FloatingActionButton throws ClassCastException if the view
            // with this id has another type.
            FloatingActionButton fabDevicesAdd = ViewBindings.findChildViewById(rootView, id);
            if (fabDevicesAdd != null) {
              id = R.id.imageView2;
              ImageView imageView2 = ViewBindings.findChildViewById(rootView, id);
              if (imageView2 != null) {
                id = R.id.rvDevices;
                RecyclerView rvDevices = ViewBindings.findChildViewById(rootView, id);
                if (rvDevices != null) {
                  id = R.id.rvRelays;
                  RecyclerView rvRelays = ViewBindings.findChildViewById(rootView, id);
                  if (rvRelays != null) {
                    id = R.id.rvRepeaters;
                    RecyclerView rvRepeaters = ViewBindings.findChildViewById(rootView, id);
                    if (rvRepeaters != null) {
                      id = R.id.rvSirens;
                      RecyclerView rvSirens = ViewBindings.findChildViewById(rootView, id);
                      if (rvSirens != null) {
                        id = R.id.rvZoneExtenders;
                        RecyclerView rvZoneExtenders = ViewBindings.findChildViewById(rootView, id);
                        if (rvZoneExtenders != null) {
                          id = R.id.textView10;
                          TextView textView10 = ViewBindings.findChildViewById(rootView, id);
                          if (textView10 != null) {
                            id = R.id.textView3;
                            TextView textView3 = ViewBindings.findChildViewById(rootView, id);
                            if (textView3 != null) {
                              id = R.id.tvRelaysBlock;
                              TextView tvRelaysBlock = ViewBindings.findChildViewById(rootView, id);
                              if (tvRelaysBlock != null) {
                                id = R.id.tvRepeatersBlock;
                                TextView tvRepeatersBlock = ViewBindings.findChildViewById(rootView, id);
                                if (tvRepeatersBlock != null) {
                                  id = R.id.tvSirenBlock;
                                  TextView tvSirenBlock = ViewBindings.findChildViewById(rootView, id);
                                  if (tvSirenBlock != null) {
                                    id = R.id.tvZoneExtendersBlock;
                                    TextView tvZoneExtendersBlock = ViewBindings.findChildViewById(rootView, id);
                                    if (tvZoneExtendersBlock != null) {
                                      // The cast of rootView throws ClassCastException if it is
                                      // not a ConstraintLayout, and it runs only after all sixteen
                                      // lookups passed.
                                      return new SensorsBinding((ConstraintLayout) rootView, clDevicesPanelIssue, clDevicesPanelNoSignal, clDevicesProgress, fabDevicesAdd, imageView2, rvDevices, rvRelays, rvRepeaters, rvSirens, rvZoneExtenders, textView10, textView3, tvRelaysBlock, tvRepeatersBlock, tvSirenBlock, tvZoneExtendersBlock);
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
            }
          }
        }
      }
      // Every null result reaches this break. For example, if rvSirens is absent, id was last set
      // to its id, so the message names it and rvZoneExtenders onward are never looked up.
      break missingId;
    }
    // getResourceName gives the full package:type/name of the id, which makes the missing view
    // identifiable from the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @Override
  public ConstraintLayout getRoot() {
    // Returns the root passed to bind, which is also the view inflate created.
    return root;
  }
}
