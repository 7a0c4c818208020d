package com.syvilin.core.model

import kotlinx.serialization.Serializable

/**
 * 聚合输出：缺口 + 跟进问句 + 生成时间戳。
 */
@Serializable
data class GapAnalysis(
    val gaps: List<Gap> = emptyList(),
    val questions: List<FollowUpQuestion> = emptyList(),
    val generatedAt: Long = 0L,
)
