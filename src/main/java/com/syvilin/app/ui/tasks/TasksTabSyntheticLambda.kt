package com.syvilin.app.ui.tasks

import androidx.compose.runtime.MutableState
import com.syvilin.app.ui.settings.ProviderDraft

/**
 * Click handlers: [classId] 0 toggles the owner filter of a [TasksViewModel],
 * any other value stores the chosen value in a [ProviderDraft] and closes the picker.
 */
public class TasksTabSyntheticLambda private constructor(
  private val classId: Int,
  private val target: Any?,
  private val owner: String,
  private val state: MutableState<Any?>,
) : Function0<Unit> {
  public constructor(model: TasksViewModel, owner: String, filterOwner: MutableState<Any?>) : this(0, model, owner, filterOwner)

  /**
   * In the picker form, target holds showPicker, state holds the draft and owner holds the chosen
   * value.
   */
  public constructor(owner: String, draft: MutableState<Any?>, showPicker: MutableState<Any?>) : this(1, showPicker, owner, draft)

  @Suppress("UNCHECKED_CAST")
  public override operator fun invoke() {
    when (classId) {
    // Clicking the owner already held in state clears the filter to null; any other owner becomes
    // the filter.
    0 -> {
      (target as TasksViewModel).owner.value = if ((state.value as String?) == owner) null else owner
    }
    else -> {
      // A copied draft is assigned so the state holds a new value; the picker is then closed.
      state.value = (state.value as ProviderDraft).copy(model = owner)
      (target as MutableState<Boolean>).value = false
    }
    }
  }
}
