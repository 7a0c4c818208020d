package com.syvilin.core.ai

/** Failure with the status code when available. */
class AiException(message: String, val statusCode: Int? = null, cause: Throwable? = null) : Exception(message, cause)
