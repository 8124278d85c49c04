/*
 * Shows a read-only HTML page that describes the current connection. The constructor puts in a
 * placeholder heading. UpdatePane, which CommandPane calls after it sets the root name and queries
 * the version, rebuilds the page from the connected service name, that service's entry in the
 * config file and the server version, all read through GlobalInfo. It takes no parameters, so it
 * shows stale or placeholder values if it runs before those are set.
 */
package GUI;

import javax.swing.JEditorPane;

public
class CommandRootPane extends JEditorPane
{

private GlobalInfo m_GlobalInfo;

//
// Display Name (friend access)
//
public static String DISPLAY_NAME = "Root";


/*##########################################################################*/
/* Public Methods                                                           */
/*##########################################################################*/

public
CommandRootPane(GlobalInfo globalinfo)
{

	// The text/html content type makes setText render the buffers as HTML and not as plain text.
	super("text/html","");

	m_GlobalInfo = globalinfo;

	//
	// Initialize the pane
	//
	Initialize();

}


/*##########################################################################*/
/* Private Methods                                                          */
/*##########################################################################*/

/////////////////////////
// Initialize
/////////////////////////

private
void Initialize() {

	//
	// Set non-editable
	//
	setEditable(false);

	//
	// Initialize the text
	//
	StringBuffer gendescbuf;
	gendescbuf = new StringBuffer();
	gendescbuf.append("<HTML>");
	gendescbuf.append("<BODY bgcolor=white>");
	gendescbuf.append("<H2>Connected to unknown server</H2>");
	gendescbuf.append("</BODY>");
	gendescbuf.append("</HTML>");
	// This placeholder stays until UpdatePane replaces the whole text.
	setText(gendescbuf.toString());

}


/////////////////////////
// UpdatePane
/////////////////////////

public
void UpdatePane() {

    //
    // Get the connected server
    //
	String connectedservice =
	 m_GlobalInfo.GetCommandPane().GetConnectedServer();

	//
	// Initialize the text
	//
	StringBuffer gendescbuf;
	// The heading shows the service name exactly as the tree root holds it.
	gendescbuf = new StringBuffer();
	gendescbuf.append("<HTML>");
	gendescbuf.append("<BODY bgcolor=white>");
	gendescbuf.append("<FONT color=green size=6><B>Connected</B>: </FONT>");
	gendescbuf.append("<FONT size=6>");
	gendescbuf.append(connectedservice);
	gendescbuf.append("</FONT><BR>");

	//
	// Get the configuration for this server
	//
	DftpdiConfigFile.ServerInfo servinfo =
	 m_GlobalInfo.GetConfigFile().GetServerInfo(connectedservice);

	//
	// Start the table
	//
	gendescbuf.append("<TABLE border=1 cellpadding=0 cellspacing=0>");

	//
	// Show version
	//
	gendescbuf.append("<TR>");
	// Each table row pairs a light gray label cell with a value cell, and non-breaking spaces pad
	// both cells.
	gendescbuf.append("<TD bgcolor=#eeeeee>");
	gendescbuf.append("<FONT size=5>&nbsp;Server Version:&nbsp;</FONT>");
	gendescbuf.append("</TD>");
	gendescbuf.append("<TD>");
	gendescbuf.append("<FONT size=5>&nbsp;");
	gendescbuf.append(
	 m_GlobalInfo.GetCommandPane().GetServerVersion());
	gendescbuf.append("&nbsp;</FONT>");
	gendescbuf.append("</TD>");
	gendescbuf.append("</TR>");

	//
	// Show address
	//
	gendescbuf.append("<TR>");
	gendescbuf.append("<TD bgcolor=#eeeeee>");
	gendescbuf.append("<FONT size=5>&nbsp;Server Address:&nbsp;</FONT>");
	gendescbuf.append("</TD>");
	gendescbuf.append("<TD>");
	gendescbuf.append("<FONT size=5>&nbsp;");
	// The value reads as m_Addr, a colon, then m_Port.
	gendescbuf.append(servinfo.m_Addr);
	gendescbuf.append(":");
	gendescbuf.append(servinfo.m_Port);
	gendescbuf.append("&nbsp;</FONT>");
	gendescbuf.append("</TD>");
	gendescbuf.append("</TR>");

	//
	// Show ctrl encryption mode
	//
	gendescbuf.append("<TR>");
	gendescbuf.append("<TD bgcolor=#eeeeee>");
	gendescbuf.append("<FONT size=5>&nbsp;Ctrl Encryption Mode:&nbsp;</FONT>");
	gendescbuf.append("</TD>");
	gendescbuf.append("<TD>");
	gendescbuf.append("<FONT size=5>&nbsp;");
	// Only the first character is checked: '0' shows Clear and anything else shows SSL, so "1"
	// gives SSL.
	gendescbuf.append( (servinfo.m_SSLMode.charAt(0) == '0') ? "Clear" : "SSL");
	gendescbuf.append("&nbsp;</FONT>");
	gendescbuf.append("</TD>");
	gendescbuf.append("</TR>");

	//
	// Show data encryption mode
	//
	gendescbuf.append("<TR>");
	gendescbuf.append("<TD bgcolor=#eeeeee>");
	gendescbuf.append(
	 "<FONT size=5>&nbsp;Data Encryption Mode:&nbsp;</FONT>");
	gendescbuf.append("</TD>");
	gendescbuf.append("<TD>");
	gendescbuf.append("<FONT size=5>&nbsp;");
	// This uses the same first-character rule as the control mode, applied to m_EncData.
	gendescbuf.append( (servinfo.m_EncData.charAt(0) == '0') ? "Clear" : "SSL");
	gendescbuf.append("&nbsp;</FONT>");
	gendescbuf.append("</TD>");
	gendescbuf.append("</TR>");

	//
	// Finish the table
	//
	gendescbuf.append("</TABLE>");

	gendescbuf.append("</BODY>");
	gendescbuf.append("</HTML>");
	// Each call replaces the whole page, so the page always reflects the latest connection.
	setText(gendescbuf.toString());

}

}
