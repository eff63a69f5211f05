// Backend stand-in, section C: photos (upload; the flow and the item sections add to it).
package backend;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.Base64;

import javax.imageio.ImageIO;

import static backend.Backend.NOAUTH;
import static backend.Backend.obj;
import static backend.Backend.ok;
import static backend.Backend.reply;

class PhotoApi {
    static final String DUPLICATE = "A photo with specified photoID and deviceID already exists";
    static final String BAD_IMAGE = "An error occurred while handling photo's data";

    static void register(final Backend b) {
        b.route("uploadphoto", r -> {
            Store.UserRow u = b.auth(r);
            if (u == null) {
                return reply(200, obj("Response", "Request KO", "message", NOAUTH));
            }
            if ("1".equals(r.get("useExistingPhotoForEvent"))) {
                Store.Photo p = b.store.photos.get(Long.parseLong(r.get("photoID")));
                if (p == null || p.deleted) {
                    return Backend.ko(404, "photo not found");
                }
                p.eventIds.add(Long.parseLong(r.get("eventID")));
                return ok();
            }
            for (Store.Photo p : b.store.photos.values()) {
                if (p.ownerId == u.id && p.deviceId.equals(r.get("deviceID")) && p.clientName.equals(r.get("photoID"))) {
                    return reply(200, obj("Response", "Request KO", "message", DUPLICATE));
                }
            }
            byte[] jpeg = Base64.getMimeDecoder().decode(r.get("byte").replaceAll("\\s", ""));
            BufferedImage image = jpeg.length == 0 ? null : ImageIO.read(new ByteArrayInputStream(jpeg));
            if (image == null) {
                return reply(200, obj("Response", "Request KO", "message", BAD_IMAGE));
            }
            Store.Photo p = new Store.Photo();
            p.id = b.store.nextId();
            p.ownerId = u.id;
            p.clientName = r.get("photoID");
            p.deviceId = r.get("deviceID");
            p.url = b.storeImage(r, r.get("byte"));
            p.width = image.getWidth();
            p.height = image.getHeight();
            p.description = r.get("description");
            for (String tag : r.get("freeTags").split(",")) {
                if (!tag.trim().isEmpty()) {
                    p.tags.add(tag.trim());
                }
            }
            p.createdAt = System.currentTimeMillis() / 1000;
            double[] at = Geo.place(r.get("geo-localization"));
            if (at != null) {
                p.lat = at[0];
                p.lon = at[1];
                p.city = Geo.cityOf(at[0], at[1]);
            }
            if (!r.get("eventID").isEmpty()) {
                p.eventIds.add(Long.parseLong(r.get("eventID")));
            }
            b.store.photos.put(p.id, p);
            b.store.actions.add(new Store.Action(b.store.nextId(), "photo_upload", u.id, p.id, p.createdAt));
            return reply(200, obj("upload", "OK", "Response", "Request OK", "photo_id", String.valueOf(p.id)));
        });
    }
}
