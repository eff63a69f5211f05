// Backend stand-in, section E: follow and unfollow, the follower and following lists, and the
// friends offered for @mentions.
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static backend.Backend.ko;
import static backend.Backend.obj;
import static backend.Backend.ok;
import static backend.Backend.reply;

class SocialApi {

    static void register(final Backend b) {
        Backend.Handler follow = b.signedIn((r, v) -> {
            boolean add = r.path.endsWith("/add_follow");
            Store.UserRow other = b.store.users.get(FlowApi.id(add ? r.get("userIDToFollow") : r.get("userIDToUnfollow")));
            if (other == null) {
                return ko(404, "user not found");
            }
            Store.Follow f = b.store.follow(v.id, other.id);
            if (add) {
                if (other.id == v.id) {
                    return ko(400, "cannot follow yourself");
                }
                if (f == null) {
                    f = new Store.Follow();
                    f.followerId = v.id;
                    f.followedId = other.id;
                    f.at = System.currentTimeMillis() / 1000;
                    Store.Notification n = b.store.notify(other.id, v.id, "friend_follow", "friend", "", v.id);
                    f.notificationId = n == null ? 0 : n.id;
                    b.store.follows.add(f);
                }
            } else if (f != null) {
                b.store.follows.remove(f);
            }
            return ok();
        });
        b.route("add_follow", follow);
        b.route("unfollow", follow);

        Backend.Handler lists = r -> {
            Store.UserRow v = b.auth(r);
            boolean followers = r.path.endsWith("/get_follower_list");
            if (v == null) {
                return reply(401, obj("message", Backend.NOAUTH, "total_follower", "0", "total_following", "0",
                        "follower", new ArrayList<Object>(), "following", new ArrayList<Object>()));
            }
            List<Store.Follow> edges = new ArrayList<Store.Follow>();
            int totalFollower = 0, totalFollowing = 0;
            for (Store.Follow f : b.store.follows) {
                if (f.followedId == v.id) {
                    totalFollower++;
                    if (followers) edges.add(0, f);
                }
                if (f.followerId == v.id) {
                    totalFollowing++;
                    if (!followers) edges.add(0, f);
                }
            }
            int skip = Math.min(FlowApi.num(r.get("numOfReceived"), 0), edges.size());
            int limit = FlowApi.num(r.get("limit"), 15);
            List<Object> rows = new ArrayList<Object>();
            for (Store.Follow f : edges.subList(skip, Math.min(edges.size(), skip + limit))) {
                Store.UserRow u = b.store.users.get(followers ? f.followerId : f.followedId);
                if (u == null) {
                    continue;
                }
                Map<String, Object> row = Items.poster(b, r, u);
                row.put("already_followed", String.valueOf(b.store.follow(v.id, u.id) != null));
                if (followers) {
                    Store.Notification n = null;
                    for (Store.Notification e : b.store.notifications) {
                        if (e.id == f.notificationId) {
                            n = e;
                        }
                    }
                    row.put("notification_id", String.valueOf(f.notificationId));
                    row.put("mitigated", n == null || n.mitigated ? "1" : "0");
                }
                rows.add(row);
            }
            return reply(200, obj("Response", "Request OK", "total_follower", String.valueOf(totalFollower),
                    "total_following", String.valueOf(totalFollowing),
                    "follower", followers ? rows : new ArrayList<Object>(), "following", followers ? new ArrayList<Object>() : rows));
        };
        b.route("get_follower_list", lists);
        b.route("get_following_list", lists);

        b.route("get_all_friends", r -> {
            Store.UserRow v = b.auth(r);
            if (v == null) {
                return reply(401, new ArrayList<Object>());
            }
            String term = r.get("valueToSearch").replaceFirst("^@", "").toLowerCase();
            Map<String, Store.UserRow> found = new TreeMap<String, Store.UserRow>(String.CASE_INSENSITIVE_ORDER);
            for (Store.Follow f : b.store.follows) {
                long other = f.followerId == v.id ? f.followedId : f.followedId == v.id ? f.followerId : -1;
                Store.UserRow u = b.store.users.get(other);
                if (u != null && (u.nickname.toLowerCase().startsWith(term) || u.name.toLowerCase().startsWith(term))) {
                    found.put(u.nickname, u);
                }
            }
            List<Object> list = new ArrayList<Object>();
            for (Store.UserRow u : found.values()) {
                if (list.size() < 20) {
                    list.add(obj("user_id", String.valueOf(u.id), "nickname", u.nickname,
                            "display_name", (u.name + " " + u.surname).trim(), "gender", u.gender, "photo_profile_url", u.profilePhotoUrl));
                }
            }
            return reply(200, list);
        });
    }
}
