/*
 * Shared key names: the manager stores values under these keys in request parameter maps, and the
 * data processors read them back or match them against result column names.
 */
package com.fs.is.user;

/**
* Place holder class for datanames for use with the dataprocessors.
**/
public class UserProfileDataNames
{
	public static final String LDAPUSERID 	= "uid";
	/**
	 * Key that every data processor shown reads first; InsertUsersFeatureAttributes removes it
	 * from the parameter map before saving the remaining entries as attributes.
	 */
	public static final String USERID 		= "USER_ID";
	public static final String PASSWORD 	= "userpassword";
	public static final String ENCRYPTPASSWORD 	= "PASSWORD";	
	public static final String ROLES 		= "afsrole";
	public static final String COMMON_NAME 	= "cn";
	public static final String SURNAME 		= "sn";
	public static final String FIRSTNAME 	= "FIRST_NAME";
	public static final String LASTNAME 	= "LAST_NAME";
	public static final String MIDDLEI 		= "MIDDLE_INITIAL";
	public static final String EMAIL 		= "EMAIL_ADDRESS";
	public static final String SECURITYPHRASE 		= "PASSWORD_PHRASE";
	public static final String SECURITYANSWER 		= "PASSWORD_PHRASE_ANSWER";

	public static final String PWDRESETIND 	= "PASSWORD_RESET_INDICATOR";

	/**
	 * Both keys are matched ignoring case against each result row's keys when attribute rows are
	 * turned into profile properties.
	 */
	public static final String ATTRIBUTE_NAME 	= "ATTRIBUTE_NAME";
	public static final String ATTRIBUTE_VALUE 	= "ATTRIBUTE_VALUE";

	public static final String FEATURE_NAME 	= "FEATURE_NAME";
}
