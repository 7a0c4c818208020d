/*
 * Model-row callback dispatched on classId: 0 and 1 store the model's id in settings, and 1 also
 * starts local-model selection. Ids 2, 5, 8 and any other id download; 3 and 6 cancel; 4 and 7
 * delete.
 */
package com.syvilin.app.ui.setup

import androidx.lifecycle.viewModelScope
import com.syvilin.app.speech.LocalModel
import com.syvilin.app.ui.settings.SettingsViewModel
import com.syvilin.app.ui.settings.selectLocalModel
import kotlinx.coroutines.launch

/**
 * Lambda class for `SetupScreen`.
 */
internal class SetupScreenLambda4(private val viewModel: SettingsViewModel, private val localModel: LocalModel,
    private val classId: Int) : Function0<Unit> {
  override fun invoke() {
    when (classId) {
      0 -> viewModel.update(SetupScreenLambda32(localModel, 0))
      1 -> {
        viewModel.update(SetupScreenLambda32(localModel, 1))
        // launch returns at once, so the settings update is issued before selectLocalModel runs on
        // the view model's scope.
        viewModel.viewModelScope.launch { viewModel.selectLocalModel() }
      }
      2 -> viewModel.downloadModel(localModel)
      3 -> viewModel.container.models.cancel(localModel)
      4 -> viewModel.deleteModel(localModel)
      5 -> viewModel.downloadModel(localModel)
      6 -> viewModel.container.models.cancel(localModel)
      7 -> viewModel.deleteModel(localModel)
      8 -> viewModel.downloadModel(localModel)
      else -> viewModel.downloadModel(localModel)
    }
  }
}
