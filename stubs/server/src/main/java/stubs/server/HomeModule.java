package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Account home, activity and statements: the "mobile" request types the signed-in screens send
 * and the host's snapshot, over the credit records (creditCustomers, creditAccounts,
 * creditTransactions, creditStatements, autopay, paymentMethods). A call belongs to the open
 * session of its device (the "sessions" record LoginModule keeps); its account is the session's
 * selected_account, else the first of the user's credit accounts. A call without an open session
 * is refused with 401.
 *
 * card_activity pages the account's transactions newest first, PAGE_SIZE at a time, the cursor
 * being the index of the next page's first entry; with "bill_cycle" (a statement's date) it lists
 * the posted entries of that statement's period and names it as "bill_cycle"; otherwise (no
 * cycle, or "-1") every entry, under the unspecified cycle "-1". statement_dates lists the
 * account's statements newest first, statement_pdf one statement as a PDF (Base64).
 */
public final class HomeModule implements StubServer.Module {

    static final int PAGE_SIZE = 3;
    private static final DateTimeFormatter SHORT = DateTimeFormatter.ofPattern("MM/dd/yyyy", Locale.US);
    private static final DateTimeFormatter MONTH = DateTimeFormatter.ofPattern("MMM yyyy", Locale.US);

    private Data data;

    @Override
    public void register(StubServer server) {
        data = server.data;
        MobileRpc rpc = server.rpc;
        rpc.register("card_activity", call -> locked(() -> cardActivity(call)));
        rpc.register("statement_dates", call -> locked(() -> statementDates(call)));
        rpc.register("statement_pdf", call -> locked(() -> statementPdf(call)));
        rpc.register("fetch_snapshot", call -> locked(() -> snapshot(call)));
        rpc.register("ebills_enrollment_get", call -> locked(() -> ebillsGet(call)));
    }

    private interface Work {
        JsonObject run() throws StubError;
    }

    private JsonObject locked(Work work) throws StubError {
        synchronized (data) {
            return work.run();
        }
    }

    /** The credit customer id of the device's open session. */
    private String customer(MobileRpc.Call call) throws StubError {
        JsonElement device = call.device.get("device_id");
        JsonObject session = device == null || device.isJsonNull() ? null
                : data.find("sessions", "device_id", device.getAsString());
        JsonObject user = session == null || !session.has("open") ? null
                : data.find("users", "user_id", text(session, "user_id"));
        if (user == null || text(user, "credit_customer_id").isEmpty()) {
            throw new StubError(401, "401", "Your session has ended. Please log in again.");
        }
        return text(user, "credit_customer_id");
    }

    /** The account the session is using. */
    private JsonObject account(MobileRpc.Call call) throws StubError {
        String customer = customer(call);
        JsonObject session = data.find("sessions", "device_id", call.device.get("device_id").getAsString());
        List<JsonObject> accounts = records("creditAccounts", "customerId", customer);
        for (JsonObject account : accounts) {
            if (text(account, "id").equals(text(session, "selected_account"))) return account;
        }
        if (accounts.isEmpty()) throw new StubError(404, "404", "We could not find this account.");
        return accounts.get(0);
    }

    private static String text(JsonObject record, String field) {
        JsonElement value = record == null ? null : record.get(field);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static boolean flag(JsonObject record, String field) {
        JsonElement value = record.get(field);
        return value != null && !value.isJsonNull() && value.getAsBoolean();
    }

    private static BigDecimal amount(JsonObject record, String field) {
        String value = text(record, field);
        return value.isEmpty() ? BigDecimal.ZERO : new BigDecimal(value);
    }

    private static String shortDate(String isoDate) {
        return isoDate.isEmpty() ? "" : LocalDate.parse(isoDate).format(SHORT);
    }

    private static String last4(String number) {
        return number.length() < 4 ? number : number.substring(number.length() - 4);
    }

    private List<JsonObject> records(String list, String field, String value) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : data.list(list)) {
            JsonObject record = element.getAsJsonObject();
            if (value.equals(text(record, field))) found.add(record);
        }
        return found;
    }

    /** The account's statements, newest first. */
    private List<JsonObject> statements(JsonObject account) {
        List<JsonObject> statements = records("creditStatements", "accountId", text(account, "id"));
        statements.sort(Comparator.comparing((JsonObject s) -> text(s, "date")).reversed());
        return statements;
    }

    private static JsonObject cycleJson(JsonObject statement) {
        JsonObject json = new JsonObject();
        json.addProperty("label", LocalDate.parse(text(statement, "date")).format(MONTH));
        json.addProperty("value", text(statement, "date"));
        json.addProperty("ebill_available", flag(statement, "ebillAvailable"));
        json.addProperty("change_in_terms", flag(statement, "changeInTerms"));
        return json;
    }

    private static String date(JsonObject transaction) {
        String posted = text(transaction, "postedDate");
        return posted.isEmpty() ? text(transaction, "createdDate") : posted;
    }

    /** The posted transactions of a statement's period. */
    private List<JsonObject> transactionsOf(JsonObject account, JsonObject statement) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject t : records("creditTransactions", "accountId", text(account, "id"))) {
            String date = date(t);
            if ("POSTED".equals(text(t, "status")) && date.compareTo(text(statement, "startDate")) >= 0
                    && date.compareTo(text(statement, "endDate")) <= 0) {
                found.add(t);
            }
        }
        return found;
    }

    private static JsonObject transactionJson(JsonObject t) {
        JsonObject json = new JsonObject();
        json.addProperty("payment_id", text(t, "id"));
        json.addProperty("type", text(t, "type"));
        json.addProperty("created_date", shortDate(text(t, "createdDate")));
        json.addProperty("scheduled_date", shortDate(text(t, "createdDate")));
        json.addProperty("posted_date", shortDate(text(t, "postedDate")));
        json.addProperty("description", text(t, "description"));
        json.addProperty("status", text(t, "status"));
        json.addProperty("amount", amount(t, "amount").movePointRight(2).longValueExact());
        json.addProperty("bank_id", text(t, "paymentMethodId"));
        json.addProperty("reference_number", text(t, "referenceNumber"));
        return json;
    }

    private JsonObject statement(JsonObject account, String date) {
        for (JsonObject s : statements(account)) if (text(s, "date").equals(date)) return s;
        return null;
    }

    private JsonObject cardActivity(MobileRpc.Call call) throws StubError {
        JsonObject account = account(call);
        String cycle = call.param("bill_cycle");
        JsonObject statement = null;
        List<JsonObject> list;
        if (cycle == null || cycle.isEmpty() || "-1".equals(cycle)) {
            list = records("creditTransactions", "accountId", text(account, "id"));
        } else {
            statement = statement(account, cycle);
            if (statement == null) throw new StubError(400, "400", "Unknown bill cycle " + cycle);
            list = transactionsOf(account, statement);
        }
        list.sort(Comparator.comparing(HomeModule::date).reversed());
        int from = 0;
        String cursor = call.param("transaction_cursor");
        if (cursor != null && !cursor.isEmpty()) {
            try {
                from = Integer.parseInt(cursor);
            } catch (NumberFormatException e) {
                throw new StubError(400, "400", "Invalid transaction cursor");
            }
            if (from < 0 || from > list.size()) throw new StubError(400, "400", "Invalid transaction cursor");
        }
        int to = Math.min(list.size(), from + PAGE_SIZE);
        JsonArray transactions = new JsonArray();
        for (JsonObject t : list.subList(from, to)) transactions.add(transactionJson(t));
        JsonObject reply = new JsonObject();
        reply.add("transactions", transactions);
        reply.addProperty("transaction_cursor", to < list.size() ? String.valueOf(to) : "");
        JsonObject active = statement == null ? null : cycleJson(statement);
        if (active == null) {
            // Recent activity: the unspecified cycle.
            active = new JsonObject();
            active.addProperty("label", "Recent activity");
            active.addProperty("value", "-1");
        }
        reply.add("bill_cycle", active);
        return reply;
    }

    private JsonObject statementDates(MobileRpc.Call call) throws StubError {
        JsonArray list = new JsonArray();
        for (JsonObject statement : statements(account(call))) list.add(cycleJson(statement));
        JsonObject reply = new JsonObject();
        reply.add("bill_cycles", list);
        return reply;
    }

    private JsonObject statementPdf(MobileRpc.Call call) throws StubError {
        JsonObject account = account(call);
        String date = call.param("date");
        JsonObject statement = statement(account, date);
        if (statement == null || !flag(statement, "ebillAvailable")) {
            throw new StubError(404, "404", "No statement for " + date);
        }
        JsonObject customer = data.find("creditCustomers", "id", text(account, "customerId"));
        List<String> lines = new ArrayList<>();
        lines.add(text(account, "displayName") + " statement - closing date " + shortDate(date));
        lines.add(text(customer, "firstName") + " " + text(customer, "lastName")
                + " - account ending in " + last4(text(account, "accountNumber")));
        lines.add("Period " + shortDate(text(statement, "startDate")) + " to " + shortDate(text(statement, "endDate")));
        for (JsonObject t : transactionsOf(account, statement)) {
            lines.add(shortDate(date(t)) + "  " + text(t, "description") + "  $" + text(t, "amount"));
        }
        lines.add("New balance: $" + text(statement, "amount"));
        lines.add("Credit limit: $" + text(account, "creditLimit"));
        JsonObject reply = new JsonObject();
        reply.addProperty("pdf", Base64.getEncoder().encodeToString(OneringApi.pdf(lines)));
        return reply;
    }

    private JsonObject autoPayRecord(JsonObject account) {
        JsonObject record = data.find("autopay", "accountId", text(account, "id"));
        return record != null && flag(record, "enrollment") ? record : null;
    }

    /** The customer's accounts in the snapshot's form. */
    private JsonObject snapshot(MobileRpc.Call call) throws StubError {
        JsonArray accounts = new JsonArray();
        for (JsonObject account : records("creditAccounts", "customerId", customer(call))) {
            BigDecimal limit = amount(account, "creditLimit");
            BigDecimal balance = amount(account, "currentBalance");
            JsonObject amounts = new JsonObject();
            amounts.addProperty("current_balance", balance.toPlainString());
            amounts.addProperty("available_credit", limit.subtract(balance).max(BigDecimal.ZERO).toPlainString());
            amounts.addProperty("statement_balance", text(account, "statementBalance"));
            amounts.addProperty("total_credit_limit", limit.toPlainString());
            amounts.addProperty("total_minimum_due", text(account, "minimumPaymentDue"));
            amounts.addProperty("payment_due_date", shortDate(text(account, "nextPaymentDate")));
            JsonObject json = new JsonObject();
            String last4 = last4(text(account, "accountNumber"));
            json.addProperty("last4", last4);
            json.addProperty("account_ending", last4);
            json.addProperty("card_art_label", text(account, "cardArtURL"));
            json.add("account_amounts", amounts);
            json.addProperty("ebill_enrollment", !"PAPER".equals(text(account, "statementEnrollment")));
            json.addProperty("autopay_enrollment", autoPayRecord(account) != null);
            json.addProperty("card_activation_required", flag(account, "cardActivationRequired"));
            json.addProperty("card_activation_allowed", flag(account, "cardActivationRequired"));
            json.addProperty("cli_eligible", account.get("conditions").toString().contains("CREDIT_LINE_INCREASE_ELIGIBLE"));
            accounts.add(json);
        }
        JsonObject reply = new JsonObject();
        reply.add("accounts", accounts);
        return reply;
    }

    /** The statement delivery of the account; the client reads the reply's message "SUCCESS". */
    private JsonObject ebillsGet(MobileRpc.Call call) throws StubError {
        JsonObject account = account(call);
        JsonObject reply = MobileRpc.reply("200", null, "SUCCESS");
        String current = text(account, "statementEnrollment");
        reply.addProperty("enrollment_type", current);
        JsonArray others = new JsonArray();
        for (JsonElement type : account.getAsJsonArray("availableEnrollmentTypes")) {
            if (!type.getAsString().equals(current)) others.add(type);
        }
        reply.add("available_enrollment_types", others);
        return reply;
    }
}
