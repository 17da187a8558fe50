/*
 * Logs an error, exits the debug MIDlet and checks that it is no longer the current MIDlet.
 */
package org.nordetec.debug;

import static org.junit.Assert.assertNotSame;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

import unnamed.Emulator;
import unnamed.LogStore;

public class ExitTest {

	@Test
	public void exitEndsTheMidletAndClosesTheLog() throws Exception {
		Emulator emulator = Emulator.start("org.nordetec.debug.DebugMidlet");
		LogStore.logError(new IllegalStateException("logged"));
		emulator.fire("Exit");
		assertNotSame(emulator.midlet, MIDletBridge.getCurrentMIDlet());
		// Deleting a record store throws while it is still open, so this passes only if exiting
		// closed the log.
		RecordStore.deleteRecordStore("Log");
	}
}
