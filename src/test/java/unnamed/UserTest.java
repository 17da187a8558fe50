package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

public class UserTest {

	@Before
	public void start() throws Exception {
		Emulator.start(null);
	}

	private static User user(int id, String name) {
		return new User(id, 2, "", "secret", name, "", "", "en", true, true, 300, 4, true, "", "");
	}

	@Test
	public void accountUserKeepsItsHeadsAndActiveHead() {
		User user = user(188, "Ann");
		user.setStoreName("AccUsr");
		user.setRecordId(1);
		RecordStoreHelper.saveRecord(user);
		Vector heads = new Vector();
		for (int id = 1; id <= 3; id++) {
			heads.addElement(new Record(id, user, 188, id, "T-" + id, (byte) 12, 1L, (byte) 20, (byte) 0, 1000));
		}
		user.getHeadsCache().replaceAll(heads, false);
		user.setActiveHead((Record) heads.elementAt(0));
		user.setActiveHead((Record) heads.elementAt(1));

		User loaded = (User) RecordStoreHelper.loadFirstRecord("AccUsr", User.class);
		loaded.refresh();
		loaded.setActiveHead((Record) loaded.getHeadsCache().getRecord(loaded.getLastHeadId()));
		assertEquals("Ann", loaded.getName());
		assertEquals(2, loaded.getActiveHead().getHeadId());
		assertTrue(loaded.getActiveHead().isActive());
		assertFalse(((Record) loaded.getHeadsCache().getRecord(1)).isActive());
		assertEquals("3", loaded.getValue("headsMapCount"));
	}

	@Test
	public void serverUserIsReadWithItsHeadAndPassedOnAsHeader() throws Exception {
		XmlReader reader = new XmlReader();
		reader.open(new ByteArrayInputStream(("<user><id>42</id><name>Dee</name><language>de</language><level>3</level>"
				+ "<rp>1500</rp><score>9</score><extra><x/></extra><head><id>77</id><user_id>42</user_id>"
				+ "<character_id>5</character_id><level>6</level></head></user>").getBytes("UTF-8")), "UTF-8");
		reader.nextTag();
		User user = new User();
		user.readFields(reader);
		assertEquals(3, reader.getEventType());
		assertEquals(1500, user.getRank());
		assertEquals(3, user.getLevel());
		assertEquals("de", user.getLanguageCode());
		assertEquals(77, user.getActiveHead().getHeadId());

		byte[] data = new byte[100];
		int end = user.write(data, 0, true, false);
		User received = new User();
		assertEquals(end, received.readHeader(data, 0, true));
		assertEquals("Dee", received.getName());
		assertEquals(42, received.getId());
		assertEquals(6, received.getActiveHead().getLevel());
		User listed = new User();
		assertEquals(end, listed.readHeader(data, 0, false));
		assertEquals(null, listed.getActiveHead());
		assertEquals(-1, new User().readHeader(data, 90, true));
	}
}
