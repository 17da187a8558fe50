/*
 * Holds one character's state: level, level progress, rp, and a condition score that recovers with
 * elapsed hours, plus the tough, swift and clever stats derived from it. Base stats come from
 * RosterEntry.forId(characterId), are lowered by the condition tier in the compute methods, then
 * raised by level/4 in the total getters, unless an override received through readBytes replaces
 * them. The record is filled by readFields, persisted with toBytes/fromBytes and saveToStore, and
 * exchanged as a compact packet by writeBytes/readBytes.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Record extends Entity implements Copyable {
    /**
     * Store name and record id stay null and -1 until the caller assigns them, and saveToStore
     * writes nothing while recordId is -1.
     */
    private String recordStoreName = null;
    private int recordId = -1;

    private int headId = -1;
    /**
     * When this record is active, copyFrom and decayCondition tell the owner that "activeHead"
     * changed.
     */
    private User owner = null;

    private int userId = -1;

    private int characterId = 1;

    private String dogTagCode = "";

    /**
     * Byte.MAX_VALUE marks a condition that was never set: copyFrom fills the condition in only
     * while it reads this value, and getConditionTier treats it as tier 1.
     */
    private byte condition = Byte.MAX_VALUE;

    /**
     * -1 means never stamped, and getCondition then returns the stored value with no time-based
     * recovery.
     */
    private long conditionLastUpdate = -1;

    private byte level = -1;

    private byte levelProgress = -1;

    private int headRp = -1;

    private boolean active = false;

    /**
     * -1 means no override. readBytes fills these from a received packet, and any other value
     * replaces the matching stat in every stat getter.
     */
    private byte swiftOverride = -1;

    private byte toughOverride = -1;

    private byte cleverOverride = -1;

    /**
     * Private monitor so that saveToStore calls on the same record run one at a time.
     */
    private final Object lock = new Object();

    public Record() {
    }

    public Record(int id, User currentOwner, int userId, int characterId, String dogTagCode, byte condition, long conditionLastUpdated, byte level, byte levelProgress, int rp) {
        this.headId = id;
        this.owner = currentOwner;
        this.userId = userId;
        this.characterId = characterId;
        this.dogTagCode = dogTagCode;
        this.condition = condition;
        this.conditionLastUpdate = conditionLastUpdated;
        this.level = level;
        this.levelProgress = levelProgress;
        this.headRp = rp;
    }

    /**
     * Merges progress from another Record and throws ClassCastException for any other type. Level
     * is clamped to 0..20, progress to 0..100 and rp is copied as is. Condition is taken over only
     * while this record's condition is still the unset marker, so a condition already tracked here
     * is kept.
     */
    public final void copyFrom(Copyable other) {
        Record head = (Record) other;
        setLevel(head.level);
        this.levelProgress = (byte) MathUtils.clamp(head.levelProgress, 0, 100);
        notifyPropertyChanged("levelProgress");
        notifyPropertyChanged("head");
        this.headRp = head.headRp;
        notifyPropertyChanged("headRp");
        notifyPropertyChanged("head");
        if (getCondition() == Byte.MAX_VALUE) {
            setCondition(head.getCondition());
        }
        if (this.active && this.owner != null) {
            this.owner.notifyPropertyChanged("activeHead");
        }
    }

    public final String getStoreName() {
        return this.recordStoreName;
    }

    public final void setStoreName(String name) {
        this.recordStoreName = name;
    }

    public final int getRecordId() {
        return this.recordId;
    }

    public final void setRecordId(int id) {
        this.recordId = id;
    }

    /**
     * Numbers arrive as element text. rp is parsed as a float and truncated, so "1234.9" gives
     * 1234. Byte fields outside -128..127 throw NumberFormatException. Unknown names are skipped.
     * The loop ends when getEventType() reports 3.
     */
    public final void readFields(XmlReader reader) throws IOException, ParseException {
        // Moves to the first child element. Each branch consumes that element's text, so the
        // nextTag at the end of the loop lands on the next sibling.
        reader.nextTag();
        while (true) {
            if (reader.getEventType() != 3) {
                String name = reader.getName();
                if ("id".equals(name)) {
                    this.headId = Integer.parseInt(reader.nextText());
                } else if ("user_id".equals(name)) {
                    this.userId = Integer.parseInt(reader.nextText());
                } else if ("character_id".equals(name)) {
                    this.characterId = Integer.parseInt(reader.nextText());
                } else if ("dog_tag_code".equals(name)) {
                    this.dogTagCode = reader.nextText();
                } else if ("condition".equals(name)) {
                    // Goes through setCondition, so the parsed value is stamped with the current
                    // time and starts recovering from now.
                    setCondition(Byte.parseByte(reader.nextText()));
                } else if ("level".equals(name)) {
                    this.level = Byte.parseByte(reader.nextText());
                } else if ("level_progress".equals(name)) {
                    this.levelProgress = Byte.parseByte(reader.nextText());
                } else if ("rp".equals(name)) {
                    this.headRp = (int) Float.parseFloat(reader.nextText());
                } else {
                    reader.skipSubTree();
                }
                reader.nextTag();
            } else {
                return;
            }
        }
    }

    public final int getHeadId() {
        return this.headId;
    }

    public final int getKey() {
        return this.headId;
    }

    public final void setOwner(User owner) {
        this.owner = owner;
    }

    public final RosterEntry getCharacter() {
        return RosterEntry.forId(this.characterId);
    }

    /**
     * Stamps the time before storing the value, and the stamp only moves forward (see
     * setConditionLastUpdate). No property change is announced here.
     */
    public final void setCondition(byte condition) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("Condition is now ").append(condition).toString();
        setConditionLastUpdate(System.currentTimeMillis());
        this.condition = condition;
    }

    /**
     * Adds one point per whole hour since the last stamp, with a cap that depends on the mode.
     * Example: an inactive record stored at 4 and stamped 6.5 hours ago gives 4 + 6 = 10; an
     * active one stored at 5 and stamped 5 hours ago gives 10, clamped to 8.
     */
    public final byte getCondition() {
        if (this.conditionLastUpdate == -1) {
            return this.condition;
        }
        if (this.active) {
            return getActiveCondition();
        }
        return getInactiveCondition();
    }

    /**
     * While active, recovery stops at 8. A stored value of 8 or more gets no hourly gain and is
     * only capped at 12.
     */
    private byte getActiveCondition() {
        if (this.condition < 8) {
            return (byte) MathUtils.clamp((int) (((long) this.condition) + ((System.currentTimeMillis() - this.conditionLastUpdate) / 3600000)), -128, 8);
        }
        return (byte) MathUtils.clamp(this.condition, -128, 12);
    }

    /**
     * While inactive, recovery continues up to 12. Elapsed milliseconds divided by 3600000 gives
     * whole hours, so a partial hour adds nothing.
     */
    private byte getInactiveCondition() {
        return (byte) MathUtils.clamp((int) (((long) this.condition) + ((System.currentTimeMillis() - this.conditionLastUpdate) / 3600000)), -128, 12);
    }

    /**
     * Works on the stored value, not on getCondition(), then restamps the time, so recovery
     * restarts from the lowered value. At zero or below it is set to 0 instead.
     */
    public final void decayCondition() {
        if (this.condition > 0) {
            this.condition = (byte) (this.condition - 1);
            setConditionLastUpdate(System.currentTimeMillis());
            notifyPropertyChanged("condition");
            notifyPropertyChanged("head");
        } else {
            setCondition((byte) 0);
            setConditionLastUpdate(System.currentTimeMillis());
        }
        if (this.active && this.owner != null) {
            this.owner.notifyPropertyChanged("activeHead");
        }
    }

    /**
     * Accepts only a strictly later timestamp. An equal or earlier one leaves the old stamp, so of
     * two updates in the same millisecond the first one wins.
     */
    private void setConditionLastUpdate(long conditionLastUpdated) {
        if (this.conditionLastUpdate < conditionLastUpdated) {
            this.conditionLastUpdate = conditionLastUpdated;
            return;
        }
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("setConditionLastUpdate() prevented: new=").append(conditionLastUpdated).append(" old=").append(this.conditionLastUpdate).toString();
    }

    /**
     * 12 and up gives tier 0, 8 to 11 gives 1, 1 to 7 gives 2, and 0 or below gives 3; the unset
     * marker gives 1. Tiers 2 and 3 lower the stats and cancel the level bonus.
     */
    public final byte getConditionTier() {
        byte condition = getCondition();
        if (condition == Byte.MAX_VALUE) {
            return 1;
        }
        if (condition >= 12) {
            return 0;
        }
        if (condition >= 8) {
            return 1;
        }
        if (condition >= 1) {
            return 2;
        }
        return 3;
    }

    public final byte getLevel() {
        return this.level;
    }

    /**
     * Clamping to 0..20 keeps the level bonus level/4 within 0..5.
     */
    private void setLevel(byte level) {
        this.level = (byte) MathUtils.clamp(level, 0, 20);
        notifyPropertyChanged("level");
        notifyPropertyChanged("head");
    }

    public final byte getLevelProgress() {
        return this.levelProgress;
    }

    /**
     * Tiers 0 and 1 leave the stat unchanged, tier 2 subtracts one but never goes below 1, and
     * tier 3 forces 1. Example: base 4 at condition 5 (tier 2) gives 3.
     */
    private byte applyConditionPenalty(byte statValue) {
        switch (getConditionTier()) {
            case 0:
            case 1:
                return statValue;
            case 2:
                return (byte) Math.max((int) statValue - 1, 1);
            default:
                return 1;
        }
    }

    /**
     * Returns the base stat from the roster entry with no penalty, or the override if one is set.
     * computeTough is the form with the condition penalty.
     */
    public final byte getTough() {
        if (this.toughOverride != -1) {
            return this.toughOverride;
        }
        return RosterEntry.forId(this.characterId).getToughness();
    }

    public final byte getSwift() {
        if (this.swiftOverride != -1) {
            return this.swiftOverride;
        }
        return RosterEntry.forId(this.characterId).getSwiftness();
    }

    public final byte getClever() {
        if (this.cleverOverride != -1) {
            return this.cleverOverride;
        }
        return RosterEntry.forId(this.characterId).getCleverness();
    }

    private byte computeTough() {
        if (this.toughOverride != -1) {
            return this.toughOverride;
        }
        return applyConditionPenalty(RosterEntry.forId(this.characterId).getToughness());
    }

    private byte computeSwift() {
        if (this.swiftOverride != -1) {
            return this.swiftOverride;
        }
        return applyConditionPenalty(RosterEntry.forId(this.characterId).getSwiftness());
    }

    private byte computeClever() {
        if (this.cleverOverride != -1) {
            return this.cleverOverride;
        }
        return applyConditionPenalty(RosterEntry.forId(this.characterId).getCleverness());
    }

    /**
     * Full stat: condition penalty, then level bonus. Example: base 5, level 9 and condition 10
     * (tier 1) give 5 + 2 = 7. An override is returned as is and skips both steps.
     */
    public final byte getToughTotal() {
        if (this.toughOverride != -1) {
            return this.toughOverride;
        }
        return applyLevelBonus(computeTough());
    }

    public final byte getSwiftTotal() {
        if (this.swiftOverride != -1) {
            return this.swiftOverride;
        }
        return applyLevelBonus(computeSwift());
    }

    public final byte getCleverTotal() {
        if (this.cleverOverride != -1) {
            return this.cleverOverride;
        }
        return applyLevelBonus(computeClever());
    }

    /**
     * Uses integer division: level 9 adds 2 and level 3 adds nothing.
     */
    private byte applyLevelBonus(byte statValue) {
        byte tier = getConditionTier();
        if (2 == tier || 3 == tier) {
            return statValue;
        }
        return (byte) (statValue + (this.level / 4));
    }

    public final int getStatTotal() {
        return getToughTotal() + getSwiftTotal() + getCleverTotal();
    }

    public final boolean isActive() {
        return this.active;
    }

    /**
     * The recovery formula depends on the mode, so the value earned under the old mode is frozen
     * into condition with a fresh stamp before the switch. Example: an inactive record stored at 4
     * and stamped 6 hours ago becomes 10 on activation, and since 10 is at least 8 it stays 10
     * while active. A save failure is logged, not thrown, and the notices still fire.
     */
    public final void setActive(boolean active) {
        if (this.active != active) {
            this.active = active;
            if (this.active) {
                setCondition(getInactiveCondition());
            } else {
                setCondition(getActiveCondition());
                setConditionLastUpdate(System.currentTimeMillis());
            }
            try {
                saveToStore();
            } catch (Exception ex) {
                StringBuffer stringBuffer = new StringBuffer();
                stringBuffer.append("Could not save active Head: ").append(this).toString();
                LogStore.logError(ex);
            }
            notifyPropertyChanged("isActive");
            notifyPropertyChanged("isInactive");
            notifyPropertyChanged("head");
        }
    }

    public final String getCharacterName() {
        return RosterEntry.forId(this.characterId).getName();
    }

    /**
     * Returns strings for the listed keys, except "head", which returns the record itself. tough,
     * swift and clever are penalized with no level bonus, while statTotal includes the bonus. Any
     * other key is passed on to the roster entry.
     */
    public final Object getProperty(String name) {
        if ("head".equals(name)) {
            return this;
        }
        if ("headId".equals(name)) {
            return String.valueOf(this.headId);
        }
        if ("characterId".equals(name)) {
            return String.valueOf(this.characterId);
        }
        if ("dogTagCode".equals(name)) {
            return this.dogTagCode;
        }
        if ("condition".equals(name)) {
            return String.valueOf(getCondition());
        }
        if ("level".equals(name)) {
            return String.valueOf((int) this.level);
        }
        if ("tough".equals(name)) {
            return String.valueOf((int) computeTough());
        }
        if ("swift".equals(name)) {
            return String.valueOf((int) computeSwift());
        }
        if ("clever".equals(name)) {
            return String.valueOf((int) computeClever());
        }
        if ("statTotal".equals(name)) {
            return String.valueOf(getStatTotal());
        }
        if ("headRp".equals(name)) {
            return String.valueOf(this.headRp);
        }
        if ("isActive".equals(name)) {
            return BooleanUtil.toText(this.active);
        }
        if ("isInactive".equals(name)) {
            return BooleanUtil.toText(!this.active);
        }
        return RosterEntry.forId(this.characterId).getProperty(name);
    }

    /**
     * Field 0 sorts by character name and field 1 by character id, both ascending. Fields 2 and 4
     * to 8 are negated, so higher values sort first. Field 3 and unknown indexes compare equal.
     */
    public final int compareByField(Sortable other, int fieldIndex) {
        Record head = (Record) other;
        switch (fieldIndex) {
            case 0:
                return this.getCharacter().getName().compareTo(head.getCharacter().getName());
            case 1:
                return this.characterId - head.characterId;
            case 2:
                return -(this.getLevel() - head.getLevel());
            case 4:
                return -(computeTough() - head.computeTough());
            case 5:
                return -(computeSwift() - head.computeSwift());
            case 6:
                return -(computeClever() - head.computeClever());
            case 7:
                return -(this.getStatTotal() - head.getStatTotal());
            case 8:
                return -(this.getCondition() - head.getCondition());
            default:
                return 0;
        }
    }

    public final void saveToStore() {
        if (this.recordId != -1) {
            synchronized (this.lock) {
                RecordStoreHelper.updateRecord(this);
            }
        }
    }

    /**
     * Field order must match fromBytes exactly. headRp, owner, the overrides and the record
     * store fields are not written. Checked exceptions are rethrown unchecked.
     */
    public final byte[] toBytes() {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            try {
                dos.writeInt(this.headId);
                dos.writeInt(this.userId);
                dos.writeInt(this.characterId);
                dos.writeByte(this.condition);
                dos.writeByte(this.level);
                dos.writeByte(this.levelProgress);
                dos.writeUTF(this.dogTagCode);
                dos.writeLong(this.conditionLastUpdate);
                dos.writeBoolean(this.active);
                return bos.toByteArray();
            } finally {
                dos.close();
                bos.close();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Must read the fields in toBytes order. Condition and its stamp are assigned directly,
     * bypassing setCondition, so the stored stamp survives a round trip. Data that is too short
     * ends in an EOFException from DataInputStream.
     */
    public final void fromBytes(byte[] data) throws IOException {
        ByteArrayInputStream bais = new ByteArrayInputStream(data, 0, data.length);
        DataInputStream dis = new DataInputStream(bais);
        try {
            this.headId = dis.readInt();
            this.userId = dis.readInt();
            this.characterId = dis.readInt();
            this.condition = dis.readByte();
            this.level = dis.readByte();
            this.levelProgress = dis.readByte();
            this.dogTagCode = dis.readUTF();
            this.conditionLastUpdate = dis.readLong();
            this.active = dis.readBoolean();
        } finally {
            dis.close();
            bais.close();
        }
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("record store name:").append(this.recordStoreName);
        buf.append(", record ID:").append(this.recordId);
        buf.append(", ID:").append(this.headId);
        buf.append(", user ID:").append(this.userId);
        buf.append(", character ID:").append(this.characterId);
        buf.append(", dog tag code:").append(this.dogTagCode);
        buf.append(", condition:").append((int) this.condition);
        buf.append(", condition last update:").append(this.conditionLastUpdate);
        buf.append(", condition (adjusted):").append((int) getCondition());
        buf.append(", level:").append((int) this.level);
        buf.append(", level progress:").append((int) this.levelProgress);
        buf.append(", game tough:").append((int) getToughTotal());
        buf.append(", game swift:").append((int) getSwiftTotal());
        buf.append(", game clever:").append((int) getCleverTotal());
        buf.append(", is active:").append(this.active);
        return buf.toString();
    }

    /**
     * Packet layout: the id via ByteUtils.writeInt, then one byte each for the character id (low
     * byte only), the adjusted condition, the level, and the swift, clever and tough totals.
     * Returns the offset after the last byte, and data must have room for all of them.
     */
    public final int writeBytes(byte[] data, int offset) {
        offset = ByteUtils.writeInt(data, offset, this.headId);
        data[offset++] = (byte) this.characterId;
        data[offset++] = getCondition();
        data[offset++] = this.level;
        data[offset++] = getSwiftTotal();
        data[offset++] = getCleverTotal();
        data[offset++] = getToughTotal();
        return offset;
    }

    /**
     * Mirror of writeBytes. The received totals become overrides, so this record reports the
     * sender's stats and does not recompute them. Without readId, offset must already point at the
     * character id byte. Condition goes through setCondition, which restamps it with the local
     * time.
     */
    public final int readBytes(byte[] data, int offset, boolean readId) {
        if (readId) {
            this.headId = ByteUtils.readIntLittle(data, offset);
            offset += ByteUtils.INT_SIZE;
        }
        this.characterId = data[offset++];
        setCondition(data[offset++]);
        setLevel(data[offset++]);
        this.swiftOverride = data[offset++];
        this.cleverOverride = data[offset++];
        this.toughOverride = data[offset++];
        return offset;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
