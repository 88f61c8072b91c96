package commondialogs

import androidx.compose.foundation.layout.p_2
import androidx.compose.foundation.layout.s_2
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import b1.c_2
import g0.c3_2
import g0.h_2
import h1.u1_2
import m0.k0_2
import app.theme.ThemeColors

/**
 * Both flags work independently: enabled is handed to the wrapped call and sets the text to 0.5
 * instead of 1 when false, while disabled replaces the text with the progress indicator and blocks
 * onClick.
 */
@Composable
fun ButtonNoBorders(
    modifier: Modifier = Modifier,
    text: String,
    enabled: Boolean = true,
    disabled: Boolean = false,
    onClick: Function0<Unit>
) {
    // The click guard checks only disabled and leaves enabled to the wrapped call. The border
    // color is colorHaze, the same as containerColor, so the border matches the fill.
    g0.j_2.c(
        onClick = { if (!disabled) onClick() },
        modifier = s_2.i(s_2.h(modifier), q2.i_2.l(50f)),
        enabled = enabled,
        shape = c0.g_2.f(),
        border = s.h_2.a(
            q2.i_2.l(1f),
            ThemeColors.colorHaze
        ),
        colors = h_2.g(
            containerColor = ThemeColors.colorHaze,
            contentColor = k0_2.a().w(),
            disabledContentColor = u1_2.o(
                k0_2.a().w(),
                alpha = 0.5f
            ),
        ),
        contentPadding = p_2.a(q2.i_2.l(0f))
    ) {
        // While disabled is true the text is not drawn, so the passed label and its enabled-based
        // value are not used.
        if (disabled) {
            g0.v1_2.b(
                modifier = b(Modifier, c_2.g()),
                color = k0_2.a().p(),
                strokeWidth = q2.i_2.l(3f)
            )
        } else {
            c3_2.b(
                text = text,
                modifier = e1.a_2.a(b(Modifier, c_2.g()), if (enabled) 1f else 0.5f),
                fontSize = k0_2.c().c().l(),
                textAlign = n2.j_2.b.a(),
            )
        }
    }
}

@Composable
fun ButtonSemiTransparent(
    modifier: Modifier = Modifier,
    text: String,
    enabled: Boolean = true,
    disabled: Boolean = false,
    onClick: Function0<Unit>
) {
    g0.j_2.c(
        onClick = { if (!disabled) onClick() },
        modifier = s_2.i(s_2.h(modifier), q2.i_2.l(50f)),
        enabled = enabled,
        shape = c0.g_2.f(),
        border = s.h_2.a(q2.i_2.l(1f), k0_2.a().p()),
        colors = h_2.g(
            containerColor = ThemeColors.colorHaze,
            contentColor = k0_2.a().p(),
            disabledContentColor = u1_2.o(
                k0_2.a().p(),
                alpha = 0.5f
            ),
        )
    ) {
        // No color is passed here, unlike most variants, so the indicator keeps the default of the
        // called composable.
        if (disabled) {
            g0.v1_2.b(
                modifier = b(Modifier, c_2.g()),
                strokeWidth = q2.i_2.l(3f)
            )
        } else {
            c3_2.b(
                text = text,
                modifier = e1.a_2.a(s_2.d(b(Modifier, c_2.g())), if (enabled) 1f else 0.5f),
                style = k0_2.c().j(),
            )
        }
    }
}


/**
 * Same layout as ButtonNoBorders, except the border takes k0_2.a().p() at 0.5 alpha instead of the
 * fill color.
 */
@Composable
fun ButtonSemiTransparentNew(
    modifier: Modifier = Modifier,
    text: String,
    enabled: Boolean = true,
    disabled: Boolean = false,
    onClick: Function0<Unit>
) {
    g0.j_2.c(
        onClick = { if (!disabled) onClick() },
        modifier = s_2.i(s_2.h(modifier), q2.i_2.l(50f)),
        enabled = enabled,
        shape = c0.g_2.f(),
        border = s.h_2.a(
            q2.i_2.l(1f),
            u1_2.o(
                k0_2.a().p(),
                alpha = 0.5f
            ),
        ),
        colors = h_2.g(
            containerColor = ThemeColors.colorHaze,
            contentColor = k0_2.a().w(),
            disabledContentColor = u1_2.o(k0_2.a().w(), alpha = 0.5f),
        ),
        contentPadding = p_2.a(q2.i_2.l(0f))
    ) {
        if (disabled) {
            g0.v1_2.b(
                modifier = b(Modifier, c_2.g()),
                color = k0_2.a().p(),
                strokeWidth = q2.i_2.l(3f)
            )
        } else {
            c3_2.b(
                text = text,
                modifier = e1.a_2.a(b(Modifier, c_2.g()), if (enabled) 1f else 0.5f),
                fontSize = k0_2.c().c().l(),
                textAlign = n2.j_2.b.a()
            )
        }
    }
}


/**
 * enabled and disabled have no defaults here, so every caller must pass both.
 */
@Composable
fun ButtonViolet(
    modifier: Modifier = Modifier,
    text: String,
    enabled: Boolean,
    //enabled and disabled are different - disabled shows a progress indicator instead of the text, while enabled greys the button out.
    disabled: Boolean,
    onClick: Function0<Unit>
) {
    // Here the click is blocked by either flag, so onClick runs only when enabled is true and
    // disabled is false.
    g0.j_2.c(onClick = {
        if (!disabled && enabled) onClick()
    }, modifier = s_2.i(s_2.h(modifier), q2.i_2.l(50f)),
        enabled = enabled,
        shape = c0.g_2.f(),
        colors = h_2.a(
            containerColor = k0_2.a().F(),
            contentColor = k0_2.a().s(),
            disabledContainerColor = u1_2.o(k0_2.a().F(), alpha = 0.5f),
            disabledContentColor = u1_2.o(k0_2.a().s(), alpha = 0.5f)
        )
    ) {
        if (disabled) {
            g0.v1_2.b(
                modifier = b(Modifier, c_2.g()),
                color = k0_2.a().p(),
                strokeWidth = q2.i_2.l(3f)
            )
        } else {
            c3_2.b(
                text = text,
                modifier = e1.a_2.a(s_2.d(b(Modifier, c_2.g())), if (enabled) 1f else 0.5f),
                style = k0_2.c().j(),
            )
        }
    }

}

/**
 * Uses ButtonViolet's colors, but with zero contentPadding, fontSize and textAlign in place of a
 * style, defaults for both flags, and an onClick guard on disabled only.
 */
@Composable
fun ButtonVioletNew(
    modifier: Modifier = Modifier,
    text: String,
    enabled: Boolean = true,
    disabled: Boolean = false,
    onClick: Function0<Unit>
) {
    g0.j_2.c(
        onClick = { if (!disabled) onClick() },
        modifier = s_2.i(s_2.h(modifier), q2.i_2.l(50f)),
        enabled = enabled,
        shape = c0.g_2.f(),
        colors = h_2.a(
            containerColor = k0_2.a().F(),
            contentColor = k0_2.a().s(),
            disabledContainerColor = u1_2.o(
                k0_2.a().F(),
                alpha = 0.5f
            ),
            disabledContentColor = u1_2.o(k0_2.a().s(), alpha = 0.5f)
        ),
        contentPadding = p_2.a(q2.i_2.l(0f))
    ) {
        if (disabled) {
            g0.v1_2.b(
                modifier = b(Modifier, c_2.g()),
                color = k0_2.a().p(),
                strokeWidth = q2.i_2.l(3f)
            )
        } else {
            c3_2.b(
                text = text,
                modifier = e1.a_2.a(b(Modifier, c_2.g()), if (enabled) 1f else 0.5f),
                fontSize = k0_2.c().c().l(),
                textAlign = n2.j_2.b.a()
            )
        }
    }
}

/**
 * The same 0.5-when-not-enabled call wraps both the outer modifier and the text modifier, so the
 * text gets it twice.
 */
@Composable
fun CancelButton(
    modifier: Modifier = Modifier,
    text: String,
    enabled: Boolean,
    disabled: Boolean,
    onClick: Function0<Unit>
) {
    g0.j_2.c(onClick = {
        if (!disabled && enabled) onClick()
    },
        modifier = e1.a_2.a(s_2.i(s_2.h(modifier), q2.i_2.l(50f)), if (enabled) 1f else 0.5f),
        enabled = enabled,
        shape = c0.g_2.f(),
        colors = h_2.a(
            containerColor = k0_2.a().k(),
            contentColor = k0_2.a().q(),
            disabledContainerColor = u1_2.o(k0_2.a().k(), alpha = 0.5f),
            disabledContentColor = u1_2.o(k0_2.a().q(), alpha = 0.5f)
        )
    ) {
        // As in ButtonSemiTransparent, no color is given to the indicator.
        if (disabled) {
            g0.v1_2.b(
                modifier = b(Modifier, c_2.g()),
                strokeWidth = q2.i_2.l(3f)
            )
        } else {
            c3_2.b(
                text = text,
                modifier = e1.a_2.a(s_2.d(b(Modifier, c_2.g())), if (enabled) 1f else 0.5f),
                style = k0_2.c().j(),
            )
        }
    }
}
