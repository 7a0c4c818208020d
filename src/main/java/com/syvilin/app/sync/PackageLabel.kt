package com.syvilin.app.sync

/** Names an app by its label instead of its package id. An empty
 *  package means the system default; a package without a label is
 *  shown by its id, marked as not installed. */
internal class PackageLabel(private val labels: Map<String, String>) : (String) -> String {
    /**
     * An empty string gives "System default"; an unknown package gives "<pkg> (not installed)".
     */
    override fun invoke(pkg: String): String = if (pkg.isEmpty()) "System default"
    else labels[pkg] ?: "$pkg (not installed)"
}
