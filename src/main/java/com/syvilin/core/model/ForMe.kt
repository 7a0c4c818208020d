package com.syvilin.core.model

import kotlinx.serialization.Serializable

/**
 * 按人提取的事项，分三栏：
 *  - [asked]：此人提出的要求
 *  - [promised]：此人作出的承诺
 *  - [unanswered]：尚未答复的事项
 *
 * 每条都是一句要点。
 */
@Serializable
data class ForMe(
    val name: String,
    val asked: List<String> = emptyList(),
    val promised: List<String> = emptyList(),
    val unanswered: List<String> = emptyList(),
)
