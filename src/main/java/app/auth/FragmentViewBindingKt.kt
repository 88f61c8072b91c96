/*
 * Wraps the Fragment and its View-to-binding factory in a ViewBindingProperty.
 */
package app.auth

import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding

fun <T : ViewBinding> Fragment.viewBinding(viewBindingFactory: (View) -> T) =
    ViewBindingProperty(this, viewBindingFactory)
