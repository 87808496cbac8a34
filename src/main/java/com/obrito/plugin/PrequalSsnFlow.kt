package com.obrito.plugin

import android.content.Context

/**
 * The approval screen of a prequalified application: the approval in the prequal layout
 * (PrequalApprovalScreen). The applicant's SSN is carried so an expedited registration can use
 * its last four digits.
 */
internal class PrequalSsnFlow(sypi: SypiContext, applyResponse: SypiResponse, ssn: String) :
    ApprovedPresenter(sypi, applyResponse, ssn) {

    override fun createView7(context: Context): ApplyApprovalView = PrequalApprovalScreen(context)
}
