/*
 * Immutable millisecond range whose equality and hashing use both bounds, so two clips match only
 * when fromMs and toMs both match.
 */
package com.syvilin.core.clip;

/**
 * A slice of the full recording, as a range from [fromMs] to [toMs] in milliseconds.
 */
public final class Clip {
    public final long fromMs;
    public final long toMs;

    public Clip(long fromMs, long toMs) {
        this.fromMs = fromMs;
        this.toMs = toMs;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Clip)) {
            return false;
        }
        Clip clip = (Clip)other;
        if (this.fromMs != clip.fromMs) {
            return false;
        } else {
            return this.toMs == clip.toMs;
        }
    }

    public final int hashCode() {
        // Combines the two hashes as fromMs*31 + toMs, so swapped bounds usually differ: (1, 2)
        // gives 31 + 2 = 33, while (2, 1) gives 62 + 1 = 63.
        return Long.hashCode(this.toMs) + Long.hashCode(this.fromMs) * 31;
    }

    public final String toString() {
        return "Clip(fromMs=" + this.fromMs + ", toMs=" + this.toMs + ")";
    }
}
