package com.fs.is.audit;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

/**
 * An AuditMessage containing Items (which consist of Name and Value pairs)
 * There are two kinds of Items:
 *    <li> Fixed Items, addItem() method is used to add them
 *    <li> User defined items that can have a variable number (including zero)
 *         of Items the above are constructed with a call to addUserDefinedItem
 *
 * The AuditMessage also contains an optional operator to be set for each Item.
 * This may be set with a call to the setOperator Method.
**/
public class AuditMessage implements Serializable
{
  	private int iAudId = 0;

	private Hashtable items = new Hashtable();
	private Vector names = new Vector();
	private  Vector userDefined = new Vector();
	private Vector allUserDefined = new Vector();
	/**
	 * Row 0 holds names and row 1 holds values. Until setUserDefinedArray supplies at least two
	 * rows, the two getters below and print() throw ArrayIndexOutOfBoundsException.
	 */
	private String[][] userDefinedArray = new String[0][0];

	public String[] getUserDefinedValues() { return userDefinedArray[1]; }
	public String[] getUserDefinedNames() { return userDefinedArray[0]; }

	protected void setAuditId(int iIn) { iAudId = iIn; }
	/**
	 * This list is separate from userDefined and is not read by the insert or flat-record paths.
	 */
	protected void addAllUserDefinedItem(int iAuditId, String name, String value)
	{
		Item elem = new Item(name);
		elem.setValue(value);
		elem.setAuditId( iAuditId );
		allUserDefined.add(elem);
	}

	/**
	 * An existing item with the same name takes the new value; otherwise a new item is appended,
	 * which becomes its own UDF row with its own seqno.
	 */
	public void addUserDefinedItem(String name, String value)
	{
		int uCount = userDefined.size();
		for(int i = 0; i < uCount; i++)
		{
			Item elem = (Item)userDefined.elementAt(i);
			if( elem.getName().equals(name))
			{
				elem.setValue(value);
				return;
			}
		}

		Item elem = new Item(name);
		elem.setValue(value);
		userDefined.add(elem);
	}

	/**
	 * The operator is applied to every item with that name. An unknown name changes nothing.
	 */
	public void setUserDefinedItemOperator(String name, String operator)
	{
		int uCount = userDefined.size();
		for(int i = 0; i < uCount; i++)
		{
			Item elem = (Item)userDefined.elementAt(i);
			if( elem.getName().equals(name))
				elem.setOperator(operator);
		}
	}

	protected String[][] getUserDefinedArray() { return userDefinedArray; }
	/**
	 * This returns the live Vector, so the caller and this message share it.
	 */
	public Vector getUserDefinedItems() { return userDefined; }
	public int getUserDefinedItemCount() { return userDefined.size(); }
	public Vector getAllUserDefinedItems() { return allUserDefined; }

	protected void addItem(String itemName)
	{
		// A repeated name is ignored, which keeps names free of duplicates and its order that of
		// the first insertion.
		if ((items.containsKey(itemName)))
			return;

		Item item=new Item(itemName);
		items.put(itemName, item);
		//keep track of order of inserts
		//so we always get back in identical order
		names.add(itemName);
	}

	protected  void setUserDefinedArray(String[][] array)
	{
		this.userDefinedArray = array;
	}

	/**
	 * An unknown name is silently ignored; no item is created, so addItem must come first.
	 */
	public void setValue(String itemName, String value)
	{
		//if it exists set it
		if( items.containsKey(itemName))
		{
			Item item = (Item)items.get(itemName);
			item.setValue(value);
		}
	}

	public void setOperator(String itemName, String operator)
	{
		//if it exists set it
		if( items.containsKey(itemName))
		{
			Item item = (Item)items.get(itemName);
			item.setOperator(operator);
		}
	}

	public String getValue(String itemName)
	{
		if( items.containsKey(itemName))
		{
			Item item = (Item)items.get(itemName);
			return item.getValue();
		}
		return null;
	}

	public String getOperator(String itemName)
	{
		if( items.containsKey(itemName))
		{
				Item item = (Item)items.get(itemName);
				return item.getOperator();
		}
		return null;
	}

	protected boolean isValueSet(String itemName)
	{
		if(items.containsKey(itemName))
		{
			Item item = (Item)items.get(itemName);
			return item.isValueSet();
		}
	    return false;
	}

	public Vector getItemNames()
	{
		return names;
	}

	public String getApplicationName()
	{
		// The first-added item is treated as the application name. The result is null if there are
		// no items or if that item's value was never set.
		if(names.size() == 0) return null;

		if (isValueSet( (String)names.elementAt(0) ) )
		{
			return getValue( (String)names.elementAt(0) );
		}
		else
			return null;
	}

	public void print()
	{
		System.out.println("=================Printing AuditMessage======================");
		for(int i=0;i<names.size();i++)
		{
			String name = (String)names.elementAt(i);
			Item item = (Item)items.get(name);
			System.out.println("Value of "
				+item.getName()
				+" is "+item.getValue());
		}
		System.out.println("Column Headers "+getUserDefinedNames());
		System.out.println("Column Values "+getUserDefinedValues());
		System.out.println("=================END Printing AuditMessage======================");
	}
}
