/*
 * Wraps a layout that exposes no child views, keeping only its ConstraintLayout root for getRoot.
 */
package app.binding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class PlainRootBinding implements ViewBinding {
    private final ConstraintLayout rootLayout;

    private PlainRootBinding(ConstraintLayout rootView) {
        this.rootLayout = rootView;
    }

    public static PlainRootBinding bind(View rootView) {
        // The other bindings here look up children; this one checks only for null and throws a
        // NullPointerException with the message rootView.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        // A non-null root that is not a ConstraintLayout throws ClassCastException here.
        return new PlainRootBinding((ConstraintLayout) rootView);
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootLayout;
    }
}
