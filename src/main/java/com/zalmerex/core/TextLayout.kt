/*
 * Carries one hOCR string across Android Parcels and into native code through toJNI. writeToParcel
 * and Creator.createFromParcel must stay symmetric, writing and reading that single string.
 */
package com.zalmerex.core

import android.os.Parcel
import android.os.Parcelable

/**
 * A recognized text layout.
 *
 * @property hocr The hOCR representation of the detected text
 */
data class TextLayout(val hocr: String) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(output: Parcel, outIndex: Int) {
        output.writeString(hocr)
    }

    internal fun toJNI(): JNITextLayout {
        return JNITextLayout(hocr)
    }

    class Creator : Parcelable.Creator<TextLayout> {
        override fun createFromParcel(parcel: Parcel): TextLayout {
            // The !! throws if the parcel holds null here; writeToParcel writes the non-null hocr.
            return TextLayout(hocr = parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<TextLayout?> {
            return arrayOfNulls<TextLayout>(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TextLayout> = Creator()
    }
}
