package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * Singleton that finds nearby devices, keeps the service records of bridge and relay services, and
 * holds at most one stream connection to a bridge. Discovery runs on its own thread. Listener
 * callbacks from the Bluetooth stack wake that thread through inquiryLock and serviceLock.
 */
public final class BluetoothBridge implements Runnable, DiscoveryListener
{
    private static BluetoothBridge instance = null;
    private Vector foundDevices = new Vector();
    private Vector bridgeRecords = new Vector();
    private Vector relayRecords = new Vector();
    private LocalDevice localDevice;
    private DiscoveryAgent discoveryAgent;
    
    private String lastRequest = "";
    public static boolean hasInstance(){
    	if(instance != null){
    		return true;
    	}
    	return false;
    }
    public static BluetoothBridge getInstance()
    {
        if (instance == null)
        {
            instance = new BluetoothBridge();
        }
        return instance;
    }
    
    
    /** constructor obtaining the local device and its discovery agent */
    private BluetoothBridge()
    {
        try
        {
            // Both fields are cleared first. When getLocalDevice throws, both stay null; when only
            // getDiscoveryAgent throws, discoveryAgent stays null. In either case startInquiry in
            // run fails, the failure is caught, and discovery ends as cancelled.
            localDevice = null;
            discoveryAgent = null;
            
            localDevice = LocalDevice.getLocalDevice();
            discoveryAgent = localDevice.getDiscoveryAgent();
        }
        catch (Exception e)
        {
            LogStore.logError(e);
        }
    }
    
    /**
     * Field initialisers like these still run before the constructor body. Bridge services are
     * matched against bridgeUuid and relay services against relayUuid.
     */
    private UUID bridgeUuid = new UUID("E075D486E23D48878AF5DAA1F6A5B173", false);
    private UUID relayUuid = new UUID("edb1d9fbdd2f4d1c8fd75075f8908a80", false);
    private StreamConnection connection;
    private DataInputStream input;
    private DataOutputStream output;
    
    private volatile boolean running = false;
    private volatile boolean bridgeFound = false;
    private volatile boolean relayFound = false;
    private volatile boolean searching = false;
    private volatile boolean cancelled = false;
    
    public final void startDiscovery()
    {
        new Thread(this).start();
    }
    private final Object inquiryLock = new Object();
    private final Object serviceLock = new Object();
    private boolean relayMode = false;
    /** discovers devices, then searches them for bridge and relay services */
    public final void run()
    {
        // running is true only while this method runs. cancelled is reset so that a disconnect
        // from an earlier run does not stop this one.
        running = true;
        cancelled = false;
        
        try
        {
        	// When a search is already marked as in progress, the inquiry is skipped and the
        	// service searches reuse the devices kept from the previous inquiry.
        	if (!cancelled && !searching)
            {
                searching = true;
                bridgeFound = false;
                foundDevices.removeAllElements();
                //searching devices for bridge (services are searched after device search)
                try
                {
                	// GIAC asks for all generally discoverable devices. This thread then blocks
                	// until inquiryCompleted or disconnect notifies inquiryLock; it starts the
                	// inquiry holding the lock, so an early inquiryCompleted waits for the wait.
                    synchronized (inquiryLock)
                    {
                        boolean inquiry = discoveryAgent.startInquiry(DiscoveryAgent.GIAC, this);
                        if (inquiry)
                        {
                            inquiryLock.wait();
                        }
                        else
                        {
                            // When the inquiry cannot start, no service search runs and no notice
                            // is posted.
                            cancelled = true;
                        }
                    }
                }
                catch (Exception e)
                {
                    cancelled = true;
                    LogStore.logError(e);
                }
                
            }
            // Records are cleared here, not in searchServices, so each run starts with both
            // vectors empty.
            bridgeRecords.removeAllElements();
            relayRecords.removeAllElements();
            
            // relayMode must be set before each search, because servicesDiscovered uses it to
            // choose the vector a record goes into. The bridge search runs first and the relay
            // search second.
            relayMode = false;
            //search bridge service after device discovery
            if (!cancelled)
            	searchServices();
            
            relayMode = true;
            //search relay service after device discovery
            if (!cancelled)
            	searchServices();
            
            //search completed
            if (!cancelled)
            {
            	// The found flags and notices depend only on the records gathered by both searches
            	// above.
            	if(bridgeRecords.size() > 0) //found bridge
            	{
            		bridgeFound = true;
            		UiUtils.postNotice(org.kalmeo.kuix.core.Kuix.getMessage("BRIDGE_FOUND"), 66);
            	}
            	else //no bridges found
            	{
                    UiUtils.postNotice(org.kalmeo.kuix.core.Kuix.getMessage("BRIDGE_NOT_FOUND"), 68);
                }
            	if(relayRecords.size() > 0) //found relay
            	{
            		relayFound = true;
            		UiUtils.postNotice(org.kalmeo.kuix.core.Kuix.getMessage("BRG_RLY_FD"), 66);
            	}
            	else //no relay found
            	{
            		UiUtils.postNotice(org.kalmeo.kuix.core.Kuix.getMessage("BRG_RLY_NOT_FD"), 68);
            	}
            }
        }
        catch (Exception e)
        {
            LogStore.logError(e);
        }
        finally
        {
            // The next run starts a new inquiry and searches the relay again, whatever this one
            // found.
            searching = false;
            relayFound = false;
        }
        
        running = false;
    }
    
    public final boolean isRunning()
    {
        return running;
    }
    
    public final boolean isBridgeFound()
    {
        return bridgeFound;
    }
    
    private void searchServices()
    {
        // bound is read once, so devices added later are not searched in this pass.
        int bound = foundDevices.size();
        if (bound > 0)
        {
            /*
             * Search for wanted service (bridge or relay service will be found)
             */
            UUID[] serviceQuery = new UUID[1];
            // Each search asks for one service UUID only, chosen by relayMode.
            serviceQuery[0] = relayMode ? relayUuid : bridgeUuid;
            
            int[] attributes = new int[1];
            attributes[0] = 1;
            
            // searching services
            for (int index = 0; index < bound; index++)
            {
            	// Devices are searched one at a time in discovery order. No further searches are
            	// issued once cancelled is set or the flag for the current mode is set.
            	if (!cancelled && ((!relayMode && !bridgeFound) || (relayMode && !relayFound)))
                {
                    /*
                     * Search for wanted service (bridge or relay service will be found)
                     */
                	RemoteDevice currentDevice = (RemoteDevice) foundDevices.elementAt(index);
                    try
                    {
                        // The wait keeps only one service search open at a time. It ends on
                        // serviceSearchCompleted or disconnect. If searchServices throws, that
                        // device is skipped and the loop goes on. The search starts under the
                        // lock, so an early serviceSearchCompleted waits for the wait.
                        synchronized (serviceLock)
                        {
                            discoveryAgent.searchServices(attributes, serviceQuery, currentDevice, this);
                            serviceLock.wait();
                        }
                    }
                    catch (Exception e)
                    {
                        searching = false;
                    }
                }
            }
        }
    }
    
    /** called when a device was discovered */
    public final void deviceDiscovered(RemoteDevice btDevice, DeviceClass cod)
    {
        new StringBuffer().append("Device discovered: ").append(btDevice.getBluetoothAddress()).toString();
        try
        {
            // Devices are kept in the order reported, and searchServices walks them in that order.
            foundDevices.addElement(btDevice);
        }
        catch (Exception ex)
        {
        }
    }
    
    /** called when the inquiry is completed */
    public final void inquiryCompleted(int discType)
    {
        new StringBuffer().append("Inquiry completed: ").append(discType).toString();
        synchronized (inquiryLock)
        {
            inquiryLock.notify();
        }
    }
    
    /** called when services for the remote device were found */
    public final void servicesDiscovered(int transID, ServiceRecord[] servRecord)
    {
        try
        {
            /*
             * Add found services to service vector
             */
            for (int i = 0; i < servRecord.length; i++)
            {
            	// A single search may deliver records over several calls; each call appends its
            	// records.
            	if(relayMode)
            		relayRecords.addElement(servRecord[i]);
            	else
            		bridgeRecords.addElement(servRecord[i]);
            }
        }
        catch (Exception e)
        {
        }
    }
    
    /** called when the service search is completed */
    public final void serviceSearchCompleted(int transID, int respCode)
    {
        new StringBuffer().append("Service search completed: ").append(respCode).toString();
        // Clearing searching lets the next run start a new inquiry.
        searching = false;
        synchronized (serviceLock)
        {
            serviceLock.notify();
        }
    }
    
    /**
     * Returns the first relay record whose connection opens, trying them in discovery order.
     * Returns null when there are none or every open fails. The caller must close the returned
     * connection.
     */
    public final Connection openRelayConnection(){
    	if (relayRecords.isEmpty())
    		return null;
    	for(int iCounter=0;iCounter<relayRecords.size();iCounter++){
        	try
            {
                // NOAUTHENTICATE_NOENCRYPT and false ask for no authentication or encryption and do not require
                // the master role.
                return Connector.open(((ServiceRecord) relayRecords.elementAt(iCounter)).getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false));
            }
            catch (Exception e)
            {
                continue;//try the next relay record
            }
    	}
    	return null;
    }
   
    /**
     * Returns false without trying when no bridge is known, or when any of connection, input or
     * output is still set. disconnect must run before a new connect.
     */
    public final boolean connectToBridge()
    {
    	if (bridgeRecords.isEmpty() || connection != null || input != null || output != null)
            return false;
    	for(int iCounter=0;iCounter<bridgeRecords.size();iCounter++){
        	try
            {
        		// Each attempt waits 5 seconds, the first one included. With three records, a full
        		// failure blocks the caller for at least 15 seconds.
        		Thread.sleep(5000);
                ServiceRecord serviceRecord = (ServiceRecord) bridgeRecords.elementAt(iCounter);
                connection = (StreamConnection) Connector.open(serviceRecord.getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false));
                output = connection.openDataOutputStream();
                input = connection.openDataInputStream();
                if(connection != null && input != null && output != null)
                {
                    return true;
                }
            }
            catch (Exception e)
            {
                //connection failed, close what it opened and try another bridge
                disconnect();
            }
    	}
    	
        // Getting here means no attempt succeeded. disconnect closes whatever a failed attempt
        // left open and clears the fields, so the next call is not refused. It also sets
        // cancelled, which stops a discovery in progress.
        if (connection == null || input == null || output == null) {
            disconnect();
        }
        return false;
	}
    
    /**
     * Also stops discovery: cancelled is set and both waits are woken, so run continues and skips
     * the remaining steps. The streams are closed before the connection. Close failures are
     * ignored and each field is nulled, so calling this twice does no harm.
     */
    public final void disconnect()
    {
        cancelled = true;
        
        synchronized (serviceLock)
        {
            serviceLock.notify();
        }
        
        synchronized (inquiryLock)
        {
            inquiryLock.notify();
        }
        
        if (output != null)
        {
            try
            {
                output.close();
            }
            catch (Exception e)
            {
            }
            output = null;
        }
        
        if (input != null)
        {
            try
            {
                input.close();
            }
            catch (Exception e)
            {
            }
            input = null;
        }
        
        if (connection != null)
        {
            try
            {
                connection.close();
            }
            catch (Exception e)
            {
            }
            connection = null;
        }
    }

    /** method to send requests to bridge server */
    public final byte[][] sendRequest(String urlPath, String method, NameValue[] headers, StringBuffer body)
    {
        // Returns null when not connected, and also on any failure while sending or receiving.
        if (connection == null || input == null || output == null)
        {
            return null;
        }
        
        try
        {
            StringBuffer buffer = new StringBuffer(1024);
           
            buffer.append("<?xml version='1.0' encoding='utf-8' ?>");
            buffer.append("<req>");
            {
                buffer.append("<address>");
                buffer.append(urlPath);
                buffer.append("</address>");
                buffer.append("<method>");
                buffer.append(method);
                buffer.append("</method>");
                buffer.append("<headers>");
                if (headers != null)
                {
                    for (int i = 0; i < headers.length; i++)
                    {
                        buffer.append("<header>");
                        {
                            buffer.append("<name>");
                            buffer.append(headers[i].getName());
                            buffer.append("</name>");
                            buffer.append("<value>");
                            buffer.append(headers[i].getValue());
                            buffer.append("</value>");
                        }
                        buffer.append("</header>");
                    }
                }
                buffer.append("</headers>");
                buffer.append("<params>");
                buffer.append(body);
                buffer.append("</params>");
            }
            buffer.append("</req>");
            // The request is kept in lastRequest before sending. writeUTF sends a two-byte length
            // and then the encoded text. A request over 65535 encoded bytes throws, and the method
            // returns null.
            lastRequest = buffer.toString();
            /*
             * Send request to bridge server
             */
            output.writeUTF(lastRequest);
            output.flush();
            /*
             * Receive response xml document length (from server)
             */
            byte[] lenByte = new byte[4];
            input.readFully(lenByte, 0, 4);
            /*
             * Reverse byte array for converting bytes to integer
             */
            byte[] reverse = new byte[4];
            // The length bytes are reversed before readInt sees them: bytes received as 10 00 00
            // 00 are passed on as 00 00 00 10.
            reverse[0] = lenByte[3];
            reverse[1] = lenByte[2];
            reverse[2] = lenByte[1];
            reverse[3] = lenByte[0];
            /*
             * Receive response xml document (from server)
             */
            int responseLen = ByteUtils.readInt(reverse, 0);
            // The reply holds two length-prefixed blocks, read in order: the response document,
            // then a second block.
            byte[] response = readBlock(responseLen);
            /*
             * Receive second data block length (from server)
             */
            lenByte = new byte[4];
            input.readFully(lenByte, 0, 4);
            /*
             * Reverse byte array for converting bytes to integer
             */
            reverse = new byte[4];
            reverse[0] = lenByte[3];
            reverse[1] = lenByte[2];
            reverse[2] = lenByte[1];
            reverse[3] = lenByte[0];
            /*
             * Receive second data block (from server)
             */
            int responseBodyLen = ByteUtils.readInt(reverse, 0);
            byte[] responseBody = readBlock(responseBodyLen);
            
            byte[][] fullResponse = new byte[2][Math.max(response.length, responseBody.length)];
            fullResponse[0] = response;
            fullResponse[1] = responseBody;
            return fullResponse;
        }
        catch (Exception e)
        {
            return null;
        }
    }
    
    /** reads a data block of the announced length, growing the buffer only as data arrives */
    private byte[] readBlock(int length) throws IOException
    {
        // A negative announced length is refused, and sendRequest turns the exception into null.
        if (length < 0)
        {
            throw new IOException("Invalid block length: " + length);
        }
        // Memory grows only with the bytes actually received, so a large announced length
        // allocates nothing up front. Example: a length of 3000 uses a 1024-byte chunk and needs
        // at least three reads. A length of 0 returns an empty array without reading.
        int chunkSize = Math.min(length, 1024);
        ByteArrayOutputStream block = new ByteArrayOutputStream(chunkSize);
        byte[] chunk = new byte[chunkSize];
        int remaining = length;
        while (remaining > 0)
        {
            int count = input.read(chunk, 0, Math.min(chunk.length, remaining));
            // If the stream ends before the block is complete, the whole request fails.
            if (count < 0)
            {
                throw new EOFException();
            }
            block.write(chunk, 0, count);
            remaining -= count;
        }
        return block.toByteArray();
    }
    
    /** method to parse the xml response from bridge server */
    public final static boolean parseResponse(ResponseHolder responseHolder, byte[] response)
    {
        // Returns false on any failure, such as a null response, a missing tag, or a non-numeric
        // code or count. The url and status code are stored before the headers are parsed, so a
        // false return can leave them already set on responseHolder.
        try
        {
            /*
             * Convert bytes to utf-8 encoded string
             */
            String xml = new String(response, "UTF-8");
            /*
             * Search for status code tag to retrieve status code
             */
            int stIdx = xml.indexOf("<code>") + "<code>".length();
            int endIdx = xml.indexOf("</code>");
            // The status code is the text between the first <code> and the first </code>:
            // "<code>200</code>" gives 200.
            int statusCode = Integer.parseInt(xml.substring(stIdx, endIdx));
            /*
             * The text of the code tag is also passed on as url
             */
            stIdx = xml.indexOf("<code>") + "<code>".length();
            endIdx = xml.indexOf("</code>");
            String url = xml.substring(stIdx, endIdx);
            /*
             * Set url and status code to response holder instance
             */
            responseHolder.setUrl(url);
            responseHolder.setStatusCode(statusCode);
            /*
             * Search for headers start and end tag
             */
            stIdx = xml.indexOf("<headers");
            endIdx = xml.indexOf("</headers>") + "</headers>".length();

            // The slice runs from "<headers", left open so the tag can carry attributes, to the
            // end of the first "</headers>".
            String headers = xml.substring(stIdx, endIdx);
            /*
             * Search for headers count tag to get headers count
             */
            stIdx = headers.indexOf("count=\"") + "count=\"".length();
            endIdx = headers.indexOf("\">");
            // count is the text between count=" and the first "> : <headers count="2"> gives 2. A
            // count of 0 stores null as the items.
            int hdrCount = Integer.parseInt(headers.substring(stIdx, endIdx));
            NameValue[] hdrs = null;
            /*
             * Parse all headers...
             */
            if (hdrCount > 0)
            {
                hdrs = new NameValue[hdrCount];
                String header = null;
                /*
                 * ... iterate over all headers of document and parse each header
                 */
                for (int i = 0; i < hdrCount; i++)
                {
                    /*
                     * Search for next header start and end tag
                     */
                    stIdx = headers.indexOf("<header>");
                    // indexOf("<header>") cannot match the opening "<headers" tag, because there
                    // the next character is 's'.
                    endIdx = headers.indexOf("</header>") + "</header>".length();
                    header = headers.substring(stIdx, endIdx);
                    /*
                     * Search for header name start and end tag to get header name
                     */
                    stIdx = header.indexOf("<name>") + "<name>".length();
                    endIdx = header.indexOf("</name>");
                    String name = header.substring(stIdx, endIdx);
                    /*
                     * Search for header value start and end tag to get header value
                     */
                    stIdx = header.indexOf("<value>") + "<value>".length();
                    endIdx = header.indexOf("</value>");
                    String value = header.substring(stIdx, endIdx);
                    /*
                     * Add header to header array
                     */
                    hdrs[i] = new NameValue(name, value);
                    /*
                     * Cut headers string
                     */
                    stIdx = headers.indexOf(header);
                    endIdx = stIdx + header.length();
                    // Dropping everything up to the end of this header lets the next iteration
                    // find the following one. A count larger than the number of headers present
                    // makes substring throw, and the method returns false.
                    headers = headers.substring(endIdx);
                }
            }
            /*
             * Set headers to response holder instance
             */
            responseHolder.setHeaders(hdrs);
            
            return true;
        }
        catch (Throwable t)
        {
        }
        
        return false;
    }
    
}
