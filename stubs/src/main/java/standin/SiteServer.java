/*
 * Part of the stand-in server (stubs/): the SITE commands of the server page, links and stats (sections Server page, Links, Stats).
 * The shutdown and authentication modes and the dates of the last filesystem synch and check are kept in the
 * settings (shutdown, authmode, fssync, fsck); the open requests are REQUEST log entries not yet filled.
 */
package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.security.auth.x500.X500Principal;

import org.apache.ftpserver.ftplet.FtpSession;

import standin.SiteFtplet.Reply;

public class SiteServer
{
   private static final long DAY = 24 * 3600 * 1000L;

   // Why a login (PASS) on this session is refused by the server's modes, or null when allowed
   public static String LoginRefused(StandIn server, FtpSession session)
   {
      if (server.Setting("authmode").equals("1") && !session.isSecure())
         return "Authentication mode 1: logins over SSL only.";
      Users.UserInfo u = server.m_Users.Get(session.getUserArgument());
      if (server.Setting("shutdown").equals("1") && (u == null || !u.IsSiteOp()))
         return "Server is shut down: site operators only.";
      return null;
   }

   public static void Register(StandIn server, SiteFtplet site)
   {
      List<StandIn.LogEntry> requests = Collections.synchronizedList(new ArrayList<StandIn.LogEntry>());
      site.Add("UPTIME", "Show when the server started and how long it runs", "UPTIME", (ctx, args) -> {
         long m = (System.currentTimeMillis() - server.m_Started.getTime()) / 60000;
         return new Reply(200, "Server started: " + server.m_Started, "Total Uptime: " + m / 1440 + " days, " + m / 60 % 24
            + " hours, " + m % 60 + " minutes", "Command successful.");
      });
      Mode(server, site, "SHUTDOWN", "Shutdown mode", "open", "siteops only");
      Mode(server, site, "AUTHMODE", "Authentication mode", "clear and SSL", "SSL only");
      site.Add("FSINFO", "Show when the filesystem was last synchronized and checked", "FSINFO", (ctx, args) ->
         new Reply(200, "Last Synch: " + server.m_Settings.getProperty("fssync", "Never"),
            "Last Check: " + server.m_Settings.getProperty("fsck", "Never"), "Command successful."));
      site.Add("FSSYNC", "Synchronize the filesystem: count what the served tree holds", "FSSYNC", (ctx, args) -> Walk(ctx, false));
      site.Add("FSCK", "Check the filesystem: find broken links and unreadable files", "FSCK", (ctx, args) -> Walk(ctx, true));
      site.Add("CERTINFO", "Show the server's SSL certificate", "CERTINFO", (ctx, args) -> {
         KeyStore store = KeyStore.getInstance("JKS");
         try (InputStream in = new FileInputStream(Keys.ServerStore(server)))
         {
            store.load(in, StandIn.STORE_PASS.toCharArray());
         }
         X509Certificate cert = (X509Certificate)store.getCertificate("server");
         LdapName dn = new LdapName(cert.getSubjectX500Principal().getName(X500Principal.RFC2253,
            Map.of("1.2.840.113549.1.9.1", "EMAILADDRESS")));
         String labels[] = {"C", "Country", "ST", "State", "L", "Locality", "O", "Organization", "OU", "Org Unit",
            "CN", "Common Name", "EMAILADDRESS", "Email Addr"};
         List<String> lines = new ArrayList<String>();
         for (int i = 0; i < labels.length; i += 2)
            for (Rdn r : dn.getRdns())
               if (r.getType().equalsIgnoreCase(labels[i]))
                  lines.add(labels[i + 1] + ": " + r.getValue());
         lines.addAll(Arrays.asList("Serial: " + cert.getSerialNumber().toString(16), "Valid until: " + cert.getNotAfter(),
            "Command successful."));
         return new Reply(200, lines);
      });
      site.Add("GENKEYS", "Make a new key pair and certificate", "GENKEYS", (ctx, args) -> {
         Keys.Generate(server);
         return Done(ctx, "Made a new key pair and certificate.");
      });
      site.Add("USERSYNC", "Reload the user store", "USERSYNC", (ctx, args) -> {
         server.m_Users.Load();
         return Done(ctx, "Reloaded " + server.m_Users.m_Users.size() + " users and " + server.m_Users.m_Groups.size() + " groups.");
      });
      site.Add("DUPE", "Search the dupe list", "DUPE [-max N] [-from mmddyy] [-to mmddyy] pattern", (ctx, args) -> {
         int max = 20, i = 0;
         long from = 0, to = Long.MAX_VALUE;
         SimpleDateFormat mdy = new SimpleDateFormat("MMddyy");
         for (; args.Get(i).startsWith("-"); i += 2)
            if (args.Get(i).equals("-max"))
               max = Integer.parseInt(args.Get(i + 1));
            else if (args.Get(i).equals("-from"))
               from = mdy.parse(args.Get(i + 1)).getTime();
            else if (args.Get(i).equals("-to"))
               to = mdy.parse(args.Get(i + 1)).getTime() + DAY;
            else
               throw new NumberFormatException();
         Pattern p = Pattern.compile("\\Q" + args.Rest(i).replace("*", "\\E.*\\Q") + "\\E", Pattern.CASE_INSENSITIVE);
         List<String> lines = new ArrayList<String>();
         synchronized (server.m_Dupes)
         {
            for (int n = server.m_Dupes.size() - 1; n >= 0 && lines.size() < max; --n)
            {
               StandIn.LogEntry e = server.m_Dupes.get(n);
               if (e.m_Time >= from && e.m_Time < to && p.matcher(e.m_Text).matches())
                  lines.add(mdy.format(new Date(e.m_Time)) + " " + e.m_Text + " (" + e.m_User + ")");
            }
         }
         lines.add(lines.size() + " dupes found.");
         return new Reply(200, lines);
      });
      site.Add("REQUEST", "List the open requests, or make one", "REQUEST [text]", (ctx, args) -> {
         if (args.Size() > 0)
            synchronized (server.m_Log)
            {
               server.Log("REQUEST", ctx.User(), args.Rest(0));
               requests.add(server.m_Log.get(server.m_Log.size() - 1));
            }
         List<String> lines = new ArrayList<String>();
         synchronized (requests)
         {
            for (StandIn.LogEntry e : requests)
               lines.add(String.format("%3d. %s (by %s on %s)", lines.size() + 1, e.m_Text, e.m_User, new Date(e.m_Time)));
         }
         lines.add(lines.size() + " requests open.");
         return new Reply(200, lines);
      });
      site.Add("REQFILLED", "Mark a request filled", "REQFILLED number", (ctx, args) -> {
         int n = Integer.parseInt(args.Get(0));
         if (n < 1 || n > requests.size())
            return new Reply(550, "No request number " + n + ".");
         StandIn.LogEntry e = requests.remove(n - 1);
         server.Log("REQUEST", ctx.User(), "Filled: " + e.m_Text + " (requested by " + e.m_User + ")");
         return new Reply(200, "Filled request " + n + ": " + e.m_Text, "Command successful.");
      });
      String logs[] = {"LOGINS", "LOGIN", "NUKELOG", "NUKE UNNUKE", "REQLOG", "REQUEST", "SYSLOG", "SYSLOG"};
      for (int i = 0; i < logs.length; i += 2)
      {
         List<String> kinds = Arrays.asList(logs[i + 1].split(" "));
         site.Add(logs[i], "Show the " + logs[i + 1] + " log entries of the last days holding a text", logs[i] + " [days] [search]", (ctx, args) -> {
            // The days may be left empty: a first word that is no number starts the search text
            int words = args.Size() > 0 && args.Get(0).matches("\\d+") ? 1 : 0;
            long since = words == 0 ? 0 : System.currentTimeMillis() - Long.parseLong(args.Get(0)) * DAY;
            String search = args.Size() > words ? args.Rest(words).toLowerCase() : "";
            List<String> lines = new ArrayList<String>();
            SimpleDateFormat when = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
            synchronized (server.m_Log)
            {
               for (StandIn.LogEntry e : server.m_Log)
               {
                  String line = when.format(new Date(e.m_Time)) + " " + e.m_Kind + " " + e.m_User + " " + e.m_Text;
                  if (kinds.contains(e.m_Kind) && e.m_Time >= since && line.toLowerCase().contains(search))
                     lines.add(line);
               }
            }
            lines.add(lines.size() + " log entries.");
            return new Reply(200, lines);
         });
      }
      site.Add("TIME", "Show the server's time", "TIME", (ctx, args) -> new Reply(200, "Server time is " + new Date()));
      for (String text : new String[] {"RULES", "WELCOME"})
         site.Add(text, "Show the site's " + text.toLowerCase() + " text", text, (ctx, args) -> {
            List<String> lines = new ArrayList<String>(Files.readAllLines(TextFile(server, text.toLowerCase())));
            lines.add("End of " + text.toLowerCase() + " text.");
            return new Reply(200, lines);
         });

      site.Add("LINKS", "List the links in the served tree", "LINKS", (ctx, args) -> {
         List<String> rows = new ArrayList<String>();
         try (Stream<Path> all = Files.walk(server.m_Root.toPath()))
         {
            for (Path p : all.filter(Files::isSymbolicLink).collect(Collectors.toList()))
               rows.add("| " + ClientPath(server, p) + " | " + ClientPath(server, p.getParent().resolve(Files.readSymbolicLink(p)).normalize()) + " |");
         }
         Collections.sort(rows);
         rows.add(0, "| LinkName | DirectoryPath |");
         rows.add(rows.size() - 1 + " links.");
         return new Reply(200, rows);
      });
      site.Add("LINK", "Make a link to a directory of the tree (-A<dir>: to an absolute path)", "LINK name|{name} source", (ctx, args) -> {
         String source = args.Rest(1);
         Path target = source.startsWith("-A") ? Paths.get(source.substring(2)) : ctx.File(source).toPath();
         if (!Files.isDirectory(target))
            return new Reply(550, "No such directory: " + source);
         Path link = ctx.File(args.Get(0)).toPath();
         Files.createSymbolicLink(link, target);
         return Done(ctx, "Linked " + ClientPath(server, link) + " to " + ClientPath(server, target));
      });
      site.Add("RMLINK", "Remove a link", "RMLINK name", (ctx, args) -> {
         Path link = ctx.File(args.Rest(0)).toPath();
         if (!Files.isSymbolicLink(link))
            return new Reply(550, "Not a link: " + args.Rest(0));
         Files.delete(link);
         return Done(ctx, "Removed the link " + ClientPath(server, link));
      });

      // Rankings: U up, D down, B both; upper case ranks users, lower case groups; then the days (0 all time)
      String stats[] = ("ALUP U0 MONTHUP U30 WKUP U7 DAYUP U1 ALDN D0 MONTHDN D30 WKDN D7 DAYDN D1 TRAFFIC B0 "
         + "GPAL u0 GPMN u30 GPWK u7 GPAD d0 GPMD d30 GPWD d7").split(" ");
      for (int i = 0; i < stats.length; i += 2)
      {
         char kind = stats[i + 1].charAt(0);
         boolean group = Character.isLowerCase(kind);
         int days = Integer.parseInt(stats[i + 1].substring(1));
         String title = (group ? "Groups" : "Users") + " by bytes " + (kind == 'B' ? "transferred" : "UuDd".indexOf(kind) < 2
            ? "uploaded" : "downloaded") + (days == 0 ? " of all time" : " in the last " + days + " days");
         site.Add(stats[i], "Rank " + title.toLowerCase(), stats[i], (ctx, args) -> {
            TreeMap<String, long[]> sums = new TreeMap<String, long[]>();
            synchronized (server.m_Transfers)
            {
               for (StandIn.Transfer t : server.m_Transfers)
                  if ((days == 0 || t.m_Time >= System.currentTimeMillis() - days * DAY)
                     && (kind == 'B' || t.m_Upload == ("Uu".indexOf(kind) >= 0)))
                  {
                     long s[] = sums.computeIfAbsent(!group ? t.m_User : t.m_Group.isEmpty() ? "NoGroup" : t.m_Group, k -> new long[2]);
                     ++s[0];
                     s[1] += t.m_Bytes;
                  }
            }
            List<String> names = new ArrayList<String>(sums.keySet());
            names.sort((a, b) -> Long.compare(sums.get(b)[1], sums.get(a)[1]));
            List<String> lines = new ArrayList<String>();
            lines.add(title + ":");
            for (String name : names)
               lines.add(String.format("%3d. %-12s %6d files %14d bytes", lines.size(), name, sums.get(name)[0], sums.get(name)[1]));
            lines.add(names.size() + (group ? " groups" : " users") + " ranked.");
            return new Reply(200, lines);
         });
      }
   }

   // A query or a setting of a 0/1 mode kept in the settings under the command's name
   private static void Mode(StandIn server, SiteFtplet site, String name, String title, String... captions)
   {
      String key = name.toLowerCase();
      site.Add(name, "Show or set the " + title.toLowerCase() + " (" + captions[1] + " when 1)", name + " [0|1]", (ctx, args) -> {
         if (args.Size() > 0)
         {
            if (!args.Get(0).matches("[01]"))
               throw new NumberFormatException();
            server.m_Settings.setProperty(key, args.Get(0));
            server.Log("SYSLOG", ctx.User(), title + " set to " + args.Get(0));
         }
         int mode = server.Setting(key).equals("1") ? 1 : 0;
         return new Reply(200, title + " is set to " + mode + " (" + captions[mode] + ")");
      });
   }

   // Walk the served tree, counting what it holds and, for a check, the broken links and unreadable files
   private static Reply Walk(SiteFtplet.Context ctx, boolean check) throws Exception
   {
      long dirs = 0, files = 0, bytes = 0;
      List<String> lines = new ArrayList<String>();
      try (Stream<Path> all = Files.walk(ctx.m_Server.m_Root.toPath()))
      {
         for (Path p : all.collect(Collectors.toList()))
         {
            BasicFileAttributes a = Files.readAttributes(p, BasicFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
            dirs += a.isDirectory() ? 1 : 0;
            files += a.isDirectory() ? 0 : 1;
            bytes += a.isRegularFile() ? a.size() : 0;
            if (check && (a.isSymbolicLink() ? !Files.exists(p) : !Files.isReadable(p)))
               lines.add((a.isSymbolicLink() ? "Broken link: " : "Unreadable: ") + ClientPath(ctx.m_Server, p));
         }
      }
      ctx.m_Server.m_Settings.setProperty(check ? "fsck" : "fssync", new Date().toString());
      return Done(ctx, (check ? "Checked " : "Synchronized ") + dirs + " directories and " + files + " files (" + bytes + " bytes)"
         + (check ? ": " + lines.size() + " problems." : "."), lines.toArray(new String[0]));
   }

   // A done job: logged to the system log; the reply shows the details, then the text
   private static Reply Done(SiteFtplet.Context ctx, String text, String... details)
   {
      ctx.m_Server.Log("SYSLOG", ctx.User(), text);
      List<String> lines = new ArrayList<String>(Arrays.asList(details));
      lines.addAll(Arrays.asList(text, "Command successful."));
      return new Reply(200, lines);
   }

   // A path of the served tree as clients name it (/dir), any other as it is
   private static String ClientPath(StandIn server, Path p)
   {
      Path root = server.m_Root.toPath();
      return p.startsWith(root) ? "/" + root.relativize(p).toString().replace(File.separatorChar, '/') : p.toString();
   }

   // A text file named in the settings; a relative path is taken from the project root (the settings file's parent's parent)
   private static Path TextFile(StandIn server, String key)
   {
      File f = new File(server.Setting(key)), settings = new File(System.getProperty("standin.settings", "stubs/x"));
      return f.isAbsolute() ? f.toPath() : new File(settings.getAbsoluteFile().getParentFile().getParentFile(), f.getPath()).toPath();
   }
}
