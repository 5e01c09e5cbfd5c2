/*
 * Groups thirteen Compose colors into one value, so a whole color set passes together.
 */
package co.daltevio.app

import androidx.compose.ui.graphics.Color

data class Palette(
    val bg: Color, val surface: Color, val text: Color, val muted: Color,
    val line: Color, val accent: Color, val good: Color, val goodSoft: Color,
    val heroA: Color, val badge: Color, val cardA: Color, val cardB: Color,
    val danger: Color,
)
