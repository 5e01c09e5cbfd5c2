// Stand-in for Reown AppKit, whose connection needs a relay server and a wallet app that aren't
// here; only the members that dalteVio calls. One local test wallet, its key made at start, signs
// personal_sign for real (EIP-191) and acknowledges eth_sendTransaction, answering the WalletConnect
// way (a request id, then the response through the delegate) or, when the system property
// appkit.wallet is "coinbase", the Coinbase way.
package com.reown.appkit.client

import com.reown.appkit.client.models.Account
import com.reown.appkit.client.models.request.Request
import com.reown.appkit.client.models.request.SentRequestResult
import com.reown.appkit.engine.coinbase.CoinbaseResult
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong
import kotlin.concurrent.thread
import org.json.JSONArray
import org.web3j.crypto.Hash
import org.web3j.crypto.Keys
import org.web3j.crypto.Sign
import org.web3j.utils.Numeric

/**
 * Every method but personal_sign is answered with the Keccak-256 hash of its params text, so
 * nothing is broadcast and chainId is ignored, unlike a real wallet. No request is ever rejected:
 * no JsonRpcError or CoinbaseResult.Error is produced, and connect and disconnect never call
 * onError.
 */
object AppKit {
    interface ModalDelegate {
        fun onSessionRequestResponse(response: Modal.Model.SessionRequestResponse)
    }

    private val key = Keys.createEcKeyPair()
    private val ids = AtomicLong()
    private var delegate: ModalDelegate? = null
    private var account: Account? = null

    /** What reached the wallet. */
    val received = CopyOnWriteArrayList<Request>()

    fun setDelegate(delegate: ModalDelegate) {
        this.delegate = delegate
    }

    fun connect(onSuccess: () -> Unit, onError: (Throwable) -> Unit) {
        account = Account(Keys.toChecksumAddress(Keys.getAddress(key)))
        onSuccess()
    }

    fun disconnect(onSuccess: () -> Unit, onError: (Throwable) -> Unit) {
        account = null
        onSuccess()
    }

    fun getAccount(): Account? = account

    fun request(request: Request, onSuccess: (SentRequestResult) -> Unit, onError: (Throwable) -> Unit) {
        if (account == null) return onError(IllegalStateException("No wallet is connected."))
        val answer = if (request.method != "personal_sign") Hash.sha3String(request.params) else
            Sign.signPrefixedMessage(Numeric.hexStringToByteArray(JSONArray(request.params).getString(0)), key).let { Numeric.toHexString(it.r + it.s + it.v) }
        received += request
        if (System.getProperty("appkit.wallet") == "coinbase") {
            return onSuccess(SentRequestResult.Coinbase(listOf(CoinbaseResult.Result(answer))))
        }
        val id = ids.incrementAndGet()
        onSuccess(SentRequestResult.WalletConnect(id))
        thread { delegate?.onSessionRequestResponse(Modal.Model.SessionRequestResponse(Modal.Model.JsonRpcResponse.JsonRpcResult(id, answer))) }
    }
}
