/*
 * Presents the prequalification review screen. createView builds a PrequalReviewView and keeps it
 * through a weak reference. It fills the view with the product name, credit line, APR, applicant
 * name, address and date of birth, then logs a screen view. The toolbar shows no navigation icon,
 * and any menu item logs a close tap and closes the flow. onContinue logs the tap and moves to
 * PrequalPresenter with the same init response. userInfo is set only in createView, so
 * formatAddress depends on createView having run first.
 */
package com.obrito.plugin

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.MenuItem

import com.obrito.plugin.apply.prequal.networking.PrequalInitResponse

import java.lang.ref.WeakReference
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

class PrequalReviewPresenter(
    private val sypi: SypiContext,
    private val initResponse: PrequalInitResponse
) :
    ViewProvider, ToolbarConfigurable, BackHandler {

    private val analyticsService = sypi.eventTracker
    private val styleService: StyleService = sypi.profileFlow
    private val applyService = sypi.preFillManager
    private lateinit var userInfo: FormData

    /**
     * Weak so this presenter does not hold a view alive; it stays empty until createView.
     */
    private var viewRef: WeakReference<PrequalReviewView?> = WeakReference(null)


    override fun createView(context: Context): PrequalReviewView {

        val v = inflateView(context)
        // Clears the old view's presenter before replacing it, so an earlier view no longer points
        // at this presenter.
        viewRef.get()?.presenter = null
        viewRef = WeakReference(v)
        v.presenter = this

        userInfo = applyService.getCurrentFormValues()

        // The APR gets a trailing percent sign, e.g. "24.99" shows "24.99%", and the name is first
        // and last joined by one space.
        v.bind(
            sypi.profileFlow,
            getProductName(),
            initResponse.creditLineCents,
            initResponse.apr + "%",
            userInfo.firstName + " " + userInfo.lastName,
            formatAddress(),
            formatDob(userInfo.dob)
        )
        // Reads the form values again rather than using userInfo; the prefilled flag is true
        // whenever pre-fill data exists.
        analyticsService.buildScreenView("prequal review").cd1cd2(applyService.getCurrentFormValues().analyticsDimensions())
            .setApplyPrefilled(sypi.preFillData != null).send()
        return v
    }
    fun inflateView(context: Context): PrequalReviewView {
        return PrequalReviewView(context)
    }

    override fun configureToolbar(toolbarControl: ToolbarControl) {
        // The cast selects the Drawable overload, so the navigation icon is cleared.
        toolbarControl.setNavigationIcon(null as Drawable?)
        toolbarControl.setOnMenuItemClickListener { item: MenuItem? ->
            analyticsService.buildLabeledEvent(
                "apply", "apply navigation",
                "tap close"
            ).cd1cd2("prequal").send()
            sypi.activeView.close()
            // Returning true marks the menu click as handled.
            true
        }
    }


    fun onContinue() {
        analyticsService.buildLabeledEvent("apply", "prequal review", "tap continue").send()
        sypi.activeView.navigate(
            PrequalPresenter(
                sypi,
                initResponse
            )
        )
    }


    fun getProductName(): String {
        return styleService.getProductName(initResponse.product_type)
    }

    /**
     * Parses dob in the compact format and rewrites it in the short format; a value that fails to
     * parse gives an empty string instead of throwing.
     */
    fun formatDob(dob: String): String {
        val formatter: DateFormat = SimpleDateFormat(AppUtils.compactDateFormat, Locale.US)
        val displayFormatter: DateFormat = SimpleDateFormat(AppUtils.shortDateFormat, Locale.US)
        return try {
            val date = formatter.parse(dob)
            if (date != null) displayFormatter.format(date) else ""
        } catch (t: Throwable) {
            ""
        }
    }

    fun formatAddress(): String {
        // address2 gets its own line only when non-empty; without it the result looks like "1 Main
        // St\nSpringfield, IL 62701".
        return if (TextUtils.isEmpty(userInfo.address2)) {
            String.format(
                "%s\n%s, %s %s",
                userInfo.address1,
                userInfo.city,
                userInfo.state,
                userInfo.zipCode
            )
        } else {
            String.format(
                "%s\n%s\n%s, %s %s",
                userInfo.address1,
                userInfo.address2,
                userInfo.city,
                userInfo.state,
                userInfo.zipCode
            )
        }
    }

    override fun isFullWidth() = true

    override fun onDetached() {
        release()
    }

    fun release() {
    }
}
