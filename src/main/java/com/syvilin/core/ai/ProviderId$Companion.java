/*
 * Lists ProviderId constants by capability and exposes the enum's cached serializer. Each call
 * builds a new ArrayList by filtering every entry in declaration order, and an entry with both
 * flags set appears in both lists.
 */
package com.syvilin.core.ai;

import java.util.ArrayList;

import kotlin.Lazy;
import kotlin.enums.EnumEntriesList;

import kotlinx.serialization.KSerializer;

public final class ProviderId$Companion {
    /**
     * Keeps only entries whose supportsChat flag is true, and returns an empty list if none have
     * it.
     */
    public static ArrayList getChatProviders() {
        EnumEntriesList enumEntriesList = ProviderId.$ENTRIES;
        ArrayList arrayList = new ArrayList();
        for (Object obj : enumEntriesList) {
            if (((ProviderId) obj).supportsChat) {
                arrayList.add(obj);
            }
        }
        return arrayList;
    }

    /**
     * Walks the entries the same way, but filters on supportsStt.
     */
    public static ArrayList getSttProviders() {
        EnumEntriesList enumEntriesList = ProviderId.$ENTRIES;
        ArrayList arrayList = new ArrayList();
        for (Object obj : enumEntriesList) {
            if (((ProviderId) obj).supportsStt) {
                arrayList.add(obj);
            }
        }
        return arrayList;
    }

    public final KSerializer<ProviderId> serializer() {
        return (KSerializer) ((Lazy) ProviderId.$cachedSerializer$delegate).getValue();
    }
}
