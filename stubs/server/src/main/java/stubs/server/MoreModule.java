package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.UUID;

/**
 * The More menu's requests: paperless statements (account_features_get, ebills_enrollment_get,
 * ebills_enrollment_set), alert settings as a server-built screen (get_alerts, set_alerts), the
 * profile (profile, edit_profile_evaluate_risk, edit_profile_eligibility, edit_profile), the
 * feedback survey (survey_start, survey_submit_answer) and analytics (tracking_events, kept in
 * the "tracking_events" list). The documents the More menu opens are served at
 * /assets/{clientId}/{name} from the "documents" object of the data.
 *
 * Signed-in calls are served for the open session of the calling device (or the session the
 * call's profile_id or auth_key names); a call without one is refused.
 */
public final class MoreModule implements StubServer.Module {

    static final List<String> DELIVERY_TYPES = List.of("PAPER", "ELECTRONIC_AND_PAPER", "ELECTRONIC");

    /** The alerts a customer can set: toggle key, its text, and the amount key when it has one. */
    static final String[][] ALERTS = {
            {"payment_due", "Payment due reminder", null, null},
            {"statement_ready", "Statement ready", null, null},
            {"purchase_over", "Purchase over an amount", "purchase_over_cents", "Purchases over"},
            {"balance_over", "Balance over an amount", "balance_over_cents", "Balance over"},
    };

    private Data data;
    /** Reads the credentials the plug-in encrypted with the stand-in's certificate. */
    private final LoginModule credentials = new LoginModule();

    @Override
    public void register(StubServer server) {
        data = server.data;
        MobileRpc rpc = server.rpc;
        rpc.register("account_features_get", this::accountFeatures);
        rpc.register("ebills_enrollment_get", this::enrollmentGet);
        rpc.register("ebills_enrollment_set", this::enrollmentSet);
        rpc.register("get_alerts", this::getAlerts);
        rpc.register("set_alerts", this::setAlerts);
        rpc.register("profile", this::profile);
        rpc.register("edit_profile_evaluate_risk", call -> {
            customer(call);
            return success();
        });
        rpc.register("edit_profile_eligibility", this::eligibility);
        rpc.register("edit_profile", this::editProfile);
        rpc.register("survey_start", this::surveyStart);
        rpc.register("survey_submit_answer", this::surveyAnswer);
        rpc.register("tracking_events", this::trackingEvents);
        server.rest.route("GET", "/assets/([^/]+)/([^/]+)", this::document);
    }

    // ---- session ----

    /** The signed-in customer of the call's session (its own, or its user's). */
    JsonObject customer(MobileRpc.Call call) throws StubError {
        JsonObject session = session(call);
        String customerId = string(session, "customer_id");
        if (customerId == null) {
            customerId = string(data.find("users", "user_id", string(session, "user_id")), "customer_id");
        }
        JsonObject customer = customerId == null ? null : data.find("customers", "id", customerId);
        if (customer == null) {
            throw new StubError(401, "401", "Your session has expired. Please log in again.");
        }
        return customer;
    }

    /** The open session of the calling device, else the one the call's profile_id or auth_key names. */
    JsonObject session(MobileRpc.Call call) throws StubError {
        JsonObject session = data.find("sessions", "device_id", string(call.device, "device_id"));
        if (session == null || !session.has("open")) {
            String profileId = call.param("profile_id");
            String authKey = call.param("auth_key");
            session = profileId != null ? data.find("sessions", "profile_id", profileId)
                    : authKey != null ? data.find("sessions", "auth_key", authKey) : null;
        }
        if (session == null) {
            throw new StubError(401, "401", "Your session has expired. Please log in again.");
        }
        return session;
    }

    /** The account the session works on: the one it selected, else the customer's first. */
    JsonObject account(MobileRpc.Call call) throws StubError {
        JsonObject session = session(call);
        String selected = string(session, "account_id");
        if (selected != null) {
            JsonObject account = data.find("accounts", "id", selected);
            if (account != null) {
                return account;
            }
        }
        JsonObject account = data.find("accounts", "customer_id", string(customer(call), "id"));
        if (account == null) {
            throw new StubError(404, "404", "No account found.");
        }
        return account;
    }

    // ---- paperless statements ----

    JsonObject accountFeatures(MobileRpc.Call call) throws StubError {
        JsonObject account = account(call);
        JsonObject reply = success();
        reply.addProperty("paper_statement_fee", account.has("paper_statement_fee")
                && account.get("paper_statement_fee").getAsBoolean());
        return reply;
    }

    static String enrollmentType(JsonObject account) {
        if (account.has("enrollment_type")) {
            return account.get("enrollment_type").getAsString();
        }
        return account.has("paperless") && account.get("paperless").getAsBoolean() ? "ELECTRONIC" : "PAPER";
    }

    JsonObject enrollmentGet(MobileRpc.Call call) throws StubError {
        JsonObject account = account(call);
        JsonObject reply = success();
        String current;
        synchronized (data) {
            current = enrollmentType(account);
        }
        reply.addProperty("enrollment_type", current);
        JsonArray available = new JsonArray();
        for (String type : DELIVERY_TYPES) {
            if (!type.equals(current)) {
                available.add(type);
            }
        }
        reply.add("available_enrollment_types", available);
        return reply;
    }

    JsonObject enrollmentSet(MobileRpc.Call call) throws StubError {
        JsonObject account = account(call);
        String type = call.param("enrollment_type");
        if (type == null || !DELIVERY_TYPES.contains(type)) {
            throw new StubError(400, "400", "Choose how you want to receive your statements.");
        }
        synchronized (data) {
            account.addProperty("enrollment_type", type);
            account.addProperty("paperless", !"PAPER".equals(type));
        }
        return success();
    }

    // ---- alert settings ----

    JsonObject alertRecord(JsonObject customer) {
        String id = string(customer, "id");
        synchronized (data) {
            JsonObject record = data.find("alerts", "customer_id", id);
            if (record == null) {
                record = new JsonObject();
                record.addProperty("customer_id", id);
                data.list("alerts").add(record);
            }
            return record;
        }
    }

    /** A threshold alert is on while its amount is set above zero; a plain one by its flag. */
    static boolean isOn(JsonObject record, String[] alert) {
        if (alert[2] != null) {
            return record.has(alert[2]) && record.get(alert[2]).getAsInt() > 0;
        }
        return record.has(alert[0]) && record.get(alert[0]).getAsBoolean();
    }

    JsonObject getAlerts(MobileRpc.Call call) throws StubError {
        JsonObject record = alertRecord(customer(call));
        JsonArray children = new JsonArray();
        children.add(component("intro", "label", "Choose the alerts you want to receive.", null));
        synchronized (data) {
            for (String[] alert : ALERTS) {
                JsonObject toggle = component(alert[0], "togglebutton", alert[1], null);
                toggle.addProperty("toggled", isOn(record, alert));
                if (alert[2] != null) {
                    int cents = record.has(alert[2]) ? record.get(alert[2]).getAsInt() : 0;
                    toggle.getAsJsonArray("children").add(component(alert[2], "inputbox", alert[3], cents));
                }
                children.add(toggle);
            }
        }
        children.add(component("save", "footerbutton", "Save", null));
        JsonObject screen = component("alerts", "screen", "Alerts", null);
        screen.getAsJsonObject("data").add("padding", numbers(8, 8, 16, 16));
        screen.add("children", children);
        JsonArray components = new JsonArray();
        components.add(screen);
        JsonObject reply = success();
        reply.add("ui_components", components);
        return reply;
    }

    static JsonObject component(String key, String type, String content, Integer value) {
        JsonObject component = new JsonObject();
        component.addProperty("key", key);
        component.addProperty("type", type);
        JsonObject data = new JsonObject();
        data.addProperty("content", content);
        component.add("data", data);
        if (value != null) {
            component.addProperty("value", value);
        }
        component.add("children", new JsonArray());
        return component;
    }

    static JsonArray numbers(int... values) {
        JsonArray array = new JsonArray();
        for (int value : values) {
            array.add(value);
        }
        return array;
    }

    /**
     * Toggles come as "true"/"false" text, amounts as cents. A threshold alert switched on needs
     * an amount above $0; switched off, its amount is cleared.
     */
    JsonObject setAlerts(MobileRpc.Call call) throws StubError {
        JsonObject record = alertRecord(customer(call));
        JsonElement sent = call.params.get("user_preferences");
        if (sent == null || !sent.isJsonObject()) {
            throw new StubError(400, "400", "No alert settings were sent.");
        }
        JsonObject prefs = sent.getAsJsonObject();
        for (String[] alert : ALERTS) {
            if (alert[2] != null && prefs.has(alert[0]) && Boolean.parseBoolean(prefs.get(alert[0]).getAsString())
                    && (!prefs.has(alert[2]) || prefs.get(alert[2]).getAsInt() <= 0)) {
                throw new StubError(400, "400", "Amount must be greater than $0");
            }
        }
        synchronized (data) {
            for (String[] alert : ALERTS) {
                if (!prefs.has(alert[0])) {
                    continue;
                }
                boolean on = Boolean.parseBoolean(prefs.get(alert[0]).getAsString());
                if (alert[2] == null) {
                    record.addProperty(alert[0], on);
                } else {
                    record.addProperty(alert[2], on ? prefs.get(alert[2]).getAsInt() : 0);
                }
            }
        }
        return success();
    }

    // ---- profile ----

    JsonObject profile(MobileRpc.Call call) throws StubError {
        JsonObject customer = customer(call);
        JsonObject reply = success();
        synchronized (data) {
            copy(customer, "first_name", reply, "first_name");
            copy(customer, "last_name", reply, "last_name");
            copy(customer, "email", reply, "email");
            copy(customer, "phone", reply, "mobile_phone_number");
            copy(customer, "home_phone", reply, "home_phone_number");
            copy(customer, "work_phone", reply, "work_phone_number");
            copy(customer, "address1", reply, "address1");
            copy(customer, "address2", reply, "address2");
            copy(customer, "city", reply, "city");
            copy(customer, "state", reply, "territory");
            copy(customer, "zip_code", reply, "zip");
            if (customer.has("annual_net_income")) {
                reply.add("annual_net_income", customer.get("annual_net_income"));
            }
        }
        return reply;
    }

    /**
     * SSN (its last four digits) and zip, or CVV of one of the customer's cards and date of
     * birth, each encrypted by the plug-in. A match answers 300: go on to the editor.
     */
    JsonObject eligibility(MobileRpc.Call call) throws StubError {
        JsonObject customer = customer(call);
        String ssn = digits(credentials.decrypt(call.param("ssn")));
        String zip = credentials.decrypt(call.param("zip_code"));
        String cvv = credentials.decrypt(call.param("cvv"));
        String dob = credentials.decrypt(call.param("dob"));
        boolean verified;
        if (ssn != null || zip != null) {
            verified = ssn != null && ssn.length() >= 4
                    && ssn.substring(ssn.length() - 4).equals(string(customer, "ssn_last4"))
                    && zip != null && zip.equals(string(customer, "zip_code"));
        } else {
            verified = cvv != null && dob != null && sameDate(dob, string(customer, "dob"))
                    && ownsCardWithCvv(string(customer, "id"), cvv);
        }
        if (!verified) {
            throw new StubError(401, "401", "The information you entered does not match our records.");
        }
        return MobileRpc.reply("300", "edit_profile", "SUCCESS");
    }

    boolean ownsCardWithCvv(String customerId, String cvv) {
        synchronized (data) {
            for (JsonElement a : data.list("accounts")) {
                JsonObject account = a.getAsJsonObject();
                if (!customerId.equals(string(account, "customer_id"))) {
                    continue;
                }
                for (JsonElement c : data.list("cards")) {
                    JsonObject card = c.getAsJsonObject();
                    if (string(account, "id").equals(string(card, "account_id")) && cvv.equals(string(card, "cvv"))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** Dates compared by their digits, so 01/15/1985 and 01151985 match. */
    static boolean sameDate(String entered, String known) {
        return known != null && digits(known).equals(digits(entered));
    }

    JsonObject editProfile(MobileRpc.Call call) throws StubError {
        JsonObject customer = customer(call);
        String zip = call.param("zip");
        if (zip != null && !zip.matches("\\d{5}(-\\d{4})?")) {
            throw new StubError(400, "400", "Please enter a valid ZIP code.");
        }
        String state = call.param("territory");
        if (state != null && !state.matches("[A-Z]{2}")) {
            throw new StubError(400, "400", "Please enter a valid state.");
        }
        String income = call.param("annual_net_income");
        if (income != null && !income.matches("\\d+")) {
            throw new StubError(400, "400", "Please enter a valid income.");
        }
        String[][] fields = {
                {"first_name", "first_name"}, {"last_name", "last_name"}, {"email", "email"},
                {"address1", "address1"}, {"address2", "address2"}, {"city", "city"},
                {"territory", "state"}, {"zip", "zip_code"}, {"mobile_phone_number", "phone"},
                {"home_phone_number", "home_phone"}, {"work_phone_number", "work_phone"},
        };
        synchronized (data) {
            for (String[] field : fields) {
                String value = call.param(field[0]);
                if (value != null) {
                    customer.addProperty(field[1], value);
                }
            }
            if (income != null) {
                customer.addProperty("annual_net_income", Long.parseLong(income));
            }
        }
        return success();
    }

    // ---- feedback survey ----

    JsonObject survey(MobileRpc.Call call) throws StubError {
        JsonObject survey = data.find("surveys", "id", call.param("survey_id"));
        if (survey == null) {
            throw new StubError(404, "404", "This survey is no longer available.");
        }
        return survey;
    }

    JsonObject surveyStart(MobileRpc.Call call) throws StubError {
        JsonObject customer = customer(call);
        JsonObject survey = survey(call);
        JsonObject session = new JsonObject();
        session.addProperty("session_id", UUID.randomUUID().toString());
        session.addProperty("survey_id", string(survey, "id"));
        session.addProperty("customer_id", string(customer, "id"));
        session.add("metadata", call.params.get("metadata"));
        session.addProperty("status", "STARTED");
        session.add("answers", new JsonArray());
        synchronized (data) {
            data.list("survey_sessions").add(session);
        }
        return surveyReply(survey, session);
    }

    /**
     * Keeps each answered question's choice or text; "close" ends the session as skipped,
     * "advance" as completed once every question is answered. An ended session takes no more
     * answers.
     */
    JsonObject surveyAnswer(MobileRpc.Call call) throws StubError {
        customer(call);
        JsonObject survey = survey(call);
        JsonObject session = data.find("survey_sessions", "session_id", call.param("session_id"));
        if (session == null || !"STARTED".equals(string(session, "status"))) {
            throw new StubError(400, "400", "This survey has ended.");
        }
        JsonElement responses = call.params.get("responses");
        boolean advance = Boolean.parseBoolean(call.param("advance"));
        boolean close = Boolean.parseBoolean(call.param("close"));
        synchronized (data) {
            if (responses != null && responses.isJsonArray()) {
                for (JsonElement response : responses.getAsJsonArray()) {
                    JsonObject answer = response.getAsJsonObject();
                    if (!close && !isAnswered(answer)) {
                        continue;
                    }
                    session.getAsJsonArray("answers").add(answer);
                }
            }
            if (close) {
                session.addProperty("status", "SKIPPED");
            } else if (advance) {
                if (!allAnswered(survey, session)) {
                    throw new StubError(400, "400", "Please answer every question.");
                }
                session.addProperty("status", "COMPLETED");
            }
        }
        return surveyReply(survey, session);
    }

    static boolean isAnswered(JsonObject answer) {
        if (answer.has("text") && !answer.get("text").getAsString().isEmpty()) {
            return true;
        }
        for (JsonElement choice : answer.getAsJsonArray("choices")) {
            if (choice.getAsJsonObject().get("selected").getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    /** Every question that offers choices has one chosen; text questions are optional. */
    static boolean allAnswered(JsonObject survey, JsonObject session) {
        for (JsonElement q : survey.getAsJsonArray("questions")) {
            JsonObject question = q.getAsJsonObject();
            if (question.getAsJsonArray("choices").size() == 0) {
                continue;
            }
            boolean found = false;
            for (JsonElement a : session.getAsJsonArray("answers")) {
                JsonObject answer = a.getAsJsonObject();
                found |= string(question, "id").equals(string(answer, "id")) && isAnswered(answer);
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    static JsonObject surveyReply(JsonObject survey, JsonObject session) {
        JsonObject reply = success();
        reply.addProperty("session_id", string(session, "session_id"));
        reply.add("questions", survey.get("questions").deepCopy());
        return reply;
    }

    // ---- analytics ----

    JsonObject trackingEvents(MobileRpc.Call call) throws StubError {
        JsonElement events = call.params.get("events");
        if (events == null || !events.isJsonArray()) {
            throw new StubError(400, "400", "events is required");
        }
        synchronized (data) {
            for (JsonElement event : events.getAsJsonArray()) {
                data.list("tracking_events").add(event);
            }
        }
        return success();
    }

    // ---- documents ----

    RestApi.Response document(RestApi.Request request) throws StubError {
        if (data.find("clients", "id", request.path.group(1)) == null) {
            throw new StubError(404, "NOT_FOUND", "Unknown client");
        }
        JsonObject documents = data.object("documents");
        String name = request.path.group(2);
        if (documents == null || !documents.has(name)) {
            throw new StubError(404, "NOT_FOUND", "No document " + name);
        }
        JsonObject document = documents.getAsJsonObject(name);
        String html = "<html><head><title>" + string(document, "title") + "</title></head><body><h1>"
                + string(document, "title") + "</h1>" + string(document, "body") + "</body></html>";
        return new RestApi.Response(200, "text/html; charset=utf-8", html.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    // ---- helpers ----

    static JsonObject success() {
        return MobileRpc.reply("200", null, "SUCCESS");
    }

    static String string(JsonObject object, String field) {
        JsonElement value = object == null ? null : object.get(field);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    static String digits(String text) {
        return text == null ? null : text.replaceAll("\\D", "");
    }

    static void copy(JsonObject from, String field, JsonObject to, String as) {
        String value = string(from, field);
        to.addProperty(as, value == null ? "" : value);
    }
}
