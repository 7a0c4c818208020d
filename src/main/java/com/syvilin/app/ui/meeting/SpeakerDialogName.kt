/*
 * Composable content that shows a speaker's name as text. It skips when the caller reports no
 * change and the composer allows it. classId is stored but never read.
 */
package com.syvilin.app.ui.meeting

import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import com.syvilin.core.model.Speaker
import kotlin.jvm.functions.Function2

class SpeakerDialogName(
  private val speaker: Speaker,
  private val classId: Int
) : Function2<Composer, Int, Unit> {
  override fun invoke(p1: Composer, p2: Int) {
    if ((p2 and 3) == 2 && p1.skipping) {
      p1.skipToGroupEnd()
    } else {
      Text(text=speaker.name)
    }
  }
}
