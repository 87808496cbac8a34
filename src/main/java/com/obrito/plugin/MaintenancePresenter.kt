/*
 * Resolves styled text, a phone number and a payment link from the StyleService once, when the
 * presenter is built, and then fills a MaintenanceView with them. bindView applies the styling
 * both layouts share and stores the payment URL on the view. It then picks the downtime layout,
 * which has a payment button, or the maintenance layout, which has a phone link, and hides the
 * other control. The companion click handlers read back what binding left behind: the view's
 * downtimePayUrlText and the presenter's customerService.
 */
package com.obrito.plugin

import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.View
import androidx.core.text.HtmlCompat

class MaintenancePresenter(val styleService: StyleService) {

    companion object {
        fun getLink(ss: StyleService, key: String) = ss.configReader.getLink(key)

        /**
         * Maintenance refs are read from the "maintenance" section, while getCustomerServiceRef
         * reads one level deeper under "customerService".
         */
        fun getMaintenanceRef(ss: StyleService, key: String) =
            ss.getRef("maintenance", key)

        fun getCustomerServiceRef(ss: StyleService, key: String) =
            ss.getRef("maintenance", "customerService", key)

        fun getPhoneNumber(ss: StyleService, key: String) =
            ss.configReader.findString("constants", "phoneNumber", key)

        fun onPayClick(maintenanceView: MaintenanceView, view: View) {
            // The listener is nullable, so if no listener is set the tap does nothing.
            maintenanceView.listener?.onUrlSelected(maintenanceView.downtimePayUrlText)
        }

        fun onPhoneLinkClick(
            maintenanceView: MaintenanceView,
            presenter: MaintenancePresenter,
            view: View
        ) {
            maintenanceView.listener?.onPhoneSelected(presenter.customerService)
        }

    }
    val palette = styleService.palette
    val maintenanceButton = getMaintenanceRef(styleService, "maintenanceButton")
    val downtimePay = getMaintenanceRef(styleService, "downtimePay")
    val downtimeTitle = getMaintenanceRef(styleService, "downtimeTitle")
    val downtimeDescription = getMaintenanceRef(styleService, "downtimeDescription")
    val maintenanceHeader = getMaintenanceRef(styleService, "maintenanceHeader")
    val header = getCustomerServiceRef(styleService, "header")
    val maintenanceMessage = getMaintenanceRef(styleService, "maintenanceMessage")
    val contactUs = getMaintenanceRef(styleService, "contactUs")
    val customerService = getPhoneNumber(styleService, "customerService")
    val downtimePayUrl = getLink(styleService, "downtimePay")
    /**
     * Both the link and the pay label must be non-empty; a configured link with an empty label
     * still shows the maintenance layout.
     */
    val hasDowntimePay =
        downtimePayUrl.isNotEmpty() && downtimePay.value.isNotEmpty()

    fun bindView(view: MaintenanceView, clientId: String) {

        // Styling palette dependencies
        view.container.setBackgroundColor(palette.surfaceColor())
        maintenanceButton.applyButtonTertiary(view.btnConfirmation)
        downtimePay.applyTextColor(view.tvMakeAPaymentButton)
        // Every "{client_id}" in the link is replaced, so "x/{client_id}" with clientId "42"
        // becomes "x/42". This is set before the branch, so the view holds it in either layout.
        view.downtimePayUrlText = downtimePayUrl.replace("{client_id}", clientId)
        view.ivDowntimePay.setColorFilter(palette.primaryColor())

        if (hasDowntimePay) {
            showDowntime(view)
        } else {
            showMaintenance(view)
        }

    }

    fun showMaintenance(view: MaintenanceView) {
        palette.styleOnBackgroundText(view.tvMessage)
        palette.tintImage(view.ivPhoneIcon, "primary")
        maintenanceHeader.applyBaseStyle(view.tvHeader)
        // A flag value of 0 is the same as FROM_HTML_MODE_LEGACY, so both layouts parse their HTML
        // the same way.
        view.tvMessage.text = HtmlCompat.fromHtml(maintenanceMessage.value, 0)

        // styled element dependencies
        view.tvPhone.setTextColor(palette.primaryColor())

        view.tvPhone.text = contactUs.value
        // The presenter is passed along so the handler can read customerService when the link is
        // tapped.
        view.llPhoneLink.setOnClickListener {
            MaintenancePresenter.onPhoneLinkClick(
                view, this, it
            )
        }
        // The maintenance layout hides the pay button, and showDowntime hides the phone link in
        // turn, so only one contact option is shown.
        view.hideMakeAPaymentButton()

    }

    fun showDowntime(view: MaintenanceView) {
        downtimeTitle.applyBaseStyle(view.tvHeader)
        palette.styleOnBackgroundText(view.tvMessage)
        view.tvMessage.text =
            HtmlCompat.fromHtml(downtimeDescription.value, HtmlCompat.FROM_HTML_MODE_LEGACY)
        val content = SpannableString(downtimePay.value)
        // The underline covers the whole label, from index 0 to its length.
        content.setSpan(UnderlineSpan(), 0, content.length, 0)
        view.tvMakeAPaymentButton.text = content
        // onPayClick reads the downtimePayUrlText that bindView stored before calling this method.
        view.tvMakeAPaymentButton.setOnClickListener { onPayClick(view, it) }
        view.hidePhoneLink()
    }
}
