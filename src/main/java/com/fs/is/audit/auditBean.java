/*
 * Holds the audit search criteria from a web form, all as text. validate only checks that an
 * application name was set, and on failure leaves an ErrorResponse on the request. getStartDate
 * and getEndDate each join the six date parts of one bound into a single
 * month/day/year:hour:minute:second string. That is the same shape that AuditQuery's
 * getTimeStampAsString writes. No part is parsed, padded or range checked here.
 */
package com.fs.is.audit;

import com.fs.is.tags.handler.ErrorResponse;
import com.fs.is.tags.handler.IFormBean;

import javax.servlet.http.HttpServletRequest;

public class auditBean implements IFormBean
  {
  private String nextPage;
  /**
   * Stays null until set; validate tests only for null, so an empty string passes.
   */
  private String ApplicationName;
  /**
   * The four text filters start as empty strings, while every date part below starts null.
   */
  private String EventName = "";
  private String FunctionName ="";
  private String UserName = "";
  private String UserRole = "";
  /**
   * No setter and not validate checks any of the date parts.
   */
  private String StartMonth;
  private String StartDay;
  private String StartYear;
  private String StartHour;
  private String StartMinute;
  private String StartSecond;
  private String EndMonth;
  private String EndDay;
  private String EndYear;
  private String EndHour;
  private String EndMinute;
  private String EndSecond;


  /**
   * Returns false and stores the error under the request attribute ErrorResponse only when no
   * application name was set; otherwise returns true, whatever the other fields hold.
   */
  public boolean validate(HttpServletRequest request)
    {
    if(this.ApplicationName == null )
      {
      ErrorResponse error = new ErrorResponse();
      error.setError("Application Name", "This is a required field");
      request.setAttribute("ErrorResponse",error);
      return false;
      }
      return true;
  }

  public void setNextPage(String nextPage)
    {
    this.nextPage = nextPage;
  }

  public String getNextPage()
    {
    return this.nextPage;
    }

    public void setApplicationName(String ApplicationName)
      {
      this.ApplicationName = ApplicationName;
      }

  public void setEventName(String EventName)
      {
      this.EventName = EventName;
      }

  public void setFunctionName(String FunctionName)
      {
      this.FunctionName = FunctionName;
      }

  public void setUserName(String UserName)
     {
    this.UserName = UserName;
   }

  public void setUserRole(String UserRole)
     {
    this.UserRole = UserRole;
   }

  public void setStartMonth(String StartMonth)
     {
    this.StartMonth = StartMonth;
   }

  public void setStartDay(String StartDay)
     {
    this.StartDay = StartDay;
   }

 public void setStartYear(String StartYear)
     {
    this.StartYear = StartYear;
   }

 public void setStartHour(String StartHour)
     {
    this.StartHour = StartHour;
   }

 public void setStartMinute(String StartMinute)
     {
    this.StartMinute = StartMinute;
   }

 public void setStartSecond(String StartSecond)
     {
    this.StartSecond = StartSecond;
   }

 public void setEndMonth(String EndMonth)
     {
    this.EndMonth = EndMonth;
   }

 public void setEndDay(String EndDay)
     {
    this.EndDay = EndDay;
   }

 public void setEndYear(String EndYear)
     {
    this.EndYear = EndYear;
   }

 public void setEndHour(String EndHour)
     {
    this.EndHour = EndHour;
   }

 public void setEndMinute(String EndMinute)
     {
    this.EndMinute = EndMinute;
   }

 public void setEndSecond(String EndSecond)
     {
     this.EndSecond = EndSecond;
   }


  public String getApplicationName()
    {
    return ApplicationName;
    }

   public String getEventName()
     {
     return EventName;
     }

    public String getFunctionName()
      {
      return FunctionName;
      }

    public String getUserName()
    {
    return UserName;
    }

    public String getUserRole()
    {
    return UserRole;
    }

    public String getStartMonth()
    {
    return StartMonth;
    }

    public String getStartDay()
    {
    return StartDay;
    }

    public String getStartYear()
    {
    return StartYear;
    }

    public String getStartHour()
    {
    return StartHour;
    }

    public String getStartMinute()
    {
    return StartMinute;
    }

    public String getStartSecond()
    {
    return StartSecond;
    }

    public String getEndMonth()
    {
    return EndMonth;
    }

    public String getEndDay()
    {
    return EndDay;
    }

    public String getEndYear()
    {
    return EndYear;
    }

    public String getEndHour()
    {
    return EndHour;
    }

    public String getEndMinute()
    {
    return EndMinute;
    }

    public String getEndSecond()
    {
    return EndSecond;
    }

  public String getStartDate()
    {
    // new StringBuffer(String) throws NullPointerException for a null month, while a null day,
    // year or time part is appended as the text null. Parts go in exactly as given, so a month of
    // "03" and one of "3" give different strings.
    StringBuffer sDateBuffer = new StringBuffer(this.getStartMonth());
    sDateBuffer.append("/");
    sDateBuffer.append(this.getStartDay());
    sDateBuffer.append("/");
    sDateBuffer.append(this.getStartYear());
    sDateBuffer.append(":");
    sDateBuffer.append(this.getStartHour());
    sDateBuffer.append(":");
    sDateBuffer.append(this.getStartMinute());
    sDateBuffer.append(":");
    sDateBuffer.append(this.getStartSecond());
    return sDateBuffer.toString();
  }

  public String getEndDate()
    {

    // Same rules as getStartDate: a null end month throws NullPointerException here, and any other
    // null end part appears as the text null.
    StringBuffer eDateBuffer = new StringBuffer(this.getEndMonth());
    eDateBuffer.append("/");
    eDateBuffer.append(this.getEndDay());
    eDateBuffer.append("/");
    eDateBuffer.append(this.getEndYear());
    eDateBuffer.append(":");
    eDateBuffer.append(this.getEndHour());
    eDateBuffer.append(":");
    eDateBuffer.append(this.getEndMinute());
    eDateBuffer.append(":");
    eDateBuffer.append(this.getEndSecond());
    return eDateBuffer.toString();
   }

  }
