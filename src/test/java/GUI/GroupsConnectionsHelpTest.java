/*
 * The Groups, Connections and Help panes against the stand-in, then the parser rules
 * they rest on (ParseGroups, ParseConnections, the help name scan).
 */
package GUI;

import static GUI.StandInFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.MenuSelectionManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.apache.commons.net.ftp.FTPClient;
import org.junit.jupiter.api.Test;

import standin.Sessions;
import standin.Users;

public class GroupsConnectionsHelpTest
{
   @Test
   public void GroupsPaneMaintainsGroups() throws Exception
   {
      GlobalInfo info = Connected("groups");
      Users users = Server().m_Users;
      // The member is created before its group exists, so adding g4staff shows a member count of 1
      // straight away.
      User("g4member", "g4staff");
      JTable table = Show(info, "Groups", "m_GroupsPane", "m_GroupTable");

      // Row -1 clears the selection, as when clicking empty space in the table.
      Popup(table, -1, "Add Group", true);
      Fill(Dialog("Add Group"), "g4staff", "Staff of four");
      Popup(table, -1, "Add Group", true);
      Fill(Dialog("Add Group"), "g4bare", "");
      // Column 1 holds the group name used to find rows, column 0 the member count and column 2
      // the description; g4bare has no members and an empty description, giving "0 ".
      assertEquals("1 Staff of four", Cell(table, "g4staff", 1, 0) + " " + Cell(table, "g4staff", 1, 2));
      assertEquals("0 ", Cell(table, "g4bare", 1, 0) + " " + Cell(table, "g4bare", 1, 2));

      Popup(table, Row(table, 1, "g4staff"), "Rename Group", true);
      Fill(Dialog("Rename Group"), "g4crew");
      assertEquals(-1, Row(table, 1, "g4staff"));
      assertEquals("1", Cell(table, "g4crew", 1, 0));
      // Renaming carries over to the server's stored user, not just to the table row.
      assertEquals("g4crew", users.Get("g4member").m_Group);

      Popup(table, Row(table, 1, "g4crew"), "Change Logins", true);
      Fill(Dialog("Change Logins"), "3");
      Popup(table, Row(table, 1, "g4crew"), "Change Logins", true);
      // Reopening the dialog shows the stored value 3 already filled in; it is cancelled so
      // nothing changes, and the server's group keeps 3.
      assertEquals("3", Fields(Dialog("Change Logins")).get(0).getText());
      Click(Dialog("Change Logins"), "Cancel");
      assertEquals(3, users.m_Groups.get("g4crew").m_MaxLogins);

      Popup(table, Row(table, 1, "g4crew"), "Change Description", true);
      assertEquals("Staff of four", Fields(Dialog("Change Description")).get(0).getText());
      Fill(Dialog("Change Description"), "The crew");
      assertEquals("The crew", Cell(table, "g4crew", 1, 2));

      // Group Information opens no dialog, so it is clicked on the Swing thread and its member
      // list is already in the output pane.
      Popup(table, Row(table, 1, "g4crew"), "Group Information", false);
      assertTrue(Output(info).contains("Members (1): g4member"), Output(info));

      Popup(table, Row(table, 1, "g4bare"), "Delete Group", true);
      Click(Dialog("Confirm Action"), "OK");
      Settle();
      assertEquals(-1, Row(table, 1, "g4bare"));
      assertFalse(users.m_Groups.containsKey("g4bare"));

      // Deleted behind the pane's back: the stale row's delete answers an error, Refresh drops it
      synchronized (users)
      {
         users.m_Groups.remove("g4crew");
      }
      Popup(table, Row(table, 1, "g4crew"), "Delete Group", true);
      Click(Dialog("Confirm Action"), "OK");
      Settle();
      assertTrue(Output(info).contains("550 Group g4crew does not exist."), Output(info));
      synchronized (users)
      {
         // A group created only on the server has no members, so after Refresh its row shows 0.
         users.m_Groups.put("g4new", new Users.GroupInfo());
         users.m_Groups.get("g4new").m_Name = "g4new";
      }
      Popup(table, -1, "Refresh", false);
      assertEquals(-1, Row(table, 1, "g4crew"));
      assertEquals("0", Cell(table, "g4new", 1, 0));
   }

   @Test
   public void ConnectionsPaneShowsKicksAndKills() throws Exception
   {
      GlobalInfo info = Connected("sessions");
      User("c4user", "");
      FTPClient first = Login(), second = Login();
      // An auto refresh every 2 seconds lets a login made after the pane opens show up without a
      // manual refresh.
      info.GetConfigFile().SetValueInt("AUTO_REFRESH_TIME", 2);
      JTable table = Show(info, "Connections", "m_ConnectionsPane", "m_ConnectionTable");
      List<Boolean> onEdt = new CopyOnWriteArrayList<Boolean>();
      // Each model event records whether it arrived on the Swing event thread; a single false
      // would fail the check after the wait.
      table.getModel().addTableModelListener(e -> onEdt.add(EventQueue.isDispatchThread()));
      // The auto refresh, every AUTO_REFRESH_TIME seconds while the pane is shown, brings a new login,
      // and it changes the table on the Swing thread only
      FTPClient third = Login();
      Until(() -> Rows(table, 1, "c4user").size() == 3);
      assertFalse(onEdt.contains(false));
      // Setting 0 turns the auto refresh off; the pause lets any refresh already running finish,
      // so the row numbers read next stay valid.
      info.GetConfigFile().SetValueInt("AUTO_REFRESH_TIME", 0);
      Thread.sleep(1500);

      List<Integer> rows = Rows(table, 1, "c4user");
      Popup(table, rows.get(0), "Information", false);
      // Column 0 holds the PiD, which is then used to find that same row again after the kill.
      String pid = Cell(table, "c4user", 1, 0);
      assertTrue(Output(info).contains("PiD " + pid + " c4user from 127.0.0.1"), Output(info));

      Popup(table, rows.get(0), "Kill", true);
      Click(Dialog("Confirm Action"), "OK");
      Settle();
      // Killing drops only the chosen session: its PiD row is gone and the other two c4user rows
      // remain.
      assertEquals(-1, Row(table, 0, pid));
      assertEquals(2, Rows(table, 1, "c4user").size());

      // Apply to all ticked and cancelled in the first dialog: no row is kicked and no dialog follows
      Popup(table, Rows(table, 1, "c4user").get(0), Rows(table, 1, "c4user").get(1), "Kick", true);
      Click(Dialog("Confirm Action"), "Apply to all selected connections");
      Click(Dialog("Confirm Action"), "Cancel");
      Settle();
      for (Window w : Window.getWindows())
         assertFalse(w instanceof JDialog && w.isShowing() && "Confirm Action".equals(((JDialog)w).getTitle()));
      assertEquals(2, Rows(table, 1, "c4user").size());

      // Kicking one c4user row removes all three of its sessions, while the program's own admin
      // session stays listed.
      Popup(table, Rows(table, 1, "c4user").get(0), "Kick", true);
      Click(Dialog("Confirm Action"), "OK");
      Settle();
      assertEquals(0, Rows(table, 1, "c4user").size());
      assertTrue(Row(table, 1, Server().Setting("admin_user")) >= 0);
      for (Sessions.Session s : Server().m_Sessions.All())
         assertNotEquals("c4user", s.User());
      // Each of the three test clients has lost its connection, so a NOOP on any of them throws.
      for (FTPClient c : new FTPClient[] {first, second, third})
         assertThrows(Exception.class, () -> c.noop());

      // Kicking the program's own user closes its connection, and the output pane says so
      Popup(table, Row(table, 1, Server().Setting("admin_user")), "Kick", true);
      Click(Dialog("Confirm Action"), "OK");
      Settle();
      assertTrue(Output(info).endsWith("Error: The server closed the connection\n"), Output(info));
      assertFalse(info.GetDftpdConnection().IsConnected());
   }

   @Test
   public void HelpPaneLinksEveryCommand() throws Exception
   {
      GlobalInfo info = Connected("help");
      Show(info, "Help", null, null);
      JEditorPane page = Get(info.GetCommandPane().m_HelpPane, "m_EditorPane");
      // The help name scan takes exactly the stand-in's command names
      assertEquals(new ArrayList<String>(Server().m_Ftplet.m_Commands.keySet()), Get(info.GetCommandPane().m_HelpPane, "m_SiteCommands"));
      String html = OnEdt(() -> page.getText());
      for (String name : Server().m_Ftplet.m_Commands.keySet())
         assertTrue(html.contains("href=\"HELP " + name + "\""), name);
      // The REMOTE commands, when the stand-in has them, from SITE REMOTE HELP
      Vector<String> remote = Get(info.GetCommandPane().m_HelpPane, "m_SiteRemoteCommands");
      assertEquals(Server().m_Ftplet.m_Commands.containsKey("REMOTE"), remote.contains("HELP"));
      for (String name : remote)
         assertTrue(html.contains("href=\"REMOTE HELP " + name + "\""), name);

      String text = OnEdt(() -> page.getDocument().getText(0, page.getDocument().getLength()));
      // Two characters into "GRPREN" puts the point inside the link text; the click lands at the
      // vertical middle of that character box.
      Rectangle r = OnEdt(() -> page.modelToView2D(text.indexOf("GRPREN") + 2).getBounds());
      // The click is queued with Later rather than waited for, and the test then polls until the
      // command's usage line appears in the output pane.
      Later(() -> page.dispatchEvent(new MouseEvent(page, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
         InputEvent.BUTTON1_DOWN_MASK, r.x, r.y + r.height / 2, 1, false, MouseEvent.BUTTON1)));
      Until(() -> Output(info).contains("Usage: GRPREN group newname"));

      // Emptying the page first shows that Refresh rebuilds the whole page from the server.
      OnEdt(() -> { page.setText(""); return null; });
      Popup(page, -1, "Refresh", false);
      assertTrue(OnEdt(() -> page.getText()).contains("href=\"HELP SWHO\""));
   }

   @Test
   public void ParsersTakeTheStandInLayouts() throws Exception
   {
      GlobalInfo info = StartProgram();
      // The header and closing lines are skipped. "bare " ends in a space and gets an empty
      // description, while "nospace" has no space after its name and is dropped, leaving two rows.
      Vector<Object[]> groups = Parse(info.GetCommandPane().m_GroupsPane, "ParseGroups",
         "200-Groups of the server\n200- (  2) staff Staff members\n200- (  0) bare \n200- (  1) nospace\n200 2 groups listed.");
      assertEquals("2|staff|Staff members 0|bare|", Texts(groups));
      // A line that ends right after ")" is skipped; the chunk's group rows still reach the table
      OnEdt(() -> info.GetCommandPane().m_GroupsPane.new GroupsCallback().DisplayData(
         "200- (  2) staff Staff members\n200- (  0) bare \n200 Total: 2 groups (2 users)\n"));
      JTable table = Get(info.GetCommandPane().m_GroupsPane, "m_GroupTable");
      assertEquals("2 0", Cell(table, "staff", 1, 0) + " " + Cell(table, "bare", 1, 0));
      Vector<Object[]> sessions = Parse(info.GetCommandPane().m_ConnectionsPane, "ParseConnections",
         "200-| PiD  | User        | IP              | Online   | Idle     |\n"
         + "200-| 1234 | alice       | 127.0.0.1       | 00:12:01 | 00:00:10 |\n200-| 12 | + |bob |00:01:00|00:00:05|\n200 End of list.");
      assertEquals("1234|alice|127.0.0.1|00:12:01|00:00:10 12|+ bob| - |00:01:00|00:00:05", Texts(sessions));
   }

   //{{{ Helpers
   private static void User(String name, String group) throws Exception
   {
      // Users go straight into the server's map under its lock, with no FTP commands; an empty
      // group string means the user belongs to no group.
      Users.UserInfo u = new Users.UserInfo();
      u.m_Name = name;
      u.m_Password = "pw";
      u.m_Group = group;
      synchronized (Server().m_Users)
      {
         Server().m_Users.m_Users.put(name, u);
      }
   }

   private static FTPClient Login() throws Exception
   {
      FTPClient c = new FTPClient();
      // Every test client logs in as c4user, the user added by the sessions test.
      c.connect("127.0.0.1", s_Port);
      assertTrue(c.login("c4user", "pw"));
      return c;
   }

   // Select the pane's node in the program's tree; returns the pane's table field when named
   private static JTable Show(GlobalInfo info, String node, String pane, String table) throws Exception
   {
      // The program's tree is taken as the first JTree in the command pane. Nodes are matched by
      // label among the root's direct children only.
      JTree tree = (JTree)All(info.GetCommandPane(), JTree.class).get(0);
      OnEdt(() -> {
         DefaultMutableTreeNode root = (DefaultMutableTreeNode)tree.getModel().getRoot();
         for (int i = 0; i < root.getChildCount(); ++i)
            if (root.getChildAt(i).toString().equals(node))
               tree.setSelectionPath(new TreePath(((DefaultMutableTreeNode)root.getChildAt(i)).getPath()));
         return null;
      });
      // The pane is looked up by a public CommandPane field name, and its table through the
      // private-field reader Get.
      return pane == null ? null : Get(CommandPane.class.getField(pane).get(info.GetCommandPane()), table);
   }

   // Right-click the component (with table row selected first, -1 none) and choose a popup item
   private static void Popup(Component c, int row, String item, boolean opensDialog) throws Exception
   {
      Popup(c, row, row, item, opensDialog);
   }

   // The same with the table rows row to last selected
   private static void Popup(Component c, int row, int last, String item, boolean opensDialog) throws Exception
   {
      JMenuItem found = OnEdt(() -> {
         if (c instanceof JTable)
            if (row < 0)
               ((JTable)c).clearSelection();
            else
               ((JTable)c).setRowSelectionInterval(row, last);
         // A right click is sent with the popup flag set at (5, 5). The menu that opens is taken
         // as the first entry of the selected menu path and hidden before its items are searched.
         c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK,
            5, 5, 1, true, MouseEvent.BUTTON3));
         JPopupMenu menu = (JPopupMenu)MenuSelectionManager.defaultManager().getSelectedPath()[0];
         menu.setVisible(false);
         for (Component m : menu.getComponents())
            if (m instanceof JMenuItem && ((JMenuItem)m).getText().equals(item))
               return (JMenuItem)m;
         throw new AssertionError("no item " + item);
      });
      // An item that opens a dialog is clicked later, so this thread can go on to find the dialog.
      // Any other item is clicked on the Swing thread and waited for.
      if (opensDialog)
         Later(() -> found.doClick());
      else
         OnEdt(() -> { found.doClick(); return null; });
   }

   // Fill a dialog's fields in order and press OK
   private static void Fill(javax.swing.JDialog dialog, String... values) throws Exception
   {
      // Values go into the dialog's text fields in order; fields past the last value keep their
      // text.
      for (int i = 0; i < values.length; ++i)
         Fields(dialog).get(i).setText(values[i]);
      Click(dialog, "OK");
      Settle();
   }

   private static List<Integer> Rows(JTable table, int col, String text) throws Exception
   {
      return OnEdt(() -> {
         List<Integer> rows = new ArrayList<Integer>();
         for (int i = 0; i < table.getRowCount(); ++i)
            if (((JLabel)table.getValueAt(i, col)).getText().equals(text))
               rows.add(i);
         return rows;
      });
   }

   private static int Row(JTable table, int col, String text) throws Exception
   {
      List<Integer> rows = Rows(table, col, text);
      // -1 means no row matches, the same value Popup treats as no selection.
      return rows.isEmpty() ? -1 : rows.get(0);
   }

   // The text of column col in the first row whose column key holds text
   private static String Cell(JTable table, String text, int key, int col) throws Exception
   {
      int row = Row(table, key, text);
      assertTrue(row >= 0, text);
      return OnEdt(() -> ((JLabel)table.getValueAt(row, col)).getText());
   }

   private static void Until(Callable<Boolean> condition) throws Exception
   {
      // Polls up to 300 times, 50 ms apart, for about 15 seconds, then checks the condition once
      // more so a timeout fails with an assertion.
      for (int i = 0; i < 300 && !condition.call(); ++i)
         Thread.sleep(50);
      assertTrue(condition.call());
   }

   @SuppressWarnings("unchecked")
   private static <T> T Get(Object owner, String name) throws Exception
   {
      // getDeclaredField sees only fields declared by the object's own class, not inherited ones.
      Field f = owner.getClass().getDeclaredField(name);
      f.setAccessible(true);
      return (T)f.get(owner);
   }

   @SuppressWarnings("unchecked")
   private static Vector<Object[]> Parse(Object pane, String parser, String reply) throws Exception
   {
      Method m = pane.getClass().getDeclaredMethod(parser, String.class);
      m.setAccessible(true);
      return (Vector<Object[]>)m.invoke(pane, reply);
   }

   private static String Texts(Vector<Object[]> rows)
   {
      List<String> texts = new ArrayList<String>();
      for (Object[] row : rows)
      {
         List<String> cells = new ArrayList<String>();
         for (Object cell : row)
            cells.add(((JLabel)cell).getText());
         // Cells are joined with "|" and rows with a single space, the format the parser
         // assertions are written in.
         texts.add(String.join("|", cells));
      }
      return String.join(" ", texts);
   }
   //}}}
}
