/*
 * Shows the server's links in a two-column table and lets the user create, remove and refresh them
 * from a right-click menu. LoadLinkData sends SITE LINKS with LinksCallback installed on the
 * shared connection, and the callback runs each reply chunk through ParseLinks and appends the
 * rows to m_LinkTable. The popup built by DoMouseInput offers DoLINK, DoRMLINK and DoRefresh; the
 * first two reload the table after sending their command, DoLINK directly and DoRMLINK through
 * SendFTPCommand. The screen point of the last popup click is kept in m_MouseX and m_MouseY so
 * that every confirmation or input dialog opens there.
 */
package GUI.Server;

import GUI.DftpdConnection;
import GUI.DftpdTable;
import GUI.GlobalInfo;
import GUI.InputDialog;
import GUI.OutputPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.StringReader;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

//**********************************************************************
//Server Links Panel
//**********************************************************************
public class ServerLinksPane extends OutputPane
{
	private GlobalInfo		m_GlobalInfo;
	public static String	DISPLAY_NAME 	= "Links";
	private int				m_BorderSize 	= 10;
	private int				m_FieldHeight 	= 25;
	private int				m_FieldWidth 	= 200;
	private DftpdTable		m_LinkTable;
	private JScrollPane		m_LinkScroller;
	private boolean			m_InitFlag 		= false;
	/**
	 * Screen coordinates of the last middle or right click on the table, written by DoMouseInput
	 * before the popup shows and read later to place dialogs; both stay 0 until the first such
	 * click.
	 */
	private int				m_MouseX		= 0;
	private int				m_MouseY		= 0;


//**********************************************************************
// Constructor
//**********************************************************************
	public ServerLinksPane(GlobalInfo GB)
	{
	super(GB);
	m_GlobalInfo = GB;
	InitPane();
	}

//**********************************************************************
// Init/Add components to pane
//**********************************************************************
	private void InitPane()
	{
	// Column 0 holds the link name, which SendFTPCommand and the popup title read back as a
	// JLabel; the widths are 250 and 310 pixels.
	String[] ColNames			= { "LinkName", "DirectoryPath" };
	int[]    ColWidths			= {      250,             310 };

		setLayout(new BorderLayout());
		setBackground(m_GlobalInfo.GetMainMenu().getBackground());
		setBorder(BorderFactory.createEmptyBorder(m_BorderSize,m_BorderSize,m_BorderSize,m_BorderSize));

	JPanel pane = new JPanel();
		pane.setLayout(new BoxLayout(pane,BoxLayout.X_AXIS));
		pane.setAlignmentX(JComponent.LEFT_ALIGNMENT);

		m_LinkTable = new DftpdTable(ColNames);
		m_LinkTable.SetColumdWidths(ColWidths);
		m_LinkTable.setShowGrid(false);
		m_LinkTable.addMouseListener(new DoMouseInput());

		m_LinkScroller = new JScrollPane(m_LinkTable);
		m_LinkScroller.getViewport().setBackground(Color.white);
		m_LinkScroller.addMouseListener(new DoMouseInput());
		pane.add(m_LinkScroller);
		add(m_LinkScroller,"Center");
	}

//**********************************************************************
// Init links
//**********************************************************************
	public void InitLinks()
	{
	// if we've been called previously, avoid redundant work
	if (m_InitFlag) return;
	// LoadLinkData returns false only when the connection is down, so the flag stays clear and a
	// later call tries the load again instead of being skipped for good.
	if (LoadLinkData()) m_InitFlag = true;
	}

//**********************************************************************
// Load Data
//**********************************************************************
	private boolean LoadLinkData()
	{
	// return false if not connected
	if (m_GlobalInfo.GetDftpdConnection().IsConnected() == false) return false;

	// clear out existing data
	m_LinkTable.ClearTable();

	// quick SITE LINKS command
	m_GlobalInfo.GetDftpdConnection().SetCallbackDisplayData(new LinksCallback(),false);
	// Mode 0 is in force only for the SITE LINKS exchange; the end of this method sets it back to
	// 1 and clears the callback, so replies to later commands are not fed to ParseLinks.
	m_GlobalInfo.GetDftpdConnection().SetResponseMode(0);
	m_GlobalInfo.GetDftpdConnection().SendCommand("SITE LINKS",null,1,true);

	// always scroll to top of table
	m_LinkScroller.getVerticalScrollBar().setValue(0);

	// reset
	m_GlobalInfo.GetDftpdConnection().SetCallbackDisplayData(null,false);
	m_GlobalInfo.GetDftpdConnection().SetResponseMode(1);
	// Returns true once the command has been sent; it does not report whether any rows were
	// parsed.
	return true;
	}

//**********************************************************************
// Parse LINKS output
//**********************************************************************
	private Vector ParseLinks(String Buffer)
	{
	BufferedReader	rdr;
	String			line;
	Vector			data = new Vector();
	int				idx;

	// Only a reply whose first character is '2' is parsed; anything else yields null, which
	// LinksCallback turns into a return of 0 without touching the table.
	if (Buffer.charAt(0) != '2') return null;

	// Any exception while reading or indexing discards the whole reply, not just one line, because
	// the method then returns null instead of the rows collected so far.
	try	{
		rdr = new BufferedReader(new StringReader(Buffer));
		while((line = rdr.readLine()) != null)
			{
			// skip unparseable lines
			if ((idx = line.indexOf('|')) < 0) continue;
			// A line is kept only when the character two places after its first '|' is '/' and two
			// more bars follow. For "| /pub | /site/pub |", idx is 0, charAt(2) is '/', the name
			// runs from 1 to the bar at 7 and trims to "/pub", and the path runs from 8 to the bar
			// at 19 and trims to "/site/pub". A line too short for the check is skipped too.
			if (line.length() <= idx+2 || line.charAt(idx+2) != '/') continue;

			int Idx1 = idx + 1;

			// parse all the pieces
			if ((idx  = line.indexOf('|',Idx1)) < 0) continue;
						String LinkName = line.substring(Idx1,idx).trim();	Idx1 = idx+1;
			if ((idx  = line.indexOf('|',Idx1)) < 0) continue;
				   String DirectoryPath = line.substring(Idx1,idx).trim();

			// add them to the table
			Object Row[] =	{ new JLabel(LinkName),
							  new JLabel(DirectoryPath)};
			// Each row is an Object[] of two JLabels, which is what the JLabel casts in
			// SendFTPCommand and DoMouseInput rely on.
			data.add(Row);
			}
		rdr.close();
		}
	catch (Exception e) { return null; }
	return data;
	}

//**********************************************************************
// Callback response handler
//**********************************************************************
	public class ResponseCallback implements DftpdConnection.CallbackDisplayData
	{
	/**
	 * The caller owns this buffer; every chunk delivered is appended to it in arrival order, and
	 * the full chunk length is always returned.
	 */
	private StringBuffer	m_RespBuf;

	public ResponseCallback(StringBuffer RespBuf)
	{
	m_RespBuf = RespBuf;
	}

	public int DisplayData(String Buffer)
	{
	m_RespBuf.append(Buffer);
	return Buffer.length();
	}
	}

//**********************************************************************
// Callback LINKS handler
//**********************************************************************
	public class LinksCallback implements DftpdConnection.CallbackDisplayData
	{
	/**
	 * Returns 0 when the chunk cannot be parsed and its full length once its rows are added; a
	 * single chunk may add several rows.
	 */
	public int DisplayData(String Buffer)
	{
	Vector LinkData;

	// parse the line, return failure if unsuccessful
	if ((LinkData = ParseLinks(Buffer)) == null) return 0;

	// add entry to table
	for(int i=0;i<LinkData.size();i++) 
		m_LinkTable.AddRow((Object[])LinkData.get(i)); 

	return Buffer.length();
	}
	}

//**********************************************************************
// FTPD command issuer
//**********************************************************************
	private void SendFTPCommand(String Cmd, boolean Reload, String Prompt)
	{
	// Every command sent from here uses log mode 1, the same value LoadLinkData and DoLINK pass.
	int LogMode = 1;
	int[] Rows 	= m_LinkTable.getSelectedRows();
	// With nothing selected the method returns before any dialog is built and, even when Reload is
	// set, without reloading.
	if (Rows.length <= 0) return;
	int		Idx;
	String	Target;

	// One dialog panel is built and reused for every selected row; only the label text changes
	// between dialogs, and the checkbox keeps its state from one dialog to the next.
	JPanel Pane = new JPanel();
		Pane.setLayout(new BoxLayout(Pane,BoxLayout.Y_AXIS));
		Pane.setBorder(BorderFactory.createEmptyBorder(m_BorderSize,m_BorderSize,m_BorderSize,m_BorderSize));
	JLabel	UserLabel = new JLabel();
		Pane.add(UserLabel);

	JPanel CBPan = new JPanel();
		CBPan.setLayout(new BoxLayout(CBPan,BoxLayout.X_AXIS));
		CBPan.setBorder(BorderFactory.createEmptyBorder(m_BorderSize,0,0,0));
		CBPan.setAlignmentX(JComponent.LEFT_ALIGNMENT);
	JCheckBox   CBApplyAll = new JCheckBox("Apply to all selected links");
		CBPan.add(CBApplyAll);
		Pane.add(CBPan);

	// Rows are handled in selection order, and any reload happens once, after the last row.
	for(int i=0;i<Rows.length;i++)
		{
		// The command is built per row: a "%n" found after the first character is replaced by the
		// link name, so "SITE X %n Y" with link docs gives "SITE X docs Y"; otherwise the name is
		// appended after a space, so "SITE RMLINK" gives "SITE RMLINK docs".
		JLabel LinkName = (JLabel)m_LinkTable.getValueAt(Rows[i],0);

		// check if we do an inline target name or append
		if ((Idx = Cmd.indexOf("%n")) > 0)
			{
			// build the command
			Target = new String(Cmd.substring(0,Idx) +
				LinkName.getText() +
				Cmd.substring(Idx+2));
			}
		else Target = new String(Cmd + " " + LinkName.getText());

		// ask or not for confirmation
		if ((Prompt == null) || (CBApplyAll.isSelected() == true))
			{
			// just send command
			m_GlobalInfo.GetDftpdConnection().SendCommand(Target,null,LogMode,true);
			}
		else	{
			// build prompt message
			UserLabel.setText(Prompt + " \"" + LinkName.getText() + "\" ");

			// put up confirmation dialog
			InputDialog Dialog = new InputDialog(m_GlobalInfo.GetMainFrame(),m_GlobalInfo,"Confirm Action",Pane);
			// The dialog opens at the screen point of the click that raised the popup. Once Apply
			// to all is ticked in a dialog, later rows skip the prompt and are sent directly.
			Dialog.setLocation(m_MouseX,m_MouseY);
			Dialog.setVisible(true);

			// did the user press "ok" ?
			if (Dialog.GetReturnCode() == InputDialog.APPROVE_OPTION)
				{
				// ok, send command
				m_GlobalInfo.GetDftpdConnection().SendCommand(Target,null,LogMode,true);
				}
			}
		}

	// if we were asked to reload the display
	if (Reload) LoadLinkData();
	}

//**********************************************************************
// Mouse Input Handler for Links Table
//**********************************************************************
	private class DoMouseInput extends MouseAdapter
	{
	public void mouseClicked(MouseEvent e)
	{
	// Only the middle or right button opens the menu; left clicks do nothing here.
	if ((e.getButton() == MouseEvent.BUTTON2) ||	
		(e.getButton() == MouseEvent.BUTTON3))
		{
		String Name;
		JLabel	LinkName;

		// name of the current selection for the popup title
		if (m_LinkTable.getSelectedRowCount() <= 0)
			Name = new String();
		else if (m_LinkTable.getSelectedRowCount() == 1)
			{
			// The title shows the single selected name, "<multiple links>" for more than one row,
			// or nothing after "Selected: " when no row is selected.
			LinkName = (JLabel)m_LinkTable.getValueAt(m_LinkTable.getSelectedRow(),0);
			Name = new String(LinkName.getText());
			}
		else Name = new String("<multiple links>");

		// the click's screen location, on the table or its scroller
		m_MouseX = e.getXOnScreen();
		// These are stored rather than used here because DoLINK and SendFTPCommand read them later
		// to position their dialogs.
		m_MouseY = e.getYOnScreen();

		JPopupMenu Pop = new JPopupMenu();
		Pop.add(new String("Selected: " + Name));
		Pop.add(new JPopupMenu.Separator());
		// With no selection the menu offers only New Link and Refresh, since Remove Link acts on
		// selected rows.
		if (m_LinkTable.getSelectedRowCount() <= 0)
			{
			// no selections
			Pop.add(new DoLINK());
			Pop.add(new JPopupMenu.Separator());
			Pop.add(new DoRefresh());
				Pop.show(e.getComponent(),e.getX(),e.getY());
			return;
			}

		// items selected
		Pop.add(new DoLINK());
		Pop.add(new DoRMLINK());
		Pop.add(new JPopupMenu.Separator());
		Pop.add(new DoRefresh());
			Pop.show(e.getComponent(),e.getX(),e.getY());
		}
	}
	}

//**********************************************************************
// LINK Command Processor
//**********************************************************************
	private class DoLINK extends AbstractAction
	{
	// Create a link to another directory
	public DoLINK()
	{
	super("New Link");
	}

	/**
	 * The field labelled Target Directory becomes the link name and the second field is sent
	 * unchanged as the source, giving "SITE LINK <name> <source>".
	 */
	public void actionPerformed(ActionEvent e)
	{
	JTextField FieldLocalFile;
	JTextField FieldNewName;

	JPanel Pane = new JPanel();
		Pane.setLayout(new BoxLayout(Pane,BoxLayout.Y_AXIS));
		Pane.setBorder(BorderFactory.createEmptyBorder(m_BorderSize,m_BorderSize,m_BorderSize,m_BorderSize));

	 	Pane.add(new JLabel("Target Directory"));
	JPanel Pane1 = new JPanel();
		Pane1.setLayout(new BoxLayout(Pane1,BoxLayout.X_AXIS));
		Pane1.setBorder(BorderFactory.createEmptyBorder(0,0,m_BorderSize,0));
		Pane1.setAlignmentX(JComponent.LEFT_ALIGNMENT);
	FieldNewName = new JTextField();
		FieldNewName.setPreferredSize(new Dimension(m_FieldWidth,m_FieldHeight));
		Pane1.add(FieldNewName);
		Pane.add(Pane1);

		Pane.add(new JLabel("Source (-A<dir> for abs path)"));
	JPanel Pane2 = new JPanel();
		Pane2.setLayout(new BoxLayout(Pane2,BoxLayout.X_AXIS));
		Pane2.setAlignmentX(JComponent.LEFT_ALIGNMENT);
	FieldLocalFile = new JTextField();
		FieldLocalFile.setPreferredSize(new Dimension(m_FieldWidth,m_FieldHeight));
		Pane2.add(FieldLocalFile);
		Pane.add(Pane2);

	InputDialog Dialog = new InputDialog(m_GlobalInfo.GetMainFrame(),m_GlobalInfo,"New Link",Pane);
		Dialog.setLocation(m_MouseX,m_MouseY);
		Dialog.SetEnterHandler(FieldLocalFile);
		Dialog.setVisible(true);
		// if it has spaces we need to enclose it
		String LinkName;
		// A name with a space after its first character is wrapped in braces, so "my dir" with
		// source /pub is sent as "SITE LINK {my dir} /pub".
		if (FieldNewName.getText().indexOf(' ') > 0)
			LinkName = "{" + FieldNewName.getText() + "}";
		else LinkName = FieldNewName.getText();
		// Nothing is sent on cancel; after approval the table is reloaded so the new link appears.
		if (Dialog.GetReturnCode() == InputDialog.APPROVE_OPTION)
			{
			m_GlobalInfo.GetDftpdConnection().SendCommand("SITE LINK " + LinkName + " " +
								FieldLocalFile.getText(),
												null,1,true);
			LoadLinkData();
			}
	}
	}

//**********************************************************************
// RMLINK Command Processor
//**********************************************************************
	private class DoRMLINK extends AbstractAction
	{
	// Remove a link
	public DoRMLINK()
	{
	super("Remove Link");
	}

	public void actionPerformed(ActionEvent e)
	{
		// Passing a prompt makes each selected link ask for confirmation, and Reload refreshes the
		// table once all removals are sent.
		SendFTPCommand("SITE RMLINK",true,"Are you sure you want to remove");
	}
	}

//**********************************************************************
// Refresh Command Processor
//**********************************************************************
	private class DoRefresh extends AbstractAction
	{
	// Refresh the table
	public DoRefresh()
	{
	super("Refresh");
	}

	public void actionPerformed(ActionEvent e)
	{
	// Queries the server again even after InitLinks has run, since it calls LoadLinkData directly
	// and ignores m_InitFlag.
	LoadLinkData();
	}
	}
}
//**********************************************************************
//**********************************************************************
//**********************************************************************
