package com.syvilin.core.model

import kotlinx.serialization.Serializable

/**
 * 缺口：标题、详情与补救建议。
 */
@Serializable
data class Gap(
    val title: String,
    val detail: String = "",
    /** 可选：补救建议。 */
    val suggestion: String = "",
)
