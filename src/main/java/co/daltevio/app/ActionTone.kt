/*
 * Bundles six Compose colors, compared by value as a data class, for styling one action element.
 */
package co.daltevio.app

import androidx.compose.ui.graphics.Color

data class ActionTone(
  val bg: Color,
  val line: Color,
  val iconBg: Color,
  val icon: Color,
  val text: Color,
  val muted: Color,
)
