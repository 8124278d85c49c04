/*
 * Shows a server status page in a read-only HTML view and offers server admin commands from a
 * right-click menu. GetServerInfo sends SITE UPTIME, SHUTDOWN, AUTHMODE, FSINFO and CERTINFO, and
 * each reply is captured into a fresh StringBuffer by a ResponseCallback. The reply text is parsed
 * into the shared string fields and a CertInfo, and LoadServerInfo then renders those fields as
 * HTML tables. DoMouseInput builds the popup menu and records where the user clicked, so the
 * action classes can place their InputDialog there before sending SITE commands. The shutdown and
 * auth actions re-query one value and redraw the page from the cached fields.
 */
package GUI.Server;

import GUI.DftpdConnection;
import GUI.GlobalInfo;
import GUI.InputDialog;
import GUI.OutputPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.StringReader;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Extends OutputPane, which is built from the same GlobalInfo; this class also keeps its own
 * reference to reach the connection and the main frame.
 */
public class ServerPane extends OutputPane {
	//Attributes
	private GlobalInfo m_GlobalInfo;
	public static String DISPLAY_NAME = "Server";
	//Other
	private JEditorPane m_EditorPane;
	/**
	 * Wraps the editor pane, and its screen location is the base point for the stored mouse
	 * position.
	 */
	private JScrollPane m_EditorScroller;
	/**
	 * Empty-border width used on every dialog panel built by the action classes, and also as the
	 * gap below stacked input rows.
	 */
	private int m_BorderSize = 10;
	/**
	 * Preferred height of every dialog text field.
	 */
	private int m_FieldHeight = 25;
	/**
	 * Preferred width of every dialog text field.
	 */
	private int m_FieldWidth = 200;
	/**
	 * Each field holds a parsed reply value, an empty string, or an italic HTML marker such as Not
	 * Connected or ERROR. After the constructor none of them is null, which LoadServerInfo depends
	 * on because it calls compareTo on two of them.
	 */
	private String m_ServerUptime, m_ServerStartTime, m_Shutdown, m_AuthMode,
		    m_TimeLastFSSynch, m_TimeLastFSCheck;
	/**
	 * Replaced with a fresh CertInfo on every full query, so certificate values never carry over
	 * from an earlier refresh.
	 */
	private CertInfo m_CertInfo;
	/**
	 * Set only after a full load succeeds on a live connection. It stops InitServer from querying
	 * again, but DoRefresh ignores it.
	 */
	private boolean m_InitFlag = false;
	/**
	 * Screen coordinates of the last middle or right click. The dialog actions read them to place
	 * their InputDialog, so they hold 0,0 until the first such click.
	 */
	private int m_MouseX = 0, m_MouseY = 0;

	/** Creates new ServerPane */
	public ServerPane ( GlobalInfo aGlobalInfo )
	{
		// The superclass must be built before InitPane, which adds components to this panel.
		super(aGlobalInfo);
		m_GlobalInfo = aGlobalInfo;
		// Runs a first server query at construction time, so a pane built while disconnected
		// starts with the Not Connected page.
		InitPane();
	}



	private void InitPane ()
	{
		this.setLayout(new BorderLayout());
		this.setBackground(Color.white);
		// Content type text/html makes the pane render the markup that LoadServerInfo builds
		// instead of showing it as plain text.
		m_EditorPane = new JEditorPane("text/html", "");
		m_EditorPane.setEditable(false);
		// The listener gets this pane so it can build menu actions bound to it and write the click
		// position.
		m_EditorPane.addMouseListener(new DoMouseInput(this));
		m_EditorScroller = new JScrollPane(m_EditorPane);
		// Loading before the scroller is added makes sure every status field is set before the
		// first paint. The result is ignored here, so m_InitFlag stays false even when this first
		// load succeeds.
		LoadServerInfo(true);
		this.add(m_EditorScroller, BorderLayout.CENTER);
	}



	/**
	 * Loads server info at most once. A failed attempt, such as while disconnected, leaves the
	 * flag clear so a later call tries again.
	 */
	public void InitServer ()
	{
		if (m_InitFlag) {
			return;
		}
		// LoadServerInfo returns true only when it actually queried a connected server, so the
		// flag is not set by a page showing Not Connected.
		if (LoadServerInfo(true)) {
			m_InitFlag = true;
		}
	}



	/**
	 * Rebuilds the whole status page from the cached fields and returns true only if a fresh query
	 * was requested and GetServerInfo reported a connection. Passing false skips the network and
	 * just redraws, which the shutdown and auth actions use after refreshing one field.
	 */
	public boolean LoadServerInfo ( boolean aGetInfoFromHostFlag )
	{
		boolean myReturn = false;
		// Short-circuit order matters: with the flag false GetServerInfo is never called, and the
		// cached values, which must already be non-null, are reused.
		if (( aGetInfoFromHostFlag ) &&
		    (GetServerInfo())) {
			myReturn = true;
		}
		// Builds four bordered tables (uptime, server mode, filesystem, certificate). Each holds
		// two-column rows: a grey 130-wide label cell and a 400-wide value cell.
		StringBuffer myHtmlText = new StringBuffer();
		myHtmlText.append("<HTML>");
		myHtmlText.append("<BODY bgcolor=white>");
		myHtmlText.append("<FONT size=6 color=navy>Server Information</FONT>");
		myHtmlText.append("<BR>");
		myHtmlText.append("<TABLE border=1 cellpadding=0 cellspacing=0>");
		myHtmlText.append("<TR>");
		myHtmlText.append("<TD bgcolor=#eeeeee>");
		myHtmlText.append("<FONT size=5>&nbsp;Uptime Information&nbsp;</FONT>");
		myHtmlText.append("</TD>");
		myHtmlText.append("</TR>");
		myHtmlText.append("<TR>");
		myHtmlText.append("<TD>");
		myHtmlText.append("<TABLE border=0 cellpadding=0 cellspacing=0>");
		myHtmlText.append("<TR>");
		myHtmlText.append("<TD bgcolor=#eeeeee width=130>");
		myHtmlText.append("<FONT size=4>&nbsp;<B>Server Started:</B>&nbsp;</FONT>");
		myHtmlText.append("</TD>");
		myHtmlText.append("<TD width=400>");
		// Values are concatenated into the markup as they are, which is how the Not Connected and
		// ERROR markers render in italics.
		myHtmlText.append("<FONT size=4>&nbsp;" + m_ServerStartTime + "&nbsp;</FONT>");
		myHtmlText.append("</TD>");
		myHtmlText.append("</TR>");
		myHtmlText.append("<TR>");
		myHtmlText.append("<TD bgcolor=#eeeeee width=130>");
		myHtmlText.append("<FONT size=4>&nbsp;<B>Server Uptime:</B>&nbsp;</FONT>");
		myHtmlText.append("</TD>");
		myHtmlText.append("<TD width=400>");
		myHtmlText.append("<FONT size=4>&nbsp;" + m_ServerUptime + "&nbsp;</FONT>");
		myHtmlText.append("</TD>");
		myHtmlText.append("</TR>");
		myHtmlText.append("</TABLE>");
		myHtmlText.append("</TD>");
		myHtmlText.append("</TR>");
		myHtmlText.append("</TABLE>");
		myHtmlText.append("<BR>");
		myHtmlText.append("<TABLE border=1 cellpadding=0 cellspacing=0>");
		myHtmlText.append("<TR>");
		myHtmlText.append("<TD bgcolor=#eeeeee>");
		myHtmlText.append("<FONT size=5>&nbsp;Server Mode&nbsp;</FONT>");
		myHtmlText.append("</TD>");
		myHtmlText.append("</TR>");
		myHtmlText.append("<TR>");
		myHtmlText.append("<TD>");
		myHtmlText.append("<TABLE border=0 cellpadding=0 cellspacing=0>");
		myHtmlText.append("<TR>");
		myHtmlText.append("<TD bgcolor=#eeeeee width=130>");
		myHtmlText.append("<FONT size=4>&nbsp;<B>Shutdown:</B>&nbsp;</FONT>");
		myHtmlText.append("</TD>");
		myHtmlText.append("<TD width=400>");
		// Maps the shutdown code to a caption. For example, "0" becomes "0 (open)" and "1" becomes
		// "1 (siteops only)"; any other text, including empty or a marker, is shown bare.
		if (m_Shutdown.compareTo("0") == 0) {
			myHtmlText.append("<FONT size=4>&nbsp;" + m_Shutdown + " (open)&nbsp;</FONT>");
		} else if (m_Shutdown.compareTo("1") == 0) {
			myHtmlText.append("<FONT size=4>&nbsp;" + m_Shutdown + " (siteops only)&nbsp;</FONT>");
		} else {
			myHtmlText.append("<FONT size=4>&nbsp;" + m_Shutdown + "&nbsp;</FONT>");
		}
		myHtmlText.append("</TD>");
		myHtmlText.append("</TR>");
		myHtmlText.append("<TR>");
		myHtmlText.append("<TD bgcolor=#eeeeee width=130>");
		myHtmlText.append("<FONT size=4>&nbsp;<B>Authentication:</B>&nbsp;</FONT>");
		myHtmlText.append("</TD>");
		myHtmlText.append("<TD width=400>");
		// Same mapping for authentication: "0" shows as clear and SSL, "1" as SSL only, and
		// anything else is shown bare.
		if (m_AuthMode.compareTo("0") == 0) {
			myHtmlText.append("<FONT size=4>&nbsp;" + m_AuthMode + " (clear and SSL)&nbsp;</FONT>");
		} else if (m_AuthMode.compareTo("1") == 0) {
			myHtmlText.append("<FONT size=4>&nbsp;" + m_AuthMode + " (SSL only)&nbsp;</FONT>");
		} else {
			myHtmlText.append("<FONT size=4>&nbsp;" + m_AuthMode + "&nbsp;</FONT>");
		}
		myHtmlText.append("</TD>");
		myHtmlText.append("</TR>");
		myHtmlText.append("</TABLE>");
		myHtmlText.append("</TD>");
		myHtmlText.append("</TR>");
		myHtmlText.append("</TABLE>");
		myHtmlText.append("<BR>");
		myHtmlText.append("<TABLE border=1 cellpadding=0 cellspacing=0>");
		myHtmlText.append("<TR>");
		myHtmlText.append("<TD bgcolor=#eeeeee>");
		myHtmlText.append("<FONT size=5>&nbsp;Filesystem Information&nbsp;</FONT>");
		myHtmlText.append("</TD>");
		myHtmlText.append("</TR>");
		myHtmlText.append("<TR>");
		myHtmlText.append("<TD>");
		myHtmlText.append("<TABLE border=0 cellpadding=0 cellspacing=0>");
		myHtmlText.append("<TR>");
		myHtmlText.append("<TD bgcolor=#eeeeee width=130>");
		myHtmlText.append("<FONT size=4>&nbsp;<B>Last FS Synch:</B>&nbsp;</FONT>");
		myHtmlText.append("</TD>");
		myHtmlText.append("<TD width=400>");
		myHtmlText.append("<FONT size=4>&nbsp;" + m_TimeLastFSSynch + "&nbsp;</FONT>");
		myHtmlText.append("</TD>");
		myHtmlText.append("</TR>");
		myHtmlText.append("<TR>");
		myHtmlText.append("<TD bgcolor=#eeeeee width=130>");
		myHtmlText.append("<FONT size=4>&nbsp;<B>Last FS Check:</B>&nbsp;</FONT>");
		myHtmlText.append("</TD>");
		myHtmlText.append("<TD width=400>");
		myHtmlText.append("<FONT size=4>&nbsp;" + m_TimeLastFSCheck + "&nbsp;</FONT>");
		myHtmlText.append("</TD>");
		myHtmlText.append("</TR>");
		myHtmlText.append("</TABLE>");
		myHtmlText.append("</TD>");
		myHtmlText.append("</TR>");
		myHtmlText.append("</TABLE>");
		myHtmlText.append("<BR>");
		myHtmlText.append("<TABLE border=1 cellpadding=0 cellspacing=0>");
		myHtmlText.append("<TR>");
		myHtmlText.append("<TD bgcolor=#eeeeee>");
		myHtmlText.append("<FONT size=5>&nbsp;SSL Certificate Information&nbsp;</FONT>");
		myHtmlText.append("</TD>");
		myHtmlText.append("</TR>");
		myHtmlText.append("<TR>");
		myHtmlText.append("<TD>");
		myHtmlText.append("<TABLE border=0 cellpadding=0 cellspacing=0>");
		myHtmlText.append("<TR>");
		myHtmlText.append("<TD bgcolor=#eeeeee width=130>");
		myHtmlText.append("<FONT size=4>&nbsp;<B>Country:</B>&nbsp;</FONT>");
		myHtmlText.append("</TD>");
		myHtmlText.append("<TD width=400>");
		// Certificate values come from m_CertInfo, whose fields start empty, so unparsed entries
		// render as blank cells.
		myHtmlText.append("<FONT size=4>&nbsp;" + m_CertInfo.m_Country + "&nbsp;</FONT>");
		myHtmlText.append("</TD>");
		myHtmlText.append("</TR>");
		myHtmlText.append("<TR>");
		myHtmlText.append("<TD bgcolor=#eeeeee width=130>");
		myHtmlText.append("<FONT size=4>&nbsp;<B>State:</B>&nbsp;</FONT>");
		myHtmlText.append("</TD>");
		myHtmlText.append("<TD width=400>");
		myHtmlText.append("<FONT size=4>&nbsp;" + m_CertInfo.m_State + "&nbsp;</FONT>");
		myHtmlText.append("</TD>");
		myHtmlText.append("</TR>");
		myHtmlText.append("<TR>");
		myHtmlText.append("<TD bgcolor=#eeeeee width=130>");
		myHtmlText.append("<FONT size=4>&nbsp;<B>Locality:</B>&nbsp;</FONT>");
		myHtmlText.append("</TD>");
		myHtmlText.append("<TD width=400>");
		myHtmlText.append("<FONT size=4>&nbsp;" + m_CertInfo.m_Locality + "&nbsp;</FONT>");
		myHtmlText.append("</TD>");
		myHtmlText.append("</TR>");
		myHtmlText.append("<TR>");
		myHtmlText.append("<TD bgcolor=#eeeeee width=130>");
		myHtmlText.append("<FONT size=4>&nbsp;<B>Organization:</B>&nbsp;</FONT>");
		myHtmlText.append("</TD>");
		myHtmlText.append("<TD width=400>");
		myHtmlText.append("<FONT size=4>&nbsp;" + m_CertInfo.m_Organization + "&nbsp;</FONT>");
		myHtmlText.append("</TD>");
		myHtmlText.append("</TR>");
		myHtmlText.append("<TR>");
		myHtmlText.append("<TD bgcolor=#eeeeee width=130>");
		myHtmlText.append("<FONT size=4>&nbsp;<B>Org Unit:</B>&nbsp;</FONT>");
		myHtmlText.append("</TD>");
		myHtmlText.append("<TD width=400>");
		myHtmlText.append("<FONT size=4>&nbsp;" + m_CertInfo.m_OrgUnit + "&nbsp;</FONT>");
		myHtmlText.append("</TD>");
		myHtmlText.append("</TR>");
		myHtmlText.append("<TR>");
		myHtmlText.append("<TD bgcolor=#eeeeee width=130>");
		myHtmlText.append("<FONT size=4>&nbsp;<B>Common Name:</B>&nbsp;</FONT>");
		myHtmlText.append("</TD>");
		myHtmlText.append("<TD width=400>");
		myHtmlText.append("<FONT size=4>&nbsp;" + m_CertInfo.m_CommonName + "&nbsp;</FONT>");
		myHtmlText.append("</TD>");
		myHtmlText.append("</TR>");
		myHtmlText.append("<TR>");
		myHtmlText.append("<TD bgcolor=#eeeeee width=130>");
		myHtmlText.append("<FONT size=4>&nbsp;<B>Email Addr:</B>&nbsp;</FONT>");
		myHtmlText.append("</TD>");
		myHtmlText.append("<TD width=400>");
		myHtmlText.append("<FONT size=4>&nbsp;" + m_CertInfo.m_EmailAddr + "&nbsp;</FONT>");
		myHtmlText.append("</TD>");
		myHtmlText.append("</TR>");
		myHtmlText.append("</TABLE>");
		myHtmlText.append("</TD>");
		myHtmlText.append("</TR>");
		myHtmlText.append("</TABLE>");
		myHtmlText.append("<BR>");
		myHtmlText.append("</BODY>");
		myHtmlText.append("</HTML>");
		// setText replaces the whole document, so nothing from the previous page is left behind.
		m_EditorPane.setText(myHtmlText.toString());
		// Moving the caret to 0 keeps the view scrolled to the top after the text is replaced.
		m_EditorPane.setCaretPosition(0);
		return myReturn;

	}



	/**
	 * Refreshes every status field and the certificate info from the server. It returns false only
	 * when not connected. A connected call returns true even if some replies were errors or failed
	 * to parse.
	 */
	private boolean GetServerInfo ()
	{
		// While disconnected, every field gets the same italic marker and the certificate gets an
		// empty CertInfo, so the page still renders fully.
		if (!(m_GlobalInfo.GetDftpdConnection().IsConnected())) {
			m_ServerStartTime = new String("<I>Not Connected</I>");
			m_ServerUptime = new String("<I>Not Connected</I>");
			m_Shutdown = new String("<I>Not Connected</I>");
			m_AuthMode = new String("<I>Not Connected</I>");
			m_TimeLastFSSynch = new String("<I>Not Connected</I>");
			m_TimeLastFSCheck = new String("<I>Not Connected</I>");
			m_CertInfo = new CertInfo();
			// The false result keeps InitServer from marking initialisation done.
			return false;
		} else {
			// Fields are cleared first so a value missing from a reply shows blank instead of the
			// value from the previous refresh.
			m_ServerStartTime = new String();
			m_ServerUptime = new String();
			m_Shutdown = new String();
			m_AuthMode = new String();
			m_TimeLastFSSynch = new String();
			m_TimeLastFSCheck = new String();
			m_CertInfo = new CertInfo();
			// Each query installs a ResponseCallback around its own new buffer before sending, and
			// switches the response mode to 0.
			StringBuffer myReadBuf = null;
			// The buffer is read right after SendCommand returns, so this code relies on the reply
			// being delivered to the callback by then.
			m_GlobalInfo.GetDftpdConnection().SetCallbackDisplayData(new ResponseCallback(myReadBuf = new StringBuffer()), false);
			m_GlobalInfo.GetDftpdConnection().SetResponseMode(0);
			//SITE UPTIME
			m_GlobalInfo.GetDftpdConnection().SendCommand("SITE UPTIME", null, 1, true);
			// The callback is removed and mode 1 restored right after each query. Without this,
			// later commands would keep appending to this stale buffer.
			m_GlobalInfo.GetDftpdConnection().SetCallbackDisplayData(null, false);
			m_GlobalInfo.GetDftpdConnection().SetResponseMode(1);
			//Make sure we got something good
			if (myReadBuf.length() == 0 || myReadBuf.charAt(0) != '2') {
				// Reached when the reply is empty or its first character is not '2', the success
				// class of FTP reply codes. Parsing still runs afterward, so a matching line would
				// replace the ERROR marker.
				m_ServerStartTime = new String("<I>ERROR</I>");
				m_ServerUptime = new String("<I>ERROR</I>");
			}
			//Parse it
			try {
				// Splits the captured reply into lines and keeps the text after each known label.
				// A later matching line overwrites an earlier one.
				BufferedReader myBufReader = new BufferedReader(new StringReader(myReadBuf.toString()));
				String myLine;
				int myIndex, myStart;
				while ((myLine = myBufReader.readLine()) != null) {
					if ((myIndex = myLine.indexOf("Server started:")) >= 0) {
						//Found the line with the start time
						myStart = myIndex + 15;
						// 15 is the length of "Server started:". For example, "Server started: X"
						// yields myStart just past the colon, and trim leaves "X".
						m_ServerStartTime = myLine.substring(myStart).trim();
					} else if ((myIndex = myLine.indexOf("Total Uptime:")) >= 0) {
						//Found the line with the uptime
						myStart = myIndex + 13;
						// 13 is the length of "Total Uptime:", so the value is whatever follows
						// that label, trimmed.
						m_ServerUptime = myLine.substring(myStart).trim();
					}
				}
				// Any exception while reading is swallowed, so fields parsed before it keep their
				// values.
				myBufReader.close();
			}
			catch (Exception err) {
			}
			// Both helpers install and remove their own callbacks. They must run between two
			// complete query blocks so no callback is left pointing at the wrong buffer.
			GetShutdown();
			GetAuthMode();
			// A fresh buffer keeps the FSINFO reply apart from the uptime text captured earlier.
			m_GlobalInfo.GetDftpdConnection().SetCallbackDisplayData(new ResponseCallback(myReadBuf = new StringBuffer()), false);
			m_GlobalInfo.GetDftpdConnection().SetResponseMode(0);
			//SITE FSINFO
			m_GlobalInfo.GetDftpdConnection().SendCommand("SITE FSINFO", null, 1, true);
			m_GlobalInfo.GetDftpdConnection().SetCallbackDisplayData(null, false);
			m_GlobalInfo.GetDftpdConnection().SetResponseMode(1);
			//Make sure we got something good
			if (myReadBuf.length() == 0 || myReadBuf.charAt(0) != '2') {
				// Same reply-code rule as the uptime query, applied to the filesystem fields.
				m_TimeLastFSSynch = new String("<I>ERROR</I>");
				m_TimeLastFSCheck = new String("<I>ERROR</I>");
			}
			//Parse it
			try {
				BufferedReader myBufReader = new BufferedReader(new StringReader(myReadBuf.toString()));
				String myLine;
				int myIndex, myStart, myEnd;
				while ((myLine = myBufReader.readLine()) != null) {
					if ((myIndex = myLine.indexOf("Last Synch:")) >= 0) {
						//Found the line with the FS Synch time
						myStart = myIndex + 11;
						// 11 is the length of both "Last Synch:" and "Last Check:". The value
						// stops at the next '|' if there is one, otherwise it runs to the end of
						// the line.
						if ((myEnd = myLine.indexOf('|', myStart)) > 0) {
							// For example, "Last Synch: X | Last Check: Y" gives "X" here. The
							// same line is then not checked for "Last Check:", because the else-if
							// is skipped once the first label matches.
							m_TimeLastFSSynch = myLine.substring(myStart, myEnd).trim();
						} else {
							m_TimeLastFSSynch = myLine.substring(myStart).trim();
						}
					} else if ((myIndex = myLine.indexOf("Last Check:")) >= 0) {
						//Found the line with the FS Check time
						myStart = myIndex + 11;
						if ((myEnd = myLine.indexOf('|', myStart)) > 0) {
							m_TimeLastFSCheck = myLine.substring(myStart, myEnd).trim();
						} else {
							m_TimeLastFSCheck = myLine.substring(myStart).trim();
						}
					}
				}
				myBufReader.close();
			}
			catch (Exception err) {
			}
			m_GlobalInfo.GetDftpdConnection().SetCallbackDisplayData(new ResponseCallback(myReadBuf = new StringBuffer()), false);
			m_GlobalInfo.GetDftpdConnection().SetResponseMode(0);
			//SITE CERTINFO
			m_GlobalInfo.GetDftpdConnection().SendCommand("SITE CERTINFO", null, 1, true);
			m_GlobalInfo.GetDftpdConnection().SetCallbackDisplayData(null, false);
			m_GlobalInfo.GetDftpdConnection().SetResponseMode(1);
			//Parse it
			try {
				// The certificate reply has no reply-code check, so on an error reply the fields
				// simply stay empty unless some line happens to match a label.
				BufferedReader myBufReader = new BufferedReader(new StringReader(myReadBuf.toString()));
				String myLine;
				int myStart, myEnd;
				while ((myLine = myBufReader.readLine()) != null) {
					// Labels are tested in this order and only the first one found in a line is
					// used, so a line holding two labels fills only the earlier field in this
					// chain.
					if (myLine.indexOf("Country") >= 0) {
						// The value starts after the first ':' in the whole line, not after the
						// label, and ends at the next '|' or the end of the line.
						if ((myStart = myLine.indexOf(':')) >= 0) {
							if ((myEnd = myLine.indexOf('|', myStart)) >= 0) {
								// For example, "Country: X | ..." stores "X". A line with the
								// label but no ':' is skipped.
								m_CertInfo.m_Country = myLine.substring(myStart + 1, myEnd).trim();
							} else {
								m_CertInfo.m_Country = myLine.substring(myStart + 1).trim();
							}
						}
					} else if (myLine.indexOf("State") >= 0) {
						if ((myStart = myLine.indexOf(':')) >= 0) {
							if ((myEnd = myLine.indexOf('|', myStart)) >= 0) {
								m_CertInfo.m_State = myLine.substring(myStart + 1, myEnd).trim();
							} else {
								m_CertInfo.m_State = myLine.substring(myStart + 1).trim();
							}
						}
					} else if (myLine.indexOf("Locality") >= 0) {
						if ((myStart = myLine.indexOf(':')) >= 0) {
							if ((myEnd = myLine.indexOf('|', myStart)) >= 0) {
								m_CertInfo.m_Locality = myLine.substring(myStart + 1, myEnd).trim();
							} else {
								m_CertInfo.m_Locality = myLine.substring(myStart + 1).trim();
							}
						}
					} else if (myLine.indexOf("Organization") >= 0) {
						if ((myStart = myLine.indexOf(':')) >= 0) {
							if ((myEnd = myLine.indexOf('|', myStart)) >= 0) {
								m_CertInfo.m_Organization = myLine.substring(myStart + 1, myEnd).trim();
							} else {
								m_CertInfo.m_Organization = myLine.substring(myStart + 1).trim();
							}
						}
					} else if (myLine.indexOf("Org Unit") >= 0) {
						if ((myStart = myLine.indexOf(':')) >= 0) {
							if ((myEnd = myLine.indexOf('|', myStart)) >= 0) {
								m_CertInfo.m_OrgUnit = myLine.substring(myStart + 1, myEnd).trim();
							} else {
								m_CertInfo.m_OrgUnit = myLine.substring(myStart + 1).trim();
							}
						}
					} else if (myLine.indexOf("Common Name") >= 0) {
						if ((myStart = myLine.indexOf(':')) >= 0) {
							if ((myEnd = myLine.indexOf('|', myStart)) >= 0) {
								m_CertInfo.m_CommonName = myLine.substring(myStart + 1, myEnd).trim();
							} else {
								m_CertInfo.m_CommonName = myLine.substring(myStart + 1).trim();
							}
						}
					} else if (myLine.indexOf("Email Addr") >= 0) {
						if ((myStart = myLine.indexOf(':')) >= 0) {
							if ((myEnd = myLine.indexOf('|', myStart)) >= 0) {
								m_CertInfo.m_EmailAddr = myLine.substring(myStart + 1, myEnd).trim();
							} else {
								m_CertInfo.m_EmailAddr = myLine.substring(myStart + 1).trim();
							}
						}
					}
				}
				myBufReader.close();
			}
			catch (Exception err) {
			}
		}
		// Reached for any connected query, whatever the replies contained.
		return true;
	}



	/**
	 * Queries the current shutdown mode into m_Shutdown. It does not check the connection itself;
	 * GetServerInfo calls it only on its connected branch, and DoSHUTDOWN calls it straight after
	 * sending a change.
	 */
	public void GetShutdown ()
	{
		// Cleared first, so it stays empty if no reply line matches.
		m_Shutdown = new String();
		StringBuffer myReadBuf = null;
		// Same capture pattern as GetServerInfo: install the callback and mode 0, send, then
		// remove the callback and restore mode 1.
		m_GlobalInfo.GetDftpdConnection().SetCallbackDisplayData(new ResponseCallback(myReadBuf = new StringBuffer()), false);
		m_GlobalInfo.GetDftpdConnection().SetResponseMode(0);
		m_GlobalInfo.GetDftpdConnection().SendCommand("SITE SHUTDOWN", null, 1, true);
		m_GlobalInfo.GetDftpdConnection().SetCallbackDisplayData(null, false);
		m_GlobalInfo.GetDftpdConnection().SetResponseMode(1);
		//Parse it
		try {
			BufferedReader myBufReader = new BufferedReader(new StringReader(myReadBuf.toString()));
			String myLine;
			int myIndex, myStart, myEnd;
			while ((myLine = myBufReader.readLine()) != null) {
				// Only lines containing "set to " are used; others are skipped.
				if ((myIndex = myLine.indexOf("set to ")) < 0) {
					continue;
				}
				// 7 is the length of "set to ", so myStart points at the first character of the
				// value.
				myStart = myIndex + 7;
				// The value must be followed by a space. A line ending right after the value is
				// skipped and leaves m_Shutdown unchanged.
				if ((myIndex = myLine.indexOf(" ", myStart)) < 0) {
					continue;
				}
				// For example, "... set to 1 more" gives myStart at "1" and myEnd at the following
				// space, so m_Shutdown becomes "1". If several lines match, the last one wins.
				myEnd = myIndex;
				//Found the line with the Shutdown mode
				m_Shutdown = myLine.substring(myStart, myEnd).trim();
			}
			// Parse exceptions are swallowed, leaving whatever was stored so far.
			myBufReader.close();
		}
		catch (Exception err) {
		}
	}



	/**
	 * Queries the current authentication mode into m_AuthMode. It uses the same capture pattern
	 * and the same "set to <value> " parsing as GetShutdown, and also does not check the
	 * connection itself.
	 */
	public void GetAuthMode ()
	{
		// Cleared first, so it stays empty when nothing matches.
		m_AuthMode = new String();
		StringBuffer myReadBuf = null;
		m_GlobalInfo.GetDftpdConnection().SetCallbackDisplayData(new ResponseCallback(myReadBuf = new StringBuffer()), false);
		m_GlobalInfo.GetDftpdConnection().SetResponseMode(0);
		m_GlobalInfo.GetDftpdConnection().SendCommand("SITE AUTHMODE", null, 1, true);
		m_GlobalInfo.GetDftpdConnection().SetCallbackDisplayData(null, false);
		m_GlobalInfo.GetDftpdConnection().SetResponseMode(1);
		//Parse it
		try {
			BufferedReader myBufReader = new BufferedReader(new StringReader(myReadBuf.toString()));
			String myLine;
			int myIndex, myStart, myEnd;
			while ((myLine = myBufReader.readLine()) != null) {
				if ((myIndex = myLine.indexOf("set to ")) < 0) {
					continue;
				}
				myStart = myIndex + 7;
				if ((myIndex = myLine.indexOf(" ", myStart)) < 0) {
					continue;
				}
				// The value is the token between "set to " and the next space. For example, "...
				// set to 0 more" stores "0", and the last matching line wins.
				myEnd = myIndex;
				//Found the line with the Authentication mode
				m_AuthMode = myLine.substring(myStart, myEnd).trim();
			}
			myBufReader.close();
		}
		catch (Exception err) {
		}
	}



	/**
	 * Collects reply text into the buffer the caller passed in. The caller keeps its own reference
	 * to that buffer and reads it after the command, so the buffer is shared rather than copied.
	 */
	public class ResponseCallback implements DftpdConnection.CallbackDisplayData {
		private StringBuffer m_RespBuf;



		public ResponseCallback ( StringBuffer aRespBuf )
		{
			m_RespBuf = aRespBuf;
		}



		/**
		 * Appends each chunk in arrival order and returns the chunk length, meaning the whole
		 * string is always reported as taken.
		 */
		public int DisplayData ( String aRespString )
		{
			m_RespBuf.append(aRespString);
			return aRespString.length();
		}
		
	}



	/**
	 * Shows the admin popup menu on a middle or right click over the status view. As a static
	 * nested class it reaches the pane's private fields through the stored reference.
	 */
	private static class DoMouseInput extends MouseAdapter
	{
		/**
		 * The pane whose fields and actions the menu works on.
		 */
		private final ServerPane pane;
		
	
		/**
		 * Left clicks are ignored. Other clicks record a screen position and show the menu at the
		 * click point.
		 */
		@Override
		public void mouseClicked ( MouseEvent aMouseEvent )
		{
			// Only show menu for right click and click wheel
			if ((aMouseEvent.getButton() == MouseEvent.BUTTON2) || ((aMouseEvent.getButton() == MouseEvent.BUTTON3))) {
				// Stores the click's absolute screen position. The dialog actions later pass it to
				// setLocation.
				pane.m_MouseX = aMouseEvent.getXOnScreen();
				pane.m_MouseY = aMouseEvent.getYOnScreen();
				// The menu and all its actions are rebuilt on every click, so no action state
				// survives between clicks.
				JPopupMenu menu = new JPopupMenu();

				menu.add(new DoSHUTDOWN(pane));
				menu.add(new DoAUTHMODE(pane));
				menu.add(new JPopupMenu.Separator());
				JMenu menu1 = new JMenu("Filesystem");

				menu1.add(new DoFSSYNC(pane));
				menu1.add(new DoFSCK(pane));
				menu.add(menu1);
				menu.add(new JPopupMenu.Separator());
				menu.add(new DoGENKEYS(pane));
				menu.add(new JPopupMenu.Separator());
				menu.add(new DoUSERSYNC(pane));
				menu.add(new JPopupMenu.Separator());
				menu1 = new JMenu("Dupes");

				menu1.add(new DoDUPE(pane));
				menu1.add(new DoUNDUPE(pane));
				menu.add(menu1);
				menu.add(new JPopupMenu.Separator());
				menu1 = new JMenu("Requests");

				menu1.add(new DoViewRequests(pane));
				menu1.add(new DoMakeRequest(pane));
				menu1.add(new DoFillRequest(pane));
				menu.add(menu1);
				menu.add(new JPopupMenu.Separator());
				menu1 = new JMenu("Logs");

				menu1.add(new DoLOGINS(pane));
				menu1.add(new DoNUKELOG(pane));
				menu1.add(new DoREQLOG(pane));
				menu1.add(new DoSYSLOG(pane));
				menu.add(menu1);
				menu.add(new JPopupMenu.Separator());
				menu.add(new DoTIME(pane));
				menu.add(new JPopupMenu.Separator());
				menu.add(new DoRULES(pane));
				menu.add(new DoWELCOME(pane));
				menu.add(new JPopupMenu.Separator());
				menu.add(new DoRefresh(pane));

				// Coordinates here are relative to the editor pane, unlike the stored screen
				// coordinates used for dialogs.
				menu.show(pane.m_EditorPane, aMouseEvent.getX(), aMouseEvent.getY());
			}
		}



		/**
		 * Private, so only this class's own code creates the listener.
		 */
		private DoMouseInput ( ServerPane aPane )
		{
			super();
			pane = aPane;
		}
		
	}



	/**
	 * Holds the certificate subject fields parsed from the SITE CERTINFO reply. As a non-static
	 * inner class it is created only from a ServerPane instance.
	 */
	private class CertInfo {

		/**
		 * Public fields are written directly by the parser in GetServerInfo and read by
		 * LoadServerInfo.
		 */
		public String m_Country, m_State, m_Locality, m_Organization, m_OrgUnit, m_CommonName, m_EmailAddr;



		/**
		 * Every field starts as an empty string, so rendering never meets a null even when nothing
		 * was parsed.
		 */
		public CertInfo ()
		{
			m_Country = new String();
			m_State = new String();
			m_Locality = new String();
			m_Organization = new String();
			m_OrgUnit = new String();
			m_CommonName = new String();
			m_EmailAddr = new String();
		}
		
	}



	/**
	 * Menu action that asks for a new shutdown mode, sends it, then re-queries and redraws.
	 */
	private static class DoSHUTDOWN extends AbstractAction
	{
		private final ServerPane pane;
		
	
		public void actionPerformed ( ActionEvent aEvent )
		{
			JPanel inputPanel = new JPanel();
			inputPanel.setLayout(new BoxLayout(inputPanel, BoxLayout.Y_AXIS));
			// Uses the pane's border size on all four sides so every dialog shares the same
			// padding.
			inputPanel.setBorder(BorderFactory.createEmptyBorder(pane.m_BorderSize, pane.m_BorderSize, pane.m_BorderSize, pane.m_BorderSize));
			inputPanel.add(new JLabel("Shutdown (0 = open, 1 = siteops only)"));
			JPanel insetPanel = new JPanel();
			insetPanel.setLayout(new BoxLayout(insetPanel, BoxLayout.X_AXIS));
			insetPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
			JTextField theField = new JTextField();
			theField.setPreferredSize(new Dimension(pane.m_FieldWidth, pane.m_FieldHeight));
			insetPanel.add(theField);
			inputPanel.add(insetPanel);
			// Dialog parented to the main frame so it stays with the application window.
			InputDialog testDialog = new InputDialog(pane.m_GlobalInfo.GetMainFrame(), pane.m_GlobalInfo, "Shutdown Mode", inputPanel);
			// Opens at the last recorded click position.
			testDialog.setLocation(pane.m_MouseX, pane.m_MouseY);
			// Registers the field with the dialog's Enter handling.
			testDialog.SetEnterHandler(theField);
			testDialog.setVisible(true);
			// setVisible has returned by this point and the return code is read right after it, so
			// this code relies on the dialog being modal.
			if (testDialog.GetReturnCode() == InputDialog.APPROVE_OPTION) {
				//SITE Command
				pane.m_GlobalInfo.GetDftpdConnection().SendCommand("SITE SHUTDOWN " + theField.getText(), null, 1, true);
				// The command is sent with no ResponseCallback installed, so its reply is not
				// parsed. Instead the mode is re-queried through GetShutdown, and that must happen
				// before the redraw so the page shows the new value.
				pane.GetShutdown();
				// Redraws without a full query, so the other sections keep their cached values.
				pane.LoadServerInfo(false);
			}
		}



		public DoSHUTDOWN ( ServerPane aPane )
		{
			super("Shutdown");
			pane = aPane;
		}
		
	}



	/**
	 * Menu action that asks for a new authentication mode. It mirrors DoSHUTDOWN: it sends the
	 * typed text as is, re-queries with GetAuthMode, then redraws from the cache.
	 */
	private static class DoAUTHMODE extends AbstractAction
	{
		private final ServerPane pane;
		
	
		public void actionPerformed ( ActionEvent aEvent )
		{
			JPanel inputPanel = new JPanel();
			inputPanel.setLayout(new BoxLayout(inputPanel, BoxLayout.Y_AXIS));
			inputPanel.setBorder(BorderFactory.createEmptyBorder(pane.m_BorderSize, pane.m_BorderSize, pane.m_BorderSize, pane.m_BorderSize));
			inputPanel.add(new JLabel("Auth Mode (0 = Clear & SSL, 1 = SSL only)"));
			JPanel insetPanel = new JPanel();
			insetPanel.setLayout(new BoxLayout(insetPanel, BoxLayout.X_AXIS));
			insetPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
			JTextField theField = new JTextField();
			theField.setPreferredSize(new Dimension(pane.m_FieldWidth, pane.m_FieldHeight));
			insetPanel.add(theField);
			inputPanel.add(insetPanel);
			InputDialog testDialog = new InputDialog(pane.m_GlobalInfo.GetMainFrame(), pane.m_GlobalInfo, "Authentication Mode", inputPanel);
			testDialog.setLocation(pane.m_MouseX, pane.m_MouseY);
			testDialog.SetEnterHandler(theField);
			testDialog.setVisible(true);
			if (testDialog.GetReturnCode() == InputDialog.APPROVE_OPTION) {
				//SITE Command
				pane.m_GlobalInfo.GetDftpdConnection().SendCommand("SITE AUTHMODE "+ theField.getText(), null, 1, true);
				// Re-query before redraw, so the Authentication row reflects the server after the
				// change.
				pane.GetAuthMode();
				pane.LoadServerInfo(false);
			}
		}



		public DoAUTHMODE ( ServerPane aPane )
		{
			super("Auth Mode");
			pane = aPane;
		}
		
	}



	/**
	 * Sends SITE FSSYNC straight away with no dialog. The Last FS Synch row is not refreshed until
	 * a full refresh.
	 */
	private static class DoFSSYNC extends AbstractAction
	{
		private final ServerPane pane;
		
	
		public void actionPerformed ( ActionEvent aEvent )
		{
			//SITE Command
			pane.m_GlobalInfo.GetDftpdConnection().SendCommand("SITE FSSYNC", null, 1, true);
		}



		public DoFSSYNC ( ServerPane aPane )
		{
			super("Synchronize");
			pane = aPane;
		}
		
	}



	/**
	 * Sends SITE FSCK straight away with no dialog. The Last FS Check row changes only after a
	 * full refresh.
	 */
	private static class DoFSCK extends AbstractAction
	{
		private final ServerPane pane;
		
	
		public void actionPerformed ( ActionEvent aEvent )
		{
			//SITE Command
			pane.m_GlobalInfo.GetDftpdConnection().SendCommand("SITE FSCK", null, 1, true);
		}



		public DoFSCK ( ServerPane aPane )
		{
			super("Check");
			pane = aPane;
		}
		
	}



	/**
	 * Asks for confirmation only, then sends SITE GENKEYS. The certificate section is not
	 * re-queried, so it shows old values until Refresh.
	 */
	private static class DoGENKEYS extends AbstractAction
	{
		private final ServerPane pane;
		
	
		public void actionPerformed ( ActionEvent aEvent )
		{
			JPanel inputPanel = new JPanel();
			inputPanel.setLayout(new BoxLayout(inputPanel, BoxLayout.Y_AXIS));
			inputPanel.setBorder(BorderFactory.createEmptyBorder(pane.m_BorderSize, pane.m_BorderSize, pane.m_BorderSize, pane.m_BorderSize));
			inputPanel.add(new JLabel("Create new SSL Cert & Keys?"));
			// The panel holds just a label, so no Enter handler is registered.
			InputDialog testDialog = new InputDialog(pane.m_GlobalInfo.GetMainFrame(), pane.m_GlobalInfo, "New Cert/Keys", inputPanel);
			testDialog.setLocation(pane.m_MouseX, pane.m_MouseY);
			testDialog.setVisible(true);
			// Cancelling the dialog sends nothing.
			if (testDialog.GetReturnCode() == InputDialog.APPROVE_OPTION) {
				//SITE Command
				pane.m_GlobalInfo.GetDftpdConnection().SendCommand("SITE GENKEYS", null, 1, true);
			}
		}



		public DoGENKEYS ( ServerPane aPane )
		{
			super("New Cert/Keys");
			pane = aPane;
		}
		
	}



	/**
	 * Sends SITE USERSYNC straight away with no dialog.
	 */
	private static class DoUSERSYNC extends AbstractAction
	{
		private final ServerPane pane;
		
	
		public void actionPerformed ( ActionEvent aEvent )
		{
			//SITE Command
			pane.m_GlobalInfo.GetDftpdConnection().SendCommand("SITE USERSYNC", null, 1, true);
		}



		public DoUSERSYNC ( ServerPane aPane )
		{
			super("Reload Users");
			pane = aPane;
		}
		
	}



	/**
	 * Dialog with max, from, to and filename fields, combined into one SITE DUPE command.
	 */
	private static class DoDUPE extends AbstractAction
	{
		private final ServerPane pane;
		
	
		public void actionPerformed ( ActionEvent aEvent )
		{
			JPanel inputPanel = new JPanel();
			inputPanel.setLayout(new BoxLayout(inputPanel, BoxLayout.Y_AXIS));
			inputPanel.setBorder(BorderFactory.createEmptyBorder(pane.m_BorderSize, pane.m_BorderSize, pane.m_BorderSize, pane.m_BorderSize));
			//-max
			inputPanel.add(new JLabel("Max Results (default = 20)"));
			JPanel insetPanel = new JPanel();
			insetPanel.setLayout(new BoxLayout(insetPanel, BoxLayout.X_AXIS));
			// The bottom-only border spaces each optional row from the next label. The last row
			// has none because nothing follows it.
			insetPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, pane.m_BorderSize, 0));
			insetPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
			JTextField maxField = new JTextField();
			maxField.setPreferredSize(new Dimension(pane.m_FieldWidth, pane.m_FieldHeight));
			insetPanel.add(maxField);
			inputPanel.add(insetPanel);
			//-from
			inputPanel.add(new JLabel("From <mmddyy> (optional)"));
			insetPanel = new JPanel();
			insetPanel.setLayout(new BoxLayout(insetPanel, BoxLayout.X_AXIS));
			insetPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, pane.m_BorderSize, 0));
			insetPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
			JTextField fromField = new JTextField();
			fromField.setPreferredSize(new Dimension(pane.m_FieldWidth, pane.m_FieldHeight));
			insetPanel.add(fromField);
			inputPanel.add(insetPanel);
			//-to
			inputPanel.add(new JLabel("To <mmddyy> (optional)"));
			insetPanel = new JPanel();
			insetPanel.setLayout(new BoxLayout(insetPanel, BoxLayout.X_AXIS));
			insetPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, pane.m_BorderSize, 0));
			insetPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
			JTextField toField = new JTextField();
			toField.setPreferredSize(new Dimension(pane.m_FieldWidth, pane.m_FieldHeight));
			insetPanel.add(toField);
			inputPanel.add(insetPanel);
			inputPanel.add(new JLabel("Filenames (can contain '*')"));
			insetPanel = new JPanel();
			insetPanel.setLayout(new BoxLayout(insetPanel, BoxLayout.X_AXIS));
			insetPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
			// Only the filename field is given to the Enter handler.
			JTextField theField = new JTextField();
			theField.setPreferredSize(new Dimension(pane.m_FieldWidth, pane.m_FieldHeight));
			insetPanel.add(theField);
			inputPanel.add(insetPanel);
			InputDialog testDialog = new InputDialog(pane.m_GlobalInfo.GetMainFrame(), pane.m_GlobalInfo, "Search Dupes", inputPanel);
			testDialog.setLocation(pane.m_MouseX, pane.m_MouseY);
			testDialog.SetEnterHandler(theField);
			testDialog.setVisible(true);
			// Each optional field adds its flag only when non-empty. These strings are built even
			// if the dialog is cancelled, but they are used only on approval.
			String myMaxStr = maxField.getText().length() > 0 ? new String("-max " + maxField.getText()) : new String();
			String myFromStr = fromField.getText().length() > 0 ? new String("-from " + fromField.getText()) : new String();
			String myToStr = toField.getText().length() > 0 ? new String("-to " + toField.getText()) : new String();
			// The parts are joined with single spaces whether or not they are empty. For example,
			// max 5 with name "a*" gives "SITE DUPE -max 5   a*", with three spaces between 5 and
			// a*.
			if (testDialog.GetReturnCode() == InputDialog.APPROVE_OPTION) {
				//SITE Command
				pane.m_GlobalInfo.GetDftpdConnection().SendCommand(
				    "SITE DUPE " + myMaxStr + " " + myFromStr + " " + myToStr + " " + theField.getText(), null,
				    1, true);
			}
		}



		public DoDUPE ( ServerPane aPane )
		{
			super("Search Dupes");
			pane = aPane;
		}
		
	}



	/**
	 * Asks for a filename pattern and sends SITE UNDUPE with it appended after one space.
	 */
	private static class DoUNDUPE extends AbstractAction
	{
		private final ServerPane pane;
		
	
		public void actionPerformed ( ActionEvent aEvent )
		{
			JPanel inputPanel = new JPanel();
			inputPanel.setLayout(new BoxLayout(inputPanel, BoxLayout.Y_AXIS));
			inputPanel.setBorder(BorderFactory.createEmptyBorder(pane.m_BorderSize, pane.m_BorderSize, pane.m_BorderSize, pane.m_BorderSize));
			inputPanel.add(new JLabel("Filename (can contain '*')"));
			JPanel insetPanel = new JPanel();
			insetPanel.setLayout(new BoxLayout(insetPanel, BoxLayout.X_AXIS));
			insetPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
			JTextField theField = new JTextField();
			theField.setPreferredSize(new Dimension(pane.m_FieldWidth, pane.m_FieldHeight));
			insetPanel.add(theField);
			inputPanel.add(insetPanel);
			InputDialog testDialog = new InputDialog(pane.m_GlobalInfo.GetMainFrame(), pane.m_GlobalInfo, "Remove Dupes", inputPanel);
			testDialog.setLocation(pane.m_MouseX, pane.m_MouseY);
			testDialog.SetEnterHandler(theField);
			testDialog.setVisible(true);
			if (testDialog.GetReturnCode() == InputDialog.APPROVE_OPTION) {
				//SITE Command
				pane.m_GlobalInfo.GetDftpdConnection().SendCommand("SITE UNDUPE " + theField.getText(), null, 1, true);
			}
		}



		public DoUNDUPE ( ServerPane aPane )
		{
			super("Remove Dupes");
			pane = aPane;
		}
		
	}



	/**
	 * Sends SITE REQUEST with no argument and no dialog, unlike DoMakeRequest, which appends the
	 * typed text.
	 */
	private static class DoViewRequests extends AbstractAction
	{
		private final ServerPane pane;
		
	
		public void actionPerformed ( ActionEvent aEvent )
		{
			//SITE Command
			pane.m_GlobalInfo.GetDftpdConnection().SendCommand("SITE REQUEST", null, 1, true);
		}



		public DoViewRequests ( ServerPane aPane )
		{
			super("View Requests");
			pane = aPane;
		}
		
	}



	/**
	 * Asks for request text and sends it as SITE REQUEST followed by that text.
	 */
	private static class DoMakeRequest extends AbstractAction
	{
		private final ServerPane pane;
		
	
		public void actionPerformed ( ActionEvent aEvent )
		{
			JPanel inputPanel = new JPanel();
			inputPanel.setLayout(new BoxLayout(inputPanel, BoxLayout.Y_AXIS));
			inputPanel.setBorder(BorderFactory.createEmptyBorder(pane.m_BorderSize, pane.m_BorderSize, pane.m_BorderSize, pane.m_BorderSize));
			inputPanel.add(new JLabel("Request"));
			JPanel insetPanel = new JPanel();
			insetPanel.setLayout(new BoxLayout(insetPanel, BoxLayout.X_AXIS));
			insetPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
			JTextField theField = new JTextField();
			theField.setPreferredSize(new Dimension(pane.m_FieldWidth, pane.m_FieldHeight));
			insetPanel.add(theField);
			inputPanel.add(insetPanel);
			InputDialog testDialog = new InputDialog(pane.m_GlobalInfo.GetMainFrame(), pane.m_GlobalInfo, "Make Request", inputPanel);
			testDialog.setLocation(pane.m_MouseX, pane.m_MouseY);
			testDialog.SetEnterHandler(theField);
			testDialog.setVisible(true);
			if (testDialog.GetReturnCode() == InputDialog.APPROVE_OPTION) {
				//SITE Command
				pane.m_GlobalInfo.GetDftpdConnection().SendCommand("SITE REQUEST " + theField.getText(), null, 1, true);
			}
		}



		public DoMakeRequest ( ServerPane aPane )
		{
			super("Make Request");
			pane = aPane;
		}
		
	}



	/**
	 * Asks for a request number and sends SITE REQFILLED with the typed text as is.
	 */
	private static class DoFillRequest extends AbstractAction
	{
		private final ServerPane pane;
		
	
		public void actionPerformed ( ActionEvent aEvent )
		{
			JPanel inputPanel = new JPanel();
			inputPanel.setLayout(new BoxLayout(inputPanel, BoxLayout.Y_AXIS));
			inputPanel.setBorder(BorderFactory.createEmptyBorder(pane.m_BorderSize, pane.m_BorderSize, pane.m_BorderSize, pane.m_BorderSize));
			inputPanel.add(new JLabel("Request Number"));
			JPanel insetPanel = new JPanel();
			insetPanel.setLayout(new BoxLayout(insetPanel, BoxLayout.X_AXIS));
			insetPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
			JTextField theField = new JTextField();
			theField.setPreferredSize(new Dimension(pane.m_FieldWidth, pane.m_FieldHeight));
			insetPanel.add(theField);
			inputPanel.add(insetPanel);
			InputDialog testDialog = new InputDialog(pane.m_GlobalInfo.GetMainFrame(), pane.m_GlobalInfo, "Fill Request", inputPanel);
			testDialog.setLocation(pane.m_MouseX, pane.m_MouseY);
			testDialog.SetEnterHandler(theField);
			testDialog.setVisible(true);
			if (testDialog.GetReturnCode() == InputDialog.APPROVE_OPTION) {
				//SITE Command
				pane.m_GlobalInfo.GetDftpdConnection().SendCommand("SITE REQFILLED " + theField.getText(), null, 1, true);
			}
		}



		public DoFillRequest ( ServerPane aPane )
		{
			super("Fill Request");
			pane = aPane;
		}
		
	}



	/**
	 * Asks for an optional age in days and an optional search string, then sends SITE LOGINS with
	 * both.
	 */
	private static class DoLOGINS extends AbstractAction
	{
		private final ServerPane pane;
		
	
		public void actionPerformed ( ActionEvent aEvent )
		{
			JPanel inputPanel = new JPanel();
			inputPanel.setLayout(new BoxLayout(inputPanel, BoxLayout.Y_AXIS));
			inputPanel.setBorder(BorderFactory.createEmptyBorder(pane.m_BorderSize, pane.m_BorderSize, pane.m_BorderSize, pane.m_BorderSize));
			inputPanel.add(new JLabel("Num Days Old (optional)"));
			JPanel insetPanel = new JPanel();
			insetPanel.setLayout(new BoxLayout(insetPanel, BoxLayout.X_AXIS));
			insetPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, pane.m_BorderSize, 0));
			insetPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
			JTextField numDaysField = new JTextField();
			numDaysField.setPreferredSize(new Dimension(pane.m_FieldWidth, pane.m_FieldHeight));
			insetPanel.add(numDaysField);
			inputPanel.add(insetPanel);
			inputPanel.add(new JLabel("Search String (optional)"));
			insetPanel = new JPanel();
			insetPanel.setLayout(new BoxLayout(insetPanel, BoxLayout.X_AXIS));
			insetPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
			JTextField theField = new JTextField();
			theField.setPreferredSize(new Dimension(pane.m_FieldWidth, pane.m_FieldHeight));
			insetPanel.add(theField);
			inputPanel.add(insetPanel);
			InputDialog testDialog = new InputDialog(pane.m_GlobalInfo.GetMainFrame(), pane.m_GlobalInfo, "Logins Log", inputPanel);
			testDialog.setLocation(pane.m_MouseX, pane.m_MouseY);
			// Both fields are registered with the dialog's Enter handling, in this order.
			testDialog.SetEnterHandler(numDaysField);
			testDialog.SetEnterHandler(theField);
			testDialog.setVisible(true);
			// Both values are always appended, separated by a space. For example, days "3" with no
			// search gives "SITE LOGINS 3 ", and both blank gives "SITE LOGINS  ".
			if (testDialog.GetReturnCode() == InputDialog.APPROVE_OPTION) {
				//SITE Command
				pane.m_GlobalInfo.GetDftpdConnection()
				.SendCommand("SITE LOGINS " + numDaysField.getText() + " " + theField.getText(), null, 1, true);
			}
		}



		public DoLOGINS ( ServerPane aPane )
		{
			super("Logins Log");
			pane = aPane;
		}
		
	}



	/**
	 * Same two-field dialog and command shape as DoLOGINS, sending SITE NUKELOG <days> <search>.
	 */
	private static class DoNUKELOG extends AbstractAction
	{
		private final ServerPane pane;
		
	
		public void actionPerformed ( ActionEvent aEvent )
		{
			JPanel inputPanel = new JPanel();
			inputPanel.setLayout(new BoxLayout(inputPanel, BoxLayout.Y_AXIS));
			inputPanel.setBorder(BorderFactory.createEmptyBorder(pane.m_BorderSize, pane.m_BorderSize, pane.m_BorderSize, pane.m_BorderSize));
			inputPanel.add(new JLabel("Num Days Old (optional)"));
			JPanel insetPanel = new JPanel();
			insetPanel.setLayout(new BoxLayout(insetPanel, BoxLayout.X_AXIS));
			insetPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, pane.m_BorderSize, 0));
			insetPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
			JTextField numDaysField = new JTextField();
			numDaysField.setPreferredSize(new Dimension(pane.m_FieldWidth, pane.m_FieldHeight));
			insetPanel.add(numDaysField);
			inputPanel.add(insetPanel);
			inputPanel.add(new JLabel("Search String (optional)"));
			insetPanel = new JPanel();
			insetPanel.setLayout(new BoxLayout(insetPanel, BoxLayout.X_AXIS));
			insetPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
			JTextField theField = new JTextField();
			theField.setPreferredSize(new Dimension(pane.m_FieldWidth, pane.m_FieldHeight));
			insetPanel.add(theField);
			inputPanel.add(insetPanel);
			InputDialog testDialog = new InputDialog(pane.m_GlobalInfo.GetMainFrame(), pane.m_GlobalInfo, "Nukes Log", inputPanel);
			testDialog.setLocation(pane.m_MouseX, pane.m_MouseY);
			testDialog.SetEnterHandler(numDaysField);
			testDialog.SetEnterHandler(theField);
			testDialog.setVisible(true);
			if (testDialog.GetReturnCode() == InputDialog.APPROVE_OPTION) {
				//SITE Command
				pane.m_GlobalInfo.GetDftpdConnection()
				.SendCommand("SITE NUKELOG " + numDaysField.getText() + " " + theField.getText(), null, 1, true);
			}
		}



		public DoNUKELOG ( ServerPane aPane )
		{
			super("Nukes Log");
			pane = aPane;
		}
		
	}



	/**
	 * Same two-field dialog as DoLOGINS, sending SITE REQLOG <days> <search> with blanks kept as
	 * empty words.
	 */
	private static class DoREQLOG extends AbstractAction
	{
		private final ServerPane pane;
		
	
		public void actionPerformed ( ActionEvent aEvent )
		{
			JPanel inputPanel = new JPanel();
			inputPanel.setLayout(new BoxLayout(inputPanel, BoxLayout.Y_AXIS));
			inputPanel.setBorder(BorderFactory.createEmptyBorder(pane.m_BorderSize, pane.m_BorderSize, pane.m_BorderSize, pane.m_BorderSize));
			inputPanel.add(new JLabel("Num Days Old (optional)"));
			JPanel insetPanel = new JPanel();
			insetPanel.setLayout(new BoxLayout(insetPanel, BoxLayout.X_AXIS));
			insetPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, pane.m_BorderSize, 0));
			insetPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
			JTextField numDaysField = new JTextField();
			numDaysField.setPreferredSize(new Dimension(pane.m_FieldWidth, pane.m_FieldHeight));
			insetPanel.add(numDaysField);
			inputPanel.add(insetPanel);
			inputPanel.add(new JLabel("Search String (optional)"));
			insetPanel = new JPanel();
			insetPanel.setLayout(new BoxLayout(insetPanel, BoxLayout.X_AXIS));
			insetPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
			JTextField theField = new JTextField();
			theField.setPreferredSize(new Dimension(pane.m_FieldWidth, pane.m_FieldHeight));
			insetPanel.add(theField);
			inputPanel.add(insetPanel);
			InputDialog testDialog = new InputDialog(pane.m_GlobalInfo.GetMainFrame(), pane.m_GlobalInfo, "Request Log", inputPanel);
			testDialog.setLocation(pane.m_MouseX, pane.m_MouseY);
			testDialog.SetEnterHandler(numDaysField);
			testDialog.SetEnterHandler(theField);
			testDialog.setVisible(true);
			if (testDialog.GetReturnCode() == InputDialog.APPROVE_OPTION) {
				//SITE Command
				pane.m_GlobalInfo.GetDftpdConnection()
				.SendCommand("SITE REQLOG " + numDaysField.getText() + " " + theField.getText(), null, 1, true);
			}
		}



		public DoREQLOG ( ServerPane aPane )
		{
			super("Request Log");
			pane = aPane;
		}
		
	}



	/**
	 * Same two-field dialog as DoLOGINS, sending SITE SYSLOG <days> <search>.
	 */
	private static class DoSYSLOG extends AbstractAction
	{
		private final ServerPane pane;
		
	
		public void actionPerformed ( ActionEvent aEvent )
		{
			JPanel inputPanel = new JPanel();
			inputPanel.setLayout(new BoxLayout(inputPanel, BoxLayout.Y_AXIS));
			inputPanel.setBorder(BorderFactory.createEmptyBorder(pane.m_BorderSize, pane.m_BorderSize, pane.m_BorderSize, pane.m_BorderSize));
			inputPanel.add(new JLabel("Num Days Old (optional)"));
			JPanel insetPanel = new JPanel();
			insetPanel.setLayout(new BoxLayout(insetPanel, BoxLayout.X_AXIS));
			insetPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, pane.m_BorderSize, 0));
			insetPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
			JTextField numDaysField = new JTextField();
			numDaysField.setPreferredSize(new Dimension(pane.m_FieldWidth, pane.m_FieldHeight));
			insetPanel.add(numDaysField);
			inputPanel.add(insetPanel);
			inputPanel.add(new JLabel("Search String (optional)"));
			insetPanel = new JPanel();
			insetPanel.setLayout(new BoxLayout(insetPanel, BoxLayout.X_AXIS));
			insetPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
			JTextField theField = new JTextField();
			theField.setPreferredSize(new Dimension(pane.m_FieldWidth, pane.m_FieldHeight));
			insetPanel.add(theField);
			inputPanel.add(insetPanel);
			InputDialog testDialog = new InputDialog(pane.m_GlobalInfo.GetMainFrame(), pane.m_GlobalInfo, "System Log", inputPanel);
			testDialog.setLocation(pane.m_MouseX, pane.m_MouseY);
			testDialog.SetEnterHandler(numDaysField);
			testDialog.SetEnterHandler(theField);
			testDialog.setVisible(true);
			if (testDialog.GetReturnCode() == InputDialog.APPROVE_OPTION) {
				//SITE Command
				pane.m_GlobalInfo.GetDftpdConnection()
				.SendCommand("SITE SYSLOG " + numDaysField.getText() + " " + theField.getText(), null, 1, true);
			}
		}



		public DoSYSLOG ( ServerPane aPane )
		{
			super("System Log");
			pane = aPane;
		}
		
	}



	/**
	 * Sends SITE TIME straight away with no dialog and no parsing of the reply.
	 */
	private static class DoTIME extends AbstractAction
	{
		private final ServerPane pane;
		
	
		public void actionPerformed ( ActionEvent aEvent )
		{
			//SITE Command
			pane.m_GlobalInfo.GetDftpdConnection().SendCommand("SITE TIME", null, 1, true);
		}



		public DoTIME ( ServerPane aPane )
		{
			super("Server Time");
			pane = aPane;
		}
		
	}



	/**
	 * Sends SITE RULES straight away with no dialog.
	 */
	private static class DoRULES extends AbstractAction
	{
		private final ServerPane pane;
		
	
		public void actionPerformed ( ActionEvent aEvent )
		{
			//SITE Command
			pane.m_GlobalInfo.GetDftpdConnection().SendCommand("SITE RULES", null, 1, true);
		}



		public DoRULES ( ServerPane aPane )
		{
			super("Site Rules");
			pane = aPane;
		}
		
	}



	/**
	 * Sends SITE WELCOME straight away with no dialog.
	 */
	private static class DoWELCOME extends AbstractAction
	{
		private final ServerPane pane;
		
	
		public void actionPerformed ( ActionEvent aEvent )
		{
			//SITE Command
			pane.m_GlobalInfo.GetDftpdConnection().SendCommand("SITE WELCOME", null, 1, true);
		}



		public DoWELCOME ( ServerPane aPane )
		{
			super("Welcome Msg");
			pane = aPane;
		}
		
	}



	/**
	 * Re-queries every section from the server and redraws the page.
	 */
	private static class DoRefresh extends AbstractAction
	{
		private final ServerPane pane;
		
	
		public void actionPerformed ( ActionEvent aEvent )
		{
			// Ignores m_InitFlag and does not set it, so a refresh works at any time. A
			// disconnected refresh replaces the page with Not Connected markers.
			pane.LoadServerInfo(true);
		}



		public DoRefresh ( ServerPane aPane )
		{
			super("Refresh");
			pane = aPane;
		}
		
	}

}
