/*
 * Answers a new GenericTransaction on each call to getTransAction.
 */
package com.fs.is.ids;

public class TransactionLoaderGeneric implements TransactionLoader
{
	public Transaction getTransAction() throws Exception
	{
		return new GenericTransaction();
	}
}
