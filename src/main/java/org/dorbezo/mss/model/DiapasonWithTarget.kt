/*
 * Holds a list of integer ranges together with an optional list of target index strings.
 */
package org.dorbezo.mss.model

import kotlin.ranges.IntRange

class DiapasonWithTarget(
    val range: List<IntRange>,
    val targetIndexList: List<String>?
)
