package stubs.server;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Credit score and credit-line increase of the "mobile" RPC, for the session's customer and account.
 *
 * credit_health_get / credit_health_put read and set the customer's enrolment ("creditHealth"
 * records: the score the bureau holds for the customer and what influences it); an enrolled
 * customer gets the score, others a reply without one.
 *
 * request_credit_limit_increase decides from the request: an account not marked
 * CREDIT_LINE_INCREASE_ELIGIBLE is ineligible; a limit over three times the current one goes to
 * review (pending); otherwise the income carries a limit of up to a quarter of it: a request within
 * it is approved, one above it gets that limit when it is at least $50 over the current one
 * (partial), and is declined when it is not. An approval raises the account's limit.
 */
public final class CreditModule implements StubServer.Module {

    private final CardsModule accounts = new CardsModule();
    private Data data;

    @Override
    public void register(StubServer server) {
        data = server.data;
        accounts.attach(data);
        server.rpc.register("credit_health_get", call -> locked(() -> health(call)));
        server.rpc.register("credit_health_put", call -> locked(() -> enrol(call)));
        server.rpc.register("request_credit_limit_increase", call -> locked(() -> increase(call)));
    }

    private interface Work {
        JsonObject run() throws StubError;
    }

    private JsonObject locked(Work work) throws StubError {
        synchronized (data) {
            return work.run();
        }
    }

    private JsonObject record(MobileRpc.Call call) throws StubError {
        JsonObject account = accounts.account(call, null);
        JsonObject record = data.find("creditHealth", "customerId", CardsModule.text(account, "customerId"));
        if (record == null) {
            throw new StubError(404, "404", "Your credit score is not available.");
        }
        return record;
    }

    private JsonObject health(MobileRpc.Call call) throws StubError {
        JsonObject record = record(call);
        JsonObject reply = MobileRpc.reply("200", null, null);
        reply.addProperty("enrolled", CardsModule.bool(record, "enrolled"));
        reply.addProperty("phone_number", CardsModule.text(record, "bureauPhone"));
        if (CardsModule.bool(record, "enrolled")) {
            JsonObject score = new JsonObject();
            score.addProperty("value", record.get("score").getAsInt());
            score.addProperty("min", 300);
            score.addProperty("max", 850);
            // As the mobile replies send dates (the landing page shows it as it comes).
            score.addProperty("date", java.time.LocalDate.parse(CardsModule.text(record, "date")).format(PaymentsModule.WIRE_DATE));
            score.addProperty("provider", CardsModule.text(record, "provider"));
            score.add("reasons", record.get("reasons").deepCopy());
            reply.add("score", score);
        }
        return reply;
    }

    private JsonObject enrol(MobileRpc.Call call) throws StubError {
        String enrolled = call.param("enrolled");
        if (!"PUT".equals(call.param("_method")) || enrolled == null) {
            throw new StubError(400, "400", "Say whether to enrol.");
        }
        record(call).addProperty("enrolled", Boolean.parseBoolean(enrolled));
        return MobileRpc.reply("200", null, null);
    }

    private JsonObject increase(MobileRpc.Call call) throws StubError {
        JsonObject account = accounts.account(call, null);
        long requested = cents(call.param("requested_limit"));
        long income = cents(call.param("current_income"));
        long current = new BigDecimal(CardsModule.text(account, "creditLimit")).movePointRight(2).longValue();
        long balance = new BigDecimal(CardsModule.text(account, "currentBalance")).movePointRight(2).longValue();
        if (requested <= 0 || income <= 0) {
            throw new StubError(400, "400", "Enter the limit you would like and your annual income.");
        }
        String result;
        long granted = 0;
        long cap = income / 4 / 10000 * 10000;
        if (!account.getAsJsonArray("conditions").toString().contains("CREDIT_LINE_INCREASE_ELIGIBLE")) {
            result = "ineligible";
        } else if (requested > current * 3) {
            result = "pending";
        } else if (requested <= cap) {
            result = "approved";
            granted = requested;
        } else if (cap >= current + 5000) {
            result = "partial";
            granted = cap;
        } else {
            result = "decline";
        }
        JsonObject reply = MobileRpc.reply("200", null, null);
        reply.addProperty("result", result);
        if (granted > 0) {
            account.addProperty("creditLimit", BigDecimal.valueOf(granted, 2).setScale(2, RoundingMode.UNNECESSARY).toPlainString());
            reply.addProperty("amount", granted);
            reply.addProperty("available_credit", Math.max(0, granted - balance));
        }
        return reply;
    }

    private static long cents(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
