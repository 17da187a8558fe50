package org.nordetec;

/**
 * The device has the Bluetooth API but no working Bluetooth.
 */
final class BluetoothUnavailableException extends Exception {

	BluetoothUnavailableException(MainMidlet midlet) {
	}
}
