/*
 * Declares a runtime-retained, documented marker annotation that can only be applied to classes.
 */
package app.annotation

@MustBeDocumented
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class TypeMarker
