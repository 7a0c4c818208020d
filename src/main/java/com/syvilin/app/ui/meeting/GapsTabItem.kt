/*
 * Renders one row of a lazy list and picks one of three row kinds by classId: a follow-up question
 * card, a search result row, or a clickable settings page card. The list supplies the scope, index
 * and change flags. Each element of items is cast to the type its classId expects, so items and
 * classId must agree or the cast throws. vm is cast per kind as well: a MeetingViewModel, a toggle
 * callback, or the selected-page state. Each branch caches its state or click handler with
 * rememberedValue and rebuilds it only when its keys change.
 */
package com.syvilin.app.ui.meeting

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.ui.Modifier
import com.syvilin.app.ui.home.BannerCardLambda
import com.syvilin.app.ui.home.HomeScreenLambda
import com.syvilin.app.ui.home.SearchResultRow
import com.syvilin.app.ui.settings.SettingsPage
import com.syvilin.app.ui.tasks.TasksTabLambda
import com.syvilin.core.model.ActionItem
import com.syvilin.core.model.FollowUpQuestion
import com.syvilin.core.search.MeetingSearch.Result
import okhttp3.internal.http2.Http2Connection.ReaderRunnable
import kotlin.jvm.functions.Function4
import kotlin.jvm.internal.Lambda

/**
 * One instance serves a whole list, and classId stays fixed for every row it draws.
 */
class GapsTabItem(
  private val items: List<@JvmSuppressWildcards Any?>,
  private val vm: Any?,
  private val classId: Int
) : Lambda<Unit>(4), Function4<LazyItemScope, Int, Composer, Int, Unit> {
  override fun invoke(
    scope: LazyItemScope,
    index: Int,
    composer: Composer,
    changed: Int,
  ) {
    // An item can be skipped when neither its scope nor its index changed.
    var dirty = changed
    // The composer is asked about scope and index only when the caller has not already given their
    // state in changed. The answer then sets the bit for changed or unchanged.
    if ((changed and 6) == 0) {
      dirty = dirty or (if (composer.changed(scope)) 4 else 2)
    }
    if ((changed and 0x30) == 0) {
      dirty = dirty or (if (composer.changed(index)) 32 else 16)
    }
    if ((dirty and 0x93) == 146 && composer.skipping) {
      composer.skipToGroupEnd()
      return
    }
    when (classId) {
      0 -> {
        val item = (items[index] as FollowUpQuestion)
        composer.startReplaceGroup(1969626339)
        val id = item.id
        composer.startReplaceGroup(-1460485264)
        val idChanged = composer.changed(id)
        var remembered = composer.rememberedValue()
        // The answer state is keyed on the question id. A new id, or the first composition, seeds
        // it from the stored answer, and a null answer becomes an empty string. Otherwise the text
        // that was entered survives recomposition.
        if (idChanged || remembered === Composer.Empty) {
          // With neverEqualPolicy, every assignment notifies readers, even when the new text
          // equals the old.
          remembered = mutableStateOf(item.answer ?: "", neverEqualPolicy())
          composer.updateRememberedValue(remembered)
        }
        val answerState = remembered as MutableState<String>
        composer.endReplaceGroup()
        Card(content = rememberComposableLambda(718153838, true, BannerCardLambda(item, answerState, (vm as MeetingViewModel), 5)))
        composer.endReplaceGroup()
      }
      1 -> {
        val r = (items[index] as Result)
        composer.startReplaceGroup(773920981)
        composer.startReplaceGroup(1271892204)
        val onToggle = (vm as Function2<ActionItem, Boolean, Unit>)
        // The handler is rebuilt when either the toggle callback or the result instance changes,
        // so the handler always holds the current result.
        val invalid = composer.changed(onToggle) or composer.changedInstance(r)
        var remembered = composer.rememberedValue()
        if (invalid || remembered === Composer.Empty) {
          remembered = TasksTabLambda(onToggle, 1, r)
          composer.updateRememberedValue(remembered)
        }
        val onClick = remembered as (Result) -> Unit
        composer.endReplaceGroup()
        SearchResultRow(r, onClick)
        composer.endReplaceGroup()
      }
      else -> {
        // Any classId other than 0 or 1 lands here, and each item must be a page paired with an
        // optional version label.
        val item = (items[index] as Pair<SettingsPage, String?>)
        composer.startReplaceGroup(-358510030)
        val page = item.first
        val versionLabel = item.second
        val modifier = Modifier.fillMaxWidth()
        composer.startReplaceGroup(819719899)
        val selectedPage = (vm as MutableState<SettingsPage?>)
        // The handler is keyed on both the shared selection state and this row's page, so a
        // handler built for one page is not reused for another.
        val invalid = composer.changed(selectedPage) or composer.changed(page)
        var remembered = composer.rememberedValue()
        if (invalid || remembered === Composer.Empty) {
          remembered = ReaderRunnable(page, 14, selectedPage)
          composer.updateRememberedValue(remembered)
        }
        val onClick = remembered as () -> Unit
        composer.endReplaceGroup()
        // The whole full-width card takes the click, and its content is built from the page and
        // the version label.
        Card(modifier.clickable(enabled = true, onClick = onClick), content = rememberComposableLambda(520490041, true, HomeScreenLambda(page, 17, versionLabel)))
        composer.endReplaceGroup()
      }
    }
  }
}
