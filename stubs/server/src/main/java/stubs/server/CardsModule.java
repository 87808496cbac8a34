package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Base64;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Card servicing of the "mobile" RPC over the session's credit account (creditAccounts) and its
 * plastic (the "paymentCards" records: CVV, expiry, status, frozen): activation, authorized users
 * ("authorizedUsers"), freeze and unfreeze, lost or stolen, the digital card (whose number a
 * replacement changes, kept on the account as virtualCardNumber) and the wallets' card data.
 *
 * The account is the one named by the request (reference_id / payment_instrument_reference_id,
 * "PI-" + account id, as account_fetch hands them out), else the session's selected account,
 * else the user's first account. Verification follows the other flows: "..._evaluate_risk" asks
 * for the CVV and date of birth (300 "cvv"); "..._eligibility" checks the CVV and date of birth,
 * or the SSN's last four and the ZIP code, (all RSA-encrypted by the plug-in) and answers 300 with
 * the flow's next action; a mismatch is refused (400).
 */
public final class CardsModule implements StubServer.Module {

    static final String NO_MATCH = "The information you entered does not match our records.";
    /** Wrong CVVs allowed before activation is locked. */
    static final int ACTIVATION_ATTEMPTS = 3;

    private final LoginModule crypto = new LoginModule();
    private Data data;

    /** Reads and changes these records (for modules that serve the same accounts). */
    void attach(Data data) {
        this.data = data;
    }

    @Override
    public void register(StubServer server) {
        attach(server.data);
        MobileRpc rpc = server.rpc;
        rpc.register("card_activation_allowed", call -> locked(() -> activationAllowed(call)));
        rpc.register("post_card_activation", call -> locked(() -> activate(call)));
        rpc.register("auth_user_get", call -> locked(() -> authUsers(call)));
        rpc.register("edit_auth_user", call -> locked(() -> addAuthUser(call)));
        rpc.register("credit_card_freeze", call -> locked(() -> setFrozen(call, true)));
        rpc.register("credit_card_unfreeze", call -> locked(() -> unfreeze(call)));
        rpc.register("credit_card_unfreeze_evaluate_risk", call -> locked(() -> evaluateRisk(call)));
        rpc.register("credit_card_unfreeze_eligibility", call -> locked(() -> verified(call, "credit_card_unfreeze")));
        rpc.register("report_lost_stolen_evaluate_risk", call -> locked(() -> evaluateRisk(call)));
        rpc.register("report_lost_stolen_eligibility", call -> locked(() -> verified(call, "report_lost_stolen")));
        rpc.register("report_lost_stolen_execute", call -> locked(() -> reportLost(call)));
        rpc.register("virtual_token_evaluate_risk", call -> locked(() -> evaluateRisk(call)));
        rpc.register("virtual_token_eligibility", call -> locked(() -> digitalCard(verified(call, "card_hub_home"), call)));
        rpc.register("virtual_token_replace", call -> locked(() -> replaceToken(call)));
        rpc.register("digital_card_eligibility", call -> locked(() -> evaluateRisk(call)));
        rpc.register("digital_card_verification", call -> locked(() -> digitalCard(verified(call, "card_hub_home"), call)));
        rpc.register("wallet_evaluate_risk", call -> locked(() -> evaluateRisk(call)));
        rpc.register("wallet_eligibility", call -> locked(() -> verified(call, "wallet")));
        rpc.register("wallet_account_info", call -> locked(() -> walletInfo(call)));
        rpc.register("wallet_idi_pass", call -> locked(() -> idiPass(call)));
    }

    private interface Work {
        JsonObject run() throws StubError;
    }

    private JsonObject locked(Work work) throws StubError {
        synchronized (data) {
            return work.run();
        }
    }

    // ---- activation ----

    private JsonObject activationAllowed(MobileRpc.Call call) throws StubError {
        JsonObject account = account(call, call.param("payment_instrument_reference_id"));
        JsonObject card = card(account);
        JsonObject reply = MobileRpc.reply("200", null, null);
        boolean allowed = bool(account, "cardActivationRequired");
        reply.addProperty("allowed", allowed);
        // Income is asked when the customer's income on file is older than a year or missing.
        JsonObject customer = data.find("creditCustomers", "id", text(account, "customerId"));
        String updated = text(customer, "annualIncomeLastUpdated");
        reply.addProperty("income_required", allowed && (updated == null
                || java.time.LocalDate.parse(updated).isBefore(java.time.LocalDate.now().minusYears(1))));
        JsonArray cards = new JsonArray();
        JsonObject entry = new JsonObject();
        entry.addProperty("payment_instrument_reference_id", "PI-" + text(account, "id"));
        entry.addProperty("last_4", last4(account));
        cards.add(entry);
        reply.add("cards", cards);
        reply.addProperty("card_status", text(card, "status"));
        return reply;
    }

    private JsonObject activate(MobileRpc.Call call) throws StubError {
        JsonObject account = account(call, call.param("reference_id"));
        JsonObject card = card(account);
        if (!bool(account, "cardActivationRequired")) {
            throw new StubError(400, "400", "This card is already active.");
        }
        String last4 = call.param("card_last4");
        if (last4 != null && !last4.equals(last4(account))) {
            throw new StubError(404, "404", "We could not find this card.");
        }
        int failed = card.has("activationFailures") ? card.get("activationFailures").getAsInt() : 0;
        if (failed >= ACTIVATION_ATTEMPTS) {
            return MobileRpc.reply("422", "display", "You have reached the maximum number of attempts.");
        }
        String cvv = crypto.decrypt(call.param("cvv"));
        if (cvv == null || !cvv.equals(text(card, "cvv"))) {
            card.addProperty("activationFailures", failed + 1);
            return failed + 1 >= ACTIVATION_ATTEMPTS
                    ? MobileRpc.reply("422", "display", "You have reached the maximum number of attempts.")
                    : MobileRpc.reply("400", "embed", "The CVV you entered is incorrect.");
        }
        String income = call.param("income");
        if (income != null) {
            if (!income.matches("\\d+") || Long.parseLong(income) <= 0) {
                return MobileRpc.reply("400", "embed", "Enter your annual net income.");
            }
            JsonObject customer = data.find("creditCustomers", "id", text(account, "customerId"));
            customer.addProperty("annualNetIncome", income);
            customer.addProperty("annualIncomeLastUpdated", java.time.LocalDate.now().toString());
        }
        account.addProperty("cardActivationRequired", false);
        card.addProperty("status", "ACTIVE");
        card.remove("activationFailures");
        return MobileRpc.reply("200", null, "Your card ending in " + last4(account) + " is now active.");
    }

    // ---- authorized users ----

    private JsonObject authUsers(MobileRpc.Call call) throws StubError {
        JsonObject account = account(call, null);
        JsonObject reply = MobileRpc.reply("200", null, null);
        JsonArray listed = new JsonArray();
        for (JsonElement element : data.list("authorizedUsers")) {
            JsonObject user = element.getAsJsonObject();
            if (text(account, "id").equals(text(user, "accountId"))) {
                JsonObject profile = new JsonObject();
                profile.addProperty("first_name", text(user, "firstName"));
                profile.addProperty("last_name", text(user, "lastName"));
                profile.addProperty("date_of_birth", text(user, "dateOfBirth"));
                profile.addProperty("last_4", last4(account));
                listed.add(profile);
            }
        }
        reply.add("authorized_users", listed);
        reply.add("eligible_users", new JsonArray());
        reply.addProperty("remaining_allowed", Math.max(0, maxAuthorizedUsers() - listed.size()));
        return reply;
    }

    private JsonObject addAuthUser(MobileRpc.Call call) throws StubError {
        JsonObject account = account(call, null);
        String first = call.param("first_name");
        String last = call.param("last_name");
        String dob = call.param("date_of_birth");
        if (first == null || last == null || !(first + last).matches("[A-Za-z ]+")
                || first.isBlank() || last.isBlank()) {
            throw new StubError(400, "400", "Enter the cardholder's first and last name.");
        }
        if (dob == null || digits(dob).length() != 8) {
            throw new StubError(400, "400", "Enter the cardholder's date of birth.");
        }
        int count = 0;
        for (JsonElement element : data.list("authorizedUsers")) {
            if (text(account, "id").equals(text(element.getAsJsonObject(), "accountId"))) {
                count++;
            }
        }
        if (count >= maxAuthorizedUsers()) {
            throw new StubError(400, "400", "No more authorized users can be added to this account.");
        }
        JsonObject user = new JsonObject();
        user.addProperty("accountId", text(account, "id"));
        user.addProperty("firstName", first.trim());
        user.addProperty("lastName", last.trim());
        user.addProperty("dateOfBirth", dob);
        data.list("authorizedUsers").add(user);
        return MobileRpc.reply("200", null, first.trim() + " " + last.trim() + " has been added.");
    }

    private static int maxAuthorizedUsers() {
        return 4;
    }

    // ---- freeze, lost or stolen ----

    private JsonObject setFrozen(MobileRpc.Call call, boolean frozen) throws StubError {
        JsonObject account = account(call, call.param("reference_id"));
        JsonObject card = card(account);
        if (frozen && !"ACTIVE".equals(text(card, "status"))) {
            throw new StubError(400, "400", "Only an active card can be frozen.");
        }
        card.addProperty("frozen", frozen);
        account.addProperty("customerFrozen", frozen);
        return MobileRpc.reply("200", null, null);
    }

    /** Unfreezing needs the verification of this session (credit_card_unfreeze_eligibility). */
    private JsonObject unfreeze(MobileRpc.Call call) throws StubError {
        JsonObject session = session(call);
        if (!verifiedFor(session, "credit_card_unfreeze")) {
            throw new StubError(403, "403", "Please verify your identity to unfreeze your card.");
        }
        return setFrozen(call, false);
    }

    private JsonObject reportLost(MobileRpc.Call call) throws StubError {
        JsonObject session = session(call);
        if (!verifiedFor(session, "report_lost_stolen")) {
            throw new StubError(403, "403", "Please verify your identity to report your card.");
        }
        JsonObject account = account(call, call.param("payment_instrument_reference_id"));
        JsonObject card = card(account);
        String status = call.param("status");
        card.addProperty("status", status == null || status.isEmpty() ? "LOST" : status);
        card.addProperty("fraudulentTransactions", "true".equals(call.param("fraudulent_transactions")));
        // The lost plastic is blocked and a replacement with a new CVV is on its way.
        card.addProperty("frozen", false);
        account.addProperty("customerFrozen", false);
        card.addProperty("replacementOrdered", true);
        return MobileRpc.reply("200", null, "Your card ending in " + last4(account)
                + " has been reported lost. A replacement card is on its way.");
    }

    // ---- verification ----

    private JsonObject evaluateRisk(MobileRpc.Call call) throws StubError {
        account(call, null);
        JsonObject reply = MobileRpc.reply("300", "cvv", "Please verify your identity.");
        return reply;
    }

    /** Checks the CVV and date of birth, or the SSN and ZIP; answers 300 with the next action. */
    private JsonObject verified(MobileRpc.Call call, String next) throws StubError {
        JsonObject session = session(call);
        JsonObject account = account(call, null);
        JsonObject customer = data.find("creditCustomers", "id", text(account, "customerId"));
        boolean match;
        if (call.param("cvv") != null) {
            String cvv = crypto.decrypt(call.param("cvv"));
            String dob = crypto.decrypt(call.param("dob"));
            match = cvv != null && cvv.equals(text(card(account), "cvv"))
                    && dob != null && sameDate(dob, text(customer, "dateOfBirth"));
        } else {
            String ssn = crypto.decrypt(call.param("ssn"));
            String zip = crypto.decrypt(call.param("zip_code"));
            String zipOnFile = text(customer.getAsJsonObject("mailingAddress"), "zipCode");
            match = ssn != null && ssn.equals(text(customer, "ssnLast4"))
                    && zip != null && zipOnFile != null && zip.startsWith(zipOnFile);
        }
        if (!match) {
            throw new StubError(400, "400", NO_MATCH);
        }
        JsonArray flows = session.has("verified") ? session.getAsJsonArray("verified") : new JsonArray();
        flows.add(next);
        session.add("verified", flows);
        return MobileRpc.reply("300", next, null);
    }

    private static boolean verifiedFor(JsonObject session, String flow) {
        return session.has("verified") && session.getAsJsonArray("verified").toString().contains("\"" + flow + "\"");
    }

    /** A date as the user types it (MM/DD/YYYY, with or without slashes) against yyyy-MM-dd. */
    private static boolean sameDate(String typed, String iso) {
        if (iso == null) {
            return false;
        }
        String[] parts = iso.split("-");
        return digits(typed).equals(parts[1] + parts[2] + parts[0]);
    }

    // ---- digital card and wallets ----

    private JsonObject digitalCard(JsonObject verified, MobileRpc.Call call) throws StubError {
        JsonObject account = account(call, null);
        JsonObject card = card(account);
        String number = text(account, "virtualCardNumber");
        verified.addProperty("account_number", number != null ? number : text(account, "accountNumber"));
        verified.addProperty("expiration_date", text(card, "expiry"));
        verified.addProperty("cvv", text(card, "cvv"));
        return verified;
    }

    private JsonObject replaceToken(MobileRpc.Call call) throws StubError {
        if (!verifiedFor(session(call), "card_hub_home")) {
            throw new StubError(403, "403", "Please verify your identity.");
        }
        // A new digital card number (the card's BIN, ten new digits), kept on the account.
        JsonObject account = account(call, null);
        String old = text(account, "virtualCardNumber") != null ? text(account, "virtualCardNumber") : text(account, "accountNumber");
        String number;
        do {
            number = old.substring(0, 6) + String.format("%010d", ThreadLocalRandom.current().nextLong(10_000_000_000L));
        } while (number.equals(old));
        account.addProperty("virtualCardNumber", number);
        return digitalCard(MobileRpc.reply("200", "card_hub_home", null), call);
    }

    private JsonObject walletInfo(MobileRpc.Call call) throws StubError {
        if (!verifiedFor(session(call), "wallet")) {
            throw new StubError(403, "403", "Please verify your identity.");
        }
        JsonObject account = account(call, null);
        JsonObject customer = data.find("creditCustomers", "id", text(account, "customerId"));
        JsonObject reply = MobileRpc.reply("200", null, null);
        reply.addProperty("pan", text(account, "accountNumber"));
        reply.addProperty("secret", Base64.getEncoder().encodeToString(
                (text(account, "id") + ":" + text(card(account), "expiry")).getBytes(StandardCharsets.UTF_8)));
        reply.addProperty("push_type", "CARD");
        reply.addProperty("card_id", "PI-" + text(account, "id"));
        reply.addProperty("token", Base64.getEncoder().encodeToString(
                text(account, "accountNumber").getBytes(StandardCharsets.UTF_8)));
        reply.addProperty("display_name", text(customer, "firstName") + " " + text(customer, "lastName"));
        return reply;
    }

    /** The pass for the wallet's provisioning data: the card and the wallet it is pushed to. */
    private JsonObject idiPass(MobileRpc.Call call) throws StubError {
        if (!verifiedFor(session(call), "wallet")) {
            throw new StubError(403, "403", "Please verify your identity.");
        }
        String wallet = call.param("provision_data");
        if (wallet == null || wallet.isEmpty()) {
            throw new StubError(400, "400", "The wallet sent no provisioning data.");
        }
        JsonObject account = account(call, null);
        JsonObject pass = new JsonObject();
        pass.addProperty("card", text(account, "accountNumber"));
        pass.addProperty("expiry", text(card(account), "expiry"));
        pass.addProperty("wallet", wallet);
        JsonObject reply = MobileRpc.reply("200", null, null);
        reply.addProperty("idi_pass", Base64.getEncoder().encodeToString(pass.toString().getBytes(StandardCharsets.UTF_8)));
        return reply;
    }

    // ---- the session's account ----

    /** The open session of the request's device (LoginModule's "sessions"). */
    JsonObject session(MobileRpc.Call call) throws StubError {
        String device = text(call.device, "device_id");
        JsonObject session = device == null ? null : data.find("sessions", "device_id", device);
        if (session == null || !session.has("open")) {
            throw new StubError(401, "401", "Your session has ended. Please log in again.");
        }
        return session;
    }

    /**
     * The session user's account: the one the reference names ("PI-" + id, or the id), else the
     * selected one, else the first one.
     */
    JsonObject account(MobileRpc.Call call, String reference) throws StubError {
        JsonObject session = session(call);
        JsonObject user = data.find("users", "user_id", text(session, "user_id"));
        String customer = text(user, "credit_customer_id");
        if (reference == null || reference.isEmpty()) {
            reference = call.param("reference_id");
        }
        String id = reference != null && !reference.isEmpty() ? reference.replaceFirst("^PI-", "")
                : text(session, "selected_account");
        for (JsonElement element : data.list("creditAccounts")) {
            JsonObject account = element.getAsJsonObject();
            if (customer != null && customer.equals(text(account, "customerId"))
                    && (id == null || id.equals(text(account, "id")))) {
                return account;
            }
        }
        throw new StubError(404, "404", "We could not find this account.");
    }

    /** The account's plastic, made on first use for accounts without a seeded one. */
    JsonObject card(JsonObject account) {
        JsonObject card = data.find("paymentCards", "accountId", text(account, "id"));
        if (card == null) {
            card = new JsonObject();
            card.addProperty("accountId", text(account, "id"));
            String number = text(account, "accountNumber");
            card.addProperty("cvv", number.substring(number.length() - 3));
            card.addProperty("expiry", "12/30");
            card.addProperty("status", bool(account, "cardActivationRequired") ? "ISSUED" : "ACTIVE");
            card.addProperty("frozen", false);
            data.list("paymentCards").add(card);
        }
        return card;
    }

    static String last4(JsonObject account) {
        String number = text(account, "accountNumber");
        return number.substring(number.length() - 4);
    }

    static String digits(String value) {
        return value == null ? "" : value.replaceAll("\\D", "");
    }

    static boolean bool(JsonObject record, String field) {
        return record != null && record.has(field) && !record.get(field).isJsonNull() && record.get(field).getAsBoolean();
    }

    static String text(JsonObject record, String field) {
        return record == null || !record.has(field) || record.get(field).isJsonNull() ? null : record.get(field).getAsString();
    }
}
