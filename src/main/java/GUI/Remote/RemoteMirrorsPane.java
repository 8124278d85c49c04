/*
 * Shows a server's remote mirror list in a three-column table and lets the user add, delete or set
 * a default mirror through a right-click menu. LoadMirrorData sends the list command with
 * MirrorsCallback installed, so each response passes through ParseMirrors and lands as table rows.
 * The menu actions send commands through the same connection and usually reload the table
 * afterwards. DoMouseInput saves the click position in screen coordinates, and the dialogs opened
 * by the actions are placed there.
 */
package GUI.Remote;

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
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

@SuppressWarnings("serial")
public class RemoteMirrorsPane extends OutputPane
{
	private GlobalInfo			m_GlobalInfo;

	/**
	 * Public and static, so it can be read without an instance.
	 */
	public static String		DISPLAY_NAME	= "Mirrors";

	private int				m_BorderSize	= 10;
	private int				m_FieldHeight	= 25;
	private int				m_FieldWidth	= 200;

	private DftpdTable			m_MirrorTable;
	private JScrollPane		m_MirrorScroller;
	/**
	 * Set only after a load that found a connection, so InitMirrors loads the list at most once
	 * per pane.
	 */
	private boolean			m_InitFlag		= false;

	/**
	 * Screen coordinates of the last middle or right click, written by DoMouseInput and read when
	 * placing the confirm and add dialogs.
	 */
	private int				m_MouseX		= 0;
	private int				m_MouseY		= 0;

	public RemoteMirrorsPane(GlobalInfo global_info)
	{
		super(global_info);
		
		m_GlobalInfo = global_info;

		InitPane();
	}

	private void InitPane()
	{
		// Column 0 holds the mirror ID and column 1 the alias; SendFTPCommand and the popup menu
		// read cells by these indices.
		String columns[] =
		{
			"MirrorID", "Alias", "Weight"
		};

		int col_widths[] =
		{ 60, 380, 120
		};

		setLayout(new BorderLayout());
		setBackground(m_GlobalInfo.GetMainMenu().getBackground());
		setBorder(BorderFactory.createEmptyBorder(m_BorderSize, m_BorderSize, m_BorderSize, m_BorderSize));

		JPanel mirror_panel = new JPanel();
		mirror_panel.setLayout(new BoxLayout(mirror_panel, BoxLayout.X_AXIS));
		mirror_panel.setAlignmentX(Component.LEFT_ALIGNMENT);

		// Every cell this table receives is a JLabel, and later code casts cells back to JLabel.
		m_MirrorTable = new DftpdTable(columns);
		m_MirrorTable.SetColumdWidths(col_widths);
		m_MirrorTable.setShowGrid(true);
		m_MirrorTable.addMouseListener(new DoMouseInput(this));

		m_MirrorScroller = new JScrollPane(m_MirrorTable);
		m_MirrorScroller.getViewport().setBackground(Color.white);
		m_MirrorScroller.addMouseListener(new DoMouseInput(this));

		mirror_panel.add(m_MirrorScroller);

		// Only the scroller is placed in this pane; the table is shown through it.
		add(m_MirrorScroller, BorderLayout.CENTER);
	}

	/**
	 * If the connection is down, the flag stays false, so a later call tries the load again.
	 */
	public void InitMirrors()
	{
		if (m_InitFlag == true)
			return;

		if (LoadMirrorData() == true)
			m_InitFlag = true;
	}

	/**
	 * Returns false without touching the table when not connected, and true once the command has
	 * been sent.
	 */
	private boolean LoadMirrorData()
	{
		if (m_GlobalInfo.GetDftpdConnection().IsConnected() == false)
			return false;

		// Clear all rows and request new data
		m_MirrorTable.ClearTable();

		// Set the data collection callback and send command
		m_GlobalInfo.GetDftpdConnection().SetCallbackDisplayData(new MirrorsCallback(), false);
		// The callback and response mode are switched only around this one command and then set
		// back, so other commands' output does not reach MirrorsCallback.
		m_GlobalInfo.GetDftpdConnection().SetResponseMode(0);

		m_GlobalInfo.GetDftpdConnection().SendCommand("SITE REMOTE MIRRORS", null, 1, true);

		// Move scroller to top
		m_MirrorScroller.getVerticalScrollBar().setValue(0);

		// Clears the callback and restores mode 1 straight after the send, so rows are added only
		// while the list command is being handled.
		m_GlobalInfo.GetDftpdConnection().SetCallbackDisplayData(null, false);
		m_GlobalInfo.GetDftpdConnection().SetResponseMode(1);
		
		return true;
	}

	/**
	 * Returns null when the response does not start with '2' or when reading throws; otherwise
	 * returns one Object[] of three JLabels per data line.
	 */
	private Vector ParseMirrors(String input)
	{
		if (input.charAt(0) != '2')
			return null;

		Vector ret_data = new Vector();

		try
		{
			BufferedReader reader = new BufferedReader(new StringReader(input));
			
			String line;
			
			// A line needs four '|' markers and a digit first in its first field, or it is
			// skipped. For example, "200 |05|Main|160|" gives id_start=5, id_end=7, alias_end=12,
			// weight_end=16, so the fields are "05", "Main" and "160".
			while((line = reader.readLine()) != null)
			{
				// 2xx  |05|Almost Anything|160
				int id_start = 0;
				int id_end = 0;
				int alias_end = 0;
				int weight_end = 0;
				
				// Check for field markers
				if ((id_start = line.indexOf('|')) < 0)
					continue;
				
				// Skip the 2xx and the first marker
				id_start = id_start + 1;
				
				if ((id_end = line.indexOf('|', id_start)) < 0)
					continue;

				String mirror_id;
				String alias;
				String weight;
				
				mirror_id = line.substring(id_start, id_end).trim();

				// Make sure we start with a number (ignores header)
				if (Character.isDigit(mirror_id.charAt(0)) == false)
					continue;
				
				alias_end = id_end + 1;

				if ((alias_end = line.indexOf('|', alias_end)) < 0)
					continue;

				alias = line.substring(id_end+1, alias_end).trim();
				
				weight_end = alias_end + 1;

				if ((weight_end = line.indexOf('|', weight_end)) < 0)
					continue;

				weight = line.substring(alias_end+1, weight_end).trim();
				
				JLabel mirrplabel = new JLabel(mirror_id);
				JLabel aliaslabel = new JLabel(alias);
				JLabel weightlabel = new JLabel(weight);

				Object new_row[] =
				{
					mirrplabel, aliaslabel, weightlabel
				};

				ret_data.add(new_row);
			}
			
			reader.close();
		}
		catch(Exception e)
		{
			return null;
		}
		
		return ret_data;
	}

	/**
	 * Runs ftp_cmd once for each selected row and returns at once when nothing is selected.
	 * confirm_msg null means no prompt; msg_addmirror appends the alias to the ID. The table is
	 * reloaded once, after the loop, when refresh_flag is set.
	 */
	private void SendFTPCommand(String ftp_cmd, boolean refresh_flag, String confirm_msg, boolean msg_addmirror)
	{
		int[] sel_id = m_MirrorTable.getSelectedRows();
		
		if (sel_id.length <= 0)
			return;
		
		// Build the pop-up dialog
		JPanel msg_panel = new JPanel();
		msg_panel.setLayout(new BoxLayout(msg_panel, BoxLayout.Y_AXIS));
		msg_panel.setBorder(BorderFactory.createEmptyBorder(m_BorderSize, m_BorderSize, m_BorderSize, m_BorderSize));

		JLabel k_msg = new JLabel();
		msg_panel.add(k_msg);

		// One panel and checkbox are reused for every prompt in the loop. Once the box is ticked
		// and approved, the rest of the selected mirrors are sent without asking; ticked and
		// cancelled, none of the rest is sent.
		JPanel c_panel = new JPanel();
		c_panel.setLayout(new BoxLayout(c_panel, BoxLayout.X_AXIS));
		c_panel.setBorder(BorderFactory.createEmptyBorder(m_BorderSize, 0, 0, 0));
		c_panel.setAlignmentX(Component.LEFT_ALIGNMENT);
		JCheckBox massm_cb = new JCheckBox("Apply to all selected mirrors");
		c_panel.add(massm_cb);
		
		msg_panel.add(c_panel);

		// Loop through the list of selected mirrors
		for (int i = 0; i < sel_id.length; i++)
		{
			String disp_name;
			
			disp_name = ((JLabel)m_MirrorTable.getValueAt(sel_id[i], 0)).getText();
			
			// Filter special characters if required
			int s_idx = 0;
			
			// Cuts the ID at a '*' only when the '*' is not the first character, so "05*" becomes
			// "05".
			if ((s_idx = disp_name.indexOf("*")) > 0)
				disp_name = disp_name.substring(0, s_idx);

			// Append the alias if requested
			if (msg_addmirror == true)
				disp_name += (" " + ((JLabel)m_MirrorTable.getValueAt(sel_id[i], 1)).getText());
			
			String full_cmd = null;

			// Without a "%n" placeholder after position 0, the name is appended after a space. So
			// DEFMIRROR on ID "05" with alias "Main" sends "SITE REMOTE DEFMIRROR 05 Main".
			if ((s_idx = ftp_cmd.indexOf("%n")) > 0)
				full_cmd = new String(ftp_cmd.substring(0,s_idx) + disp_name + ftp_cmd.substring(s_idx+2));
			else
				full_cmd = new String(ftp_cmd + " " + disp_name);
			
			// Need to confirm this command?
			if (confirm_msg != null && massm_cb.isSelected() == false)
			{
				k_msg.setText(confirm_msg + " \"" + disp_name + "\" ");

				// Show confirmation dialog
				InputDialog dlg = new InputDialog(m_GlobalInfo.GetMainFrame(), m_GlobalInfo, "Confirm Action", msg_panel);

				dlg.setLocation(m_MouseX, m_MouseY);
				dlg.setVisible(true);

				// Only an approved dialog sends the command. Cancelling skips just this mirror, or,
				// with the box ticked, ends the loop so no remaining mirror is sent.
				if (dlg.GetReturnCode() == InputDialog.APPROVE_OPTION)
					m_GlobalInfo.GetDftpdConnection().SendCommand(full_cmd, null, 1, true);
				else if (massm_cb.isSelected())
					break;
			}
			else
				m_GlobalInfo.GetDftpdConnection().SendCommand(full_cmd, null, 1, true);
		}
		
		if (refresh_flag == true)
			LoadMirrorData();
	}

	public class MirrorsCallback implements DftpdConnection.CallbackDisplayData
	{
		public MirrorsCallback()
		{
		}
		
		/**
		 * Returns 0 when ParseMirrors rejects the input and adds no rows. Otherwise it appends
		 * every parsed row and returns the full input length.
		 */
		public int DisplayData(String input)
		{
			Vector mirror_info = ParseMirrors(input);
			
			if (mirror_info == null)
				return 0;
			
			for (int i = 0; i < mirror_info.size(); i++)
				m_MirrorTable.AddRow((Object[])mirror_info.get(i));

			return input.length();
		}
	}

	/**
	 * Gathers every chunk of output into the StringBuffer passed in, which the caller owns.
	 */
	public class ResponseCallback implements DftpdConnection.CallbackDisplayData
	{
		private StringBuffer	m_RespBuf;

		public ResponseCallback(StringBuffer resp)
		{
			m_RespBuf = resp;
		}

		public int DisplayData(String input)
		{
			m_RespBuf.append(input);
			return input.length();
		}
	}

	private static class DoMouseInput extends MouseAdapter
	{
		private final RemoteMirrorsPane pane;

		private DoMouseInput(RemoteMirrorsPane mirrors_pane)
		{
			pane = mirrors_pane;
		}

		public void mouseClicked(MouseEvent e)
		{
			// Buttons 2 and 3 are the middle and right buttons; left clicks do nothing here.
			if (e.getButton() == MouseEvent.BUTTON2 || e.getButton() == MouseEvent.BUTTON3)
			{
				String grp_name;
				
				if (pane.m_MirrorTable.getSelectedRowCount() <= 0)
					grp_name = new String();
				else if (pane.m_MirrorTable.getSelectedRowCount() == 1)
				{
					JLabel id_label = (JLabel) pane.m_MirrorTable.getValueAt(pane.m_MirrorTable.getSelectedRow(), 0);
					JLabel alias_label = (JLabel) pane.m_MirrorTable.getValueAt(pane.m_MirrorTable.getSelectedRow(), 1);
					
					// For a single selection, the header shows ID and alias, for example "05
					// Main".
					grp_name = new String(id_label.getText() + " " + alias_label.getText());
				}
				else
					grp_name = new String("<multiple mirrors>");

				// Set location of new panel
				pane.m_MouseX = e.getXOnScreen();
				pane.m_MouseY = e.getYOnScreen();

				JPopupMenu menu = new JPopupMenu();
				
				menu.add(new String("Selected: " + grp_name));
				menu.add(new JPopupMenu.Separator());
				
				// With nothing selected, only Add and Refresh are offered, since delete and
				// default need a selected row.
				if (pane.m_MirrorTable.getSelectedRowCount() <= 0)
				{
					menu.add(new DoADDMIRROR(pane));

					menu.add(new JPopupMenu.Separator());

					menu.add(new DoRefresh(pane));

					menu.show(e.getComponent(), e.getX(), e.getY());
					return;
				}
				
				menu.add(new DoADDMIRROR(pane));
				
				menu.add(new DoDELMIRROR(pane));
				
				JMenuItem dmi = menu.add(new DoDEFMIRROR(pane));
				
				// Setting a default works on one mirror, so the item is disabled when more than
				// one row is selected.
				if (pane.m_MirrorTable.getSelectedRowCount() > 1)
					dmi.setEnabled(false);

				menu.add(new JPopupMenu.Separator());
				menu.add(new DoRefresh(pane));
				menu.show(e.getComponent(), e.getX(), e.getY());
			}
		}
	}

	private static class DoRefresh extends AbstractAction
	{
		private final RemoteMirrorsPane pane;

		public DoRefresh(RemoteMirrorsPane mirrors_pane)
		{
			super("Refresh");
			pane = mirrors_pane;
		}

		public void actionPerformed(ActionEvent e)
		{
			pane.LoadMirrorData();
		}
	}

	private static class DoADDMIRROR extends AbstractAction
	{
		private final RemoteMirrorsPane pane;

		public DoADDMIRROR(RemoteMirrorsPane mirrors_pane)
		{
			super("Add Mirror");
			pane = mirrors_pane;
		}

		/**
		 * Builds a form with ID, weight and alias fields and sends them space-separated in that
		 * order. The list is reloaded only when the dialog is approved.
		 */
		public void actionPerformed(ActionEvent e)
		{
			// Build the dialog
			JPanel mname_panel = new JPanel();

			mname_panel.setLayout(new BoxLayout(mname_panel, BoxLayout.Y_AXIS));
			mname_panel.setBorder(BorderFactory.createEmptyBorder(pane.m_BorderSize, pane.m_BorderSize, pane.m_BorderSize, pane.m_BorderSize));

			JLabel mn_msg = new JLabel("Mirror ID");

			mname_panel.add(mn_msg);

			JPanel mn_panel = new JPanel();
			mn_panel.setLayout(new BoxLayout(mn_panel, BoxLayout.X_AXIS));
			mn_panel.setBorder(BorderFactory.createEmptyBorder(0, 0, pane.m_BorderSize, 0));
			mn_panel.setAlignmentX(Component.LEFT_ALIGNMENT);
			JTextField mn_field = new JTextField();
			mn_field.setPreferredSize(new Dimension(pane.m_FieldWidth, pane.m_FieldHeight));
			mn_panel.add(mn_field);

			mname_panel.add(mn_panel);

			mn_msg = new JLabel("Weight");

			mname_panel.add(mn_msg);

			JPanel mw_panel = new JPanel();
			mw_panel.setLayout(new BoxLayout(mw_panel, BoxLayout.X_AXIS));
			mw_panel.setBorder(BorderFactory.createEmptyBorder(0, 0, pane.m_BorderSize, 0));
			mw_panel.setAlignmentX(Component.LEFT_ALIGNMENT);
			JTextField mw_field = new JTextField();
			mw_field.setPreferredSize(new Dimension(pane.m_FieldWidth, pane.m_FieldHeight));
			mw_panel.add(mw_field);
			mname_panel.add(mw_panel);

			mn_msg = new JLabel("Alias (LOCAL = local site)");

			mname_panel.add(mn_msg);

			JPanel ma_panel = new JPanel();
			ma_panel.setLayout(new BoxLayout(ma_panel, BoxLayout.X_AXIS));
			ma_panel.setAlignmentX(Component.LEFT_ALIGNMENT);
			JTextField ma_field = new JTextField();
			ma_field.setPreferredSize(new Dimension(pane.m_FieldWidth, pane.m_FieldHeight));
			ma_panel.add(ma_field);

			mname_panel.add(ma_panel);

			// Show confirmation dialog
			InputDialog mni_dlg = new InputDialog(pane.m_GlobalInfo.GetMainFrame(), pane.m_GlobalInfo, "Add Mirror", mname_panel);

			mni_dlg.setLocation(pane.m_MouseX, pane.m_MouseY);
			
			// Add the enter handler so the user doesn't have to click OK
			mni_dlg.SetEnterHandler(ma_field);
			
			mni_dlg.setVisible(true);

			if (mni_dlg.GetReturnCode() == InputDialog.APPROVE_OPTION)
			{
				// Send the data to the server and refresh the list
				pane.m_GlobalInfo.GetDftpdConnection().SendCommand
				(
					"SITE REMOTE ADDMIRROR " + mn_field.getText() + " " + mw_field.getText() + " " + ma_field.getText(),
					
					null,
					
					1,
					
					true
				);
				
				pane.LoadMirrorData();
			}
		}
	}

	private static class DoDEFMIRROR extends AbstractAction
	{
		private final RemoteMirrorsPane pane;

		public DoDEFMIRROR(RemoteMirrorsPane mirrors_pane)
		{
			super("Set Default Mirror");
			pane = mirrors_pane;
		}

		/**
		 * Sends with no confirm prompt and with the alias appended, then reloads the list.
		 */
		public void actionPerformed(ActionEvent e)
		{
			// Send the command for the selected mirror
			pane.SendFTPCommand("SITE REMOTE DEFMIRROR", true, null, true);
		}
	}

	private static class DoDELMIRROR extends AbstractAction
	{
		private final RemoteMirrorsPane pane;

		public DoDELMIRROR(RemoteMirrorsPane mirrors_pane)
		{
			super("Delete Mirror");
			pane = mirrors_pane;
		}

		/**
		 * Asks per mirror unless the "apply to all" box is ticked, and reloads the list once at
		 * the end.
		 */
		public void actionPerformed(ActionEvent e)
		{
			// Send the command for each selected mirror after confirmation
			pane.SendFTPCommand("SITE REMOTE DELMIRROR", true, "Are you sure you want to delete", true);
		}
	}
}
