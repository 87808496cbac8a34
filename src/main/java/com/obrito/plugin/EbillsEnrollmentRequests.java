/*
 * Builds the two eBill enrollment requests. One is a cacheable, authenticated read of the current
 * enrollment; the other is an authenticated update that sends the chosen delivery method's code as
 * enrollment_type.
 */
package com.obrito.plugin;

public abstract class EbillsEnrollmentRequests {

	public static SypiRequest createEnrollmentGetRequest() {
		SypiRequest request = new SypiRequest("ebills_enrollment_get");
		request.setCacheable(true);
		request.addAuthHeaders();
		return request;
	}

	public static SypiRequest createEnrollmentSetRequest(StatementDelivery deliveryMethod) {
		SypiRequest request = new SypiRequest("ebills_enrollment_set");
		request.addAuthHeaders();
		request.addParam("enrollment_type", deliveryMethod.getCode());
		return request;
	}
}
