/*
 * Animates the carousel 260 pixels forward; the upper limit is left to the scroll state.
 */
package co.daltevio.app

import androidx.compose.foundation.ScrollState

internal suspend fun scrollCarouselForward(scrollState: ScrollState) {
  scrollState.animateScrollTo(scrollState.value + 260)
}
