package com.zalmerex.core

/**
 * To convert a TextLayout object into its text representation.
 *
 */
class TextLayoutToTextConverter {
    private val converter: JNITextLayoutToTextConverter =
        JNITextLayoutToTextConverter.create(ZalmeRex.getLogger())

    /**
     * Represents the result of a successful conversion.
     *
     */
    data class Result(
        /** The concatenated text of a sequence of TextLayout objects. */
        val text: String,

        /** The average word confidence level, between 0 for the worst and 100 for the best. */
        val averageWordConfidence: Int,

        /** The number of words included in the conversion */
        val wordCount: Int
    )

    /**
     * Sealed, so callers can match every failure exhaustively: only InternalError and
     * InvalidHocrError exist.
     */
    sealed class Exception : java.lang.Exception()

    class InternalError : Exception()

    class InvalidHocrError : Exception()

    private fun fromJNI(result: JNITextLayoutToTextConverterResult): Result {
        return Result(
            text = result.text!!,
            averageWordConfidence = result.averageWordConfidence,
            wordCount = result.wordCount
        )
    }

    /**
     * Converts a TextLayout object into its text representation.
     *
     * @param layout A TextLayout object
     * @return The conversion result
     */
    @Throws(Exception::class)
    fun convert(layout: TextLayout): Result {
        // The native converter is created once per instance and reused for every conversion.
        val result = converter.convert(layout.toJNI())

        return when (result.status) {
            JNITextLayoutToTextConverterStatus.SUCCESS -> {
                fromJNI(result)
            }
            JNITextLayoutToTextConverterStatus.INTERNALERROR -> {
                throw InternalError()
            }
            JNITextLayoutToTextConverterStatus.INVALIDHOCRERROR -> {
                throw InvalidHocrError()
            }
            // A status missing from the native result is treated the same as an internal failure,
            // so callers only see the sealed Exception subtypes.
            null -> {
                throw InternalError()
            }
        }
    }
}
