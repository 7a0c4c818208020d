/*
 * Re-invokes one of seven four-argument composables from captured untyped values, with classId
 * choosing the target. The three constructors fill the same fields in different parameter orders,
 * so each call site can pass arguments in the order its target declares them. invoke casts the
 * fields back, passes the flags with bit 0 set and ignores force.
 */
package com.syvilin.app.ui.home

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.graphics.vector.ImageVector
import com.syvilin.app.recording.RecordingState
import com.syvilin.app.speech.ModelState
import com.syvilin.app.ui.meeting.AssignSpeakerDialog
import com.syvilin.app.ui.meeting.EditSegmentDialog
import com.syvilin.app.ui.meeting.FoldedCard
import com.syvilin.app.ui.recording.RecorderHeader
import com.syvilin.app.ui.schedule.FormatPicker
import com.syvilin.core.ai.MeetingType
import com.syvilin.core.model.TranscriptSegment
import kotlin.Function

// Shared restart lambda for four-argument composables; classId selects which one is re-invoked.
class HomeScreenLambda18 : Function2<Composer, Int, Unit> {
    /**
     * Selects the branch in invoke. Any value of 6 or above, or below 0, runs ModelAction.
     */
    val classId: Int
    val first: Any?
    val second: Any?
    val third: Any?
    val fourth: Any?
    val changed: Int

    /**
     * Takes arguments in the order first, second, third, fourth. This matches BannerCard (classId
     * 0) and FormatPicker (classId 5), which both read second as a String.
     */
    constructor(first: Any?, second: String?, third: Any?, fourth: Function<*>?, changed: Int, classId: Int) : super() {
        this.classId = classId
        this.first = first
        this.second = second
        this.third = third
        this.fourth = fourth
        this.changed = changed
    }

    /**
     * Takes fourth right after first. This matches classIds 2, 3, 4 and 6 or above, which all pass
     * fourth, as a Function0, as their second argument.
     */
    constructor(first: Any?, fourth: Function0<*>?, second: Function<*>?, third: Function<*>?, changed: Int, classId: Int) : super() {
        this.classId = classId
        this.first = first
        this.fourth = fourth
        this.second = second
        this.third = third
        this.changed = changed
    }

    // Always restarts FoldedCard.
    constructor(second: String?, fourth: ImageVector?, third: String?, first: ComposableLambdaImpl?, changed: Int) : super() {
        // The parameters follow FoldedCard's order (second, fourth, third, first), so each field
        // lands where branch 1 reads it.
        this.classId = 1
        this.second = second
        this.fourth = fourth
        this.third = third
        this.first = first
        this.changed = changed
    }

    override operator fun invoke(composer: Composer, force: Int) {
        when (classId) {
            0 -> {
                BannerCard(first as ComposableLambdaImpl, second as String, third as String, fourth as Function0<Unit>, composer, updateChangedFlags(changed or (0x1)))
            }
            1 -> {
                // The field names don't match the argument positions: the captured second value
                // becomes FoldedCard's first argument.
                FoldedCard(second as String, fourth as ImageVector, third as String, first as ComposableLambdaImpl, composer, updateChangedFlags(changed or (0x1)))
            }
            2 -> {
                EditSegmentDialog(first as TranscriptSegment, fourth as Function0<Unit>, second as Function1<Any?, Unit>, third as Function0<Unit>, composer, updateChangedFlags(changed or (0x1)))
            }
            3 -> {
                AssignSpeakerDialog(first as List<Any?>, fourth as Function0<Unit>, second as Function1<Any?, Unit>, third as Function1<Any?, Unit>, composer, updateChangedFlags(changed or (0x1)))
            }
            4 -> {
                RecorderHeader(first as RecordingState.Recording, fourth as Function0<Unit>, second as Function0<Unit>, third as Function0<Unit>, composer, updateChangedFlags(changed or (0x1)))
            }
            5 -> {
                // fourth is cast to a two-argument callback here. The first constructor's
                // Function<*> parameter accepts this as well as BannerCard's Function0.
                FormatPicker(first as MeetingType, second as String, third as List<Any?>, fourth as Function2<Any?, Any?, Unit>, composer, updateChangedFlags(changed or (0x1)))
            }
            else -> {
                ModelAction(first as ModelState, fourth as Function0<Unit>, second as Function0<Unit>, third as Function0<Unit>, composer, updateChangedFlags(changed or (0x1)))
            }
        }
    }
}
