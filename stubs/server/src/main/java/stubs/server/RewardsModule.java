package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Rewards, offers and partner data over the "mobile" RPC:
 * - rewards_balance / rewards_certificates / rewards_auto_redeem {auto_redeem}: scoped to the
 *   account of reference_id (one of the session's accounts), over the "rewards" and
 *   "reward_certificates" records; amounts in cents.
 * - rewards_redeem {rewards_amount}: a statement credit from the session's rewards balance; more
 *   than the balance (less what is pending) is refused.
 * - loyalty_balance {partner_id}: the partner's loyalty balance ("loyalty" records).
 * - promotions: the offers ("offers") and store locations ("offer_stores") of the client.
 * - fetch_perk_code {grpid}: the device's own code for an offer, made once and kept
 *   ("perk_codes").
 * - jwt_encode {data:{subject}}: an HS256 JWT of the subject, signed with the client's key.
 * Every call but fetch_perk_code needs the session's profile_id.
 */
public final class RewardsModule implements StubServer.Module {

    private Data data;

    @Override
    public void register(StubServer server) {
        data = server.data;
        server.rpc.register("rewards_balance", call -> balance(rewards(scopedAccount(call))));
        server.rpc.register("rewards_certificates", this::certificates);
        server.rpc.register("rewards_auto_redeem", this::autoRedeem);
        server.rpc.register("rewards_redeem", this::redeem);
        server.rpc.register("loyalty_balance", this::loyalty);
        server.rpc.register("promotions", this::promotions);
        server.rpc.register("fetch_perk_code", this::perkCode);
        server.rpc.register("jwt_encode", this::jwtEncode);
    }

    // ---- session and account ----

    /** The customer ids of the session's user: its corenet customer and its credit customer. */
    private java.util.Set<String> customerIds(MobileRpc.Call call) throws StubError {
        String profileId = call.param("profile_id");
        JsonObject session = null;
        if (profileId != null && !profileId.isEmpty()) {
            session = data.find("sessions", "profile_id", profileId);
            if (session == null) {
                session = data.find("sessions", "encrypted_profile_id", profileId);
            }
        }
        JsonObject user = session == null ? null : data.find("users", "user_id", string(session, "user_id"));
        if (user == null || (session.has("open") && !session.get("open").getAsBoolean())) {
            throw new StubError(401, "401", "Your session has expired. Please log in again.");
        }
        java.util.Set<String> ids = new java.util.HashSet<>();
        for (String field : new String[] {"customer_id", "credit_customer_id"}) {
            if (!string(user, field).isEmpty()) {
                ids.add(string(user, field));
            }
        }
        return ids;
    }

    /** The customer a session opens offers and partner data for. */
    private String customerId(MobileRpc.Call call) throws StubError {
        return String.join(",", new java.util.TreeSet<>(customerIds(call)));
    }

    /**
     * The id of the account reference_id names (an account, its card, or its payment instrument
     * "PI-" + account id), which must be one of the session's accounts.
     */
    private String scopedAccount(MobileRpc.Call call) throws StubError {
        java.util.Set<String> customers = customerIds(call);
        String reference = call.param("reference_id");
        String id = reference == null ? "" : reference.startsWith("PI-") ? reference.substring(3) : reference;
        JsonObject card = data.find("cards", "id", id);
        if (card != null) {
            id = string(card, "account_id");
        }
        JsonObject account = data.find("accounts", "id", id);
        String owner = account != null ? string(account, "customer_id") : "";
        JsonObject creditAccount = account == null ? data.find("creditAccounts", "id", id) : null;
        if (creditAccount != null) {
            owner = string(creditAccount, "customerId");
        }
        if (owner.isEmpty() || !customers.contains(owner)) {
            throw new StubError(404, "404", "Account not found");
        }
        return id;
    }

    /** The account a call without reference_id works on: the session's account with rewards. */
    private JsonObject sessionRewards(MobileRpc.Call call) throws StubError {
        if (call.param("reference_id") != null) {
            return rewards(scopedAccount(call));
        }
        java.util.Set<String> customers = customerIds(call);
        synchronized (data) {
            for (JsonElement element : data.list("rewards")) {
                String accountId = string(element.getAsJsonObject(), "account_id");
                JsonObject account = data.find("accounts", "id", accountId);
                JsonObject creditAccount = data.find("creditAccounts", "id", accountId);
                if (account != null && customers.contains(string(account, "customer_id"))
                        || creditAccount != null && customers.contains(string(creditAccount, "customerId"))) {
                    return element.getAsJsonObject();
                }
            }
        }
        throw new StubError(404, "404", "This account has no rewards program");
    }

    private JsonObject rewards(String accountId) throws StubError {
        JsonObject rewards = data.find("rewards", "account_id", accountId);
        if (rewards == null) {
            throw new StubError(404, "404", "This account has no rewards program");
        }
        return rewards;
    }

    // ---- rewards ----

    private JsonObject balance(JsonObject rewards) {
        JsonObject reply = new JsonObject();
        synchronized (data) {
            reply.addProperty("current_balance", rewards.get("balance_cents").getAsInt());
            reply.addProperty("pending_redemptions", number(rewards, "pending_cents"));
            reply.addProperty("next_reward_threshold", number(rewards, "next_reward_threshold_cents"));
            reply.addProperty("yearly_cash_back_total", number(rewards, "yearly_cash_back_total_cents"));
            reply.addProperty("prev_redeemed", number(rewards, "prev_redeemed_cents"));
            reply.addProperty("auto_redeem", rewards.has("auto_redeem") && rewards.get("auto_redeem").getAsBoolean());
            reply.add("categories", rewards.has("categories") ? rewards.get("categories").deepCopy() : new JsonArray());
        }
        return reply;
    }

    private JsonObject certificates(MobileRpc.Call call) throws StubError {
        String accountId = scopedAccount(call);
        JsonArray certificates = new JsonArray();
        synchronized (data) {
            for (JsonElement element : data.list("reward_certificates")) {
                JsonObject certificate = element.getAsJsonObject();
                if (accountId.equals(string(certificate, "account_id"))) {
                    JsonObject shown = certificate.deepCopy();
                    shown.remove("account_id");
                    certificates.add(shown);
                }
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("certificates", certificates);
        return reply;
    }

    private JsonObject autoRedeem(MobileRpc.Call call) throws StubError {
        JsonObject rewards = rewards(scopedAccount(call));
        String wanted = call.param("auto_redeem");
        if (!"true".equals(wanted) && !"false".equals(wanted)) {
            throw new StubError(400, "400", "auto_redeem must be true or false");
        }
        boolean enroll = Boolean.parseBoolean(wanted);
        synchronized (data) {
            boolean enrolled = rewards.has("auto_redeem") && rewards.get("auto_redeem").getAsBoolean();
            if (enrolled == enroll) {
                throw new StubError(409, "409", enroll ? "You are already enrolled in automatic redemption."
                        : "You are not enrolled in automatic redemption.");
            }
            rewards.addProperty("auto_redeem", enroll);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("auto_redeem", enroll);
        return reply;
    }

    private JsonObject redeem(MobileRpc.Call call) throws StubError {
        JsonObject rewards = sessionRewards(call);
        int amount;
        try {
            amount = Integer.parseInt(String.valueOf(call.param("rewards_amount")));
        } catch (NumberFormatException e) {
            throw new StubError(400, "400", "rewards_amount must be a whole number of cents");
        }
        if (amount <= 0) {
            throw new StubError(400, "400", "There are no rewards to redeem.");
        }
        synchronized (data) {
            int available = rewards.get("balance_cents").getAsInt() - number(rewards, "pending_cents");
            if (amount > available) {
                throw new StubError(422, "422", "The amount is more than your available rewards balance.");
            }
            rewards.addProperty("balance_cents", rewards.get("balance_cents").getAsInt() - amount);
            rewards.addProperty("prev_redeemed_cents", number(rewards, "prev_redeemed_cents") + amount);
            JsonObject reply = new JsonObject();
            reply.addProperty("rewards_amount", amount);
            reply.addProperty("current_balance", rewards.get("balance_cents").getAsInt());
            return reply;
        }
    }

    private JsonObject loyalty(MobileRpc.Call call) throws StubError {
        scopedAccount(call);
        String partnerId = call.param("partner_id");
        JsonObject loyalty = partnerId == null ? null : data.find("loyalty", "partner_id", partnerId);
        if (loyalty == null) {
            throw new StubError(404, "404", "No loyalty membership for this partner id");
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("balance", loyalty.get("balance_cents").getAsInt());
        return reply;
    }

    // ---- offers ----

    private JsonObject promotions(MobileRpc.Call call) throws StubError {
        customerId(call);
        String clientId = string(call.client, "id");
        JsonArray offers = new JsonArray();
        JsonArray stores = new JsonArray();
        synchronized (data) {
            for (JsonElement element : data.list("offers")) {
                JsonObject offer = element.getAsJsonObject();
                if (clientId.equals(string(offer, "client_id"))) {
                    JsonObject shown = offer.deepCopy();
                    shown.remove("client_id");
                    shown.remove("perk_prefix");
                    offers.add(shown);
                }
            }
            for (JsonElement element : data.list("offer_stores")) {
                JsonObject store = element.getAsJsonObject();
                if (clientId.equals(string(store, "client_id"))) {
                    JsonObject shown = store.deepCopy();
                    shown.remove("client_id");
                    stores.add(shown);
                }
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("stores", stores);
        reply.add("promotions", offers);
        return reply;
    }

    private JsonObject perkCode(MobileRpc.Call call) throws StubError {
        // The request carries no session: the code is the device's own.
        String device = string(call.device, "device_id");
        if (device.isEmpty()) {
            throw new StubError(400, "400", "device_id is required");
        }
        String grpid = call.param("grpid");
        JsonObject offer = grpid == null ? null : data.find("offers", "grpid", grpid);
        if (offer == null || !string(call.client, "id").equals(string(offer, "client_id"))) {
            throw new StubError(404, "404", "This offer is no longer available.");
        }
        synchronized (data) {
            JsonArray codes = data.list("perk_codes");
            for (JsonElement element : codes) {
                JsonObject kept = element.getAsJsonObject();
                if (grpid.equals(string(kept, "grpid")) && device.equals(string(kept, "device_id"))) {
                    return codeReply(string(kept, "code"));
                }
            }
            // Each device gets the next serial of the offer's series, e.g. SAVE20-00000001.
            String code = String.format("%s%08d", string(offer, "perk_prefix"), codes.size() + 1);
            JsonObject kept = new JsonObject();
            kept.addProperty("grpid", grpid);
            kept.addProperty("device_id", device);
            kept.addProperty("code", code);
            codes.add(kept);
            return codeReply(code);
        }
    }

    private static JsonObject codeReply(String code) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        return reply;
    }

    // ---- partner data ----

    private JsonObject jwtEncode(MobileRpc.Call call) throws StubError {
        customerId(call);
        JsonObject request = call.params.has("data") && call.params.get("data").isJsonObject()
                ? call.params.getAsJsonObject("data") : null;
        String subject = request == null ? "" : string(request, "subject");
        if (subject.isEmpty()) {
            throw new StubError(400, "400", "A partner id is required.");
        }
        long now = System.currentTimeMillis() / 1000;
        JsonObject header = new JsonObject();
        header.addProperty("alg", "HS256");
        header.addProperty("typ", "JWT");
        JsonObject claims = new JsonObject();
        claims.addProperty("iss", string(call.client, "name"));
        claims.addProperty("sub", subject);
        claims.addProperty("iat", now);
        claims.addProperty("exp", now + 900);
        String unsigned = base64Url(header.toString().getBytes(StandardCharsets.UTF_8)) + "."
                + base64Url(claims.toString().getBytes(StandardCharsets.UTF_8));
        JsonObject reply = new JsonObject();
        reply.addProperty("partner_id", subject);
        reply.addProperty("jwt", unsigned + "." + base64Url(hmac(string(call.client, "key"), unsigned)));
        return reply;
    }

    /** HMAC-SHA256 of the text keyed by the client's key: the JWT's HS256 signature. */
    static byte[] hmac(String key, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String base64Url(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static String string(JsonObject record, String field) {
        return record.has(field) && !record.get(field).isJsonNull() ? record.get(field).getAsString() : "";
    }

    private static int number(JsonObject record, String field) {
        return record.has(field) && !record.get(field).isJsonNull() ? record.get(field).getAsInt() : 0;
    }
}
