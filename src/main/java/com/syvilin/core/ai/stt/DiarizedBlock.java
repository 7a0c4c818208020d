/*
 * Holds a diarized block's turns list and voices map, stored in fields typed only as Object.
 */
package com.syvilin.core.ai.stt;

import java.util.List;
import java.util.Map;

public final class DiarizedBlock {
    public final Object turns;
    public final Object voices;

    public DiarizedBlock(List turns, Map voices) {
        this.turns = turns;
        this.voices = voices;
    }
}
