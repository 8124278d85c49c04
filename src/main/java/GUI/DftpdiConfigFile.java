package GUI;

import ConfigurationFile.ConfigFile;

import java.awt.Point;
import java.util.TreeMap;

/**
 * Used to read and write configuration options that are stored in the Dftpdi configuration file.
 *
 * @see GlobalInfo
 * @see ConfigFile
 */
public class DftpdiConfigFile extends ConfigFile
{
   private GlobalInfo m_GlobalInfo;
   private int m_DefWindowLocX=10;
   private int m_DefWindowLocY=10;
   private int m_DefWindowHeight=550;
   private int m_DefWindowWidth=780;
   private double m_DefCommandPaneRatio=0.45;
   private double m_DefCommandTreePaneRatio=0.23;
   private int m_DefFtpTimeout=8;
   private int m_DefRefreshTime=5;
   private int m_DefRawCommandHistorySize=50;
   private TreeMap m_ServerList;
   private String m_ServerDelimiter=";";

   /**
    * This is only a struct which is used to send or return information about a particular server
    */
   public static class ServerInfo
   {
      public String m_Name;
      public String m_Addr;
      public String m_Port;
      public String m_User;
      public String m_Pass;
      public String m_SSLMode;
      public String m_EncData;
   }

   /**
    * This is the constructor for the config file class
    *
    * @param GlobalInfo m_GlobalInfo
    * @see GlobalInfo
    */
   public DftpdiConfigFile(GlobalInfo GlobalInfo)
   {
      super(GlobalInfo.GetConfigFileName());
      m_GlobalInfo = GlobalInfo;
      m_ServerList=new TreeMap();
      InitServerList();
      InitConfig();
   }

   /**
    * This method is used to write the config file to disk. If no argument is provided then it uses the
    * current config file name.
    *
    * @param FileName If the File Name is null then the current file name is used
    * @return Returns the result of writing the config file
    * @see #WriteConfig()
    */
   public int WriteConfig(String FileName)
   {
      int cnt=0;
      
      // Clear the list of servers
      Object servers[] = GetVarNames().toArray();
      for (cnt=0;cnt<servers.length;++cnt)
      {
         String varname = (String)servers[cnt];
         if (varname.indexOf("SERVER_INFO_") != -1)
            RemoveEntry(varname);
      }
      
      // Write out new list of servers
      servers = m_ServerList.keySet().toArray();
      for (cnt=0;cnt<m_ServerList.size();++cnt)
         SetValue("SERVER_INFO_"+cnt, BuildServerInfoString(GetServerInfo((String)servers[cnt])));

      if (FileName == null)
         return super.WriteConfig();
      return super.WriteConfig(FileName);
   }

   /**
    * This method is used to write the config file to disk. It will use the current config file name.
    *
    * @return Returns the result of writing the config file
    * @see #WriteConfig(String)
    */
   public int WriteConfig()
   {
      return WriteConfig(null);
   }

   /**
    * This methods is called from the constructor to initiialize the config file. It will read in the current
    * config file and add any default values as needed.
    */
   public boolean InitConfig()
   {
      // Check for existence of default settings
      if (GetValueInt("WINDOW_LOCATION_X") == 0)
         SetValueInt("WINDOW_LOCATION_X", m_DefWindowLocX);
      if (GetValueInt("WINDOW_LOCATION_Y") == 0)
         SetValueInt("WINDOW_LOCATION_Y", m_DefWindowLocY);
      if (GetValueInt("WINDOW_HEIGHT") == 0)
         SetValueInt("WINDOW_HEIGHT", m_DefWindowHeight);
      if (GetValueInt("WINDOW_WIDTH") == 0)
         SetValueInt("WINDOW_WIDTH", m_DefWindowWidth);
      if (GetValueFloat("WINDOW_CMDPANE_RATIO") == 0.0f)
         SetValueFloat("WINDOW_CMDPANE_RATIO", (float)m_DefCommandPaneRatio);
      if (GetValueFloat("WINDOW_CMDTREEPANE_RATIO") == 0.0f)
         SetValueFloat("WINDOW_CMDTREEPANE_RATIO", (float)m_DefCommandTreePaneRatio);
      if (GetValueInt("FTP_TIMEOUT") == 0)
         SetValueInt("FTP_TIMEOUT", m_DefFtpTimeout);
      if (GetValue("AUTO_REFRESH_TIME") == null)
         SetValueInt("AUTO_REFRESH_TIME", m_DefRefreshTime);
      if (GetValue("FTP_XFER_MODE") == null)
         SetValue("FTP_XFER_MODE", "PASV");
      if (GetValue("DEF_DL_PATH") == null)
         SetValue("DEF_DL_PATH", System.getProperty("user.dir"));
      if (GetValue("DEF_UL_PATH") == null)
         SetValue("DEF_UL_PATH", System.getProperty("user.dir"));
      if (GetValueInt("RAWCOMMAND_HISTORYSIZE") == 0)
         SetValueInt("RAWCOMMAND_HISTORYSIZE", m_DefRawCommandHistorySize);
      // Update the file
      WriteConfig();
      return true;
   }

   /**
    * This method is called when we want the config file to be updated to reflect the current state
    * of the window, the screen positions, the last dir used, and any other state variables that we may need
    * for the next time we run.
    *
    * @return Returns the result of writing the config file
    */
   public int UpdateConfig()
   {
      // Get values from the MainFrame
      Point CurrentFrameLoc = m_GlobalInfo.GetMainFrame().getLocation();
      int CurrentFrameHeight = m_GlobalInfo.GetMainFrame().getHeight();
      int CurrentFrameWidth = m_GlobalInfo.GetMainFrame().getWidth();
      // Calcualte the split positions as ratios
      Float SplitRatio = new Float(m_GlobalInfo.GetMainSplit().getDividerLocation());
      Float CommandPaneRatio = new Float(m_GlobalInfo.GetCommandPane().getDividerLocation());
      // Update the config file with the current variable values
      SetValueInt("WINDOW_LOCATION_X", CurrentFrameLoc.x);
      SetValueInt("WINDOW_LOCATION_Y", CurrentFrameLoc.y);
      SetValueInt("WINDOW_HEIGHT", CurrentFrameHeight);
      SetValueInt("WINDOW_WIDTH", CurrentFrameWidth);
      SetValueFloat("WINDOW_CMDPANE_RATIO", SplitRatio.floatValue() / (float)CurrentFrameHeight);
      SetValueFloat("WINDOW_CMDTREEPANE_RATIO", CommandPaneRatio.floatValue() / (float)CurrentFrameWidth);
      // Write out the config file
      return WriteConfig();
   }

   /**
    * This method is used to initialize the list of servers that are in our config file
    */
   public void InitServerList()
   {
      Object servers[] = GetVarNames().toArray();
      for (int cnt=0;cnt<GetVarNames().size();++cnt)
      {
         String varname = (String)servers[cnt];
         if (varname.indexOf("SERVER_INFO_") != -1)
         {
            ServerInfo serverinfo = ParseServerInfo(GetValue(varname));
            if (serverinfo != null)
               AddServer(serverinfo);
         }
      }
   }

   /**
    * This is a method for getting the array of server objects (map of name/object pairs).
    *
    * @return Returns a map of server objects ordered by name
    */
   public TreeMap GetServerList()
   {
      return m_ServerList;
   }

   /**
    * This method is used to get information about a server by its name.
    *
    * @param ServerName display name of the server to get info on
    * @return Returns the server object that corresponds to ServerName or null if server name not found
    */
   public ServerInfo GetServerInfo(String ServerName)
   {
      return (ServerInfo)m_ServerList.get(ServerName);
   }

   /**
    * This method is used to add a new server object to our list
    *
    * @param ServerObj New object to add to our list
    * @return Returns the server object previously stored under the same name, or null if there was none
    */
   public ServerInfo AddServer(ServerInfo ServerObj)
   {
      return (ServerInfo)m_ServerList.put(ServerObj.m_Name, ServerObj);
   }

   /**
    * This method is used to remove a server object from the list
    *
    * @param ServerName Name of the server to remove from the list
    * @return Returns a pointer tot he server object if it was found or null if failed
    */
   public ServerInfo RemoveServer(String ServerName)
   {
      return (ServerInfo)m_ServerList.remove(ServerName);
   }

   //////////////////////////////////////////////////
   //
   // PRIVATE METHODS
   //
   //////////////////////////////////////////////////

   // This method is used to parse the value of the server from the config file
   private ServerInfo ParseServerInfo(String ServerInfoString)
   {
      int startcnt = 0;
      int endcnt = 0;
      ServerInfo serverobj = new ServerInfo();
      int fieldcnt = 0;
      
      while (endcnt < ServerInfoString.length())
      {
         if (ServerInfoString.charAt(startcnt) == m_ServerDelimiter.charAt(0))
            ++startcnt;
         if ((endcnt = ServerInfoString.indexOf(m_ServerDelimiter,startcnt)) == -1)
            endcnt = ServerInfoString.length();
         if (fieldcnt == 0) // Server Name
            serverobj.m_Name=ServerInfoString.substring(startcnt,endcnt);
         else if (fieldcnt == 1) // Server Addr
            serverobj.m_Addr=ServerInfoString.substring(startcnt,endcnt);
         else if (fieldcnt == 2) // Server Port
            serverobj.m_Port=ServerInfoString.substring(startcnt,endcnt);
         else if (fieldcnt == 3) // Server User
            serverobj.m_User=ServerInfoString.substring(startcnt,endcnt);
         else if (fieldcnt == 4) // Server Pass
            serverobj.m_Pass=Unscramble(serverobj.m_User, ServerInfoString.substring(startcnt,endcnt));
         else if (fieldcnt == 5) // Server SSLMode
            serverobj.m_SSLMode=ServerInfoString.substring(startcnt,endcnt);
         else if (fieldcnt == 6) // Server EncData
            serverobj.m_EncData=ServerInfoString.substring(startcnt,endcnt);
         startcnt = endcnt;
         ++fieldcnt;
      }
      
      if (fieldcnt < 7)
         return null;
      return serverobj;
   }

   // This method constructs the server info string base on the server object passed in 'ServerObj'
   private String BuildServerInfoString(ServerInfo ServerObj)
   {
      return new String(
         new String(
            ServerObj.m_Name +
            m_ServerDelimiter+
            ServerObj.m_Addr +
            m_ServerDelimiter+
            ServerObj.m_Port +
            m_ServerDelimiter+
            ServerObj.m_User +
            m_ServerDelimiter+
            Scramble(ServerObj.m_User,ServerObj.m_Pass)
         )
      )+
      m_ServerDelimiter+
      ServerObj.m_SSLMode+
      m_ServerDelimiter+
      ServerObj.m_EncData;
   }

   // This method is used to scramble the server password
   private String Scramble(String User, String Pass)
   {
      int st1[] = {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
      StringBuffer hexstr = new StringBuffer();
      int adder = GenKeyHash(User);
      for (int cnt2 = 0; cnt2 < Pass.length(); ++cnt2)
      {
         hexstr.append(Integer.toHexString(new Integer(Pass.charAt(cnt2)).intValue() + ((st1[cnt2 % 16] + adder) % 100)));
      }
      return hexstr.toString();
   }

   // This method is used to unscramble the server password
   private String Unscramble(String User, String Pass)
   {
      int st1[] = {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
      StringBuffer plainstr = new StringBuffer();
      Integer normalint = new Integer(0);
      int adder = GenKeyHash(User);
      for (int cnt2 = 0; cnt2 < Pass.length(); cnt2 += 2)
      {
         normalint = new Integer(Integer.parseInt(Pass.substring(cnt2,cnt2+2),16));
         plainstr.append((char)(normalint.intValue() - ((st1[(cnt2/2) % 16] + adder) % 100)));
      }
      return plainstr.toString();
   }

   // This method is used to create a simple scrambler key of a string
   private int GenKeyHash(String PassWord)
   {
      int retval = 0;
      for(int cnt2 = 0; cnt2 < PassWord.length(); ++cnt2)
      {
         retval += new Integer(PassWord.charAt(cnt2)).intValue();
      }
      return retval;
   }

   // This method is used to pad the string to a multiple of 8 characters
   private String PadString8(String StringToPad)
   {
      StringBuffer paddedstr = new StringBuffer(StringToPad);
      for (int cnt = 0; cnt < (8 - (StringToPad.length() % 8)); ++cnt)
      {
         paddedstr.append("\0");
      }
      return paddedstr.toString();
   }

}
