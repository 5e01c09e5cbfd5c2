/*
 * Animates the carousel 260 pixels back, clamping the target at zero so it never goes negative.
 */
package co.daltevio.app

import androidx.compose.foundation.ScrollState

internal suspend fun scrollCarouselBack(scrollState: ScrollState) {
  scrollState.animateScrollTo((scrollState.value - 260).coerceAtLeast(0))
}
