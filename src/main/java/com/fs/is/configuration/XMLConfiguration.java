package com.fs.is.configuration;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Answers lookups against one parsed XML document. Scope and pattern are "/"-separated lists
 * walked one level at a time.
 */
public class XMLConfiguration  implements IConfiguration
{
  Document doc = null;
  /**
   * Constructor XMLConfiguration
   *
   * @param sCfgdoc	- String 
   * 
   * @throws ConfigException
   *
   */
  public XMLConfiguration( String sCfgdoc ) throws ConfigException
  {
    init( sCfgdoc );
  }

  /**
   * Constructor XMLConfiguration
   *
   * @param sCfgdoc	- String 
   * @param sParserclass - String (not used)
   * 
   * @throws ConfigException
   *
   */
  public XMLConfiguration( String sCfgdoc, String sParserclass ) throws ConfigException
  {
    // The parser class argument is ignored; both constructors parse the same way.
    init( sCfgdoc );
  }

  /**
   * Method init
   *
   * 
   * @param sCfgdoc - String
   *
   * @return boolean
   *                               
   */
  public boolean init( String sCfgdoc ) throws ConfigException
  {
    try
    {
		DOMParser parser = new DOMParser();

           // Builds the full DOM at parse time instead of expanding nodes lazily on access.
           parser.setFeature( "http://apache.org/xml/features/dom/defer-node-expansion", false );
           // do not resolve external entities
           parser.setFeature( "http://xml.org/sax/features/external-general-entities", false );
           // External entities are not fetched, so a document cannot pull in other files or URLs.
           parser.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );

        // When no document is given, parse an empty configuration
      if ( sCfgdoc == null )
      {
        // A null document gives an empty root, so every lookup finds nothing instead of failing.
        String cfgText = "<cfgfile></cfgfile>";
        ByteArrayInputStream cfgStream = new ByteArrayInputStream( cfgText.getBytes() );
        InputSource inSrc = new InputSource( cfgStream );
             parser.parse( inSrc );
        doc = parser.getDocument();

       } // end if
       else
       {
             parser.parse( sCfgdoc );
        doc = parser.getDocument();
      }
    } // end try
    catch( Throwable thEx )
    {
      // Returns true only; any parse failure is thrown as ConfigException.
      processException( ":init " + thEx );
    } // end catch
    return true;
  } // end init

  /**
   * Method getProperties
   *
   * 
   * @param sScope   - String
   * @param sPattern - String
   * 
   * @return Properties
   *
   * @throws ConfigException                               
   */
  public Properties getProperties(String sScope, String sPattern) throws ConfigException
  {
    Properties attributes = null;
    try
    {
      attributes = new Properties();
      Element section = getSection(sScope, sPattern);

      // When no section matches, the result is an empty Properties, never null.
      if (section == null)
        return attributes;


      // Every attribute is copied, including "name", which is used for matching.
      NamedNodeMap nMap = section.getAttributes();
      int iLen = nMap.getLength();
      for (int i=0; i<iLen; i++)
      {
        Node nAttribNode = nMap.item(i);
        String sKey   = nAttribNode.getNodeName();
        String sValue = nAttribNode.getNodeValue();
        attributes.setProperty(sKey,sValue);
      } // end for
    } // end try
    catch(ConfigException ctEx)
    {
      throw ctEx;
    } // end catch
    catch(Throwable thEx)
    {
      processException(":getProperties " + thEx);
    } // end catch
    return attributes;
  } // end getProperties

  /**
   * Method getSectionList
   *
   * 
   * @param sScope   - String
   * @param sPattern - String
   * 
   * @return ISectionList
   *
   * @throws ConfigException                               
   */
  public ISectionList getSectionList(String sScope, String sPattern)
                                                throws ConfigException
  {
    XMLSectionList xList = null;

    try
    {
      xList = new XMLSectionList();

      Element eSection = getSection (sScope, sPattern);


      if (eSection == null) {
         return xList;
      }

      Element eParent = (Element)eSection.getParentNode();
      if (eParent == null)
        return xList;

      String sTagName = eSection.getTagName();
      // Collects every element under the parent with the same tag, at any depth and whatever its
      // "name"; the pattern only selects which section fixes the parent.
      NodeList nAttributes = eParent.getElementsByTagName(sTagName);

      xList.setNodeList(nAttributes);

    } // end try
    catch(ConfigException ctEx)
    {
      throw ctEx;
    } // end catch
    catch(Throwable thEx)
    {
      processException(":getSectionList " + thEx);
    } // end catch

    return xList;
  } // end getSectionList

  public String getAttribute ( String sScope, String sPattern, String sKey) throws ConfigException {

      String sValue = null;

      try
        {
           // A null key is reported as ConfigException.
           if (sKey == null)
           {
              processException(":getAttribute " +
                 "The key was not supplied. " );
           }

           Element section = getSection(sScope, sPattern);
           if (section != null) {
            // Per DOM, a missing attribute gives an empty string; null is returned only when no
            // section matches.
            sValue = section.getAttribute(sKey);
           }

      } // end try
      catch(ConfigException ctEx)
      {
        throw ctEx;
      } // end catch
      catch(Throwable thEx)
      {
        processException(":getAttribute " + thEx);
      } // end catch

    return sValue;
  } // end getAttribute

  private Element getSection(String sScope, String sPattern)
                                   throws ConfigException
  {
    Element section = null;
    try
    {
      // Both are required; a null in either is a ConfigException.
      if (sScope == null || sPattern == null)
      {
        processException(":getSection " +
          "The scope and/or pattern were not supplied. " );
      }

      ArrayList arScopeList   = parseToken( sScope );
      ArrayList arPatternList = parseToken( sPattern );

      section = getNode( arScopeList, arPatternList );

    } // end try
    catch(ConfigException ctEx)
    {
      throw ctEx;
    } // end catch
    catch(Throwable thEx)
    {
      processException(":getSection " + thEx);
    } // end catch
    return section;
  } // end getSection

  private ArrayList parseToken(String sParseStr) throws ConfigException
  {
    ArrayList arList = null;
    try
    {
         // Empty segments are dropped: "a//b/" gives [a, b], so leading or trailing slashes have
         // no effect.
         StringTokenizer st = new StringTokenizer(sParseStr,"/");

         arList = new ArrayList();

         while (st.hasMoreTokens())
         {
         arList.add( st.nextToken() );
      } // end while

    } // end try
    catch(Throwable thEx)
    {
      processException(":parseToken " + thEx);
    } // end catch
    return arList;
  } // end parseToken

  private Element getNode( ArrayList arScopeList, ArrayList arPatternList )
                                               throws ConfigException
  {
    Element eNode = null;

    Element eChild = null;

    try
    {
      eNode = doc.getDocumentElement();

      // extract the size for the array of scopes and patterns
      int iScopeSize = arScopeList.size();
      int iPatternSize = arPatternList.size();

      if (iScopeSize == 0)
      {
        processException(":getNode A scope was not supplied ");
      }

      if (iPatternSize != iScopeSize)
      {
        processException(":getNode The number of patterns must equal the " +
              "number of nodes being searched (scope), use a '*' for " +
              "all patterns for a node");
      }

      for (int iScope = 0; iScope < iScopeSize; iScope++)
      {

        // find an element node whose name matches scope
        String sNodeName = (String)arScopeList.get(iScope);
        // getElementsByTagName searches all descendants, not only direct children, so a level may
        // match deeper nesting.
        NodeList nl = eNode.getElementsByTagName(sNodeName);
        String sPatternName = (String)arPatternList.get(iScope);
        boolean bFound = false;

        // check for pattern and node level
        for (int i = 0; i < nl.getLength(); i++)
        {
          eChild = (Element) nl.item(i);
          String sChildname = eChild.getAttribute( "name" );
          // Name comparison ignores case, and "*" takes the first element in document order. An
          // element without a name attribute matches only "*".
          if (sChildname.equalsIgnoreCase( sPatternName ) ||
                              sPatternName.equalsIgnoreCase("*"))
          {
            bFound = true;
            break;
          } // end if
        } // end for

        // A miss at any level ends the search with null.
        if (!bFound)
          return null;

        eNode = eChild;

      } // end for

    } // end try
    catch(ConfigException ctEx)
    {
      throw ctEx;
    } // end catch
    catch(Throwable thEx)
    {
      processException(":getNode " + thEx);
    } // end catch
    // After the last level, eChild is the element that matched.
    return eChild;
  } // end getNode

  private void processException( String sReason ) throws ConfigException
  {
    String sErr = getClass().getName() + sReason;
    // Not logged here, unlike the processException methods in the command protocols.
    throw new ConfigException( sErr );
  } // end processException
}
