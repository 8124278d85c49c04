/*
 * Lists the remote aliases of a connected DftpD server in a four-column table and offers right- or
 * middle-click menu actions to add, delete, inspect, tunnel commands through and change those
 * aliases. Every exchange with the server goes through the shared connection from GlobalInfo.
 * Reads install a display callback and switch the response mode around a single SendCommand, then
 * put both back, so only that one reply reaches the parser. The table is refilled by LoadAliasData
 * after any change that alters a shown column. The last popup click position is stored in fields,
 * and every dialog opened from that menu is placed there.
 */
package GUI.Remote;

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
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

//===============================================================================
//
//  RemotePane.java
//  
//  This class displays a pane used to administer remote DftpD instances.
//
//  o Add/delete remote logins
//
//===============================================================================

public class RemotePane extends OutputPane
{
    //============================================
    // PUBLIC CLASS DATA
    //============================================
    public static String DISPLAY_NAME ="Remote";
    
    //============================================
    // PRIVATE DATA MEMBERS
    //============================================
    private GlobalInfo m_GlobalInfo;
    /**
     * Holds the alias table; LoadAliasData scrolls it back to the top after each reload so a
     * refreshed list starts at its first row.
     */
    private JScrollPane m_AliasScroller;
    /**
     * Each row holds four JLabel cells in the order Type, Alias, Address:Port, RemotePath; every
     * action reads the alias name from column 1 and casts it to JLabel.
     */
    private DftpdTable m_AliasTable;
    /**
     * Padding in pixels used for this pane and for each dialog panel; it also sets the gap above
     * the "apply to all" checkbox and the gap below each Add Alias field.
     */
    private int m_BorderSize = 10;
    /**
     * Preferred height of every text field in the dialogs built here; m_FieldWidth below sets
     * their width.
     */
    private int m_FieldHeight = 25;
    private int m_FieldWidth = 200;
    /**
     * Becomes true only after LoadAliasData reports success, so an InitAliases call made while
     * disconnected is retried on the next call.
     */
    private boolean m_InitFlag = false;
    /**
     * Screen position of the last middle or right click, with m_MouseY; dialogs opened from the
     * popup are placed here, and both stay 0 until the first such click.
     */
    private int m_MouseX = 0;
    private int m_MouseY = 0;

    //============================================
    // PUBLIC INTERFACE
    //============================================
    public RemotePane(GlobalInfo globalInfo)
    {
        super(globalInfo);
        
        // This must be set before InitPane runs, because InitPane reads the main menu's background
        // through it.
        m_GlobalInfo = globalInfo;
        
	//==================================
	// Initialize and make display 
	//==================================
	InitPane();

    }

    
    
    //============================================
    //  InitPane
    //  
    //  Setup the user interface.
    //============================================
    private void InitPane()
    {
        // The column order must match the indexes of the rows built in ParseAliases, and column 1
        // must stay the alias name, because every action reads the alias from that index.
        String [] ColumnNames = new String []
            { "Type", "Alias", "Address:Port", "RemotePath" };
    	// Widths pair with ColumnNames by position, so the narrow 40 belongs to the short Type
    	// column.
    	int [] ColumnWidths = new int []
	    { 40, 180, 170, 170 };
	    
        //===============================================
    	// Setup a layout for the main frame.
    	//===============================================
        setLayout(new BorderLayout());
        // Takes the main menu's background so this pane matches the rest of the window.
        setBackground(m_GlobalInfo.GetMainMenu().getBackground());
        setBorder(BorderFactory.createEmptyBorder(m_BorderSize,m_BorderSize,m_BorderSize,m_BorderSize));
        
        //==========================================================
        // Setup the alias table.
        //==========================================================
        JPanel Panel = new JPanel();        
        Panel.setLayout(new BoxLayout(Panel, BoxLayout.X_AXIS));
        Panel.setAlignmentX(0.0f);
        
        m_AliasTable = new DftpdTable(ColumnNames);
        m_AliasTable.SetColumdWidths(ColumnWidths);        
    	// Both the table and its scroll pane get a listener, so a click on the area around the
    	// rows also opens the action menu.
    	m_AliasTable.addMouseListener(new DoMouseInput());

        // A white viewport makes the empty space below the last row look like part of the table.
        m_AliasScroller = new JScrollPane(m_AliasTable);
        m_AliasScroller.getViewport().setBackground(Color.white);
    	m_AliasScroller.addMouseListener(new DoMouseInput());
    	
        Panel.add(m_AliasScroller);        
        // Placed in the BorderLayout center, the scroll pane fills the whole pane inside the empty
        // border.
        add(m_AliasScroller, BorderLayout.CENTER);
    }

    
    //============================================
    //  InitAliases
    //  
    //  Initialize and display the aliases for
    //  this DftpD server.
    //============================================
    public void InitAliases()
    {
        //==============================================
        // If we are already initialized, then return
        //==============================================
        if ( m_InitFlag == true )
            return;
            
        //=========================================================
        // Try to load the alias data
        //=========================================================
        if ( LoadAliasData() == true )
        {
            //===========================
            // Set init flag to true
            //===========================
            m_InitFlag = true;
        }    
    }
	    
	    
    //============================================
    //  LoadAliasData
    //  
    //  Request a fresh copy of the aliases from
    //  the DftpD server.
    //============================================
    private boolean LoadAliasData()
    {
        //============================================
        // Check to see if we are already connected
        //============================================
        if ( !m_GlobalInfo.GetDftpdConnection().IsConnected() )
            return false;
            
    	//=============================================
    	// Empty our table to prepare for new data.
    	//=============================================
    	m_AliasTable.ClearTable();
                
	//===============================================
	// Send SITE REMOTE ALIASES command and
	// setup call back for reply.
	//===============================================
	m_GlobalInfo.GetDftpdConnection().SetCallbackDisplayData(new AliasesCallback(), false);
	// The table has just been emptied. The AliasesCallback installed above turns the reply into
	// rows, and mode 0 stays in force only for this one command.
	m_GlobalInfo.GetDftpdConnection().SetResponseMode(0);
	// If the reply is not a 2xx reply, or it cannot be parsed, the callback adds nothing, so the
	// table is left empty.
	m_GlobalInfo.GetDftpdConnection().SendCommand("SITE REMOTE ALIASES", null, 1, true);
        // Scrolls back to the top so the refreshed list is shown from its first alias.
        m_AliasScroller.getVerticalScrollBar().setValue(0);
	// Removing the callback and restoring mode 1 straight after the command keeps later replies
	// from being read as alias lists and re-added to the table.
	m_GlobalInfo.GetDftpdConnection().SetCallbackDisplayData(null, false);
	m_GlobalInfo.GetDftpdConnection().SetResponseMode(1);
	    
        // True means only that the command was sent while connected; an empty or unparsed reply
        // still counts as loaded, so InitAliases will not load again until Refresh or a change
        // does.
        return true;            
    }
    
    
	    
    //============================================
    //  ParseAliases
    //  
    //  Parse the output from a SITE REMOTE ALIASES 
    //  command and return it in a Vector of 
    //  rows for our table.
    //============================================
    private Vector ParseAliases(String InStr)
    {
        //============================================
        // If we are not a 2XY response, then return
        //============================================
        if ( InStr.charAt(0) != '2' )
            return null;
            
        //============================================
        // Parse information
        //============================================
	try
	{
            // Collects one Object[4] row per line that has a full pipe-delimited alias record; all
            // other lines, such as the status line, are skipped.
            Vector RetVector = new Vector();
            // Reading through a BufferedReader splits the reply on any of \n, \r\n or \r, so the
            // line ending the server uses does not matter.
            BufferedReader InReader = new BufferedReader(new StringReader(InStr) );
            String RetStr;
    	    while( (RetStr = InReader.readLine()) != null )
    	    {
    	        // Each field is the text between two pipes, trimmed, so padding inside the columns
    	        // is dropped.
    	        int PipePos;
    	        
    	        //===================================
    	        // Make sure that we have at least
    	        // one pipe symbol.
    	        //===================================
                if ( (PipePos = RetStr.indexOf('|')) < 0 )
                    continue;
                    
                //====================================
                // Grab the host type
                //====================================
                PipePos++;
                // The type field must be exactly three characters wide. For "|D
                // |name|host:21|/path|" the first pipe is at 0, PipePos becomes 1, charAt(4) is
                // the second pipe, and the type is "D  " trimmed to "D".
                if ( RetStr.charAt(PipePos+3) != '|' )
                    continue;
                // A line that ends within three characters of its first pipe makes charAt throw,
                // and the catch below then discards the whole reply, not just that line.
                String HostType = RetStr.substring(PipePos, PipePos+3).trim();
                
                //====================================
                // Grab the alias
                //====================================
                PipePos += 4;
                // Continuing the example, PipePos becomes 5, just past the second pipe, and the
                // alias runs to the next pipe at 9, giving "name".
                int PrevPos = PipePos;
                if ( (PipePos = RetStr.indexOf('|', PrevPos)) < 0 )
                    continue;
                String Alias = RetStr.substring(PrevPos, PipePos).trim();

                //====================================
                // Grab the address
                //====================================
                PrevPos = PipePos+1;
                // The address field keeps host and port together, for example "host:21" from index
                // 10 up to the pipe at 17; it is shown as one column and not split.
                if ( (PipePos = RetStr.indexOf('|', PrevPos)) < 0 )
                    continue;
                String AddrPort = RetStr.substring(PrevPos, PipePos).trim();
                
                //====================================
                // Grab the Remote Path
                //====================================
                PrevPos = PipePos+1;
                // A line must end its remote path with a closing pipe or it is skipped, so "|D
                // |name|host:21|/path" with no trailing pipe yields no row.
                if ( (PipePos = RetStr.indexOf('|', PrevPos)) < 0 )
                    continue;
                String RemotePath = RetStr.substring(PrevPos, PipePos).trim();

                //========================================
                // Made it this far, insert into Vector
                //========================================
                {
                    Object [] AliasRow = new Object[4];
                    // Cells are JLabels, not Strings, because SendFTPCommand, the popup code and
                    // the Change actions all cast getValueAt results to JLabel.
                    AliasRow[0] = new JLabel(HostType);
                    AliasRow[1] = new JLabel(Alias);
                    AliasRow[2] = new JLabel(AddrPort);
                    AliasRow[3] = new JLabel(RemotePath);
                    RetVector.add(AliasRow);
                }
            }
            InReader.close();
            
            // May return an empty Vector when no line matched. The callback then adds no rows,
            // though it still reports the whole input as consumed.
            return ( RetVector );
	}
	catch(Exception excp)
	{
	    // Returning null makes AliasesCallback report 0 and add no rows, so a reply that throws
	    // midway leaves the table empty and not half filled.
	    return ( null );
	}    
    }
    

    //============================================
    //  BracedAlias
    //  
    //  Braces are added only when a space appears after the first character, so "my site" is
    //  sent as "{my site}", while a name starting with a space is sent bare.
    //============================================
    private static String BracedAlias(String AliasName)
    {
	if ( AliasName.indexOf(' ') > 0 )
	    return "{" + AliasName + "}";
	return AliasName;
    }


    //============================================
    //  GetAliasInfo
    //  
    //  Return information about a specified alias.
    //============================================
    private AliasInfo GetAliasInfo(String AliasName)
    {
        // ResponseCallback appends every piece of reply text here. The buffer is read as soon as
        // SendCommand returns, so this code depends on the reply having been delivered by then.
        StringBuffer RespBuf = new StringBuffer();
	// This follows the same install, mode 0, send, then clear and mode 1 order as LoadAliasData,
	// so the alias details reach only this buffer.
	m_GlobalInfo.GetDftpdConnection().SetCallbackDisplayData(new ResponseCallback(RespBuf), false);
	m_GlobalInfo.GetDftpdConnection().SetResponseMode(0);
	// The alias name gets braces by the same rule as in SendFTPCommand.
	m_GlobalInfo.GetDftpdConnection().SendCommand("SITE REMOTE ALIAS " + BracedAlias(AliasName), null, 1, true);
	m_GlobalInfo.GetDftpdConnection().SetCallbackDisplayData(null, false);
	m_GlobalInfo.GetDftpdConnection().SetResponseMode(1);
	
	// Every AliasInfo field starts as an empty string, so a caller gets "" for any value the reply
	// lacks and can pre-fill a dialog without null checks.
	AliasInfo Info = new AliasInfo();
	
        //============================================
        // If we are not a 2XY response, then return
        //============================================
        if ( RespBuf.charAt(0) != '2' )
            return ( Info );
            
        //============================================
        // Parse information
        //============================================
	try
	{
            // Each line is tested against the labels in a fixed order, and the first label found
            // takes the line through continue. A line holding "Alias: " is therefore never checked
            // for the later labels.
            BufferedReader InReader = new BufferedReader(new StringReader(RespBuf.toString()) );
            String RetStr;
    	    while( (RetStr = InReader.readLine()) != null )
    	    {
    	        int TmpPos;

    	        //=============================
    	        // Look for the alias name
    	        //=============================
                if ( (TmpPos = RetStr.indexOf("Alias: ")) >= 0 )
                {
                    // "Alias: " is seven characters, so TmpPos+6 lands on its trailing space and
                    // trim removes it; the same one-short offset is used for every label below.
                    Info.m_Alias = RetStr.substring(TmpPos+6).trim();
                    continue;
                }
                
    	        //=============================
    	        // Look for the address/port
    	        //=============================
                if ( (TmpPos = RetStr.indexOf("Address/Port: ")) >= 0 )
                {
                    // TmpPos now points at the space after "Address/Port:". The value is split at
                    // the next colon, so "Address/Port: host:21" gives address "host" and port
                    // "21". With no colon, both stay empty.
                    TmpPos += 13;                    
                    int ColonPos;
                    if ( (ColonPos = RetStr.indexOf(":", TmpPos)) >= 0 )
                    {
                        Info.m_Address = RetStr.substring(TmpPos,ColonPos).trim();
                        Info.m_Port = RetStr.substring(ColonPos+1).trim();
                    }
                    continue;
                }
                                
    	        //=============================
    	        // Look for the Remote Path
    	        //=============================
                if ( (TmpPos = RetStr.indexOf("Remote Path: ")) >= 0 )
                {
                    // The remote path is everything after the label up to the line end, so a path
                    // containing spaces is kept whole.
                    Info.m_RemotePath = RetStr.substring(TmpPos+12).trim();
                    continue;
                }
                
    	        //=============================
    	        // Look for Username
    	        //=============================
                if ( (TmpPos = RetStr.indexOf("User: ")) >= 0 )
                {
                    // This line also carries Max Logins. The username ends at the first space
                    // after it, so a username that ends the line with no space after it is left
                    // empty.
                    TmpPos += 5;
                    // Skips any run of spaces before the value. If the line ends in spaces, charAt
                    // throws and the catch returns Info with only the fields read so far.
                    while( RetStr.charAt(TmpPos) == ' ' )
                        TmpPos++;
                    int SpacePos;
                    if ( (SpacePos = RetStr.indexOf(" ", TmpPos)) >= 0 )
                    {
                        Info.m_Username = RetStr.substring(TmpPos,SpacePos).trim();
                    }
                    // Max Logins is looked for on the same line as User; like the username, the
                    // value is cut at the next space, so a count that ends the line is not kept.
                    if ( (TmpPos = RetStr.indexOf("Max Logins: ")) >= 0 )
                    {
                        TmpPos += 11;
                        while( RetStr.charAt(TmpPos) == ' ' )
                            TmpPos++;
                        if ( (SpacePos = RetStr.indexOf(" ", TmpPos)) >= 0 )
                        {
                            Info.m_NumLogins = RetStr.substring(TmpPos,SpacePos).trim();
                        }
                    }
                    continue;
                }
                
    	        //=============================
    	        // Look for Server Type
    	        //=============================
                if ( (TmpPos = RetStr.indexOf("Server Type: ")) >= 0 )
                {
                    // Server Type and Share Users share a line; the server type ends at the next
                    // space, while Share Users runs to the line end.
                    TmpPos += 12;
                    while( RetStr.charAt(TmpPos) == ' ' )
                        TmpPos++;
                    int SpacePos;
                    if ( (SpacePos = RetStr.indexOf(" ", TmpPos)) >= 0 )
                    {
                        Info.m_ServerType = RetStr.substring(TmpPos,SpacePos).trim();
                    }
                    
                    if ( (TmpPos = RetStr.indexOf("Share Users: ")) >= 0 )
                    {
                        TmpPos += 12;
                        while( RetStr.charAt(TmpPos) == ' ' )
                            TmpPos++;
                        // The text is turned into "1" or "0" to match the 0/1 entry that
                        // DoChangeShareUsers asks for; "yes" in any case gives "1", and anything
                        // else gives "0".
                        Info.m_ShareUsers = RetStr.substring(TmpPos).trim();
                        if ( Info.m_ShareUsers.compareToIgnoreCase("Yes") == 0 )
                            Info.m_ShareUsers = new String("1");
                        else
                            Info.m_ShareUsers = new String("0");
                    }
                    continue;
                }
                
    	        //=============================
    	        // Look for Encryption Mode
    	        //=============================
                if ( (TmpPos = RetStr.indexOf("Encryption Mode: ")) >= 0 )
                {
                    // "Encryption Mode: " is 17 characters, so +16 lands on its space; the mode is
                    // kept only if a space follows it on the line.
                    TmpPos += 16;
                    while( RetStr.charAt(TmpPos) == ' ' )
                        TmpPos++;
                    int SpacePos;
                    if ( (SpacePos = RetStr.indexOf(" ", TmpPos)) >= 0 )
                    {
                        Info.m_EncMode = RetStr.substring(TmpPos,SpacePos).trim();
                    }
                    continue;
                }
                
    	        //=============================
    	        // Look for Timeout
    	        //=============================
                if ( (TmpPos = RetStr.indexOf("Timeout: ")) >= 0 )
                {
                    // The timeout is the token after "Timeout:" and is kept only if a space
                    // follows it, so a value that ends the line stays empty.
                    TmpPos += 8;
                    while( RetStr.charAt(TmpPos) == ' ' )
                        TmpPos++;
                    int SpacePos;
                    if ( (SpacePos = RetStr.indexOf(" ", TmpPos)) >= 0 )
                    {
                        Info.m_Timeout = RetStr.substring(TmpPos,SpacePos).trim();
                    }
                    continue;
                }
            }
            InReader.close();
            
            return ( Info );
	}
	catch(Exception excp)
	{
	    // On any parse exception the fields filled before it are kept; the others stay empty.
	    return ( Info );
	}    
    }
    
    
    //=======================================
    // DoChangeDialog
    //
    // Open a dialog a prompt for the change.
    //=======================================
    private boolean DoChangeDialog(String ParameterName, String DisplayText, String InitialField, String DialogTitle)
    {
        // Builds a one-field dialog and, on approval, sends a SITE REMOTE CHANGE for every
        // selected alias. It returns true only when approved, so each caller decides whether to
        // reload the table.
        JPanel Panel;
        JPanel FieldPanel;
        JTextField TextField;
	InputDialog Dialog;

	//==============================================
	// Create text lable, then create a panel to
	// hold our input line.
	//==============================================
	Panel = new JPanel();
        Panel.setLayout(new BoxLayout(Panel, BoxLayout.Y_AXIS));
        Panel.setBorder(BorderFactory.createEmptyBorder(m_BorderSize,m_BorderSize,m_BorderSize,m_BorderSize));
        JLabel NewLabel = new JLabel(DisplayText);
        Panel.add(NewLabel);
        
    	FieldPanel = new JPanel();
    	FieldPanel.setLayout(new BoxLayout(FieldPanel, BoxLayout.X_AXIS));
    	FieldPanel.setAlignmentX(0.0f);

    	// Pre-filled with the current value when the caller could look one up (exactly one alias
    	// selected); otherwise it starts with whatever InitialField holds, usually empty.
    	TextField = new JTextField(InitialField);
    	TextField.setPreferredSize(new Dimension(m_FieldWidth,m_FieldHeight));
    	FieldPanel.add(TextField);

        Panel.add(FieldPanel);
    	
    	//==============================================
    	// Create dialog box requesting the new value
    	//==============================================
    	Dialog = new InputDialog(m_GlobalInfo.GetMainFrame(), m_GlobalInfo, DialogTitle, Panel);
	// Opens at the spot of the popup click that led here, from m_MouseX and m_MouseY.
	Dialog.setLocation(m_MouseX,m_MouseY);
	Dialog.SetEnterHandler(TextField);
	// The return code is read right after setVisible, so this code relies on the dialog blocking
	// until the user closes it.
	Dialog.setVisible(true);
	if ( Dialog.GetReturnCode() == InputDialog.APPROVE_OPTION )
	{
	    // The "%n" placeholder lets SendFTPCommand put in each selected alias. For alias "my
	    // site", parameter "port" and text "2121" the command becomes "SITE REMOTE CHANGE {my
	    // site} port 2121". No reload here; the caller does that.
	    SendFTPCommand("SITE REMOTE CHANGE %n " + ParameterName + " " + TextField.getText(), false, null);
	    return true;
	}
	return false;
    }


    //=======================================
    // SendFTPCommand
    //
    // Send a command for each selected alias,
    // optionally asking for confirmation.
    //=======================================
    private void SendFTPCommand(String InputCmdStr, boolean UpdateAfterFlag, String DialogQuestion)
    {
        // The selection is read once at the start, so a reload started later by this method cannot
        // change which aliases receive the command.
        int [] Selections; 
        int CurrRow;

	//=================================================
	// Grab the selected aliases and make sure that
	// one is selected at least.
	//=================================================
	if ( (Selections = m_AliasTable.getSelectedRows()).length <= 0 )
	    return;

        //=======================================
        // Prepare the confirmation dialog.
        //=======================================
        JPanel Panel;
        JLabel DialogLabel;
        JCheckBox ApplyAllCheckBox;
        // One confirmation panel is built and reused for every alias; only the label text changes
        // per alias, and the checkbox keeps its state between dialogs.
        Panel = new JPanel();        
        Panel.setLayout(new BoxLayout(Panel, BoxLayout.Y_AXIS));
        Panel.setBorder(BorderFactory.createEmptyBorder(m_BorderSize,m_BorderSize,m_BorderSize,m_BorderSize));
    
        DialogLabel = new JLabel();
        Panel.add(DialogLabel);

        //==================================
        // Create "apply all" checkbox
        //==================================
        {
            JPanel HPanel = new JPanel();        
            HPanel.setLayout(new BoxLayout(HPanel, BoxLayout.X_AXIS));
            HPanel.setBorder(BorderFactory.createEmptyBorder(m_BorderSize,0,0,0));
            HPanel.setAlignmentX(0.0f);
            // Its state is read before each alias. Once ticked in a dialog closed with OK, the
            // remaining aliases are sent with no further dialog; closed with Cancel, none is sent.
            ApplyAllCheckBox = new JCheckBox("Apply to all selected aliases");
            HPanel.add(ApplyAllCheckBox);
            Panel.add(HPanel);
        }

        //==========================================
        // Loop through each selected alias, and
        // send the command.
        //==========================================
        for(CurrRow = 0; CurrRow < Selections.length; CurrRow++)
        {
	    // Column 1 holds the alias as a JLabel, placed there by ParseAliases.
	    JLabel Entry = (JLabel)m_AliasTable.getValueAt(Selections[CurrRow], 1);
    	    
	    //===========================================
	    // Make sure we put braces around the alias
	    //===========================================
            String AliasName = BracedAlias(Entry.getText());
	    
	    //=================================================
	    // If they put in %n, then replace this with
	    // the alias name. If not, append it onto
	    // the end of the command.
	    //=================================================
	    int Pos; 
            String FullCmdStr;
	    // Only a "%n" after the first character is replaced. "SITE REMOTE TUNNEL %n LIST" with
	    // alias "a" becomes "SITE REMOTE TUNNEL a LIST", while a command with no "%n", such as
	    // "SITE REMOTE DELALIAS", gets " a" appended.
	    if ( (Pos = InputCmdStr.indexOf("%n")) > 0 )
	        FullCmdStr = new String(InputCmdStr.substring(0,Pos) + AliasName + InputCmdStr.substring(Pos+2)); 	    
	    else
	        FullCmdStr = new String(InputCmdStr + " " + AliasName); 	    

            //=======================================================
            // If we have a Dialog message to display, then open
            // the dialog and wait for a confirmation. If the
            // user selected the "all" option, then skip this.
            //=======================================================
	    if ( (DialogQuestion != null) && (ApplyAllCheckBox.isSelected() != true) )
	    {
		//==============================================
		// Create dialog box requesting confirmation
		//==============================================
                DialogLabel.setText(DialogQuestion + " \"" + Entry.getText() + "\" ");
		// A new dialog is made for each alias, but each time it gets the same shared panel with
		// the updated label.
		InputDialog Dialog = new InputDialog(m_GlobalInfo.GetMainFrame(), m_GlobalInfo, "Confirm Action", Panel);
		Dialog.setLocation(m_MouseX,m_MouseY);
		Dialog.setVisible(true);
		// Cancelling skips only this alias and the loop goes on to ask about the next selected
		// one, unless "apply to all" is ticked: then the loop ends and no remaining alias is sent.
		if ( Dialog.GetReturnCode() == InputDialog.APPROVE_OPTION )
		    m_GlobalInfo.GetDftpdConnection().SendCommand(FullCmdStr, null, 1, true);
		else if ( ApplyAllCheckBox.isSelected() )
		    break;
	    }
	    else
	    {
		// With no question given, or with "apply to all" ticked, the command is sent straight
		// away; after the loop the table is reloaded only if UpdateAfterFlag was set.
		m_GlobalInfo.GetDftpdConnection().SendCommand(FullCmdStr, null, 1, true);
	    }
	}

        //============================================
	// Update display.
	//============================================
	if ( UpdateAfterFlag == true )
	    LoadAliasData();
    }

    
    
    
    //============================================
    // PRIVATE COMMONS
    //============================================

    //============================================
    //  AliasesCallback
    //   
    //  Provide an interface for receiving display 
    //  data.
    //============================================
    public class AliasesCallback implements DftpdConnection.CallbackDisplayData
    {
	/**
	 * Called with the text of the SITE REMOTE ALIASES reply while LoadAliasData has this callback
	 * installed. It appends the parsed rows to the table that LoadAliasData emptied beforehand.
	 */
	public int DisplayData(String InStr)
	{
	    Vector TableVector;
	    
	    //=================================================
	    // Parse out the aliases info and place into Vector
	    //=================================================
	    if ( (TableVector = ParseAliases(InStr)) == null )
	        return ( 0 );
	    
	    //===============================================
	    // Insert rows into our table
	    //===============================================
            for(int i = 0; i < TableVector.size(); i++)
	    {
	        Object [] CurrRow = (Object [])TableVector.get(i);
		// Rows are appended in reply order, after any rows added by earlier calls to this callback
		// during the same load.
		m_AliasTable.AddRow(CurrRow);
            }
	    
	    //===========================
	    // Return number of bytes
	    //===========================
	    return ( InStr.length() );
	}
    }

    //============================================
    //  ResponseCallback
    //   
    //  Hold a copy of the response.
    //============================================
    public class ResponseCallback implements DftpdConnection.CallbackDisplayData
    {
	/**
	 * The caller owns this buffer and reads it once the command returns; every DisplayData call
	 * appends to it, so a reply delivered in several pieces is joined in order.
	 */
	private StringBuffer m_RespBuf;
	public ResponseCallback(StringBuffer RespBuf)
	{
	    m_RespBuf = RespBuf;
	}
	
	public int DisplayData(String InStr)
	{
	    m_RespBuf.append(InStr);
	    //=============================
	    // Return number of bytes
	    //=============================
	    return ( InStr.length() );
	}
    }

    //============================================
    //  AliasInfo
    //  
    //  A structure for storing alias information.
    //============================================
    private class AliasInfo
    {
        /**
         * Plain holder filled by GetAliasInfo. Each field is a String, including the port, login
         * count and timeout, because they are only used to pre-fill text fields.
         */
        public String m_Alias = new String();
        public String m_Address = new String();
        public String m_Port = new String();
        public String m_Username = new String();
        public String m_RemotePath = new String();
        public String m_ServerType = new String();
        public String m_NumLogins = new String();
        public String m_ShareUsers = new String();
        public String m_EncMode = new String();
        public String m_Timeout = new String();
    }	 
	       
    //============================================
    //  DoMouseInput
    // 
    //  Handle mouse input over the alias table.
    //============================================
    private class DoMouseInput extends MouseAdapter
    {
    	public DoMouseInput()
    	{
    	}
	    
	//====================================
	// Handle mouse input.
	//====================================
    	public void mouseClicked(MouseEvent e)
    	{
    	    // Header text for the menu: empty with no selection, the alias name for one row, and a
    	    // fixed marker for several rows.
    	    String SelectedProfile;
    	    
    	    //========================================
    	    // Handle middle and right mouse button clicks.
    	    //========================================
            if ( e.getButton() == MouseEvent.BUTTON2 || e.getButton() == MouseEvent.BUTTON3)
            {
    	    
    		//===================================================
    		// Put up a popup menu for this mouse press to
    		// add, delete, change, etc the selected aliases.
    		//===================================================
		JPopupMenu PopupMenu;
		
		if ( m_AliasTable.getSelectedRowCount() <= 0 )
		    SelectedProfile = new String();
		else if ( m_AliasTable.getSelectedRowCount() == 1 )
		{
		    JLabel Entry = (JLabel)m_AliasTable.getValueAt(m_AliasTable.getSelectedRow(), 1);
		    SelectedProfile = new String(Entry.getText());
		}
		else
		    SelectedProfile = new String("<multiple aliases>");
		    
		// The click's own screen position, whether it came on the table or on its scroll pane;
		// dialogs opened from this menu use that position.
		m_MouseX = e.getXOnScreen();
		m_MouseY = e.getYOnScreen();
    	
    		//======================================================
		// Create popup menu
    		//======================================================
		PopupMenu = new JPopupMenu();
		// Adding a String makes a menu item whose text shows which alias the actions will apply
		// to.
		PopupMenu.add(new String("Selected: " + SelectedProfile));
		PopupMenu.add(new JPopupMenu.Separator());

		// With nothing selected, only Add, Tunnel and Refresh are offered. Tunnel still opens its
		// dialog, but SendFTPCommand sends nothing without a selected row.
		if ( m_AliasTable.getSelectedRowCount() <= 0 )
		{
		    PopupMenu.add(new DoADDALIAS());
		    PopupMenu.add(new JPopupMenu.Separator());
		    PopupMenu.add(new DoTUNNEL());
		    PopupMenu.add(new JPopupMenu.Separator());
		    PopupMenu.add(new DoRefresh());
		    PopupMenu.show(e.getComponent(), e.getX(), e.getY());
    	    	    return;
		}
    		//======================================================
	    	// Create popup menu
    		//======================================================
		PopupMenu.add(new DoADDALIAS());
		PopupMenu.add(new DoDELALIAS());
		PopupMenu.add(new JPopupMenu.Separator());
		{
        	    // The Change submenu collects one action per alias parameter; each sends its
        	    // parameter name through DoChangeDialog.
        	    JMenu ChangeMenu = new JMenu("Change");
        	    ChangeMenu.add(new DoChangeAddress());  
        	    ChangeMenu.add(new DoChangePort());  
        	    ChangeMenu.add(new DoChangeUsername());  
        	    ChangeMenu.add(new DoChangePassword());  
        	    ChangeMenu.add(new DoChangeRemotePath());  
        	    ChangeMenu.add(new DoChangeServerType());  
        	    ChangeMenu.add(new DoChangeNumLogins());  
        	    ChangeMenu.add(new DoChangeShareUsers());  
        	    ChangeMenu.add(new DoChangeLocalPath());  
        	    ChangeMenu.add(new DoChangeEncMode());  
        	    ChangeMenu.add(new DoChangeTimeout());
        	    PopupMenu.add(ChangeMenu);
		}
		PopupMenu.add(new JPopupMenu.Separator());
		PopupMenu.add(new DoTUNNEL());
		PopupMenu.add(new JPopupMenu.Separator());
		PopupMenu.add(new DoALIAS());
		PopupMenu.add(new JPopupMenu.Separator());
		PopupMenu.add(new DoRefresh());

		// Shown relative to the clicked component (table or scroll pane) at the event's own x and
		// y, while the stored screen position is kept for placing the follow-up dialogs.
		PopupMenu.show(e.getComponent(), e.getX(), e.getY());
    	    	
    	    } // if middle or right mouse button was pressed     	        
    	}
    }


    //============================================
    //  DoADDALIAS
    // 
    //  Add an alias
    //============================================
    private class DoADDALIAS extends AbstractAction
    {
    	public DoADDALIAS()
    	{
    	    super("Add Alias");
    	}
    	
    	/**
    	 * Gathers all fields of a new alias in one dialog and sends a single SITE REMOTE ADDALIAS.
    	 * It uses no selection, so it works on an empty table too.
    	 */
    	public void actionPerformed(ActionEvent e)
    	{
    	    JTextField AliasInput;
    	    JTextField AddressInput;
    	    JTextField PortInput;
    	    JTextField UsernameInput;
    	    JTextField PasswordInput;
    	    JTextField RemPathInput;
            JPanel Panel;

	    //==============================================
	    // Create text lable, then create a panel to
	    // hold our input line.
	    //==============================================
	    Panel = new JPanel();
            Panel.setLayout(new BoxLayout(Panel, BoxLayout.Y_AXIS));
            Panel.setBorder(BorderFactory.createEmptyBorder(m_BorderSize,m_BorderSize,m_BorderSize,m_BorderSize));
            
            JLabel Label = new JLabel("Alias (local path)");
            Panel.add(Label);
         
    	    JPanel Panel1 = new JPanel();
        	Panel1.setLayout(new BoxLayout(Panel1, BoxLayout.X_AXIS));
         	Panel1.setBorder(BorderFactory.createEmptyBorder(0,0,m_BorderSize,0));
        	Panel1.setAlignmentX(0.0f);
        
        	// The alias doubles as the local path, as its label says, and is the name later shown
        	// in column 1.
        	AliasInput = new JTextField();
	    	AliasInput.setPreferredSize(new Dimension(m_FieldWidth,m_FieldHeight));
        	Panel1.add(AliasInput);
        
        	Panel.add(Panel1);

            Label = new JLabel("Address");
            Panel.add(Label);
         
    	    Panel1 = new JPanel();
        	Panel1.setLayout(new BoxLayout(Panel1, BoxLayout.X_AXIS));
         	Panel1.setBorder(BorderFactory.createEmptyBorder(0,0,m_BorderSize,0));
        	Panel1.setAlignmentX(0.0f);
        
        	AddressInput = new JTextField();
	    	AddressInput.setPreferredSize(new Dimension(m_FieldWidth,m_FieldHeight));
        	Panel1.add(AddressInput);
        
        	Panel.add(Panel1);

           Label = new JLabel("Port");
            Panel.add(Label);
         
    	    Panel1 = new JPanel();
        	Panel1.setLayout(new BoxLayout(Panel1, BoxLayout.X_AXIS));
         	Panel1.setBorder(BorderFactory.createEmptyBorder(0,0,m_BorderSize,0));
        	Panel1.setAlignmentX(0.0f);
        
        	PortInput = new JTextField();
	    	PortInput.setPreferredSize(new Dimension(m_FieldWidth,m_FieldHeight));
        	Panel1.add(PortInput);
        
        	Panel.add(Panel1);

           Label = new JLabel("Username");
            Panel.add(Label);
         
    	    Panel1 = new JPanel();
        	Panel1.setLayout(new BoxLayout(Panel1, BoxLayout.X_AXIS));
         	Panel1.setBorder(BorderFactory.createEmptyBorder(0,0,m_BorderSize,0));
        	Panel1.setAlignmentX(0.0f);
        
        	UsernameInput = new JTextField();
	    	UsernameInput.setPreferredSize(new Dimension(m_FieldWidth,m_FieldHeight));
        	Panel1.add(UsernameInput);
        
        	Panel.add(Panel1);

           Label = new JLabel("Password");
            Panel.add(Label);
         
    	    Panel1 = new JPanel();
        	Panel1.setLayout(new BoxLayout(Panel1, BoxLayout.X_AXIS));
         	Panel1.setBorder(BorderFactory.createEmptyBorder(0,0,m_BorderSize,0));
        	Panel1.setAlignmentX(0.0f);
        
        	PasswordInput = new JTextField();
	    	PasswordInput.setPreferredSize(new Dimension(m_FieldWidth,m_FieldHeight));
        	Panel1.add(PasswordInput);
        
        	Panel.add(Panel1);

           Label = new JLabel("Remote Path (optional)");
            Panel.add(Label);
         
    	    Panel1 = new JPanel();
        	Panel1.setLayout(new BoxLayout(Panel1, BoxLayout.X_AXIS));
        	Panel1.setAlignmentX(0.0f);
        
        	RemPathInput = new JTextField();
	    	RemPathInput.setPreferredSize(new Dimension(m_FieldWidth,m_FieldHeight));
        	Panel1.add(RemPathInput);
        
        	Panel.add(Panel1);
            
	    //==============================================
    	    // Create dialog box requesting alias
	    //==============================================
    	    InputDialog Dialog = new InputDialog(m_GlobalInfo.GetMainFrame(), m_GlobalInfo, "Add Alias", Panel);
	    Dialog.setLocation(m_MouseX,m_MouseY);
	    // Both the password and remote path fields get the Enter handling, since the remote path
	    // is optional and the user may finish on either.
	    Dialog.SetEnterHandler(PasswordInput);
	    Dialog.SetEnterHandler(RemPathInput);
	    Dialog.setVisible(true);
            // Braces are worked out before the return code is checked, using the same rule as
            // SendFTPCommand.
            String AliasName = BracedAlias(AliasInput.getText());
	    if ( Dialog.GetReturnCode() == InputDialog.APPROVE_OPTION )
	    {
		// The fields are joined by single spaces in the order alias, address, port, user,
		// password, remote path. An empty optional path leaves a trailing space, and a value
		// containing spaces is split into extra words.
		m_GlobalInfo.GetDftpdConnection().SendCommand("SITE REMOTE ADDALIAS " + 
	    		AliasName + " " + AddressInput.getText() + " " + 
	    		PortInput.getText() + " " + UsernameInput.getText() + " " + 
	    		PasswordInput.getText() + " " + RemPathInput.getText(), null, 1, true);
	    	// Reloads only after approval, so the new alias appears in the table.
	    	LoadAliasData();
    	    }
    	}
    }


    //============================================
    //  DoDELALIAS
    // 
    //  Delete selected aliases
    //============================================
    private class DoDELALIAS extends AbstractAction
    {
	public DoDELALIAS()
	{
	    super("Delete Alias");
	}
    	
	public void actionPerformed(ActionEvent e)
	{
	    // With no "%n", SendFTPCommand appends each selected alias, asks for confirmation per
	    // alias unless "apply to all" is ticked, and reloads the table afterwards.
	    SendFTPCommand("SITE REMOTE DELALIAS", true, "Are you sure you want to delete");
        }
    }


    //============================================
    //  DoTUNNEL
    // 
    //  Send a tunnel command
    //============================================
    private class DoTUNNEL extends AbstractAction
    {
	public DoTUNNEL()
	{
	    super("Tunnel Command");
	}
    	
	public void actionPerformed(ActionEvent e)
	{
    	    JTextField CommandInput;
    	    JPanel Panel;

	    //==============================================
	    // Create text lable, then create a panel to
	    // hold our input line.
	    //==============================================
	    Panel = new JPanel();
            Panel.setLayout(new BoxLayout(Panel, BoxLayout.Y_AXIS));
            Panel.setBorder(BorderFactory.createEmptyBorder(m_BorderSize,m_BorderSize,m_BorderSize,m_BorderSize));
        
            JLabel Label = new JLabel("Command to Tunnel");
            Panel.add(Label);
     
	    JPanel Panel1 = new JPanel();
    	    Panel1.setLayout(new BoxLayout(Panel1, BoxLayout.X_AXIS));
    	    Panel1.setAlignmentX(0.0f);
    
	    CommandInput = new JTextField();
	    CommandInput.setPreferredSize(new Dimension(m_FieldWidth,m_FieldHeight));
	    Panel1.add(CommandInput);
    
	    Panel.add(Panel1);
	    
	    //==============================================
    	    // Create dialog box requesting the command
	    //==============================================
	    InputDialog Dialog = new InputDialog(m_GlobalInfo.GetMainFrame(), m_GlobalInfo, "Tunnel Command", Panel);
	    Dialog.setLocation(m_MouseX,m_MouseY);
            Dialog.SetEnterHandler(CommandInput);
	    Dialog.setVisible(true);
	    if ( Dialog.GetReturnCode() == InputDialog.APPROVE_OPTION )
	    {
	        // The typed command follows the alias, for example "SITE REMOTE TUNNEL {my site} LIST"
	        // for alias "my site" and input "LIST". No reload, since tunnelling does not change
	        // the alias list.
	        SendFTPCommand("SITE REMOTE TUNNEL %n " + CommandInput.getText(), false, null);
    	    }
	}
    }


    //============================================
    //  DoALIAS
    // 
    //  Send the ALIAS command
    //============================================
    private class DoALIAS extends AbstractAction
    {
	public DoALIAS()
	{
	    super("Alias Information");
	}
    	
	public void actionPerformed(ActionEvent e)
	{
	    // Sends a plain SITE REMOTE ALIAS for each selected alias with no callback installed, so
	    // this pane does not parse the reply, unlike GetAliasInfo.
	    SendFTPCommand("SITE REMOTE ALIAS", false, null);
        }
    }


    //============================================
    //  DoRefresh
    // 
    //  Reload the alias list.
    //============================================
    private class DoRefresh extends AbstractAction
    {
	public DoRefresh()
	{
	    super("Refresh");
	}
		
	public void actionPerformed(ActionEvent e)
	{
    	    // Reloads whether or not InitAliases has already run, and does nothing when the
    	    // connection is down.
    	    LoadAliasData();
	}
    }


    //============================================
    //  DoChangeAddress
    // 
    //  Change the address for selected aliases
    //============================================
    private class DoChangeAddress extends AbstractAction
    {
	public DoChangeAddress()
	{
	    super("Address");
	}
    	
    	/**
    	 * Looks up the current address only when exactly one alias is selected, at the cost of one
    	 * extra SITE REMOTE ALIAS round trip; with several selected the field starts empty.
    	 */
    	public void actionPerformed(ActionEvent e)
    	{
    	    StringBuffer Desc = new StringBuffer();
    	    
    	    //==============================================
    	    // Try to get information to display
    	    //==============================================
	    if ( m_AliasTable.getSelectedRowCount() == 1 )
	    {
		JLabel Entry = (JLabel)m_AliasTable.getValueAt(m_AliasTable.getSelectedRow(), 1);
    		// The table is reloaded after approval because the address is part of the shown
    		// Address:Port column.
    		Desc.append(GetAliasInfo(Entry.getText()).m_Address); 
	    }
	    
	    //==========================================
	    // Open dialog to get new value
	    //==========================================
	    if ( DoChangeDialog("address", "Address", Desc.toString(), "Change Address") )
    	        LoadAliasData();
	}
    }


    //============================================
    //  DoChangePort
    // 
    //  Change the Port for selected aliases
    //============================================
    private class DoChangePort extends AbstractAction
    {
	public DoChangePort()
	{
	    super("Port");
	}
    	
    	public void actionPerformed(ActionEvent e)
    	{
    	    StringBuffer Desc = new StringBuffer();
    	    
    	    //==============================================
    	    // Try to get information to display
    	    //==============================================
	    if ( m_AliasTable.getSelectedRowCount() == 1 )
	    {
		JLabel Entry = (JLabel)m_AliasTable.getValueAt(m_AliasTable.getSelectedRow(), 1);
    		// The port also shows in the Address:Port column, so this action reloads after
    		// approval like the address change.
    		Desc.append(GetAliasInfo(Entry.getText()).m_Port); 
	    }
	    
	    //==========================================
	    // Open dialog to get new value
	    //==========================================
	    if ( DoChangeDialog("port", "Port", Desc.toString(), "Change Port") )
    	        LoadAliasData();
	}
    }


    //============================================
    //  DoChangeUsername
    // 
    //  Change the Username for selected aliases
    //============================================
    private class DoChangeUsername extends AbstractAction
    {
	public DoChangeUsername()
	{
	    super("Username");
	}
    	
	/**
	 * The username is not a table column, so unlike the address and port changes no reload
	 * follows.
	 */
	public void actionPerformed(ActionEvent e)
	{
    	    StringBuffer Desc = new StringBuffer();
    	    
    	    //==============================================
    	    // Try to get information to display
    	    //==============================================
	    if ( m_AliasTable.getSelectedRowCount() == 1 )
	    {
		JLabel Entry = (JLabel)m_AliasTable.getValueAt(m_AliasTable.getSelectedRow(), 1);
    		Desc.append(GetAliasInfo(Entry.getText()).m_Username); 
	    }
	    
	    //==========================================
	    // Open dialog to get new value
	    //==========================================
	    DoChangeDialog("username", "Username", Desc.toString(), "Change Username");
	}
    }


    //============================================
    //  DoChangePassword
    // 
    //  Change the Password for selected aliases
    //============================================
    private class DoChangePassword extends AbstractAction
    {
	public DoChangePassword()
	{
	    super("Password");
	}
    	
    	/**
    	 * The current password is never looked up; the field always starts empty, and no reload
    	 * follows because nothing shown changes.
    	 */
    	public void actionPerformed(ActionEvent e)
    	{
	    //==========================================
	    // Open dialog to get new value
	    //==========================================
	    DoChangeDialog("password", "Password", "", "Change Password");
	}
    }


    //============================================
    //  DoChangeRemotePath
    // 
    //  Change the RemotePath for selected aliases
    //============================================
    private class DoChangeRemotePath extends AbstractAction
    {
	public DoChangeRemotePath()
	{
	    super("Remote Path");
	}
    	
    	public void actionPerformed(ActionEvent e)
    	{
    	    StringBuffer Desc = new StringBuffer();
    	    
    	    //==============================================
    	    // Try to get information to display
    	    //==============================================
	    if ( m_AliasTable.getSelectedRowCount() == 1 )
	    {
		JLabel Entry = (JLabel)m_AliasTable.getValueAt(m_AliasTable.getSelectedRow(), 1);
    		// The remote path is a shown column, so a reload follows approval.
    		Desc.append(GetAliasInfo(Entry.getText()).m_RemotePath); 
	    }
	    
	    //==========================================
	    // Open dialog to get new value
	    //==========================================
	    if ( DoChangeDialog("remote_path", "Remote Path", Desc.toString(), "Change Remote Path") )
                LoadAliasData();
	}
    }


    //============================================
    //  DoChangeServerType
    // 
    //  Change the ServerType for selected aliases
    //============================================
    private class DoChangeServerType extends AbstractAction
    {
	public DoChangeServerType()
	{
	    super("Server Type");
	}
    	
    	public void actionPerformed(ActionEvent e)
    	{
    	    StringBuffer Desc = new StringBuffer();
    	    
    	    //==============================================
    	    // Try to get information to display
    	    //==============================================
	    if ( m_AliasTable.getSelectedRowCount() == 1 )
	    {
		JLabel Entry = (JLabel)m_AliasTable.getValueAt(m_AliasTable.getSelectedRow(), 1);
    		// The server type fills the Type column, so the table is reloaded after approval; the
    		// prompt lists the accepted letters.
    		Desc.append(GetAliasInfo(Entry.getText()).m_ServerType); 
	    }
	    
	    //==========================================
	    // Open dialog to get new value
	    //==========================================
	    if ( DoChangeDialog("server_type", "Server Type (D = Dftpd, G = Generic)", Desc.toString(), "Change Server Type") )
                LoadAliasData();
	}
    }


    //============================================
    //  DoChangeNumLogins
    // 
    //  Change the NumLogins for selected aliases
    //============================================
    private class DoChangeNumLogins extends AbstractAction
    {
	public DoChangeNumLogins()
	{
	    super("Num Logins");
	}
    	
    	public void actionPerformed(ActionEvent e)
    	{
    	    StringBuffer Desc = new StringBuffer();
    	    
    	    //==============================================
    	    // Try to get information to display
    	    //==============================================
	    if ( m_AliasTable.getSelectedRowCount() == 1 )
	    {
		JLabel Entry = (JLabel)m_AliasTable.getValueAt(m_AliasTable.getSelectedRow(), 1);
    		// The login count is not shown in the table, so no reload follows.
    		Desc.append(GetAliasInfo(Entry.getText()).m_NumLogins); 
	    }
	    
	    //==========================================
	    // Open dialog to get new value
	    //==========================================
	    DoChangeDialog("num_logins", "Max Num of Logins (0 = unlimited)", Desc.toString(), "Change Num Logins");
	}
    }
    
    
    //============================================
    //  DoChangeShareUsers
    // 
    //  Change the ShareUsers for selected aliases
    //============================================
    private class DoChangeShareUsers extends AbstractAction
    {
	public DoChangeShareUsers()
	{
	    super("Share Users");
	}
    	
    	public void actionPerformed(ActionEvent e)
    	{
    	    StringBuffer Desc = new StringBuffer();
    	    
    	    //==============================================
    	    // Try to get information to display
    	    //==============================================
	    if ( m_AliasTable.getSelectedRowCount() == 1 )
	    {
		JLabel Entry = (JLabel)m_AliasTable.getValueAt(m_AliasTable.getSelectedRow(), 1);
    		// GetAliasInfo has already turned the reply's Yes/No into "1"/"0", so the field starts
    		// in the form the prompt asks for.
    		Desc.append(GetAliasInfo(Entry.getText()).m_ShareUsers); 
	    }
	    
	    //==========================================
	    // Open dialog to get new value
	    //==========================================
	    DoChangeDialog("share_users", "Share Users (0 = No, 1 = Yes)", Desc.toString(), "Change Share Users");
	}
    }


    //============================================
    //  DoChangeLocalPath
    // 
    //  Change the LocalPath for selected aliases
    //============================================
    private class DoChangeLocalPath extends AbstractAction
    {
	public DoChangeLocalPath()
	{
	    super("Local Path");
	}
    	
    	public void actionPerformed(ActionEvent e)
    	{
    	    StringBuffer RespBuf;
    	    // Stays empty unless exactly one alias is selected and the reply shows the current
    	    // value.
    	    String LocalPathStr = new String();
    	    
    	    //==============================================
    	    // Try to get information to display
    	    //==============================================
	    if ( m_AliasTable.getSelectedRowCount() == 1 )
	    {
		JLabel Entry = (JLabel)m_AliasTable.getValueAt(m_AliasTable.getSelectedRow(), 1);
		// The current local path is read by sending a CHANGE with no new value and parsing its
		// reply; the alias gets braces by the same rule as in SendFTPCommand.
		String AliasName = BracedAlias(Entry.getText());
		m_GlobalInfo.GetDftpdConnection().SetCallbackDisplayData(new ResponseCallback(RespBuf = new StringBuffer()), false);
		m_GlobalInfo.GetDftpdConnection().SetResponseMode(0);
		m_GlobalInfo.GetDftpdConnection().SendCommand("SITE REMOTE CHANGE " + AliasName + " local_path", null, 1, true);
		m_GlobalInfo.GetDftpdConnection().SetCallbackDisplayData(null, false);
		m_GlobalInfo.GetDftpdConnection().SetResponseMode(1);
		
        	try                
        	{
                    BufferedReader InReader = new BufferedReader(new StringReader(RespBuf.toString()) );
                    String RetStr;
                    int TmpPos;
                    // Only the first reply line is checked. For a line ending "... set to /data"
                    // the text after "set to " gives "/data".
                    if ( (RetStr = InReader.readLine()) != null )
                    {
                        if ( (TmpPos = RetStr.indexOf("set to ")) >= 0 )
                        {
                            // Guards against "set to " ending the line, which would leave no value
                            // to take.
                            if ( RetStr.length() > (TmpPos+7) )
                                LocalPathStr = RetStr.substring(TmpPos+7).trim();
                        }
                    }
		}
		catch(Exception excp)
		{
		}
	    }
	    
	    //==========================================
	    // Open dialog to get new value
	    //==========================================
	    DoChangeDialog("local_path", "Local Path (for shared users)", LocalPathStr.toString(), "Change Local Path");
	}
    }


    //============================================
    //  DoChangeEncMode
    // 
    //  Change the EncMode for selected aliases
    //============================================
    private class DoChangeEncMode extends AbstractAction
    {
	public DoChangeEncMode()
	{
	    super("Encryption Mode");
	}
    	
    	public void actionPerformed(ActionEvent e)
    	{
    	    StringBuffer Desc = new StringBuffer();
    	    
    	    //==============================================
    	    // Try to get information to display
    	    //==============================================
	    if ( m_AliasTable.getSelectedRowCount() == 1 )
	    {
		JLabel Entry = (JLabel)m_AliasTable.getValueAt(m_AliasTable.getSelectedRow(), 1);
    		// Pre-fills the current mode token; the prompt lists the numeric codes the change
    		// command accepts.
    		Desc.append(GetAliasInfo(Entry.getText()).m_EncMode); 
	    }
	    
	    //==========================================
	    // Open dialog to get new value
	    //==========================================
	    DoChangeDialog("encmode", "Encryption Mode (0 = Clear, 2 = SSLv2, 3 = SSLv3)", Desc.toString(), "Change Encryption Mode");
	}
    }


    //============================================
    //  DoChangeTimeout
    // 
    //  Change the Timeout for selected aliases
    //============================================
    private class DoChangeTimeout extends AbstractAction
    {
	public DoChangeTimeout()
	{
	    super("Timeout");
	}
    	
    	public void actionPerformed(ActionEvent e)
    	{
    	    StringBuffer Desc = new StringBuffer();
    	    
    	    //==============================================
    	    // Try to get information to display
    	    //==============================================
	    if ( m_AliasTable.getSelectedRowCount() == 1 )
	    {
		JLabel Entry = (JLabel)m_AliasTable.getValueAt(m_AliasTable.getSelectedRow(), 1);
    		// Pre-fills the current timeout when one alias is selected; no reload follows, since
    		// the timeout is not shown in the table.
    		Desc.append(GetAliasInfo(Entry.getText()).m_Timeout); 
	    }
	    
	    //==========================================
	    // Open dialog to get new value
	    //==========================================
	    DoChangeDialog("timeout", "Timeout (seconds)", Desc.toString(), "Change Timeout");
	}
    }

}  // end of RemotePane
