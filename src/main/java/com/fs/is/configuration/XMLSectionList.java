/*
 * Adapts a DOM NodeList to ISectionList: the list arrives through the constructor or setNodeList,
 * and item wraps the chosen node in a new XMLSection on each call.
 */
package com.fs.is.configuration;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XMLSectionList implements ISectionList
{
  private NodeList nlSections = null;

  /**
   * Constructor XMLSectionList
   *
   */
  public XMLSectionList() {}

  /**
   * Constructor XMLSectionList
   *
   */
  public XMLSectionList(NodeList nl) {
      nlSections = nl;
  }

  /**
   * Method getLength
   *
   * 
   * @return int
   *                               
   */
  public int getLength() {

      int iSize = 0;

    // With no list set, the length is zero rather than an error.
    if (nlSections == null)
       return iSize;

	  iSize = nlSections.getLength();

	  return iSize;

  } // end getLength

  public ISection item(int index)
  {
    XMLSection section = new XMLSection();
    // Requires a list to be set and every node in it to be an Element, because each node is cast
    // before it is wrapped.
    Element node = (Element)nlSections.item(index);

    section.setNode(node);

    return section;

  } // end item

  public void setNodeList(NodeList nlList)
  {
    nlSections = nlList;

  } // end setNodeList

} // end XMLSectionList
