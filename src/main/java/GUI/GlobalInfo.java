package GUI;

import javax.swing.JFrame;
import javax.swing.JSplitPane;

/**
 * This class is used to store and easily pass information about many things including:
 * <br><li> Main Window Frame
 * <li> Main Window Spliters
 * <li> Descriptions and names of rpogram
 * <li> Config file
 * <li> Main containers
 * <li> MainMenuBar
 * <li> OutputPane
 * <li> CommandPane
 * <li> DftpdConnection
 */
public class GlobalInfo
{
   private String m_ProgName="DftpdI";
   private String m_ProgDesc="Dftpd Interface";
   private String m_ProgVer="1.0.2 beta";
   private String m_ConfigFileName="dftpdi.cfg";
   private JFrame m_MainFrame;
   private JSplitPane m_MainSplit;
   private MainMenuBar m_MainMenu;
   private DftpdiConfigFile m_ConfigFile;
   private CommandPane m_CommandPane;
   private OutputPane m_OutputPane;
   private DftpdConnection m_DftpdConnection;

   /**
    * This method returns the name of the program (DftpdI)
    *
    * @return Returns the name of the program
    */
   public String GetProgName()
   {
      return m_ProgName;
   }

   /**
    * This method returns the description of the program (Dftpd Interface)
    *
    * @return Returns the description of the program
    */
   public String GetProgDesc()
   {
      return m_ProgDesc;
   }

   /**
    * This method returns the version of the program (1.0.2 beta)
    *
    * @return Returns the version of the program
    */
   public String GetProgVer()
   {
      return m_ProgVer;
   }

   /**
    * This method is used to get the config file name
    *
    * @return Returns the file name of the config file (dftpdi.cfg)
    */
   public String GetConfigFileName()
   {
      return m_ConfigFileName;
   }

   /**
    * This method is used to set the value of the main frame (JFrame)
    *
    * @param MainFrame
    */
   public void SetMainFrame(JFrame MainFrame)
   {
      m_MainFrame = MainFrame;
   }

   /**
    * This method is used to get the value of the main frame (JFrame)
    *
    * @return Returns the main frame object
    */
   public JFrame GetMainFrame()
   {
      return m_MainFrame;
   }

   /**
    * This method is used to set the value of the main spliter (JSplitPane)
    *
    * @param MainSplit
    */
   public void SetMainSplit(JSplitPane MainSplit)
   {
      m_MainSplit = MainSplit;
   }

   /**
    * This method is used to get the value of the main spliter (JSplitPane)
    *
    * @return Returns the main spliter
    */
   public JSplitPane GetMainSplit()
   {
      return m_MainSplit;
   }

   /**
    * This method is used to set the main menu bar object
    *
    * @param MainMenu
    */
   public void SetMainMenu(MainMenuBar MainMenu)
   {
      m_MainMenu = MainMenu;
   }

   /**
    * This method is used to get the main menu bar object
    *
    * @return Returns the MainMenuBar object
    */
   public MainMenuBar GetMainMenu()
   {
      return m_MainMenu;
   }

   /**
    * This method is used to set the config file object
    *
    * @param ConfigFile
    */
   public void SetConfigFile(DftpdiConfigFile ConfigFile)
   {
      m_ConfigFile = ConfigFile;
   }

   /**
    * This method is used to get the config file object
    *
    * @return Returns the config file object
    */
   public DftpdiConfigFile GetConfigFile()
   {
      return m_ConfigFile;
   }

   /**
    * This method is used to set the command pane object
    *
    * @param CommandPane
    */
   public void SetCommandPane(CommandPane CommandPane)
   {
      m_CommandPane = CommandPane;
   }

   /**
    * This method is used to get the command pane object
    *
    * @return Returns the CommandPane object
    */
   public CommandPane GetCommandPane()
   {
      return m_CommandPane;
   }

   /**
    * This method is used to set the output pane object
    *
    * @param OutputPane
    */
   public void SetOutputPane(OutputPane OutputPane)
   {
      m_OutputPane = OutputPane;
   }

   /**
    * This method is used to get the output pane object
    *
    * @return Returns the OutputPane object
    */
   public OutputPane GetOutputPane()
   {
      return m_OutputPane;
   }

   /**
    * This method is used to set the dftpd connection object
    *
    * @param DftpdConnection
    */
   public void SetDftpdConnection(DftpdConnection DftpdConnection)
   {
      m_DftpdConnection = DftpdConnection;
   }

   /**
    * This method is used to get the dftpd connection object
    *
    * @return Returns the DftpdConnection object
    */
   public DftpdConnection GetDftpdConnection()
   {
      return m_DftpdConnection;
   }

}
