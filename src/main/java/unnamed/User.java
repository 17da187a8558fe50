package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.kalmeo.kuix.core.Kuix;
import org.xmlpull.v1.XmlPullParser;

/**
 * A user: the account owner, a friend, a lobby user or an opponent. The owner keeps its heads
 * ("headsMap"), friends ("friendsMap") and history in caches whose stores are named after its own
 * store, e.g. "AccUsrHds"; the caches store only when the user is persistent.
 *
 * The server knows a user by its id, which is also its login.
 *
 * Binary header (relay lobby, Bluetooth): int id (little-endian), name (1-byte length, UTF-8),
 * int rank points, int score, int level, then a flag byte (1 = a head follows) and the active head
 * as Record.writeBytes. The writer adds the head when asked to; the reader keeps a head that
 * follows when asked to, and else skips it, so the relay can hand one header to both.
 */
public class User extends Entity implements Copyable {

    private String storeName;
    private int recordId = -1;

    private int id = -1;
    private String email = "";
    private String password = "";
    private String name = "";
    private String phone = "";
    private String location = "";
    private String languageCode = "";
    private String status = "";
    private String address = "";
    /** Rank points. */
    private int rank;
    /** Games won. */
    private int score;
    /** Rank level: it unlocks games (GameConfig.getIntValue) and names the rank, USERRANK_<level>. */
    private int level;

    private boolean persistent;
    private boolean owner;
    private boolean ready;
    private boolean complete;

    /** Head id of the active head, kept when the head itself is not loaded. */
    private int lastHeadId = -1;
    /** The active head. */
    private Record activeHead;

    private byte clientType;
    private byte[] games;
    private int mapX;
    private int mapY;

    private RecordCache heads;
    private RecordCache friends;
    private RecordCache history;

    public User() {
    }

    public User(int id, int level, String email, String password, String name, String phone, String location,
            String languageCode, boolean persistent, boolean owner, int rank, int score, boolean ready, String status,
            String address) {
        this.id = id;
        this.level = level;
        this.email = email;
        this.password = password;
        this.name = name;
        this.phone = phone;
        this.location = location;
        this.languageCode = languageCode;
        this.persistent = persistent;
        this.owner = owner;
        this.rank = rank;
        this.score = score;
        this.ready = ready;
        this.status = status;
        this.address = address;
    }

    public final String getStoreName() {
        return storeName;
    }

    public final void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public final int getRecordId() {
        return recordId;
    }

    public final void setRecordId(int recordId) {
        this.recordId = recordId;
    }

    public final int getKey() {
        return id;
    }

    public final int getId() {
        return id;
    }

    public final String getUserId() {
        return String.valueOf(id);
    }

    public final String getPassword() {
        return password;
    }

    public final void setPassword(String password) {
        this.password = password;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
        notifyPropertyChanged("name");
    }

    public final String getLanguageCode() {
        return languageCode;
    }

    public final int getScore() {
        return score;
    }

    public final int getRank() {
        return rank;
    }

    public final int getLevel() {
        return level;
    }

    public final String getLocation() {
        return location;
    }

    public final void setLocation(String location) {
        this.location = location;
        notifyPropertyChanged("location");
    }

    /**
     * Keeps the location that setLocation gave.
     */
    public final void syncLocation() {
        save();
    }

    public final String getAddress() {
        return address;
    }

    public final void setAddress(String address) {
        this.address = address;
    }

    public final void setOwner(boolean owner) {
        this.owner = owner;
    }

    public final void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    public final boolean isReady() {
        return ready;
    }

    public final void setReady(boolean ready) {
        this.ready = ready;
    }

    public final void setComplete(boolean complete) {
        this.complete = complete;
    }

    public final void setClientVersion(byte type, byte major, byte minor) {
        this.clientType = type;
    }

    public final byte getClientType() {
        return clientType;
    }

    /** Nothing reads the table with game 1; the games are the other table (setOddSeeds). */
    public final void setAllSeeds(byte[] seeds) {
    }

    /**
     * The ids of the games this user can play (negative when locked).
     */
    public final void setOddSeeds(byte[] seeds) {
        this.games = seeds;
    }

    /**
     * The games of a lobby user, as the relay sends them.
     */
    public final void setPayload(byte[] games) {
        this.games = games;
    }

    public final byte[] getGames() {
        return games;
    }

    /**
     * How many of this user's games the account user has too; -1 when they are not known.
     */
    public final byte getSharedGames() {
        byte[] own = org.nordetec.MainMidlet.account != null && org.nordetec.MainMidlet.account.getAccountUser() != null ? org.nordetec.MainMidlet.account.getAccountUser().getGames() : null;
        if (games == null || own == null) {
            return -1;
        }
        byte count = 0;
        for (int i = 0; i < games.length; i++) {
            for (int j = 0; j < own.length; j++) {
                if (games[i] > 0 && games[i] == own[j]) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * The two-character language code a lobby user comes with.
     */
    public final void setLanguageCode(String label) {
        this.languageCode = label;
    }

    public final void setMapX(int mapX) {
        this.mapX = mapX;
    }

    public final void setMapY(int mapY) {
        this.mapY = mapY;
    }

    /**
     * The heads of this user, listed as "headsMap".
     */
    public final RecordCache getHeadsCache() {
        if (heads == null) {
            addChild(heads = new RecordCache(storeName + "Hds", "headsMap", Record.class, persistent, true));
        }
        return heads;
    }

    /**
     * The friends of this user, listed as "friendsMap".
     */
    public final RecordCache getFriendsCache() {
        if (friends == null) {
            addChild(friends = new RecordCache(storeName + "Fds", "friendsMap", User.class, persistent, true));
        }
        return friends;
    }

    public final RecordCache getHistory() {
        if (history == null) {
            history = new RecordCache(storeName + "Hst", "historyMap", User.class, persistent, false);
        }
        return history;
    }

    /**
     * Sorts the heads list by a field of Record.compareByField.
     */
    public final void sortHeads(int field) {
        getHeadsCache().sort("headsMap", field);
    }

    /**
     * Sorts the friends list: 2 by name, 3 by rank points.
     */
    public final void sortFriends(int field) {
        getFriendsCache().sort("friendsMap", field);
    }

    public final int compareByField(Sortable other, int field) {
        User user = (User) other;
        switch (field) {
            case 2:
                return name.compareTo(user.name);
            case 3:
                return user.rank - rank;
            default:
                return 0;
        }
    }

    /**
     * Loads the stored heads that the heads list does not hold yet.
     */
    public final void refresh() {
        getHeadsCache().reloadAll();
    }

    public final void resetHeads() {
        refresh();
    }

    /**
     * The head id of the last active head.
     */
    public final int getLastHeadId() {
        return lastHeadId;
    }

    /**
     * The active head.
     */
    public final Record getActiveHead() {
        return activeHead;
    }

    /**
     * Makes the head (null: none) the active one and keeps its id; stored when the id changed.
     */
    public final void setActiveHead(Record head) {
        int oldHeadId = lastHeadId;
        if (activeHead != null) {
            activeHead.setActive(false);
        }
        activeHead = head;
        if (head != null) {
            head.setOwner(this);
            head.setActive(true);
            lastHeadId = head.getHeadId();
        }
        notifyPropertyChanged("activeHead");
        if (lastHeadId != oldHeadId) {
            save();
        }
    }

    /**
     * Writes this user to its record; a user without a store (a friend or an opponent) keeps
     * nothing.
     */
    public final void save() {
        if (storeName != null) {
            RecordStoreHelper.saveRecord(this);
        }
    }

    /**
     * Takes the fields that the server sends for a user.
     */
    public final void copyFrom(Copyable other) {
        User user = (User) other;
        name = user.name;
        rank = user.rank;
        score = user.score;
        level = user.level;
        status = user.status;
        notifyPropertyChanged("name");
        notifyPropertyChanged("rank");
        notifyPropertyChanged("score");
        notifyPropertyChanged("level");
        notifyPropertyChanged("userrank");
    }

    protected Object getProperty(String property) {
        if ("user".equals(property)) {
            return this;
        }
        if ("name".equals(property)) {
            return name;
        }
        if ("score".equals(property)) {
            return String.valueOf(score);
        }
        if ("level".equals(property)) {
            return String.valueOf(level);
        }
        if ("rank".equals(property)) {
            return String.valueOf(rank);
        }
        if ("userrank".equals(property)) {
            return Kuix.getMessage("USERRANK_" + level);
        }
        if ("status".equals(property)) {
            return status;
        }
        if ("location".equals(property)) {
            return location;
        }
        if ("mapX".equals(property)) {
            return String.valueOf(mapX);
        }
        if ("mapY".equals(property)) {
            return String.valueOf(mapY);
        }
        if ("activeHead".equals(property)) {
            return activeHead;
        }
        return null;
    }

    /**
     * Reads a user element of a reply, from its start tag to its end tag. A head child becomes the
     * active head; unknown children are skipped.
     */
    public final void readFields(XmlReader reader) throws IOException, ParseException {
        reader.nextTag();
        while (reader.getEventType() != XmlPullParser.END_TAG) {
            String field = reader.getName();
            if ("head".equals(field)) {
                activeHead = new Record();
                activeHead.readFields(reader);
                activeHead.setOwner(this);
                lastHeadId = activeHead.getHeadId();
            } else if ("id".equals(field)) {
                id = Integer.parseInt(reader.nextText());
            } else if ("name".equals(field)) {
                name = reader.nextText();
            } else if ("rp".equals(field)) {
                rank = Integer.parseInt(reader.nextText());
            } else if ("score".equals(field)) {
                score = Integer.parseInt(reader.nextText());
            } else if ("level".equals(field)) {
                level = Integer.parseInt(reader.nextText());
            } else if ("language".equals(field)) {
                languageCode = reader.nextText();
            } else if ("location".equals(field)) {
                location = reader.nextText();
            } else if ("bt_address".equals(field)) {
                address = reader.nextText();
            } else if ("status".equals(field)) {
                status = reader.nextText();
            } else if ("map_x".equals(field)) {
                mapX = Integer.parseInt(reader.nextText());
            } else if ("map_y".equals(field)) {
                mapY = Integer.parseInt(reader.nextText());
            } else {
                reader.skipSubTree();
            }
            reader.nextTag();
        }
    }

    /**
     * Writes the binary header (see the class comment); returns the offset just past it. The last
     * flag adds nothing to this layout.
     */
    public final int write(byte[] data, int offset, boolean withHead, boolean unused) {
        offset = ByteUtils.writeInt(data, offset, id);
        offset = ByteUtils.writeString(data, offset, name, 1);
        offset = ByteUtils.writeInt(data, offset, rank);
        offset = ByteUtils.writeInt(data, offset, score);
        offset = ByteUtils.writeInt(data, offset, level);
        offset = ByteUtils.writeBoolean(data, offset, withHead && activeHead != null);
        if (withHead && activeHead != null) {
            offset = activeHead.writeBytes(data, offset);
        }
        return offset;
    }

    /**
     * Reads a binary header; the head that follows becomes the active head when withHead is set.
     * Returns the offset just past the header, or -1 when the data ends inside it.
     */
    public final int readHeader(byte[] data, int offset, boolean withHead) {
        try {
            id = ByteUtils.readIntLittle(data, offset);
            StringBuffer text = new StringBuffer();
            offset = ByteUtils.readString(data, offset + ByteUtils.INT_SIZE, 1, text);
            name = text.toString();
            rank = ByteUtils.readIntLittle(data, offset);
            score = ByteUtils.readIntLittle(data, offset + 4);
            level = ByteUtils.readIntLittle(data, offset + 8);
            offset += 12;
            if (ByteUtils.readBoolean(data, offset++)) {
                Record head = new Record();
                offset = head.readBytes(data, offset, true);
                if (withHead) {
                    activeHead = head;
                    head.setOwner(this);
                }
            }
            return offset;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    public final byte[] toBytes() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            try {
                out.writeInt(id);
                out.writeUTF(email);
                out.writeUTF(password);
                out.writeUTF(name);
                out.writeUTF(phone);
                out.writeUTF(location);
                out.writeUTF(languageCode);
                out.writeUTF(status);
                out.writeUTF(address);
                out.writeInt(rank);
                out.writeInt(score);
                out.writeInt(level);
                out.writeBoolean(persistent);
                out.writeBoolean(owner);
                out.writeBoolean(ready);
                out.writeBoolean(complete);
                out.writeInt(lastHeadId);
                return bytes.toByteArray();
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
    }

    public final void fromBytes(byte[] data) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        try {
            id = in.readInt();
            email = in.readUTF();
            password = in.readUTF();
            name = in.readUTF();
            phone = in.readUTF();
            location = in.readUTF();
            languageCode = in.readUTF();
            status = in.readUTF();
            address = in.readUTF();
            rank = in.readInt();
            score = in.readInt();
            level = in.readInt();
            persistent = in.readBoolean();
            owner = in.readBoolean();
            ready = in.readBoolean();
            complete = in.readBoolean();
            lastHeadId = in.readInt();
        } finally {
            in.close();
        }
    }
}
