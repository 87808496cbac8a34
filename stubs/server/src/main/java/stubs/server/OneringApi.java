package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the credit REST APIs that com.welronor.onering calls (accounts, activity,
 * promotions, profile, alerts, credit line, payments and autopay, statements, disputes), over the
 * records of data.json: tokens, creditCustomers, creditAccounts, creditTransactions,
 * creditStatements, bankDirectory, paymentMethods, creditPayments, autopay, alertPreferences, promotions,
 * disputeQuestionnaire and disputeCases. Every call needs a bearer token listed in "tokens"
 * (401), and may only touch the accounts of that token's customer (404); malformed input gets 400,
 * refused business requests 422 with {"businessErrors":[{"code","message"}]}, and data referring to
 * a record it lacks 500.
 */
public final class OneringApi implements StubServer.Module {

    private static final ZoneId EASTERN = ZoneId.of("America/New_York");
    private static final int PAGE_SIZE = 5;
    private static final Set<String> AUTOPAY_OPTIONS =
            Set.of("MINIMUM_PAYMENT_DUE", "STATEMENT_BALANCE", "USER_ENTERED_AMOUNT");

    private Data data;

    @Override
    public void register(StubServer server) {
        data = server.data;
        RestApi rest = server.rest;
        route(rest, "GET", "/v2/credit/accounts", this::accounts);
        route(rest, "POST", "/v1/credit/profiles/account-associations/sync", this::sync);
        route(rest, "GET", "/v2/credit/accounts/summary", this::summary);
        route(rest, "GET", "/v1/credit/accounts/activity", this::activity);
        route(rest, "GET", "/v1/credit/accounts/manage-promotions/available", this::promotions);
        route(rest, "GET", "/v1/utility/account-management/product/features", this::features);
        route(rest, "POST", "/v1/credit/accounts/mismatch/addMissingAccount", this::addMissingAccount);
        route(rest, "GET", "/v1/credit/accounts/profile", this::profile);
        route(rest, "PUT", "/v1/credit/accounts/profile", this::editProfile);
        route(rest, "GET", "/v1/experience/alert-preferences", this::alerts);
        route(rest, "PUT", "/v1/experience/alert-preferences", this::modifyAlerts);
        route(rest, "POST", "/v1/credit/accounts/management/credit-limit-increase", this::increaseCreditLine);
        route(rest, "POST", "/v1/credit/billing/payments", this::addPayment);
        route(rest, "DELETE", "/v1/credit/billing/payments/(?!methods$)([^/]+)", this::cancelPayment);
        route(rest, "GET", "/v1/credit/billing/payments/methods", this::paymentMethods);
        route(rest, "POST", "/v1/credit/billing/payments/methods", this::addPaymentMethod);
        route(rest, "DELETE", "/v1/credit/billing/payments/methods/([^/]+)", this::deletePaymentMethod);
        route(rest, "GET", "/v1/credit/billing/payments/eligibility", this::autopayEligibility);
        route(rest, "GET", "/v1/credit/billing/payments/autopay", this::autopayStatus);
        route(rest, "PUT", "/v1/credit/billing/payments/autopay", this::updateAutopay);
        route(rest, "GET", "/v1/credit/accounts/statements", this::statements);
        route(rest, "GET", "/v1/credit/accounts/statements/enrollment", this::statementsEnrollment);
        route(rest, "PUT", "/v1/credit/accounts/statements/enrollment", this::updateStatementsEnrollment);
        route(rest, "POST", "/v1/credit/accounts/statements/(\\d{4}-\\d{2}-\\d{2})", this::statementPdf);
        route(rest, "GET", "/v1/credit/accounts/statements/(\\d{4}-\\d{2}-\\d{2})/token", this::statementToken);
        route(rest, "POST", "/v1/credit/billing/disputes/eligible-transactions", this::disputeEligibility);
        route(rest, "POST", "/v1/credit/billing/disputes/questionnaire", this::questionnaire);
        route(rest, "POST", "/v1/credit/billing/disputes/cases", this::createDispute);
        route(rest, "GET", "/v1/credit/billing/disputes/cases", this::disputeCases);
        route(rest, "PATCH", "/v1/credit/billing/disputes/cancel", this::cancelDispute);
        route(rest, "PATCH", "/v1/credit/billing/disputes/upload-files", this::uploadFiles);
    }

    /** Each request runs alone over the data. */
    private void route(RestApi rest, String method, String path, RestApi.Handler handler) {
        rest.route(method, path, request -> {
            synchronized (data) {
                return handler.handle(request);
            }
        });
    }

    // ---- who is calling, and which account ----

    private String customerId(RestApi.Request request) throws StubError {
        JsonObject token = data.find("tokens", "accessToken", request.bearer());
        if (token == null) {
            throw new StubError(401, "UNAUTHORIZED", "Unknown access token");
        }
        return token.get("customerId").getAsString();
    }

    /** The caller's account named by cipher.accountId and accountIdType. */
    private JsonObject account(RestApi.Request request, String id, String idType) throws StubError {
        String customer = customerId(request);
        if (id == null || id.isBlank() || idType == null || idType.isBlank()) {
            throw new StubError(400, "BAD_REQUEST", "cipher.accountId and accountIdType are required");
        }
        JsonObject account = data.find("creditAccounts", "id", id);
        if (account == null || !customer.equals(text(account, "customerId"))) {
            throw new StubError(404, "NOT_FOUND", "No account " + id);
        }
        if (!idType.equals(text(account, "idType"))) {
            throw new StubError(400, "BAD_REQUEST", "accountIdType " + idType + " does not fit account " + id);
        }
        return account;
    }

    private JsonObject queryAccount(RestApi.Request request) throws StubError {
        return account(request, request.query.get("cipher.accountId"), request.query.get("accountIdType"));
    }

    private JsonObject bodyAccount(RestApi.Request request, JsonObject body) throws StubError {
        return account(request, text(body, "cipher.accountId"), text(body, "accountIdType"));
    }

    private static JsonObject body(RestApi.Request request) throws StubError {
        try {
            return request.json();
        } catch (RuntimeException e) {
            throw new StubError(400, "BAD_REQUEST", "The body is not a JSON object");
        }
    }

    // ---- accounts ----

    /**
     * The token's customer's accounts; a cipher.accountId naming one of them narrows the list to
     * it, any other (the caller's profile id, of type ccUsername) leaves the list whole.
     */
    private RestApi.Response accounts(RestApi.Request request) throws StubError {
        String customer = customerId(request);
        String onlyId = request.query.get("cipher.accountId");
        JsonObject named = onlyId == null ? null : data.find("creditAccounts", "id", onlyId);
        if (named == null || !customer.equals(text(named, "customerId"))) {
            onlyId = null;
        }
        JsonArray accounts = new JsonArray();
        for (JsonObject account : records("creditAccounts")) {
            if (customer.equals(text(account, "customerId"))
                    && (onlyId == null || onlyId.equals(text(account, "id")))) {
                JsonObject info = new JsonObject();
                info.addProperty("cipher.accountId", text(account, "id"));
                info.addProperty("accountIdType", text(account, "idType"));
                info.addProperty("accountLast4", last4(text(account, "accountNumber")));
                JsonObject product = new JsonObject();
                product.addProperty("displayName", text(account, "displayName"));
                product.addProperty("lineOfBusiness", text(account, "lineOfBusiness"));
                JsonObject entry = new JsonObject();
                entry.add("info", info);
                entry.add("product", product);
                entry.add("registration", account.get("registration").deepCopy());
                accounts.add(entry);
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("accounts", accounts);
        return RestApi.Response.json(200, reply);
    }

    /** Registers each listed account of the caller; an unknown or unregistrable one gets status 500. */
    private RestApi.Response sync(RestApi.Request request) throws StubError {
        String customer = customerId(request);
        JsonArray requests;
        try {
            requests = JsonParser.parseString(request.body).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new StubError(400, "BAD_REQUEST", "The body is not a JSON list");
        }
        JsonArray reply = new JsonArray();
        for (JsonElement element : requests) {
            String target = text(element.getAsJsonObject(), "targetAccountId");
            JsonObject account = target == null ? null : data.find("creditAccounts", "id", target);
            JsonObject result = new JsonObject();
            boolean mine = account != null && customer.equals(text(account, "customerId"));
            JsonObject registration = mine ? account.getAsJsonObject("registration") : null;
            boolean allowed = registration != null && (registration.get("registered").getAsBoolean()
                    || registration.get("eligibleForAutoRegistration").getAsBoolean()
                    || registration.get("transferable").getAsBoolean());
            if (allowed) {
                registration.addProperty("registered", true);
                String via = text(element.getAsJsonObject(), "registeredAccountId");
                if (via != null) {
                    registration.addProperty("registeredByVirtueOf", via);
                }
            }
            result.addProperty("code", allowed ? "200" : "500");
            result.addProperty("message", allowed ? "Account registered" : "Account cannot be registered");
            result.addProperty("status", allowed ? "200" : "500");
            result.addProperty("enterpriseAccountId", target == null ? "" : target);
            reply.add(result);
        }
        return RestApi.Response.json(200, reply);
    }

    private RestApi.Response summary(RestApi.Request request) throws StubError {
        JsonObject account = queryAccount(request);
        JsonObject accountInfo = new JsonObject();
        accountInfo.addProperty("accountLast4", last4(text(account, "accountNumber")));
        accountInfo.addProperty("cardActivationRequired", account.get("cardActivationRequired").getAsBoolean());
        JsonObject billing = new JsonObject();
        billing.addProperty("autopayEnrollment", autopay(text(account, "id")) != null);
        billing.addProperty("daysDelinquent", account.get("daysDelinquent").getAsInt());
        billing.add("nextPaymentDate", account.get("nextPaymentDate"));
        billing.addProperty("pastDue", money(account, "pastDueAmount").signum() > 0);
        billing.addProperty("pastDueAmount", text(account, "pastDueAmount"));
        billing.addProperty("statementBalance", text(account, "statementBalance"));
        billing.addProperty("statementEnrollment", text(account, "statementEnrollment"));
        billing.addProperty("totalMinimumPaymentDue", text(account, "minimumPaymentDue"));
        JsonObject card = new JsonObject();
        card.add("cardArtURL", account.get("cardArtURL"));
        card.add("cardType", account.get("cardType"));
        JsonObject credit = new JsonObject();
        credit.addProperty("availableCredit", format(availableCredit(account)));
        credit.addProperty("creditLimit", text(account, "creditLimit"));
        credit.addProperty("currentBalance", text(account, "currentBalance"));
        JsonObject profile = new JsonObject();
        profile.addProperty("cipher.firstName", text(customer(account), "firstName"));
        JsonObject product = new JsonObject();
        product.addProperty("displayName", text(account, "displayName"));
        product.addProperty("clientId", text(account, "clientId"));
        product.addProperty("lineOfBusiness", text(account, "lineOfBusiness"));
        product.addProperty("type", text(account, "productType"));
        JsonObject servicing = new JsonObject();
        servicing.addProperty("allowable", account.get("allowable").getAsBoolean());
        JsonObject reply = new JsonObject();
        reply.add("accountInfo", accountInfo);
        reply.add("billing", billing);
        reply.add("card", card);
        reply.add("conditions", account.get("conditions").deepCopy());
        reply.add("credit", credit);
        reply.add("profile", profile);
        reply.add("product", product);
        reply.add("servicing", servicing);
        return RestApi.Response.json(200, reply);
    }

    /** The account's transactions and payments, newest first, a page at a time from the cursor. */
    private RestApi.Response activity(RestApi.Request request) throws StubError {
        JsonObject account = queryAccount(request);
        String cursor = request.query.getOrDefault("cursor", "");
        int start;
        try {
            start = cursor.isEmpty() ? 0 : Integer.parseInt(cursor);
        } catch (NumberFormatException e) {
            throw new StubError(400, "BAD_REQUEST", "Unknown cursor " + cursor);
        }
        List<JsonObject> activity = new ArrayList<>();
        for (JsonObject transaction : records("creditTransactions")) {
            if (text(transaction, "accountId").equals(text(account, "id"))) {
                activity.add(transactionActivity(transaction));
            }
        }
        for (JsonObject payment : records("creditPayments")) {
            if (text(payment, "accountId").equals(text(account, "id"))) {
                activity.add(paymentActivity(payment));
            }
        }
        activity.sort(Comparator.comparing((JsonObject a) -> text(a, "createdDate")).reversed());
        if (start < 0 || start > activity.size()) {
            throw new StubError(400, "BAD_REQUEST", "Unknown cursor " + cursor);
        }
        int end = Math.min(start + PAGE_SIZE, activity.size());
        JsonArray page = new JsonArray();
        activity.subList(start, end).forEach(page::add);
        JsonObject meta = new JsonObject();
        meta.add("nextCursor", end < activity.size() ? new JsonPrimitive(String.valueOf(end)) : JsonNull.INSTANCE);
        JsonObject reply = new JsonObject();
        reply.add("pageMetaData", meta);
        reply.add("activity", page);
        return RestApi.Response.json(200, reply);
    }

    private JsonObject transactionActivity(JsonObject transaction) {
        JsonObject activity = new JsonObject();
        activity.addProperty("amount", text(transaction, "amount"));
        activity.addProperty("createdDate", text(transaction, "createdDate"));
        activity.addProperty("description", text(transaction, "description"));
        JsonArray identifiers = new JsonArray();
        identifiers.add(identifier(text(transaction, "id"), "TRANSACTION_ID"));
        identifiers.add(identifier(text(transaction, "referenceNumber"), "REFERENCE_NUMBER"));
        activity.add("identifiers", identifiers);
        String method = text(transaction, "paymentMethodId");
        if (method != null) {
            JsonObject paymentInfo = new JsonObject();
            paymentInfo.addProperty("id", method);
            paymentInfo.addProperty("modifiedDate", text(transaction, "postedDate"));
            activity.add("paymentInfo", paymentInfo);
        } else {
            activity.add("paymentInfo", JsonNull.INSTANCE);
        }
        activity.add("paymentType", transaction.get("paymentType"));
        activity.add("postedDate", transaction.get("postedDate"));
        activity.addProperty("status", text(transaction, "status"));
        if (transaction.has("merchant")) {
            JsonObject info = new JsonObject();
            info.add("merchant", transaction.get("merchant").deepCopy());
            activity.add("transactionInfo", info);
        } else {
            activity.add("transactionInfo", JsonNull.INSTANCE);
        }
        activity.addProperty("type", text(transaction, "type"));
        return activity;
    }

    private JsonObject paymentActivity(JsonObject payment) {
        JsonObject activity = new JsonObject();
        activity.addProperty("amount", "-" + text(payment, "amount"));
        activity.addProperty("createdDate", text(payment, "date"));
        activity.addProperty("description", "ONLINE PAYMENT");
        JsonArray identifiers = new JsonArray();
        identifiers.add(identifier(text(payment, "id"), "PAYMENT_ID"));
        identifiers.add(identifier(text(payment, "confirmationNumber"), "PAYMENT_CONFIRMATION_NUMBER"));
        activity.add("identifiers", identifiers);
        JsonObject paymentInfo = new JsonObject();
        paymentInfo.addProperty("id", text(payment, "paymentMethodId"));
        paymentInfo.addProperty("modifiedDate", text(payment, "modifiedDate"));
        activity.add("paymentInfo", paymentInfo);
        activity.addProperty("paymentType", "ONE_TIME_PAYMENT");
        if ("POSTED".equals(paymentStatus(payment))) {
            activity.addProperty("postedDate", text(payment, "date"));
        }
        activity.addProperty("status", paymentStatus(payment));
        activity.add("transactionInfo", JsonNull.INSTANCE);
        activity.addProperty("type", "PAYMENT");
        return activity;
    }

    /** CANCELED once canceled; else SCHEDULED before its day, PENDING on it, POSTED after it. */
    private static String paymentStatus(JsonObject payment) {
        if (payment.get("canceled").getAsBoolean()) {
            return "CANCELED";
        }
        int order = LocalDate.parse(text(payment, "date")).compareTo(today());
        return order > 0 ? "SCHEDULED" : order == 0 ? "PENDING" : "POSTED";
    }

    private static JsonObject identifier(String id, String type) {
        JsonObject identifier = new JsonObject();
        identifier.addProperty("id", id);
        identifier.addProperty("idType", type);
        return identifier;
    }

    /** The account's promotions; one is active until its expiration date. */
    private RestApi.Response promotions(RestApi.Request request) throws StubError {
        JsonObject account = queryAccount(request);
        JsonArray promotions = new JsonArray();
        for (JsonObject promotion : records("promotions")) {
            if (text(promotion, "accountId").equals(text(account, "id"))) {
                JsonObject entry = promotion.deepCopy();
                entry.remove("accountId");
                entry.addProperty("active", !LocalDate.parse(text(promotion, "expirationDate")).isBefore(today()));
                promotions.add(entry);
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("promotions", promotions);
        return RestApi.Response.json(200, reply);
    }

    private RestApi.Response features(RestApi.Request request) throws StubError {
        JsonObject features = queryAccount(request).getAsJsonObject("features");
        JsonObject rewards = new JsonObject();
        rewards.add("accessToRewards", features.get("accessToRewards"));
        rewards.add("accessToRewardsMfe", features.get("accessToRewardsMfe"));
        JsonObject reply = new JsonObject();
        reply.add("paperFeeApplicable", features.get("paperFeeApplicable"));
        reply.add("accessToStatements", features.get("accessToStatements"));
        reply.add("rewardDetails", rewards);
        return RestApi.Response.json(200, reply);
    }

    /** Links an account held by the caller (same SSN digits and birth date) to the caller's profile. */
    private RestApi.Response addMissingAccount(RestApi.Request request) throws StubError {
        JsonObject customer = data.find("creditCustomers", "id", customerId(request));
        JsonObject body = body(request);
        String number = text(body, "cipher.accountNumber");
        if (number == null || text(body, "cipher.ssn") == null || text(body, "cipher.dateOfBirth") == null) {
            throw new StubError(400, "BAD_REQUEST", "cipher.accountNumber, cipher.ssn and cipher.dateOfBirth are required");
        }
        JsonObject account = data.find("creditAccounts", "accountNumber", number);
        if (account == null) {
            return businessError("600004", "Account not found");
        }
        JsonObject holder = account.getAsJsonObject("holder");
        if (!text(body, "cipher.ssn").equals(text(holder, "ssnLast4"))
                || !text(body, "cipher.dateOfBirth").equals(text(holder, "dateOfBirth"))) {
            return businessError("600003", "Incorrect information entered");
        }
        String owner = text(account, "customerId");
        if (text(customer, "id").equals(owner)) {
            return businessError("600011", "Account already added");
        }
        if (owner != null || !text(holder, "ssnLast4").equals(text(customer, "ssnLast4"))
                || !text(holder, "dateOfBirth").equals(text(customer, "dateOfBirth"))) {
            return businessError("600010", "The account holder is not this customer");
        }
        account.addProperty("customerId", text(customer, "id"));
        account.getAsJsonObject("registration").addProperty("registered", true);
        return RestApi.Response.json(204, null);
    }

    // ---- profile ----

    private JsonObject customer(JsonObject account) throws StubError {
        return stored(data.find("creditCustomers", "id", text(account, "customerId")), "customer of " + text(account, "id"));
    }

    /** A record the data refers to must exist; a missing one is the server's fault (500). */
    private static JsonObject stored(JsonObject record, String what) throws StubError {
        if (record == null) {
            throw new StubError(500, "SERVER_ERROR", "The data holds no " + what);
        }
        return record;
    }

    private String bankName(String routingNumber) throws StubError {
        return text(stored(data.find("bankDirectory", "routingNumber", routingNumber), "bank " + routingNumber), "name");
    }

    private RestApi.Response profile(RestApi.Request request) throws StubError {
        JsonObject customer = customer(queryAccount(request));
        JsonObject address = customer.getAsJsonObject("mailingAddress");
        JsonObject mailing = new JsonObject();
        for (String field : List.of("addressLine1", "addressLine2", "city", "state", "zipCode")) {
            if (address.has(field)) {
                mailing.add("cipher." + field, address.get(field));
            }
        }
        JsonArray phones = new JsonArray();
        for (JsonElement element : customer.getAsJsonArray("phone")) {
            JsonObject phone = new JsonObject();
            phone.add("cipher.contactNumber", element.getAsJsonObject().get("contactNumber"));
            phone.add("contactType", element.getAsJsonObject().get("contactType"));
            phones.add(phone);
        }
        JsonObject profile = new JsonObject();
        for (String field : List.of("firstName", "lastName", "annualIncomeLastUpdated", "annualNetIncome", "email")) {
            profile.add("cipher." + field, customer.get(field));
        }
        profile.add("mailingAddress", mailing);
        profile.add("phone", phones);
        JsonObject reply = new JsonObject();
        reply.add("profile", profile);
        reply.add("eligibility", customer.get("profileEditable"));
        return RestApi.Response.json(200, reply);
    }

    /** Applies the given profile fields; the reply tells which ones changed. */
    private RestApi.Response editProfile(RestApi.Request request) throws StubError {
        JsonObject body = body(request);
        if (!body.has("account") || !body.get("account").isJsonObject()) {
            throw new StubError(400, "BAD_REQUEST", "account is required");
        }
        JsonObject accountRef = body.getAsJsonObject("account");
        String idType = text(accountRef, "accountIdType");
        JsonObject found = data.find("creditAccounts", "id", text(accountRef, "cipher.accountId"));
        JsonObject account = account(request, text(accountRef, "cipher.accountId"),
                idType != null ? idType : found == null ? null : text(found, "idType"));
        JsonObject customer = customer(account);
        if (!customer.get("profileEditable").getAsBoolean()) {
            return businessError("PROFILE_NOT_EDITABLE", "This profile cannot be changed online");
        }
        JsonObject reply = new JsonObject();
        JsonObject profile = body.has("profile") && body.get("profile").isJsonObject() ? body.getAsJsonObject("profile") : null;
        if (profile == null) {
            return RestApi.Response.json(200, reply);
        }
        String email = text(profile, "cipher.email");
        if (email != null && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new StubError(400, "BAD_REQUEST", "Invalid email " + email);
        }
        String income = text(profile, "cipher.annualNetIncome");
        if (income != null && !income.matches("\\d{1,7}")) {
            throw new StubError(400, "BAD_REQUEST", "Invalid annual net income " + income);
        }
        reply.addProperty("email", change(customer, "email", email));
        if (change(customer, "annualNetIncome", income)) {
            customer.addProperty("annualIncomeLastUpdated", today().toString());
            reply.addProperty("annualNetIncome", true);
        } else {
            reply.addProperty("annualNetIncome", false);
        }
        if (profile.has("mailingAddress") && profile.get("mailingAddress").isJsonObject()) {
            JsonObject given = profile.getAsJsonObject("mailingAddress");
            JsonObject address = customer.getAsJsonObject("mailingAddress");
            JsonObject group = new JsonObject();
            for (String field : List.of("addressLine1", "addressLine2", "city", "state", "zipCode")) {
                group.addProperty(field, given.has("cipher." + field) && change(address, field, text(given, "cipher." + field)));
            }
            reply.add("addressGroup", group);
        }
        if (profile.has("phone") && profile.get("phone").isJsonArray()) {
            JsonArray phones = customer.getAsJsonArray("phone");
            for (JsonElement element : profile.getAsJsonArray("phone")) {
                String type = text(element.getAsJsonObject(), "contactType");
                String number = text(element.getAsJsonObject(), "cipher.contactNumber");
                if (type == null || !Set.of("HOME", "BUSINESS", "MOBILE").contains(type)
                        || (number != null && !number.matches("\\d{10}"))) {
                    throw new StubError(400, "BAD_REQUEST", "Invalid phone " + type + " " + number);
                }
                JsonObject phone = null;
                for (JsonElement existing : phones) {
                    if (type.equals(text(existing.getAsJsonObject(), "contactType"))) {
                        phone = existing.getAsJsonObject();
                    }
                }
                if (phone == null) {
                    phone = new JsonObject();
                    phone.addProperty("contactType", type);
                    phones.add(phone);
                }
                reply.addProperty(type.toLowerCase() + "Phone", change(phone, "contactNumber", number));
            }
        }
        return RestApi.Response.json(200, reply);
    }

    /** Sets the field when a new, different value is given; tells whether it changed. */
    private static boolean change(JsonObject record, String field, String value) {
        if (value == null || value.equals(text(record, field))) {
            return false;
        }
        record.addProperty(field, value);
        return true;
    }

    // ---- alerts ----

    private JsonObject alertPreferences(JsonObject account) {
        JsonObject preferences = data.find("alertPreferences", "accountId", text(account, "id"));
        if (preferences == null) {
            preferences = new JsonObject();
            preferences.addProperty("accountId", text(account, "id"));
            preferences.add("preferences", new JsonArray());
            data.list("alertPreferences").add(preferences);
        }
        return preferences;
    }

    private RestApi.Response alerts(RestApi.Request request) throws StubError {
        JsonArray alerts = new JsonArray();
        for (JsonElement element : alertPreferences(queryAccount(request)).getAsJsonArray("preferences")) {
            JsonObject preference = element.getAsJsonObject();
            JsonObject alert = new JsonObject();
            alert.add("id", preference.get("id"));
            if (preference.has("attributes")) {
                alert.add("attributes", preference.get("attributes").deepCopy());
            }
            JsonObject delivery = new JsonObject();
            delivery.add("push", preference.get("push").deepCopy());
            alert.add("delivery", delivery);
            alerts.add(alert);
        }
        JsonObject reply = new JsonObject();
        reply.add("alerts", alerts);
        return RestApi.Response.json(200, reply);
    }

    /** Changes push enrolment and attribute values; a fixed preference or attribute is refused. */
    private RestApi.Response modifyAlerts(RestApi.Request request) throws StubError {
        JsonObject body = body(request);
        JsonArray stored = alertPreferences(bodyAccount(request, body)).getAsJsonArray("preferences");
        if (!body.has("preferences") || !body.get("preferences").isJsonArray()) {
            throw new StubError(400, "BAD_REQUEST", "preferences is required");
        }
        // check everything first, so a refused request changes nothing
        List<Runnable> changes = new ArrayList<>();
        for (JsonElement element : body.getAsJsonArray("preferences")) {
            JsonObject given = element.getAsJsonObject();
            JsonObject preference = null;
            for (JsonElement candidate : stored) {
                if (candidate.getAsJsonObject().get("id").getAsString().equals(text(given, "id"))) {
                    preference = candidate.getAsJsonObject();
                }
            }
            if (preference == null) {
                throw new StubError(400, "BAD_REQUEST", "Unknown alert " + text(given, "id"));
            }
            JsonObject push = preference.getAsJsonObject("push");
            boolean enrolled = given.getAsJsonObject("delivery").getAsJsonObject("push").get("enrolled").getAsBoolean();
            if (enrolled != push.get("enrolled").getAsBoolean()) {
                if (!push.get("changeable").getAsBoolean()) {
                    return businessError("alert.not-changeable", "The alert " + text(given, "id") + " cannot be changed");
                }
                changes.add(() -> push.addProperty("enrolled", enrolled));
            }
            if (given.has("attributes") && given.get("attributes").isJsonObject()) {
                for (var attribute : given.getAsJsonObject("attributes").entrySet()) {
                    JsonObject attributes = preference.getAsJsonObject("attributes");
                    JsonObject current = attributes == null || !attributes.has(attribute.getKey()) ? null
                            : attributes.getAsJsonObject(attribute.getKey());
                    if (current == null) {
                        throw new StubError(400, "BAD_REQUEST", "Unknown attribute " + attribute.getKey());
                    }
                    String value = text(attribute.getValue().getAsJsonObject(), "value");
                    if (!current.get("changeable").getAsBoolean() && !value.equals(text(current, "value"))) {
                        return businessError("alert.not-changeable", "The value of " + attribute.getKey() + " cannot be changed");
                    }
                    changes.add(() -> current.addProperty("value", value));
                }
            }
        }
        changes.forEach(Runnable::run);
        return RestApi.Response.json(204, null);
    }

    // ---- credit line ----

    /**
     * Grants up to a quarter of the yearly income (from the monthly income given), in hundreds; the
     * new limit must exceed the current one by more than 50.
     */
    private RestApi.Response increaseCreditLine(RestApi.Request request) throws StubError {
        JsonObject body = body(request);
        JsonObject account = bodyAccount(request, body);
        if (!body.has("income") || !body.has("requestedLimit")) {
            throw new StubError(400, "BAD_REQUEST", "income and requestedLimit are required");
        }
        long income = body.get("income").getAsLong();
        long requested = body.get("requestedLimit").getAsLong();
        if (!conditions(account).contains("CREDIT_LINE_INCREASE_ELIGIBLE")) {
            return businessError("610003", "The account is not eligible for an increase");
        }
        BigDecimal limit = money(account, "creditLimit");
        if (BigDecimal.valueOf(requested).compareTo(limit.add(BigDecimal.valueOf(50))) <= 0) {
            return businessError("600001", "The requested limit is too low");
        }
        long most = income * 12 / 4 / 100 * 100;
        if (most <= limit.longValue() + 50) {
            return businessError("600020", "The request is declined");
        }
        long granted = Math.min(requested, most);
        account.addProperty("creditLimit", format(BigDecimal.valueOf(granted)));
        JsonObject reply = new JsonObject();
        reply.addProperty("creditLimit", format(BigDecimal.valueOf(granted)));
        reply.addProperty("fullApproval", granted == requested);
        reply.addProperty("requestLimit", String.valueOf(requested));
        return RestApi.Response.json(200, reply);
    }

    // ---- payments ----

    private RestApi.Response addPayment(RestApi.Request request) throws StubError {
        JsonObject body = body(request);
        JsonObject account = bodyAccount(request, body);
        BigDecimal amount;
        LocalDate date;
        String methodId;
        try {
            amount = new BigDecimal(text(body, "amount"));
            date = LocalDate.parse(text(body, "date"));
            methodId = body.getAsJsonObject("paymentMethod").get("id").getAsString();
        } catch (RuntimeException e) {
            throw new StubError(400, "BAD_REQUEST", "amount, date and paymentMethod.id are required");
        }
        JsonObject method = paymentMethod(account, methodId);
        if (method == null) {
            return businessError("payment.method.unknown", "Unknown payment method " + methodId);
        }
        if (amount.signum() <= 0 || date.isBefore(today()) || date.isAfter(today().plusYears(1))
                || method.get("rejected").getAsBoolean()) {
            return businessError("payment.invalid", "The payment cannot be scheduled");
        }
        for (JsonObject payment : records("creditPayments")) {
            if (text(payment, "accountId").equals(text(account, "id")) && text(payment, "date").equals(date.toString())
                    && !payment.get("canceled").getAsBoolean()) {
                return businessError("payment.scheduled.exists", "A payment is already scheduled for " + date);
            }
        }
        JsonObject payment = new JsonObject();
        payment.addProperty("id", "P-" + shortId());
        payment.addProperty("accountId", text(account, "id"));
        payment.addProperty("amount", format(amount));
        payment.addProperty("date", date.toString());
        payment.addProperty("paymentMethodId", methodId);
        payment.addProperty("confirmationNumber", "C" + shortId().toUpperCase());
        payment.addProperty("modifiedDate", today().toString());
        payment.addProperty("canceled", false);
        data.list("creditPayments").add(payment);
        JsonObject reply = new JsonObject();
        reply.add("paymentId", payment.get("id"));
        return RestApi.Response.json(201, reply);
    }

    private RestApi.Response cancelPayment(RestApi.Request request) throws StubError {
        JsonObject account = queryAccount(request);
        JsonObject payment = data.find("creditPayments", "id", request.path.group(1));
        if (payment == null || !text(payment, "accountId").equals(text(account, "id"))) {
            throw new StubError(404, "NOT_FOUND", "No payment " + request.path.group(1));
        }
        if (!"SCHEDULED".equals(paymentStatus(payment)) && !"PENDING".equals(paymentStatus(payment))) {
            return businessError("payment.cancel.not-allowed", "The payment can no longer be canceled");
        }
        payment.addProperty("canceled", true);
        payment.addProperty("modifiedDate", today().toString());
        return RestApi.Response.json(204, null);
    }

    private JsonObject paymentMethod(JsonObject account, String id) {
        JsonObject method = data.find("paymentMethods", "id", id);
        return method != null && text(method, "accountId").equals(text(account, "id")) ? method : null;
    }

    private RestApi.Response paymentMethods(RestApi.Request request) throws StubError {
        JsonObject account = queryAccount(request);
        JsonArray methods = new JsonArray();
        for (JsonObject method : records("paymentMethods")) {
            if (text(method, "accountId").equals(text(account, "id"))) {
                methods.add(methodReply(method));
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("paymentMethods", methods);
        return RestApi.Response.json(200, reply);
    }

    private JsonObject methodReply(JsonObject method) throws StubError {
        JsonObject reply = new JsonObject();
        reply.addProperty("bankAccountNumberLast4", last4(text(method, "accountNumber")));
        reply.addProperty("bankRoutingNumber", text(method, "routingNumber"));
        reply.addProperty("id", text(method, "id"));
        reply.addProperty("name", bankName(text(method, "routingNumber")));
        reply.add("nickname", method.get("nickname"));
        reply.add("rejected", method.get("rejected"));
        reply.addProperty("type", text(method, "type"));
        return reply;
    }

    /** Adds a bank account: the routing number must pass its check digit and name a known bank. */
    private RestApi.Response addPaymentMethod(RestApi.Request request) throws StubError {
        JsonObject body = body(request);
        JsonObject account = bodyAccount(request, body);
        JsonObject given = body.has("paymentMethod") && body.get("paymentMethod").isJsonObject()
                ? body.getAsJsonObject("paymentMethod") : null;
        String number = given == null ? null : text(given, "cipher.bankAccountNumber");
        String routing = given == null ? null : text(given, "cipher.bankRoutingNumber");
        String type = given == null ? null : text(given, "type");
        if (number == null || routing == null || !"CHECKING".equals(type) && !"SAVINGS".equals(type)) {
            throw new StubError(400, "BAD_REQUEST", "paymentMethod needs an account number, routing number and type");
        }
        if (!number.matches("\\d{5,17}")) {
            return businessError("payment-method.account.invalid", "Invalid account number");
        }
        if (!routingCheckDigitHolds(routing) || data.find("bankDirectory", "routingNumber", routing) == null) {
            return businessError("payment-method.invalid", "Unknown routing number " + routing);
        }
        for (JsonObject method : records("paymentMethods")) {
            if (text(method, "accountId").equals(text(account, "id")) && routing.equals(text(method, "routingNumber"))
                    && number.equals(text(method, "accountNumber"))) {
                return businessError("payment-method.exists", "This bank account is already added");
            }
        }
        JsonObject method = new JsonObject();
        method.addProperty("id", "PM-" + shortId());
        method.addProperty("accountId", text(account, "id"));
        method.addProperty("type", type);
        method.addProperty("accountNumber", number);
        method.addProperty("routingNumber", routing);
        method.add("nickname", given.get("nickname"));
        method.addProperty("rejected", false);
        data.list("paymentMethods").add(method);
        JsonObject id = new JsonObject();
        id.add("id", method.get("id"));
        JsonObject reply = new JsonObject();
        reply.add("paymentMethod", id);
        return RestApi.Response.json(201, reply);
    }

    /** ABA check: 3, 7 and 1 times the digits in turn sum to a multiple of 10. */
    private static boolean routingCheckDigitHolds(String routing) {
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

    private RestApi.Response deletePaymentMethod(RestApi.Request request) throws StubError {
        JsonObject account = queryAccount(request);
        JsonObject method = paymentMethod(account, request.path.group(1));
        if (method == null) {
            throw new StubError(404, "NOT_FOUND", "No payment method " + request.path.group(1));
        }
        for (JsonObject payment : records("creditPayments")) {
            if (text(method, "id").equals(text(payment, "paymentMethodId"))
                    && Set.of("SCHEDULED", "PENDING").contains(paymentStatus(payment))) {
                return businessError("payment-method.payment.scheduled.exists", "A scheduled payment uses this bank account");
            }
        }
        JsonObject autopay = autopay(text(account, "id"));
        if (autopay != null && text(method, "id").equals(text(autopay, "paymentMethodId"))) {
            return businessError("payment-method.autopay.exists", "Autopay uses this bank account");
        }
        data.list("paymentMethods").remove(method);
        return RestApi.Response.json(204, null);
    }

    // ---- autopay ----

    /** The account's autopay enrolment, or null when it is not enrolled. */
    private JsonObject autopay(String accountId) {
        JsonObject autopay = data.find("autopay", "accountId", accountId);
        return autopay != null && autopay.get("enrollment").getAsBoolean() ? autopay : null;
    }

    private RestApi.Response autopayEligibility(RestApi.Request request) throws StubError {
        JsonObject account = queryAccount(request);
        if (!"AUTOPAY".equals(request.query.get("type"))) {
            throw new StubError(400, "BAD_REQUEST", "Only type=AUTOPAY is offered");
        }
        boolean enrolled = autopay(text(account, "id")) != null;
        boolean hasBank = false;
        for (JsonObject method : records("paymentMethods")) {
            hasBank |= text(method, "accountId").equals(text(account, "id")) && !method.get("rejected").getAsBoolean();
        }
        boolean open = !conditions(account).contains("CLOSED");
        JsonArray kinds = new JsonArray();
        JsonObject enroll = new JsonObject();
        enroll.addProperty("subEligibilityType", "AUTOPAY_ENROLL");
        enroll.addProperty("eligible", open && !enrolled && hasBank);
        JsonArray criteria = new JsonArray();
        if (account.get("nextPaymentDate").isJsonPrimitive()) {
            JsonObject due = new JsonObject();
            due.addProperty("attribute", "effectiveDueDate");
            due.add("value", account.get("nextPaymentDate"));
            criteria.add(due);
        }
        enroll.add("criteria", criteria);
        kinds.add(enroll);
        JsonObject modify = new JsonObject();
        modify.addProperty("subEligibilityType", "AUTOPAY_MODIFY");
        modify.addProperty("eligible", open && enrolled);
        kinds.add(modify);
        JsonObject reply = new JsonObject();
        reply.add("AUTOPAY", kinds);
        return RestApi.Response.json(200, reply);
    }

    private RestApi.Response autopayStatus(RestApi.Request request) throws StubError {
        return RestApi.Response.json(200, autopayReply(queryAccount(request)));
    }

    private JsonObject autopayReply(JsonObject account) throws StubError {
        JsonObject autopay = autopay(text(account, "id"));
        JsonObject reply = new JsonObject();
        reply.addProperty("enrollment", autopay != null);
        if (autopay == null) {
            return reply;
        }
        JsonObject details = new JsonObject();
        String option = text(autopay, "paymentOption");
        String amount = switch (option) {
            case "MINIMUM_PAYMENT_DUE" -> text(account, "minimumPaymentDue");
            case "STATEMENT_BALANCE" -> text(account, "statementBalance");
            default -> text(autopay, "paymentAmount");
        };
        JsonElement due = account.get("nextPaymentDate");
        details.addProperty("effectiveCurrentCycle", due.isJsonPrimitive()
                && !LocalDate.parse(text(autopay, "enrolledOn")).plusDays(3).isAfter(LocalDate.parse(due.getAsString())));
        details.add("nextDueDate", due);
        details.addProperty("paymentAmount", amount);
        details.addProperty("paymentOption", option);
        reply.add("enrollmentDetails", details);
        JsonObject method = data.find("paymentMethods", "id", text(autopay, "paymentMethodId"));
        if (method != null) {
            JsonObject paymentMethod = new JsonObject();
            paymentMethod.addProperty("name", bankName(text(method, "routingNumber")));
            paymentMethod.add("nickname", method.get("nickname"));
            reply.add("paymentMethod", paymentMethod);
        }
        return reply;
    }

    /** Enrols (or changes the enrolment) with enrollment=true; unenrols with enrollment=false. */
    private RestApi.Response updateAutopay(RestApi.Request request) throws StubError {
        JsonObject body = body(request);
        JsonObject account = bodyAccount(request, body);
        if (!body.has("enrollment")) {
            throw new StubError(400, "BAD_REQUEST", "enrollment is required");
        }
        JsonObject autopay = data.find("autopay", "accountId", text(account, "id"));
        if (!body.get("enrollment").getAsBoolean()) {
            if (autopay(text(account, "id")) == null) {
                return businessError("autopay.not-enrolled", "The account is not enrolled in autopay");
            }
            autopay.addProperty("enrollment", false);
            JsonObject reply = autopayReply(account);
            JsonObject details = new JsonObject();
            details.addProperty("effectiveCurrentCycle", false);
            details.addProperty("paymentAmount", "");
            reply.add("enrollmentDetails", details);
            return RestApi.Response.json(200, reply);
        }
        String option = text(body, "paymentOption");
        String amount = text(body, "paymentAmount");
        String methodId = body.has("paymentMethod") && body.get("paymentMethod").isJsonObject()
                ? text(body.getAsJsonObject("paymentMethod"), "id") : null;
        if (option == null || !AUTOPAY_OPTIONS.contains(option) || methodId == null) {
            throw new StubError(400, "BAD_REQUEST", "paymentOption and paymentMethod.id are required");
        }
        if ("USER_ENTERED_AMOUNT".equals(option)) {
            if (amount == null || !amount.matches("\\d+(\\.\\d{2})?") || new BigDecimal(amount).signum() <= 0) {
                throw new StubError(400, "BAD_REQUEST", "A positive paymentAmount is required");
            }
        }
        JsonObject method = paymentMethod(account, methodId);
        if (method == null || method.get("rejected").getAsBoolean()) {
            return businessError("autopay.payment-method.invalid", "The bank account cannot be used for autopay");
        }
        if (conditions(account).contains("CLOSED")) {
            return businessError("autopay.ineligible", "The account cannot enrol in autopay");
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
        autopay.addProperty("paymentAmount", "USER_ENTERED_AMOUNT".equals(option) ? format(new BigDecimal(amount)) : "");
        autopay.addProperty("paymentMethodId", methodId);
        return RestApi.Response.json(200, autopayReply(account));
    }

    // ---- statements ----

    private List<JsonObject> statementsOf(JsonObject account) {
        List<JsonObject> statements = new ArrayList<>();
        for (JsonObject statement : records("creditStatements")) {
            if (text(statement, "accountId").equals(text(account, "id"))) {
                statements.add(statement);
            }
        }
        statements.sort(Comparator.comparing((JsonObject s) -> text(s, "date")).reversed());
        return statements;
    }

    private RestApi.Response statements(RestApi.Request request) throws StubError {
        JsonObject account = queryAccount(request);
        boolean withTerms = "true".equals(request.query.get("includeChangeInTerms"));
        JsonArray statements = new JsonArray();
        for (JsonObject statement : statementsOf(account)) {
            JsonObject details = new JsonObject();
            details.add("statementInsert", statement.get("insert"));
            details.add("statementAmount", statement.get("amount"));
            details.add("statementStartDate", statement.get("startDate"));
            details.add("statementEndDate", statement.get("endDate"));
            details.addProperty("changeInTerms", withTerms && statement.get("changeInTerms").getAsBoolean());
            details.add("ebillAvailable", statement.get("ebillAvailable"));
            JsonObject entry = new JsonObject();
            entry.add("statementDate", statement.get("date"));
            entry.add("statementDetails", details);
            statements.add(entry);
        }
        JsonObject reply = new JsonObject();
        reply.add("statements", statements);
        return RestApi.Response.json(200, reply);
    }

    private RestApi.Response statementsEnrollment(RestApi.Request request) throws StubError {
        JsonObject account = queryAccount(request);
        if (!account.get("ebillEligible").getAsBoolean()) {
            return businessError("610004", "The account cannot change its statement delivery online");
        }
        JsonObject reply = new JsonObject();
        reply.add("enrollmentType", account.get("statementEnrollment"));
        reply.add("availableEnrollmentTypes", account.get("availableEnrollmentTypes").deepCopy());
        return RestApi.Response.json(200, reply);
    }

    private RestApi.Response updateStatementsEnrollment(RestApi.Request request) throws StubError {
        JsonObject body = body(request);
        JsonObject account = bodyAccount(request, body);
        String type = text(body, "enrollmentType");
        if (type == null || !Set.of("PAPER", "ELECTRONIC", "ELECTRONIC_AND_PAPER").contains(type)) {
            throw new StubError(400, "BAD_REQUEST", "Unknown enrollmentType " + type);
        }
        if (!account.get("ebillEligible").getAsBoolean()) {
            return businessError("610004", "The account cannot change its statement delivery online");
        }
        boolean offered = false;
        for (JsonElement available : account.getAsJsonArray("availableEnrollmentTypes")) {
            offered |= available.getAsString().equals(type);
        }
        if (!offered) {
            return businessError("enrollment.type.unavailable", type + " delivery is not offered for this account");
        }
        account.addProperty("statementEnrollment", type);
        return RestApi.Response.json(204, null);
    }

    /** The statement as a one-page PDF; the form carries the account and the access token. */
    private RestApi.Response statementPdf(RestApi.Request request) throws StubError {
        java.util.Map<String, String> form = request.form.isEmpty() ? RestApi.decode(request.body) : request.form;
        String token = form.get("authorization");
        if (token == null || data.find("tokens", "accessToken", token) == null
                || !text(data.find("tokens", "accessToken", token), "customerId").equals(customerId(request))) {
            throw new StubError(401, "UNAUTHORIZED", "The authorization field holds no valid access token");
        }
        JsonObject account = account(request, form.get("cipher.accountId"), form.get("accountIdType"));
        JsonObject statement = null;
        for (JsonObject candidate : statementsOf(account)) {
            if (text(candidate, "date").equals(request.path.group(1))) {
                statement = candidate;
            }
        }
        if (statement == null) {
            throw new StubError(404, "NOT_FOUND", "No statement of " + request.path.group(1));
        }
        JsonObject customer = customer(account);
        List<String> lines = new ArrayList<>(List.of(
                text(account, "displayName") + " statement",
                text(customer, "firstName") + " " + text(customer, "lastName"),
                "Account ending in " + last4(text(account, "accountNumber")),
                "Statement date: " + text(statement, "date"),
                "Period: " + text(statement, "startDate") + " to " + text(statement, "endDate"),
                "New balance: $" + text(statement, "amount")));
        String insert = request.header("statementInsert");
        if (insert != null) {
            lines.add("Insert: " + insert);
        }
        for (JsonObject transaction : records("creditTransactions")) {
            String posted = text(transaction, "postedDate");
            if (text(transaction, "accountId").equals(text(account, "id")) && posted != null
                    && posted.compareTo(text(statement, "startDate")) >= 0 && posted.compareTo(text(statement, "endDate")) <= 0) {
                lines.add(posted + "  " + text(transaction, "description") + "  " + text(transaction, "amount"));
            }
        }
        return new RestApi.Response(200, "application/pdf", pdf(lines));
    }

    private RestApi.Response statementToken(RestApi.Request request) throws StubError {
        JsonObject account = queryAccount(request);
        boolean exists = statementsOf(account).stream().anyMatch(s -> text(s, "date").equals(request.path.group(1)));
        if (!exists) {
            throw new StubError(404, "NOT_FOUND", "No statement of " + request.path.group(1));
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("token", UUID.randomUUID().toString());
        return RestApi.Response.json(200, reply);
    }

    /** A one-page PDF 1.4 document showing the lines in Helvetica. */
    static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 72 740 Td 16 TL\n");
        for (String line : lines) {
            String safe = line.replaceAll("[^\\x20-\\x7E]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
            text.append('(').append(safe).append(") Tj T*\n");
        }
        text.append("ET");
        byte[] stream = text.toString().getBytes(StandardCharsets.US_ASCII);
        List<String> objects = List.of(
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + stream.length + " >>\nstream\n" + new String(stream, StandardCharsets.US_ASCII) + "\nendstream");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objects.size(); i++) {
            offsets.add(out.size());
            write(out, (i + 1) + " 0 obj\n" + objects.get(i) + "\nendobj\n");
        }
        int xref = out.size();
        StringBuilder table = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) {
            table.append(String.format("%010d 00000 n \n", offset));
        }
        table.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        write(out, table.toString());
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) {
        out.writeBytes(text.getBytes(StandardCharsets.US_ASCII));
    }

    // ---- disputes ----

    private JsonObject transaction(JsonObject account, String id) {
        JsonObject transaction = id == null ? null : data.find("creditTransactions", "id", id);
        return transaction != null && text(transaction, "accountId").equals(text(account, "id")) ? transaction : null;
    }

    /** The case holding a dispute of the transaction, or null. */
    private JsonObject caseOf(String transactionId) {
        for (JsonObject disputeCase : records("disputeCases")) {
            for (JsonElement disputed : disputeCase.getAsJsonArray("transactions")) {
                if (transactionId.equals(text(disputed.getAsJsonObject(), "id"))) {
                    return disputeCase;
                }
            }
        }
        return null;
    }

    private static JsonObject disputeError(String code, String message) {
        JsonObject business = new JsonObject();
        business.addProperty("code", code);
        business.addProperty("message", message);
        JsonArray businessErrors = new JsonArray();
        businessErrors.add(business);
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        error.addProperty("trackingId", shortId());
        error.addProperty("documentationUrl", "");
        error.addProperty("remediationInfo", "");
        error.addProperty("transient", false);
        error.add("businessErrors", businessErrors);
        error.add("businessError", businessErrors.deepCopy());
        return error;
    }

    private static JsonArray listOf(JsonObject body, String field) throws StubError {
        if (!body.has(field) || !body.get(field).isJsonArray()) {
            throw new StubError(400, "BAD_REQUEST", field + " is required");
        }
        return body.getAsJsonArray(field);
    }

    /** A posted purchase with no open dispute can be disputed. */
    private RestApi.Response disputeEligibility(RestApi.Request request) throws StubError {
        JsonObject body = body(request);
        JsonObject account = bodyAccount(request, body);
        JsonArray results = new JsonArray();
        for (JsonElement element : listOf(body, "transactions")) {
            JsonObject asked = element.getAsJsonObject();
            JsonObject transaction = transaction(account, text(asked, "id"));
            JsonObject result = new JsonObject();
            result.add("operationId", asked.get("operationId"));
            result.addProperty("nonBillingDispute", false);
            result.addProperty("isCancelSubmitted", false);
            if (transaction == null) {
                result.addProperty("status", "404");
                result.addProperty("eligible", false);
                result.add("error", disputeError("TRANSACTION_NOT_FOUND", "No transaction " + text(asked, "id")));
            } else {
                JsonObject disputeCase = caseOf(text(transaction, "id"));
                boolean eligible = disputeCase == null && "PURCHASE".equals(text(transaction, "type"))
                        && "POSTED".equals(text(transaction, "status"));
                result.addProperty("status", "200");
                result.addProperty("eligible", eligible);
                result.addProperty("nonBillingDispute", !"PURCHASE".equals(text(transaction, "type")));
                if (disputeCase != null) {
                    for (String field : List.of("caseId", "caseStatus", "caseStatusDescription", "flagIconColor", "backgroundColor")) {
                        result.add(field, disputeCase.get(field));
                    }
                    result.addProperty("isCancelSubmitted", "CANCELLED".equals(text(disputeCase, "caseStatus")));
                }
            }
            results.add(result);
        }
        JsonObject reply = new JsonObject();
        reply.add("transactions", results);
        return RestApi.Response.json(200, reply);
    }

    /** The questions for each transaction, and the refunds already made by the same merchant. */
    private RestApi.Response questionnaire(RestApi.Request request) throws StubError {
        JsonObject body = body(request);
        JsonObject account = bodyAccount(request, body);
        JsonArray results = new JsonArray();
        for (JsonElement element : listOf(body, "transactions")) {
            JsonObject asked = element.getAsJsonObject();
            JsonObject transaction = transaction(account, text(asked, "id"));
            JsonObject result = new JsonObject();
            result.add("operationId", asked.get("operationId"));
            if (transaction == null) {
                result.addProperty("status", 404);
                result.add("questionnaire", new JsonArray());
                result.add("error", disputeError("TRANSACTION_NOT_FOUND", "No transaction " + text(asked, "id")));
                results.add(result);
                continue;
            }
            result.addProperty("status", 200);
            result.add("questionnaire", data.list("disputeQuestionnaire").deepCopy());
            JsonArray regular = new JsonArray();
            JsonArray pending = new JsonArray();
            String merchant = merchantName(transaction);
            for (JsonObject refund : records("creditTransactions")) {
                if ("REFUND".equals(text(refund, "type")) && text(refund, "accountId").equals(text(account, "id"))
                        && merchant != null && merchant.equals(merchantName(refund))) {
                    JsonObject credit = new JsonObject();
                    credit.add("id", refund.get("id"));
                    credit.addProperty("transactionCode", "REFUND");
                    credit.add("date", refund.get("createdDate"));
                    credit.add("amount", refund.get("amount"));
                    credit.add("transactionDescription", refund.get("description"));
                    credit.addProperty("merchantName", merchant);
                    ("PENDING".equals(text(refund, "status")) ? pending : regular).add(credit);
                }
            }
            JsonObject credits = new JsonObject();
            credits.add("regularTransactions", regular);
            credits.add("pendingTransactions", pending);
            result.add("creditIssuedTransactions", credits);
            results.add(result);
        }
        JsonObject reply = new JsonObject();
        reply.add("transactions", results);
        return RestApi.Response.json(200, reply);
    }

    private static String merchantName(JsonObject transaction) {
        return transaction.has("merchant") ? text(transaction.getAsJsonObject("merchant"), "name") : null;
    }

    /** Opens one case over the disputable transactions given; each transaction's result tells. */
    private RestApi.Response createDispute(RestApi.Request request) throws StubError {
        JsonObject body = body(request);
        JsonObject account = bodyAccount(request, body);
        JsonArray results = new JsonArray();
        JsonArray disputed = new JsonArray();
        String caseId = "DC-" + shortId().toUpperCase();
        LocalDate resolution = today().plusDays(60);
        for (JsonElement element : listOf(body, "transactions")) {
            JsonObject given = element.getAsJsonObject();
            JsonObject transaction = transaction(account, text(given, "id"));
            JsonObject result = new JsonObject();
            result.add("operationId", given.get("operationId"));
            result.addProperty("lowBalanceDisputeApplied", false);
            result.addProperty("lowBalanceDisputeAdjustedAmount", "0.00");
            result.addProperty("expectedResolutionDate", resolution.toString());
            BigDecimal inDispute;
            try {
                inDispute = new BigDecimal(text(given, "amountInDispute"));
            } catch (RuntimeException e) {
                throw new StubError(400, "BAD_REQUEST", "amountInDispute must be a number");
            }
            JsonObject error;
            if (transaction == null) {
                error = disputeError("TRANSACTION_NOT_FOUND", "No transaction " + text(given, "id"));
            } else if (caseOf(text(transaction, "id")) != null || !"PURCHASE".equals(text(transaction, "type"))) {
                error = disputeError("TRANSACTION_NOT_ELIGIBLE", "The transaction cannot be disputed");
            } else if (inDispute.signum() <= 0 || inDispute.compareTo(money(transaction, "amount")) > 0) {
                error = disputeError("AMOUNT_INVALID", "The amount in dispute exceeds the transaction");
            } else {
                error = null;
                JsonObject entry = new JsonObject();
                entry.add("id", transaction.get("id"));
                entry.addProperty("disputeReason", text(given, "disputeReason"));
                entry.addProperty("status", "OPEN");
                entry.add("transactionDate", transaction.get("createdDate"));
                entry.addProperty("amountInDispute", format(inDispute));
                entry.addProperty("merchantName", merchantName(transaction) == null ? text(transaction, "description") : merchantName(transaction));
                entry.add("questionnaire", given.has("questionnaire") ? given.get("questionnaire").deepCopy() : new JsonArray());
                entry.addProperty("requestCreationDate", today().toString());
                entry.addProperty("requestLastWorkedDate", today().toString());
                entry.addProperty("requestClosedDate", "");
                entry.addProperty("isCancelSubmitted", false);
                disputed.add(entry);
            }
            result.addProperty("status", error == null ? 201 : 422);
            result.addProperty("caseId", error == null ? caseId : "");
            result.addProperty("disputeCreated", error == null);
            result.add("error", error != null ? error : disputeError("0", "Dispute created"));
            results.add(result);
        }
        if (!disputed.isEmpty()) {
            JsonObject disputeCase = new JsonObject();
            disputeCase.addProperty("caseId", caseId);
            disputeCase.addProperty("accountId", text(account, "id"));
            disputeCase.addProperty("caseStatus", "OPEN");
            disputeCase.addProperty("caseStatusDescription", "We are reviewing your dispute");
            disputeCase.addProperty("flagIconColor", "#E0A800");
            disputeCase.addProperty("backgroundColor", "#FFF8E1");
            disputeCase.add("transactions", disputed);
            disputeCase.add("attachments", new JsonArray());
            data.list("disputeCases").add(disputeCase);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("lowBalanceDisputeApplied", false);
        reply.addProperty("lowBalanceDisputeAdjustedAmount", "0.00");
        reply.add("transactions", results);
        return RestApi.Response.json(200, reply);
    }

    private RestApi.Response disputeCases(RestApi.Request request) throws StubError {
        JsonObject account = queryAccount(request);
        JsonArray details = new JsonArray();
        for (JsonObject disputeCase : records("disputeCases")) {
            if (text(disputeCase, "accountId").equals(text(account, "id"))) {
                JsonObject entry = disputeCase.deepCopy();
                entry.remove("accountId");
                entry.remove("attachments");
                details.add(entry);
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("disputeDetails", details);
        return RestApi.Response.json(200, reply);
    }

    private JsonObject disputeCase(JsonObject account, String caseId) throws StubError {
        JsonObject disputeCase = caseId == null ? null : data.find("disputeCases", "caseId", caseId);
        if (disputeCase == null || !text(disputeCase, "accountId").equals(text(account, "id"))) {
            throw new StubError(404, "NOT_FOUND", "No dispute case " + caseId);
        }
        return disputeCase;
    }

    private RestApi.Response cancelDispute(RestApi.Request request) throws StubError {
        JsonObject body = body(request);
        JsonObject disputeCase = disputeCase(bodyAccount(request, body), text(body, "caseId"));
        if (!"OPEN".equals(text(disputeCase, "caseStatus"))) {
            return businessError("dispute.closed", "The dispute is no longer open");
        }
        JsonObject disputed = null;
        for (JsonElement element : disputeCase.getAsJsonArray("transactions")) {
            if (element.getAsJsonObject().get("id").getAsString().equals(text(body, "transactionId"))) {
                disputed = element.getAsJsonObject();
            }
        }
        if (disputed == null) {
            throw new StubError(404, "NOT_FOUND", "The case holds no transaction " + text(body, "transactionId"));
        }
        disputed.addProperty("status", "CANCELLED");
        disputed.addProperty("isCancelSubmitted", true);
        disputed.addProperty("requestClosedDate", today().toString());
        disputed.addProperty("requestLastWorkedDate", today().toString());
        boolean allCancelled = true;
        for (JsonElement element : disputeCase.getAsJsonArray("transactions")) {
            allCancelled &= "CANCELLED".equals(text(element.getAsJsonObject(), "status"));
        }
        if (allCancelled) {
            disputeCase.addProperty("caseStatus", "CANCELLED");
            disputeCase.addProperty("caseStatusDescription", "Cancelled at your request: " + text(body, "reason"));
            disputeCase.addProperty("flagIconColor", "#757575");
            disputeCase.addProperty("backgroundColor", "#EEEEEE");
        }
        return RestApi.Response.json(204, null);
    }

    /** Keeps each readable attachment (base64url) with the case; an unreadable one gets an error. */
    private RestApi.Response uploadFiles(RestApi.Request request) throws StubError {
        JsonObject body = body(request);
        JsonObject disputeCase = disputeCase(bodyAccount(request, body), text(body, "caseId"));
        JsonArray results = new JsonArray();
        for (JsonElement element : listOf(body, "attachments")) {
            JsonObject attachment = element.getAsJsonObject();
            JsonObject result = new JsonObject();
            result.add("operationId", attachment.get("operationId"));
            byte[] content = null;
            try {
                content = Base64.getUrlDecoder().decode(text(attachment, "content"));
            } catch (RuntimeException ignored) {
                // reported below
            }
            String type = text(attachment, "type");
            JsonObject error = content == null || content.length == 0
                    ? disputeError("FILE_UNREADABLE", "The file content is not base64url")
                    : !Set.of("PDF", "JPEG", "JPG", "PNG", "TIFF").contains(type)
                    ? disputeError("FILE_TYPE", "Files of type " + type + " are not accepted") : null;
            if (error == null) {
                JsonObject kept = new JsonObject();
                kept.add("name", attachment.get("name"));
                kept.addProperty("type", type);
                kept.addProperty("size", content.length);
                kept.add("transactionId", body.get("transactionId"));
                disputeCase.getAsJsonArray("attachments").add(kept);
            }
            result.addProperty("status", error == null ? 200 : 422);
            result.addProperty("fileUploaded", error == null);
            result.add("error", error == null ? JsonNull.INSTANCE : error);
            results.add(result);
        }
        JsonObject reply = new JsonObject();
        reply.add("attachments", results);
        return RestApi.Response.json(200, reply);
    }

    // ---- small helpers ----

    private static RestApi.Response businessError(String code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonArray errors = new JsonArray();
        errors.add(error);
        JsonObject reply = new JsonObject();
        reply.add("businessErrors", errors);
        return RestApi.Response.json(422, reply);
    }

    private List<JsonObject> records(String list) {
        List<JsonObject> records = new ArrayList<>();
        for (JsonElement element : data.list(list)) {
            records.add(element.getAsJsonObject());
        }
        return records;
    }

    private static List<String> conditions(JsonObject account) {
        List<String> conditions = new ArrayList<>();
        account.getAsJsonArray("conditions").forEach(c -> conditions.add(c.getAsString()));
        return conditions;
    }

    private static BigDecimal availableCredit(JsonObject account) {
        BigDecimal available = money(account, "creditLimit").subtract(money(account, "currentBalance"));
        return available.signum() < 0 ? BigDecimal.ZERO : available;
    }

    private static String text(JsonObject record, String field) {
        JsonElement value = record == null ? null : record.get(field);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static BigDecimal money(JsonObject record, String field) {
        return new BigDecimal(text(record, field));
    }

    private static String format(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String last4(String number) {
        return number.substring(Math.max(0, number.length() - 4));
    }

    private static LocalDate today() {
        return LocalDate.now(EASTERN);
    }

    private static String shortId() {
        return UUID.randomUUID().toString().substring(0, 8);
    }
}
