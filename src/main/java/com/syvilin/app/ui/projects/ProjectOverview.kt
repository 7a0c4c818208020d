package com.syvilin.app.ui.projects

import com.syvilin.core.projects.Projects

/** A project card's overview, as [ProjectsViewModel.overviews] lists them. */
typealias ProjectOverview = Projects.Overview
