/*
 * Adds a user and lists every store through the debug MIDlet. It expects one record each in the
 * account and user stores, and a line with a record's ids.
 */
package org.nordetec.debug;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.Emulator;

public class ShowRecordsTest {

	@Test
	public void everyStoreIsListedWithItsRecords() throws Exception {
		Emulator emulator = Emulator.start("org.nordetec.debug.DebugMidlet");
		emulator.fire("Add User");
		emulator.fire("Show Records");
		String text = emulator.text();
		assertTrue(text, text.contains(": Acc has 1 records."));
		assertTrue(text, text.contains(": AccUsr has 1 records."));
		assertTrue(text, text.contains("RID: 1, OID: "));
	}
}
