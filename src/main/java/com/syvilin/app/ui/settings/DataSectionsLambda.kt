/*
 * Supplies the label content for buttons in the data settings screens as shared function objects
 * that a row-scoped slot can call with a Composer. Each instance holds one integer that picks its
 * label. invoke either skips recomposition or builds the matching composable and runs it with the
 * same Composer. The companion holds one prebuilt instance per id from 0 to 29, so callers reuse a
 * fixed object rather than creating a new lambda on each composition.
 */
package com.syvilin.app.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * classId is fixed at construction and is the only state, so two instances with the same id render
 * the same content. Several ids share a label: 4, 8, 12, 14 and 25 all show "Cancel", and 13, 24,
 * 26 and 28 all show "Save".
 */
internal class DataSectionsLambda(
    private val classId: Int,
) : (RowScope, Composer, Int) -> Unit {
    /**
     * Takes the row scope, the active Composer and an integer of change flags. The unchecked cast
     * at the end lets the chosen composable be called directly with the Composer and a flags value
     * of 0.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(
        p0: RowScope,
        p1: Composer,
        p2: Int,
    ) {
        // Nothing changed since the last composition: keep the previous content.
        if ((p2 and 0x11) == 16 && p1.skipping) {
            // Skipping happens only when, in p2, the bit worth 16 is set and the bit worth 1 is
            // clear. With p2 = 16, 16 and 0x11 is 16, so if the Composer reports skipping, the
            // group ends here and nothing is emitted. With p2 = 17 the masked value is 17, so the
            // content is always rebuilt.
            p1.skipToGroupEnd()
            return
        }
        // The when picks one label by classId. Any id without its own branch, including negatives
        // and anything above 28, falls to the else branch and shows "Test", the same text as id
        // 27.
        val content: @Composable () -> Unit =
            when (classId) {
                0 ->
                    ({
                        Text("Delete")
                    })
                1 ->
                    ({
                        // Back up now.
                        Text("Back up now")
                    })
                2 ->
                    ({ Text("Don't record") })
                3 ->
                    ({
                        Text("Record it")
                    })
                4 ->
                    ({ Text("Cancel") })
                5 ->
                    ({ Text("Back up") })
                6 ->
                    ({ Text("Restore") })
                7 ->
                    ({ Text("OK") })
                8 ->
                    ({ Text("Cancel") })
                9 ->
                    ({
                        // The icon has no content description, and the text that follows gets 8 dp
                        // of start padding. Because the content runs in the caller's row, the two
                        // sit side by side with a gap. Ids 9 and 10 differ only in their text.
                        Icon(imageVector = Icons.Default.Add, contentDescription = null)
                        // Add a new format.
                        Text(text = "New format", modifier = Modifier.padding(start = 8.dp))
                    })
                10 ->
                    ({
                        Icon(imageVector = Icons.Default.Add, contentDescription = null)
                        // Add a section
                        Text(text = "Add section", modifier = Modifier.padding(start = 8.dp))
                    })
                11 ->
                    ({
                        // Delete
                        Text("Delete")
                    })
                12 ->
                    ({
                        // Cancel
                        Text("Cancel")
                    })
                13 ->
                    ({
                        // Save
                        Text("Save")
                    })
                14 ->
                    ({
                        // Cancel
                        Text("Cancel")
                    })
                15 ->
                    ({
                        // Choose a folder
                        Text("Choose a folder")
                    })
                16 ->
                    ({
                        // Sync now
                        Text("Sync now")
                    })
                17 ->
                    ({
                        // Change
                        Text("Change")
                    })
                18 ->
                    ({
                        // Stop
                        Text("Stop")
                    })
                19 ->
                    ({
                        // Sync now
                        Text("Sync now")
                    })
                20 ->
                    ({
                        // Clear the log
                        Text("Clear the log")
                    })
                21 ->
                    ({
                        // Send report
                        Text("Send report")
                    })
                22 ->
                    ({
                        // Save report
                        Text("Save report")
                    })
                23 ->
                    ({
                        // Clear usage history
                        Text("Clear usage history")
                    })
                24 ->
                    ({ Text("Save") })
                25 ->
                    ({ Text("Cancel") })
                26 ->
                    ({
                        // Save
                        Text("Save")
                    })
                27 ->
                    ({
                        // Test
                        Text("Test")
                    })
                28 ->
                    ({
                        // Save
                        Text("Save")
                    })
                else ->
                    ({
                        // Test
                        Text("Test")
                    })
            }
        (content as (Composer, Int) -> Unit).invoke(p1, 0)
    }

    /**
     * Shared instances, one per id: lambdaN is built with id N, and each is created once when the
     * companion is first used.
     */
    companion object {
        val lambda0 = DataSectionsLambda(0)

        val lambda1 = DataSectionsLambda(1)

        val lambda2 = DataSectionsLambda(2)

        val lambda3 = DataSectionsLambda(3)

        val lambda4 = DataSectionsLambda(4)

        val lambda5 = DataSectionsLambda(5)

        val lambda6 = DataSectionsLambda(6)

        val lambda7 = DataSectionsLambda(7)

        val lambda8 = DataSectionsLambda(8)

        val lambda9 = DataSectionsLambda(9)

        val lambda10 = DataSectionsLambda(10)

        val lambda11 = DataSectionsLambda(11)

        val lambda12 = DataSectionsLambda(12)

        val lambda13 = DataSectionsLambda(13)

        val lambda14 = DataSectionsLambda(14)

        val lambda15 = DataSectionsLambda(15)

        val lambda16 = DataSectionsLambda(16)

        val lambda17 = DataSectionsLambda(17)

        val lambda18 = DataSectionsLambda(18)

        val lambda19 = DataSectionsLambda(19)

        val lambda20 = DataSectionsLambda(20)

        val lambda21 = DataSectionsLambda(21)

        val lambda22 = DataSectionsLambda(22)

        val lambda23 = DataSectionsLambda(23)

        val lambda24 = DataSectionsLambda(24)

        val lambda25 = DataSectionsLambda(25)

        val lambda26 = DataSectionsLambda(26)

        val lambda27 = DataSectionsLambda(27)

        val lambda28 = DataSectionsLambda(28)

        /**
         * Id 29 has no branch of its own, so this instance renders through else as "Test".
         */
        val lambda29 = DataSectionsLambda(29)
    }
}
