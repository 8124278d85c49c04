/*
 * Shows a modal form for adding or editing one server entry: name, address, port, user, password,
 * SSL mode and a data-encryption flag. Each constructor fills m_InitialServerInfo, with defaults
 * for Add or the caller's entry for Update, and then calls InitDialog, which builds the rows and
 * shows the dialog. Because the dialog is modal, InitDialog blocks until OK or Cancel hides it.
 * SSLRadioListener keeps m_SSLMode and the Encrypt Data checkbox in step with the chosen radio
 * button. DoOK checks four fields, builds a new ServerInfo from the widgets and writes it to the
 * config file reached through GlobalInfo, replacing the original entry on Update.
 */
package GUI;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

//-----------------------------------
//   Name:   UpdateServerDialog
//-----------------------------------
public class UpdateServerDialog extends JDialog
  {
  private GlobalInfo m_GlobalInfo;
  /**
   * Points back at this dialog so the inner listener classes can hide it and use it as the parent
   * of their message box; it is set at the start of InitDialog.
   */
  private UpdateServerDialog m_UpdateServerDialog;
  private JTextField m_Name, m_Addr, m_Port, m_User;
  private JPasswordField m_Pass;
  /**
   * Layout sizes in pixels: every text row is the label width plus m_TextWidth, with the field
   * taking its ratio of m_TextWidth and a rigid filler taking the rest.
   */
  private int m_BorderSize = 10, m_FieldHeight = 20, m_LabelWidth = 70, m_TextWidth = 150;
  /**
   * Port uses 0.30, so its field is (int)(150*0.30)=45 pixels wide and the filler pads out the
   * remainder of the 150.
   */
  private double m_NameRatio = 1.0, m_AddrRatio = 1.0, m_PortRatio = 0.30;
  private double m_UserRatio = 1.0, m_PassRatio = 1.0;
  /**
   * Substrings rejected in Name, Address, Port and User; the null entry ends every loop over this
   * array, so it must stay last.
   */
  private String[] m_IllegalStrings = {";", null};
  /**
   * Values shown when the dialog opens; in Update mode its m_Name is also the key removed from the
   * config file on OK.
   */
  private DftpdiConfigFile.ServerInfo m_InitialServerInfo;
  /**
   * True for the Add constructors; decides in DoOK whether the old entry is removed first.
   */
  private boolean m_AddServer;
  /**
   * Current SSL mode as a one-character string: "0" standard, "1" implicit, "2" auth; updated by
   * SSLRadioListener and copied into the result on OK.
   */
  private String m_SSLMode;
  private JCheckBox m_EncDataBox;


  //------------
  // Constructor
  //------------
  public UpdateServerDialog(Frame owner, GlobalInfo globalInfo)
    {
    // Add mode seeds defaults, name "New" and port "21" with SSL and encryption set to "0", so
    // InitDialog has a value for every field it reads.
    super(owner, "Add Server", true);

    m_AddServer = true;
    m_InitialServerInfo = new DftpdiConfigFile.ServerInfo();
    m_InitialServerInfo.m_Name    = new String("New");
    m_InitialServerInfo.m_Addr    = new String("");
    m_InitialServerInfo.m_Port    = new String("21");
    m_InitialServerInfo.m_User    = new String("");
    m_InitialServerInfo.m_Pass    = new String("");
    m_InitialServerInfo.m_SSLMode = new String("0");
    m_InitialServerInfo.m_EncData = new String("0");
    m_GlobalInfo = globalInfo;
    InitDialog();

    } // UpdateServerDialog

  /**
   * Update mode keeps the passed entry by reference; every field must be set, since InitDialog
   * reads them all and takes the first character of m_SSLMode and m_EncData.
   */
  public UpdateServerDialog(Frame owner, GlobalInfo globalInfo, DftpdiConfigFile.ServerInfo initialServerInfo)
    {
    super(owner, "Update Server", true);

    m_AddServer        = false;
    m_InitialServerInfo = initialServerInfo;
    m_GlobalInfo        = globalInfo;
    InitDialog();

    } // UpdateServerDialog


  /**
   * Same as the Frame-owned Add constructor, for an owner that is another dialog.
   */
  public UpdateServerDialog(Dialog owner, GlobalInfo globalInfo)
    {
    super(owner, "Add Server", true);

    m_AddServer = true;
    m_InitialServerInfo = new DftpdiConfigFile.ServerInfo();
    m_InitialServerInfo.m_Name    = new String("New");
    m_InitialServerInfo.m_Addr    = new String("");
    m_InitialServerInfo.m_Port    = new String("21");
    m_InitialServerInfo.m_User    = new String("");
    m_InitialServerInfo.m_Pass    = new String("");
    m_InitialServerInfo.m_SSLMode = new String("0");
    m_InitialServerInfo.m_EncData = new String("0");
    m_GlobalInfo = globalInfo;
    InitDialog();

    } // UpdateServerDialog

  /**
   * Same as the Frame-owned Update constructor, for a dialog owner.
   */
  public UpdateServerDialog(Dialog owner, GlobalInfo globalInfo, DftpdiConfigFile.ServerInfo initialServerInfo)
    {
    super(owner, "Update Server", true);

    m_AddServer        = false;
    m_InitialServerInfo = initialServerInfo;
    m_GlobalInfo        = globalInfo;
    InitDialog();

    } // UpdateServerDialog


  //-------------------------------
  // InitDialog
  //-------------------------------
  private void InitDialog()
    {
    // set the reference variable so we can pass this dialog to listeners
    m_UpdateServerDialog = this;
    // position the dialog relative to the main frame's location
    Point mainPos = m_GlobalInfo.GetMainFrame().getLocation();
    // The offset is taken from the main frame, not the owner, so a dialog opened from another
    // dialog still appears near the main window.
    setLocation(mainPos.x + 50, mainPos.y + 50);
    //-------------------------------------
    // create the fields and buttons which will appear on 
    // the screen. 
    //-------------------------------------
    JPanel mainPanel = new JPanel();
    mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
    mainPanel.setBorder(BorderFactory.createEmptyBorder(m_BorderSize, m_BorderSize, m_BorderSize, m_BorderSize));

    // Name
    JLabel nameLabel = new JLabel("Name: ");
    nameLabel.setPreferredSize(new Dimension(m_LabelWidth, m_FieldHeight));
    m_Name = new JTextField(m_InitialServerInfo.m_Name);
    m_Name.setPreferredSize(new Dimension((int)(m_TextWidth * m_NameRatio), m_FieldHeight));
    JPanel nameRowPanel = new JPanel();
    nameRowPanel.setLayout(new BoxLayout(nameRowPanel, BoxLayout.X_AXIS));
    nameRowPanel.add(nameLabel);
    nameRowPanel.add(m_Name);
    // With a ratio of 1.0 the filler has zero width; when a ratio is smaller the filler keeps the
    // rows equally wide.
    nameRowPanel.add(Box.createRigidArea(new Dimension((int)(m_TextWidth * (1.0 - m_NameRatio)), 0)));
    mainPanel.add(nameRowPanel);

    // Addr
    JLabel addrLabel = new JLabel("Address: ");
    addrLabel.setPreferredSize(new Dimension(m_LabelWidth, m_FieldHeight));
    m_Addr = new JTextField(m_InitialServerInfo.m_Addr);
    m_Addr.setPreferredSize(new Dimension((int)(m_TextWidth * m_AddrRatio), m_FieldHeight));
    JPanel addrRowPanel = new JPanel();
    addrRowPanel.setLayout(new BoxLayout(addrRowPanel, BoxLayout.X_AXIS));
    addrRowPanel.add(addrLabel);
    addrRowPanel.add(m_Addr);
    addrRowPanel.add(Box.createRigidArea(new Dimension((int)(m_TextWidth * (1.0 - m_AddrRatio)), 0)));
    mainPanel.add(addrRowPanel);

    // Port
    JLabel portLabel = new JLabel("Port: ");
    portLabel.setPreferredSize(new Dimension(m_LabelWidth, m_FieldHeight));
    m_Port = new JTextField(m_InitialServerInfo.m_Port);
    m_Port.setPreferredSize(new Dimension((int)(m_TextWidth * m_PortRatio), m_FieldHeight));
    JPanel portRowPanel = new JPanel();
    portRowPanel.setLayout(new BoxLayout(portRowPanel, BoxLayout.X_AXIS));    
    portRowPanel.add(portLabel);
    portRowPanel.add(m_Port);
    portRowPanel.add(Box.createRigidArea(new Dimension((int)(m_TextWidth * (1.0 - m_PortRatio)), 0)));
    mainPanel.add(portRowPanel);
    
    // User
    JLabel userLabel = new JLabel("User: ");
    userLabel.setPreferredSize(new Dimension(m_LabelWidth, m_FieldHeight));
    m_User = new JTextField(m_InitialServerInfo.m_User);
    m_User.setPreferredSize(new Dimension((int)(m_TextWidth * m_UserRatio), m_FieldHeight));
    JPanel userRowPanel = new JPanel();
    userRowPanel.setLayout(new BoxLayout(userRowPanel, BoxLayout.X_AXIS));
    userRowPanel.add(userLabel);
    userRowPanel.add(m_User);
    userRowPanel.add(Box.createRigidArea(new Dimension((int)(m_TextWidth * (1.0 - m_UserRatio)), 0)));
    mainPanel.add(userRowPanel);

    // Password
    JLabel passLabel = new JLabel("Password: ");
    passLabel.setPreferredSize(new Dimension(m_LabelWidth, m_FieldHeight));
    m_Pass = new JPasswordField(m_InitialServerInfo.m_Pass);
    m_Pass.setPreferredSize(new Dimension((int)(m_TextWidth * m_PassRatio), m_FieldHeight));
    JPanel passRowPanel = new JPanel();
    passRowPanel.setLayout(new BoxLayout(passRowPanel, BoxLayout.X_AXIS));
    passRowPanel.add(passLabel);
    passRowPanel.add(m_Pass);
    passRowPanel.add(Box.createRigidArea(new Dimension((int)(m_TextWidth * (1.0 - m_PassRatio)), 0)));
    mainPanel.add(passRowPanel);

    // SSL Mode Options
    ButtonGroup sslButtonGroup = new ButtonGroup();
    JRadioButton standardButton = new JRadioButton("Standard (No SSL)");
    JRadioButton implicitSslButton   = new JRadioButton("Implicit SSL");
    JRadioButton authSslButton   = new JRadioButton("Auth SSL");
    sslButtonGroup.add(standardButton);
    sslButtonGroup.add(implicitSslButton);
    sslButtonGroup.add(authSslButton);
    // Only the first character picks the radio button; any value other than 1 or 2 falls back to
    // Standard.
    m_SSLMode = new String(m_InitialServerInfo.m_SSLMode);
    if (m_SSLMode.charAt(0) == '1')
      implicitSslButton.setSelected(true);
    else if (m_SSLMode.charAt(0) == '2')
      authSslButton.setSelected(true);
    else
      standardButton.setSelected(true);

    // Each button gets its own listener instance; they share state only through m_SSLMode and
    // m_EncDataBox.
    standardButton.addActionListener(new SSLRadioListener());
    implicitSslButton.addActionListener(new SSLRadioListener());
    authSslButton.addActionListener(new SSLRadioListener());
    JPanel sslPanel = new JPanel();
    sslPanel.setLayout(new BoxLayout(sslPanel, BoxLayout.Y_AXIS));
    sslPanel.setAlignmentY(Box.TOP_ALIGNMENT);
    sslPanel.add(standardButton);
    sslPanel.add(implicitSslButton);
    sslPanel.add(authSslButton);

    // Encrypt Data  
    JPanel encPanel = new JPanel();
    encPanel.setLayout(new BoxLayout(encPanel, BoxLayout.Y_AXIS));
    m_EncDataBox  = new JCheckBox("Encrypt Data");
    // The checked state comes from the saved flag; whether the box is enabled depends only on the
    // SSL mode, below.
    if (m_InitialServerInfo.m_EncData.charAt(0) == '1')
      m_EncDataBox.setSelected(true);
    else
      m_EncDataBox.setSelected(false);

    // The box is usable only when an SSL mode is chosen; SSLRadioListener keeps this rule after
    // the dialog opens.
    if (m_SSLMode.charAt(0) == '0')
      m_EncDataBox.setEnabled(false);
    else
      m_EncDataBox.setEnabled(true);
    
    encPanel.add(m_EncDataBox);

    // SSL mode panel
    JPanel sslModePanel = new JPanel();
    // One row, two columns: radio buttons on the left and the checkbox on the right, with a top
    // gap separating them from the text rows.
    sslModePanel.setLayout(new GridLayout(1, 2, 4, 4));
    sslModePanel.setBorder(BorderFactory.createEmptyBorder(m_BorderSize, 0, 0, 0));
    sslModePanel.add(sslPanel);
    sslModePanel.add(encPanel);
    mainPanel.add(sslModePanel);

    // Buttons
    JButton okButton     = new JButton("  OK  ");
    JButton cancelButton = new JButton("Cancel");
    okButton.addActionListener(new DoOK());    
    cancelButton.addActionListener(new DoCancel());

    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
    buttonPanel.setBorder(BorderFactory.createEmptyBorder(m_BorderSize, 0, 0, 0));
    // Leading glue pushes OK and Cancel to the right edge.
    buttonPanel.add(Box.createHorizontalGlue());
    buttonPanel.add(okButton);
    buttonPanel.add(Box.createRigidArea(new Dimension(m_BorderSize, 0)));
    buttonPanel.add(cancelButton);
    mainPanel.add(buttonPanel);

    getContentPane().add(mainPanel, BorderLayout.CENTER);
    // pack sizes the dialog from the preferred sizes set above; because the dialog is modal,
    // setVisible(true) blocks here until a listener hides it, so the constructor returns only
    // after OK or Cancel.
    pack();
    setVisible(true);

    } // InitDialog


  //--------
  // DoOK
  //--------
  private class DoOK implements ActionListener
    {

    /**
     * When validation fails the method returns early, so the dialog stays open with the user's
     * input intact.
     */
    public void actionPerformed(ActionEvent e)
      {
      // check for illegal characters in fields
      if (ValidateFields() == false)
        return;

      // create new ServerInfo object with this dialogs parameters
      DftpdiConfigFile.ServerInfo newServerInfo = new DftpdiConfigFile.ServerInfo();
      newServerInfo.m_Name    = new String(m_Name.getText());
      newServerInfo.m_Addr    = new String(m_Addr.getText());
      newServerInfo.m_Port    = new String(m_Port.getText());
      newServerInfo.m_User    = new String(m_User.getText());
      // getPassword returns a char array, which is turned into a String for the config entry.
      newServerInfo.m_Pass    = new String(m_Pass.getPassword());
      newServerInfo.m_SSLMode = new String(m_SSLMode);
      if (m_EncDataBox.isSelected() == true)
        newServerInfo.m_EncData = new String("1");
      else
        newServerInfo.m_EncData = new String("0");

      // if we are adding the server add it, if the server is being 
      // updated, remove the old one and add this one
      if (m_AddServer == true)
        {
        m_GlobalInfo.GetConfigFile().AddServer(newServerInfo);
        m_GlobalInfo.GetOutputPane().WriteOutput("Added Server: " + m_Name.getText() + "\n");
        }
      else
        {
        // since this would be an Update, remove the old server with the original name
        // then add the new one
        m_GlobalInfo.GetConfigFile().RemoveServer(m_InitialServerInfo.m_Name);
        // Removing by the original name lets a rename work: an entry edited from "A" to "B"
        // deletes "A" and adds "B" rather than leaving both.
        m_GlobalInfo.GetConfigFile().AddServer(newServerInfo);
        // The log reports the original name, not the new one.
        m_GlobalInfo.GetOutputPane().WriteOutput("Updated Server: " + m_InitialServerInfo.m_Name + "\n");
        }
      // Hiding the dialog releases the modal setVisible call in InitDialog.
      m_UpdateServerDialog.setVisible(false);

      } // actionPerformed


    /**
     * Checks Name, Address, Port and User, the fields saved between delimiters as typed, then
     * shows at most one error box listing every forbidden string; with just ";" listed, the message
     * reads Field cannot contain ";".
     */
    public boolean ValidateFields()
      {
      boolean valid = true;
      StringBuffer errorMsg = new StringBuffer();
      
      errorMsg.append("Field cannot contain");
      for (int i = 0; m_IllegalStrings[i] != null; ++i)
        errorMsg.append(" \"" + m_IllegalStrings[i] + "\"");
      errorMsg.append("\n");

      // Any field containing a forbidden substring, such as a name "a;b", sets valid to false; the
      // later loops keep running but never set it back to true.
      for (int i = 0; m_IllegalStrings[i] != null; ++i)
        {
        if (m_Name.getText().indexOf(m_IllegalStrings[i]) != -1)
          valid = false;
        }

      for (int i = 0; m_IllegalStrings[i] != null; ++i)
        {
        if (m_Addr.getText().indexOf(m_IllegalStrings[i]) != -1)
          valid = false;
        }

      for (int i = 0; m_IllegalStrings[i] != null; ++i)
        {
        if (m_Port.getText().indexOf(m_IllegalStrings[i]) != -1)
          valid = false;
        }

      for (int i = 0; m_IllegalStrings[i] != null; ++i)
        {
        if (m_User.getText().indexOf(m_IllegalStrings[i]) != -1)
          valid = false;
        }

      if (valid == false)
        JOptionPane.showMessageDialog(m_UpdateServerDialog, errorMsg.toString(), "Invalid Field",
            JOptionPane.ERROR_MESSAGE);
      
      return(valid);
      } // ValidateFields


    } // DoOK


  private class DoCancel implements ActionListener
    {
    /**
     * Cancel discards edits, since nothing is written to the config file.
     */
    public void actionPerformed(ActionEvent e)
      {
      m_UpdateServerDialog.setVisible(false);      
      }
    } // DoCancel


  class SSLRadioListener implements ActionListener
    {
    // Listens to the radio buttons.
    public void actionPerformed(ActionEvent e) 
      {
      // Matches on the action command, which defaults to the button label, so renaming a label in
      // InitDialog requires changing the string here too.
      if (e.getActionCommand().compareTo("Standard (No SSL)") == 0)
        {
        m_SSLMode = new String("0");
        // Choosing Standard also clears the checkbox, so after this choice the entry is saved with
        // encryption "0".
        m_EncDataBox.setSelected(false);
        m_EncDataBox.setEnabled(false);
        }
      else if (e.getActionCommand().compareTo("Implicit SSL") == 0)
        {
        m_SSLMode = new String("1");
        // Choosing an SSL mode only enables the box; it keeps whatever checked state it had.
        m_EncDataBox.setEnabled(true);
        }
      else if (e.getActionCommand().compareTo("Auth SSL") == 0)
        {
        m_SSLMode = new String("2");
        m_EncDataBox.setEnabled(true);
        }
    
      } // actionPerformed

    } // SSLRadioListener



  } // UpdateServerDialog
