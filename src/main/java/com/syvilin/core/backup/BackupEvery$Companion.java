/*
 * Returns the serializer for BackupEvery by reading its Lazy delegate, which builds the value on
 * first access.
 */
package com.syvilin.core.backup;

import kotlin.Lazy;

import kotlinx.serialization.KSerializer;

public final class BackupEvery$Companion {
    public final KSerializer serializer() {
        return (KSerializer) ((Lazy) BackupEvery.$cachedSerializer$delegate).getValue();
    }
}
