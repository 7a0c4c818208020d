/*
 * Wraps a raw byte buffer with a dtype name and shape, and reads element i as a Float by scaling i
 * by that dtype's element width; an unknown dtype throws IOException only when an element is read.
 */
package com.syvilin.core.search

import java.io.IOException
import java.nio.ByteBuffer

/** One tensor; values are decoded according to [dtype] on read. */
class Tensor(val data: ByteBuffer, val dtype: String, val shape: ArrayList<Int>) {
    /**
     * Product of all dimensions, e.g. shape [2, 3] gives 6; an empty shape gives 1.
     */
    val count: Int = shape.fold(1) { acc, d -> acc * d.toInt() }
    /**
     * Uses absolute gets, so the buffer's position is left unchanged and its byte order applies.
     */
    fun flat(i: Int): Float = when (dtype) {
        "F32" -> data.getFloat(i * 4)
        "F16" -> {
            // IEEE 754 half precision: 1 sign bit, 5 exponent bits, 10 mantissa bits
            val bits = data.getShort(i * 2).toInt()
            val half = bits and 0xffff
            val sign = half ushr 15
            val exponent = (half ushr 10) and 0x1f
            val mantissa = bits and 0x3ff
            var value = if (exponent == 0) {
                // Subnormal case with no implicit leading 1, e.g. mantissa 512 gives 0.5 × 2^-14.
                mantissa / 1024.0f * Math.pow(2.0, -14.0).toFloat()
            } else if (exponent == 31) {
                if (mantissa == 0) Float.POSITIVE_INFINITY else Float.NaN
            } else {
                (mantissa / 1024.0f + 1) * Math.pow(2.0, (exponent - 15).toDouble()).toFloat()
            }
            if (sign == 1) value = -value
            value
        }
        "BF16" -> java.lang.Float.intBitsToFloat(data.getShort(i * 2).toInt() shl 16)
        "I32" -> data.getInt(i * 4).toFloat()
        "I8" -> data.get(i).toFloat()
        "I64" -> data.getLong(i * 8).toFloat()
        "F64" -> data.getDouble(i * 8).toFloat()
        else -> throw IOException("Unsupported tensor type $dtype")
    }
}
