/*
 * A parcelable screen action carrying quick screen prefill data. Only preFillData travels through
 * the parcel. isProcessed does not, so a restored copy starts unprocessed. Equality and hashing
 * use preFillData alone.
 */
package com.obrito.plugin

import android.os.Parcel
import android.os.Parcelable

internal class QuickScreenAction(
    val preFillData: AcceptancePreFill
) : Processable, Parcelable {
    override var isProcessed: Boolean = false

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // This write order must match the single read in the Parcel constructor.
        parcel.writeSerializable(preFillData)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * isProcessed is ignored here, so a processed and an unprocessed action with the same data are
     * equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is QuickScreenAction) return false

        if (preFillData != other.preFillData) return false

        return true
    }

    override fun hashCode(): Int {
        return preFillData.hashCode()
    }

    override fun toString(): String {
        return "QuickScreenAction(preFillData=$preFillData)"
    }

    val sectionName = "SECTION"
    val screenName = "QUICK_SCREEN"

    /**
     * Throws ClassCastException if the parcel's serializable is not an AcceptancePreFill.
     */
    constructor(parcel: Parcel) : this(
        parcel.readSerializable() as AcceptancePreFill) {
    }

    companion object CREATOR : Parcelable.Creator<QuickScreenAction> {
        override fun createFromParcel(parcel: Parcel): QuickScreenAction {
            return QuickScreenAction(parcel)
        }

        override fun newArray(size: Int): Array<QuickScreenAction?> {
            return arrayOfNulls(size)
        }
    }
}
