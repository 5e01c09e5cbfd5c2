/*
 * Resumes the suspended confirmation with false when the dialog is cancelled, for example by back
 * press, counting dismissal as refusal.
 */
package co.daltevio.app

import android.content.DialogInterface

import kotlin.coroutines.resume

import kotlinx.coroutines.CancellableContinuation

internal class DismissConfirmListener(
  private val continuation: CancellableContinuation<Boolean>
) : DialogInterface.OnCancelListener {
  override fun onCancel(dialog: DialogInterface?) {
    if (continuation.isActive) continuation.resume(false)
  }
}
