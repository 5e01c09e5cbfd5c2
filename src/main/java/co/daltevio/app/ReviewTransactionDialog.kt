/*
 * Builds and shows a review dialog for a prepared transaction and ties its three outcomes to one
 * suspended continuation: Send resumes true, while Cancel and dismissal resume false. As a
 * Runnable it can be posted to the UI thread. The message lists the action, amount, network,
 * shortened addresses, risk and fees, then the disclosure after a blank line.
 */
package co.daltevio.app

import android.app.AlertDialog

import kotlinx.coroutines.CancellableContinuation

internal class ReviewTransactionDialog(
  private val review: PreparedTxReview,
  private val activity: MainActivity,
  private val continuation: CancellableContinuation<Boolean>
) : Runnable {
  override fun run() {
    val message = listOf(
      "Action: ${review.action} ${review.asset}",
      "Amount: ${review.amount}",
      "Network: ${review.network} (${review.chainId})",
      "Sender: ${activity.shortAddress(review.from)}",
      "Target/spender: ${activity.shortAddress(review.to)}",
      "Gas/simulation: Not provided by /api/mobile/tx/prepare",
      "Health-factor change: Not provided by Main New mobile portfolio API",
      "Liquidation impact: Not provided by Main New mobile portfolio API",
      "Risk: ${activity.legalWarningFor(review.actionKey)}",
      "Fees: ${activity.feeSummaryFor(review.actionKey)}",
      "",
      review.disclosure
    ).joinToString("\n")
    AlertDialog.Builder(activity)
      .setTitle("Review transaction")
      .setMessage(message)
      .setPositiveButton("Send to wallet", SendConfirmListener(continuation))
      .setNegativeButton("Cancel", CancelConfirmListener(continuation))
      .setOnCancelListener(DismissConfirmListener(continuation))
      .show()
  }
}
