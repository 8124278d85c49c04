/*
 * The Server page (modes, filesystem, keys, users, dupes, requests, logs, texts), the
 * Links and Stats panes against the stand-in, and the rules of the page's parsers and ParseLinks.
 */
package GUI;

import static GUI.StandInFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

import GUI.Server.ServerLinksPane;
import GUI.Server.ServerPane;
import GUI.Server.ServerStatsPane;
import standin.Users;

public class ServerPaneTest
{
   /**
    * A body that may throw checked exceptions, passed to Said.
    */
   interface Job
   {
      void Run() throws Exception;
   }

   /**
    * Reads a field declared on the object's own class, by reflection.
    */
   static Object Get(Object o, String field) throws Exception
   {
      Field f = o.getClass().getDeclaredField(field);
      f.setAccessible(true);
      return f.get(o);
   }

   // The text of a pane's HTML page as shown, a label and its value on one line ("Shutdown: 0 (open) ")
   static String Page(Object pane) throws Exception
   {
      JEditorPane p = (JEditorPane)Get(pane, "m_EditorPane");
      // Non-breaking spaces become plain spaces, and a label ending in ": " before a line break is
      // joined to the next line.
      return OnEdt(() -> p.getDocument().getText(0, p.getDocument().getLength())).replace('\u00a0', ' ').replace(": \n", ":");
   }

   // Run a pane's menu action (a private nested class) and approve its dialog with these field values
   static void Act(Object pane, String action, String title, String... values) throws Exception
   {
      // The action is looked up by name as the nested class Pane$Action and built with its first
      // declared constructor, with the pane passed as its only argument.
      Constructor<?> c = Class.forName(pane.getClass().getName() + "$" + action).getDeclaredConstructors()[0];
      c.setAccessible(true);
      AbstractAction a = (AbstractAction)c.newInstance(pane);
      Later(() -> a.actionPerformed(null));
      // A null title means the action opens no dialog; otherwise its fields are filled in order
      // and OK is pressed.
      if (title != null)
      {
         JDialog d = Dialog(title);
         List<JTextComponent> f = Fields(d);
         OnEdt(() -> {
            for (int i = 0; i < values.length; ++i)
               f.get(i).setText(values[i]);
            return null;
         });
         Click(d, "OK");
      }
      Settle();
      Settle();
   }

   // What the output pane got while a job ran
   static String Said(GlobalInfo info, Job job) throws Exception
   {
      // The text past the length read before the job is what the job added.
      int n = Output(info).length();
      job.Run();
      return Output(info).substring(n);
   }

   // A user of the stand-in (password = name), kept in its store
   static void User(String name, String group) throws Exception
   {
      // putIfAbsent leaves an existing user as it is. Save writes the store, so a later reload of
      // the store finds the user.
      Users.UserInfo u = new Users.UserInfo();
      u.m_Name = u.m_Password = name;
      u.m_Group = group;
      Server().m_Users.m_Users.putIfAbsent(name, u);
      s_Server.m_Users.Save();
   }

   // Another connection of the program, logged in as a user whose password is the name; null when refused
   static DftpdConnection Login(GlobalInfo info, String user, String ssl) throws Exception
   {
      // Login runs on the Swing thread. A connection that logs in is returned open, and the caller
      // must Quit it.
      DftpdiConfigFile.ServerInfo e = Entry(user, user, ssl, "0");
      e.m_User = user;
      DftpdConnection c = new DftpdConnection(info);
      return OnEdt(() -> c.Login(e)) ? c : null;
   }

   static boolean LoginWorks(GlobalInfo info, String user, String ssl) throws Exception
   {
      DftpdConnection c = Login(info, user, ssl);
      if (c != null)
         c.Quit();
      return c != null;
   }

   @Test
   public void ServerPageShowsModesThatRefuseLogins() throws Exception
   {
      // Checks the page values and that each shutdown and authentication mode refuses the logins
      // it should.
      GlobalInfo info = Connected("page");
      ServerPane pane = info.GetCommandPane().m_ServerPane;
      OnEdt(() -> { pane.InitServer(); return null; });
      String page = Page(pane);
      // Just after the start, the uptime reads some days and 0 hours.
      assertTrue(page.contains(s_Server.m_Started.toString()) && page.contains(" days, 0 hours, "), page);
      assertTrue(page.contains("0 (open)") && page.contains("0 (clear and SSL)"), page);
      for (String v : "DE Berlin Stand-in Testing localhost admin@localhost".split(" "))
         assertTrue(page.contains(": " + v + " \n"), v);

      User("pageuser", "");
      Act(pane, "DoSHUTDOWN", "Shutdown Mode", "1");
      assertTrue(Page(pane).contains("1 (siteops only)"));
      // In shutdown mode 1 a plain user is refused, while admin still gets in.
      assertFalse(LoginWorks(info, "pageuser", "0"));
      assertTrue(LoginWorks(info, "admin", "0"));
      Act(pane, "DoSHUTDOWN", "Shutdown Mode", "0");
      assertTrue(Page(pane).contains("0 (open)"));
      assertTrue(LoginWorks(info, "pageuser", "0"));

      Act(pane, "DoAUTHMODE", "Authentication Mode", "1");
      assertTrue(Page(pane).contains("1 (SSL only)"));
      // Authentication mode 1 refuses the clear login and accepts the SSL one.
      assertFalse(LoginWorks(info, "pageuser", "0"));
      assertTrue(LoginWorks(info, "pageuser", "1"));
      Act(pane, "DoAUTHMODE", "Authentication Mode", "0");
      assertTrue(Page(pane).contains("0 (clear and SSL)"));
      // The reply to the login refused during shutdown was written to the output.
      assertTrue(Output(info).contains("530 Server is shut down"));
   }

   @Test
   public void FilesystemKeysAndUsersReload() throws Exception
   {
      GlobalInfo info = Connected("fs");
      ServerPane pane = info.GetCommandPane().m_ServerPane;
      Path broken = new File(s_Server.m_Root, "fsck-broken").toPath();
      // A link to a missing file gives FSCK a broken link to report; the link is deleted once
      // reported.
      Files.createSymbolicLink(broken, new File(s_Server.m_Root, "gone").toPath());
      OnEdt(() -> pane.LoadServerInfo(true));
      String before = Page(pane);
      // Waits over a second so the sync and check times can differ from those on the first page.
      Thread.sleep(1100);
      String said = Said(info, () -> {
         Act(pane, "DoFSSYNC", null);
         Act(pane, "DoFSCK", null);
      });
      Files.delete(broken);
      assertTrue(said.contains("Synchronized ") && said.contains("Broken link: /fsck-broken"), said);
      Act(pane, "DoRefresh", null);
      String page = Page(pane);
      assertNotEquals(before, page);
      assertTrue(page.contains(s_Server.Setting("fssync")) && page.contains(s_Server.Setting("fsck")), page);

      Job cert = () -> info.GetDftpdConnection().SendCommand("SITE CERTINFO", null, 1, true);
      String old = Said(info, cert);
      Act(pane, "DoGENKEYS", "New Cert/Keys");
      String now = Said(info, cert);
      assertTrue(now.contains("Common Name: localhost"), now);
      // New keys give a certificate with a different serial, and SSL logins still work with it.
      assertNotEquals(Find("Serial: \\w+", old), Find("Serial: \\w+", now));
      assertTrue(LoginWorks(info, "admin", "1"));

      User("synced", "");
      // The user is saved to the store and then dropped from memory, so a reload from the store
      // must bring it back.
      s_Server.m_Users.m_Users.remove("synced");
      Act(pane, "DoUSERSYNC", null);
      assertNotNull(s_Server.m_Users.Get("synced"));
   }

   /**
    * Returns the first match, and fails the test with the text when there is none.
    */
   static String Find(String regex, String text)
   {
      Matcher m = Pattern.compile(regex).matcher(text);
      assertTrue(m.find(), text);
      return m.group();
   }

   @Test
   public void DupesRequestsLogsAndTexts() throws Exception
   {
      GlobalInfo info = Connected("dupes");
      ServerPane pane = info.GetCommandPane().m_ServerPane;
      File dir = Files.createTempDirectory("dupes").toFile();
      for (String name : new String[] {"s6dupe-a.nfo", "s6dupe-b.nfo"})
      {
         Files.write(new File(dir, name).toPath(), name.getBytes());
         // Each file is uploaded from the temp directory, so both names enter the dupe list.
         info.GetDftpdConnection().SendCommand("STOR " + name, dir.getPath(), 1, true);
      }
      // Dates are written as MMddyy, the form the dialog passes to -from and -to.
      String today = new SimpleDateFormat("MMddyy").format(new Date());
      String said = Said(info, () -> Act(pane, "DoDUPE", "Search Dupes", "1", today, today, "S6DUPE-*"));
      // The dialog fields are max, from, to and pattern. The upper-case pattern still finds the
      // lower-case names, and -max 1 leaves only s6dupe-b.
      assertTrue(said.contains("SITE DUPE -max 1 -from " + today + " -to " + today + " S6DUPE-*"), said);
      assertTrue(said.contains(today + " s6dupe-b.nfo (admin)") && said.contains("200 1 dupes found."), said);
      // An end date earlier than today's uploads finds nothing.
      said = Said(info, () -> Act(pane, "DoDUPE", "Search Dupes", "", "", "010100", "s6dupe-*"));
      assertTrue(said.contains("200 0 dupes found."), said);
      Act(pane, "DoUNDUPE", "Remove Dupes", "s6dupe-a*");
      said = Said(info, () -> Act(pane, "DoDUPE", "Search Dupes", "", "", "", "s6dupe*"));
      assertTrue(said.contains("s6dupe-b.nfo") && !said.contains("s6dupe-a.nfo"), said);

      Act(pane, "DoMakeRequest", "Make Request", "s6 request, two parts");
      said = Said(info, () -> Act(pane, "DoViewRequests", null));
      // The request number is the digits in front of ". s6 request, two parts (by admin".
      String number = Find("\\d+(?=\\. s6 request, two parts \\(by admin)", said);
      said = Said(info, () -> Act(pane, "DoFillRequest", "Fill Request", number));
      assertTrue(said.contains("Filled request " + number + ": s6 request"), said);
      assertFalse(Said(info, () -> Act(pane, "DoViewRequests", null)).contains("s6 request"));

      new File(s_Server.m_Root, "s6nuked").mkdir();
      info.GetDftpdConnection().SendCommand("SITE NUKE s6nuked 3 s6 bad release", null, 1, true);
      // Each log takes five entries: the action, the dialog title, the count, the search text and
      // a line the reply must hold.
      String logs[] = {"DoLOGINS", "Logins Log", "1", "login from", "LOGIN admin Login from 127.0.0.1",
         "DoNUKELOG", "Nukes Log", "", "s6 bad", "NUKE admin /s6nuked 3 admin s6 bad release",
         "DoREQLOG", "Request Log", "2", "s6 request", "REQUEST admin Filled: s6 request, two parts (requested by admin)",
         "DoSYSLOG", "System Log", "1", "started", "SYSLOG - Server started"};
      for (int i = 0; i < logs.length; i += 5)
      {
         String text[] = logs;
         // Copies for the lambda, since i changes.
         int at = i;
         said = Said(info, () -> Act(pane, text[at], text[at + 1], text[at + 2], text[at + 3]));
         assertTrue(said.contains(logs[i + 4]), said);
         // A count of 0 gives an empty list for all four logs.
         said = Said(info, () -> Act(pane, text[at], text[at + 1], "0", text[at + 3]));
         assertTrue(said.contains("200 0 log entries."), said);
      }
      // With no count, the test expects both request entries, from making and from filling the
      // request.
      assertTrue(Said(info, () -> Act(pane, "DoREQLOG", "Request Log", "", "s6 request")).contains("200 2 log entries."));
      assertTrue(Said(info, () -> Act(pane, "DoTIME", null)).contains("200 Server time is "));
      assertTrue(Said(info, () -> Act(pane, "DoRULES", null)).contains("200-Site rules of the stand-in server"));
      assertTrue(Said(info, () -> Act(pane, "DoWELCOME", null)).contains("200-Welcome to the stand-in server."));
   }

   /**
    * Each row as name=target, from its two JLabel cells.
    */
   static List<String> Rows(DftpdTable t) throws Exception
   {
      return OnEdt(() -> {
         List<String> rows = new ArrayList<String>();
         for (int i = 0; i < t.getRowCount(); ++i)
            rows.add(((JLabel)t.getValueAt(i, 0)).getText() + "=" + ((JLabel)t.getValueAt(i, 1)).getText());
         return rows;
      });
   }

   @Test
   public void LinksMadeListedAndRemoved() throws Exception
   {
      GlobalInfo info = Connected("links");
      ServerLinksPane pane = info.GetCommandPane().m_ServerLinksPane;
      DftpdTable table = (DftpdTable)Get(pane, "m_LinkTable");
      File pub = new File(s_Server.m_Root, "s6pub");
      pub.mkdirs();
      OnEdt(() -> { pane.InitLinks(); return null; });
      Act(pane, "DoLINK", "New Link", "s6 my link", "/s6pub");
      // "-A" before a real path makes the link by absolute path, yet the table shows its target as
      // the site path /s6pub.
      Act(pane, "DoLINK", "New Link", "s6abs", "-A" + pub.getPath());
      assertTrue(Files.isSymbolicLink(new File(s_Server.m_Root, "s6 my link").toPath()));
      assertTrue(Rows(table).containsAll(List.of("/s6 my link=/s6pub", "/s6abs=/s6pub")), "" + Rows(table));

      int row = Rows(table).indexOf("/s6 my link=/s6pub");
      OnEdt(() -> { table.setRowSelectionInterval(row, row); return null; });
      // With the row selected, Confirm Action is approved with OK. NOFOLLOW_LINKS checks that the
      // link itself is gone from disk, not its target.
      Act(pane, "DoRMLINK", "Confirm Action");
      assertFalse(Files.exists(new File(s_Server.m_Root, "s6 my link").toPath(), LinkOption.NOFOLLOW_LINKS));
      assertFalse(Rows(table).contains("/s6 my link=/s6pub"));

      Files.createSymbolicLink(new File(pub, "s6inner").toPath(), new File(s_Server.m_Root, "s6pub").toPath());
      Act(pane, "DoRefresh", null);
      // A link made on disk inside a linked directory appears after Refresh with its full site
      // path.
      assertTrue(Rows(table).contains("/s6pub/s6inner=/s6pub"), "" + Rows(table));
   }

   @Test
   public void StatsRankTheTransfersDone() throws Exception
   {
      GlobalInfo info = Connected("stats");
      User("s6up", "s6uploaders");
      User("s6dn", "s6downloaders");
      File dir = Files.createTempDirectory("stats").toFile(), got = Files.createTempDirectory("got").toFile();
      Files.write(new File(dir, "s6big").toPath(), new byte[3000]);
      Files.write(new File(dir, "s6small").toPath(), new byte[1000]);
      DftpdConnection up = Login(info, "s6up", "0"), dn = Login(info, "s6dn", "0");
      // s6up uploads 3000 bytes and downloads 1000, while s6dn uploads 1000 and downloads 3000. So
      // s6up must lead the upload rankings, s6dn the download ones, each with 3000 bytes at the
      // top. The traffic of each user is 4000.
      up.SendCommand("STOR s6big", dir.getPath(), 1, true);
      dn.SendCommand("STOR s6small", dir.getPath(), 2, true);
      dn.SendCommand("RETR s6big", got.getPath(), 1, true);
      up.SendCommand("RETR s6small", got.getPath(), 1, true);
      assertEquals(3000, new File(got, "s6big").length());

      ServerStatsPane pane = info.GetCommandPane().m_ServerStatsPane;
      JEditorPane p = (JEditorPane)Get(pane, "m_EditorPane");
      // Each href on the stats page names a ranking. Activating it through the pane's own
      // hyperlink listeners sends the command whose reply is then checked.
      Matcher links = Pattern.compile("href=\"?(\\w+)").matcher(OnEdt(() -> p.getText()));
      int count = 0;
      for (; links.find(); ++count)
      {
         String link = links.group(1);
         String said = Said(info, () -> OnEdt(() -> {
            for (HyperlinkListener l : p.getHyperlinkListeners())
               l.hyperlinkUpdate(new HyperlinkEvent(p, HyperlinkEvent.EventType.ACTIVATED, null, link));
            return null;
         }));
         // Links starting with GP rank groups rather than users. Links ending in UP, or matching
         // GPAL, GPMN or GPWK, must list the uploader first; all others must list the downloader
         // first.
         boolean group = link.startsWith("GP"), upload = link.matches(".*UP|GP(AL|MN|WK)");
         String first = group ? "s6uploaders" : "s6up ", second = group ? "s6downloaders" : "s6dn ";
         assertTrue(said.contains(" ranked.") && said.contains(first) && said.contains(second), link + said);
         // Under TRAFFIC both users have 4000 bytes, so their order is not checked.
         if (!link.equals("TRAFFIC"))
            assertEquals(upload, said.indexOf(first) < said.indexOf(second), link + said);
         assertTrue(said.contains(link.equals("TRAFFIC") ? " 4000 bytes" : " 3000 bytes"), said);
      }
      // The page must offer exactly 15 ranking links.
      assertEquals(15, count);
      up.Quit();
      dn.Quit();
   }

   @Test
   public void PageTakesLabelledValuesAndSetToWords() throws Exception
   {
      // No server is started here. A connection that claims to be connected answers each command
      // from the map through the display callback, so each reply's parsing is checked on its own.
      GlobalInfo info = StartProgram();
      Map<String, String> replies = Map.of(
         "SITE UPTIME", "500-Total Uptime: 5 days\n500 Failed.",
         "SITE SHUTDOWN", "200-Shutdown is set to 0\n200 Shutdown is set to 1 (siteops only)",
         "SITE AUTHMODE", "200 Authentication mode is set to 1",
         "SITE FSINFO", "200-Last Synch: synchA | Last Check: checkB\n200 Last Check: checkC",
         "SITE CERTINFO", "200-State Country: DE | xx\n200-Org Unit: Org: Testing\n200-Locality Berlin\n200 Done.");
      // A command missing from the map is answered with "null".
      info.SetDftpdConnection(new DftpdConnection(info) {
         CallbackDisplayData m_Callback;

         public boolean IsConnected()
         {
            return true;
         }

         public void SetCallbackDisplayData(CallbackDisplayData callback, boolean flag)
         {
            m_Callback = callback;
         }

         public void SendCommand(String line, String localdir, int connmode, boolean showerrors)
         {
            m_Callback.DisplayData(replies.get(line) + "\n");
         }
      });
      ServerPane pane = info.GetCommandPane().m_ServerPane;
      OnEdt(() -> pane.LoadServerInfo(true));
      String page = Page(pane);
      // A failed UPTIME gives ERROR for the start time, but the labelled uptime line is still
      // read.
      assertTrue(page.contains("Server Started: ERROR") && page.contains("Server Uptime: 5 days "), page);
      // The test expects Shutdown from the line with words after its number, and Authentication,
      // whose reply carries only a number, empty.
      assertTrue(page.contains("Shutdown: 1 (siteops only)") && page.contains("Authentication:  \n"), page);
      // Values end at " | ". With the same label on two lines, Last Check comes from the later
      // line.
      assertTrue(page.contains("Last FS Synch: synchA ") && page.contains("Last FS Check: checkC "), page);
      // "State Country: DE | xx" gives Country DE and leaves State empty. "Org Unit: Org: Testing"
      // keeps the inner colon, and "Locality Berlin", which has no colon, gives nothing.
      assertTrue(page.contains("Country: DE ") && page.contains("State:  \n") && page.contains("Org Unit: Org: Testing "), page);
      assertTrue(page.contains("Locality:  \n"), page);
   }

   @Test
   public void ParseLinksKeepsBarredRowsWithSlashNames() throws Exception
   {
      // A row is kept only when its slash name follows its bar and a space and the row has a
      // closing bar. The header, "|/x |" and the open row are dropped, and a 550 reply gives null.
      GlobalInfo info = StartProgram();
      ServerLinksPane pane = info.GetCommandPane().m_ServerLinksPane;
      Method parse = ServerLinksPane.class.getDeclaredMethod("ParseLinks", String.class);
      parse.setAccessible(true);
      Vector<?> rows = (Vector<?>)parse.invoke(pane,
         "200-| LinkName | DirectoryPath |\n200-| /a b | /pub |\n200-|/x | /y |\n200-| /z | no end\n200 3 links.");
      assertEquals(1, rows.size());
      Object row[] = (Object[])rows.get(0);
      assertEquals("/a b", ((JLabel)row[0]).getText());
      assertEquals("/pub", ((JLabel)row[1]).getText());
      assertNull(parse.invoke(pane, "550 No links."));
   }
}
