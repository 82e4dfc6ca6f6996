package com.fs.is.datatransform;

import com.fs.is.cmd.Command;
import com.fs.is.cmd.IService;
import com.fs.is.configuration.ConfigException;
import com.fs.is.configuration.ConfigurationFactory;
import com.fs.is.configuration.IConfiguration;
import com.fs.is.log.LOG;

import java.io.IOException;
import java.util.Properties;
import java.util.StringTokenizer;

/** The TransformModule does the file conversion using an external program. The Exec call for
  * executing the external program is synchronized for safety.
  */
public class TransformModule
    implements IService
{
  private static Object syncObject = new Object();
  private Properties mProps;

  public void TransformModule(){}
  public Command processCommand( Command command ) throws Throwable
  {
    // Properties are reloaded on every call; a ConfigException propagates instead of being set on
    // the command.
    mProps = getDefaultProperties( "infrastructure.xml" );
    return realTransform( command );
  }
  private Command realTransform( Command command )
  {
    DataTransformRequest req = (DataTransformRequest)command.getRequest();
    String sMsg = null;

    // get cmd string and execute
    try {
      int bufSize = 2048;
      byte[] iBuffer = new byte[bufSize];
      byte[] eBuffer = new byte[bufSize];
      // sCmd is only logged; the process is started from getProgramArgs, so keep both builders in
      // step.
      String sCmd = getProgramString(req.getInputFileName(), req.getMapFileName(), req.getOutputFileName());
      LOG.DEBUG( "infrastructure.xml", "Transforming with: " + sCmd );
      int result = 0;
      // only allow one DataJunction process to execute at a time
      // we are using a unique lock object to guarantee we are contending with another thread
      // that is actually calling our code -- not another piece of code entirely
      synchronized (TransformLock.getInstance()) {
          Process proc = new ProcessBuilder(getProgramArgs(req.getInputFileName(), req.getMapFileName(), req.getOutputFileName())).redirectErrorStream(true).start();
          // read the program's output to its end, so that a full pipe never blocks it
          LOG.DEBUG( "infrastructure.xml", "DataJunction output: " + new String(proc.getInputStream().readAllBytes()) );
          
          // wait for program to finish
          result = proc.waitFor(); 
          
          // release the finished process
          proc.destroy();
      }
      // check return code
      if ( result != 0 ) {
        // A nonzero exit sets no response; the caller sees only the TransformException.
        sMsg = "DataJunction Conversion Failed Return Code is: " + result;
      } else { // file conversion is completed w/o errors
        DataTransformResponse dtr = new DataTransformResponse();
        dtr.setOutputFileName( req.getOutputFileName() );
        command.setResponse( dtr );
      }
    } catch (SecurityException ex) {
      sMsg = "transformodule catching " + ex.toString ();
    } catch (IOException ex) {
      sMsg = "transformodule catching " + ex.toString ();
    } catch (InterruptedException ex) {
      sMsg = "transformodule catching " + ex.toString ();
    } catch (Throwable ex) {
      // Every failure ends up as a TransformException on the command, so this method never throws.
      sMsg =  "transformodule catching throwable " + ex.toString();
    }

    // if we had an error, record it, otherwise leave with response
    if (sMsg != null) {
        TransformException te = new TransformException( sMsg );
        command.setException( te );
    }
    return command;
  }

  // Very simple but general string builder for interacting with DataJunction's Command Utility
  private String getProgramString( String sSourceFileName, String sMapFileName, String sTargetFileName )
  {
    String sPgmPath = (String)mProps.get( "pgmpath" );
    String sCmd = sPgmPath + mProps.get( "programname" ) + " " +
        sPgmPath + mProps.get( "fileconversionlogfilename" ) + " " +
        sSourceFileName + " " + sTargetFileName + " " + sMapFileName;
    return sCmd;
  }

  // Builds the argument list for the Command Utility, passing each file name as a single argument
  private String[] getProgramArgs( String sSourceFileName, String sMapFileName, String sTargetFileName )
  {
    String sPgmPath = (String)mProps.get( "pgmpath" );
    StringTokenizer st = new StringTokenizer( sPgmPath + mProps.get( "programname" ) + " " +
        sPgmPath + mProps.get( "fileconversionlogfilename" ) );
    // Configured values are split on whitespace, but file names are not. For example, "/opt/dj/" +
    // "djcmd" and "/opt/dj/" + "conv.log" give two tokens plus three file arguments.
    String[] args = new String[st.countTokens() + 3];
    int i = 0;
    while (st.hasMoreTokens()) {
      args[i++] = st.nextToken();
    }
    // The arguments go in the order source, target, map, not the parameter order. A null name
    // becomes "null".
    args[i++] = String.valueOf( sSourceFileName );
    args[i++] = String.valueOf( sTargetFileName );
    args[i] = String.valueOf( sMapFileName );
    return args;
  }

  private Properties getDefaultProperties( String inConfig ) throws ConfigException{
    IConfiguration xmlConfig = null;
    Properties props = null;
    try {
      // Access the default DataTransform (programname, pgmpath, et. al.)
      xmlConfig = ConfigurationFactory.getConfiguration( inConfig );
      props = xmlConfig.getProperties( "section/DJProperties", "DataTransform/DataJunctionProperties" );
    } catch( Exception ex ) {
      // The original exception is dropped; only the file name is reported.
      throw new ConfigException( getClass().getName() + ":setConfigFactory error getting section DataTransform from config file " + inConfig);
    }
    return  props;
  }
}
