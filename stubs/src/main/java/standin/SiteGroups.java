/*
 * Part of the stand-in server (stubs/): the SITE commands of groups and sessions (sections Groups,
 * Sessions). Groups live in the user store; a group's members are the users whose group it is.
 */
package standin;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.mina.core.session.IoSession;

public class SiteGroups
{
   public static void Register(StandIn server, SiteFtplet site)
   {
      Users users = server.m_Users;
      site.Add("GROUPS", "List the groups with their member counts", "GROUPS", (ctx, args) -> {
         List<String> lines = new ArrayList<String>();
         lines.add("Groups of " + server.Setting("name"));
         synchronized (users)
         {
            for (Users.GroupInfo g : users.m_Groups.values())
               lines.add(String.format(" (%3d) %s %s", Members(users, g.m_Name).size(), g.m_Name, g.m_Desc));
         }
         lines.add((lines.size() - 1) + " groups listed.");
         return new SiteFtplet.Reply(200, lines);
      });
      site.Add("GRPADD", "Add a group", "GRPADD name [description]", (ctx, args) -> {
         synchronized (users)
         {
            Users.GroupInfo g = new Users.GroupInfo();
            g.m_Name = Free(users, args.Get(0));
            g.m_Desc = args.Size() > 1 ? args.Rest(1) : "";
            users.m_Groups.put(g.m_Name, g);
            return Saved(users, "Group " + g.m_Name + " added.");
         }
      });
      site.Add("GRPDEL", "Delete a group; its members are left without a group", "GRPDEL group", (ctx, args) -> {
         synchronized (users)
         {
            Group(users, args.Get(0));
            for (Users.UserInfo u : Members(users, args.Get(0)))
               u.m_Group = "";
            users.m_Groups.remove(args.Get(0));
            return Saved(users, "Group " + args.Get(0) + " deleted.");
         }
      });
      site.Add("GRPREN", "Rename a group; its members follow", "GRPREN group newname", (ctx, args) -> {
         synchronized (users)
         {
            Users.GroupInfo g = Group(users, args.Get(0));
            Free(users, args.Get(1));
            for (Users.UserInfo u : Members(users, g.m_Name))
               u.m_Group = args.Get(1);
            users.m_Groups.remove(g.m_Name);
            users.m_Groups.put(g.m_Name = args.Get(1), g);
            return Saved(users, "Group " + args.Get(0) + " renamed to " + g.m_Name + ".");
         }
      });
      site.Add("GRPNFO", "Set a group's description", "GRPNFO group [description]", (ctx, args) -> {
         synchronized (users)
         {
            Users.GroupInfo g = Group(users, args.Get(0));
            if (args.Size() > 1)
               g.m_Desc = args.Rest(1);
            return Saved(users, "Description of group " + g.m_Name + " set to " + g.m_Desc);
         }
      });
      site.Add("GRPLOG", "Show or set a group's maximum logins (0 unlimited)", "GRPLOG group [logins]", (ctx, args) -> {
         synchronized (users)
         {
            Users.GroupInfo g = Group(users, args.Get(0));
            if (args.Size() > 1)
               g.m_MaxLogins = Integer.parseInt(args.Get(1));
            return Saved(users, "Max logins for group " + g.m_Name + " set to " + g.m_MaxLogins + ".");
         }
      });
      site.Add("GINFO", "Show a group's information and members", "GINFO group", (ctx, args) -> {
         synchronized (users)
         {
            Users.GroupInfo g = Group(users, args.Get(0));
            List<String> names = new ArrayList<String>();
            int online = 0;
            for (Users.UserInfo u : Members(users, g.m_Name))
            {
               names.add(u.m_Name);
               online += Of(server, u.m_Name).size();
            }
            return new SiteFtplet.Reply(200, "Group: " + g.m_Name, "Description: " + g.m_Desc,
               "Max logins: " + g.m_MaxLogins + " (0 = unlimited)", "Members (" + names.size() + "): " + String.join(" ", names),
               "Sessions online: " + online);
         }
      });

      site.Add("SWHO", "List the connected sessions", "SWHO", (ctx, args) -> {
         List<String> lines = new ArrayList<String>();
         lines.add(String.format("| %-4s | %-11s | %-15s | %-8s | %-8s |", "PiD", "User", "IP", "Online", "Idle"));
         long now = System.currentTimeMillis();
         for (Sessions.Session s : server.m_Sessions.All())
            lines.add(String.format("| %4d | %-11s | %-15s | %s | %s |", s.m_Pid, s.User(), s.IP(),
               Time(now - s.m_Connected), Time(now - s.m_LastCommand)));
         lines.add("End of list.");
         return new SiteFtplet.Reply(200, lines);
      });
      site.Add("KICK", "Close every session of a user", "KICK user", (ctx, args) -> {
         List<Sessions.Session> of = Of(server, args.Get(0));
         if (of.isEmpty())
            throw new Exception(args.Get(0) + " is not online.");
         for (Sessions.Session s : of)
            Close(server, s);
         return new SiteFtplet.Reply(200, "Kicked " + args.Get(0) + ": " + of.size() + " session(s) closed.");
      });
      site.Add("KILL", "Close one session by its PiD", "KILL pid", (ctx, args) -> {
         int pid = Integer.parseInt(args.Get(0));
         for (Sessions.Session s : server.m_Sessions.All())
            if (s.m_Pid == pid)
            {
               Close(server, s);
               return new SiteFtplet.Reply(200, "Killed PiD " + pid + " (" + s.User() + ").");
            }
         throw new Exception("No session with PiD " + pid + ".");
      });
      site.Add("STATE", "Show the state of a user's sessions", "STATE user", (ctx, args) -> {
         List<String> lines = new ArrayList<String>();
         long now = System.currentTimeMillis();
         for (Sessions.Session s : Of(server, args.Get(0)))
            lines.add("PiD " + s.m_Pid + " " + s.User() + " from " + s.IP() + " online " + Time(now - s.m_Connected)
               + " idle " + Time(now - s.m_LastCommand) + " last command " + s.m_LastCommandName);
         if (lines.isEmpty())
            throw new Exception(args.Get(0) + " is not online.");
         return new SiteFtplet.Reply(200, lines);
      });
   }

   private static Users.GroupInfo Group(Users users, String name) throws Exception
   {
      Users.GroupInfo g = users.m_Groups.get(name);
      if (g == null)
         throw new Exception("Group " + name + " does not exist.");
      return g;
   }

   // A name for a new group: not taken, and one word the store can keep
   private static String Free(Users users, String name) throws Exception
   {
      if (users.m_Groups.containsKey(name) || !name.matches("[\\w-]+"))
         throw new Exception("Group " + name + " already exists or is not a valid name.");
      return name;
   }

   private static List<Users.UserInfo> Members(Users users, String group)
   {
      List<Users.UserInfo> members = new ArrayList<Users.UserInfo>();
      for (Users.UserInfo u : users.m_Users.values())
         if (u.m_Group.equals(group))
            members.add(u);
      return members;
   }

   private static SiteFtplet.Reply Saved(Users users, String text)
   {
      users.Save();
      return new SiteFtplet.Reply(200, text);
   }

   private static List<Sessions.Session> Of(StandIn server, String user)
   {
      List<Sessions.Session> of = new ArrayList<Sessions.Session>();
      for (Sessions.Session s : server.m_Sessions.All())
         if (s.User().equals(user))
            of.add(s);
      return of;
   }

   // Apache FtpServer's sessions have no public close: the ftplet session wraps the network session
   private static void Close(StandIn server, Sessions.Session s) throws Exception
   {
      Field f = s.m_Session.getClass().getDeclaredField("ioSession");
      f.setAccessible(true);
      ((IoSession)f.get(s.m_Session)).closeNow().awaitUninterruptibly(2000);
      server.m_Sessions.Close(s.m_Session);
   }

   private static String Time(long ms)
   {
      long s = ms / 1000;
      return String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
   }
}
