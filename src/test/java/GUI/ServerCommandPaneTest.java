/*
 * The Raw Command pane: commands in the Passive, Active and Manual data modes,
 * Synchronize, an error reply, not connected; and its history rules (Up/Down with a prefix, size, clear).
 */
package GUI;

import static GUI.ServerPaneTest.Get;
import static GUI.ServerPaneTest.Said;
import static GUI.StandInFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import org.apache.commons.net.ftp.FTPClient;

import GUI.Server.ServerCommandPane;
import standin.Sessions;

/**
 * Drives the Raw Command pane through its input field, buttons and key listeners, and reads the
 * results from the output pane.
 */
public class ServerCommandPaneTest
{
   // Type a line and press GO; returns the output until the text that ends its reply came
   static String Go(GlobalInfo info, ServerCommandPane pane, String line, String until) throws Exception
   {
      // Waits up to 200 × 50 ms = 10 s for until to appear in the output added after GO. On
      // timeout it returns whatever came, without failing.
      return Said(info, () -> {
         int n = Output(info).length();
         JTextField input = (JTextField)Get(pane, "m_Input");
         OnEdt(() -> { input.setText(line); return null; });
         Click(pane, "GO");
         for (int i = 0; i < 200 && !Output(info).substring(n).contains(until); ++i)
            Thread.sleep(50);
      });
   }

   @Test
   public void RawCommandsInEachDataMode() throws Exception
   {
      GlobalInfo info = Connected("raw");
      ServerCommandPane pane = info.GetCommandPane().m_ServerCommandPane;
      // Puts a file in the server root so that each LIST reply can be checked for its name.
      Files.write(new File(s_Server.m_Root, "s6raw.txt").toPath(), "raw".getBytes());
      String said = Go(info, pane, "LIST", "226 ");
      // Before any mode button is clicked, a 227 reply shows, so the pane sent PASV itself.
      assertTrue(said.contains("227 ") && said.contains(" s6raw.txt"), said);
      Click(pane, "Active");
      said = Go(info, pane, "LIST", "226 ");
      // Active sends PORT instead, and no 227 reply comes.
      assertTrue(said.contains(" PORT ") && !said.contains("227 ") && said.contains(" s6raw.txt"), said);
      Click(pane, "Manual");
      // Manual sends neither; the PASV typed here comes before the next LIST, which still lists
      // the file.
      assertTrue(Go(info, pane, "PASV", "227 ").contains("227 "));
      said = Go(info, pane, "LIST", "226 ");
      assertTrue(!said.contains("227 ") && !said.contains("PORT") && said.contains(" s6raw.txt"), said);

      said = Said(info, () -> Click(pane, "Synchronize"));
      // Synchronize sends a NOOP, and the output starts with it and its 200 reply.
      assertTrue(said.startsWith("NOOP\n200 "), said);
      assertTrue(Go(info, pane, "SITE REQFILLED 99", "550 ").contains("550 No request number 99."));
      OnEdt(() -> { info.GetDftpdConnection().Quit(); return null; });
      // After Quit, the pane writes the error instead of a reply.
      assertTrue(Go(info, pane, "SITE TIME", "Error").contains("Error: Not Connected\n"));
   }

   @Test
   public void SynchronizeEndsWhenTheServerClosedTheConnection() throws Exception
   {
      GlobalInfo info = Connected("closed");
      // The server ends the program's session, the newest one, unasked
      int pid = 0;
      for (Sessions.Session s : s_Server.m_Sessions.All())
         pid = Math.max(pid, s.m_Pid);
      // A separate admin login over commons-net sends SITE KILL for that pid.
      FTPClient admin = new FTPClient();
      admin.connect("127.0.0.1", s_Port);
      admin.login(s_Server.Setting("admin_user"), s_Server.Setting("admin_pass"));
      assertTrue(admin.sendSiteCommand("KILL " + pid));
      // What the Synchronize button runs, on a thread of its own so that a hang can't stop the Swing thread
      Thread sync = new Thread(() -> info.GetDftpdConnection().SynchronizeCommands());
      sync.setDaemon(true);
      sync.start();
      // Within 5 s the thread must have ended, and the output must end with the NOOP and the
      // closed-connection error.
      sync.join(5000);
      assertFalse(sync.isAlive());
      assertTrue(Output(info).endsWith("NOOP\nError: The server closed the connection.\n"), Output(info));
   }

   // Press a key in the input box; returns the box's text
   static String Key(JTextField input, int key, int modifiers) throws Exception
   {
      // Calls each key listener's keyPressed directly on the Swing thread instead of posting the
      // event, then reads the box.
      return OnEdt(() -> {
         for (KeyListener l : input.getKeyListeners())
            l.keyPressed(new KeyEvent(input, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, key, KeyEvent.CHAR_UNDEFINED));
         return input.getText();
      });
   }

   @Test
   public void HistoryBrowsesByPrefixAndKeepsItsSize() throws Exception
   {
      GlobalInfo info = Connected("history");
      ServerCommandPane pane = info.GetCommandPane().m_ServerCommandPane;
      JTextField input = (JTextField)Get(pane, "m_Input"), size = (JTextField)Get(pane, "m_HistoryBufferSize");
      Vector<?> history = (Vector<?>)Get(pane, "m_HistoryList");
      for (String line : new String[] {"NOOP", "SITE TIME", "NOOP", "SITE RULES"})
         Go(info, pane, line, "200");
      // The history holds the newest command first and keeps repeats.
      assertEquals("[SITE RULES, NOOP, SITE TIME, NOOP]", history.toString());

      OnEdt(() -> { input.setText("SITE"); return null; });
      // With "SITE" typed, Up steps only through entries that start with it and stops at the
      // oldest match. Down walks back to the typed text itself. Ctrl+C empties the box, after
      // which Up steps through all entries.
      assertEquals("SITE RULES", Key(input, KeyEvent.VK_UP, 0));
      assertEquals("SITE TIME", Key(input, KeyEvent.VK_UP, 0));
      assertEquals("SITE TIME", Key(input, KeyEvent.VK_UP, 0));
      assertEquals("SITE RULES", Key(input, KeyEvent.VK_DOWN, 0));
      assertEquals("SITE", Key(input, KeyEvent.VK_DOWN, 0));
      assertEquals("", Key(input, KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK));
      assertEquals("SITE RULES", Key(input, KeyEvent.VK_UP, 0));
      assertEquals("NOOP", Key(input, KeyEvent.VK_UP, 0));

      OnEdt(() -> { size.setText("3"); return null; });
      Click(pane, "Set");
      // Size 3 drops the oldest entry and stores the size under RAWCOMMAND_HISTORYSIZE. A size
      // that is not a number puts 50 in the field.
      assertEquals("[SITE RULES, NOOP, SITE TIME]", history.toString());
      assertEquals("3", info.GetConfigFile().GetValue("RAWCOMMAND_HISTORYSIZE"));
      OnEdt(() -> { size.setText("abc"); return null; });
      Click(pane, "Set");
      assertEquals("50", OnEdt(() -> size.getText()));

      for (int i = 0; i < 6; ++i)
         Go(info, pane, "NOOP", "200");
      // The 3 kept entries plus 6 new ones make 9, so nothing was trimmed this time.
      assertEquals(9, history.size());
      Click(pane, "Clear");
      // The default Clear choice removed 3 of the 9, the oldest, SITE RULES among them. Oldest 50%
      // then takes 6 down to 3, and later 3 down to 1.
      assertEquals(6, history.size());
      assertFalse(history.contains("SITE RULES"));
      JComboBox<?> clear = (JComboBox<?>)Get(pane, "m_HistoryClearPercent");
      OnEdt(() -> { clear.setSelectedItem("Oldest 50%"); return null; });
      Click(pane, "Clear");
      assertEquals(3, history.size());
      // Browsed to the oldest entry, then cleared past it: Up starts again from the newest
      for (int i = 0; i < 3; ++i)
         Key(input, KeyEvent.VK_UP, 0);
      Click(pane, "Clear");
      assertEquals(1, history.size());
      OnEdt(() -> { input.setText(""); return null; });
      assertEquals("NOOP", Key(input, KeyEvent.VK_UP, 0));
   }
}
