/*
 * Stand-in for the remote FTP host that the file transfers (com.fs.is.ftp) reach: Apache FtpServer
 * on a loopback address at the standard FTP port 21, where the client connects. One account,
 * isftp (password isftp), as the shipped configs name it, reads and writes its home directory
 * target/ftp/ ("/" on the FTP side). The server start (weblogic.Server) starts it; on its own:
 * ./run.sh ftphost.FtpHost
 */
package ftphost;

import java.io.File;
import java.util.Collections;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.filesystem.nativefs.NativeFileSystemFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

public class FtpHost
{
	public static void main( String[] args ) throws Exception
	{
		start( "localhost", "target/ftp" );
	}

	/** Serves home (created if missing) on host, port 21, to the account isftp. */
	public static FtpServer start( String host, String home ) throws Exception
	{
		new File( home ).mkdirs();
		FtpServerFactory serverFactory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress( host );
		listener.setPort( 21 );
		serverFactory.addListener( "default", listener.createListener() );
		serverFactory.setFileSystem( new NativeFileSystemFactory() );
		BaseUser user = new BaseUser();
		user.setName( "isftp" );
		user.setPassword( "isftp" );
		user.setHomeDirectory( new File( home ).getAbsolutePath() );
		user.setAuthorities( Collections.<Authority>singletonList( new WritePermission() ) );
		serverFactory.getUserManager().save( user );
		FtpServer server = serverFactory.createServer();
		server.start();
		return server;
	}
}
