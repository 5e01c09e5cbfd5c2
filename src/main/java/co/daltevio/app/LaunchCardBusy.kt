/*
 * Runs a card request with optional busy and card-loading flags, storing and showing any failure
 * message in cardError.
 */
package co.daltevio.app

internal suspend fun MainActivity.launchCardBusy(showSpinner: Boolean, block: suspend () -> Unit) {
  try {
    if (showSpinner) {
      busy = true
      cardLoading = true
    }
    // Clears the previous error before every attempt, even without a spinner, so a stale error
    // never outlives a new request.
    cardError = ""
    block()
  } catch (error: Exception) {
    cardError = error.message ?: "Card request failed."
    showMessage(cardError)
  } finally {
    if (showSpinner) {
      busy = false
      cardLoading = false
    }
  }
}
