/*
 * Two unrelated callbacks share one (Any?) -> Any? shape; kind picks the body, and the five
 * untyped fields are cast differently in each. Kind 0 handles a GoogleAuth Outcome. A token
 * exports the current meeting through the view model. A consent request launches an intent sender
 * through an activity result launcher. A failure launches ShowExportFailure in a coroutine scope.
 * Any other kind fills a LazyList scope with one item per entry of a state-held list, plus an
 * optional trailing item.
 */
package com.syvilin.app.ui.meeting

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.compose.foundation.lazy.LazyListIntervalContent
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.navigation.`NavController$handleDeepLink$2`
import androidx.navigation.compose.`NavHostKt$NavHost$32`
import androidx.startup.StartupException
import com.syvilin.app.AppContainerExternalLambda6
import com.syvilin.app.export.GoogleAuth.Outcome
import com.syvilin.app.export.GoogleAuth.Outcome.Failed
import com.syvilin.app.export.GoogleAuth.Outcome.NeedsConsent
import com.syvilin.app.export.GoogleAuth.Outcome.Token
import com.syvilin.core.ai.usage.MeteredLlmStream2
import kotlinx.coroutines.internal.ContextScope
import kotlinx.coroutines.launch

/**
 * What each field holds depends on kind. For kind 0, first is the MeetingViewModel, second the
 * launcher, third the ContextScope, fourth the SnackbarHostState and fifth the Context. Otherwise
 * first and fourth are MutableState holders, second and third are item callbacks and fifth is a
 * String. A mismatch fails the cast at invoke time.
 */
class MeetingScreenExternalLambda17(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val fourth: Any?,
    @JvmField val fifth: Any?,
    // Selects which captured lambda body runs.
    @JvmField val kind: Int,
) : (Any?) -> Any? {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(arg: Any?): Any? {
        when (kind) {
            0 -> {
                val outcome = arg as Outcome
                val model = first as MeetingViewModel
                if (outcome is Token) {
                    val accessToken = outcome.accessToken
                    val value = model.meeting.value
                    // With no meeting loaded, the token is dropped and nothing is exported.
                    if (value != null) {
                        model.launchExport(MeteredLlmStream2(model, value, accessToken, null, 5))
                    }
                } else if (outcome is NeedsConsent) {
                    val intentSender = outcome.intent.intentSender
                    val request = IntentSenderRequest(intentSender, null, 0, 0)
                    (second as ManagedActivityResultLauncher<IntentSenderRequest, *>).launch(request)
                } else {
                    // An Outcome that is none of Token, NeedsConsent or Failed throws
                    // StartupException.
                    if (outcome !is Failed) {
                        throw StartupException()
                    }
                    val failure = ShowExportFailure(
                        outcome,
                        fourth as SnackbarHostState, model, fifth as Context, null
                    )
                    (third as ContextScope).launch(block = failure)
                }
                return Unit
            }
            else -> {
                val content = arg as LazyListIntervalContent
                // The list is read once per call, so the item count, the keys and the content
                // types all come from the same snapshot.
                val value = (first as MutableState<*>).value as List<*>
                val keySelector = AppContainerExternalLambda6(28)
                val size = value.size
                val key = `NavController$handleDeepLink$2`(keySelector, 3, value)
                val contentType = MeetingTabsGapsTabItems(1, value)
                val itemContent = `NavHostKt$NavHost$32`(
                    value, second as (Any?) -> Unit, third as (Any?) -> Unit, 1
                )
                content.items(size, key, contentType, ComposableLambdaImpl(-632812321, itemContent, true))
                // When this flag is true, one extra item follows the entries, so four entries make
                // five items.
                if ((fourth as MutableState<*>).value as Boolean) {
                    val footer = MeetingTabsAskTab3Lambda(fifth as String, 1)
                    content.item(content = ComposableLambdaImpl(826961033, footer, true))
                }
                return Unit
            }
        }
    }
}
