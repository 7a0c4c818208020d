/*
 * Maps an integer chosen at construction to one fixed piece of settings-screen content: either a
 * Text with a constant string or an Icon with a vector and an accessibility description. The
 * companion holds one shared object per id from 0 to 29. The Compose runtime calls invoke with the
 * current composer and a change-flags integer. invoke switches on classId, and each branch first
 * checks whether the composer may skip: if so it calls skipToGroupEnd, otherwise it emits its
 * single element. No branch reads p2 beyond that check, so the drawn content depends only on
 * classId.
 */
package com.syvilin.app.ui.settings

import android.net.Uri
import androidx.compose.material3.Icon
import androidx.compose.runtime.MutableState
import com.syvilin.app.backup.BackupManager
import androidx.compose.material3.Text
import androidx.compose.runtime.ComposerImpl
import androidx.compose.ui.unit.delete
import androidx.core.os.arrowBack
import androidx.core.os.close
import androidx.core.os.download

// One class backs several composable lambdas; classId selects which one is drawn.
class DataSectionsLambda7(private val classId: Int) : Function2<ComposerImpl, Int, Unit> {
    /**
     * One preallocated object per branch; each name's number equals the classId passed in, and the
     * unsuffixed instance stands for 0. The objects hold only the immutable classId, so one of
     * them can back every composable lambda that needs that content without a new allocation per
     * use.
     */
    companion object {
        val instance = DataSectionsLambda7(0)
        val instance1 = DataSectionsLambda7(1)
        val instance2 = DataSectionsLambda7(2)
        val instance3 = DataSectionsLambda7(3)
        val instance4 = DataSectionsLambda7(4)
        val instance5 = DataSectionsLambda7(5)
        val instance6 = DataSectionsLambda7(6)
        val instance7 = DataSectionsLambda7(7)
        val instance8 = DataSectionsLambda7(8)
        val instance9 = DataSectionsLambda7(9)
        val instance10 = DataSectionsLambda7(10)
        val instance11 = DataSectionsLambda7(11)
        val instance12 = DataSectionsLambda7(12)
        val instance13 = DataSectionsLambda7(13)
        val instance14 = DataSectionsLambda7(14)
        val instance15 = DataSectionsLambda7(15)
        val instance16 = DataSectionsLambda7(16)
        val instance17 = DataSectionsLambda7(17)
        val instance18 = DataSectionsLambda7(18)
        val instance19 = DataSectionsLambda7(19)
        val instance20 = DataSectionsLambda7(20)
        val instance21 = DataSectionsLambda7(21)
        val instance22 = DataSectionsLambda7(22)
        val instance23 = DataSectionsLambda7(23)
        val instance24 = DataSectionsLambda7(24)
        val instance25 = DataSectionsLambda7(25)
        val instance26 = DataSectionsLambda7(26)
        val instance27 = DataSectionsLambda7(27)
        val instance28 = DataSectionsLambda7(28)
        /**
         * instance29 is the only preallocated object that lands in the final else branch, since
         * ids 0 to 28 all have branches of their own.
         */
        val instance29 = DataSectionsLambda7(29)
    }
    /**
     * Called by the Compose runtime with the active composer and its change flags; it returns
     * nothing and only emits one node into p1 or skips. Every branch uses the same guard. With p2
     * = 2 and p1.skipping true, (2 and 3) equals 2 and skipping holds, so the branch skips. With
     * p2 = 3, (3 and 3) is 3, which differs from 2, so it draws even while the composer is
     * skipping. With p2 = 2 but skipping false, it draws as well.
     */
    override fun invoke(p1: ComposerImpl, p2: Int) {
        // Ids 0 through 28 match their branches exactly. Any other value, not only 29, falls to
        // the final branch, so an out-of-range classId still draws that last text rather than
        // failing.
        when (classId) {
            // Id 0 is a password-length hint. It is the only Text branch whose first trailing
            // integer is 0 instead of 6, so check this before copying the argument list between
            // branches.
            0 -> {
                if (((p2 and 3) != 2) || !p1.skipping) {
                    // Every Text branch passes the same long run of nulls, zeros and trailing
                    // integers, so the branches differ only in their string and, here, that first
                    // trailing integer.
                    Text(
                        "At least 8 characters",
                        null,
                        0L,
                        0L,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        null,
                        p1,
                        0,
                        0,
                        131070
                    )
                } else {
                    // Taken only when the guard allows skipping: the composer moves to the end of
                    // the current group, so the output from the earlier pass stays in place
                    // instead of being emitted again.
                    p1.skipToGroupEnd()
                }
            }

            // Id 1 is the text for a second password entry; together with ids 0, 2 and 3 it forms
            // the four password-related strings in this class.
            1 -> {
                if (((p2 and 3) != 2) || !p1.skipping) {
                    Text(
                        "Password again",
                        null,
                        0L,
                        0L,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        null,
                        p1,
                        6,
                        0,
                        131070
                    )
                } else {
                    p1.skipToGroupEnd()
                }
            }

            // Id 2 is the text for the first password entry and is the counterpart of id 1.
            2 -> {
                if (((p2 and 3) != 2) || !p1.skipping) {
                    Text(
                        "Password",
                        null,
                        0L,
                        0L,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        null,
                        p1,
                        6,
                        0,
                        131070
                    )
                } else {
                    p1.skipToGroupEnd()
                }
            }

            // Id 3 is a message for two entries that differ. invoke compares nothing itself, so
            // whether this message appears depends entirely on whoever invokes this object.
            3 -> {
                if (((p2 and 3) != 2) || !p1.skipping) {
                    Text(
                        "The passwords don't match",
                        null,
                        0L,
                        0L,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        null,
                        p1,
                        6,
                        0,
                        131070
                    )
                } else {
                    p1.skipToGroupEnd()
                }
            }

            // Ids 4 to 10 are text for describing a meeting format. Id 4 asks about titles, and
            // the parenthesised word only tells the user the field is optional, since nothing here
            // enforces that.
            4 -> {
                if (((p2 and 3) != 2) || !p1.skipping) {
                    Text(
                        "Use for titles with (optional)",
                        null,
                        0L,
                        0L,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        null,
                        p1,
                        6,
                        0,
                        131070
                    )
                } else {
                    p1.skipToGroupEnd()
                }
            }

            // Id 5 is example text, a short form of the longer example at id 10.
            5 -> {
                if (((p2 and 3) != 2) || !p1.skipping) {
                    Text(
                        "e.g. tickets, support review",
                        null,
                        0L,
                        0L,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        null,
                        p1,
                        6,
                        0,
                        131070
                    )
                } else {
                    p1.skipToGroupEnd()
                }
            }

            // Id 6 is another optional-field text, worded in the same way as id 4.
            6 -> {
                if (((p2 and 3) != 2) || !p1.skipping) {
                    Text(
                        "What goes in it (optional)",
                        null,
                        0L,
                        0L,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        null,
                        p1,
                        6,
                        0,
                        131070
                    )
                } else {
                    p1.skipToGroupEnd()
                }
            }

            // Id 7, the longest string in the class, tells the user what becomes of meetings that
            // used a format. Nothing in this branch acts on what it describes; it only draws the
            // sentence.
            7 -> {
                if (((p2 and 3) != 2) || !p1.skipping) {
                    Text(
                        "Meetings that used it keep their notes; written again, they get a format guessed from their title.",
                        null,
                        0L,
                        0L,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        null,
                        p1,
                        6,
                        0,
                        131070
                    )
                } else {
                    p1.skipToGroupEnd()
                }
            }

            // Id 8 is a bare one-word label, while id 11 uses a longer wording for a person's
            // name.
            8 -> {
                if (((p2 and 3) != 2) || !p1.skipping) {
                    Text(
                        "Name",
                        null,
                        0L,
                        0L,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        null,
                        p1,
                        6,
                        0,
                        131070
                    )
                } else {
                    p1.skipToGroupEnd()
                }
            }

            // Id 9 is a prompt phrased as a question, and id 10 gives an example answer to it.
            9 -> {
                if (((p2 and 3) != 2) || !p1.skipping) {
                    Text(
                        "What kind of meeting is it?",
                        null,
                        0L,
                        0L,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        null,
                        p1,
                        6,
                        0,
                        131070
                    )
                } else {
                    p1.skipToGroupEnd()
                }
            }

            // Id 10 is the example answer for id 9 and a fuller version of the example at id 5.
            10 -> {
                if (((p2 and 3) != 2) || !p1.skipping) {
                    Text(
                        "e.g. A weekly review of support tickets",
                        null,
                        0L,
                        0L,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        null,
                        p1,
                        6,
                        0,
                        131070
                    )
                } else {
                    p1.skipToGroupEnd()
                }
            }

            // Id 11 asks for the user's own name. Id 12 is the sample that goes with it.
            11 -> {
                if (((p2 and 3) != 2) || !p1.skipping) {
                    Text(
                        "Your name",
                        null,
                        0L,
                        0L,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        null,
                        p1,
                        6,
                        0,
                        131070
                    )
                } else {
                    p1.skipToGroupEnd()
                }
            }

            // Id 12 is sample text showing a short and a long form of one name separated by a
            // comma, the same separation rule that id 15 spells out.
            12 -> {
                if (((p2 and 3) != 2) || !p1.skipping) {
                    Text(
                        "Sam, Samantha Lee",
                        null,
                        0L,
                        0L,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        null,
                        p1,
                        6,
                        0,
                        131070
                    )
                } else {
                    p1.skipToGroupEnd()
                }
            }

            // Ids 13 to 17 form the name-hiding group: a heading, a multi-line sample, the format
            // rule, a short label and a sample sentence. Id 13 is the heading.
            13 -> {
                if (((p2 and 3) != 2) || !p1.skipping) {
                    Text(
                        "Names and words to hide",
                        null,
                        0L,
                        0L,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        null,
                        p1,
                        6,
                        0,
                        131070
                    )
                } else {
                    p1.skipToGroupEnd()
                }
            }

            // Id 14's string holds two newline characters, so it renders as three lines, one per
            // entry. Its first line lists two forms of one name joined by a comma, matching the
            // rule in id 15.
            14 -> {
                if (((p2 and 3) != 2) || !p1.skipping) {
                    Text(
                        "Priya Sharma, Priya\nAcme Corp\nProject Falcon",
                        null,
                        0L,
                        0L,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        null,
                        p1,
                        6,
                        0,
                        131070
                    )
                } else {
                    p1.skipToGroupEnd()
                }
            }

            // Id 15 states the input format: one entry per line, with alternate forms of the same
            // entry joined by commas on that line. This class only shows the rule and does not
            // parse anything by it.
            15 -> {
                if (((p2 and 3) != 2) || !p1.skipping) {
                    Text(
                        "One per line. Ways of saying the same name go on one line, separated by commas.",
                        null,
                        0L,
                        0L,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        null,
                        p1,
                        6,
                        0,
                        131070
                    )
                } else {
                    p1.skipToGroupEnd()
                }
            }

            // Id 16 is a two-word label; like every Text branch, it carries no click or input
            // handling of its own.
            16 -> {
                if (((p2 and 3) != 2) || !p1.skipping) {
                    Text(
                        "Try it",
                        null,
                        0L,
                        0L,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        null,
                        p1,
                        6,
                        0,
                        131070
                    )
                } else {
                    p1.skipToGroupEnd()
                }
            }

            // Id 17 is a sample sentence containing a name and a phone number, which fits the
            // hiding group it belongs to.
            17 -> {
                if (((p2 and 3) != 2) || !p1.skipping) {
                    Text(
                        "Call Priya on 07700 900123",
                        null,
                        0L,
                        0L,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        null,
                        p1,
                        6,
                        0,
                        131070
                    )
                } else {
                    p1.skipToGroupEnd()
                }
            }

            // Ids 18 and 19, like ids 25 to 27, draw an Icon instead of Text. The second argument
            // is the content description that accessibility services read, so it should name what
            // pressing the icon does. Icon branches pass 48 and 12 as their trailing integers,
            // unlike the Text branches.
            18 -> {
                if (((p2 and 3) != 2) || !p1.skipping) {
                    Icon(
                        arrowBack,
                        "Back",
                        null,
                        0L,
                        p1,
                        48,
                        12
                    )
                } else {
                    // Icon branches skip in exactly the same way as Text branches, because the
                    // guard does not depend on which element is drawn.
                    p1.skipToGroupEnd()
                }
            }

            // Id 19 uses the same download vector as id 27 but a description that names speaker
            // models. The two icons look alike and differ only to screen readers.
            19 -> {
                if (((p2 and 3) != 2) || !p1.skipping) {
                    Icon(
                        download,
                        "Download speaker models",
                        null,
                        0L,
                        p1,
                        48,
                        12
                    )
                } else {
                    p1.skipToGroupEnd()
                }
            }

            // Ids 20 to 22 are three short labels in order: input, cached input, output. Only the
            // middle one is marked optional in its text.
            20 -> {
                if (((p2 and 3) != 2) || !p1.skipping) {
                    Text(
                        "Input",
                        null,
                        0L,
                        0L,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        null,
                        p1,
                        6,
                        0,
                        131070
                    )
                } else {
                    p1.skipToGroupEnd()
                }
            }

            // Id 21 is optional only in its wording; nothing in this branch checks for a value.
            21 -> {
                if (((p2 and 3) != 2) || !p1.skipping) {
                    Text(
                        "Cached input (optional)",
                        null,
                        0L,
                        0L,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        null,
                        p1,
                        6,
                        0,
                        131070
                    )
                } else {
                    p1.skipToGroupEnd()
                }
            }

            // Id 22 completes the trio of labels that starts at id 20.
            22 -> {
                if (((p2 and 3) != 2) || !p1.skipping) {
                    Text(
                        "Output",
                        null,
                        0L,
                        0L,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        null,
                        p1,
                        6,
                        0,
                        131070
                    )
                } else {
                    p1.skipToGroupEnd()
                }
            }

            // Id 23 is another newline-separated sample that renders as three lines. Its first
            // line repeats the first name in id 14's sample but without the alternate form.
            23 -> {
                if (((p2 and 3) != 2) || !p1.skipping) {
                    Text(
                        "Priya Sharma\nSyviLin\nOKR",
                        null,
                        0L,
                        0L,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        null,
                        p1,
                        6,
                        0,
                        131070
                    )
                } else {
                    p1.skipToGroupEnd()
                }
            }

            // Id 24 is text for a settings search. The branch only draws the text and has no field
            // or query handling.
            24 -> {
                if (((p2 and 3) != 2) || !p1.skipping) {
                    Text(
                        "Search settings",
                        null,
                        0L,
                        0L,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        null,
                        p1,
                        6,
                        0,
                        131070
                    )
                } else {
                    p1.skipToGroupEnd()
                }
            }

            // Id 25 shows a close vector described as cancelling a download. Ids 25 to 27 are the
            // three icon actions on a model.
            25 -> {
                if (((p2 and 3) != 2) || !p1.skipping) {
                    Icon(
                        close,
                        "Cancel download",
                        null,
                        0L,
                        p1,
                        48,
                        12
                    )
                } else {
                    p1.skipToGroupEnd()
                }
            }

            // Id 26 uses the delete vector, and its description tells a screen-reader user that
            // the action removes a model.
            26 -> {
                if (((p2 and 3) != 2) || !p1.skipping) {
                    Icon(
                        delete,
                        "Delete model",
                        null,
                        0L,
                        p1,
                        48,
                        12
                    )
                } else {
                    p1.skipToGroupEnd()
                }
            }

            // Id 27 uses the same vector as id 19; only the description differs.
            27 -> {
                if (((p2 and 3) != 2) || !p1.skipping) {
                    Icon(
                        download,
                        "Download model",
                        null,
                        0L,
                        p1,
                        48,
                        12
                    )
                } else {
                    p1.skipToGroupEnd()
                }
            }

            // Id 28 is a label for an address setting.
            28 -> {
                if (((p2 and 3) != 2) || !p1.skipping) {
                    Text(
                        "Base URL",
                        null,
                        0L,
                        0L,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        null,
                        p1,
                        6,
                        0,
                        131070
                    )
                } else {
                    p1.skipToGroupEnd()
                }
            }

            else -> {
                // Id 29 reaches this branch, and so does any id outside 0 to 28, because the
                // constructor accepts any Int. The string it draws labels a model choice.
                if (((p2 and 3) != 2) || !p1.skipping) {
                    Text(
                        "Chat model",
                        null,
                        0L,
                        0L,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        null,
                        p1,
                        6,
                        0,
                        131070
                    )
                } else {
                    // This is the last skip path and follows the same composer contract as every
                    // other branch.
                    p1.skipToGroupEnd()
                }
            }
        }
    }
}

// Restores the chosen backup file with the entered password
class RestoreBackupAction(
    private val model: SettingsViewModel,
    private val uri: Uri,
    private val pendingPassword: MutableState<CharArray?>,
) : Function2<CharArray, Boolean, Unit> {
    override fun invoke(
        password: CharArray,
        p2: Boolean
    ): Unit {
        // The held password is cleared first; the restore uses the one passed to this call.
        pendingPassword.value = null
        val backups: BackupManager = model.container.backups
        // The boolean from the dialog is passed straight on to restore, which runs it as a job.
        backups.restore(uri, password, p2)
    }
}
