/*
 * Callbacks a connection makes for each received packet and for a failure.
 */
package unnamed;

public interface ConnectionListener {

    public abstract boolean onPacket( byte[] buf, byte command, int length );

    public abstract void onConnectionError( Exception e );

}
