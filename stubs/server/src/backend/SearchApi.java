// Backend stand-in, section F: one search over the stored photos' descriptions and tags, people's
// nicknames and names, events and offers, paged by an offset.
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static backend.Backend.obj;
import static backend.Backend.reply;

class SearchApi {

    static void register(final Backend b) {
        b.route("get_search", b.signedIn((r, v) -> {
            String term = r.get("termToSearch").replaceFirst("^[#@]", "").toLowerCase();
            List<Object> photos = new ArrayList<Object>(), users = new ArrayList<Object>(),
                    events = new ArrayList<Object>(), offers = new ArrayList<Object>();
            List<Store.Photo> allPhotos = new ArrayList<Store.Photo>(b.store.photos.values());
            java.util.Collections.reverse(allPhotos);
            for (Store.Photo p : allPhotos) {
                if (!p.deleted && Items.visible(b, p.ownerId, v)
                        && (has(p.description, term) || has(String.join(" ", p.tags), term))) {
                    photos.add(Items.photo(b, r, p, v));
                }
            }
            List<Store.UserRow> allUsers = new ArrayList<Store.UserRow>(b.store.users.values());
            java.util.Collections.reverse(allUsers);
            for (Store.UserRow u : allUsers) {
                if (has(u.nickname, term) || has(u.name, term) || has(u.surname, term)) {
                    users.add(obj("user_id", String.valueOf(u.id), "username", u.nickname,
                            "displayname", (u.name + " " + u.surname).trim(), "photoProfilePath", u.profilePhotoUrl,
                            "type", u.accountType, "gender", u.gender, "status", u.statusMsg,
                            "already_followed", String.valueOf(b.store.follow(v.id, u.id) != null),
                            "can_send_message", u.id != v.id, "qr_details", Items.host(r) + u.nickname, "currRank", 0));
                }
            }
            List<Store.Event> allEvents = new ArrayList<Store.Event>(b.store.events.values());
            java.util.Collections.reverse(allEvents);
            for (Store.Event e : allEvents) {
                if (!e.deleted && Items.visible(b, e.ownerId, v) && (has(e.title, term) || has(e.description, term)
                        || has(e.hashtag, term) || has(e.location, term))) {
                    events.add(EventApi.event(b, r, e, v));
                }
            }
            List<Store.Offer> allOffers = new ArrayList<Store.Offer>(b.store.offers.values());
            java.util.Collections.reverse(allOffers);
            for (Store.Offer o : allOffers) {
                if (!o.deleted && !o.closed && Items.visible(b, o.ownerId, v)
                        && (has(o.title, term) || has(o.description, term) || has(o.location, term))) {
                    offers.add(obj("offer", OfferApi.offer(b, r, o, v), "owner", Items.owner(b, r, b.store.users.get(o.ownerId), v)));
                }
            }
            String type = r.get("typeOfSearchedTerm");
            List<Object> found = type.equals("user") ? users : type.equals("event") ? events
                    : type.equals("classified") ? offers : photos;
            int skip = Math.min(FlowApi.num(r.get("lastReceivedID"), 0), found.size());
            int take = FlowApi.num(r.get("numOfResult"), 10);
            Map<String, Object> m = obj("total_photos", String.valueOf(photos.size()), "total_users", String.valueOf(users.size()),
                    "total_events", String.valueOf(events.size()), "total_offers", String.valueOf(offers.size()),
                    "payload", found.subList(skip, Math.min(found.size(), skip + take)));
            return reply(200, m);
        }));
    }

    private static boolean has(String text, String term) {
        return text != null && !term.isEmpty() && text.toLowerCase().contains(term);
    }
}
