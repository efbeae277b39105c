// Stand-in for the backend's meeting service, the routes VoipApi calls (meetings: create, query,
// invite, join, leave, remove, end, refresh), and for a VPN gateway's login (vpn-gateway/login,
// against the domain's "vpn_accounts"). Each change of a meeting is told to its members by a VOIP
// post (operation CREATED, MEMBER_INVITED, MEMBER_JOINED, MEMBER_LEAVED, MEMBER_REJECTED, ENDED),
// sent by the meeting to every member, which the IM stand-in delivers; the meeting's engine is the domain setting "voip_sdk" (AGORA).
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

import static standin.backend.Backend.fail;
import static standin.backend.Backend.obj;
import static standin.backend.Backend.ok;
import static standin.backend.Store.str;

public class MeetingRoutes {

    private final Store store;
    /** meeting id -> the meeting, with its members and their state */
    public final Map<String, JsonObject> meetings = new LinkedHashMap<>();
    private int nextUid = 1000;

    MeetingRoutes(Store store) {
        this.store = store;
    }

    void register(WalletRoutes.Registrar auth, WalletRoutes.Registrar open) {
        auth.add("POST", "meetings", req -> {
            JsonObject body = req.json();
            String id = store.newId("meeting");
            JsonObject settings = store.domain.getAsJsonObject("settings");
            String sdk = settings.has("voip_sdk") ? settings.get("voip_sdk").getAsString() : "AGORA";
            JsonObject meeting = obj("id", id, "meeting", body.get("meeting"), "voip_type", str(body, "voip_type"),
                    "gateway", obj("id", id, "voip_type", str(body, "voip_type"), "sdk", sdk),
                    "create_time", System.currentTimeMillis(), "members", new JsonArray());
            for (JsonElement user : body.getAsJsonArray("members")) {
                addMember(meeting, user.getAsJsonObject());
            }
            JsonObject creator = member(meeting, req.user());
            if (null == creator) {
                throw fail(403, "the creator is no member");
            }
            meeting.add("creator", creator);
            synchronized (this) {
                meetings.put(id, meeting);
            }
            tell(meeting, "CREATED", creator, meeting.getAsJsonArray("members"));
            return ok(meeting);
        });
        auth.add("GET", "meetings/([^/]+)", req -> ok(meeting(req.g(1))));
        auth.add("POST", "meetings/([^/]+)/invite", req -> {
            JsonObject meeting = meeting(req.g(1));
            JsonArray invited = new JsonArray();
            JsonArray items = new JsonArray();
            for (JsonElement user : req.json().getAsJsonArray("members")) {
                if (null == member(meeting, str(user.getAsJsonObject(), "user_id"))) {
                    JsonObject member = addMember(meeting, user.getAsJsonObject());
                    invited.add(member);
                    items.add(obj("user", member));
                }
            }
            tell(meeting, "MEMBER_INVITED", requireMember(meeting, req.user()), invited);
            return ok(items);
        });
        auth.add("POST", "meetings/([^/]+)/join", req -> {
            JsonObject meeting = meeting(req.g(1));
            JsonObject member = requireMember(meeting, req.user());
            member.addProperty("status", "JOINED");
            member.addProperty("join_time", System.currentTimeMillis());
            tell(meeting, "MEMBER_JOINED", member, meeting.getAsJsonArray("members"));
            return ok(obj("token", req.g(1) + ":" + member.get("uid").getAsInt()));
        });
        auth.add("POST", "meetings/([^/]+)/leave", req -> {
            JsonObject meeting = meeting(req.g(1));
            JsonObject member = requireMember(meeting, req.user());
            boolean joined = "JOINED".equals(str(member, "status"));
            member.addProperty("status", joined ? "LEFT" : "REJECTED");
            member.addProperty("leave_time", System.currentTimeMillis());
            tell(meeting, joined ? "MEMBER_LEAVED" : "MEMBER_REJECTED", member, meeting.getAsJsonArray("members"));
            return ok();
        });
        auth.add("POST", "meetings/([^/]+)/remove", req -> {
            JsonObject meeting = meeting(req.g(1));
            requireMember(meeting, req.user());
            JsonObject member = requireMember(meeting, str(req.json().getAsJsonObject("member"), "user_id"));
            member.addProperty("status", "LEFT");
            member.addProperty("leave_time", System.currentTimeMillis());
            tell(meeting, "MEMBER_LEAVED", member, meeting.getAsJsonArray("members"));
            return ok();
        });
        auth.add("POST", "meetings/([^/]+)/end", req -> {
            JsonObject meeting = meeting(req.g(1));
            JsonObject member = requireMember(meeting, req.user());
            if (!meeting.has("end_time")) {
                meeting.addProperty("end_time", System.currentTimeMillis());
                member.addProperty("leave_time", System.currentTimeMillis());
                tell(meeting, "ENDED", member, meeting.getAsJsonArray("members"));
            }
            return ok();
        });
        auth.add("POST", "meetings/([^/]+)/refresh", req -> {
            requireMember(meeting(req.g(1)), req.user());
            return ok();
        });
        open.add("POST", "vpn-gateway/login", req -> {
            JsonObject body = req.json();
            JsonObject accounts = store.domain.has("vpn_accounts") ? store.domain.getAsJsonObject("vpn_accounts") : new JsonObject();
            String username = str(body, "username");
            if (null == username || !accounts.has(username) || !accounts.get(username).getAsString().equals(str(body, "password"))) {
                throw fail(401, "Invalid username or password");
            }
            return ok();
        });
    }

    private synchronized JsonObject meeting(String id) {
        JsonObject meeting = meetings.get(id);
        if (null == meeting) {
            throw fail(404, "no such meeting: " + id);
        }
        return meeting;
    }

    private synchronized JsonObject addMember(JsonObject meeting, JsonObject user) {
        String userId = str(user, "user_id");
        JsonObject known = store.publicUser(userId);
        String name = null != known ? str(known, "name") : str(user, "name");
        JsonObject member = obj("user_id", userId, "domain_id", str(user, "domain_id"), "show_name", name, "name", name,
                "avatar", str(user, "avatar"), "phone", null != known ? str(known, "phone") : null,
                "meeting_id", str(meeting, "id"), "uid", nextUid++, "status", "NOT_JOINED",
                "gateway", meeting.get("gateway"));
        meeting.getAsJsonArray("members").add(member);
        return member;
    }

    private static JsonObject member(JsonObject meeting, String userId) {
        for (JsonElement member : meeting.getAsJsonArray("members")) {
            if (str(member.getAsJsonObject(), "user_id").equals(userId)) {
                return member.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject requireMember(JsonObject meeting, String userId) {
        JsonObject member = member(meeting, userId);
        if (null == member) {
            throw fail(403, "not a member of " + str(meeting, "id"));
        }
        return member;
    }

    /** A VOIP post of the change to each member, the one who made it too; the meeting sends it. */
    private void tell(JsonObject meeting, String operation, JsonObject operator, JsonArray members) {
        for (JsonElement each : meeting.getAsJsonArray("members")) {
            String to = str(each.getAsJsonObject(), "user_id");
            store.post(obj("type", "VOIP", "from", str(meeting, "id"), "from_domain", str(operator, "domain_id"),
                    "to", to, "to_type", "USER", "to_domain", str(each.getAsJsonObject(), "domain_id"),
                    "operation", operation, "meeting_id", str(meeting, "id"), "meeting", meeting.get("meeting"),
                    "gateway", meeting.get("gateway"), "creator", meeting.get("creator"), "operator", operator.deepCopy(),
                    "members", members.deepCopy()));
        }
    }
}
