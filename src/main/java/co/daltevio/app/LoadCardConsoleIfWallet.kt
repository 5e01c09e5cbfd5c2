/*
 * Reloads the card console with a spinner only when an active wallet address is set.
 */
package co.daltevio.app

internal suspend fun MainActivity.loadCardConsoleIfWallet() {
  if (activeWallet().isNotBlank()) loadCardConsole(true)
}
