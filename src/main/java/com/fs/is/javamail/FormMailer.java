/*
 * Turns a map of submitted form fields into one e-mail and returns the name of the page to show
 * next. sendMail runs the steps in a fixed order: loadConfig reads the addresses, template name
 * and result pages into fields, enforceRequiredFields checks the listed fields, makeMessageBody
 * fills the template with the form values, and callMailService hands the request to MailProcessor.
 * The later steps read the fields that loadConfig sets, so it must run first. A missing required
 * field is rethrown with its page; other failures during building or sending give error_page.
 */
package com.fs.is.javamail;

import com.fs.is.cmd.Command;
import com.fs.is.configuration.ConfigException;
import com.fs.is.configuration.ConfigurationFactory;
import com.fs.is.configuration.IConfiguration;
import com.fs.is.log.LOG;
import com.fs.is.util.Template;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
*  This class is used to implement the HTML form post processing provided by this Java mail service.
*  The name value pairs present on the HTML form are used by the FormMailer to fill in the values in
*  the specified message template file. The to, from, template, cc, bcc, subject and required values
*  are taken from the HTML form; the success_page, missing_field_page and error_page values may be
*  present in the HTML form or are retrieved from the infrastructure.xml file.
*/

public class FormMailer {
    private HashMap formParams;
    private IConfiguration appConf = null;
    private IConfiguration infConf = null;
    /**
     * Created once per instance; makeMessageBody sets its text and callMailService its addresses
     * and subject before it is sent.
     */
    private MailRequest mailReq = null;
    private String to;
    private String from;
    private String cc;
    private String bcc;
    private String subject;
    /**
     * Comma-separated names of form fields that must be non-empty, for example "name,email".
     */
    private String required;
    private String template; //file name
    private String success_page;
    private String missing_field_page;
    private String error_page;
    private static final String CRLF = "\r\n";
    private static final String MESSAGE_STAMP = "";
	
    /**
	* This constructor stores the name value pairs present in the HTML Form
	*/
    public FormMailer(HashMap params) {
        formParams = params;
        mailReq = new MailRequest();
    }

    /**
	* Send the filled in template message
	*/
    public String sendMail() throws ConfigException, MissingFieldException {
        loadConfig();
		
        try {enforceRequiredFields();}
        catch (MissingFieldException mfx) {
            // The exception carries the missing-field page so the caller can forward there; it is
            // logged and passed on rather than turned into error_page.
            LOG.DEBUG("infrastructure.xml", "found some missing fields, forwarding to "+mfx.getMissingFieldPage());
            throw mfx;
        }

        try {
            makeMessageBody();
            callMailService();
        }
        catch (Exception e) {
            // Any failure while building or sending the mail is printed and mapped to error_page,
            // so a caller sees only the page name.
            System.out.println(e.toString());
            return (error_page);
        }
        return (success_page);
    }

    private void loadConfig() throws ConfigException {
        // to, from and template must be present and non-empty; otherwise a ConfigException leaves
        // sendMail before any other step.
        to = getRequiredParameter("to"); // no-null, no-empty
        from = getRequiredParameter("from");
        template = getRequiredParameter("template");
        cc = getParameter("cc");
        bcc = getParameter("bcc");
        subject = getParameter("subject");
        required = getParameter("required");
        success_page = getParameter("success_page");
        missing_field_page = getParameter("missing_field_page");
        error_page = getParameter("error_page");

        try {
            infConf = ConfigurationFactory.getConfiguration("infrastructure.xml");
            // Form values win; the configuration attribute is read only for a page the form left
            // missing or empty.
            if (success_page == null) {success_page = infConf.getAttribute("section/param","FormMailProperties/success_page","value");}
            if (missing_field_page == null) {missing_field_page = infConf.getAttribute("section/param","FormMailProperties/missing_field_page","value");}
            if (error_page == null) {error_page = infConf.getAttribute("section/param","FormMailProperties/error_page","value");}
        }
        catch (ConfigException cx) {
            // Prefixes the method name so the caller can tell where the configuration lookup
            // failed.
            throw new ConfigException("FormMailer.loadConfig(): " + cx.toString());
        }
    }

    private String getParameter(String key) throws ConfigException {
        String value = (String)formParams.get(key);
        // Maps both an absent key and an empty string to null, so callers test only for null.
        return ((value!=null && !value.equals(""))?value:null);
    }
    private String getRequiredParameter(String key) throws ConfigException {
        String value = new String();
        if (formParams.containsKey(key)) {
            value = (String) formParams.get(key);
            // The same ConfigException results whether the key is absent or its value is null or
            // empty.
            if (value == null|| value.equals("")) {throw new ConfigException("Parameter "+key+" not found");}
            else return (value);
        }
        throw new ConfigException("Parameter "+key+" not found");
    }

    private void enforceRequiredFields() throws MissingFieldException {
        // With no required list there is nothing to check.
        if (required == null|| required.length() == 0) {
            return;
        }
        // Built before the loop and thrown only if at least one field was added to it.
        MissingFieldException missing = new MissingFieldException("enforceRequiredFields(): The following required fields were not completed: ");
        missing.setMissingFieldPage(missing_field_page);
        // Tokens are split on commas alone, so spaces stay part of a name: "name, email" checks a
        // field named " email".
        StringTokenizer tokens = new StringTokenizer(required, ",");
        while (tokens.hasMoreTokens()) {
            String param = tokens.nextToken();
            String value = (String) formParams.get(param);
            if (value == null || value.equals("")) {
                missing.addField(param);
            }
        }
        if (missing.hasMissingFields()) {
            throw missing;
        }
    }

    private void makeMessageBody() throws Exception {
        try {
            // the template is read only from the working folder, the folder a template name is relative to
            File folder = new File(System.getProperty("user.dir")).getCanonicalFile();
            // A relative name resolves against the working folder; canonical forms remove "..", so
            // "../x.txt" ends outside the folder and is refused.
            File file = new File(template).getCanonicalFile();
            if (!file.toPath().startsWith(folder.toPath())) {throw new IOException("template file " + template + " is outside " + folder);}
            BufferedReader rdr = new BufferedReader(new FileReader(file));
            StringBuffer message = new StringBuffer();
            String s;
            while ((s = rdr.readLine()) != null) {
                // Lines starting with # are dropped; each kept line gets CRLF, so a template of
                // only # lines counts as empty.
                if (!s.startsWith("#")) {message.append(s + CRLF);}
            }
            rdr.close();
            if (message.length() <= 0) {throw new IOException("template file " + template + " was empty.");}
            message.append(MESSAGE_STAMP);
            Template tmplt = new Template(message.toString());
            tmplt.replace(formParams);
            mailReq.setMessageText(tmplt.toString());
        }
        catch (Throwable th) {
            // Catching Throwable folds the outside-folder refusal, empty template and read or
            // substitution errors into one Exception that sendMail maps to error_page.
            throw new Exception("FormMailer.makeMessageBody(): Error reading mail template: " + th.toString());
        }
    }

    /*
		This method sets a mail request object
	*/
    private void callMailService() throws Exception {
        try {
            MailProcessor mailProcessor = new MailProcessor();
            Command cmd = new Command();
            // With the sendmail verb and infrastructure.xml, MailProcessor looks up host, port and
            // default addresses under that verb.
            cmd.setVerb("sendmail");
            cmd.setConfig("infrastructure.xml");
            mailReq.setToAddress(to);
            mailReq.setFromAddress(from);
            // cc, bcc and subject may be null here; MailProcessor then falls back to the addresses
            // and subject in its configuration.
            mailReq.setCCAddress(cc);
            mailReq.setBCAddress(bcc);
            mailReq.setSubject(subject);
            cmd.setRequest(mailReq);
            cmd = mailProcessor.processCommand(cmd);
            // MailProcessor stores failures in the command instead of throwing, so the stored
            // exception is rethrown here to reach the catch below.
            if (cmd.getException() != null) { 
                throw (Throwable)cmd.getException();			
            }
        } catch (Throwable th) {
            LOG.ERROR("infrastructure.xml", "Error calling MailService from FormMailer, throwing: "+th);
            th.printStackTrace();
            // Adds the class and method name; sendMail turns this exception into error_page.
            throw new Exception(getClass().getName()+".callMailService(): "+th.toString());
        }
    }
}
