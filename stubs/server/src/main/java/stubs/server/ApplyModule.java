package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.Locale;

/**
 * Applying for a card (stand-in, not the real underwriting): the credit card application with its
 * phone passcode step, prequalification, QuickScreen (firm credit) offers, the data share of a
 * partner's applicant and the risk-based-pricing notices.
 *
 * Decisions are made from the application and the applicant's seeded credit file ("credit_files":
 * first_name, last_name, dob, score, fraud_alert): a fraud alert is "fraud"; no credit file is
 * "referred" (pending review); a score under 620 or a yearly net income under $12,000 is
 * "declined"; otherwise "approval", with a credit line of 15% of the income (8% under a score of
 * 720), in whole hundreds of dollars between $500 and $15,000. An approval opens an account
 * (customers, accounts, cards records) that registration can then find by its number; the customer
 * keeps the SSN's last four digits the application sent, or (prequal, QuickScreen) the phone check.
 *
 * An application that gives a mobile phone is asked to confirm it first: the reply is the
 * "delivery" action listing that phone; apply_otp_request sends a six-digit code (kept in the
 * application record as otp_code) and apply_otp_submit with that code gets the decision.
 * Applications are records of "applications", found again by the device id of the call.
 */
public final class ApplyModule implements StubServer.Module {

    static final long MIN_INCOME_CENTS = 12_000_00L;
    static final int MIN_SCORE = 620;
    static final int PREQUAL_MIN_SCORE = 680;

    private final SecureRandom random = new SecureRandom();
    private final LoginModule credentials = new LoginModule();
    private Data data;
    private StubServer server;

    @Override
    public void register(StubServer server) {
        data = server.data;
        this.server = server;
        MobileRpc rpc = server.rpc;
        rpc.register("credit_card_apply", this::creditCardApply);
        rpc.register("apply_otp_request", this::otpRequest);
        rpc.register("apply_otp_submit", this::otpSubmit);
        rpc.register("apply", this::flatApply);
        rpc.register("apply_quickscreen", this::flatApply);
        rpc.register("prequal_init", this::prequalInit);
        rpc.register("prequal_final", this::prequalFinal);
        rpc.register("get_quickscreen_offer", this::quickScreenOffer);
        rpc.register("post_quickscreen_acceptance", this::quickScreenAcceptance);
        rpc.register("track_firm_credit_offer", this::trackOffer);
        rpc.register("get_application_details", this::applicationDetails);
        rpc.register("pf_target_url", this::phoneTargetUrl);
        rpc.register("pf_auth_data", this::phoneAuthData);
        rpc.register("pf_last_four_ssn", this::phoneLastFourSsn);
        server.rest.route("GET", "/prove/redirect", this::phoneRedirect);
        rpc.register("post_rbp_tracking", call -> rbpNotice(call, "rbp_tracking"));
        rpc.register("post_rbp_letter_suppression", call -> rbpNotice(call, "rbp_letter_suppression"));
    }

    // ---- the credit card application and its passcode step ----

    private JsonObject creditCardApply(MobileRpc.Call call) throws StubError {
        JsonObject user = object(call.params, "user_data");
        requireApplicant(user);
        synchronized (data) {
            JsonObject application = newApplication(call, "credit_card_apply", user);
            String mobile = text(user, "mobile_phone");
            if (!mobile.isEmpty()) {
                application.addProperty("status", "OTP_PENDING");
                return deliveryReply(mobile);
            }
            return decide(application);
        }
    }

    private JsonObject deliveryReply(String mobile) {
        JsonObject reply = MobileRpc.reply("200", "delivery", "Confirm your mobile phone to continue.");
        JsonArray phones = new JsonArray();
        JsonObject phone = new JsonObject();
        phone.addProperty("phone_id", "mobile");
        phone.addProperty("phone_number", "(***) ***-" + mobile.substring(Math.max(0, mobile.length() - 4)));
        phones.add(phone);
        reply.add("phone_numbers", phones);
        JsonArray methods = new JsonArray();
        methods.add(method("sms", "Text message"));
        methods.add(method("voice", "Voice call"));
        reply.add("delivery_methods", methods);
        return reply;
    }

    private static JsonObject method(String id, String label) {
        JsonObject method = new JsonObject();
        method.addProperty("delivery_method_id", id);
        method.addProperty("label", label);
        return method;
    }

    private JsonObject otpRequest(MobileRpc.Call call) throws StubError {
        synchronized (data) {
            JsonObject application = pendingApplication(call);
            if (!"mobile".equals(call.param("phone_id"))) {
                throw new StubError(400, "400", "Choose the phone to send the code to.");
            }
            String method = call.param("delivery_method_id");
            if (!"sms".equals(method) && !"voice".equals(method)) {
                throw new StubError(400, "400", "Choose how to receive the code.");
            }
            application.addProperty("otp_code", String.format(Locale.US, "%06d", random.nextInt(1_000_000)));
            application.addProperty("otp_method", method);
            return new JsonObject();
        }
    }

    private JsonObject otpSubmit(MobileRpc.Call call) throws StubError {
        synchronized (data) {
            JsonObject application = pendingApplication(call);
            String sent = text(application, "otp_code");
            if (sent.isEmpty() || !sent.equals(call.param("otp"))) {
                throw new StubError(401, "401", "The code you entered is not correct.");
            }
            application.remove("otp_code");
            return decide(application);
        }
    }

    private JsonObject pendingApplication(MobileRpc.Call call) throws StubError {
        String device = text(call.device, "device_id");
        JsonArray applications = data.list("applications");
        for (int i = applications.size() - 1; i >= 0; i--) {
            JsonObject application = applications.get(i).getAsJsonObject();
            if (device.equals(text(application, "device_id"))
                    && "OTP_PENDING".equals(text(application, "status"))) {
                return application;
            }
        }
        throw new StubError(404, "404", "There is no application waiting for a code.");
    }

    /** "apply" and "apply_quickscreen": step 0 sends the applicant's fields flat, step 1 the choices. */
    private JsonObject flatApply(MobileRpc.Call call) throws StubError {
        synchronized (data) {
            if ("1".equals(call.param("step"))) {
                JsonObject application = lastApplication(text(call.device, "device_id"));
                application.addProperty("member_type", call.param("member_type"));
                application.addProperty("enroll_paperless", Boolean.parseBoolean(call.param("enroll_paperless")));
                JsonObject reply = new JsonObject();
                reply.addProperty("key_code", text(application, "key_code"));
                return reply;
            }
            JsonObject user = new JsonObject();
            for (String field : new String[]{"first_name", "last_name", "address1", "address2", "city", "state",
                    "zip", "email", "phone", "mobile_phone", "dob"}) {
                if (call.param(field) != null) user.addProperty(field, call.param(field));
            }
            if (call.param("annual_net_income") != null) {
                user.addProperty("annual_net_income", cents(call.param("annual_net_income")));
            }
            requireApplicant(user);
            return decide(newApplication(call, call.requestType, user));
        }
    }

    private JsonObject lastApplication(String device) throws StubError {
        JsonArray applications = data.list("applications");
        for (int i = applications.size() - 1; i >= 0; i--) {
            JsonObject application = applications.get(i).getAsJsonObject();
            if (device.equals(text(application, "device_id"))) return application;
        }
        throw new StubError(404, "404", "There is no application to update.");
    }

    // ---- prequalification ----

    private JsonObject prequalInit(MobileRpc.Call call) throws StubError {
        JsonObject user = object(call.params, "user_data");
        requireApplicant(user);
        synchronized (data) {
            JsonObject application = newApplication(call, "prequal", user);
            JsonObject file = creditFile(user);
            long income = income(user);
            JsonObject reply = new JsonObject();
            reply.addProperty("key_code", text(application, "key_code"));
            if (file == null || file.has("fraud_alert") && file.get("fraud_alert").getAsBoolean()
                    || file.get("score").getAsInt() < PREQUAL_MIN_SCORE || income < MIN_INCOME_CENTS) {
                application.addProperty("status", "NO_OFFER");
                reply.addProperty("credit_line", 0);
                return reply;
            }
            long line = creditLine(file.get("score").getAsInt(), income);
            application.addProperty("status", "OFFERED");
            application.addProperty("credit_line_cents", line);
            reply.addProperty("product_type", "PLCC");
            reply.addProperty("apr", "29.99");
            reply.addProperty("credit_line", line);
            return reply;
        }
    }

    private JsonObject prequalFinal(MobileRpc.Call call) throws StubError {
        synchronized (data) {
            JsonObject application = data.find("applications", "key_code", call.param("application_id"));
            if (application == null || !"prequal".equals(text(application, "type"))) {
                throw new StubError(404, "404", "The prequalification was not found.");
            }
            if (!"OFFERED".equals(text(application, "status"))) {
                throw new StubError(409, "409", "This offer is no longer open.");
            }
            return approve(application, application.get("credit_line_cents").getAsLong());
        }
    }

    // ---- QuickScreen (firm credit) offers ----

    private JsonObject quickScreenOffer(MobileRpc.Call call) throws StubError {
        synchronized (data) {
            JsonObject offer = openOffer(call.param("acceptance_id"));
            if (!text(offer, "last_name").equalsIgnoreCase(nonNull(call.param("last_name")).trim())) {
                throw new StubError(404, "404", "No offer was found for this name.");
            }
            JsonObject reply = new JsonObject();
            for (String field : new String[]{"first_name", "last_name", "mobile_phone_number", "home_phone_number",
                    "address1", "address2", "city", "territory", "zip", "product_type", "apr"}) {
                if (offer.has(field)) reply.add(field, offer.get(field));
            }
            reply.addProperty("credit_line", offer.get("credit_line_cents").getAsLong());
            return reply;
        }
    }

    private JsonObject quickScreenAcceptance(MobileRpc.Call call) throws StubError {
        JsonObject user = object(call.params, "user_data");
        synchronized (data) {
            JsonObject offer = openOffer(call.param("acceptance_id"));
            if (!text(offer, "last_name").equalsIgnoreCase(text(user, "last_name"))
                    || !text(offer, "first_name").equalsIgnoreCase(text(user, "first_name"))) {
                throw new StubError(403, "403", "This offer was made to someone else.");
            }
            offer.addProperty("status", "ACCEPTED");
            JsonObject application = newApplication(call, "quickscreen", user);
            application.addProperty("acceptance_id", text(offer, "acceptance_id"));
            return approve(application, offer.get("credit_line_cents").getAsLong());
        }
    }

    private JsonObject trackOffer(MobileRpc.Call call) throws StubError {
        synchronized (data) {
            JsonObject offer = data.find("quickscreen_offers", "acceptance_id", call.param("acceptance_id"));
            if (offer == null) {
                throw new StubError(404, "404", "The offer was not found.");
            }
            String action = nonNull(call.param("user_action"));
            if (!offer.has("events")) offer.add("events", new JsonArray());
            offer.getAsJsonArray("events").add(action);
            if ("OFFERED".equals(text(offer, "status"))) {
                if ("DECLINE_APPLY".equals(action)) offer.addProperty("status", "DECLINED");
                if ("NOT_ME_APPLY".equals(action)) offer.addProperty("status", "NOT_ME");
            }
            return new JsonObject();
        }
    }

    private JsonObject openOffer(String acceptanceId) throws StubError {
        JsonObject offer = data.find("quickscreen_offers", "acceptance_id", acceptanceId);
        if (offer == null || !"OFFERED".equals(text(offer, "status"))) {
            throw new StubError(404, "404", "This offer is not available.");
        }
        return offer;
    }

    // ---- data share ----

    private JsonObject applicationDetails(MobileRpc.Call call) throws StubError {
        synchronized (data) {
            JsonObject share = data.find("data_shares", "token", call.param("token"));
            if (share == null || LocalDate.parse(text(share, "expires")).isBefore(LocalDate.now())) {
                throw new StubError(404, "404", "The data share token is not valid.");
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("application_id", text(share, "application_id"));
            reply.add("user_data", share.getAsJsonObject("user_data").deepCopy());
            return reply;
        }
    }

    // ---- the phone pre-fill (carrier identity) ----

    /** Starts a phone check: the URL the device opens over its mobile network. */
    private JsonObject phoneTargetUrl(MobileRpc.Call call) {
        synchronized (data) {
            JsonObject session = new JsonObject();
            String id = String.format(Locale.US, "PF%08d", random.nextInt(100_000_000));
            session.addProperty("id", id);
            session.addProperty("device_id", text(call.device, "device_id"));
            session.addProperty("ip", nonNull(call.param("cellular_device_ip")));
            session.addProperty("status", "STARTED");
            data.list("phone_sessions").add(session);
            JsonObject reply = new JsonObject();
            reply.addProperty("redirect_target_url", "https://localhost:" + server.port() + "/prove/redirect?session=" + id);
            return reply;
        }
    }

    /** The device opened the URL: its answer is the fingerprint (VFP) of this check. */
    private RestApi.Response phoneRedirect(RestApi.Request request) throws StubError {
        synchronized (data) {
            JsonObject session = data.find("phone_sessions", "id", request.query.get("session"));
            if (session == null || !"STARTED".equals(text(session, "status"))) {
                throw new StubError(404, "NOT_FOUND", "Unknown phone check");
            }
            String vfp = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
            session.addProperty("vfp", vfp);
            session.addProperty("status", "OPENED");
            return new RestApi.Response(200, "text/plain", vfp.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The fingerprint comes back from the same device: the phone check passed. */
    private JsonObject phoneAuthData(MobileRpc.Call call) throws StubError {
        synchronized (data) {
            JsonObject session = deviceSession(call);
            if (!"OPENED".equals(text(session, "status")) || !text(session, "vfp").equals(call.param("VFP"))) {
                throw new StubError(401, "401", "The phone could not be verified.");
            }
            session.addProperty("status", "VERIFIED");
            return MobileRpc.reply("200", "payfoneEligibility", null);
        }
    }

    /**
     * The identity of the verified line's owner, given the last four digits of the SSN: the
     * seeded "phone_identities" record whose SSN ends in them. Opting out of the pre-fill sends
     * no digits and gets no identity.
     */
    private JsonObject phoneLastFourSsn(MobileRpc.Call call) throws StubError {
        synchronized (data) {
            if (Boolean.parseBoolean(call.param("opt_out_prefill"))) {
                return new JsonObject();
            }
            JsonObject session = deviceSession(call);
            if (!"VERIFIED".equals(text(session, "status"))) {
                throw new StubError(401, "401", "The phone has not been verified.");
            }
            String lastFour = nonNull(call.param("last_four_ssn"));
            for (JsonElement element : data.list("phone_identities")) {
                JsonObject identity = element.getAsJsonObject();
                if (lastFour.length() == 4 && text(identity, "ssn").endsWith(lastFour)) {
                    session.addProperty("last_four_ssn", lastFour);
                    JsonObject reply = new JsonObject();
                    reply.add("user_info", identity.deepCopy());
                    return reply;
                }
            }
            throw new StubError(404, "404", "We could not find your information.");
        }
    }

    private JsonObject deviceSession(MobileRpc.Call call) throws StubError {
        String device = text(call.device, "device_id");
        JsonArray sessions = data.list("phone_sessions");
        for (int i = sessions.size() - 1; i >= 0; i--) {
            JsonObject session = sessions.get(i).getAsJsonObject();
            if (device.equals(text(session, "device_id"))) return session;
        }
        throw new StubError(404, "404", "There is no phone check for this device.");
    }

    // ---- risk-based pricing notices ----

    private JsonObject rbpNotice(MobileRpc.Call call, String field) throws StubError {
        synchronized (data) {
            JsonObject application = data.find("applications", "key_code", call.param("key_code"));
            if (application == null) {
                throw new StubError(404, "404", "The application was not found.");
            }
            application.add(field, call.params.deepCopy());
            return new JsonObject();
        }
    }

    // ---- decisions ----

    private JsonObject newApplication(MobileRpc.Call call, String type, JsonObject user) {
        JsonArray applications = data.list("applications");
        JsonObject application = new JsonObject();
        application.addProperty("key_code", String.format(Locale.US, "APP%06d", 100001 + applications.size()));
        application.addProperty("type", type);
        application.addProperty("device_id", text(call.device, "device_id"));
        application.addProperty("client_id", call.client.get("id").getAsString());
        application.addProperty("status", "RECEIVED");
        application.add("user_data", user.deepCopy());
        applications.add(application);
        return application;
    }

    /** The decision on an application, recorded in it, as the reply carries it. */
    private JsonObject decide(JsonObject application) {
        JsonObject user = application.getAsJsonObject("user_data");
        JsonObject file = creditFile(user);
        if (file != null && file.has("fraud_alert") && file.get("fraud_alert").getAsBoolean()) {
            return decision(application, "FRAUD", "fraud");
        }
        if (file == null) {
            return decision(application, "REFERRED", "referred");
        }
        int score = file.get("score").getAsInt();
        long income = income(user);
        if (score < MIN_SCORE || income < MIN_INCOME_CENTS) {
            return decision(application, "DECLINED", "declined");
        }
        return approve(application, creditLine(score, income));
    }

    private JsonObject decision(JsonObject application, String status, String action) {
        application.addProperty("status", status);
        JsonObject user = application.getAsJsonObject("user_data");
        JsonObject reply = MobileRpc.reply("200", action, null);
        reply.addProperty("key_code", text(application, "key_code"));
        reply.addProperty("transaction_id", "T" + text(application, "key_code"));
        reply.addProperty("first_name", text(user, "first_name"));
        reply.addProperty("last_name", text(user, "last_name"));
        reply.addProperty("zip", text(user, "zip"));
        reply.addProperty("date", LocalDate.now().toString());
        return reply;
    }

    /** Opens the account of an approved application. */
    private JsonObject approve(JsonObject application, long creditLineCents) {
        JsonObject user = application.getAsJsonObject("user_data");
        String number;
        do {
            number = String.format(Locale.US, "6019%012d", Math.floorMod(random.nextLong(), 1_000_000_000_000L));
        } while (data.find("accounts", "account_number", number) != null);
        String last4 = number.substring(12);
        String cvv = String.format(Locale.US, "%03d", random.nextInt(1000));
        LocalDate expiry = LocalDate.now().plusYears(4);

        JsonObject customer = new JsonObject();
        customer.addProperty("id", "c" + (data.list("customers").size() + 1) + "-" + last4);
        customer.addProperty("first_name", text(user, "first_name"));
        customer.addProperty("last_name", text(user, "last_name"));
        customer.addProperty("dob", text(user, "dob"));
        String ssn = ssn(user);
        // Prequal and QuickScreen send no SSN with the application: the phone check of the same
        // device took its last four digits.
        if (ssn.isEmpty()) {
            for (JsonElement element : data.list("phone_sessions")) {
                JsonObject check = element.getAsJsonObject();
                if (text(check, "device_id").equals(text(application, "device_id"))) {
                    ssn = text(check, "last_four_ssn");
                }
            }
        }
        customer.addProperty("ssn_last4", ssn.length() >= 4 ? ssn.substring(ssn.length() - 4) : "");
        customer.addProperty("address1", text(user, "address1"));
        customer.addProperty("address2", text(user, "address2"));
        customer.addProperty("city", text(user, "city"));
        customer.addProperty("state", text(user, "state"));
        customer.addProperty("zip_code", text(user, "zip"));
        String phone = text(user, "mobile_phone");
        customer.addProperty("phone", phone.isEmpty() ? text(user, "phone") : phone);
        customer.addProperty("email", text(user, "email"));
        data.list("customers").add(customer);

        JsonObject account = new JsonObject();
        account.addProperty("id", "a" + (data.list("accounts").size() + 1) + "-" + last4);
        account.addProperty("customer_id", customer.get("id").getAsString());
        account.addProperty("account_number", number);
        account.addProperty("last4", last4);
        account.addProperty("product_type", "PLCC");
        account.addProperty("status", "OPEN");
        account.addProperty("credit_limit_cents", creditLineCents);
        account.addProperty("current_balance_cents", 0);
        account.addProperty("statement_balance_cents", 0);
        account.addProperty("minimum_payment_cents", 0);
        account.addProperty("payment_due_date", "");
        account.addProperty("autopay", false);
        account.addProperty("paperless", false);
        account.addProperty("rewards_points", 0);
        data.list("accounts").add(account);

        JsonObject card = new JsonObject();
        card.addProperty("id", "k" + (data.list("cards").size() + 1) + "-" + last4);
        card.addProperty("account_id", account.get("id").getAsString());
        card.addProperty("last4", last4);
        card.addProperty("cvv", cvv);
        card.addProperty("expiry", String.format(Locale.US, "%02d/%02d", expiry.getMonthValue(), expiry.getYear() % 100));
        card.addProperty("activated", false);
        card.addProperty("frozen", false);
        card.addProperty("status", "ACTIVE");
        card.addProperty("cardholder", text(user, "first_name") + " " + text(user, "last_name"));
        data.list("cards").add(card);

        // The same person and card as the REST APIs and the login read them, so that the new
        // cardholder can register online and log in.
        String[] dob = text(user, "dob").split("/");
        JsonObject creditCustomer = new JsonObject();
        creditCustomer.addProperty("id", "C-" + customer.get("id").getAsString());
        creditCustomer.addProperty("firstName", text(user, "first_name"));
        creditCustomer.addProperty("lastName", text(user, "last_name"));
        creditCustomer.addProperty("email", text(user, "email"));
        JsonObject address = new JsonObject();
        address.addProperty("addressLine1", text(user, "address1"));
        address.addProperty("addressLine2", text(user, "address2"));
        address.addProperty("city", text(user, "city"));
        address.addProperty("state", text(user, "state"));
        address.addProperty("zipCode", text(user, "zip"));
        creditCustomer.add("mailingAddress", address);
        JsonObject contact = new JsonObject();
        contact.addProperty("contactType", "MOBILE");
        contact.addProperty("contactNumber", customer.get("phone").getAsString());
        JsonArray phones = new JsonArray();
        phones.add(contact);
        creditCustomer.add("phone", phones);
        creditCustomer.addProperty("profileEditable", true);
        creditCustomer.addProperty("ssnLast4", customer.get("ssn_last4").getAsString());
        creditCustomer.addProperty("dateOfBirth", dob.length == 3 ? dob[2] + "-" + dob[0] + "-" + dob[1] : "");
        data.list("creditCustomers").add(creditCustomer);
        customer.addProperty("credit_customer_id", creditCustomer.get("id").getAsString());

        String limit = String.format(Locale.US, "%d.%02d", creditLineCents / 100, creditLineCents % 100);
        JsonObject creditAccount = new JsonObject();
        creditAccount.addProperty("id", "RC-" + account.get("id").getAsString());
        creditAccount.addProperty("idType", "syfIdentifier");
        creditAccount.addProperty("customerId", creditCustomer.get("id").getAsString());
        creditAccount.addProperty("accountNumber", number);
        creditAccount.addProperty("lineOfBusiness", "RETAIL_CARD");
        creditAccount.addProperty("displayName", "Example Store Credit Card");
        creditAccount.addProperty("clientId", text(application, "client_id"));
        creditAccount.addProperty("productType", "PRIVATE_LABEL");
        creditAccount.addProperty("cardArtURL", "https://cards.example.com/art/example-store.png");
        creditAccount.addProperty("cardActivationRequired", true);
        JsonObject registration = new JsonObject();
        registration.addProperty("registered", false);
        registration.addProperty("eligibleForAutoRegistration", false);
        registration.addProperty("transferable", false);
        registration.addProperty("registeredByVirtueOf", "PRIMARY");
        creditAccount.add("registration", registration);
        JsonArray conditions = new JsonArray();
        conditions.add("OPEN");
        creditAccount.add("conditions", conditions);
        creditAccount.addProperty("creditLimit", limit);
        for (String amount : new String[] {"currentBalance", "statementBalance", "minimumPaymentDue", "pastDueAmount"}) {
            creditAccount.addProperty(amount, "0.00");
        }
        creditAccount.addProperty("daysDelinquent", 0);
        creditAccount.addProperty("nextPaymentDate", LocalDate.now().plusMonths(1).toString());
        creditAccount.addProperty("allowable", true);
        boolean paperless = application.has("enroll_paperless") && application.get("enroll_paperless").getAsBoolean();
        creditAccount.addProperty("statementEnrollment", paperless ? "ELECTRONIC" : "PAPER");
        JsonArray enrollments = new JsonArray();
        enrollments.add("ELECTRONIC");
        enrollments.add("PAPER");
        creditAccount.add("availableEnrollmentTypes", enrollments);
        creditAccount.addProperty("ebillEligible", true);
        JsonObject features = new JsonObject();
        features.addProperty("paperFeeApplicable", false);
        features.addProperty("accessToStatements", true);
        features.addProperty("accessToRewards", false);
        features.addProperty("accessToRewardsMfe", false);
        creditAccount.add("features", features);
        JsonObject holder = new JsonObject();
        holder.addProperty("ssnLast4", creditCustomer.get("ssnLast4").getAsString());
        holder.addProperty("dateOfBirth", creditCustomer.get("dateOfBirth").getAsString());
        creditAccount.add("holder", holder);
        data.list("creditAccounts").add(creditAccount);
        // A rewards record as every seeded account has, so that the new cardholder's home loads.
        JsonObject rewards = new JsonObject();
        rewards.addProperty("account_id", creditAccount.get("id").getAsString());
        for (String cents : new String[] {"balance_cents", "pending_cents", "yearly_cash_back_total_cents", "prev_redeemed_cents"}) {
            rewards.addProperty(cents, 0);
        }
        rewards.addProperty("next_reward_threshold_cents", 1000);
        rewards.addProperty("auto_redeem", false);
        rewards.add("categories", new JsonArray());
        data.list("rewards").add(rewards);
        // And the bureau's score from the applicant's credit file, as every seeded customer has one.
        JsonObject file = creditFile(user);
        if (file != null) {
            JsonObject health = new JsonObject();
            health.addProperty("customerId", creditCustomer.get("id").getAsString());
            health.addProperty("enrolled", false);
            health.addProperty("score", file.get("score").getAsInt());
            health.addProperty("date", LocalDate.now().toString());
            health.addProperty("provider", "Example Bureau");
            health.addProperty("bureauPhone", "8005550177");
            health.add("reasons", new JsonArray());
            data.list("creditHealth").add(health);
        }

        application.addProperty("account_id", account.get("id").getAsString());
        JsonObject reply = decision(application, "APPROVED", "approval");
        reply.addProperty("product_type", "PLCC");
        reply.addProperty("product_name", "Example Store Credit Card");
        reply.addProperty("credit_line", String.valueOf(creditLineCents));
        reply.addProperty("registration_account_number", number);
        reply.addProperty("phone", customer.get("phone").getAsString());
        JsonObject tempPass = new JsonObject();
        tempPass.addProperty("account_number", number);
        tempPass.addProperty("security_code", cvv);
        tempPass.addProperty("pass_expiry_date", LocalDate.now().plusDays(30).toString().replace("-", ""));
        reply.add("temp_pass", tempPass);
        return reply;
    }

    /**
     * The applicant's SSN: the client RSA-encrypts ssn_itin with the public key of the certificate
     * it downloads (RsaCipher, setting sypi.certificate.url); when that is the stand-in's own,
     * LoginModule's decrypt reads it. "" when absent or unreadable
     * (the client sends none without a certificate).
     */
    private String ssn(JsonObject user) {
        String sent = text(user, "ssn_itin");
        if (sent.isEmpty()) return "";
        String text = credentials.decrypt(sent);
        return text == null ? "" : text.replaceAll("\\D", "");
    }

    static long creditLine(int score, long incomeCents) {
        long dollars = incomeCents / 100 * (score >= 720 ? 15 : 8) / 100;
        dollars = Math.max(500, Math.min(15_000, dollars / 100 * 100));
        return dollars * 100;
    }

    /** The seeded credit file of the applicant: same name and, when both give one, same birth date. */
    private JsonObject creditFile(JsonObject user) {
        for (JsonElement element : data.list("credit_files")) {
            JsonObject file = element.getAsJsonObject();
            if (text(file, "first_name").equalsIgnoreCase(text(user, "first_name"))
                    && text(file, "last_name").equalsIgnoreCase(text(user, "last_name"))
                    && (text(user, "dob").isEmpty() || date(text(file, "dob")).equals(date(text(user, "dob"))))) {
                return file;
            }
        }
        return null;
    }

    /** A birth date as the forms send it (MM/dd/yyyy, yyyyMMdd or yyyy-MM-dd), in one form. */
    static String date(String value) {
        String digits = value.replaceAll("\\D", "");
        if (digits.length() != 8) return value;
        return value.matches("\\d{1,2}/.*") ? digits.substring(4) + digits.substring(0, 4) : digits;
    }

    private static void requireApplicant(JsonObject user) throws StubError {
        for (String field : new String[]{"first_name", "last_name", "address1", "city", "state", "zip"}) {
            if (text(user, field).isEmpty()) {
                throw new StubError(400, "400", "The application is missing " + field.replace('_', ' ') + ".");
            }
        }
    }

    private static long income(JsonObject user) {
        JsonElement value = user.get("annual_net_income");
        return value == null || value.isJsonNull() ? 0 : value.getAsLong();
    }

    private static long cents(String dollars) {
        try {
            return Long.parseLong(dollars.replaceAll("[$,]", "")) * 100;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JsonObject object(JsonObject params, String name) throws StubError {
        JsonElement value = params.get(name);
        if (value == null || !value.isJsonObject()) {
            throw new StubError(400, "400", name + " is required");
        }
        return value.getAsJsonObject();
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object == null ? null : object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
