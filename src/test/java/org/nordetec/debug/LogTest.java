/*
 * Logs two errors and loads the log through the debug MIDlet, expecting the newer one first. After
 * clearing, loading shows no text.
 */
package org.nordetec.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.Emulator;
import unnamed.LogStore;

public class LogTest {

	@Test
	public void loggedErrorsAreShownUntilCleared() throws Exception {
		Emulator emulator = Emulator.start("org.nordetec.debug.DebugMidlet");
		LogStore.logError(new IllegalStateException("first failure"));
		LogStore.logError(new IllegalStateException("second failure"));
		emulator.fire("Load Log");
		String text = emulator.text();
		assertTrue(text, text.indexOf("second failure") < text.indexOf("first failure"));

		emulator.fire("Clear Log");
		assertEquals("Log cleared.", emulator.text());
		emulator.fire("Load Log");
		// A form with no items gives an empty string from text().
		assertEquals("", emulator.text());
	}
}
