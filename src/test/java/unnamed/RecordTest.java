/*
 * Checks heads in two ways. A cache writes two Records to the store H, and a second cache over the
 * same store finds one again by id with its properties and count. A Record read from raw bytes
 * takes its stats from the data.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

public class RecordTest {

	@Before
	public void start() throws Exception {
		Emulator.start(null);
	}

	@Test
	public void headsAreStoredWithTheirValuesAndFoundByIdAgain() throws Exception {
		Vector heads = new Vector();
		heads.addElement(new Record(1001, null, 7, 3, "AB-1001", (byte) 5, 1L, (byte) 4, (byte) 40, 700));
		heads.addElement(new Record(1002, null, 7, 9, "AB-1002", (byte) 12, 1L, (byte) 20, (byte) 0, 1000));
		new RecordCache("H", "headsMap", Record.class, true, true).replaceAll(heads, false);

		// Opens a second cache over the same store name and key; the count property is 2, one for
		// each head written above.
		RecordCache reloaded = new RecordCache("H", "headsMap", Record.class, true, false);
		Record head = (Record) reloaded.getRecord(1001);
		assertEquals("4", head.getProperty("level"));
		assertEquals(40, head.getLevelProgress());
		assertEquals("AB-1001", head.getProperty("dogTagCode"));
		assertEquals("2", reloaded.getProperty("headsMapCount"));
		// the lazy load closed the store again, so it can be deleted
		RecordStore.deleteRecordStore("H");
	}

	@Test
	public void receivedStatsReplaceTheCharactersOwn() {
		// Starts from an empty Record so that the values read below can only come from the byte
		// data.
		Record head = new Record();
		byte[] data = { 0, 0, 0, 0, 0, 12, 20, 5, 6, -1 };
		head.readBytes(data, 0, true);
		assertEquals("5", head.getProperty("swift"));
		assertEquals("6", head.getProperty("clever"));
		assertFalse("-1".equals(head.getProperty("tough")));
		assertTrue(head.getStatTotal() > 11);
	}
}
