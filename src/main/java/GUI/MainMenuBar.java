package GUI;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
 * This class is used to create the menu bar for the main program window. It is responsible for adding the following menus and submenus:
 * <br><li> Server
 *    <br>*  Connect
 *    <br>*  Disconnect
 *    <br>*  Add
 *    <br>*  Exit
 * <li> Options
 *    <br>*  Preferences
 * <li> Commands
 *    <br>*  Raw Command
 * <li> Help
 *    <br>*  About
 *
 * @see GlobalInfo
 */
public class MainMenuBar extends JMenuBar
{
   private GlobalInfo m_GlobalInfo;
   private int m_BorderSize = 10;
   private int m_FieldHeight = 25;
   private int m_FieldWidth = 200;

   /**
    * This is the constructor of this class. 'GlobalInfo' must be the global information for the program.
    *
    * @param GlobalInfo global info for the program
    * @see GlobalInfo
    */
   public MainMenuBar(GlobalInfo GlobalInfo)
   {
      // Save passed in values
      m_GlobalInfo = GlobalInfo;
      // Create the MenuBar
      Create();
   }

   // Create the entire menu bar
   private void Create()
   {
      // Create the top level menus
      JMenu ServerMenu;
      JMenu OptionsMenu;
      JMenu CommandsMenu;
      JMenu HelpMenu;

      // =======================================
      // Server Menu
      ServerMenu=new JMenu("Server");
      ServerMenu.setMnemonic('S');
      add(ServerMenu);
      // Create the items under the Server menu
      JMenuItem NewItem = ServerMenu.add(new DoServerConnect());
      NewItem.setMnemonic('C');
      NewItem = ServerMenu.add(new DoServerDisconnect());
      NewItem.setMnemonic('D');
      NewItem = ServerMenu.add(new DoServerAdd());
      NewItem.setMnemonic('A');
      ServerMenu.addSeparator();
      NewItem = ServerMenu.add(new DoServerExit());
      NewItem.setMnemonic('E');

      // =======================================
      // Options Menu
      OptionsMenu=new JMenu("Options");
      OptionsMenu.setMnemonic('O');
      add(OptionsMenu);
      // Create the items under the Options Menu
      NewItem = OptionsMenu.add(new DoOptionsPreferences());
      NewItem.setMnemonic('P');

      // =======================================
      // Commands Menu
      CommandsMenu=new JMenu("Commands");
      CommandsMenu.setMnemonic('C');
      add(CommandsMenu);
      // Create the items under the Commands Menu
      NewItem = CommandsMenu.add(new DoCommandsRawCommand());
      NewItem.setMnemonic('R');
      NewItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R,ActionEvent.CTRL_MASK));

      // =======================================
      // Help Menu
      HelpMenu=new JMenu("Help");
      HelpMenu.setMnemonic('H');
      add(HelpMenu);
      // Create the items under the Help menu
      NewItem = HelpMenu.add(new DoHelpAbout());
      NewItem.setMnemonic('A');
   }

   // Connect to server callback
   private class DoServerConnect extends AbstractAction
   {
      public DoServerConnect()
      {
         super("Connect");
      }
      
      public void actionPerformed(ActionEvent evt)
      {
         new ConnectDialog(m_GlobalInfo.GetMainFrame(), m_GlobalInfo);
      }
   }

   // Disconnect from server callback
   private class DoServerDisconnect extends AbstractAction
   {
      public DoServerDisconnect()
      {
         super("Disconnect");
      }
      
      public void actionPerformed(ActionEvent evt)
      {
         m_GlobalInfo.GetDftpdConnection().Quit();
         m_GlobalInfo.GetCommandPane().SetConnectionStatus(null, false);
      }
   }

   // Add server callback
   private class DoServerAdd extends AbstractAction
   {
      public DoServerAdd()
      {
         super("Add");
      }
      
      public void actionPerformed(ActionEvent evt)
      {
         new UpdateServerDialog(m_GlobalInfo.GetMainFrame(), m_GlobalInfo);
      }
   }

   // Server Exit callback
   private class DoServerExit extends AbstractAction
   {
      public DoServerExit()
      {
         super("Exit");
      }
      
      public void actionPerformed(ActionEvent evt)
      {
         // Create a window event and put it into the queue
         new EventQueue().postEvent(new WindowEvent(m_GlobalInfo.GetMainFrame(), WindowEvent.WINDOW_CLOSING));
      }
   }

   // Options Preferences callback
   private class DoOptionsPreferences extends AbstractAction
   {
      public DoOptionsPreferences()
      {
         super("Preferences");
      }
      
      public void actionPerformed(ActionEvent evt)
      {
         new PreferencesDialog(m_GlobalInfo.GetMainFrame(), m_GlobalInfo);
      }
   }

   // Commands Raw Command callback
   private class DoCommandsRawCommand extends AbstractAction
   {
      public DoCommandsRawCommand()
      {
         super("Raw Command");
      }
      
      public void actionPerformed(ActionEvent evt)
      {
         InputDialog InputDia;
         JPanel InputPanel;
         JPanel InputPanel2;
         JTextField InputField;
         JLabel InputLabel;
         // Transfer mode passed with the command: 1 by default, 2 when the configured mode is PORT
         int xfermode = 1;

         // Create the panel to be used to get the input we need from the user
         InputPanel = new JPanel();
         InputPanel.setLayout(new BoxLayout(InputPanel, BoxLayout.Y_AXIS));
         InputPanel.setBorder(BorderFactory.createEmptyBorder(m_BorderSize, m_BorderSize, m_BorderSize, m_BorderSize));
         // Create the components for the input panel
         InputLabel=new JLabel("Enter Command");
         InputField = new JTextField();
         InputField.setPreferredSize(new Dimension(m_FieldWidth, m_FieldHeight));
         InputPanel2 = new JPanel();
         InputPanel2.setLayout(new BoxLayout(InputPanel2, BoxLayout.X_AXIS));
         InputPanel2.setAlignmentX(Component.LEFT_ALIGNMENT);
         // Add the InputField to a panel so it won't expand to tall
         InputPanel2.add(InputField);
         // Add the components to the input panel
         InputPanel.add(InputLabel);
         InputPanel.add(InputPanel2);

         // Create a dialog object
         InputDia = new InputDialog(m_GlobalInfo.GetMainFrame(), m_GlobalInfo, "Raw Command", InputPanel);
         // Position the window slightly offset from the main window
         Point framelocation = m_GlobalInfo.GetMainFrame().getLocation();
         InputDia.setLocation(framelocation.x+50,framelocation.y+50);
         // Set the enter action of the text field to hit the ok button in the dialog
         InputDia.SetEnterHandler(InputField);
         // Show the dialog, then let its window go
         InputDia.setVisible(true);
         InputDia.dispose();

         if (m_GlobalInfo.GetConfigFile().GetValue("FTP_XFER_MODE").compareToIgnoreCase("PORT") == 0)
            xfermode = 2;

         // Process the results returned from the dialog once it has been closed
         if (InputDia.GetReturnCode() == InputDialog.APPROVE_OPTION)
            m_GlobalInfo.GetDftpdConnection().SendCommand(InputField.getText(), null, xfermode, true);
      }
   }

   // About callback
   private class DoHelpAbout extends AbstractAction
   {
      public DoHelpAbout()
      {
         super("About");
      }
      
      public void actionPerformed(ActionEvent evt)
      {
         StringBuffer msg = new StringBuffer();

         msg.append(m_GlobalInfo.GetProgName() + " version " + m_GlobalInfo.GetProgVer() + "\n\n");
         msg.append("Written by Sam Sample\n\n");
         JOptionPane.showMessageDialog(m_GlobalInfo.GetMainFrame(),
                                       msg.toString(),
                                       "About " + m_GlobalInfo.GetProgName(),
                                       JOptionPane.INFORMATION_MESSAGE);
      }
   }
}
