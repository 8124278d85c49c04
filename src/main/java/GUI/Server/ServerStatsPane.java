/*
 * Shows a fixed HTML page of statistics links and turns each clicked link into a SITE command on
 * the shared connection. InitPane builds a read-only JEditorPane, fills it through LoadStatsInfo
 * and wraps it in a scroller. DoLinkInput then takes the href of an activated link and sends it
 * after "SITE ". The page is the same on every load, and nothing here reads the replies to those
 * commands.
 */
package GUI.Server;

import GUI.GlobalInfo;
import GUI.OutputPane;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

//**********************************************************************
// Server Stats Panel
//**********************************************************************
public class ServerStatsPane extends OutputPane
{
	private GlobalInfo			m_GlobalInfo;
	public  static String		DISPLAY_NAME = "Stats";
	private JEditorPane			m_EditorPane;
	private JScrollPane			m_EditorScroller;

//**********************************************************************
// Constructor
//**********************************************************************
	public ServerStatsPane(GlobalInfo GB)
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
		setLayout(new BorderLayout());
		setBackground(Color.white);

		m_EditorPane = new JEditorPane("text/html","");
		// JEditorPane fires hyperlink events only when it is not editable, so this call is what
		// lets DoLinkInput receive clicks.
		m_EditorPane.setEditable(false);
		m_EditorPane.addHyperlinkListener(new DoLinkInput());
		m_EditorScroller = new JScrollPane(m_EditorPane);

		LoadStatsInfo();

		add(m_EditorScroller,"Center");
	}

//**********************************************************************
// Load HTML
//**********************************************************************
	public void LoadStatsInfo()
	{
	// build the stats page; each link is a SITE command
	StringBuffer SB = new StringBuffer();
	// Each href is the argument sent after SITE when its link is clicked, so the visible label and
	// the command differ, as in Week Up sending SITE WKUP.
	SB.append("<HTML>");
	SB.append("<BODY bgcolor=white>");

 						  SB.append("<FONT size=6 color=navy>Server Statistics</FONT>");
	SB.append("<BR>");
	SB.append("<TABLE border=1 cellpadding=0 cellspacing=0>");

	// overall stats
	SB.append("<TR>");  SB.append("<TD bgcolor=#eeeeee>");
		SB.append("<FONT size=5>&nbsp;Overall Statistics&nbsp;</FONT>");
		SB.append("</TD>");
		SB.append("</TR>");
	SB.append("<TR>");
		 SB.append("<TD>");
	// The nested borderless table lays the overall links out five to a row, with alternating cell
	// shades.
	SB.append("<TABLE border=0 cellpadding=0 cellspacing=0>");

	SB.append("<TR>");
		SB.append("<TD width=105 bgcolor=#eeeeee>");
		SB.append("&nbsp;<a href=ALUP>Alltime Up</a>&nbsp;");
		SB.append("</TD>");
		SB.append("<TD width=105 bgcolor=#ffffff>");
		SB.append("&nbsp;<a href=MONTHUP>Month Up</a>&nbsp;");
		SB.append("</TD>");
		SB.append("<TD width=105 bgcolor=#eeeeee>");
		SB.append("&nbsp;<a href=WKUP>Week Up</a>&nbsp;");
		SB.append("</TD>");
		SB.append("<TD width=105 bgcolor=#ffffff>");
		SB.append("&nbsp;<a href=DAYUP>Day Up</a>&nbsp;");
		SB.append("</TD>");
		SB.append("<TD width=105 bgcolor=#eeeeee>");
		SB.append("&nbsp;<a href=TRAFFIC>Traffic</a>&nbsp;");
		SB.append("</TD>");
		SB.append("</TR>");

	SB.append("<TR>");
		SB.append("<TD width=105 bgcolor=#eeeeee>");
		SB.append("&nbsp;<a href=ALDN>Alltime Down</a>&nbsp;");
		SB.append("</TD>");
		SB.append("<TD width=105 bgcolor=#ffffff>");
		SB.append("&nbsp;<a href=MONTHDN>Month Down</a>&nbsp;");
		SB.append("</TD>");
		SB.append("<TD width=105 bgcolor=#eeeeee>");
		SB.append("&nbsp;<a href=WKDN>Week Down</a>&nbsp;");
		SB.append("</TD>");
		SB.append("<TD width=105 bgcolor=#ffffff>");
		SB.append("&nbsp;<a href=DAYDN>Day Down</a>&nbsp;");
		SB.append("</TD>");
		SB.append("<TD width=105 bgcolor=#eeeeee>");
		// An empty fifth cell keeps the Down row at five columns, matching the Up row above it.
		SB.append("&nbsp;&nbsp;");
		SB.append("</TD>");
		 SB.append("</TR>");

	SB.append("</TABLE>");
		 SB.append("</TD>");
		SB.append("</TR>");
	SB.append("</TABLE>");
	SB.append("<BR>");

	// group stats
	SB.append("<TABLE border=1 cellpadding=0 cellspacing=0>");

	SB.append("<TR>");   SB.append("<TD bgcolor=#eeeeee>");
		SB.append("<FONT size=5>&nbsp;Group Statistics&nbsp;</FONT>");
		SB.append("</TD>");
		SB.append("</TR>");
	SB.append("<TR>");
		 SB.append("<TD>");
	// The group grid has three columns, one per period, with the Up links on the first row and the
	// Down links on the second.
	SB.append("<TABLE border=0 cellpadding=0 cellspacing=0>");
	SB.append("<TR>");
		SB.append("<TD width=105 bgcolor=#eeeeee>");
		SB.append("&nbsp;<a href=GPAL>Alltime Up</a>&nbsp;");
		SB.append("</TD>");
		SB.append("<TD width=105 bgcolor=#ffffff>");
		SB.append("&nbsp;<a href=GPMN>Month Up</a>&nbsp;");
		SB.append("</TD>");
		SB.append("<TD width=105 bgcolor=#eeeeee>");
		SB.append("&nbsp;<a href=GPWK>Week Up</a>&nbsp;");
		SB.append("</TD>");
		 SB.append("</TR>");
	SB.append("<TR>");
		SB.append("<TD width=105 bgcolor=#eeeeee>");
		SB.append("&nbsp;<a href=GPAD>Alltime Down</a>&nbsp;");
		SB.append("</TD>");
		SB.append("<TD width=105 bgcolor=#ffffff>");
		SB.append("&nbsp;<a href=GPMD>Month Down</a>&nbsp;");
		SB.append("</TD>");
		SB.append("<TD width=105 bgcolor=#eeeeee>");
		SB.append("&nbsp;<a href=GPWD>Week Down</a>&nbsp;");
		SB.append("</TD>");
		 SB.append("</TR>");

	SB.append("</TABLE>");
		 SB.append("</TD>");
		SB.append("</TR>");
	SB.append("</TABLE>");
	SB.append("<BR>");
	SB.append("</BODY>");
	SB.append("</HTML>");
	// setText replaces the whole document, so repeated calls do not stack pages; setting the caret
	// to 0 keeps the view at the top.
	m_EditorPane.setText(SB.toString());
	m_EditorPane.setCaretPosition(0);
	}

//**********************************************************************
// Process hyperlink clicks
//**********************************************************************
	class DoLinkInput implements HyperlinkListener
	{
    public void hyperlinkUpdate(HyperlinkEvent e)
    {
    // Only ACTIVATED events send a command; ENTERED and EXITED, raised as the pointer moves over a
    // link, are ignored. For the Alltime Down link the description is ALDN, so "SITE ALDN" is sent
    // with log mode 1.
    if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
        {
		m_GlobalInfo.GetDftpdConnection().SendCommand("SITE " + e.getDescription(),
											null,1,true);
        }
    }
	}
}
//**********************************************************************
//**********************************************************************
//**********************************************************************
