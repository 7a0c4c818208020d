package com.syvilin.core.diagnostics

object ProblemReport {
    val KEYS = Regex("""\b(?:sk|pk|rk|gsk|xai|key|tok)[-_][A-Za-z0-9_\-]{12,}|\bAIza[A-Za-z0-9_\-]{20,}|\b[A-Za-z0-9_]{32,}\b""")
    val BEARER = Regex("""(?i)\b(bearer|basic)(\s+)[A-Za-z0-9._~+/=-]{16,}""")
    val ASSIGNED = Regex("""(?i)\b(api[-_]?key|password|secret|token)(["']?\s*[:=]\s*["']?)[^\s"',;&]+""")
    val EMAIL = Regex("""[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\.[A-Za-z]{2,}""")
    /**
     * Group 1 keeps the scheme. Everything from after the scheme up to the first `@` becomes
     * `[hidden]`, provided it contains a colon and no slash or whitespace.
     */
    val URL_AUTH = Regex("""(https?://)[^/\s:@]+:[^/\s@]+@""")

    /** Redacts URL credentials, auth headers, assigned secrets, key-shaped tokens and e-mail addresses. */
    fun scrub(text: String): String = text
        .replace(URL_AUTH, "$1[hidden]@")
        .replace(BEARER) { "${it.groupValues[1]} [hidden]" }
        .replace(ASSIGNED) { "${it.groupValues[1]}${it.groupValues[2]}[hidden]" }
        .replace(KEYS, "[hidden]")
        .replace(EMAIL, "[email]")
}
