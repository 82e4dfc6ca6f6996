/*
 * Read interface over the result rows of a request, each row a Map; the archive implementation
 * numbers records from 1 in getRecord.
 */
package com.fs.is.ids;

import com.fs.is.ids.exceptions.DataServiceException;

import java.io.Serializable;
import java.sql.ResultSetMetaData;
import java.util.Map;

public interface DataAccessResponse extends Serializable {
    public Map[] getRecords() ;
    public Map getRecord(int recordNumber) throws DataServiceException ;
    public int getNumberOfRecords() ;
    public ResultSetMetaData getMetaData();
    public void setRowCount(int rowCount);
    public int getRowCount();
}
