/*
 * Re-invokes one of seventeen composables from two captured arguments, with classId picking the
 * target. Each instance holds the two arguments as untyped values plus the changed flags from the
 * original call. invoke casts the values back to the parameter types of the chosen branch and
 * passes the flags with bit 0 set. classId and the argument types must agree at construction,
 * because a mismatch only shows up as a cast failure when the lambda runs.
 */
package com.syvilin.app.ui.home

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import androidx.tracing.Trace
import com.syvilin.app.ui.meeting.ForMeCard
import com.syvilin.app.ui.meeting.MeetingViewModel
import com.syvilin.app.ui.settings.ProviderStatus
import com.syvilin.app.ui.settings.SettingsPage
import com.syvilin.app.ui.settings.SettingsViewModel
import com.syvilin.core.model.ForMe
import com.syvilin.core.model.Interruption
import com.syvilin.core.model.Meeting
import com.syvilin.core.model.Speaker
import com.syvilin.core.projects.Projects
import com.syvilin.core.search.MeetingSearch
import com.syvilin.core.series.MeetingSeries
import com.syvilin.core.series.TalkStats
import com.syvilin.core.tasks.ActionItems
import kotlin.ExceptionsKt
import kotlin.UnsignedKt
import kotlin.collections.SetsKt
import kotlin.text.RegexKt
import okio.Okio

// Shared restart lambda for two-argument composables; classId selects which one is re-invoked.
class HomeScreenLambda16(val changed: Int, val classId: Int, val first: Any?, val second: Any?) : Function2<Composer, Int, Unit> {

    override operator fun invoke(composer: Composer, force: Int) {
        // Any classId outside 0 to 15, such as 16 or -1, falls to the last branch and is treated
        // as StepTitle.
        when (classId) {
            0 -> {
                // Casts to Function1<Any?, Unit> do not check the type arguments, so a lambda of
                // the wrong type is only caught when it is called, not here.
                SearchResultRow(first as MeetingSearch.Result, second as Function1<Any?, Unit>, composer, updateChangedFlags(changed or (0x1)))
            }
            1 -> {
                // first must hold a Speaker and second a Modifier. A null in either makes the
                // non-null cast throw.
                Okio.SpeakerAvatar(first as Speaker, second as Modifier, composer, updateChangedFlags(changed or (0x1)))
            }
            2 -> {
                Okio.GapMarker(first as Interruption, second as Modifier, composer, updateChangedFlags(changed or (0x1)))
            }
            3 -> {
                // The second value must be a ComposableLambdaImpl instance, not just any
                // composable function type, or the cast throws.
                SwipeToDelete(first as Function0<Unit>, second as ComposableLambdaImpl, composer, updateChangedFlags(changed or (0x1)))
            }
            4 -> {
                ForMeCard(first as ForMe, second as Function1<Any?, Unit>, composer, updateChangedFlags(changed or (0x1)))
            }
            5 -> {
                // Here the second value is a MeetingViewModel rather than a callback, so the same
                // slot carries state objects as well as lambdas.
                SetsKt.OneSpeakerCard(first as Meeting, second as MeetingViewModel, composer, updateChangedFlags(changed or (0x1)))
            }
            6 -> {
                SetsKt.SpeakersRow(first as Meeting, second as Function1<Any?, Unit>, composer, updateChangedFlags(changed or (0x1)))
            }
            7 -> {
                RegexKt.TalkTimeCard(first as Meeting, second as TalkStats.Stats, composer, updateChangedFlags(changed or (0x1)))
            }
            8 -> {
                RegexKt.SinceLastCard(first as MeetingSeries.SinceLast, second as Function1<Any?, Unit>, composer, updateChangedFlags(changed or (0x1)))
            }
            9 -> {
                ExceptionsKt.ProjectRow(first as Projects.Overview, second as Function0<Unit>, composer, updateChangedFlags(changed or (0x1)))
            }
            10 -> {
                ExceptionsKt.Dated(first as Projects.Item, second as Function1<Any?, Unit>, composer, updateChangedFlags(changed or (0x1)))
            }
            11 -> {
                Trace.TaskRow(first as ActionItems.Tracked, second as Function1<Any?, Unit>, composer, updateChangedFlags(changed or (0x1)))
            }
            12 -> {
                SetsKt.HoldToStop(first as Function0<Unit>, second as Modifier, composer, updateChangedFlags(changed or (0x1)))
            }
            13 -> {
                UnsignedKt.TestRow(first as ProviderStatus, second as Function0<Unit>, composer, updateChangedFlags(changed or (0x1)))
            }
            14 -> {
                UnsignedKt.SettingsScreen(first as Function0<Unit>, second as SettingsPage, composer, updateChangedFlags(changed or (0x1)))
            }
            15 -> {
                // A Map<*, *> cast only checks that the value is a Map. Its key and value types
                // are not verified.
                UnsignedKt.SmartSearchSection(first as Map<*, *>, second as SettingsViewModel, composer, updateChangedFlags(changed or (0x1)))
            }
            else -> {
                // Both captured values must be non-null Strings here.
                RegexKt.StepTitle(first as String, second as String, composer, updateChangedFlags(changed or (0x1)))
            }
        }
    }
}
