/*
 * Sends the request's Zip5 value as a CityStateLookup request, following the same steps as the
 * other address processors. The parsed reply map goes into a CityStateLookupResponse. Errors are
 * stored on the command as an AddressException, and the response stays null.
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

public class CityStateLookupProcessor extends AddressBase implements IService
{
    private IConfiguration config = null;

    public CityStateLookupProcessor()
    {

    }

    public Command processCommand( Command command) throws Throwable
    {
		CityStateLookupResponse addrResponse = null;
        try
        {
            // Set before generateURL so that getConfigValue can load the config file on first use.
            configFileName = (String)command.getConfig();
            CityStateLookupRequest request = (CityStateLookupRequest) command.getRequest();            

            String sBaseURL = generateURL( sAPIType, sRequestType);
            String sRequestXML = generateXML( request);

            StringBuffer sReceive = sendHttpRequest( sBaseURL + sRequestXML + "</" + sRequestType + ">");

            // parse the response
            Map map = parserResponse( sReceive);            
            // create response
            addrResponse = new CityStateLookupResponse();
            addrResponse.setMap( map);
        }
        catch( AddressException adEx)
        {
            command.setException( adEx);
            command.setResponse( addrResponse);
        }
        catch( Throwable thEx)
        {
            // Failures that are not AddressExceptions are wrapped with the class name and the
            // cause's text.
            AddressException adEx = new AddressException(getClass().getName() + ":processCommand" + thEx);
            command.setException( adEx);
            command.setResponse( addrResponse);            
        }
        // set the command response
		command.setResponse(addrResponse);
        // The command is returned on every path; on failure it carries a null response.
        return command;
    }

    /**
     * Builds <ZipCode ID="0"><Zip5>value</Zip5></ZipCode>. A zip that was never set gives an empty
     * Zip5 element, since the request starts with "".
     */
    private String  generateXML( CityStateLookupRequest req) throws AddressException
    {
        String requestXML = "";
        try
        {
            Document doc = new DocumentImpl();
            Element root = doc.createElement("ZipCode");
            root.setAttribute("ID", "0");

            Element item = doc.createElement("Zip5");
            item.appendChild(doc.createTextNode(req.getZip5()));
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
    private final String sAPIType = "CityStateLookup";
    private final String sRequestType = "CityStateLookupRequest";      
    private final String sConfigFile = "address.xml";    
}
