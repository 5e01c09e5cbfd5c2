/*
 * Robolectric UI tests that start the app against the in-process server, drive the Compose tree by
 * visible text, and check preferences, screen pixels, toast and dialog shadows and the requests
 * AppKit recorded. Before each test the current terms version is stored and AppKit is
 * disconnected, so every test starts past the gate with no wallet. The helpers build on each
 * other: connected starts the app and taps Connect wallet, review enters an amount, taps a market
 * button and waits for the dialog, and toast waits for a given toast text.
 */
package co.daltevio.app

import android.app.AlertDialog
import android.content.Intent
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.reown.appkit.client.AppKit
import com.reown.appkit.client.models.request.SentRequestResult
import com.reown.appkit.engine.coinbase.CoinbaseResult
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONArray
import org.junit.Assert.*
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val prefs get() = RuntimeEnvironment.getApplication().getSharedPreferences(PREFS, 0)

    @Before
    fun acceptedTermsAndNoWallet() {
        // commit writes synchronously, so the value is stored before the activity reads it in
        // onCreate.
        prefs.edit().putString(KEY_LEGAL_VERSION, LEGAL_VERSION).commit()
        AppKit.disconnect({}, {})
    }

    private fun tap(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    private fun toast(text: String) = compose.await { ShadowToast.showedToast(text) }

    private fun connected() = startApp().second.also { tap("Connect wallet") }

    /**
     * Returns the newest dialog once it is showing, so callers can press its buttons or cancel it.
     */
    private fun review(button: String, amount: String = "5"): AlertDialog {
        compose.onNode(hasSetTextAction()).performTextReplacement(amount)
        tap(button)
        compose.await { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        return ShadowAlertDialog.getLatestAlertDialog()
    }

    @Test
    fun termsGateStoresAcceptanceAndAsksAgainForANewVersion() {
        // A stored version that differs from LEGAL_VERSION must bring the gate back.
        prefs.edit().putString(KEY_LEGAL_VERSION, "older").commit()
        startApp()
        assertFalse(compose.shown("Markets"))
        tap("Accept")
        compose.await { compose.shown("Markets") }
        assertEquals(LEGAL_VERSION, prefs.getString(KEY_LEGAL_VERSION, null))
        assertTrue(prefs.getLong(KEY_LEGAL_ACCEPTED_AT, 0) > 0)
    }

    @Test
    fun opensWithTheStoredThemeAndTheBusyLine() {
        val activity = startApp().second
        // Samples pixel (1, 400), which shows the page background in both themes.
        val background = { it: MainActivity -> it.screen().getPixel(1, 400) }
        assertEquals(palette(true).bg.toArgb(), background(activity))
        tap("Light")
        compose.waitForIdle()
        assertEquals(palette(false).bg.toArgb(), background(activity))
        // A fresh activity must start in the theme stored by the Light tap.
        assertEquals(palette(false).bg.toArgb(), background(Robolectric.buildActivity(MainActivity::class.java).setup().get()))
        activity.busy = true
        compose.await { compose.shown("Working…") }
    }

    @Test
    fun forwardMovesTheCarouselAndBackReturnsIt() {
        startApp()
        val left = { compose.onNodeWithText("BDAG  --").fetchSemanticsNode().positionInRoot.x }
        val start = left()
        tap("Forward")
        compose.waitForIdle()
        // Expects one Forward step to shift the first card left by 260, the card width.
        assertEquals(start - 260, left())
        tap("Back")
        compose.waitForIdle()
        assertEquals(start, left())
    }

    @Test
    fun linkOpensItsPage() {
        val activity = startApp().second
        tap("Privacy")
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(PRIVACY_URL, intent.dataString)
    }

    /** Cards need the session cookie, so they show only when verify kept it. */
    private fun verifyAndSeeCards() {
        val activity = connected()
        compose.await { compose.shown(activity.shortAddress(activity.activeWallet())) }
        tap("Verify wallet")
        // The product name comes only from the cards response, so it shows up only if verification
        // kept the session cookie.
        compose.await { compose.shown("verified") && compose.shown("Travls Virtual") }
    }

    @Test
    fun verifiesTheWalletConnectWay() = verifyAndSeeCards()

    @Test
    fun verifiesTheCoinbaseWay() {
        // The property is cleared in finally, so the other tests keep the default wallet path.
        System.setProperty("appkit.wallet", "coinbase")
        try {
            verifyAndSeeCards()
        } finally {
            System.clearProperty("appkit.wallet")
        }
    }

    @Test
    fun coinbaseErrorOrNoResultFailsTheSignature() {
        // Built but not set up, since only the result handler is exercised.
        val activity = Robolectric.buildActivity(MainActivity::class.java).get()
        // Two cases: an error result must fail with its own message, and an empty result list must
        // fail with the no-signature message. Both must clear the pending request id.
        for ((results, message) in mapOf(listOf(CoinbaseResult.Error(4001, "Rejected")) to "Rejected", listOf<CoinbaseResult>() to "Wallet did not return a signature.")) {
            activity.pendingSignatureRequestId = 7
            val failure = runCatching { runBlocking { suspendCancellableCoroutine { WalletSignatureResultHandler(activity, it)(SentRequestResult.Coinbase(results)) } } }
            assertEquals(message, failure.exceptionOrNull()?.message)
            assertNull(activity.pendingSignatureRequestId)
        }
    }

    @Test
    fun supplySendsThePreparedTxAndListsItInItsTone() {
        val activity = connected()
        val dialog = review("Supply BDAG")
        assertTrue(shadowOf(dialog).message.contains("Action: Supply BDAG\nAmount: 5"))
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        toast("Supply 5 BDAG sent to your wallet.")
        // The server lowercases the wallet address, so the from field is compared with the
        // lowercased address.
        assertEquals(activity.activeWallet().lowercase(), JSONArray(AppKit.received.last().params).getJSONObject(0).getString("from"))
        compose.await { compose.shown("MobileEvent(type=supply") }
        val row = compose.onNodeWithText("type=supply", substring = true).fetchSemanticsNode().positionInWindow
        // Samples just above and left of the row's text, inside its padding, where the dark supply
        // background shows.
        assertEquals(actionTone("supply", true).bg.toArgb(), activity.screen().getPixel(row.x.toInt() - 4, row.y.toInt() - 4))
    }

    @Test
    fun emptyAmountCancelOrDismissSendNothing() {
        connected()
        val sent = AppKit.received.size
        compose.onNode(hasSetTextAction()).performTextReplacement("")
        tap("Supply BDAG")
        // An empty amount is refused by the prepare request, so no dialog opens.
        toast("Enter an amount above zero.")
        review("Supply BDAG").getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        toast("Transaction cancelled.")
        // Reset so the next wait sees a new cancel toast and not the one already shown.
        ShadowToast.reset()
        // Dismissing the dialog without a button must also count as cancel.
        review("Borrow BDAG").cancel()
        toast("Transaction cancelled.")
        assertEquals(sent, AppKit.received.size)
    }

    @Test
    fun walletErrorOnSendShowsItsMessageAndStops() {
        connected()
        val dialog = review("Borrow BDAG")
        // Disconnecting between review and approval makes the send fail with the wallet's own
        // message.
        AppKit.disconnect({}, {})
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        toast("No wallet is connected.")
        assertFalse(ShadowToast.showedToast("Borrow 5 BDAG sent to your wallet."))
    }

    @Test
    fun cardConsoleRefusesWithoutSessionThenShowsTheWalletsStore() {
        val (server, activity) = startApp()
        // Connecting first gives an address to seed before the screen loads.
        AppKit.connect({}, {})
        server.seed(activity.activeWallet())
        tap("Connect wallet")
        compose.await { compose.shown("Verify your wallet to open the card console.") }
        tap("Verify wallet")
        // The two seeded 10.5 and 4.5 deposits are summed into one balance that prints as
        // amount=15.0.
        compose.await { compose.shown("amount=15.0") }
        assertEquals("", activity.cardError)
        listOf("TravlsCardItem(cardId=card-1, status=active, last4=4242", "status=approved", "chain=ethereum", "quoteUsd=9.98", "flow=buy")
            .forEach { assertTrue(it, compose.shown(it)) }
        // Checks that rowText left no null fields in any printed row.
        assertFalse(compose.shown("null"))
    }
}
