package com.obrito.plugin.model

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.dratara.sdk.utility.JsonTool
import com.obrito.plugin.StatementDelivery

/**
 * eStatement enrollment data.
 */
data class EStatementEnrollment(var enrollmentStatus: String? = null, var availableEnrollmentTypes: MutableList<String> = mutableListOf()) {

    constructor(jsonObject: JsonObject) : this() {

        // The current status comes from the "enrollment_type" key and is null when that key is
        // absent.
        enrollmentStatus = JsonTool.getString(jsonObject, "enrollment_type", null)
        val jsonArray = JsonTool.getJsonArray(jsonObject, "available_enrollment_types")
        // A missing array keeps the empty default list. Each element is read with asString.
        if (jsonArray != null) {
            val size = jsonArray.size()
            availableEnrollmentTypes = MutableList(size) {
                jsonArray[it].asString
            }
        }
    }

    /**
     * Remove/add old/new statuses in the available status list.
     *
     * @param newStatus The new enrollment status.
     * @param oldStatus The former enrollment status.
     */
    private fun updateAvailableEnrollmentTypes(newStatus: String?, oldStatus: String?) {
        // The new status becomes current, so it leaves the available list. The old one is moved to
        // the end and appears once. Example: available [A, B], current C, new A gives [B, C].
        if (newStatus != null) {
            availableEnrollmentTypes.removeAll { it == newStatus }
        }
        if (oldStatus != null) {
            availableEnrollmentTypes.removeAll { it == oldStatus }
            availableEnrollmentTypes.add(oldStatus)
        }
    }

    /**
     * Turn the status of this enrollment into a delivery type.
     *
     * @return The eStatement enrollment option, if the status is known.
     */
    fun getEnrollmentStatusType(): StatementDelivery? {
        return StatementDelivery.fromCode(enrollmentStatus)
    }

    /**
     * Collect the available delivery types together with the current one, sorted.
     *
     * @return The eStatement enrollment options.
     */
    fun getEnrollmentTypes(): List<StatementDelivery> {
        val enrollmentTypes = mutableListOf<StatementDelivery>()
        for (availableEnrollmentType in availableEnrollmentTypes) {
            // Codes that StatementDelivery does not recognise are dropped.
            StatementDelivery.fromCode(availableEnrollmentType)?.let {
                enrollmentTypes.add(it)
            }
        }

        // The current status is added once, even when it is not in the available list.
        StatementDelivery.fromCode(enrollmentStatus)?.let {
            if (!enrollmentTypes.contains(it)) {
                enrollmentTypes.add(it)
            }
        }

        // Sorted by StatementDelivery's natural order, not by server order.
        enrollmentTypes.sort()

        return enrollmentTypes
    }

    /**
     * Update the status of the current enrollment and the status list.
     *
     * @param newStatus The new eStatement enrollment status.
     */
    fun updateEnrollmentStatus(newStatus: String?) {
        // Must run before the assignment, because it reads the previous status.
        updateAvailableEnrollmentTypes(newStatus, enrollmentStatus)
        enrollmentStatus = newStatus
    }
}
