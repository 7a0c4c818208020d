/*
 * Registers each of the app's screen destinations on a NavGraphBuilder and connects each screen's
 * callbacks to NavHostController calls. For every route, the builder lambda reads typed arguments
 * from the back stack entry and builds callback lambdas remembered against the controller. It then
 * passes both to the screen composable. The route strings the callbacks build must match the
 * patterns registered here, including the optional query arguments, which default to null or 0
 * when a link leaves them out. The two launch flags are read only by the home destination, where
 * they choose the initial tab.
 */
package com.syvilin.app.ui

import android.net.Uri
import androidx.compose.runtime.remember
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.syvilin.app.ui.ask.AskAllScreen
import com.syvilin.app.ui.home.HomeScreen
import com.syvilin.app.ui.meeting.MeetingScreen
import com.syvilin.app.ui.notes.NoteScreen
import com.syvilin.app.ui.people.PersonScreen
import com.syvilin.app.ui.projects.ProjectScreen
import com.syvilin.app.ui.projects.ProjectsScreen
import com.syvilin.app.ui.recap.RecapScreen
import com.syvilin.app.ui.recording.RecordingScreen
import com.syvilin.app.ui.schedule.ScheduleEditScreen
import com.syvilin.app.ui.settings.SettingsPage
import com.syvilin.app.ui.settings.SettingsScreen
import com.syvilin.app.ui.setup.SetupScreen
import com.syvilin.core.model.AskSource

/**
 * The app's route table. Each destination reads its arguments from the back stack entry and wires
 * the screen's callbacks to navigation.
 */
internal class AppNavGraph(
    private val controller: NavHostController,
    private val openTasks: Boolean,
    private val openSchedule: Boolean,
) : (NavGraphBuilder) -> Unit {
    override fun invoke(builder: NavGraphBuilder) {
        builder.composable("home") {
            // The local copy of the controller property is the remember key. Each callback below
            // is therefore created once, kept across recompositions, and rebuilt only if a
            // different controller instance arrives.
            val controller = controller
            val onMeetingOpen: (String) -> Unit = remember(controller) {
                { id: String -> controller.navigate(Routes.meeting(id)) }
            }
            val onNoteOpen: (String) -> Unit = remember(controller) {
                { id: String -> controller.navigate("note/$id") }
            }
            // launchSingleTop keeps a second recording entry from being pushed when recording is
            // already at the top of the stack.
            val onRecord: () -> Unit = remember(controller) {
                { controller.navigate("recording") { launchSingleTop = true } }
            }
            val onSettingsOpen: () -> Unit = remember(controller) {
                { controller.navigate("settings") }
            }
            // Segment links open the meeting route with tab 1 and the segment id. This is the same
            // tab the ask-all destination uses when a cited source has a segment.
            val onSegmentOpen: (String, String) -> Unit = remember(controller) {
                { meetingId: String, segmentId: String ->
                    controller.navigate(Routes.meeting(meetingId, 1, segmentId))
                }
            }
            // With no query, the bare "ask-all" route is used and the destination receives q as
            // null. A query is encoded first, so "a b" becomes "ask-all?q=a%20b".
            val onAskAll: (String?) -> Unit = remember(controller) {
                { q: String? ->
                    controller.navigate("ask-all" + (q?.let { "?q=${Uri.encode(it)}" } ?: ""))
                }
            }
            // The name is encoded because it becomes a path segment; a name containing "/" would
            // otherwise split the route and fail to match "person/{name}".
            val onPersonOpen: (String) -> Unit = remember(controller) {
                { name: String -> controller.navigate("person/${Uri.encode(name)}") }
            }
            val onRecapOpen: () -> Unit = remember(controller) {
                { controller.navigate("recap") }
            }
            val onProjectsOpen: () -> Unit = remember(controller) {
                { controller.navigate("projects") }
            }
            // A null id navigates to the bare "schedule/edit" route, and the edit destination then
            // receives id as null.
            val onScheduleEdit: (String?) -> Unit = remember(controller) {
                { id: String? ->
                    controller.navigate("schedule/edit" + (id?.let { "?id=${Uri.encode(it)}" } ?: ""))
                }
            }
            // The enum name is sent as text, and the settings destination turns it back into an
            // entry by comparing names.
            val onSettingsPage: (SettingsPage) -> Unit = remember(controller) {
                { page: SettingsPage -> controller.navigate("settings?page=${page.name}") }
            }
            val onSetup: () -> Unit = remember(controller) {
                { controller.navigate("setup") { launchSingleTop = true } }
            }
            // Initial tab index requested by the launch
            val openTab = if (openTasks) 2 else if (openSchedule) 4 else 0
            // HomeScreen takes these positionally, so this order must match its parameter list.
            HomeScreen(
                onMeetingOpen,
                onNoteOpen,
                onRecord,
                onSettingsOpen,
                onSegmentOpen,
                onAskAll,
                onPersonOpen,
                onRecapOpen,
                onProjectsOpen,
                onScheduleEdit,
                onSettingsPage,
                onSetup,
                openTab,
            )
        }
        builder.composable("setup") {
            val controller = controller
            val navController: () -> Unit = remember(controller) {
                {
                    // Pops every entry above home and leaves home in place, so finishing setup
                    // returns home however deep the stack was.
                    controller.popBackStack("home", inclusive = false)
                }
            }
            SetupScreen(navController)
        }
        // The id is optional and nullable, so plain "schedule/edit" also matches this destination.
        builder.composable(
            "schedule/edit?id={id}",
            listOf(navArgument("id") { type = NavType.StringType; nullable = true; defaultValue = null }),
        ) { entry ->
            val id = entry.arguments?.getString("id")
            val controller = controller
            val navController: () -> Unit = remember(controller) {
                {
                    // Pops only the top entry, returning to whichever screen navigated here.
                    controller.popBackStack()
                }
            }
            ScheduleEditScreen(id, navController)
        }
        builder.composable("projects") {
            val controller = controller
            val navController: () -> Unit = remember(controller) {
                {
                    controller.popBackStack()
                }
            }
            val onProjectOpen: (String) -> Unit = remember(controller) {
                { id: String -> controller.navigate("project/${Uri.encode(id)}") }
            }
            ProjectsScreen(navController, onProjectOpen)
        }
        // The id here is a required path argument; its empty-string fallback below applies only
        // when the entry has no arguments bundle at all.
        builder.composable(
            "project/{id}",
            listOf(navArgument("id") { type = NavType.StringType }),
        ) { entry ->
            val id = entry.arguments?.getString("id") ?: ""
            val controller = controller
            val navController: () -> Unit = remember(controller) {
                {
                    controller.popBackStack()
                }
            }
            val onMeetingOpen: (String) -> Unit = remember(controller) {
                { meetingId: String -> controller.navigate(Routes.meeting(meetingId)) }
            }
            val onPersonOpen: (String) -> Unit = remember(controller) {
                { name: String -> controller.navigate("person/${Uri.encode(name)}") }
            }
            // Opens ask-all without a query, so the ask-all screen receives q as null.
            val onAskAll: () -> Unit = remember(controller) {
                { controller.navigate("ask-all") }
            }
            ProjectScreen(id, navController, onMeetingOpen, onPersonOpen, onAskAll)
        }
        builder.composable("recap") {
            val controller = controller
            val navController: () -> Unit = remember(controller) {
                {
                    controller.popBackStack()
                }
            }
            val onMeetingOpen: (String) -> Unit = remember(controller) {
                { id: String -> controller.navigate(Routes.meeting(id)) }
            }
            RecapScreen(navController, onMeetingOpen)
        }
        // The encoded name pushed by the person callbacks arrives here decoded, as a plain string
        // argument.
        builder.composable(
            "person/{name}",
            listOf(navArgument("name") { type = NavType.StringType }),
        ) { entry ->
            val name = entry.arguments?.getString("name") ?: ""
            val controller = controller
            val navController: () -> Unit = remember(controller) {
                {
                    controller.popBackStack()
                }
            }
            val onMeetingOpen: (String) -> Unit = remember(controller) {
                { id: String -> controller.navigate(Routes.meeting(id)) }
            }
            // Unlike the home callback, this one always sends a query. For example, "q x" is
            // pushed as "ask-all?q=q%20x".
            val onAskAll: (String) -> Unit = remember(controller) {
                { q: String -> controller.navigate("ask-all?q=${Uri.encode(q)}") }
            }
            PersonScreen(name, navController, onMeetingOpen, onAskAll)
        }
        // The query is optional and nullable, so bare "ask-all" matches this destination with q
        // null.
        builder.composable(
            "ask-all?q={q}",
            listOf(navArgument("q") { type = NavType.StringType; nullable = true; defaultValue = null }),
        ) { entry ->
            val q = entry.arguments?.getString("q")
            val controller = controller
            val navController: () -> Unit = remember(controller) {
                {
                    controller.popBackStack()
                }
            }
            // Opens the cited meeting; on the transcript tab at the segment when one is given
            val onSourceOpen: (AskSource) -> Unit = remember(controller) {
                { source: AskSource ->
                    val segmentId = source.segmentId
                    // A source with segment "s1" gives tab 1; a source without a segment gives tab
                    // 0 and leaves out the seg argument.
                    val tab = if (segmentId != null) 1 else 0
                    // For meeting "m1" and segment "s 2", this pushes
                    // "meeting/m1?tab=1&seg=s%202"; without a segment, it pushes
                    // "meeting/m1?tab=0".
                    controller.navigate(
                        "meeting/${source.meetingId}?tab=$tab" +
                            (segmentId?.let { "&seg=${Uri.encode(it)}" } ?: "")
                    )
                }
            }
            val onSettingsPage: (SettingsPage) -> Unit = remember(controller) {
                { page: SettingsPage -> controller.navigate("settings?page=${page.name}") }
            }
            AskAllScreen(q, navController, onSourceOpen, onSettingsPage)
        }
        builder.composable("recording") {
            val controller = controller
            val navController: () -> Unit = remember(controller) {
                {
                    controller.popBackStack()
                }
            }
            // Opens the meeting on tab 2 and leaves the recording entry on the back stack
            // underneath it.
            val onMeetingTabOpen: (String) -> Unit = remember(controller) {
                { meetingId: String -> controller.navigate(Routes.meeting(meetingId, 2)) }
            }
            val onMeetingOpen: (String) -> Unit = remember(controller) {
                { meetingId: String ->
                    controller.navigate(Routes.meeting(meetingId)) {
                        // Removes the recording entry and anything above it before pushing the
                        // meeting, so Back from the meeting does not return to the finished
                        // recording screen.
                        popUpTo("recording") { inclusive = true }
                    }
                }
            }
            RecordingScreen(navController, onMeetingTabOpen, onMeetingOpen)
        }
        // The page is optional, which is why the bare "settings" route used by the other callbacks
        // matches here with page null.
        builder.composable(
            "settings?page={page}",
            listOf(navArgument("page") { type = NavType.StringType; nullable = true; defaultValue = null }),
        ) { entry ->
            // Unknown page names fall back to no page
            val page = entry.arguments?.getString("page")?.let { name ->
                SettingsPage.entries.firstOrNull { it.name == name }
            }
            val controller = controller
            val navController: () -> Unit = remember(controller) {
                {
                    controller.popBackStack()
                }
            }
            // A page name that matches no entry arrives as null, so the screen opens without a
            // specific page.
            SettingsScreen(navController, page)
        }
        // Only id is a path argument. A link that leaves out tab and seg opens tab 0 with no
        // segment.
        builder.composable(
            "meeting/{id}?tab={tab}&seg={seg}",
            listOf(
                navArgument("id") { type = NavType.StringType },
                navArgument("tab") { type = NavType.IntType; defaultValue = 0 },
                navArgument("seg") { type = NavType.StringType; nullable = true; defaultValue = null },
            ),
        ) { entry ->
            val id = entry.arguments?.getString("id") ?: ""
            // Both a missing key and a missing bundle give 0 here, matching the declared default
            // for tab.
            val tab = entry.arguments?.getInt("tab") ?: 0
            // The segment id is null unless the link carried seg, as the ask-all source links and
            // home segment links do.
            val segmentId = entry.arguments?.getString("seg")
            val controller = controller
            val navController: () -> Unit = remember(controller) {
                {
                    controller.popBackStack()
                }
            }
            val onNoteOpen: (String) -> Unit = remember(controller) {
                { noteId: String -> controller.navigate("note/$noteId") }
            }
            val onSettingsOpen: () -> Unit = remember(controller) {
                { controller.navigate("settings") }
            }
            val onSettingsPage: (SettingsPage) -> Unit = remember(controller) {
                { page: SettingsPage -> controller.navigate("settings?page=${page.name}") }
            }
            // Opening a meeting from a meeting pushes a new entry on top of the current one
            // instead of replacing it.
            val onMeetingOpen: (String) -> Unit = remember(controller) {
                { meetingId: String -> controller.navigate(Routes.meeting(meetingId)) }
            }
            // Project ids are encoded here as they are on the projects list, so both links match
            // "project/{id}".
            val onProjectOpen: (String) -> Unit = remember(controller) {
                { projectId: String -> controller.navigate("project/${Uri.encode(projectId)}") }
            }
            MeetingScreen(
                id,
                tab,
                segmentId,
                navController,
                onNoteOpen,
                onSettingsOpen,
                onSettingsPage,
                onMeetingOpen,
                onProjectOpen,
            )
        }
        builder.composable(
            "note/{id}",
            listOf(navArgument("id") { type = NavType.StringType }),
        ) { entry ->
            val noteId = entry.arguments?.getString("id") ?: ""
            // The note id is read from the path, which the note callbacks fill without encoding.
            val controller = controller
            val navController: () -> Unit = remember(controller) {
                {
                    controller.popBackStack()
                }
            }
            NoteScreen(noteId, navController)
        }
    }
}
