/*
 * Shows the server's group list in a three-column table and offers a right-click menu for group
 * maintenance. LoadGroupData temporarily installs GroupsCallback on the shared connection and
 * sends SITE GROUPS; each 2xx reply is split by ParseGroups into rows of JLabels, and then the
 * callback is cleared and response mode 1 is set again. A right-click records the screen position
 * in m_MouseX/m_MouseY, which every dialog opened later uses for placement, and builds a menu of
 * actions. Most actions go through SendFTPCommand, which runs a command once for each selected row
 * using the abbreviation in column 1, and several actions reload the table afterwards.
 */
package GUI.Groups;

import GUI.DftpdConnection;
import GUI.DftpdTable;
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
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * GUI Dialog for display and Group Maintenance
 * 
 * This component of the GUI allows an administrator to view and
 * maintain the Group information
 * 
 * An operation menu is available through the right mouse button
 *
 */
public class GroupsPane extends OutputPane {

	/**
	 * GlobalInfo is sent to each initialization
	 * constructor and provides access to the shared objects
	 */
	private GlobalInfo m_GlobalInfo = null;

	// Constants for configuration and data display
	public static String DISPLAY_NAME  = "Groups";
	/**
	 * Padding used both around this pane and inside every dialog body built by the menu actions.
	 */
	private int m_BorderSize  = 10;
	/**
	 * Preferred height and width of the text fields in the Add, Rename, Change Logins and Change
	 * Description dialogs.
	 */
	private int m_FieldHeight = 25;
	private int m_FieldWidth  = 200;

	// Display objects
	private DftpdTable    m_GroupTable    = null;
	private JScrollPane   m_GroupScroller = null;
	/**
	 * Set only after a load that reached the server, so InitGroups loads once; Refresh and the
	 * menu actions call LoadGroupData directly and ignore this flag.
	 */
	private boolean m_InitFlag = false;
	/**
	 * Screen coordinates of the last right-click on the table, used to position dialogs; both stay
	 * 0 until the first popup is shown.
	 */
	private int m_MouseX = 0;
	private int m_MouseY = 0;

	/**
	 * Standard Class Constructor
	 */
	public GroupsPane( GlobalInfo gi ) {
		super( gi );
		// Stored before InitPane runs because InitPane reads the main menu's background through
		// it.
		m_GlobalInfo = gi;
		InitPane();
    }
    
    /**
     * Initializes Group Pane, constructing the GUI layout
     */
	private void InitPane() {
		// Column order matters elsewhere: column 1 (abbreviation) is read by SendFTPCommand and
		// the popup header, and column 2 (description) by DoGRPNFO; widths 50/150/360 match the
		// names by index.
		String[] column_names = 
			{ "#Users", "Group Abbr.", "Group Description" };
		int[] column_widths = 
			{ 50, 150, 360 };
		
		setLayout( new BorderLayout() );
		setBackground( m_GlobalInfo.GetMainMenu().getBackground() );
		setBorder( BorderFactory.createEmptyBorder( m_BorderSize, m_BorderSize, 
				m_BorderSize, m_BorderSize ) );

		// Panel for the table scroller
		JPanel main_panel = new JPanel();
		main_panel.setLayout( 
				new BoxLayout( main_panel, BoxLayout.X_AXIS ) );
		main_panel.setAlignmentX( Component.LEFT_ALIGNMENT );

		// Create the Table and ScrollPane to hold the results
		m_GroupTable = new DftpdTable( column_names );
		m_GroupTable.SetColumdWidths( column_widths );
		// Separate listeners on the table and its scroller, so clicks outside the rows also reach
		// DoMouseInput.
		m_GroupTable.addMouseListener( new DoMouseInput( this ) );
		m_GroupScroller = new JScrollPane( m_GroupTable );
		m_GroupScroller.getViewport().setBackground( Color.white );
		m_GroupScroller.addMouseListener( new DoMouseInput( this ) );
		main_panel.add( m_GroupScroller );
		// Placed in the center of the BorderLayout so the table grows with the pane.
		add( m_GroupScroller, BorderLayout.CENTER );
		
		return;
	}

	/**
	 * Initializes Group data using dftpd API Code
	 * (Group Data only needs to be initialized once
	 * so a flag is used to makes sure it is only done once)
	 */
	public void InitGroups() {
		// A second call after a successful load does nothing.
		if ( m_InitFlag ) {
			return;
		}
		// The flag stays false when not connected, so a later InitGroups call retries the load.
		if ( LoadGroupData() ) {
			m_InitFlag = true;
		}
		return;
	}
	
	/**
	 * Loads Group data from dftpd
	 */
	private boolean LoadGroupData() {
		// Returns without clearing the table, so rows from an earlier load stay visible while
		// disconnected.
		if ( !m_GlobalInfo.GetDftpdConnection().IsConnected() )
			return false;

		// Remove the old list
		m_GroupTable.ClearTable();
		// Routes the output of the next command through GroupsCallback, which parses it into table
		// rows.
		m_GlobalInfo.GetDftpdConnection().SetCallbackDisplayData( 
				new GroupsCallback(), false );

		// Mode 0 is set only around this command and mode 1 is set again below; DoGRPLOG uses the
		// same bracket.
		m_GlobalInfo.GetDftpdConnection().SetResponseMode( 0 );
		// Only output delivered before the callback is cleared below reaches GroupsCallback.
		m_GlobalInfo.GetDftpdConnection().SendCommand( "SITE GROUPS", 
				null, 1, true );

		// Reset scrolling to the top
		m_GroupScroller.getVerticalScrollBar().setValue( 0 );

		// Reset the default handlers, etc.
		m_GlobalInfo.GetDftpdConnection().SetCallbackDisplayData( 
				null, false );

		// Mode 1 is also the mode passed with every command in SendFTPCommand and DoGRPADD.
		m_GlobalInfo.GetDftpdConnection().SetResponseMode( 1 );
		
		// True means the command was sent, even if no rows were parsed from the reply.
		return true;
	}

	/**
	 * Extends the standard (provided by API) callback for display data
	 * to include processing for Dftpd response (parsing)
	 */
	public class GroupsCallback implements DftpdConnection.CallbackDisplayData {
		/**
		 * Returns 0 when ParseGroups rejects the chunk (not a 2xx reply, or a parse exception);
		 * otherwise it adds every row and returns the full chunk length.
		 */
		public int DisplayData( String data ) {
			Vector response;
			if ( ( response = ParseGroups( data ) ) == null )
				return 0;
			for ( int i = 0; i < response.size(); i++ )
				m_GroupTable.AddRow( (Object[])response.get( i ) );
			return data.length();
		}
	}

	/**
	 * Parses the Dftpd response for Group Data and returns a Vector
	 * of rows (Object[])
	 */
	private Vector ParseGroups( String response ) {
		// Ignores all responses unless it is a 2xx (ok) reply
		if ( response.charAt( 0 ) != '2' )
			return null;

		// Parse the rest of the lines, break into rows for display
		Vector row_vector = new Vector();
		// Each line is read as "(count) abbr description". For example, "200- (  3) staff  Staff
		// members" gives num "3", abbr "staff", desc "Staff members".
		try {
			BufferedReader in = new BufferedReader( new StringReader( response ) );
			String line;
			while ( ( line = in.readLine() ) != null ) {
				int num_start  = 0;
				int num_end    = 0;
				int abbr_end   = 0;
				String num     = null;
				String abbr    = null;
				String desc    = null;
				// Lines without a "(" and a later ")", such as header or footer text, are skipped
				// rather than failing the parse.
				if ( ( num_start = line.indexOf( '(' ) ) < 0 )
					continue;
				if ( ( num_end = line.indexOf( ')', num_start ) ) < 0 )
					continue;
				num = line.substring( num_start+1, num_end ).trim();

				// Get the abbreviation
				int i = num_end + 1;
				// If only spaces or nothing follow ")", the scan stops at the end of the line and
				// the line is skipped below like one without an abbreviation.
				while ( line.length() > i && line.charAt( i ) == ' ' )
					i++;
				// The abbreviation must be followed by a space; a line that ends right after the
				// abbreviation is skipped.
				if ( ( abbr_end = line.indexOf( ' ', i ) ) < 0 )
					continue;
				abbr = line.substring( i, abbr_end ); 
				// Stays empty when only spaces follow the abbreviation.
				desc = new String();
				for ( i = abbr_end + 1;i < line.length(); i++ ) {
					if ( line.charAt( i ) != ' ' ) {
						desc = line.substring( i ).trim();
						break;
					}
				}
				// Cells are JLabels because SendFTPCommand, DoMouseInput and the actions cast
				// getValueAt results to JLabel.
				Object[] row = new Object[3];
				row[0] = new JLabel( num );
				row[1] = new JLabel( abbr );
				row[2] = new JLabel( desc );
				row_vector.add( row );
			}
			in.close();
		}
		catch( Exception e ) {
			return null;
		}
		return row_vector;
	}

	/**
	 * Replaces the standard DFTPD callback for displaying data to the console
	 * with one that captures the response in a buffer
	 */
	public class ResponseCallback implements DftpdConnection.CallbackDisplayData {
		/**
		 * Every chunk is appended to the caller's buffer; the caller reads it after the callback
		 * has been cleared.
		 */
		private StringBuffer m_RespBuf = null;

		public ResponseCallback( StringBuffer resp_buf ) {
			m_RespBuf = resp_buf;
		}

		// Display Input
		public int DisplayData( String data ) {
			m_RespBuf.append( data );
			return data.length();
		}
	}

	/**
	 * Shared routine for popup menu choice, allows to work with
	 * either selected group or all selected groups.  Assumes 
	 * group abbreviation is in column 1 of the selected table row(s)
	 */
	private void SendFTPCommand( String dftpd_cmd,
			boolean reload_groups, String verify_msg ) {
		// The same mode is used for every command sent in the loop below.
		int resp_mode = 1;
		int[] rows = m_GroupTable.getSelectedRows();
		// With no selection nothing is sent and the table is not reloaded.
		if ( rows.length <= 0 )
			return;
		// The dialog body is built once and reused for every selected group; only the label text
		// changes, and the checkbox keeps its state between prompts.
		JPanel  body    = null;
		JLabel  label   = null;
		JCheckBox all_groups = null;
		JPanel  cb_panel  = null;
		InputDialog input = null;

		// Set-up Dialog components
		body = new JPanel();
		body.setLayout( new BoxLayout( body, BoxLayout.Y_AXIS ) ) ;
		body.setBorder( BorderFactory.createEmptyBorder( m_BorderSize, 
				m_BorderSize, m_BorderSize, m_BorderSize ) );
		label = new JLabel();
		body.add( label );

		// Check for all groups
		cb_panel = new JPanel();
		cb_panel.setLayout( new BoxLayout (cb_panel, BoxLayout.X_AXIS) );
		cb_panel.setBorder( BorderFactory.createEmptyBorder( m_BorderSize, 0, 
				0, 0) );
		cb_panel.setAlignmentX( Component.LEFT_ALIGNMENT );
		// Once this is ticked in a prompt that is approved, the remaining groups are sent without
		// asking; ticked in a prompt that is cancelled, none of them is sent.
		all_groups = new JCheckBox( "Apply to all selected groups" );
		cb_panel.add(all_groups);
		body.add( cb_panel );

		// Send command(s)
		for ( int i = 0; i < rows.length; i++ ) {
			// Column 1 holds the group abbreviation that is put into the command.
			JLabel group_label = (JLabel)m_GroupTable.getValueAt( rows[i], 1 );

			// Build the command, "%n" is replaced by the group name
			int pos = 0;
			String real_cmd;

			// "%n" is replaced in place. For example, "SITE GRPREN %n new" with "staff" becomes
			// "SITE GRPREN staff new". Without "%n" (or with "%n" at index 0, since the test is >
			// 0) the name is appended: "SITE GRPDEL" becomes "SITE GRPDEL staff".
			if ( ( pos = dftpd_cmd.indexOf( "%n" ) ) > 0 )
				real_cmd = new String( dftpd_cmd.substring( 0, pos ) + 
					group_label.getText() +	dftpd_cmd.substring( pos + 2 ) );
			else
				real_cmd = new String( dftpd_cmd + " " + group_label.getText() );

			// A null verify_msg means the command is sent without confirmation.
			if ( verify_msg == null || all_groups.isSelected() )
				m_GlobalInfo.GetDftpdConnection().SendCommand( real_cmd, 
						null, resp_mode, true );
			else {
				// For example, 'Are you sure you want to delete "staff" '.
				label.setText( verify_msg + " \"" + group_label.getText() + "\" " );
				input = new InputDialog( m_GlobalInfo.GetMainFrame(), 
						m_GlobalInfo, "Confirm Action", body );
				input.setLocation( m_MouseX, m_MouseY );
				input.setVisible( true );
				// Only an approved confirmation sends the command for this group; a cancel skips
				// just this group, or all the remaining ones when the box is ticked.
				if ( input.GetReturnCode() == InputDialog.APPROVE_OPTION ) {
					m_GlobalInfo.GetDftpdConnection().SendCommand( real_cmd, 
							null, resp_mode, true );
				}
				else if ( all_groups.isSelected() )
					break;
			}
		}

		// Reloads once after all selected groups have been processed.
		if ( reload_groups )
			LoadGroupData();
		return;
	}

	
	/**
	 * Handles Mouse Click events.  Primarily interested in displaying
	 * the popup menu
	 */
	private static class DoMouseInput extends MouseAdapter {
		private final GroupsPane owner;
		private DoMouseInput( GroupsPane o ) {
			owner = o;
		}
		public void mouseClicked( MouseEvent e ) {
			// Only middle and right clicks open the menu; left clicks are left to the table for
			// selection.
			if ( e.getButton() == MouseEvent.BUTTON2 || e.getButton() == MouseEvent.BUTTON3 ) {
				String display_name;
				// Text for the header entry: an empty string, the one group's abbreviation, or
				// "<multiple groups>".
				if ( owner.m_GroupTable.getSelectedRowCount() <= 0 ) {
					display_name = new String();
				}
				else if ( owner.m_GroupTable.getSelectedRowCount() == 1 ) {
					JLabel grp_label = (JLabel)owner.m_GroupTable.getValueAt( 
							owner.m_GroupTable.getSelectedRow(), 1 );
					display_name = new String( grp_label.getText() );
				}
				else {
					display_name = new String( "<multiple groups>" );
				}
				// The click's screen point, on the table or its scroller, is where the dialogs
				// opened later will appear.
				owner.m_MouseX = e.getXOnScreen();
				owner.m_MouseY = e.getYOnScreen();
				JPopupMenu grp_menu = new JPopupMenu();
				// This first entry only shows which groups the actions will target.
				grp_menu.add( new String( "Selected: " + display_name ) );
				grp_menu.add( new JPopupMenu.Separator() );
				// With nothing selected, only actions that need no row are offered.
				if ( owner.m_GroupTable.getSelectedRowCount() <= 0 ) {
					grp_menu.add( new DoGRPADD( owner ) );
					grp_menu.add( new DoRefresh( owner ) );
					grp_menu.show( e.getComponent(), e.getX(), e.getY() );
					return;
				}
				grp_menu.add( new DoGRPADD( owner ) );
				grp_menu.add( new DoGRPDEL( owner ) );
				grp_menu.add( new DoGRPREN( owner ) );
				grp_menu.add( new JPopupMenu.Separator() );
				grp_menu.add( new DoGRPLOG( owner ) );
				grp_menu.add( new DoGRPNFO( owner ) );
				grp_menu.add( new JPopupMenu.Separator() );
				grp_menu.add( new DoGINFO( owner ) );
				grp_menu.add( new JPopupMenu.Separator() );
				grp_menu.add( new DoRefresh( owner ) );
				grp_menu.show( e.getComponent(), e.getX(), e.getY() );
			}
		}
	}


	/**
	 * Adds a Group
	 */
	private static class DoGRPADD extends AbstractAction {
		private final GroupsPane owner;
		public DoGRPADD( GroupsPane o ) {
			super( "Add Group" );
			owner = o ;
		}
		/**
		 * Builds a two-field dialog (name, optional description) and sends SITE GRPADD only on
		 * approval.
		 */
		public void actionPerformed( ActionEvent e ) {
			JPanel body = null;
			InputDialog input = null;


			body = new JPanel();
			body.setLayout( new BoxLayout( body, BoxLayout.Y_AXIS ) ) ;
			body.setBorder( BorderFactory.createEmptyBorder( owner.m_BorderSize, 
					owner.m_BorderSize, owner.m_BorderSize, owner.m_BorderSize ) );

			// Row 1
			body.add( new JLabel( "Group Name" ) );
			JPanel top_row = new JPanel();
			top_row.setLayout( new BoxLayout(top_row, BoxLayout.X_AXIS) );
			top_row.setBorder( BorderFactory.createEmptyBorder( 0, 
					0, owner.m_BorderSize, 0 ) );
			top_row.setAlignmentX( Component.LEFT_ALIGNMENT );
			JTextField grp_name = new JTextField();
			grp_name.setPreferredSize( new Dimension( 
					owner.m_FieldWidth, owner.m_FieldHeight ) );
			top_row.add( grp_name );
			body.add( top_row );

			// Row 2
			body.add( new JLabel( "Description (optional)" ) );
			JPanel btm_row = new JPanel();
			btm_row.setLayout( new BoxLayout(btm_row, BoxLayout.X_AXIS) );
			btm_row.setAlignmentX( Component.LEFT_ALIGNMENT );
			JTextField grp_desc = new JTextField();
			grp_desc.setPreferredSize( new Dimension( 
					owner.m_FieldWidth, owner.m_FieldHeight ) );
			btm_row.add( grp_desc );
			body.add( btm_row );

			// Show the input dialog
			input = new InputDialog( owner.m_GlobalInfo.GetMainFrame(), 
					owner.m_GlobalInfo, "Add Group", body );
			input.setLocation( owner.m_MouseX, owner.m_MouseY );
			// Enter in either field is registered with the dialog through SetEnterHandler.
			input.SetEnterHandler( grp_name );
			input.SetEnterHandler( grp_desc );
			input.setVisible( true );

			// Check Dialog Result
			if ( input.GetReturnCode() == InputDialog.APPROVE_OPTION ) {
				// Builds "SITE GRPADD name description"; with an empty description this is "SITE
				// GRPADD staff " with a trailing space.
				owner.m_GlobalInfo.GetDftpdConnection().SendCommand( 
						new StringBuffer( "SITE GRPADD " ).append( grp_name.getText() ).
							append( " " ).append( grp_desc.getText() ).toString(), null,
							1, true );
				// Reloads so the new group appears in the table.
				owner.LoadGroupData();
			}
			return;
		}
	}


	/**
	 * Deletes a Group
	 */
	private static class DoGRPDEL extends AbstractAction {
		private final GroupsPane owner;
		public DoGRPDEL( GroupsPane o ) {
			super( "Delete Group" );
			owner = o;
		}
		public void actionPerformed( ActionEvent e ) {
			// Asks for confirmation for each selected group and reloads the table after the
			// deletions.
			owner.SendFTPCommand( "SITE GRPDEL", true, 
					"Are you sure you want to delete" );
			return;
		}
	}

	/**
	 * Renames a Group
	 */
	private static class DoGRPREN extends AbstractAction {
		private final GroupsPane owner;
		public DoGRPREN( GroupsPane o ) {
			super( "Rename Group" );
			owner = o;
		}
		public void actionPerformed( ActionEvent e ) {
			JPanel body = null;
			InputDialog input = null;

			// Prompt for the new Group Name
			body = new JPanel();
			body.setLayout( new BoxLayout( body, BoxLayout.Y_AXIS ) ) ;
			body.setBorder( BorderFactory.createEmptyBorder( owner.m_BorderSize, 
					owner.m_BorderSize, owner.m_BorderSize, owner.m_BorderSize ) );

			// Row 1
			body.add( new JLabel( "New Group Name" ) );
			JPanel top_row = new JPanel();
			top_row.setLayout( new BoxLayout(top_row, BoxLayout.X_AXIS) );
			top_row.setAlignmentX( Component.LEFT_ALIGNMENT );
			JTextField grp_name = new JTextField();
			grp_name.setPreferredSize( new Dimension( 
					owner.m_FieldWidth, owner.m_FieldHeight ) );
			top_row.add( grp_name );
			body.add( top_row );

			// Show the input dialog
			input = new InputDialog( owner.m_GlobalInfo.GetMainFrame(), 
					owner.m_GlobalInfo, "Rename Group", body );
			input.setLocation( owner.m_MouseX, owner.m_MouseY );
			input.SetEnterHandler( grp_name );
			input.setVisible( true );

			// Check Dialog Result
			if ( input.GetReturnCode() == InputDialog.APPROVE_OPTION ) {
				// Every selected group is sent the same new name, and no confirmation is asked.
				owner.SendFTPCommand( "SITE GRPREN %n " + grp_name.getText(), 
						true, null );
			}
			return;
		}
	}

	/**
	 * Changes the maximum logins of a Group
	 */
	private static class DoGRPLOG extends AbstractAction {
		private final GroupsPane owner;
		public DoGRPLOG( GroupsPane o ) {
			super( "Change Logins" );
			owner = o;
		}
		public void actionPerformed( ActionEvent e ) {
			JPanel body = null;
			InputDialog input = null;
			String max_logins = null;

			// Get initial # of max logins
			max_logins = new String();
			// Prefills the current value only when exactly one group is selected; otherwise the
			// field starts empty.
			if ( owner.m_GroupTable.getSelectedRowCount() == 1 ) {
				JLabel grp_label = (JLabel)owner.m_GroupTable.getValueAt( 
						owner.m_GroupTable.getSelectedRow(), 1 );
				StringBuffer resp_buf = new StringBuffer();
				// Captures the SITE GRPLOG reply in resp_buf instead of sending it to the normal
				// display.
				owner.m_GlobalInfo.GetDftpdConnection().SetCallbackDisplayData( 
						owner.new ResponseCallback( resp_buf ), false );
				owner.m_GlobalInfo.GetDftpdConnection().SetResponseMode( 0 );

				owner.m_GlobalInfo.GetDftpdConnection().SendCommand( 
						"SITE GRPLOG " + grp_label.getText(),
					null, 1, true );

				// The callback and mode are reset before parsing, so the connection is back in
				// mode 1 before the dialog opens.
				owner.m_GlobalInfo.GetDftpdConnection().SetCallbackDisplayData( 
						null, false );
				owner.m_GlobalInfo.GetDftpdConnection().SetResponseMode( 1 );

				int set_pos = 0;
				int pos_end = 0;
				// Takes the value after "set to " (7 characters) up to the next space, or else up
				// to ".". For example, "set to 5 for" or "set to 5." both give "5"; if neither
				// ends it, the field stays empty.
				if ( ( set_pos = resp_buf.indexOf( "set to " ) ) >= 0 ) {
					set_pos += 7;
					if ( ( pos_end = resp_buf.indexOf( " ", set_pos ) ) >= 0 )
						max_logins = resp_buf.substring( set_pos, pos_end ).trim();
					else if ( ( pos_end = resp_buf.indexOf( ".", set_pos ) ) >= 0 )
						max_logins = resp_buf.substring( set_pos, pos_end ).trim();
				}
			}

			// Prompt for the new Max Login setting
			body = new JPanel();
			body.setLayout( new BoxLayout( body, BoxLayout.Y_AXIS ) ) ;
			body.setBorder( BorderFactory.createEmptyBorder( owner.m_BorderSize, 
					owner.m_BorderSize, owner.m_BorderSize, owner.m_BorderSize ) );

			// Row 1
			body.add( new JLabel( "Max Group Logins (0 = unlimited)" ) );
			JPanel top_row = new JPanel();
			top_row.setLayout( new BoxLayout(top_row, BoxLayout.X_AXIS) );
			top_row.setAlignmentX( Component.LEFT_ALIGNMENT );
			JTextField max_row = new JTextField( max_logins );
			max_row.setPreferredSize( new Dimension( 
					owner.m_FieldWidth, owner.m_FieldHeight ) );
			top_row.add( max_row );
			body.add( top_row );

			// Show the input dialog
			input = new InputDialog( owner.m_GlobalInfo.GetMainFrame(), 
					owner.m_GlobalInfo, "Change Logins", body );
			input.setLocation( owner.m_MouseX, owner.m_MouseY );
			input.SetEnterHandler( max_row );
			input.setVisible( true );

			// Check Dialog Result
			if ( input.GetReturnCode() == InputDialog.APPROVE_OPTION ) {
				// No reload, since the table has no login column.
				owner.SendFTPCommand( 
						"SITE GRPLOG %n " + max_row.getText(), 
						false, null );
			}
			return;
		}
	}

	/**
	 * Allows Group Description to be changed
	 */
	private static class DoGRPNFO extends AbstractAction {
		private final GroupsPane owner;
		public DoGRPNFO( GroupsPane o ) {
			super( "Change Description" );
			owner = o;
		}
		public void actionPerformed( ActionEvent e ) {
			JPanel body = null;
			InputDialog input = null;
			String desc = null;

			// Get Initial Group Description
			if ( owner.m_GroupTable.getSelectedRowCount() == 1 ) {
				JLabel grp_label = (JLabel)owner.m_GroupTable.getValueAt( 
						owner.m_GroupTable.getSelectedRow(), 2 );
				desc = new String( grp_label.getText() );
			}
			else
				desc = new String();

			// Prompt for the new Group Description
			body = new JPanel();
			body.setLayout( new BoxLayout( body, BoxLayout.Y_AXIS ) ) ;
			body.setBorder( BorderFactory.createEmptyBorder( owner.m_BorderSize, 
					owner.m_BorderSize, owner.m_BorderSize, owner.m_BorderSize ) );

			// Row 1
			body.add( new JLabel( "New Group Description" ) );
			JPanel top_row = new JPanel();
			top_row.setLayout( new BoxLayout(top_row, BoxLayout.X_AXIS) );
			top_row.setAlignmentX( Component.LEFT_ALIGNMENT );
			JTextField grp_desc = new JTextField( desc );
			grp_desc.setPreferredSize( new Dimension( 
					owner.m_FieldWidth, owner.m_FieldHeight ) );
			top_row.add( grp_desc );
			body.add( top_row );

			// Show the input dialog
			input = new InputDialog( owner.m_GlobalInfo.GetMainFrame(), 
					owner.m_GlobalInfo, "Change Description", body );
			input.setLocation( owner.m_MouseX, owner.m_MouseY );
			input.SetEnterHandler( grp_desc );
			input.setVisible( true );

			// Check Dialog Result
			if ( input.GetReturnCode() == InputDialog.APPROVE_OPTION ) {
				// Reloads because the description column changes.
				owner.SendFTPCommand( "SITE GRPNFO %n " + grp_desc.getText(), 
						true, null );
			}
			return;
		}
	}

	/**
	 * Displays Group Information
	 */
	private static class DoGINFO extends AbstractAction {
		private final GroupsPane owner;
		public DoGINFO( GroupsPane o ) {
			super( "Group Information" );
			owner = o;
		}
		public void actionPerformed( ActionEvent e ) {
			// Sends SITE GINFO for each selected group without confirmation; the table does not
			// change, so there is no reload.
			owner.SendFTPCommand( "SITE GINFO", false, null );
			return;
		}
	}


	/**
	 * Re-Synchronize with FTP Server
	 */
	private static class DoRefresh extends AbstractAction {
		private final GroupsPane owner;
		public DoRefresh( GroupsPane o ) {
			super( "Refresh" );
			owner = o;
		}
		public void actionPerformed( ActionEvent e ) {
			// Calls LoadGroupData directly, so it works even after InitGroups has set m_InitFlag.
			owner.LoadGroupData();
			return;
		}
	}


}
