/*
 * Part of the stand-in server (stubs/): the SITE commands of files (section Files). Modes are the
 * real POSIX permissions on disk; owners and groups (CHOWN, or the uploader), ratios, mirror ids and
 * the directories whose dupe checking is off are kept by path below the served root in
 * data/files.properties. Uploads into a directory with dupe checking on enter the dupe list.
 */
package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.PosixFilePermissions;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.ftpserver.ftplet.FtpSession;

import standin.SiteFtplet.Context;
import standin.SiteFtplet.Reply;

public class SiteFiles
{
   private static final String DONE = "Command successful.";
   /** kind + path ("owner/pub/a", "ratio/pub", "mirror/pub", "nodupe/pub") -> value */
   private static final Properties s_Meta = new Properties();
   private static File s_File;

   // Owner shown by LIST for a file (the one CHOWN set, else the system's)
   public static String Owner(StandIn server, File f, String system)
   {
      return s_Meta.getProperty("owner" + Path(server, f), system);
   }

   // Group shown by LIST for a file (the one CHOWN set, else the system's)
   public static String Group(StandIn server, File f, String system)
   {
      return s_Meta.getProperty("group" + Path(server, f), system);
   }

   // Called after every finished upload or download: an upload belongs to its uploader and enters the dupe list
   public static void Transferred(StandIn server, FtpSession session, StandIn.Transfer t)
   {
      if (!t.m_Upload)
         return;
      File f = new File(server.m_Root, t.m_Path);
      Put(server, "owner", f, t.m_User);
      Put(server, "group", f, t.m_Group.isEmpty() ? null : t.m_Group);
      synchronized (server.m_Dupes)
      {
         if (s_Meta.containsKey("nodupe" + Path(server, f.getParentFile()))
            || server.m_Dupes.stream().anyMatch(d -> d.m_Text.equals(f.getName())))
            return;
         StandIn.LogEntry e = new StandIn.LogEntry();
         e.m_Kind = "DUPE";
         e.m_Text = f.getName();
         e.m_User = t.m_User;
         e.m_Time = t.m_Time;
         server.m_Dupes.add(e);
      }
   }

   public static void Register(StandIn server, SiteFtplet site)
   {
      s_File = new File(server.m_Data, "files.properties");
      s_Meta.clear();
      try (InputStream in = new FileInputStream(s_File))
      {
         s_Meta.load(in);
      }
      catch (IOException e)
      {
         // no state yet
      }

      site.Add("CHMOD", "Change the mode of files", "CHMOD [-R] mode name", (ctx, a) -> {
         int i = a.Get(0).equals("-R") ? 1 : 0, mode = Integer.parseInt(a.Get(i), 8);
         StringBuilder rwx = new StringBuilder();
         for (int bit = 8; bit >= 0; --bit)
            rwx.append((mode >> bit & 1) == 0 ? '-' : "rwx".charAt(2 - bit % 3));
         for (File f : Tree(Existing(ctx, a.Rest(i + 1)), i == 1))
            Files.setPosixFilePermissions(f.toPath(), PosixFilePermissions.fromString(rwx.toString()));
         return new Reply(200, DONE);
      });
      site.Add("CHOWN", "Change the owner and group of files", "CHOWN [-R] owner:group name", (ctx, a) -> {
         int i = a.Get(0).equals("-R") ? 1 : 0;
         String og[] = (a.Get(i) + " ").split(":", 2), owner = og[0].trim(), group = og[1].trim();
         if (!owner.isEmpty() && server.m_Users.Get(owner) == null)
            throw new Exception("No such user: " + owner);
         for (File f : Tree(Existing(ctx, a.Rest(i + 1)), i == 1))
         {
            if (!owner.isEmpty())
               Put(server, "owner", f, owner);
            if (!group.isEmpty())
               Put(server, "group", f, group);
         }
         return new Reply(200, DONE);
      });
      site.Add("COPY", "Copy a file or directory tree", "COPY source|{source} destination", (ctx, a) -> {
         File src = Existing(ctx, a.Get(0)), dest = ctx.File(a.Rest(1));
         if (dest.isDirectory())
            dest = new File(dest, src.getName());
         if (dest.exists())
            throw new Exception(a.Rest(1) + ": File exists.");
         for (File f : Tree(src, true))
            Files.copy(f.toPath(), dest.toPath().resolve(src.toPath().relativize(f.toPath())), StandardCopyOption.COPY_ATTRIBUTES);
         return new Reply(200, DONE);
      });
      site.Add("FRATIO", "Show or set the ratio of a file or directory (-1 default, 0 free)", "FRATIO [ratio] name", (ctx, a) -> {
         String v = Number(ctx, a, "ratio", -1, 9, "-1"), name = a.Rest(Setting(a));
         return new Reply(200, v == null ? "Ratio of " + name + " uses the default." : v.equals("0") ? "Ratio of " + name + " is free."
            : "Ratio of " + name + ":" + v);
      });
      site.Add("DIRMIRROR", "Show or set the mirror id of a directory (0 default)", "DIRMIRROR [id] name", (ctx, a) -> {
         String v = Number(ctx, a, "mirror", 0, 99, "0"), name = a.Rest(Setting(a));
         return new Reply(200, v == null ? "Directory " + name + " uses the default mirror." : "Directory mirror id for " + name + " is " + v);
      });
      site.Add("DISKINFO", "Show the space of the served disk", "DISKINFO", (ctx, a) -> new Reply(200,
         "Disk of the served tree /", "Total space: " + server.m_Root.getTotalSpace() / 1048576 + " MB",
         "Free space: " + server.m_Root.getFreeSpace() / 1048576 + " MB", DONE));
      site.Add("SEARCH", "Search directories (and files, links) by name", "SEARCH [-f] [-l] -max {root} pattern", (ctx, a) -> {
         int i = 0, max = Integer.MAX_VALUE;
         boolean files = false, links = false;
         for (; a.Get(i).startsWith("-"); ++i)
            if (a.Get(i).equals("-f"))
               files = true;
            else if (a.Get(i).equals("-l"))
               links = true;
            else
               max = Integer.parseInt(a.Get(i).substring(1));
         Pattern p = Glob(a.Rest(i + 1));
         List<String> lines = new ArrayList<String>();
         File root = Existing(ctx, a.Get(i));
         for (File f : Tree(root, true))
         {
            boolean link = Files.isSymbolicLink(f.toPath());
            if (lines.size() < max && !f.equals(root) && p.matcher(f.getName()).matches() && (link ? links : f.isDirectory() || files))
               lines.add(Path(server, f) + (link ? " (link)" : f.isDirectory() ? "/" : ""));
         }
         lines.add(lines.size() + " matches found.");
         return new Reply(200, lines);
      });
      site.Add("DIRINFO", "Show the size and counts of a directory", "DIRINFO [-R] name", (ctx, a) -> {
         int i = a.Get(0).equals("-R") ? 1 : 0;
         File dir = Existing(ctx, a.Rest(i));
         if (!dir.isDirectory())
            throw new Exception(a.Rest(i) + ": Not a directory.");
         long dirs = 0, files = 0, bytes = 0;
         for (File f : i == 1 ? Tree(dir, true) : List.of(dir.listFiles()))
            if (f.isDirectory())
               dirs += f.equals(dir) ? 0 : 1;
            else
            {
               ++files;
               bytes += f.length();
            }
         return new Reply(200, "Directory: " + Path(server, dir), "Directories: " + dirs, "Files: " + files,
            "Total size: " + bytes + " bytes", "Owner: " + Owner(server, dir, "-") + "  Group: " + Group(server, dir, "-"), DONE);
      });
      site.Add("NEW", "Show the newest directories", "NEW [name]", (ctx, a) -> {
         File dir = Existing(ctx, a.Size() == 0 ? "." : a.Rest(0));
         List<String> lines = Tree(dir, true).stream().filter(f -> !f.equals(dir) && f.isDirectory())
            .sorted(Comparator.comparingLong(File::lastModified).reversed()).limit(10)
            .map(f -> new SimpleDateFormat("MMM dd HH:mm").format(new Date(f.lastModified())) + "  " + Path(server, f))
            .collect(Collectors.toList());
         lines.add(lines.size() + " new directories.");
         return new Reply(200, lines);
      });
      site.Add("DELTREE", "Delete a tree (renamed DELETED-name until RESTREE or PURGETREE)", "DELTREE name", (ctx, a) ->
         Rename(server, Existing(ctx, a.Rest(0)), Prefixed(ctx, a.Rest(0), "DELETED-")));
      site.Add("RESTREE", "Restore a tree deleted with DELTREE", "RESTREE name", (ctx, a) ->
         Rename(server, Existing(ctx, Path(server, Prefixed(ctx, a.Rest(0), "DELETED-"))), ctx.File(a.Rest(0))));
      site.Add("PURGETREE", "Erase a tree deleted with DELTREE", "PURGETREE name", (ctx, a) ->
         Erase(server, Existing(ctx, Path(server, Prefixed(ctx, a.Rest(0), "DELETED-")))));
      site.Add("WIPE", "Erase a file or tree", "WIPE name", (ctx, a) -> Erase(server, Existing(ctx, a.Rest(0))));
      site.Add("NUKE", "Nuke a directory (renamed NUKED-name, logged)", "NUKE dir|{dir} multiplier message", (ctx, a) ->
         Nuke(ctx, a, true));
      site.Add("UNNUKE", "Undo a nuke (NUKED-name back to name, logged)", "UNNUKE dir|{dir} multiplier message", (ctx, a) ->
         Nuke(ctx, a, false));
      site.Add("DUPEENABLE", "Turn dupe checking of a directory on or off", "DUPEENABLE name", (ctx, a) -> {
         File dir = Existing(ctx, a.Rest(0));
         boolean off = !s_Meta.containsKey("nodupe" + Path(server, dir));
         Put(server, "nodupe", dir, off ? "1" : null);
         return new Reply(200, "Dupe checking of " + a.Rest(0) + " is now " + (off ? "disabled." : "enabled."));
      });
      site.Add("UNDUPE", "Remove names from the dupe list", "UNDUPE pattern", (ctx, a) -> {
         Pattern p = Glob(a.Rest(0));
         int before = server.m_Dupes.size();
         server.m_Dupes.removeIf(d -> p.matcher(d.m_Text).matches());
         return new Reply(200, before - server.m_Dupes.size() + " entries removed from the dupe list.");
      });
   }

   //{{{ Helpers
   // The path of a real file as the client sees it ("/" the served root)
   private static String Path(StandIn server, File f)
   {
      return "/" + server.m_Root.toPath().relativize(f.toPath()).toString().replace('\\', '/');
   }

   private static File Existing(Context ctx, String name) throws Exception
   {
      File f = ctx.File(name);
      if (!Files.exists(f.toPath(), LinkOption.NOFOLLOW_LINKS))
         throw new Exception(name + ": No such file or directory.");
      return f;
   }

   private static void NotRoot(StandIn server, File f) throws Exception
   {
      if (Path(server, f).equals("/"))
         throw new Exception("/: Permission denied.");
   }

   // name with a prefix before its last part: a/b -> a/DELETED-b
   private static File Prefixed(Context ctx, String name, String prefix) throws Exception
   {
      File f = ctx.File(name);
      return new File(f.getParentFile(), prefix + f.getName());
   }

   // A file and, when recursive, everything below it (links not followed), parents first
   private static List<File> Tree(File f, boolean recursive) throws IOException
   {
      if (!recursive)
         return List.of(f);
      try (Stream<Path> s = Files.walk(f.toPath()))
      {
         return s.map(Path::toFile).collect(Collectors.toList());
      }
   }

   private static Pattern Glob(String glob)
   {
      return Pattern.compile(("\\Q" + glob + "\\E").replace("*", "\\E.*\\Q").replace("?", "\\E.\\Q"), Pattern.CASE_INSENSITIVE);
   }

   // FRATIO/DIRMIRROR: 1 when the first word is the value to set (the name follows), 0 for a query
   private static int Setting(Args a)
   {
      return a.Size() > 1 && a.Get(0).matches("-?\\d+") ? 1 : 0;
   }

   // Set (value null: remove) one kept value of a path and save the store
   private static void Put(StandIn server, String kind, File f, String value)
   {
      if (value == null)
         s_Meta.remove(kind + Path(server, f));
      else
         s_Meta.setProperty(kind + Path(server, f), value);
      Save();
   }

   private static synchronized void Save()
   {
      try (OutputStream out = new FileOutputStream(s_File))
      {
         s_Meta.store(out, "stand-in file owners, groups, ratios, mirror ids, dupe checking");
      }
      catch (IOException e)
      {
         // kept in memory
      }
   }

   // FRATIO/DIRMIRROR: "value name" sets the kept number (dflt removes it), "name" asks; returns the value (null default)
   private static String Number(Context ctx, Args a, String kind, int min, int max, String dflt) throws Exception
   {
      File f = Existing(ctx, a.Rest(Setting(a)));
      if (Setting(a) == 1)
      {
         int v = Integer.parseInt(a.Get(0));
         if (v < min || v > max)
            throw new NumberFormatException();
         Put(ctx.m_Server, kind, f, a.Get(0).equals(dflt) ? null : "" + v);
      }
      return s_Meta.getProperty(kind + Path(ctx.m_Server, f));
   }

   // Rename a tree, its kept values following it
   private static Reply Rename(StandIn server, File from, File to) throws Exception
   {
      NotRoot(server, from);
      if (to.exists())
         throw new Exception(to.getName() + ": File exists.");
      if (!from.renameTo(to))
         throw new Exception(from.getName() + ": Cannot rename.");
      Moved(server, from, to);
      return new Reply(200, from.getName() + " renamed to " + to.getName() + ".");
   }

   // After a rename (RNTO, DELTREE...) the kept values of a path and of all below it follow it; after a delete (to null) they go
   public static void Moved(StandIn server, File from, File to)
   {
      String old = Path(server, from), now = to == null ? null : Path(server, to);
      for (String k : new ArrayList<String>(s_Meta.stringPropertyNames()))
      {
         int p = k.indexOf('/');
         if (k.startsWith(old, p) && (k.length() == p + old.length() || k.charAt(p + old.length()) == '/'))
         {
            String value = (String)s_Meta.remove(k);
            if (now != null)
               s_Meta.setProperty(k.substring(0, p) + now + k.substring(p + old.length()), value);
         }
      }
      Save();
   }

   private static Reply Erase(StandIn server, File f) throws Exception
   {
      NotRoot(server, f);
      List<File> all = Tree(f, true);
      for (int i = all.size() - 1; i >= 0; --i)
      {
         String p = Path(server, all.get(i));
         for (String kind : new String[] {"owner", "group", "ratio", "mirror", "nodupe"})
            s_Meta.remove(kind + p);
         Files.delete(all.get(i).toPath());
      }
      Save();
      return new Reply(200, f.getName() + " erased.");
   }

   // NUKE {dir} mult msg renames dir to NUKED-dir, UNNUKE {dir|NUKED-dir} mult msg back; both logged for the dir's uploader
   private static Reply Nuke(Context ctx, Args a, boolean nuke) throws Exception
   {
      File dir = ctx.File(a.Get(0));
      if (dir.getName().startsWith("NUKED-"))
         dir = new File(dir.getParentFile(), dir.getName().substring(6));
      File nuked = new File(dir.getParentFile(), "NUKED-" + dir.getName());
      int mult = Integer.parseInt(a.Get(1));
      StandIn server = ctx.m_Server;
      Existing(ctx, Path(server, nuke ? dir : nuked));
      String uploader = null;
      for (File f : Tree(nuke ? dir : nuked, true))
         uploader = uploader != null ? uploader : s_Meta.getProperty("owner" + Path(server, f));
      Reply r = nuke ? Rename(server, dir, nuked) : Rename(server, nuked, dir);
      server.Log(nuke ? "NUKE" : "UNNUKE", uploader == null ? ctx.User() : uploader,
         (Path(server, dir) + " " + mult + " " + ctx.User() + " " + (a.Size() > 2 ? a.Rest(2) : "")).trim());
      return r;
   }
   //}}}
}
