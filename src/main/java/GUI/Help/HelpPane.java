/*
 * Shows the server's SITE and SITE REMOTE command names as a clickable HTML table. GetHelpCommands
 * sends "SITE HELP" and "SITE REMOTE HELP" over the shared connection, with a ResponseCallback
 * collecting each reply into a buffer, and parses the command names from the reply lines into two
 * lists. LoadHelpInfo renders those lists as tables of links. Activating a link sends "SITE " plus
 * the link target. Right or middle clicks open a popup whose Refresh item reruns LoadHelpInfo, and
 * InitHelp loads once, retrying until a fetch succeeds.
 */
package GUI.Help;

import GUI.DftpdConnection;
import GUI.GlobalInfo;
import GUI.OutputPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.StringReader;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JEditorPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class HelpPane extends OutputPane
{
    private GlobalInfo m_GlobalInfo;

    public static String DISPLAY_NAME = "Help";

    private JEditorPane m_EditorPane;
    private JScrollPane m_EditorScroller;

    /**
     * Set only after a load whose fetch succeeded, so InitHelp keeps retrying while the server is
     * disconnected or replies with a non-2xx code.
     */
    private boolean m_InitFlag = false;

    /**
     * Both lists are cleared and refilled only when their own reply passes the check. A failed
     * fetch therefore leaves the previous names in place, and they are rendered again.
     */
    private Vector m_SiteCommands;
    private Vector m_SiteRemoteCommands;

    public HelpPane(GlobalInfo global_info)
    {
        super(global_info);

        m_GlobalInfo = global_info;

        InitPane();
    }

    private void InitPane()
    {
        setLayout(new BorderLayout());
        setBackground(Color.white);

        m_EditorPane = new JEditorPane("text/html", "");
        m_EditorPane.setEditable(false);
        m_EditorPane.addMouseListener(new DoMouseInput(this));
        m_EditorPane.addHyperlinkListener(new DoLinkInput());

        m_EditorScroller = new JScrollPane(m_EditorPane);

        m_SiteCommands = new Vector();
        m_SiteRemoteCommands = new Vector();
	
	// If the connection is not up yet, GetHelpCommands returns false and the page renders with
	// empty tables.
	LoadHelpInfo();

        add(m_EditorScroller, BorderLayout.CENTER);
    }

    /**
     * Gathers every chunk of reply text the connection delivers into the caller's buffer. It
     * returns the chunk's length, the number of characters it took.
     */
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

    private static class DoRefresh extends AbstractAction
    {
        private final HelpPane pane;

        public DoRefresh(HelpPane pane)
        {
            super("Refresh");
            
            this.pane = pane;
        }

        public void actionPerformed(ActionEvent e)
        {
            pane.LoadHelpInfo();
        }
    }

    private static class DoMouseInput extends MouseAdapter
    {
        private final HelpPane pane;

        private DoMouseInput(HelpPane pane)
        {
            this.pane = pane;
        }

        public void mouseClicked(MouseEvent event)
        {
            JPopupMenu pum;

            // Only the middle and right buttons open the popup, so left clicks still reach the
            // hyperlink listener.
            if(event.getButton() == MouseEvent.BUTTON2 || event.getButton() == MouseEvent.BUTTON3)
            {
                pum = new JPopupMenu();

                pum.add(new DoRefresh(pane));

                pum.show(pane.m_EditorPane, event.getX(), event.getY());

                return;
            }
        }
    }


    class DoLinkInput implements HyperlinkListener
    {
        public void hyperlinkUpdate(HyperlinkEvent e)
        {
            if(e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
            {
                // getDescription yields the raw href text. An href of "HELP WHO" is sent as "SITE
                // HELP WHO". No capture callback is installed here, so the reply goes to the
                // connection's normal output.
                m_GlobalInfo.GetDftpdConnection().SendCommand("SITE " + e.getDescription(), null, 1, true);

                return;
            }
        }
    }

    public void InitHelp()
    {
	if(m_InitFlag)
	   return;

	if(LoadHelpInfo())
	   m_InitFlag = true;
    }

    /**
     * The page is always rebuilt from the current lists, even when the fetch fails. The return
     * value only reports whether both replies were good.
     */
    public boolean LoadHelpInfo()
    {
        StringBuffer help = new StringBuffer();
	boolean retcode = true;

	retcode = GetHelpCommands();

	help.append("<HTML>");
	help.append("<BODY bgcolor=white>");
	help.append("<FONT size=6 color=navy>Site Help</FONT>");
	help.append("<BR>");
	help.append("<TABLE border=1 cellpadding=0 cellspacing=0>");
	help.append("<TR>");
	help.append("<TD bgcolor=#eeeeee>");
	help.append("<FONT size=5>&nbsp;SITE Commands&nbsp;</FONT>");
	help.append("</TD>");
	help.append("</TR>");
	help.append("<TR>");
	help.append("<TD>");
	help.append("<TABLE border=0 cellpadding=0 cellspacing=0>");
	help.append("<TR bgcolor=#dddddd>");

        // Five cells per row. At x = 5, 10, 15… the row is closed and a new one opened whose
        // colour follows x's parity (5 gives #eeeeee, 10 gives #dddddd), so row colours alternate.
        for(int x = 0; x < m_SiteCommands.size(); x++)
	{
	    if(x != 0 && (x % 5) == 0)
	    {
		help.append("</TR>");

                if((x % 2) == 0)
		    help.append("<TR bgcolor=#dddddd>");
		else
		    help.append("<TR bgcolor=#eeeeee>");
	    }

	    help.append("<TD width=105>");
	    // The link target is "HELP <name>", which DoLinkInput turns into "SITE HELP <name>".
	    help.append("&nbsp;<a href=\"HELP " + m_SiteCommands.get(x) + "\">" + m_SiteCommands.get(x) + "</a>&nbsp;");
	    help.append("</TD>");
	}

	help.append("</TR>");
	help.append("</TABLE>");
	help.append("</TD>");
	help.append("</TR>");
	help.append("</TABLE>");
	help.append("<BR>");
	help.append("<TABLE border=1 cellpadding=0 cellspacing=0>");
	help.append("<TR>");
	help.append("<TD bgcolor=#eeeeee>");
	help.append("<FONT size=5>&nbsp;SITE REMOTE Commands&nbsp;</FONT>");
	help.append("</TD>");
	help.append("</TR>");
	help.append("<TR>");
	help.append("<TD>");
	help.append("<TABLE border=0 cellpadding=0 cellspacing=0>");
	help.append("<TR bgcolor=#dddddd>");

	for(int x = 0; x < m_SiteRemoteCommands.size(); x++)
        {
	    // Three cells per row. At x = 3 the new row is #eeeeee, at x = 6 it is #dddddd, and so on.
	    if(x != 0 && (x % 3) == 0)
    	    {
    		help.append("</TR>");

    		if((x % 2) == 0)
	    	    help.append("<TR bgcolor=#dddddd>");
	    	else
		    help.append("<TR bgcolor=#eeeeee>");
	    }

	    help.append("<TD width=175>");
	    // The target "REMOTE HELP <name>" is sent as "SITE REMOTE HELP <name>".
	    help.append("&nbsp;<a href=\"REMOTE HELP " + m_SiteRemoteCommands.get(x) + "\">" + m_SiteRemoteCommands.get(x) + "</a>&nbsp;");
	    help.append("</TD>");
	}

	help.append("</TR>");
	help.append("</TABLE>");
	help.append("</TD>");
	help.append("</TR>");
	help.append("</TABLE>");
	help.append("<BR>");
	help.append("</BODY>");
	help.append("</HTML>");

        m_EditorPane.setText(help.toString());
	// Moving the caret to 0 scrolls the rebuilt page back to the top.
	m_EditorPane.setCaretPosition(0);

	return retcode;
    }

    private boolean GetHelpCommands()
    {
        StringBuffer resp_buf;
	String str;
	int i;
	int x;

	// When disconnected, it returns before touching either list.
	if(m_GlobalInfo.GetDftpdConnection().IsConnected() == false)
	   return false;

	// The capture callback must be installed before the send and removed right after, with the
	// response mode switched to 0 and back to 1 around it. This keeps other output out of
	// resp_buf.
	m_GlobalInfo.GetDftpdConnection().SetCallbackDisplayData(new ResponseCallback(resp_buf = new StringBuffer()), false);
        m_GlobalInfo.GetDftpdConnection().SetResponseMode(0);
	m_GlobalInfo.GetDftpdConnection().SendCommand("SITE HELP", null, 1, true);
	m_GlobalInfo.GetDftpdConnection().SetCallbackDisplayData(null, false);
        m_GlobalInfo.GetDftpdConnection().SetResponseMode(1);

        /* Check response */
	if(resp_buf.length() == 0 || resp_buf.charAt(0) != '2')
	   return false;

	m_SiteCommands.clear();

	try
	{
    	    BufferedReader br = new BufferedReader(new StringReader(resp_buf.toString()));

            // The name is the text between the first space and the next ':' after it, trimmed.
            // "214- WHO: list users" has its space at 4 and colon at 8, giving "WHO". Lines
            // lacking either are skipped, and so are "USAGE" entries in any case.
            while((str = br.readLine()) != null)
            {
		/* get command */
                if((i = str.indexOf(' ')) < 0)
        	   continue;

		if((x = str.indexOf(':', i)) < 0)
		   continue;

	        /* trim result */
                str = str.substring(i, x);
		str = str.trim();

		if(str.compareToIgnoreCase("USAGE") == 0)
		   continue;

		m_SiteCommands.add(str);
            }

	    br.close();
	}catch(Exception e){}

	// Repeats the same capture, check and parse for the remote command list.
	m_GlobalInfo.GetDftpdConnection().SetCallbackDisplayData(new ResponseCallback(resp_buf = new StringBuffer()), false);
        m_GlobalInfo.GetDftpdConnection().SetResponseMode(0);
	m_GlobalInfo.GetDftpdConnection().SendCommand("SITE REMOTE HELP", null, 1, true);
	m_GlobalInfo.GetDftpdConnection().SetCallbackDisplayData(null, false);
        m_GlobalInfo.GetDftpdConnection().SetResponseMode(1);

        /* Check response */
	if(resp_buf.length() == 0 || resp_buf.charAt(0) != '2')
	   return false;

	m_SiteRemoteCommands.clear();

	try
	{
    	    BufferedReader br = new BufferedReader(new StringReader(resp_buf.toString()));

            while((str = br.readLine()) != null)
            {
		/* get command */
                if((i = str.indexOf(' ')) < 0)
        	   continue;

		if((x = str.indexOf(':', i)) < 0)
		   continue;

	        /* trim result */
                str = str.substring(i, x);
		str = str.trim();

		if(str.compareToIgnoreCase("USAGE") == 0)
		   continue;

		m_SiteRemoteCommands.add(str);
            }

	    br.close();
	}catch(Exception e){}

	// Reached only when both replies started with '2'.
	return true;
    }
}
