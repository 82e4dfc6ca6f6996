/*
 * Checks that IFSCipher gives back the exact string it encrypted, that the sealed bytes do not
 * show the plain digits, and that decrypting text which was never encrypted throws
 * IFSCiphorException.
 */
package com.fs.is.crypto;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class IFSCipherTest
{
	@Test
	void decryptGivesBackWhatEncryptWasGiven() throws Exception
	{
		IFSCipher cipher = IFSCipher.getInstance();
		byte[] sealed = cipher.encrypt( "account 4711, pin 0815" );
		assertFalse( new String( sealed ).contains( "4711" ) );
		assertEquals( "account 4711, pin 0815", new String( cipher.decrypt( new String( sealed ) ) ) );
		assertThrows( IFSCiphorException.class, () -> cipher.decrypt( "not sealed" ) );
	}
}
