package com.fs.is.address;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Parses the reply of the address service into a Map: each element that holds text, keyed by its
 * tag (the key names of the response classes). A reply that carries an Error element is thrown as
 * an AddressException with its Number, Description and Source.
 */
public class AddressParser
{
    public Map parse( String sXML) throws Exception
    {
        DOMParser parser = new DOMParser();
        parser.parse( new InputSource( new StringReader( sXML)));
        Document doc = parser.getDocument();

        Map map = new HashMap();
        NodeList elements = doc.getElementsByTagName( "*");
        for (int i = 0; i < elements.getLength(); i++)
        {
            Element element = (Element) elements.item( i);
            if (element.getElementsByTagName( "*").getLength() == 0)
                map.put( element.getTagName(), element.getTextContent());
        }

        if (doc.getElementsByTagName( "Error").getLength() > 0)
            throw new AddressException( getClass().getName() + ":parse " + map.get( "Number") + " " +
                                        map.get( "Description") + " (" + map.get( "Source") + ")");
        return map;
    }
}
