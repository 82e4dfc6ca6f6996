/*
 * Sends an address as a ZipCodeLookup request: Address1, Address2, City and State from the request
 * go into an XML Address element. The parsed reply map becomes a ZipCodeLookupResponse on the
 * command. Errors are stored on the command as an AddressException with a null response instead of
 * being thrown.
 */
package com.fs.is.address;

import com.fs.is.cmd.Command;
import com.fs.is.cmd.IService;
import com.fs.is.configuration.IConfiguration;
import com.fs.is.log.LOG;

import java.util.Map;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ZipCodeLookupProcessor extends AddressBase implements IService
{
    private IConfiguration config = null;

    public ZipCodeLookupProcessor()
    {

    }

    public Command processCommand( Command command) throws Throwable
    {
		ZipCodeLookupResponse addrResponse = null;
        try
        {
            // Must be set before generateURL, since the first config lookup loads the properties
            // from this file.
            configFileName = (String)command.getConfig();
            ZipCodeLookupRequest request = (ZipCodeLookupRequest) command.getRequest();            

            String sBaseURL = generateURL( sAPIType, sRequestType);
            String sRequestXML = generateXML( request);

            StringBuffer sReceive = sendHttpRequest( sBaseURL + sRequestXML + "</" + sRequestType + ">");

            // parse the response
            Map map = parserResponse( sReceive);            
            // create response
            addrResponse = new ZipCodeLookupResponse();
            addrResponse.setMap( map);
        }
        catch( AddressException adEx)
        {
            command.setException( adEx);
            command.setResponse( addrResponse);
        }
        catch( Throwable thEx)
        {
            // Other failures, such as I/O errors or a request of the wrong type, are wrapped with
            // the class name and the cause's text.
            AddressException adEx = new AddressException(getClass().getName() + ":processCommand" + thEx);
            command.setException( adEx);
            command.setResponse( addrResponse);            
        }
        // set the command response
		command.setResponse(addrResponse);
		// On failure addrResponse is still null, so the returned command holds a null response and
		// the exception.
		return command;
    }

    /**
     * Builds <Address ID="0"> with Address1, Address2, City and State children in that order.
     * FirmName is not sent, even though the request class defines that key.
     */
    private String  generateXML( ZipCodeLookupRequest req) throws AddressException
    {
        String requestXML = "";
        try
        {
            Document doc = new DocumentImpl();
            Element root = doc.createElement("Address");
            root.setAttribute("ID", "0");
            
            Element item = doc.createElement("Address1");
            item.appendChild(doc.createTextNode(req.get("Address1")));
            root.appendChild(item);
            
            item = doc.createElement("Address2");
            item.appendChild(doc.createTextNode(req.get("Address2")));
            root.appendChild(item);
            
            item = doc.createElement("City");
            item.appendChild(doc.createTextNode(req.get("City")));
            root.appendChild(item);
            
            item = doc.createElement("State");
            item.appendChild(doc.createTextNode(req.get("State")));
            root.appendChild(item);
            
            doc.appendChild(root);
            
            requestXML = (new DOMOutput()).toString(doc);
        }
        catch( Exception e)
        {
            processException( " Error generating Validation " + e.toString());
            LOG.ERROR(sConfigFile, " Error generating Validation " + e.toString());
        }
        return requestXML;
    }

    protected void processException( String sReason) throws AddressException
    {
        String sErr = getClass().getName() + sReason;
        throw new AddressException(sErr);
    }
    /**
     * API name and request element name passed to generateURL.
     */
    private final String sAPIType = "ZipCodeLookup";
    private final String sRequestType = "ZipCodeLookupRequest";    
    private final String sConfigFile = "address.xml";
}
