/*
 * Drives the app from the command line. The taps system property holds labels separated by
 * semicolons. Each one replaces the amount field text, presses a matching button on an open
 * dialog, or taps a visible node. After each tap the test seeds the wallet's store once, waits for
 * the app to settle, and prints the latest toast and dialog message. At the end it writes a
 * screenshot to target/screen.png.
 */
package co.daltevio.app

import android.graphics.Bitmap
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.reown.appkit.client.AppKit
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** The app's start (README): taps -Dtaps in turn, seeds a connected wallet's store, writes target/screen.png. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w420dp-h1400dp")
class AppStart {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        val (server, activity) = startApp()
        for (tap in System.getProperty("taps", "").split(";").filter(String::isNotBlank)) {
            val dialog = ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing }
            when {
                tap.startsWith("amount=") -> compose.onNode(hasSetTextAction()).performTextReplacement(tap.substringAfter("="))
                // -1 and -2 are AlertDialog.BUTTON_POSITIVE and BUTTON_NEGATIVE. first throws if
                // neither button's text equals the tap.
                dialog != null -> listOf(-1, -2).map(dialog::getButton).first { it.text == tap }.performClick()
                else -> compose.onNodeWithText(tap).performScrollTo().performClick()
            }
            // Seeds only while the wallet's cards list is empty, so later taps do not add
            // duplicate rows.
            AppKit.getAccount()?.address?.let { if (server.store(it, "cards").length() == 0) server.seed(it) }
            // Stops waiting once a dialog is open or both busy flags are clear. Each wait fails
            // after 20 seconds.
            compose.await { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true || !activity.busy && !activity.cardLoading }
            compose.waitForIdle()
            println("$tap: ${ShadowToast.getTextOfLatestToast()}")
            ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing }?.let { println(shadowOf(it).message) }
        }
        File("target/screen.png").outputStream().use { activity.screen().compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
