/*
 * Runs the single-screen lending app: a terms gate, wallet connect and verification, a market
 * carousel with supply and borrow actions, an activity list and a card console. Screen draws all
 * of it from Compose state held on the activity. Coroutines on lifecycleScope call the backend
 * through requestJson, turn JSON arrays into typed rows with rows, and write the results back into
 * that state, which redraws the screen. Wallet calls go through AppKit. A signature reply reaches
 * the pending continuation either through the request's own handlers or through
 * onSessionRequestResponse, matched by the request id stored beside it. The theme and terms
 * acceptance persist in SharedPreferences.
 */
package co.daltevio.app

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.*
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.*
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.reown.appkit.client.AppKit
import com.reown.appkit.client.Modal
import com.reown.appkit.client.models.request.Request
import java.io.InputStream
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONArray
import org.json.JSONObject

internal const val AUDIT_URL = "https://app.example/audit-status"

internal const val SUPPORT_URL = "https://app.example/support"

internal const val FEES_URL = "https://app.example/fees"

/**
 * Holds the terms version the user accepted. onCreate opens the app only when it equals
 * LEGAL_VERSION exactly, so any change to LEGAL_VERSION shows the terms gate again on the next
 * start.
 */
internal const val KEY_LEGAL_VERSION = "legalVersion"

/**
 * Treated as an opaque string: acceptTerms stores it, the gate text shows it, and it is only ever
 * compared whole.
 */
internal const val LEGAL_VERSION = "za-counsel-draft-2026-07-14"

internal const val AVAILABILITY_URL = "https://app.example/availability"

/**
 * Theme flag; a missing value reads as dark, because onCreate defaults it to true.
 */
internal const val KEY_DARK = "darkMode"

/**
 * Epoch milliseconds from System.currentTimeMillis, written in the same edit as the version by
 * acceptTerms. Nothing in this class reads it back.
 */
internal const val KEY_LEGAL_ACCEPTED_AT = "legalAcceptedAt"

/**
 * Name of the SharedPreferences file that holds the theme and terms keys. The tests open the same
 * file to set or check them.
 */
internal const val PREFS = "daltevio"

internal const val PRIVACY_URL = "https://app.example/privacy"

internal const val RISK_URL = "https://app.example/risk"

internal const val SECURITY_URL = "https://app.example/security"

internal const val TERMS_URL = "https://app.example/terms"

/**
 * Placeholder rows with "--" prices, "Pending" text and a supplyApyValue of zero.
 */
internal val MARKET_ITEMS: List<MarketItem> = listOf(
    MarketItem("BDAG", "--", "Pending", 0.0, "Pending", "Pending", "Live mobile market API pending"),
    MarketItem("USDT", "--", "Pending", 0.0, "Pending", "Pending", "Live mobile market API pending"),
    MarketItem("USDC", "--", "Pending", 0.0, "Pending", "Pending", "Live mobile market API pending"),
    MarketItem("WETH", "--", "Pending", 0.0, "Pending", "Pending", "Live mobile market API pending")
)

/**
 * Sends a request on chain "eip155:1404", a CAIP-2 chain identifier, and reduces the outcome to a
 * Boolean: true on success, false on any failure. Failures never reach the caller as exceptions;
 * they are shown through showMessage instead.
 */
internal suspend fun MainActivity.sendWalletRequest(method: String, params: String): Boolean =
    suspendCancellableCoroutine { continuation ->
        try {
            // The isActive checks keep a late or repeated callback from resuming the continuation
            // twice, which would throw.
            AppKit.request(
                Request(method, params, "eip155:1404"),
                onSuccess = {
                    if (continuation.isActive) continuation.resume(true)
                },
                onError = { error ->
                    if (continuation.isActive) continuation.resume(false)
                    showMessage(error.message ?: "Wallet request failed.")
                }
            )
        } catch (e: Throwable) {
            // Reached when AppKit.request throws synchronously, for example before the kit is
            // ready. The caller still gets false rather than an exception.
            if (continuation.isActive) continuation.resume(false)
            showMessage(e.message ?: "Wallet kit is not ready.")
        }
    }

/**
 * Maps an action type to six tone colours, with separate dark and light sets. Matching is exact
 * and case-sensitive, and any unlisted type gets the final else tone.
 */
fun actionTone(type: String, dark: Boolean): ActionTone =
    if (dark) {
        // Arguments are positional, so each set must keep the order of ActionTone's parameters.
        // The fifth colour is the same in every dark tone.
        when (type) {
            "supply" -> ActionTone(
                Color(0xFF10261B),
                Color(0xFF24523A),
                Color(0xFF173A2A),
                Color(0xFF4ADA8A),
                Color(0xFFEAF0EE),
                Color(0xFFA6B8AE)
            )
            "borrow" -> ActionTone(
                Color(0xFF2B171C),
                Color(0xFF64323E),
                Color(0xFF3C2028),
                Color(0xFFFF8B9B),
                Color(0xFFEAF0EE),
                Color(0xFFC9A7AE)
            )
            "reward" -> ActionTone(
                Color(0xFF2B2032),
                Color(0xFF6B4A7C),
                Color(0xFF3A2945),
                Color(0xFFE2A8FF),
                Color(0xFFEAF0EE),
                Color(0xFFC9B4D3)
            )
            "ramp" -> ActionTone(
                Color(0xFF2A2112),
                Color(0xFF66512A),
                Color(0xFF3B2D18),
                Color(0xFFFFC567),
                Color(0xFFEAF0EE),
                Color(0xFFC2B49C)
            )
            "stake" -> ActionTone(
                Color(0xFF122539),
                Color(0xFF27587F),
                Color(0xFF193755),
                Color(0xFF5AC8FF),
                Color(0xFFEAF0EE),
                Color(0xFFA8BBCB)
            )
            else -> ActionTone(
                Color(0xFF1E1932),
                Color(0xFF4A3D77),
                Color(0xFF2B2448),
                Color(0xFFB9A7FF),
                Color(0xFFEAF0EE),
                Color(0xFFB7B0C8)
            )
        }
    } else {
        // This branch repeats the dark branch's type list. Add a new type to both, or one theme
        // falls back to the else tone.
        when (type) {
            "supply" -> ActionTone(
                Color(0xFFEAF7F0),
                Color(0xFFCBEADA),
                Color(0xFFD8F1E3),
                Color(0xFF11845B),
                Color(0xFF102018),
                Color(0xFF5D7569)
            )
            "borrow" -> ActionTone(
                Color(0xFFFFEEF1),
                Color(0xFFF5CCD3),
                Color(0xFFFFDDE3),
                Color(0xFFC4425A),
                Color(0xFF271116),
                Color(0xFF7C5C63)
            )
            "reward" -> ActionTone(
                Color(0xFFF9EEFF),
                Color(0xFFE9D2F6),
                Color(0xFFF1DEFB),
                Color(0xFF8B42B5),
                Color(0xFF1D1024),
                Color(0xFF715D7A)
            )
            "ramp" -> ActionTone(
                Color(0xFFFFF6E5),
                Color(0xFFF2D9A6),
                Color(0xFFFFECC2),
                Color(0xFF9A6400),
                Color(0xFF20160A),
                Color(0xFF756547)
            )
            "stake" -> ActionTone(
                Color(0xFFEAF5FF),
                Color(0xFFC7E3FA),
                Color(0xFFD9ECFF),
                Color(0xFF1678A8),
                Color(0xFF071825),
                Color(0xFF526A7B)
            )
            else -> ActionTone(
                Color(0xFFF3F0FF),
                Color(0xFFE0D8FF),
                Color(0xFFE8E2FF),
                Color(0xFF5B43C4),
                Color(0xFF171326),
                Color(0xFF696177)
            )
        }
    }

/**
 * Builds the 13-colour palette. Values are positional and must line up with Palette's parameters.
 */
fun palette(dark: Boolean): Palette =
    if (dark) {
        Palette(
            Color(0xFF0B1115),
            Color(0xFF141B20),
            Color(0xFFEAF0EE),
            Color(0xFF9AA8A4),
            Color(0xFF27343A),
            Color(0xFF20A66A),
            Color(0xFF34C77B),
            Color(0xFF173A2A),
            Color(0xFF172B34),
            Color(0xFF1C262B),
            Color(0xFF143D5A),
            Color(0xFF10261D),
            Color(0xFFE14949)
        )
    } else {
        // Here the sixth and seventh slots share one colour, while the dark palette uses two. The
        // last slot is identical in both themes.
        Palette(
            Color(0xFFF6F7F9),
            Color.White,
            Color(0xFF111827),
            Color(0xFF667085),
            Color(0xFFE1E6EF),
            Color(0xFF11845B),
            Color(0xFF11845B),
            Color(0xFFE6F5EE),
            Color(0xFFEAF0FF),
            Color(0xFFF1F4F8),
            Color(0xFF1F4B99),
            Color(0xFF12243E),
            Color(0xFFE14949)
        )
    }

/**
 * Receives AppKit modal callbacks as a ModalDelegate. onCreate registers it with
 * AppKit.setDelegate, which is how onSessionRequestResponse gets called.
 */
class MainActivity : ComponentActivity(), AppKit.ModalDelegate {
    /**
     * busy, cardLoading and cardError are Compose state, so setting them from any coroutine
     * redraws the Working…, loading and error lines. They are public, so code outside the class,
     * such as the tests, can read or set them.
     */
    var busy by mutableStateOf(false)
    var cardLoading by mutableStateOf(false)
    var cardError by mutableStateOf("")
    /**
     * A plain field, not state, so changing it redraws nothing. It holds only the name=value part
     * of the session cookie, as cut by captureWalletSessionCookie, and is empty until one is
     * captured.
     */
    var walletSessionCookie = ""
    /**
     * The continuation and the request id form a pair. onSessionRequestResponse acts only on a
     * reply whose id equals pendingSignatureRequestId, and clears both fields on success.
     */
    var pendingSignatureContinuation: CancellableContinuation<String>? = null
    var pendingSignatureRequestId: Long? = null

    /**
     * Lazy because getSharedPreferences needs the activity's Context, which is not attached yet
     * while fields are initialised.
     */
    private val prefs by lazy { getSharedPreferences(PREFS, MODE_PRIVATE) }
    private val gson = Gson()
    /**
     * Starts as true until onCreate reads the stored choice.
     */
    private var dark by mutableStateOf(true)
    private var legalAccepted by mutableStateOf(false)
    /**
     * The connected address, or empty when there is none; set only by walletChanged.
     */
    private var wallet by mutableStateOf("")
    /**
     * Becomes true once the verify request returns without throwing. Nothing in this class sets it
     * back to false.
     */
    private var verified by mutableStateOf(false)
    /**
     * Raw text of the amount field. It is sent to the prepare request as typed, with no parsing or
     * range check on this side.
     */
    private var amount by mutableStateOf("")
    /**
     * Holds MobileEvent and RampOrder rows as Any. rowText prints them, and Screen picks each
     * row's tone from its type.
     */
    private var activityRows by mutableStateOf(listOf<Any>())
    private var cardRows by mutableStateOf(listOf<Any>())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both preferences are read before setContent, so the first frame already has the stored
        // theme and gate state.
        dark = prefs.getBoolean(KEY_DARK, true)
        legalAccepted = prefs.getString(KEY_LEGAL_VERSION, null) == LEGAL_VERSION
        // Set before any wallet request can be made, so that session responses reach
        // onSessionRequestResponse.
        AppKit.setDelegate(this)
        setContent { Screen() }
        // Reads whatever account AppKit already reports and loads its data without waiting for a
        // Connect tap.
        lifecycleScope.launch { walletChanged() }
    }

    /**
     * Wrapped in runOnUiThread so that AppKit callbacks and background coroutines can call it; a
     * Toast must be shown from the main thread.
     */
    fun showMessage(message: String) = runOnUiThread { Toast.makeText(this, message, Toast.LENGTH_LONG).show() }

    /**
     * Gives an empty string when AppKit has no account, which the rest of the class treats as no
     * wallet.
     */
    fun activeWallet(): String = AppKit.getAccount()?.address ?: ""

    /**
     * Takes the first header that starts with daltevio_session= and keeps it up to the first ';'.
     * For example, "daltevio_session=abc; Path=/; HttpOnly" becomes "daltevio_session=abc". A null
     * list or no match leaves the earlier value in place.
     */
    fun captureWalletSessionCookie(headers: List<String>?) {
        headers?.firstOrNull { it.startsWith("daltevio_session=") }?.let { walletSessionCookie = it.substringBefore(";") }
    }

    /**
     * A null stream gives an empty string; use closes the reader even if reading throws.
     */
    fun readStream(stream: InputStream?): String = stream?.bufferedReader()?.use { it.readText() } ?: ""

    /**
     * An address longer than 12 characters keeps its first 6 and last 4, so "0x1234567890abcdef"
     * becomes "0x1234…cdef". Shorter strings are returned unchanged.
     */
    fun shortAddress(address: String): String =
        if (address.length > 12) "${address.take(6)}…${address.takeLast(4)}" else address

    /**
     * Keys match exactly, for example "supply"; any other key, including a capitalised one, gets
     * the general risk line.
     */
    fun legalWarningFor(actionKey: String): String = when (actionKey) {
        "supply" -> "Supplied assets can lose value and may stay locked while they back open loans."
        "borrow" -> "A loan is liquidated when its collateral no longer covers it."
        else -> "Smart-contract and market risk apply; read the Risk page."
    }

    /**
     * Same key rule as legalWarningFor: only "supply" and "borrow" get their own text.
     */
    fun feeSummaryFor(actionKey: String): String = when (actionKey) {
        "supply" -> "Network gas, paid by your wallet."
        "borrow" -> "Interest at the borrow APR, plus network gas."
        else -> "Network gas; see the Fees page."
    }

    /**
     * The order of concatenation is the display order, with products first and funding operations
     * last. A key the response lacks adds nothing, because rows reads it as an empty array.
     * showSpinner is passed straight to launchCardBusy.
     */
    suspend fun loadCardConsole(showSpinner: Boolean) = launchCardBusy(showSpinner) {
        val json = requestJson("/api/mobile/cards", "GET", null)
        cardRows = json.rows<TravlsProductItem>("products") + json.rows<TravlsCardItem>("cards") +
            json.rows<TravlsVerificationProgram>("verificationPrograms") + json.rows<TravlsCustodyAddressItem>("custodyAddresses") +
            json.rows<TravlsCustodyBalance>("balances") + json.rows<TravlsCustodyDeposit>("deposits") +
            json.rows<TravlsFundingOperation>("fundingOperations")
    }

    override fun onSessionRequestResponse(response: Modal.Model.SessionRequestResponse) {
        val result = response.result
        // A reply is ignored when no continuation is pending or when its id differs from the
        // stored one.
        val continuation = pendingSignatureContinuation?.takeIf { result.id == pendingSignatureRequestId } ?: return
        when (result) {
            is Modal.Model.JsonRpcResponse.JsonRpcError -> WalletSignatureErrorHandler(this, continuation)(IllegalStateException(result.message))
            is Modal.Model.JsonRpcResponse.JsonRpcResult -> {
                // Both fields are cleared before resuming, so a repeated reply with the same id
                // finds nothing pending.
                pendingSignatureContinuation = null
                pendingSignatureRequestId = null
                // The isActive guard skips a continuation that was already cancelled or resumed by
                // the request's own handler.
                if (continuation.isActive) continuation.resume(result.result)
            }
        }
    }

    private suspend fun walletChanged() {
        wallet = activeWallet()
        // Activity is loaded only for a connected wallet, under the busy flag. The card console
        // check runs either way.
        if (wallet.isNotBlank()) launchBusy(true) { loadActivity() }
        loadCardConsoleIfWallet()
    }

    private suspend fun loadActivity() {
        val json = requestJson("/api/mobile/portfolio", "GET", null)
        // The whole list is replaced, which is what makes Compose redraw it. Events come before
        // ramp orders.
        activityRows = json.rows<MobileEvent>("events") + json.rows<RampOrder>("rampOrders")
    }

    /**
     * The success callback is not a coroutine, so it launches walletChanged on lifecycleScope to
     * refresh the address and data.
     */
    private fun connectWallet() = AppKit.connect(
        onSuccess = { lifecycleScope.launch { walletChanged() } },
        onError = { showMessage(it.message ?: "Wallet connection failed.") }
    )

    /**
     * Runs challenge, sign, then verify in order. The server's message has to be signed exactly as
     * received and sent back unchanged with the signature.
     */
    private fun verifyWallet() = lifecycleScope.launch {
        launchBusy(true) {
            val message = requestJson("/api/mobile/wallet/challenge", "POST", JSONObject()).getString("message")
            val signature = suspendCancellableCoroutine { continuation ->
                pendingSignatureContinuation = continuation
                continuation.invokeOnCancellation(WalletSignatureCancelHandler(this@MainActivity))
                // Hex-encodes the UTF-8 bytes of the message, two lowercase digits per byte. For
                // example, "Hi" becomes "0x4869".
                val hex = message.toByteArray().joinToString("", "0x") { "%02x".format(it) }
                // personal_sign takes the parameters [message hex, address]. Both handlers get the
                // continuation, to resume it with the signature or fail it.
                AppKit.request(
                    Request("personal_sign", JSONArray().put(hex).put(activeWallet()).toString(), "eip155:1404"),
                    WalletSignatureResultHandler(this@MainActivity, continuation),
                    WalletSignatureErrorHandler(this@MainActivity, continuation)
                )
            }
            // If this request throws, the steps after it are skipped, so verified stays false and
            // no success message is shown.
            requestJson("/api/mobile/wallet/verify", "POST", JSONObject().put("message", message).put("signature", signature))
            verified = true
            showMessage("Wallet verified.")
            // Card data is reloaded here because a verified wallet may now have a session.
            loadCardConsoleIfWallet()
        }
    }

    private fun transact(action: String, asset: String) = lifecycleScope.launch {
        launchBusy(true) {
            // amount is the field's raw text; the prepare response decides whether it is
            // acceptable.
            val body = JSONObject().put("action", action).put("asset", asset).put("amount", amount)
            val prepared = requestJson("/api/mobile/tx/prepare", "POST", body)
            // Gson fills PreparedTxReview from the review object by field name.
            val review = gson.fromJson(prepared.getJSONObject("review").toString(), PreparedTxReview::class.java)
            // Suspends until the dialog, shown on the UI thread, resumes the continuation with the
            // user's choice.
            val send = suspendCancellableCoroutine { runOnUiThread(ReviewTransactionDialog(review, this@MainActivity, it)) }
            if (!send) return@launchBusy showMessage("Transaction cancelled.")
            // A false result means sendWalletRequest has already shown the wallet's message, so
            // this stops without a second toast.
            if (!sendWalletRequest("eth_sendTransaction", JSONArray().put(prepared.getJSONObject("tx")).toString())) return@launchBusy
            showMessage("${review.action} ${review.amount} ${review.asset} sent to your wallet.")
            // Reloaded so the new event appears under Activity.
            loadActivity()
        }
    }

    private fun chooseDark(value: Boolean) {
        dark = value
        // apply writes to disk asynchronously. The state change above is what redraws the screen
        // at once.
        prefs.edit().putBoolean(KEY_DARK, value).apply()
    }

    private fun acceptTerms() {
        // The version and the time are written in one edit. legalAccepted flips only after that,
        // which removes the gate on the next recomposition.
        prefs.edit().putString(KEY_LEGAL_VERSION, LEGAL_VERSION).putLong(KEY_LEGAL_ACCEPTED_AT, System.currentTimeMillis()).apply()
        legalAccepted = true
    }

    /** A row as its data class prints it, nulls left out. */
    private fun rowText(row: Any): String = row.toString().replace(Regex("""\w+=null(, |(?=\)))"""), "").replace(", )", ")")

    @Composable
    private fun Screen() {
        // Recomputed on every recomposition, so changing dark repaints every colour taken from p.
        val p = palette(dark)
        val scope = rememberCoroutineScope()
        // One scroll state is shared by the carousel Row and by the Back and Forward buttons, so
        // the buttons move that Row.
        val carousel = rememberScrollState()
        val gap = Arrangement.spacedBy(8.dp)
        // The whole page scrolls vertically; the carousel inside it scrolls only sideways.
        Column(
            Modifier.fillMaxSize().background(p.bg).verticalScroll(rememberScrollState()).padding(16.dp),
            Arrangement.spacedBy(10.dp)
        ) {
            Row(horizontalArrangement = gap) {
                Label("dalteVio", p.text, Modifier.weight(1f), 22.sp)
                // The on flag lights the button for the current theme, so exactly one of Dark and
                // Light is highlighted.
                Button("Dark", p, dark) { chooseDark(true) }
                Button("Light", p, !dark) { chooseDark(false) }
            }
            // Shown while busy is true, whatever else is on screen.
            if (busy) Label("Working…", p.muted)
            if (!legalAccepted) {
                Label("Read and accept the terms ($LEGAL_VERSION) before you use dalteVio.", p.text)
                Links(p)
                Button("Accept", p) { acceptTerms() }
                // Returning from the Column lambda hides everything below, including the wallet
                // and markets, until acceptTerms sets legalAccepted.
                return@Column
            }
            Row(horizontalArrangement = gap) {
                // With no wallet there is only a Connect button; once connected, the shortened
                // address takes its place.
                if (wallet.isBlank()) Button("Connect wallet", p) { connectWallet() } else Label(shortAddress(wallet), p.text)
                // The Verify button appears only for a connected wallet that is not yet verified.
                if (verified) Label("verified", p.good) else if (wallet.isNotBlank()) Button("Verify wallet", p) { verifyWallet() }
            }
            // decorationBox draws the Amount hint only while the text is empty, and then draws the
            // field itself.
            BasicTextField(
                amount, { amount = it },
                Modifier.fillMaxWidth().background(p.surface).border(1.dp, p.line).padding(10.dp),
                textStyle = TextStyle(color = p.text),
                decorationBox = { field -> if (amount.isEmpty()) Label("Amount", p.muted); field() }
            )
            Row(horizontalArrangement = gap) {
                Label("Markets", p.text, Modifier.weight(1f), 18.sp)
                // Scrolling suspends, so each button launches on the composition's scope.
                Button("Back", p) { scope.launch { scrollCarouselBack(carousel) } }
                Button("Forward", p) { scope.launch { scrollCarouselForward(carousel) } }
            }
            Row(Modifier.horizontalScroll(carousel), Arrangement.spacedBy(10.dp)) {
                MARKET_ITEMS.forEach { market ->
                    Column(Modifier.width(260.dp).background(p.surface).border(1.dp, p.line).padding(12.dp), Arrangement.spacedBy(6.dp)) {
                        Label("${market.symbol}  ${market.price}", p.text, size = 18.sp)
                        Label("Supply APY ${market.supplyApy} · Borrow APR ${market.borrowApr}", p.muted)
                        Label("Liquidity ${market.liquidity} · ${market.note}", p.muted)
                        Row(horizontalArrangement = gap) {
                            // Passes the lowercase action key and the symbol, which transact sends
                            // to the prepare request.
                            Button("Supply ${market.symbol}", p) { transact("supply", market.symbol) }
                            Button("Borrow ${market.symbol}", p) { transact("borrow", market.symbol) }
                        }
                    }
                }
            }
            Label("Activity", p.text, size = 18.sp)
            activityRows.forEach {
                // Rows that are not a MobileEvent, such as RampOrder, use the "ramp" tone. An
                // unknown event type falls to actionTone's else tone.
                val tone = actionTone((it as? MobileEvent)?.type ?: "ramp", dark)
                Label(rowText(it), tone.text, Modifier.fillMaxWidth().background(tone.bg).border(1.dp, tone.line).padding(10.dp))
            }
            Row(horizontalArrangement = gap) {
                Label("Travls card console", p.text, Modifier.weight(1f), 18.sp)
                // Passes true, so the refresh goes through launchCardBusy with the spinner on.
                Button("Refresh", p) { scope.launch { loadCardConsole(true) } }
            }
            if (cardLoading) Label("Loading cards…", p.muted)
            // Any non-blank error is shown in the palette's danger colour above the card rows.
            if (cardError.isNotBlank()) Label(cardError, p.danger)
            // Card rows all share the badge background, whatever their type.
            cardRows.forEach { Label(rowText(it), p.text, Modifier.fillMaxWidth().background(p.badge).padding(10.dp)) }
            // The same links appear under the terms gate and at the foot of the full screen.
            Links(p)
        }
    }

    /**
     * The eight links are split by chunked(4) into two rows of four. Each link opens its URL with
     * an ACTION_VIEW intent.
     */
    @Composable
    private fun Links(p: Palette) = listOf(
        "Terms" to TERMS_URL, "Privacy" to PRIVACY_URL, "Risk" to RISK_URL, "Fees" to FEES_URL,
        "Security" to SECURITY_URL, "Audit" to AUDIT_URL, "Support" to SUPPORT_URL, "Availability" to AVAILABILITY_URL
    ).chunked(4).forEach { links ->
        Row(horizontalArrangement = Arrangement.spacedBy(14.dp)) {
            links.forEach { (label, url) ->
                Label(label, p.accent, Modifier.clickable { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) })
            }
        }
    }

    /**
     * A text drawn with BasicText, in the given colour, at 14sp unless a size is given.
     */
    @Composable
    private fun Label(text: String, color: Color, modifier: Modifier = Modifier, size: TextUnit = 14.sp) =
        BasicText(text, modifier, TextStyle(color = color, fontSize = size))

    /**
     * When on is true the button uses the accent background with white text; when false it uses
     * the badge background with normal text. on defaults to true, so only the theme toggles pass
     * false.
     */
    @Composable
    private fun Button(text: String, p: Palette, on: Boolean = true, onClick: () -> Unit) = Label(
        text, if (on) Color.White else p.text,
        Modifier.background(if (on) p.accent else p.badge, RoundedCornerShape(8.dp)).clickable(onClick = onClick).padding(12.dp, 8.dp)
    )

    /** The array under key, read into T by field name. */
    private inline fun <reified T> JSONObject.rows(key: String): List<T> =
        gson.fromJson(optJSONArray(key)?.toString() ?: "[]", TypeToken.getParameterized(List::class.java, T::class.java).type)
}
