/*
 * Renders one small item of the settings screen, either an icon or a fixed text label, chosen by
 * the integer passed at construction. The constructor is private, so the companion's thirteen
 * shared instances, ids 0 to 12, are the only ones, and each is built once when the companion is
 * first loaded. When Compose calls invoke with a composer and change flags, the chosen branch
 * either emits its content or, if the flags report no change and the composer is skipping, jumps
 * to the group's end so the stored output is kept. Ids 0, 10 and 12 draw icons and the other ten
 * draw labels.
 */
package com.syvilin.app.ui.settings

import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.ui.unit.getDelete
import androidx.core.os.getSearch
import androidx.core.util.Preconditions

// One class backs several composable lambdas; classId selects which one runs.
class ComposableSingletonsSettingsScreenKtLambda3 private constructor(
    private val classId: Int,
) : Function2<Composer, Int, Unit> {
    /**
     * Every branch repeats the same skip test on changed, and only its low two bits are read:
     * changed = 2 or 6 both give 2 and can skip, while 0, 1 or 3 redraw whatever composer.skipping
     * says.
     */
    override fun invoke(composer: Composer, changed: Int) {
        // classId is a private val set once, so a given instance takes the same branch on every
        // call.
        when (classId) {
            0 -> {
                // Skipping needs both conditions, low bits equal to 2 and composer.skipping true;
                // if either fails, the icon is emitted again.
                if ((changed and 3) != 2 || !composer.skipping) {
                    // Icon gets a fixed $changed of 48 that does not depend on the incoming
                    // changed, and the null contentDescription leaves this icon without a label
                    // for accessibility services.
                    Icon(
                        getSearch(),
                        contentDescription = null,
                        composer = composer,
                        `$changed` = 48,
                    )
                } else {
                    // On the skip path, skipToGroupEnd moves the composer past this group's stored
                    // content; without it, the composer's position would be out of step with the
                    // recorded group.
                    composer.skipToGroupEnd()
                }
            }
            1 -> {
                if ((changed and 3) != 2 || !composer.skipping) {
                    // Every label branch passes Text a fixed $changed of 6 rather than the
                    // incoming changed value.
                    Text(
                        "Transcription model",
                        composer = composer,
                        `$changed` = 6,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
            2 -> {
                if ((changed and 3) != 2 || !composer.skipping) {
                    Text(
                        "Voice ID (reading aloud & briefings)",
                        composer = composer,
                        `$changed` = 6,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
            // Branches 3 and 5 show literal values instead of descriptions; each only calls Text,
            // so editing the string changes what is displayed and nothing else.
            3 -> {
                if ((changed and 3) != 2 || !composer.skipping) {
                    Text(
                        "JBFqnCBsd6RMkjVDRZzb",
                        composer = composer,
                        `$changed` = 6,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
            4 -> {
                if ((changed and 3) != 2 || !composer.skipping) {
                    Text(
                        "Text-to-speech model",
                        composer = composer,
                        `$changed` = 6,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
            5 -> {
                if ((changed and 3) != 2 || !composer.skipping) {
                    Text(
                        "eleven_multilingual_v2",
                        composer = composer,
                        `$changed` = 6,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
            6 -> {
                if ((changed and 3) != 2 || !composer.skipping) {
                    Text(
                        "Spoken language code (blank = auto-detect)",
                        composer = composer,
                        `$changed` = 6,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
            7 -> {
                if ((changed and 3) != 2 || !composer.skipping) {
                    Text("e.g. en, de, hi", composer = composer, `$changed` = 6)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            8 -> {
                if ((changed and 3) != 2 || !composer.skipping) {
                    Text(
                        "Language for AI notes (blank = same as meeting)",
                        composer = composer,
                        `$changed` = 6,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
            9 -> {
                if ((changed and 3) != 2 || !composer.skipping) {
                    Text("e.g. English", composer = composer, `$changed` = 6)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            10 -> {
                if ((changed and 3) != 2 || !composer.skipping) {
                    // Branch 10 follows branch 0's pattern with a different image: a null
                    // description and the same fixed flag of 48.
                    Icon(
                        Preconditions.getKeyboardArrowRight(),
                        contentDescription = null,
                        composer = composer,
                        `$changed` = 48,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
            11 -> {
                if ((changed and 3) != 2 || !composer.skipping) {
                    Text(
                        "Model",
                        composer = composer,
                        `$changed` = 6,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
            else -> {
                if ((changed and 3) != 2 || !composer.skipping) {
                    // Only INSTANCE_12 (id 12) reaches this branch, and it is the one icon given a
                    // contentDescription, so accessibility services can announce it, unlike ids 0
                    // and 10.
                    Icon(
                        getDelete(),
                        contentDescription = "Delete speaker models",
                        composer = composer,
                        `$changed` = 48,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
        }
    }

    /**
     * Declaration order differs from id order, since INSTANCE (id 0) sits between INSTANCE_5 and
     * INSTANCE_6, yet each numbered name's suffix equals its id.
     */
    public companion object {
        public val INSTANCE_1: ComposableSingletonsSettingsScreenKtLambda3 =
            ComposableSingletonsSettingsScreenKtLambda3(1)

        public val INSTANCE_2: ComposableSingletonsSettingsScreenKtLambda3 =
            ComposableSingletonsSettingsScreenKtLambda3(2)

        public val INSTANCE_3: ComposableSingletonsSettingsScreenKtLambda3 =
            ComposableSingletonsSettingsScreenKtLambda3(3)

        public val INSTANCE_4: ComposableSingletonsSettingsScreenKtLambda3 =
            ComposableSingletonsSettingsScreenKtLambda3(4)

        public val INSTANCE_5: ComposableSingletonsSettingsScreenKtLambda3 =
            ComposableSingletonsSettingsScreenKtLambda3(5)

        public val INSTANCE: ComposableSingletonsSettingsScreenKtLambda3 =
            ComposableSingletonsSettingsScreenKtLambda3(0)

        public val INSTANCE_6: ComposableSingletonsSettingsScreenKtLambda3 =
            ComposableSingletonsSettingsScreenKtLambda3(6)

        public val INSTANCE_7: ComposableSingletonsSettingsScreenKtLambda3 =
            ComposableSingletonsSettingsScreenKtLambda3(7)

        public val INSTANCE_8: ComposableSingletonsSettingsScreenKtLambda3 =
            ComposableSingletonsSettingsScreenKtLambda3(8)

        public val INSTANCE_9: ComposableSingletonsSettingsScreenKtLambda3 =
            ComposableSingletonsSettingsScreenKtLambda3(9)

        public val INSTANCE_10: ComposableSingletonsSettingsScreenKtLambda3 =
            ComposableSingletonsSettingsScreenKtLambda3(10)

        public val INSTANCE_11: ComposableSingletonsSettingsScreenKtLambda3 =
            ComposableSingletonsSettingsScreenKtLambda3(11)

        /**
         * Any id above 11 falls to the else branch, so adding an id without a matching when branch
         * would also draw the delete icon.
         */
        public val INSTANCE_12: ComposableSingletonsSettingsScreenKtLambda3 =
            ComposableSingletonsSettingsScreenKtLambda3(12)
    }
}
