@file:JvmName("MainActivityKt")

package co.daltevio.app

import androidx.compose.ui.graphics.Color
import com.reown.appkit.client.AppKit
import com.reown.appkit.client.models.request.Request
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

internal const val AUDIT_URL = "https://app.example/audit-status"

internal const val SUPPORT_URL = "https://app.example/support"

internal const val FEES_URL = "https://app.example/fees"

internal const val KEY_LEGAL_VERSION = "legalVersion"

internal const val LEGAL_VERSION = "za-counsel-draft-2026-07-14"

internal const val AVAILABILITY_URL = "https://app.example/availability"

internal const val KEY_DARK = "darkMode"

internal const val KEY_LEGAL_ACCEPTED_AT = "legalAcceptedAt"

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
