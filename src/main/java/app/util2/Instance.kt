/*
 * Extension on k9.a_2 that returns t8.a_2.b().
 */
package app.util2

fun k9.a_2.defaultInstance(): t8.a_2 = t8.a_2.b()
