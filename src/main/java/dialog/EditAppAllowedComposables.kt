package dialog

import g0.c3_2

import m0.k0_2

import p0.l_2

import x0.c_2

/**
 * Holds one composable lambda. Its label text "Email" is a fixed literal, not a string resource.
 */
object EditAppAllowedComposables {
    // The last three arguments are the composer, the changed flags and the mask of defaulted parameters
    @Suppress("UNCHECKED_CAST")
    val emailLabelLambda: (l_2, Int) -> Unit = c_2.c(1581504559, false, { composer: l_2, _: Int ->
        c3_2.b(
            "Email", null, k0_2.a.a(composer, k0_2.b).w(), 0L, null, null, null, 0L, null, null, 0L, 0, false, 0,
            0, null, null, composer, 6, 0, 131066
        )
    }) as (l_2, Int) -> Unit
}
