package GUI;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Used to get input from the user as the result of a MenuBar item.
 */
public class InputDialog extends JDialog
{
   public static int CANCEL_OPTION = 0;
   public static int APPROVE_OPTION = 1;
   private GlobalInfo m_GlobalInfo;
   private int m_BorderSize = 10;
   private JPanel m_InputPanel;
   private JButton m_OKButton;
   private int m_ReturnCode = CANCEL_OPTION;

   /**
    * Used to create the dialog. This constructor is used when the parent of the dialog will be a frame.
    *
    * @param DialogParent Parent frame of this dialog
    * @param GlobalInfo Program info
    * @param DialogTitle Title of this dialog
    * @param InputPanel Set of objects to be used to display on the dialog including all necessary labels.
    * Do not put the OK and Cancel buttons in this set of objects.
    */
   public InputDialog(Frame DialogParent, GlobalInfo GlobalInfo, String DialogTitle, JPanel InputPanel)
   {
      super(DialogParent, DialogTitle, true);
      m_GlobalInfo = GlobalInfo;
      m_InputPanel = InputPanel;
      InitDialog();
   }

   /**
    * Used to create the dialog. This constructor is used when the parent of the dialog will be another dialog.
    *
    * @param DialogParent Parent dialog of this dialog
    * @param GlobalInfo Program info
    * @param DialogTitle Title of this dialog
    * @param InputPanel Set of objects to be used to display on the dialog including all necessary labels.
    * Do not put the OK and Cancel buttons in this set of objects.
    */
   public InputDialog(Dialog DialogParent, GlobalInfo GlobalInfo, String DialogTitle, JPanel InputPanel)
   {
      super(DialogParent, DialogTitle, true);
      m_GlobalInfo = GlobalInfo;
      m_InputPanel = InputPanel;
      InitDialog();
   }

   // The common inrtialization method for the dialog. Should only be called from a constructor above.
   private void InitDialog()
   {
      // Create the OK and Cancel buttons
      m_OKButton=new JButton("  OK  ");
      JButton CancelButton=new JButton("Cancel");

      // Add the action callbacks to the buttons
      m_OKButton.addActionListener(new DoOK());
      CancelButton.addActionListener(new DoCancel());

      // Put the ok and cancel buttons into one panel and place them at the bottom
      JPanel ButtonPanel=new JPanel();
      ButtonPanel.setLayout(new BoxLayout(ButtonPanel,BoxLayout.X_AXIS));
      ButtonPanel.setBorder(BorderFactory.createEmptyBorder(m_BorderSize,m_BorderSize,m_BorderSize,m_BorderSize));
      ButtonPanel.add(Box.createHorizontalGlue());
      ButtonPanel.add(m_OKButton);
      ButtonPanel.add(Box.createRigidArea(new Dimension(m_BorderSize,0)));
      ButtonPanel.add(CancelButton);

      // Put the input panel into the main panel of the dialog
      getContentPane().add(m_InputPanel, BorderLayout.CENTER);

      // Put the button panel into the main panel of the dialog
      getContentPane().add(ButtonPanel, BorderLayout.SOUTH);

      pack();
   }

   /**
    * This method is used to set the return action of one or more of the objects in the input panel to be equal to the
    * return action of the OK button
    *
    * @param obj Text field that will be updated for the return action
    */
   public void SetEnterHandler(JTextField obj)
   {
      obj.addActionListener(new DoOK());
   }

   /**
    * This method is used to get the return code of the dialog.
    *
    * @return Returns the return code: CANCEL_OPTION (=0) or APPROVE_OPTION (=1)
    * @see #CANCEL_OPTION
    * @see #APPROVE_OPTION
    */
   public int GetReturnCode()
   {
      return m_ReturnCode;
   }

   /**
    * This is an inner class used to handle the OK button code when pressed
    */
   private class DoOK implements ActionListener
   {
     public void actionPerformed(ActionEvent evt)
     {
        m_ReturnCode = APPROVE_OPTION;
        setVisible(false);
     }
   }

   /**
    * This is an inner class used to handle the Cancel button code when pressed
    */
   private class DoCancel implements ActionListener
   {
     public void actionPerformed(ActionEvent evt)
     {
        m_ReturnCode = CANCEL_OPTION;
        setVisible(false);
     }
   }
}
