// Backend stand-in, section H: offers ("classified"): lists, detail, creation by business
// accounts, deletion, closing and reopening, acceptance.
package backend;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static backend.AccountApi.str;
import static backend.Backend.ko;
import static backend.Backend.obj;
import static backend.Backend.ok;
import static backend.Backend.reply;

class OfferApi {
    /** The app's offer types and currencies, by their position in its lists. */
    static final String[] TYPES = {"", "discount", "gift", "service", "product"};
    static final String[] CURRENCIES = {"", "€", "$", "£"};
    private static final int LIST_CAP = 100;

    static void register(final Backend b) {
        Backend.Handler lists = b.signedIn((r, v) -> {
            boolean mine = r.path.endsWith("/get_my_offers");
            List<Object> rows = new ArrayList<Object>();
            List<Store.Offer> all = new ArrayList<Store.Offer>(b.store.offers.values());
            java.util.Collections.reverse(all);
            for (Store.Offer o : all) {
                boolean take = mine ? o.ownerId == v.id || b.store.acceptancesOf(o.id).contains(v.id)
                        : !o.closed && Items.visible(b, o.ownerId, v);
                if (!o.deleted && take && rows.size() < LIST_CAP) {
                    rows.add(obj("offer", offer(b, r, o, v), "owner", owner(b, r, b.store.users.get(o.ownerId), v)));
                }
            }
            return reply(200, rows);
        });
        b.route("get_offers", lists);
        b.route("get_my_offers", lists);

        b.route("get_offer_info", b.signedIn((r, v) -> {
            Store.Offer o = b.store.offers.get(FlowApi.id(r.get("offerID")));
            if (o == null || o.deleted) {
                return ko(404, "not found");
            }
            if (!Items.visible(b, o.ownerId, v)) {
                return ko(401, "private");
            }
            if (o.ownerId != v.id) {
                o.views++;
            }
            return reply(200, obj("offer", offer(b, r, o, v), "owner", owner(b, r, b.store.users.get(o.ownerId), v)));
        }));

        b.route("post_offer", b.signedIn((r, v) -> {
            if (!"Business".equals(v.accountType)) {
                return ko(403, "business only");
            }
            JsonObject f = AccountApi.fields(r.get("offerParameters"));
            Store.Offer o = new Store.Offer();
            o.id = b.store.nextId();
            o.ownerId = v.id;
            o.title = str(f, "offer_title");
            o.description = str(f, "description");
            int type = FlowApi.num(str(f, "offer_type"), 0);
            int currency = FlowApi.num(str(f, "currency"), 0);
            if (o.title.isEmpty() || type < 1 || type >= TYPES.length || currency < 1 || currency >= CURRENCIES.length) {
                return ko(400, "offer parameters not valid");
            }
            o.category = TYPES[type];
            o.currency = CURRENCIES[currency];
            o.price = str(f, "price");
            o.limited = "Yes".equals(str(f, "limited_time_offer")) ? "Yes" : "No";
            if (o.limited.equals("Yes")) {
                if ("7".equals(str(f, "limitation_type"))) {
                    o.limitType = "Expiration date";
                    o.limitDate = new SimpleDateFormat("yyyy-MM-dd").parse(str(f, "expiration_date")).getTime() / 1000 + 86399;
                } else {
                    o.limitType = "While stocks last";
                }
            }
            EventApi.place(o, str(f, "location"));
            if (!EventApi.image(b, r, f, o)) {
                return ko(400, "no image");
            }
            o.createdAt = System.currentTimeMillis() / 1000;
            b.store.offers.put(o.id, o);
            b.store.actions.add(new Store.Action(b.store.nextId(), "classified_new", v.id, o.id, o.createdAt));
            return reply(200, obj("Response", "Request OK", "offer_id", String.valueOf(o.id)));
        }));

        Backend.Handler ownOffer = b.signedIn((r, v) -> {
            Store.Offer o = b.store.offers.get(FlowApi.id(r.get("classifiedID")));
            if (o == null || o.deleted) {
                return ko(404, "not found");
            }
            if (o.ownerId != v.id) {
                return ko(403, "not owner");
            }
            if (r.path.endsWith("/delete_offer")) {
                o.deleted = true;
            } else {
                o.closed = "close".equals(r.get("operation"));
            }
            return ok();
        });
        b.route("delete_offer", ownOffer);
        b.route("close_open_offer", ownOffer);

        b.route("accept_offer", b.signedIn((r, v) -> {
            Store.Offer o = b.store.offers.get(FlowApi.id(r.get("offerID")));
            if (o == null || o.deleted) {
                return ko(404, "not found");
            }
            if (o.closed || o.expired() || o.ownerId == v.id || b.store.acceptancesOf(o.id).contains(v.id)) {
                return ko(409, "offer cannot be accepted");
            }
            b.store.acceptancesOf(o.id).add(v.id);
            return ok();
        }));
    }

    static Map<String, Object> offer(Backend b, Request r, Store.Offer o, Store.UserRow v) {
        String limit = o.limitDate == null ? null : String.valueOf(o.limitDate);
        return obj("offer_id", String.valueOf(o.id), "classified_id", String.valueOf(o.id), "title", o.title, "body", o.description,
                "category", o.category, "price", o.price, "currency", o.currency, "creation_date", String.valueOf(o.createdAt),
                "limited", o.limited, "limit_type", o.limitType, "limit_data", limit, "limit_date", limit, "expired", o.expired(),
                "closed", o.closed, "can_accept", o.ownerId != v.id && !b.store.acceptancesOf(o.id).contains(v.id),
                "offer_cools", b.store.coolers(o.id).size(), "user_cool", b.store.coolers(o.id).contains(v.id) ? 1 : 0,
                "participant_counter", b.store.acceptancesOf(o.id).size(), "view_count", o.views,
                "comment_counter", b.store.commentsOf(o.id).size(), "photo_url", o.url, "image_orientation", o.orientation,
                "location", o.location, "latitude", o.lat == null ? "" : String.valueOf(o.lat),
                "longitude", o.lon == null ? "" : String.valueOf(o.lon), "qr_details", Items.host(r) + "classifieds/" + o.id);
    }

    static Map<String, Object> owner(Backend b, Request r, Store.UserRow u, Store.UserRow v) {
        Map<String, Object> o = Items.owner(b, r, u, v);
        o.put("company_name", u == null ? "" : u.companyName);
        o.put("account_type", u == null ? "Personal" : u.accountType);
        o.put("already_followed", u != null && b.store.follow(v.id, u.id) != null);
        o.put("can_send_message", u != null && u.id != v.id);
        o.put("follower_number", u == null ? 0 : AccountApi.count(b, u.id, true));
        o.put("following_number", u == null ? 0 : AccountApi.count(b, u.id, false));
        return o;
    }
}
