/*
 * Static builders for payment requests: cancel, bank accounts, payment options, make payment and
 * autopay settings. Each adds the common fields and then its own parameters. makePayment and
 * autoPaySettings also turn a Date or an AutoPay model into separate request parameters.
 */
package com.obrito.plugin;

import com.obrito.plugin.model.AutoPay;
import com.obrito.plugin.utility.SypiLog;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public abstract class PaymentRequests2 {

    public static SypiRequest cancelPayment(String referenceId) {
        SypiRequest request = new SypiRequest("cancel_payment");
        request.addCommonFields();
        request.addParam("request_type", "cancel_payment");
        request.addParam("reference_id", referenceId);
        return request;
    }

    public static SypiRequest bankAccounts(String accountId) {
        // A null id is sent as an empty string, so the accountID parameter is always present.
        if (accountId == null) {
            accountId = "";
        }

        SypiRequest request = new SypiRequest("get_bank_accounts");
        request.addCommonFields();
        request.addParam("accountID", accountId);
        return request;
    }


    public static SypiRequest paymentOptions(String accountId) {
        SypiRequest request = new SypiRequest("payment_options");
        request.addCommonFields();
        request.addParam("accountID", accountId);
        return request;
    }


    public static SypiRequest makePayment(String accountId, int amount, Date paymentDate, String paymentOption, String bankAccountId) {
        SypiRequest request = new SypiRequest("make_payment");
        request.addCommonFields();
        request.addParam("accountID", accountId);
        request.addParam("payment_option", paymentOption);
        request.addParam("amount", amount);
        request.addParam("bank_accountID", bankAccountId);
        // With no date, the three payment date parameters are left out of the request.
        if (paymentDate != null) {
            setPaymentDate(request, paymentDate);
        }
        return request;
    }

    public static void setPaymentDate(SypiRequest request, Date date) {
        try {
            // Splits the date using the device's default time zone and calendar.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            String year = String.valueOf(calendar.get(Calendar.YEAR));
            // Calendar months start at 0, so 1 is added; e.g. March 5 becomes month "03" and day
            // "05", while the year is sent as plain digits.
            String month = String.format(Locale.US, "%02d", calendar.get(Calendar.MONTH) + 1);
            String dayOfMonth = String.format(Locale.US, "%02d", calendar.get(Calendar.DAY_OF_MONTH));
            request.addParam("payment_year", year);
            request.addParam("payment_month", month);
            request.addParam("payment_date", dayOfMonth);
        } catch (Throwable e) {
            SypiLog.logStackTrace(e);
        }
    }

    public static SypiRequest autoPaySettings(PlugInManager plugIn, boolean enroll, AutoPay autoPay) {
        SypiRequest request = plugIn.newRequest("autopay_set");
        request.addCommonFields();
        request.addParam("enrollment", enroll);
        // A null autoPay yields a request with only the common fields and the enrollment flag.
        if (autoPay == null) {
            return request;
        }


        AutoPay.Option option = autoPay.getPaymentOption();
        String optionName = option.name();
        request.addParam("payment_option", optionName);
        // Only OTHER_AMOUNT sends a payment amount; other options are sent by enum name alone.
        if (option == AutoPay.Option.OTHER_AMOUNT) {
            int amount = autoPay.getPaymentAmount();
            request.addParam("payment_amount", amount);
        }


        // Bank details are copied field by field from the AutoPay's bank account.
        BankAccount account = autoPay.getBankAccount();
        request.addParam("bank_id", account.getBankId());
        request.addParam("bank_name", account.getBank());
        request.addParam("bank_nickname", account.getAccountNickname());
        request.addParam("bank_account_number", account.getAccountNumber());
        request.addParam("bank_routing_number", account.getRoutingNumber());
        request.addParam("bank_account_type", account.getAccountType());

        return request;
    }


}
