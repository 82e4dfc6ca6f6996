package com.fs.is.ids;

import com.fs.is.cmd.Command;
import com.fs.is.cmd.IService;
import com.fs.is.configuration.ConfigurationFactory;
import com.fs.is.configuration.IConfiguration;
import com.fs.is.log.LOG;

import java.util.Map;
import java.util.Properties;

/**
* An instance of this class will process a Command Object which is sent to the IDS.
*
* This particular implementation is for returning the PDF document associated with
* a part number.
*
*
*/
public class getAssociatedPDF implements IService {

   /**
    * Errors are never thrown. They are logged and stored on the command, and the command is always
    * returned.
    */
   public Command processCommand(Command command) throws Throwable {
      try {
         // get request object and configuration
         DataAccessRequest request = (DataAccessRequest)command.getRequest();
         // The property set is keyed by target + "/" + verb within section "section/verb".
         IConfiguration config = ConfigurationFactory.getConfiguration((String)command.getConfig());
         // the configuration for the URL of the pdf file store is held in a section
         // of the XML
         Properties props = config.getProperties("section/verb",(String)command.getTarget() + "/" + command.getVerb());
         // the first record, first column holds the value for the part number
         Map[] map = request.getParameters();
         // Needs at least one parameter record holding key "ID". Otherwise the failure is stored
         // on the command.
         String sID = (String)map[0].get("ID");

         // as this is a simple variation of a Get request, the response will be a simple Map
         // that is incorporated into the MutableDataAccessResponse Class

         MutableDataAccessResponse response = new MutableDataAccessResponse();
         // No separator is added, so the url property must end with one: "docs/" and ID "A100"
         // give "docs/A100.pdf".
         String sURL = props.getProperty("url") + sID + ".pdf";
         response.setValue(1,"URL",sURL);
         // put this Map into the command
         command.setResponse(response);
      }
      catch (Throwable thEx) {
         LOG.ERROR("ids.xml","getAssociatedPDF:caught " + thEx.toString());
         command.setException(thEx);
      }
      return command;
   }
}
