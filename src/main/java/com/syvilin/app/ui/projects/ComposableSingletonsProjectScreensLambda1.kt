/*
 * Renders one fixed label or icon for the project screens, chosen by the integer classId that each
 * shared companion instance carries. A caller picks an instance such as name or edit and calls
 * Content(), which maps the id to a Text or Icon through a single when. Ids 0 through 10 each have
 * their own branch, while 11, and any other id, reach the Edit icon.
 */
package com.syvilin.app.ui.projects

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.outlined.Folder
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * classId is fixed at construction, and the companion object builds the only twelve instances
 * shown, with ids 0 to 11.
 */
class ComposableSingletonsProjectScreensLambda1(
    private val classId: Int,
) {
    @Composable
    fun Content() {
      when(classId) {
        0 ->{
                    Text("Projects")
                }
        1 ->{
                    Text("Name")
                }
        2 ->{
                    Text("Title words (optional)")
                }
        3 ->{
                    Text("Apollo, launch sync")
                }
        4 ->{
                    Text("Meetings with one of these in the title join by themselves. Separate with commas.")
                }
        5 ->{
                    Text("About (optional)")
                }
        // Same icon and description as branch 10, so back and returnBack look and read alike.
        6 ->{
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = "Back",
                    )
                }
        7 ->{
                    Text("New project")
                }
        // A null contentDescription means accessibility services do not announce this icon, unlike
        // the Back and Edit icons.
        8 ->{
                    Icon(imageVector = Icons.Filled.Add, contentDescription = null)
                }
        9 ->{
                    // The tint takes the primary color of the current MaterialTheme rather than
                    // the default icon color.
                    Icon(
                        imageVector = Icons.Outlined.Folder,
                        contentDescription = null,
                        tint = MaterialTheme.colorScheme.primary,
                    )
                }
        10 ->{
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = "Back",
                    )
                }
        else ->{
                    Icon(
                        imageVector = Icons.Filled.Edit,
                        contentDescription = "Edit project",
                    )
                }
      }
    }
    /**
     * Each val builds its instance once, when the companion is first loaded, and every caller then
     * shares that instance.
     */
    companion object {
        @JvmStatic val projects = ComposableSingletonsProjectScreensLambda1(0)
        @JvmStatic val name = ComposableSingletonsProjectScreensLambda1(1)
        @JvmStatic val titleWords = ComposableSingletonsProjectScreensLambda1(2)
        @JvmStatic val apollo = ComposableSingletonsProjectScreensLambda1(3)
        @JvmStatic val meetingsHint = ComposableSingletonsProjectScreensLambda1(4)
        @JvmStatic val about = ComposableSingletonsProjectScreensLambda1(5)
        @JvmStatic val back = ComposableSingletonsProjectScreensLambda1(6)
        @JvmStatic val newProject = ComposableSingletonsProjectScreensLambda1(7)
        @JvmStatic val add = ComposableSingletonsProjectScreensLambda1(8)
        @JvmStatic val folder = ComposableSingletonsProjectScreensLambda1(9)
        @JvmStatic val returnBack = ComposableSingletonsProjectScreensLambda1(10)
        @JvmStatic val edit = ComposableSingletonsProjectScreensLambda1(11)
    }
}
