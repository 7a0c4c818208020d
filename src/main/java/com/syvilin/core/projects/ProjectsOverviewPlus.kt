package com.syvilin.core.projects

/** Adds two integer counts; used when merging tallies. */
object ProjectsOverviewPlus : (Any?, Any?) -> Int {
    override fun invoke(p1: Any?, p2: Any?): Int = (p1 as Number).toInt() + (p2 as Number).toInt()
}
