/*
 * Part of the stand-in server (stubs/): its user and group store, kept in data/users.properties, and
 * the UserManager through which Apache FtpServer logs users in. The admin account of the settings
 * is made at the first start as a site operator (flag 1); a user flagged 6 (deleted) cannot log in,
 * nor a user with IP masks ([ident@]address, * any run) from an address none of them matches.
 */
package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.TreeMap;

import org.apache.ftpserver.ftplet.Authentication;
import org.apache.ftpserver.ftplet.AuthenticationFailedException;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.User;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.usermanager.UsernamePasswordAuthentication;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.ConcurrentLoginPermission;
import org.apache.ftpserver.usermanager.impl.WritePermission;

public class Users implements UserManager
{
   /** One user: the fields every module reads; anything else the Users module keeps in m_Values. */
   public static class UserInfo
   {
      public String m_Name, m_Password, m_Group = "", m_Flags = "";
      public List<String> m_IPs = new ArrayList<String>();
      public long m_Credits;
      public TreeMap<String, String> m_Values = new TreeMap<String, String>();

      public boolean IsDeleted()
      {
         return m_Flags.indexOf('6') != -1;
      }

      public boolean IsSiteOp()
      {
         return m_Flags.indexOf('1') != -1;
      }
   }

   /** One group: description and maximum logins (0 unlimited). */
   public static class GroupInfo
   {
      public String m_Name, m_Desc = "";
      public int m_MaxLogins;
   }

   private final StandIn m_Server;
   private final File m_File;
   public final TreeMap<String, UserInfo> m_Users = new TreeMap<String, UserInfo>();
   public final TreeMap<String, GroupInfo> m_Groups = new TreeMap<String, GroupInfo>();

   public Users(StandIn server) throws IOException
   {
      m_Server = server;
      m_File = new File(server.m_Data, "users.properties");
      Load();
      if (Get(server.Setting("admin_user")) == null)
      {
         UserInfo admin = new UserInfo();
         admin.m_Name = server.Setting("admin_user");
         admin.m_Password = server.Setting("admin_pass");
         admin.m_Flags = "1";
         m_Users.put(admin.m_Name, admin);
         Save();
      }
   }

   public synchronized UserInfo Get(String name)
   {
      return name == null ? null : m_Users.get(name);
   }

   // Read the store from its file (the state in memory is replaced)
   public synchronized void Load() throws IOException
   {
      m_Users.clear();
      m_Groups.clear();
      if (!m_File.exists())
         return;
      Properties p = new Properties();
      InputStream in = new FileInputStream(m_File);
      p.load(in);
      in.close();
      for (String key : p.stringPropertyNames())
      {
         String parts[] = key.split("\\.", 3);
         if (parts.length < 3)
            continue;
         String value = p.getProperty(key);
         if (parts[0].equals("group"))
         {
            GroupInfo g = m_Groups.get(parts[1]);
            if (g == null)
            {
               m_Groups.put(parts[1], g = new GroupInfo());
               g.m_Name = parts[1];
            }
            if (parts[2].equals("desc"))
               g.m_Desc = value;
            else if (parts[2].equals("maxlogins"))
               g.m_MaxLogins = Integer.parseInt(value);
            continue;
         }
         UserInfo u = m_Users.get(parts[1]);
         if (u == null)
         {
            m_Users.put(parts[1], u = new UserInfo());
            u.m_Name = parts[1];
         }
         if (parts[2].equals("password"))
            u.m_Password = value;
         else if (parts[2].equals("group"))
            u.m_Group = value;
         else if (parts[2].equals("flags"))
            u.m_Flags = value;
         else if (parts[2].equals("credits"))
            u.m_Credits = Long.parseLong(value);
         else if (parts[2].equals("ips"))
            u.m_IPs = new ArrayList<String>(value.length() == 0 ? new ArrayList<String>() : Arrays.asList(value.split(" ")));
         else if (parts[2].startsWith("v."))
            u.m_Values.put(parts[2].substring(2), value);
      }
   }

   // Write the store to its file
   public synchronized void Save()
   {
      Properties p = new Properties();
      for (UserInfo u : m_Users.values())
      {
         String k = "user." + u.m_Name + ".";
         p.setProperty(k + "password", u.m_Password);
         p.setProperty(k + "group", u.m_Group);
         p.setProperty(k + "flags", u.m_Flags);
         p.setProperty(k + "credits", Long.toString(u.m_Credits));
         p.setProperty(k + "ips", String.join(" ", u.m_IPs));
         for (String v : u.m_Values.keySet())
            p.setProperty(k + "v." + v, u.m_Values.get(v));
      }
      for (GroupInfo g : m_Groups.values())
      {
         p.setProperty("group." + g.m_Name + ".desc", g.m_Desc);
         p.setProperty("group." + g.m_Name + ".maxlogins", Integer.toString(g.m_MaxLogins));
      }
      try
      {
         OutputStream out = new FileOutputStream(m_File);
         p.store(out, "stand-in users and groups");
         out.close();
      }
      catch (IOException e)
      {
         m_Server.Log("SYSLOG", "-", "Cannot save users: " + e.getMessage());
      }
   }

   // Whether a text matches a pattern in which * stands for any run of characters
   public static boolean Matches(String pattern, String text)
   {
      return text.matches(("\\Q" + pattern + "\\E").replace("*", "\\E.*\\Q"));
   }

   //{{{ UserManager, as Apache FtpServer calls it
   public synchronized User getUserByName(String name)
   {
      UserInfo u = Get(name);
      if (u == null || u.IsDeleted())
         return null;
      BaseUser user = new BaseUser();
      user.setName(u.m_Name);
      user.setPassword(u.m_Password);
      user.setHomeDirectory(m_Server.m_Root.getPath());
      user.setEnabled(true);
      List<Authority> auth = new ArrayList<Authority>();
      auth.add(new WritePermission());
      auth.add(new ConcurrentLoginPermission(0, 0));
      user.setAuthorities(auth);
      return user;
   }

   public synchronized String[] getAllUserNames()
   {
      return m_Users.keySet().toArray(new String[0]);
   }

   public synchronized void delete(String name)
   {
      m_Users.remove(name);
      Save();
   }

   /**
    * The UserManager interface of Apache FtpServer has save create the given user or update the
    * existing one, but in this stub the body is empty, so a User passed here is neither added to
    * m_Users nor written to users.properties.
    */
   public void save(User user)
   {
   }

   public synchronized boolean doesExist(String name)
   {
      return m_Users.containsKey(name);
   }

   public synchronized User authenticate(Authentication auth) throws AuthenticationFailedException
   {
      if (auth instanceof UsernamePasswordAuthentication)
      {
         UsernamePasswordAuthentication up = (UsernamePasswordAuthentication)auth;
         UserInfo u = Get(up.getUsername());
         String ip = up.getUserMetadata() == null ? "" : up.getUserMetadata().getInetAddress().getHostAddress();
         boolean allowed = u != null && u.m_IPs.isEmpty();
         for (String mask : u == null ? new ArrayList<String>() : u.m_IPs)
            allowed |= Matches(mask.substring(mask.indexOf('@') + 1), ip);
         if (allowed && !u.IsDeleted() && u.m_Password.equals(up.getPassword()))
            return getUserByName(u.m_Name);
      }
      throw new AuthenticationFailedException("Authentication failed");
   }

   public String getAdminName()
   {
      return m_Server.Setting("admin_user");
   }

   public boolean isAdmin(String name)
   {
      UserInfo u = Get(name);
      return u != null && u.IsSiteOp();
   }
   //}}}
}
