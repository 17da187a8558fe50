/*
 * A standalone MIDlet that opens a debug form for looking at and resetting the app's stored data.
 * Its commands load, clear or save the log, dump all record stores, wipe every store except "Log",
 * and create a test user or heads through DebugDataFactory. Commands are built once in a static
 * block. startApp attaches them to a new form and registers this object as the listener.
 * commandAction then picks the action by comparing the object it receives with each static
 * command. The test account is cached across commands until Clear All drops it.
 */
package org.nordetec.debug;

import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

import org.nordetec.MainMidlet;

import unnamed.User;
import unnamed.GameConfig;
import unnamed.LogStore;
import unnamed.ParseUtil;
import unnamed.ProfileStore;
import unnamed.RecordStoreHelper;

public class DebugMidlet extends MIDlet implements CommandListener
{

    /**
     * Null until Add User or Add 10 Headz first runs; reset to null after a successful Clear All.
     */
    private static ProfileStore testAccount = null;
    private static Form debugForm;
    private static Command exitCommand;
    private static Command loadLogCommand;
    private static Command addUserCommand;
    private static Command addHeadsCommand;
    private static Command clearLogCommand;
    private static Command clearAllCommand;
    private static Command showRecordsCommand;
    private static Command saveLogCommand;
    
    static {
        System.currentTimeMillis();
        
        // EXIT gets priority 0 and the screen commands get 1 to 7, which controls their order
        // among commands of the same type.
        exitCommand = new Command("Exit", Command.EXIT, 0);
        loadLogCommand = new Command("Load Log", Command.SCREEN, 1);
        addUserCommand = new Command("Add User", Command.SCREEN, 2);
        addHeadsCommand = new Command("Add 10 Headz", Command.SCREEN, 3);
        clearLogCommand = new Command("Clear Log", Command.SCREEN, 4);
        clearAllCommand = new Command("Clear All", Command.SCREEN, 5);
        showRecordsCommand = new Command("Show Records", Command.SCREEN, 6);
        saveLogCommand = new Command("Save Log", Command.SCREEN, 7);
        
    }
    
    
    /**
     * Builds a new form on every start, so content appended earlier is lost after a restart.
     */
    public void startApp()
    {
        debugForm = new Form("GH Debug");
        debugForm.addCommand(exitCommand);
        debugForm.addCommand(loadLogCommand);
        debugForm.addCommand(addUserCommand);
        debugForm.addCommand(addHeadsCommand);
        debugForm.addCommand(saveLogCommand);
        debugForm.addCommand(clearLogCommand);
        debugForm.addCommand(clearAllCommand);
        debugForm.addCommand(showRecordsCommand);

        debugForm.setCommandListener(this);

        // The account's game tables and client version need what MainMidlet sets up at its start.
        GameConfig.load();
        MainMidlet.CLIENT_VERSION = ParseUtil.parseBytes(getAppProperty("MIDlet-Version"), ".");

        Display.getDisplay(this).setCurrent(debugForm);
    }

    /**
     * Creating the account clears every store except "Log"; this happens only while no account is
     * cached. A user is added only if the account lacks one, so repeating Add User keeps the same
     * user.
     */
    private static void ensureTestAccount()
    {
        if ( testAccount == null )
        {
            testAccount = DebugDataFactory.createTestAccount();
        }        
        
        if ( testAccount.getAccountUser() == null )
        {
            DebugDataFactory.createTestUser( testAccount );
        }
    }
    
    public void pauseApp()
    {
    }

    public void destroyApp(boolean unconditional)
    {
        LogStore.closeStore();
    }

    public void commandAction(Command c, Displayable s)
    {
        if ( exitCommand == c )
        {
            // Closes the log store before telling the platform the MIDlet has ended.
            destroyApp(true);
            notifyDestroyed();    
        }
        
        // The first five checks are separate ifs and the rest form one if/else-if chain. Each
        // command is a distinct object, so at most one branch runs.
        if ( loadLogCommand == c ) 
        {
            debugForm.deleteAll();
            debugForm.append( LogStore.readRecords(1000) );
        }
        
        if ( clearLogCommand == c )
        {
            Display d = Display.getDisplay(this);
            
            // The log store is deleted and the form emptied. The alert stays until dismissed and
            // then returns to the form.
            LogStore.deleteStore();
            
            debugForm.deleteAll();
            
            Alert a = new Alert("Done!", "Log cleared.", null, AlertType.INFO );
            a.setTimeout(Alert.FOREVER); 
            d.setCurrent(a, debugForm);
        }
        
        if ( clearAllCommand == c )
        {
            Display d = Display.getDisplay(this);
            
            // Leave the Log store alone
            try
            {
                // testAccount is cleared only if the deletion succeeds, so after a failure the
                // cached account is still used.
                RecordStoreHelper.deleteAllStoresExcept("Log");
                testAccount = null;
            }
            catch (Exception e)
            {
                LogStore.logError(e);
            }
            
            debugForm.deleteAll();
                        
            // Shows the log after the wipe, so an error logged by the catch above appears here.
            debugForm.append( LogStore.readAll() );
            
            Alert a = new Alert("Done!", "All records cleared.", null, AlertType.INFO );
            a.setTimeout(Alert.FOREVER); 
            d.setCurrent(a, debugForm);
        }
        
        if ( showRecordsCommand == c )
        {
            debugForm.deleteAll();
            
            try
            {
                 // On failure, the exception text is appended to the form in place of the dump.
                 debugForm.append(RecordStoreHelper.dumpStores(true));
            }
            catch (Exception  ex )
            {
                 System.err.println("Error: RecordStoreInfo.getInfo(true):\n");
                 ex.printStackTrace();
                 debugForm.append("Exception: " + ex);
            }

        }
        
        if ( addUserCommand == c )
        {
            Display d = Display.getDisplay(this);
            
            try
            {
            
                // The account and user are created on first use; a failure is shown on the form.
                ensureTestAccount();                
                
                Alert a = new Alert("Done!", "User created.", null, AlertType.INFO );
                a.setTimeout(Alert.FOREVER); 
                d.setCurrent(a, debugForm);
            }
            catch ( Exception  e )
            {
                debugForm.append("Exception: " + e);
                e.printStackTrace();
            }
        }
        else if ( addHeadsCommand == c )
        {
            
            int numHeads = 10;
            Display d = Display.getDisplay(this);
            
            try
            {
            
                // Ensures a user exists before heads are added, so Add 10 Headz works without Add
                // User first.
                ensureTestAccount();
                
                User accountUser = testAccount.getAccountUser();
                DebugDataFactory.addTestHeads(accountUser, numHeads);
                
                Alert a = new Alert("Done!", "" + numHeads + " heads added.", null, AlertType.INFO );
                a.setTimeout(Alert.FOREVER); 
                d.setCurrent(a, debugForm);

            }
            catch ( Exception  e )
            {
                debugForm.append("Exception: " + e);
                e.printStackTrace();
            }
        }
        else if ( saveLogCommand == c )
        {
            // A millisecond timestamp in the name gives each save its own file.
            String fileName = "gh_" + System.currentTimeMillis() + ".txt";
            
            // Passes -1 to readRecords, where Load Log passes 1000.
            byte [] b = LogStore.readRecords(-1).getBytes();
            
            // Tries the memory card directory first, and the photos directory only if that save
            // fails. If both fail, the second error alert replaces the first.
            String dir = System.getProperty("fileconn.dir.memorycard");
            
            boolean success = saveToFile(dir, fileName, b);
            
            if ( ! success )
            {
                saveToFile(System.getProperty("fileconn.dir.photos"), fileName, b);
            }
    
        }
        
    
    }
    
    
    /**
     * dir is joined directly to the name, so it must end with '/'. A null property yields a path
     * starting with "null", which Connector.open fails on; the catch turns that into an error
     * alert and false. Returns true only after the bytes are written and an alert is shown.
     */
    private boolean saveToFile(String dir, String fileName, byte[] b)
    {
        Display d = Display.getDisplay(this);
        
        String fullPath = dir + fileName;
        
        try {
            
            FileConnection fc = (FileConnection)Connector.open( fullPath, Connector.READ_WRITE);
            
            // A missing file is created; an existing one is opened for writing as it is.
            if (!fc.exists())
                    fc.create();
            
            OutputStream os = fc.openOutputStream();
            os.write(b);
            os.close();
    
            fc.close();   
            
            Alert a = new Alert("Done!", "Saved to: " + fullPath , null, AlertType.INFO );
            a.setTimeout(Alert.FOREVER); 
            d.setCurrent(a, debugForm);
            
            return true;
        }
        catch (Exception e) 
        {
            // The alert text holds the path, the exception text and its class.
            Alert a = new Alert("Error!", fullPath + " " + e.toString() + " " + e.getClass(), null, AlertType.INFO );
            a.setTimeout(Alert.FOREVER); 
            d.setCurrent(a, debugForm);
            
        }
        
        return false;
    }
    
}
