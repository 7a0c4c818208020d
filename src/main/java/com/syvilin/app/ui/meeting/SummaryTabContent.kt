/*
 * Captures the arguments of a SummaryTab call, including the speaker set, the view model and four
 * callbacks, so it can be called again through a (Composer, Int) lambda.
 */
package com.syvilin.app.ui.meeting

import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.Composer

import com.syvilin.core.model.Meeting

class SummaryTabContent(
    private val meeting: Meeting,
    private val speakers: Set<*>,
    private val model: MeetingViewModel,
    private val onFirst: (Any?) -> Unit,
    private val onSecond: (Any?) -> Unit,
    private val onThird: () -> Unit,
    private val onFourth: (Any?) -> Unit,
    private val flags: Int
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
        // The flags always get bit 1 set here, whatever changed holds.
        val updateChangedFlags = AnchoredGroupPath.updateChangedFlags(flags or 1)
        SummaryTab(meeting, speakers, model, onFirst, onSecond, onThird, onFourth, composer, updateChangedFlags)
    }
}
