// Stand-in for Google sign-in (a sign-in service, not rebuilt here; README, "Stand-ins"). Signing in always
// fails with a message, so "Sign in with Google" reports it; the signing certificate's SHA-1 is real.
package com.syvilin.app.ui.settings

import android.content.Context
import android.content.pm.PackageManager
import java.security.MessageDigest

class GoogleSignIn {
    fun signIn(context: Context, webClientId: String): Result<String> =
        Result.failure(IllegalStateException("Google sign-in isn't available in this build."))

    /** SHA-1 of this install's signing certificate as colon-separated hex, or "" when it can't be read. */
    fun signingCertificateSha1(context: Context): String = runCatching {
        val info = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNING_CERTIFICATES)
        val cert = info.signingInfo!!.apkContentsSigners.first().toByteArray()
        MessageDigest.getInstance("SHA-1").digest(cert).joinToString(":") { "%02X".format(it) }
    }.getOrDefault("")
}
