/*
 * Adapts ProjectsOverviewPlus to Java's BiFunction, returning the two numbers' sum as an Int.
 */
package com.syvilin.core.projects

import java.util.function.BiFunction

class ProjectsOverviewPlusBiFunction : BiFunction<Any?, Any?, Int?> {
    override fun apply(t: Any?, u: Any?): Int = ProjectsOverviewPlus(t, u)
}
