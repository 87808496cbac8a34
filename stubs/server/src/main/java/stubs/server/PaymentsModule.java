package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Payments of the "mobile" RPC, over the corenet records of the signed-in customer: the payment
 * options of the account (payment_options), scheduling and cancelling a payment (make_payment,
 * cancel_payment), the customer's bank accounts (get_bank_accounts, add_bank_account,
 * delete_bank_account), AutoPay (autopay_eligibility, autopay_get, autopay_set) and the AutoPay
 * terms document (GET /documents/autopay-terms.pdf, the config's urls.autopay).
 *
 * A scheduled payment lowers the account's current balance at once and shows in its activity as a
 * pending PAYMENT transaction with the payment's id; cancelling it gives the amount back and drops
 * the transaction. Amounts are in cents, dates on the wire MM/dd/yyyy.
 */
public final class PaymentsModule implements StubServer.Module {

    static final DateTimeFormatter WIRE_DATE = DateTimeFormatter.ofPattern("MM/dd/yyyy");
    static final List<String> AUTOPAY_OPTIONS = List.of("MINIMUM_PAYMENT_DUE", "STATEMENT_BALANCE", "OTHER_AMOUNT");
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
        return LocalDate.now();
    }

    // ---- who is calling, and which account ----

    /**
     * The session the login handed out: named by the profile id the call carries (in either of its
     * forms), else the session of the calling device.
     */
    private JsonObject session(MobileRpc.Call call) {
        String profileId = call.param("profile_id");
        if (profileId != null && !profileId.isEmpty()) {
            for (String field : new String[] {"profile_id", "encrypted_profile_id"}) {
                JsonObject session = data.find("sessions", field, profileId);
                if (session != null) return session;
            }
        }
        JsonElement device = call.device.get("device_id");
        return device == null || device.isJsonNull() ? null : data.find("sessions", "device_id", device.getAsString());
    }

    /** The signed-in customer of the call's session (the session's own, or its user's). */
    private String customerId(MobileRpc.Call call) throws StubError {
        JsonObject session = session(call);
        String customer = session == null ? null : text(session, "customer_id");
        if (customer == null && session != null) {
            JsonObject user = data.find("users", "user_id", text(session, "user_id"));
            customer = user == null ? null : text(user, "customer_id");
        }
        if (customer == null) {
            throw new StubError(401, "401", "Your session has ended. Please log in again.");
        }
        return customer;
    }

    /** The session's account: the one selected, else the customer's first open account. */
    private JsonObject account(MobileRpc.Call call) throws StubError {
        String customer = customerId(call);
        JsonObject session = session(call);
        String selected = session == null ? null : text(session, "account_id");
        JsonObject first = null;
        for (JsonObject account : records("accounts")) {
            if (!customer.equals(text(account, "customer_id"))) continue;
            if (account.get("id").getAsString().equals(selected)) return account;
            if (first == null && "OPEN".equals(text(account, "status"))) first = account;
        }
        if (first == null) {
            throw new StubError(400, "400", "No open account to pay");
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

    private List<JsonObject> banks(String customer) {
        List<JsonObject> banks = new ArrayList<>();
        for (JsonObject bank : records("banks")) {
            if (customer.equals(text(bank, "customer_id"))) banks.add(bank);
        }
        return banks;
    }

    private JsonObject bank(String customer, String bankId) throws StubError {
        JsonObject bank = bankId == null ? null : data.find("banks", "id", bankId);
        if (bank == null || !customer.equals(text(bank, "customer_id"))) {
            throw new StubError(400, "400", "Choose one of your bank accounts");
        }
        return bank;
    }

    // ---- payments ----

    private JsonObject paymentOptions(MobileRpc.Call call) throws StubError {
        JsonObject account = account(call);
        List<JsonObject> banks = banks(text(account, "customer_id"));
        int balance = cents(account, "current_balance_cents");
        JsonArray options = new JsonArray();
        options.add(option("minimum_payment_due", "Minimum payment due",
                Math.min(cents(account, "minimum_payment_cents"), Math.max(balance, 0))));
        options.add(option("statement_balance", "Statement balance", cents(account, "statement_balance_cents")));
        options.add(option("current_balance", "Current balance", Math.max(balance, 0)));
        options.add(option("other_amount", "Other amount", 0));
        // With no bank yet, "300" asks the app to have one added first.
        JsonObject reply = banks.isEmpty()
                ? MobileRpc.reply("300", "add_bank", "Add a bank account to make a payment.")
                : new JsonObject();
        reply.add("payment_options", options);
        reply.add("available_banks", bankList(banks));
        reply.addProperty("payment_due_date", wire(text(account, "payment_due_date")));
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
        String customer = text(account, "customer_id");
        int amount = intParam(call, "amount");
        JsonObject bank = bank(customer, call.param("bank_accountID"));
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
        int balance = cents(account, "current_balance_cents");
        if (amount > balance) {
            throw new StubError(400, "400", "The payment cannot be more than your current balance of "
                    + dollars(balance));
        }
        if (date.isBefore(today()) || date.isAfter(today().plusYears(1))) {
            throw new StubError(400, "400", "Choose a payment date from today to one year ahead");
        }
        String id = "p" + shortId();
        JsonObject payment = new JsonObject();
        payment.addProperty("id", id);
        payment.addProperty("account_id", text(account, "id"));
        payment.addProperty("bank_id", text(bank, "id"));
        payment.addProperty("amount_cents", amount);
        payment.addProperty("date", date.toString());
        payment.addProperty("payment_option", call.param("payment_option"));
        payment.addProperty("status", "SCHEDULED");
        payment.addProperty("confirmation_number", "C" + shortId().toUpperCase());
        payment.addProperty("created_date", today().toString());
        data.list("payments").add(payment);

        account.addProperty("current_balance_cents", balance - amount);
        JsonObject transaction = new JsonObject();
        transaction.addProperty("id", id);
        transaction.addProperty("account_id", text(account, "id"));
        transaction.addProperty("date", date.toString());
        transaction.addProperty("description", "PAYMENT - " + text(bank, "nickname") + " " + text(bank, "last4"));
        transaction.addProperty("amount_cents", -amount);
        transaction.addProperty("type", "PAYMENT");
        transaction.addProperty("status", "PENDING");
        transaction.addProperty("payment_id", id);
        transaction.addProperty("bank_id", text(bank, "id"));
        data.list("transactions").add(transaction);

        JsonObject reply = new JsonObject();
        reply.add("confirmation_number", payment.get("confirmation_number"));
        reply.addProperty("payment_id", id);
        return reply;
    }

    private JsonObject cancelPayment(MobileRpc.Call call) throws StubError {
        String customer = customerId(call);
        String id = call.param("reference_id");
        JsonObject payment = id == null ? null : data.find("payments", "id", id);
        JsonObject account = payment == null ? null : data.find("accounts", "id", text(payment, "account_id"));
        if (account == null || !customer.equals(text(account, "customer_id"))) {
            throw new StubError(404, "404", "We could not find this payment");
        }
        if (!"SCHEDULED".equals(text(payment, "status")) || !LocalDate.parse(text(payment, "date")).isAfter(today().minusDays(1))) {
            throw new StubError(400, "400", "This payment can no longer be cancelled");
        }
        payment.addProperty("status", "CANCELED");
        account.addProperty("current_balance_cents", cents(account, "current_balance_cents") + cents(payment, "amount_cents"));
        JsonObject transaction = data.find("transactions", "payment_id", id);
        if (transaction != null) {
            data.list("transactions").remove(transaction);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("reference_id", id);
        return reply;
    }

    // ---- bank accounts ----

    private JsonArray bankList(List<JsonObject> banks) {
        JsonArray list = new JsonArray();
        for (JsonObject bank : banks) {
            JsonObject item = new JsonObject();
            item.add("bank", bank.get("bank_name"));
            item.add("bank_id", bank.get("id"));
            item.add("bank_account_type", bank.get("type"));
            item.add("account_number", bank.get("account_number"));
            item.add("routing_number", bank.get("routing_number"));
            item.add("account_nickname", bank.get("nickname"));
            list.add(item);
        }
        return list;
    }

    private JsonObject bankAccounts(MobileRpc.Call call) throws StubError {
        JsonObject reply = new JsonObject();
        reply.add("current_bank_accounts", bankList(banks(customerId(call))));
        return reply;
    }

    private JsonObject addBankAccount(MobileRpc.Call call) throws StubError {
        String customer = customerId(call);
        String routing = call.param("bank_routing_number");
        String number = call.param("bank_account_number");
        String type = call.param("account_type_id");
        String nickname = call.param("account_nickname");
        if (routing == null || !routingCheckDigitHolds(routing)) {
            throw new StubError(400, "400", "Enter a valid 9-digit routing number");
        }
        String bankName = bankName(routing);
        if (bankName == null) {
            throw new StubError(400, "400", "We could not find a bank with routing number " + routing);
        }
        if (number == null || !number.matches("\\d{4,17}")) {
            throw new StubError(400, "400", "Enter a valid account number");
        }
        if (!"CHECKING".equals(type) && !"SAVINGS".equals(type)) {
            throw new StubError(400, "400", "Choose checking or savings");
        }
        for (JsonObject bank : banks(customer)) {
            if (routing.equals(text(bank, "routing_number")) && number.equals(text(bank, "account_number"))) {
                throw new StubError(400, "400", "This bank account is already added");
            }
        }
        JsonObject bank = new JsonObject();
        bank.addProperty("id", "b" + shortId());
        bank.addProperty("customer_id", customer);
        bank.addProperty("bank_name", bankName);
        bank.addProperty("routing_number", routing);
        bank.addProperty("account_number", number);
        bank.addProperty("last4", number.substring(number.length() - 4));
        bank.addProperty("type", type);
        bank.addProperty("nickname", nickname == null || nickname.isBlank() ? bankName : nickname.trim());
        data.list("banks").add(bank);
        JsonObject reply = new JsonObject();
        reply.add("bank_id", bank.get("id"));
        return reply;
    }

    /** The bank's name from the bank directory, or from a bank account already on file. */
    private String bankName(String routing) {
        JsonObject known = data.find("bankDirectory", "routingNumber", routing);
        if (known != null) return text(known, "name");
        known = data.find("banks", "routing_number", routing);
        return known == null ? null : text(known, "bank_name");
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
        String customer = customerId(call);
        JsonObject bank = bank(customer, call.param("bank_id"));
        for (JsonObject payment : records("payments")) {
            if (text(bank, "id").equals(text(payment, "bank_id")) && "SCHEDULED".equals(text(payment, "status"))) {
                throw new StubError(400, "400", "A scheduled payment uses this bank account");
            }
        }
        for (JsonObject account : records("accounts")) {
            if (customer.equals(text(account, "customer_id")) && enrolled(account)
                    && text(bank, "id").equals(text(account, "autopay_bank_id"))) {
                throw new StubError(400, "400", "AutoPay uses this bank account");
            }
        }
        data.list("banks").remove(bank);
        return new JsonObject();
    }

    // ---- AutoPay ----

    private static boolean enrolled(JsonObject account) {
        return account.has("autopay") && account.get("autopay").getAsBoolean();
    }

    private JsonObject autopayEligibility(MobileRpc.Call call) throws StubError {
        JsonObject account = account(call);
        boolean open = "OPEN".equals(text(account, "status"));
        LocalDate due = LocalDate.parse(text(account, "payment_due_date"));
        JsonObject reply = new JsonObject();
        reply.addProperty("enrollment_eligible", open);
        reply.addProperty("eligible_to_modify", open && enrolled(account));
        // Set up three days or more before the due date, AutoPay pays in this cycle already.
        reply.addProperty("effective_current_cycle", !today().plusDays(3).isAfter(due));
        reply.addProperty("effective_due_date", wire(due.toString()));
        return reply;
    }

    private JsonObject autopayGet(MobileRpc.Call call) throws StubError {
        return autopayReply(account(call));
    }

    private JsonObject autopayReply(JsonObject account) {
        JsonObject reply = new JsonObject();
        reply.addProperty("enrollment", enrolled(account));
        if (!enrolled(account)) {
            return reply;
        }
        String option = text(account, "autopay_option");
        int amount = switch (option) {
            case "MINIMUM_PAYMENT_DUE" -> cents(account, "minimum_payment_cents");
            case "STATEMENT_BALANCE" -> cents(account, "statement_balance_cents");
            default -> cents(account, "autopay_amount_cents");
        };
        reply.addProperty("next_due_date", wire(text(account, "payment_due_date")));
        reply.addProperty("payment_option", option);
        reply.addProperty("payment_amount", amount);
        JsonObject bank = data.find("banks", "id", text(account, "autopay_bank_id"));
        if (bank != null) {
            reply.add("bank_id", bank.get("id"));
            reply.add("bank_name", bank.get("bank_name"));
            reply.add("bank_nickname", bank.get("nickname"));
            reply.add("bank_account_number", bank.get("account_number"));
            reply.add("bank_routing_number", bank.get("routing_number"));
            reply.add("bank_account_type", bank.get("type"));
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
        if (!Boolean.parseBoolean(enrollment)) {
            if (!enrolled(account)) {
                throw new StubError(400, "400", "This account is not enrolled in AutoPay");
            }
            account.addProperty("autopay", false);
            account.remove("autopay_option");
            account.remove("autopay_amount_cents");
            account.remove("autopay_bank_id");
            return autopayReply(account);
        }
        if (!"OPEN".equals(text(account, "status"))) {
            throw new StubError(400, "400", "This account cannot enrol in AutoPay");
        }
        String option = call.param("payment_option");
        if (option == null || !AUTOPAY_OPTIONS.contains(option)) {
            throw new StubError(400, "400", "Choose how much AutoPay pays");
        }
        int amount = 0;
        if ("OTHER_AMOUNT".equals(option)) {
            amount = intParam(call, "payment_amount");
            if (amount <= 0) {
                throw new StubError(400, "400", "Enter an AutoPay amount greater than $0.00");
            }
        }
        JsonObject bank = bank(text(account, "customer_id"), call.param("bank_id"));
        account.addProperty("autopay", true);
        account.addProperty("autopay_option", option);
        account.addProperty("autopay_amount_cents", amount);
        account.addProperty("autopay_bank_id", text(bank, "id"));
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
        JsonElement value = record.get(field);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static int cents(JsonObject record, String field) {
        JsonElement value = record.get(field);
        return value == null || value.isJsonNull() ? 0 : value.getAsInt();
    }

    private static int intParam(MobileRpc.Call call, String name) throws StubError {
        try {
            return Integer.parseInt(call.param(name));
        } catch (RuntimeException e) {
            throw new StubError(400, "400", "Enter a payment amount");
        }
    }

    /** A record's yyyy-MM-dd date as the app reads it, MM/dd/yyyy. */
    private static String wire(String isoDate) {
        try {
            return LocalDate.parse(isoDate).format(WIRE_DATE);
        } catch (DateTimeParseException | NullPointerException e) {
            return "";
        }
    }

    private static String dollars(int cents) {
        return String.format("$%d.%02d", cents / 100, Math.abs(cents % 100));
    }

    private static String shortId() {
        return UUID.randomUUID().toString().substring(0, 8);
    }
}
