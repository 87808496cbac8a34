/*
 * Builds a PUT request named "credit_health_put" that carries the enrollment flag as the boolean
 * "enrolled" parameter.
 */
package com.obrito.plugin;

public abstract class CreditHealthRequests {

    public static SypiRequest buildEnrollmentPut(PlugInManager services, boolean isEnrolled) {
        SypiRequest getStatus = services.newRequest("credit_health_put");
        getStatus.usePut();
        getStatus.addParam("enrolled", Boolean.valueOf(isEnrolled));
        return getStatus;
    }
}
