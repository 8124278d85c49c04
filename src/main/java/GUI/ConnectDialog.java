/*
 * The modal Server > Connect dialog: lists the saved servers by name, with Connect, Add, Edit and
 * Cancel. Add and Edit open UpdateServerDialog and the list follows what it saved. Connect logs in
 * to the selected server through the shared DftpdConnection; on success the tree shows the
 * connected server and the dialog closes, on failure it stays open with the reason in the output
 * pane.
 */
package GUI;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class ConnectDialog extends JDialog
{
   private GlobalInfo m_GlobalInfo;
   private int m_BorderSize = 10;
   private int m_ListWidth = 250;
   private int m_ListHeight = 150;
   private JList m_ServerList;

   /**
    * Builds and shows the dialog; because it is modal, the constructor returns once it is closed.
    *
    * @param owner Parent frame of this dialog
    * @param GlobalInfo Program info
    */
   public ConnectDialog(Frame owner, GlobalInfo GlobalInfo)
   {
      super(owner, "Connect", true);
      m_GlobalInfo = GlobalInfo;
      InitDialog();
   }

   // Build the list and the buttons, then show the dialog
   private void InitDialog()
   {
      Point mainPos = m_GlobalInfo.GetMainFrame().getLocation();
      setLocation(mainPos.x + 50, mainPos.y + 50);

      m_ServerList = new JList();
      m_ServerList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      JScrollPane listScroller = new JScrollPane(m_ServerList);
      listScroller.setPreferredSize(new Dimension(m_ListWidth, m_ListHeight));
      listScroller.setBorder(BorderFactory.createEmptyBorder(m_BorderSize, m_BorderSize, 0, m_BorderSize));
      LoadServerList(null);

      JButton connectButton = new JButton("Connect");
      JButton addButton = new JButton("Add");
      JButton editButton = new JButton("Edit");
      JButton cancelButton = new JButton("Cancel");
      connectButton.addActionListener(new DoConnect());
      addButton.addActionListener(new DoAdd());
      editButton.addActionListener(new DoEdit());
      cancelButton.addActionListener(new DoCancel());

      JPanel buttonPanel = new JPanel();
      buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
      buttonPanel.setBorder(BorderFactory.createEmptyBorder(m_BorderSize, m_BorderSize, m_BorderSize, m_BorderSize));
      buttonPanel.add(connectButton);
      buttonPanel.add(Box.createRigidArea(new Dimension(m_BorderSize, 0)));
      buttonPanel.add(addButton);
      buttonPanel.add(Box.createRigidArea(new Dimension(m_BorderSize, 0)));
      buttonPanel.add(editButton);
      buttonPanel.add(Box.createHorizontalGlue());
      buttonPanel.add(cancelButton);

      getContentPane().add(listScroller, BorderLayout.CENTER);
      getContentPane().add(buttonPanel, BorderLayout.SOUTH);
      getRootPane().setDefaultButton(connectButton);
      pack();
      setVisible(true);
   }

   // Fill the list with the saved server names and select one (the first when name is not there)
   private void LoadServerList(String name)
   {
      Object names[] = m_GlobalInfo.GetConfigFile().GetServerList().keySet().toArray();
      m_ServerList.setListData(names);
      if (name != null)
         m_ServerList.setSelectedValue(name, true);
      if (m_ServerList.getSelectedIndex() < 0 && names.length > 0)
         m_ServerList.setSelectedIndex(0);
   }

   // Connect button callback
   private class DoConnect implements ActionListener
   {
      public void actionPerformed(ActionEvent evt)
      {
         String name = (String)m_ServerList.getSelectedValue();
         if (name == null)
            return;

         if (m_GlobalInfo.GetDftpdConnection().Login(m_GlobalInfo.GetConfigFile().GetServerInfo(name)))
         {
            m_GlobalInfo.GetCommandPane().SetConnectionStatus(name, true);
            setVisible(false);
         }
      }
   }

   // Add button callback
   private class DoAdd implements ActionListener
   {
      public void actionPerformed(ActionEvent evt)
      {
         new UpdateServerDialog(ConnectDialog.this, m_GlobalInfo);
         LoadServerList((String)m_ServerList.getSelectedValue());
      }
   }

   // Edit button callback
   private class DoEdit implements ActionListener
   {
      public void actionPerformed(ActionEvent evt)
      {
         String name = (String)m_ServerList.getSelectedValue();
         if (name == null)
            return;

         new UpdateServerDialog(ConnectDialog.this, m_GlobalInfo, m_GlobalInfo.GetConfigFile().GetServerInfo(name));
         LoadServerList(name);
      }
   }

   // Cancel button callback
   private class DoCancel implements ActionListener
   {
      public void actionPerformed(ActionEvent evt)
      {
         setVisible(false);
      }
   }
}
