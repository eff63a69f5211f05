// Backend stand-in, sections A and B of the app's backend: login with device enrolment,
// registration, forgotten password, logout, user info, the interest and work-field catalogues
// and account deletion.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import static backend.Backend.ko;
import static backend.Backend.obj;
import static backend.Backend.ok;
import static backend.Backend.reply;

class AccountApi {
    static final String[] INTERESTS = {"Art_Painting", "Art_Photography", "Art_Sculpture", "Music_Jazz", "Music_Rock",
            "Sport_Cycling", "Sport_Football", "Sport_Running", "Travel_Cities", "Travel_Mountains", "Travel_Sea"};
    static final String[] WORK_FIELDS = {"Accounting/Finance", "Advertising", "Arts and Entertainment", "Business",
            "Education", "Health Care", "Insurance", "Human Resources", "Legal", "Music", "Marketing", "Photography",
            "Technology"};
    private static final int MIN_AGE = 13;

    static void register(final Backend b) {
        b.route("authtoken_get", r -> {
            Store.UserRow u = b.store.userByEmail(r.get("username"));
            if (u == null) {
                return ko(401, "Error in login parameter");
            }
            if (!u.password.equals(r.get("password"))) {
                return ko(401, "Wrong credentials");
            }
            if (!u.confirmed) {
                return ko(401, "User not authorized");
            }
            if (!u.devices.contains(r.get("deviceID"))) {
                return ko(404, "Device not enrolled");
            }
            return session(b, u, r.get("deviceID"), "Login OK");
        });

        b.route("enrolldevice", r -> {
            if (!r.params.containsKey("deviceID") || !r.params.containsKey("username") || !r.params.containsKey("password")) {
                return ko(410, "missing parameters");
            }
            Store.UserRow u = b.store.userByEmail(r.get("username"));
            if (u == null || !u.password.equals(r.get("password"))) {
                return ko(403, "Wrong credentials");
            }
            u.devices.add(r.get("deviceID"));
            return session(b, u, r.get("deviceID"), "Request OK");
        });

        b.route("user_registration", r -> {
            JsonObject f = fields(r.get("registration_fields"));
            String email = str(f, "email"), nickname = str(f, "nickname"), password = str(f, "password");
            Map<String, Object> errors = obj("email", "", "nickname", "", "password", "", "account_type", "",
                    "birthday", "", "gender", "");
            boolean bad = false;
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                errors.put("email", "email not valid");
                bad = true;
            } else if (b.store.userByEmail(email) != null) {
                errors.put("email", "email already used");
                bad = true;
            }
            if (!nickname.matches("[A-Za-z0-9]+")) {
                errors.put("nickname", "nickname must be contains only letters and numbers");
                bad = true;
            } else if (b.store.userByNickname(nickname) != null) {
                errors.put("nickname", "nickname already used");
                bad = true;
            }
            if (password.length() < 6) {
                errors.put("password", "password of minimum 6 characters");
                bad = true;
            } else if (f.has("pass_conf") && !password.equals(str(f, "pass_conf"))) {
                errors.put("password", "passwords do not match");
                bad = true;
            }
            String birthday = null;
            if (!str(f, "birthday").isEmpty()) {
                Calendar born = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                born.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(str(f, "birthday")));
                birthday = String.valueOf(born.getTimeInMillis() / 1000);
                born.add(Calendar.YEAR, MIN_AGE);
                if (born.getTimeInMillis() > System.currentTimeMillis()) {
                    errors.put("birthday", "too young");
                    bad = true;
                }
            }
            if (bad) {
                return reply(200, obj("Response", "Request KO", "message", "Validation failed", "errors", errors));
            }
            Store.UserRow u = new Store.UserRow();
            u.id = b.store.nextId();
            u.email = email.toLowerCase();
            u.nickname = nickname;
            u.password = password;
            u.gender = str(f, "gender").isEmpty() ? "M" : str(f, "gender");
            u.accountType = "1".equals(str(f, "account_type")) ? "Business" : "Personal";
            u.name = str(f, "name");
            u.surname = str(f, "surname");
            u.birthday = birthday;
            u.location = str(f, "location");
            u.country = str(f, "country");
            u.companyName = str(f, "company_name");
            u.vat = str(f, "vat");
            u.workFieldId = workFieldId(str(f, "professional_work_fld"));
            u.locale = r.get("locale");
            if (!str(f, "profile_photo").isEmpty()) {
                u.profilePhotoUrl = b.storeImage(r, ProfileApi.crop(str(f, "profile_photo"), str(f, "profile_photo_rsz")));
            }
            b.store.users.put(u.id, u);
            u.devices.add(r.get("deviceID"));
            return session(b, u, r.get("deviceID"), "Request OK");
        });

        b.route("forgot_psw", r -> {
            Store.UserRow u = b.store.userByEmail(r.get("email"));
            if (u == null) {
                return ko(404, "email not found");
            }
            u.password = Long.toString(b.store.nextId() * 7919L, 36);
            u.resetPasswords.add(u.password);
            System.out.println("backend: new password of " + u.email + ": " + u.password);
            return ok();
        });

        b.route("logout", r -> {
            b.store.sessions.remove(r.get("authtoken"));
            return reply(200, obj("Response", "Logout OK", "message", "Logout OK"));
        });

        b.route("delete_account", b.signedIn((r, u) -> {
            b.store.users.remove(u.id);
            for (Iterator<Store.Session> it = b.store.sessions.values().iterator(); it.hasNext(); ) {
                if (it.next().userId == u.id) {
                    it.remove();
                }
            }
            // What the user published goes too; the other participants keep their conversations.
            for (Store.Photo p : b.store.photos.values()) {
                p.deleted |= p.ownerId == u.id;
            }
            for (Store.Event e : b.store.events.values()) {
                e.deleted |= e.ownerId == u.id;
            }
            for (Store.Offer o : b.store.offers.values()) {
                o.deleted |= o.ownerId == u.id;
            }
            b.store.messages.removeIf(m -> m.senderId == u.id);
            b.store.follows.removeIf(f -> f.followerId == u.id || f.followedId == u.id);
            b.store.notifications.removeIf(n -> n.recipientId == u.id);
            return ok();
        }));

        b.route("get_user_info", b.signedIn((r, viewer) -> {
            Store.UserRow u = b.store.resolveUser(r.get("subjectKey"));
            if (u == null) {
                return ko(401, "user not found");
            }
            return reply(200, userInfo(b, r, u, viewer));
        }));

        b.route("get_available_interests", r -> {
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < INTERESTS.length; i++) {
                list.add(obj("interest_id", String.valueOf(i + 1), "content", INTERESTS[i]));
            }
            return reply(200, list);
        });

        b.route("get_available_professional_work_fields", r -> {
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < WORK_FIELDS.length; i++) {
                list.add(obj("id", String.valueOf(i + 1), "text", WORK_FIELDS[i]));
            }
            return reply(200, list);
        });
    }

    static Backend.Reply session(Backend b, Store.UserRow u, String deviceId, String message) {
        String token = b.newToken();
        b.store.sessions.put(token, new Store.Session(u.id, deviceId));
        return reply(200, obj("Response", "Request OK", "message", message,
                "data", obj("userID", String.valueOf(u.id), "authtoken", token)));
    }

    static Map<String, Object> userInfo(Backend b, Request r, Store.UserRow u, Store.UserRow viewer) {
        List<Object> interests = new ArrayList<Object>();
        for (String id : u.interestIds) {
            interests.add(obj("interest_id", id, "content", INTERESTS[Integer.parseInt(id) - 1]));
        }
        String displayName = (u.name + " " + u.surname).trim();
        java.util.Set<String> cities = new java.util.LinkedHashSet<String>();
        for (Store.Photo p : b.store.photos.values()) {
            if (p.ownerId == u.id && !p.deleted) {
                for (Object c : Items.cities(b, p)) {
                    cities.add((String) ((Map<?, ?>) c).get("city"));
                }
            }
        }
        return obj("user_id", String.valueOf(u.id), "nickname", u.nickname, "name", u.name, "surname", u.surname,
                "email", u.email, "gender", u.gender, "subject_user_gender", u.gender, "birthday", u.birthday,
                "location", u.location, "country", u.country, "account_type", u.accountType,
                "company_name", u.companyName, "vat", u.vat, "professional_work_fld", u.workFieldId,
                "status_msg", u.statusMsg, "profile_photo_url", u.profilePhotoUrl, "photo_profile_url", u.profilePhotoUrl,
                "flow_photo_url", u.flowPhotoUrl, "qr_details", "http://" + r.host + "/" + u.nickname,
                "follower_number", count(b, u.id, true), "following_number", count(b, u.id, false),
                "already_followed", b.store.follow(viewer.id, u.id) != null,
                "can_send_message", viewer.id != u.id, "is_public", "everyone".equals(u.privacy) || viewer.id == u.id,
                "miles", String.valueOf(Math.round(miles(b, u.id))), "cities", cities, "user_cities", cities,
                "user_interests", interests, "display_name", displayName.isEmpty() ? u.nickname : displayName);
    }

    static int count(Backend b, long userId, boolean followers) {
        int n = 0;
        for (Store.Follow f : b.store.follows) {
            if ((followers ? f.followedId : f.followerId) == userId) {
                n++;
            }
        }
        return n;
    }

    static double miles(Backend b, long userId) {
        double miles = 0;
        for (Store.Sighting s : b.store.sightings) {
            Store.Photo p = b.store.photos.get(s.photoId);
            if (p != null && p.ownerId == userId && !p.deleted) {
                miles += s.miles;
            }
        }
        return miles;
    }

    static String workFieldId(String text) {
        for (int i = 0; i < WORK_FIELDS.length; i++) {
            if (WORK_FIELDS[i].equalsIgnoreCase(text) || String.valueOf(i + 1).equals(text)) {
                return String.valueOf(i + 1);
            }
        }
        return "";
    }

    /** The one object of a JSON array sent in a form field; a trailing comma is refused. */
    static JsonObject fields(String json) throws java.io.IOException {
        String clean = json.replace("\r", "").replace("\n", "");
        JsonElement e = new Gson().getAdapter(JsonElement.class).fromJson(clean.isEmpty() ? "[{}]" : clean);
        if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            return a.size() > 0 ? a.get(0).getAsJsonObject() : new JsonObject();
        }
        return e.getAsJsonObject();
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }
}
