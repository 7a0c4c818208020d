/*
 * Turns a name and a selection callback into a no-argument click handler. Both classId branches
 * pass the name to onSelect.
 */
package com.syvilin.app.ui.meeting

import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1

class SpeakerDialogClick(
  private val classId: Int,
  private val name: String,
  private val onSelect: Function1<String, Unit>
) : Function0<Unit> {
  override fun invoke() {
    when (classId) {
      0 -> onSelect(name)
      else -> onSelect(name)
    }
  }
}
