/*
 * The Users pane against the stand-in (list, filter, deleted view, add/delete/readd/
 * purge, the per-user commands, information, the 18 Change dialogs, a command on a vanished user)
 * and the user-list parser.
 */
package GUI;

import static GUI.StandInFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import GUI.Users.UsersPane;
import standin.Users;

public class UsersPaneTest
{
   static GlobalInfo s_Info;
   static UsersPane s_Pane;
   static DftpdTable s_Table;

   @BeforeAll
   public static void OpenUsers() throws Exception
   {
      s_Info = Connected("users");
      Site("SITE GRPADD staff");
      Site("SITE GRPADD crew");
      // The pane and its private table are read directly from their fields, so these names must
      // match the fields in UsersPane and CommandPane.
      s_Pane = s_Info.GetCommandPane().m_UsersPane;
      s_Table = (DftpdTable)Member(s_Pane, "m_UserTable");
      JTree tree = (JTree)Member(s_Info.GetCommandPane(), "m_ControlTree");
      // This selects the tree row whose node text is "Users", as a click would. If no row has that
      // text, nothing is selected and no error is raised.
      OnEdt(() -> {
         for (int row = 0; row < tree.getRowCount(); ++row)
            if (tree.getPathForRow(row).getLastPathComponent().toString().equals("Users"))
               tree.setSelectionRow(row);
         return null;
      });
   }

   static Object Member(Object o, String name) throws Exception
   {
      // getDeclaredField only looks at the object's own class, so a field inherited from a
      // superclass throws NoSuchFieldException.
      Field f = o.getClass().getDeclaredField(name);
      f.setAccessible(true);
      return f.get(o);
   }

   // The table's rows as "user|group|UL|DL|credit"
   static List<String> Rows() throws Exception
   {
      return OnEdt(() -> {
         List<String> rows = new ArrayList<String>();
         for (int r = 0; r < s_Table.getRowCount(); ++r)
         {
            String row = "";
            // The first five columns are read, and each cell is assumed to be a JLabel. A user
            // with no group shows as an empty middle part, as in "admin||0|0|0".
            for (int c = 0; c < 5; ++c)
               row += (c > 0 ? "|" : "") + ((JLabel)s_Table.getValueAt(r, c)).getText();
            rows.add(row);
         }
         return rows;
      });
   }

   static void Select(String... users) throws Exception
   {
      OnEdt(() -> {
         // Selection is rebuilt from scratch. A name that is not in the table is skipped without
         // error, so a stale table still lets a row be selected by its old name.
         s_Table.clearSelection();
         for (int r = 0; r < s_Table.getRowCount(); ++r)
            for (String u : users)
               if (((JLabel)s_Table.getValueAt(r, 0)).getText().equals(u))
                  s_Table.addRowSelectionInterval(r, r);
         return null;
      });
   }

   // Run a popup action of the pane (opening its dialog, if any, without waiting)
   static void Run(String action) throws Exception
   {
      // Each action is an inner class of UsersPane, so its constructor takes the pane as the outer
      // instance. It is run with Later because a modal dialog would otherwise block this thread.
      // Settle then waits for the queued events, which the dialog's own event loop keeps handling.
      Constructor<?> c = Class.forName("GUI.Users.UsersPane$" + action).getDeclaredConstructor(UsersPane.class);
      c.setAccessible(true);
      AbstractAction a = (AbstractAction)c.newInstance(s_Pane);
      Later(() -> a.actionPerformed(null));
      Settle();
   }

   // Fill the dialog's fields (null keeps a field), press a button and return what the fields held first
   static List<String> Fill(String title, String button, String... values) throws Exception
   {
      // Dialog polls for up to 200 × 50 ms (10 s). Fields come in layout order. Extra values are
      // ignored, and the returned list lets tests check what a dialog was prefilled with.
      JDialog d = Dialog(title);
      List<String> before = new ArrayList<String>();
      List<JTextComponent> fields = Fields(d);
      for (int i = 0; i < fields.size(); ++i)
      {
         before.add(fields.get(i).getText());
         if (i < values.length && values[i] != null)
            fields.get(i).setText(values[i]);
      }
      Click(d, button);
      Settle();
      return before;
   }

   static void Site(String command) throws Exception
   {
      OnEdt(() -> { s_Info.GetDftpdConnection().SendCommand(command, null, 1, true); return null; });
   }

   // Log in to the stand-in as a user through a connection of the program's own; null when refused
   static DftpdConnection Login(String user, String pass) throws Exception
   {
      // The entry uses the plain (non-SSL) port and swaps in the given user. The connection is
      // separate from the program's admin session, so that session stays logged in.
      DftpdiConfigFile.ServerInfo entry = Entry("login", pass, "0", "0");
      entry.m_User = user;
      DftpdConnection conn = new DftpdConnection(s_Info);
      return OnEdt(() -> conn.Login(entry)) ? conn : null;
   }

   static boolean CanLogin(String user, String pass) throws Exception
   {
      DftpdConnection conn = Login(user, pass);
      // A successful login is quit before returning, so the test leaves no open session.
      if (conn != null)
         OnEdt(() -> { conn.Quit(); return null; });
      return conn != null;
   }

   @Test
   public void ListFilterDeletedAndRefresh() throws Exception
   {
      Site("SITE ADDUSER lister pw");
      Site("SITE ADDUSER gone pw");
      Site("SITE DELUSER gone");
      Run("DoRefresh");
      // The deleted user "gone" must not appear in the normal list. The table now holds every
      // user, because the filter is "*".
      assertTrue(Rows().contains("admin||0|0|0"), Rows().toString());
      assertTrue(Rows().contains("lister||0|0|0"));
      assertFalse(Rows().toString().contains("gone"));
      JTextField filter = (JTextField)Member(s_Pane, "m_UsersArg");
      OnEdt(() -> { filter.setText("li*"); return null; });
      Click(s_Pane, "GO");
      // The filter "li*" matches only lister, whose row shows no group and zero stats.
      assertEquals(List.of("lister||0|0|0"), Rows());
      Run("DoShowDeleted");
      // DoShowDeleted writes "6" into the filter field and lists only deleted users. DoRefresh
      // below puts "*" back.
      assertEquals("6", filter.getText());
      assertEquals(List.of("gone||0|0|0"), Rows());
      Run("DoRefresh");
      assertEquals("*", filter.getText());
      assertTrue(Rows().contains("admin||0|0|0"));
   }

   @Test
   public void AddUserWithAndWithoutGroupLogsIn() throws Exception
   {
      Run("DoAddUser");
      // Values go to the fields in order: name, password, group and IP pattern. An empty group
      // leaves the user with no group.
      Fill("Add User", "OK", "carol", "pw1", "", "");
      Run("DoAddUser");
      Fill("Add User", "OK", "dave", "pw2", "staff", "127.0.0.*");
      Run("DoAddUser");
      Fill("Add User", "OK", "erin", "pw3", "nogroup", "");
      assertTrue(Rows().contains("carol||0|0|0"), Rows().toString());
      assertTrue(Rows().contains("dave|staff|0|0|0"));
      // A group that does not exist makes the server answer 550. It also creates no user at all,
      // as the null lookup shows.
      assertTrue(Output(s_Info).contains("550 Group nogroup does not exist."));
      assertNull(Server().m_Users.Get("erin"));
      assertTrue(CanLogin("carol", "pw1"));
      assertTrue(CanLogin("dave", "pw2"));
      assertFalse(CanLogin("carol", "pw2"));
   }

   @Test
   public void DeleteConfirmedReaddAndPurge() throws Exception
   {
      Site("SITE ADDUSER fred pw");
      Site("SITE ADDUSER gina pw");
      Run("DoRefresh");
      Select("fred", "gina");
      Run("DoDelUser");
      JDialog confirm = Dialog("Confirm Action");
      // "Apply to all selected users" is pressed before OK, so a single confirmation deletes both
      // fred and gina.
      Click(confirm, "Apply to all selected users");
      Click(confirm, "OK");
      Settle();
      assertFalse(Rows().toString().contains("fred"));
      assertFalse(CanLogin("fred", "pw"));
      Run("DoShowDeleted");
      assertTrue(Rows().containsAll(List.of("fred||0|0|0", "gina||0|0|0")), Rows().toString());
      Select("fred");
      // DoReAddUser opens no dialog. fred leaves the deleted list and, as checked at the end, can
      // log in again with his old password.
      Run("DoReAddUser");
      assertFalse(Rows().toString().contains("fred"));
      Select("gina");
      // Purging asks for confirmation. Pressing OK with no values removes gina from the server's
      // store entirely, which is not the same as a delete.
      Run("DoPurgeUser");
      Fill("Confirm Action", "OK");
      assertFalse(Rows().toString().contains("gina"));
      assertNull(Server().m_Users.Get("gina"));
      assertTrue(CanLogin("fred", "pw"));
   }

   @Test
   public void UserCommandsReplyAndReload() throws Exception
   {
      Site("SITE ADDUSER hank old");
      Run("DoRefresh");
      Select("hank");
      // Each step holds the action, the dialog title, the text for its first field and the reply
      // expected after "200 ". DelIP "0" removes 10.0.0.*, the first of the two IPs. The credits
      // go 0 + 100 = 100, then 100 − 30 = 70. The rename comes last so that every earlier step
      // still finds hank.
      String[][] steps = {{"DoAddIP", "Add IP", "10.0.0.* 127.0.0.1", "Added IP 10.0.0.* 127.0.0.1 to hank."},
         {"DoDelIP", "Del IP", "0", "Removed IP 10.0.0.* from hank."},
         {"DoMSG", "Send Message", "hello there", "Message left for hank."},
         {"DoCHGRP", "Change Group", "crew", "hank is now in group crew."},
         {"DoCHPASS", "Change Password", "new", "Password of hank changed."},
         {"DoGIVE", "Give Credits", "100", "hank now has 100 kB of credits."},
         {"DoTAKE", "Take Credits", "30", "hank now has 70 kB of credits."},
         {"DoRENUSER", "Rename User", "hank2", "User hank renamed to hank2."}};
      for (String[] step : steps)
      {
         Select("hank");
         Run(step[0]);
         Fill(step[1], "OK", step[2]);
         assertTrue(Output(s_Info).contains("200 " + step[3]), step[3]);
      }
      // The table shows the new name, group and credits, so the pane reloads its list after these
      // commands.
      assertTrue(Rows().contains("hank2|crew|0|0|70"), Rows().toString());
      Users.UserInfo u = Server().m_Users.Get("hank2");
      assertEquals(List.of("127.0.0.1"), u.m_IPs);
      assertTrue(u.m_Values.get("messages").endsWith("from admin: hello there"));
      assertTrue(CanLogin("hank2", "new"));
      assertFalse(CanLogin("hank2", "old"));
   }

   @Test
   public void InformationFromUserState() throws Exception
   {
      Site("SITE ADDUSER ivy pw");
      Site("SITE CHANGE ivy flags +3");
      File dir = Files.createTempDirectory("up").toFile();
      Files.writeString(new File(dir, "ivy.txt").toPath(), "12345");
      DftpdConnection conn = Login("ivy", "pw");
      // ivy uploads the 5-byte file through a connection of its own, which puts 1 file of 5 bytes
      // in her upload stats. The UL column then shows 5.
      OnEdt(() -> { conn.SendCommand("STOR ivy.txt", dir.getPath(), 1, true); conn.Quit(); return null; });
      Run("DoRefresh");
      assertTrue(Rows().contains("ivy||5|0|0"), Rows().toString());
      Select("ivy");
      for (String action : new String[] {"DoShowInfo", "DoShowUserFile", "DoFLAGS", "DoPERMISSIONS", "DoSTATS", "DoSEEN"})
         Run(action);
      String out = Output(s_Info);
      for (String line : new String[] {"200-User: ivy  Group: none  Flags: 3", "200- ALLUP 1 1 ", "200- FLAGS 3",
         "200-Flags of ivy: 3", "200 Permissions of ivy: none", "200- All time: up 1 files 5 bytes / down 0 files 0 bytes"})
         assertTrue(out.contains(line), line);
      // (?s) lets .* match across lines. The SEEN reply is accepted in either of its two forms.
      assertTrue(out.matches("(?s).*200 ivy (was last seen|is online now).*"), out);
   }

   @Test
   public void ChangeDialogsPrefillFromShow() throws Exception
   {
      Site("SITE ADDUSER jack pw");
      Run("DoRefresh");
      // action, title, prefill at first, new values, prefill after (flags and permissions take +/- changes)
      String[][] items = {{"DoChangeComment", "Change Comment", "", "a nice user"},
         {"DoChangeCredits", "Change Credits", "0", "500"}, {"DoChangeFlags", "Change Flags", "", "+3", ""},
         {"DoChangeGroupSlots", "Group Slots", "0 0", "2 1"}, {"DoChangeHomedir", "Change Home Directory", "/", "/home/jack"},
         {"DoChangeIdle", "Change Idle Timeout", "900", "120"}, {"DoChangePermissions", "Change Permissions", "", "+ab", ""},
         {"DoChangeRatio", "Change Ratio", "3", "5"}, {"DoChangeMaxDLSpeed", "Change Max DL Speed", "0", "50"},
         {"DoChangeMaxULSpeed", "Change Max UL Speed", "0", "20"}, {"DoChangeMaxSimDown", "Change Max Simultaneous DL", "-1", "2"},
         {"DoChangeMaxSimUp", "Change Max Simultaneous UL", "-1", "3"}, {"DoChangeNumLogins", "Number of Logins", "-1 -1", "4 2"},
         {"DoChangeStartupDir", "Change Startup Directory", "/", "/pub"}, {"DoChangeTagline", "Change Tagline", "", "hi there"},
         {"DoChangeTimeLimit", "Change Time Limit", "0", "60"}, {"DoChangeTimeFrame", "Time Frame", "0 0", "8 17"},
         {"DoChangeWklyAllotment", "Change Weekly Allotment", "0", "1000"}};
      // Each dialog is opened twice. The first time checks the default prefill and enters new
      // values with OK. The second checks, with Cancel, that the prefill now shows them; flags and
      // permissions reopen empty because they take +/- changes.
      for (String[] item : items)
      {
         Select("jack");
         Run(item[0]);
         // Comment and tagline go whole into one field. Other values are split one per field, so
         // "8 17" fills the two fields of Time Frame.
         String[] values = item[1].equals("Change Comment") || item[1].equals("Change Tagline") ? new String[] {item[3]} : item[3].split(" ");
         assertEquals(item[2], String.join(" ", Fill(item[1], "OK", values)), item[1]);
         Select("jack");
         Run(item[0]);
         assertEquals(item.length > 4 ? item[4] : item[3], String.join(" ", Fill(item[1], "Cancel")), item[1]);
      }
      Run("DoShowUserFile");
      String out = Output(s_Info);
      // The speeds entered as 50 and 20 show as 51200 and 20480, which is 50 × 1024 and 20 × 1024.
      // LOGINS joins the number-of-logins pair 4 2 with max simultaneous DL 2 and UL 3.
      for (String line : new String[] {"USER a nice user", "GENERAL 1000 4 51200 20480", "LOGINS 4 2 2 3", "TIMEFRAME 8 17",
         "RATIO 5", "CREDITS 500", "TAGLINE hi there", "DIR /pub", "TIME 0 0 60 0", "SLOTS 2 1", "USET 120", "FLAGS 3", "PERMISSIONS ab"})
         assertTrue(out.contains("200- " + line), line);
   }

   @Test
   public void CommandOnVanishedUserChangesNothing() throws Exception
   {
      Site("SITE ADDUSER kim pw");
      Run("DoRefresh");
      // The rename happens on the server only. The table still lists kim, so Select finds that row
      // and GIVE is sent for a name the server no longer has.
      Site("SITE RENUSER kim kim2");
      Select("kim");
      Run("DoGIVE");
      Fill("Give Credits", "OK", "100");
      assertTrue(Output(s_Info).contains("550 User kim does not exist."));
      assertNull(Server().m_Users.Get("kim"));
      // The failed GIVE leaves kim2 at 0 credits, and the reloaded table shows kim2.
      assertEquals(0, Server().m_Users.Get("kim2").m_Credits);
      assertTrue(Rows().contains("kim2||0|0|0"));
   }

   @Test
   public void ParseUsersReadsGroupsAndDollarNames() throws Exception
   {
      Method parse = UsersPane.class.getDeclaredMethod("ParseUsers", String.class);
      parse.setAccessible(true);
      // Expected results, line by line: alice's double space still yields group staff, and bob has
      // no group. The blank line and carol, who has no stats, give no row. x$y gets the group " -
      // ". The closing "200 3 users listed." line is not a row.
      Vector<?> rows = (Vector<?>)parse.invoke(s_Pane, "200- alice  staff UL: 10 DL: 20 Credit: 30\n"
         + "200- bob UL: 1 DL: 2 Credit: 3\n200- \n200- carol  \n200- x$y UL: 4 DL: 5 Credit: 6\n200 3 users listed.");
      List<String> got = new ArrayList<String>();
      for (Object row : rows)
      {
         String text = "";
         for (Object cell : (Object[])row)
            text += ((JLabel)cell).getText() + "|";
         got.add(text);
      }
      assertEquals(List.of("alice|staff|10|20|30|", "bob||1|2|3|", "x$y| - |4|5|6|"), got);
      // A reply that is not a 200 list gives null instead of an empty vector.
      assertNull(parse.invoke(s_Pane, "550 User does not exist."));
   }
}
