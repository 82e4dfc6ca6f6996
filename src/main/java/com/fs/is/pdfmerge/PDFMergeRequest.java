/*
 * Request that carries an ordered list of PDFMergeRequestDetail entries, one per input file, plus
 * the output file name and directory, which stay null until set. Details are read back in the
 * order addDetail received them.
 */
package com.fs.is.pdfmerge;

import com.fs.is.cmd.Request;

import java.util.ArrayList;

public class PDFMergeRequest extends Request{
    private ArrayList inputfiles = new ArrayList(); // detail
    private String outputfilename = null;
    private String outputfiledir = null;

    public PDFMergeRequest(){}

    /**
     * Returns the live list, so anything added through it also changes getCount and what getDetail
     * returns.
     */
    public ArrayList getDetailList(){
        return inputfiles;
    }

    public PDFMergeRequestDetail getDetail(int index){
        // The raw list is cast on read, so a non-detail object added through getDetailList fails
        // here with ClassCastException, and an index outside 0 to getCount()-1 throws.
        return (PDFMergeRequestDetail)(inputfiles.get(index));
    }

    public int getCount(){
        return inputfiles.size();
    }

    public void addDetail(PDFMergeRequestDetail detail){
        inputfiles.add(detail);
    }

    public  String getOutputFileName(){
        return outputfilename;
    }

    public  void setOutputFileName(String sIn){
        outputfilename = sIn;
    }

    public String getOutputFileDirectory(){
        return outputfiledir;
    }

    public void setOutputFileDirectory(String sIn){
        outputfiledir = sIn;
    }


}
