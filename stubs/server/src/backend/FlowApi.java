// Backend stand-in, sections C and D: the flow, a photo's detail, album and deletion, cool and
// uncool, the coolers / viewers / movers lists, a sighting after a QR scan, suggestions, comments.
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static backend.Backend.ko;
import static backend.Backend.obj;
import static backend.Backend.ok;
import static backend.Backend.reply;

class FlowApi {

    static void register(final Backend b) {
        b.route("get_flow", b.signedIn((r, v) -> {
            long last = r.get("lastReceivedID").isEmpty() ? Long.MAX_VALUE : Long.parseLong(r.get("lastReceivedID"));
            int limit = r.get("numOfActions").isEmpty() ? 10 : Integer.parseInt(r.get("numOfActions"));
            List<Object> items = new ArrayList<Object>();
            List<Store.Action> actions = new ArrayList<Store.Action>(b.store.actions);
            Collections.reverse(actions);
            for (Store.Action a : actions) {
                if (items.size() >= limit) {
                    break;
                }
                if (a.id < last && (a.subjectId == v.id || b.store.follow(v.id, a.subjectId) != null)) {
                    Map<String, Object> item = Items.flowItem(b, r, a, v);
                    if (item != null) {
                        items.add(item);
                    }
                }
            }
            return reply(200, items);
        }));

        b.route("get_photo", b.signedIn((r, v) -> {
            Store.Photo p = b.store.photos.get(id(r.get("photoID")));
            if (p == null || p.deleted) {
                return ko(404, "photo not found");
            }
            if (!Items.visible(b, p.ownerId, v)) {
                return ko(401, "private");
            }
            return reply(200, obj("owner", Items.owner(b, r, b.store.users.get(p.ownerId), v), "photo", Items.photo(b, r, p, v)));
        }));

        b.route("delete_photo", b.signedIn((r, v) -> {
            Store.Photo p = b.store.photos.get(id(r.get("photoID")));
            if (p == null || p.deleted) {
                return ko(404, "photo not found");
            }
            if (p.ownerId != v.id) {
                return ko(403, "not owner");
            }
            p.deleted = true;
            return ok();
        }));

        b.route("get_album", b.signedIn((r, v) -> {
            Store.UserRow owner = b.store.resolveUser(r.get("albumOwnerID"));
            if (owner == null) {
                return ko(404, "user not found");
            }
            String filter = r.get("title_filter").toLowerCase();
            int skip = num(r.get("numOfReceived"), 0);
            int take = num(r.get("numOfPhoto"), 40);
            List<Object> photos = new ArrayList<Object>();
            if (Items.visible(b, owner.id, v)) {
                List<Store.Photo> all = new ArrayList<Store.Photo>(b.store.photos.values());
                Collections.reverse(all);
                for (Store.Photo p : all) {
                    if (p.ownerId == owner.id && !p.deleted && p.description.toLowerCase().contains(filter)) {
                        if (skip-- > 0) {
                            continue;
                        }
                        if (photos.size() < take) {
                            photos.add(Items.photo(b, r, p, v));
                        }
                    }
                }
            }
            return reply(200, obj("owner", Items.owner(b, r, owner, v), "photos", photos));
        }));

        Backend.Handler cool = b.signedIn((r, v) -> {
            long objectId = id(r.get("objectID"));
            Items.Item item = Items.find(b, objectId);
            if (item == null) {
                return ko(404, "not found");
            }
            Set<Long> coolers = b.store.coolers(objectId);
            if (r.path.endsWith("/make_cool")) {
                if (coolers.add(v.id)) {
                    b.store.notify(item.ownerId, v.id, "liked", "photo", item.label, objectId);
                }
            } else {
                coolers.remove(v.id);
            }
            return reply(200, obj("Response", "Request OK", "numOfCool", String.valueOf(coolers.size())));
        });
        b.route("make_cool", cool);
        b.route("make_uncool", cool);

        Backend.Handler users = b.signedIn((r, v) -> {
            long objectId = id(r.get("objectID").isEmpty() ? r.get("photoID") : r.get("objectID"));
            List<Object> list = new ArrayList<Object>();
            for (Map.Entry<Long, Integer> e : Items.people(b, r.path.substring(r.path.lastIndexOf('/') + 1), objectId)) {
                Store.UserRow u = b.store.users.get(e.getKey());
                if (u != null) {
                    Map<String, Object> poster = Items.poster(b, r, u);
                    poster.put("rsvp", e.getValue());
                    list.add(poster);
                }
            }
            int skip = Math.min(num(r.get("numOfReceived"), 0), list.size());
            int take = num(r.get("numOfUsers"), 15);
            return reply(200, list.subList(skip, Math.min(list.size(), skip + take)));
        });
        b.route("get_coolers", users);
        b.route("get_photo_viewers", users);
        b.route("get_photo_movers", users);
        b.route("get_participant_users", users);

        b.route("markphotoasseen", b.signedIn((r, v) -> {
            Store.Photo photo = null;
            for (Store.Photo p : b.store.photos.values()) {
                if (!p.deleted && String.valueOf(p.ownerId).equals(r.get("photoOwnerID")) && p.clientName.equals(r.get("taggedPhotoID"))) {
                    photo = p;
                }
            }
            if (photo == null) {
                Store.Photo p = b.store.photos.get(id(r.get("taggedPhotoID")));
                photo = p != null && !p.deleted ? p : null;
            }
            if (photo == null) {
                return ko(404, "photo not found");
            }
            double[] at = Geo.place(r.get("geoInfo"));
            Store.Sighting s = new Store.Sighting();
            s.photoId = photo.id;
            s.userId = v.id;
            s.at = System.currentTimeMillis() / 1000;
            List<Store.Sighting> before = b.store.sightingsOf(photo.id);
            if (at != null) {
                s.lat = at[0];
                s.lon = at[1];
                s.city = Geo.cityOf(at[0], at[1]);
                Store.Sighting prev = before.isEmpty() ? null : before.get(before.size() - 1);
                Double fromLat = prev != null ? Double.valueOf(prev.lat) : photo.lat;
                Double fromLon = prev != null ? Double.valueOf(prev.lon) : photo.lon;
                String fromCity = prev != null ? prev.city : photo.city;
                if (fromLat != null) {
                    s.miles = Geo.miles(fromLat, fromLon, s.lat, s.lon);
                    s.moved = s.miles > 1 || !s.city.equals(fromCity);
                }
            }
            b.store.sightings.add(s);
            b.store.notify(photo.ownerId, v.id, "photo_seen", "photo", "PHOTO", photo.id);
            Set<Long> earlier = new LinkedHashSet<Long>();
            for (Store.Sighting e : before) {
                earlier.add(e.userId);
            }
            for (long viewer : earlier) {
                if (viewer != photo.ownerId) {
                    b.store.notify(viewer, v.id, "photo_seen_seen", "photo", "PHOTO", photo.id);
                }
            }
            if (s.moved) {
                b.store.notify(photo.ownerId, v.id, "photo_moved", "photo", "PHOTO", photo.id);
            }
            return reply(200, obj("Response", "Request OK", "tagged_photo_id", String.valueOf(photo.id)));
        }));

        b.route("post_suggest", b.signedIn((r, v) -> {
            long objectId = id(r.get("objectID"));
            Items.Item item = Items.find(b, objectId);
            if (item == null) {
                return ko(404, "not found");
            }
            b.store.actions.add(new Store.Action(b.store.nextId(), "item_suggested", v.id, objectId, System.currentTimeMillis() / 1000));
            for (Store.Follow f : b.store.follows) {
                if (f.followedId == v.id) {
                    b.store.notify(f.followerId, v.id, "item_suggested", "photo", item.label, objectId);
                }
            }
            return ok();
        }));

        Backend.Handler comments = b.signedIn((r, v) -> {
            long objectId = id(r.get("objectID"));
            Items.Item item = Items.find(b, objectId);
            if (item == null) {
                return ko(404, "not found");
            }
            if (!Items.visible(b, item.ownerId, v)) {
                return ko(401, "private");
            }
            List<Store.Comment> earlier = b.store.commentsOf(objectId);
            if (r.path.endsWith("/get_comments")) {
                List<Object> list = new ArrayList<Object>();
                for (Store.Comment c : earlier) {
                    list.add(obj("comment_id", String.valueOf(c.id), "comment_body", c.body, "comment_date", String.valueOf(c.at),
                            "poster", Items.poster(b, r, b.store.users.get(c.userId))));
                }
                return reply(200, list);
            }
            Store.Comment c = new Store.Comment();
            c.id = b.store.nextId();
            c.objectId = objectId;
            c.userId = v.id;
            c.body = r.get("comment").length() > 250 ? r.get("comment").substring(0, 250) : r.get("comment");
            c.at = System.currentTimeMillis() / 1000;
            b.store.comments.add(c);
            Store.Notification n = b.store.notify(item.ownerId, v.id, "commented", "photo", item.label, objectId);
            if (n != null) {
                n.commentId = c.id;
            }
            Set<Long> told = new LinkedHashSet<Long>();
            for (Store.Comment e : earlier) {
                if (e.userId != item.ownerId && told.add(e.userId)) {
                    b.store.notify(e.userId, v.id, "commented_commented", "photo", item.label, objectId);
                }
            }
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("@(\\w+)").matcher(c.body);
            while (m.find()) {
                Store.UserRow named = b.store.userByNickname(m.group(1));
                if (named != null) {
                    b.store.notify(named.id, v.id, "commented_mention", "photo", item.label, objectId);
                }
            }
            return reply(200, obj("Response", "Request OK", "comment_id", String.valueOf(c.id)));
        });
        b.route("get_comments", comments);
        b.route("post_comment", comments);
    }

    static long id(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static int num(String s, int otherwise) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
