/*
 * Settings mapper that keeps the first six AppSettings properties and sets the seventh to the
 * model's id. Later properties keep their current values through copy's defaults, and both classId
 * paths build the same copy.
 */
package com.syvilin.app.ui.setup

import com.syvilin.app.speech.LocalModel
import com.syvilin.core.ai.AppSettings

/**
 * Stores the id of [model] in the settings.
 *
 * Lambda class for `SetupScreen`.
 */
internal class SetupScreenLambda32(private val model: LocalModel, private val classId: Int) : Function1<AppSettings,
    AppSettings> {
  override fun invoke(it: AppSettings): AppSettings {
    if (classId != 0) {
      return it.copy(it.component1(), it.component2(), it.component3(), it.component4(), it.component5(),
          it.component6(), model.id)
    } else {
      return it.copy(it.component1(), it.component2(), it.component3(), it.component4(), it.component5(),
          it.component6(), model.id)
    }
  }
}
