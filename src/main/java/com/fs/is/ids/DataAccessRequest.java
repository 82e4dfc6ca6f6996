/*
 * Carries the parameter maps of a data request, one map per batch, along with a row limit and an
 * optional Transaction.
 */
package com.fs.is.ids;

import java.io.Serializable;
import java.util.Map;

public class DataAccessRequest implements Serializable {
    private int maxRows = 0;

    private Map[] _parameters = null;
    private Transaction trans = null;
    
    public DataAccessRequest(Map pars) {
	// A single map becomes a one-element array, so callers always read batches as an array.
	_parameters = new Map[1];
	_parameters[0] = pars;
    }

    public DataAccessRequest(Map[] pars) {
	_parameters = pars;
    }

    public final Map[] getParameters() {
	return _parameters;
    }
    
    public int getMaxRows() {
	return maxRows;
    }
    
    public void setMaxRows(int max) {
	maxRows = max;
    }
    
    public Transaction getTransaction() {
	return trans;
    }

    public void setTransaction(Transaction trans) {
	this.trans = trans;
    }

}
