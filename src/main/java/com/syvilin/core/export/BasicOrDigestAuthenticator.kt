package com.syvilin.core.export

import java.security.MessageDigest
import java.util.UUID
import okhttp3.Authenticator
import okhttp3.Challenge
import okhttp3.Credentials
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

/**
 * Answers a 401 with Basic credentials, or Digest (RFC 7616, MD5 or SHA-256, qop=auth) when the
 * server asks for it. Gives up after one try, and when no password is set.
 */
class BasicOrDigestAuthenticator(private val username: String, private val password: String?) : Authenticator {
    override fun authenticate(route: Route?, response: Response): Request? {
        val pass = password ?: return null
        if (response.request.header("Authorization") != null) return null
        val digest = response.challenges().firstOrNull { it.scheme.equals("Digest", ignoreCase = true) }
        val header = if (digest != null) digest(digest, response.request, pass) else Credentials.basic(username, pass)
        return response.request.newBuilder().header("Authorization", header).build()
    }

    private fun digest(challenge: Challenge, request: Request, pass: String): String {
        val params = challenge.authParams
        val realm = params["realm"].orEmpty()
        val nonce = params["nonce"].orEmpty()
        val algorithm = params["algorithm"] ?: "MD5"
        val hash = if (algorithm.startsWith("SHA-256", ignoreCase = true)) "SHA-256" else "MD5"
        fun h(s: String) = MessageDigest.getInstance(hash).digest(s.toByteArray()).joinToString("") { "%02x".format(it) }
        val uri = request.url.encodedPath + (request.url.encodedQuery?.let { "?$it" } ?: "")
        val cnonce = UUID.randomUUID().toString().replace("-", "")
        val ha1 = h("$username:$realm:$pass").let { if (algorithm.endsWith("-sess", ignoreCase = true)) h("$it:$nonce:$cnonce") else it }
        val ha2 = h("${request.method}:$uri")
        val qop = params["qop"]?.split(',')?.map { it.trim() }?.firstOrNull { it == "auth" }
        val nc = "00000001"
        val answer = if (qop != null) h("$ha1:$nonce:$nc:$cnonce:$qop:$ha2") else h("$ha1:$nonce:$ha2")
        return buildString {
            append("Digest username=\"$username\", realm=\"$realm\", nonce=\"$nonce\", uri=\"$uri\", response=\"$answer\", algorithm=$algorithm")
            if (qop != null) append(", qop=$qop, nc=$nc, cnonce=\"$cnonce\"")
            params["opaque"]?.let { append(", opaque=\"$it\"") }
        }
    }
}
