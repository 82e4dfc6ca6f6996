package com.fs.is.ids;

import com.fs.is.cmd.Command;
import com.fs.is.cmd.IService;
import com.fs.is.configuration.ConfigurationFactory;
import com.fs.is.configuration.IConfiguration;
import com.fs.is.dataaccess.DBConnectionMgr;
import com.fs.is.ids.exceptions.DataServiceException;
import com.fs.is.ids.exceptions.InvalidParameterException;
import com.fs.is.ids.exceptions.UnsupportedType;
import com.fs.is.log.LOG;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * DataProcessor
 * 
 * All data processing bean should extend this class. Your data processing class must implement processSQL
 * and fill in the _response with the populateResponse method.
 *
 */
public abstract class DataProcessor implements Serializable, IService {
    
    public int _timeout = 2000;

    // current equals required until setConParameters runs, so a reset changes nothing it did not set
    private transient int _currentTransLevel = java.sql.Connection.TRANSACTION_READ_COMMITTED;
    private transient int _requiredTransLevel = java.sql.Connection.TRANSACTION_READ_COMMITTED;
    
    private transient boolean _currentReadOnly = true;     
    private transient boolean _currentAutoCommit = true;

    private transient boolean _requiredReadOnly = true;
    private transient boolean _requiredAutoCommit = true;
    public transient boolean showMessages = false;

    protected transient String config = null;    
    private transient Map[] _parameters = null;
    protected transient Command outCmd;

    protected transient Connection _con = null; 
    protected transient PreparedStatement _ps = null;
    protected transient CallableStatement _cs = null;
    protected transient ResultSet _rs = null;
    protected transient MutableDataAccessResponse _response = new MutableDataAccessResponse();

    protected IConfiguration iConfig = null;
    protected Command command = null;
    protected Transaction _trans = null;

    /**
     * processCommand
     * 
     * main processing method
     */
    public final Command processCommand(Command cmd) throws Throwable {
	Throwable exc = null;

	DataAccessRequest request; 

	command = (Command) cmd.clone();
	config = (String)command.getConfig();
	DBConnectionMgr pool = new DBConnectionMgr(config); 
	
	outCmd = (Command)command.clone();
	request = (DataAccessRequest) command.getRequest();
	_trans = request.getTransaction();

	try {
	    // set the batches from the request
	    setParameters(request.getParameters());
	    iConfig = ConfigurationFactory.getConfiguration(config);
	    // The data source is read from the verb entry "IDS/<verb>". A missing or blank value
	    // aborts before any connection is taken.
	    String DEFA_DATASOURCE = iConfig.getAttribute("section/verb", "IDS/" + command.getVerb(), "datasource");
	    
	    LOG.DEBUG("ids.xml", getClass().getName() + " using " + config + " with " + DEFA_DATASOURCE);
	    if (DEFA_DATASOURCE == null || DEFA_DATASOURCE.trim().length() == 0) {
		LOG.ERROR("ids.xml", getClass().getName() + " Data Source not found in  IDS/" + command.getVerb());
		throw new com.fs.is.ids.exceptions.DataServiceException("A DataSource must be supplied in the config file");
	    }

	    // Without a transaction, a pooled connection is used and released in finally. With one,
	    // the transaction supplies the connection and keeps it.
	    if (_trans == null) {
		_con = pool.getConnection(DEFA_DATASOURCE);
	    } else {
		_con = _trans.getConnection(DEFA_DATASOURCE, config);
	    }
	    processSQL();
	    
	} catch (Throwable e) {
			
	    LOG.ERROR("ids.xml", getClass().getName() + " Caught " + e.toString());
	    err(e.getMessage());
	    exc = e;
	    
	} finally {
	    // Result set and statements are closed before the connection is reset and released.
	    // A close that fails is reported unless an earlier error is, and the cleanup goes on.
	    if (_rs != null) {
		try { _rs.close(); } catch (SQLException se) { if (exc == null) exc = se; }
		_rs = null;		
	    }
	    
	    if (_cs != null) {
		try { _cs.close(); } catch (SQLException se) { if (exc == null) exc = se; }
		_cs = null;
	    }
	    
	    if (_ps != null) {
		try { _ps.close(); } catch (SQLException se) { if (exc == null) exc = se; }
		_ps = null;
	    } 
	    
	    if (_con != null) {
		// NEED to reset this connection to the way we found it

		resetConParameters(_con);
		// Transaction connections are not released here; the transaction keeps them for commit or
		// rollback.
		if (_trans == null) {
		    try { pool.releaseConnection(_con); } catch (SQLException se) { if (exc == null) exc = se; }
		}
		_con = null;
	    }	    
	}
	
	// exc stays null on success.
	outCmd.setException(exc);
	outCmd.setResponse(_response);
	
	return outCmd;
    }
    
    /**
     * Finds the record/maps for a specific ID in a Collection of maps of same key name.
     * @param idValue value of the ID (ie key)
     * @param idKey name of the key
     * @param maps array of maps to search through
     * @return Array of Maps which have the given key with the specified value
     */
    protected Map[] getMapsForID( Object idValue, String idKey, Map[] maps) {
	// idValue must be non-null because equals is called on it. Maps lacking idKey never match. No
	// matches gives an empty array.
	ArrayList l = new ArrayList();
	Map m;
	for (int i = 0 ; i < maps.length; ++i) {
	    m = maps[i];
	    if (idValue.equals(m.get(idKey))) {
		l.add(m);
	    }	    
	}
	Map[] retArr = new Map[l.size()];
	l.toArray(retArr);
	return retArr;
    }

    /**
     * Takes a collection of maps and based on an ID in each map
     * associates a slave map/record (which contains some id, typically the master's id as a key value pair)
     * Given a collection of parent records this will add a related array of child records.
     * @param idMaps array of Maps to add related maps to
     * @param idKey the parent Map's key name of the ID info
     * @param maps Array of Maps to associate to the idMaps based on an idKey for each Map
     * @param key name of the key that will point to the related maps
     */
    protected void addMapsToID(Map[] idMaps, String idKey, Map[] maps, String key) {
	// Null arrays are skipped. Each parent gets an array, possibly empty, stored under key.
	if (idMaps == null || maps == null)
	    return;
	for (int i = 0; i < idMaps.length; ++i) {
	    addMapsToID(idMaps[i], idKey, maps, key);
	}
    }
    
    /**
     * Adds a related array of maps to a map
     * @param target - map to add related maps
     * @param idKey - key name containing id info in the target Map
     * @param src - collection of related Maps
     * @param key - name of key in target map that will point to the related maps
     */
    protected void addMapsToID(Map target, String idKey, Map[] src, String key) {
	if (target == null || src == null)
	    return;
	// target must contain idKey; a null id makes getMapsForID throw.
	Object id = target.get(idKey);
	target.put(key, getMapsForID(id, idKey, src));	
    }


    /**
     * getParameter
     *
     * returns the object associated with the name parameter passed in
     * @param name String name fo the parameter to return
     * @param batch int which batch to return
     */
    protected Object getParameter( String name, int batch) throws InvalidParameterException, DataServiceException {
	// Batches are one-based, so batch 1 reads _parameters[0]. With no parameters at all, null is
	// returned instead of throwing.
	if (_parameters == null) {
	    return null;
	}
	
	if (name == null || name.trim().length() == 0) {
	    throw new com.fs.is.ids.exceptions.DataServiceException("Invalid name: null or empty");
	}
	
	if (batch < 1 || batch > _parameters.length) {
	    throw new com.fs.is.ids.exceptions.DataServiceException("Batch is out of range: " + batch);
	}
	    
	Map pars = _parameters[batch - 1];
	if (pars == null) {
	    return null;
	}
	return pars.get(name);
    }
    
    /**
     * setParameters
     * 
     * sets the parameters - 
     */
    private void setParameters(Map[] pars) {
	_parameters = pars;
    }
    
    /**
     * getNumberOfBatches
     * 
     * @return number of batches in the set
     */
    protected int getNumberOfBatches() {
	return _parameters.length;
    }
    
    /**
     * setParameter
     * 
     * Sets a parameter for a prepared statement
     * @param stmt PreparedStatement to set parameters on
     * @param parameterIndex the one-based index of the parameter
     * @param parameter the object to place into the parameter
     * @param sqlType the sql type
     * @throws UnsupportedType the sql type is not supported
     * @throws InvalidParameterException the parameter is an array other than a byte array
     * @throws DataServiceException other errors
     */
    protected void setParameter( PreparedStatement stmt, int parameterIndex, Object parameter, int sqlType) 
	throws UnsupportedType, DataServiceException, InvalidParameterException {
	
	if (stmt == null) {
	    throw new DataServiceException("No statement prepared");
	}
	
	/*
	 * these sql types are not supported
	 */
	switch(sqlType) {
	case java.sql.Types.BINARY:
	    throw new UnsupportedType("BINARY");
	case java.sql.Types.OTHER:
	    throw new UnsupportedType("OTHER");
	case java.sql.Types.JAVA_OBJECT:
	    throw new UnsupportedType("JAVA_OBJECT");
	case java.sql.Types.DISTINCT:
	    throw new UnsupportedType("DISTINCT");
	case java.sql.Types.STRUCT:
	    throw new UnsupportedType("STRUCT");
	case java.sql.Types.ARRAY:
	    throw new UnsupportedType("ARRAY");
	case java.sql.Types.BLOB:
	    throw new UnsupportedType("BLOB");
	case java.sql.Types.CLOB:
	    throw new UnsupportedType("CLOB");
	case java.sql.Types.REF:
	    throw new UnsupportedType("REF");
	}
	
	try {
	    if (parameter == null) {
		stmt.setNull(parameterIndex, sqlType);	
	    } else {
		// Any array other than byte[] is rejected.
		if (!parameter.getClass().equals(byte[].class) && parameter.getClass().isArray()) {
		    throw new InvalidParameterException("Only byte arrays allowed");		    
		} else if (parameter instanceof String && sqlType == java.sql.Types.DATE) {
		    try {
			// Strings for DATE columns must be month/day/year. SimpleDateFormat is lenient by
			// default, so an out-of-range month rolls into the next year instead of failing.
			Date date = new SimpleDateFormat("MM/dd/yyyy").parse((String)parameter);
			stmt.setDate(parameterIndex, new java.sql.Date(date.getTime()));
		    } catch (ParseException pe) {
			throw new DataServiceException(pe);
		    }
			
		} else if (parameter instanceof Date && sqlType == java.sql.Types.DATE) {
		    Calendar cal = Calendar.getInstance();
		    cal.setTime((Date)parameter);
		    stmt.setDate(parameterIndex, new java.sql.Date(cal.getTime().getTime()));
		} else {
		    stmt.setObject(parameterIndex, parameter, sqlType);
		}
	    }
	} catch (SQLException sqle) {
	    throw new com.fs.is.ids.exceptions.DataServiceException("Unable to set a parameter #" + parameterIndex + " [" + parameter.getClass() + "]\n" + sqle.getMessage());
	}	
    }
    
    /**
     * setParameter
     * 
     * Sets a parameter for a callable statement
     * @see setParameter for PreparedStatement
     */
    protected void setParameter( CallableStatement stmt, int parameterIndex, Object parameter, int sqlType) 
	throws DataServiceException {
	
	// This compiles only because UnsupportedType and InvalidParameterException are
	// DataServiceException subtypes or unchecked.
	setParameter((PreparedStatement)stmt, parameterIndex, parameter, sqlType);
    }

    /**
     * setConParameters
     *
     * applies the required connection parameters, remembering the current ones
     */
    protected void setConParameters(Connection con, int transLevel, boolean readOnly, boolean autoCommit) throws SQLException {
	_requiredTransLevel = transLevel;
	_requiredReadOnly = readOnly;
	// a transaction's connection stays out of auto-commit: its owner commits or rolls back the work
	_requiredAutoCommit = autoCommit && _trans == null;
	
	_currentTransLevel = con.getTransactionIsolation();
	_currentReadOnly = con.isReadOnly();
	_currentAutoCommit = con.getAutoCommit();

	if (_currentTransLevel != _requiredTransLevel) {
	    con.setTransactionIsolation(_requiredTransLevel);
	}
	if (_currentAutoCommit != _requiredAutoCommit) {
		con.setAutoCommit(_requiredAutoCommit);
	}
	if (_currentReadOnly != _requiredReadOnly) {
	    con.setReadOnly(_requiredReadOnly);
	}
    }

    /**
     * Reverts only the settings that setConParameters changed. SQLExceptions are swallowed so
     * cleanup goes on to release the connection.
     */
    protected void resetConParameters(Connection con) {
	try {
	    if (_currentTransLevel != _requiredTransLevel) {
		con.setTransactionIsolation(_currentTransLevel);
	    }
	    if (_currentAutoCommit != _requiredAutoCommit) {
		con.setAutoCommit(_currentAutoCommit);
	    }
	    if (_currentReadOnly != _requiredReadOnly) {
		con.setReadOnly(_currentReadOnly);
	    }
	} catch (SQLException se) { }
    }
    
    
		    
    
    /**
     * populateResponse
     * 
     * allows for a direct conversatio of the Resultset to the Response object
     * @param response response object to add the records to
     * @param rs result set to build response object from
     * @throws SQLException re-throws SQLException gathered from ResultSet
     */
    protected final void populateResponse( MutableDataAccessResponse response, ResultSet rs) 
    	throws SQLException, DataServiceException {

	ResultSetMetaData meta = rs.getMetaData();
	int columns = meta.getColumnCount();
	
	out("Columns: " + columns);
	int record = response.getNumberOfRecords();
	String columnName;
	Object obj;
	try {
	    while (rs.next()) {
		++record;
		// get the information from the RS
		for (int i = 1; i <= columns; ++i) {
		    columnName = meta.getColumnName(i);
		    if (columnName.trim().length() == 0) {
			// Blank column names are stored under "GENERIC", so several blank columns overwrite
			// each other.
			columnName = "GENERIC";
		    }
		    obj = rs.getObject(i);
		    if (obj instanceof BigDecimal) {
			// BigDecimal values become Double, so digits beyond double precision are lost.
			obj = new Double(((BigDecimal)obj).doubleValue());
		    }
		    response.setValue(record, columnName, obj);
		}
	    }
	} finally {	
	    meta = null;
	    out("Records: " + record);
	}
	_response = response;
    }
	
    /**
     * getObjectFromRS
     * given the result set and a column number the distinct values of that
     * column over all rows are returned.
     * @param rs result set
     * @param i column index
     * @throws SQLException any problems accessing the data
     * @throws DataServiceException if i is out of range
     */
    protected Object[] getObjectFromRS(ResultSet rs, int i) throws SQLException, DataServiceException {
	// Consumes the remaining rows. Duplicates, including nulls, collapse to one entry, and row
	// order is not kept.
	ResultSetMetaData meta = rs.getMetaData();
	int columns = meta.getColumnCount();
	Set set = new HashSet();
	if (i >= 1 && i <= columns) {
	    while (rs.next()) {
		set.add(rs.getObject(i));
	    }
	} else {
	    throw new DataServiceException("Invalid column number: " + i + " [total = " + columns + "]");
	}
	Object[] retVal = new Object[set.size()];
	set.toArray(retVal);
	return retVal;
   }

    /**
     * required
     *
     * returns true if the value is supplied
     */
    protected final boolean required(String key) {
	if (_parameters != null && getNumberOfBatches() > 0) {
	    // Only batch 1 is checked. A key present with a null value still counts as supplied.
	    return getParameters()[0].containsKey(key);
	}
	return false;
    }

    protected void out(String msg) {
	LOG.DEBUG("ids.xml", msg);
    }

    protected void err(String msg) {
	LOG.ERROR("ids.xml", msg);
    }	

    protected String getMark(int maxsize) {
	// a long can't hold numbers longer than 18 digits
	int lim = 18;
	if (maxsize <= 0) {
	    return "";
	} else if (maxsize > lim) {
	    maxsize = lim;
	}
	// Gives a random number from 0 to 10^maxsize without leading zeros. For example, maxsize 3
	// gives "0" to "1000".
	return  (Long.valueOf(new Double(Math.ceil(Math.random() * Math.pow(10, maxsize))).longValue())).toString();
    }
    
    /**
     * getParameters
     * 
     * returns all maps for this run
     */
    protected Map[] getParameters() {
	return _parameters;
    }


    /**
     * getSQLScript
     *
     * returns the script that should be used depending on the DBMS.
     */
    protected abstract String getSQLScript() throws DataServiceException;

    /**
     * processSQL
     * 
     * Processing method for each bean - it must fill in _response,
     * typically by calling populateResponse with the result set.
     */
    protected abstract void processSQL() throws SQLException, DataServiceException;


}
