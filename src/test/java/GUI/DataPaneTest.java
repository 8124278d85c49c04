/*
 * The Data node of the program's window against the stand-in: browsing,
 * uploads and downloads with the progress dialog, every file command of the popup menu, and the
 * parsing rules they rest on.
 */
package GUI;

import static GUI.StandInFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

import GUI.Data.DataPane;
import standin.StandIn;

public class DataPaneTest
{
   /**
    * Set by Open for each test: the program, its Data pane, the pane's listing table and the
    * folder that backs the server directory being shown.
    */
   private GlobalInfo m_Info;
   private DataPane m_Pane;
   private DftpdTable m_Table;
   private File m_Dir;

   //{{{ Jobs
   @Test
   public void BrowseListsEveryRowAndSurvivesAMissingDirectory() throws Exception
   {
      Open("browse", "sub/inner.txt");
      // Sixty long names make the LIST reply span several 2048-byte pieces, so DftpdConnection has
      // to join lines split across pieces; a split name would change the row count.
      for (int i = 0; i < 60; ++i)
         Write("a-rather-long-file-name-to-fill-the-listing-" + i + ".txt", "x");
      Menu("Refresh");
      // The path field shows the directory with a leading space.
      assertEquals(" /browse", Path());
      // 60 files, plus sub, plus the Parent Directory row gives 62.
      assertEquals(62, Names().size(), "the listing spans several 2048-byte pieces");
      assertEquals("Parent Directory", Names().get(0));
      assertTrue(Icon("sub").endsWith("xp-folder.gif"));
      assertTrue(Icon("a-rather-long-file-name-to-fill-the-listing-7.txt").endsWith("xp-text.gif"));
      DoubleClick("sub");
      assertEquals(" /browse/sub", Path());
      assertEquals(Arrays.asList("Parent Directory", "inner.txt"), Names());
      DoubleClick("Parent Directory");
      assertEquals(" /browse", Path());
      Go("/browse/sub");
      assertEquals(" /browse/sub", Path());
      // A missing directory gets a 550 and leaves the path field and the listing as they were.
      Go("/browse/missing");
      assertTrue(Output(m_Info).contains("550"), Output(m_Info));
      assertEquals(" /browse/sub", Path());
      DoubleClick("Parent Directory");
      assertEquals(62, Names().size());
   }

   @Test
   public void UploadsSeveralFilesInPasvAndPortMode() throws Exception
   {
      Open("upload");
      File local = Files.createTempDirectory("ul").toFile();
      // 300000 random bytes from seed 5 make a file that takes many transfer pieces; two.bin holds
      // its first 1000 bytes.
      byte bin[] = new byte[300000];
      new Random(5).nextBytes(bin);
      Files.write(new File(local, "one.bin").toPath(), bin);
      Files.write(new File(local, "two.bin").toPath(), Arrays.copyOf(bin, 1000));
      Files.writeString(new File(local, "three.txt").toPath(), "text\nlines\n");
      Files.writeString(new File(local, "four.txt").toPath(), "more\n");
      try
      {
         Upload("Upload (BINARY)", local, "one.bin", "two.bin");
         // With passive off the ASCII uploads use PORT, so both data-connection modes are covered;
         // finally turns passive back on for later tests.
         Passive(false);
         Upload("Upload (ASCII)", local, "three.txt", "four.txt");
      }
      finally
      {
         Passive(true);
      }
      for (String name : new String[] {"one.bin", "two.bin", "three.txt", "four.txt"})
         assertArrayEquals(Files.readAllBytes(new File(local, name).toPath()), Files.readAllBytes(new File(m_Dir, name).toPath()), name);
      assertTrue(Output(m_Info).contains("TYPE A") && Output(m_Info).contains("PORT "));
      assertTrue(Names().containsAll(Arrays.asList("one.bin", "two.bin", "three.txt", "four.txt")));
      // Column 2 of the listing is the owner.
      assertEquals("admin", Cell("four.txt", 2), "the uploader owns the file");
      assertTrue(Server().m_Dupes.stream().anyMatch(d -> d.m_Text.equals("one.bin") && d.m_User.equals("admin")));
   }

   @Test
   public void CancelStopsALargeUploadAndItsChain() throws Exception
   {
      Open("cancel");
      File local = Files.createTempDirectory("ul").toFile();
      // 64 << 20 is 67,108,864 bytes, large enough that the transfer is still running when Cancel
      // is pressed.
      Files.write(new File(local, "big.bin").toPath(), new byte[64 << 20]);
      Files.writeString(new File(local, "next.txt").toPath(), "next");
      Menu("Upload (BINARY)");
      Choose("Choose File To Upload", local, "big.bin", "next.txt");
      // BeginDataStatus titles the progress dialog "Uploading " followed by the file name.
      JDialog progress = Dialog("Uploading big.bin");
      String first = Label(progress);
      // A changed label proves bytes are flowing before Cancel; the pattern below requires at
      // least one nonzero digit in the count.
      Until(() -> !Label(progress).equals(first));
      assertTrue(Label(progress).matches("Bytes transferred: [0-9.,]*[1-9][0-9.,]* KBytes"), "it counts up");
      // Cancel sets the abort flag: the next UpdateDataStatus throws, the transfer loop closes the
      // data connection, and the end callback receives the abort flag, which stops the chain
      // before next.txt.
      Click(progress, "Cancel");
      Until(() -> Names().contains("big.bin"));
      // The partial upload stays on the server, shorter than the source.
      assertTrue(new File(m_Dir, "big.bin").length() < 64 << 20);
      assertFalse(new File(m_Dir, "next.txt").exists());
      assertFalse(progress.isShowing());
   }

   @Test
   public void DownloadsIntoTheChosenDirectory() throws Exception
   {
      Open("download", "a.bin", "b.bin", "crlf.txt");
      byte bin[] = new byte[200000];
      new Random(7).nextBytes(bin);
      Files.write(new File(m_Dir, "a.bin").toPath(), bin);
      // The CRLF line ends must arrive unchanged after the ASCII download, since Same compares
      // bytes.
      Write("crlf.txt", "ascii\r\ntext\r\n");
      File local = Files.createTempDirectory("dl").toFile();
      Select("a.bin");
      // Transfer > Set DL Directory picks the folder downloads go to; the chooser is given that
      // folder's parent and its name.
      Menu("Transfer", "Set DL Directory");
      Choose("Download Directory", local.getParentFile(), local.getName());
      Select("a.bin", "b.bin");
      Menu("Transfer", "Download (BINARY)");
      // Until polls up to 400 times at 50 ms, about 20 seconds, before it asserts.
      Until(() -> Same(local, "a.bin") && Same(local, "b.bin"));
      Select("crlf.txt");
      Menu("Transfer", "Download (ASCII)");
      Until(() -> Same(local, "crlf.txt"));
   }

   @Test
   public void ChmodChownAndTheFileCommandsChangeTheListing() throws Exception
   {
      Open("attrib", "dir/inner.txt", "file.txt", "empty/");
      // The permissions are set first so the text the dialog opens with is known.
      Files.setPosixFilePermissions(new File(m_Dir, "dir").toPath(), PosixFilePermissions.fromString("rwxr-xr-x"));
      Select("dir");
      Menu("CHMOD (Attrib)");
      // The dialog opens with the current permissions, and with the recursive box ticked the
      // change reaches inner.txt as well.
      assertEquals(Arrays.asList("rwxr-xr-x"), Answer("Change File Attributes", new String[] {"rwxrwx---"}, "Apply attributes recursively"));
      // Column 4 shows the type letter followed by the permissions.
      assertEquals("drwxrwx---", Cell("dir", 4));
      assertEquals("rwxrwx---", PosixFilePermissions.toString(Files.getPosixFilePermissions(new File(m_Dir, "dir/inner.txt").toPath())));
      Select("dir");
      Menu("CHOWN (owner:group)");
      String system = Cell("dir", 2);
      assertEquals(Arrays.asList(system, Cell("dir", 3)), Answer("Change File Owner:Group", new String[] {"admin", "staff"}, "Apply attributes recursively"));
      assertEquals("admin", Cell("dir", 2));
      assertEquals("staff", Cell("dir", 3));
      Go("dir");
      assertEquals("staff", Cell("inner.txt", 3));
      DoubleClick("Parent Directory");
      // Sent straight from the test thread, this makes admin the owner of everything under
      // /attrib, so the rename can be shown to keep its owner.
      m_Info.GetDftpdConnection().SendCommand("SITE CHOWN -R admin:staff /attrib", null, 1, true);
      Select("file.txt");
      Menu("Rename");
      Answer("Rename File/Directory", new String[] {"renamed.txt"});
      assertEquals("admin", Cell("renamed.txt", 2));
      Select("renamed.txt");
      Menu("Copy");
      // The copy dialog's first field opens with the selected name; null keeps it and the second
      // field takes the target name.
      assertEquals("renamed.txt", Answer("Copy Files/Directories", new String[] {null, "copy.txt"}).get(0));
      // An empty selection gives the popup for the directory itself, where Make Directory acts.
      Select();
      Menu("Make Directory");
      Answer("New Directory", new String[] {"made"});
      assertTrue(new File(m_Dir, "made").isDirectory() && new File(m_Dir, "copy.txt").isFile());
      Select("empty");
      Menu("Remove", "Remove");
      Answer("Confirm Action", new String[0]);
      // Apply to all ticked and cancelled: none of the selected files is deleted
      Select("renamed.txt", "copy.txt");
      Menu("Delete");
      JDialog confirm = Dialog("Confirm Action");
      Click(confirm, "Apply to all selected items");
      Click(confirm, "Cancel");
      Settle();
      assertTrue(Names().containsAll(Arrays.asList("renamed.txt", "copy.txt")), "" + Names());
      Select("copy.txt");
      Menu("Delete");
      Answer("Confirm Action", new String[0]);
      Select("made");
      Menu("Remove", "Wipe");
      Answer("Confirm Action", new String[0]);
      assertEquals(Arrays.asList("Parent Directory", "dir", "renamed.txt"), Names());
      // New files under the removed names have none of the removed files' owners
      for (String name : new String[] {"empty/", "copy.txt", "made/"})
         Write(name, name.endsWith("/") ? null : name);
      // Going to /attrib re-reads the listing so the recreated names show up.
      Go("/attrib");
      for (String name : new String[] {"empty", "copy.txt", "made"})
         assertEquals(system, Cell(name, 2), name);
   }

   @Test
   public void TreesAreDeletedRestoredPurgedNukedAndUnnuked() throws Exception
   {
      Open("trees", "keep/a.txt", "gone/b.txt", "rel/c.txt");
      Select("keep");
      // Delete Tree renames the directory with a DELETED- prefix, and Restore Tree renames it
      // back.
      Menu("Remove", "Delete Tree");
      Answer("Confirm Action", new String[0]);
      Select("DELETED-keep");
      Menu("Remove", "Restore Tree");
      Select("gone");
      Menu("Remove", "Delete Tree");
      Answer("Confirm Action", new String[0]);
      assertTrue(Names().contains("DELETED-gone"));
      Select("DELETED-gone");
      // Purge Tree removes the deleted tree for good, leaving only keep and rel.
      Menu("Remove", "Purge Tree");
      assertEquals(Arrays.asList("Parent Directory", "keep", "rel"), Names());
      assertTrue(new File(m_Dir, "keep/a.txt").exists());
      Select("rel");
      Menu("Remove", "Nuke");
      Answer("Nuke Directory", new String[] {"3", "bad release"});
      assertTrue(Names().contains("NUKED-rel"));
      StandIn.LogEntry e = Server().m_Log.get(Server().m_Log.size() - 1);
      assertEquals("NUKE", e.m_Kind);
      assertEquals("/trees/rel 3 admin bad release", e.m_Text);
      Select("NUKED-rel");
      Menu("Remove", "UnNuke");
      // The UnNuke dialog opens with the nuked name, and its fields take the restored name, the
      // multiplier and a reason.
      assertEquals("NUKED-rel", Answer("UnNuke Directory", new String[] {"rel", "3", "fixed"}).get(0));
      assertEquals(Arrays.asList("Parent Directory", "keep", "rel"), Names());
      assertEquals("UNNUKE", Server().m_Log.get(Server().m_Log.size() - 1).m_Kind);
   }

   @Test
   public void RatioAndMirrorIdArePrefilledAndSet() throws Exception
   {
      Open("ratio", "pub/");
      // Each row gives the menu item, the dialog title, the text the dialog opens with before any
      // change and the value to set; the second opening must show that value, with null keeping
      // it.
      String dialogs[][] = {{"Ratio", "Change File/Directory Ratio", "-1", "3"}, {"Directory Mirror ID", "Change Directory Mirror ID", "0", "42"}};
      for (String d[] : dialogs)
      {
         Select("pub");
         Menu(d[0]);
         assertEquals(d[2], Answer(d[1], new String[] {d[3]}).get(0));
         Select("pub");
         Menu(d[0]);
         assertEquals(d[3], Answer(d[1], new String[] {null}).get(0));
      }
   }

   @Test
   public void InfoSearchNewAndDupeCommandsAnswerFromTheTree() throws Exception
   {
      Open("info", "music/song.mp3", "music/old/", "music/new/", "notes.txt");
      // A symbolic link inside music lets the search be told to include links.
      Files.createSymbolicLink(new File(m_Dir, "music/link").toPath(), new File(m_Dir, "notes.txt").toPath());
      Menu("Disk Info");
      assertTrue(Output(m_Info).contains("200-Free space: "));
      Menu("Search");
      Answer("Search", new String[] {"1", null, "*o*"});
      assertTrue(Output(m_Info).contains("1 matches found."));
      Menu("Search");
      // With files and links included, searching music for "*" lists song.mp3 on its own line and
      // marks the link with "(link)".
      Answer("Search", new String[] {"10", " /info/music", "*"}, "Include files in search", "Include links in search");
      assertTrue(Output(m_Info).contains("200-/info/music/song.mp3\n") && Output(m_Info).contains("/info/music/link (link)"));
      assertTrue(Output(m_Info).contains("4 matches found."));
      Select("music");
      Menu("Directory Info");
      assertTrue(Output(m_Info).contains("200-Files: 2"));
      Select("music");
      Menu("New Directories");
      assertTrue(Output(m_Info).contains("2 new directories."));
      Select("music");
      Menu("Dupe Enable/Disable");
      assertTrue(Output(m_Info).contains("now disabled."));
      // A dupe entry for notes.txt is added by hand so UnDupe has exactly one entry to remove.
      Server().m_Dupes.add(new StandIn.LogEntry());
      Server().m_Dupes.get(Server().m_Dupes.size() - 1).m_Text = "notes.txt";
      Select("notes.txt");
      Menu("UnDupe");
      assertTrue(Output(m_Info).contains("1 entries removed from the dupe list."));
   }
   //}}}

   //{{{ Rules
   @Test
   public void ParsersReadListingsPathsRatiosMirrorsAndModes() throws Exception
   {
      // The parsers are private, so Call reaches them by reflection.
      DataPane pane = StartProgram().GetCommandPane().m_DataPane;
      // The "total" line is skipped, the name keeps its space and the date loses its doubled
      // space, which leaves two rows.
      List<?> rows = (List<?>)Call(pane, "ParseLIST", "drwxr-x---   2 bob      staff        4096 Jan  1 12:00 my dir\r\n"
         + "total 8\r\n-rw-r--r--   1 bob      staff          12 Dec 24  2024 a.txt\r\n");
      Object row[] = (Object[])rows.get(0);
      assertEquals(2, rows.size());
      assertEquals("my dir|4096|bob|staff|drwxr-x---|Jan 1 12:00", Row(row));
      assertEquals("a.txt|12|bob|staff|-rw-r--r--|Dec 24 2024", Row((Object[])rows.get(1)));
      // Text with no listing lines gives null rather than an empty list.
      assertNull(Call(pane, "ParseLIST", "226 Transfer complete.\n"));
      assertEquals("/pub/x", Call(pane, "ParsePWD", "257 \"/pub/x\" is current directory."));
      // A reply without 257 gives an empty path.
      assertEquals("", Call(pane, "ParsePWD", "550 \"/pub\" no access."));
      assertEquals("3", Call(pane, "GetFRatio", "200 Ratio of pub:3\n"));
      // A ratio reply with no number maps to -1 for the default and 0 for free.
      assertEquals("-1", Call(pane, "GetFRatio", "200 Ratio of pub uses the default.\n"));
      assertEquals("0", Call(pane, "GetFRatio", "200 Ratio of pub is free.\n"));
      assertEquals("42", Call(pane, "GetMirrorID", "200 Directory mirror id for pub is 42\n"));
      assertEquals("0", Call(pane, "GetMirrorID", "200 Directory pub uses the default mirror.\n"));
      // Each group of three letters is one octal digit: rwx is 7, r-x is 5, --- is 0, giving 750;
      // a string shorter than nine letters gives "".
      assertEquals("750", Call(pane, "Attrib2Mode", "rwxr-x---"));
      assertEquals("", Call(pane, "Attrib2Mode", "rwx"));
   }

   @Test
   public void TransferChainsEndOnTheLastFileAndOnCancel() throws Exception
   {
      GlobalInfo info = StartProgram();
      DataPane pane = info.GetCommandPane().m_DataPane;
      // An upload chain of a then b: ending a with 226 and no abort must send STOR b and, b being
      // the last, clear the callback.
      DftpdConnection.CallbackEndDataStatus up = pane.new UploadCallback(new File[] {new File("a"), new File("b")});
      info.GetDftpdConnection().SetCallbackEndDataStatus(up, true);
      up.EndDataStatus(226, false);
      Until(() -> Output(info).contains("STOR b") && Callback(info) == null);
      DftpdConnection.CallbackEndDataStatus down = pane.new DownloadCallback(new java.util.Vector<String>(Arrays.asList("/a", "/b")));
      info.GetDftpdConnection().SetCallbackEndDataStatus(down, true);
      // A cancelled download ends its chain at once: the callback is cleared and no RETR is sent.
      down.EndDataStatus(226, true);
      assertNull(Callback(info));
      assertFalse(Output(info).contains("RETR"));
   }
   //}}}

   //{{{ Helpers
   // A logged-in program with its Data node selected, in a fresh directory holding these files ("x/" a directory)
   private void Open(String dir, String... files) throws Exception
   {
      m_Dir = new File(Server().m_Root, dir);
      m_Dir.mkdirs();
      for (String f : files)
         Write(f, f.endsWith("/") ? null : f);
      m_Info = Connected(dir);
      m_Pane = m_Info.GetCommandPane().m_DataPane;
      m_Table = (DftpdTable)All(m_Pane, DftpdTable.class).get(0);
      JTree tree = (JTree)All(m_Info.GetCommandPane(), JTree.class).get(0);
      // The Data node is found among the tree rows by its display name and selected, which puts
      // the DataPane on show.
      OnEdt(() -> {
         for (int r = 0; r < tree.getRowCount(); ++r)
            if (tree.getPathForRow(r).getLastPathComponent().toString().equals(DataPane.DISPLAY_NAME))
               tree.setSelectionRow(r);
         return null;
      });
      // Going to the folder's path fills the listing before the test begins.
      Go("/" + dir);
   }

   private void Write(String name, String text) throws Exception
   {
      File f = new File(m_Dir, name);
      f.getParentFile().mkdirs();
      // A null text makes a directory instead of a file.
      if (text == null)
         f.mkdirs();
      else
         Files.writeString(f.toPath(), text);
   }

   // Type a path and press GO
   private void Go(String path) throws Exception
   {
      OnEdt(() -> { Fields(m_Pane).get(0).setText(path); return null; });
      Click(m_Pane, "GO");
   }

   private String Path() throws Exception
   {
      return OnEdt(() -> Fields(m_Pane).get(0).getText());
   }

   private List<String> Names() throws Exception
   {
      return OnEdt(() -> {
         List<String> names = new ArrayList<String>();
         for (int r = 0; r < m_Table.getRowCount(); ++r)
            names.add(((JLabel)m_Table.getValueAt(r, 0)).getText());
         return names;
      });
   }

   // The row of a name (on the Swing thread)
   private int Row(String name)
   {
      // Row reads the table directly, so callers wrap it in OnEdt.
      for (int r = 0; r < m_Table.getRowCount(); ++r)
         if (((JLabel)m_Table.getValueAt(r, 0)).getText().equals(name))
            return r;
      throw new AssertionError("no row " + name);
   }

   private String Cell(String name, int column) throws Exception
   {
      return OnEdt(() -> ((JLabel)m_Table.getValueAt(Row(name), column)).getText());
   }

   private String Icon(String name) throws Exception
   {
      return OnEdt(() -> ((ImageIcon)((JLabel)m_Table.getValueAt(Row(name), 0)).getIcon()).getDescription());
   }

   private void Select(String... names) throws Exception
   {
      OnEdt(() -> {
         m_Table.clearSelection();
         for (String n : names)
            m_Table.addRowSelectionInterval(Row(n), Row(n));
         return null;
      });
   }

   private void DoubleClick(String name) throws Exception
   {
      Select(name);
      Mouse(MouseEvent.BUTTON1, 2);
   }

   // A click on the selected row (or the table's top) as the user makes it
   private void Mouse(int button, int count) throws Exception
   {
      OnEdt(() -> {
         // With no selection getSelectedRow is -1, so the click lands on row 0; 5 pixels in from
         // the cell's corner keeps it inside the cell.
         Rectangle r = m_Table.getCellRect(Math.max(m_Table.getSelectedRow(), 0), 0, true);
         m_Table.dispatchEvent(new MouseEvent(m_Table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
            button == MouseEvent.BUTTON1 ? InputEvent.BUTTON1_DOWN_MASK : InputEvent.BUTTON3_DOWN_MASK, r.x + 5, r.y + 5, count, false, button));
         return null;
      });
   }

   // Right-click the selection and choose an item of its popup menu (through submenus); returns once the Swing thread is free
   private void Menu(String... path) throws Exception
   {
      Mouse(MouseEvent.BUTTON3, 1);
      JPopupMenu popup = null;
      // The last showing popup among all windows is taken as the one the right-click opened.
      for (Window w : Window.getWindows())
         for (Component c : All(w, JPopupMenu.class))
            popup = c.isShowing() ? (JPopupMenu)c : popup;
      Component items[] = popup.getComponents();
      JMenuItem item = null;
      // For each step the matching item is taken, and a JMenu makes its children the items
      // searched for the next step.
      for (String step : path)
         for (Component c : items)
            if (c instanceof JMenuItem && ((JMenuItem)c).getText().equals(step))
            {
               item = (JMenuItem)c;
               items = item instanceof JMenu ? ((JMenu)item).getMenuComponents() : items;
               break;
            }
      final JMenuItem chosen = item;
      final JPopupMenu shown = popup;
      // The popup is hidden and the item clicked through Later, since many items open modal
      // dialogs that would block a click made and waited for here.
      OnEdt(() -> { shown.setVisible(false); return null; });
      Later(() -> chosen.doClick(0));
      Settle();
   }

   // Fill a dialog's text fields in order (null keeps one), tick the boxes named, press OK; returns the texts it opened with
   private List<String> Answer(String title, String texts[], String... boxes) throws Exception
   {
      JDialog d = Dialog(title);
      List<String> before = new ArrayList<String>();
      List<JTextComponent> fields = Fields(d);
      OnEdt(() -> {
         for (int i = 0; i < fields.size(); ++i)
         {
            before.add(fields.get(i).getText());
            // Fields given null, or past the end of texts, keep the text they opened with.
            if (i < texts.length && texts[i] != null)
               fields.get(i).setText(texts[i]);
         }
         for (Component c : All(d, JCheckBox.class))
            ((JCheckBox)c).setSelected(Arrays.asList(boxes).contains(((JCheckBox)c).getText()));
         return null;
      });
      Click(d, "OK");
      Settle();
      return before;
   }

   // Pick files (or a directory) in the open file chooser and approve
   private void Choose(String title, File dir, String... names) throws Exception
   {
      JFileChooser chooser = (JFileChooser)All(Dialog(title), JFileChooser.class).get(0);
      OnEdt(() -> {
         File files[] = new File[names.length];
         for (int i = 0; i < names.length; ++i)
            files[i] = new File(dir, names[i]);
         chooser.setSelectedFiles(files);
         chooser.approveSelection();
         return null;
      });
   }

   // Upload files with the popup's upload item and wait until the listing shows them all
   private void Upload(String item, File dir, String... names) throws Exception
   {
      Select();
      Menu(item);
      Choose("Choose File To Upload", dir, names);
      // Also waits for the end callback to be cleared, which happens only after the last file of
      // the chain.
      Until(() -> Names().containsAll(Arrays.asList(names)) && Callback(m_Info) == null);
      Settle();
   }

   // Options > Preferences: passive mode on or off
   private void Passive(boolean on) throws Exception
   {
      Later(() -> new PreferencesDialog(m_Info.GetMainFrame(), m_Info));
      // With on false the only box name given is "", which matches no box, so every box is
      // unticked, passive included.
      Answer("Preferences", new String[0], on ? "Use passive mode for transfers (PASV)" : "");
   }

   private boolean Same(File local, String name) throws Exception
   {
      File f = new File(local, name);
      return f.exists() && Arrays.equals(Files.readAllBytes(f.toPath()), Files.readAllBytes(new File(m_Dir, name).toPath()));
   }

   private static String Label(JDialog d) throws Exception
   {
      return OnEdt(() -> ((JLabel)All(d, JLabel.class).get(0)).getText().trim());
   }

   private static void Until(Callable<Boolean> test) throws Exception
   {
      for (int i = 0; i < 400 && !test.call(); ++i)
         Thread.sleep(50);
      assertTrue(test.call());
   }

   private static Object Callback(GlobalInfo info) throws Exception
   {
      // Read by reflection because the field is private; null means no transfer chain is waiting.
      Field f = DftpdConnection.class.getDeclaredField("m_CallbackEndDataStatus");
      f.setAccessible(true);
      return f.get(info.GetDftpdConnection());
   }

   private static Object Call(DataPane pane, String name, String arg) throws Exception
   {
      Method m = DataPane.class.getDeclaredMethod(name, String.class);
      m.setAccessible(true);
      return m.invoke(pane, arg);
   }

   private static String Row(Object row[])
   {
      StringBuilder b = new StringBuilder();
      for (Object cell : row)
         b.append(b.length() > 0 ? "|" : "").append(((JLabel)cell).getText());
      return b.toString();
   }
   //}}}
}
