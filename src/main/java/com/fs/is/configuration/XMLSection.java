/*
 * Wraps one DOM element as a section; setNode must run before getAttribute or getSectionList,
 * since both read that stored element.
 */
package com.fs.is.configuration;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLSection implements ISection
{
  private Element nNode = null;

  public void setNode(Element eNode)
  {
     nNode = eNode;
  }

  public String getAttribute( String key ) {

    return nNode.getAttribute(key);

  }

  public ISectionList getSectionList() {

    // Wraps the child elements only, not the text and comment nodes between them.
    final ArrayList elements = new ArrayList();
    for (Node n = nNode.getFirstChild(); n != null; n = n.getNextSibling())
      if (n.getNodeType() == Node.ELEMENT_NODE)
        elements.add(n);
    // The anonymous NodeList indexes only the element children gathered above, so
    // XMLSectionList.item can cast each entry to Element without meeting text or comment nodes.
    NodeList nl = new NodeList() {
      public Node item(int index) { return (Node)elements.get(index); }
      public int getLength() { return elements.size(); }
    };

    return new XMLSectionList(nl);

  }

}
