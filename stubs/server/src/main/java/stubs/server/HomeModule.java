package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Account home, activity and statements: the "mobile" request types the signed-in screens send
 * and the host's snapshot, over the records customers, accounts, cards, transactions and
 * bill_cycles. A call names its session by "profile_id" (the token login handed out, a record of
 * "sessions" with the customer and the account in use) or else by its device's "device_id"; a call
 * without a known session is refused with 401.
 *
 * card_activity pages the account's transactions newest first, PAGE_SIZE at a time, the cursor
 * being the index of the next page's first entry; with "bill_cycle" (a cycle's date) it lists
 * the posted entries of that cycle only (the month up to the cycle's date) and names it as
 * "bill_cycle"; otherwise (no cycle, or "-1") every entry, under the unspecified cycle "-1".
 * statement_dates lists the account's cycles newest first, statement_pdf the statement of one
 * cycle as a PDF (Base64).
 */
public final class HomeModule implements StubServer.Module {

    static final int PAGE_SIZE = 3;
    private static final DateTimeFormatter SHORT = DateTimeFormatter.ofPattern("MM/dd/yyyy", Locale.US);

    private Data data;

    @Override
    public void register(StubServer server) {
        data = server.data;
        MobileRpc rpc = server.rpc;
        rpc.register("card_activity", this::cardActivity);
        rpc.register("statement_dates", this::statementDates);
        rpc.register("statement_pdf", this::statementPdf);
        rpc.register("fetch_snapshot", this::snapshot);
        rpc.register("card_activation_allowed", this::activationAllowed);
        rpc.register("autopay_eligibility", this::autoPayEligibility);
        rpc.register("autopay_get", this::autoPayGet);
        rpc.register("ebills_enrollment_get", this::ebillsGet);
    }

    /**
     * The session record the call names by its profile_id or, for calls that carry none (the
     * AutoPay and eStatement reads), by the device it comes from.
     */
    private JsonObject session(MobileRpc.Call call) throws StubError {
        String profileId = call.param("profile_id");
        JsonElement device = call.device.get("device_id");
        JsonObject session = profileId != null ? data.find("sessions", "profile_id", profileId)
                : device == null || device.isJsonNull() ? null : data.find("sessions", "device_id", device.getAsString());
        if (session == null) {
            throw new StubError(401, "401", "Your session has expired. Please log in again.");
        }
        return session;
    }

    /** The account the session is using. */
    private JsonObject account(MobileRpc.Call call) throws StubError {
        JsonObject session = session(call);
        JsonObject account = session.has("account_id")
                ? data.find("accounts", "id", session.get("account_id").getAsString()) : null;
        if (account == null) {
            throw new StubError(404, "404", "No account is selected.");
        }
        return account;
    }

    private static String text(JsonObject record, String field) {
        JsonElement value = record.get(field);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static String money(long cents) {
        return String.format(Locale.US, "%d.%02d", cents / 100, Math.abs(cents % 100));
    }

    private static String shortDate(String isoDate) {
        return isoDate.isEmpty() ? "" : LocalDate.parse(isoDate).format(SHORT);
    }

    private List<JsonObject> records(String list, String field, String value) {
        List<JsonObject> found = new ArrayList<>();
        synchronized (data) {
            for (JsonElement element : data.list(list)) {
                JsonObject record = element.getAsJsonObject();
                if (value.equals(text(record, field))) found.add(record);
            }
        }
        return found;
    }

    /** The account's bill cycles, newest first. */
    private List<JsonObject> cycles(JsonObject account) {
        List<JsonObject> cycles = records("bill_cycles", "account_id", text(account, "id"));
        cycles.sort(Comparator.comparing((JsonObject c) -> text(c, "value")).reversed());
        return cycles;
    }

    private static JsonObject cycleJson(JsonObject cycle) {
        JsonObject json = new JsonObject();
        json.addProperty("label", text(cycle, "label"));
        json.addProperty("value", text(cycle, "value"));
        json.addProperty("ebill_available", cycle.has("ebill_available") && cycle.get("ebill_available").getAsBoolean());
        json.addProperty("change_in_terms", cycle.has("change_in_terms") && cycle.get("change_in_terms").getAsBoolean());
        return json;
    }

    /** The transactions of a cycle: posted, dated after the previous cycle's date up to its own. */
    private List<JsonObject> transactionsOf(JsonObject account, String cycleDate) {
        String previous = "";
        for (JsonObject cycle : cycles(account)) {
            String value = text(cycle, "value");
            if (value.compareTo(cycleDate) < 0 && value.compareTo(previous) > 0) previous = value;
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject t : records("transactions", "account_id", text(account, "id"))) {
            String date = text(t, "date");
            if ("POSTED".equals(text(t, "status")) && date.compareTo(cycleDate) <= 0
                    && (previous.isEmpty() || date.compareTo(previous) > 0)) {
                found.add(t);
            }
        }
        return found;
    }

    private static JsonObject transactionJson(JsonObject t) {
        JsonObject json = new JsonObject();
        String date = shortDate(text(t, "date"));
        json.addProperty("payment_id", text(t, "id"));
        json.addProperty("type", text(t, "type"));
        json.addProperty("created_date", date);
        json.addProperty("scheduled_date", date);
        json.addProperty("posted_date", "POSTED".equals(text(t, "status")) ? date : "");
        json.addProperty("description", text(t, "description"));
        json.addProperty("status", text(t, "status"));
        json.addProperty("amount", t.get("amount_cents").getAsLong());
        json.addProperty("bank_id", text(t, "bank_id"));
        json.addProperty("reference_number", text(t, "reference_number"));
        return json;
    }

    private JsonObject cardActivity(MobileRpc.Call call) throws StubError {
        JsonObject account = account(call);
        String cycle = call.param("bill_cycle");
        List<JsonObject> list;
        if (cycle == null || cycle.isEmpty() || "-1".equals(cycle)) {
            list = records("transactions", "account_id", text(account, "id"));
        } else {
            if (cycles(account).stream().noneMatch(c -> cycle.equals(text(c, "value")))) {
                throw new StubError(400, "400", "Unknown bill cycle " + cycle);
            }
            list = transactionsOf(account, cycle);
        }
        list.sort(Comparator.comparing((JsonObject t) -> text(t, "date")).reversed());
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
        JsonObject active = null;
        for (JsonObject c : cycles(account)) if (text(c, "value").equals(cycle)) active = cycleJson(c);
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
        for (JsonObject cycle : cycles(account(call))) list.add(cycleJson(cycle));
        JsonObject reply = new JsonObject();
        reply.add("bill_cycles", list);
        return reply;
    }

    private JsonObject statementPdf(MobileRpc.Call call) throws StubError {
        JsonObject account = account(call);
        String date = call.param("date");
        JsonObject cycle = null;
        for (JsonObject c : cycles(account)) if (text(c, "value").equals(date)) cycle = c;
        if (cycle == null || !cycle.get("ebill_available").getAsBoolean()) {
            throw new StubError(404, "404", "No statement for " + date);
        }
        JsonObject customer = data.find("customers", "id", text(account, "customer_id"));
        List<String> lines = new ArrayList<>();
        lines.add("Statement " + text(cycle, "label") + " - closing date " + shortDate(date));
        lines.add((customer == null ? "" : text(customer, "first_name") + " " + text(customer, "last_name"))
                + " - account ending in " + text(account, "last4"));
        long total = 0;
        for (JsonObject t : transactionsOf(account, date)) {
            long cents = t.get("amount_cents").getAsLong();
            total += cents;
            lines.add(shortDate(text(t, "date")) + "  " + text(t, "description") + "  $" + money(cents));
        }
        lines.add("Activity this period: $" + money(total));
        lines.add("Credit limit: $" + money(account.get("credit_limit_cents").getAsLong()));
        JsonObject reply = new JsonObject();
        reply.addProperty("pdf", Base64.getEncoder().encodeToString(OneringApi.pdf(lines)));
        return reply;
    }

    /** The customer's accounts in the snapshot's form. */
    private JsonObject snapshot(MobileRpc.Call call) throws StubError {
        JsonObject session = session(call);
        JsonArray accounts = new JsonArray();
        for (JsonObject account : records("accounts", "customer_id", text(session, "customer_id"))) {
            JsonObject amounts = new JsonObject();
            long balance = account.get("current_balance_cents").getAsLong();
            long limit = account.get("credit_limit_cents").getAsLong();
            amounts.addProperty("current_balance", money(balance));
            amounts.addProperty("available_credit", money(limit - balance));
            amounts.addProperty("statement_balance", money(account.get("statement_balance_cents").getAsLong()));
            amounts.addProperty("total_credit_limit", money(limit));
            amounts.addProperty("total_minimum_due", money(account.get("minimum_payment_cents").getAsLong()));
            amounts.addProperty("payment_due_date", shortDate(text(account, "payment_due_date")));
            JsonObject card = data.find("cards", "account_id", text(account, "id"));
            JsonObject json = new JsonObject();
            json.addProperty("last4", text(account, "last4"));
            json.addProperty("account_ending", text(account, "last4"));
            json.addProperty("card_art_label", text(account, "product_type").toLowerCase(Locale.US));
            json.add("account_amounts", amounts);
            json.addProperty("ebill_enrollment", account.get("paperless").getAsBoolean());
            json.addProperty("autopay_enrollment", account.get("autopay").getAsBoolean());
            json.addProperty("card_activation_required", card != null && !card.get("activated").getAsBoolean());
            json.addProperty("card_activation_allowed", card != null && !card.get("activated").getAsBoolean());
            json.addProperty("cli_eligible", false);
            accounts.add(json);
        }
        JsonObject reply = new JsonObject();
        reply.add("accounts", accounts);
        return reply;
    }

    /** Allowed while the card of the instrument (its card id) is not yet activated. */
    private JsonObject activationAllowed(MobileRpc.Call call) throws StubError {
        JsonObject account = account(call);
        String reference = call.param("payment_instrument_reference_id");
        JsonObject card = reference == null ? null : data.find("cards", "id", reference);
        if (card == null || !text(card, "account_id").equals(text(account, "id"))) {
            throw new StubError(404, "404", "Unknown card");
        }
        boolean allowed = !card.get("activated").getAsBoolean();
        JsonObject reply = new JsonObject();
        reply.addProperty("allowed", allowed);
        JsonArray cards = new JsonArray();
        if (allowed) {
            JsonObject json = new JsonObject();
            json.addProperty("payment_instrument_reference_id", text(card, "id"));
            json.addProperty("last4", text(card, "last4"));
            cards.add(json);
        }
        reply.add("cards", cards);
        reply.addProperty("income_required", false);
        return reply;
    }

    /** Open accounts may enrol in AutoPay from the next due date on; enrolled ones may change it. */
    private JsonObject autoPayEligibility(MobileRpc.Call call) throws StubError {
        JsonObject account = account(call);
        boolean open = "OPEN".equals(text(account, "status"));
        JsonObject reply = new JsonObject();
        reply.addProperty("enrollment_eligible", open);
        reply.addProperty("effective_current_cycle", open && account.get("minimum_payment_cents").getAsLong() == 0);
        reply.addProperty("effective_due_date", shortDate(text(account, "payment_due_date")));
        reply.addProperty("eligible_to_modify", open && account.get("autopay").getAsBoolean());
        return reply;
    }

    private JsonObject autoPayGet(MobileRpc.Call call) throws StubError {
        JsonObject account = account(call);
        JsonObject reply = new JsonObject();
        boolean enrolled = account.get("autopay").getAsBoolean();
        reply.addProperty("enrollment", enrolled);
        if (enrolled) {
            String option = account.has("autopay_option") ? text(account, "autopay_option") : "MINIMUM_PAYMENT_DUE";
            long amount = "STATEMENT_BALANCE".equals(option) ? account.get("statement_balance_cents").getAsLong()
                    : account.get("minimum_payment_cents").getAsLong();
            reply.addProperty("next_due_date", shortDate(text(account, "payment_due_date")));
            reply.addProperty("payment_amount", amount);
            reply.addProperty("payment_option", option);
            JsonObject bank = data.find("banks", "customer_id", text(account, "customer_id"));
            if (bank != null) {
                reply.addProperty("bank_name", text(bank, "bank_name"));
                reply.addProperty("bank_id", text(bank, "id"));
                reply.addProperty("bank_account_type", text(bank, "type"));
                reply.addProperty("bank_account_number", text(bank, "account_number"));
                reply.addProperty("bank_routing_number", text(bank, "routing_number"));
                reply.addProperty("bank_nickname", text(bank, "nickname"));
            }
        }
        return reply;
    }

    /** The statement delivery of the account; the client reads the reply's message "SUCCESS". */
    private JsonObject ebillsGet(MobileRpc.Call call) throws StubError {
        JsonObject account = account(call);
        JsonObject reply = MobileRpc.reply("200", null, "SUCCESS");
        String current = account.get("paperless").getAsBoolean() ? "ELECTRONIC" : "PAPER";
        reply.addProperty("enrollment_type", current);
        JsonArray others = new JsonArray();
        for (String type : new String[] {"PAPER", "ELECTRONIC_AND_PAPER", "ELECTRONIC"}) {
            if (!type.equals(current)) others.add(type);
        }
        reply.add("available_enrollment_types", others);
        return reply;
    }
}
