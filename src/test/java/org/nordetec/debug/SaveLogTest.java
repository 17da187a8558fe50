/*
 * Saves a logged error through the debug MIDlet to the folder named by a system property. It then
 * reads the written file from the emulator's folder and looks for the error.
 */
package org.nordetec.debug;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import unnamed.Emulator;
import unnamed.LogStore;

public class SaveLogTest {

	private static String saveLogTo(String property) throws Exception {
		Emulator emulator = Emulator.start("org.nordetec.debug.DebugMidlet");
		new File(emulator.files, "card").mkdir();
		System.setProperty(property, "file:///card/");
		LogStore.logError(new IllegalStateException("disk failure"));
		emulator.fire("Save Log");
		String text = emulator.text();
		assertTrue(text, text.startsWith("Saved to: file:///card/gh_"));
		// The saved file's name is the part of the alert text after its last slash.
		File file = new File(emulator.files, "card/" + text.substring(text.lastIndexOf('/') + 1));
		return new String(Files.readAllBytes(file.toPath()));
	}

	@Test
	public void logIsWrittenToTheMemoryCard() throws Exception {
		assertTrue(saveLogTo("fileconn.dir.memorycard").contains("disk failure"));
	}

	@Test
	public void photosFolderTakesItWithoutACard() throws Exception {
		// With the memory card property unset, the photos folder must take the file.
		System.clearProperty("fileconn.dir.memorycard");
		assertTrue(saveLogTo("fileconn.dir.photos").contains("disk failure"));
	}
}
