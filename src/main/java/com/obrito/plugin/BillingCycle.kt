/*
 * Holds one billing-cycle choice, read either from a JSON object or from a Parcel, and writes
 * itself back to a Parcel. When a JSON string is missing it becomes empty, and a missing boolean
 * becomes false. The CREATOR companion rebuilds instances, and isUnspecified treats a null cycle
 * or a value of "-1" as no cycle chosen.
 */
package com.obrito.plugin

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.JsonObject
import com.dratara.sdk.utility.JsonTool

/**
 * A billing cycle entry with its label and value.
 */
data class BillingCycle(
    val label:String,
    val value:String,
    val isEBillAvailable: Boolean,
    val changeInTerms:Boolean) : Parcelable {
  /**
   * Reads fields in the same order writeToParcel writes them. A null string becomes empty, and any
   * nonzero byte reads as true.
   */
  constructor(parcel: Parcel) : this(
      parcel.readString() ?: "",
      parcel.readString() ?: "",
      parcel.readByte() != 0.toByte(),
      parcel.readByte() != 0.toByte()) {
  }

  constructor(src: JsonObject) : this(
      JsonTool.getStringOrEmpty(src, "label"),
      JsonTool.getStringOrEmpty(src, "value"),
      JsonTool.getBoolean(src, "ebill_available", false),
      JsonTool.getBoolean(src, "change_in_terms", false)
  )
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(label)
    parcel.writeString(value)
    parcel.writeByte(if (isEBillAvailable) 1 else 0)
    parcel.writeByte(if (changeInTerms) 1 else 0)
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object CREATOR : Parcelable.Creator<BillingCycle> {
    override fun createFromParcel(parcel: Parcel): BillingCycle {
      return BillingCycle(parcel)
    }

    override fun newArray(size: Int): Array<BillingCycle?> {
      return arrayOfNulls(size)
    }

    /**
     * Example: null or a cycle with value "-1" gives true; a value of "3" gives false.
     */
    @JvmStatic
    fun isUnspecified(cycle : BillingCycle? ) = if (cycle != null) "-1" == cycle.value else true
  }
}
