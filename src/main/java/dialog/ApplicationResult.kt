/*
 * Lists application outcomes; each constant carries a string value identical to its name.
 */
package dialog

enum class ApplicationResult(val value: String) {
    SUCCESS("SUCCESS"),
    APPLICATION_CREATED("APPLICATION_CREATED"),
    APPLICATION_DELETED("APPLICATION_DELETED"),
}
