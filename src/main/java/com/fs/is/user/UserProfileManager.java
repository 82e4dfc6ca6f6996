/*
 * Builds, fills and saves user profiles. createUserProfile finds the profile class name in the
 * application configuration, falls back to infrastructure.xml, then creates the profile by
 * reflection and initializes it from the request. fillUserProfile and saveUserProfile both call
 * getFieldsFromConfig, which loads the profile's features and collects the field names configured
 * for them. Data is then read or written by sending a Command with target "IDS", the configuration
 * name and a verb through a ServiceClient. Every failure ends in processException, which throws a
 * UserProfileException whose message starts with this class's name.
 */
package com.fs.is.user;

import com.fs.is.cmd.Command;
import com.fs.is.cmd.ServiceClient;
import com.fs.is.configuration.ConfigException;
import com.fs.is.configuration.ConfigurationFactory;
import com.fs.is.configuration.IConfiguration;
import com.fs.is.ids.DataAccessRequest;
import com.fs.is.ids.DataAccessResponse;
import com.fs.is.log.LOG;
import com.fs.is.user.exceptions.UserProfileException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

public class UserProfileManager implements IUserProfileManager
{

	public UserProfileManager()
	{

	}

	/**
	 * The class name comes from the "class" attribute of the "infrastructure/userprofile"
	 * component entry, read first from the application configuration and then from
	 * infrastructure.xml.
	 */
	public IUserProfile createUserProfile(HttpServletRequest request, String sAppConfig)
		throws UserProfileException
	{
		UserProfile userProfile = null;
		try
		{
			IConfiguration appConfig = ConfigurationFactory.getConfiguration(sAppConfig);
			String sUserProfileClass = appConfig.getAttribute("section/component", "infrastructure/userprofile", "class");
			// A null or empty name in the application configuration means the shared
			// infrastructure.xml entry is used instead.
			if (sUserProfileClass == null || sUserProfileClass.equals(""))
			{
				LOG.DEBUG("infrastructure.xml", "UserProfile not defined in App using infrastructure.xml");
				IConfiguration ifsConfig = ConfigurationFactory.getConfiguration("infrastructure.xml");
				sUserProfileClass = ifsConfig.getAttribute("section/component", "infrastructure/userprofile", "class");
				if (sUserProfileClass == null || sUserProfileClass.equals(""))
				{
					String sError = "UserProfileManager:createUserProfile Error - The infrastructure.xml needs a section/component and infrastructure/userprofile xml section.  Could not find the User Profile Class in the infrastructure.xml";
					LOG.ERROR("infrastructure.xml", sError);
					// processException always throws, so an empty class name never reaches
					// Class.forName.
					processException(":createUserProfile - " + sError);
				}
			}
			// The class needs a public no-argument constructor and must extend UserProfile;
			// otherwise the error is caught below and turned into a UserProfileException.
			Class cUserProfileClass = Class.forName(sUserProfileClass);
			userProfile = (UserProfile)cUserProfileClass.newInstance();
			userProfile.initialize(request);
		}
		catch (UserProfileException upEx)
		{
			// Rethrown as is, so an error already built by processException is not wrapped again
			// by the Throwable handler below.
			throw upEx;
		}
		catch (Throwable thEx)
		{
			LOG.ERROR("infrastructure.xml", "UserProfileManager:processCommand caught " + thEx.toString());
			processException(":createUserProfile " + thEx);
		}
		// A null return cannot happen: every failure path above throws.
		return((IUserProfile)	userProfile);
	}

	/**
	 * The same profile object is updated in place and returned.
	 */
	public IUserProfile fillUserProfile(IUserProfile profile, String sAppConfig)
	throws UserProfileException
	{
		getUserAttributes(profile, sAppConfig);
		return profile;
	}


	/**
	* Retrieves user attributes from database.
	* @param profile
	* @throws UserProfileException
	*/
	private void getUserAttributes(IUserProfile profile, String sAppConfig)
	throws UserProfileException
	{
		// Besides giving the field list, this loads the user's features into the profile.
		ArrayList fields = getFieldsFromConfig(profile, sAppConfig);

		HashMap attributes = lookupAttributes(profile, fields, sAppConfig);

		// set attributes in User
		Set keys = attributes.keySet();
		Iterator iter = keys.iterator();
		while (iter.hasNext())
		{
			String key = (String) iter.next();
			// Every stored name becomes a property, including names that no configured field
			// lists.
			profile.setProperty(key, attributes.get(key));
		}
	}

	/**
	* Database call to retrieve user attributes.
	* @param profile
	* @throws UserProfileException
	*/
	private HashMap lookupAttributes(IUserProfile profile, ArrayList fields, String sAppConfig) throws UserProfileException {
		// Sends only the user id; each returned record is expected to hold one attribute name and
		// value.
		Map params = new HashMap();
		params.put(UserProfileDataNames.USERID, profile.getUserID());

		ServiceClient serviceClient = new ServiceClient();
		DataAccessRequest request = new DataAccessRequest(params);
		Command cmd = new Command();
		cmd.setTarget("IDS");
		cmd.setConfig(sAppConfig);
		cmd.setRequest(request);
		cmd.setVerb("getAttrsForUserProfile");

		try {
			// On failure processException throws, so the response below is only read after a
			// successful call.
			cmd = serviceClient.processCommand(cmd);
		} catch (Throwable th) {
				LOG.ERROR(sAppConfig, "Error getting user's attributes from database: " + th.toString());
			processException("Error getting user's attributes from database: " + th.toString());
		}

		DataAccessResponse resp = (DataAccessResponse)cmd.getResponse();
		Map[] results = resp.getRecords();

		// A null record array gives an empty map, so the profile keeps its current properties
		// instead of failing.
		if (results == null) {
			LOG.ERROR("infrastructure.xml", "Error getting user's attributes from db: returned a null Map[].");
			return new HashMap();
		}

		HashMap attributes = new HashMap();

		// Example: a record {attribute_name="color ", attribute_value=null} gives the entry
		// "color" -> "". A later record with the same trimmed name replaces an earlier one.
		for (int i=0; i<results.length; i++) {
			Map map = results[i];
			Set keys = map.keySet();
			// Defaults used when a record lacks the column, so a record with no name column is
			// stored under the empty key.
			String name = "";
			String value = "";
			Iterator iter = keys.iterator();
			while (iter.hasNext())
			{
				String key = (String) iter.next();
				if (key.equalsIgnoreCase(UserProfileDataNames.ATTRIBUTE_NAME)) {
					name = (String) map.get(key);
				}
				// a field saved while unset holds null, read as the empty value
				if (key.equalsIgnoreCase(UserProfileDataNames.ATTRIBUTE_VALUE) && map.get(key) != null) {
					value = (String) map.get(key);
				}
			}
			LOG.DEBUG(sAppConfig, name + ": " + value);
			attributes.put(name.trim(), value.trim());
		}
		return attributes;
	}//lookupAttributes

	// Wrapper for both core and feature saves
	public void saveUserProfile(IUserProfile profile, String sAppConfig) throws UserProfileException {
		// Core data is saved first; if that throws, the feature attributes are not saved.
		saveCoreUserProfile(profile, sAppConfig);
		saveUserAttributes(profile, sAppConfig);
	}

	// Save core user profile data
	private void saveCoreUserProfile(IUserProfile profile, String sAppConfig) throws UserProfileException {
		// One entry per core column, each keyed by the name SaveCoreUserProfile reads.
		Map params = new HashMap();
		params.put(UserProfileDataNames.USERID, profile.getUserID());
		params.put(UserProfileDataNames.LASTNAME, profile.getLastName());
		params.put(UserProfileDataNames.FIRSTNAME, profile.getFirstName());
		params.put(UserProfileDataNames.MIDDLEI, profile.getMiddleInitial());
		params.put(UserProfileDataNames.EMAIL, profile.getEmailAddress());
		params.put(UserProfileDataNames.SECURITYPHRASE, profile.getSecurityPhrase());
		params.put(UserProfileDataNames.SECURITYANSWER, profile.getSecurityPhraseAnswer());

		try {
			ServiceClient serviceClient = new ServiceClient(sAppConfig);
			DataAccessRequest request = new DataAccessRequest(params);
			Command cmd = new Command();
			cmd.setTarget("IDS");
			cmd.setConfig(sAppConfig);
			cmd.setRequest(request);
			cmd.setVerb("saveCoreUserProfile");

			cmd = serviceClient.processCommand(cmd);
			DataAccessResponse resp = (DataAccessResponse)cmd.getResponse();
			int numUpdated = resp.getNumberOfRecords();
		}
		catch (Throwable th) {
			LOG.ERROR(sAppConfig, "Error saving user's core attributes to database: " + th.toString());
			processException("Error saving user's core attributes to database: " + th.toString());
		}
	}

	// Save optional user profile data
	private void saveUserAttributes(IUserProfile profile, String sAppConfig)
		throws UserProfileException
	{
		// Sends the user id plus one entry per configured field, each holding the profile's
		// current property value, which may be null.
		Map params = new HashMap();
		params.put(UserProfileDataNames.USERID, profile.getUserID());

		ArrayList fields = null;
		try {
			fields = getFieldsFromConfig(profile, sAppConfig);
			int fieldsSize = fields.size();

			for (int i=0; i<fieldsSize; i++) {
				String field = (String) fields.get(i);
				params.put(field, profile.getProperty(field));
			}
		} catch (Exception e) {
				LOG.ERROR("infrastructure.xml", "Error getting fields for features from configuration: " + e.toString());
				processException("Error getting fields for features from configuration: " + e.toString());
		}

		try {
			ServiceClient serviceClient = new ServiceClient(sAppConfig);
			DataAccessRequest request = new DataAccessRequest(params);
			Command cmd = new Command();
			cmd.setTarget("IDS");
			cmd.setConfig(sAppConfig);
			cmd.setRequest(request);
			cmd.setVerb("saveUsersFeatureAttributes");

			cmd = serviceClient.processCommand(cmd);
		}
		catch (Throwable th) {
			LOG.ERROR(sAppConfig, "Error saving user's feature attributes to database: " + th.toString());
			processException("Error saving user's feature attributes to database: " + th.toString());
		}
	}

	/**
	 * The feature names travel as a single String array under the "featuresToRemove" key, next to
	 * the user id.
	 */
	public void unregisterFeatures(IUserProfile profile, String[] featuresToRemove, String sAppConfig)
	throws UserProfileException
	{
		try {
			Map params = new HashMap();
			params.put(UserProfileDataNames.USERID, profile.getUserID());
			params.put("featuresToRemove", featuresToRemove);

			ServiceClient serviceClient = new ServiceClient(sAppConfig);
			DataAccessRequest request = new DataAccessRequest(params);
			Command cmd = new Command();
			cmd.setTarget("IDS");
			cmd.setConfig(sAppConfig);
			cmd.setRequest(request);
			cmd.setVerb("unregisterFeatures");

			cmd = serviceClient.processCommand(cmd);
			DataAccessResponse resp = (DataAccessResponse)cmd.getResponse();
		}
		catch (Throwable th) {
			LOG.ERROR(sAppConfig, "Error saving user's feature attributes to database: " + th.toString());
			processException("Error saving user's feature attributes to database: " + th.toString());
		}
	}

	/**
	* Creates the list of attribute fields from the config file for the
	* user's features.
	*/
	private ArrayList getFieldsFromConfig(IUserProfile profile, String sAppConfig)
		throws UserProfileException
	{
		// go through features. if not in tmp list of field names, go to configuration and add to list
		ArrayList fields = new ArrayList();
		try
		{
			// Fills the feature list that is read on the next line; any failure is turned into a
			// UserProfileException.
			profile.loadUserFeatures(sAppConfig);
		}
		catch (Throwable th)
		{
			processException("Error loading User Features: " + th.toString());
		}
		ArrayList features = profile.getFeatureList();

		// Aggregation fields are always included; the feature is removed again afterwards
		boolean removeAggregationAfter = false;
		// Example: features [Billing] become [Billing, Aggregation] for the loop and [Billing]
		// again afterwards; a list that already has Aggregation is left unchanged.
		if (features.contains("Aggregation") == false) {
			removeAggregationAfter = true;
			features.add("Aggregation");
		}

		try
		{
			IConfiguration appConfig = ConfigurationFactory.getConfiguration(sAppConfig);

			for (int i=0; i < features.size(); i++) {
				String featureName = (String) features.get(i);
				// Reads the "fields" attribute of the "FieldsForFeatures/<feature>" entry, a
				// comma-separated list such as "a, b,a", which gives the fields a and b.
				String stringOfFields = appConfig.getAttribute("section/feature","FieldsForFeatures/" + featureName,"fields");
				// a feature without an entry has no fields, as one whose entry has no fields attribute
				if (stringOfFields == null) continue;
				// ok, we have a string to parse, let's break it down into fields
				StringTokenizer fieldsFromConfig = new StringTokenizer(stringOfFields, ",", false);
		 		while(fieldsFromConfig.hasMoreTokens()) {
					String fieldName = fieldsFromConfig.nextToken().trim();
		 			// Duplicates across features are skipped, so each field appears once, in
		 			// first-seen order.
		 			if (!fields.contains(fieldName)) {
		 				fields.add(fieldName);
		 			}//if
		 		}//while
	 		}//for
		}//try
		catch (ConfigException cx)
		{
			// Only configuration errors are converted here; other runtime errors pass straight
			// through.
			processException("Error getting fields for features from Configuration: " + cx.toString());
		}
		finally
		{
			// Runs even when processException has thrown, so Aggregation is never left in the list
			// when this method added it.
			if (removeAggregationAfter)
 			{
 				features.remove("Aggregation");
 			}
		}
		return fields;
	}

	/**
	 * Always throws; the reason is appended directly after the class name, which is why callers
	 * start it with ':' or a space.
	 */
	private void processException(String sReason) throws UserProfileException
	{
		String sErr = this.getClass().getName() + sReason;
		throw new UserProfileException(sErr);
	}

}
