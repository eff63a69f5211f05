// Backend stand-in, the rest of section B: password change, profile updates (data, interests,
// photos with their crop, status), privacy and notification settings.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import static backend.AccountApi.str;
import static backend.Backend.ko;
import static backend.Backend.obj;
import static backend.Backend.ok;
import static backend.Backend.reply;

class ProfileApi {
    /** One object a setting, in the order the app reads them. */
    private static final String[] NOTIFICATION_SETTINGS = {"photo_moved", "photo_seen", "message_new", "friend_follow",
            "commented_mention", "updates_subscribed"};

    static void register(final Backend b) {
        b.route("set_new_psw", b.signedIn((r, u) -> {
            if (!u.password.equals(r.get("oldPsw"))) {
                return ko(401, "wrong old password");
            }
            if (r.get("newPsw").length() < 6) {
                return ko(400, "password of minimum 6 characters");
            }
            u.password = r.get("newPsw");
            return ok();
        }));

        b.route("update_user_info", b.signedIn((r, u) -> {
            JsonObject f = AccountApi.fields(r.get("updated_fields"));
            if (f.has("name")) u.name = str(f, "name");
            if (f.has("surname")) u.surname = str(f, "surname");
            if (f.has("gender")) u.gender = str(f, "gender");
            if (f.has("location")) u.location = str(f, "location");
            if (f.has("company_name")) u.companyName = str(f, "company_name");
            if (f.has("vat")) u.vat = str(f, "vat");
            if (f.has("professional_work_fld")) u.workFieldId = AccountApi.workFieldId(str(f, "professional_work_fld"));
            if (f.has("personal_status")) u.statusMsg = str(f, "personal_status");
            if ("business".equalsIgnoreCase(str(f, "new_type"))) u.accountType = "Business";
            if (f.has("birthday") && !str(f, "birthday").isEmpty()) {
                SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
                day.setTimeZone(TimeZone.getTimeZone("UTC"));
                u.birthday = String.valueOf(day.parse(str(f, "birthday")).getTime() / 1000);
            }
            if (f.has("interests")) {
                u.interestIds.clear();
                for (String id : str(f, "interests").split(",")) {
                    if (id.trim().matches("\\d+") && Integer.parseInt(id.trim()) <= AccountApi.INTERESTS.length) {
                        u.interestIds.add(id.trim());
                    }
                }
            }
            if (!str(f, "profile_photo").isEmpty()) {
                u.profilePhotoUrl = b.storeImage(r, crop(str(f, "profile_photo"), str(f, "profile_photo_rsz")));
            }
            if (!str(f, "flow_photo").isEmpty()) {
                u.flowPhotoUrl = b.storeImage(r, crop(str(f, "flow_photo"), str(f, "flow_photo_rsz")));
            }
            return ok();
        }));

        b.route("get_user_profile_privacy", b.signedIn((r, u) ->
                reply(200, obj("Response", "Request OK", "profile_privacy_option", u.privacy))));

        b.route("post_user_profile_privacy", b.signedIn((r, u) -> {
            String option = r.get("profilePrivacyOption");
            if (!option.equals("everyone") && !option.equals("owner")) {
                return ko(400, "unknown privacy option");
            }
            u.privacy = option;
            return ok();
        }));

        b.route("get_user_notifications_settings", b.signedIn((r, u) -> {
            List<Object> six = new ArrayList<Object>();
            for (String key : NOTIFICATION_SETTINGS) {
                six.add(obj(key, u.settings.get(key)));
            }
            return reply(200, six);
        }));

        b.route("post_user_notifications_settings", b.signedIn((r, u) -> {
            JsonElement setting = new JsonParser().parse(r.get("setting"));
            JsonArray items = setting.isJsonArray() ? setting.getAsJsonArray() : new JsonArray();
            for (JsonElement item : items) {
                for (Map.Entry<String, JsonElement> e : item.getAsJsonObject().entrySet()) {
                    if (u.settings.containsKey(e.getKey())) {
                        u.settings.put(e.getKey(), String.valueOf(Boolean.parseBoolean(e.getValue().getAsString())));
                    }
                }
            }
            return ok();
        }));
    }

    /** The Base64 JPEG cut to "left:top:width:height" (pixels of the sent image), as Base64 JPEG. */
    static String crop(String base64, String rect) throws Exception {
        String[] p = rect.split(":");
        if (p.length != 4) {
            return base64;
        }
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(base64.replaceAll("\\s", ""))));
        if (image == null) {
            return base64;
        }
        int x = Math.max(0, Math.round(Float.parseFloat(p[0])));
        int y = Math.max(0, Math.round(Float.parseFloat(p[1])));
        int w = Math.min(image.getWidth() - x, Math.round(Float.parseFloat(p[2])));
        int h = Math.min(image.getHeight() - y, Math.round(Float.parseFloat(p[3])));
        if (w <= 0 || h <= 0) {
            return base64;
        }
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        out.getGraphics().drawImage(image.getSubimage(x, y, w, h), 0, 0, null);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(out, "jpg", bytes);
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }
}
