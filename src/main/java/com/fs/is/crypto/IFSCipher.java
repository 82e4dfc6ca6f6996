package com.fs.is.crypto;

import com.fs.is.configuration.ConfigException;
import com.fs.is.configuration.ConfigurationFactory;
import com.fs.is.configuration.IConfiguration;
import com.fs.is.log.LOG;

import java.security.Provider;
import java.security.Security;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * This class encapsulates the useful cryptological algorithms provided by a
 * Java Cipher and exposes them so that clients can easily encrypt and decrypt
 * information.
 */
public class IFSCipher
{
	protected IFSCipher() {}

	/**
    * Single point of entry method for instantiating an IFSCiphor.
    * This is necessary because the Provider that implements the
    * DES algorithms (SunJCE is default) needs to be added as a
    * provider to the Security class.
    *
    * @return an instantiation of myself
    * @exception Exception gotta be re-thrown during config problems.
    */
	public final static IFSCipher getInstance()
		throws Exception
	{
		String sProvider = null;
		try
		{
            IConfiguration config = ConfigurationFactory.getConfiguration("infrastructure.xml");
			Properties props = config.getProperties("section/component", "infrastructure/crypto");
         if (!providerAdded)
         {
            sProvider = props.getProperty("provider");
            if (sProvider == null)
            {
            	sProvider = defaultProvider;
               LOG.WARNING("infrastructure.xml","provider not found in infrastructure/crypto-defalting");
            }
            Class cProvider = Class.forName(sProvider);
            Provider p = (Provider)cProvider.newInstance();
            Security.addProvider( p );
            providerAdded = true;
         }
         return new IFSCipher();
		}
      catch (ConfigException cfe)
      {
         LOG.ERROR("infrastructure.xml","IFSCipher - problems with section/component,infrastructure/crypto");
         throw new IFSCiphorException(cfe);
      }
      catch (ClassNotFoundException cnfe)
      {
         LOG.ERROR("infrastructure.xml", sProvider + " class not found");
         throw new IFSCiphorException(cnfe);
      }
		catch (Exception e)
		{
         if (e instanceof IFSCiphorException)
         {
            throw e;
         }
         else
         {
   			LOG.ERROR("infrastructure.xml", "IFSCiphor caught " + e.toString());
   			throw new IFSCiphorException( e );
         }
		}
	}

	/**
	 * Encrypt information and return a byte array that contains
	 * both the cryptographic key needed to decypher it and the
	 * encrypted data.
	 *
	 * @param sValues The string to be encrypted.
	 */
	public byte[] encrypt( String sValues) throws IFSCiphorException
	{
		return encrypt(sValues.getBytes());
	}

	/**
	 * Encrypt information and return a byte array that contains
	 * both the cryptographic key needed to decypher it and the
	 * encrypted data.
	 *
	 * @param values The byte array to be encrypted.
	 */
	public byte[] encrypt( byte[] values ) throws IFSCiphorException
	{
      try
      {
         KeyGenerator keygen = KeyGenerator.getInstance("DES");
         SecretKey desKey = keygen.generateKey();
         byte key[] = desKey.getEncoded();                  // the byte key
   
         /*Create the cipher that is going to encrypt the info*/
         Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
         cipher.init(Cipher.ENCRYPT_MODE, desKey);

         int outputSize = cipher.getOutputSize(values.length);
         byte[] buffer = new byte[key.length + outputSize];

         System.arraycopy(key, 0, buffer, 0, key.length);

         cipher.doFinal(values, 0, values.length, buffer, key.length);

         return Base64.encode(buffer).getBytes();
      }
		catch (Exception e)
		{
			LOG.ERROR("infrastructure.xml", "IFSCiphor caught " + e.toString());
			throw new IFSCiphorException( e );
		}
	}

	/**
	 * Decrypt information.
	 *
	 * @param sValues The string to be decrypted.
	 */
	public byte[] decrypt( String sValues) throws IFSCiphorException
	{
		return decrypt(sValues.getBytes());
	}

	/**
	 * Decrypt information.
	 *
	 * @param values A byte array encrypted with the 'encrypt' method from this class.
	 */
	public byte[] decrypt( byte[] values ) throws IFSCiphorException
	{
      try
      {
         byte[] decode = Base64.decode(values);
   
         DESKeySpec ks = new DESKeySpec(decode, 0);
         SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
         SecretKey usedKey = skf.generateSecret(ks);
         byte[] key = usedKey.getEncoded();
   
         /*Create the cipher that is going to decrypt the info*/  
         Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
         cipher.init(Cipher.DECRYPT_MODE, usedKey);
   
         byte[] buffer = cipher.doFinal(decode, key.length, decode.length - key.length);
         return buffer;
      }
      catch (Exception e)
      {
			LOG.ERROR("infrastructure.xml", "IFSCiphor caught " + e.toString());
			throw new IFSCiphorException( e );
      }
   }

   private static boolean providerAdded = false;

   /**
    * We will use Suns JCE as the default provider for the DES cipher
    */
   private static final String defaultProvider = "com.sun.crypto.provider.SunJCE";
}
