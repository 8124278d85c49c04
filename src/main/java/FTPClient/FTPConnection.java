package FTPClient;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

//----------------------------------------------------------------------------------------------------------------------------
/**
 * The FTPConnection class provides methods to make 
 * FTP requests. The methods in this class mimic the commands a 
 * classic FTP client would use to connect and communicate with an
 * FTP server.
 *
 * The return value from the RecvResponse method is a code returned from the 
 * FTP server. Errors are indicated by FTPException exceptions.
 * Before disconnecting or quitting, you have to make sure that the current FTP 
 * connection status is not in a transient condition. If it is, doing so 
 * immediatly will ungracefully leave the connection in a half open state, 
 * which can result in many unpredictable side effects.
 */

public class FTPConnection
{

    //---------------------------------------------------------------------------------------------------------------------------
    // Static utility functions

    /**
     * Builds the full path name of a file from a directory path and a
     * file name. The path name uses "/" (UNIX) path format.
     * @param path The dirictory path.
     * @param filename The file name.
     * @return The file path name, if successful, otherwise returns null.
     */
    static public String BuildFullPath(String path, String filename)
    {
		if (path == null || filename == null) return null;
		
	    StringBuffer fullpath = new StringBuffer(CheckSlashUNIX(path));
		if (fullpath.charAt(fullpath.length()-1) != '/') fullpath.append("/");
		fullpath.append(filename);
	    return fullpath.toString();
    }

    /**
     * Parses the filename from the full path name.
     * @param path path The dirictory path + file name.
     * @return The filename.
     */
    static public String GetFilename(String path)
    {
	int lastslash;
	String fullpath;

	if (path == null) return null;

	fullpath = CheckSlashUNIX(path);
	if ((lastslash = fullpath.lastIndexOf('/')) >= 0) fullpath = (fullpath.length() > (lastslash+1)) ? fullpath.substring(lastslash+1) : new String("");
	return fullpath;
    }

    /**
     * Changes the Win path format to UNIX path format.
     * @param path The path.
     * @return The path in UNIX format.
     */
    static public String CheckSlashUNIX(String path)
    {
	StringBuffer fullpath;

	if (path == null) return null;
	fullpath = new StringBuffer(path);

	int i;
	for (i = 0; i < fullpath.length(); ++i)
	    if (fullpath.charAt(i) == '\\') fullpath.setCharAt(i, '/');

	return fullpath.toString();
    }

    //---------------------------------------------------------------------------------------------------------------------------

    /**
     * Default Constructor. Initializes class.
     */
    
    public FTPConnection()
    {
		m_UsePasv = true;
		m_DataIPAddr = new StringBuffer("127.0.0.1");
		m_DataPort = new StringBuffer("0");
		m_Connected = false;
    }

    /**
     * Connects to an FTP server.
     * @param serveraddr The FTP server address in either dotted IP
     *  address format or as a server name.
     * @param ctrlport The control port.
     * @param timeout_ms The amount of time in milliseconds to wait
     *  for the connection to complete or for a read to finish.
     * @param usessl True to negotiate SSL on the control connection
     *  right after connecting.
     * @exception FTPException.
     */

    public void Connect(String serveraddr, int ctrlport, int timeout_ms, boolean usessl) throws FTPException
    {
		m_Socket = new Socket();
		m_Timeout = timeout_ms;
		DoConnect(m_Socket, serveraddr, ctrlport, m_Timeout);
		
		try
		{

	    if (usessl) 
	    {
		m_Socket = InitSSLConection(m_Socket, serveraddr, ctrlport);
		m_SSLFlag = true;
	    }

			m_Send = new BufferedWriter(new OutputStreamWriter(m_Socket.getOutputStream()));
			m_Recv = new BufferedReader(new InputStreamReader(m_Socket.getInputStream()));

			m_CtrlAddr = new String(serveraddr);
			m_CtrlPort = ctrlport;

			m_Connected = true;
		}
		catch (Exception e)
		{
			throw new FTPException(e.getMessage());
		}
    }

    /**
     * Closes the current FTP connection.
     * @exception FTPException
     */

    public void Disconnect() throws FTPException
    {
		if (!m_Connected) throw new FTPException("Not connected.");

		m_Connected = false;
		m_SSLFlag = false;

		try
		{
			m_Socket.close();
		}
		catch (Exception e)
		{
			throw new FTPException(e.getMessage());
		}
    }

    /**
     * Switches the current control connection to SSL.
     * @exception FTPException
     */

    public void NegotiateSSL() throws FTPException
    {
	if (!m_Connected) throw new FTPException("Not connected.");
	if (m_SSLFlag) throw new FTPException("Already using SSL.");

	try
	{
            m_Socket = InitSSLConection(m_Socket, m_CtrlAddr, m_CtrlPort);
            m_Send = new BufferedWriter(new OutputStreamWriter(m_Socket.getOutputStream()));
            m_Recv = new BufferedReader(new InputStreamReader(m_Socket.getInputStream()));

	    m_SSLFlag = true;
	}
	catch (Exception e)
	{
	    throw new FTPException(e.getMessage());
	}
    }

    /**
     * Sends an FTP command. The command and its arguments
     *  (if they exist) create a command line in the format:
     *  COMMAND ARGS\r\n
     * The 2 EOL characters must exist.
     * @param command The FTP command to be sent to the control
     *  connection.
     * @param args The parameters to the command.
     * @exception FTPException.
     */


    public void SendCommand(String command, String args) throws FTPException
    {
	if (!m_Connected) throw new FTPException("Not connected.");
	if (command == null) throw new FTPException("Command is null.");

	if ((args != null) && (command.compareToIgnoreCase("PORT") == 0)) SavePortInfo(args);

	if (command.compareToIgnoreCase("ABOR") == 0)
	{
	    SendCommandUrgent(command, args);
	    return;
	}

	StringBuffer cmdbuf = new StringBuffer(BuildCommandLine(command, args));

	try
	{
	    m_Send.write(CheckEOL(cmdbuf));
	    m_Send.flush();
	}
	catch (Exception e)
	{
		throw new FTPException(e.getMessage());
	}
    }

    /**
     * Waits for a series of replies. An FTP reply
     * is terminated by the string: &lt;RESPNUM&gt; string\r\n
     *
     * @param repl A place to store the reply.
     * @return The FTP reply code.
     * @exception FTPException.
     */

    public synchronized int RecvResponse(StringBuffer repl) throws FTPException
    {
	if (!m_Connected) throw new FTPException("Not connected.");
	if (repl == null) throw new FTPException("Receive buffer is null.");

	String line;
	Integer retcode;

	retcode = new Integer(0);

	try
	{
	    while ((line = m_Recv.readLine()) != null)
	    {
		if (line.length() < 4) repl.append(line + "\n");
		else if ((line.charAt(3) == ' ') && (line.charAt(0) != ' ')) 
		{
		    UpdatePasv(line);
		    repl.append(line);
		    retcode = Integer.valueOf(line.substring(0, 3));
		    break;
		}
		else repl.append(line + "\n");
	    }
	}
	catch (Exception e)
	{
	    throw new FTPException(e.getMessage());
	}

	return retcode.intValue();
    }

    /**
     * Perform a directory listing. This requires sending the LIST or the 
     * NLST command over the data connection. This function 
     * blocks until the listing is finished.
     *
     * @param command Either LIST or NLST.
     * @param filespec File specifier (wild card).
     * @param connmode 0 to keep the current data connection settings,
     *  1 for passive mode (PASV), 2 for active mode (PORT).
     * @param repl String to store the return message from the 
     * command in the same format as that returned by the RecvResponse method.
     * @return The FTP reply code, or -1 if the data connection was not set up.
     * @exception FTPException.
     */

    public int DoDirListing(String command, String filespec, int connmode, StringBuffer repl) throws FTPException
    {
		int retcode = 0;
		Socket transfer_skt;

		if (!IsListCommand(command)) 
			throw new FTPException("Unsupported directory listing command '" + command + "'.");

		if ((transfer_skt = SetupDataConnection(command, filespec, connmode)) == null) return -1;

		m_AborCalledFlag = false;
		m_AborFlag = false;		
		RecvData(transfer_skt, null, null, true);
		retcode = RecvResponse(repl);

		return retcode;
    }

    /**
     * Perform a file transfer. This requires sending the store, retrieve
     * or append command to the server over the data connection. This function 
     * blocks until the transfer is finished.
     *
     * @param command Either RETR, STOR, STOU or APPE.
     * @param filename The remote file name.
     * @param connmode 0 to keep the current data connection settings,
     *  1 for passive mode (PASV), 2 for active mode (PORT).
     * @param repl String to store the return message from the 
     * command in the same format as that returned by the RecvResponse method.
     * @return The FTP reply code, or -1 if the data connection was not set up.
     * @exception FTPException, also when the local file could not be read or written.
     */

    public int DoFileTransfer(String command, String filename, int connmode, StringBuffer repl) throws FTPException
    {
		return DoFileTransfer(command, filename, connmode, "./", repl);
    }

    public int DoFileTransfer(String command, String filename, int connmode, String localdir, StringBuffer repl) throws FTPException
    {
		int retcode = 0;
		int datasize = 0;
		Socket transfer_skt;

		if (!IsRetrCommand(command) && !IsStoreCommand(command)) 
			throw new FTPException("Unsupported file transfer command '" + command + "'.");

		if ((transfer_skt = SetupDataConnection(command, filename, connmode)) == null) return -1;
		
		if (localdir == null) localdir = new String("./");

		m_AborCalledFlag = false;
		m_AborFlag = false;
		m_DataError = null;

		if (IsRetrCommand(command)) datasize = RecvData(transfer_skt, localdir, GetFilename(filename), false);
		else if (IsStoreCommand(command)) datasize = SendData(transfer_skt, localdir, GetFilename(filename), false);

		retcode = RecvResponse(repl);
		EndDataStatus(datasize);
		if (m_DataError != null) throw new FTPException(m_DataError);

		return retcode;
    }

    /**
     * Sends an interrupt command to the server. The first call sends
     * ABOR as urgent data; a further call stops the running transfer loop.
     */

    public void AbortTransfer()
    {
		if (m_AborCalledFlag == false)
		{
			try
			{
				SendCommandUrgent("ABOR", null);
				StringBuffer resp = new StringBuffer();
				RecvResponse(resp);
				DisplayData(resp.toString() + "\n");
			}
			catch (Exception e)
			{
			}
			m_AborCalledFlag = true;
		}
		else m_AborFlag = true;
    }

    /**
     *Tells DoFileTransfer whether to encrypt data or not.
     * @param mode True to encrypt data, else false.
     */

    public void SetEncData(boolean mode)
    {
	m_EncDataFlag = mode;
    }

    /**
     * See if the connection is in a connected state.
     * @return True if connected, else false.
     */

    public boolean IsConnected()
    {
	return m_Connected;
    }

    /**
     * @param in The string to be searched.
     * @return All before the first space.
     */

    public String GetCommand(String in)
    {
		StringTokenizer cmdtok;

		cmdtok = new StringTokenizer(in, " ");
		if (in.length() == 0) return null;
		try
		{
			return cmdtok.nextToken();
		}
		catch (NoSuchElementException e)
		{
			return in;
		}
    }

    /**
     * @param in The string to be searched.
     * @return All after the first space.
     */

    public String GetArgs(String in)
    {
		int i;

		if ((i = in.indexOf(' ')) < 0) return null;
		for ( ; (i < in.length()) && (in.charAt(i) == ' '); ++i); // Skip spaces.
		if (i != in.length()) return in.substring(i);
		else return null;
    }

    /**
     * @param command The command.
     * @param args Arguments to the command. Can be null.
     * @return A buffer containing the formatted commad line.
     */

    public String BuildCommandLine(String command, String args)
    {
		StringBuffer retcmd = new StringBuffer(command);

		if (args != null) retcmd.append(" " + args);
		return retcmd.toString();
    }

    /**
     * These functions determine if a given command is a list, retrieve
     * store command. 
     */

    public boolean IsListCommand(String command) 
    {
		return (((command.compareToIgnoreCase("LIST") == 0) || (command.compareToIgnoreCase("NLST") == 0))? true : false);
    }

    public boolean IsRetrCommand(String command) 
    {
		return (((command.compareToIgnoreCase("RETR") == 0))? true : false);
    }

    public boolean IsStoreCommand(String command) 
    {
		return (((command.compareToIgnoreCase("STOR") == 0) 
			|| (command.compareToIgnoreCase("STOU") == 0) 
			|| (command.compareToIgnoreCase("APPE") == 0))? true : false);
    }

    /**
     * Sets the NOOP response expected from the server.
     * Used by SynchronizeCommands to recognize the reply to its NOOP.
     *
     * @param reply The expected server response.
     */

    public void SetNOOPResponse(String reply)
    {
		m_NOOPResp = new String(reply);
    }

    /**
     * Synchronizes the command sequence sent to the server.
     * This method does the following lock-step:
     * <pre>
     * <font color=blue>
     *     1. Sends a "NOOP" to the server.
     *     2. Reads the server response.
     *     3. Repeats step 2 until the response contains the expected NOOP response.
     * </font>
     * </pre>
     * Does nothing if no NOOP response has been set.
     */

    public void SynchronizeCommands() throws FTPException
    {
		StringBuffer resp;

		if (m_NOOPResp == null) return;

		DisplayData("NOOP\n");
		SendCommand("NOOP", null);
		do
		{
			RecvResponse(resp = new StringBuffer());
			if (resp.length() == 0) throw new FTPException("The server closed the connection.");
			DisplayData(resp.toString() + "\n");
		}
		while (IndexOfIgnorCase(resp.toString(), m_NOOPResp) == -1);
    }

    //----------------------------------------------------------------------------------------------------------------------------

    /**
     * Displays data. Does nothing here; overload this method to
     * show the data somewhere.
     * @param str The string to display.
     */

    protected int DisplayData(String str)
    {
		return 0;
    }

    /**
     * Lets the GUI know that a transfer has just started.
     * Overload this method to update the GUI accordely. 
     * @param filename The name of the file to be transfered.
     * @param get True for a download, false for an upload.
     */

    protected void BeginDataStatus(String filename, boolean get)
    {
    }

    /**
     * Updates the Data Transfer progress. Called within the
     * RecvData and SendData methods for every chunk transfered.
     * Overload this method to update the progress indicator.
     * @param datasize The size of the chunk just transfered.
     */

    protected void UpdateDataStatus(int datasize)
    {
    }

    /**
     * Lets the GUI know that the transfer is done, regardless of the results.
     * It is called right after transfering the file to tell the context
     * that all is done.
     * Overload this method to update the GUI accordely. 
     * @param filesize The number of bytes transfered.
     */

    protected void EndDataStatus(int filesize)
    {
    }

    /**
     * Keeps the message of a transfer error that came from the local file, for DoFileTransfer to
     * throw. The server tells of a broken data connection in its reply, but not of a local file
     * that failed.
     * @param e The exception that ended the transfer.
     */

    private void NoteLocalFileError(Exception e)
    {
	if ((e instanceof IOException) && !(e instanceof SocketException) && !(e instanceof SSLException)) m_DataError = e.getMessage();
    }

    //----------------------------------------------------------------------------------------------------------------------------

    /**
     * Reads all the data from the data connection socket and closes it.
     * @param datasock The data connection socket (obtained 
     *  from SetupDataConnection method.
     * @param dir The local directory for file storage when
     *  transfering files. If dir or filename is null, the data
     *  is read but not stored.
     * @param filename The name of the local file.
     * @param listing Indicates whether a directory listing is
     *  being performed, in which case the data is displayed.
     * @return The size of the received data, 0 on error.
     */

    protected int RecvData(Socket datasock, String dir, String filename, boolean listing)
    {
    	int completesize = 0;
    	int datasize = 0;
    	FileOutputStream filedata = null;

    	int buffsize = GetBufferSize(0);
    	byte buffer[] = new byte[buffsize];

    	if (!listing) BeginDataStatus(filename, true);

    	try 
    	{
    		if ((dir != null) && (filename != null)) filedata = new FileOutputStream(BuildFullPath(dir, filename));
    		BufferedInputStream indata = new BufferedInputStream(datasock.getInputStream());

    		while (((datasize = indata.read(buffer, 0, buffsize)) != -1) && !m_AborFlag)
    		{
    			if ((dir != null) && (filename != null)) filedata.write(buffer, 0, datasize);
    			if (listing) DisplayData(new String(buffer, 0, datasize));
    			else UpdateDataStatus(datasize);
    			completesize += datasize;
    		}

    		if ((dir != null) && (filename != null)) filedata.close();
    		datasock.close();
    	}
    	catch (Exception e)
    	{
    		NoteLocalFileError(e);
    		try
    		{
    			datasock.close();
    			if (filedata != null) filedata.close();
    		}
    		catch (Exception ec)
    		{
    		}

    		return 0;
    	}

    	return completesize;
    }

    /**
     * Sends the specified local file over the data connection socket and closes it.
     * @param datasock The data connection socket.
     * @param dir The local directory of the file. If dir or filename
     *  is null, nothing is sent.
     * @param filename The name of the local file.
     * @param listing If true, the sent data is displayed instead of
     *  updating the transfer status.
     * @return The total size of the transfered data, 0 on error.
     */
	protected int SendData(Socket datasock, String dir, String filename, boolean listing)
	{
		int completesize = 0;
		int datasize = 0;
		BufferedInputStream filedata = null;

		int buffsize = GetBufferSize(0);
		byte buffer[] = new byte[buffsize];

		if ((dir == null) || (filename == null)) 
		{
			try 
			{ 
				datasock.close(); 
			} 
			catch (Exception e) 
			{
			}
			return 0;
		}

		if (!listing) BeginDataStatus(filename, false);

	try 
	{
	    filedata = new BufferedInputStream(new FileInputStream(BuildFullPath(dir, filename)));
	    BufferedOutputStream outdata = new BufferedOutputStream(datasock.getOutputStream());

	    while (((datasize = filedata.read(buffer, 0, buffsize)) != -1) && !m_AborFlag)
	    {
		outdata.write(buffer, 0, datasize);
		outdata.flush(); // if this is not called, the data stays in the buffer
		if (listing) DisplayData(new String(buffer, 0, datasize));
		else UpdateDataStatus(datasize);
		completesize += datasize;


	    }

	    filedata.close();
	    datasock.close();
	}
	catch (Exception e)
	{
	    NoteLocalFileError(e);
	    try 
	    { 
		datasock.close(); 
		if (filedata != null) filedata.close();
	    } 
	    catch (Exception ec) 
	    {
	    }

	    return 0;
	}

	return completesize;
    }

    //----------------------------------------------------------------------------------------------------------------------------

    protected void DoConnect(Socket skt, String serveraddr, int ctrlport, int timeout_ms) throws FTPException
    {
	try 
	{	
	    	skt.connect(new InetSocketAddress(InetAddress.getByName(serveraddr), ctrlport), timeout_ms);
	    	skt.setSoTimeout(timeout_ms);
	    	skt.setKeepAlive(true);
	}
	catch (Exception e)
	{
		throw new FTPException(e.getMessage());
	}
    }

    protected Socket InitSSLConection(Socket socket, String host, int port) throws FTPException
    {
	SSLContext sc = null;
	Socket sslSocket = null;

   	try 
   	{
	    sc = SSLContext.getInstance("SSL");
	    // default trust managers: the server certificate is verified
	    sc.init(null, null, null);
	    sslSocket = sc.getSocketFactory().createSocket(socket, host, port, true);
	    // and made out to host: the handshake checks the name
	    SSLParameters params = ((SSLSocket) sslSocket).getSSLParameters();
	    params.setEndpointIdentificationAlgorithm("HTTPS");
	    ((SSLSocket) sslSocket).setSSLParameters(params);
	}	 
	catch (Exception e)
	{
	    throw new FTPException(e.getMessage());
	}

	return sslSocket;
    }

    /**
     * Sets up the data connection socket to perform the actual
     *  data transfer, sends the command and checks that the
     *  server accepts the data connection.
     * @param command The listing or file transfer command.
     * @param filespec The file spec or filename
     * @param connmode 0 to keep the current data connection settings,
     *     1 for passive mode (PASV), 2 for active mode (PORT).
     * @return The data socket, which is used 
     *     to transfer the data, if successful. If failed, it returns
     *     null.
     * @exception FTPException.
     */

    protected Socket SetupDataConnection(String command, String filespec, int connmode) throws FTPException
    {
	StringBuffer resp;
	int retcode = 0;
	Socket datasock = null;
	ServerSocket receiver = null;
	String empty = null;

	if (connmode != 0)
	{
	    m_DataIPAddr = new StringBuffer(); 
	    m_DataPort = new StringBuffer();
	}

	// In active mode, or when keeping a non passive setting, the local
	// listening socket is created.

	if (((connmode == 2) || 		
	    ((connmode == 0) && !(m_UsePasv)))) 	
	{
	    try
	    {
		if (connmode == 2)
		{
		    receiver = new ServerSocket(0, 1); // listens on any free port
		    m_DataIPAddr.append(m_Socket.getLocalAddress().getHostAddress());
		    m_DataPort.append(receiver.getLocalPort());
		}
		else receiver = new ServerSocket(Integer.parseInt(m_DataPort.toString()), 1);
	    }
	    catch (Exception e)
	    {
		throw new FTPException(e.getMessage());
	    }
	}

	if (connmode != 0)
	{
	    if (connmode == 1)
	    {
		SendCommand("PASV", empty);

		retcode = RecvResponse(resp = new StringBuffer());
		DisplayData(resp.toString() + "\n");

		if ((200 > retcode) || (retcode >= 300)) throw new FTPException("Unable to set passive mode (PASV).");
		else m_UsePasv = true;

		if (m_SSLFlag == true)
		{
		    if (m_EncDataFlag == true)
		    {
			SendCommand("PROT", "P");
		    }
		    else 
			SendCommand("PROT", "C");
	
		    RecvResponse(resp = new StringBuffer());
		    DisplayData(resp.toString() + "\n");
		}
	    }
	    else if (connmode == 2) 
	    {
		if (m_SSLFlag == true) throw new FTPException("Only passive mode (PASV) can be used with SSL.");

		SendCommand("PORT", BuildPortString(m_DataIPAddr.toString(), m_DataPort.toString()));

		retcode = RecvResponse(resp = new StringBuffer());
		DisplayData(resp.toString() + "\n");

		if ((200 > retcode) || (retcode >= 300)) throw new FTPException("Unable to set active mode (PORT).");
		else m_UsePasv = false;
	    }
	    else throw new FTPException("Unable to initialize data connection (invalid mode).");
	}

	if (m_UsePasv)
	{
	    datasock = new Socket();
	    DoConnect(datasock, m_DataIPAddr.toString(), Integer.parseInt(m_DataPort.toString()), m_Timeout);
	 
	    if (m_SSLFlag == true)
	    {
		if (m_EncDataFlag == true)
		{
		    // checked against the server's name, as the control connection is
		    datasock = InitSSLConection(datasock, 
						m_CtrlAddr,
						Integer.parseInt(m_DataPort.toString()));
		}
	    }
	}

	// Let the FTP server process the request.
	// Make sure that the server is accepting the data connection.

	SendCommand(command, filespec);

	retcode = RecvResponse(resp = new StringBuffer());
	DisplayData(resp.toString() + "\n");

	if ((100 > retcode) || (retcode >= 200))
	{
	    // Refused: the data connection made for it is let go
	    try { if (datasock != null) datasock.close(); if (receiver != null) receiver.close(); } catch (Exception e) {}
	    return null;
	}

	// In active mode, wait for the server to connect.

	if (!m_UsePasv) 
	{
		try
	    {
	    	receiver.setSoTimeout(10000);
		datasock = receiver.accept();
	    }
		catch (Exception e)
		{
			throw new FTPException(e.getMessage());
		}
		finally
		{
			try { receiver.close(); } catch (Exception e) {}
		}
	}

	return datasock;
    }

    protected void SendCommandUrgent(String command, String args) throws FTPException
    {
		String cmd;
		int count;

		cmd = CheckEOL(new StringBuffer(BuildCommandLine(command, args)));
		try
		{

	    	for (count = 0; count < cmd.length(); ++count) m_Socket.sendUrgentData(cmd.charAt(count));

		}
		catch (Exception e)
		{
			throw new FTPException(e.getMessage());
		}
    }

    /**
     * Checks if the buffer contains an EOL. If not, it appends
     *  one to the command line.
     * @param cmd The command.
     * @return The command line up to and including the first EOL.
     */

    protected String CheckEOL(StringBuffer cmd)
    {
		int eolpos;

		if ((eolpos = cmd.indexOf("\n")) == -1) cmd.append("\r\n");
		else if (cmd.charAt(eolpos-1) != '\r') cmd.insert(eolpos, "\r");
		if ((eolpos = cmd.indexOf("\r\n")) != -1) return cmd.substring(0, eolpos+2);
		else return cmd.toString();
    }

    /**
     * Parses the PASV return message in order to extract the IP
     * address and the port number.
     * @param mesg The return message.
     * @param ipaddr The actual destination IP address.
     * @param port The actual destination port.
     * @return Returns true if found an IP Address and a port. Else false.
     */ 

    protected boolean ParsePASV(String mesg, StringBuffer ipaddr, StringBuffer port)
    {
	StringTokenizer nums;
	String n1, n2, n3, n4;
	Integer p1, p2;
	int numpos;
	int numend;

	try
	{
	    if ((numpos = mesg.indexOf(",")) == -1) return false;
	    if ((numpos = mesg.lastIndexOf(" ", numpos)) == -1) return false;
	    while (!IsNum(mesg.charAt(numpos))) ++numpos;

	    if ((numend = mesg.indexOf(" ", numpos)) == -1) nums = new StringTokenizer(mesg.substring(numpos), ",");
	    else nums = new StringTokenizer(mesg.substring(numpos, numend), ",");

	    n1 = nums.nextToken();
	    n2 = nums.nextToken();
	    n3 = nums.nextToken();
	    n4 = nums.nextToken();
	    p1 = new Integer(String2Int(nums.nextToken()));
	    p2 = new Integer(String2Int(nums.nextToken()));

	    ipaddr.append(n1 + "." + n2 + "." + n3 + "." + n4);
	    port.append(p1.intValue()*256 + p2.intValue());
	}
	catch (Exception e)
	{
	    return false;
	}

	return true;
    }

    /**
     * Transforms the IP address and the port number into the 
     *  format required by the PORT command.
     * @param ipaddr The IP address. 
     * @param port The port.
     * @return The string to be used in the PORT command. Empty
     *  string if error.
     */ 

    protected String BuildPortString(String ipaddr, String port)
    {
	StringBuffer portstr;
	int point;

	try
	{
	    portstr = new StringBuffer(ipaddr);
	    while ((point = portstr.indexOf(".")) != -1)
	    {
	    	portstr = portstr.replace(point, point+1, ",");
	    }

	    portstr.append(",");
	    portstr.append(Integer.parseInt(port)/256);
	    portstr.append(",");
	    portstr.append(Integer.parseInt(port)%256);
	}
	catch (Exception e)
	{
	    return "";
	}

	return portstr.toString();
    }

    /**
     * Converts a decimal string with an optional leading minus sign to
     * an integer. Conversion stops as soon as a non numerical character is found.
     * @param instr The string.
     * @return The value, 0 if no digits were found.
     */ 

    protected int String2Int(String instr)
    {
	StringBuffer digits = new StringBuffer();
	int strpos;

	boolean negnum = false;

	for (strpos = 0; strpos < instr.length(); ++strpos)
	{
	    if ((strpos == 0) && (instr.charAt(0) == '-')) negnum = true;
	    else if (IsNum(instr.charAt(strpos))) digits.append(instr.charAt(strpos));
	    else break;
	}

	if (digits.length() == 0) return 0;

	if (negnum) return -1*(Integer.parseInt(digits.toString()));
	else return Integer.parseInt(digits.toString());
    }

    /**
     * Returns true if the character argument is
     * a numeric character else false.
     * @param in The input character.
     * @return True of the input character is a number; otherwise
     * false.
     */ 

    protected boolean IsNum(char in)
    {
	StringBuffer numstr = new StringBuffer();
	numstr.append(in);

	try
	{
	    Integer.parseInt(numstr.toString());
	}
	catch (NumberFormatException e)
	{
	    return false;
	}
	return true;
    }

    /**
     * Saves the IP address and the port number to send at 
     *  the next actie mode data transfer.
     * @param portstr The string contianing the format
     *  produced by the PORT command.
     */ 

    protected void SavePortInfo(String portstr)
    {
	if (portstr == null) return;

	StringTokenizer nums = new StringTokenizer(portstr, ",");

	String n1, n2, n3, n4;
	Integer p1, p2;

	try
	{
	    n1 = nums.nextToken();
	    n2 = nums.nextToken();
	    n3 = nums.nextToken();
	    n4 = nums.nextToken();
	    p1 = new Integer(String2Int(nums.nextToken()));
	    p2 = new Integer(String2Int(nums.nextToken()));

	    m_DataIPAddr = new StringBuffer();
	    m_DataIPAddr.append(n1 + "." + n2 + "." + n3 + "." + n4);
	    m_DataPort = new StringBuffer();
	    m_DataPort.append(p1.intValue()*256 + p2.intValue());
	    m_UsePasv = false;
	}
	catch (Exception e)
	{
	}
    }

    /**
     * If the return message is from a PASV command, it
     *  extracts the IP address and the port number.
     * @param mesg The return message.
     */ 

    protected void UpdatePasv(String mesg)
    {
	StringBuffer hostip;
	StringBuffer hostport;

	if (mesg.indexOf(",") != -1)
	{
	    if (ParsePASV(mesg, hostip = new StringBuffer(), hostport = new StringBuffer()))
	    {
		m_DataIPAddr = new StringBuffer(hostip.toString());
		m_DataPort = new StringBuffer(hostport.toString());
		m_UsePasv = true;
	    }
	}
    }

    protected int IndexOfIgnorCase(String src, String searchstr)
    {
		return src.toLowerCase().indexOf(searchstr.toLowerCase());
    }

    protected int GetBufferSize(int filesize)
    {
	int tbuffsize;

	if (filesize == 0) return BuffSize;
	else if ((tbuffsize = filesize/100) < 512) return 512;
	else return tbuffsize;
    }

    //----------------------------------------------------------------------------------------------------------------------------
    // utilidades SSL

    public class MyX509TrustManager implements X509TrustManager 
    {
        
	/**
         * Check the client side
         *
         * @param chain X509Certificate
         * @param authType String
         */ 
        public void checkClientTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
            defaultTrustManager().checkClientTrusted(chain, authType);
        }

	/**
         * Check the server side
         *
         * @param chain X509Certificate
         * @param authType String
         */
	public void checkServerTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
            defaultTrustManager().checkServerTrusted(chain, authType);
        }
	
	public X509Certificate[] getAcceptedIssuers() {
	    try {
		return defaultTrustManager().getAcceptedIssuers();
	    } catch (CertificateException e) {
		return new X509Certificate[0];
	    }
	}

	private X509TrustManager defaultTrustManager() throws CertificateException {
	    try {
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init((KeyStore) null);
		TrustManager[] tms = tmf.getTrustManagers();
		for (int i = 0; i < tms.length; ++i)
		    if (tms[i] instanceof X509TrustManager) return (X509TrustManager) tms[i];
	    } catch (GeneralSecurityException e) {
		throw new CertificateException(e.getMessage());
	    }
	    throw new CertificateException("No default X509TrustManager available.");
	}
    }

    public class MyHostnameVerifier implements HostnameVerifier
    {

	public boolean verify(String hostname, SSLSession session)
	{
	    return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
	}
    }

    //----------------------------------------------------------------------------------------------------------------------------
    // Variables

    private Socket m_Socket; // The peer, main connection.
    private boolean m_Connected; // True of connected, false otherwise.
    private BufferedWriter m_Send; // The send data filter.
    private BufferedReader m_Recv; // The receive data filter.
    private boolean m_UsePasv; // True to use passive connection mode (most of the time), else false.
    private StringBuffer m_DataIPAddr; // The connection address.
    private StringBuffer m_DataPort; // The connection port.
    private String m_NOOPResp; // The responce expected when testing if the server is ready.
    private volatile boolean m_AborCalledFlag;
    private volatile boolean m_AborFlag;
    private String m_DataError; // The local file error of the last transfer, null if none.
    private int m_Timeout = 10000;
    private boolean m_SSLFlag = false;
    private boolean m_EncDataFlag = false;
    private String m_CtrlAddr;
    private int m_CtrlPort;

    //----------------------------------------------------------------------------------------------------------------------------
    // Constants

    protected static final int BuffSize = 2048; // The internal buffer size (for data recieve and send).

} // end of class FTPConnection
