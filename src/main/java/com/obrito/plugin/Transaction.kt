/*
 * Models one account transaction, parsed from JSON or restored from an Android Parcel, with enums
 * that map the raw type and status strings to icons and labels. The raw strings are kept as given,
 * while typeEnum and statusEnum are derived from them at construction. The amount is a whole
 * number scaled by 100 and is converted to a decimal on demand. writeToParcel and the Parcel
 * constructor must keep the same field order, and CREATOR also holds the JSON helper for sku
 * details.
 */
package com.obrito.plugin

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.JsonObject
import com.dratara.sdk.utility.JsonTool
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class Transaction constructor(val paymentId: String,
                                       val type: String,
                                       val createdDate: String,
                                       val scheduledDate: String,
                                       val postedDate: String,
                                       val description: String,
                                       val status: String,
                                       val skuDetails: String,
                                       val amount: Int,
                                       val bankId: String,
                                       val referenceNumber: String,
                                       val recurringTransaction: Boolean): PluginMarker, Parcelable {
    /**
     * Derived once when the object is built. A type that is not listed maps to UNDEFINED, and a
     * status that is not listed maps to POSTED.
     */
    val typeEnum = TransactionType.fromValue(type)
    val statusEnum = TransactionStatus.fromValue(status)

    /**
     * The posted date wins whenever it is non-empty, so a payment not yet posted shows its
     * scheduled date instead.
     */
    val effectiveDate : String = if (postedDate.isNotEmpty()) postedDate else scheduledDate

    /**
     * Missing string fields take JsonTool.getStringOrEmpty's result, amount takes getIntOrZero's
     * result and recurring defaults to false. sku_details is flattened to one string by
     * parseSkuDetails.
     */
    internal constructor(src: JsonObject) : this(
            paymentId = JsonTool.getStringOrEmpty(src, "payment_id"),
            type = JsonTool.getStringOrEmpty(src, "type"),
            createdDate = JsonTool.getStringOrEmpty(src, "created_date"),
            scheduledDate = JsonTool.getStringOrEmpty(src, "scheduled_date"),
            postedDate = JsonTool.getStringOrEmpty(src, "posted_date"),
            description = JsonTool.getStringOrEmpty(src, "description"),
            status = JsonTool.getStringOrEmpty(src, "status"),
            skuDetails = CREATOR.parseSkuDetails(src),
            amount = JsonTool.getIntOrZero(src, "amount").toInt(),
            bankId = JsonTool.getStringOrEmpty(src, "bank_id"),
            referenceNumber = JsonTool.getStringOrEmpty(src, "reference_number"),
            recurringTransaction = JsonTool.getBoolean(src, "recurring", false)
    )

    /**
     * Shifts the decimal point two places left and keeps scale 2, so an amount of 1234 becomes
     * 12.34 and -5 becomes -0.05.
     */
    fun toDecimalAmount(): BigDecimal {
        return BigDecimal(this.amount).movePointLeft(2)
    }

    /**
     * Compares every constructor field. typeEnum, statusEnum and effectiveDate are derived from
     * those fields, so they need no separate check.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Transaction) return false

        if (paymentId != other.paymentId) return false
        if (type != other.type) return false
        if (createdDate != other.createdDate) return false
        if (scheduledDate != other.scheduledDate) return false
        if (postedDate != other.postedDate) return false
        if (description != other.description) return false
        if (status != other.status) return false
        if (skuDetails != other.skuDetails) return false
        if (amount != other.amount) return false
        if (bankId != other.bankId) return false
        if (referenceNumber != other.referenceNumber) return false
        if (recurringTransaction != other.recurringTransaction) return false

        return true
    }

    /**
     * Combines the same fields in the same order as equals, folding the boolean to 1 or 0, so
     * equal transactions hash equally.
     */
    override fun hashCode(): Int {
        var result = paymentId.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + createdDate.hashCode()
        result = 31 * result + scheduledDate.hashCode()
        result = 31 * result + postedDate.hashCode()
        result = 31 * result + description.hashCode()
        result = 31 * result + status.hashCode()
        result = 31 * result + skuDetails.hashCode()
        result = 31 * result + amount.hashCode()
        result = 31 * result + bankId.hashCode()
        result = 31 * result + referenceNumber.hashCode()
        result = 31 * result + if (recurringTransaction) 1 else 0
        return result
    }

    /**
     * Parses scheduledDate as month/day/year in the US locale. It returns null if parsing throws
     * anything, since every Throwable is caught and dropped.
     */
    fun parseScheduledDate() : Date? {
        var date: Date? = null
        try {
            // A new parser is made on each call, so no SimpleDateFormat instance, which is not
            // thread-safe, is shared between calls.
            val parser = SimpleDateFormat("MM/dd/yyyy", Locale.US)
            date = parser.parse(scheduledDate)
        } catch(ignored: Throwable) {
        }
        return date
    }

    override fun toString(): String {
        return "Transaction(paymentId=$paymentId, type=$type, createdDate=$createdDate, scheduledDate=$scheduledDate, postedDate=$postedDate, description=$description, status=$status, skuDetails=$skuDetails, amount=$amount, bankId=$bankId, referenceNumber=$referenceNumber, recurringTransaction=$recurringTransaction)"
    }

    /**
     * Each status pairs its raw server value with a label string resource and an icon resource,
     * and terminal is false unless given.
     */
    enum class TransactionStatus(val value: String,
                                 val labelRes: Int,
                                 val iconRes: Int,
                                 val terminal: Boolean = false) {
        PENDING("PENDING", R.string.sypi_status_pending, R.drawable.sypi_ic_scheduled),
        SCHEDULED("SCHEDULED", R.string.sypi_status_scheduled, R.drawable.sypi_ic_scheduled),
        POSTED("POSTED", R.string.sypi_status_posted, R.drawable.sypi_ic_posted, true),
        CANCELED("CANCELED", R.string.sypi_status_canceled, R.drawable.sypi_ic_canceled, true),
        REJECTED("REJECTED", R.string.sypi_status_rejected, R.drawable.sypi_ic_rejected, true),
        PROCESSING("PROCESSING", R.string.sypi_status_processing, R.drawable.sypi_ic_processing);

        /** A status that no longer changes: posted, canceled or rejected. */
        val isTerminal: Boolean get() = terminal

        fun isCanceled(): Boolean = this == CANCELED

        /** The payment has gone through (posted). */
        fun isProcessed(): Boolean = this == POSTED

        /**
         * Fills the lookup table once, when the companion is initialized, keyed by each constant's
         * value string.
         */
        companion object TransactionStatusLookup {
            private val statusByValue = HashMap<String, TransactionStatus>()

            init {
                for (status in TransactionStatus.values()) {
                    statusByValue.put(status.value, status)
                }
            }

            val valueMap: HashMap<String, TransactionStatus> get() = statusByValue
            /**
             * The lookup is exact and case-sensitive, so "posted" or any value not in the table
             * also yields POSTED.
             */
            fun fromValue(value: String) = valueMap.get(value) ?: POSTED
        }
    }

    /**
     * Each type maps its raw value to an icon. UNDEFINED reuses the purchase icon and catches
     * types that are not listed.
     */
    enum class TransactionType(val value: String,
                                val iconRes: Int) {
        ADJUSTMENT("ADJUSTMENT", R.drawable.sypi_ic_adjustment),
        CASH_ADVANCE("CASH_ADVANCE", R.drawable.sypi_ic_cash_advance),
        FEE("FEE", R.drawable.sypi_ic_late_fee),
        INTEREST("INTEREST", R.drawable.sypi_ic_interest),
        PAYMENT("PAYMENT", R.drawable.sypi_ic_payment),
        PURCHASE("PURCHASE", R.drawable.sypi_ic_purchase),
        REFUND("REFUND", R.drawable.sypi_ic_refund),
        UNDEFINED("UNDEFINED", R.drawable.sypi_ic_purchase);

        companion object TransactionTypeLookup {
            private val typeByValue = HashMap<String, TransactionType>()

            init {
                for(type in TransactionType.values()) {
                    typeByValue.put(type.value, type)
                }
            }

            val valueMap: HashMap<String, TransactionType> get() = typeByValue
            /**
             * The lookup is case-sensitive, and any value that is not a listed constant's value
             * returns UNDEFINED.
             */
            fun fromValue(value: String) = valueMap.get(value) ?: UNDEFINED
        }
    }

    /**
     * Named CREATOR so that Android's Parcelable machinery can find it. createFromParcel delegates
     * to the Parcel constructor.
     */
    companion object CREATOR : Parcelable.Creator<Transaction> {
        override fun createFromParcel(parcel: Parcel): Transaction {
            return Transaction(parcel)
        }

        /**
         * Gives the framework an array of nulls of the requested size to fill.
         */
        override fun newArray(size: Int): Array<Transaction?> {
            return arrayOfNulls(size)
        }

        /**
         * Reads each element of the sku_details array with asString and joins them with newlines,
         * so ["A","B"] gives "A\nB". If getJsonArray returns null, the result is "".
         */
        private fun parseSkuDetails(src: JsonObject): String =
            JsonTool.getJsonArray(src, "sku_details")?.joinToString("\n") { it.asString } ?: ""
    }

    /**
     * Reads fields in exactly the order that writeToParcel writes them. A null string is replaced
     * with "", and the recurring flag is read back as the boxed Boolean that writeValue stored.
     */
    constructor(parcel: Parcel) : this(
        paymentId = parcel.readString() ?: "",
        type = parcel.readString() ?: "",
        createdDate = parcel.readString() ?: "",
        scheduledDate = parcel.readString() ?: "",
        postedDate = parcel.readString() ?: "",
        description = parcel.readString() ?: "",
        status = parcel.readString() ?: "",
        skuDetails = parcel.readString() ?: "",
        amount = parcel.readInt(),
        bankId = parcel.readString() ?: "",
        referenceNumber = parcel.readString() ?: "",
        recurringTransaction = parcel.readValue(Boolean::class.java.classLoader) as Boolean
    ) {
    }

    /**
     * This order is the parcel layout. Adding, removing or reordering a field needs the same
     * change in the Parcel constructor, or later fields are read into the wrong properties.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(paymentId)
        parcel.writeString(type)
        parcel.writeString(createdDate)
        parcel.writeString(scheduledDate)
        parcel.writeString(postedDate)
        parcel.writeString(description)
        parcel.writeString(status)
        parcel.writeString(skuDetails)
        parcel.writeInt(amount)
        parcel.writeString(bankId)
        parcel.writeString(referenceNumber)
        parcel.writeValue(recurringTransaction)
    }

    /**
     * No file descriptors are written, so no content flags are set.
     */
    override fun describeContents(): Int {
        return 0
    }
}
