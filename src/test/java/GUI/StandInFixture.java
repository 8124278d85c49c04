/*
 * Test helper: starts the stand-in server (stubs/) on free ports with its own directories, builds the
 * program as dftpdi.main does (MainWindow.Display) and drives its dialogs the way a user would.
 */
package GUI;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.text.JTextComponent;

import standin.Keys;
import standin.StandIn;

public class StandInFixture
{
   public static StandIn s_Server;
   public static int s_Port, s_SslPort;

   // The one stand-in of this test run, started on first use
   public static synchronized StandIn Server() throws Exception
   {
      if (s_Server != null)
         return s_Server;
      File dir = Files.createTempDirectory("standin").toFile();
      s_Port = FreePort();
      s_SslPort = FreePort();
      System.setProperty("standin.port", "" + s_Port);
      System.setProperty("standin.ssl_port", "" + s_SslPort);
      System.setProperty("standin.root", new File(dir, "site").getPath());
      System.setProperty("standin.data", new File(dir, "data").getPath());
      s_Server = new StandIn(new File(System.getProperty("standin.settings", "../../stubs/standin.properties")));
      s_Server.Start();
      System.setProperty("javax.net.ssl.trustStore", Keys.TrustStore(s_Server).getPath());
      System.setProperty("javax.net.ssl.trustStorePassword", StandIn.STORE_PASS);
      return s_Server;
   }

   public static int FreePort() throws Exception
   {
      try (ServerSocket s = new ServerSocket(0))
      {
         return s.getLocalPort();
      }
   }

   // A saved-server entry for the stand-in's admin
   public static DftpdiConfigFile.ServerInfo Entry(String name, String pass, String sslMode, String encData) throws Exception
   {
      Server();
      DftpdiConfigFile.ServerInfo info = new DftpdiConfigFile.ServerInfo();
      info.m_Name = name;
      info.m_Addr = "127.0.0.1";
      info.m_Port = "" + (sslMode.equals("1") ? s_SslPort : s_Port);
      info.m_User = s_Server.Setting("admin_user");
      info.m_Pass = pass;
      info.m_SSLMode = sslMode;
      info.m_EncData = encData;
      return info;
   }

   // Build the program's window as dftpdi.main does and return its GlobalInfo
   public static GlobalInfo StartProgram() throws Exception
   {
      Server();
      final MainWindow window = OnEdt(() -> new MainWindow());
      OnEdt(() -> { window.Display(); return null; });
      java.lang.reflect.Field f = MainWindow.class.getDeclaredField("m_GlobalInfo");
      f.setAccessible(true);
      return (GlobalInfo)f.get(window);
   }

   // Connect the program to the stand-in's admin account through its own connection
   public static GlobalInfo Connected(String name) throws Exception
   {
      final GlobalInfo info = StartProgram();
      info.GetConfigFile().AddServer(Entry(name, s_Server.Setting("admin_pass"), "0", "0"));
      OnEdt(() -> {
         if (info.GetDftpdConnection().Login(info.GetConfigFile().GetServerInfo(name)))
            info.GetCommandPane().SetConnectionStatus(name, true);
         return null;
      });
      return info;
   }

   public static <T> T OnEdt(Callable<T> job) throws Exception
   {
      final AtomicReference<T> result = new AtomicReference<T>();
      final AtomicReference<Exception> error = new AtomicReference<Exception>();
      EventQueue.invokeAndWait(() -> {
         try
         {
            result.set(job.call());
         }
         catch (Exception e)
         {
            error.set(e);
         }
      });
      if (error.get() != null)
         throw error.get();
      return result.get();
   }

   // Run an action that opens a modal dialog, without waiting for it
   public static void Later(Runnable job)
   {
      EventQueue.invokeLater(job);
   }

   // Wait for a visible dialog with this title
   public static JDialog Dialog(String title) throws Exception
   {
      for (int i = 0; i < 200; ++i)
      {
         for (Window w : Window.getWindows())
            if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog)w).getTitle()))
               return (JDialog)w;
         Thread.sleep(50);
      }
      throw new AssertionError("no dialog " + title);
   }

   // Press the button with this text inside a container
   public static void Click(Container c, String text) throws Exception
   {
      for (Component b : All(c, AbstractButton.class))
         if (((AbstractButton)b).getText().trim().equals(text))
         {
            OnEdt(() -> { ((AbstractButton)b).doClick(); return null; });
            return;
         }
      throw new AssertionError("no button " + text);
   }

   // Same as Click, for a button whose press opens a modal dialog
   public static void ClickLater(Container c, String text)
   {
      for (Component b : All(c, AbstractButton.class))
         if (((AbstractButton)b).getText().trim().equals(text))
         {
            Later(() -> ((AbstractButton)b).doClick());
            return;
         }
      throw new AssertionError("no button " + text);
   }

   // The text fields of a container, in layout order
   public static List<JTextComponent> Fields(Container c)
   {
      List<JTextComponent> fields = new ArrayList<JTextComponent>();
      for (Component f : All(c, JTextComponent.class))
         fields.add((JTextComponent)f);
      return fields;
   }

   public static List<Component> All(Container c, Class<?> type)
   {
      List<Component> found = new ArrayList<Component>();
      for (Component child : c.getComponents())
      {
         if (type.isInstance(child))
            found.add(child);
         if (child instanceof Container)
            found.addAll(All((Container)child, type));
      }
      return found;
   }

   // Wait until the Swing thread has handled everything queued so far
   public static void Settle() throws Exception
   {
      OnEdt(() -> null);
   }

   public static String Output(GlobalInfo info) throws Exception
   {
      return OnEdt(() -> info.GetOutputPane().getText());
   }
}
