/*
 * The one connection to the administered server that every pane shares through GlobalInfo. It adds
 * to FTPConnection what the panes need: SendCommand takes a whole command line, runs it (plain
 * command, listing or file transfer) and hands the reply to the display callback a pane installed,
 * or to the output pane when none is. Listings reach the callback in whole lines. Transfers show a
 * TransferDialog and end with the EndDataStatus callback. Login opens the connection described by a
 * saved server entry. Every exchange holds this object's lock, so the refresh threads and the Swing
 * thread take turns.
 */
package GUI;

import FTPClient.FTPConnection;
import FTPClient.FTPException;

import java.awt.EventQueue;
import java.net.Socket;

public class DftpdConnection extends FTPConnection
{
		//{{{ Callback interfaces
		/**
		 * Receives the replies and listing data; returns the length taken, 0 when it rejects the text.
		 */
		public interface CallbackDisplayData
		{
				int DisplayData(String text);
		}

		/**
		 * Told once when a transfer ends, done, failed or cancelled, with the reply code and whether the
		 * user cancelled it.
		 */
		public interface CallbackEndDataStatus
		{
				void EndDataStatus(int status_code, boolean abort_flag);
		}
		//}}}

		//{{{ Variable Declarations
		private GlobalInfo							m_GlobalInfo;
		private CallbackDisplayData			m_CallbackDisplayData;
		private CallbackEndDataStatus		m_CallbackEndDataStatus;
		/**
		 * 1 echoes each command line to the output pane before it is sent, 0 sends quietly.
		 */
		private int											m_ResponseMode = 1;
		private volatile TransferDialog	m_TransferDialog;
		private volatile boolean				m_AbortFlag;
		/**
		 * While a listing is read, the tail of the last piece that did not end a line waits here.
		 */
		private boolean									m_Listing;
		private StringBuffer						m_ListingRest = new StringBuffer();
		/**
		 * Code of the last reply read, for a transfer the server refused before it began.
		 */
		private int											m_LastCode;
		//}}}

		//{{{ Constructor
		public DftpdConnection(GlobalInfo theInfo)
		{
				super();
				m_GlobalInfo = theInfo;
		}
		//}}}

		//{{{ Public methods
		public void SetCallbackDisplayData(CallbackDisplayData callback, boolean flag)
		{
				m_CallbackDisplayData = callback;
		}

		public void SetCallbackEndDataStatus(CallbackEndDataStatus callback, boolean flag)
		{
				m_CallbackEndDataStatus = callback;
		}

		public void SetResponseMode(int mode)
		{
				m_ResponseMode = mode;
		}

		// Write straight to the output pane: style 0 regular, 1 italic, 2 bold
		public int DisplayResponse(String text, int style)
		{
				String styles[] = {"regular", "italic", "bold"};

				return m_GlobalInfo.GetOutputPane().WriteOutput(text, styles[(style >= 0 && style < styles.length) ? style : 0]);
		}

		/**
		 * Sends one command line and waits for its reply. LIST/NLST read the listing, RETR/STOR/STOU/APPE
		 * transfer the file to or from localdir; connmode is 0 keep, 1 PASV, 2 PORT. Failures go to the
		 * output pane when showerrors is true.
		 */
		public void SendCommand(String line, String localdir, int connmode, boolean showerrors)
		{
				String		command;
				boolean		transfer;
				int				code = -1;

				if(line == null || (command = GetCommand(line.trim())) == null)
						return;

				transfer = IsRetrCommand(command) || IsStoreCommand(command);

				synchronized(this) {
						String args = GetArgs(line.trim());
						StringBuffer resp = new StringBuffer();

						if(m_ResponseMode == 1)
								DisplayResponse(line + "\n", 0);

						m_AbortFlag = false;
						try {
								if(!IsConnected())
										throw new FTPException("Not Connected");

								if(IsListCommand(command))
										code = DoDirListing(command, args, connmode, resp);
								else if(transfer)
										code = DoFileTransfer(command, args, connmode, localdir, resp);
								else {
										super.SendCommand(command, args);
										code = RecvResponse(resp);
								}

								// No reply at all: the server closed the connection
								if(resp.length() > 0)
										DisplayData(resp.toString() + "\n");
								else if(code != -1)
										throw new FTPException("The server closed the connection");
								if(code == 421)
										LostConnection();
								// A transfer the server refused before it began ends with that reply's code
								if(code == -1)
										code = m_LastCode;
						}
						catch(FTPException e) {
								if(showerrors)
										DisplayResponse("Error: " + e.getMessage() + "\n", 2);
								if(IsLostMessage(e.getMessage()))
										LostConnection();
						}
						finally {
								CloseTransferDialog();
						}
				}

				// Outside the lock: the callback may send the next file of a chain
				if(transfer && m_CallbackEndDataStatus != null)
						m_CallbackEndDataStatus.EndDataStatus(code, m_AbortFlag);
		}

		// Runs SendCommand on a thread of its own and returns at once
		public void SendCommandThread(final String line, final String localdir, final int connmode, final boolean showerrors)
		{
				new Thread(new Runnable() {
						public void run()
						{
								SendCommand(line, localdir, connmode, showerrors);
						}
				}).start();
		}

		/**
		 * Cancel of the TransferDialog: the transfer loop stops at its next piece and closes the data
		 * connection, and the server's reply to the transfer ends it. No ABOR is read here, because the
		 * transfer's thread owns the control connection until that reply.
		 */
		public void AbortTransfer()
		{
				m_AbortFlag = true;
		}

		public synchronized void SynchronizeCommands()
		{
				try {
						super.SynchronizeCommands();
				}
				catch(FTPException e) {
						DisplayResponse("Error: " + e.getMessage() + "\n", 2);
				}
		}

		// Send QUIT, show the reply and close; nothing is thrown
		public synchronized void Quit()
		{
				if(!IsConnected())
						return;

				try {
						StringBuffer resp = new StringBuffer();

						DisplayResponse("QUIT\n", 0);
						super.SendCommand("QUIT", null);
						RecvResponse(resp);
						DisplayResponse(resp.toString() + "\n", 0);
				}
				catch(FTPException e) {
						DisplayResponse("Error: " + e.getMessage() + "\n", 2);
				}
				LostConnection();
		}

		/**
		 * Connects and logs in to a saved server: SSL mode "0" clear, "1" implicit SSL, "2" AUTH TLS.
		 * Returns false, disconnected and with the reason in the output pane, when anything is refused.
		 */
		public synchronized boolean Login(DftpdiConfigFile.ServerInfo info)
		{
				StringBuffer resp;

				if(IsConnected())
						LostConnection();

				try {
						DisplayResponse("Connecting to " + info.m_Addr + ":" + info.m_Port + "\n", 1);
						Connect(info.m_Addr, Integer.parseInt(info.m_Port.trim()),
						 m_GlobalInfo.GetConfigFile().GetValueInt("FTP_TIMEOUT") * 1000, info.m_SSLMode.equals("1"));
						RecvResponse(resp = new StringBuffer());
						DisplayResponse(resp.toString() + "\n", 0);
						if(resp.length() == 0 || resp.charAt(0) != '2')
								throw new FTPException("Connection refused by the server");

						if(info.m_SSLMode.equals("2")) {
								if(LoginStep("AUTH TLS", "AUTH", "TLS") != 234)
										throw new FTPException("AUTH TLS refused");
								NegotiateSSL();
						}

						if(LoginStep("USER " + info.m_User, "USER", info.m_User) != 331 ||
						 LoginStep("PASS ****", "PASS", info.m_Pass) != 230)
								throw new FTPException("Login refused");

						SetEncData(info.m_EncData.equals("1"));

						// Remember the NOOP reply so SynchronizeCommands knows what to wait for
						super.SendCommand("NOOP", null);
						RecvResponse(resp = new StringBuffer());
						SetNOOPResponse(resp.toString());
						return true;
				}
				catch(Exception e) {
						DisplayResponse("Error: " + e.getMessage() + "\n", 2);
						LostConnection();
						return false;
				}
		}
		//}}}

		//{{{ Overrides of the FTPConnection hooks
		public int RecvResponse(StringBuffer repl) throws FTPException
		{
				return m_LastCode = super.RecvResponse(repl);
		}

		protected int DisplayData(String str)
		{
				int eol;

				if(!m_Listing)
						return Deliver(str);

				// Hand on only whole lines; the rest waits for the next piece
				m_ListingRest.append(str);
				if((eol = m_ListingRest.lastIndexOf("\n")) < 0)
						return str.length();
				String lines = m_ListingRest.substring(0, eol + 1);
				m_ListingRest.delete(0, eol + 1);
				Deliver(lines);
				return str.length();
		}

		protected int RecvData(Socket datasock, String dir, String filename, boolean listing)
		{
				m_Listing = listing;
				try {
						return super.RecvData(datasock, dir, filename, listing);
				}
				finally {
						m_Listing = false;
						if(m_ListingRest.length() > 0) {
								Deliver(m_ListingRest.toString());
								m_ListingRest.setLength(0);
						}
				}
		}

		protected void BeginDataStatus(final String filename, final boolean get)
		{
				OnSwing(new Runnable() {
						public void run()
						{
								m_TransferDialog = new TransferDialog((get ? "Downloading " : "Uploading ") + filename, m_GlobalInfo);
						}
				});
		}

		protected void UpdateDataStatus(int datasize)
		{
				// Thrown inside the transfer loop, which then closes the data connection
				if(m_AbortFlag)
						throw new IllegalStateException("Transfer canceled");

				// Straight from the transfer thread: a trip to the Swing thread for every piece
				// would slow the transfer to the Swing thread's pace
				if(m_TransferDialog != null)
						m_TransferDialog.UpdateDialog(datasize);
		}

		protected void EndDataStatus(int filesize)
		{
				CloseTransferDialog();
		}
		//}}}

		//{{{ Helper methods
		private int Deliver(String str)
		{
				if(str == null || str.length() == 0)
						return 0;
				if(m_CallbackDisplayData != null)
						return m_CallbackDisplayData.DisplayData(str);
				return DisplayResponse(str, 0);
		}

		// One login exchange: echo (password hidden), send, show the reply
		private int LoginStep(String echo, String command, String args) throws FTPException
		{
				StringBuffer resp = new StringBuffer();
				int code;

				DisplayResponse(echo + "\n", 0);
				super.SendCommand(command, args);
				code = RecvResponse(resp);
				DisplayResponse(resp.toString() + "\n", 0);
				return code;
		}

		// The control connection is gone when writing to it or reading from it failed this way
		private boolean IsLostMessage(String msg)
		{
				return msg != null && (msg.indexOf("Broken pipe") != -1 || msg.indexOf("reset") != -1 ||
				 msg.indexOf("closed") != -1);
		}

		private void LostConnection()
		{
				try {
						Disconnect();
				}
				catch(FTPException e) {}
		}

		private void CloseTransferDialog()
		{
				OnSwing(new Runnable() {
						public void run()
						{
								if(m_TransferDialog != null)
										m_TransferDialog.CloseDialog();
								m_TransferDialog = null;
						}
				});
		}

		// Not waited for: the Swing thread may itself be waiting for this connection's lock
		private void OnSwing(Runnable job)
		{
				if(EventQueue.isDispatchThread())
						job.run();
				else
						EventQueue.invokeLater(job);
		}
		//}}}
}
