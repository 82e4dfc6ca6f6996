package com.fs.is.audit;

import com.fs.is.cmd.Command;
import com.fs.is.cmd.IService;
import com.fs.is.configuration.ConfigurationFactory;
import com.fs.is.configuration.IConfiguration;
import com.fs.is.log.LOG;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/** <b>Purpose:</b>The purpose of this service is to provide query access
 *  to the audit data base. It requires a filled in AuditMessage passed to it
 *  to determine what values to use to use in the query.
 */
public class AuditQuery extends Audit implements IService
   {
   /**
    * Named configuration used for log output and for reading the configured user defined field
    * names in getFieldFromXML.
    */
   private String sConfig = "audit.xml";
   private AuditDateUtility util = new AuditDateUtility();
   /**
    * Application name of the request being served. queryAudit sets it before any row is built and
    * getFieldFromXML reads it, so it is state held on this instance across calls.
    */
   String sApp ="";


/** <b>Purpose:</b> This is the command that does the query and returns a vector of
 *  beans that can be used in displaying the information on a page.
 */
   public Command processCommand(Command command) throws Throwable
      {
      try
         {
            // Each of the three queries runs on its own connection. closeConnection in the finally
            // block runs whether the query succeeds or fails.
            conmain = getConnection();
            conmsg = getConnection();
            conudf = getConnection();
            command = queryAudit(command);
         }
      catch (Throwable t)
         {
         LOG.ERROR(sConfig, "AuditQuery caught " + t.toString());
         // Failures are reported in the command, not thrown. An AuditException is passed on as is;
         // any other Throwable is replaced by an AuditException carrying only its text.
         if (t instanceof AuditException)
            {
            command.setException(t);
            return command;
            }

         command.setException(new AuditException(t.toString()));
         return command;
         }
      finally
         {
         closeConnection();
         }

      return command;
      }

   /**
    * Runs the user defined field query and the message query first, then walks the event header
    * rows and attaches the matching detail by audit id. All three queries use the same WHERE
    * clause and parameters, so they cover the same events. The response is a Vector of
    * AuditInsertMessage in audit id order, and it is empty when nothing matches.
    */
   private Command queryAudit(Command command) throws Throwable
      {
      try
         {
         //
         // Get the inputs
         //
         AuditMessage origRequestMessage = (AuditMessage)command.getRequest();
         // Must be set before getUserDefinedArray runs, since the configured field list is looked
         // up under this application name.
         sApp =origRequestMessage.getApplicationName();
         //
         // Perform the query for the user defined fields. No need to know the
         // application name or name of the application's user defined fields ahead
         // of this. Also store the returned fields along with the audit id.
         //
         AuditMessage queryMessage = origRequestMessage;
         AuditMessage allUserDefinedItems = getAllUserDefined(queryMessage);
         Vector vAllUserDefinedItems = allUserDefinedItems.getAllUserDefinedItems();
         //
         // Perform the query for the audit message.  No need to know the
         // application name.  Also store the returned messages along with
         // the audit id.
         //
         queryMessage = origRequestMessage;
         Vector vAllUserDefinedMessages = getAllUserDefinedMessages(queryMessage);
         //
         // Perform the query on the audit event's header table.
         //
         AuditMessage eventMessage = (AuditMessage)command.getRequest();
         // The select list positions 1 to 6 are the indexes read by getInt, getTimestamp and
         // getString below. Reordering the columns means changing those reads.
         String sqlString = "SELECT GAUD.AUDIT_EVENTS.AUDIT_ID, GAUD.AUDIT_EVENTS.AUDIT_TIMESTAMP, GAUD.AUDIT_EVENTS.EVENT_NAME, GAUD.AUDIT_EVENTS.FUNCTION_NAME, GAUD.AUDIT_EVENTS.USER_NAME, GAUD.AUDIT_EVENTS.USER_ROLE from GAUD.AUDIT_EVENTS ";
         StringBuffer sbWhereString = getSQLString(eventMessage);
         sqlString = sqlString +sbWhereString.toString();
         sqlString = sqlString + "order by GAUD.AUDIT_EVENTS.AUDIT_ID" ;

         PreparedStatement ps = conmain.prepareStatement(sqlString);
         setQueryParameters(ps, eventMessage);
         ResultSet rs = ps.executeQuery();
         ResultSetMetaData rsmd = rs.getMetaData();
         rsmd.getColumnCount();
         Vector retVals = new Vector(100,100);
         while (rs.next())
            {
            AuditInsertMessage retVal = new AuditInsertMessage(sApp);
            //
            // Retrieve and set audit id
            //
            int iAuditId = rs.getInt(1);
            retVal.setAuditId(iAuditId);
            //
            // Retrieve and set audit timestamp
            //
            Timestamp timeStamp = rs.getTimestamp(2);
            // Held as text in month/day/year:hour:minute:second form, not as a Timestamp.
            retVal.setValue("currentdate",getTimeStampAsString(timeStamp));
            //
            // Retrieve and set the event name
            //
            String eventName = rs.getString(3);
            retVal.setValue(AuditQueryMessage.EVENTNAME,eventName);
            //
            // Retrieve and set the function name
            //
            String functionName = rs.getString(4);
            retVal.setValue(AuditQueryMessage.FUNCTIONNAME,functionName);
            //
            // Retrieve and set the user name
            //
            String userName = rs.getString(5);
            retVal.setValue(AuditQueryMessage.USERNAME,userName);
            //
            // Retrieve and set the user role
            //
            String userRole = rs.getString(6);
            retVal.setValue(AuditQueryMessage.USERROLE,userRole);
            //
            // Place any User Defined items that match the audit id into the return bean
            //
            for (int x=0;x<vAllUserDefinedItems.size(); x++)
               {
                Item atItem = (Item)vAllUserDefinedItems.elementAt(x);
                if (iAuditId == atItem.getAuditId())
                  {
                  retVal.addUserDefinedItem(atItem.getName(),atItem.getValue());
                  }
               }
              //
              // place any User Defined items into the UserDefinedArray
              //
              getUserDefinedArray(retVal);
            //
            // Place the message that matches the audit id into the return bean;
            // the last match holds the complete appended message
            //
            for (int x=0;x<vAllUserDefinedMessages.size(); x++)
               {
                Item atItem = (Item)vAllUserDefinedMessages.elementAt(x);
                if (iAuditId == atItem.getAuditId())
                  {
                  retVal.setValue("auditmessage",atItem.getValue());
                  }
               }

             retVals.add(retVal);
            }

         rs.close();
         ps.close();
         command.setResponse(retVals);
         }
      catch (Exception e)
         {
         LOG.ERROR(sConfig, "Audit Query:queryAudit exception " + e.toString());
         throw (e);
         }

      return(command);
      }

   /**
    * Returns one item per joined row holding the audit id, field name and field value, in audit id
    * order. Because of the RIGHT OUTER JOIN, an event without user defined fields still gives one
    * row, with its name and value set to "".
    */
   private AuditMessage getAllUserDefined(AuditMessage auditMessage) throws Exception
      {
      try
         {
         LOG.DEBUG("audit.xml", "Audit Query:getAllUserDefined");
         StringBuffer sSb = new StringBuffer();
         sSb.append("SELECT GAUD.AUDIT_EVENTS.AUDIT_ID,");
         sSb.append("GAUD.AUDIT_USER_DEFINED.FIELD_NAME,");
         sSb.append("GAUD.AUDIT_USER_DEFINED.FIELD_VALUE");
         sSb.append(" FROM GAUD.AUDIT_USER_DEFINED RIGHT OUTER JOIN GAUD.AUDIT_EVENTS");
         sSb.append(" ON ( GAUD.AUDIT_USER_DEFINED.AUDIT_ID = GAUD.AUDIT_EVENTS.AUDIT_ID ) ");
         StringBuffer sbWhereString = getSQLString(auditMessage);
         sSb.append(sbWhereString.toString());
         sSb.append("order by GAUD.AUDIT_EVENTS.AUDIT_ID");
         String sqlString = sSb.toString();
         PreparedStatement ps = conudf.prepareStatement(sqlString);
         setQueryParameters(ps, auditMessage);

         ResultSet rs = ps.executeQuery();
         AuditMessage userDefinedItems = new AuditMessage();
         while (rs.next())
            {
            int iAudId = rs.getInt(1);
            String name = rs.getString(2);
            String value = rs.getString(3);
            if (name == null)
               name = "";
            if (value == null)
               value = "";
            userDefinedItems.addAllUserDefinedItem(iAudId, name, value);
            }
         rs.close();
         ps.close();
         return(userDefinedItems);
         }
      catch (Exception e)
         {
         LOG.ERROR(sConfig, "Audit Query:getUserDefined exception " + e.toString());
         throw(e);
         }
      }

  /**
   * Names are matched ignoring case. When two items share a name, the later one wins. Configured
   * fields Account and Branch with an item ACCOUNT=42 give {{Account, Branch}, {42, ""}}.
   */
  private void getUserDefinedArray(AuditInsertMessage retVal) throws Exception
      {
//
//  Get the fields from the XML document and store all of the field names
//  into an array. If no value has been set in the database for this field,
//  set it to "". If it is set in the database, store it into the array.
//  Store the array into the AuditInsertMessage.
//
         //
         // Obtain the UDF fields from the xml configuration file.
         //
         Vector vXmlFields = getFieldFromXML();  // Field names
         int iXmlFieldCnt = vXmlFields.size();   // Field count
         int iUDF = retVal.getUserDefinedItemCount();
         //
         // Build a Array to hold the fields and their values.
         // Each column in the row will be field name and value.
         //
         String[][] myArray = new String[2][]; // 2 rows deep Row 0 is for fields. Row 1 is for values
         for(int x = 0; x < 2; x++)
           {
            // intitialize a row in the array to the number
            // of xml fields.
           myArray[x] = new String[iXmlFieldCnt];
           }
         //
         // Get the User Defined items that were returned for this record
         //
         Vector vUDF = retVal.getUserDefinedItems();
         Item item = null;
         String name = "";
         String value = "";
         //
         // Place the sorted xml field names in the first row of the array.
         //
         for (int x=0; x<iXmlFieldCnt; x++)
            {
            myArray[0][x]=(String)vXmlFields.elementAt(x);
            }
         //
         // Get the value stored in the database for each field and put it in the array.
         //
         for (int i=0; i<iXmlFieldCnt; i++)
            {
            String sColumn = (String)vXmlFields.elementAt(i);
            myArray[1][i]="";
            for (int j=0;j<iUDF;j++)
               {
               item=(Item)vUDF.elementAt(j);
               name = item.getName();
               if(name.equalsIgnoreCase(sColumn))
                  {
                  value = item.getValue();
                  myArray[1][i] = value;
                  }
               }
            }
            retVal.setUserDefinedArray(myArray);
      }

   /**
    * Returns one item per joined row. Its value is all the text seen so far for that audit id,
    * with each piece followed by two spaces; rows (7, "A") and (7, "B") give items "A  " and "A  B
    * ". Ordering by audit id and then MESSAGE_SEQUENCE keeps an event's rows adjacent and in
    * sequence, which the running buffer depends on.
    */
   private Vector getAllUserDefinedMessages(AuditMessage auditMessage) throws Exception
      {
      LOG.DEBUG("audit.xml", "Audit Query:getAuditMessage");
      //
      // Sort each message by audit_id and message_sequence.
      // Append each message to the previous and return a vector with
      // the audit_id and the appended message.
      //
      try {
         StringBuffer sSb = new StringBuffer();
         sSb.append("SELECT GAUD.AUDIT_EVENTS.AUDIT_ID,");
         sSb.append("GAUD.AUDIT_MESSAGE.MESSAGE_TEXT");
         sSb.append(" FROM GAUD.AUDIT_MESSAGE RIGHT OUTER JOIN GAUD.AUDIT_EVENTS");
         sSb.append(" ON ( GAUD.AUDIT_MESSAGE.AUDIT_ID = GAUD.AUDIT_EVENTS.AUDIT_ID ) ");
         StringBuffer sbWhereString = getSQLString(auditMessage);
         sSb.append(sbWhereString.toString());
         sSb.append("order by GAUD.AUDIT_EVENTS.AUDIT_ID,GAUD.AUDIT_MESSAGE.MESSAGE_SEQUENCE");
         String sqlString = sSb.toString();
         PreparedStatement ps = conmsg.prepareStatement(sqlString);
         setQueryParameters(ps, auditMessage);
         ResultSet rs = ps.executeQuery();
         Vector vUserDefinedMessages = new Vector();
         int iStoreId = 0;
         StringBuffer sbMsg = new StringBuffer();
         while (rs.next())
            {

            int iRetrieveId = rs.getInt(1);
            String sMsg = rs.getString(2);
            if(iRetrieveId != iStoreId )
              {
              iStoreId = iRetrieveId;
              //
              // initialize the string buffer when different audit id
              //
              sbMsg = new StringBuffer();
              }
            // For an event without messages the outer join gives a null MESSAGE_TEXT: nothing is appended.
            if (sMsg != null)
               {
               sbMsg.append(sMsg);
               sbMsg.append("  ");
               }
            Item item = new Item("AUDITMESSAGE");
            item.setAuditId(iRetrieveId);
            item.setValue(sbMsg.toString());
            vUserDefinedMessages.add(item);
            }
         rs.close();
         ps.close();
         return(vUserDefinedMessages);
         }
      catch (Exception e)
         {
         LOG.ERROR(sConfig,"Audit Query:getAuditMessage " + e.toString());
         throw(e);
         }
      }


   /**
    * Binds parameters in the same order getSQLString adds placeholders: application name,
    * function, event, user name, user role, start date, end date, then the name and value of each
    * user defined item. Both methods test the same
    * isValueSet flags, so changing the order or a test in only one of them shifts every later
    * binding.
    */
   private void setQueryParameters(PreparedStatement ps, AuditMessage queryMessage)
             throws AuditException,SQLException
      {
      LOG.DEBUG(sConfig, "Audit Query:setQueryParameters");
      int seqno = 1;
      // The application name will always be in all statements
      ps.setString(seqno, queryMessage.getApplicationName());
      seqno++;
      LOG.DEBUG(sConfig, "AuditQueryMessage.FUNCTIONNAME");
      if (queryMessage.isValueSet(AuditQueryMessage.FUNCTIONNAME))
         {
         ps.setString(seqno, queryMessage.getValue(AuditQueryMessage.FUNCTIONNAME));
         seqno++;
         }

      LOG.DEBUG(sConfig, "AuditQueryMessage.EVENTNAME");
      if (queryMessage.isValueSet(AuditQueryMessage.EVENTNAME))
         {
         ps.setString(seqno, queryMessage.getValue(AuditQueryMessage.EVENTNAME));
         seqno++;
         }
      LOG.DEBUG(sConfig, "AuditQueryMessage.USERNAME");
      if (queryMessage.isValueSet(AuditQueryMessage.USERNAME))
         {
         ps.setString(seqno, queryMessage.getValue(AuditQueryMessage.USERNAME));
         seqno++;
         }

      LOG.DEBUG(sConfig, "AuditQueryMessage.USERROLE");
      if (queryMessage.isValueSet(AuditQueryMessage.USERROLE))
         {
         ps.setString(seqno, queryMessage.getValue(AuditQueryMessage.USERROLE));
         seqno++;
         }
      LOG.DEBUG(sConfig, "AuditQueryMessage.STARTDATE");
      if (queryMessage.isValueSet(AuditQueryMessage.STARTDATE))
         {
         // Any exception while building or binding the timestamp, including one from a null parsed
         // date, is rethrown as an AuditException with a fixed message.
         Date date = util.getDateTimeFromStringFormattedWithSlashes(queryMessage.getValue(AuditQueryMessage.STARTDATE));
         try
            {
            Timestamp ts = new Timestamp(date.getTime());
            ps.setTimestamp(seqno, ts);
            seqno++;
            }
          catch(Exception e)
            {
            throw new AuditException("Can not set Start date in statement");
            }
         }
      LOG.DEBUG(sConfig, "AuditQueryMessage.ENDDATE");
      if (queryMessage.isValueSet(AuditQueryMessage.ENDDATE))
         {
         Date date = util.getDateTimeFromStringFormattedWithSlashes(queryMessage.getValue(AuditQueryMessage.ENDDATE));
         try
            {
            Timestamp ts = new Timestamp(date.getTime());
            ps.setTimestamp(seqno, ts);
            seqno++;
            }
          catch(Exception e)
            {
            throw new AuditException("Can not set End date in statement");
            }
         }
      Vector items = queryMessage.getUserDefinedItems();

      for (int i = 0; i < items.size(); i++)
         {
         Item item = (Item) items.elementAt(i);
         ps.setString(seqno, item.getName());
         seqno++;
         ps.setString(seqno, item.getValue());
         seqno++;
         }
      }


  /**
   * The clause always starts with the application name filter. Each filter that has a value adds
   * "and column operator ?", taking the operator from the message. With the AuditQueryMessage
   * defaults, the start date adds " and GAUD.AUDIT_EVENTS.AUDIT_TIMESTAMP >= ? ", and setting both
   * dates gives an inclusive range on the same column.
   */
  private StringBuffer getSQLString(AuditMessage queryMessage)
           {
           StringBuffer sbWhereString = new StringBuffer("where GAUD.AUDIT_EVENTS.APPLICATION_NAME = ?");
//
// If no value has been set, there is no need to add it to the query.
//
           if (queryMessage.isValueSet(AuditQueryMessage.FUNCTIONNAME))
              {
              sbWhereString.append(" and GAUD.AUDIT_EVENTS.FUNCTION_NAME " + queryMessage.getOperator(AuditQueryMessage.FUNCTIONNAME) + " ? ");
              }
           if (queryMessage.isValueSet(AuditQueryMessage.EVENTNAME))
              {
              sbWhereString.append(" and GAUD.AUDIT_EVENTS.EVENT_NAME " + queryMessage.getOperator(AuditQueryMessage.EVENTNAME) + " ? ");
              }
           if (queryMessage.isValueSet(AuditQueryMessage.USERNAME))
              {
              sbWhereString.append(" and GAUD.AUDIT_EVENTS.USER_NAME " + queryMessage.getOperator(AuditQueryMessage.USERNAME) + " ? ");
              }
           if (queryMessage.isValueSet(AuditQueryMessage.USERROLE))
              {
              sbWhereString.append(" and GAUD.AUDIT_EVENTS.USER_ROLE " + queryMessage.getOperator(AuditQueryMessage.USERROLE) + " ? ");
              }
           if (queryMessage.isValueSet(AuditQueryMessage.STARTDATE))
              {
              sbWhereString.append(" and GAUD.AUDIT_EVENTS.AUDIT_TIMESTAMP " + queryMessage.getOperator(AuditQueryMessage.STARTDATE) + " ? ");
              }
           if (queryMessage.isValueSet(AuditQueryMessage.ENDDATE))
              {
              sbWhereString.append(" and GAUD.AUDIT_EVENTS.AUDIT_TIMESTAMP " + queryMessage.getOperator(AuditQueryMessage.ENDDATE) + " ? ");
              }
           // each user defined item: an event having a field of that name whose value matches
           Vector items = queryMessage.getUserDefinedItems();
           for (int i = 0; i < items.size(); i++)
              {
              sbWhereString.append(" and GAUD.AUDIT_EVENTS.AUDIT_ID in (select U.AUDIT_ID from GAUD.AUDIT_USER_DEFINED U where U.FIELD_NAME = ? and U.FIELD_VALUE " + ((Item) items.elementAt(i)).getOperator() + " ?) ");
              }
           return (sbWhereString);
           }

   /**
    * Parts are not zero padded, and the hour is of the 24-hour clock: hour 14, minute 5, second 9
    * come out as 14:5:9. The default time zone applies.
    */
   private String getTimeStampAsString(Timestamp ts)
      {
      Calendar rightNow  = Calendar.getInstance();
      rightNow.setTime(ts);
      int month = rightNow.get(Calendar.MONTH) + 1; //0-11 based
      int day  = rightNow.get(Calendar.DAY_OF_MONTH);
      int year = rightNow.get(Calendar.YEAR);
      int hour = rightNow.get(Calendar.HOUR_OF_DAY);      // 24 hour clock
      int minute = rightNow.get(Calendar.MINUTE);
      int second = rightNow.get(Calendar.SECOND);


      String nowstr = month+"/"+day+"/"+year+":"+hour+":"+minute+":"+second;
      return(nowstr);
      }
      // get the extra fields from xml
       private Vector getFieldFromXML() throws Exception
          {
            // Reads keys named fieldN under UDF/<application>, where N is the field's 1-based
            // position. Properties keys come back in no set order. A field goes to index N-1, the
            // vector growing to N as needed, so keys field2 then field1 give [field1 value, field2
            // value]. A key whose text after "field" is not a number throws NumberFormatException.
            IConfiguration config = ConfigurationFactory.getConfiguration(sConfig);
            Properties pProp = config.getProperties("section/application","UDF/"+sApp);
            Vector vFields = new Vector();

            Enumeration e = pProp.keys();
            while(e.hasMoreElements())
               {
               // Get property name and value
               String sKey = (String)e.nextElement();
               if(sKey.startsWith("field"))
                  {
                  String sValue = pProp.getProperty(sKey);
                  String sSort = sKey.substring(5,sKey.length());
                  int iSort = Integer.parseInt(sSort);
                  LOG.DEBUG("infrastructure.xml", "Fields are; " + sSort + sValue);
                  if(vFields.size()<iSort)
                     {
                     vFields.setSize(iSort);
                     }
                  vFields.set(iSort-1, sValue);
                  }
               }

         return(vFields);

   }

   }
