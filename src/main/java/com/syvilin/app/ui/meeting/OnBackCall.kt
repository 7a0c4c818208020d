/*
 * Invokes the given back callback once, from a suspend context.
 */
package com.syvilin.app.ui.meeting

internal suspend fun onBackCall(onBack: () -> Unit) {
                            onBack()
                        }
