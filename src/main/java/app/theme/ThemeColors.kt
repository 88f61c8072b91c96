/*
 * Holds the app's colour palette as Compose Color constants built from packed ARGB literals,
 * followed by role values that map theme slots onto them. Private entries can be reached only
 * through those roles. Several entries share a value, so changing one name does not change its
 * twin.
 */
package app.theme

import androidx.compose.ui.graphics.Color

object ThemeColors {

    val colorSteel = Color(4290484973L)

    val colorSlate = Color(4281943377L)

    val colorTeal = Color(4280297005L)

    /**
     * This private entry is used only for inversePrimary. StyledModifiers repeats the same literal
     * inline, so a change to one does not carry over to the other.
     */
    private val colorPewter = Color(4284167371L)

    private val colorLilac = Color(4284781788L)

    private val colorFrost = Color(4291817465L)

    val colorRose = Color(4283432864L)

    val colorIndigo = Color(4282667877L)

    private val colorStone = Color(4282098412L)

    val colorSilver = Color(4287402391L)

    val colorSand = Color(4287223279L)

    val colorAmber = Color(4294948209L)

    private val colorMint = Color(4294309365L)

    val colorCoral = Color(4294929516L)

    val colorLemon = Color(4284874751L)

    private val colorSage = Color(4279160679L)

    val colorMoss = Color(4280692021L)

    val colorJade = Color(4278548741L)

    val colorPearl = Color(4291085508L)

    /**
     * It has the same value as colorSlate but is a separate constant, and it is the one behind
     * surface.
     */
    private val colorSlateDark = Color(4281943377L)

    val colorWhite = Color(4294967295L)

    private val colorBlack = Color(4278190080L)

    val colorIce = Color(2499805183L)

    /**
     * Unlike the other entries, it is built from an Int rather than a Long.
     */
    val colorShade = Color(855638016)

    val colorRubyRed = Color(4294922577L)

    val colorFern = Color(4280686547L)

    val colorBlush = Color(4285560566L)

    val colorAzureLight = Color(4285306623L)

    val colorOcean = Color(4281482567L)

    val colorDusk = Color(4282009173L)

    val colorBronze = Color(4289179063L)

    val colorRed = Color(4294901760L)

    val colorPlum = Color(4292847621L)

    val colorMist = Color(4284823512L)

    val colorHaze = Color(1095216660480L)

    val colorFog = Color(4283061086L)

    val colorCream = Color(4294963096L)

    /**
     * It has the same value as colorAmber.
     */
    val colorPeach = Color(4294948209L)

    val colorPaper = Color(4293219155L)

    val colorSalmon = Color(4294941246L)

    private val colorAzure = Color(4285877231L)

    private val colorAqua = Color(1096517539311L)

    /**
     * Colour roles of AppTheme's light and dark schemes, taken from the palette above.
     */
    val primary = colorAzure

    val onColor = colorWhite

    val inversePrimary = colorPewter

    val secondary = colorStone

    val onSecondary = colorFrost

    val secondaryContainer = colorAqua

    val background = colorTeal

    val surface = colorSlateDark

    val onSurface = colorMint

    val onSurfaceVariant = colorSilver

    val error = colorRubyRed

}
