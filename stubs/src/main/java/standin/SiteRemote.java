/*
 * Part of the stand-in server (stubs/): the SITE REMOTE commands (section Remote). An alias names
 * another FTP server; TUNNEL opens a real FTP connection to it with commons-net, logged in with the
 * alias's user, and keeps it open for the next tunnels until KILL or DISCONNECT closes it. Aliases
 * and mirrors are kept in the data directory (remote.ser).
 */
package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPSClient;

public class SiteRemote
{
   /** The settings of an alias by CHANGE's parameter names, and the values each accepts. */
   private static final List<String> PARAMS = Arrays.asList("address", "port", "username", "password", "remote_path",
      "server_type", "num_logins", "share_users", "local_path", "encmode", "timeout");
   private static final String[] VALID = { "\\S+", "\\d+", "\\S+", "\\S+", ".*", "[DG]", "\\d+", "[01]", ".+", "[023]", "\\d+" };

   /** An open tunnel connection. */
   private static class Conn
   {
      int m_Sd;
      String m_Alias, m_Owner;
      FTPClient m_Client;
      long m_Connected, m_Used;
   }

   private final File m_File;
   private TreeMap<String, String[]> m_Aliases = new TreeMap<String, String[]>();
   /** Mirrors: id, alias, weight, "*" for the default or " ". */
   private ArrayList<String[]> m_Mirrors = new ArrayList<String[]>(Arrays.<String[]>asList(new String[] { "1", "LOCAL", "100", "*" }));
   private final List<Conn> m_Conns = new ArrayList<Conn>();
   private int m_NextSd = 10;
   private final TreeMap<String, SiteFtplet.Entry> m_Commands = new TreeMap<String, SiteFtplet.Entry>();

   public static void Register(StandIn server, SiteFtplet site)
   {
      SiteRemote remote = new SiteRemote(server);
      site.Add("REMOTE", "Remote sites, aliases and mirrors (REMOTE HELP lists them)", "REMOTE <command> [arguments]",
         (ctx, args) -> remote.Run(ctx, args));
   }

   private synchronized SiteFtplet.Reply Run(SiteFtplet.Context ctx, Args args)
   {
      return SiteFtplet.Dispatch(m_Commands, ctx, args.Rest(0));
   }

   @SuppressWarnings("unchecked")
   private SiteRemote(StandIn server)
   {
      m_File = new File(server.m_Data, "remote.ser");
      try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(m_File)))
      {
         m_Aliases = (TreeMap<String, String[]>)in.readObject();
         m_Mirrors = (ArrayList<String[]>)in.readObject();
      }
      catch (Exception e)
      {
         // none saved yet
      }

      Add("HELP", "List the REMOTE commands, or show one's usage", "HELP [command]", (ctx, args) ->
         SiteFtplet.Help(m_Commands, args.Size() > 0 ? args.Get(0) : null));
      Add("ALIASES", "List the aliases", "ALIASES", (ctx, args) -> {
         List<String> lines = new ArrayList<String>();
         lines.add("|Type|Alias|Address:Port|RemotePath|");
         for (Map.Entry<String, String[]> e : m_Aliases.entrySet())
         {
            String[] v = e.getValue();
            lines.add(String.format("|%-3s|%s|%s:%s|%s|", v[5], e.getKey(), v[0], v[1], v[4]));
         }
         lines.add(m_Aliases.size() + " aliases.");
         return new SiteFtplet.Reply(200, lines);
      });
      Add("ALIAS", "Show the settings of an alias", "ALIAS <alias>", (ctx, args) -> {
         String name = args.Rest(0);
         String[] v = Alias(name);
         return new SiteFtplet.Reply(200, "Alias: " + name, "Address/Port: " + v[0] + ":" + v[1], "Remote Path: " + v[4],
            "User: " + v[2] + "  Max Logins: " + v[6] + " (0 = unlimited)",
            "Server Type: " + v[5] + "  Share Users: " + (v[7].equals("1") ? "Yes" : "No"),
            "Encryption Mode: " + v[9] + " (" + (v[9].equals("0") ? "Clear" : "SSLv" + v[9]) + ")",
            "Timeout: " + v[10] + " seconds", "End of alias info.");
      });
      Add("ADDALIAS", "Add an alias", "ADDALIAS <alias> <address> <port> <user> <password> [remote path]", (ctx, args) -> {
         String name = args.Get(0);
         if (m_Aliases.containsKey(name))
            throw new Exception("Alias " + name + " already exists.");
         Integer.parseInt(args.Get(2));
         m_Aliases.put(name, new String[] { args.Get(1), args.Get(2), args.Get(3), args.Get(4),
            args.Size() > 5 ? args.Rest(5) : "/", "D", "0", "0", "/" + name, "0", "30" });
         return Saved("Alias " + name + " added.");
      });
      Add("DELALIAS", "Delete an alias, its connections and mirror entries", "DELALIAS <alias>", (ctx, args) -> {
         String name = args.Rest(0);
         Alias(name);
         Disconnect(name);
         m_Aliases.remove(name);
         m_Mirrors.removeIf(m -> m[1].equals(name));
         return Saved("Alias " + name + " deleted.");
      });
      Add("CHANGE", "Change or show a setting of an alias", "CHANGE <alias> <" + String.join("|", PARAMS) + "> [value]", (ctx, args) -> {
         int n = Words(args);
         String name = Join(args, n), param = args.Get(n).toLowerCase();
         String[] v = Alias(name);
         int i = PARAMS.indexOf(param);
         if (i < 0)
            throw new Exception("Unknown setting " + param + ".");
         String label = Character.toUpperCase(param.charAt(0)) + param.substring(1).replace('_', ' ') + " of " + name;
         if (args.Size() == n + 1)
            return new SiteFtplet.Reply(200, label + " is set to " + (i == 3 ? "********" : v[i]));
         String value = args.Rest(n + 1);
         if (!value.matches(VALID[i]))
            return new SiteFtplet.Reply(501, "Bad value for " + param + ": " + value);
         v[i] = value;
         return Saved(label + " changed to " + (i == 3 ? "********" : value) + ".");
      });
      Add("TUNNEL", "Send a command to an alias's server over a kept connection", "TUNNEL <alias> <command>", (ctx, args) -> {
         int n = Words(args);
         String line = args.Rest(n);
         Conn c = Connection(ctx, Join(args, n));
         List<String> lines = new ArrayList<String>();
         int code;
         try
         {
            // A preliminary (1xx) reply is followed by the final one
            for (code = c.m_Client.sendCommand(line); ; code = c.m_Client.getReply())
            {
               for (String s : c.m_Client.getReplyStrings())
                  lines.add(s.matches("\\d\\d\\d[ -].*") ? s.substring(4) : s);
               if (code >= 200)
                  break;
            }
         }
         catch (IOException e)
         {
            Close(c);
            throw new Exception("Connection to " + c.m_Alias + " lost: " + e.getMessage());
         }
         c.m_Used = System.currentTimeMillis();
         return new SiteFtplet.Reply(code, lines);
      });
      Add("CONNECTIONS", "List the open tunnel connections", "CONNECTIONS", (ctx, args) -> {
         long now = System.currentTimeMillis();
         List<String> lines = new ArrayList<String>();
         lines.add("|SDsc|PiD/User|Alias|Connect|Idle|");
         for (Conn c : m_Conns)
            lines.add(String.format("|%6s |%s|%s|%s|%s|", c.m_Sd + (c.m_Client instanceof FTPSClient ? "s" : "c"), c.m_Owner,
               c.m_Alias, Time(now - c.m_Connected), Time(now - c.m_Used)));
         lines.add(m_Conns.size() + " remote connections.");
         return new SiteFtplet.Reply(200, lines);
      });
      Add("KILL", "Close one tunnel connection", "KILL <sdsc number>", (ctx, args) -> {
         int sd = Integer.parseInt(args.Get(0));
         for (Conn c : m_Conns)
            if (c.m_Sd == sd)
            {
               Close(c);
               return new SiteFtplet.Reply(200, "Remote connection " + sd + " closed.");
            }
         throw new Exception("No remote connection " + sd + ".");
      });
      Add("DISCONNECT", "Close every tunnel connection to an alias", "DISCONNECT <alias>", (ctx, args) -> {
         String name = args.Rest(0);
         Alias(name);
         return new SiteFtplet.Reply(200, Disconnect(name) + " connections to " + name + " closed.");
      });
      Add("MIRRORS", "List the mirrors", "MIRRORS", (ctx, args) -> {
         List<String> lines = new ArrayList<String>();
         lines.add("|ID |Alias          |Weight|");
         m_Mirrors.sort((a, b) -> a[0].equals(b[0]) ? a[1].compareTo(b[1]) : Integer.parseInt(a[0]) - Integer.parseInt(b[0]));
         for (String[] m : m_Mirrors)
            lines.add(String.format("|%02d%s|%-15s|%-6s|", Integer.parseInt(m[0]), m[3], m[1], m[2]));
         lines.add("End of mirror list.");
         return new SiteFtplet.Reply(200, lines);
      });
      Add("ADDMIRROR", "Add an alias (or LOCAL) to a mirror with a weight", "ADDMIRROR <id> <weight> <alias>", (ctx, args) -> {
         String alias = args.Rest(2), weight = "" + Integer.parseInt(args.Get(1));
         if (!alias.equals("LOCAL"))
            Alias(alias);
         if (Mirror(args.Get(0), alias, false) == null)
            m_Mirrors.add(new String[] { "" + Integer.parseInt(args.Get(0)), alias, weight, m_Mirrors.isEmpty() ? "*" : " " });
         return Saved("Mirror " + args.Get(0) + " " + alias + " added.");
      });
      Add("DELMIRROR", "Remove an alias from a mirror", "DELMIRROR <id> <alias>", (ctx, args) -> {
         m_Mirrors.remove(Mirror(args.Get(0), args.Rest(1), true));
         return Saved("Mirror " + args.Get(0) + " " + args.Rest(1) + " deleted.");
      });
      Add("DEFMIRROR", "Make a mirror entry the default", "DEFMIRROR <id> <alias>", (ctx, args) -> {
         String[] def = Mirror(args.Get(0), args.Rest(1), true);
         for (String[] m : m_Mirrors)
            m[3] = m == def ? "*" : " ";
         return Saved("Default mirror is " + args.Get(0) + " " + args.Rest(1) + ".");
      });
   }

   private void Add(String name, String description, String usage, SiteFtplet.Command command)
   {
      SiteFtplet.Entry e = new SiteFtplet.Entry();
      e.m_Name = name;
      e.m_Description = description;
      e.m_Usage = "REMOTE " + usage;
      e.m_Command = command;
      m_Commands.put(name, e);
   }

   private String[] Alias(String name) throws Exception
   {
      String[] v = m_Aliases.get(name);
      if (v == null)
         throw new Exception("No such alias: " + name);
      return v;
   }

   // How many leading words name an alias (a name with spaces may come without braces)
   private int Words(Args args) throws Exception
   {
      for (int n = args.Size(); n > 0; --n)
         if (m_Aliases.containsKey(Join(args, n)))
            return n;
      throw new Exception("No such alias: " + args.Get(0));
   }

   private static String Join(Args args, int n)
   {
      List<String> words = new ArrayList<String>();
      for (int i = 0; i < n; ++i)
         words.add(args.Get(i));
      return String.join(" ", words);
   }

   // The mirror entry id/alias; exists says whether it must be there (else it must not)
   private String[] Mirror(String id, String alias, boolean exists) throws Exception
   {
      for (String[] m : m_Mirrors)
         if (m[0].equals("" + Integer.parseInt(id)) && m[1].equals(alias))
         {
            if (exists)
               return m;
            throw new Exception("Mirror " + id + " already holds " + alias + ".");
         }
      if (exists)
         throw new Exception("No mirror " + id + " with " + alias + ".");
      return null;
   }

   private SiteFtplet.Reply Saved(String text) throws IOException
   {
      try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(m_File)))
      {
         out.writeObject(m_Aliases);
         out.writeObject(m_Mirrors);
      }
      return new SiteFtplet.Reply(200, text);
   }

   // The open connection to an alias, or a new one logged in with the alias's user
   private Conn Connection(SiteFtplet.Context ctx, String name) throws Exception
   {
      for (Conn c : m_Conns)
         if (c.m_Alias.equals(name))
            return c;
      String[] v = Alias(name);
      FTPClient client = v[9].equals("0") ? new FTPClient() : new FTPSClient(false);
      client.setConnectTimeout(Integer.parseInt(v[10]) * 1000);
      client.setDefaultTimeout(Integer.parseInt(v[10]) * 1000);
      try
      {
         client.connect(v[0], Integer.parseInt(v[1]));
         if (!client.login(v[2], v[3]))
            throw new IOException(client.getReplyString().trim());
      }
      catch (IOException e)
      {
         client.disconnect();
         throw new Exception("Cannot log in to " + name + " at " + v[0] + ":" + v[1] + ": " + e.getMessage());
      }
      Conn c = new Conn();
      c.m_Sd = m_NextSd++;
      c.m_Alias = name;
      c.m_Owner = ctx.m_Info.m_Pid + "/" + ctx.User();
      c.m_Client = client;
      c.m_Connected = c.m_Used = System.currentTimeMillis();
      m_Conns.add(c);
      return c;
   }

   private void Close(Conn c)
   {
      m_Conns.remove(c);
      try
      {
         c.m_Client.disconnect();
      }
      catch (IOException e)
      {
         // already gone
      }
   }

   private int Disconnect(String alias)
   {
      List<Conn> closing = new ArrayList<Conn>();
      for (Conn c : m_Conns)
         if (c.m_Alias.equals(alias))
            closing.add(c);
      closing.forEach(this::Close);
      return closing.size();
   }

   private static String Time(long ms)
   {
      long s = ms / 1000;
      return String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
   }
}
