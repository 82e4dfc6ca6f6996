/*
 * Builds an AuditQuery request: it registers the seven filter names and stores the application
 * name, which getSQLString and setQueryParameters always put first.
 */
package com.fs.is.audit;

import java.io.Serializable;

public class AuditQueryMessage extends AuditMessage implements Serializable
   {
   public static final  String APPLICATIONNAME = "application_name";
   public static final  String EVENTNAME = "event_name";
   public static final  String FUNCTIONNAME = "function_name";
   public static final  String USERNAME = "user_name";
   public static final  String USERROLE = "user_role";
   public static final String STARTDATE = "startdate";
   public static final String ENDDATE = "enddate";

   public AuditQueryMessage(String appName)
      {
      addItem(APPLICATIONNAME);
      addItem(EVENTNAME);
      addItem(FUNCTIONNAME);
      addItem(USERNAME);
      addItem(USERROLE);
      addItem(STARTDATE);
      addItem(ENDDATE);
      setValue(APPLICATIONNAME,appName);
      // With both dates set, getSQLString writes AUDIT_TIMESTAMP >= ? and AUDIT_TIMESTAMP <= ?, so
      // each end of the range is inclusive.
      setOperator(STARTDATE,">=");
      setOperator(ENDDATE,"<=");
      }
   }
