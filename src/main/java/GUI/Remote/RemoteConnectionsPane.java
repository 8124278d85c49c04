/*
 * Shows the server's "SITE REMOTE CONNECTIONS" listing in a table, refreshes it in the background
 * while connected, and lets the user kill or disconnect selected rows. LoadConnectionData installs
 * a ConnectionsCallback that passes the reply to ParseConnections and replaces the table rows with
 * the result. RefreshThread hands LoadConnectionData to the Swing thread every AUTO_REFRESH_TIME
 * seconds, but only while this pane is the selected one. It also holds off while rows are
 * selected, for up to about a minute. Popup actions call SendFTPCommand, which builds one command
 * per selected row, optionally asks for confirmation, and then reloads the table.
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

public class RemoteConnectionsPane extends OutputPane
{
    private GlobalInfo m_GlobalInfo;

    public static String DISPLAY_NAME = "Remote Connections";

    /**
     * Padding used both around this pane and inside the confirmation panel built in
     * SendFTPCommand.
     */
    private int m_BorderSize = 10;

    private DftpdTable m_ConnectionTable;
    private JScrollPane m_ConnectionScroller;

    /**
     * True while a RefreshThread loop is running. InitConnections starts a new thread only when it
     * is false.
     */
    private boolean m_RefreshRunning = false;

    /**
     * Screen position of the last popup click. SendFTPCommand opens its confirmation dialog there.
     */
    private int m_MouseX = 0;
    private int m_MouseY = 0;

    public RemoteConnectionsPane(GlobalInfo global_info)
    {
        super(global_info);

        m_GlobalInfo = global_info;

        InitPane();
    }

    private void InitPane()
    {
	// ParseConnections builds each row in this column order, and the actions read column 0 (SDsc)
	// and column 2 (Alias) back by index.
	String heading[] = { "SDsc", "PiD/User", "Alias", "Connect", "Idle" };
	int width[] = { 50, 140, 210, 80, 80 };

        setLayout(new BorderLayout());
        setBackground(m_GlobalInfo.GetMainMenu().getBackground());
        setBorder(BorderFactory.createEmptyBorder(m_BorderSize, m_BorderSize, m_BorderSize, m_BorderSize));

        JPanel line_panel = new JPanel();
	line_panel.setLayout(new BoxLayout(line_panel, BoxLayout.X_AXIS));
	line_panel.setAlignmentX(Component.LEFT_ALIGNMENT);

	m_ConnectionTable = new DftpdTable(heading);
	m_ConnectionTable.SetColumdWidths(width);
	// The listener goes on both the table and its scroller, so clicks on empty viewport space
	// below the rows also open the popup.
	m_ConnectionTable.addMouseListener(new DoMouseInput(this));

	m_ConnectionScroller = new JScrollPane(m_ConnectionTable);
	m_ConnectionScroller.getViewport().setBackground(Color.white);
	m_ConnectionScroller.addMouseListener(new DoMouseInput(this));

	line_panel.add(m_ConnectionScroller);

        add(m_ConnectionScroller, BorderLayout.CENTER);
    }

    public class ResponseCallback implements DftpdConnection.CallbackDisplayData
    {
        private StringBuffer m_RespBuf;

        public ResponseCallback(StringBuffer resp_buf)
        {
            m_RespBuf = resp_buf;
        }

        public int DisplayData(String text)
        {
            m_RespBuf.append(text);

            return(text.length());
        }
    }

    public void InitConnections()
    {
	// The first load passes true for the wait flag, and the background thread passes false.
	LoadConnectionData(true);

	if(m_RefreshRunning == false)
	    (new RefreshThread(this)).start();
    }

    private static class RefreshThread extends Thread
    {
        private final RemoteConnectionsPane pane;

        public RefreshThread(RemoteConnectionsPane pane)
        {
            this.pane = pane;
        }

	public void run()
	{
	    // sec_count rises by one per roughly one-second sleep, and a refresh happens when it is a
	    // multiple of refresh_time. With refresh_time 5, refreshes land at counts 5, 10, 15….
	    // While rows are selected, refreshes are skipped until idle_count, which resets on each
	    // refresh, exceeds 60.
	    int sec_count = 1;
	    int refresh_time;
	    int idle_count = 0;

	    pane.m_RefreshRunning = true;

	    // The loop ends once the connection drops. The flag is then cleared, so a later
	    // InitConnections starts a fresh thread.
	    while(pane.m_GlobalInfo.GetDftpdConnection().IsConnected() == true)
	    {
		// The setting is reread every second, so changes take effect without a restart. Zero or a
		// negative value pauses refreshing.
		if((refresh_time = pane.m_GlobalInfo.GetConfigFile().GetValueInt("AUTO_REFRESH_TIME")) > 0)
		{
		    // The table is refreshed only while the command pane's selected pane name equals
		    // DISPLAY_NAME.
		    if(pane.m_GlobalInfo.GetCommandPane().GetSelectedPane().compareTo(RemoteConnectionsPane.DISPLAY_NAME) == 0)
		    {
			if(((sec_count % refresh_time) == 0) && (!(pane.m_ConnectionTable.getSelectedRowCount() > 0) || idle_count > 60))
			{
			    idle_count = 0;
			    // The reload runs on the Swing thread, like the user's actions, so it never
			    // interleaves with them on the connection and the table is touched there only.
			    EventQueue.invokeLater(() -> pane.LoadConnectionData(false));
			}
		    }
		}

		try
		{
		    Thread.sleep(1000);
		}
		catch(Exception e)
		{
		}

		sec_count++;
		idle_count++;
	    }

	    pane.m_RefreshRunning = false;
	}
    }

    private boolean LoadConnectionData(boolean waitFlag)
    {
	if(m_GlobalInfo.GetDftpdConnection().IsConnected() == false)
	   return false;

	m_GlobalInfo.GetDftpdConnection().SetCallbackDisplayData(new ConnectionsCallback(), false);
        m_GlobalInfo.GetDftpdConnection().SetResponseMode(0);
	m_GlobalInfo.GetDftpdConnection().SendCommand("SITE REMOTE CONNECTIONS", null, 1, waitFlag);
	// Scrolls the list back to the top after each reload.
	m_ConnectionScroller.getVerticalScrollBar().setValue(0);
	// The callback is removed and the response mode restored right after the send, so later output
	// is not parsed as a connection listing.
	m_GlobalInfo.GetDftpdConnection().SetCallbackDisplayData(null, false);
        m_GlobalInfo.GetDftpdConnection().SetResponseMode(1);

	return true;
    }

    public class ConnectionsCallback implements DftpdConnection.CallbackDisplayData
    {
	public int DisplayData(String text)
	{
	    Vector connections;

	    /* Check results */
	    if((connections = ParseConnections(text)) == null)
		return 0;

	    m_ConnectionTable.ClearTable();
	    for(int x = 0; x < connections.size(); x++)
    		m_ConnectionTable.AddRow((Object[])connections.get(x));

            return(text.length());
	}
    }

    private Vector ParseConnections(String resp_buf)
    {
        Vector data;
	String str;
	String pid_user, desc, alias, connect, idle;
	int i, x;

	/* Check response */
	if(resp_buf.length() == 0 || resp_buf.charAt(0) != '2')
	   return null;

	data = new Vector();

	try
	{
    	    BufferedReader br = new BufferedReader(new StringReader(resp_buf));

            while((str = br.readLine()) != null)
            {
		/* get desc */
                if((i = str.indexOf('|')) < 0)
        	   continue;

		// A '|' within the last eight characters makes charAt throw. The catch below then discards
		// the whole parse, and the table is not updated.
		if(str.charAt(i + 8) != '|')
		   continue;

                desc = str.substring(i + 1, i + 8);
		desc = desc.trim();
		i += 9;

		/* get pid_user */
        	if((x = str.indexOf('|', i)) < 0)
        	   continue;

        	pid_user = str.substring(i, x);
        	pid_user = pid_user.trim();
        	i = x + 1;

		/* get alias */
		if((x = str.indexOf('|', i)) < 0)
		    continue;

		alias = str.substring(i, x);
		alias = alias.trim();
		i = x + 1;

		/* get connect */
		if((x = str.indexOf('|', i)) < 0)
		    continue;

		connect = str.substring(i, x);
		connect = connect.trim();
		i = x + 1;

		/* get idle */
		if((x = str.indexOf('|', i)) < 0)
		    continue;

        	idle = str.substring(i, x);
		idle = idle.trim();

		// Cells are JLabels because the popup and SendFTPCommand cast them back to JLabel to read
		// their text.
		Object row[] = new Object[5];
		row[0] = new JLabel(desc);
		row[1] = new JLabel(pid_user);
		row[2] = new JLabel(alias);
		row[3] = new JLabel(connect);
		row[4] = new JLabel(idle);

		data.add(row);
            }

	    br.close();
	}catch(Exception e){return null;}

	return data;
    }

    private static class DoRefresh extends AbstractAction
    {
        private final RemoteConnectionsPane pane;

        public DoRefresh(RemoteConnectionsPane pane)
        {
            super("Refresh");

            this.pane = pane;
        }

        public void actionPerformed(ActionEvent e)
        {
	    pane.LoadConnectionData(true);
        }
    }

    private static class DoKILL extends AbstractAction
    {
        private final RemoteConnectionsPane pane;

        public DoKILL(RemoteConnectionsPane pane)
        {
            super("Kill Connection");

            this.pane = pane;
        }

        public void actionPerformed(ActionEvent e)
        {
	    // KILL builds its target from the SDsc column, DISCONNECT from the Alias column. Both
	    // reload the table afterwards.
	    pane.SendFTPCommand("SITE REMOTE KILL", "Are you sure you want to kill", true);
	    pane.LoadConnectionData(true);
        }
    }

    private static class DoDISCONNECT extends AbstractAction
    {
        private final RemoteConnectionsPane pane;

        public DoDISCONNECT(RemoteConnectionsPane pane)
        {
            super("Disconnect Alias");

            this.pane = pane;
        }

        public void actionPerformed(ActionEvent e)
        {
	    pane.SendFTPCommand("SITE REMOTE DISCONNECT", "Are you sure you want to disconnect", false);
	    pane.LoadConnectionData(true);
        }
    }

    private static class DoMouseInput extends MouseAdapter
    {
	private final RemoteConnectionsPane pane;

	private DoMouseInput(RemoteConnectionsPane pane)
	{
	    this.pane = pane;
	}

        public void mouseClicked(MouseEvent event)
        {
            JPopupMenu pum;
	    JLabel selectedLabel;
	    String selected;

            if(event.getButton() == MouseEvent.BUTTON2 || event.getButton() == MouseEvent.BUTTON3)
            {
		// The popup header shows nothing, the single row's SDsc text, or "<multiple connections>".
		if(pane.m_ConnectionTable.getSelectedRowCount() <= 0)
		    selected = new String();
		else if(pane.m_ConnectionTable.getSelectedRowCount() == 1)
		{
		    selectedLabel = (JLabel)pane.m_ConnectionTable.getValueAt(pane.m_ConnectionTable.getSelectedRow(), 0);
		    selected = new String(selectedLabel.getText());
		}
		else
		    selected = new String("<multiple connections>");

		pane.m_MouseX = event.getXOnScreen();
		pane.m_MouseY = event.getYOnScreen();

                pum = new JPopupMenu();

                // JPopupMenu.add(String) creates a menu item with that text and no action, serving
                // as a label.
                pum.add(new String("Selected: " + selected));
		pum.add(new JPopupMenu.Separator());

		// With no selection only Refresh is offered. Otherwise Kill and Disconnect come before
		// Refresh.
		if(!(pane.m_ConnectionTable.getSelectedRowCount() > 0))
		{
                    pum.add(new DoRefresh(pane));

		    pum.show(event.getComponent(), event.getX(), event.getY());
		}
		else
		{
		    pum.add(new DoKILL(pane));
		    pum.add(new DoDISCONNECT(pane));

		    pum.add(new DoRefresh(pane));

		    pum.show(event.getComponent(), event.getX(), event.getY());
		}

                return;
            }
        }
    }

    private void SendFTPCommand(String str, String confstr, boolean is_desc)
    {
        InputDialog input_dialog;
	int selected[];
	String command;
	String remoteName;
	int i;
	int connectionMode = 1;

	selected = m_ConnectionTable.getSelectedRows();
	// An empty selection sends nothing and shows no dialog.
	if(selected.length <= 0)
	   return;

	/* create dialog */
        JPanel jp = new JPanel();
        jp.setLayout(new BoxLayout(jp, BoxLayout.Y_AXIS));
        jp.setBorder(BorderFactory.createEmptyBorder(m_BorderSize, m_BorderSize, m_BorderSize, m_BorderSize));

        JLabel ml = new JLabel();
        jp.add(ml);

        JPanel jp2 = new JPanel();
        jp2.setLayout(new BoxLayout(jp2, BoxLayout.X_AXIS));
        jp2.setBorder(BorderFactory.createEmptyBorder(m_BorderSize, 0, 0, 0));
        jp2.setAlignmentX(Component.LEFT_ALIGNMENT);

	JCheckBox applyall = new JCheckBox("Apply to all selected connections");
        jp2.add(applyall);

        jp.add(jp2);

	for(i = 0; i < selected.length; i++)
	{
	    if(is_desc == true)
	    {
		JLabel dv = (JLabel)m_ConnectionTable.getValueAt(selected[i], 0);

		// In SDsc mode the last character is dropped, so "12a" becomes "12". A one-character or
		// empty value gives an empty name.
		if(dv.getText().length() > 1)
		    remoteName = dv.getText().substring(0, dv.getText().length() - 1);
		else
		    remoteName = new String();
	    }
	    else
		remoteName = ((JLabel)m_ConnectionTable.getValueAt(selected[i], 2)).getText();

	    int substOffset = 0;

	    // A "%n" after the first character is replaced by the name. Otherwise the name is appended
	    // after a space, so "SITE REMOTE KILL" with "12" becomes "SITE REMOTE KILL 12".
	    if((substOffset = str.indexOf("%n")) > 0)
		command = new String(str.substring(0, substOffset) + remoteName + str.substring(substOffset + 2));
	    else
		command = new String(str + " " + remoteName);

	    // A null confstr, or a ticked checkbox, sends the command without a dialog. Otherwise it
	    // is sent only if the dialog returns APPROVE_OPTION; cancelled with the checkbox ticked,
	    // the loop ends and no remaining connection is sent.
	    if(confstr != null && applyall.isSelected() == false)
	    {
	        ml.setText(confstr + " \"" + remoteName + "\" ");

		input_dialog = new InputDialog(m_GlobalInfo.GetMainFrame(), m_GlobalInfo, "Confirm Action", jp);

		input_dialog.setLocation(m_MouseX, m_MouseY);
        	input_dialog.setVisible(true);

        	if(input_dialog.GetReturnCode() == InputDialog.APPROVE_OPTION)
            	    m_GlobalInfo.GetDftpdConnection().SendCommand(command, null, connectionMode, true);
		else if(applyall.isSelected())
		    break;
	    }
	    else
	        m_GlobalInfo.GetDftpdConnection().SendCommand(command, null, connectionMode, true);
	}
    }
}
