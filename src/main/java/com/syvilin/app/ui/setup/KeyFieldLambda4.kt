/*
 * Renders one of several small Compose fragments, chosen by classId and built from two untyped
 * captured values, keysDelegate and id. invoke hands the caller's composer and flags straight to a
 * composable lambda that runs Content. Content casts both values to whatever its branch needs, so
 * each classId must be paired with matching argument types, or composition throws
 * ClassCastException. Some branches render Material widgets directly, while others nest lambda
 * classes through rememberComposableLambda with fixed keys.
 */
package com.syvilin.app.ui.setup

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.ui.Modifier
import com.syvilin.app.export.ExportTarget
import com.syvilin.app.ui.home.`ComposableSingletons$HomeScreenKt`
import com.syvilin.app.ui.home.HomeScreen11Lambda2
import com.syvilin.app.ui.home.HomeScreen14Lambda1
import com.syvilin.app.ui.home.HomeViewModel
import com.syvilin.app.ui.meeting.`ComposableSingletons$MeetingTabsKt`
import com.syvilin.app.ui.notes.NoteScreen2Lambda2
import com.syvilin.app.ui.settings.`ComposableSingletons$PrivacySectionsKt`
import com.syvilin.app.ui.settings.SettingsViewModel
import com.syvilin.core.ai.AppSettings
import com.syvilin.core.ai.ProviderId
import com.syvilin.core.ai.SummaryFormat
import com.syvilin.core.calendar.ScheduledRecording.Repeat
import com.syvilin.core.model.Meeting
import com.syvilin.core.people.People.Person
import com.syvilin.core.series.MeetingSeries.SinceLast
import java.time.LocalDate
import java.time.format.TextStyle
import java.util.Locale

class KeyFieldLambda4 private constructor(
    private val classId: Int,
    private val keysDelegate: Any?,
    private val id: Any?,
) : Function2<Composer, Int, Unit> {

    /**
     * The flag is accepted and dropped, so this builds the same object as the primary constructor
     * given the same three values.
     */
    @Suppress("UNUSED_PARAMETER")
    constructor(classId: Int, keysDelegate: Any?, id: Any?, flag: Boolean) : this(classId, keysDelegate, id)

    /**
     * Takes id first and reorders it for the primary constructor, so KeyFieldLambda4(x, 3, s)
     * stores classId 3, keysDelegate s and id x.
     */
    constructor(id: Any?, classId: Int, keysDelegate: Any?) : this(classId, keysDelegate, id)

    /**
     * Built once per instance; invoke calls it through a (Composer, Int) cast, so Content runs
     * inside the caller's composition.
     */
    private val content: @Composable () -> Unit = { Content() }

    // Runs the composable content with the caller's composer.
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Composer, p2: Int) {
        (content as (Composer, Int) -> Unit)(p1, p2)
    }

    @Suppress("UNCHECKED_CAST")
    @Composable
    private fun Content() {
        // Each numbered branch reads its own pairing of casts, and any classId outside 0 to 13
        // wraps keysDelegate as content in MaterialTheme, with id as the colour scheme.
        when (classId) {
            // Hint for a provider's key field: the saved message shows only when the set of
            // providers with stored keys contains id.
            0 -> Text(
                if ((keysDelegate as MutableState<Set<ProviderId>>).value.contains(id as ProviderId)) {
                    "Saved; paste a new one to replace it"
                } else {
                    "Paste your key"
                },
            )
            // id is a formatter applied to keysDelegate, so the label is recomputed on every
            // recomposition.
            1 -> Text((id as (Any?) -> String)(keysDelegate))
            // id is the selected-index state and keysDelegate a further state; both go with the
            // constant 3 to HomeScreen11Lambda2, which builds the bar's items.
            2 -> NavigationBar(
                content = rememberComposableLambda(
                    642215827,
                    true,
                    HomeScreen11Lambda2(id as MutableIntState, 3, keysDelegate as MutableState<*>),
                ) as @Composable RowScope.() -> Unit,
            )
            // The import button appears only while the text state is non-empty; an empty string
            // renders nothing here.
            3 -> if ((keysDelegate as MutableState<String>).value.isNotEmpty()) {
                val model = id as HomeViewModel
                val onClick = { model.onImportClick() }
                IconButton(
                    onClick,
                    content = `ComposableSingletons$HomeScreenKt`.lambda_18 as @Composable () -> Unit,
                )
            }
            4 -> {
                // id is a warning or null: with a warning the line reads "Set up first: ..." in
                // the error colour, otherwise it shows the export target's description.
                val warning = id as String?
                Text(
                    warning?.let { "Set up first: $it" } ?: (keysDelegate as ExportTarget).description,
                    color = if (warning != null) {
                        MaterialTheme.colorScheme.error
                    } else {
                        MaterialTheme.colorScheme.onSurfaceVariant
                    },
                )
            }
            // The first button calls id and the second calls keysDelegate, each with its fixed
            // label from MeetingTabs.
            5 -> Row {
                TextButton(
                    id as () -> Unit,
                    content = `ComposableSingletons$MeetingTabsKt`.lambda_46 as @Composable RowScope.() -> Unit,
                )
                TextButton(
                    keysDelegate as () -> Unit,
                    content = `ComposableSingletons$MeetingTabsKt`.lambda_47 as @Composable RowScope.() -> Unit,
                )
            }
            6 -> {
                // The format is guessed from the meeting and the list in keysDelegate, and its
                // label fills "Auto (...)".
                val format: SummaryFormat = guess(id as Meeting, keysDelegate as List<*>)
                Text("Auto (${format.label})")
            }
            7 -> SinceLastCard(id as SinceLast, keysDelegate as (Long) -> Unit)
            8 -> {
                val state = keysDelegate as MutableState<Any?>
                // Dismissing clears the shared state to null, which is the caller's signal to hide
                // the card.
                AgendaCard(id as Meeting, onDismiss = {
                    state.value = null
                })
            }
            // A null person falls back to the string in keysDelegate.
            9 -> Text((id as Person?)?.name ?: keysDelegate as String)
            10 -> TopAppBar(
                title = rememberComposableLambda(
                    2117400258,
                    true,
                    HomeScreen14Lambda1(keysDelegate as MutableState<*>, 14),
                ) as @Composable () -> Unit,
                navigationIcon = rememberComposableLambda(
                    1286746624,
                    true,
                    NoteScreen2Lambda2(id as () -> Unit, 12),
                ) as @Composable () -> Unit,
            )
            11 -> {
                val repeat = id as Repeat
                Text(
                    // Repeat entries at ordinals 3 and 4 get their own labels
                    when (repeat.ordinal) {
                        // With a date state on a Wednesday and an English default locale this
                        // reads "Every Wednesday"; the day name follows Locale.getDefault().
                        3 -> "Every ${(keysDelegate as MutableState<LocalDate>).value.dayOfWeek.getDisplayName(TextStyle.FULL, Locale.getDefault())}"
                        4 -> "Choose days"
                        else -> repeat.label
                    },
                )
            }
            12 -> {
                Text(
                    "With your name, each meeting's notes get a \"For you\" part: what you were " +
                        "asked, what you promised and questions still waiting on you. Add other names " +
                        "people call you after a comma.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
                val state = keysDelegate as MutableState<String>
                val model = id as SettingsViewModel
                OutlinedTextField(
                    state.value,
                    {
                        // Local state is set first so the field shows the typed text at once; the
                        // view model then stores the names on every keystroke, commas included.
                        state.value = it
                        model.setUserNames(it)
                    },
                    modifier = Modifier.fillMaxWidth(),
                    label = `ComposableSingletons$PrivacySectionsKt`.lambda_1 as @Composable () -> Unit,
                    placeholder = `ComposableSingletons$PrivacySectionsKt`.lambda_2 as @Composable () -> Unit,
                    singleLine = true,
                )
            }
            // Shows the chat model from the settings' config for provider id, passing null as the
            // second argument.
            13 -> Text((keysDelegate as AppSettings).configFor(id as ProviderId, null).chatModel)
            else -> MaterialTheme(
                colorScheme = id as ColorScheme,
                content = keysDelegate as @Composable () -> Unit,
            )
        }
    }
}
