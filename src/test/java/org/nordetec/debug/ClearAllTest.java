/*
 * Stores heads and a logged error, then clears everything through the debug MIDlet and expects
 * only the log store to remain. A user can still be added afterwards.
 */
package org.nordetec.debug;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import unnamed.User;
import unnamed.Emulator;
import unnamed.LogStore;
import unnamed.RecordStoreHelper;

public class ClearAllTest {

	@Test
	public void everyStoreButTheLogIsDeleted() throws Exception {
		Emulator emulator = Emulator.start("org.nordetec.debug.DebugMidlet");
		emulator.fire("Add 10 Headz");
		// Logging an error first makes sure the log store exists when the clearing runs.
		LogStore.logError(new IllegalStateException("kept"));
		emulator.fire("Clear All");
		assertEquals("All records cleared.", emulator.text());
		assertArrayEquals(new String[] { "Log" }, RecordStore.listRecordStores());

		emulator.fire("Add User");
		assertNotNull(RecordStoreHelper.loadFirstRecord("AccUsr", User.class));
	}
}
