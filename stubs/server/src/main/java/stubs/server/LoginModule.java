/*
 * Serves the sign-in RPC handlers and the certificate download, reading the first key pair of a
 * PKCS12 keystore in the constructor and keeping all session state as JSON records in the shared
 * data object's "sessions" and "tokens" lists. register must run before any handler, because it
 * sets the data field that locked synchronizes on; from then on each handler runs one at a time
 * against that shared data. A session is looked up by the request's device_id, and newSession
 * first drops the record already found for that device. A session counts as open only once opened
 * has set its "open" flag, and the token and account handlers check that flag through openSession.
 * oauth adds access tokens to "tokens", and logout removes them again along with the session.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * Log in, sessions and log out of the "mobile" RPC, over the "users" records of data.json.
 *
 * The plug-in RSA-encrypts the user id and password with the public key of the certificate it
 * downloads (GET /tipf.cer, the stand-in's own certificate, setting sypi.certificate.url on the
 * plug-in's side); this module decrypts them with the matching private key (the key pair
 * make-keys.sh made, setting stub.keystore) and checks the password.
 *
 * A session belongs to the device (the device_id of the request's device object): "login" with
 * the right password opens it, unless the user has an "otp" record, in which case the reply is a
 * 300 "delivery" and the session opens only after "otp_request" (a code sent to one of the user's
 * phones) and "otp_submit" with that code. "login_persistent" reopens the session of a device on
 * which the user logged in with a password before. "oauth2_v1" hands out an access token for the
 * REST APIs (OneringApi's "tokens"), valid for the user's credit customer; "account_fetch" gives
 * the details of one of that customer's accounts; "multi_account_verification" and
 * "multi_account_select" check a chosen account; "logout" ends the session.
 */
public final class LoginModule implements StubServer.Module {

    static final String WRONG_CREDENTIALS = "The User ID or Password you entered is incorrect.";

    private final SecureRandom random = new SecureRandom();
    private final PrivateKey key;
    private final byte[] certificate;
    private Data data;

    public LoginModule() {
        this(Path.of(System.getProperty("stub.keystore",
                Path.of(System.getProperty("stub.home", ".")).resolve("target/stub-keystore.p12").toString())),
                System.getProperty("stub.keystore.password", "changeit"));
    }

    public LoginModule(Path keystore, String password) {
        try (InputStream in = Files.newInputStream(keystore)) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, password.toCharArray());
            String alias = keys.aliases().nextElement();
            key = (PrivateKey) keys.getKey(alias, password.toCharArray());
            Certificate cert = keys.getCertificate(alias);
            certificate = cert.getEncoded();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the key pair " + keystore, e);
        }
    }

    @Override
    public void register(StubServer server) {
        data = server.data;
        server.rest.route("GET", "/tipf.cer", request -> new RestApi.Response(200, "application/pkix-cert", certificate));
        MobileRpc rpc = server.rpc;
        rpc.register("login", call -> locked(() -> login(call)));
        rpc.register("login_persistent", call -> locked(() -> loginPersistent(call)));
        rpc.register("otp_request", call -> locked(() -> otpRequest(call)));
        rpc.register("otp_submit", call -> locked(() -> otpSubmit(call)));
        rpc.register("oauth2_v1", call -> locked(() -> oauth(call)));
        rpc.register("account_fetch", call -> locked(() -> accountFetch(call)));
        rpc.register("multi_account_verification", call -> locked(() -> verifyAccount(call)));
        rpc.register("multi_account_select", call -> locked(() -> selectAccount(call)));
        rpc.register("logout", call -> locked(() -> logout(call)));
    }

    private interface Work {
        JsonObject run() throws StubError;
    }

    private JsonObject locked(Work work) throws StubError {
        synchronized (data) {
            return work.run();
        }
    }

    // ---- log in ----

    private JsonObject login(MobileRpc.Call call) throws StubError {
        String userId = decrypt(call.param("user"));
        String password = decrypt(call.param("password"));
        if (userId == null || userId.isEmpty() || password == null || password.isEmpty()) {
            throw new StubError(400, "400", "User ID and password are required.");
        }
        JsonObject user = data.find("users", "user_id", userId);
        if (user == null || !password.equals(text(user, "password"))) {
            throw new StubError(401, "401", WRONG_CREDENTIALS);
        }
        JsonObject session = newSession(call, user);
        if (user.has("otp")) {
            // Step-up: the session stays closed until the code sent to a phone comes back.
            session.addProperty("otp_pending", true);
            JsonObject reply = MobileRpc.reply("300", "delivery", "For your security, we need to verify your identity.");
            JsonArray phones = new JsonArray();
            for (JsonElement phone : user.getAsJsonObject("otp").getAsJsonArray("phones")) {
                JsonObject entry = new JsonObject();
                entry.addProperty("phone_id", text(phone.getAsJsonObject(), "phone_id"));
                entry.addProperty("phone_number", masked(text(phone.getAsJsonObject(), "phone_number")));
                phones.add(entry);
            }
            reply.add("phone_numbers", phones);
            reply.add("delivery_methods", deliveryMethods());
            return reply;
        }
        session.addProperty("persistent", true);
        return opened(session, user);
    }

    private JsonObject loginPersistent(MobileRpc.Call call) throws StubError {
        String userId = decrypt(call.param("user"));
        JsonObject user = userId == null ? null : data.find("users", "user_id", userId);
        JsonObject remembered = user == null ? null : rememberedDevice(device(call), userId, call.param("profile_id"));
        if (remembered == null) {
            throw new StubError(401, "401", "Please log in with your User ID and password.");
        }
        JsonObject session = newSession(call, user);
        session.addProperty("persistent", true);
        return opened(session, user);
    }

    private static JsonArray deliveryMethods() {
        JsonArray methods = new JsonArray();
        for (String[] method : new String[][] {{"sms", "Text message"}, {"voice", "Phone call"}}) {
            JsonObject entry = new JsonObject();
            entry.addProperty("delivery_method_id", method[0]);
            entry.addProperty("label", method[1]);
            methods.add(entry);
        }
        return methods;
    }

    private JsonObject otpRequest(MobileRpc.Call call) throws StubError {
        JsonObject session = pendingOtp(call);
        JsonObject user = data.find("users", "user_id", text(session, "user_id"));
        String phoneId = call.param("phone_id");
        String method = call.param("delivery_method_id");
        if (phone(user, phoneId) == null) {
            throw new StubError(400, "400", "Choose one of your phone numbers.");
        }
        if (!"sms".equals(method) && !"voice".equals(method)) {
            throw new StubError(400, "400", "Choose how to receive your code.");
        }
        // The code the user's phone receives: the one on record for that user.
        session.addProperty("otp_phone_id", phoneId);
        session.addProperty("otp_code", text(user.getAsJsonObject("otp"), "code"));
        session.addProperty("otp_attempts", 0);
        return MobileRpc.reply("200", null, "A code was sent to " + masked(text(phone(user, phoneId), "phone_number")));
    }

    private JsonObject otpSubmit(MobileRpc.Call call) throws StubError {
        JsonObject session = pendingOtp(call);
        if (!session.has("otp_code")) {
            throw new StubError(400, "400", "Request a code first.");
        }
        String phoneId = call.param("phone_id");
        if (phoneId != null && !phoneId.isEmpty() && !phoneId.equals(text(session, "otp_phone_id"))) {
            throw new StubError(400, "400", "The code was sent to another phone.");
        }
        if (!text(session, "otp_code").equals(call.param("otp"))) {
            int attempts = session.get("otp_attempts").getAsInt() + 1;
            session.addProperty("otp_attempts", attempts);
            if (attempts >= 3) {
                data.list("sessions").remove(session);
                throw new StubError(401, "401", "Too many incorrect codes. Please log in again.");
            }
            throw new StubError(400, "400", "The code you entered is incorrect.");
        }
        session.remove("otp_pending");
        session.remove("otp_code");
        session.addProperty("persistent", true);
        return opened(session, data.find("users", "user_id", text(session, "user_id")));
    }

    private JsonObject pendingOtp(MobileRpc.Call call) throws StubError {
        if (!"login".equals(call.param("flow"))) {
            throw new StubError(400, "400", "No passcode step for flow " + call.param("flow"));
        }
        JsonObject session = data.find("sessions", "device_id", device(call));
        if (session == null || !session.has("otp_pending")) {
            throw new StubError(401, "401", "Please log in again.");
        }
        return session;
    }

    private JsonObject newSession(MobileRpc.Call call, JsonObject user) {
        JsonArray sessions = data.list("sessions");
        JsonObject old = data.find("sessions", "device_id", device(call));
        if (old != null) {
            sessions.remove(old);
        }
        JsonObject session = new JsonObject();
        session.addProperty("device_id", device(call));
        session.addProperty("user_id", text(user, "user_id"));
        session.addProperty("profile_id", "P" + Long.toUnsignedString(random.nextLong(), 36));
        session.addProperty("encrypted_profile_id", token(24));
        sessions.add(session);
        return session;
    }

    /** The login reply of an open session. */
    private JsonObject opened(JsonObject session, JsonObject user) {
        session.addProperty("open", true);
        JsonObject reply = MobileRpc.reply("200", null, null);
        reply.addProperty("gps_syf_profileid", text(session, "profile_id"));
        reply.addProperty("encrypted_gps_syf_profileid", text(session, "encrypted_profile_id"));
        JsonObject info = new JsonObject();
        info.addProperty("user_id", text(user, "user_id"));
        info.addProperty("client_id", "1001");
        // The card the push notifications of this login name (its first account's).
        JsonObject card = data.find("creditAccounts", "customerId", text(user, "credit_customer_id"));
        info.addProperty("last4", card == null ? "" : last4(text(card, "accountNumber")));
        reply.add("user_info", info);
        return reply;
    }

    /** The open session of this device and user whose profile id the device kept. */
    private JsonObject rememberedDevice(String device, String userId, String profileId) {
        for (JsonElement element : data.list("sessions")) {
            JsonObject session = element.getAsJsonObject();
            if (device.equals(text(session, "device_id")) && userId.equals(text(session, "user_id"))
                    && session.has("open") && text(session, "profile_id").equals(profileId)) {
                return session;
            }
        }
        return null;
    }

    // ---- the open session ----

    private JsonObject openSession(MobileRpc.Call call) throws StubError {
        JsonObject session = data.find("sessions", "device_id", device(call));
        if (session == null || !session.has("open")) {
            throw new StubError(401, "401", "Your session has ended. Please log in again.");
        }
        return session;
    }

    private JsonObject oauth(MobileRpc.Call call) throws StubError {
        JsonObject session = openSession(call);
        JsonObject user = data.find("users", "user_id", text(session, "user_id"));
        String customer = text(user, "credit_customer_id");
        if (customer == null) {
            throw new StubError(403, "403", "No credit accounts are linked to this user.");
        }
        String accessToken = token(32);
        JsonObject grant = new JsonObject();
        grant.addProperty("accessToken", accessToken);
        grant.addProperty("customerId", customer);
        data.list("tokens").add(grant);
        session.addProperty("access_token", accessToken);
        long now = System.currentTimeMillis() / 1000;
        JsonObject reply = MobileRpc.reply("200", null, null);
        reply.addProperty("client_id", call.client.get("id").getAsString());
        reply.addProperty("access_token", accessToken);
        reply.addProperty("refresh_token", token(32));
        reply.addProperty("refresh_token_issued_at", now);
        reply.addProperty("expires_in", 900);
        return reply;
    }

    /** The session user's credit account named by cipher.guid, or a refusal. */
    private JsonObject sessionAccount(MobileRpc.Call call, String guid) throws StubError {
        JsonObject session = openSession(call);
        JsonObject user = data.find("users", "user_id", text(session, "user_id"));
        JsonObject account = guid == null ? null : data.find("creditAccounts", "id", guid);
        if (account == null || text(user, "credit_customer_id") == null
                || !text(user, "credit_customer_id").equals(text(account, "customerId"))) {
            throw new StubError(404, "404", "We could not find this account.");
        }
        return account;
    }

    private JsonObject accountFetch(MobileRpc.Call call) throws StubError {
        JsonObject account = sessionAccount(call, call.param("cipher.guid"));
        JsonObject customer = data.find("creditCustomers", "id", text(account, "customerId"));
        String last4 = last4(text(account, "accountNumber"));
        JsonObject reply = MobileRpc.reply("200", null, null);
        reply.addProperty("card_display_name", text(account, "displayName"));
        // The product as the config's productNames and productTypeSegments and the plug-in name it:
        // PLCC for a private-label card.
        String product = "PRIVATE_LABEL".equals(text(account, "productType")) ? "PLCC" : text(account, "productType");
        reply.addProperty("card_product_type", product);
        reply.addProperty("card_art_label", text(account, "cardArtURL") == null ? "" : text(account, "cardArtURL"));
        reply.addProperty("partner_id", text(account, "clientId"));
        reply.addProperty("account_type", product);
        reply.addProperty("account_last_4", last4);
        reply.addProperty("first_name", text(customer, "firstName"));
        reply.addProperty("last_name", text(customer, "lastName"));
        JsonObject card = new JsonObject();
        card.addProperty("first_name", text(customer, "firstName"));
        card.addProperty("last_name", text(customer, "lastName"));
        card.addProperty("payment_instrument_type", "PHYSICAL_CARD");
        card.addProperty("payment_instrument_reference_id", "PI-" + text(account, "id"));
        card.addProperty("payment_instrument_last4", last4);
        card.addProperty("customer_frozen", account.has("customerFrozen") && account.get("customerFrozen").getAsBoolean());
        card.addProperty("authorized_user", false);
        JsonArray cards = new JsonArray();
        cards.add(card);
        reply.add("payment_instruments", cards);
        reply.add("blocked_features", new JsonArray());
        JsonObject amounts = new JsonObject();
        BigDecimal limit = new BigDecimal(text(account, "creditLimit"));
        BigDecimal balance = new BigDecimal(text(account, "currentBalance"));
        amounts.addProperty("current_balance", balance.toPlainString());
        amounts.addProperty("available_credit", limit.subtract(balance).max(BigDecimal.ZERO).toPlainString());
        amounts.addProperty("total_min_due", text(account, "minimumPaymentDue"));
        amounts.addProperty("payment_due_date", text(account, "nextPaymentDate") == null ? ""
                : LocalDate.parse(text(account, "nextPaymentDate")).format(PaymentsModule.WIRE_DATE));
        amounts.addProperty("total_credit_limit", limit.toPlainString());
        reply.add("account_amounts", amounts);
        JsonArray conditions = account.getAsJsonArray("conditions");
        reply.addProperty("cli_eligible", conditions != null && conditions.toString().contains("CREDIT_LINE_INCREASE_ELIGIBLE"));
        reply.addProperty("past_due", new BigDecimal(text(account, "pastDueAmount")).signum() > 0);
        reply.addProperty("card_activation_required", account.get("cardActivationRequired").getAsBoolean());
        reply.addProperty("multiple_presentation_instruments", false);
        return reply;
    }

    /**
     * A chosen account the user registered (registeredByVirtueOf PRIMARY) opens at once (300
     * "account"); any other first needs the holder's SSN last four (300 "ssn", then
     * "multi_account_verification").
     */
    private JsonObject selectAccount(MobileRpc.Call call) throws StubError {
        JsonObject account = sessionAccount(call, call.param("cipher.guid"));
        String last4 = call.param("payment_instrument_last4");
        if (last4 != null && !last4.isEmpty() && !last4.equals(last4(text(account, "accountNumber")))) {
            throw new StubError(404, "404", "We could not find this account.");
        }
        JsonObject session = openSession(call);
        JsonObject registration = account.getAsJsonObject("registration");
        if (registration != null && registration.get("registered").getAsBoolean()
                && "PRIMARY".equals(text(registration, "registeredByVirtueOf"))) {
            session.addProperty("selected_account", text(account, "id"));
            return MobileRpc.reply("300", "account", null);
        }
        session.addProperty("verifying_account", text(account, "id"));
        return MobileRpc.reply("300", "ssn", "Please verify this account.");
    }

    /** The encrypted SSN last four of the account being verified; a match opens it (300 "account"). */
    private JsonObject verifyAccount(MobileRpc.Call call) throws StubError {
        JsonObject session = openSession(call);
        JsonObject account = data.find("creditAccounts", "id", text(session, "verifying_account"));
        if (account == null) {
            throw new StubError(400, "400", "Choose an account first.");
        }
        String code = decrypt(call.param("validation_code"));
        JsonObject holder = account.getAsJsonObject("holder");
        if (code == null || holder == null || !code.equals(text(holder, "ssnLast4"))) {
            throw new StubError(400, "400", "The information you entered does not match our records.");
        }
        session.remove("verifying_account");
        session.addProperty("selected_account", text(account, "id"));
        return MobileRpc.reply("300", "account", null);
    }

    private JsonObject logout(MobileRpc.Call call) {
        JsonObject session = data.find("sessions", "device_id", device(call));
        if (session != null) {
            data.list("sessions").remove(session);
            if (session.has("access_token")) {
                JsonObject grant = data.find("tokens", "accessToken", text(session, "access_token"));
                data.list("tokens").remove(grant);
            }
        }
        return MobileRpc.reply("200", null, "You have been logged out.");
    }

    // ---- helpers ----

    /**
     * The text the plug-in encrypted (Base64 of RSA with the certificate's key), or null when the
     * value is absent or was not encrypted with this key. Both PKCS#1 v1.5 and raw RSA (the
     * Android "RSA" default) are read.
     */
    String decrypt(String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        try {
            Cipher rsa = Cipher.getInstance("RSA/ECB/NoPadding");
            rsa.init(Cipher.DECRYPT_MODE, key);
            byte[] block = rsa.doFinal(Base64.getMimeDecoder().decode(value));
            int start = 0;
            if (block.length > 2 && block[0] == 0 && block[1] == 2) {
                start = 2;
                while (start < block.length && block[start] != 0) {
                    start++;
                }
                start++;
            } else {
                while (start < block.length && block[start] == 0) {
                    start++;
                }
            }
            return new String(Arrays.copyOfRange(block, start, block.length), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static String device(MobileRpc.Call call) {
        String device = text(call.device, "device_id");
        return device == null ? "" : device;
    }

    private static JsonObject phone(JsonObject user, String phoneId) {
        if (user == null || phoneId == null || !user.has("otp")) {
            return null;
        }
        for (JsonElement phone : user.getAsJsonObject("otp").getAsJsonArray("phones")) {
            if (phoneId.equals(text(phone.getAsJsonObject(), "phone_id"))) {
                return phone.getAsJsonObject();
            }
        }
        return null;
    }

    private static String masked(String number) {
        String digits = number == null ? "" : number.replaceAll("\\D", "");
        return "(***) ***-" + (digits.length() >= 4 ? digits.substring(digits.length() - 4) : digits);
    }

    private static String last4(String number) {
        return number == null || number.length() < 4 ? "" : number.substring(number.length() - 4);
    }

    private String token(int bytes) {
        byte[] raw = new byte[bytes];
        random.nextBytes(raw);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(raw);
    }

    private static String text(JsonObject record, String field) {
        JsonElement value = record == null ? null : record.get(field);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
