package com.fs.is.ids;

import com.fs.is.configuration.ConfigurationFactory;
import com.fs.is.configuration.IConfiguration;
import com.fs.is.ids.exceptions.DataServiceException;
import com.fs.is.log.LOG;

import java.util.Properties;

/**
 * Reads the configuration File to determine the TransactionLoader Class to be loaded.
 * The TransactionLoader will implement getTransAction to return a Transaction.
 * This transaction is returned for use by the Data Access components and services
 * that that wish to use it .
 * 
 */

public class TransactionFactory
{
	/**
	 * Reads the loader class name from property "class" of component "infrastructure/transaction"
	 * in ids.xml. The class needs a public no-argument constructor and must implement
	 * TransactionLoader. Each call makes a new loader.
	 */
	public static Transaction createTransaction() throws DataServiceException
	{
		Transaction transaction = null;
		try
		{
			IConfiguration config = ConfigurationFactory.getConfiguration("ids.xml");
			Properties transProps = config.getProperties("section/component", "infrastructure/transaction");
			String sTransLoader = transProps.getProperty("class");
			LOG.DEBUG("ids.xml", "Creating Transaction using " + sTransLoader);
			Class cTransLoader = Class.forName(sTransLoader);
			TransactionLoader loader =(TransactionLoader)cTransLoader.newInstance();
			transaction = loader.getTransAction();
			return transaction;
		}
		catch (ClassNotFoundException cnf)
		{
			LOG.ERROR("ids.xml", "TransactionFactory:Error Creating Transaction , ClassNotFoundException ");
			throw new DataServiceException(cnf);	
		}
		catch (Exception e)
		{
			LOG.ERROR("ids.xml", "TransactionFactory Encountered " + e.toString());
			// A DataServiceException from the loader passes through unchanged. Anything else is
			// wrapped once.
			if (e instanceof DataServiceException)
				throw (DataServiceException) e;
			else
				throw new DataServiceException(e);
		}
	}        
}
