// Backend stand-in: the in-memory data of the app's backend (which can't be had here).
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

public class Store {
    /** One sequence for every id the backend hands out. */
    public final AtomicLong seq = new AtomicLong(100);

    public final Map<Long, UserRow> users = new LinkedHashMap<Long, UserRow>();
    /** token -> session */
    public final Map<String, Session> sessions = new LinkedHashMap<String, Session>();
    /** image id -> JPEG bytes */
    public final Map<Long, byte[]> images = new LinkedHashMap<Long, byte[]>();
    public final Map<Long, Photo> photos = new LinkedHashMap<Long, Photo>();
    /** What the flow is made of, in id order. */
    public final List<Action> actions = new ArrayList<Action>();
    /** object id -> users who cooled it */
    public final Map<Long, Set<Long>> cools = new LinkedHashMap<Long, Set<Long>>();
    public final List<Comment> comments = new ArrayList<Comment>();
    public final List<Follow> follows = new ArrayList<Follow>();
    public final List<Sighting> sightings = new ArrayList<Sighting>();
    public final List<Notification> notifications = new ArrayList<Notification>();
    public final Map<Long, Event> events = new LinkedHashMap<Long, Event>();
    /** event id -> user -> 0 no, 1 maybe, 2 yes */
    public final Map<Long, Map<Long, Integer>> rsvps = new LinkedHashMap<Long, Map<Long, Integer>>();
    public final Map<Long, Offer> offers = new LinkedHashMap<Long, Offer>();
    /** offer id -> users who accepted it */
    public final Map<Long, Set<Long>> acceptances = new LinkedHashMap<Long, Set<Long>>();

    public Map<Long, Integer> rsvpsOf(long eventId) {
        Map<Long, Integer> map = rsvps.get(eventId);
        if (map == null) {
            map = new LinkedHashMap<Long, Integer>();
            rsvps.put(eventId, map);
        }
        return map;
    }

    public Set<Long> acceptancesOf(long offerId) {
        Set<Long> set = acceptances.get(offerId);
        if (set == null) {
            set = new LinkedHashSet<Long>();
            acceptances.put(offerId, set);
        }
        return set;
    }

    public final Map<Long, Conversation> conversations = new LinkedHashMap<Long, Conversation>();
    public final List<Message> messages = new ArrayList<Message>();

    /** Newest first. */
    public List<Message> messagesOf(long conversationId) {
        List<Message> list = new ArrayList<Message>();
        for (Message m : messages) {
            if (m.conversationId == conversationId) {
                list.add(0, m);
            }
        }
        return list;
    }

    public Follow follow(long followerId, long followedId) {
        for (Follow f : follows) {
            if (f.followerId == followerId && f.followedId == followedId) {
                return f;
            }
        }
        return null;
    }

    public Set<Long> coolers(long objectId) {
        Set<Long> set = cools.get(objectId);
        if (set == null) {
            set = new LinkedHashSet<Long>();
            cools.put(objectId, set);
        }
        return set;
    }

    public List<Comment> commentsOf(long objectId) {
        List<Comment> list = new ArrayList<Comment>();
        for (Comment c : comments) {
            if (c.objectId == objectId) {
                list.add(c);
            }
        }
        return list;
    }

    public List<Sighting> sightingsOf(long photoId) {
        List<Sighting> list = new ArrayList<Sighting>();
        for (Sighting s : sightings) {
            if (s.photoId == photoId) {
                list.add(s);
            }
        }
        return list;
    }

    /** Records a notification, never one to the actor. */
    public Notification notify(long recipientId, long actorId, String type, String category, String label, long objectId) {
        if (recipientId == actorId || !users.containsKey(recipientId)) {
            return null;
        }
        Notification n = new Notification();
        n.id = nextId();
        n.recipientId = recipientId;
        n.actorId = actorId;
        n.type = type;
        n.category = category;
        n.label = label;
        n.objectId = objectId;
        n.at = System.currentTimeMillis() / 1000;
        notifications.add(n);
        return n;
    }

    public long nextId() {
        return seq.incrementAndGet();
    }

    public UserRow userByEmail(String email) {
        for (UserRow u : users.values()) {
            if (u.email.equalsIgnoreCase(email == null ? "" : email.trim())) {
                return u;
            }
        }
        return null;
    }

    public UserRow userByNickname(String nickname) {
        for (UserRow u : users.values()) {
            if (u.nickname.equalsIgnoreCase(nickname == null ? "" : nickname.trim())) {
                return u;
            }
        }
        return null;
    }

    /** By id, else by nickname. */
    public UserRow resolveUser(String key) {
        if (key == null) {
            return null;
        }
        try {
            UserRow byId = users.get(Long.parseLong(key.trim()));
            if (byId != null) {
                return byId;
            }
        } catch (NumberFormatException e) {
            // a nickname
        }
        return userByNickname(key);
    }

    public static class UserRow {
        public long id;
        public String email = "";
        public String password = "";
        public String nickname = "";
        public String name = "";
        public String surname = "";
        public String gender = "M";
        public String birthday;
        public String location = "";
        public String country = "";
        public String accountType = "Personal";
        public String companyName = "";
        public String vat = "";
        public String workFieldId = "";
        public String statusMsg = "";
        public String profilePhotoUrl = "";
        public String flowPhotoUrl = "";
        public String privacy = "everyone";
        public String locale = "";
        public boolean confirmed = true;
        /** The six notification settings, "true" / "false". */
        public final Map<String, String> settings = new LinkedHashMap<String, String>();
        public final Set<String> devices = new LinkedHashSet<String>();
        public final Set<String> interestIds = new LinkedHashSet<String>();
        /** Passwords set by a reset request, as the mail would carry them. */
        public final List<String> resetPasswords = new ArrayList<String>();

        public UserRow() {
            for (String key : new String[]{"photo_seen", "photo_moved", "message_new", "friend_follow", "commented_mention"}) {
                settings.put(key, "true");
            }
            settings.put("updates_subscribed", "false");
        }
    }

    public static class Photo {
        public long id;
        public long ownerId;
        public String clientName = "";
        public String deviceId = "";
        public String url = "";
        public int width;
        public int height;
        public String description = "";
        public final List<String> tags = new ArrayList<String>();
        public long createdAt;
        public Double lat;
        public Double lon;
        public String city = "";
        public final Set<Long> eventIds = new LinkedHashSet<Long>();
        public boolean deleted;

        public String orientation() {
            return height > width ? "vertical" : "horizontal";
        }
    }

    public static class Comment {
        public long id;
        public long objectId;
        public long userId;
        public String body;
        public long at;
    }

    public static class Follow {
        public long followerId;
        public long followedId;
        public long at;
        public long notificationId;
    }

    public static class Sighting {
        public long photoId;
        public long userId;
        public double lat;
        public double lon;
        public String city = "";
        public long at;
        public boolean moved;
        public double miles;
    }

    public static class Notification {
        public long id;
        public long recipientId;
        public long actorId;
        public String type;
        /** photo, friend or message: which tab counts it. */
        public String category;
        public String label;
        public long objectId;
        public long commentId;
        public long at;
        public boolean read;
        public boolean mitigated;
    }

    /** What events and offers share. */
    public static class Item {
        public long id;
        public long ownerId;
        public String title = "";
        public String description = "";
        public String location = "";
        public Double lat;
        public Double lon;
        public String url = "";
        public String orientation = "horizontal";
        public long createdAt;
        public int views;
        public boolean deleted;
    }

    public static class Event extends Item {
        public String hashtag = "";
        public int categoryId;
        public long start;
        public long end;
    }

    public static class Offer extends Item {
        public String category = "";
        public String price = "";
        public String currency = "";
        public String limited = "No";
        public String limitType = "";
        public Long limitDate;
        public boolean closed;

        public boolean expired() {
            return limitDate != null && limitDate < System.currentTimeMillis() / 1000;
        }
    }

    public static class Conversation {
        public long id;
        public final List<Long> participantIds = new ArrayList<Long>();
        public final Set<Long> hiddenFor = new LinkedHashSet<Long>();
        /** participant -> the newest message id read */
        public final Map<Long, Long> lastRead = new LinkedHashMap<Long, Long>();
    }

    public static class Message {
        public long id;
        public long conversationId;
        public long senderId;
        public String body;
        public boolean isPhoto;
        public long photoId;
        public long at;
    }

    public static class Action {
        public final long id;
        public final String type;
        public final long subjectId;
        public final long objectId;
        public final long at;

        public Action(long id, String type, long subjectId, long objectId, long at) {
            this.id = id;
            this.type = type;
            this.subjectId = subjectId;
            this.objectId = objectId;
            this.at = at;
        }
    }

    public static class Session {
        public final long userId;
        public final String deviceId;

        public Session(long userId, String deviceId) {
            this.userId = userId;
            this.deviceId = deviceId;
        }
    }
}
