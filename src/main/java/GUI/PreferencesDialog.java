/*
 * A modal dialog for editing saved settings: the timeout and auto-refresh time on a General tab,
 * and the default download and upload folders and the passive-mode choice on a Transfer tab.
 * InitDialog loads each control from the config file, builds the tabs around those same controls
 * and shows the dialog. OK writes every control back under the same keys and hides the dialog,
 * while Cancel only hides it, so any edits are dropped. The Browse buttons only fill the path
 * fields; nothing reaches the config until OK.
 */
package GUI;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class PreferencesDialog extends JDialog
{
		//{{{ Variable Declarations
		private GlobalInfo		m_GlobalInfo;
		/**
		 * Spacing in pixels used for the outer borders and the gap between the buttons; it is
		 * doubled for the top and bottom padding of each tab.
		 */
		private	int						m_BorderSize = 10;
		private int						m_DialogHeight = 280, m_DialogWidth = 350;

		/**
		 * These controls are shared with the tab classes, which place them in their rows, and with
		 * DoOK, which reads them back.
		 */
		private JTextField		m_DLPath, m_ULPath;
		private JCheckBox			m_PASVCheckBox;
		private JTextField		m_FTPTimeout;
		private JTextField		m_RefreshTime;

		// The height of our text fields and their panel container
		private int						m_FieldHeight = 25;
		//}}}

		//{{{ Constructors
		public PreferencesDialog(Frame owner, GlobalInfo theInfo)
		{
				// Create a modal dialog
				super(owner, "Preferences", true);
				m_GlobalInfo = theInfo;
				InitDialog();
		}

		public PreferencesDialog(Dialog owner, GlobalInfo theInfo)
		{
				// Works the same as the Frame-owned constructor, for a dialog opened from another
				// dialog.
				super(owner, "Preferences", true);
				m_GlobalInfo = theInfo;
				InitDialog();
		}
		//}}}

		//{{{ Local InitDialog()
		private void InitDialog()
		{
				Point									mainWinLoc;
				JPanel								okCancelPanel;
				JButton								okButton, cancelButton;
				JTabbedPane						tabbedPane;
				GeneralTab						generalTab;
				TransferTab						transferTab;

				// Place the dialog slightly offset from the main window
				mainWinLoc = m_GlobalInfo.GetMainFrame().getLocation();
				// The dialog is placed 50 pixels right and down from the main frame's top-left
				// corner, so a frame at (100, 80) puts it at (150, 130).
				this.setLocation(mainWinLoc.x + 50, mainWinLoc.y + 50);

				// Create the GUI elements we need
				m_FTPTimeout = new JTextField(m_GlobalInfo.GetConfigFile().GetValue("FTP_TIMEOUT"));
				// The text fields and the check box must all exist before the tab classes run,
				// because their constructors size and place these exact objects.
				m_RefreshTime = new JTextField(m_GlobalInfo.GetConfigFile().GetValue("AUTO_REFRESH_TIME"));

				m_DLPath = new JTextField(m_GlobalInfo.GetConfigFile().GetValue("DEF_DL_PATH"));
				m_ULPath = new JTextField(m_GlobalInfo.GetConfigFile().GetValue("DEF_UL_PATH"));

				m_PASVCheckBox = new JCheckBox("Use passive mode for transfers (PASV)");
				// Only a stored value of "PORT", in any letter case, clears the box; any other
				// value, such as "PASV", leaves passive mode selected.
				if(m_GlobalInfo.GetConfigFile().GetValue("FTP_XFER_MODE").compareToIgnoreCase("PORT") == 0)
						m_PASVCheckBox.setSelected(false);
				else
						m_PASVCheckBox.setSelected(true);

				// Create our tabbed pane and its tabs
				tabbedPane = new JTabbedPane(JTabbedPane.TOP);

				//{{{ General Tab(Pane)
				generalTab = new GeneralTab(this);

				// Add a tab with some preferences not grouped elsewhere
				tabbedPane.addTab(generalTab.DISPLAY_NAME, null, generalTab, "General Preferences");
				tabbedPane.setSelectedIndex(0);
				// Mnemonic indices follow the order the tabs are added, with General at 0 and
				// Transfer at 1, so reordering the addTab calls means changing these too.
				tabbedPane.setMnemonicAt(0, KeyEvent.VK_G);
				//}}}

				//{{{ Transfer Tab(Pane)
				transferTab = new TransferTab(this);

				// Add a tab with options specific to file transfers
				tabbedPane.addTab(transferTab.DISPLAY_NAME, null, transferTab, "Transfer Preferences");
				tabbedPane.setMnemonicAt(1, KeyEvent.VK_T);
				//}}}

				// Create a button panel to take care of OK/Cancel
				okButton = new JButton("  OK  ");
				cancelButton = new JButton("Cancel");
				okButton.addActionListener(new DoOK());
				cancelButton.addActionListener(new DoCancel());
				okCancelPanel = new JPanel();
				okCancelPanel.setLayout(new BoxLayout(okCancelPanel, BoxLayout.X_AXIS));
				okCancelPanel.setBorder(BorderFactory.createEmptyBorder(m_BorderSize, m_BorderSize, m_BorderSize, m_BorderSize));
				// The glue placed before the buttons pushes them to the right edge of the panel.
				okCancelPanel.add(Box.createHorizontalGlue());
				okCancelPanel.add(okButton);
				okCancelPanel.add(Box.createRigidArea(new Dimension(m_BorderSize, 0)));
				okCancelPanel.add(cancelButton);

				// Put it all together
				getContentPane().add(tabbedPane, BorderLayout.CENTER);
				getContentPane().add(okCancelPanel, BorderLayout.SOUTH);
				setSize(m_DialogWidth, m_DialogHeight);
				// Because the dialog is modal, this call blocks until DoOK or DoCancel hides it,
				// so neither constructor returns before then.
				setVisible(true);
		}
		//}}}

		//{{{ Inner classes
		//{{{ Class DoDLBrowse
		private class DoDLBrowse implements ActionListener
		{
				public void actionPerformed(ActionEvent e)
				{
						// The chooser opens in the folder currently typed in the field, and only
						// directories can be picked.
						JFileChooser dlBrowser = new JFileChooser(m_DLPath.getText());
						dlBrowser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
						dlBrowser.setDialogTitle("Default Download Directory");
						dlBrowser.setApproveButtonToolTipText("Set Download Directory");

						if(dlBrowser.showOpenDialog(PreferencesDialog.this) == JFileChooser.APPROVE_OPTION) {
								// Only an approved choice replaces the field text; cancelling the
								// chooser keeps what was there.
								m_DLPath.setText((dlBrowser.getSelectedFile()).getPath());
						}
				}
		}
		//}}}

		//{{{ Class DoULBrowse
		private class DoULBrowse implements ActionListener
		{
				public void actionPerformed(ActionEvent e)
				{
						// Same flow as DoDLBrowse, for the upload path field.
						JFileChooser ulBrowser = new JFileChooser(m_ULPath.getText());
						ulBrowser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
						ulBrowser.setDialogTitle("Default Upload Directory");
						ulBrowser.setApproveButtonToolTipText("Set Upload Directory");

						if(ulBrowser.showOpenDialog(PreferencesDialog.this) == JFileChooser.APPROVE_OPTION) {
								m_ULPath.setText((ulBrowser.getSelectedFile()).getPath());
						}
				}
		}
		//}}}

		//{{{ Class DoOK
		private class DoOK implements ActionListener
		{
				public void actionPerformed(ActionEvent e)
				{
					// Field text is stored exactly as typed; nothing here checks that the timeout
					// or refresh values are numbers or that the paths exist.
					m_GlobalInfo.GetConfigFile().SetValue("DEF_DL_PATH", m_DLPath.getText());
					m_GlobalInfo.GetConfigFile().SetValue("DEF_UL_PATH", m_ULPath.getText());
					m_GlobalInfo.GetConfigFile().SetValue("FTP_TIMEOUT", m_FTPTimeout.getText());
					m_GlobalInfo.GetConfigFile().SetValue("AUTO_REFRESH_TIME", m_RefreshTime.getText());

					// The check box maps back to the same two words the dialog reads: checked
					// writes "PASV" and unchecked writes "PORT".
					if(m_PASVCheckBox.isSelected())
							m_GlobalInfo.GetConfigFile().SetValue("FTP_XFER_MODE", "PASV");
					else
							m_GlobalInfo.GetConfigFile().SetValue("FTP_XFER_MODE", "PORT");

          // Hiding the dialog releases the blocked setVisible(true) in InitDialog.
          setVisible(false);
				}
		}
		//}}}

		//{{{ Class DoCancel
		private class DoCancel implements ActionListener
		{
				public void actionPerformed(ActionEvent e)
				{
						// Nothing is written back, so the config keeps its earlier values.
						setVisible(false);
				}
		}
		//}}}

		//{{{ Class GeneralTab
		private static class GeneralTab extends JPanel
		{
				/**
				 * Tab title used by addTab; the padding spaces are part of the text and so widen
				 * the tab.
				 */
				public String 	DISPLAY_NAME;

				public GeneralTab(PreferencesDialog pD)
				{
						DISPLAY_NAME = "        General        ";

						this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
						// The tab reads its spacing and fields from the dialog passed in, which is
						// why this static class takes the dialog as an argument.
						this.setBorder(BorderFactory.createEmptyBorder(2 * pD.m_BorderSize, pD.m_BorderSize, 2 * pD.m_BorderSize, pD.m_BorderSize));

						JPanel north = new JPanel();
						north.setLayout(new BoxLayout(north, BoxLayout.X_AXIS));
						north.setBorder(BorderFactory.createEmptyBorder(0, 0, pD.m_BorderSize, 0));
						// Left-aligning each row lines the rows up inside the tab's vertical
						// BoxLayout.
						north.setAlignmentX(Component.LEFT_ALIGNMENT);

						// Capping the width at 50 pixels stops BoxLayout from stretching the short
						// numeric field across the whole row.
						pD.m_FTPTimeout.setMaximumSize(new Dimension(50, pD.m_FieldHeight));
						north.add(new JLabel("FTP timeout (seconds):  "));
						north.add(pD.m_FTPTimeout);
						this.add(north);

						JPanel center = new JPanel();
						center.setLayout(new BoxLayout(center, BoxLayout.X_AXIS));
						center.setBorder(BorderFactory.createEmptyBorder(0, 0, pD.m_BorderSize, 0));
						center.setAlignmentX(Component.LEFT_ALIGNMENT);

						pD.m_RefreshTime.setMaximumSize(new Dimension(50, pD.m_FieldHeight));
						center.add(new JLabel("Auto refresh time (seconds):  "));
						center.add(pD.m_RefreshTime);
						this.add(center);
				}
		}
		//}}}

		//{{{ Class TransferTab
		private static class TransferTab extends JPanel
		{
				public String 	DISPLAY_NAME;

				public TransferTab(PreferencesDialog pD)
				{
						DISPLAY_NAME = "        Transfer        ";

						this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
						this.setBorder(BorderFactory.createEmptyBorder(2 * pD.m_BorderSize, pD.m_BorderSize, 2 * pD.m_BorderSize, pD.m_BorderSize));

						this.add(new JLabel("Default download path:"));

						JPanel north = new JPanel();
						north.setLayout(new BoxLayout(north, BoxLayout.X_AXIS));
						north.setBorder(BorderFactory.createEmptyBorder(0, 0, pD.m_BorderSize, 0));
						north.setAlignmentX(Component.LEFT_ALIGNMENT);

						JButton browseDL = new JButton("Browse");
						// DoDLBrowse is an inner class of the dialog, so this static tab must use
						// pD.new to create one bound to that dialog.
						browseDL.addActionListener(pD.new DoDLBrowse());
						// The maximum height keeps BoxLayout from stretching the field vertically,
						// while its width may grow up to 1000.
						pD.m_DLPath.setMaximumSize(new Dimension(1000, pD.m_FieldHeight));
						north.add(pD.m_DLPath);
						north.add(browseDL);
						this.add(north);

						this.add(new JLabel("Default upload path:"));

						JPanel center = new JPanel();
						center.setLayout(new BoxLayout(center, BoxLayout.X_AXIS));
						center.setBorder(BorderFactory.createEmptyBorder(0, 0, pD.m_BorderSize, 0));
						center.setAlignmentX(Component.LEFT_ALIGNMENT);

						JButton browseUL = new JButton("Browse");
						browseUL.addActionListener(pD.new DoULBrowse());
						pD.m_ULPath.setMaximumSize(new Dimension(1000, pD.m_FieldHeight));
						center.add(pD.m_ULPath);
						center.add(browseUL);
						this.add(center);

						JPanel south = new JPanel();
						south.setLayout(new BoxLayout(south, BoxLayout.X_AXIS));
						south.setBorder(BorderFactory.createEmptyBorder(0, 0, pD.m_BorderSize, 0));
						south.setAlignmentX(Component.LEFT_ALIGNMENT);

						south.add(pD.m_PASVCheckBox);
						this.add(south);
				}
		}
		//}}}
		//}}}
}
