package com.fs.is.user.data;

import com.fs.is.ids.DataProcessor;
import com.fs.is.ids.exceptions.DataServiceException;
import com.fs.is.log.LOG;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Saves every attribute in the first parameter map for one user. A row that already exists is
 * updated and a missing one is inserted.
 */
public class SaveUsersFeatureAttributes extends DataProcessor
{

   private String userid;

   /**
   *
   * returns a query to UPDATE the value of an attribute triplet (userid, attribute_name, attribute_value)
   */
   protected String getSQLScript()
   {

       /*
       * This script maps the parameter in the input map to SQL parameters.
       *This Script is for updatations.
       */
		return "update gsul.user_attribute set ATTRIBUTE_VALUE = ? where USERID = ? and ATTRIBUTE_NAME = ?";

   }
   /**
   *
   * returns a query to INSERT attribute triplet (userid, attribute_name, attribute_value)
   * column name of the user_atribute table
   * @return String
   */
   protected String getSQLInsert()
   {
       /*
       * This script maps the parameter in the input map to SQL parameters.
       *This Script is for Insertions.
       */
		return "insert into gsul.user_attribute values (? , ?, ?)";
    }

	protected void processSQL() throws SQLException, DataServiceException {
       try {
        // initialize the parameters
           boolean bAutoCommit = true;
           boolean bReadOnly = true;

           setConParameters(_con, Connection.TRANSACTION_READ_COMMITTED, bReadOnly, bAutoCommit);

           Map map = getParameters()[0];
		   Set keys = map.keySet();
           int rowCount = 0;

           // This must run before the iterator is made. keySet() is a live view of the map, so
           // removing USER_ID here keeps the id from being saved as an attribute.
           userid = (String)map.remove("USER_ID");

           Iterator iter = keys.iterator();

           while (iter.hasNext())
           {
               // pull the next attribute name and value out of the input data
               // and execute the sql update
               String attrName = (String)iter.next();
               // Each value is cast to String. A non-String value throws ClassCastException, which
               // is not caught below.
               String value = (String)map.get(attrName);

               // The check runs before _ps is prepared because it assigns _ps and _rs itself; its
               // statement, and with it its result set, is closed before the write is prepared.
               // Each attribute costs one count query plus one write.
               boolean isAttrInTable = isAttributeInTable(attrName);

               String sqlScript = isAttrInTable
                                 ? this.getSQLScript()
                                 : this.getSQLInsert();

               // set up the prepared statement
               _ps.close();
               _ps = _con.prepareStatement(sqlScript);
               // The bind order follows each statement. The update binds the value first. The
               // insert, having no column list, relies on the table columns being userid, name,
               // value.
               if (isAttrInTable)
               {
                   setParameter(_ps, 1, value, Types.VARCHAR);
                   setParameter(_ps, 2, this.userid, Types.VARCHAR);
                   setParameter(_ps, 3, attrName, Types.VARCHAR);
               }
               else
               {
                   setParameter(_ps, 1, this.userid, Types.VARCHAR);
                   setParameter(_ps, 2, attrName, Types.VARCHAR);
                   setParameter(_ps, 3, value, Types.VARCHAR);
               }

               //execute the update
               rowCount += _ps.executeUpdate();
           }
           // This is the total of rows touched across all attributes. A map holding only USER_ID
           // gives 0.
           _response.setRowCount(rowCount);
       }
       catch (DataServiceException daEx)
       {
           LOG.ERROR("sullogon.xml", "SaveUsersFeatureAttributes:processSQL() caught "+daEx.toString());
           // An SQLException from the write path is not caught here and reaches the caller as
           // declared.
           throw daEx; // just keep passing it up
       }
	}

  /**
   * Returns whether the given attribute already has an entry for the user
   * @param attrName String - the name of the triplet entry to look up
   * @return boolean
   * @throws DataServiceException
   */
  private boolean isAttributeInTable (String attrName)
          throws DataServiceException
  {
    // This relies on userid having been set by processSQL before the call.
    try
    {
        // initialize the parameters
        boolean bAutoCommit = true;
        boolean bReadOnly = true;

        setConParameters(_con, Connection.TRANSACTION_READ_COMMITTED, bReadOnly, bAutoCommit);
        String sqlScript = getSQLCount();

        // set up the prepared statement; the write statement of the previous attribute is closed
        if (_ps != null) _ps.close();
        _ps = _con.prepareStatement(sqlScript);

        setParameter(_ps, 1, this.userid,         Types.VARCHAR);
        setParameter(_ps, 2, attrName,            Types.VARCHAR);

        _rs = _ps.executeQuery();

        boolean isItInTable = false;
        // count(*) returns one row. Any count above zero, duplicates included, means the entry
        // exists.
        if (_rs.next())
        {
            // get the count
            int count = _rs.getInt(1);

            isItInTable = (count > 0);
        }

        return isItInTable;
    }
    catch (SQLException x)
    {
        // Only the SQLException's text is kept.
        throw new DataServiceException(x.toString());
    }
  }

  /**
   * Returns the query to use to get the count
   * @return String
   */
  private String getSQLCount()
  {
      return "select count(*) from gsul.user_attribute " +
              "where USERID = ? and ATTRIBUTE_NAME = ?";
  }
}
