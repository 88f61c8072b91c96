/*
 * Binds a view tree that holds a search field and a list to typed fields: a `FieldView`, two
 * guidelines, a `RecyclerView`, a `SearchView` and a hint text. `bind` checks the six ids in order
 * under the given root and throws a `NullPointerException` naming the first one it cannot find.
 * Otherwise it casts the root to `ConstraintLayout` and wraps every view in a new binding.
 */
package app.binding;

import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.dorbezo.mss.R;
import org.dorbezo.mss.general.FieldView;

public final class AlarmStationsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The lookup's type is inferred from this field. A view with this id that is not a `FieldView`
   * therefore fails with `ClassCastException`, not with the missing-view message.
   */
  @NonNull
  public final FieldView fieldViewCountry;

  @NonNull
  public final Guideline guideline7;

  @NonNull
  public final Guideline guideline8;

  @NonNull
  public final RecyclerView rvAlarmStations;

  @NonNull
  public final SearchView svSearchField;

  @NonNull
  public final TextView tvSearchHint;

  private AlarmStationsBinding(@NonNull ConstraintLayout rootView,
      @NonNull FieldView fieldViewCountry, @NonNull Guideline guideline7,
      @NonNull Guideline guideline8, @NonNull RecyclerView rvAlarmStations,
      @NonNull SearchView svSearchField, @NonNull TextView tvSearchHint) {
    this.rootView = rootView;
    this.fieldViewCountry = fieldViewCountry;
    this.guideline7 = guideline7;
    this.guideline8 = guideline8;
    this.rvAlarmStations = rvAlarmStations;
    this.svSearchField = svSearchField;
    this.tvSearchHint = tvSearchHint;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Searches only below the root. If `rootView` is not a `ViewGroup`, the first lookup,
   * `fieldViewCountry`, already returns null and becomes the reported id.
   */
  @NonNull
  public static AlarmStationsBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.fieldViewCountry;
      FieldView fieldViewCountry = ViewBindings.findChildViewById(rootView, id);
      if (fieldViewCountry == null) {
        break missingId;
      }

      id = R.id.guideline7;
      Guideline guideline7 = ViewBindings.findChildViewById(rootView, id);
      if (guideline7 == null) {
        break missingId;
      }

      id = R.id.guideline8;
      Guideline guideline8 = ViewBindings.findChildViewById(rootView, id);
      if (guideline8 == null) {
        break missingId;
      }

      id = R.id.rvAlarmStations;
      RecyclerView rvAlarmStations = ViewBindings.findChildViewById(rootView, id);
      if (rvAlarmStations == null) {
        break missingId;
      }

      id = R.id.svSearchField;
      SearchView svSearchField = ViewBindings.findChildViewById(rootView, id);
      if (svSearchField == null) {
        break missingId;
      }

      id = R.id.tvSearchHint;
      TextView tvSearchHint = ViewBindings.findChildViewById(rootView, id);
      if (tvSearchHint == null) {
        break missingId;
      }

      // All six views are non-null here. The cast throws `ClassCastException` if the root is not a
      // `ConstraintLayout`.
      return new AlarmStationsBinding((ConstraintLayout) rootView, fieldViewCountry, guideline7,
          guideline8, rvAlarmStations, svSearchField, tvSearchHint);
    }
    // Only the first absent id is named. Later ids in the list are never looked up once one fails.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
