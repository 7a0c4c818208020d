/*
 * Top-level composable lambdas that the project screens can pass as slot content. Each one reads a
 * companion instance of ComposableSingletonsProjectScreensLambda1 or
 * ComposableSingletonsProjectScreensLambda5 and calls its Content(), which switches on the
 * instance's classId to emit a fixed Text, Icon or section title. The receiver type decides where
 * a lambda fits: plain ones suit any slot, RowScope ones suit row content such as button bodies,
 * and LazyItemScope ones are lazy list items. No body reads its receiver. @JvmField makes each one
 * a plain static field with no getter.
 */
package com.syvilin.app.ui.projects

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/** Composable lambdas of the project screens, held once so they keep their identity across recompositions. */
@JvmField @Suppress("LocalVariableName", "PropertyName")
val `lambda-1`: @Composable () -> Unit =
    { ComposableSingletonsProjectScreensLambda1.projects.Content() }

/**
 * Draws the same ArrowBack icon, described as "Back", as lambda-7, though through the instance
 * with classId 6 rather than 10.
 */
@JvmField @Suppress("LocalVariableName", "PropertyName")
val `lambda-2`: @Composable () -> Unit =
    { ComposableSingletonsProjectScreensLambda1.back.Content() }

@JvmField @Suppress("LocalVariableName", "PropertyName")
val `lambda-3`: @Composable () -> Unit =
    { ComposableSingletonsProjectScreensLambda1.newProject.Content() }

@JvmField @Suppress("LocalVariableName", "PropertyName")
val `lambda-4`: @Composable () -> Unit =
    { ComposableSingletonsProjectScreensLambda1.add.Content() }

/**
 * The Finished header; as a LazyItemScope lambda it only fits inside a lazy list's item content.
 */
@JvmField @Suppress("LocalVariableName", "PropertyName")
val `lambda-5`: @Composable LazyItemScope.() -> Unit =
    { ComposableSingletonsProjectScreensLambda5.finished.Content() }

@JvmField @Suppress("LocalVariableName", "PropertyName")
val `lambda-6`: @Composable () -> Unit =
    { ComposableSingletonsProjectScreensLambda1.folder.Content() }

@JvmField @Suppress("LocalVariableName", "PropertyName")
val `lambda-7`: @Composable () -> Unit =
    { ComposableSingletonsProjectScreensLambda1.returnBack.Content() }

@JvmField @Suppress("LocalVariableName", "PropertyName")
val `lambda-8`: @Composable () -> Unit =
    { ComposableSingletonsProjectScreensLambda1.edit.Content() }

/**
 * Its Content() falls to the else branch and emits an icon, a spacer and text, which sit side by
 * side in the row that supplies the RowScope.
 */
@JvmField @Suppress("LocalVariableName", "PropertyName")
val `lambda-9`: @Composable RowScope.() -> Unit =
    { ComposableSingletonsProjectScreensLambda5.ask.Content() }

@JvmField @Suppress("LocalVariableName", "PropertyName")
val `lambda-10`: @Composable LazyItemScope.() -> Unit =
    { ComposableSingletonsProjectScreensLambda5.noMeetings.Content() }

@JvmField @Suppress("LocalVariableName", "PropertyName")
val `lambda-11`: @Composable LazyItemScope.() -> Unit =
    { ComposableSingletonsProjectScreensLambda5.risks.Content() }

@JvmField @Suppress("LocalVariableName", "PropertyName")
val `lambda-12`: @Composable LazyItemScope.() -> Unit =
    { ComposableSingletonsProjectScreensLambda5.meetings.Content() }

@JvmField @Suppress("LocalVariableName", "PropertyName")
val `lambda-13`: @Composable RowScope.() -> Unit =
    { ComposableSingletonsProjectScreensLambda5.save.Content() }

@JvmField @Suppress("LocalVariableName", "PropertyName")
val `lambda-14`: @Composable RowScope.() -> Unit =
    { ComposableSingletonsProjectScreensLambda5.cancel.Content() }

@JvmField @Suppress("LocalVariableName", "PropertyName")
val `lambda-15`: @Composable () -> Unit =
    { ComposableSingletonsProjectScreensLambda1.name.Content() }

@JvmField @Suppress("LocalVariableName", "PropertyName")
val `lambda-16`: @Composable () -> Unit =
    { ComposableSingletonsProjectScreensLambda1.titleWords.Content() }

/**
 * Shows a comma-separated sample, in the format that the hint of lambda-18 asks for.
 */
@JvmField @Suppress("LocalVariableName", "PropertyName")
val `lambda-17`: @Composable () -> Unit =
    { ComposableSingletonsProjectScreensLambda1.apollo.Content() }

@JvmField @Suppress("LocalVariableName", "PropertyName")
val `lambda-18`: @Composable () -> Unit =
    { ComposableSingletonsProjectScreensLambda1.meetingsHint.Content() }

@JvmField @Suppress("LocalVariableName", "PropertyName")
val `lambda-19`: @Composable () -> Unit =
    { ComposableSingletonsProjectScreensLambda1.about.Content() }
