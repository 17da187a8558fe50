/*
 * Holds the map screen's data: the map size, the "mapUserList" items and the map image, which the
 * screen reads as properties. setMapSize empties the list and puts the account user at the centre.
 * setUsers clears the image and appends the given users, then sorts the list. setMapImage notifies
 * all three image properties.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class MapData extends Entity {
    private ProfileStore app;
    private Image mapImage;
    private int mapWidth;
    private int mapHeight;

    public MapData(final ProfileStore app) {
        this.app = app;
    }

    public final void setMapSize(final int width, final int height) {
        // Every resize empties the list, so users added by setUsers have to be added again
        // afterwards.
        this.removeAllItems("mapUserList");
        this.mapWidth = width;
        this.mapHeight = height;
        final User accountUser;
        (accountUser = app.getAccountUser()).setMapX(width / 2);
        accountUser.setMapY(height / 2);
        this.addItem("mapUserList", accountUser);
    }

    public final int getMapWidth() {
        return this.mapWidth;
    }

    public final int getMapHeight() {
        return this.mapHeight;
    }

    public final void setUsers(final Vector users) {
        // The items already in the list are kept, and the users are appended after them.
        this.setMapImage(null);
        User user = null;

        for (int i = 0; i < users.size(); ++i) {
            user = (User) users.elementAt(i);
            this.addItem("mapUserList", user);
        }

        this.sort("mapUserList", 1);
    }

    public final void setMapImage(final Image image) {
        this.mapImage = image;
        this.notifyPropertyChanged("mapImg");
        this.notifyPropertyChanged("mapImgW");
        this.notifyPropertyChanged("mapImgH");
    }

    protected final Object getProperty(final String name) {
        if ("mapUserCount".equals(name)) {
            return String.valueOf(this.countItems("mapUserList"));
        } else if ("mapImg".equals(name)) {
            return this.mapImage;
        } else if ("mapImgW".equals(name)) {
            // Width and height are given as strings, "0" without an image; any other name gives
            // null.
            return this.mapImage != null ? String.valueOf(this.mapImage.getWidth()) : "0";
        } else {
            return "mapImgH".equals(name) ? (this.mapImage != null ? String.valueOf(this.mapImage.getHeight()) : "0") : null;
        }
    }
}
