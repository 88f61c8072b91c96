/*
 * A compound view that inflates view_edit_field into itself and holds a name label, a value label,
 * an icon and two divider lines. Styled FieldView attributes set the initial name, text size, icon
 * and line visibility. The public setters then change the text, colors and icon at runtime. View
 * references are nullable because findViewById may return null, so every setter does nothing when
 * its view is missing.
 */
package org.dorbezo.mss.general

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import app.auth.DeviceIcons
import org.dorbezo.mss.R
import org.dorbezo.mss.setTextColorRes

/**
 * Every constructor needs an AttributeSet, so the view can only be created from XML or with
 * explicit attributes.
 */
class FieldView(context: Context, attrs: AttributeSet, defStyleAttr: Int) : ConstraintLayout(context, attrs, defStyleAttr) {

    private var nameView: TextView? = null
    private var valueView: TextView? = null
    private var iconView: ImageView? = null
    private var lineTopView: ImageView? = null
    private var lineBottomView: ImageView? = null

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

    init {
        bindAttributes(attrs)
    }

    private fun bindAttributes(attrs: AttributeSet) {
        // Passing this as the parent attaches the inflated children directly to this layout.
        val root = View.inflate(context, R.layout.view_edit_field, this)
        with(root) {
            nameView = findViewById(R.id.tvEditFieldName)
            valueView = findViewById(R.id.tvEditFieldValue)
            iconView = findViewById(R.id.ivEditFieldIcon)
            lineTopView = findViewById(R.id.ivEditFieldLineTop)
            lineBottomView = findViewById(R.id.ivEditFieldLineBottom)
        }

        // Read by index within FieldView: 2 name, 4 text size (default 14sp), 3 icon (default
        // ic_edit_icon), 1 top line and 0 bottom line (both default true).
        val ta = context.obtainStyledAttributes(
                attrs, R.styleable.FieldView)

        val name = ta.getText(2)
        val nameTextSize = ta.getDimensionPixelSize(4, getDefaultTextSize(context))
        val nameIcon = ta.getResourceId(3, R.drawable.ic_edit_icon)
        val nameLineTop = ta.getBoolean(1, true)
        val nameLineBottom = ta.getBoolean(0, true)

        // Every value is copied out before recycling, because the TypedArray must not be used
        // afterwards.
        ta.recycle()

        nameView?.text = name
        // The size is already in pixels from getDimensionPixelSize, so it is applied as
        // COMPLEX_UNIT_PX to avoid scaling it twice.
        nameView?.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameTextSize.toFloat())
        iconView?.setImageResource(nameIcon)
        // 8 and 0 are View.GONE and View.VISIBLE, so a false attribute removes the line from
        // layout.
        lineTopView?.visibility = if (nameLineTop.not()) 8 else 0
        lineBottomView?.visibility = if (nameLineBottom.not()) 8 else 0
    }

    fun hideIcon() {
        setIconVisibility(8)
    }

    fun highlightValue() {
        valueView?.setTextColorRes(R.color.violetLight)
    }

    fun showIcon() {
        setIconVisibility(0)
    }

    fun setIconResource(@DrawableRes iconResId: Int) {
        iconView?.setImageResource(iconResId)
    }

    fun setIconVisibility(visibility: Int) {
        iconView?.visibility = visibility
    }

    fun setNameColor(@ColorRes colorResId: Int) {
        nameView?.setTextColorRes(colorResId)
    }

    fun setNameText(s: String) {
        nameView?.text = s
    }

    fun setValueColor(@ColorRes colorResId: Int) {
        valueView?.setTextColorRes(colorResId)
    }

    fun setValueText(s: String?) {
        valueView?.text = s
    }

    fun setNameText(s: CharSequence) {
        nameView?.text = s
    }

    /**
     * A null id clears the value to an empty string; a non-null id is resolved as a string
     * resource.
     */
    fun setValueText(@StringRes s: Int?) {
        if (s == null) {
            valueView?.text = ""
        } else {
            valueView?.setText(s)
        }
    }

    fun setNameText(@StringRes s: Int) {
        nameView?.setText(s)
    }

    companion object {
        fun getDefaultTextSize(context: Context): Int {
            // The 14f value passes through DeviceIcons.spToPx and toInt() truncates the result
            // toward zero.
            return DeviceIcons.spToPx(context, 14f).toInt()
        }
    }
}
