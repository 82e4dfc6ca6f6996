/*
 * Collects the names of form fields left empty, together with the page to show for them.
 * FormMailer adds one name per missing field and throws the exception only when hasMissingFields
 * is true.
 */
package com.fs.is.javamail;

import com.fs.is.Exceptions.BaseException;

import java.util.ArrayList;

public class MissingFieldException extends BaseException {

    /**
     * Every constructor creates this list, so addField and the getters never see null.
     */
    private ArrayList missingFields; 
    private String missingFieldPage;

  	public MissingFieldException() {
     	super();
     	missingFields = new ArrayList();
  	}
    
	public MissingFieldException(Exception e) {
		super("" + e);
		missingFields = new ArrayList();
	}

	public MissingFieldException(String s) {
		super(s);
		missingFields = new ArrayList();
	}

    public void addField(String field) {
        missingFields.add(field);
    }
    public boolean hasMissingFields(){
        return (!missingFields.isEmpty());
    }

    /**
     * Joins names with delim and none after the last: fields a and b with ", " give "a, b"; no
     * fields give an empty string.
     */
    public String getFieldsAsString(String delim) {
        StringBuffer sb = new StringBuffer();

        int size = missingFields.size();
        for (int i=0; i<size; i++) {
            sb.append((String)missingFields.get(i));
            if(i<size-1) {
                sb.append(delim);
            }
        }
        return (sb.toString());
    }

    public String toString() {
        // The result is " from ", then the base text, then ": " and the comma-joined field names.
        StringBuffer str = new StringBuffer(" from ");
        str.append(super.toString());
        str.append(": ");
        str.append(getFieldsAsString(", "));
        return (str.toString());
    }

    public ArrayList getMissingFields() {
        return missingFields;
    }

    public String getMissingFieldPage() {
        return missingFieldPage;
    }

    public void setMissingFieldPage(String page) {
        missingFieldPage = page;
    }
}
