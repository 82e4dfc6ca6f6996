package com.fs.is.ids;

import com.fs.is.ids.exceptions.DataServiceException;

import java.sql.ResultSetMetaData;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
* This class implements the DataAccessResponse interface.
* Each instance of this class will contain the resultset
* from a query to be returned in the Response object.
*
*/

public class MutableDataAccessResponse implements DataAccessResponse {

   /**
    * Only the first non-null value passed to setMetaData is kept.
    */
   private ResultSetMetaData _metaData;
   private Map[] _resultData = null;
   private int rowCount;

   public MutableDataAccessResponse() {}

   /**
    * Returns the internal array itself, or null when no value has been set.
    */
   public Map[] getRecords() {
      return _resultData;
   }

   /**
    * Record numbers are one-based, so the valid range is 1..getNumberOfRecords(). The returned map
    * is a read-only view of the stored row.
    */
   public Map getRecord(int record) throws DataServiceException {
      // check for invalid record requests
      if (record <= 0 || record > getNumberOfRecords()) {
         throw new DataServiceException("Record number is out of range, only " + getNumberOfRecords() + " records");
      }
      // return the record
      return Collections.unmodifiableMap(_resultData[record -1]);
   }

   public int getNumberOfRecords() {
      return (_resultData == null ? 0 : _resultData.length);
   }

   public ResultSetMetaData getMetaData() {
      return _metaData;
   }

   /**
   * The meta data is set as the result set contains any number
   * of rows
   */
   public void setMetaData(ResultSetMetaData meta) {
      if (_metaData == null) {
         _metaData = meta;
      }
   }

   /**
   * Place a value (object) into the response where each record will contain a series
   * of columns as a Map. The column name will be the key of the entry and then
   * the object will be the value.
   *
   * @param record The record number within the Collection (one based)
   * @param dataName The name of the value to be stored
   * @param dataValue The value to be stored
   */
   public void setValue(int record, String dataName, Object dataValue) throws DataServiceException {
      // Records are one-based, so 0 and negative numbers are rejected.
      if (record < 1) {
         throw new DataServiceException("Record number can not be less than 1");
      }
      // check if we need to resize the collection
      if (record > getNumberOfRecords()) {
         Map[] newArr = new Map[record];
         if (getNumberOfRecords() > 0) {
            // as the record is larger than the current size, expand the array
            // retaining the current entries and then create a new map for each
            // new record
            System.arraycopy(_resultData, 0, newArr, 0, getNumberOfRecords());
            for (int i = getNumberOfRecords(); i < record; i++) newArr[i] = new HashMap();
            _resultData = newArr;
         } else {
            // special case where no array exists yet
            _resultData = newArr;
            for (int i = 0; i < record; i++) _resultData[i] = new HashMap();
         }
      }
      // For an existing record number this writes into that row's map and replaces any value with
      // the same column name.
      _resultData[record -1].put(dataName, dataValue);
   }
	/** Sets rowcount that was affected by the DML command
	* executed by the processor. This amount is set by 
	* the processor
	*/
	public void setRowCount(int r)
	{
		// Stays 0 until the processor sets it.
		rowCount = r;
	}

	/** returns the rowcount that was affected by the DML command
	* executed by the processor
	*/
	public int getRowCount()
	{
		return rowCount;
	}
}
