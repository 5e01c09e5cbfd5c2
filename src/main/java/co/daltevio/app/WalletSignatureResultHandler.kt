/*
 * Routes the result of a sent signature request to the waiting continuation. A WalletConnect
 * result only records the request id and prompts the user, so the continuation stays suspended. A
 * Coinbase result completes the continuation at once, with either a value or an error. Every
 * completing branch clears the activity's pending continuation and request id before it resumes.
 */
package co.daltevio.app

import com.reown.appkit.client.models.request.SentRequestResult
import com.reown.appkit.engine.coinbase.CoinbaseResult
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

internal class WalletSignatureResultHandler(
    private val activity: MainActivity,
    private val continuation: CancellableContinuation<String>
) : (SentRequestResult) -> Unit {
    override fun invoke(result: SentRequestResult) {
        when (result) {
            is SentRequestResult.WalletConnect -> {
                // The continuation is not resumed here, so the caller stays suspended after this
                // branch returns.
                activity.pendingSignatureRequestId = result.requestId
                activity.showMessage("Approve the wallet verification signature.")
            }
            is SentRequestResult.Coinbase -> {
                // Only the first Coinbase result is read, and an empty list falls to the null
                // branch.
                when (val coinbaseResult = result.results.firstOrNull()) {
                    is CoinbaseResult.Result -> {
                        activity.pendingSignatureContinuation = null
                        activity.pendingSignatureRequestId = null
                        // The isActive check prevents a second resume, for example after a
                        // cancellation has already run.
                        if (continuation.isActive) continuation.resume(coinbaseResult.value)
                    }
                    is CoinbaseResult.Error -> {
                        activity.pendingSignatureContinuation = null
                        activity.pendingSignatureRequestId = null
                        if (continuation.isActive) continuation.resumeWithException(IllegalStateException(coinbaseResult.message))
                    }
                    null -> {
                        activity.pendingSignatureContinuation = null
                        activity.pendingSignatureRequestId = null
                        if (continuation.isActive) continuation.resumeWithException(IllegalStateException("Wallet did not return a signature."))
                    }
                }
            }
        }
    }
}
