/*
 * Packs many small no-argument factories into one class and picks the one to run by the integer
 * given at construction. Some ids build Kotlin serialization enum serializers from a serial name
 * and the enum's values. Others create fresh Compose state holders that start as an empty string,
 * false, null or zero, and one returns a shared palette. Each invoke builds a new object for every
 * id except 1 and 20, so a caller that wants a single instance must keep the result.
 */
package com.syvilin.core.ai;

import androidx.compose.runtime.AnchoredGroupPath;
import androidx.compose.runtime.NeverEqualPolicy;

import com.syvilin.app.ui.theme.ThemeKt;
import com.syvilin.core.backup.BackupEvery;
import com.syvilin.core.calendar.AutoRecord$Which;
import com.syvilin.core.calendar.ScheduledRecording$Repeat;
import com.syvilin.core.model.ChatRole;
import com.syvilin.core.model.MeetingStatus;

import kotlin.jvm.functions.Function0;

import kotlinx.serialization.internal.EnumsKt;

public final class ThemeMode$$ExternalSyntheticLambda0 implements Function0 {
    /**
     * Fixed at construction; it picks the branch invoke runs, with 0 to 28 matched directly and
     * any other value falling through to the default.
     */
    public final int classId;

    public ThemeMode$$ExternalSyntheticLambda0(int i) {
        this.classId = i;
    }

    @Override
    public final Object invoke() {
        // For example, an instance made with 3 returns a new state holding false, while one made
        // with 99 or -1 returns the MeetingStatus serializer.
        switch (classId) {
            case 0:
                // The first argument names the serializer's descriptor, and the second supplies
                // every constant it can encode, in declaration order.
                return EnumsKt.createSimpleEnumSerializer("com.syvilin.core.ai.ThemeMode", ThemeMode.values());
            case 1:
                // Returns the boxed constant itself, not a state holder.
                return Boolean.FALSE;
            case 2:
                // Ids 2 to 18 all pass the same policy object, so they differ only in their
                // starting value.
                return AnchoredGroupPath.mutableStateOf("", NeverEqualPolicy.INSTANCE$3);
            case 3:
                return AnchoredGroupPath.mutableStateOf(Boolean.FALSE, NeverEqualPolicy.INSTANCE$3);
            case 4:
                return AnchoredGroupPath.mutableStateOf("", NeverEqualPolicy.INSTANCE$3);
            case 5:
                return AnchoredGroupPath.mutableStateOf(null, NeverEqualPolicy.INSTANCE$3);
            case 6:
                return AnchoredGroupPath.mutableStateOf(Boolean.FALSE, NeverEqualPolicy.INSTANCE$3);
            case 7:
                return AnchoredGroupPath.mutableStateOf("", NeverEqualPolicy.INSTANCE$3);
            case 8:
                return AnchoredGroupPath.mutableStateOf(Boolean.FALSE, NeverEqualPolicy.INSTANCE$3);
            case 9:
                return AnchoredGroupPath.mutableStateOf(Boolean.FALSE, NeverEqualPolicy.INSTANCE$3);
            case 10:
                return AnchoredGroupPath.mutableStateOf(Boolean.FALSE, NeverEqualPolicy.INSTANCE$3);
            case 11:
                return AnchoredGroupPath.mutableStateOf("", NeverEqualPolicy.INSTANCE$3);
            case 12:
                return AnchoredGroupPath.mutableStateOf(Boolean.FALSE, NeverEqualPolicy.INSTANCE$3);
            case 13:
                return AnchoredGroupPath.mutableStateOf(Boolean.FALSE, NeverEqualPolicy.INSTANCE$3);
            case 14:
                return AnchoredGroupPath.mutableStateOf(Boolean.FALSE, NeverEqualPolicy.INSTANCE$3);
            case 15:
                return AnchoredGroupPath.mutableStateOf(Boolean.FALSE, NeverEqualPolicy.INSTANCE$3);
            case 16:
                return AnchoredGroupPath.mutableStateOf(null, NeverEqualPolicy.INSTANCE$3);
            case 17:
                return AnchoredGroupPath.mutableStateOf("", NeverEqualPolicy.INSTANCE$3);
            case 18:
                return AnchoredGroupPath.mutableStateOf(null, NeverEqualPolicy.INSTANCE$3);
            case 19:
                // Holds a primitive int starting at 0, not a boxed value.
                return AnchoredGroupPath.mutableIntStateOf(0);
            case 20:
                // Returns the palette object itself each time, so every caller shares it.
                return ThemeKt.SpeakerPalette;
            case 21:
                return EnumsKt.createSimpleEnumSerializer("com.syvilin.core.ai.MeetingType", MeetingType.values());
            case 22:
                return EnumsKt.createSimpleEnumSerializer("com.syvilin.core.ai.Microphone", Microphone.values());
            case 23:
                return EnumsKt.createSimpleEnumSerializer("com.syvilin.core.ai.ProviderId", ProviderId.values());
            case 24:
                return EnumsKt.createSimpleEnumSerializer("com.syvilin.core.ai.TtsEngine", TtsEngine.values());
            case 25:
                return EnumsKt.createSimpleEnumSerializer("com.syvilin.core.backup.BackupEvery", BackupEvery.values());
            case 26:
                // Nested enums are named with a dot here, not with the dollar sign of their Java
                // class name.
                return EnumsKt.createSimpleEnumSerializer("com.syvilin.core.calendar.AutoRecord.Which", AutoRecord$Which.values());
            case 27:
                return EnumsKt.createSimpleEnumSerializer("com.syvilin.core.calendar.ScheduledRecording.Repeat", ScheduledRecording$Repeat.values());
            case 28:
                return EnumsKt.createSimpleEnumSerializer("com.syvilin.core.model.ChatRole", ChatRole.values());
            default:
                // Reached by any id not matched above, including negative ids and ids above 28.
                return EnumsKt.createSimpleEnumSerializer("com.syvilin.core.model.MeetingStatus", MeetingStatus.values());
        }
    }
}
