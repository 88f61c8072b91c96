package dialog

import m0.k0_2
import m0.v1_2

import org.dorbezo.mss.R

import p0.l_2

import x0.c_2

import z1.e_2

/**
 * Both lambdas pass identical arguments apart from their key and the string resource used for the
 * title.
 */
object PrivacyDialogComposables {
    // The last three arguments are the composer, the changed flags and the mask of defaulted parameters
    @Suppress("UNCHECKED_CAST")
    val viewPhotoTitleLambda: (l_2, Int) -> Unit = c_2.c(241847210, false, { composer: l_2, _: Int ->
        v1_2.b(
            e_2.a(R.string.pir_cam_user_view_photo_permissions_title, composer, 0), null, 0L, 0L,
            null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, k0_2.a.c(composer, k0_2.b).b(), composer, 0, 0,
            65534
        )
    }) as (l_2, Int) -> Unit

    /**
     * The permissions-title counterpart for making a photo, kept under its own key.
     */
    @Suppress("UNCHECKED_CAST")
    val makePhotoTitleLambda: (l_2, Int) -> Unit = c_2.c(1392209505, false, { composer: l_2, _: Int ->
        v1_2.b(
            e_2.a(R.string.pir_cam_user_make_photo_permissions_title, composer, 0), null, 0L, 0L,
            null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, k0_2.a.c(composer, k0_2.b).b(), composer, 0, 0,
            65534
        )
    }) as (l_2, Int) -> Unit
}
