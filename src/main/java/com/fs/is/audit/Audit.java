/*
 * Opens and releases the audit database connections for the audit services, each time through a
 * new DBConnectionMgr built from "audit.xml". getConnection only returns the connection, so a
 * subclass must store it in one of the protected fields for the no-argument closeConnection to
 * release it. openCon and closeCon count successful opens and releases and appear in debug
 * messages.
 */
package com.fs.is.audit;

import com.fs.is.dataaccess.DBConnectionMgr;
import com.fs.is.log.LOG;

import java.sql.Connection;

/**
 *BaseClass.  Implements common Audit Functionality.
 */
public class Audit {
    protected Connection conmain;
    protected Connection conmsg;
    protected Connection conudf;
    
    protected int openCon = 0;
    protected int closeCon = 0;

    /**
     * Releases in the order conmain, conmsg, conudf and nulls each field, so a repeated call
     * releases nothing; if a release throws, the later fields stay set and the exception
     * propagates.
     */
    protected void closeConnection() throws Exception{
	    DBConnectionMgr dbconmgr = new DBConnectionMgr("audit.xml");
        if (conmain != null ) {
            LOG.DEBUG("audit.xml",getClass().getName() + ":closeConnection dbconmgr "+closeCon);
            dbconmgr.releaseConnection(conmain);
            closeCon++;
            conmain = null;
        }
        if (conmsg != null) {
            LOG.DEBUG("audit.xml",getClass().getName() + ":closeConnection conmsg "+closeCon);
            dbconmgr.releaseConnection(conmsg);
            closeCon++;
            conmsg = null;
        }
        if (conudf != null) {
            LOG.DEBUG("audit.xml",getClass().getName() + ":closeConnection conudf "+closeCon);
            dbconmgr.releaseConnection(conudf);
            closeCon++;
            conudf = null;
        }
    }
    
    protected void closeConnection(Connection con) throws Exception{
    	if (con != null) { 
    		LOG.DEBUG("audit.xml",getClass().getName() + ":closeConnection(con) "+closeCon);
    	    DBConnectionMgr dbconmgr = new DBConnectionMgr("audit.xml");
            dbconmgr.releaseConnection(con);
            closeCon++;
            con = null;
    	}
    }
    
    protected Connection getConnection()  throws AuditException {
    	Connection con = null;
        try {
            LOG.DEBUG("audit.xml",getClass().getName() + ": Opening connection number " + openCon);
            DBConnectionMgr dbconmgr = new DBConnectionMgr("audit.xml");
            con = dbconmgr.getConnection("AUDIT");
           	// openCon grows only after the manager returns a connection; any failure is logged and
           	// rethrown as AuditException.
           	openCon++;
        } catch (Exception e) {
            LOG.ERROR("audit.xml",getClass().getName() + ": Opening connection failed: " + e.toString());
            throw new AuditException(" Could not create connection for audit due to " + e);
        }
        return con;
    }
}
