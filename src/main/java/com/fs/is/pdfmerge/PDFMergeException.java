/*
 * Exception for PDF merge failures, built empty, from a message, or from another exception's
 * string form.
 */
package com.fs.is.pdfmerge;

import com.fs.is.Exceptions.BaseException;

public class PDFMergeException extends BaseException{

    public PDFMergeException(){
        super();
    }

    public PDFMergeException(Exception e){
        super(""+e);
    }

    public PDFMergeException(String message){
        super(message);
    }
}
