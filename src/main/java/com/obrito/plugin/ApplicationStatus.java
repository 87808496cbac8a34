package com.obrito.plugin;

/**
 * Definitions of possible application status values.
 */
public enum ApplicationStatus {
	/**
	 * Declaration order fixes ordinal(); reordering changes ordinal values and compareTo results.
	 */
	APPROVED,
	PARTIALLY_APPROVED,
	PENDING,
	INELIGIBLE,
    DECLINED,
    NO_SERVICE;
    
}
