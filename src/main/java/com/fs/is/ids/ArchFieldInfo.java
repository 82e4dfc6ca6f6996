/*
 * Describes how one search field is matched: an operator (eq, between, in or like), a datatype
 * (string or date), and how many operand values the operator takes. Setters check input against
 * the lists built in the constructor and ignore unlisted values, so a new instance means eq on a
 * string with one operand. ArchiveSimpleQuery reads the operand count to size each field's value
 * array and puts the operator and datatype into the search entry.
 */
package com.fs.is.ids;

import java.util.Vector;

public class ArchFieldInfo {

    public static final String ARCH_EQ="eq";
    public static final String ARCH_BT="between";
    public static final String ARCH_IN="in";
    public static final String ARCH_LIKE="like";

    public static final String ARCH_STRING="string";
    public static final String ARCH_DATE="date";

    private String oper;
    private String datatype;
    private Vector validDataTypes;
    private Vector validOperators;
    private int ioperands=0;
    

    public ArchFieldInfo() {
	this.oper="eq";
	this.datatype="string";
	this.ioperands=1;
	validDataTypes = new Vector();
	validDataTypes.add(ARCH_STRING);
	validDataTypes.add(ARCH_DATE);

	validOperators = new Vector();
	validOperators.add(ARCH_EQ);
	validOperators.add(ARCH_BT);
	validOperators.add(ARCH_IN);
	validOperators.add(ARCH_LIKE);

    }

    public boolean setOperator(String oper) {
	if (!validOperators.contains(oper)) {
	    return false;
	}

	if (oper.equals(ARCH_EQ)) {
	    this.oper =ARCH_EQ;
	    this.ioperands=1;
	} else if (oper.equals(ARCH_BT)) {
	    this.oper =ARCH_BT;
	    this.ioperands=2;
	} else if (oper.equals(ARCH_IN)) {
	    this.oper =ARCH_IN;
	    this.ioperands=1;
	} else if (oper.equals(ARCH_LIKE)) {
	    this.oper =ARCH_LIKE;
	    this.ioperands=1;
	} else  {
	    return false;
	}

	return true;
    }


    public void setDatatype(String dt) {
	if (validDataTypes.contains(dt)) {
	    datatype=dt;
	}

    }

    /**
     * Counts of one or less are ignored, so the count set by setOperator stays.
     */
    public void setOperands(int number) {
	if (number > 1) {
	    this.ioperands=number;
	}
    }
    

    public String getOperator() {
	return this.oper;

    }
    
    public String getDataType() {
	return this.datatype;

    }
    
    public int getOperands() {
	return this.ioperands;

    }

}
