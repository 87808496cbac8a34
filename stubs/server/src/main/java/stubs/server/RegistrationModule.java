package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The login screen's account-access requests over the seeded customers, accounts, cards and
 * users: online registration (user_registration_eligibility, _verification, _create), the user-id
 * lookup (lookup_userid_eligibility, _verification) and the password reset
 * (password_reset_eligibility, _verification, _update).
 *
 * Every step first matches its person: a card number (account_number) with the billing ZIP code
 * (zip_code) or the date of birth (dob); the reset a user id with the ZIP code or date of birth.
 * A match asks (code 300, action "cvv") for the security code of the card holder's card, which
 * the verification request sends as validation_code (the expedited registration after an approved
 * application sends the applicant's phone number for the card number, and is asked, action "ssn",
 * for the last four SSN digits); a right code moves the flow on (300 with
 * action "registration_create" or "updatePassword", or the user id). What a device has matched
 * and verified is kept per device_id until its flow ends. Refusals are code 400 with a message
 * the screens show.
 *
 * The client RSA-encrypts every credential with the public key of the certificate it downloads
 * (the stand-in's own, which LoginModule serves); LoginModule's decrypt reads them with its
 * private key. Passwords are kept as LoginModule checks them.
 */
public final class RegistrationModule implements StubServer.Module {

    static final String REGISTER = "register";
    static final String LOOKUP = "lookup";
    static final String RESET = "reset";

    /** What one device has matched in its current flow. */
    static final class Pending {
        final String flow;
        final JsonObject customer;
        final JsonObject user;
        /** "cvv": the security code of a card of the holder; "ssn": the last four SSN digits. */
        String check = "cvv";
        boolean verified;

        Pending(String flow, JsonObject customer, JsonObject user) {
            this.flow = flow;
            this.customer = customer;
            this.user = user;
        }
    }

    private final Map<String, Pending> pending = new ConcurrentHashMap<>();
    private final LoginModule credentials = new LoginModule();
    private Data data;

    @Override
    public void register(StubServer server) {
        data = server.data;

        server.rpc.register("user_registration_eligibility", call -> {
            JsonObject customer = matchCard(call);
            if (userOf(customer) != null) {
                throw refusal("This account already has an online user ID. Log in, or look up your user ID.");
            }
            Pending registration = new Pending(REGISTER, customer, null);
            if (data.find("accounts", "account_number", digits(decrypt(call, "account_number"))) == null) {
                registration.check = "ssn";
            }
            return askForCode(call, registration);
        });
        server.rpc.register("user_registration_verification", call -> {
            verify(call, REGISTER);
            return MobileRpc.reply("300", "registration_create", "Create your user ID and password.");
        });
        server.rpc.register("user_registration_create", this::createUser);

        server.rpc.register("lookup_userid_eligibility", call -> {
            JsonObject customer = matchCard(call);
            JsonObject user = userOf(customer);
            if (user == null) {
                throw refusal("This account has no online user ID yet. Register to create one.");
            }
            return askForCode(call, new Pending(LOOKUP, customer, user));
        });
        server.rpc.register("lookup_userid_verification", call -> {
            Pending lookup = verify(call, LOOKUP);
            pending.remove(deviceOf(call));
            JsonObject reply = MobileRpc.reply("300", "", "Your user ID was found.");
            reply.addProperty("user_id", lookup.user.get("user_id").getAsString());
            return reply;
        });

        server.rpc.register("password_reset_eligibility", call -> {
            JsonObject user = data.find("users", "user_id", decrypt(call, "user_id"));
            JsonObject customer = user == null ? null : data.find("customers", "id", user.get("customer_id").getAsString());
            if (customer == null || !identityMatches(call, customer)) {
                throw refusal("We could not find a user ID with that ZIP code or date of birth.");
            }
            return askForCode(call, new Pending(RESET, customer, user));
        });
        server.rpc.register("password_reset_verification", call -> {
            verify(call, RESET);
            return MobileRpc.reply("300", "updatePassword", "Choose a new password.");
        });
        server.rpc.register("password_reset_update", this::updatePassword);
    }

    /** The customer whose card number and ZIP code or date of birth were sent; else a refusal. */
    private JsonObject matchCard(MobileRpc.Call call) throws StubError {
        String number = digits(decrypt(call, "account_number"));
        JsonObject account = data.find("accounts", "account_number", number);
        // The expedited registration after an approved application sends the applicant's phone
        // number in its place (ExpeditedRegistrationFlow).
        JsonObject customer = account == null ? customerByPhone(number)
                : data.find("customers", "id", account.get("customer_id").getAsString());
        if (customer == null || !identityMatches(call, customer)) {
            throw refusal("We could not find an account with that card number and ZIP code or date of birth.");
        }
        return customer;
    }

    /** The customer whose phone number has these digits, or null. */
    private JsonObject customerByPhone(String number) {
        if (number.isEmpty()) {
            return null;
        }
        synchronized (data) {
            for (JsonElement element : data.list("customers")) {
                JsonObject customer = element.getAsJsonObject();
                if (customer.has("phone") && !customer.get("phone").isJsonNull()
                        && number.equals(digits(customer.get("phone").getAsString()))) {
                    return customer;
                }
            }
        }
        return null;
    }

    /** The ZIP code (its first five digits) or the date of birth (its digits) sent matches. */
    private boolean identityMatches(MobileRpc.Call call, JsonObject customer) throws StubError {
        if (call.param("zip_code") != null) {
            String zip = digits(decrypt(call, "zip_code"));
            return zip.length() >= 5 && zip.substring(0, 5).equals(customer.get("zip_code").getAsString());
        }
        if (call.param("dob") != null) {
            return digits(decrypt(call, "dob")).equals(digits(customer.get("dob").getAsString()));
        }
        throw refusal("Enter your ZIP code or date of birth.");
    }

    /** The online user of the customer, or null when they have none. */
    private JsonObject userOf(JsonObject customer) {
        return data.find("users", "customer_id", customer.get("id").getAsString());
    }

    private JsonObject askForCode(MobileRpc.Call call, Pending flow) {
        pending.put(deviceOf(call), flow);
        return "ssn".equals(flow.check)
                ? MobileRpc.reply("300", "ssn", "Enter the last four digits of your Social Security number.")
                : MobileRpc.reply("300", "cvv", "Enter the 3-digit security code on the back of your card.");
    }

    /** The device's flow once the code matches the security code of one of the holder's cards. */
    private Pending verify(MobileRpc.Call call, String flow) throws StubError {
        Pending matched = pending.get(deviceOf(call));
        if (matched == null || !matched.flow.equals(flow)) {
            throw refusal("Your session has expired. Please start again.");
        }
        String code = decrypt(call, "validation_code");
        if ("ssn".equals(matched.check)) {
            if (!code.equals(matched.customer.get("ssn_last4").getAsString())) {
                throw refusal("The last four digits of your SSN do not match our records.");
            }
            matched.verified = true;
            return matched;
        }
        String customerId = matched.customer.get("id").getAsString();
        synchronized (data) {
            for (JsonElement accountElement : data.list("accounts")) {
                JsonObject account = accountElement.getAsJsonObject();
                if (!customerId.equals(account.get("customer_id").getAsString())) {
                    continue;
                }
                for (JsonElement cardElement : data.list("cards")) {
                    JsonObject card = cardElement.getAsJsonObject();
                    if (account.get("id").getAsString().equals(card.get("account_id").getAsString())
                            && card.get("cvv").getAsString().equals(code)) {
                        matched.verified = true;
                        return matched;
                    }
                }
            }
        }
        throw refusal("The security code does not match our records.");
    }

    private JsonObject createUser(MobileRpc.Call call) throws StubError {
        Pending registration = pending.get(deviceOf(call));
        if (registration == null || !registration.flow.equals(REGISTER) || !registration.verified) {
            throw refusal("Your session has expired. Please start again.");
        }
        String userId = decrypt(call, "user_id");
        String password = decrypt(call, "password");
        String email = decrypt(call, "email");
        if (userId.isEmpty() || password.isEmpty()) {
            throw refusal("Enter a user ID and a password.");
        }
        synchronized (data) {
            if (data.find("users", "user_id", userId) != null) {
                throw refusal("That user ID is taken. Please choose another.");
            }
            JsonObject user = new JsonObject();
            user.addProperty("user_id", userId);
            user.addProperty("password", password);
            user.addProperty("customer_id", registration.customer.get("id").getAsString());
            user.addProperty("email", email);
            // The holder's credit accounts (the onering records), which login lists: registered
            // online from now on.
            if (registration.customer.has("credit_customer_id")) {
                String creditCustomer = registration.customer.get("credit_customer_id").getAsString();
                user.addProperty("credit_customer_id", creditCustomer);
                for (JsonElement element : data.list("creditAccounts")) {
                    JsonObject account = element.getAsJsonObject();
                    if (creditCustomer.equals(account.get("customerId").isJsonNull() ? null : account.get("customerId").getAsString())) {
                        account.getAsJsonObject("registration").addProperty("registered", true);
                    }
                }
            }
            data.list("users").add(user);
        }
        pending.remove(deviceOf(call));
        JsonObject reply = MobileRpc.reply("300", "", "Your online account is ready. Log in with your new password.");
        reply.addProperty("user_id", userId);
        return reply;
    }

    private JsonObject updatePassword(MobileRpc.Call call) throws StubError {
        Pending reset = pending.get(deviceOf(call));
        String userId = decrypt(call, "user_id");
        if (reset == null || !reset.flow.equals(RESET) || !reset.verified
                || !reset.user.get("user_id").getAsString().equals(userId)) {
            throw refusal("Your session has expired. Please start again.");
        }
        String password = decrypt(call, "password");
        if (password.isEmpty()) {
            throw refusal("Enter a new password.");
        }
        if (password.equals(reset.user.get("password").getAsString())) {
            throw refusal("Your new password must differ from the old one.");
        }
        synchronized (data) {
            reset.user.addProperty("password", password);
        }
        pending.remove(deviceOf(call));
        return MobileRpc.reply("300", "", "Your password has been changed.");
    }

    private static StubError refusal(String message) {
        return new StubError(400, "400", message);
    }

    private static String deviceOf(MobileRpc.Call call) {
        JsonElement id = call.device.get("device_id");
        return id == null || id.isJsonNull() ? "" : id.getAsString();
    }

    private static String digits(String value) {
        return value.replaceAll("\\D", "");
    }

    /** The parameter as the client encrypted it, decrypted; "" when absent. */
    String decrypt(MobileRpc.Call call, String name) throws StubError {
        String sent = call.param(name);
        if (sent == null || sent.isEmpty()) {
            return "";
        }
        String text = credentials.decrypt(sent);
        if (text == null) {
            throw new StubError(400, "400", "Could not read " + name);
        }
        return text;
    }
}
