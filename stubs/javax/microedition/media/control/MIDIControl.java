/*
 * Stand-in for MMAPI's (JSR-135) MIDIControl, which MicroEmulator 2.0.4 does not ship: a control
 * that a MIDI player hands out to send MIDI events straight to the synthesizer. Only the member
 * this project calls (MidiPlayer); a host that has no MIDI device player hands out none, and the
 * games then stay silent.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface MIDIControl extends Control {

	/**
	 * Sends one short MIDI event: a status byte (type and channel) and its two data bytes.
	 */
	void shortMidiEvent(int type, int data1, int data2);
}
