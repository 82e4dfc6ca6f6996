/*
 * Validates an address: the request's seven address fields go into an XML Address element, which
 * is sent as a Verify request through AddressBase. The parsed reply map is stored in an
 * AddressValidationResponse on the command. Failures do not leave processCommand; they are stored
 * on the command as an AddressException, and the response is left null.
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

public class AddressValidationProcessor extends AddressBase implements IService
{

    private IConfiguration config = null;

    public AddressValidationProcessor()
    {

    }

    public Command processCommand( Command command) throws Throwable
    {
		AddressValidationResponse addrResponse = null;
        try
        {
            // This must come before generateURL, whose config lookups load their properties from
            // this file on first use.
            configFileName = (String)command.getConfig();
            AddressValidationRequest request = (AddressValidationRequest) command.getRequest();            

            String sBaseURL = generateURL( sAPIType, sRequestType);
            String sRequestXML = generateXML( request);

            // The body and closing tag complete the element that generateURL left open.
            StringBuffer sReceive = sendHttpRequest( sBaseURL + sRequestXML + "</" + sRequestType + ">");

            // parse the response
            Map map = parserResponse( sReceive);
            // create response
            addrResponse = new AddressValidationResponse();
            addrResponse.setMap( map);
        }
        catch( AddressException adEx)
        {
            command.setException( adEx);
            command.setResponse( addrResponse);
        }
        catch( Throwable thEx)
        {
            // Any other failure, such as an I/O error or a request of the wrong type in the cast,
            // is wrapped with the class name and the cause's text.
            AddressException adEx = new AddressException(getClass().getName() + ":processCommand" + thEx);
            command.setException( adEx);
            command.setResponse( addrResponse);            
        }
        // set the command response
		command.setResponse(addrResponse);
		// On failure addrResponse is still null, so the command carries a null response next to
		// its exception.
		return command;
    }

    /**
     * Builds <Address ID="0"> with FirmName, Address1, Address2, City, State, Zip5 and Zip4
     * children in that order. Each child holds the request's value for that key, and DOMOutput
     * then serializes the document.
     */
    private String  generateXML( AddressValidationRequest req) throws AddressException
    {
        String requestXML = "";
        try
        {
            Document doc = new DocumentImpl();
            Element root = doc.createElement("Address");
            root.setAttribute("ID", "0");
            
            Element item = doc.createElement("FirmName");
            item.appendChild(doc.createTextNode(req.get("FirmName")));
            root.appendChild(item);

            item = doc.createElement("Address1");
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
            
            item = doc.createElement("Zip5");
            item.appendChild(doc.createTextNode(req.get("Zip5")));
            root.appendChild(item);
            
            item = doc.createElement("Zip4");
            item.appendChild(doc.createTextNode(req.get("Zip4")));
            root.appendChild(item);

            doc.appendChild(root);
            
            requestXML = (new DOMOutput()).toString(doc);
        }
        catch( Exception e)
        {
            // Any error while building or serializing leaves this method as an AddressException
            // thrown by processException.
            processException( " Error generating Validation " + e.toString());
            LOG.ERROR(sConfigFile, " Error generating Validation " + e.toString());
        }
        return requestXML;
    }

    /**
     * Same behavior as the base version: prefix the class name and throw.
     */
    protected void processException( String sReason) throws AddressException
    {
        String sErr = getClass().getName() + sReason;
        throw new AddressException(sErr);
    }
    /**
     * API name and request element name passed to generateURL.
     */
    private final String sAPIType = "Verify";
    private final String sRequestType = "AddressValidateRequest";    
    private final String sConfigFile = "address.xml";
}
