// Backend stand-in, section I: conversations, their messages, sending (which opens a conversation
// with the recipients when none is named) and deleting one for oneself.
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static backend.Backend.ko;
import static backend.Backend.obj;
import static backend.Backend.ok;
import static backend.Backend.reply;

class MessageApi {
    private static final int CONVERSATION_PAGE = 10;
    private static final int MESSAGE_PAGE = 20;

    static void register(final Backend b) {
        b.route("get_all_conversations", b.signedIn((r, v) -> {
            List<Store.Conversation> mine = new ArrayList<Store.Conversation>();
            for (Store.Conversation c : b.store.conversations.values()) {
                if (c.participantIds.contains(v.id) && !c.hiddenFor.contains(v.id) && !b.store.messagesOf(c.id).isEmpty()) {
                    mine.add(c);
                }
            }
            Collections.sort(mine, new Comparator<Store.Conversation>() {
                @Override
                public int compare(Store.Conversation x, Store.Conversation y) {
                    int byLast = Long.compare(b.store.messagesOf(y.id).get(0).id, b.store.messagesOf(x.id).get(0).id);
                    return byLast != 0 ? byLast : Long.compare(y.id, x.id);
                }
            });
            if (!r.get("lastConversationID").isEmpty()) {
                long cursor = FlowApi.id(r.get("lastConversationID"));
                int at = -1;
                for (int i = 0; i < mine.size(); i++) {
                    if (mine.get(i).id == cursor) {
                        at = i;
                    }
                }
                mine = mine.subList(at + 1, mine.size());
            }
            List<Object> rows = new ArrayList<Object>();
            for (Store.Conversation c : mine.subList(0, Math.min(CONVERSATION_PAGE, mine.size()))) {
                Store.Message last = b.store.messagesOf(c.id).get(0);
                List<Object> people = new ArrayList<Object>();
                for (long id : c.participantIds) {
                    people.add(Items.poster(b, r, b.store.users.get(id)));
                }
                Long read = c.lastRead.get(v.id);
                rows.add(obj("conversation_id", String.valueOf(c.id),
                        "read", last.senderId == v.id || (read != null && read >= last.id) ? 1 : 0,
                        "participant", people, "last_message_body", last.isPhoto ? "" : last.body,
                        "last_message_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(last.at)),
                        "last_message_userID", String.valueOf(last.senderId), "last_message_is_a_photo", last.isPhoto));
            }
            return reply(200, rows);
        }));

        b.route("get_conversation_history", b.signedIn((r, v) -> {
            Store.Conversation c = b.store.conversations.get(FlowApi.id(r.get("conversationID")));
            if (c == null || !c.participantIds.contains(v.id)) {
                return ko(403, "not a participant");
            }
            long end = FlowApi.id(r.get("endDate"));
            List<Object> page = new ArrayList<Object>();
            List<Store.Message> all = b.store.messagesOf(c.id);
            if (!all.isEmpty()) {
                c.lastRead.put(v.id, all.get(0).id);
            }
            for (Store.Message m : all) {
                if ((end <= 0 || m.at < end) && page.size() < MESSAGE_PAGE) {
                    page.add(message(b, r, m));
                }
            }
            return reply(200, page);
        }));

        b.route("send_new_conv_msg", b.signedIn((r, v) -> {
            Store.Conversation c;
            if (r.get("conversationID").isEmpty()) {
                List<Long> people = new ArrayList<Long>();
                people.add(v.id);
                for (String id : r.get("recipientIDs").split(",")) {
                    Store.UserRow u = b.store.users.get(FlowApi.id(id));
                    if (u != null && !people.contains(u.id)) {
                        people.add(u.id);
                    }
                }
                if (people.size() < 2) {
                    return ko(400, "no recipient");
                }
                c = null;
                for (Store.Conversation e : b.store.conversations.values()) {
                    if (e.participantIds.size() == people.size() && e.participantIds.containsAll(people)) {
                        c = e;
                    }
                }
                if (c == null) {
                    c = new Store.Conversation();
                    c.id = b.store.nextId();
                    c.participantIds.addAll(people);
                    b.store.conversations.put(c.id, c);
                }
            } else {
                c = b.store.conversations.get(FlowApi.id(r.get("conversationID")));
                if (c == null || !c.participantIds.contains(v.id)) {
                    return ko(403, "not a participant");
                }
            }
            if (r.get("comment").isEmpty()) {
                return ko(400, "empty message");
            }
            Store.Message m = new Store.Message();
            m.id = b.store.nextId();
            m.conversationId = c.id;
            m.senderId = v.id;
            m.isPhoto = "1".equals(r.get("isPhoto"));
            if (m.isPhoto) {
                Store.Photo p = b.store.photos.get(FlowApi.id(r.get("comment")));
                if (p == null || p.deleted) {
                    return ko(404, "photo not found");
                }
                m.photoId = p.id;
            }
            m.body = r.get("comment");
            m.at = Math.max(System.currentTimeMillis(), lastAt(b) + 1);
            b.store.messages.add(m);
            c.hiddenFor.clear();
            for (long other : c.participantIds) {
                b.store.notify(other, v.id, "message_new", "message", "", c.id);
            }
            return reply(200, obj("Response", "Request OK", "msg_id", String.valueOf(m.id), "conversation_id", String.valueOf(c.id)));
        }));

        b.route("delete_conversation", b.signedIn((r, v) -> {
            Store.Conversation c = b.store.conversations.get(FlowApi.id(r.get("conversationID")));
            if (c == null || !c.participantIds.contains(v.id)) {
                return ko(404, "conversation not found");
            }
            c.hiddenFor.add(v.id);
            return ok();
        }));
    }

    /** Messages keep distinct, increasing times, so that paging by time is exact. */
    private static long lastAt(Backend b) {
        return b.store.messages.isEmpty() ? 0 : b.store.messages.get(b.store.messages.size() - 1).at;
    }

    static Map<String, Object> message(Backend b, Request r, Store.Message m) {
        Store.Photo p = m.isPhoto ? b.store.photos.get(m.photoId) : null;
        return obj("msg_id", String.valueOf(m.id), "conversation_id", String.valueOf(m.conversationId),
                "message", p != null ? p.url : m.body, "sending_date", String.valueOf(m.at), "isPhoto", m.isPhoto,
                "photoID", p != null ? String.valueOf(p.id) : "", "orientation", p != null ? p.orientation() : "",
                "photo_title", p != null ? p.description : "",
                "detailsLink", p != null ? Items.host(r) + "user/photodetail/view?p=" + p.id : "",
                "sender", Items.poster(b, r, b.store.users.get(m.senderId)));
    }
}
