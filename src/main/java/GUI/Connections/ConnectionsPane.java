/*
 * A Swing pane that lists the server's current connections in a table and lets the user act on
 * them. InitConnections loads the list once with SITE SWHO and starts a background thread that
 * has the Swing thread reload it at the configured interval. Each load temporarily installs
 * ConnectionsCallback on the shared DftpdConnection, which parses the pipe-separated reply into
 * rows and refills the table. A middle or right click opens a popup whose actions refresh the list
 * or send SITE KICK, KILL or STATE for each selected row, asking for confirmation per row where
 * needed. The refresh thread, mouse listener and actions share the table, the running flag and the
 * last mouse position.
 */
package GUI.Connections;

import GUI.DftpdConnection;
import GUI.DftpdTable;
import GUI.GlobalInfo;
import GUI.InputDialog;
import GUI.OutputPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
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

public class ConnectionsPane extends OutputPane {

	private GlobalInfo m_GlobalInfo		= null;

	public static String DISPLAY_NAME	= "Connections";
	private int m_BorderSize			= 10;

	private DftpdTable m_ConnectionTable;
	private JScrollPane m_ConnectionScroller;

	/**
	 * Set by RefreshThread while its loop runs, so that InitConnections does not start a second
	 * thread.
	 */
	private boolean m_RefreshRunning	= false;
	
	// track mouse location to position popups
	private int m_MouseX =0; 
	/**
	 * Screen coordinates recorded by DoMouseInput at the last popup click; SendFTPCommand places
	 * the confirmation dialog here.
	 */
	private int m_MouseY =0;

	public ConnectionsPane(GlobalInfo theGlobalInfo) {

		super(theGlobalInfo);

		m_GlobalInfo = theGlobalInfo;
		InitPane();

	} // ConnectionsPane

	/* Build the basic components required to show the connections */
	private void InitPane() {

		// Column order matters: SendFTPCommand and the popup read the PiD from column 0 and the
		// user from column 1, and widths pair with names by index.
		String colName[] = { "PiD", "User", "IP", "Online", "Idle" };
		int colWidths[] = { 40, 180, 200, 70, 70 };

		setLayout(new BorderLayout());
		setBackground(m_GlobalInfo.GetMainMenu().getBackground());
		setBorder(BorderFactory.createEmptyBorder(m_BorderSize, m_BorderSize, m_BorderSize, m_BorderSize));

		JPanel ScrollerPanel = new JPanel();
		ScrollerPanel.setLayout(new BoxLayout(ScrollerPanel, BoxLayout.X_AXIS));
		ScrollerPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

		m_ConnectionTable = new DftpdTable(colName);
		m_ConnectionTable.SetColumdWidths(colWidths);

		m_ConnectionTable.addMouseListener(new DoMouseInput(this));
		m_ConnectionScroller = new JScrollPane(m_ConnectionTable);
		m_ConnectionScroller.getViewport().setBackground(Color.white);
		// The same handler is attached to the scroll pane, so clicks on the scroller itself also
		// reach the popup logic.
		m_ConnectionScroller.addMouseListener(new DoMouseInput(this));
		ScrollerPanel.add(m_ConnectionScroller);

		add(m_ConnectionScroller, BorderLayout.CENTER);

		return;

	} // InitPane

	/* get the intial data for the table */
	public void InitConnections() {

		// Loads immediately with errors shown, then starts the periodic refresher only if none is
		// already running.
		LoadConnectionData(true);

		if (!m_RefreshRunning) {
			new RefreshThread(this).start();
		}

		return;
	} // InitConnections

	/* load the connection info into the table */
	private boolean LoadConnectionData(boolean showerrors) {
		
		// Returns false without touching the table when not connected; true only means the command
		// was issued, not that the table changed.
		if (!m_GlobalInfo.GetDftpdConnection().IsConnected()) {

			return false;

		} else {

			// The callback is installed before the command is sent so that the SWHO reply is
			// routed into ConnectionsCallback. The response mode is switched to 0 for this
			// command.
			m_GlobalInfo.GetDftpdConnection().SetCallbackDisplayData(new ConnectionsCallback(), false);
			m_GlobalInfo.GetDftpdConnection().SetResponseMode(0);
			m_GlobalInfo.GetDftpdConnection().SendCommand("SITE SWHO", null, 1, showerrors);

			/* always start back at the top of the table */
			m_ConnectionScroller.getVerticalScrollBar().setValue(0);

			// Removing the callback and setting the mode back to 1 keeps later commands, such as
			// KICK replies, from being parsed as connection lists.
			m_GlobalInfo.GetDftpdConnection().SetCallbackDisplayData(null, false);
			m_GlobalInfo.GetDftpdConnection().SetResponseMode(1);

		} // if

		return true;

	} // LoadConnectionData

	/* Parse the connection data and add it to the vector */
	private Vector ParseConnections(String Response) {

		String pid;
		String user;
		String online;
		String ip;
		String idle;
		boolean eofouter;
		BufferedReader in;
		int startIdx;
		int endIdx;
		Vector ConnectionVect = new Vector();

		// Only replies whose first character is '2' are parsed; anything else yields null, and the
		// callback then leaves the table as it was.
		if (Response.charAt(0) != '2') {

			return null;

		} else {

			try {
				in = new BufferedReader(new StringReader(Response));

				eofouter = false;

				do {

					String NewLine = in.readLine();
					if (NewLine == null) {
						eofouter = true;
					} else {
						
						// The for(;;) is a block to break out of: a missing field abandons just
						// the current line, and the final break ends it after one row.
						for (;;) {

							/* pid */
							startIdx = NewLine.indexOf('|');
							if (startIdx < 0) {
								break;
							}

							endIdx = NewLine.indexOf('|', startIdx + 1);
							if (endIdx < 0) {
								break;
							}
					
							pid = NewLine.substring(startIdx + 1, endIdx).trim();
							// Lines whose first field is empty or does not begin with a digit, such
							// as headers or ruler lines, produce no row.
							if (pid.isEmpty() || Character.isDigit(pid.charAt(0)) == false) {
								break;
							}
							
							/* user/siteop */
							startIdx = endIdx;
							
							// Chooses between two layouts after the PiD field. If the character
							// four past the bar is another bar, the segment is short, e.g. "| +
							// |alice |". In that case user becomes "+ alice" (the character at
							// offset 2, a space, then the trimmed name) and ip becomes " - ".
							// Otherwise user and ip are read as two ordinary fields. A line too
							// short for the check takes the second branch, which finds no closing
							// bar, so it produces no row.
							if (NewLine.length() > startIdx + 4 && NewLine.charAt(startIdx + 4) != '|') {
							
								endIdx = NewLine.indexOf('|', startIdx + 1);
								if (endIdx < 0) {
									break;
								}
								user = NewLine.substring(startIdx + 1, endIdx).trim();
							
								/* ip */
								startIdx = endIdx;
								endIdx = NewLine.indexOf('|', startIdx + 1);
								if (endIdx < 0) {
									break;
								}							
								ip = NewLine.substring(startIdx + 1, endIdx).trim();
								
							} else {
								
								endIdx = NewLine.indexOf('|', startIdx + 5);
								if (endIdx < 0) {
									break;
								}							

								// The space after the marker character is what SendFTPCommand
								// later splits on to recover the bare name.
								user = NewLine.substring(startIdx + 2, startIdx + 3) +
										" " +
										NewLine.substring(startIdx + 5, endIdx).trim();
								ip = new String(" - ");
								
							} // if

							/* online */
							startIdx = endIdx;
							endIdx = NewLine.indexOf('|', startIdx + 1);
							if (endIdx < 0) {
								break;
							}							

							online = NewLine.substring(startIdx + 1, endIdx).trim();
			
							/* idle */
							startIdx = endIdx;
							endIdx = NewLine.indexOf('|', startIdx + 1);
							if (endIdx < 0) {
								break;
							}							

							idle = NewLine.substring(startIdx + 1, endIdx).trim();

							/* add the data to the table */
							Object[] RowData = { new JLabel(pid), new JLabel(user), new JLabel(ip), new JLabel(online), new JLabel(idle) };
							ConnectionVect.add(RowData);

							break;
							
						} // for

					} // if

				} while (eofouter == false);

				/* clean up */
				in.close();

			} catch (Exception e) {

				// Any exception discards every row already parsed and reports failure as null.
				return null;

			} // try

		} // if

		return ConnectionVect;

	} // ParseConnections

	/* sends a known command */
	private void SendFTPCommand(String Command, String UserConfirm, boolean UsePiD) {

		String SendCMD;
		String Target;
		int StartData;
		int StartIdx;
		int[] SelRows = m_ConnectionTable.getSelectedRows();
		// With nothing selected, no dialog is built and nothing is sent.
		if (SelRows.length <= 0) {
			return;
		}

		/* configure the dialog */
		JPanel UserPanel = new JPanel();
		UserPanel.setLayout(new BoxLayout(UserPanel, BoxLayout.Y_AXIS));
		UserPanel.setBorder(BorderFactory.createEmptyBorder(m_BorderSize, m_BorderSize, m_BorderSize, m_BorderSize));
	
		JLabel DialogLabel = new JLabel();
		UserPanel.add(DialogLabel);

		JPanel RadioPanel = new JPanel();
		RadioPanel.setLayout(new BoxLayout(RadioPanel, BoxLayout.X_AXIS));
		RadioPanel.setBorder(BorderFactory.createEmptyBorder(m_BorderSize, 0, 0, 0));
		RadioPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

		// One checkbox is shared by every per-row dialog. Once it is ticked and a row is approved,
		// the remaining rows are sent without asking; ticked and cancelled, none of them is sent.
		JCheckBox JRbAll = new JCheckBox("Apply to all selected connections");
		RadioPanel.add(JRbAll);

		UserPanel.add(RadioPanel);

		/* cycle through all the selected rows */
		for (int i = 0; i < SelRows.length; i++) {

			// The target is either the PiD text, or the user text after its first space, which
			// drops a marker such as "+ ". A space at index 0 is not treated as the separator.
			if (UsePiD == true) {
			
				JLabel PId = (JLabel)m_ConnectionTable.getValueAt(SelRows[i], 0);
				Target = PId.getText();
				
			} else {
				
				JLabel Username = (JLabel)m_ConnectionTable.getValueAt(SelRows[i], 1);
				StartIdx = Username.getText().indexOf(" ");
				if (StartIdx > 0) {
					Target = Username.getText().substring(StartIdx + 1);
				} else {
					Target = Username.getText();
				}
				
			} // if

			/* insert the target into the %n slot if present or append it to 
			 * the end of the command */
			if ((StartData = Command.indexOf("%n")) > 0) {
				SendCMD = new String(Command.substring(0, StartData) + Target + Command.substring(StartData + 2));
			} else {
				SendCMD = new String(Command + " " + Target);
			}

			/* no confirmation required or applying to all selected */
			if ((UserConfirm == null) || (JRbAll.isSelected())) {

				m_GlobalInfo.GetDftpdConnection().SendCommand(SendCMD, null, 1, true);

			} else {
			
				// The same panel is reused for every row, with only its label rewritten, e.g. 'Are
				// you sure you want to kick "alice" '.
				DialogLabel.setText(UserConfirm + " \"" + Target + "\" ");
				InputDialog dlg = new InputDialog(m_GlobalInfo.GetMainFrame(), m_GlobalInfo, "Confirm Action", UserPanel);
				dlg.setLocation(m_MouseX, m_MouseY);
				dlg.setVisible(true);

				if (dlg.GetReturnCode() == InputDialog.APPROVE_OPTION) {		
					m_GlobalInfo.GetDftpdConnection().SendCommand(SendCMD, null, 1, true);
				} else if (JRbAll.isSelected()) {
					break;
				}						
				
			} // if
			
		} // for

		return;

	} // SendFTPCommand
		
	/**
	 * Polls once per second for as long as the connection stays up, handing a reload of the table
	 * to the Swing thread, where the user's actions also run, when the interval and selection rules
	 * allow.
	 */
	private static class RefreshThread extends Thread {

		private final ConnectionsPane pane;
		
		public RefreshThread(ConnectionsPane pane) {
			this.pane = pane;
		} 
		
		public void run() {

			// Both counters advance once per sleep. LastUserInput is reset only when a reload
			// happens, so it measures seconds since the last automatic load rather than actual
			// user input.
			int LastRefresh = 1;
			int LastUserInput = 0;
			int InputInterval = 60;
			int RefreshInterval;

			pane.m_RefreshRunning = true;

			while (pane.m_GlobalInfo.GetDftpdConnection().IsConnected()) {

				// Re-read on every tick, so a changed setting applies without restarting the
				// thread; a value of 0 or less disables auto-refresh.
				RefreshInterval = pane.m_GlobalInfo.GetConfigFile().GetValueInt("AUTO_REFRESH_TIME");

				/* autorefresh interval reached and no connection selected or user idle longer than
				 * "InputInterval" seconds */
				if (RefreshInterval > 0
						&& pane.m_GlobalInfo.GetCommandPane().GetSelectedPane().compareTo(DISPLAY_NAME) == 0
						&& (LastRefresh % RefreshInterval == 0)) {

					// With the interval at 30, a reload is considered at counts 30, 60 and so on.
					// While rows are selected, it is skipped until more than 60 ticks have passed
					// since the last load, so the user's selection is not wiped mid-action.
					if ((pane.m_ConnectionTable.getSelectedRowCount() <= 0) || (LastUserInput > InputInterval)) {
						EventQueue.invokeLater(() -> pane.LoadConnectionData(false));
						LastUserInput = 0;
					} // if

				} // if

				try {
					// Interruptions are ignored; the loop simply continues to its next tick.
					Thread.sleep(1000);
				} catch (Exception IntException) {
					/* don't do anything here */
				}

				LastRefresh++;
				LastUserInput++;

			} // while

			// Cleared once the connection drops, so that a later InitConnections can start a fresh
			// thread.
			pane.m_RefreshRunning = false;

			return;

		} // run
		
	} // RefreshThread

	/* shows the popup menu for the table */
	private static class DoMouseInput extends MouseAdapter {

		private final ConnectionsPane pane;

		private DoMouseInput(ConnectionsPane pane) {
			this.pane = pane;
		} // DoMouseInput

		/**
		 * Only the middle and right buttons open a popup, and its contents depend on how many rows
		 * are selected.
		 */
		public void mouseClicked(MouseEvent e) {

			String SelectedLabel;

			/* middle or right button - popup menu */
			if ((e.getButton() == MouseEvent.BUTTON2) || (e.getButton() == MouseEvent.BUTTON3)) {

				/* get the selected user */
				if (pane.m_ConnectionTable.getSelectedRowCount() <= 0) {
					SelectedLabel = new String();
				} else {
					
					if (pane.m_ConnectionTable.getSelectedRowCount() == 1) {
						JLabel SelectedRow = (JLabel)pane.m_ConnectionTable.getValueAt(pane.m_ConnectionTable.getSelectedRow(), 1);				
						SelectedLabel = new String(SelectedRow.getText());
					} else {
						SelectedLabel = new String("<multiple connections>");
					}
					
				} // if

				// Stores the click's screen coordinates, on the table or its scroller, for later use
				// by the confirmation dialog.
				pane.m_MouseX = e.getXOnScreen();
				pane.m_MouseY = e.getYOnScreen();

				/* add the items */
				JPopupMenu PopupMenu = new JPopupMenu();
				// A plain string added to the popup becomes a menu item with no action, serving as
				// a header naming the selection.
				PopupMenu.add(new String("Selected: " + SelectedLabel));
				PopupMenu.add(new JPopupMenu.Separator());
				// With no selection, only Refresh is offered, since the other actions need target
				// rows.
				if (pane.m_ConnectionTable.getSelectedRowCount() <= 0) {
					PopupMenu.add(new DoRefresh(pane));
					PopupMenu.show(e.getComponent(), e.getX(), e.getY());
				} else {

					PopupMenu.add(new DoKICK(pane));
					PopupMenu.add(new DoKILL(pane));
					PopupMenu.add(new JPopupMenu.Separator());
					PopupMenu.add(new DoSTATE(pane));
					PopupMenu.add(new JPopupMenu.Separator());
					PopupMenu.add(new DoRefresh(pane));
					
					/* show the popup */
					PopupMenu.show(e.getComponent(), e.getX(), e.getY());

				} // if

			} // if

		} // mouseClicked
		
	} // DoMouseInput

	/**** callback routines ****/

	public class ConnectionsCallback implements DftpdConnection.CallbackDisplayData {
		/**
		 * The table is cleared and refilled only when parsing succeeds; the method returns 0 on
		 * failure and otherwise the full length of the data.
		 */
		public int DisplayData(String DataToDisplay) {

			Vector ConnectionsVect;
			
			if ((ConnectionsVect = ParseConnections(DataToDisplay)) == null) {
				return 0;
			} else {

				m_ConnectionTable.ClearTable();
				for (int i = 0; i < ConnectionsVect.size(); i++) {
					m_ConnectionTable.AddRow((Object[])ConnectionsVect.get(i));
				} // for

			} // if

			return DataToDisplay.length();

		} // DisplayData
		
	} // ConnectionsCallback

	public class ResponseCallback implements DftpdConnection.CallbackDisplayData {

		private StringBuffer m_RespBuf;

		public ResponseCallback(StringBuffer RespBuf) {
			m_RespBuf = RespBuf;
		} // ResponseCallback 

		/**
		 * Accumulates every chunk into the buffer supplied by the creator and reports the whole
		 * chunk as consumed.
		 */
		public int DisplayData(String DataToDisplay) {
			m_RespBuf.append(DataToDisplay);
			return DataToDisplay.length();
		} // DisplayData

	} // ResponseCallback
	
	/**** support classes ****/

	private static class DoRefresh extends AbstractAction {

		private final ConnectionsPane pane;
		
		public DoRefresh(ConnectionsPane pane) {
			super("Refresh");
			this.pane = pane;
		} // DoRefresh

		public void actionPerformed(ActionEvent e) {
			pane.LoadConnectionData(true);
		} // actionPerformed

	} // DoRefresh

	private static class DoSTATE extends AbstractAction {

		private final ConnectionsPane pane;
		
		public DoSTATE(ConnectionsPane pane) {
			super("Information");
			this.pane = pane;
		} // DoSTATE

		public void actionPerformed(ActionEvent e) {
			// Requests information for each selected user by name, with no confirmation.
			pane.SendFTPCommand("SITE STATE", null, false);
		} // actionPerformed

	} // DoSTATE

	/* kick a specific connection */
	private static class DoKICK extends AbstractAction {

		private final ConnectionsPane pane;
		
		public DoKICK(ConnectionsPane pane) {
			super("Kick");
			this.pane = pane;
		} // DoKICK

		public void actionPerformed(ActionEvent e) {
			// Kicks by user name with per-row confirmation, then reloads with errors shown so the
			// table reflects the change.
			pane.SendFTPCommand("SITE KICK", "Are you sure you want to kick", false);
			pane.LoadConnectionData(true);
		} // actionPerformed

	} // DoKICK

	/* kills a specific PiD */
	private static class DoKILL extends AbstractAction {

		private final ConnectionsPane pane;
		
		public DoKILL(ConnectionsPane pane) {
			super("Kill");
			this.pane = pane;
		} // DoKILL

		public void actionPerformed(ActionEvent e) {
			// Kills by PiD, taken from column 0, with per-row confirmation, then reloads the
			// table.
			pane.SendFTPCommand("SITE KILL", "Are you sure you want to kill PiD", true);
			pane.LoadConnectionData(true);
		} // actionPerformed

	} // DoKILL
	
} // ConnectionsPane
