/*
 * Appends items to a LazyListIntervalContent for one of two lists, chosen by which secondary
 * constructor built the object. Both constructors store their arguments in the same nine fields,
 * so a field's meaning depends on classId. For tasks, groupsOrModel holds bucket-to-items pairs;
 * for settings, it holds the SettingsViewModel. Each item wraps a content object in a
 * ComposableLambdaImpl. List sections call content.items with key and content-type factories built
 * over the same list. The settings branch reads the current SettingsPage and emits only that
 * page's items, or search results when no page is set.
 */
package com.syvilin.app.ui.tasks

import androidx.compose.foundation.lazy.LazyListIntervalContent
import androidx.compose.foundation.text.selection.`TextFieldSelectionManager_androidKt$contextMenuBuilder$1`
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.layout.`RootMeasurePolicy$measure$4`
import androidx.navigation.`NavController$handleDeepLink$2`
import androidx.startup.StartupException
import com.syvilin.app.ui.home.`HomeScreenKt$HomeScreen$11$2`
import com.syvilin.app.ui.home.`HomeScreenKt$HomeScreen$12$1$5$1`
import com.syvilin.app.ui.meeting.`MeetingTabsKt$GapsTab$lambda$240$lambda$239$$inlined$items$default$3`
import com.syvilin.app.ui.meeting.`MeetingTabsKt$GapsTab$lambda$240$lambda$239$$inlined$items$default$8`
import com.syvilin.app.ui.settings.`ComposableSingletons$SettingsScreenKt`
import com.syvilin.app.ui.settings.`DataSectionsKt$StorageSection$2$1$2$4`
import com.syvilin.app.ui.settings.SettingsPage
import com.syvilin.app.ui.settings.`SettingsScreenKt$SettingsScreen$3$1$1$24`
import com.syvilin.app.ui.settings.`SettingsScreenKt$SettingsScreen$3$1$1$6`
import com.syvilin.app.ui.settings.`SettingsScreenKt$SettingsScreen$3$WhenMappings`
import com.syvilin.app.ui.settings.`SettingsScreenKt$SettingsScreen$3$invoke$lambda$10$lambda$9$$inlined$items$default$8`
import com.syvilin.app.ui.settings.SettingsViewModel
import com.syvilin.core.ai.`HttpKt$$ExternalSyntheticLambda2`
import com.syvilin.core.ai.ProviderId
import com.syvilin.core.tasks.ActionItems

// classId 0 fills the task list, classId 1 fills the settings list.
class TasksTabLazyListLambda private constructor(
    @JvmField val classId: Int,
    @JvmField val groupsOrModel: Any?,
    @JvmField val tasksModelOrState: Any?,
    @JvmField val itemsOrState: Any?,
    @JvmField val firstState: MutableState<*>,
    @JvmField val secondState: MutableState<*>,
    @JvmField val thirdState: MutableState<*>,
    @JvmField val callbackOrState: Any?,
    @JvmField val fourthState: MutableState<*>,
) : Function1<Any?, Any?> {

    /**
     * Arguments are reordered into the shared fields. The model goes to groupsOrModel, the fifth
     * and sixth states to tasksModelOrState and itemsOrState, the seventh to callbackOrState, and
     * the fourth to fourthState. The first three keep their slots, so invoke reads firstState as
     * the page and secondState as the search query.
     */
    constructor(
        firstState: MutableState<*>,
        secondState: MutableState<*>,
        thirdState: MutableState<*>,
        fourthState: MutableState<*>,
        fifthState: MutableState<*>,
        sixthState: MutableState<*>,
        seventhState: MutableState<*>,
        model: SettingsViewModel,
    ) : this(1, model, fifthState, sixthState, firstState, secondState, thirdState, seventhState, fourthState)

    /**
     * Arguments map in order after classId 0. Each entry of groups must be a Pair of an
     * ActionItems.Bucket and a List, because invoke casts them that way.
     */
    constructor(
        groups: ArrayList<*>,
        model: TasksViewModel,
        tasks: List<*>,
        firstState: MutableState<*>,
        secondState: MutableState<*>,
        thirdState: MutableState<*>,
        onAction: Function1<*, *>,
        fourthState: MutableState<*>,
    ) : this(0, groups, model, tasks, firstState, secondState, thirdState, onAction, fourthState)

    /**
     * Items appear in the list in the order these calls add them. Page, query and group contents
     * are read only while this runs.
     */
    override fun invoke(p1: Any?): Any? {
        val content = p1 as LazyListIntervalContent
        when (classId) {
            0 -> {
                val model = tasksModelOrState as TasksViewModel
                val state = secondState
                // The summary item always comes first and has no key. It gets the model, the full
                // task list, firstState and secondState.
                val summary = `TasksTabKt$TasksTab$1$1$1`(model, itemsOrState as List<*>, firstState, state, 0)
                LazyListIntervalContent.`item$default`(content, null, ComposableLambdaImpl(-2109766605, summary, true), 3)
                val groups = groupsOrModel as ArrayList<*>
                // The empty state shows when there are no groups or every group is done.
                var allDone = true
                // Example: groups holding only (DONE, [a, b]) leaves allDone true. The empty-state
                // item is added, and the loop below still adds the DONE header and its two rows.
                if (!groups.isEmpty()) {
                    val iterator = groups.iterator()
                    while (iterator.hasNext()) {
                        if ((iterator.next() as Pair<*, *>).first != ActionItems.Bucket.DONE) {
                            allDone = false
                            break
                        }
                    }
                }
                if (allDone) {
                    val empty = `TasksTabKt$TasksTab$1$1$3`(thirdState, state, 0)
                    LazyListIntervalContent.`item$default`(content, null, ComposableLambdaImpl(-1990299592, empty, true), 3)
                }
                // Each group adds one header followed by one row per item, in the order groups
                // holds them.
                for (group in groups) {
                    val pair = group as Pair<*, *>
                    val bucket = pair.first as ActionItems.Bucket
                    val items = pair.second as List<*>
                    // A bucket named DONE gives the key "header-DONE". Lazy lists need unique
                    // keys, so groups should hold each bucket at most once.
                    val key = "header-" + bucket.name
                    val header = `HomeScreenKt$HomeScreen$11$2`(bucket, 18, items)
                    // Unlike the other single items, the header passes its key, which gives each
                    // bucket's header a stable identity.
                    LazyListIntervalContent.`item$default`(content, key, ComposableLambdaImpl(-220052004, header, true), 2)
                    val keyOf = `HttpKt$$ExternalSyntheticLambda2`(12)
                    val size = items.size
                    // The key and content-type factories are built over the same items list that
                    // the row content receives, so index i refers to the same item in all three.
                    val keyFactory = `TextFieldSelectionManager_androidKt$contextMenuBuilder$1`(keyOf, 1, items)
                    val typeFactory = `MeetingTabsKt$GapsTab$lambda$240$lambda$239$$inlined$items$default$3`(22, items)
                    val row = `TasksTabKt$TasksTab$lambda$18$lambda$17$lambda$16$$inlined$items$default$4`(
                        items, bucket, model, callbackOrState as Function1<*, *>, fourthState
                    )
                    // An empty items list adds no rows, only the header above.
                    content.items(size, keyFactory, typeFactory, ComposableLambdaImpl(-632812321, row, true))
                }
                return Unit
            }
            else -> {
                // A null page means no page is open, and the search view is shown.
                val pageState: State<*> = firstState
                // The page ordinal is looked up in a mapping table, and null gives -1. Any section
                // outside -1 to 10 reaches the else branch and throws StartupException.
                val page = pageState.value as SettingsPage?
                val section = if (page == null) -1
                    else `SettingsScreenKt$SettingsScreen$3$WhenMappings`.`$EnumSwitchMapping$0`[page.ordinal]
                val model = groupsOrModel as SettingsViewModel
                // alternateState is the seventh constructor state. Only sections 2 and 5 use it,
                // in place of thirdState or fourthState.
                val alternateState = callbackOrState as MutableState<*>
                // Each section adds a fixed set of items. Most pass an index that selects the
                // content, plus thirdState and the model.
                when (section) {
                    -1 -> {
                        val queryState = secondState
                        val searchHeader = `HomeScreenKt$HomeScreen$12$1$5$1`(queryState, 9)
                        LazyListIntervalContent.`item$default`(content, null, ComposableLambdaImpl(795669427, searchHeader, true), 3)
                        // Pages matching the query, each with the text shown under its title.
                        val matches = ArrayList<Pair<SettingsPage, String>>()
                        for (entry in SettingsPage.entries) {
                            // The query is trimmed, so a query of only spaces counts as empty.
                            val query = (queryState.value as String).trim()
                            var summary: String? = entry.summary
                            // With an empty query, every page matches and shows its own summary. A
                            // title or summary containing the query, ignoring case, also keeps the
                            // summary. Otherwise, keywords are searched.
                            if (query.length != 0 && !entry.title.contains(query, true)
                                && !entry.summary.contains(query, true)
                            ) {
                                // The first keyword that contains the query, or is contained in
                                // it, wins. For example, query "dark" and a keyword "dark mode"
                                // give "Includes: Dark mode". No such keyword gives null, and the
                                // page is dropped.
                                val keyword = entry.keywords.firstOrNull {
                                    it.contains(query, true) || query.contains(it, true)
                                }
                                summary = if (keyword != null) {
                                    "Includes: " + keyword.replaceFirstChar { it.uppercase() }
                                } else {
                                    null
                                }
                            }
                            if (summary != null) {
                                matches.add(Pair(entry, summary))
                            }
                        }
                        // The no-results item goes before the empty items call, and the fixed item
                        // after it is still added.
                        if (matches.isEmpty()) {
                            val noResults = `HomeScreenKt$HomeScreen$12$1$5$1`(queryState, 10)
                            LazyListIntervalContent.`item$default`(content, null, ComposableLambdaImpl(-1466550792, noResults, true), 3)
                        }
                        val keyOf = `HttpKt$$ExternalSyntheticLambda2`(5)
                        val size = matches.size
                        val keyFactory = `NavController$handleDeepLink$2`(keyOf, 28, matches)
                        val typeFactory = `RootMeasurePolicy$measure$4`(8, matches)
                        val row = `MeetingTabsKt$GapsTab$lambda$240$lambda$239$$inlined$items$default$8`(matches, pageState, 2)
                        content.items(size, keyFactory, typeFactory, ComposableLambdaImpl(-632812321, row, true))
                        // This fixed item follows the results in every search view, matched or
                        // not.
                        LazyListIntervalContent.`item$default`(content, null, `ComposableSingletons$SettingsScreenKt`.lambda_5, 3)
                    }
                    1 -> {
                        // Storage page order: a storage item, two indexed items, a fixed item,
                        // then one row per provider.
                        val storage = `DataSectionsKt$StorageSection$2$1$2$4`(3, thirdState, fourthState, model)
                        LazyListIntervalContent.`item$default`(content, null, ComposableLambdaImpl(-1935981910, storage, true), 3)
                        val first = `SettingsScreenKt$SettingsScreen$3$1$1$6`(0, thirdState, model)
                        LazyListIntervalContent.`item$default`(content, null, ComposableLambdaImpl(-377087661, first, true), 3)
                        val second = `SettingsScreenKt$SettingsScreen$3$1$1$6`(13, thirdState, model)
                        LazyListIntervalContent.`item$default`(content, null, ComposableLambdaImpl(574744178, second, true), 3)
                        LazyListIntervalContent.`item$default`(content, null, `ComposableSingletons$SettingsScreenKt`.lambda_6, 3)
                        // Every ProviderId except LOCAL is listed, in declaration order.
                        val providers = ArrayList<ProviderId>()
                        for (provider in ProviderId.entries) {
                            if (provider != ProviderId.LOCAL) {
                                providers.add(provider)
                            }
                        }
                        val keyOf = `HttpKt$$ExternalSyntheticLambda2`(6)
                        val size = providers.size
                        val keyFactory = `NavController$handleDeepLink$2`(keyOf, 29, providers)
                        val typeFactory = `RootMeasurePolicy$measure$4`(9, providers)
                        // The row uses the fifth and sixth constructor states, stored in
                        // tasksModelOrState and itemsOrState.
                        val row = `SettingsScreenKt$SettingsScreen$3$invoke$lambda$10$lambda$9$$inlined$items$default$8`(
                            providers, tasksModelOrState as MutableState<*>, model, thirdState, fourthState,
                            itemsOrState as MutableState<*>
                        )
                        content.items(size, keyFactory, typeFactory, ComposableLambdaImpl(-632812321, row, true))
                    }
                    2 -> {
                        // This section passes alternateState where section 1 passes fourthState.
                        val first = `DataSectionsKt$StorageSection$2$1$2$4`(1, thirdState, alternateState, model)
                        LazyListIntervalContent.`item$default`(content, null, ComposableLambdaImpl(-120494421, first, true), 3)
                        val second = `DataSectionsKt$StorageSection$2$1$2$4`(2, thirdState, alternateState, model)
                        LazyListIntervalContent.`item$default`(content, null, ComposableLambdaImpl(1438399828, second, true), 3)
                    }
                    3 -> {
                        val first = `SettingsScreenKt$SettingsScreen$3$1$1$6`(1, thirdState, model)
                        LazyListIntervalContent.`item$default`(content, null, ComposableLambdaImpl(1694993068, first, true), 3)
                        val second = `SettingsScreenKt$SettingsScreen$3$1$1$6`(2, thirdState, model)
                        LazyListIntervalContent.`item$default`(content, null, ComposableLambdaImpl(-1041079979, second, true), 3)
                        val third = `SettingsScreenKt$SettingsScreen$3$1$1$6`(3, thirdState, model)
                        LazyListIntervalContent.`item$default`(content, null, ComposableLambdaImpl(-89248140, third, true), 3)
                        val fourth = `SettingsScreenKt$SettingsScreen$3$1$1$6`(4, thirdState, model)
                        LazyListIntervalContent.`item$default`(content, null, ComposableLambdaImpl(862583699, fourth, true), 3)
                    }
                    4 -> {
                        val first = `SettingsScreenKt$SettingsScreen$3$1$1$6`(5, thirdState, model)
                        LazyListIntervalContent.`item$default`(content, null, ComposableLambdaImpl(-784486739, first, true), 3)
                    }
                    5 -> {
                        // Only this indexed item gets alternateState instead of thirdState.
                        val first = `SettingsScreenKt$SettingsScreen$3$1$1$6`(6, alternateState, model)
                        LazyListIntervalContent.`item$default`(content, null, ComposableLambdaImpl(1031000750, first, true), 3)
                    }
                    6 -> {
                        val first = `SettingsScreenKt$SettingsScreen$3$1$1$6`(7, thirdState, model)
                        LazyListIntervalContent.`item$default`(content, null, ComposableLambdaImpl(-1448479057, first, true), 3)
                    }
                    7 -> {
                        val first = `SettingsScreenKt$SettingsScreen$3$1$1$6`(8, thirdState, model)
                        LazyListIntervalContent.`item$default`(content, null, ComposableLambdaImpl(367008432, first, true), 3)
                        val second = `SettingsScreenKt$SettingsScreen$3$1$1$6`(9, thirdState, model)
                        LazyListIntervalContent.`item$default`(content, null, ComposableLambdaImpl(1925902681, second, true), 3)
                    }
                    8 -> {
                        val first = `SettingsScreenKt$SettingsScreen$3$1$1$6`(10, thirdState, model)
                        LazyListIntervalContent.`item$default`(content, null, ComposableLambdaImpl(-2112471375, first, true), 3)
                    }
                    9 -> {
                        val first = `SettingsScreenKt$SettingsScreen$3$1$1$6`(11, thirdState, model)
                        LazyListIntervalContent.`item$default`(content, null, ComposableLambdaImpl(-296983886, first, true), 3)
                        // This content takes only the model and a variant number. Section 10 uses
                        // the same type with variant 1.
                        val second = `SettingsScreenKt$SettingsScreen$3$1$1$24`(model, 0)
                        LazyListIntervalContent.`item$default`(content, null, ComposableLambdaImpl(1261910363, second, true), 3)
                        val third = `SettingsScreenKt$SettingsScreen$3$1$1$6`(12, thirdState, model)
                        LazyListIntervalContent.`item$default`(content, null, ComposableLambdaImpl(-2081225094, third, true), 3)
                    }
                    10 -> {
                        val first = `SettingsScreenKt$SettingsScreen$3$1$1$24`(model, 1)
                        LazyListIntervalContent.`item$default`(content, null, ComposableLambdaImpl(-146552790, first, true), 3)
                    }
                    else -> throw StartupException()
                }
                return Unit
            }
        }
    }
}
