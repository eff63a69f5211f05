// Backend stand-in, section G: events (lists, detail, categories, creation, deletion, RSVP and
// album).
package backend;

import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static backend.AccountApi.str;
import static backend.Backend.ko;
import static backend.Backend.obj;
import static backend.Backend.ok;
import static backend.Backend.reply;

class EventApi {
    static final String[] CATEGORIES = {"Art", "Music", "Live Music", "Sport", "Food", "Party", "Travel", "Photography",
            "Business", "Other"};
    private static final int LIST_CAP = 100;

    static void register(final Backend b) {
        Backend.Handler lists = b.signedIn((r, v) -> {
            final long now = System.currentTimeMillis() / 1000;
            final String which = r.path.substring(r.path.lastIndexOf('/') + 1);
            List<Store.Event> found = new ArrayList<Store.Event>();
            for (Store.Event e : b.store.events.values()) {
                if (e.deleted || !Items.visible(b, e.ownerId, v)) {
                    continue;
                }
                Integer rsvp = b.store.rsvpsOf(e.id).get(v.id);
                if (which.equals("get_my_events") ? e.ownerId == v.id || (rsvp != null && rsvp > 0)
                        : which.equals("get_past_events") ? e.end < now : e.end >= now) {
                    found.add(e);
                }
            }
            Collections.sort(found, new Comparator<Store.Event>() {
                @Override
                public int compare(Store.Event x, Store.Event y) {
                    return which.equals("get_events") ? Long.compare(x.start, y.start)
                            : which.equals("get_past_events") ? Long.compare(y.start, x.start) : Long.compare(y.id, x.id);
                }
            });
            List<Object> rows = new ArrayList<Object>();
            for (Store.Event e : found.subList(0, Math.min(LIST_CAP, found.size()))) {
                rows.add(obj("event", obj("event_id", String.valueOf(e.id), "title", e.title, "description", e.description,
                        "photo_url", e.url, "image_orientation", e.orientation, "starttime", String.valueOf(e.start),
                        "view_count", e.views, "member_count", String.valueOf(yes(b, e)), "qr_details", Items.host(r) + "event/" + e.id),
                        "owner", Items.owner(b, r, b.store.users.get(e.ownerId), v)));
            }
            return reply(200, rows);
        });
        b.route("get_events", lists);
        b.route("get_past_events", lists);
        b.route("get_my_events", lists);

        b.route("get_event_info", b.signedIn((r, v) -> {
            Store.Event e = b.store.events.get(FlowApi.id(r.get("eventID")));
            if (e == null || e.deleted) {
                return ko(404, "not found");
            }
            if (e.ownerId != v.id) {
                e.views++;
            }
            return reply(200, event(b, r, e, v));
        }));

        b.route("get_event_category_id", r -> {
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < CATEGORIES.length; i++) {
                list.add(obj("category_id", i + 1, "title", CATEGORIES[i]));
            }
            return reply(200, list);
        });

        b.route("post_event", b.signedIn((r, v) -> {
            JsonObject f = AccountApi.fields(r.get("eventParameters"));
            Store.Event e = new Store.Event();
            e.id = b.store.nextId();
            e.ownerId = v.id;
            e.title = str(f, "title");
            e.hashtag = str(f, "hashtag").replace("#", "");
            e.description = str(f, "description");
            SimpleDateFormat at = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            e.start = at.parse(str(f, "starttime")).getTime() / 1000;
            e.end = at.parse(str(f, "endtime")).getTime() / 1000;
            e.categoryId = FlowApi.num(str(f, "category_id"), 0);
            if (e.title.isEmpty() || e.end < e.start || e.categoryId < 1 || e.categoryId > CATEGORIES.length) {
                return ko(400, "event parameters not valid");
            }
            place(e, str(f, "location"));
            if (!image(b, r, f, e)) {
                return ko(400, "no image");
            }
            e.createdAt = System.currentTimeMillis() / 1000;
            b.store.events.put(e.id, e);
            b.store.actions.add(new Store.Action(b.store.nextId(), "event_create", v.id, e.id, e.createdAt));
            return reply(200, obj("Response", "Request OK", "event_id", String.valueOf(e.id)));
        }));

        b.route("delete_event", b.signedIn((r, v) -> {
            Store.Event e = b.store.events.get(FlowApi.id(r.get("eventID")));
            if (e == null || e.deleted) {
                return ko(404, "not found");
            }
            if (e.ownerId != v.id) {
                return ko(403, "not owner");
            }
            e.deleted = true;
            return ok();
        }));

        b.route("event_response", b.signedIn((r, v) -> {
            Store.Event e = b.store.events.get(FlowApi.id(r.get("eventID")));
            int option = FlowApi.num(r.get("option"), -1);
            if (e == null || e.deleted) {
                return ko(404, "not found");
            }
            if (option < 0 || option > 2) {
                return ko(400, "option not valid");
            }
            b.store.rsvpsOf(e.id).put(v.id, option);
            return ok();
        }));

        b.route("get_event_album", b.signedIn((r, v) -> {
            Store.Event e = b.store.events.get(FlowApi.id(r.get("eventID")));
            if (e == null || e.deleted) {
                return ko(404, "not found");
            }
            List<Store.Photo> album = album(b, e);
            int skip = Math.min(FlowApi.num(r.get("offset"), 0), album.size());
            int take = FlowApi.num(r.get("limit"), 32);
            if (album.isEmpty() && skip == 0) {
                return ko(404, "no photos");
            }
            List<Object> rows = new ArrayList<Object>();
            for (Store.Photo p : album.subList(skip, Math.min(album.size(), skip + take))) {
                Map<String, Object> photo = Items.photo(b, r, p, v);
                rows.add(obj("photo_id", String.valueOf(p.id), "photo_url_full", p.url, "photo_url_thumb", p.url,
                        "image_orientation", p.orientation(), "photo_description", p.description, "upload_date", p.createdAt,
                        "photo_miles", Math.round(Double.parseDouble((String) photo.get("photo_miles"))),
                        "photo_cools_counter", b.store.coolers(p.id).size(), "is_user_cooler", b.store.coolers(p.id).contains(v.id),
                        "comment_counter", b.store.commentsOf(p.id).size(),
                        "user_owner", Items.owner(b, r, b.store.users.get(p.ownerId), v)));
            }
            return reply(200, rows);
        }));
    }

    /** Newest first. */
    static List<Store.Photo> album(Backend b, Store.Event e) {
        List<Store.Photo> album = new ArrayList<Store.Photo>();
        for (Store.Photo p : b.store.photos.values()) {
            if (!p.deleted && p.eventIds.contains(e.id)) {
                album.add(0, p);
            }
        }
        return album;
    }

    static int yes(Backend b, Store.Event e) {
        int n = 0;
        for (int option : b.store.rsvpsOf(e.id).values()) {
            if (option == 2) {
                n++;
            }
        }
        return n;
    }

    static Map<String, Object> event(Backend b, Request r, Store.Event e, Store.UserRow v) {
        Integer mine = b.store.rsvpsOf(e.id).get(v.id);
        return obj("event_id", String.valueOf(e.id), "title", e.title, "description", e.description, "hashtag", e.hashtag,
                "category", CATEGORIES[e.categoryId - 1], "starttime", String.valueOf(e.start), "endtime", String.valueOf(e.end),
                "location", e.location, "latitude", e.lat == null ? "" : String.valueOf(e.lat),
                "longitude", e.lon == null ? "" : String.valueOf(e.lon), "photo_url", e.url, "image_orientation", e.orientation,
                "participants_number", String.valueOf(yes(b, e)), "views", e.views, "event_cools", b.store.coolers(e.id).size(),
                "user_cool", b.store.coolers(e.id).contains(v.id) ? 1 : 0, "comment_counter", b.store.commentsOf(e.id).size(),
                "album_photo_counter", album(b, e).size(), "userlogged_rsvp", mine == null ? null : String.valueOf(mine),
                "exist_friendship_channel", false, "qr_details", Items.host(r) + "event/" + e.id,
                "owner", Items.owner(b, r, b.store.users.get(e.ownerId), v));
    }

    static void place(Store.Item item, String location) {
        item.location = location;
        double[] at = Geo.place(location);
        if (at != null) {
            item.lat = at[0];
            item.lon = at[1];
        }
    }

    /** The image of a new event or offer: one of the user's photos, or the sent JPEG cut to its crop. */
    static boolean image(Backend b, Request r, JsonObject f, Store.Item item) throws Exception {
        if (!str(f, "photo_id").isEmpty()) {
            Store.Photo p = b.store.photos.get(FlowApi.id(str(f, "photo_id")));
            if (p == null || p.deleted) {
                return false;
            }
            item.url = p.url;
            item.orientation = p.orientation();
            return true;
        }
        if (str(f, "photo_base64").isEmpty()) {
            return false;
        }
        String jpeg = ProfileApi.crop(str(f, "photo_base64"), str(f, "crop_coord"));
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(jpeg.replaceAll("\\s", ""))));
        if (image == null) {
            return false;
        }
        item.url = b.storeImage(r, jpeg);
        item.orientation = image.getHeight() > image.getWidth() ? "vertical" : "horizontal";
        return true;
    }
}
