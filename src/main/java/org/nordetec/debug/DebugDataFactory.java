/*
 * Builds throwaway test data for the debug MIDlet: a fresh account, a test user taken from preset
 * arrays, and batches of generated head records. createTestAccount clears stores and does not
 * save. createTestUser fills in that account and saves it. addTestHeads needs a user that already
 * exists. One preset index is drawn when the class loads, so every test user made in a run uses
 * the same user number and team id.
 */
package org.nordetec.debug;

import java.util.Random;
import java.util.Vector;

import unnamed.User;
import unnamed.ProfileStore;
import unnamed.Record;
import unnamed.RecordStoreHelper;

public final class DebugDataFactory
{

    /**
     * Seeded from the clock, so presets, head ids and the random head field differ from run to
     * run.
     */
    private static Random random = new Random(System.currentTimeMillis());
    /**
     * Read in parallel with teamIds through presetIndex, so the two arrays must keep the same
     * length.
     */
    private static int[] userNumbers =
    { 1, 2, 50, 100, 200 };
    private static int[] teamIds =
    { 188, 180, 184, 185, 186 };
    
    private static int presetIndex;

    static
    {
        int[] alternativeUserNumbers = { 236, 1011, 1101, 1201, 1501 };
        // Picks a value from 0 to 4 once per class load, so repeated createTestUser calls reuse
        // one preset.
        presetIndex = random.nextInt(userNumbers.length);
    }

    public static ProfileStore createTestAccount()
    {
        // Deletes every store except "Log", so the new account starts from empty storage while the
        // log survives.
        RecordStoreHelper.deleteAllStoresExcept("Log");
        ProfileStore testAccount = new ProfileStore();
        testAccount.setStoreName("Acc");
        testAccount.setRecordId(1);
        // The account is returned unsaved; createTestUser saves it.
        return testAccount;
    }

    public static void createTestUser(ProfileStore testAccount)
    {
        // The email and display name carry the chosen preset number, and the team id comes from
        // the same index.
        User accountUser = new User( 
                    teamIds[presetIndex], 
                    -1, 
                    "gh" + userNumbers[presetIndex] + "h@mail.example", 
                    "adadad", 
                    "Mr Headz " + userNumbers[presetIndex], 
                    "+440000000000", 
                    "-2.5 54.0", 
                    "en", 
                    true, 
                    false, 
                    12345, 
                    0, 
                    false, 
                    "Ready to battle! Let's go...", 
                    testAccount.getBtAddress());
        
        accountUser.setReady(true);
        accountUser.setComplete(true);
        
        testAccount.setAccountUser(accountUser);

        // Saves the whole account, including the user just attached to it.
        RecordStoreHelper.saveRecord(testAccount);
    }

    public static void addTestHeads(User accountUser, int numHeads )
    {
        
        // The base id is from 1000 to 9999, and heads take consecutive ids from it, e.g. start
        // 4200 gives 4200 to 4209 for ten heads.
        int start = random.nextInt(9000) + 1000;

        Vector heads = new Vector();
        Record head = null;
        for (int i = 0; i < numHeads; i++)
        {
            int id = start + i;
            // The fourth argument is a random value from 1 to 37.
            head = new Record(
                id, 
                accountUser, 
                accountUser.getId(), 
                random.nextInt(37) + 1, 
                "XXXX-" + id + "-XXXX", 
                (byte) 12, 
                System.currentTimeMillis(), 
                (byte) 20, 
                (byte) 0, 
                1000);
                
            heads.addElement(head);
        }
        accountUser.getHeadsCache().replaceAll(heads, false);
        
        // The last head built becomes the active one. With numHeads 0, head is still null here.
        accountUser.setActiveHead(head);
        accountUser.resetHeads();

    }
}
