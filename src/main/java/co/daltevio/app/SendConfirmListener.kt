/*
 * Resumes the suspended confirmation with true when the dialog's positive button is clicked,
 * letting the caller send the transaction.
 */
package co.daltevio.app

import android.content.DialogInterface

import kotlin.coroutines.resume

import kotlinx.coroutines.CancellableContinuation

internal class SendConfirmListener(
  private val continuation: CancellableContinuation<Boolean>
) : DialogInterface.OnClickListener {
  override fun onClick(dialog: DialogInterface, which: Int) {
    if (continuation.isActive) continuation.resume(true)
  }
}
