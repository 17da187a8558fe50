package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.nordetec.MainMidlet;

/** Data common to all profiles. */
public class ProfileStore extends Entity implements RmsRecord {
    
    private boolean initialized = false;
    
    /** Shared RMS store name. */
    private String storeName;
    
    /** RMS record ID. */
    private int recordId = -1;

    /** Profile owner's data. */
    private User accountUser;
    
    /** Should the location of this profile be public or private? */
    private boolean locationPublic = false; 
    
    /** Sound volume. */
    private byte soundVolume = 79;
    
    /** Background music on/off. */
    private boolean musicOn = false;
    
    /** Sound effects on/off. */
    private boolean sfxOn = true;
    
    /** Phone vibration on/off. */
    private boolean vibrationOn = true;
    
    /** Bridge on/off. */
    private boolean bridgeOn = false;
    
    /** Does this platform support the BT API? */
    private boolean btSupported = true;
    
    /** Does this platform support the location API? */
    private boolean locationSupported = true;
    
    /** BT MAC address. */
    private String btAddress = "";
    
    /** Time stamp of last sync. */
    private long timeStamp = 0;
    
    /** Number of new news items. */
    private int newNewsCount = 0;
    
    /** Information about opponent in the last direct battle. */
    private User lastOpponent = null;
    
    /** Number of game results in the pool. */
    private int gameResultsCount = 0;
    
    /** Number of friends in local P2P uplink request pool.  */
    private int p2pFdsCount = 0;
    
    /** Account authorization key. */
    private String accountKey = null;
    
    /** Lock object used to synchronize operations on the underlying RMS. */
    private final Object lock = new Object();

    /**
     * Gets the shared RMS store name of this record store.
     */
    public final String getStoreName() {
        return storeName;
    }
    
    public final void setStoreName(String storeName) {
        this.storeName = storeName;
    }
    
    /**
     * Gets the shared RMS store name used by the profile owner's user data.
     */
    private String userStoreName() {
        return storeName + "Usr";
    }
    
    /**
     * Gets the shared RMS store name used by the game result records.
     */
    private String gameResultsStoreName() {
        return storeName + "Grs";
    }
    
    /**
     * Gets the shared RMS store name used by the P2P friends records.
     */
    private String p2pFdsStoreName() {
        return storeName + "P2pFds";
    }
    
    public final int getRecordId() {
        return recordId;
    }
    
    public final void setRecordId(int recordId) {
        this.recordId = recordId;
    }
    
    /**
     * Gets the current profile owner's data, loading it on first use.
     * @return the profile information or <code>null</code> if no profile is
     * available
     */
    public final User getAccountUser() {
        // Loaded lazily under the lock. When the user store has no record, the result stays null
        // and the load is retried on every call. Any exception is logged and null is returned.
        if (accountUser == null) {
            synchronized (lock) {
                if (accountUser != null) {
                    return accountUser;
                }
                try {                    
                    // Only the first record of the user store is read.
                    accountUser = (User) RecordStoreHelper
                            .loadFirstRecord(
                                    userStoreName(), User.class);
                    // Flags and tree membership are set before initAccount, which needs a non-null
                    // accountUser for the level, user ID and password it reads.
                    if (accountUser != null) {
                        accountUser.setOwner(true);
                        accountUser.setPersistent(true);
                        addChild(accountUser);
                        initAccount();
                    }

                } catch (Exception ex) {
                    LogStore.logError(ex);
                }
            }
        }
        
        return accountUser;
    }

    public final void setAccountUser(User accountUser) {
        synchronized (lock) {
            // Record ID 1 keeps the owner as the single record of the user store, which
            // getAccountUser reads back as the first record.
            accountUser.setStoreName(userStoreName());
            accountUser.setRecordId(1);

            // A failed save is only logged. The new user still replaces the old one in memory
            // below.
            try {
                RecordStoreHelper.saveRecord(accountUser);
                
            } catch (Exception ex) {                
                LogStore.logError(ex);
            }
            
            // The previous user leaves the entity tree before the new one joins, so only one owner
            // child is attached at a time.
            removeChild(this.accountUser);
            addChild(accountUser);
            this.accountUser = accountUser;    
            initAccount();
        }
    }
    
    /**
     * Initializes data related to the current profile owner.
     */
    private void initAccount() {
        // The game tables and the authorization key both depend on the current user. They are
        // rebuilt each time the user is loaded or replaced.
        buildGameTables();
        accountUser.setClientVersion(
                (byte) 2,
                MainMidlet.CLIENT_VERSION[0], MainMidlet.CLIENT_VERSION[1]);
        // The key is derived from the user ID and password as they are now. Call updateAccountKey
        // again after either changes.
        updateAccountKey();
    }
    
    /**
     * Rebuilds the game tables.
     */
    public final void refreshGameTables() {
        // Call after the account level or the game definitions change, since the signs in the
        // tables depend on both.
        buildGameTables();
    }
    
    /**
     * Builds the game tables from the game definition IDs. An ID is negated
     * when the account's level is lower than the game definition's value.
     * The second table leaves out the first ID.
     */
    private void buildGameTables() {
        // Worked example: the fixed IDs are 1, 101, 102, 103, 105, 106 and 108, so allIds gets
        // seven entries and gameIds six. With level 5 and a definition value of 10 for ID 102,
        // both tables hold -102 in that slot.
        final Vector<Integer> allIds = new Vector<Integer>(16);
        final Vector<Integer> gameIds = new Vector<Integer>(16);
        
        // Game definition IDs.
        Integer id;
        
        id = new Integer(1);
        if (accountUser.getLevel() < GameConfig.instance.getIntValue(id)) {
            id = new Integer(-id.intValue());
        }
        
        allIds.addElement(id);
        
        id = new Integer(101);
        if (accountUser.getLevel() < GameConfig.instance.getIntValue(id)) {
            id = new Integer(-id.intValue());
        }
        
        allIds.addElement(id);
        gameIds.addElement(id);
        
        id = new Integer(102);
        if (accountUser.getLevel() < GameConfig.instance.getIntValue(id)) {
            id = new Integer(-id.intValue());
        }
        
        allIds.addElement(id);
        gameIds.addElement(id);
        
        id = new Integer(103);
        if (accountUser.getLevel() < GameConfig.instance.getIntValue(id)) {
            id = new Integer(-id.intValue());
        }
        
        allIds.addElement(id);
        gameIds.addElement(id);
        
        id = new Integer(105);
        if (accountUser.getLevel() < GameConfig.instance.getIntValue(id)) {
            id = new Integer(-id.intValue());
        }
        
        allIds.addElement(id);
        gameIds.addElement(id);
        
        id = new Integer(106);
        if (accountUser.getLevel() < GameConfig.instance.getIntValue(id)) {
            id = new Integer(-id.intValue());
        }
        
        allIds.addElement(id);
        gameIds.addElement(id);
        
        id = new Integer(108);
        if (accountUser.getLevel() < GameConfig.instance.getIntValue(id)) {
            id = new Integer(-id.intValue());
        }
        
        allIds.addElement(id);
        gameIds.addElement(id);
        
        // byteValue keeps only the low 8 bits. Every ID here lies within -128..127, so the values
        // survive; an added ID above 127 would wrap.
        final byte[] allIdsArray = new byte[allIds.size()];
        for (int i = 0; i < allIdsArray.length; i++) {
            allIdsArray[i] = allIds.elementAt(i).byteValue();
        }
        
        final byte[] gameIdsArray = new byte[gameIds.size()];
        for (int i = 0; i < gameIdsArray.length; i++) {
            gameIdsArray[i] = gameIds.elementAt(i).byteValue();
        }
        
        accountUser.setAllSeeds(allIdsArray);
        accountUser.setOddSeeds(gameIdsArray);
    }
    
    /**
     * Is location data public for the current profile owner?
     */
    public final boolean isLocationPublic() {
        return locationPublic;
    }
    
    /**
     * Sets whether or not this profile's owner's location info should be public.
     */
    public final void setLocationPublic(boolean locationPublic) {
        this.locationPublic = locationPublic;
    }
    
    /**
     * Sets the sound volume.
     */
    public final void setSoundVolume(byte soundVolume) {
        this.soundVolume = soundVolume;
    }
    
    /**
     * Sets the time stamp of last sync.
     */
    public final void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
    
    /**
     * Sets the number of new news.
     */
    public final void setNewNewsCount(int newsCount) {
        newNewsCount = newsCount;
        // hasNewNews is derived from the count, so both properties must be refreshed.
        notifyPropertyChanged("hasNewNews");
        notifyPropertyChanged("newNewsCount");
    }
    
    /**
     * Gets the sound volume preference.
     */
    public final byte getSoundVolume() {
        return soundVolume;
    }
    
    /**
     * Sets whether or not background music is playing.
     */
    public final void setMusicOn(boolean musicOn) {
        this.musicOn = musicOn;
    }
    
    /**
     * Gets whether or not background music is on.
     */
    public final boolean isMusicOn() {
        return musicOn;
    }
    
    /**
     * Sets whether or not sound effects are playing.
     */
    public final void setSfxOn(boolean sfxOn) {
        this.sfxOn = sfxOn;
    }
    
    /**
     * Gets whether or not sound effects are on.
     */
    public final boolean isSfxOn() {
        return sfxOn;
    }
    
    /**
     * Sets vibration events notification.
     */
    public final void setVibrationOn(boolean vibrationOn) {
        this.vibrationOn = vibrationOn;
    }
    
    /**
     * Gets whether or not vibration events notification is on.
     */
    public final boolean isVibrationOn() {
        return vibrationOn;
    }
    
    /**
     * Sets whether the bridge is enabled or not.
     */
    public final void setBridgeOn(boolean bridgeOn) {
        // The HTTP layer is switched before the flag is stored. fromBytes assigns bridgeOn
        // directly without making this call.
        HttpRequest.setBridgeEnabled(bridgeOn);
        this.bridgeOn = bridgeOn;
    }
    
    /**
     * Gets whether the bridge is enabled or not.
     */
    public final boolean isBridgeOn() {
        return bridgeOn;
    }
    
    /**
     * Sets whether or not this handset supports the BT API.
     */
    public final void setBtSupported(boolean btSupported) {
        this.btSupported = btSupported;
    }
    
    /**
     * Gets whether or not this handset supports the BT API.
     */
    public final boolean isBtSupported() {
        return btSupported;
    }
    
    /**
     * Sets whether or not this handset supports the location API.
     */
    public final void setLocationSupported(boolean locationSupported) {
        this.locationSupported = locationSupported;
    }
    
    /**
     * Gets whether or not this handset supports the location API.
     */
    public final boolean isLocationSupported() {
        return locationSupported;
    }
    
    /**
     * Sets the BT MAC address; <code>null</code> is ignored.
     */
    public final void setBtAddress(String btAddress) {
        // btAddress must stay non-null because toBytes writes it with writeUTF, which cannot take
        // null.
        if (btAddress != null) {
            this.btAddress = btAddress;
        }
    }
    
    /**
     * Gets the BT MAC address.
     */
    public final String getBtAddress() {
        return btAddress;
    }
    
    /**
     * Has an opponent from any direct battle been recorded?
     */
    private boolean hasLastOpponent() {
        if (lastOpponent != null) {
            return true;
        }
        
        return false;
    }
    
    /**
     * Sets the information about the last opponent in a direct battle.
     */
    public final void setLastOpponent(User lastOpponent) {
        this.lastOpponent = lastOpponent;
    }
    
    /**
     * Gets the information about the last opponent in a direct battle.
     */
    public final User getLastOpponent() {
        return lastOpponent;
    }
    
    /**
     * Gets the number of game results in the pool.
     */
    public final int getGameResultsCount() {
        return gameResultsCount;
    }
    
    /**
     * Gets the number of friends in local P2P uplink request pool.  
     */
    public final int getP2pFdsCount() {
        return p2pFdsCount;
    }

    /**
     * Gets the time stamp of last sync.
     */
    public final long getTimeStamp() {
        return timeStamp;
    }
    
    /**
     * Gets the number of new news.
     */
    public final int getNewNewsCount() {
        return newNewsCount;
    }
    
    /**
     * Generates the authorization key for this profile's user ID and
     * password.
     */
    public final void updateAccountKey() {
        accountKey = HttpUtil
                .basicAuth(accountUser.getUserId(), accountUser.getPassword());
    }
    
    /**
     * Gets the authorization key of the profile owner.
     */
    public final String getAccountKey() {
        return accountKey;
    }
    
    /**
     * Gets property value by path.
     * @return the property value
     */
    protected final Object getProperty(final String path) {
        if ("accountUser".equals(path)) {
            return accountUser;
        }
        
        if ("volume".equals(path)) {
            // Volume is shown as a fraction of 127. The default 79 gives 79 / 127, about 0.62.
            return FixedMath.format(FixedMath.divide(
                    FixedMath.toFixed(soundVolume),
                    FixedMath.toFixed(127)));
            
        } else if ("isMusicOn".equals(path)) {
            return BooleanUtil.toText(musicOn);
            
        } else if ("isSfxOn".equals(path)) {
            return BooleanUtil.toText(sfxOn);
            
        } else if ("isVbrOn".equals(path)) {
            return BooleanUtil.toText(vibrationOn);
            
        } else if ("isBrgOn".equals(path)) {
            return BooleanUtil.toText(bridgeOn);
                        
        } else if ("grCount".equals(path)) {
            return String.valueOf(gameResultsCount);
            
        } else if ("hasGrPnd".equals(path)) {
            // hasGrPnd and notHasGrPnd are exact complements and are refreshed together by
            // notifyGameResultsChanged.
            return BooleanUtil.toText(gameResultsCount > 0);
            
        } else if ("notHasGrPnd".equals(path)) {
            return BooleanUtil.toText(gameResultsCount <= 0);
            
        } else if ("p2pFdsCount".equals(path)) {
            return String.valueOf(p2pFdsCount);
            
        } else if ("hasP2pFdsPnd".equals(path)) {
            return BooleanUtil.toText(p2pFdsCount > 0);
            
        } else if ("hasLastOp".equals(path)) {
            return BooleanUtil.toText(hasLastOpponent());
            
        } else if ("newNewsCount".equals(path)) {
            return String.valueOf(newNewsCount);
            
        } else if ("hasNewNews".equals(path)) {
            return newNewsCount == 0 ? BooleanUtil.toText(false)
                    : BooleanUtil.toText(true);
            
        } else if ("isNotPaid".equals(path)) {  
            // These two paths return constants regardless of any stored state.
            return String.valueOf(true);
            
        } else if ("isPaid".equals(path)) {  
            return String.valueOf(false);    
        }
        
        // Paths not matched here fall back to the parent entity.
        return super.getProperty(path);
    }
    
    /**
     * Adds a new game result to the record merge pool.
     */
    public final void addGameResult(GameResult result) {
        synchronized (lock) {
            // The store name must be set before addRecord so the result lands in the results
            // store. The count is incremented only if addRecord returns normally.
            result.setStoreName(gameResultsStoreName());
            RecordStoreHelper.addRecord(result);
            gameResultsCount++;
        }
        
        // Listeners are notified after the lock is released.
        notifyGameResultsChanged();
    }
    
    /**
     * Remove the records from the record merge pool.
     */
    public final void removeGameResults(final Vector results) {
        synchronized (lock) {
            RecordStore recordStore = null;
            
            try {
                try {
                    // All results are taken to live in the store named by the first element. An
                    // empty vector opens nothing and leaves the count unchanged. The store is
                    // opened without creating it, so a missing store throws.
                    if (!results.isEmpty()) {
                        recordStore = RecordStore.openRecordStore(((RmsRecord)
                                results.firstElement()).getStoreName(), false);
                        
                        for (int i = 0; i < results.size(); i++) {
                            recordStore.deleteRecord(((RmsRecord) results
                                    .elementAt(i)).getRecordId());
                        }
                    }
                    
                } finally {
                    // The store is closed even when a deletion fails.
                    if (recordStore != null) {
                        recordStore.closeRecordStore();
                    }
                }
                
            } catch (Throwable e) {
                // Checked RMS exceptions propagate unchecked. On any failure the count is not
                // decreased, even for records that were already deleted.
                throw sneakyThrow(e);
            }
            
            gameResultsCount -= results.size();
        }
        
        notifyGameResultsChanged();
    }
    
    /**
     * Marks data in GUI showing the content of the game results pool that
     * it needs to be updated.  
     */
    private void notifyGameResultsChanged() {
        notifyPropertyChanged("notHasGrPnd");
        notifyPropertyChanged("hasGrPnd");
        notifyPropertyChanged("grCount");
    }
    
    /**
     * Loads up to count records from the game results pool.
     */
    public final Vector loadGameResults(final int count) {
        synchronized (lock) {
            return RecordStoreHelper.loadRecords(gameResultsStoreName(),
                    GameResult.class, count);
        }
    }
    
    /**
     * Adds a new P2P friend to local P2P uplink request pool.  
     */
    public final void addP2pFriend(final User friend) {
        synchronized (lock) {
            // The friend is stored wrapped in a SavedRecord. It is removed from the account's
            // friends only after addRecord returns normally. getAccountUser may load the account
            // from RMS at this point.
            final SavedRecord record = new SavedRecord(friend);
            record.setStoreName(p2pFdsStoreName());
            
            RecordStoreHelper.addRecord(record);
            
            // Remove the friend from the account's friend collection.
            getAccountUser().getFriendsCache().removeEntry(friend);
            
            p2pFdsCount++;
        }
        
        notifyPropertyChanged("hasP2pFdsPnd");
        notifyPropertyChanged("p2pFdsCount");
    }
    
    /**
     * Removes all P2P friends from local P2P uplink request pool.  
     */
    public final void clearP2pFriends() {
        synchronized (lock) {
            RecordStoreHelper.deleteStore(p2pFdsStoreName());
            p2pFdsCount = 0;
        }
        
        notifyPropertyChanged("hasP2pFdsPnd");
        notifyPropertyChanged("p2pFdsCount");
    }
    
    /**
     * Loads the P2P friends.
     */
    public final Vector loadP2pFriends() {
        synchronized (lock) {
            // The limit passed here is -1, where loadGameResults passes its count.
            return RecordStoreHelper.loadRecords(p2pFdsStoreName(),
                    SavedRecord.class, -1);
        }
    }
    
    /**
     * Gets the byte representation of the data in this profile store.
     */
    public final byte[] toBytes() {
        try {
            final java.io.ByteArrayOutputStream outBytes = new java.io
                    .ByteArrayOutputStream();
            final java.io.DataOutputStream out = new java.io
                    .DataOutputStream(outBytes);
    
            try {
                // Versioning.
                out.writeByte(23);
                
                out.writeBoolean(locationPublic);
                out.writeByte(soundVolume);
                out.writeBoolean(musicOn);
                out.writeBoolean(sfxOn);
                out.writeBoolean(vibrationOn);
                out.writeBoolean(bridgeOn);
                out.writeBoolean(btSupported);
                out.writeBoolean(locationSupported);
                out.writeUTF(btAddress);
                out.writeLong(timeStamp);
                out.writeInt(newNewsCount);
                
                // The opponent is length-prefixed: a 40-byte opponent writes 40 and then 40 bytes.
                // A length of -1 marks that no opponent is recorded.
                if (hasLastOpponent()) {
                    final byte[] opponentBytes = lastOpponent.toBytes();
                    out.writeInt(opponentBytes.length);
                    out.write(opponentBytes);
                    
                } else {
                    out.writeInt(-1);
                }
                
                out.writeInt(gameResultsCount);
                out.writeInt(p2pFdsCount);
                
                return outBytes.toByteArray();
                
            } finally {
                out.close();
                outBytes.close();
            }
            
        } catch (Throwable e) {
            // IOException from the streams is rethrown unchecked, so toBytes declares nothing.
            throw sneakyThrow(e);
        }
    }
    
    /**
     * Recovers the contents of this profile store from the given byte array.
     * @param bytes generated by {@link ProfileStore#toBytes()}
     */
    public final void fromBytes(final byte[] bytes) throws IOException {
        final java.io.ByteArrayInputStream inBytes
                = new java.io.ByteArrayInputStream(bytes);
        final java.io.DataInputStream in = new java.io
                .DataInputStream(inBytes);
        
        try {
            // A version mismatch throws before any field is assigned, leaving the current state
            // untouched. A truncated array instead throws EOFException part-way, after some fields
            // have already been overwritten.
            if (in.readByte() != 23) {
                throw new SchemaVersionException();
            }
            
            locationPublic = in.readBoolean();
            soundVolume = in.readByte();
            musicOn = in.readBoolean();
            sfxOn = in.readBoolean();
            vibrationOn = in.readBoolean();
            bridgeOn = in.readBoolean();
            btSupported = in.readBoolean();
            locationSupported = in.readBoolean();
            btAddress = in.readUTF();
            timeStamp = in.readLong();
            newNewsCount = in.readInt();
            
            int opponentSize;
            
            // On -1 the current lastOpponent is kept as it is.
            if ((opponentSize = in.readInt()) != -1) {
                lastOpponent = new User();
                
                // A size below -1 makes this allocation throw NegativeArraySizeException.
                final byte[] opponentBytes = new byte[opponentSize];
                in.readFully(opponentBytes);
                lastOpponent.fromBytes(opponentBytes);
            }
            
            gameResultsCount = in.readInt();
            p2pFdsCount = in.readInt();
            
        } finally {
            in.close();
            inBytes.close();
        }
    }
    
    /**
     * Updates (saves) the RMS record.
     */
    public final void save() {
        synchronized (lock) {
            RecordStoreHelper.updateRecord(this);
        }
    }
         
    /**
     * Describes the state of this profile store.
     */
    public String toString() {
        StringBuffer out = new StringBuffer();
        out.append("record store name:").append(storeName)
                .append(", record ID:").append(recordId)
                .append(", is location public:").append(locationPublic)
                .append(", sound volume:").append(soundVolume)
                .append(", music:").append(musicOn)
                .append(", sound effects:").append(sfxOn)
                .append(", vibration:").append(vibrationOn)
                .append(", bridge:").append(bridgeOn)
                .append(", BT API supported:").append(btSupported)
                .append(", Location API supported:")
                .append(locationSupported)
                .append(", BT address:").append(btAddress)
                .append(", last opponent:").append(lastOpponent)
                .append(", game results count:").append(gameResultsCount)
                .append(", P2P friends count:").append(p2pFdsCount)
                .append(", user:");
        
        try {
            // getAccountUser may load the account from RMS as a side effect. Any failure is
            // ignored so that toString always returns.
            out.append(getAccountUser());
        } catch (Exception ex) {
            // do nothing if exceptions are thrown
        }

        return out.toString();
    }
    
    /**
     * Rethrows the given throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(
            final Throwable thrown) throws T {
        // The cast to T is erased, so any throwable, checked or not, leaves here undeclared. The
        // RuntimeException return type only lets callers write "throw sneakyThrow(e)"; the method
        // never returns.
        throw (T) thrown;
    }
}
