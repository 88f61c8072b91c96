/*
 * Three layout mode constants, with no fields or behavior of their own.
 */
package devices.dialogfragment

enum class LayoutMode {
    TwoScrollables,
    OneScrollable,
    WrapContent
}
