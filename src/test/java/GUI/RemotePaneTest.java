/*
 * The Remote pane (aliases, Add/Delete Alias, the 11 Change items, Alias Information,
 * Refresh), Tunnel Command and the Remote Connections pane (auto refresh, Kill, Disconnect), the
 * Mirrors pane, a tunnel to a server that is down, and the rules of the panes' parsers. Aliases point
 * at the test's own stand-in.
 */
package GUI;

import static GUI.StandInFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

/**
 * Each test connects the program to the fixture's server under its own name, then works the panes
 * the way a user would: it selects a tree node, right-clicks to get a popup and fills a dialog. It
 * then reads the table back as lines of cell texts joined by "|".
 */
public class RemotePaneTest
{
   /**
    * Adds an alias through its dialog and changes all eleven settings, checking that each value
    * comes back. It then reads the alias information, refreshes the table and deletes the alias.
    */
   @Test
   public void AliasesAddChangeInfoRefreshDelete() throws Exception
   {
      GlobalInfo info = Connected("remote");
      JTable table = Show(info, "Remote", "m_RemotePane", "m_AliasTable");
      Pick(table, "Add Alias");
      // The fields are filled in dialog order: alias name, address, port, username, password and
      // remote path. No server type is entered, and the new row shows D.
      Fill(Dialog("Add Alias"), "my site", "127.0.0.1", "" + s_Port, "admin", "admin", "/pub");
      assertTrue(Rows(table).contains("D|my site|127.0.0.1:" + s_Port + "|/pub"), "" + Rows(table));

      // Each entry holds the Change item, the value its dialog shows before the change and the
      // value put in. The test expects an empty Password field on both passes, and "secret" is
      // what gets typed there. Local Path starts as "/" followed by the alias name.
      String[][] changes = { { "Address", "127.0.0.1", "localhost" }, { "Port", "" + s_Port, "2200" },
         { "Username", "admin", "bob" }, { "Password", "", "" }, { "Remote Path", "/pub", "/pub/x" },
         { "Server Type", "D", "G" }, { "Num Logins", "0", "3" }, { "Share Users", "0", "1" },
         { "Local Path", "/my site", "/site/mine" }, { "Encryption Mode", "0", "2" }, { "Timeout", "30", "45" } };
      // Pass 1 checks that each dialog opens on the old value and submits the new one. Pass 2
      // reopens each dialog, checks that it now shows the new value and cancels. For example, Port
      // reads s_Port on pass 1 and 2200 on pass 2.
      for (int pass = 1; pass <= 2; ++pass)
         for (String[] c : changes)
         {
            // The alias is selected again by name before every item, so the change targets "my
            // site" whichever row it sits in after the reload.
            Select(table, 1, "my site");
            Pick(table, "Change", c[0]);
            JDialog d = Dialog("Change " + c[0]);
            assertEquals(pass == 1 ? c[1] : c[2], Fields(d).get(0).getText(), c[0]);
            if (pass == 1)
               Fill(d, c[0].equals("Password") ? "secret" : c[2]);
            else
               Click(d, "Cancel");
         }
      // All the changes together give type G, address localhost with port 2200 and remote path
      // /pub/x.
      assertTrue(Rows(table).contains("G|my site|localhost:2200|/pub/x"), "" + Rows(table));

      Select(table, 1, "my site");
      Pick(table, "Alias Information");
      String out = Output(info);
      // Alias Information prints the user, the login count and the encryption mode, which the
      // table does not show.
      assertTrue(out.contains("User: bob  Max Logins: 3") && out.contains("Encryption Mode: 2"), out);

      // These aliases are made by raw commands, outside the pane, and the table shows them after
      // Refresh. The braced name carries two spaces in a row.
      info.GetDftpdConnection().SendCommand("SITE REMOTE ADDALIAS other 127.0.0.1 " + s_Port + " admin admin", null, 1, true);
      info.GetDftpdConnection().SendCommand("SITE REMOTE ADDALIAS {two  words} 127.0.0.1 " + s_Port + " admin admin", null, 1, true);
      Pick(table, "Refresh");
      // An alias added without a remote path shows "/" as its path and D as its type.
      assertTrue(Rows(table).contains("D|other|127.0.0.1:" + s_Port + "|/"), "" + Rows(table));

      // A name with spaces (here two in a row) reaches the server whole only in braces
      Select(table, 1, "two  words");
      Pick(table, "Change", "Local Path");
      JDialog local = Dialog("Change Local Path");
      // The default Local Path keeps both spaces, so the alias name came through the parse intact.
      assertEquals("/two  words", Fields(local).get(0).getText());
      Click(local, "Cancel");

      Select(table, 1, "my site");
      Pick(table, "Delete Alias");
      Click(Dialog("Confirm Action"), "OK");
      Settle();
      // The deleted alias must be gone from every cell of every row.
      assertFalse(String.join(",", Rows(table)).contains("my site"), "" + Rows(table));
   }

   /**
    * Opens tunnels from the program through the server back to itself via two aliases. It then
    * checks the connection table under auto refresh, Kill, Disconnect and a manual Refresh.
    */
   @Test
   public void TunnelConnectionsRefreshKillDisconnect() throws Exception
   {
      GlobalInfo info = Connected("tunnel");
      for (String alias : new String[] { "loop", "loop2" })
         info.GetDftpdConnection().SendCommand("SITE REMOTE ADDALIAS " + alias + " 127.0.0.1 " + s_Port + " admin admin", null, 1, true);
      JTable aliases = Show(info, "Remote", "m_RemotePane", "m_AliasTable");
      Select(aliases, 1, "loop");
      Pick(aliases, "Tunnel Command");
      Fill(Dialog("Tunnel Command"), "PWD");
      // The tunnelled PWD is answered by the server at the far end, and its 257 reply appears in
      // the program's output.
      assertTrue(Output(info).contains("257 \"/\" is current directory."), Output(info));

      JTable table = Show(info, "Remote Connections", "m_RemoteConnectionsPane", "m_ConnectionTable");
      // One row is expected: SDsc digits ending in c, then pid/admin, alias loop, and connect and
      // idle times under ten seconds.
      assertTrue(Rows(table).get(0).matches("\\d+c\\|\\d+/admin\\|loop\\|00:00:0\\d\\|00:00:0\\d"), "" + Rows(table));
      // Auto refresh is switched on only now: its passes must clear and refill the table on the Swing thread
      Vector<Boolean> onEdt = new Vector<Boolean>();
      // Records, for each model change, whether it came on the Swing thread; the check after the
      // wait fails on any false.
      table.getModel().addTableModelListener(e -> onEdt.add(EventQueue.isDispatchThread()));
      info.GetConfigFile().SetValueInt("AUTO_REFRESH_TIME", 1);
      // The second tunnel is opened by command and no Refresh is picked, so its row has to come
      // from an auto refresh pass. The loop waits up to 50 × 100 ms = 5 s for it.
      info.GetDftpdConnection().SendCommand("SITE REMOTE TUNNEL loop2 NOOP", null, 1, true);
      for (int i = 0; i < 50 && Rows(table).size() < 2; ++i)
         Thread.sleep(100);
      // Auto refresh is switched off again before the checks, so that later passes cannot change
      // the rows during Kill and Disconnect.
      info.GetConfigFile().SetValueInt("AUTO_REFRESH_TIME", 0);
      assertEquals(2, Rows(table).size(), "" + Rows(table));
      assertFalse(onEdt.contains(false), "" + onEdt);

      Select(table, 2, "loop2");
      // The SDsc of the second row is its text before the first "c|". For example,
      // "12c|4711/admin|loop2|..." gives "12", which the closing message must name.
      String sd = Rows(table).get(1).replaceAll("c\\|.*", "");
      Pick(table, "Kill Connection");
      Click(Dialog("Confirm Action"), "OK");
      Settle();
      assertTrue(Output(info).contains("Remote connection " + sd + " closed."), Output(info));
      assertEquals(1, Rows(table).size(), "" + Rows(table));

      Select(table, 2, "loop");
      // Disconnect Alias closes the connection left for loop, and the table ends up empty.
      Pick(table, "Disconnect Alias");
      Click(Dialog("Confirm Action"), "OK");
      Settle();
      assertEquals(0, Rows(table).size(), "" + Rows(table));

      // With auto refresh off, the new tunnel shows up once Refresh is picked.
      info.GetDftpdConnection().SendCommand("SITE REMOTE TUNNEL loop2 NOOP", null, 1, true);
      Pick(table, "Refresh");
      assertEquals(1, Rows(table).size(), "" + Rows(table));
   }

   /**
    * Several rows are selected, and choosing Apply to all selected followed by Cancel must leave
    * all of them in place, in the mirror, connection and alias tables alike.
    */
   @Test
   public void ApplyToAllAndCancelSendsNoMore() throws Exception
   {
      GlobalInfo info = Connected("apply-all");
      for (String alias : new String[] { "all1", "all2" })
         for (String c : new String[] { "ADDALIAS " + alias + " 127.0.0.1 " + s_Port + " admin admin", "ADDMIRROR 8 10 " + alias,
            "TUNNEL " + alias + " NOOP" })
            info.GetDftpdConnection().SendCommand("SITE REMOTE " + c, null, 1, true);
      // Each job gives the tree node, the pane field, the table field, the popup item and the last
      // word of the Apply to all button's text.
      String[][] jobs = { { "Mirrors", "m_RemoteMirrorsPane", "m_MirrorTable", "Delete Mirror", "mirrors" },
         { "Remote Connections", "m_RemoteConnectionsPane", "m_ConnectionTable", "Kill Connection", "connections" },
         { "Remote", "m_RemotePane", "m_AliasTable", "Delete Alias", "aliases" } };
      for (String[] job : jobs)
      {
         JTable table = Show(info, job[0], job[1], job[2]);
         List<String> rows = Rows(table);
         // Any row holding "|all" after its first cell joins the selection, so the rows of both
         // test aliases are selected in each table.
         OnEdt(() -> {
            for (int r = 0; r < rows.size(); ++r)
               if (rows.get(r).contains("|all"))
                  table.addRowSelectionInterval(r, r);
            return null;
         });
         Pick(table, job[3]);
         JDialog d = Dialog("Confirm Action");
         Click(d, "Apply to all selected " + job[4]);
         // Apply to all is ticked on the first confirmation, which is then cancelled; the row
         // count taken before must still hold.
         Click(d, "Cancel");
         Settle();
         assertEquals(rows.size(), Rows(table).size(), job[0] + " " + Rows(table));
      }
      // The stand-in is shared: its tunnel connections and mirror entries go with the aliases
      for (String alias : new String[] { "all1", "all2" })
         info.GetDftpdConnection().SendCommand("SITE REMOTE DELALIAS " + alias, null, 1, true);
   }

   /**
    * The alias points at a port from FreePort, where the test expects no server to answer. The
    * tunnel's login fails with 550, and no connection row for that alias appears.
    */
   @Test
   public void TunnelToServerThatIsDown() throws Exception
   {
      GlobalInfo info = Connected("down");
      info.GetDftpdConnection().SendCommand("SITE REMOTE ADDALIAS down 127.0.0.1 " + FreePort() + " admin admin", null, 1, true);
      JTable aliases = Show(info, "Remote", "m_RemotePane", "m_AliasTable");
      Select(aliases, 1, "down");
      Pick(aliases, "Tunnel Command");
      Fill(Dialog("Tunnel Command"), "PWD");
      assertTrue(Output(info).contains("550 Cannot log in to down at 127.0.0.1:"), Output(info));
      JTable table = Show(info, "Remote Connections", "m_RemoteConnectionsPane", "m_ConnectionTable");
      assertFalse(String.join(",", Rows(table)).contains("|down|"), "" + Rows(table));
   }

   @Test
   public void MirrorsAddDefaultDelete() throws Exception
   {
      GlobalInfo info = Connected("mirrors");
      JTable table = Show(info, "Mirrors", "m_RemoteMirrorsPane", "m_MirrorTable");
      // The star marks the default mirror; 01 at LOCAL with weight 100 is present from the start.
      assertTrue(Rows(table).contains("01*|LOCAL|100"), "" + Rows(table));
      Pick(table, "Add Mirror");
      // The fields are ID, weight and alias; the ID shows zero-padded to two digits, so 7 appears
      // as 07.
      Fill(Dialog("Add Mirror"), "7", "50", "LOCAL");
      assertTrue(Rows(table).contains("07|LOCAL|50"), "" + Rows(table));

      Select(table, 0, "07");
      Pick(table, "Set Default Mirror");
      Settle();
      // Setting 07 as the default moves the star from 01 to 07.
      assertTrue(Rows(table).contains("01|LOCAL|100") && Rows(table).contains("07*|LOCAL|50"), "" + Rows(table));

      Select(table, 0, "01");
      Pick(table, "Delete Mirror");
      Click(Dialog("Confirm Action"), "OK");
      Settle();
      assertFalse(String.join(",", Rows(table)).contains("01"), "" + Rows(table));
   }

   /**
    * A row needs a three-wide Type cell and a closing "|". The "G  " row is kept with all its
    * cells trimmed, while the header, the two-wide "D " row and the open row are dropped. Both
    * replies without a usable row give null.
    */
   @Test
   public void ParseAliasesNeedsThreeWideTypeAndClosingPipe() throws Exception
   {
      GlobalInfo info = Connected("parse-aliases");
      Object pane = info.GetCommandPane().m_RemotePane;
      String reply = "200-|Type|Alias|Address:Port|RemotePath|\n200-|G  | a b |h:21|/p q|\n200-|D |narrow|h:1|/|\n"
         + "200-|D  |open|h:2|/\n200 3 aliases.";
      // ParseAliases returns a Vector of Object[] rows of JLabels, which Cells turns back into
      // text.
      assertEquals("[G|a b|h:21|/p q]", "" + Cells((Vector<?>)Call(pane, "ParseAliases", reply)));
      assertNull(Call(pane, "ParseAliases", "200-|D\n200 x"));
      assertNull(Call(pane, "ParseAliases", "550 No aliases"));
   }

   @Test
   public void GetAliasInfoReadsEveryLabel() throws Exception
   {
      GlobalInfo info = Connected("alias-info");
      info.GetDftpdConnection().SendCommand("SITE REMOTE ADDALIAS {a b} 127.0.0.1 21 carol pw /in", null, 1, true);
      info.GetDftpdConnection().SendCommand("SITE REMOTE CHANGE {a b} share_users 1", null, 1, true);
      // GetAliasInfo is given the bare name with its space, although the alias was made with
      // braces around it.
      Object a = Call(info.GetCommandPane().m_RemotePane, "GetAliasInfo", "a b");
      List<String> values = new ArrayList<String>();
      for (String f : new String[] { "m_Alias", "m_Address", "m_Port", "m_Username", "m_RemotePath", "m_ServerType",
         "m_NumLogins", "m_ShareUsers", "m_EncMode", "m_Timeout" })
         values.add(Get(a, f));
      // Only Share Users was changed. The other values are either those given to ADDALIAS or the
      // defaults the test expects: D, 0, 0 and 30.
      assertEquals("[a b, 127.0.0.1, 21, carol, /in, D, 0, 1, 0, 30]", "" + values);
   }

   @Test
   public void ParseMirrorsSkipsHeaderAndOpenRows() throws Exception
   {
      GlobalInfo info = Connected("parse-mirrors");
      Object pane = info.GetCommandPane().m_RemoteMirrorsPane;
      String reply = "200-|ID |Alias          |Weight|\n200-|05*|Main site      |160   |\n200-|06 |open|1\n200 End of mirror list.";
      assertEquals("[05*|Main site|160]", "" + Cells((Vector<?>)Call(pane, "ParseMirrors", reply)));
      assertNull(Call(pane, "ParseMirrors", "550 no"));
   }

   /**
    * The SDsc cell must be seven characters wide between its bars. "   12a " is seven wide, so it
    * is kept and trimmed to "12a"; "  3a " is five wide, so its row is dropped.
    */
   @Test
   public void ParseConnectionsNeedsSevenWideSDsc() throws Exception
   {
      GlobalInfo info = Connected("parse-connections");
      Object pane = info.GetCommandPane().m_RemoteConnectionsPane;
      String reply = "200-|SDsc|PiD/User|Alias|Connect|Idle|\n200-|   12a |4711/bob|site 1|00:12:30|00:00:05|\n"
         + "200-|  3a |1/x|y|00:00:01|00:00:01|\n200 2 remote connections.";
      assertEquals("[12a|4711/bob|site 1|00:12:30|00:00:05]", "" + Cells((Vector<?>)Call(pane, "ParseConnections", reply)));
      // A reply whose only row stops after a short SDsc cell gives null.
      assertNull(Call(pane, "ParseConnections", "200-|  1c\n200 1 remote connections."));
   }

   //{{{ Helpers
   // Select the tree node of a pane and return its table (a field of CommandPane, then of that pane)
   private static JTable Show(GlobalInfo info, String node, String pane, String table) throws Exception
   {
      // All rows are expanded first, and getRowCount is read again at each step, so nodes under
      // expanded parents get rows too. A later node with the same name replaces an earlier match.
      OnEdt(() -> {
         JTree tree = (JTree)All(info.GetCommandPane(), JTree.class).get(0);
         for (int r = 0; r < tree.getRowCount(); ++r)
            tree.expandRow(r);
         for (int r = 0; r < tree.getRowCount(); ++r)
         {
            TreePath p = tree.getPathForRow(r);
            if (p.getLastPathComponent().toString().equals(node))
               tree.setSelectionPath(p);
         }
         return null;
      });
      return Get(Get(info.GetCommandPane(), pane), table);
   }

   // Right-click the table and pick the popup's item, a submenu's name first
   private static void Pick(JTable table, String... path) throws Exception
   {
      OnEdt(() -> {
         // Sends a MOUSE_CLICKED at (5, 5) inside the table, with the popup-trigger flag set and
         // button 3.
         table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, true, MouseEvent.BUTTON3));
         return null;
      });
      JPopupMenu menu = null;
      // The showing popup is found by walking all windows; if several show, the last one found is
      // used.
      for (Window w : Window.getWindows())
         for (Component c : All(w, JPopupMenu.class))
            if (c.isShowing())
               menu = (JPopupMenu)c;
      Component[] items = menu.getComponents();
      JMenuItem item = null;
      // Each name is looked up among the current items. A JMenu found there supplies the items for
      // the next name, e.g. "Change" then "Port".
      for (String name : path)
      {
         for (Component c : items)
            if (c instanceof JMenuItem && ((JMenuItem)c).getText().equals(name))
               item = (JMenuItem)c;
         if (item instanceof JMenu)
            items = ((JMenu)item).getMenuComponents();
      }
      // Copies that the lambdas below can capture.
      JPopupMenu shown = menu;
      JMenuItem chosen = item;
      // The popup is hidden first, and the item's click is then queued through Later.
      OnEdt(() -> { shown.setVisible(false); return null; });
      Later(() -> chosen.doClick());
      Settle();
   }

   // Fill a dialog's text fields in order and press OK; the action's reload runs before this returns
   private static void Fill(JDialog d, String... values) throws Exception
   {
      OnEdt(() -> {
         // Only the first values.length fields are set; any further field keeps its text.
         for (int i = 0; i < values.length; ++i)
            Fields(d).get(i).setText(values[i]);
         return null;
      });
      Click(d, "OK");
      Settle();
   }

   // Select the row whose cell in this column reads text
   private static void Select(JTable table, int column, String text) throws Exception
   {
      List<String> rows = Rows(table);
      // Columns are counted from the cells split at "|". The first matching row is selected, and
      // the test fails when no row matches.
      for (int r = 0; r < rows.size(); ++r)
         if (rows.get(r).split("\\|")[column].equals(text))
         {
            int row = r;
            OnEdt(() -> { table.setRowSelectionInterval(row, row); return null; });
            return;
         }
      fail("no row " + text + " in " + rows);
   }

   // The rows of a table of JLabels, cells joined by |
   private static List<String> Rows(JTable table) throws Exception
   {
      return OnEdt(() -> {
         List<String> rows = new ArrayList<String>();
         for (int r = 0; r < table.getRowCount(); ++r)
         {
            List<String> cells = new ArrayList<String>();
            // Every cell must be a JLabel, or the cast throws.
            for (int c = 0; c < table.getColumnCount(); ++c)
               cells.add(((JLabel)table.getValueAt(r, c)).getText());
            rows.add(String.join("|", cells));
         }
         return rows;
      });
   }

   /**
    * Turns a parser's result, a Vector of Object[] rows of JLabels, into lines of cell texts
    * joined by "|".
    */
   private static List<String> Cells(Vector<?> rows)
   {
      List<String> out = new ArrayList<String>();
      for (Object row : rows)
      {
         List<String> cells = new ArrayList<String>();
         for (Object c : (Object[])row)
            cells.add(((JLabel)c).getText());
         out.add(String.join("|", cells));
      }
      return out;
   }

   /**
    * Reads a field declared on the object's own class, not an inherited one. The value is cast
    * unchecked to whatever type the caller assigns it to.
    */
   @SuppressWarnings("unchecked")
   private static <T> T Get(Object o, String field) throws Exception
   {
      Field f = o.getClass().getDeclaredField(field);
      f.setAccessible(true);
      return (T)f.get(o);
   }

   /**
    * Invokes a declared method that takes one String, on the Swing thread.
    */
   private static Object Call(Object o, String method, String arg) throws Exception
   {
      Method m = o.getClass().getDeclaredMethod(method, String.class);
      m.setAccessible(true);
      return OnEdt(() -> m.invoke(o, arg));
   }
   //}}}
}
