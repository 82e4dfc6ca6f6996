package com.fs.is.ids;

import com.fs.is.ids.exceptions.DataServiceException;
import com.fs.is.ids.exceptions.InvalidParameterException;
import com.fs.is.log.LOG;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Subclasses register one ArchFieldInfo per field name in AddtoLookupMap. Request fields with no
 * entry are skipped with a warning.
 */
public  abstract  class ArchiveSimpleQuery extends ArchiveProcessor {

    static String FOLDER =null;
    static String ROLE =null;
    protected Hashtable FieldInfoMap = new Hashtable();


    // for adding to the lookuptable
    abstract public void AddtoLookupMap(); 

    
    // lookup return true if found false if not
    private boolean LookupMap(String strFieldName) {
	return (this.FieldInfoMap.containsKey(strFieldName)) ;
    }
   

    protected Hashtable ProcessDataRequest(DataAccessRequest therequest) throws DataServiceException {

	// fill the lookup table
	this.AddtoLookupMap();

	Hashtable thereturn = new Hashtable();// the return

	// the field names in our input
	Map[] THErequest =therequest.getParameters();
	int iTHErequestIndex= 0 ;
	// Only the first parameter batch is read; later batches are ignored.
	Set therequestSet= THErequest[iTHErequestIndex].keySet();
	Iterator therequestIterator =  therequestSet.iterator();

	// loop through each element of this run
	while( therequestIterator.hasNext()) {
	    String FieldName = (String)therequestIterator.next();
	    if (LookupMap(FieldName) ) {

		//get the length of the array that we have
		int ioperandcount=((ArchFieldInfo)FieldInfoMap.get(FieldName)).getOperands();

		String FieldValue[]=new String[ioperandcount];

		// this can be a string or array of strings
		if (THErequest[iTHErequestIndex].get(FieldName) instanceof String) {
		    FieldValue[0] = (String) THErequest[iTHErequestIndex].get(FieldName);

		} else if (THErequest[iTHErequestIndex].get(FieldName) instanceof  String[] ) {
		    FieldValue= (String[]) THErequest[iTHErequestIndex].get(FieldName);
		    if (FieldValue.length < ioperandcount) {
			throw new InvalidParameterException("Number of operands do not match number specified in " + this.getClass().toString());
		    }
		}

		// The layout is first value, operator, data type, then the remaining values. For example,
		// "between" with {"a","b"} gives {"a","between","string","b"}.
		String FieldSearch[]=new String[ioperandcount+2];

		FieldSearch[0]=FieldValue[0];
		FieldSearch[1]=((ArchFieldInfo)FieldInfoMap.get(FieldName)).getOperator();
		FieldSearch[2]=((ArchFieldInfo)FieldInfoMap.get(FieldName)).getDataType();

		for(int i=1;i<ioperandcount;i++) {
		    // A plain String fills only slot 0, so a two-operand field given one String fails
		    // here.
		    if (FieldValue[i]==null) {
			LOG.ERROR(theconfigfile, "Number of operands do not match number specified in " + this.getClass().toString());
			throw new InvalidParameterException("Number of operands do not match number specified in " + this.getClass().toString());
		    }

		    FieldSearch[i+2]=FieldValue[i];
		}

		thereturn.put( FieldName,FieldSearch );
	    } else {

		// if it isn't in the map just log a warning
		LOG.WARNING(theconfigfile,FieldName  +" Field specified Not in Datamap");
	    }
	}

 	return thereturn ;
    }


}
