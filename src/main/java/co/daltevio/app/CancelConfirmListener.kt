/*
 * Resumes the suspended confirmation with false when the dialog's negative button is clicked, so
 * the caller reads it as refusal.
 */
package co.daltevio.app

import android.content.DialogInterface

import kotlin.coroutines.resume

import kotlinx.coroutines.CancellableContinuation

internal class CancelConfirmListener(
  private val continuation: CancellableContinuation<Boolean>
) : DialogInterface.OnClickListener {
  override fun onClick(dialog: DialogInterface, which: Int) {
    // Checking isActive first skips the resume when another listener already resumed or the
    // coroutine was cancelled, since a second resume would throw.
    if (continuation.isActive) continuation.resume(false)
  }
}
