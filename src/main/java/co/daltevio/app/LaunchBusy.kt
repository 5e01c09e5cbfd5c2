/*
 * Runs a suspending block with an optional busy flag, turning any exception into a shown message
 * instead of rethrowing.
 */
package co.daltevio.app

internal suspend fun MainActivity.launchBusy(showSpinner: Boolean, block: suspend () -> Unit) {
  try {
    if (showSpinner) busy = true
    block()
  } catch (error: Exception) {
    showMessage(error.message ?: "Request failed.")
  } finally {
    // Runs on success and failure alike, so the busy flag is always cleared when it was set.
    if (showSpinner) busy = false
  }
}
