/*
 * Setter callback for setup fields, chosen by classId. Most ids store the incoming String in
 * state, ids 4 to 11 rebuild the ProviderDraft held in state with one property replaced, and id 3
 * instead returns a settings copy built from state. Every branch casts its input, so a value of
 * the wrong type throws ClassCastException.
 */
package com.syvilin.app.ui.setup

import androidx.compose.runtime.MutableState
import com.syvilin.app.ui.settings.ProviderDraft
import com.syvilin.core.ai.AppSettings

/**
 * Lambda class for `SetupScreen`.
 *
 * Most variants write the new value into [state]; variant 3 maps settings instead.
 */
internal class SetupScreenLambda26(private val state: MutableState<Any?>, private val classId: Int) :
    Function1<Any?, Any?> {
  /**
   * Returns the new AppSettings only for classId 3; every other id returns Unit after writing
   * state.
   */
  override fun invoke(value: Any?): Any? {
    when (classId) {
      0 -> state.value = value as String
      1 -> state.value = value as String
      2 -> state.value = value as String
      3 -> {
        val settings = value as AppSettings
        // Passing components 1 to 25 keeps those properties, and the 26th becomes the String in
        // state; state itself is left unchanged, so the caller must apply the returned settings.
        return settings.copy(
            settings.component1(), settings.component2(), settings.component3(), settings.component4(),
            settings.component5(), settings.component6(), settings.component7(), settings.component8(),
            settings.component9(), settings.component10(), settings.component11(), settings.component12(),
            settings.component13(), settings.component14(), settings.component15(), settings.component16(),
            settings.component17(), settings.component18(), settings.component19(), settings.component20(),
            settings.component21(), settings.component22(), settings.component23(), settings.component24(),
            settings.component25(), state.value as String)
      }
      4 -> {
        val draft = state.value as ProviderDraft
        // A single positional argument replaces only the draft's first property; the rest keep the
        // current draft's values through copy's defaults.
        state.value = draft.copy(value as String)
      }
      5 -> {
        val draft = state.value as ProviderDraft
        // The first six components are kept and the seventh becomes the new String.
        state.value = draft.copy(draft.component1(), draft.component2(), draft.component3(), draft.component4(),
            draft.component5(), draft.component6(), value as String)
      }
      6 -> {
        val draft = state.value as ProviderDraft
        state.value = draft.copy(draft.component1(), value as String)
      }
      7 -> {
        val draft = state.value as ProviderDraft
        state.value = draft.copy(draft.component1(), draft.component2(), value as String)
      }
      8 -> {
        val draft = state.value as ProviderDraft
        state.value = draft.copy(draft.component1(), draft.component2(), draft.component3(), value as String)
      }
      9 -> {
        val draft = state.value as ProviderDraft
        state.value = draft.copy(draft.component1(), draft.component2(), draft.component3(), draft.component4(),
            draft.component5(), draft.component6(), draft.component7(), value as String)
      }
      10 -> {
        val draft = state.value as ProviderDraft
        state.value = draft.copy(draft.component1(), draft.component2(), draft.component3(), draft.component4(),
            value as Boolean)
      }
      11 -> {
        val draft = state.value as ProviderDraft
        state.value = draft.copy(draft.component1(), draft.component2(), draft.component3(), draft.component4(),
            draft.component5(), value as String)
      }
      12 -> state.value = value as String
      13 -> state.value = value as String
      14 -> state.value = value as String
      15 -> state.value = value as String
      16 -> state.value = value as String
      else -> state.value = value as String
    }
    return Unit
  }
}
