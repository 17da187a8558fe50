package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.MIDIControl;
import javax.microedition.media.control.VolumeControl;

/**
 * Controls MIDI.
 */
public final class MidiPlayer implements PlayerListener {

    /**
     * The single instance.
     */
    private static MidiPlayer instance = null;

    /**
     * MIDI streams
     */
    private InputStream midiStream;

    /**
     * Player
     */
    private Player player;

    /**
     * MIDIControl
     */
    private MIDIControl midiControl;

    /**
     * 0 = not loaded 1 = loaded 2 = device available
     */
    private int state;

    /**
     * @see #loadFile(String midiFileName)
     */
    private String fileName;

    /**
     * Display instance for checking saveguard on MIDI note-on. The midlet
     * should call this at init laucher.setDisplay(display);
     */
    private static Display display = null;

    /**
     * Default volume
     */
    private int volume = 79;

    /**
     * The constructor.
     */
    private MidiPlayer() {
    	state = 0;
    }

    /**
     * Stops the file player without closing it.
     */
    public final void reset() {
    	// Only the file player (state 1) is stopped; it stays prefetched, so play() with the same
    	// file restarts it without reloading.
    	if (state == 1)
    		stop(false);
    }


	/**
	 * Set the display for check-saveguard on MIDI operations The midlet should
	 * call this at init laucher.setDisplay(display);
	 * 
	 * @param d
	 *            display instance from the midlet
	 */
	public static void setDisplay(Display d) {
		display = d;
	}

	/**
	 * Singelton access method
	 * 
	 * @return some reference to sound maker
	 */
	public static MidiPlayer getInstance() {

		if (instance == null) {
			// Created on first call.
			instance = new MidiPlayer();
		}

		return instance;
	}

	/**
	 * Loads a MIDI file to selected player and closes streams
	 * 
	 * @param midiFileName
	 *            The MIDI resource name
	 * @return True if the file was loaded.
	 */
	private boolean loadFile(String midiFileName) {
		this.fileName = midiFileName;
		
		boolean loaded = false;
		
		// Any previous player is closed and state reset to 0 before the new one is created.
		stop(true);

		try {
			midiStream = getClass().getResourceAsStream(midiFileName);

			player = Manager.createPlayer(midiStream, "audio/midi");

			// Prefetch acquires the resources up front so start() is quick; on any failure the
			// partial player is released.
			player.prefetch();
			loaded = true;

			// Set state
			state=1;

		}

		catch (Exception e) {
			stop(true);
			System.err.println("Could not access MIDI file: " + e);

		}
		
		return loaded;
	}

    /**
     * Plays the given MIDI file in an endless loop.
     * 
     * @param fileName
     *            The MIDI resource name
     * @param volume
     *            Volume of the player
     * @param loop
     *            Ignored, the file always loops
     * @return True if the player is started.
     */
    public synchronized boolean play(final String fileName, final int volume, final boolean loop) {

        // The file is reloaded when there is no player, the device player is active, or a
        // different file is asked for.
        try {
            // Loads the file if not already loaded
            if (player == null || state!=1 || !fileName.equals(this.fileName)) {
                // Stops the old player and loads the file
                this.loadFile(fileName);
            }
            
            // A failed load leaves no player.
            if (player == null || player.getState() == Player.CLOSED) {
            	return false;
            }
            
            setVolume(volume);
            
            // A player already running is not restarted.
            if (player.getState() != Player.STARTED) {
                // -1 loops indefinitely, whatever the loop argument says.
                player.setLoopCount(-1);
                player.start();
            }
            
            return true;
            

        }

        catch (Exception e) {
            System.err.println("Could not start player: " + e);
            stop(true);
            return false;
        }

    }

    /**
     * Scale volume. Maps the given volume to a 0..127 value using fixed
     * point math.
     * 
     * @param volume
     *            The volume to scale.
     * @return The scaled volume.
     */
    public static byte scaleVolume(final int volume) {
        return (byte) FixedMath.toInt((127 * FixedMath.divide(volume, FixedMath.SCALE)));
    }

    /**
     * Set the volume of the player. Errors of the VolumeControl are ignored.
     * 
     * @param volume
     *            determines the volume of the pulse
     */
    public final void setVolume(final int volume) {
    	this.volume = volume;
    	
    	if (player != null) {
    		try {
    			// getControl returns null when volume control is unsupported; that and any other
    			// error is swallowed, and the stored volume stays set.
    			VolumeControl vc = (VolumeControl) player.getControl("VolumeControl");
    			vc.setLevel(volume);
    			
    		} catch (Exception e) {
    		}
    	} 
    }
    
    


    /**
     * Activate the MIDI device and remove the old managers.
     * 
     * @param volume
     *            the volume of the midi device.
     * @return True if the MIDI control is available.
     */
    public final boolean openDevice(final int volume) {
        try {
            this.volume = volume;
        	// Switching to the device closes any file player; the device player is then created
        	// once and reused while midiControl is set.
        	if (state != 2 || midiControl == null) {
                // Closes the file player, or a device player without MIDI control
                this.stop(true);
            }

            if (midiControl == null) {
                player = Manager.createPlayer("device://midi");
                player.prefetch();
                player.addPlayerListener(this);
                // Null when the device has no MIDI control; state is still 2, but the method
                // returns false.
                midiControl = (MIDIControl) player.getControl("javax.microedition.media.control.MIDIControl");

                state = 2;
            }

            setVolume(volume);
	            
	        if (midiControl != null) {
	        	return true;
	        } else {
	            return false;
	        }
        	

        } catch (Throwable e) {
            stop(true);
            midiControl = null;
            player = null;
        	LogStore.logError(e);
        	return false;
        	
        }
    }

    /**
     * Send note on, note off on the percussion channel if the display is shown.
     */
    public final boolean noteOn(final int note) {
    	boolean on = false;
        // note playing.
        if ((midiControl != null && 
            	 (display.getCurrent() != null) && (display.getCurrent().isShown()))) {

            // 0x99 is note-on on channel 10 (0x90 | 9) with the volume field as velocity, followed
            // at once by a note-off (velocity 0). setDisplay must have been called first, or the
            // display check fails.
            midiControl.shortMidiEvent(0x99, note, volume); // note on, channel 10
            if (midiControl != null) {
                midiControl.shortMidiEvent(0x90 + 9, note, 0); // note off
            }
            on = true;
        }

        return on;

    }

    /**
     * Stop selected player and close streams, if requested
     * 
     * @param close
     */
    public synchronized void stop(boolean close) {

        // Close streams, players
        if (midiStream != null) {
            try {
            	midiStream.close();
            } catch (Exception e) {
            	
            }
            midiStream = null;
        }

        if (player != null) {
            try {
                player.stop();
            } catch (Exception e) {
            	
            }

            // Without close the player is only stopped and kept for a restart; with close
            // everything is released and state returns to 0.
            if (close) {
                try {
                    player.close();
                } catch (Exception e) {
                	
                }
                
                // close all resources
                player = null;
                midiControl = null;
                state = 0;
                fileName = null;
            }
        }
    }

    /**
	 * Prefetches the device player when the device becomes available.
	 */
	public final void playerUpdate(final Player targetPlayer, final String event, final Object arg2) {
		if (state == 2) {
			// In device state, the player is prefetched again when the device becomes available.
			if (event.equals(PlayerListener.DEVICE_AVAILABLE)) {
				// Wait until the device is available.
				try {
					targetPlayer.prefetch();
				} catch (MediaException e) {
					LogStore.logError(e);
					e.printStackTrace();
				}
			}
		}
	}
    
}
