// Backend stand-in: the JSON shapes of items and people, computed from the stored data for the
// user who asks.
package backend;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static backend.Backend.obj;

class Items {

    /** What any object id stands for. */
    static class Item {
        final String kind;
        final long ownerId;
        final String label;

        Item(String kind, long ownerId, String label) {
            this.kind = kind;
            this.ownerId = ownerId;
            this.label = label;
        }
    }

    static Item find(Backend b, long id) {
        Store.Photo p = b.store.photos.get(id);
        if (p != null && !p.deleted) {
            return new Item("album_photo", p.ownerId, "PHOTO");
        }
        Store.Event e = b.store.events.get(id);
        if (e != null && !e.deleted) {
            return new Item("event", e.ownerId, "EVENT");
        }
        Store.Offer o = b.store.offers.get(id);
        if (o != null && !o.deleted) {
            return new Item("classified", o.ownerId, "OFFER");
        }
        return null;
    }

    static boolean visible(Backend b, long ownerId, Store.UserRow viewer) {
        Store.UserRow owner = b.store.users.get(ownerId);
        return owner != null && (owner.id == viewer.id || "everyone".equals(owner.privacy));
    }

    static String host(Request r) {
        return "http://" + r.host + "/";
    }

    static Map<String, Object> poster(Backend b, Request r, Store.UserRow u) {
        if (u == null) {
            return obj("user_id", "0", "nickname", "user_deleted", "username", "user_deleted", "display_name", "",
                    "displayname", "", "photo_profile_url", "", "photoProfilePath", "", "user_type", "Personal", "type", "Personal",
                    "gender", "", "user_gender", "", "status", "", "qr_details", "");
        }
        String name = (u.name + " " + u.surname).trim();
        return obj("user_id", String.valueOf(u.id), "nickname", u.nickname, "username", u.nickname,
                "display_name", name, "displayname", name, "photo_profile_url", u.profilePhotoUrl,
                "photoProfilePath", u.profilePhotoUrl, "user_type", u.accountType, "type", u.accountType,
                "gender", u.gender, "user_gender", u.gender, "status", u.statusMsg, "qr_details", host(r) + u.nickname);
    }

    static Map<String, Object> owner(Backend b, Request r, Store.UserRow u, Store.UserRow viewer) {
        Map<String, Object> o = poster(b, r, u);
        o.put("subject_user_gender", o.get("gender"));
        o.put("already_followed", String.valueOf(u != null && b.store.follow(viewer.id, u.id) != null));
        o.put("ranking", 0);
        o.put("positions_ranking", 0);
        return o;
    }

    static List<Object> cities(Backend b, Store.Photo p) {
        Set<String> names = new LinkedHashSet<String>();
        if (!p.city.isEmpty()) {
            names.add(p.city);
        }
        for (Store.Sighting s : b.store.sightingsOf(p.id)) {
            if (!s.city.isEmpty()) {
                names.add(s.city);
            }
        }
        List<Object> list = new ArrayList<Object>();
        for (String n : names) {
            list.add(obj("city", n));
        }
        return list;
    }

    static Map<String, Object> photo(Backend b, Request r, Store.Photo p, Store.UserRow viewer) {
        List<Store.Sighting> seen = b.store.sightingsOf(p.id);
        Set<Long> viewers = new LinkedHashSet<Long>();
        Set<Long> movers = new LinkedHashSet<Long>();
        Set<String> pins = new LinkedHashSet<String>();
        double miles = 0;
        List<Object> see = new ArrayList<Object>();
        if (p.lat != null) {
            pins.add(p.lat + "," + p.lon);
        }
        for (Store.Sighting s : seen) {
            viewers.add(s.userId);
            if (s.moved) {
                movers.add(s.userId);
            }
            pins.add(s.lat + "," + s.lon);
            miles += s.miles;
            see.add(obj("city", s.city, "lat", String.valueOf(s.lat), "lon", String.valueOf(s.lon), "user_id", String.valueOf(s.userId)));
        }
        int cools = b.store.coolers(p.id).size();
        return obj("photo_id", String.valueOf(p.id), "photo_description", p.description, "photo_url", p.url,
                "photo_url_thumb", p.url, "image_orientation", p.orientation(), "photo_upload_date", p.createdAt,
                "upload_date", String.valueOf(p.createdAt), "upload_city", p.city,
                "upload_lat", p.lat == null ? "" : String.valueOf(p.lat), "upload_lon", p.lon == null ? "" : String.valueOf(p.lon),
                "photo_miles", String.valueOf(Math.round(miles * 10) / 10.0), "cool_counter", cools, "photo_cools_number", cools,
                "user_cool", b.store.coolers(p.id).contains(viewer.id) ? 1 : 0, "comment_counter", b.store.commentsOf(p.id).size(),
                "photo_see_counter", viewers.size(), "photo_movers_counter", String.valueOf(movers.size()), "pin_counter", pins.size(),
                "qr_details", host(r) + "user/photodetail/view?p=" + p.id, "photo_tags", p.tags, "photo_see", see);
    }

    /** One flow item, or null when the object is gone or hidden from the viewer. */
    static Map<String, Object> flowItem(Backend b, Request r, Store.Action a, Store.UserRow viewer) {
        Store.UserRow subject = b.store.users.get(a.subjectId);
        Item item = find(b, a.objectId);
        if (subject == null || item == null || !visible(b, item.ownerId, viewer)) {
            return null;
        }
        List<Store.Comment> all = b.store.commentsOf(a.objectId);
        List<Object> lastTwo = new ArrayList<Object>();
        for (Store.Comment c : all.subList(Math.max(0, all.size() - 2), all.size())) {
            Store.UserRow poster = b.store.users.get(c.userId);
            lastTwo.add(obj("comment_id", String.valueOf(c.id), "poster_username", poster == null ? "user_deleted" : poster.nickname,
                    "user_type", poster == null ? "Personal" : poster.accountType,
                    "poster_photoprofilepath", poster == null ? "" : poster.profilePhotoUrl, "body", c.body));
        }
        Map<String, Object> m = obj("action_id", String.valueOf(a.id), "type", a.type, "subject_type", "user",
                "subject_id", String.valueOf(subject.id), "subject_username", subject.nickname,
                "subject_display_name", (subject.name + " " + subject.surname).trim(),
                "subject_photo_profile_url", subject.profilePhotoUrl, "subject_user_gender", subject.gender,
                "subject_user_type", subject.accountType, "subject_qr_details", host(r) + subject.nickname,
                "object_type", item.kind, "object_id", String.valueOf(a.objectId),
                "object_cools", String.valueOf(b.store.coolers(a.objectId).size()),
                "user_cool", b.store.coolers(a.objectId).contains(viewer.id) ? "1" : "0",
                "comment_counter", String.valueOf(all.size()), "comments", lastTwo,
                "views", "0", "attended_users", "0", "accepting_users", "0");
        if (item.kind.equals("album_photo")) {
            Map<String, Object> p = photo(b, r, b.store.photos.get(a.objectId), viewer);
            m.put("object_title", p.get("photo_description"));
            m.put("photo_url", p.get("photo_url"));
            m.put("originalphoto_url", p.get("photo_url"));
            m.put("image_orientation", p.get("image_orientation"));
            m.put("upload_date", p.get("upload_date"));
            m.put("upload_city", p.get("upload_city"));
            m.put("map_upload_img_url", host(r) + "img/map/" + a.objectId + ".png");
            m.put("qr_details", p.get("qr_details"));
            m.put("photo_see_counter", String.valueOf(p.get("photo_see_counter")));
            m.put("photo_movers_counter", p.get("photo_movers_counter"));
            m.put("pin_counter", String.valueOf(p.get("pin_counter")));
            m.put("photo_miles", p.get("photo_miles"));
            m.put("photo_cities", cities(b, b.store.photos.get(a.objectId)));
            m.put("photo_tags", p.get("photo_tags"));
        } else {
            Store.Item thing = item.kind.equals("event") ? b.store.events.get(a.objectId) : b.store.offers.get(a.objectId);
            m.put("object_title", thing.title);
            m.put("photo_url", thing.url);
            m.put("originalphoto_url", thing.url);
            m.put("image_orientation", thing.orientation);
            m.put("upload_date", String.valueOf(thing.createdAt));
            m.put("upload_city", thing.lat == null ? "" : Geo.cityOf(thing.lat, thing.lon));
            m.put("map_upload_img_url", host(r) + "img/map/" + a.objectId + ".png");
            m.put("qr_details", host(r) + (item.kind.equals("event") ? "event/" : "classifieds/") + a.objectId);
            m.put("views", String.valueOf(thing.views));
            if (thing instanceof Store.Event) {
                m.put("attended_users", String.valueOf(EventApi.yes(b, (Store.Event) thing)));
            } else {
                m.put("accepting_users", String.valueOf(b.store.acceptancesOf(a.objectId).size()));
            }
            m.put("photo_cities", new ArrayList<Object>());
            m.put("photo_tags", new ArrayList<Object>());
        }
        return m;
    }

    /** The people of a list: user id -> rsvp (0 where the list has none), newest first. */
    static List<Map.Entry<Long, Integer>> people(Backend b, String list, long objectId) {
        Map<Long, Integer> users = new LinkedHashMap<Long, Integer>();
        if (list.equals("get_coolers")) {
            for (long u : b.store.coolers(objectId)) {
                users.put(u, 0);
            }
        } else if (list.equals("get_participant_users")) {
            Map<Long, Integer> rsvps = new LinkedHashMap<Long, Integer>(b.store.rsvpsOf(objectId));
            for (int option = 0; option <= 2; option++) {
                for (Map.Entry<Long, Integer> e : rsvps.entrySet()) {
                    if (e.getValue() == option) {
                        users.put(e.getKey(), option);
                    }
                }
            }
            for (long u : b.store.acceptancesOf(objectId)) {
                users.put(u, 0);
            }
        } else if (list.equals("get_photo_viewers") || list.equals("get_photo_movers")) {
            for (Store.Sighting s : b.store.sightingsOf(objectId)) {
                if (list.equals("get_photo_viewers") || s.moved) {
                    users.put(s.userId, 0);
                }
            }
        }
        List<Map.Entry<Long, Integer>> out = new ArrayList<Map.Entry<Long, Integer>>();
        for (Map.Entry<Long, Integer> e : users.entrySet()) {
            out.add(0, new AbstractMap.SimpleEntry<Long, Integer>(e.getKey(), e.getValue()));
        }
        return out;
    }
}
