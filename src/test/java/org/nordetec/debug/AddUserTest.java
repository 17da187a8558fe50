/*
 * Creates a user through the debug MIDlet and checks that a single account record and a user named
 * with the fixed prefix are stored. A second creation must leave an unrelated record store in
 * place.
 */
package org.nordetec.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import unnamed.User;
import unnamed.Emulator;
import unnamed.RecordStoreHelper;

public class AddUserTest {

	@Test
	public void testAccountAndUserAreStoredOnce() throws Exception {
		Emulator emulator = Emulator.start("org.nordetec.debug.DebugMidlet");
		emulator.fire("Add User");
		assertEquals("User created.", emulator.text());

		assertEquals(1, RecordStore.openRecordStore("Acc", false).getNumRecords());
		User user = (User) RecordStoreHelper.loadFirstRecord("AccUsr", User.class);
		assertTrue(user.getName().startsWith("Mr Headz "));

		// An extra store made before the second creation shows that creating again does not wipe
		// every store.
		RecordStore.openRecordStore("Kept", true).closeRecordStore();
		emulator.fire("Add User");
		assertEquals("User created.", emulator.text());
		assertTrue(Arrays.asList(RecordStore.listRecordStores()).contains("Kept"));
	}
}
