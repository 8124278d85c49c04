/*
 * Part of the stand-in server (stubs/): the live sessions, each with a process-like id, the user,
 * the client's address, when it connected and when it last sent a command.
 */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.ftpserver.ftplet.FtpSession;

public class Sessions
{
   /** One connected client. */
   public static class Session
   {
      public int m_Pid;
      public FtpSession m_Session;
      public long m_Connected, m_LastCommand;
      public String m_LastCommandName = "";

      public String User()
      {
         return m_Session.getUser() == null ? "-" : m_Session.getUser().getName();
      }

      public String IP()
      {
         return m_Session.getClientAddress().getAddress().getHostAddress();
      }
   }

   private final ConcurrentHashMap<UUID, Session> m_Sessions = new ConcurrentHashMap<UUID, Session>();
   private int m_NextPid = 1000;

   public synchronized Session Open(FtpSession s)
   {
      Session info = new Session();
      info.m_Pid = ++m_NextPid;
      info.m_Session = s;
      info.m_Connected = info.m_LastCommand = System.currentTimeMillis();
      m_Sessions.put(s.getSessionId(), info);
      return info;
   }

   public void Close(FtpSession s)
   {
      m_Sessions.remove(s.getSessionId());
   }

   public Session Touch(FtpSession s, String command)
   {
      Session info = m_Sessions.get(s.getSessionId());
      if (info == null)
         info = Open(s);
      info.m_LastCommand = System.currentTimeMillis();
      info.m_LastCommandName = command;
      return info;
   }

   // The sessions in the order they connected
   public List<Session> All()
   {
      List<Session> all = new ArrayList<Session>(m_Sessions.values());
      all.sort((a, b) -> a.m_Pid - b.m_Pid);
      return all;
   }
}
