package com.fs.is.audit;

/** <b>Purpose:</b>The purpose of this object is to hold information for a single
 *  audit item.
 */
public class Item
   {
   private int iAuditId; // Event database table id
   private String name;  // Field name
   private String value; // Field value
   private String operator;
   private boolean isValueSet;
   /**
    * A new item is unset, has audit id 0 and uses the operator "=".
    */
   public Item(String name)
      {
      this.name = name;
      iAuditId = 0;
      value = null;
      operator = "=";
      isValueSet = false;
      }
   /** <b>Purpose:</b>Set id number of the event in the data base.
    *
    */
   public void setAuditId(int iAuditId)
      {
      this.iAuditId = iAuditId;
      }
   /** <b>Purpose:</b>Set value for this Item.
    *
    */
   public void setValue(String value)
      {
      // Marks the item as set even when the value is null.
      this.value = value;
      isValueSet = true;
      }
   /** <b>Purpose:</b>Set operator for this Item. Only known operators are accepted.
    *
    */
   public void setOperator(String operator)
      {
      // Any string other than the six listed is ignored and the previous operator is kept. The
      // match is case sensitive, so "LIKE" is ignored.
      if(operator.equals("=")) {this.operator = operator;}
      if(operator.equals("like")) {this.operator = operator;}
      if(operator.equals(">")) {this.operator = operator;}
      if(operator.equals(">=")) {this.operator = operator;}
      if(operator.equals("<")) {this.operator = operator;}
      if(operator.equals("<=")) {this.operator = operator;}
      }
   /** <b>Purpose:</b>Is the value set for this Item
    *
    */
   public boolean isValueSet() { return(isValueSet); }
   /** <b>Purpose:</b>Return the name of the field
    *
    */
   public String getName() { return(name); }
   /** <b>Purpose:</b>Return the value of the field.
    *
    */
   public String getValue() { return (value); }
   /** <b>Purpose:</b>Return the operator.
    *
    */
   public String getOperator() { return this.operator;}
   /** <b>Purpose:</b>Return id number of the event in the data base.
    *
    */
   public int getAuditId() { return iAuditId ;}
   }
