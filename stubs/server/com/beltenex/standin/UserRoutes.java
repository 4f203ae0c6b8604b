/*
 * Answers the user-data requests that StandInServer.route passes on when no content or weather
 * route matched. handle picks a service by the lower-cased path and returns null for any other
 * path, which the server turns into a 404. The stateful services each keep their data in their own
 * in-memory map or set and lock that collection while reading or changing it; newId and
 * nextStatusId share one counter. Sync uploads store SyncObject entries that both the change
 * download and the PAPI app data read back; the app data maps each data group number to an app id
 * through APP_IDS. Several services answer bad input with a JSON body whose code is 0, while a
 * thrown IllegalArgumentException, such as one from parsing a malformed body, becomes a 400 from
 * the server.
 */
package com.beltenex.standin;

import com.beltenex.standin.StandInServer.Request;
import com.beltenex.standin.StandInServer.Response;

import java.io.IOException;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Part of the local stand-in server (see StandInServer): the user-data services. Everything
 * posted is kept in memory for the life of the server. Drug look-up (prefix search over
 * data/drugs.csv), newsletter sign-up, push registration, PapiX objects, sync changes (SSS),
 * PAPI app data (built from the stored sync objects) and personas.
 */
final class UserRoutes {

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}");
    private static final String[] APP_IDS = {"", "allergy_intake", "allergy_tracker", "allergy_pref", "",
            "user_symptoms", "med_cabinet", "sym_tracker", "drug_tracker", "custom_sym"};

    private final List<String[]> drugs;
    private final Set<String> newsletter = new HashSet<>();
    private final Map<String, Map<String, Object>> pushRegistrations = new LinkedHashMap<>();
    /** userid -> object id -> object. */
    private final Map<String, Map<String, Map<String, Object>>> papix = new HashMap<>();
    /** object id -> latest state of a sync object. */
    private final Map<String, SyncObject> sync = new LinkedHashMap<>();
    /** account (from the cookie) -> persona id -> persona fields. */
    private final Map<String, Map<String, Map<String, Object>>> personas = new HashMap<>();
    private long nextId = 1;

    /** One object of the sync service, as last changed. */
    static final class SyncObject {
        String objectId, clientId, owner, persona, eventId;
        int dataGroup;
        long operationDate;
        boolean deleted;
        Map<String, Object> value;
    }

    UserRoutes(Path dataDir) throws IOException {
        drugs = StandInServer.csv(dataDir.resolve("drugs.csv"));
    }

    /** A new 24 hex digit id: seconds since the epoch, then a counter. */
    private synchronized String newId(String prefix) {
        return prefix + String.format("%08x%016x", System.currentTimeMillis() / 1000, nextId++);
    }

    /** Returns null when the path is none of these services. */
    Response handle(Request r) {
        String p = r.lowerPath;
        if (p.endsWith("/lookupservice.ashx")) {
            return drugLookup(r);
        }
        if (p.endsWith("/jsonp/subscribe")) {
            return newsletter(r);
        }
        if (p.contains("/papi.svc/data/anons") || p.contains("/papi.svc/update/anons")) {
            return papix(r, p.contains("/update/"));
        }
        if (p.contains("/push2.svc/source/") || p.contains("/pushapi.svc/source")) {
            return push(r);
        }
        if (p.endsWith("/syncapi.svc/uploadchanges")) {
            return syncUpload(r);
        }
        if (p.contains("/syncapi.svc/downloadchanges/")) {
            return syncDownload(r);
        }
        if (p.endsWith("/papi/feed/appdatacoll")) {
            return papiAppData(r);
        }
        if (p.endsWith("/json2/personas")) {
            return personasGet(r);
        }
        if (p.endsWith("/json2/adddep") || p.endsWith("/json2/updatedep")) {
            return personasPost(r, p.endsWith("/updatedep"));
        }
        if (p.endsWith("/statuses/update.json")) {
            return statusUpdate(r);
        }
        return null;
    }

    // ---- status post of the share-to-Twitter screen ----

    private Response statusUpdate(Request r) {
        Map<String, String> form = new HashMap<>();
        try {
            StandInServer.parseQuery(r.body, form);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
        String status = form.getOrDefault("status", "");
        if (status.isEmpty()) {
            throw new IllegalArgumentException("status is required");
        }
        return Response.json(200, Json.obj("id", nextStatusId(), "text", status,
                "user", Json.obj("id", 1, "screen_name", "standin")));
    }

    private synchronized long nextStatusId() {
        return nextId++;
    }

    // ---- drug look-up ----

    private Response drugLookup(Request r) {
        String q = r.q("q").trim().toLowerCase(Locale.US);
        int max = r.q("sz").isEmpty() ? 50 : Integer.parseInt(r.q("sz"));
        List<Object> refs = new ArrayList<>();
        for (String[] d : drugs) {
            if (q.isEmpty() || refs.size() >= max) {
                break;
            }
            String name = d[1].toLowerCase(Locale.US);
            if (name.startsWith(q) || name.contains(" " + q)) {
                refs.add(Json.obj("id", d[0], "text", d[1]));
            }
        }
        List<Object> types = new ArrayList<>();
        if (!refs.isEmpty()) {
            types.add(Json.obj("type", "drug", "references", refs));
        }
        return Response.json(200, Json.obj("types", types));
    }

    // ---- newsletter ----

    private Response newsletter(Request r) {
        String email = r.q("email").trim().toLowerCase(Locale.US);
        int code;
        if (!EMAIL.matcher(email).matches() || !"1".equals(r.q("privacy_policy_accept"))) {
            code = 0;
        } else {
            synchronized (newsletter) {
                code = newsletter.add(email + "|" + r.q("nls")) ? 3 : 1;
            }
        }
        String body = Json.write(Json.obj("d", Json.obj("code", code, "email", email)));
        String callback = r.q("callback");
        return Response.text(200, "application/json; charset=utf-8", callback.isEmpty() ? body : callback + "(" + body + ");");
    }

    // ---- push registration ----

    private Response push(Request r) {
        String user = r.q("userid");
        Map<String, Object> body;
        try {
            body = Json.parseObject(r.body);
        } catch (IllegalArgumentException e) {
            return Response.json(200, Json.obj("code", 0, "data", "body is not a JSON object"));
        }
        Object device = body.get("deviceId");
        if (user.isEmpty() || device == null || String.valueOf(device).isEmpty()) {
            return Response.json(200, Json.obj("code", 0, "data", "userid and deviceId are required"));
        }
        // One registration per user and schedule (platform).
        String schedule = r.lowerPath.substring(r.lowerPath.lastIndexOf('/') + 1);
        String key = user + "|" + schedule;
        synchronized (pushRegistrations) {
            boolean known = pushRegistrations.containsKey(key);
            body.put("registeredAt", System.currentTimeMillis());
            pushRegistrations.put(key, body);
            return Response.json(200, Json.obj("code", 1, "data", known ? "updated" : "registered"));
        }
    }

    // ---- PapiX ----

    @SuppressWarnings("unchecked")
    private Response papix(Request r, boolean update) {
        String user = r.q("userid");
        if (user.isEmpty() || "null".equals(user)) {
            return Response.json(200, Json.obj("code", 0, "data", "userid is required"));
        }
        if (r.header("enc_data").isEmpty() || r.header("timestamp").isEmpty() || r.header("client_id").isEmpty()) {
            return Response.json(401, Json.obj("code", 0, "data", "signature headers are required"));
        }
        Object parsed = Json.parse(r.body);
        synchronized (papix) {
            Map<String, Map<String, Object>> objects = papix.computeIfAbsent(user, k -> new LinkedHashMap<>());
            if (!update) {
                if (!(parsed instanceof Map)) {
                    return Response.json(200, Json.obj("code", 0, "data", "an object is required"));
                }
                String id = newId("");
                Map<String, Object> o = (Map<String, Object>) parsed;
                o.put("_id", id);
                objects.put(id, o);
                return Response.json(200, Json.obj("code", 1, "data", id));
            }
            List<Object> list = parsed instanceof List ? (List<Object>) parsed : List.of(parsed);
            String lastId = null;
            for (Object item : list) {
                Map<String, Object> o = item instanceof Map ? (Map<String, Object>) item : null;
                String id = o == null ? null : String.valueOf(o.get("_id"));
                if (id == null || !objects.containsKey(id)) {
                    return Response.json(200, Json.obj("code", 0, "data", "unknown _id " + id));
                }
                objects.put(id, o);
                lastId = id;
            }
            return Response.json(200, Json.obj("code", 1, "data", lastId));
        }
    }

    // ---- sync service (SSS) ----

    @SuppressWarnings("unchecked")
    private Response syncUpload(Request r) {
        Map<String, Object> msg = Json.parseObject(r.body);
        String owner = str(msg.get("OwnerId"));
        String persona = str(msg.get("TargetPersonId"));
        Object listObj = msg.get("DataList");
        if (listObj instanceof String) {
            listObj = Json.parse((String) listObj);
        }
        List<Object> list = listObj instanceof List ? (List<Object>) listObj : new ArrayList<>();
        List<Object> invalid = new ArrayList<>();
        List<Object> unauthorized = new ArrayList<>();
        List<Object> stored = new ArrayList<>();
        synchronized (sync) {
            for (Object item : list) {
                Map<String, Object> e = item instanceof Map ? (Map<String, Object>) item : new HashMap<>();
                String eventId = str(e.get("EventId"));
                if (owner.isEmpty() || persona.isEmpty()) {
                    unauthorized.add(eventId);
                    continue;
                }
                int group;
                int op;
                try {
                    group = Integer.parseInt(str(e.get("DataGroupId")));
                    op = Integer.parseInt(str(e.get("OperationType")));
                } catch (NumberFormatException nfe) {
                    invalid.add(eventId);
                    continue;
                }
                String objectId = str(e.get("ObjectId"));
                SyncObject o;
                if (op == 1 || objectId.isEmpty()) {
                    o = new SyncObject();
                    o.objectId = newId("obj-");
                } else {
                    o = sync.get(objectId);
                    if (o == null || !o.owner.equals(owner)) {
                        invalid.add(eventId);
                        continue;
                    }
                }
                o.owner = owner;
                o.persona = persona;
                o.clientId = str(e.get("ClientId"));
                o.eventId = eventId;
                o.dataGroup = group;
                o.operationDate = System.currentTimeMillis();
                o.deleted = op == 3;
                Object value = e.get("Value");
                if (value instanceof String && !((String) value).isEmpty()) {
                    value = Json.parse((String) value);
                }
                if (value instanceof Map) {
                    o.value = (Map<String, Object>) value;
                } else if (o.value == null) {
                    o.value = new LinkedHashMap<>();
                }
                sync.put(o.objectId, o);
                stored.add(Json.obj("EventId", eventId, "ObjectId", o.objectId, "ClientId", o.clientId));
            }
        }
        Map<String, Object> reply = Json.obj("code", invalid.isEmpty() && unauthorized.isEmpty() ? 1 : 0,
                "data", unauthorized.isEmpty() ? "" : "Unauthenticated Request", "Results", stored);
        if (!invalid.isEmpty()) {
            reply.put("InvalidEventIds", invalid);
        }
        if (!unauthorized.isEmpty()) {
            reply.put("UnAuthorizedEventIds", unauthorized);
        }
        return Response.json(invalid.isEmpty() && unauthorized.isEmpty() ? 200 : 400, reply);
    }

    private Response syncDownload(Request r) {
        // .../downloadChanges/{account}/{persona}/{source}/mobile/{fromSeconds}/{toSeconds}
        String rest = r.path.substring(r.lowerPath.indexOf("/downloadchanges/") + "/downloadchanges/".length());
        String[] s = rest.replaceAll("^/+", "").split("/");
        if (s.length < 6) {
            throw new IllegalArgumentException("expected account/persona/source/mobile/from/to");
        }
        String account = s[0];
        String persona = s[1];
        // The window is in whole seconds: a change at 12.4 s belongs to second 12.
        long from = Long.parseLong(s[4]);
        long to = Long.parseLong(s[5]);
        if (account.isEmpty() || "null".equals(account)) {
            return Response.json(401, Json.obj("code", 0, "data", "Unauthenticated Request"));
        }
        List<Object> changes = new ArrayList<>();
        synchronized (sync) {
            for (SyncObject o : sync.values()) {
                if (o.owner.equals(account) && o.persona.equals(persona) && o.operationDate / 1000 > from && o.operationDate / 1000 <= to) {
                    changes.add(Json.obj("DataGroupId", String.valueOf(o.dataGroup), "ClientId", o.clientId,
                            "ObjectId", o.objectId, "OperationDate", msDate(o.operationDate), "IsDeleted", o.deleted));
                }
            }
        }
        return Response.json(200, Json.obj("ChangeSet", changes));
    }

    /** Microsoft JSON date with a zero offset, e.g. "/Date(1700000000000-0000)/". */
    private static String msDate(long millis) {
        return "/Date(" + millis + "-0000)/";
    }

    // ---- PAPI app data: the stored sync objects asked for by id ----

    private Response papiAppData(Request r) {
        Map<String, String> form = new HashMap<>();
        try {
            StandInServer.parseQuery(r.body, form);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
        List<Object> appData = new ArrayList<>();
        String ids = form.getOrDefault("ids", "");
        synchronized (sync) {
            for (String id : ids.split(",")) {
                SyncObject o = sync.get(id.trim());
                if (o == null || o.deleted || o.dataGroup >= APP_IDS.length || APP_IDS[o.dataGroup].isEmpty()) {
                    continue;
                }
                String updated = msDate(o.operationDate);
                String entry = msDate(entryDateMillis(o));
                List<Object> items = new ArrayList<>();
                for (Map.Entry<String, Object> v : o.value.entrySet()) {
                    items.add(Json.obj("Name", v.getKey(), "Value", str(v.getValue()), "TargetObjectID", o.persona,
                            "InstanceID", o.objectId, "UpdatedDate", updated, "EntryDate", entry));
                }
                appData.add(Json.obj("AppID", APP_IDS[o.dataGroup], "UserDataCollection", items));
            }
        }
        return Response.json(200, Json.obj("Data", Json.obj("AppData", appData)));
    }

    /** The object's own entry date (entrydate or entry_date, yyyy-MM-dd or yyyyMMdd), else its change time. */
    private static long entryDateMillis(SyncObject o) {
        for (String k : new String[] {"entrydate", "entry_date"}) {
            if (o.value.get(k) != null) {
                LocalDate d = WeatherRoutes.parseDate(str(o.value.get(k)));
                if (d != null) {
                    return d.atTime(12, 0).toInstant(ZoneOffset.UTC).toEpochMilli();
                }
            }
        }
        return o.operationDate;
    }

    // ---- personas ----

    /** The account a request belongs to: its cookie, or one shared account when it has none. */
    private static String account(Request r) {
        String cookie = r.header("Cookie").trim();
        return cookie.isEmpty() ? "anonymous" : "u" + Integer.toHexString(cookie.hashCode());
    }

    private Map<String, Map<String, Object>> personasOf(String account) {
        return personas.computeIfAbsent(account, a -> {
            Map<String, Map<String, Object>> m = new LinkedHashMap<>();
            String id = a + "-p1";
            m.put(id, Json.obj("personIdField", id, "relationshipField", 12, "firstNameField", "Me",
                    "lastNameField", "", "emailAddressField", "", "genderField", 0, "photoField", "",
                    "addressField", Json.obj("zipField", ""), "yOBField", "1985", "mOBField", "03", "dOBField", "07"));
            return m;
        });
    }

    private Response personasGet(Request r) {
        String account = account(r);
        synchronized (personas) {
            return Response.json(200, Json.obj("code", 1, "data", Json.obj("userId", account, "screenName", account,
                    "persons", new ArrayList<Object>(personasOf(account).values()))));
        }
    }

    @SuppressWarnings("unchecked")
    private Response personasPost(Request r, boolean update) {
        String account = account(r);
        Object parsed = Json.parse(r.body);
        List<Object> list = parsed instanceof List ? (List<Object>) parsed : List.of(parsed);
        List<Object> ids = new ArrayList<>();
        synchronized (personas) {
            Map<String, Map<String, Object>> mine = personasOf(account);
            for (Object item : list) {
                if (!(item instanceof Map)) {
                    throw new IllegalArgumentException("each persona must be an object");
                }
                Map<String, Object> in = (Map<String, Object>) item;
                Map<String, Object> fields;
                String id;
                if (update) {
                    id = str(in.get("personIdField"));
                    if (!mine.containsKey(id)) {
                        return Response.json(200, Json.obj("code", 0, "data", "unknown persona " + id));
                    }
                    Object data = in.get("personDataField");
                    fields = data instanceof Map ? (Map<String, Object>) data : new LinkedHashMap<>();
                    fields = new LinkedHashMap<>(fields);
                    fields.put("personIdField", id);
                } else {
                    id = account + "-p" + (mine.size() + 1);
                    fields = new LinkedHashMap<>(in);
                    fields.put("personIdField", id);
                }
                // The add and update requests send the address as text; it is kept as an object with a zip.
                if (!(fields.get("addressField") instanceof Map)) {
                    fields.put("addressField", Json.obj("zipField", str(fields.get("addressField"))));
                }
                Map<String, Object> merged = new LinkedHashMap<>(mine.getOrDefault(id, new LinkedHashMap<>()));
                merged.putAll(fields);
                mine.put(id, merged);
                ids.add(id);
            }
        }
        return Response.json(200, Json.obj("code", 1, "data", ids));
    }

    private static String str(Object o) {
        return o == null ? "" : String.valueOf(o);
    }
}
