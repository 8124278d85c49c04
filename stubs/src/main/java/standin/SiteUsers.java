/*
 * Part of the stand-in server (stubs/): the SITE commands of users (protocol section Users). Every
 * reply is computed from the user store (Users), the finished transfers, the log and the sessions.
 * Per-user settings live in UserInfo.m_Values under their CHANGE field names; speeds in bytes/s.
 */
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import standin.Users.UserInfo;

public class SiteUsers
{
   /** A command of this module: its reply lines (code 200); errors are thrown. */
   interface Lines
   {
      List<String> Run(SiteFtplet.Context ctx, UserInfo u, Args a) throws Exception;
   }

   /** The CHANGE fields: name, label, kind (t text, n number, 2 two numbers, s speed, f +/- flags), default. */
   static final String FIELDS[][] = {
      {"comment", "Comment", "t", ""}, {"credits", "Credits", "n", "0"}, {"flags", "Flags", "f", ""},
      {"group_slots", "Group slots", "2", "0 0"}, {"homedir", "Homedir", "t", "/"}, {"idle", "Idle timeout", "n", "900"},
      {"permissions", "Permissions", "f", ""}, {"ratio", "Ratio", "n", "3"}, {"max_dlspeed", "Max DL speed", "s", "0"},
      {"max_ulspeed", "Max UL speed", "s", "0"}, {"max_sim_down", "Max sim down", "n", "-1"},
      {"max_sim_up", "Max sim up", "n", "-1"}, {"num_logins", "Num logins", "2", "-1 -1"},
      {"startup_dir", "Startup dir", "t", "/"}, {"tagline", "Tagline", "t", ""}, {"time_limit", "Time limit", "n", "0"},
      {"timeframe", "Time frame", "2", "0 0"}, {"wkly_allotment", "Weekly allotment", "n", "0"}};

   /** The stats periods of SHOW and STATS: key, name, calendar field the period starts at (0 all time). */
   static final Object PERIODS[][] = {{"ALL", "All time", 0}, {"WK", "This week", Calendar.DAY_OF_WEEK},
      {"DAY", "Today", Calendar.HOUR_OF_DAY}, {"MONTH", "This month", Calendar.DAY_OF_MONTH}};

   public static void Register(StandIn s, SiteFtplet site)
   {
      Add(site, s, "USERS", "List users (* all, 6 deleted, else a name pattern)", "USERS <*|6|pattern>", false, (ctx, u, a) -> {
         List<String> lines = new ArrayList<String>();
         String filter = a.Size() == 0 ? "*" : a.Get(0);
         for (UserInfo v : s.m_Users.m_Users.values())
            if (filter.equals("6") ? v.IsDeleted() : !v.IsDeleted() && Users.Matches(filter, v.m_Name))
               lines.add(" " + v.m_Name + " " + (v.m_Group.isEmpty() ? "" : v.m_Group + " ") + "UL: "
                  + Stats(s, v.m_Name, true, 0)[1] + " DL: " + Stats(s, v.m_Name, false, 0)[1] + " Credit: " + v.m_Credits);
         lines.add(lines.size() + " users listed.");
         return lines;
      });
      Add(site, s, "ADDUSER", "Add a user", "ADDUSER <user> <pass> [ip masks]", false, (ctx, u, a) -> New(s, "", a));
      Add(site, s, "GADDUSER", "Add a user to a group", "GADDUSER <group> <user> <pass> [ip masks]", false,
         (ctx, u, a) -> New(s, Group(s, a.Get(0)), a.From(1)));
      Add(site, s, "DELUSER", "Delete a user (flag 6; can be readded)", "DELUSER <user>", true, (ctx, u, a) -> {
         Check(!u.IsDeleted(), u.m_Name + " is already deleted.");
         u.m_Flags += "6";
         return Ok("User " + u.m_Name + " deleted.");
      });
      Add(site, s, "READD", "Readd a deleted user", "READD <user>", true, (ctx, u, a) -> {
         Check(u.IsDeleted(), u.m_Name + " is not deleted.");
         u.m_Flags = u.m_Flags.replace("6", "");
         return Ok("User " + u.m_Name + " readded.");
      });
      Add(site, s, "PURGE", "Remove a deleted user for good", "PURGE <user>", true, (ctx, u, a) -> {
         Check(u.IsDeleted(), u.m_Name + " is not deleted; delete the user first.");
         s.m_Users.m_Users.remove(u.m_Name);
         return Ok("User " + u.m_Name + " purged.");
      });
      Add(site, s, "ADDIP", "Add IP masks to a user", "ADDIP <user> <mask> [mask...]", true, (ctx, u, a) -> {
         List<String> masks = Arrays.asList(a.Rest(1).split(" +"));
         for (String m : masks)
            Check(!u.m_IPs.contains(m), u.m_Name + " already has IP " + m + ".");
         u.m_IPs.addAll(masks);
         return Ok("Added IP " + String.join(" ", masks) + " to " + u.m_Name + ".");
      });
      Add(site, s, "DELIP", "Remove an IP mask (or its number) from a user", "DELIP <user> <mask|number>", true, (ctx, u, a) -> {
         String m = a.Get(1).matches("\\d+") && Integer.parseInt(a.Get(1)) < u.m_IPs.size() ? u.m_IPs.get(Integer.parseInt(a.Get(1))) : a.Get(1);
         Check(u.m_IPs.remove(m), u.m_Name + " has no IP " + m + ".");
         return Ok("Removed IP " + m + " from " + u.m_Name + ".");
      });
      Add(site, s, "MSG", "Leave a message for a user", "MSG <user> <text>", true, (ctx, u, a) -> {
         String old = u.m_Values.get("messages");
         u.m_Values.put("messages", (old == null ? "" : old + "\n") + Time(System.currentTimeMillis()) + " from " + ctx.User() + ": " + a.Rest(1));
         return Ok("Message left for " + u.m_Name + ".");
      });
      Add(site, s, "CHGRP", "Change a user's group", "CHGRP <user> <group>", true, (ctx, u, a) -> {
         u.m_Group = Group(s, a.Get(1));
         return Ok(u.m_Name + " is now in group " + u.m_Group + ".");
      });
      Add(site, s, "CHPASS", "Change a user's password", "CHPASS <user> <pass>", true, (ctx, u, a) -> {
         u.m_Password = a.Get(1);
         return Ok("Password of " + u.m_Name + " changed.");
      });
      Add(site, s, "RENUSER", "Rename a user", "RENUSER <user> <new name>", true, (ctx, u, a) -> {
         String old = u.m_Name;
         Check(s.m_Users.Get(a.Get(1)) == null, "User " + a.Get(1) + " already exists.");
         s.m_Users.m_Users.remove(old);
         s.m_Users.m_Users.put(u.m_Name = a.Get(1), u);
         synchronized (s.m_Transfers)
         {
            for (StandIn.Transfer t : s.m_Transfers)
               if (t.m_User.equals(old))
                  t.m_User = u.m_Name;
         }
         synchronized (s.m_Log)
         {
            for (StandIn.LogEntry e : s.m_Log)
               if (old.equals(e.m_User))
                  e.m_User = u.m_Name;
         }
         return Ok("User " + old + " renamed to " + u.m_Name + ".");
      });
      Add(site, s, "GIVE", "Give a user credits (kB)", "GIVE <user> <kB>", true, (ctx, u, a) -> Credits(u, Long.parseLong(a.Get(1))));
      Add(site, s, "TAKE", "Take credits (kB) from a user", "TAKE <user> <kB>", true, (ctx, u, a) -> Credits(u, -Long.parseLong(a.Get(1))));
      Add(site, s, "USER", "Show a user's account", "USER <user>", true, (ctx, u, a) -> {
         List<String> lines = new ArrayList<String>(Arrays.asList("User: " + u.m_Name + "  Group: " + Or(u.m_Group)
            + "  Flags: " + Or(u.m_Flags), "Comment: " + V(u, "comment"), "Tagline: " + V(u, "tagline"),
            "Credits: " + u.m_Credits + " kB  Ratio: 1:" + V(u, "ratio"), "Logins: " + V(u, "num_logins")
            + " (total, same IP)  Startup dir: " + V(u, "startup_dir")));
         for (int i = 0; i < u.m_IPs.size(); ++i)
            lines.add("IP" + i + ": " + u.m_IPs.get(i));
         String msgs = u.m_Values.get("messages");
         for (String m : msgs == null ? new String[0] : msgs.split("\n"))
            lines.add("Message " + m);
         lines.add("End of user " + u.m_Name + ".");
         return lines;
      });
      Add(site, s, "FLAGS", "Show a user's flags", "FLAGS <user>", true, (ctx, u, a) -> {
         List<String> lines = new ArrayList<String>(Arrays.asList("Flags of " + u.m_Name + ": " + Or(u.m_Flags)));
         for (char f : u.m_Flags.toCharArray())
            lines.add(" " + f + " " + (f == '1' ? "site operator" : f == '6' ? "deleted" : "flag " + f));
         lines.add("End of flags.");
         return lines;
      });
      Add(site, s, "PERMISSIONS", "Show a user's permissions", "PERMISSIONS <user>", true, (ctx, u, a) ->
         Ok("Permissions of " + u.m_Name + ": " + Or(V(u, "permissions"))));
      Add(site, s, "STATS", "Show a user's transfer stats", "STATS <user>", true, (ctx, u, a) -> {
         List<String> lines = new ArrayList<String>(Arrays.asList("Transfer stats of " + u.m_Name + ":"));
         for (Object p[] : PERIODS)
         {
            long up[] = Stats(s, u.m_Name, true, Since((Integer)p[2])), dn[] = Stats(s, u.m_Name, false, Since((Integer)p[2]));
            lines.add(" " + p[1] + ": up " + up[0] + " files " + up[1] + " bytes / down " + dn[0] + " files " + dn[1] + " bytes");
         }
         lines.add("End of stats.");
         return lines;
      });
      Add(site, s, "SEEN", "When a user was last seen", "SEEN <user>", true, (ctx, u, a) -> {
         for (Sessions.Session x : s.m_Sessions.All())
            if (x.User().equals(u.m_Name))
               return Ok(u.m_Name + " is online now from " + x.IP() + " since " + Time(x.m_Connected) + ".");
         long log[] = Log(s, u.m_Name);
         return Ok(log[3] == 0 ? u.m_Name + " has not been seen yet." : u.m_Name + " was last seen " + Time(log[4] * 1000) + ".");
      });
      Add(site, s, "SHOW", "Show a user's file, one key a line", "SHOW <user>", true, (ctx, u, a) -> {
         long log[] = Log(s, u.m_Name);
         int online = 0;
         for (Sessions.Session x : s.m_Sessions.All())
            online += x.User().equals(u.m_Name) ? 1 : 0;
         List<String> lines = new ArrayList<String>();
         Key(lines, "USER", V(u, "comment"));
         Key(lines, "GENERAL", V(u, "wkly_allotment") + " " + V(u, "num_logins").split(" ")[0] + " " + V(u, "max_dlspeed") + " " + V(u, "max_ulspeed"));
         Key(lines, "LOGINS", V(u, "num_logins") + " " + V(u, "max_sim_down") + " " + V(u, "max_sim_up"));
         Key(lines, "TIMEFRAME", V(u, "timeframe"));
         Key(lines, "RATIO", V(u, "ratio"));
         Key(lines, "CREDITS", "" + u.m_Credits);
         Key(lines, "TAGLINE", V(u, "tagline"));
         Key(lines, "DIR", V(u, "startup_dir"));
         Key(lines, "TIME", log[3] + " " + log[4] + " " + V(u, "time_limit") + " " + online);
         Key(lines, "SLOTS", V(u, "group_slots"));
         Key(lines, "USET", V(u, "idle"));
         Key(lines, "FLAGS", u.m_Flags);
         Key(lines, "PERMISSIONS", V(u, "permissions"));
         Key(lines, "GROUP", u.m_Group);
         for (String ip : u.m_IPs)
            Key(lines, "IP", ip);
         Key(lines, "NUKE", log[0] + " " + log[1] + " " + log[2]);
         for (Object p[] : PERIODS)
            for (int up = 1; up >= 0; --up)
            {
               long st[] = Stats(s, u.m_Name, up == 1, Since((Integer)p[2]));
               Key(lines, p[0] + (up == 1 ? "UP" : "DN"), st[0] + " " + (st[1] + 1023) / 1024 + " " + st[2]);
            }
         lines.add("End of user file.");
         return lines;
      });
      Add(site, s, "CHANGE", "Change (or without a value show) a setting of a user", "CHANGE <user> <field> [value [value]]", true, (ctx, u, a) -> {
         String f[] = null;
         for (String x[] : FIELDS)
            f = x[0].equalsIgnoreCase(a.Get(1)) ? x : f;
         Check(f != null, "Unknown field " + a.Get(1) + ".");
         if (a.Size() > 2)
         {
            String v = f[2].equals("t") ? a.Rest(2) : f[2].equals("2") ? Long.parseLong(a.Get(2)) + " " + Long.parseLong(a.Get(3))
               : f[2].equals("f") ? Flags(V(u, f[0]), a.Get(2)) : "" + Long.parseLong(a.Get(2)) * (f[2].equals("s") ? 1024 : 1);
            if (f[0].equals("flags"))
               u.m_Flags = v;
            else if (f[0].equals("credits"))
               u.m_Credits = Long.parseLong(v);
            else
               u.m_Values.put(f[0], v);
         }
         String v = f[2].equals("s") ? Long.parseLong(V(u, f[0])) / 1024 + " kB/s" : V(u, f[0]);
         return Ok(f[1] + " for " + u.m_Name + (a.Size() > 2 ? " changed to " : " set to ") + v);
      });
   }

   // Register a command that runs with the store locked and saved after it; with user, word 0 names an existing user
   static void Add(SiteFtplet site, StandIn s, String name, String desc, String usage, boolean user, Lines cmd)
   {
      site.Add(name, desc, usage, (ctx, a) -> {
         synchronized (s.m_Users)
         {
            UserInfo u = user ? s.m_Users.Get(a.Get(0)) : null;
            Check(!user || u != null, "User " + a.Get(0) + " does not exist.");
            SiteFtplet.Reply r = new SiteFtplet.Reply(200, cmd.Run(ctx, u, a));
            s.m_Users.Save();
            return r;
         }
      });
   }

   static List<String> Ok(String line)
   {
      return Arrays.asList(line);
   }

   static void Check(boolean ok, String error) throws Exception
   {
      if (!ok)
         throw new Exception(error);
   }

   static String Or(String v)
   {
      return v.isEmpty() ? "none" : v;
   }

   static String Time(long ms)
   {
      return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
   }

   // A line of SHOW: " KEY values", no trailing space
   static void Key(List<String> lines, String key, String value)
   {
      lines.add((" " + key + " " + value).replaceAll("\\s+$", ""));
   }

   // A setting of the user (CHANGE field name), or its default
   static String V(UserInfo u, String field)
   {
      if (field.equals("flags"))
         return u.m_Flags;
      if (field.equals("credits"))
         return "" + u.m_Credits;
      for (String f[] : FIELDS)
         if (f[0].equals(field))
            return u.m_Values.getOrDefault(field, f[3]);
      return "";
   }

   // +abc adds, -abc removes those letters; a value without a sign replaces them all
   static String Flags(String current, String change)
   {
      char sign = change.charAt(0);
      if (sign != '+' && sign != '-')
         return change;
      for (char c : change.substring(1).toCharArray())
         current = current.replace("" + c, "") + (sign == '+' ? "" + c : "");
      return current;
   }

   static String Group(StandIn s, String name) throws Exception
   {
      Check(s.m_Users.m_Groups.containsKey(name), "Group " + name + " does not exist.");
      return name;
   }

   // ADDUSER and GADDUSER after the group: user pass [ips]
   static List<String> New(StandIn s, String group, Args a) throws Exception
   {
      Check(s.m_Users.Get(a.Get(0)) == null, "User " + a.Get(0) + " already exists.");
      UserInfo u = new UserInfo();
      u.m_Name = a.Get(0);
      u.m_Password = a.Get(1);
      u.m_Group = group;
      for (int i = 2; i < a.Size(); ++i)
         u.m_IPs.add(a.Get(i));
      s.m_Users.m_Users.put(u.m_Name, u);
      return Ok("User " + u.m_Name + " added" + (group.isEmpty() ? "" : " to group " + group) + ".");
   }

   static List<String> Credits(UserInfo u, long kb) throws Exception
   {
      Check(u.m_Credits + kb >= 0, u.m_Name + " has only " + u.m_Credits + " kB of credits.");
      u.m_Credits += kb;
      return Ok(u.m_Name + " now has " + u.m_Credits + " kB of credits.");
   }

   // Start of the current period that begins at a calendar field (0: all time)
   static long Since(int field)
   {
      if (field == 0)
         return 0;
      Calendar c = Calendar.getInstance();
      c.set(Calendar.HOUR_OF_DAY, 0);
      c.set(Calendar.MINUTE, 0);
      c.set(Calendar.SECOND, 0);
      c.set(Calendar.MILLISECOND, 0);
      if (field != Calendar.HOUR_OF_DAY)
         c.set(field, field == Calendar.DAY_OF_WEEK ? c.getFirstDayOfWeek() : 1);
      return c.getTimeInMillis();
   }

   // Files, bytes and last time (s) of a user's uploads or downloads since a time
   static long[] Stats(StandIn s, String user, boolean up, long since)
   {
      long r[] = new long[3];
      synchronized (s.m_Transfers)
      {
         for (StandIn.Transfer t : s.m_Transfers)
            if (t.m_User.equals(user) && t.m_Upload == up && t.m_Time >= since)
            {
               ++r[0];
               r[1] += t.m_Bytes;
               r[2] = t.m_Time / 1000;
            }
      }
      return r;
   }

   // From the log: times nuked, unnuked, sum of nuke multipliers, logins, last login (s)
   static long[] Log(StandIn s, String user)
   {
      long r[] = new long[5];
      synchronized (s.m_Log)
      {
         for (StandIn.LogEntry e : s.m_Log)
            if (user.equals(e.m_User))
            {
               if (e.m_Kind.equals("NUKE"))
               {
                  ++r[0];
                  String w[] = e.m_Text.split(" ");
                  r[2] += w.length > 1 && w[1].matches("\\d+") ? Long.parseLong(w[1]) : 0;
               }
               r[1] += e.m_Kind.equals("UNNUKE") ? 1 : 0;
               if (e.m_Kind.equals("LOGIN"))
               {
                  ++r[3];
                  r[4] = e.m_Time / 1000;
               }
            }
      }
      return r;
   }
}
