/*
 * Fires the debug MIDlet's head command and checks its alert. It then reads the stored user and
 * the head cache, expecting a count of ten and the user's last head to be active.
 */
package org.nordetec.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.User;
import unnamed.Emulator;
import unnamed.Record;
import unnamed.RecordCache;
import unnamed.RecordStoreHelper;

public class AddHeadsTest {

	@Test
	public void tenHeadsAreAddedToTheUser() throws Exception {
		Emulator emulator = Emulator.start("org.nordetec.debug.DebugMidlet");
		emulator.fire("Add 10 Headz");
		assertEquals("10 heads added.", emulator.text());

		User user = (User) RecordStoreHelper.loadFirstRecord("AccUsr", User.class);
		RecordCache heads = new RecordCache("AccUsrHds", "headsMap", Record.class, true, true);
		// The count comes back as text, so it is compared with a string.
		assertEquals("10", heads.getValue("headsMapCount"));
		assertTrue(((Record) heads.getRecord(user.getLastHeadId())).isActive());
	}
}
