package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Payments of the "mobile" RPC for the account the signed-in user is using: its payment options
 * (payment_options), scheduling and cancelling a payment (make_payment, cancel_payment), its bank
 * accounts (get_bank_accounts, add_bank_account, delete_bank_account), AutoPay
 * (autopay_eligibility, autopay_get, autopay_set) and the AutoPay terms document (GET
 * /documents/autopay-terms.pdf, the config's urls.autopay).
 *
 * It works over the same records as the REST side (OneringApi): creditAccounts (the balance and
 * the amounts due), paymentMethods (the bank accounts), creditPayments and autopay, so a payment
 * made here is the REST side's payment too. A scheduled payment lowers the account's current
 * balance (and what is past due) at once and shows in the account's activity as a pending
 * PAYMENT transaction with the payment's id (creditTransactions); cancelling it gives the amount
 * back and drops the transaction. Amounts go over the wire in cents, dates
 * as MM/dd/yyyy.
 */
public final class PaymentsModule implements StubServer.Module {

    static final DateTimeFormatter WIRE_DATE = DateTimeFormatter.ofPattern("MM/dd/yyyy");
    static final ZoneId EASTERN = ZoneId.of("America/New_York");
    static final String TERMS_PATH = "/documents/autopay-terms.pdf";

    private Data data;

    @Override
    public void register(StubServer server) {
        data = server.data;
        rpc(server, "payment_options", this::paymentOptions);
        rpc(server, "make_payment", this::makePayment);
        rpc(server, "cancel_payment", this::cancelPayment);
        rpc(server, "get_bank_accounts", this::bankAccounts);
        rpc(server, "add_bank_account", this::addBankAccount);
        rpc(server, "delete_bank_account", this::deleteBankAccount);
        // AutoPay: whether the account may enrol or change it, and its settings (other amounts, the bank).
        rpc(server, "autopay_eligibility", this::autopayEligibility);
        rpc(server, "autopay_get", this::autopayGet);
        rpc(server, "autopay_set", this::autopaySet);
        server.rest.route("GET", TERMS_PATH, request -> new RestApi.Response(200, "application/pdf", termsPdf()));
    }

    private void rpc(StubServer server, String type, MobileRpc.Handler handler) {
        server.rpc.register(type, call -> {
            synchronized (data) {
                return handler.handle(call);
            }
        });
    }

    static LocalDate today() {
        return LocalDate.now(EASTERN);
    }

    // ---- who is calling, and which account ----

    /**
     * The open session of the calling device (the login's), or the one the call names by its
     * profile id.
     */
    private JsonObject session(MobileRpc.Call call) {
        JsonElement device = call.device.get("device_id");
        JsonObject session = device == null || device.isJsonNull() ? null
                : data.find("sessions", "device_id", device.getAsString());
        String profileId = call.param("profile_id");
        for (String field : new String[] {"encrypted_profile_id", "profile_id"}) {
            if (session == null && profileId != null && !profileId.isEmpty()) {
                session = data.find("sessions", field, profileId);
            }
        }
        return session != null && session.has("open") ? session : null;
    }

    /**
     * The account the session is using: the one selected at login, else the user's first
     * registered account.
     */
    private JsonObject account(MobileRpc.Call call) throws StubError {
        JsonObject session = session(call);
        JsonObject user = session == null ? null : data.find("users", "user_id", text(session, "user_id"));
        String customer = user == null ? null : text(user, "credit_customer_id");
        if (customer == null) {
            throw new StubError(401, "401", "Your session has ended. Please log in again.");
        }
        String selected = text(session, "selected_account");
        JsonObject first = null;
        for (JsonObject account : records("creditAccounts")) {
            if (!customer.equals(text(account, "customerId"))) continue;
            if (text(account, "id").equals(selected)) return account;
            JsonObject registration = account.getAsJsonObject("registration");
            if (first == null && registration != null && registration.get("registered").getAsBoolean()) first = account;
        }
        if (first == null) {
            throw new StubError(404, "404", "No account to pay");
        }
        return first;
    }

    private List<JsonObject> records(String list) {
        List<JsonObject> records = new ArrayList<>();
        for (JsonElement element : data.list(list)) {
            records.add(element.getAsJsonObject());
        }
        return records;
    }

    private static boolean open(JsonObject account) {
        for (JsonElement condition : account.getAsJsonArray("conditions")) {
            if ("CLOSED".equals(condition.getAsString())) return false;
        }
        return true;
    }

    /** The account's bank accounts; usableOnly leaves out those the bank has rejected. */
    private List<JsonObject> banks(JsonObject account, boolean usableOnly) {
        List<JsonObject> banks = new ArrayList<>();
        for (JsonObject method : records("paymentMethods")) {
            if (text(method, "accountId").equals(text(account, "id"))
                    && !(usableOnly && method.get("rejected").getAsBoolean())) {
                banks.add(method);
            }
        }
        return banks;
    }

    private JsonObject bank(JsonObject account, String bankId) throws StubError {
        JsonObject method = bankId == null ? null : data.find("paymentMethods", "id", bankId);
        if (method == null || !text(method, "accountId").equals(text(account, "id"))) {
            throw new StubError(400, "400", "Choose one of your bank accounts");
        }
        return method;
    }

    // ---- payments ----

    private JsonObject paymentOptions(MobileRpc.Call call) throws StubError {
        JsonObject account = account(call);
        List<JsonObject> banks = banks(account, true);
        int balance = Math.max(cents(account, "currentBalance"), 0);
        JsonArray options = new JsonArray();
        options.add(option("minimum_payment_due", "Minimum payment due", Math.min(cents(account, "minimumPaymentDue"), balance)));
        options.add(option("statement_balance", "Statement balance", Math.min(cents(account, "statementBalance"), balance)));
        options.add(option("current_balance", "Current balance", balance));
        options.add(option("other_amount", "Other amount", 0));
        // With no usable bank yet, "300" has the app add one first.
        JsonObject reply = banks.isEmpty()
                ? MobileRpc.reply("300", "add_bank", "Add a bank account to make a payment.")
                : new JsonObject();
        reply.add("payment_options", options);
        reply.add("available_banks", bankList(banks));
        reply.addProperty("payment_due_date", wire(text(account, "nextPaymentDate")));
        return reply;
    }

    private static JsonObject option(String id, String description, int cents) {
        JsonObject option = new JsonObject();
        option.addProperty("id", id);
        option.addProperty("description", description);
        option.addProperty("value", cents);
        return option;
    }

    private JsonObject makePayment(MobileRpc.Call call) throws StubError {
        JsonObject account = account(call);
        int amount = intParam(call, "amount", "Enter a payment amount");
        JsonObject method = bank(account, call.param("bank_accountID"));
        LocalDate date;
        try {
            date = LocalDate.of(Integer.parseInt(call.param("payment_year")),
                    Integer.parseInt(call.param("payment_month")), Integer.parseInt(call.param("payment_date")));
        } catch (RuntimeException e) {
            throw new StubError(400, "400", "Choose a payment date");
        }
        if (amount <= 0) {
            throw new StubError(400, "400", "Enter a payment amount greater than $0.00");
        }
        int balance = cents(account, "currentBalance");
        if (amount > balance) {
            throw new StubError(400, "400", "The payment cannot be more than your current balance of $" + decimal(balance));
        }
        if (date.isBefore(today()) || date.isAfter(today().plusYears(1))) {
            throw new StubError(400, "400", "Choose a payment date from today to one year ahead");
        }
        if (method.get("rejected").getAsBoolean()) {
            throw new StubError(400, "400", "This bank account cannot be used for payments");
        }
        for (JsonObject payment : records("creditPayments")) {
            if (text(payment, "accountId").equals(text(account, "id")) && text(payment, "date").equals(date.toString())
                    && !payment.get("canceled").getAsBoolean()) {
                throw new StubError(400, "400", "A payment is already scheduled for " + date.format(WIRE_DATE));
            }
        }
        JsonObject payment = new JsonObject();
        payment.addProperty("id", "P-" + shortId());
        payment.addProperty("accountId", text(account, "id"));
        payment.addProperty("amount", decimal(amount));
        payment.addProperty("date", date.toString());
        payment.addProperty("paymentMethodId", text(method, "id"));
        payment.addProperty("confirmationNumber", "C" + shortId().toUpperCase());
        payment.addProperty("modifiedDate", today().toString());
        payment.addProperty("canceled", false);
        // The payment first covers what is past due; a cancel puts that part back.
        int pastDue = cents(account, "pastDueAmount");
        payment.addProperty("pastDueCovered", decimal(Math.min(amount, pastDue)));
        data.list("creditPayments").add(payment);
        account.addProperty("currentBalance", decimal(balance - amount));
        account.addProperty("pastDueAmount", decimal(Math.max(pastDue - amount, 0)));
        // The account's activity (card_activity) lists it as a pending payment under its own id.
        JsonObject transaction = new JsonObject();
        transaction.add("id", payment.get("id"));
        transaction.addProperty("accountId", text(account, "id"));
        transaction.addProperty("type", "PAYMENT");
        transaction.addProperty("status", "PENDING");
        transaction.addProperty("amount", decimal(-amount));
        transaction.addProperty("description", "PAYMENT - THANK YOU");
        transaction.addProperty("createdDate", date.toString());
        transaction.add("referenceNumber", payment.get("confirmationNumber"));
        transaction.addProperty("paymentType", "PAYMENT");
        transaction.add("paymentMethodId", payment.get("paymentMethodId"));
        data.list("creditTransactions").add(transaction);

        JsonObject reply = new JsonObject();
        reply.add("confirmation_number", payment.get("confirmationNumber"));
        reply.add("payment_id", payment.get("id"));
        return reply;
    }

    private JsonObject cancelPayment(MobileRpc.Call call) throws StubError {
        JsonObject account = account(call);
        String id = call.param("reference_id");
        JsonObject payment = id == null ? null : data.find("creditPayments", "id", id);
        if (payment == null || !text(payment, "accountId").equals(text(account, "id"))) {
            throw new StubError(404, "404", "We could not find this payment");
        }
        // Scheduled (a later date) or pending (today) payments can still be cancelled.
        if (payment.get("canceled").getAsBoolean() || LocalDate.parse(text(payment, "date")).isBefore(today())) {
            throw new StubError(400, "400", "This payment can no longer be cancelled");
        }
        payment.addProperty("canceled", true);
        payment.addProperty("modifiedDate", today().toString());
        account.addProperty("currentBalance", decimal(cents(account, "currentBalance") + cents(payment, "amount")));
        account.addProperty("pastDueAmount", decimal(cents(account, "pastDueAmount") + cents(payment, "pastDueCovered")));
        data.list("creditTransactions").remove(data.find("creditTransactions", "id", id));
        JsonObject reply = new JsonObject();
        reply.addProperty("reference_id", id);
        return reply;
    }

    // ---- bank accounts ----

    private JsonArray bankList(List<JsonObject> methods) {
        JsonArray list = new JsonArray();
        for (JsonObject method : methods) {
            JsonObject item = new JsonObject();
            item.addProperty("bank", bankName(text(method, "routingNumber")));
            item.add("bank_id", method.get("id"));
            item.add("bank_account_type", method.get("type"));
            item.add("account_number", method.get("accountNumber"));
            item.add("routing_number", method.get("routingNumber"));
            item.add("account_nickname", method.get("nickname"));
            list.add(item);
        }
        return list;
    }

    private JsonObject bankAccounts(MobileRpc.Call call) throws StubError {
        JsonObject reply = new JsonObject();
        reply.add("current_bank_accounts", bankList(banks(account(call), false)));
        return reply;
    }

    private JsonObject addBankAccount(MobileRpc.Call call) throws StubError {
        JsonObject account = account(call);
        String routing = call.param("bank_routing_number");
        String number = call.param("bank_account_number");
        String type = call.param("account_type_id");
        String nickname = call.param("account_nickname");
        if (routing == null || !routingCheckDigitHolds(routing)) {
            throw new StubError(400, "400", "Enter a valid 9-digit routing number");
        }
        if (data.find("bankDirectory", "routingNumber", routing) == null) {
            throw new StubError(400, "400", "We could not find a bank with routing number " + routing);
        }
        if (number == null || !number.matches("\\d{4,17}")) {
            throw new StubError(400, "400", "Enter a valid account number");
        }
        if (!"CHECKING".equals(type) && !"SAVINGS".equals(type)) {
            throw new StubError(400, "400", "Choose checking or savings");
        }
        for (JsonObject method : banks(account, false)) {
            if (routing.equals(text(method, "routingNumber")) && number.equals(text(method, "accountNumber"))) {
                throw new StubError(400, "400", "This bank account is already added");
            }
        }
        JsonObject method = new JsonObject();
        method.addProperty("id", "PM-" + shortId());
        method.addProperty("accountId", text(account, "id"));
        method.addProperty("type", type);
        method.addProperty("accountNumber", number);
        method.addProperty("routingNumber", routing);
        method.addProperty("nickname", nickname == null || nickname.isBlank() ? null : nickname.trim());
        method.addProperty("rejected", false);
        data.list("paymentMethods").add(method);
        JsonObject reply = new JsonObject();
        reply.add("bank_id", method.get("id"));
        return reply;
    }

    private String bankName(String routing) {
        JsonObject known = data.find("bankDirectory", "routingNumber", routing);
        return known == null ? "" : text(known, "name");
    }

    /** ABA check: 3, 7 and 1 times the digits in turn sum to a multiple of 10. */
    static boolean routingCheckDigitHolds(String routing) {
        if (!routing.matches("\\d{9}")) {
            return false;
        }
        int[] weights = {3, 7, 1};
        int sum = 0;
        for (int i = 0; i < 9; i++) {
            sum += weights[i % 3] * (routing.charAt(i) - '0');
        }
        return sum % 10 == 0;
    }

    private JsonObject deleteBankAccount(MobileRpc.Call call) throws StubError {
        JsonObject account = account(call);
        JsonObject method = bank(account, call.param("bank_id"));
        for (JsonObject payment : records("creditPayments")) {
            if (text(method, "id").equals(text(payment, "paymentMethodId")) && !payment.get("canceled").getAsBoolean()
                    && !LocalDate.parse(text(payment, "date")).isBefore(today())) {
                throw new StubError(400, "400", "A scheduled payment uses this bank account");
            }
        }
        JsonObject autopay = autopay(account);
        if (autopay != null && text(method, "id").equals(text(autopay, "paymentMethodId"))) {
            throw new StubError(400, "400", "AutoPay uses this bank account");
        }
        data.list("paymentMethods").remove(method);
        return new JsonObject();
    }

    // ---- AutoPay ----

    /** The account's AutoPay enrolment, or null when it is not enrolled. */
    private JsonObject autopay(JsonObject account) {
        JsonObject autopay = data.find("autopay", "accountId", text(account, "id"));
        return autopay != null && autopay.get("enrollment").getAsBoolean() ? autopay : null;
    }

    private JsonObject autopayEligibility(MobileRpc.Call call) throws StubError {
        JsonObject account = account(call);
        JsonObject autopay = autopay(account);
        String due = text(account, "nextPaymentDate");
        // Set up three days or more before the due date, AutoPay pays in this cycle already.
        LocalDate from = autopay != null ? LocalDate.parse(text(autopay, "enrolledOn")) : today();
        JsonObject reply = new JsonObject();
        reply.addProperty("enrollment_eligible", open(account));
        reply.addProperty("eligible_to_modify", open(account) && autopay != null);
        reply.addProperty("effective_current_cycle", due != null && !from.plusDays(3).isAfter(LocalDate.parse(due)));
        reply.addProperty("effective_due_date", wire(due));
        return reply;
    }

    private JsonObject autopayGet(MobileRpc.Call call) throws StubError {
        return autopayReply(account(call));
    }

    private JsonObject autopayReply(JsonObject account) {
        JsonObject autopay = autopay(account);
        JsonObject reply = new JsonObject();
        reply.addProperty("enrollment", autopay != null);
        if (autopay == null) {
            return reply;
        }
        String option = text(autopay, "paymentOption");
        String amount = switch (option) {
            case "MINIMUM_PAYMENT_DUE" -> text(account, "minimumPaymentDue");
            case "STATEMENT_BALANCE" -> text(account, "statementBalance");
            default -> text(autopay, "paymentAmount");
        };
        reply.addProperty("next_due_date", wire(text(account, "nextPaymentDate")));
        reply.addProperty("payment_option", "USER_ENTERED_AMOUNT".equals(option) ? "OTHER_AMOUNT" : option);
        reply.addProperty("payment_amount", amount == null || amount.isEmpty() ? 0 : cents(amount));
        JsonObject method = data.find("paymentMethods", "id", text(autopay, "paymentMethodId"));
        if (method != null) {
            reply.add("bank_id", method.get("id"));
            reply.addProperty("bank_name", bankName(text(method, "routingNumber")));
            reply.add("bank_nickname", method.get("nickname"));
            reply.add("bank_account_number", method.get("accountNumber"));
            reply.add("bank_routing_number", method.get("routingNumber"));
            reply.add("bank_account_type", method.get("type"));
        }
        return reply;
    }

    /** enrollment=true enrols or changes the AutoPay; enrollment=false cancels it. */
    private JsonObject autopaySet(MobileRpc.Call call) throws StubError {
        JsonObject account = account(call);
        String enrollment = call.param("enrollment");
        if (enrollment == null) {
            throw new StubError(400, "400", "enrollment is required");
        }
        JsonObject autopay = data.find("autopay", "accountId", text(account, "id"));
        if (!Boolean.parseBoolean(enrollment)) {
            if (autopay(account) == null) {
                throw new StubError(400, "400", "This account is not enrolled in AutoPay");
            }
            autopay.addProperty("enrollment", false);
            return autopayReply(account);
        }
        if (!open(account)) {
            throw new StubError(400, "400", "This account cannot enrol in AutoPay");
        }
        // The app's OTHER_AMOUNT is the records' USER_ENTERED_AMOUNT.
        String option = call.param("payment_option");
        option = "OTHER_AMOUNT".equals(option) ? "USER_ENTERED_AMOUNT" : option;
        if (!"MINIMUM_PAYMENT_DUE".equals(option) && !"STATEMENT_BALANCE".equals(option) && !"USER_ENTERED_AMOUNT".equals(option)) {
            throw new StubError(400, "400", "Choose how much AutoPay pays");
        }
        int amount = 0;
        if ("USER_ENTERED_AMOUNT".equals(option)) {
            amount = intParam(call, "payment_amount", "Enter an AutoPay amount");
            if (amount <= 0) {
                throw new StubError(400, "400", "Enter an AutoPay amount greater than $0.00");
            }
        }
        JsonObject method = bank(account, call.param("bank_id"));
        if (method.get("rejected").getAsBoolean()) {
            throw new StubError(400, "400", "This bank account cannot be used for AutoPay");
        }
        if (autopay == null) {
            autopay = new JsonObject();
            autopay.addProperty("accountId", text(account, "id"));
            data.list("autopay").add(autopay);
        }
        if (!autopay.has("enrollment") || !autopay.get("enrollment").getAsBoolean()) {
            autopay.addProperty("enrolledOn", today().toString());
        }
        autopay.addProperty("enrollment", true);
        autopay.addProperty("paymentOption", option);
        autopay.addProperty("paymentAmount", amount > 0 ? decimal(amount) : "");
        autopay.addProperty("paymentMethodId", text(method, "id"));
        return autopayReply(account);
    }

    /** The AutoPay terms: a one-page PDF. */
    static byte[] termsPdf() {
        String text = "AutoPay Terms and Conditions: payments are drawn from the chosen bank account on the due date.";
        String stream = "BT /F1 11 Tf 40 740 Td (" + text + ") Tj ET";
        String[] objects = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R"
                    + " /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
        };
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }

    // ---- values ----

    private static String text(JsonObject record, String field) {
        JsonElement value = record == null ? null : record.get(field);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /** A record's decimal amount ("842.17") in cents. */
    private static int cents(JsonObject record, String field) {
        String value = text(record, field);
        return value == null || value.isEmpty() ? 0 : cents(value);
    }

    private static int cents(String decimal) {
        return new BigDecimal(decimal).movePointRight(2).setScale(0, RoundingMode.HALF_UP).intValueExact();
    }

    private static String decimal(int cents) {
        return BigDecimal.valueOf(cents, 2).toPlainString();
    }

    private static int intParam(MobileRpc.Call call, String name, String refusal) throws StubError {
        try {
            return Integer.parseInt(call.param(name));
        } catch (RuntimeException e) {
            throw new StubError(400, "400", refusal);
        }
    }

    /** A record's yyyy-MM-dd date as the app reads it, MM/dd/yyyy; none gives "". */
    private static String wire(String isoDate) {
        return isoDate == null || isoDate.isEmpty() ? "" : LocalDate.parse(isoDate).format(WIRE_DATE);
    }

    private static String shortId() {
        return UUID.randomUUID().toString().substring(0, 8);
    }
}
