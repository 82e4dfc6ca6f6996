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

/** The TimedTransformModule does the file conversion using an external program and kills it when
  * it runs longer than the configured timeout. The Exec call for executing the external program
  * is synchronized for safety.
  */
public class TimedTransformModule
    implements IService
{
  private static Object syncObject = new Object();
  private Properties mProps;
  private volatile Process mProc;
  private volatile boolean killedDJ = false;

  public void TimedTransformModule(){}
  public Command processCommand( Command command ) throws Throwable
  {
    // Properties are reloaded on every call, so configuration edits apply to the next command. A
    // ConfigException propagates to the caller instead of being set on the command.
    mProps = getDefaultProperties( "infrastructure.xml" );
    return realTransform( command );
  }

  // This method actually does the file transformation using a static call to 
  //  Runtime.exec to the program defined in the config file
  private Command realTransform( Command command ){
    DataTransformRequest req = (DataTransformRequest)command.getRequest();

    //Set some property which is the number of milliseconds the TransformThread
    // thread has to open the java.lang.Process and do its job. If the thread
    // is still running after this amount of time it will terminate the java.lang.Process

    // give the data junction process one minute (or as specified in the props file) by default to finish
    String toValue = (String)mProps.get("DataJunctionTimeout");
    // A non-numeric value makes Integer.valueOf throw before the try block, so it escapes
    // realTransform. The value is in milliseconds: "120000" allows two minutes, and an absent key
    // keeps 60000.
    Integer to = toValue != null ? Integer.valueOf(toValue) : null;
    int timeout = 60000;
    if (to != null) {
      timeout = to.intValue();
    }
    String sMsg = null;
      
    // get cmd string and execute
    try {
      int bufSize = 2048;
      byte[] iBuffer = new byte[bufSize];
      byte[] eBuffer = new byte[bufSize];
      // sCmd is only logged. The process is started from getProgramArgs, so both builders must
      // stay in step.
      String sCmd = getProgramString(req.getInputFileName(), req.getMapFileName(), req.getOutputFileName());
      LOG.DEBUG( "infrastructure.xml", "Timed Transform with: " + sCmd );
      int result = 0;
      
      // only allow one DataJunction process to execute at a time
      // we are using a unique lock object to guarantee we are contending with another thread
      // that is actually calling our code -- not another piece of code entirely
      synchronized (TransformLock.getInstance()) {
        Process proc = new ProcessBuilder(getProgramArgs(req.getInputFileName(), req.getMapFileName(), req.getOutputFileName())).redirectErrorStream(true).start();
        // mProc lets the timer thread tell whether the process it holds is still the running job.
        mProc = proc;
        killedDJ = false;
        // start the timeout thread
        DataTransformTimerThread dtTimer = new DataTransformTimerThread(proc, timeout);
        dtTimer.start();
        // read the program's output to its end, so that a full pipe never blocks it
        LOG.DEBUG( "infrastructure.xml", "DataJunction output: " + new String(proc.getInputStream().readAllBytes()) );
        // wait for program to finish
        result = proc.waitFor(); 
        mProc = null;
        
        // if the timeout thread is still around, we need to interrupt and die
        if (dtTimer.isAlive()) {
          dtTimer.interrupt();
          proc.destroy();
        }
        proc = null;
      }
      
      // check return code
      if ( result != 0 ) {
        // A nonzero exit sets no response; only the exception below reaches the caller.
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
      // Every failure is recorded on the command, so realTransform itself never throws.
      sMsg =  "transformodule catching throwable " + ex.toString();
    }

    // if we had an error, record it, otherwise leave with response
    if (sMsg != null) {
        TransformException te = new TransformException( sMsg );
        command.setException( te );
    }
    
    // This runs after the error check, so a timeout replaces any TransformException with a
    // TransformTimeoutException. killedDJ is set by the timer thread.
    if (this.killedDJ) {
        sMsg = "The Data Junction transformation timed out (after " + timeout + " milliseconds) prior to completion.";
        TransformTimeoutException tte = new TransformTimeoutException( sMsg);
        command.setException( tte );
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
    // Configured values are split on whitespace, but file names are not. For example, pgmpath
    // "/opt/dj/", programname "djcmd" and log "conv.log" give five arguments: "/opt/dj/djcmd",
    // "/opt/dj/conv.log", source, target, map.
    String[] args = new String[st.countTokens() + 3];
    int i = 0;
    while (st.hasMoreTokens()) {
      args[i++] = st.nextToken();
    }
    // The argument order is source, target, map, which differs from the parameter order. A null
    // name becomes the text "null".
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
      // Any exception while loading becomes a ConfigException naming the file; the original cause
      // is not kept.
      throw new ConfigException( getClass().getName() + ":setConfigFactory error getting section DataTransform from config file " + inConfig);
    }
    return  props;
  }
  
  
    /**
     * This is an inner class so it can read and write the enclosing mProc and killedDJ.
     */
    class DataTransformTimerThread extends Thread
    {
        private int l_sleep;
        private Process l_proc;
        
        // This thread kills the process passed to it after sleep milliseconds,
        // unless the main thread interrupts it first because the Data Junction
        // transformation has completed.
        public void run(){
            // An interrupt only ends the sleep early; both paths go on to the mProc check.
            try{
                Thread.sleep( l_sleep );               
            }
            catch( InterruptedException ex ){
            }
            // Once the thread has come out of sleep kill the DJ process and
            //   terminate TransformThread

            // if we aren't still working on the same job just die...
            if (mProc == l_proc) {
            	killedDJ = true;
                mProc = null;
                l_proc.destroy();
                LOG.ERROR("infrastructure.xml","The Data Junction transformation timed out (after " + l_sleep + " milliseconds) prior to completion.");
            }
            l_proc = null;
        }
        
        // Constructor receiving the java.lang.Process reference and number of milliseconds to wait
        DataTransformTimerThread( Process proc, int sleep ){
            l_proc = proc;
            l_sleep = sleep;
            proc = null;
        }
     }
}
