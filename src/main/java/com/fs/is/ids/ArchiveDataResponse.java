/*
 * Wraps the Vector of rows returned by the archive service as a DataAccessResponse, copying each
 * element into a Map array in the Vector's order.
 */
package com.fs.is.ids;

import com.fs.is.ids.exceptions.DataServiceException;

import java.sql.ResultSetMetaData;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

class ArchiveDataResponse implements DataAccessResponse {

    protected Vector origArchiveResponse= null;
    protected Map[] ArchDataMap= null;

    public ArchiveDataResponse(Vector fromArchive) {
	this.origArchiveResponse = fromArchive;

	this.ArchDataMap = new Map[this.origArchiveResponse.size()];
	
	for (int i=0; i < this.origArchiveResponse.size(); i++) {
	    // Each element must be a Hashtable; any other type makes the cast throw
	    // ClassCastException.
	    this.ArchDataMap[i]= (Hashtable) this.origArchiveResponse.get(i);
	}
    }

    
    public Map[] getRecords() {
	return this.ArchDataMap ;
    }
    
    /**
     * Record numbers are one-based: 1 returns index 0, and 0 or any number above the size throws
     * DataServiceException.
     */
    public Map getRecord(int recordNumber) throws DataServiceException {
	if (recordNumber > this.getNumberOfRecords() || recordNumber < 1) {
	    throw new DataServiceException();
	}
	return this.ArchDataMap [recordNumber-1];
    }


    public int getRowCount() {
	return this.origArchiveResponse.size() ;
    }
    
    public int getNumberOfRecords() {
	return this.origArchiveResponse.size() ;
    }

    public void setRowCount(int rowCount) {
    }

    public ResultSetMetaData getMetaData() {
	return null;
    }

}
