/*
 * Binds a Wi-Fi scan dialog rooted in a ConstraintLayout: a close image, a progress bar, a
 * RecyclerView for results, a title, two hint texts, a no-access-point text and three guidelines.
 * bind resolves these ten children by id in a fixed order and returns an instance only when all
 * are present. The first absent id ends the search and is reported by resource name in a
 * NullPointerException. The close image is bound from R.id.ivClose, while the title and guidelines
 * use the constants tvEditFieldTitle, glEditFieldEnd, glEditFieldStart and glPidEditTop.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import org.dorbezo.mss.R;

public final class WifiScanBinding implements ViewBinding {
  private final ConstraintLayout root;

  public final ImageView close;

  public final Guideline guidelineEnd;

  public final Guideline guidelineStart;

  public final Guideline guidelineTop;

  public final TextView hint;

  /**
   * hint and hint2 are both TextViews, from R.id.tvHint and R.id.tvHint2. The constructor takes
   * them next to each other, so their order in the call inside bind decides which field gets which
   * view.
   */
  public final TextView hint2;

  public final TextView noAccessPoint;

  public final ProgressBar processingProgress;

  public final TextView title;

  public final RecyclerView wifiList;

  /**
   * Parameter order starts with the guidelines and differs from field declaration order; keep the
   * call in bind aligned with it.
   */
  private WifiScanBinding(ConstraintLayout root, Guideline guidelineEnd, Guideline guidelineStart,
      Guideline guidelineTop, ImageView close, ProgressBar processingProgress,
      RecyclerView wifiList, TextView title, TextView hint, TextView hint2,
      TextView noAccessPoint) {
    this.root = root;
    this.guidelineEnd = guidelineEnd;
    this.guidelineStart = guidelineStart;
    this.guidelineTop = guidelineTop;
    this.close = close;
    this.processingProgress = processingProgress;
    this.wifiList = wifiList;
    this.title = title;
    this.hint = hint;
    this.hint2 = hint2;
    this.noAccessPoint = noAccessPoint;
  }

  public static WifiScanBinding bind(View view) {
    int id;
    missingId: {
      id = R.id.glEditFieldEnd;
      Guideline guidelineEnd = ViewBindings.findChildViewById(view, R.id.glEditFieldEnd);
      if (guidelineEnd == null) break missingId;

      id = R.id.glEditFieldStart;
      Guideline guidelineStart = ViewBindings.findChildViewById(view, R.id.glEditFieldStart);
      if (guidelineStart == null) break missingId;

      id = R.id.glPidEditTop;
      Guideline guidelineTop = ViewBindings.findChildViewById(view, R.id.glPidEditTop);
      if (guidelineTop == null) break missingId;

      id = R.id.ivClose;
      ImageView close = ViewBindings.findChildViewById(view, R.id.ivClose);
      if (close == null) break missingId;

      id = R.id.pbProcessing;
      ProgressBar processingProgress = ViewBindings.findChildViewById(view, R.id.pbProcessing);
      if (processingProgress == null) break missingId;

      id = R.id.rvWifi;
      RecyclerView wifiList = ViewBindings.findChildViewById(view, R.id.rvWifi);
      if (wifiList == null) break missingId;

      id = R.id.tvEditFieldTitle;
      TextView title = ViewBindings.findChildViewById(view, R.id.tvEditFieldTitle);
      if (title == null) break missingId;

      id = R.id.tvHint;
      TextView hint = ViewBindings.findChildViewById(view, R.id.tvHint);
      if (hint == null) break missingId;

      id = R.id.tvHint2;
      TextView hint2 = ViewBindings.findChildViewById(view, R.id.tvHint2);
      if (hint2 == null) break missingId;

      id = R.id.tvNoWifiAccessPoint;
      TextView noAccessPoint = ViewBindings.findChildViewById(view, R.id.tvNoWifiAccessPoint);
      if (noAccessPoint == null) break missingId;

      // Reached after all ten lookups succeed. The cast requires the root passed to bind to be a
      // ConstraintLayout.
      return new WifiScanBinding((ConstraintLayout) view, guidelineEnd, guidelineStart, guidelineTop, close, processingProgress, wifiList, title, hint, hint2, noAccessPoint);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
  }

  /**
   * Returns the root stored by bind, which is the same object the caller supplied.
   */
  @Override
  public ConstraintLayout getRoot() {
    return root;
  }
}
