/*
 * Fails a pending wallet signature by clearing the activity's pending continuation and request id,
 * then delivering the error to the suspended caller.
 */
package co.daltevio.app

import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resumeWithException

internal class WalletSignatureErrorHandler(
    private val activity: MainActivity,
    private val continuation: CancellableContinuation<String>
) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        activity.pendingSignatureContinuation = null
        activity.pendingSignatureRequestId = null
        // The isActive check skips a continuation that was already resumed or cancelled, since
        // resuming it again would throw.
        if (continuation.isActive) continuation.resumeWithException(error)
    }
}
