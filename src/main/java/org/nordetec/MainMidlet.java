package org.nordetec;

import java.io.EOFException;

import javax.bluetooth.LocalDevice;
import javax.microedition.lcdui.Display;

import org.kalmeo.kuix.core.KuixMIDlet;
import org.kalmeo.kuix.core.Kuix;
import org.kalmeo.kuix.core.KuixConverter;

import unnamed.AccountScreen;
import unnamed.Animator;
import unnamed.BluetoothBridge;
import unnamed.User;
import unnamed.DebugSettings;
import unnamed.Desktop;
import unnamed.Flags;
import unnamed.GameConfig;
import unnamed.HttpRequest;
import unnamed.LogStore;
import unnamed.MainMenuFrame;
import unnamed.MidiPlayer;
import unnamed.ParseUtil;
import unnamed.ProfileStore;
import unnamed.Record;
import unnamed.RecordStoreHelper;
import unnamed.SchemaVersionException;
import unnamed.UiUtils;
import unnamed.WorkerQueue;

public class MainMidlet extends KuixMIDlet
{

    /** in seconds */
    public static long CLIENT_BEHIND_SERVER = 0;

    /**
     * CLIENT_BEHIND_SERVER is in seconds and is scaled to milliseconds here, so an offset of 5
     * adds 5000 ms to the local clock.
     */
    public static long currentTimeMillis()
    {
        return System.currentTimeMillis() + (CLIENT_BEHIND_SERVER * 1000);
    }

    public static String MIDLET_NAME;

    public static String PLATFORM;

    public static String CLIENT_VERSION_STR;

    public static byte[] CLIENT_VERSION;

    public static final byte MAJOR = 0;
    public static final byte MINOR = 1;
    public static final byte MICRO = 2;

    public MainMidlet()
    {
        MIDLET_NAME = KuixMIDlet.getDefault().getAppProperty("MIDlet-Name");
        PLATFORM = System.getProperty("microedition.platform");
        CLIENT_VERSION_STR = KuixMIDlet.getDefault().getAppProperty("MIDlet-Version");
        CLIENT_VERSION = ParseUtil.parseBytes(CLIENT_VERSION_STR, ".");
    }

    private boolean started = false;

    public static ProfileStore account;

    /**
     * Runs only while started is false, and onDestroyed() clears the flag so a later call repeats the
     * startup. The flag is set even when startup threw and fatal() was called.
     */
    protected final void onStarted()
    {
        if (!started)
        {
            try
            {
                // Set display instance
                MidiPlayer.setDisplay(Display.getDisplay(this));
                WorkerQueue.getInstance().start();
                Animator.instance.setFrameRate(30);
                Kuix.getCanvas().a(16);
            }
            catch (Throwable e)
            {
                fatal(e.getClass().getName() + " in MainMidlet.startApp()", e);
            }
            started = true;
        }
    }

    protected final void onPaused()
    {
        MidiPlayer.getInstance().reset();
    }

    protected final void onResumed()
    {
    }

    /**
     * Stops display and tasks first. hasInstance() is checked before getInstance() so a bridge is
     * only disconnected if one already exists. started is cleared last so the next onStarted() call
     * starts up again.
     */
    protected final void onDestroyed()
    {
        MidiPlayer.getInstance().stop(true);
        WorkerQueue.getInstance().stop();
        if (account != null && account.isBtSupported() && BluetoothBridge.hasInstance())
        {
            // Make sure we clean up if possible.
            BluetoothBridge.getInstance().disconnect();
        }
        HttpRequest.setBridgeEnabled(false);
        LogStore.closeStore();
        started = false;
    }

    protected final void onHidden()
    {
        MidiPlayer.getInstance().reset();
    }
    
    protected final void onShown()
    {
    }

    protected final KuixConverter createConverter()
    {
        return new AppConverter(this);
    }

    /**
     * Suffix 's' gives the number as is, suffix 't' scales it by Flags.getTouchScale(), and no
     * suffix is a plain integer. For example, "3t" gives 3*100*2/100 = 6 on a touch screen
     * (scale 2) and 3 otherwise. A positive value never yields 0. An empty string throws from
     * charAt(-1), and a non-numeric body throws NumberFormatException. val*100 must stay within
     * int range.
     */
    private static int parseSize(String sizeStr)
    {
        int size = 0;
        int lastChar = sizeStr.charAt(sizeStr.length() - 1);

        if (lastChar == 's')
        {
            int val = Integer.parseInt(sizeStr.substring(0, sizeStr.length() - 1));
            size = val * (100) / 100;
            if (val > 0)
            {
                size = Math.max(1, size);

            }

        }
        else if (lastChar == 't')
        {
            int val = Integer.parseInt(sizeStr.substring(0, sizeStr.length() - 1));
            size = val * (100) * Flags.getTouchScale() / 100;
            if (val > 0)
            {
                size = Math.max(1, size);
            }

        }
        else
        {
            size = Integer.parseInt(sizeStr);
        }
        return size;
    }

    public void initDesktopStyles()
    {
        Flags.setTouchScreen(Kuix.getCanvas().hasPointerEvents());
        Kuix.loadCss("/style.css");
    }

    public void processDebugInfosKeyEvent()
    {
    }

    /**
     * Called when the desktop has been initialized. Loads the account and
     * shows the initial frame.
     *
     * @param desktop The desktop just initialized
     */
    public void initDesktopContent(Desktop desktop)
    {
        System.out.println("initDesktopContent");
        try
        {
            // Cleared first so that a failed or wiped load leaves account null and the new-account
            // path below runs.
            account = null;
            try
            {
                GameConfig.load();
                GameConfig config = GameConfig.instance;
                // Any schema other than 30 is handled like an EOFException: every record store is
                // deleted and an empty config is loaded.
                if (config.getSchemaVersion() != 30)
                {
                    throw new SchemaVersionException();
                }
                // The critical message becomes the exception text, which the generic Exception
                // handler shows in the exit dialog.
                if (config.hasCriticalMessage())
                {
                    throw new Exception(config.getCriticalMessage());
                }
                account = (ProfileStore) RecordStoreHelper.loadFirstRecord("Acc", ProfileStore.class);
            }
            catch (EOFException e)
            {
                RecordStoreHelper.deleteAllStoresExcept(null);
                // Reload the empty config
                GameConfig.load();
            }
            catch (SchemaVersionException e)
            {
                RecordStoreHelper.deleteAllStoresExcept(null);
                // Reload the empty config
                GameConfig.load();
            }
            // Taken before the default object is created, so MainMenuFrame still learns the account
            // was created in this run.
            boolean isNewAccount = (account == null);
            if (isNewAccount || account.getAccountUser() == null)
            {
                // Just use default language if there is no account yet
                UiUtils.loadMessages("en");
            }
            // Optional APIs are probed with Class.forName and Throwable is caught, so devices
            // without them only get a false flag.
            if (isNewAccount)
            {
                account = new ProfileStore();
                account.setStoreName("Acc");
                account.setRecordId(1);
                boolean btSupported = false;
                try
                {
                    Class.forName("javax.bluetooth.LocalDevice");
                    btSupported = true;
                }
                catch (Throwable e)
                {
                    // Doesn't have Bluetooth API
                    btSupported = false;
                }
                account.setBtSupported(btSupported);
                boolean locationSupported = false;
                try
                {
                    Class.forName("javax.microedition.location.Location");
                    locationSupported = true;
                }
                catch (Throwable e)
                {
                    // Doesn't have Location API
                    locationSupported = false;
                }
                account.setLocationSupported(locationSupported);
                // If this throws, startup ends before RecordStoreHelper.saveRecord(), so nothing is stored
                // and the next start probes again.
                if (account.isBtSupported())
                {
                    String btAddress = null;
                    try
                    {
                        LocalDevice ourDevice = LocalDevice.getLocalDevice();
                        btAddress = ourDevice.getBluetoothAddress();
                    }
                    catch (Exception e)
                    {
                        throw new BluetoothUnavailableException(this);
                    }
                    // A null or empty address is not stored.
                    if (btAddress != null && !btAddress.equals(""))
                    {
                        account.setBtAddress(btAddress);
                    }
                }
                RecordStoreHelper.saveRecord(account);
            }
            User accountUser = account.getAccountUser();
            if (accountUser != null)
            {
                accountUser.getHeadsCache();
                accountUser.refresh();
                int head = accountUser.getLastHeadId();
                // The last head is restored from the slot whose index getLastHeadId() returns.
                accountUser.setActiveHead((Record) accountUser.getHeadsCache().getRecord(head));
            }
            if (accountUser != null)
            {
                // Replaces the "en" default once a user exists.
                UiUtils.loadMessages(accountUser.getLanguageCode());
                // The bridge starts only when Bluetooth was detected and isBridgeOn() is true. It
                // also turns on DebugSettings.debugEnabled.
                if (account.isBtSupported() && account.isBridgeOn())
                {
                    HttpRequest.setBridgeEnabled(true);
                    DebugSettings.debugEnabled = true;
                    BluetoothBridge.getInstance().startDiscovery();
                    Kuix.alert(Kuix.getMessage("BRG_SRCH_PND"), 66);
                }
                Kuix.getFrameHandler().pushFrame(new MainMenuFrame(account, isNewAccount));
            }
            else
            {
                Kuix.getFrameHandler().pushFrame(new AccountScreen(account));
            }
        }
        catch (BluetoothUnavailableException e)
        {
            // Caught before the generic handlers so the user sees the E_BT_0 text instead of the
            // raw exception message.
            Kuix.alert(Kuix.getMessage("E_BT_0"), 8, "!exit", null);
        }
        catch (Exception e)
        {
            LogStore.logError(e);
            // getMessage() may be null for exceptions created without text.
            Kuix.alert(e.getMessage(), 8, "!exit", null);
        }
        catch (Throwable e)
        {
            // Errors end here and are reported as fatal.
            LogStore.logError(e);
            fatal(Kuix.getMessage("E_STARTUP"), e);
        }
    }

    public int getInitializationBackgroundColor()
    {
        return 0;
    }

    public int getInitializationMessageColor()
    {
        return 0xffffff;
    }

    public String getInitializationMessage()
    {
        return null;
    }

    public String getInitializationImageFile()
    {
        return "/splash.png";
    }

    // Evaluates "a+b", "a-b" or a single size value
    static int parseExpression(MainMidlet main, String expr)
    {
        int add = expr.indexOf('+');
        int result = 0;
        if (add != -1 && add != 0)
        {
            String arg1 = expr.substring(0, add);
            String arg2 = expr.substring(add + 1);
            result = parseSize(arg1) + parseSize(arg2);
        }
        else
        {
            int sub = expr.indexOf('-');
            if (sub != -1 && sub != 0)
            {
                String arg1 = expr.substring(0, sub);
                String arg2 = expr.substring(sub + 1);
                result = parseSize(arg1) - parseSize(arg2);
            }
            else
            {
                result = parseSize(expr);
            }
        }
        return result;
    }
}
