// Backend stand-in, section J: the unread counters, the photo notifications with their reset,
// the follower and message resets, and marking one as read.
package backend;

import java.util.ArrayList;
import java.util.List;

import static backend.Backend.obj;
import static backend.Backend.ok;
import static backend.Backend.reply;

class NotificationApi {

    static void register(final Backend b) {
        b.route("get_number_notifications_unread", b.signedIn((r, v) -> {
            return reply(200, obj("Response", "Request OK",
                    "message_notifications_unread", unread(b, v, "message"),
                    "friend_notifications_unread", unread(b, v, "friend"),
                    "photo_notifications_unread", unread(b, v, "photo")));
        }));

        b.route("get_photo_notifications", b.signedIn((r, v) -> {
            if ("1".equals(r.get("resetAll"))) {
                reset(b, v, "photo");
                return ok();
            }
            List<Store.Notification> mine = new ArrayList<Store.Notification>();
            for (Store.Notification n : b.store.notifications) {
                if (n.recipientId == v.id && n.category.equals("photo")) {
                    mine.add(0, n);
                }
            }
            int skip = Math.min(FlowApi.num(r.get("numOfReceived"), 0), mine.size());
            int take = FlowApi.num(r.get("numOfNotifications"), 10);
            List<Object> rows = new ArrayList<Object>();
            for (Store.Notification n : mine.subList(skip, Math.min(mine.size(), skip + take))) {
                java.util.Map<String, Object> row = Items.poster(b, r, b.store.users.get(n.actorId));
                Items.Item item = Items.find(b, n.objectId);
                row.put("notification_id", String.valueOf(n.id));
                row.put("type", n.type);
                row.put("label", n.label);
                row.put("read", n.read ? "1" : "0");
                row.put("mitigated", n.mitigated ? "1" : "0");
                row.put("action_id", String.valueOf(n.id));
                row.put("object_type", item == null ? "" : item.kind);
                row.put("object_id", String.valueOf(n.objectId));
                row.put("commentID", n.commentId == 0 ? "" : String.valueOf(n.commentId));
                rows.add(row);
            }
            return reply(200, rows);
        }));

        b.route("get_followers_notifications", b.signedIn((r, v) -> {
            reset(b, v, "friend");
            return ok();
        }));

        b.route("get_messages_notifications", b.signedIn((r, v) -> {
            reset(b, v, "message");
            return ok();
        }));

        b.route("mark_notification", b.signedIn((r, v) -> {
            for (Store.Notification n : b.store.notifications) {
                if (n.recipientId == v.id && String.valueOf(n.id).equals(r.get("notificationID"))) {
                    n.mitigated = true;
                    n.read = true;
                }
            }
            return ok();
        }));
    }

    static int unread(Backend b, Store.UserRow v, String category) {
        int n = 0;
        for (Store.Notification e : b.store.notifications) {
            if (e.recipientId == v.id && e.category.equals(category) && !e.read) {
                n++;
            }
        }
        return n;
    }

    static void reset(Backend b, Store.UserRow v, String category) {
        for (Store.Notification e : b.store.notifications) {
            if (e.recipientId == v.id && e.category.equals(category)) {
                e.read = true;
            }
        }
    }
}
