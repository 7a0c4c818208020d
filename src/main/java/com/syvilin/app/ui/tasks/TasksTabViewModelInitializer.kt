/*
 * Builds the view model a factory initializer asks for: each instance is bound to one AppContainer
 * and a numeric kind, and every call constructs a fresh view model of that kind from the container
 * alone.
 */
package com.syvilin.app.ui.tasks

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.CreationExtras
import com.syvilin.app.AppContainer
import com.syvilin.app.ui.ask.AskAllViewModel
import com.syvilin.app.ui.home.HomeViewModel
import com.syvilin.app.ui.people.PeopleViewModel
import com.syvilin.app.ui.projects.ProjectsViewModel
import com.syvilin.app.ui.recap.RecapViewModel
import com.syvilin.app.ui.recording.RecordingViewModel
import com.syvilin.app.ui.schedule.ScheduleViewModel
import com.syvilin.app.ui.settings.SettingsViewModel

/** View-model initializer; [classId] selects which view model is created. */
public class TasksTabViewModelInitializer : Function1<CreationExtras, ViewModel> {
  /**
   * Set once in the constructor, it decides the type of every view model this instance returns.
   */
  private val classId: Int

  private val container: AppContainer

  public constructor(container: AppContainer, classId: Int) : super() {
    this.classId = classId
    this.container = container
  }

  /**
   * The CreationExtras argument is never read, so every view model gets only the container. Kinds
   * 3 and 4 both yield PeopleViewModel, and kinds 5 and 6 both yield ProjectsViewModel. Kind 10,
   * and any other value including negative ones, yields SettingsViewModel.
   */
  public override operator fun invoke(initializer: CreationExtras): ViewModel {
    when (classId) {
    0 -> {
      return TasksViewModel(container)
    }
    1 -> {
      return AskAllViewModel(container)
    }
    2 -> {
      return HomeViewModel(container)
    }
    3 -> {
      return PeopleViewModel(container)
    }
    4 -> {
      return PeopleViewModel(container)
    }
    5 -> {
      return ProjectsViewModel(container)
    }
    6 -> {
      return ProjectsViewModel(container)
    }
    7 -> {
      return RecapViewModel(container)
    }
    8 -> {
      return RecordingViewModel(container)
    }
    9 -> {
      return ScheduleViewModel(container)
    }
    10 -> {
      return SettingsViewModel(container)
    }
    else -> {
      return SettingsViewModel(container)
    }
    }
  }
}
