package com.syvilin.app.ui.meeting
