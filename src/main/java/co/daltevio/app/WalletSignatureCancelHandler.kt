/*
 * Runs on cancellation with any cause, and clears the activity's pending signature continuation
 * and request id.
 */
package co.daltevio.app

internal class WalletSignatureCancelHandler(
    private val activity: MainActivity
) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        activity.pendingSignatureContinuation = null
        activity.pendingSignatureRequestId = null
    }
}
