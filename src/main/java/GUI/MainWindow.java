/*
 * Builds and shows the client's main window. Display reads the saved window position and size from
 * the config file, then creates the connection, menu bar, command pane and output pane,
 * registering each one in the shared GlobalInfo. The window is split vertically, with commands on
 * top and output below. Closing the window runs OnExit, which quits any open connection, saves the
 * config and ends the process.
 */
package GUI;

import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.UIManager;

public class MainWindow
{
		//{{{ Variable Declarations
		private GlobalInfo				m_GlobalInfo;

		//}}}

		//{{{ Constructor
		public MainWindow()
		{
				// Only one GlobalInfo is made, and Display passes it to every component it builds,
				// so they all share it.
				m_GlobalInfo = new GlobalInfo();
		}
		//}}}

		//{{{ Public methods
		public void Display()
		{
				try {
						// This is set before any component is created, so all of them use the
						// cross-platform look; if it fails, the exception is swallowed and the
						// default look stays.
						UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
				} catch(Exception lookand) {}

				DftpdiConfigFile			configFile;
				JFrame								mainFrame;
				DftpdConnection				dftpd;
				MainMenuBar						menuBar;
				JSplitPane						mainSplit;
				OutputPane						outputPane;
				CommandPane						commandPane;
				Dimension							mainDimension;

				// Setup the main components of our global info class
				configFile = new DftpdiConfigFile(m_GlobalInfo);
				m_GlobalInfo.SetConfigFile(configFile);

				mainFrame = new JFrame(m_GlobalInfo.GetProgName() + " - " + m_GlobalInfo.GetProgDesc());
				m_GlobalInfo.SetMainFrame(mainFrame);
				// The config file must already be registered here, because the frame's position
				// and size come from it.
				mainFrame.setLocation(configFile.GetValueInt("WINDOW_LOCATION_X"), configFile.GetValueInt("WINDOW_LOCATION_Y"));
				mainDimension = new Dimension(configFile.GetValueInt("WINDOW_WIDTH"), configFile.GetValueInt("WINDOW_HEIGHT"));
				mainFrame.setSize(mainDimension);

				dftpd = new DftpdConnection(m_GlobalInfo);
				m_GlobalInfo.SetDftpdConnection(dftpd);

				// Add our menu bar
				menuBar = new MainMenuBar(m_GlobalInfo);
				m_GlobalInfo.SetMainMenu(menuBar);
				mainFrame.setJMenuBar(menuBar);

				// When the user clicks the X, quit the client if connected, save the config and exit
				mainFrame.addWindowListener(new OnExit());


				mainSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
				mainSplit.setDividerSize(4);
				// The divider position is the stored ratio times the window height; a ratio of 0.3
				// and a height of 600 put it 180 pixels from the top, which is the space the
				// command pane gets.
				mainSplit.setDividerLocation((int)(configFile.GetValueFloat("WINDOW_CMDPANE_RATIO") * mainDimension.height));
				m_GlobalInfo.SetMainSplit(mainSplit);

				outputPane = new OutputPane(m_GlobalInfo);
				// Make sure that outputPane is wrapped in a JScrollPane, or we can't scroll
				mainSplit.setBottomComponent(new JScrollPane(outputPane));
				m_GlobalInfo.SetOutputPane(outputPane);

				// Set our upper split to the command panel
				commandPane = new CommandPane(m_GlobalInfo);
				mainSplit.setTopComponent(commandPane);
				m_GlobalInfo.SetCommandPane(commandPane);

				mainFrame.getContentPane().add(mainSplit);

				// Set our title image
				mainFrame.setIconImage(new ImageIcon("images/dftpdi.gif").getImage());

				mainFrame.setVisible(true);
		}
		//}}}

		//{{{ Inner classes
		private class OnExit extends WindowAdapter
		{
				public void windowClosing(WindowEvent e)
				{
						// This depends on Display having stored the connection and the config file
						// in GlobalInfo before the window could be closed.
						if(m_GlobalInfo.GetDftpdConnection().IsConnected())
								m_GlobalInfo.GetDftpdConnection().Quit();

						m_GlobalInfo.GetConfigFile().UpdateConfig();
						System.exit(0);
				}
		}
		//}}}
}
