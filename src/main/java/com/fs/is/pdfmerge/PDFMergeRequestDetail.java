/*
 * Describes one input file for a merge: its name, its directory and a page range, all set through
 * plain setters.
 */
package com.fs.is.pdfmerge;

import com.fs.is.cmd.Request;

public class PDFMergeRequestDetail extends Request{
    private String sFileName = null;
    private String sDirectory = null;
    /**
     * Page range defaults are a start of 1 and an end of -1; the setters store any int unchecked,
     * so callers must keep the range meaningful.
     */
    private int iStartPage = 1;
    private int iEndPage = -1;

    public PDFMergeRequestDetail(){}

    public String getFileName(){
      return sFileName;
    }
    public void setFileName(String sIn){
      sFileName = sIn;
    }
    public String getDirectory(){
      return sDirectory;
    }
    public void setDirectory(String sIn){
      sDirectory = sIn;
    }
    public int getStartingPage(){
      return iStartPage;
    }
    public void setStartingPage(int sIn){
      iStartPage = sIn;
    }
    public int getEndingPage(){
      return iEndPage;
    }
    public void setEndingPage(int sIn){
      iEndPage = sIn;
    }


}
