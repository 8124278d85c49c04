/*
 * Part of the stand-in server (stubs/): the Ftplet that Apache FtpServer runs around every command.
 * It answers SITE commands from the registry the modules fill (SiteUsers, SiteGroups, SiteFiles,
 * SiteServer, SiteRemote), serves LIST in the protocol's ls -l format, keeps the sessions, records
 * finished transfers, carries a file's kept values (SiteFiles) through RNTO, DELE and RMD, and
 * applies the server's login rules.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.attribute.PosixFileAttributes;
import java.nio.file.attribute.PosixFilePermissions;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import org.apache.ftpserver.filesystem.nativefs.impl.NativeFtpFile;
import org.apache.ftpserver.ftplet.DataConnection;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpFile;
import org.apache.ftpserver.ftplet.FtpReply;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.FtpletResult;

public class SiteFtplet extends DefaultFtplet
{
   /** A SITE command: runs with the session's context and its parsed arguments. */
   public interface Command
   {
      Reply Run(Context ctx, Args args) throws Exception;
   }

   /** What a command sees of its caller. */
   public static class Context
   {
      public StandIn m_Server;
      public FtpSession m_Session;
      public Sessions.Session m_Info;

      public String User()
      {
         return m_Session.getUser() == null ? "-" : m_Session.getUser().getName();
      }

      // The real file for a path as the client names it (relative to its current directory)
      public File File(String path) throws FtpException
      {
         FtpFile f = m_Session.getFileSystemView().getFile(path);
         return f instanceof NativeFtpFile ? ((NativeFtpFile)f).getPhysicalFile() : new File(m_Server.m_Root, path);
      }
   }

   /** A registered command with its help text. */
   public static class Entry
   {
      public String m_Name, m_Description, m_Usage;
      public Command m_Command;
   }

   /** The replies of SITE commands: every line NNN-text, the last NNN text. */
   public static class Reply implements FtpReply
   {
      private final int m_Code;
      private final List<String> m_Lines;
      private final long m_Time = System.currentTimeMillis();

      public Reply(int code, List<String> lines)
      {
         m_Code = code;
         m_Lines = lines.isEmpty() ? Arrays.asList("Command successful.") : lines;
      }

      public Reply(int code, String... lines)
      {
         this(code, Arrays.asList(lines));
      }

      public int getCode()
      {
         return m_Code;
      }

      public String getMessage()
      {
         return String.join("\n", m_Lines);
      }

      public long getSentTime()
      {
         return m_Time;
      }

      public boolean isPositive()
      {
         return m_Code < 400;
      }

      public String toString()
      {
         StringBuilder b = new StringBuilder();
         for (int i = 0; i < m_Lines.size(); ++i)
            b.append(m_Code).append(i + 1 < m_Lines.size() ? "-" : " ").append(m_Lines.get(i)).append("\r\n");
         return b.toString();
      }
   }

   /** The session attribute that keeps the RNFR file for onRenameEnd. */
   private static final String RENAME_FROM = "standin.rename_from";
   private final StandIn m_Server;
   /** SITE commands by upper-case name. */
   public final TreeMap<String, Entry> m_Commands = new TreeMap<String, Entry>();

   public SiteFtplet(StandIn server)
   {
      m_Server = server;
      Add("VERS", "Show the server's version", "VERS", (ctx, args) ->
         new Reply(200, m_Server.Setting("name") + "-" + m_Server.Setting("build")));
      Add("HELP", "List the SITE commands, or show one's usage", "HELP [command]", (ctx, args) ->
         Help(m_Commands, args.Size() > 0 ? args.Get(0) : null));
      SiteUsers.Register(server, this);
      SiteGroups.Register(server, this);
      SiteFiles.Register(server, this);
      SiteServer.Register(server, this);
      SiteRemote.Register(server, this);
   }

   public void Add(String name, String description, String usage, Command command)
   {
      Entry e = new Entry();
      e.m_Name = name;
      e.m_Description = description;
      e.m_Usage = usage;
      e.m_Command = command;
      m_Commands.put(name, e);
   }

   // The HELP reply over a registry: one line a command, or the usage of one
   public static Reply Help(TreeMap<String, Entry> commands, String name)
   {
      if (name != null)
      {
         Entry e = commands.get(name.toUpperCase());
         if (e == null)
            return new Reply(501, "No help for " + name);
         // The description first: the last line holds no comma (FTPConnection.UpdatePasv reads it)
         return new Reply(214, e.m_Description, "Usage: " + e.m_Usage);
      }
      List<String> lines = new ArrayList<String>();
      for (Entry e : commands.values())
         lines.add(" " + e.m_Name + ": " + e.m_Description);
      lines.add("End of help.");
      return new Reply(214, lines);
   }

   // Run one command of a registry on the arguments after its name
   public static Reply Dispatch(TreeMap<String, Entry> commands, Context ctx, String line)
   {
      Args args = new Args(line);
      if (args.Size() == 0)
         return new Reply(501, "Usage: SITE <command> [arguments]");
      Entry e = commands.get(args.Get(0).toUpperCase());
      if (e == null)
         return new Reply(500, "'" + args.Get(0) + "': command not understood.");
      try
      {
         return e.m_Command.Run(ctx, args.From(1));
      }
      catch (IndexOutOfBoundsException | NumberFormatException ex)
      {
         return new Reply(501, "Usage: " + e.m_Usage);
      }
      catch (Exception ex)
      {
         return new Reply(550, "" + ex.getMessage());
      }
   }

   //{{{ Ftplet hooks
   public FtpletResult onConnect(FtpSession session)
   {
      m_Server.m_Sessions.Open(session);
      return FtpletResult.DEFAULT;
   }

   public FtpletResult onDisconnect(FtpSession session)
   {
      m_Server.m_Sessions.Close(session);
      return FtpletResult.DEFAULT;
   }

   public FtpletResult beforeCommand(FtpSession session, FtpRequest request) throws FtpException, IOException
   {
      String cmd = request.getCommand().toUpperCase();
      Sessions.Session info = m_Server.m_Sessions.Touch(session, cmd);

      if (cmd.equals("PASS"))
      {
         String refused = SiteServer.LoginRefused(m_Server, session);
         if (refused != null)
         {
            session.write(new Reply(530, refused));
            return FtpletResult.SKIP;
         }
      }
      if (!session.isLoggedIn())
         return FtpletResult.DEFAULT;

      if (cmd.equals("SITE"))
      {
         Context ctx = new Context();
         ctx.m_Server = m_Server;
         ctx.m_Session = session;
         ctx.m_Info = info;
         session.write(Dispatch(m_Commands, ctx, request.hasArgument() ? request.getArgument() : ""));
         return FtpletResult.SKIP;
      }
      if (cmd.equals("LIST"))
         return List(session, request);
      // RNTO forgets the RNFR file before onRenameEnd runs
      if (cmd.equals("RNTO"))
         session.setAttribute(RENAME_FROM, session.getRenameFrom());
      return FtpletResult.DEFAULT;
   }

   public FtpletResult onLogin(FtpSession session, FtpRequest request)
   {
      m_Server.Log("LOGIN", session.getUser().getName(), "Login from " + session.getClientAddress().getAddress().getHostAddress());
      return FtpletResult.DEFAULT;
   }

   public FtpletResult onUploadEnd(FtpSession session, FtpRequest request) throws FtpException
   {
      Record(session, request, true);
      return FtpletResult.DEFAULT;
   }

   public FtpletResult onDownloadEnd(FtpSession session, FtpRequest request) throws FtpException
   {
      Record(session, request, false);
      return FtpletResult.DEFAULT;
   }

   // A file's kept owner, group, ratio and mirror id follow its rename and go with its delete
   public FtpletResult onRenameEnd(FtpSession session, FtpRequest request) throws FtpException
   {
      FtpFile from = (FtpFile)session.getAttribute(RENAME_FROM);
      File to = Physical(session, request);
      if (from != null && to != null && !from.doesExist() && to.exists())
         SiteFiles.Moved(m_Server, ((NativeFtpFile)from).getPhysicalFile(), to);
      return FtpletResult.DEFAULT;
   }

   public FtpletResult onDeleteEnd(FtpSession session, FtpRequest request) throws FtpException
   {
      File f = Physical(session, request);
      if (f != null && !f.exists())
         SiteFiles.Moved(m_Server, f, null);
      return FtpletResult.DEFAULT;
   }

   public FtpletResult onRmdirEnd(FtpSession session, FtpRequest request) throws FtpException
   {
      return onDeleteEnd(session, request);
   }
   //}}}

   // The real file that the command's argument names (null without one)
   private static File Physical(FtpSession session, FtpRequest request) throws FtpException
   {
      return request.hasArgument() ? ((NativeFtpFile)session.getFileSystemView().getFile(request.getArgument())).getPhysicalFile() : null;
   }

   // A finished transfer: the file's size now stands for the bytes moved
   private void Record(FtpSession session, FtpRequest request, boolean upload) throws FtpException
   {
      FtpFile f = session.getFileSystemView().getFile(request.getArgument());
      StandIn.Transfer t = new StandIn.Transfer();
      t.m_User = session.getUser().getName();
      Users.UserInfo u = m_Server.m_Users.Get(t.m_User);
      t.m_Group = u == null ? "" : u.m_Group;
      t.m_Path = f.getAbsolutePath();
      t.m_Upload = upload;
      t.m_Bytes = f.getSize();
      t.m_Time = System.currentTimeMillis();
      m_Server.m_Transfers.add(t);
      SiteFiles.Transferred(m_Server, session, t);
   }

   // LIST over the data connection, one ls -l line a file
   private FtpletResult List(FtpSession session, FtpRequest request) throws FtpException, IOException
   {
      String arg = request.hasArgument() ? request.getArgument().trim() : "";
      while (arg.startsWith("-"))
         arg = arg.indexOf(' ') < 0 ? "" : arg.substring(arg.indexOf(' ') + 1).trim();
      FtpFile dir = session.getFileSystemView().getFile(arg.length() == 0 ? "./" : arg);
      if (!dir.doesExist())
      {
         session.write(new Reply(550, "No such file or directory."));
         return FtpletResult.SKIP;
      }
      StringBuilder text = new StringBuilder();
      List<? extends FtpFile> files = dir.isDirectory() ? dir.listFiles() : Arrays.asList(dir);
      for (FtpFile f : files)
         text.append(ListLine(((NativeFtpFile)f).getPhysicalFile())).append("\r\n");

      session.write(new Reply(150, "Opening data connection for the file list."));
      try
      {
         DataConnection data = session.getDataConnection().openConnection();
         data.transferToClient(session, text.toString());
         session.write(new Reply(226, "Transfer complete."));
      }
      catch (Exception e)
      {
         session.write(new Reply(425, "Cannot open data connection."));
      }
      finally
      {
         session.getDataConnection().closeDataConnection();
      }
      return FtpletResult.SKIP;
   }

   // drwxr-xr-x   2 owner    group        4096 Jan  1 12:00 name
   public String ListLine(File f) throws IOException
   {
      PosixFileAttributes a = Files.readAttributes(f.toPath(), PosixFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
      String type = a.isDirectory() ? "d" : a.isSymbolicLink() ? "l" : "-";
      String owner = SiteFiles.Owner(m_Server, f, a.owner().getName());
      String group = SiteFiles.Group(m_Server, f, a.group().getName());
      Date time = new Date(a.lastModifiedTime().toMillis());
      boolean recent = System.currentTimeMillis() - time.getTime() < 180L * 24 * 3600 * 1000;
      String date = new SimpleDateFormat("MMM", Locale.US).format(time) + String.format(" %2d ", time.getDate())
         + new SimpleDateFormat(recent ? "HH:mm" : " yyyy").format(time);
      return String.format("%s%s %3d %-8s %-8s %10d %s %s", type, PosixFilePermissions.toString(a.permissions()),
         a.isDirectory() ? 2 : 1, owner, group, a.size(), date, f.getName());
   }
}
