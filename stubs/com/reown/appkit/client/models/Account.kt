// Stand-in for Reown AppKit's connected account (see AppKit.kt).
package com.reown.appkit.client.models

data class Account(val address: String)
