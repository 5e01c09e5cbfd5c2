/*
 * Shared test helpers. They start the in-process server and the activity, poll the UI while idling
 * the main looper, check for visible text, capture the window as a bitmap and seed a wallet's
 * store with sample data.
 */
package co.daltevio.app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import co.daltevio.server.DaltevioServer
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Starts the replacement server, points the app at it and opens MainActivity. */
internal fun startApp(): Pair<DaltevioServer, MainActivity> {
    val server = DaltevioServer().start()
    // Set before the activity is built, so the activity's first requests already see the server's
    // URL.
    System.setProperty("daltevio.api", server.url)
    return server to Robolectric.buildActivity(MainActivity::class.java).setup().get()
}

/**
 * Idles the main looper on every poll so that posted work, such as toasts and dialogs, runs. Fails
 * after 20000 ms.
 */
internal fun ComposeTestRule.await(condition: () -> Boolean) = waitUntil(20_000) {
    shadowOf(Looper.getMainLooper()).idle()
    condition()
}

/**
 * Substring match, so part of a row's printed text is enough.
 */
internal fun ComposeTestRule.shown(text: String) = onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

/**
 * Draws the decor view into an ARGB bitmap the size of the window, which tests read pixels from.
 */
internal fun MainActivity.screen(): Bitmap = window.decorView.let {
    Bitmap.createBitmap(it.width, it.height, Bitmap.Config.ARGB_8888).apply { it.draw(Canvas(this)) }
}

/** Puts a card, a verification, two deposits, a funding operation and a ramp order in the wallet's store. */
internal fun DaltevioServer.seed(wallet: String) = JSONObject(
    """{"cards":[{"cardId":"card-1","status":"active","last4":"4242","currency":"USD"}],
    "verificationPrograms":[{"productId":"travls-virtual-usd","status":"approved"}],
    "deposits":[{"asset":"USDT","chain":"tron","amount":"10.5","creditedAt":"2026-12-01"},
    {"asset":"USDT","chain":"tron","amount":"4.5","creditedAt":"2026-12-02"}],
    "fundingOperations":[{"operationId":"op-1","cardId":"card-1","asset":"USDT","chain":"tron","cryptoAmount":"10",
    "quoteUsd":"9.98","state":"settled","updatedAt":"2026-12-03"}],
    "rampOrders":[{"orderId":"ramp-1","flow":"buy","status":"complete"}]}"""
).let { seed -> seed.keys().forEach { list -> seed.getJSONArray(list).let { for (i in 0 until it.length()) store(wallet, list).put(it[i]) } } }
