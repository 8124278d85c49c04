/*
 * Stand-in for the administered FTP server, which no registry serves (see ../shared/stand-in-protocol.md).
 * Real FTP comes from Apache FtpServer on a real directory; the server's own SITE commands are
 * answered by the modules registered in SiteFtplet from this stand-in's own state. It listens on
 * 127.0.0.1 with a clear/AUTH TLS port and an implicit SSL port, and makes its key pair and a
 * certificate signed by its own CA when they are missing (clients trust data/trust.jks).
 *
 * Start: java standin.StandIn [settings file], default stubs/standin.properties; any setting may be
 * overridden with -Dstandin.<key>=value.
 */
package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.apache.ftpserver.ConnectionConfigFactory;
import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.filesystem.nativefs.NativeFileSystemFactory;
import org.apache.ftpserver.ftplet.Ftplet;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfiguration;
import org.apache.ftpserver.ssl.SslConfigurationFactory;

public class StandIn
{
   public static final String STORE_PASS = "changeit";

   public final Properties m_Settings = new Properties();
   public final File m_Root;
   public final File m_Data;
   public final Date m_Started = new Date();
   public final Users m_Users;
   /** Transfers done through this stand-in, oldest first (uploads and downloads). */
   public final List<Transfer> m_Transfers = Collections.synchronizedList(new ArrayList<Transfer>());
   /** Log entries of every kind (LOGIN, NUKE, UNNUKE, REQUEST, SYSLOG), oldest first. */
   public final List<LogEntry> m_Log = Collections.synchronizedList(new ArrayList<LogEntry>());
   /** The dupe list: one entry a recorded upload (m_Text the file name, m_User the uploader). */
   public final List<LogEntry> m_Dupes = Collections.synchronizedList(new ArrayList<LogEntry>());
   public final Sessions m_Sessions = new Sessions();
   public final SiteFtplet m_Ftplet;
   private FtpServer m_Server;

   /** One finished transfer. */
   public static class Transfer
   {
      public String m_User, m_Group, m_Path;
      public boolean m_Upload;
      public long m_Bytes, m_Time;
   }

   /** One log line: its kind, when, who and the text. */
   public static class LogEntry
   {
      public String m_Kind, m_User, m_Text;
      public long m_Time;
   }

   public StandIn(File settings) throws IOException
   {
      InputStream in = new FileInputStream(settings);
      m_Settings.load(in);
      in.close();
      for (String key : System.getProperties().stringPropertyNames())
         if (key.startsWith("standin."))
            m_Settings.setProperty(key.substring(8), System.getProperty(key));
      m_Root = new File(Setting("root")).getAbsoluteFile();
      m_Data = new File(Setting("data")).getAbsoluteFile();
      m_Root.mkdirs();
      m_Data.mkdirs();
      m_Users = new Users(this);
      m_Ftplet = new SiteFtplet(this);
   }

   public String Setting(String key)
   {
      return m_Settings.getProperty(key, "");
   }

   public void Log(String kind, String user, String text)
   {
      LogEntry e = new LogEntry();
      e.m_Kind = kind;
      e.m_User = user;
      e.m_Text = text;
      e.m_Time = System.currentTimeMillis();
      m_Log.add(e);
   }

   // Start both listeners; returns once they accept connections
   public void Start() throws Exception
   {
      Keys.Ensure(this);
      FtpServerFactory factory = new FtpServerFactory();
      factory.setUserManager(m_Users);
      NativeFileSystemFactory fs = new NativeFileSystemFactory();
      fs.setCreateHome(true);
      factory.setFileSystem(fs);
      factory.getFtplets().put("site", (Ftplet)m_Ftplet);
      // Apache FtpServer allows 10 logins at a time by default; the server's own limits are per user and group
      ConnectionConfigFactory connections = new ConnectionConfigFactory();
      connections.setMaxLogins(1000);
      factory.setConnectionConfig(connections.createConnectionConfig());
      factory.addListener("default", Listener(Integer.parseInt(Setting("port")), false));
      factory.addListener("ssl", Listener(Integer.parseInt(Setting("ssl_port")), true));
      m_Server = factory.createServer();
      m_Server.start();
      Log("SYSLOG", "-", "Server started");
   }

   public void Stop()
   {
      if (m_Server != null)
         m_Server.stop();
   }

   private org.apache.ftpserver.listener.Listener Listener(int port, boolean implicit)
   {
      SslConfigurationFactory ssl = new SslConfigurationFactory();
      ssl.setKeystoreFile(Keys.ServerStore(this));
      ssl.setKeystorePassword(STORE_PASS);
      ssl.setKeyPassword(STORE_PASS);
      ssl.setKeyAlias("server");
      SslConfiguration sslConfig = ssl.createSslConfiguration();

      DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
      data.setSslConfiguration(sslConfig);
      data.setPassiveAddress(Setting("address"));
      data.setActiveIpCheck(false);

      ListenerFactory listener = new ListenerFactory();
      listener.setServerAddress(Setting("address"));
      listener.setPort(port);
      listener.setImplicitSsl(implicit);
      listener.setSslConfiguration(sslConfig);
      listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
      return listener.createListener();
   }

   public static void main(String[] args) throws Exception
   {
      StandIn server = new StandIn(new File(args.length > 0 ? args[0] : "stubs/standin.properties"));
      server.Start();
      System.out.println("Stand-in listening on " + server.Setting("address") + " port " + server.Setting("port")
         + " (implicit SSL " + server.Setting("ssl_port") + "), admin " + server.Setting("admin_user"));
   }
}
