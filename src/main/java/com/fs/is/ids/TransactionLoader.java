package com.fs.is.ids;

/**
 * Named by the class property of infrastructure/transaction in ids.xml; TransactionFactory
 * creates it and asks it for the Transaction.
 */
public interface TransactionLoader
{
	public Transaction getTransAction() throws Exception ;
}
