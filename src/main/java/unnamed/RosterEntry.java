/*
 * Describes the 43 roster characters. Each is built on first request from a fixed name table, a
 * packed stats word and a localized description under key CHR_ plus the id, then kept in a static
 * cache. The stats word packs toughness, swiftness, cleverness, a leader flag and a group id,
 * which the getters unpack by mask and shift. getProperty exposes these values and both images by
 * name and passes other names on to the group.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class RosterEntry extends Entity {

    public static final int IMAGE_WIDTH;
    public static final int IMAGE_HEIGHT;
    private static final String[] NAMES;
    private static final int[] STATS;
    private static RosterEntry[] cache = new RosterEntry[43];
    private int id;
    private String displayName;
    private String description;
    private int stats;
    private Group group;
    private String imagePath;
    private String smallImagePath;

    static {
        Image image;
        // IMAGE_WIDTH and IMAGE_HEIGHT come from the large portrait of id 0.
        IMAGE_WIDTH = (image = ImageLoader.instance.load("/c0.png")).getWidth();
        IMAGE_HEIGHT = image.getHeight();
        (image = ImageLoader.instance.load("/m0.png")).getWidth();
        image.getHeight();

        NAMES = new String[]{
                "Unknown",
                "Jankel",
                "Franck",
                "Jasper",
                "Couzin",
                "Sharp",
                "T.",
                "Max",
                "Rose",
                "Luzia",
                "Delia",
                "Diva",
                "Heidi",
                "Neo",
                "Mr White",
                "Toro",
                "Zoe",
                "Raza",
                "J. Kid",
                "Tox",
                "Cid",
                "Fira",
                "Burt",
                "Dr. M", "Pepple", "Jay", "Vince", "Ray", "Hawk", "Shizue", "Snap", "Laron", "Tink", "Mr Jaws", "Dr Smirk", "Bizon", "Crax", "Paperhead", "Dusty Bin", "Z.", "Lench", "Ivo", "Aikon"};

        // Stats words by id, parallel to NAMES. Example, id 1 with 1828: bits 0 to 2 give
        // toughness 4, bits 3 to 5 swiftness 4, bits 6 to 8 cleverness 4, bit 9 (512) is set, and
        // bits 10 to 12 give group 1.
        STATS = new int[]{73, 1828, 1371, 1293, 1298, 1194, 1115, 2908, 2265, 2338, 2323, 2346, 2196, 3813, 3157, 3363,
                3355, 3291, 3177, 4307, 4369, 4323, 4308, 4963, 4373, 5275, 5340, 5402, 5994, 5355, 5281, 6997, 6490,
                6348, 6428, 6349, 6228, 7314, 7241, 7245, 7273, 7396, 7341};
    }

    private RosterEntry(int id, String name, String description, int stats) {
        this.id = id;
        this.displayName = name;
        this.description = description;
        this.stats = stats;
        // The group id is bits 10 to 12 of the stats word, so it ranges from 0 to 7.
        this.group = Group.forId((byte) ((this.stats & 7168) >> 10));
    }

    public final String getName() {
        return this.displayName;
    }

    public final byte getToughness() {
        return (byte) (this.stats & 7);
    }

    public final byte getSwiftness() {
        return (byte) ((this.stats & 56) >> 3);
    }

    public final byte getCleverness() {
        return (byte) ((this.stats & 448) >> 6);
    }

    public final Group getGroup() {
        return this.group;
    }

    public final Image getImage() {
        // The path is built once, but the image is requested from ImageLoader on every call.
        if (this.imagePath == null) {
            this.imagePath = "/c" + this.id + ".png";
        }

        return ImageLoader.instance.load(this.imagePath);
    }

    public final Image getSmallImage() {
        if (this.smallImagePath == null) {
            this.smallImagePath = "/m" + this.id + ".png";
        }

        return ImageLoader.instance.load(this.smallImagePath);
    }

    public static RosterEntry forId(int id) {
        // Ids above 42 map to entry 0. Each id from 0 to 42 gets one shared instance.
        if (id > 42) {
            id = 0;
        }

        if (cache[id] == null) {
            String key = "CHR_" + id;
            cache[id] = new RosterEntry(id, NAMES[id], org.kalmeo.kuix.core.Kuix.getMessage(key), STATS[id]);
        }

        return cache[id];
    }

    public static Vector listByGroup(Group targetGroup) {
        Vector result = new Vector(6);

        // Visits every id, which creates and caches all entries. Groups are matched by reference,
        // and the result follows id order.
        for (int i = 0; i < STATS.length; i++) {
            RosterEntry entry = RosterEntry.forId(i);
            if (entry.group == targetGroup) {
                result.addElement(entry);
            }
        }

        return result;
    }

    protected final Object getProperty(String propertyName) {
        if ("chrId".equals(propertyName)) {
            return String.valueOf(this.id);
        } else if ("chrName".equals(propertyName)) {
            return this.displayName;
        } else if ("chrDesc".equals(propertyName)) {
            return this.description;
        } else if ("chrIsLdr".equals(propertyName)) {
            // Bit 9 of the stats word is the leader flag.
            return BooleanUtil.toText((this.stats & 512) > 0);
        } else if ("chrTough".equals(propertyName)) {
            return String.valueOf(this.getToughness());
        } else if ("chrSwift".equals(propertyName)) {
            return String.valueOf(this.getSwiftness());
        } else if ("chrClever".equals(propertyName)) {
            return String.valueOf(this.getCleverness());
        } else if ("chrImg".equals(propertyName)) {
            return this.getImage();
        } else {
            return "chrSmlImg".equals(propertyName) ? this.getSmallImage() : this.group.getProperty(propertyName);
        }
    }
}
