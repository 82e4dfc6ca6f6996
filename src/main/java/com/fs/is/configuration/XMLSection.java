package com.fs.is.configuration;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XMLSection implements ISection
{
  private Element nNode = null;

  public void setNode(Element eNode)
  {
     // Must be set before getAttribute, which reads from this element.
     nNode = eNode;
  }

  public String getAttribute( String key ) {

    return nNode.getAttribute(key);

  }

  public ISectionList getSectionList() {

    // Wraps all child nodes, including text and comment nodes, not just elements.
    NodeList nl = nNode.getChildNodes();

    XMLSectionList sectionlist = new XMLSectionList(nl);

    return sectionlist;

  }

}
