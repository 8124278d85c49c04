/*
 * The program's own window: start, Server > Add, Server > Connect (clear,
 * implicit SSL, AUTH TLS with encrypted data, a wrong password, Edit), Disconnect, Exit, Raw
 * Command, Preferences and About.
 */
package GUI;

import static GUI.StandInFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.Permission;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

import org.junit.jupiter.api.Test;

public class ConnectTest
{
   // Server > Connect on an entry, through the Connect dialog; returns the dialog when it stays open
   private static JDialog ConnectThroughDialog(GlobalInfo info, String name) throws Exception
   {
      // The click goes through Later because the Connect dialog is modal: ConnectDialog's
      // constructor shows it and returns only once it closes, so a click made and waited for here
      // would block.
      Later(() -> info.GetMainMenu().getMenu(0).getItem(0).doClick());
      JDialog connect = Dialog("Connect");
      JList list = (JList)All(connect, JList.class).get(0);
      OnEdt(() -> { list.setSelectedValue(name, false); return null; });
      // On a successful login DoConnect hides the dialog, while a refused login leaves it showing;
      // callers check which through the returned dialog.
      Click(connect, "Connect");
      return connect;
   }

   private static String RootPage(GlobalInfo info) throws Exception
   {
      return OnEdt(() -> info.GetCommandPane().m_RootPane.getText());
   }

   @Test
   public void StartWritesDefaultConfig() throws Exception
   {
      // With dftpdi.cfg deleted, the config the program writes at start must hold the defaults
      // checked below: PASV transfers and an 8-second timeout.
      new File("dftpdi.cfg").delete();
      GlobalInfo info = StartProgram();
      String cfg = new String(Files.readAllBytes(new File(info.GetConfigFileName()).toPath()));
      assertTrue(cfg.contains("FTP_XFER_MODE=PASV") && cfg.contains("FTP_TIMEOUT=8"), cfg);
      assertTrue(info.GetMainFrame().isShowing());
      assertEquals(CommandNotConnectedPane.DISPLAY_NAME, info.GetCommandPane().GetConnectedServer());
   }

   @Test
   public void AddSavesScrambledAndRefusesSemicolon() throws Exception
   {
      GlobalInfo info = StartProgram();
      // Item 2 of the first menu opens Add Server.
      Later(() -> info.GetMainMenu().getMenu(0).getItem(2).doClick());
      JDialog add = Dialog("Add Server");
      // The name is refused because the saved line separates its fields with ";", as the config
      // text checked below shows.
      OnEdt(() -> { Fields(add).get(0).setText("bad;name"); return null; });
      // ClickLater, because OK opens the modal Invalid Field dialog, which has to be found and
      // closed before the test can go on.
      ClickLater(add, "OK");
      JDialog error = Dialog("Invalid Field");
      assertTrue(((JOptionPane)All(error, JOptionPane.class).get(0)).getMessage().toString().contains("\";\""));
      Click(error, "OK");
      OnEdt(() -> {
         Fields(add).get(0).setText("standin");
         Fields(add).get(1).setText("127.0.0.1");
         // The dialog's fields run name, address, port, user, password; the Edit test relies on
         // the same order for field 4.
         Fields(add).get(2).setText("" + s_Port);
         Fields(add).get(3).setText("admin");
         Fields(add).get(4).setText("secret");
         return null;
      });
      Click(add, "OK");
      assertNull(info.GetConfigFile().GetServerInfo("bad;name"));
      assertEquals("secret", info.GetConfigFile().GetServerInfo("standin").m_Pass);
      // The saved line holds name, address, port and user as typed, but the password must not
      // appear as typed.
      info.GetConfigFile().WriteConfig();
      String cfg = new String(Files.readAllBytes(new File(info.GetConfigFileName()).toPath()));
      assertTrue(cfg.contains("standin;127.0.0.1;" + s_Port + ";admin;"), cfg);
      assertFalse(cfg.contains("secret"));
   }

   @Test
   public void ConnectClearShowsRootPageThenDisconnect() throws Exception
   {
      GlobalInfo info = StartProgram();
      // Entry takes the name, password, SSL mode and encrypted-data flag; "0" and "0" give a clear
      // control and a clear data connection.
      info.GetConfigFile().AddServer(Entry("clear", "admin", "0", "0"));
      ConnectThroughDialog(info, "clear");
      assertTrue(info.GetDftpdConnection().IsConnected());
      assertEquals("Stand-in FTP server 1.0", info.GetCommandPane().GetServerVersion());
      String page = RootPage(info);
      assertTrue(page.contains("clear") && page.contains("127.0.0.1:" + s_Port), page);
      assertTrue(page.contains("Clear") && !page.contains("SSL"), page);

      // Item 1 of the first menu disconnects; it runs on the Swing thread and is waited for, so
      // the state is settled before the asserts, and 221 is the server's reply to QUIT.
      OnEdt(() -> { info.GetMainMenu().getMenu(0).getItem(1).doClick(); return null; });
      assertFalse(info.GetDftpdConnection().IsConnected());
      assertEquals(CommandNotConnectedPane.DISPLAY_NAME, info.GetCommandPane().GetConnectedServer());
      assertTrue(Output(info).contains("221"));

      // A version query that gets no reply at all still builds the root page
      OnEdt(() -> { info.GetCommandPane().SetConnectionStatus("clear", true); return null; });
      assertEquals("Unknown Server", info.GetCommandPane().GetServerVersion());
      assertTrue(RootPage(info).contains("Unknown Server"), RootPage(info));
   }

   @Test
   public void ConnectImplicitSsl() throws Exception
   {
      GlobalInfo info = StartProgram();
      info.GetConfigFile().AddServer(Entry("implicit", "admin", "1", "0"));
      ConnectThroughDialog(info, "implicit");
      assertTrue(info.GetDftpdConnection().IsConnected());
      String page = RootPage(info);
      assertTrue(page.contains("127.0.0.1:" + s_SslPort) && page.contains("SSL") && page.contains("Clear"), page);
      // A listing over the clear data connection of an SSL control connection
      OnEdt(() -> { info.GetDftpdConnection().SendCommand("LIST", null, 1, true); return null; });
      assertTrue(Output(info).contains("226"), Output(info));
   }

   @Test
   public void SslRefusesCertificateOfAnotherHost() throws Exception
   {
      GlobalInfo info = StartProgram();
      // 127.0.0.2 reaches the stand-in through a relay, but its certificate names 127.0.0.1 and localhost
      try (ServerSocket relay = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.2")))
      {
         new Thread(() -> {
            try (Socket in = relay.accept(); Socket out = new Socket("127.0.0.1", s_SslPort))
            {
               new Thread(() -> { try { out.getInputStream().transferTo(in.getOutputStream()); } catch (Exception e) {} }).start();
               in.getInputStream().transferTo(out.getOutputStream());
            }
            catch (Exception e) {}
         }).start();
         DftpdiConfigFile.ServerInfo entry = Entry("other", "admin", "1", "0");
         entry.m_Addr = "127.0.0.2";
         entry.m_Port = "" + relay.getLocalPort();
         // Login returns false and disconnects when the certificate check fails, writing the
         // reason to the output pane behind the "Error: " prefix checked below.
         assertFalse(OnEdt(() -> info.GetDftpdConnection().Login(entry)));
      }
      assertFalse(info.GetDftpdConnection().IsConnected());
      assertTrue(Output(info).contains("Error: No subject alternative names matching IP address 127.0.0.2"), Output(info));
   }

   @Test
   public void ConnectAuthTlsWithEncryptedData() throws Exception
   {
      GlobalInfo info = StartProgram();
      // SSL mode "2" upgrades the connection with AUTH TLS after the greeting, and data flag "1"
      // encrypts the data connection too, so the root page no longer shows Clear.
      info.GetConfigFile().AddServer(Entry("auth", "admin", "2", "1"));
      ConnectThroughDialog(info, "auth");
      assertTrue(info.GetDftpdConnection().IsConnected());
      assertFalse(RootPage(info).contains("Clear"));
      Files.write(new File(s_Server.m_Root, "secret.txt").toPath(), "hidden".getBytes());
      StringBuffer list = new StringBuffer();
      OnEdt(() -> {
         // The callback gathers the listing in place of the output pane; setting it back to null
         // sends later replies to the output pane again, because Deliver writes there when no
         // callback is set.
         info.GetDftpdConnection().SetCallbackDisplayData(text -> { list.append(text); return text.length(); }, false);
         info.GetDftpdConnection().SendCommand("LIST", null, 1, true);
         info.GetDftpdConnection().SetCallbackDisplayData(null, false);
         return null;
      });
      assertTrue(list.toString().contains("secret.txt"), list.toString());
      // LoginStep echoes each login command to the output pane, AUTH TLS included.
      assertTrue(Output(info).contains("AUTH TLS"));
   }

   @Test
   public void WrongPasswordStaysDisconnectedThenEditMends() throws Exception
   {
      GlobalInfo info = StartProgram();
      info.GetConfigFile().AddServer(Entry("typo", "wrong", "0", "0"));
      JDialog connect = ConnectThroughDialog(info, "typo");
      assertFalse(info.GetDftpdConnection().IsConnected());
      assertTrue(connect.isShowing());
      assertTrue(Output(info).contains("530"), Output(info));
      // LoginStep echoes "PASS ****", so the wrong password never reaches the output pane.
      assertFalse(Output(info).contains("wrong"));

      // ClickLater, because Edit opens the modal Update Server dialog from inside the Connect
      // dialog.
      ClickLater(connect, "Edit");
      JDialog edit = Dialog("Update Server");
      OnEdt(() -> { Fields(edit).get(4).setText("admin"); return null; });
      Click(edit, "OK");
      assertEquals("admin", info.GetConfigFile().GetServerInfo("typo").m_Pass);
      // DoEdit reloads the list with the edited name still selected, so Connect now logs in as
      // typo with the mended password and hides the dialog.
      Click(connect, "Connect");
      assertTrue(info.GetDftpdConnection().IsConnected());
      assertFalse(connect.isShowing());
   }

   @Test
   public void RawCommandAndAbout() throws Exception
   {
      GlobalInfo info = Connected("raw");
      // Menu 2, item 0 opens the Raw Command dialog.
      Later(() -> info.GetMainMenu().getMenu(2).getItem(0).doClick());
      JDialog raw = Dialog("Raw Command");
      OnEdt(() -> { Fields(raw).get(0).setText("PWD"); return null; });
      Click(raw, "OK");
      // With response mode 1 SendCommand echoes the command line before the reply, which gives PWD
      // on one line and the 257 reply on the next.
      assertTrue(Output(info).contains("PWD\n257 \"/\""), Output(info));

      Later(() -> info.GetMainMenu().getMenu(3).getItem(0).doClick());
      JDialog about = Dialog("About " + info.GetProgName());
      assertTrue(((JOptionPane)All(about, JOptionPane.class).get(0)).getMessage().toString().contains(info.GetProgVer()));
      Click(about, "OK");
   }

   @Test
   public void PreferencesSaved() throws Exception
   {
      GlobalInfo info = StartProgram();
      Later(() -> info.GetMainMenu().getMenu(1).getItem(0).doClick());
      JDialog prefs = Dialog("Preferences");
      OnEdt(() -> { Fields(prefs).get(0).setText("12"); return null; });
      Click(prefs, "OK");
      OnEdt(() -> info.GetConfigFile().UpdateConfig());
      String cfg = new String(Files.readAllBytes(new File(info.GetConfigFileName()).toPath()));
      assertEquals(12, info.GetConfigFile().GetValueInt("FTP_TIMEOUT"));
      assertTrue(cfg.contains("FTP_TIMEOUT=12"), cfg);
   }

   @Test
   public void ExitSendsQuitAndSaves() throws Exception
   {
      GlobalInfo info = Connected("exit");
      // The frame size is set here so the saved WINDOW_WIDTH can be checked after exit.
      OnEdt(() -> { info.GetMainFrame().setSize(700, 500); return null; });
      final int exitCode[] = {-1};
      // This security manager permits everything, but it records the status passed to System.exit
      // and then throws, so the test JVM keeps running.
      System.setSecurityManager(new SecurityManager() {
         public void checkPermission(Permission p)
         {
         }

         public void checkExit(int status)
         {
            exitCode[0] = status;
            throw new SecurityException("exit");
         }
      });
      try
      {
         OnEdt(() -> { info.GetMainMenu().getMenu(0).getItem(4).doClick(); return null; });
         // Polls up to 100 times at 50 ms, about 5 seconds, for the exit call to arrive.
         for (int i = 0; i < 100 && exitCode[0] == -1; ++i)
            Thread.sleep(50);
      }
      finally
      {
         // Removed in finally, so a failed assert cannot leave exit blocked for the tests that
         // follow.
         System.setSecurityManager(null);
      }
      assertEquals(0, exitCode[0]);
      assertFalse(info.GetDftpdConnection().IsConnected());
      // Exit goes through Quit, which echoes QUIT and then shows the server's 221 reply.
      assertTrue(Output(info).contains("QUIT\n221"), Output(info));
      String cfg = new String(Files.readAllBytes(new File(info.GetConfigFileName()).toPath()));
      assertTrue(cfg.contains("WINDOW_WIDTH=700") && cfg.contains("exit;127.0.0.1;"), cfg);
   }
}
