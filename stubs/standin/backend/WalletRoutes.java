// Stand-in for the backend's wallet service, the routes WalletApi calls: the login user's account
// (balance and bonus points in cents, bound mobile, pay password), SMS codes to a mobile, red
// envelopes given into chats and grabbed from them, and web-app payments. Balances move for real;
// an envelope expires a day after it was given and its rest then goes back to the giver.
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import static standin.backend.Backend.ok;
import static standin.backend.Backend.obj;
import static standin.backend.Store.str;

/**
 * Accounts live in the shared Store's wallets map, created empty on first use by account, while
 * SMS codes, captcha keys, envelopes and payments stay in this object's own maps. register binds
 * each route's method and path pattern to a handler. Errors leave as a thrown Backend.Reply, and
 * walletFail gives them HTTP 403. A code put into smsCodes by wallet/account/unbind is used up by
 * secure-codes/verify, which hands out a one-use captcha key tied to the user and mobile; bind and
 * pay-password/reset then use up that key through takeVerifiedMobile. A grab takes the first share
 * left and notifies the giver through store.post. The roll-back of an expired envelope happens
 * only when it is grabbed or read.
 */
public class WalletRoutes {

    public static final long EXPIRY_MILLIS = 24 * 60 * 60 * 1000L;

    /** The codes the wallet answers errors with, as the app reads them. */
    public static final int WRONG_PAY_PASSWORD = 207006;
    public static final int NO_PAY_PASSWORD = 207005;
    public static final int BALANCE_NOT_ENOUGH = 207007;
    public static final int WRONG_SECURE_CODE = 207010;
    public static final int BAD_AMOUNT = 207011;
    public static final int EXPIRED = 207040;
    public static final int NOT_YOURS = 207042;
    public static final int SNAPPED_UP = 207043;

    interface Registrar {
        void add(String method, String regex, Backend.Handler handler);
    }

    private final Store store;
    private final Random random = new Random();
    /** mobile -> the last SMS code sent to it */
    public final Map<String, String> smsCodes = new LinkedHashMap<>();
    /** captcha key of a verified code -> {user_id, mobile} */
    public final Map<String, JsonObject> captchaKeys = new LinkedHashMap<>();
    /** transaction id -> the envelope, with its shares and grabs */
    public final Map<String, JsonObject> envelopes = new LinkedHashMap<>();
    public final List<JsonObject> transactions = new ArrayList<>();

    WalletRoutes(Store store) {
        this.store = store;
    }

    static Backend.Reply walletFail(int status, String message) {
        return new Backend.Reply(403, status, message);
    }

    /** The user's account, made empty on first use. */
    public JsonObject account(String userId) {
        return store.wallets.computeIfAbsent(userId, id -> obj("balance", 0, "bonus_point", 0));
    }

    private long balance(JsonObject account) {
        return account.get("balance").getAsLong();
    }

    private void addBalance(String userId, long cents) {
        JsonObject account = account(userId);
        account.addProperty("balance", balance(account) + cents);
    }

    private void checkPayPassword(JsonObject account, String password) {
        String set = str(account, "pay_password");
        if (null == set) {
            throw walletFail(NO_PAY_PASSWORD, "no pay password set");
        }
        if (!set.equals(password)) {
            throw walletFail(WRONG_PAY_PASSWORD, "wrong pay password");
        }
    }

    private static void checkSixDigits(String password) {
        if (null == password || !password.matches("\\d{6}")) {
            throw new Backend.Reply(400, 400, "the pay password has 6 digits");
        }
    }

    /** The mobile of a verified code of this user; the key is used up. */
    private String takeVerifiedMobile(String userId, String captchaKey) {
        JsonObject verified = null == captchaKey ? null : captchaKeys.remove(captchaKey);
        if (null == verified || !userId.equals(str(verified, "user_id"))) {
            throw walletFail(WRONG_SECURE_CODE, "the code was not verified");
        }
        return str(verified, "mobile");
    }

    /** Splits cents into count shares of at least one cent: equal (the last takes the rest) or random. */
    private List<Long> split(long amount, int count, boolean random) {
        List<Long> shares = new ArrayList<>();
        long left = amount;
        for (int i = count; i > 1; i--) {
            long share = random ? 1 + (long) (this.random.nextDouble() * (2 * (left / i) - 1)) : amount / count;
            share = Math.max(1, Math.min(share, left - (i - 1)));
            shares.add(share);
            left -= share;
        }
        shares.add(left);
        return shares;
    }

    private JsonObject newEnvelope(String senderId, String senderDomain, String receiverId, String receiverDomain, String receiverType,
                                   JsonObject body) {
        long amount = body.get("amount").getAsLong();
        int count = body.has("count") ? body.get("count").getAsInt() : 1;
        if (count < 1 || amount < count) {
            throw walletFail(BAD_AMOUNT, "each share needs at least one cent");
        }
        String rule = null == str(body, "rule") ? "EQUIVALENT" : str(body, "rule");
        JsonArray shares = new JsonArray();
        split(amount, count, "RANDOM".equals(rule)).forEach(shares::add);
        String id = store.newId("re");
        JsonObject envelope = obj("id", id, "sender_id", senderId, "sender_domain_id", senderDomain,
                "receiver_id", receiverId, "receiver_domain_id", receiverDomain, "receiver_type", receiverType,
                "remark", str(body, "remark"), "rule", rule, "amount", amount, "count", count,
                "created", System.currentTimeMillis(), "rolled_back", false);
        envelope.add("shares", shares);
        envelope.add("grabs", new JsonArray());
        envelopes.put(id, envelope);
        return envelope;
    }

    private boolean isExpired(JsonObject envelope) {
        return System.currentTimeMillis() - envelope.get("created").getAsLong() > EXPIRY_MILLIS;
    }

    /** An expired envelope's rest goes back to the giver, once. */
    private void rollBackIfExpired(JsonObject envelope) {
        if (isExpired(envelope) && !envelope.get("rolled_back").getAsBoolean()) {
            long rest = 0;
            for (JsonElement share : envelope.getAsJsonArray("shares")) {
                rest += share.getAsLong();
            }
            envelope.add("shares", new JsonArray());
            envelope.addProperty("rolled_back", true);
            addBalance(str(envelope, "sender_id"), rest);
            notifyGiver(envelope, "RED_ENVELOPE_ROLLBACK", obj("amount", rest));
        }
    }

    /** A notice to the giver over IM: someone grabbed the envelope, or its rest came back. */
    private void notifyGiver(JsonObject envelope, String bodyType, JsonObject fields) {
        String giver = str(envelope, "sender_id");
        JsonObject notice = obj("type", "NOTIFY", "body_type", bodyType, "from", giver, "from_domain", str(envelope, "sender_domain_id"),
                "to", giver, "to_type", "USER", "to_domain", str(envelope, "sender_domain_id"), "transaction_id", str(envelope, "id"),
                "discussion_id", "DISCUSSION".equals(str(envelope, "receiver_type")) ? str(envelope, "receiver_id") : null);
        fields.entrySet().forEach(e -> notice.add(e.getKey(), e.getValue()));
        store.post(notice);
    }

    private JsonObject requireEnvelope(String id) {
        JsonObject envelope = envelopes.get(id);
        if (null == envelope) {
            throw new Backend.Reply(404, 404, "no such red envelope: " + id);
        }
        return envelope;
    }

    private String domainOf(String userId) {
        JsonObject user = store.users.get(userId);
        return null == user ? null : str(user, "domain_id");
    }

    void register(Registrar r) {
        r.add("GET", "wallet/account", req -> {
            JsonObject account = account(req.user());
            return ok(obj("balance", balance(account), "bonus_point", account.get("bonus_point").getAsLong(),
                    "mobile", str(account, "mobile"), "can_give_red_envelope", true,
                    "has_pay_password", null != str(account, "pay_password")));
        });
        // a code to the mobile given, which then may replace the bound one
        r.add("POST", "wallet/account/unbind", req -> {
            String mobile = str(req.json(), "tp_account_id");
            if (null == mobile || !mobile.matches("\\+?\\d{6,15}")) {
                throw new Backend.Reply(400, 400, "not a mobile number");
            }
            smsCodes.put(mobile, String.format("%06d", random.nextInt(1_000_000)));
            return ok();
        });
        r.add("POST", "wallet/secure-codes/verify", req -> {
            JsonObject body = req.json();
            String mobile = str(body, "mobile");
            String code = null == mobile ? null : smsCodes.get(mobile);
            if (null == code || !code.equals(str(body, "secure_code"))) {
                throw walletFail(WRONG_SECURE_CODE, "wrong code");
            }
            smsCodes.remove(mobile);
            String key = UUID.randomUUID().toString();
            captchaKeys.put(key, obj("user_id", req.user(), "mobile", mobile));
            return ok(obj("captcha_key", key));
        });
        // binds the verified mobile: a first bind sets the pay password, a later one must give it
        r.add("POST", "wallet/account/bind", req -> {
            JsonObject body = req.json();
            String password = str(body, "pay_password");
            checkSixDigits(password);
            JsonObject account = account(req.user());
            if (null != str(account, "pay_password")) {
                checkPayPassword(account, password);
            }
            String mobile = takeVerifiedMobile(req.user(), str(body, "captcha_key"));
            account.addProperty("mobile", mobile);
            account.addProperty("pay_password", password);
            return ok();
        });
        // a new pay password, with a code verified on the bound mobile
        r.add("POST", "wallet/pay-password/reset", req -> {
            JsonObject body = req.json();
            String password = str(body, "password");
            checkSixDigits(password);
            JsonObject account = account(req.user());
            String mobile = takeVerifiedMobile(req.user(), str(body, "captcha_key"));
            if (!mobile.equals(str(account, "mobile"))) {
                throw walletFail(WRONG_SECURE_CODE, "the code was not sent to the bound mobile");
            }
            account.addProperty("pay_password", password);
            return ok();
        });
        r.add("POST", "wallet/pay-password", req -> {
            JsonObject body = req.json();
            JsonObject account = account(req.user());
            checkPayPassword(account, str(body, "old_password"));
            checkSixDigits(str(body, "new_password"));
            account.addProperty("pay_password", str(body, "new_password"));
            return ok();
        });
        r.add("POST", "wallet/red-envelopes", req -> {
            JsonObject body = req.json();
            JsonObject account = account(req.user());
            checkPayPassword(account, str(body, "pay_password"));
            long amount = body.get("amount").getAsLong();
            if (balance(account) < amount) {
                throw walletFail(BALANCE_NOT_ENOUGH, "balance not enough");
            }
            addBalance(req.user(), -amount);
            JsonObject envelope = newEnvelope(req.user(), domainOf(req.user()), str(body, "receiver_id"),
                    str(body, "receiver_domain_id"), null == str(body, "receiver_type") ? "USER" : str(body, "receiver_type"), body);
            return ok(obj("id", str(envelope, "id")));
        });
        r.add("POST", "wallet/red-envelopes/discussions", req -> {
            JsonObject body = req.json();
            JsonObject account = account(req.user());
            checkPayPassword(account, str(body, "pay_password"));
            JsonArray receivers = body.getAsJsonArray("receivers");
            long amount = body.get("amount").getAsLong();
            if (null == receivers || 0 == receivers.size()) {
                throw new Backend.Reply(400, 400, "no discussions");
            }
            if (balance(account) < amount * receivers.size()) {
                throw walletFail(BALANCE_NOT_ENOUGH, "balance not enough");
            }
            JsonArray results = new JsonArray();
            for (JsonElement element : receivers) {
                JsonObject receiver = element.getAsJsonObject();
                addBalance(req.user(), -amount);
                JsonObject envelope = newEnvelope(req.user(), domainOf(req.user()), str(receiver, "id"), str(receiver, "domain_id"), "DISCUSSION", body);
                results.add(obj("id", str(envelope, "id"), "receiver", obj("id", str(receiver, "id"), "domain_id", str(receiver, "domain_id"))));
            }
            return ok(results);
        });
        r.add("POST", "wallet/red-envelopes/([^/]+)/grab", req -> {
            JsonObject envelope = requireEnvelope(req.g(1));
            String userId = req.user();
            if ("USER".equals(str(envelope, "receiver_type")) && !userId.equals(str(envelope, "receiver_id"))) {
                throw walletFail(NOT_YOURS, "the red envelope is for someone else");
            }
            for (JsonElement grab : envelope.getAsJsonArray("grabs")) {
                if (userId.equals(str(grab.getAsJsonObject(), "user_id"))) {
                    throw walletFail(NOT_YOURS, "already grabbed");
                }
            }
            rollBackIfExpired(envelope);
            if (isExpired(envelope)) {
                throw walletFail(EXPIRED, "the red envelope has expired");
            }
            JsonArray shares = envelope.getAsJsonArray("shares");
            if (0 == shares.size()) {
                throw walletFail(SNAPPED_UP, "all grabbed");
            }
            long share = shares.remove(0).getAsLong();
            envelope.getAsJsonArray("grabs").add(obj("user_id", userId, "domain_id", domainOf(userId),
                    "grab_time", System.currentTimeMillis(), "amount", share));
            addBalance(userId, share);
            notifyGiver(envelope, "RED_ENVELOPE_HANDLE", obj("operator_id", userId, "operator_domain_id", domainOf(userId)));
            return ok(obj("amount", share));
        });
        r.add("GET", "wallet/red-envelopes/([^/]+)", req -> {
            JsonObject envelope = requireEnvelope(req.g(1));
            rollBackIfExpired(envelope);
            JsonArray grabs = envelope.getAsJsonArray("grabs").deepCopy();
            long grabbed = 0;
            JsonObject best = null;
            for (JsonElement element : grabs) {
                JsonObject grab = element.getAsJsonObject();
                grabbed += grab.get("amount").getAsLong();
                if (null == best || grab.get("amount").getAsLong() > best.get("amount").getAsLong()) {
                    best = grab;
                }
            }
            boolean allGrabbed = grabs.size() >= envelope.get("count").getAsInt();
            if (null != best && allGrabbed && "RANDOM".equals(str(envelope, "rule"))) {
                best.addProperty("best_luck", true);
            }
            JsonObject detail = obj("id", str(envelope, "id"), "sender_id", str(envelope, "sender_id"),
                    "sender_domain_id", str(envelope, "sender_domain_id"), "receiver_id", str(envelope, "receiver_id"),
                    "receiver_type", str(envelope, "receiver_type"), "remark", str(envelope, "remark"), "rule", str(envelope, "rule"),
                    "amount", envelope.get("amount").getAsLong(), "count", envelope.get("count").getAsInt(),
                    "grabbed_amount", grabbed, "expired", isExpired(envelope));
            detail.add("grabs", grabs);
            return ok(detail);
        });
        // a web app's payment: its amount in cents leaves the payer's balance
        r.add("POST", "wallet/transactions", req -> {
            JsonObject body = req.json();
            JsonObject account = account(req.user());
            checkPayPassword(account, str(body, "password"));
            long amount = body.has("amount") ? body.get("amount").getAsLong() : 0;
            if (amount <= 0) {
                throw walletFail(BAD_AMOUNT, "no amount");
            }
            if (balance(account) < amount) {
                throw walletFail(BALANCE_NOT_ENOUGH, "balance not enough");
            }
            addBalance(req.user(), -amount);
            JsonObject transaction = obj("id", store.newId("tx"), "user_id", req.user(), "amount", amount,
                    "display_name", str(body, "display_name"), "balance", balance(account));
            transactions.add(transaction);
            return ok(transaction);
        });
    }
}
