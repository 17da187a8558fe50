/*
 * Shows a neighbourhood map. onShow builds MapData and the layout, then posts LoadMapAction.
 * loadMap sizes the map from container "mc" and either posts ShareLocationAction or starts a
 * LocationFetcher. onLocationUpdate stores and syncs the user's coordinates and requests
 * /getMap.xml with the map size and location. onResponse parses the image URL and the users,
 * requests the image bytes and sets the image into MapData. The loading flag and the two request
 * tokens, guarded by lock, tie each reply to its step and drop replies that arrive after a reset.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.location.Location;
import javax.microedition.location.LocationProvider;
import javax.microedition.location.QualifiedCoordinates;

import org.kalmeo.kuix.core.Kuix;
import org.xmlpull.v1.XmlPullParser;

public final class MapScreen extends BaseScreen implements ResponseHandler {

    private ProfileStore app;
    private MapData mapData;
    private LocationProvider locationProvider;
    private Widget userWindow;
    private PopupBox sharePopup;
    private Location lastLocation;
    /**
     * Static, so a grant made through "slok" holds for every MapScreen instance while the class
     * stays loaded.
     */
    private static boolean permissionGranted = false;
    /**
     * Set true when the map request is sent and cleared by resetLoading; while it is true,
     * onLocationUpdate sends no second map request.
     */
    private boolean loading = false;
    private Object mapRequestToken;
    private Object imageRequestToken;
    private final Object lock = new Object();
    private Vector users;
    private String imageUrl;

    public MapScreen(ProfileStore app) {
        super();
        this.app = app;
    }

    /**
     * Needs dialog and mapData from onShow, so it must run after onShow.
     */
    public final void loadMap() {
        Widget mapContainer = dialog.findComponent("mc");
        this.mapData.setMapSize(mapContainer.getWidth(), mapContainer.getHeight());
        // With neither the stored grant nor a public location, it asks for sharing and stops here.
        if (!permissionGranted && !this.app.isLocationPublic()) {
            Animator.instance.post(new ShareLocationAction(this));
            return;
        }
        if (this.sharePopup != null) {
            this.sharePopup.detach();
            this.sharePopup = null;
        }
        Game.showMessage(Kuix.getMessage("LOC_WAIT"));
        new LocationFetcher(this).start();
    }

    public final void onResponse(Object requestId, ResponseHolder response) throws IOException {
        synchronized (lock) {
            String errorMsg = null;
            try {
                if (!loading) {
                    return;
                }

                // The reply must hold map, then image_url, then users with user elements in that
                // order; other elements inside users are skipped.
                if (requestId.equals(mapRequestToken)) {
                    XmlReader reader;
                    (reader = new XmlReader()).open((InputStream) response.getResult(), "UTF-8");
                    if ((errorMsg = HttpUtil.parseStatus(reader)) == null) {
                        reader.nextTag();
                        reader.require(XmlPullParser.START_TAG, null, "map");
                        reader.nextTag();
                        reader.require(XmlPullParser.START_TAG, null, "image_url");
                        imageUrl = reader.nextText();
                        reader.nextTag();
                        reader.require(XmlPullParser.START_TAG, null, "users");
                        reader.nextTag();
                        users = new Vector();
                        while (reader.getEventType() != XmlPullParser.END_TAG) {
                            if ("user".equals(reader.getName())) {
                                User user;
                                (user = new User()).readFields(reader);
                                user.getActiveHead().setCondition((byte) 127);
                                users.addElement(user);
                            } else {
                                reader.skipSubTree();
                            }
                            reader.nextTag();
                        }
                    }
                    // On success the image request is chained under a new token and the return
                    // skips the error block; finally still closes the map stream.
                    if (errorMsg == null) {
                        mapData.setUsers(users);
                        Game.showMessage(Kuix.getMessage("ACT_GET_MAP_IMAGE"));
                        loading = true;
                        imageRequestToken = new Object();
                        // The image URL from the reply is used as given, without buildUrl.
                        HttpRequest request = HttpRequest.get(imageUrl, null, null, null, true, true, this, imageRequestToken);
                        WorkerQueue.getInstance().enqueue(request);
                        return;
                    }
                } else if (requestId.equals(imageRequestToken)) {
                    byte[] imageData;
                    // The image result is a byte array, not a stream, so finally leaves it alone;
                    // a null result keeps the old image and loading is still reset.
                    if ((imageData = (byte[]) response.getResult()) != null) {
                        Image image = Image.createImage(imageData, 0, imageData.length);
                        mapData.setMapImage(image);
                    }
                    resetLoading();
                    return;
                }
            } catch (Exception ex) {
                LogStore.logError(ex);
                errorMsg = Kuix.getMessage("E_UNEXPECTED");
            } finally {
                Object result;
                if ((result = response.getResult()) instanceof InputStream) {
                    ((InputStream) result).close();
                }
            }
            if (errorMsg != null) {
                resetLoading();
                Kuix.alert(errorMsg, 72);
            }
        }
    }

    /**
     * Cancels every queued request, not only this screen's.
     */
    private void resetLoading() {
        synchronized (lock) {
            WorkerQueue.getInstance().cancelAll();
            Game.hideStatus();
            loading = false;
        }
    }

    /**
     * Ends a pending fix and drops the provider, so the next fetch starts a new one.
     */
    public final void stopLocation() {
        if (locationProvider != null) {
            locationProvider.reset();
            locationProvider = null;
        }
    }

    public final boolean handleAction(Object commandId, Object[] params) {
        if ("cancel".equals(commandId)) {
            // Unlike stopLocation, cancel resets the provider but keeps it.
            if (locationProvider != null) {
                locationProvider.reset();
            }
            resetLoading();
            return false;
        }
        if ("update".equals(commandId)) {
            loadMap();
            return false;
        }
        if ("back".equals(commandId)) {
            Kuix.getFrameHandler().removeFrame(this);
            return false;
        }
        if ("slok".equals(commandId)) {
            permissionGranted = true;
            loadMap();
            return false;
        }
        if ("mif".equals(commandId)) {
            // params[0] must be the User chosen on the map.
            Game.showChallenge(userWindow, (User) params[0]);
            return false;
        }
        if ("auok".equals(commandId)) {
            loadMap();
            return false;
        }
        return true;
    }

    /**
     * mapData is made first because the root layout is built from it. The user window goes into
     * "uc".
     */
    public final void onShow() {
        this.mapData = new MapData(this.app);
        this.dialog = Kuix.loadScreen("/show_hood_s.xml", this.mapData);
        this.userWindow = Kuix.loadWidget("/user_w.xml", this.app.getAccountUser());
        this.dialog.findComponent("uc").addChild(this.userWindow);
        showScreen();
        Animator.instance.post(new LoadMapAction(this));
    }

    /**
     * Package accessors for the location and share helpers; each setter returns the value it
     * stored.
     */
    static PopupBox setSharePopup(MapScreen mapScreen, PopupBox sharePopup) {
        return mapScreen.sharePopup = sharePopup;
    }

    static Location setLastLocation(MapScreen mapScreen, Location lastLocation) {
        return mapScreen.lastLocation = lastLocation;
    }

    static LocationProvider getLocationProvider(MapScreen mapScreen) {
        return mapScreen.locationProvider;
    }

    static LocationProvider setLocationProvider(MapScreen mapScreen, LocationProvider locationProvider) {
        return mapScreen.locationProvider = locationProvider;
    }

    static Location getLastLocation(MapScreen mapScreen) {
        return mapScreen.lastLocation;
    }

    static void onLocationUpdate(MapScreen screen, Location location) {
        final QualifiedCoordinates qualifiedCoordinates = location.getQualifiedCoordinates();
        // Example: latitude 52.5 and longitude 13.4 give the location "52.5 13.4".
        screen.app.getAccountUser().setLocation(new StringBuffer().append(qualifiedCoordinates.getLatitude()).append(" ").append(qualifiedCoordinates.getLongitude()).toString());
        try {
            // A sync failure is only logged; the map request still goes out.
            screen.app.getAccountUser().syncLocation();
        } catch (Exception ex) {
            LogStore.logError(ex);
        }
        Game.showMessage(Kuix.getMessage("ACT_GET_MAP"));
        if (!screen.loading) {
            screen.loading = true;
            final NameValue[] nameValues, headers;
            (nameValues = new NameValue[4])[0] = new NameValue("width", String.valueOf(screen.mapData.getMapWidth()));
            nameValues[1] = new NameValue("height", String.valueOf(screen.mapData.getMapHeight()));
            nameValues[2] = new NameValue("maptype", "mobile");
            nameValues[3] = new NameValue("location", screen.app.getAccountUser().getLocation());
            (headers = new NameValue[1])[0] = new NameValue("authorization", screen.app.getAccountKey());
            screen.mapRequestToken = new Object();
            final HttpRequest httpRequest = HttpRequest.get(HttpUtil.buildUrl("/getMap.xml"), nameValues, null, headers, false, true, screen, screen.mapRequestToken);
            WorkerQueue.getInstance().enqueue(httpRequest);
        }
    }
}
