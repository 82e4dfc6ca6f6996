/*
 * Base class for the address services: it builds a request URL that carries an XML request, sends
 * it over HTTP and parses the reply into a map. Subclasses must set configFileName from the
 * command first, because getConfigValue loads the 'section/Address' properties on its first call
 * and keeps them in props. generateURL opens the request element with the credentials, and the
 * subclass adds its body and closing tag. sendHttpRequest then applies the proxy settings, encodes
 * the XML part and reads the whole reply.
 */
package com.fs.is.address;

import com.fs.is.cmd.Command;
import com.fs.is.cmd.IService;
import com.fs.is.configuration.ConfigurationFactory;
import com.fs.is.configuration.IConfiguration;
import com.fs.is.log.LOG;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Properties;

public abstract class AddressBase implements IService 
{   
    /**
     * Loaded lazily by getConfigValue and reused after that, so changing configFileName later does
     * not reload it.
     */
    private Properties props;
    protected String configFileName;
   
    public AddressBase()
    {
        props = null;
        configFileName = "";
    }
    
    protected StringBuffer sendHttpRequest( String sURLrequest) throws IOException 
    {
        // apply the proxy settings from the config file
        setProperties();

        LOG.DEBUG(sConfigFile, "Sending ---- >");
        // The debug copy shows asterisks in place of the password attribute's value; the request
        // that is sent keeps the real value.
        LOG.DEBUG(sConfigFile, sURLrequest.replaceAll("PASSWORD=\"[^\"]*\"", "PASSWORD=\"****\""));
        
        // The XML text goes as one encoded query value, since its spaces, quotes, <, > and & are
        // not valid in a request line as they stand; the %20 that generateURL writes is a space.
        int iXML = sURLrequest.indexOf("&XML=") + 5;
        // Example: for base?API=Verify&XML=<R%20USERID="u">, iXML points just past "&XML=", and
        // the prefix is kept as it is. The rest becomes <R USERID="u">, which is then encoded
        // whole, so the space becomes + and < becomes %3C.
        URL url = new URL(sURLrequest.substring(0, iXML) + URLEncoder.encode(sURLrequest.substring(iXML).replace("%20", " "), "UTF-8"));
        URLConnection connection = url.openConnection();
        BufferedReader in = new BufferedReader( new InputStreamReader(connection.getInputStream()));
            
        LOG.DEBUG(sConfigFile, "Receiving ---- >");
        
        String inputLine = "";
        StringBuffer sResponse = new StringBuffer();
        // Lines are joined with no separator, since readLine drops the line ends.
        while ((inputLine = in.readLine()) != null)
            sResponse.append(inputLine);

        in.close();

        return sResponse;
    }   

    /**
     * Passes the whole reply text to AddressParser, and the map it returns becomes the response
     * map.
     */
    protected Map parserResponse( StringBuffer sReceive) throws Exception
    {
        AddressParser addrParser = new AddressParser();
        Map map = addrParser.parse( sReceive.toString());
        return map;
    }

    /**
     * Builds baseURL?API=type&XML=<RequestType USERID="u" PASSWORD="p">, with %20 standing for the
     * spaces between attributes. The element is left open for the caller's body and closing tag.
     */
    protected String generateURL( String sAPItype, String sRequesttype)
    {
        StringBuffer urlBuff = new StringBuffer();        
        String sBaseURL = getConfigValue("baseURL");
        String sUserid = getConfigValue("userid");
        String sPassword = getConfigValue("password");   
        
        urlBuff.append(sBaseURL);
        urlBuff.append("?API="+sAPItype+"&XML=<"+sRequesttype+"%20USERID=\"" + sUserid + 
                            "\"%20PASSWORD=\"" + sPassword + "\">");

        return urlBuff.toString();
    }

    /**
     * Returns the named value from the cached properties. The result is null when the key is
     * absent, with a debug warning logged. It is "" when the file name is empty or loading fails,
     * because the throw from processException is caught here and only logged.
     */
    protected String getConfigValue( String  name)
    {
        String sValue = "";
        try
        {
            if (props == null)
            {
                if ((configFileName == null) || (configFileName.length() <= 0))
                {
                    processException( ":getConfigValue - Config file name was not supplied in the input command");
                }
                IConfiguration configmgr = ConfigurationFactory.getConfiguration( configFileName);

                props = configmgr.getProperties( "section/Address", "AddressService/AddressProperties" );

            }

            sValue = (String) props.get( name);
            if (sValue == null)
            {
                LOG.DEBUG(sConfigFile, getClass().getName() + "getConfigValue: warning getting Address Configuration info 'section/Address' 'AddressService/AddressProperties'");
                LOG.DEBUG(sConfigFile, getClass().getName() + "getConfigValue: missing configuration name is " + name + " in "+sConfigFile);
            }
        }
        catch( Exception e)
        {
            LOG.ERROR(sConfigFile, getClass().getName() + "getAddressValidationURL: getting Address Configuration ");
        }        
        return sValue;
    }
    protected void processException( String sReason) throws AddressException
    {
        String sErr = getClass().getName() + sReason;

        throw new AddressException(sErr);
    }
    
    /**
     * Copies the proxy host and port from config into the JVM system properties, which affects
     * every HTTP connection the process opens afterwards.
     */
    private void setProperties()
    {
        Properties p = System.getProperties();
        // check if proxy set is set to true
        String sProxySet = getConfigValue("http.proxySet");
        if ((sProxySet != null) && (sProxySet.length() > 0))
        {
            // new Boolean(String) is true only for "true", in any letter case; any other text
            // turns the proxy off.
            Boolean bProxySet = new Boolean( sProxySet);
            if (bProxySet.booleanValue())
            {
                // set the HTTP proxy host and port
                p.setProperty("http.proxyHost", getConfigValue("http.proxyHost"));
                p.setProperty("http.proxyPort", getConfigValue("http.proxyPort"));
                System.setProperties(p);
            }
            else
                LOG.DEBUG(sConfigFile, getClass().getName()+" - Not setting proxy for Address Service - proxySet=false.");
     
        }
        else
            LOG.DEBUG(sConfigFile, getClass().getName()+" - Not setting proxy for Address Service - no proxySet");

    }
	public abstract Command processCommand( Command command) throws Throwable;
    /**
     * Log target name passed to every LOG call in this class.
     */
    private final String sConfigFile = "address.xml";      
}
