/*
 * Provides the Data tab: a path field with a GO button above a six-column table that lists the
 * remote directory of the dftpd connection shared through GlobalInfo. LoadListData drives every
 * refresh. It installs PWDCallback and then LISTCallback as the connection's display handlers,
 * clears the table, inserts the parent-directory row at index 0 and lets ParseLIST turn LIST text
 * into rows. Clicks on the table either open directories or build a popup of AbstractAction
 * subclasses; these prompt through InputDialog, send FTP and SITE commands, and usually reload the
 * listing. Uploads and downloads send the first STOR or RETR themselves and chain the remaining
 * files through end-of-transfer callbacks. The pane, its static nested actions and its inner
 * callbacks all share the table, the path field, the two local directories and the last click
 * position.
 */
package GUI.Data;

import FTPClient.FTPConnection;

import GUI.DftpdConnection;
import GUI.DftpdTable;
import GUI.GlobalInfo;
import GUI.InputDialog;
import GUI.OutputPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.StringReader;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Tab panel built on OutputPane. All of its state is private, and the static nested handlers reach
 * it through an explicit DataPane reference, which Java allows because they are members of this
 * class.
 */
public class DataPane extends OutputPane
  {
  /**
   * Shared application object that gives access to the dftpd connection, the config file, the main
   * frame and the main menu; every handler goes through it rather than holding those objects
   * itself.
   */
  private GlobalInfo m_GlobalInfo;      // Give each class access to this struct


  //--------------------------------------------------------
  // Panel labels
  public static String DISPLAY_NAME = "Data";
  
  
  //--------------------------------------------------------
  // Class defines
  private int              m_BorderSize  = 10;
  /**
   * Preferred size of the text fields in the action dialogs. The CHOWN dialog gives each of its
   * two fields half the width, 100 pixels, so the pair together spans the same 200; m_BorderSize
   * above pads the pane and every dialog panel.
   */
  private int              m_FieldHeight = 25;
  private int              m_FieldWidth  = 200;

  
  //--------------------------------------------------------
  // Primary GUI elements on tab pane
  private JTextField    m_CWD;                // Field to enter current working directory
  /**
   * After every LoadListData, row 0 is the parent-directory row and rows 1 onward come from LIST,
   * in the columns Name, Size, Owner, Group, Attrib and Date. The handlers read cells back as
   * JLabel, mostly column 0 for names and column 4 for attribute strings.
   */
  private DftpdTable    m_ListTable;        // Data transfer directory listing
  private JScrollPane   m_ListScroller;
  /**
   * Set only by InitData after a load that found a connection, so later InitData calls do nothing;
   * LoadListData itself never reads it.
   */
  private boolean       m_InitFlag = false; // Has the data panel been initalized
  
  
  //--------------------------------------------------------
  // Class data
  private String   m_ULDir;                 // Upload data directory
  /**
   * m_ULDir is where the upload chooser opens, and it is replaced by the folder of each accepted
   * selection. m_DLDir is passed with each RETR and is changed only by DoSetDownloadDir. Both
   * start from the config values DEF_UL_PATH and DEF_DL_PATH.
   */
  private String   m_DLDir;                 // Download data directory
  /**
   * Screen coordinates of the last right or middle click on the table, set by DoMouseInput before
   * the popup is shown. Every action dialog is placed at this point, so dialogs open at 0,0 until
   * the first such click.
   */
  private int      m_MouseX = 0;            // Last mouse click location
  private int      m_MouseY = 0;
  /**
   * Name prefix that marks a tree removed with SITE DELTREE. Restore Tree and Purge Tree are
   * enabled only for a selected name that starts with it, and those actions strip exactly 8
   * characters, which is this prefix's length.
   */
  private String   m_DeltreePrefix = "DELETED-";


  //******************************************************
  //
  // Setup class elements and build GUI
  //
  //******************************************************
  public DataPane(GlobalInfo info)
    {
    super(info);
    // Assigned before InitPane runs, because InitPane reads the config file and the main menu
    // through it.
    m_GlobalInfo = info;

    // Initialize panel
    InitPane();
    }



  //******************************************************
  //
  // Intiialize the form
  //
  //******************************************************
  private void InitPane()
    {
    //--------------------------------------------------------
    // Column headers
    String Headers[] = {"Name", "Size", "Owner", "Group", "Attrib", "Date"};
    // Widths match Headers by position. Adding a column means adding to both arrays and to the
    // six-element row arrays built in LoadListData and ParseLIST.
    int    Widths[]  = {250,    75,     75,      75,      75,       75};

    //--------------------------------------------------------
    // Initialize the panel
    setLayout(new BorderLayout());
    // The pane takes the main menu's background color instead of its own default.
    setBackground(m_GlobalInfo.GetMainMenu().getBackground());
    setBorder(BorderFactory.createEmptyBorder(m_BorderSize, m_BorderSize, m_BorderSize, m_BorderSize));


    //--------------------------------------------------------
    // Default path for upload data directory
    m_ULDir = new String(m_GlobalInfo.GetConfigFile().GetValue("DEF_UL_PATH"));
    
    //--------------------------------------------------------
    // Default path for download data directory
    m_DLDir = new String(m_GlobalInfo.GetConfigFile().GetValue("DEF_DL_PATH"));
    
    
    //--------------------------------------------------------
    // Setup the top panel with Current Working Directory box
    // and Go button
    JPanel top_panel = new JPanel();
    // The top row lays out the path field and the GO button left to right, with one border size of
    // space beneath them.
    top_panel.setLayout(new BoxLayout(top_panel, BoxLayout.X_AXIS));
    top_panel.setAlignmentX(Component.LEFT_ALIGNMENT);
    top_panel.setBorder(BorderFactory.createEmptyBorder(0, 0, m_BorderSize, 0));


    //--------------------------------------------------------
    // Current Working Directory
    m_CWD = new JTextField();
    // The same DoGO handling runs on Enter in the path field and on the GO button, so typing a
    // path and pressing Enter changes directory without using the button.
    m_CWD.addActionListener(new DoGO());
    
    
    // GO button
    JButton go = new JButton("GO");
    go.addActionListener(new DoGO());
    
    
    //--------------------------------------------------------
    // Add All Default Components To The Form
    top_panel.add(m_CWD);
    top_panel.add(go);


    //--------------------------------------------------------
    // Directory listing panel
    JPanel list_panel = new JPanel();
    list_panel.setLayout(new BoxLayout(list_panel, BoxLayout.X_AXIS));
    list_panel.setAlignmentX(Component.LEFT_ALIGNMENT);
    
    
    //--------------------------------------------------------
    // List Of Directories/Files
    
    // Setup the headers for the table
    m_ListTable = new DftpdTable(Headers);
    // Applies the Widths array to the columns; the table draws no grid lines.
    m_ListTable.SetColumdWidths(Widths);
    m_ListTable.setShowGrid(false);
    // Separate DoMouseInput instances listen on the table and, below, on the scroller, so clicks
    // that reach the scroller rather than a table row get the same double-click and popup
    // handling.
    m_ListTable.addMouseListener(new DoMouseInput(this));


    // Add table to a scrollable area
    m_ListScroller = new JScrollPane(m_ListTable);
    // The empty area under a short listing is painted white.
    m_ListScroller.getViewport().setBackground(Color.white); 
    m_ListScroller.addMouseListener(new DoMouseInput(this));
    list_panel.add(m_ListScroller);


    //--------------------------------------------------------
    // Add all major components to Data Tab Panel
    add(top_panel, BorderLayout.NORTH);
    // The scroller goes straight into the center of the pane, so the table takes all the space
    // left after the top panel's height.
    add(m_ListScroller, BorderLayout.CENTER);
    }



  //******************************************************
  //
  // Load the Current Working Directory and
  // ListData
  //
  //******************************************************
  public void InitData()
    {
    // Loads at most once successfully. If LoadListData fails because there is no connection yet,
    // the flag stays false and the next call tries again.
    if(m_InitFlag == true)
      return;
      
    // Setup table data
    if(LoadListData() == true)
      m_InitFlag = true;
    }



  //******************************************************
  //
  // Load current working directory and file/directory list
  // called when a connection is made
  //
  // return true on success
  //
  //******************************************************
  private boolean LoadListData()
    {
    // Stays 1 unless FTP_XFER_MODE equals PORT, ignoring case, in which case it becomes 2. In this
    // method only LIST uses the value; PWD always passes 1.
    int      dataport_flag         = 1;


    //--------------------------------------------------------
    // Make sure a connection to dftpd exists
    if(m_GlobalInfo.GetDftpdConnection().IsConnected() == false)
       return false;


    //--------------------------------------------------------
    // Retrieve current working directory
    m_GlobalInfo.GetDftpdConnection().SetCallbackDisplayData(new PWDCallback(), false);
    // PWDCallback is installed before PWD is sent, so the reply is parsed into the path field
    // instead of going to the main response window.
    m_GlobalInfo.GetDftpdConnection().SendCommand("PWD", null, 1, true);


    //--------------------------------------------------------
    // Clear table
    m_ListTable.ClearTable();

    
    //--------------------------------------------------------
    // Add onscreen row for moving to parent directory
    Object pdir[] = {new JLabel("Parent Directory", new ImageIcon("images/xp-cdup.gif"), SwingConstants.LEFT),
                     new JLabel(),
                     new JLabel(),
                     new JLabel(),
                     new JLabel(),
                     new JLabel()};
    // Added right after the clear and before any LIST rows, which keeps the parent entry at row 0.
    // DoMouseInput, DoCOPY and the popup layout all test row 0 to recognize it.
    m_ListTable.AddRow(pdir);
    

    //--------------------------------------------------------
    // If we aren't doing passive then we are using
    // PORT
    if(m_GlobalInfo.GetConfigFile().GetValue("FTP_XFER_MODE").compareToIgnoreCase("PORT") == 0)
      dataport_flag = 2;
      
      
    //--------------------------------------------------------
    // Retrieve directory list
    m_GlobalInfo.GetDftpdConnection().SetCallbackDisplayData(new LISTCallback(), false);
    // LISTCallback replaces PWDCallback for the listing, so the LIST text becomes table rows
    // appended after the parent row.
    m_GlobalInfo.GetDftpdConnection().SendCommand("LIST", null, dataport_flag, true);


    //--------------------------------------------------------
    // Reset scroll bar value to 0
    m_ListScroller.getVerticalScrollBar().setValue(0);
    

    // Reset response handler to main response window
    m_GlobalInfo.GetDftpdConnection().SetCallbackDisplayData(null, false);

      
    // True means the commands were issued on a live connection, not that PWD or LIST succeeded;
    // the only false return is the not-connected check.
    return true;
    }



  //******************************************************
  //
  // Process response from PWD call
  //
  //******************************************************
  private String ParsePWD(String response)
    {
    // Returns the text between the first two double quotes of a reply whose first character is 2.
    // For example, 257 "/pub/incoming" is current directory yields /pub/incoming. A null reply,
    // another first digit, or fewer than two quotes give an empty string.
    int    quote_index;
    int    quote2_index;

    
    // Check for bad response
    if(response == null)
      return "";

    // Make sure response starts w/ 2  
    if(response.charAt(0) != '2')
      return "";


    // Get first quote
    if((quote_index = response.indexOf('"')) < 0)
      return "";

      
    // Get second quote
    if((quote2_index = response.indexOf('"', quote_index+1)) < 0)
      return "";

    // Return the text between the quotes
    return response.substring(quote_index+1, quote2_index);
    }



  //******************************************************
  //
  // Process response from LIST
  //
  //******************************************************
  private Vector ParseLIST(String line)
    {
    // Turns one block of LIST output into table rows, one Object[6] of JLabels per line. It
    // returns null when the block starts with a digit, since that marks a status reply rather than
    // listing text, and also when reading fails.
    String       dir_entry[]; // Fields of directory entry

    
    // Return if response is actually a status message
    if(Character.isDigit(line.charAt(0)))
      return null;


    // Add response to list
    Vector list_data = new Vector();


    // Any exception while splitting, such as an index running past the end of a line, discards the
    // whole block by returning null instead of the rows collected so far.
    try
      {
      //--------------------------------------------------------
      // Open response so we can extract each line
      BufferedReader resp_file = new BufferedReader(new StringReader(line));

      
      //--------------------------------------------------------
      // Show each line as it's own row
      while((line = resp_file.readLine()) != null)
        {
        //--------------------------------------------------------
        // Response string split
        dir_entry = new String[9];
        // field counts the space-separated fields found so far. memory is the index of the next
        // space and is reset to 0 after each field, because each found field is cut off the front
        // of line.
        int field  = 0;
        int memory = 0;


        
        //--------------------------------------------------------
        // Find the 8 fields in the response line
        while(field < 8)
          {
          // Find end of field
          if((memory = line.indexOf(' ', memory)) < 0)
            break;
        

          // Add the field to string list
          dir_entry[field] = line.substring(0, memory);


          // Increment memory
          while(line.charAt(memory) == ' ')
            memory++;


          // Cuts the field and the run of spaces after it off the front of line, so several spaces
          // between columns count as a single separator.
          line = line.substring(memory);
          memory = 0;
          field++;
          }


        // Lines with fewer than nine fields, such as a total line, leave the loop early and are
        // skipped. For drwxr-xr-x 2 ftp ftp 4096 Jan 1 12:00 my dir, the eight fields are
        // drwxr-xr-x, 2, ftp, ftp, 4096, Jan, 1 and 12:00, and the name my dir keeps its inner
        // space.
        if(field == 8)
          {
          // Everything left after the eighth field, spaces included, becomes the name in slot 8;
          // memory is 0 here, so the whole remainder is taken.
          dir_entry[field] = line.substring(memory);


          //------------------------------------------------------
          // Create row
          String icon_str = dir_entry[8];
          // The icon depends on both the name and the attribute string, so a directory gets the
          // folder icon whatever its name.
          ImageIcon icon = SetFileIcon(icon_str, dir_entry[0]);
          
          
          // Reorders the fields into the table's column order: name, size, owner, group, the full
          // attribute string, and the three date fields joined by single spaces, for example Jan 1
          // 12:00.
          Object fld[] = {new JLabel(dir_entry[8], icon, SwingConstants.LEFT),
                          new JLabel(dir_entry[4]),
                          new JLabel(dir_entry[2]),
                          new JLabel(dir_entry[3]),
                          new JLabel(dir_entry[0]),
                          new JLabel(dir_entry[5] + " " + dir_entry[6] + " " + dir_entry[7])};
          // Rows are only collected here; LISTCallback appends them to the table.
          list_data.add(fld);
          }
        }



      //--------------------------------------------------------
      // Done reading input file, close it
      resp_file.close();


      // An empty Vector means the block held no complete listing line; the caller then adds no
      // rows but still returns the text length.
      return list_data;
      }


    catch(Exception ex)
      {
      // Malformed response
      return null;
      }
    }



  //******************************************************
  //
  // Load an icon based on file name
  //
  //******************************************************
  private ImageIcon SetFileIcon(String fname, String attrib)
    {
    // A d as the first attribute character selects the folder icon. Otherwise the icon follows the
    // text after the last dot, compared ignoring case, so Photo.JPG gets the jpg icon and
    // archive.tar.gz gets the default because gz is not listed. Names with no dot also get the
    // default, and a new ImageIcon is built from a relative images path for every row.
    int      ext_index = 0;

    
    //--------------------------------------------------------
    // Directory icon
    if(attrib.charAt(0) == 'd')
      return new ImageIcon("images/xp-folder.gif");



    //--------------------------------------------------------
    // Find the file extension
    if((ext_index = fname.lastIndexOf('.')) < 0)
      return new ImageIcon("images/xp-default.gif");

      
    // Extract extension
    String ext = fname.substring(ext_index+1);
    
    
    
    //--------------------------------------------------------
    // Archive and Text Files
    if(ext.compareToIgnoreCase("zip") == 0)
      return new ImageIcon("images/xp-zip.gif");
    else if(ext.compareToIgnoreCase("rar") == 0)
      return new ImageIcon("images/xp-zip.gif");
    else if(ext.compareToIgnoreCase("arj") == 0)
      return new ImageIcon("images/xp-zip.gif");
    else if(ext.compareToIgnoreCase("c") == 0)
      return new ImageIcon("images/xp-c.gif");
    else if(ext.compareToIgnoreCase("cpp") == 0)
      return new ImageIcon("images/xp-cpp.gif");
    else if(ext.compareToIgnoreCase("h") == 0)
      return new ImageIcon("images/xp-h.gif");
    else if(ext.compareToIgnoreCase("cs") == 0)
      return new ImageIcon("images/xp-cs.gif");
    else if(ext.compareToIgnoreCase("java") == 0)
      return new ImageIcon("images/xp-java.gif");
    else if(ext.compareToIgnoreCase("txt") == 0)
      return new ImageIcon("images/xp-text.gif");
    else if(ext.compareToIgnoreCase("doc") == 0)
      return new ImageIcon("images/xp-text.gif");
    else if(ext.compareToIgnoreCase("pdf") == 0)
      return new ImageIcon("images/xp-pdf.gif");



    //--------------------------------------------------------
    // Image Files
    else if(ext.compareToIgnoreCase("gif") == 0)
      return new ImageIcon("images/xp-gif.gif");
    else if(ext.compareToIgnoreCase("jpg") == 0)
      return new ImageIcon("images/xp-jpg.gif");
    else if(ext.compareToIgnoreCase("jpeg") == 0)
      return new ImageIcon("images/xp-jpg.gif");
    else if(ext.compareToIgnoreCase("png") == 0)
      return new ImageIcon("images/xp-png.gif");


    
    //--------------------------------------------------------
    // Video Files
    else if(ext.compareToIgnoreCase("avi") == 0)
      return new ImageIcon("images/xp-avi.gif");
    else if(ext.compareToIgnoreCase("mpg") == 0)
      return new ImageIcon("images/xp-avi.gif");
    else if(ext.compareToIgnoreCase("mpeg") == 0)
      return new ImageIcon("images/xp-avi.gif");
    else if(ext.compareToIgnoreCase("mov") == 0)
      return new ImageIcon("images/xp-avi.gif");


    
    //--------------------------------------------------------
    // Binary Files
    else if(ext.compareToIgnoreCase("exe") == 0)
      return new ImageIcon("images/xp-exe.gif");
    else if(ext.compareToIgnoreCase("sh") == 0)
      return new ImageIcon("images/xp-script.gif");
    else if(ext.compareToIgnoreCase("bin") == 0)
      return new ImageIcon("images/xp-bin.gif");
    else if(ext.compareToIgnoreCase("dat") == 0)
      return new ImageIcon("images/xp-bin.gif");


    //--------------------------------------------------------
    // Didn't find a specific file type,
    // use default icon
    else
      return new ImageIcon("images/xp-default.gif");
    }



  //******************************************************
  //
  // Convert character attributes to number
  //
  //******************************************************
  private String Attrib2Mode(String attrib)
    {
    // Converts a nine-character permission string into three octal digits. Each triple adds 4 for
    // r, 2 for w and 1 for x, so rwxr-xr-x gives 7, 5 and 5, returned as 755. Strings shorter than
    // nine characters give an empty string, and characters past the ninth are ignored.
    int            i;
    StringBuffer   nvalue;
    
    
    
    // Make sure attrib string is long enough
    if(attrib.length() < 9)
      return "";


    // String for mode value
    nvalue = new StringBuffer();

    
    // i selects the owner, group and other triples in turn; substring(i*3) starts at that triple,
    // and only its first three characters are read.
    for(i=0; i<3; i++)
      {
      String sstr = attrib.substring(i*3);
      
      int value = 0;
      // Each position is checked only for its own letter, so any other character adds nothing:
      // rw-r--r-- gives 644, and --------- gives 000.
      if(sstr.charAt(0) == 'r')
        value += 4;
      
      if(sstr.charAt(1) == 'w')
        value += 2;

        
      if(sstr.charAt(2) == 'x')
        value += 1;

        
      // Save value
      nvalue.append(value);
      }

    // Save mode value
    return nvalue.toString();
    }



  //******************************************************
  //
  // Extract the file/dir ratio from response to
  // SITE FRATIO
  //
  //******************************************************
  private String GetFRatio(String response)
    {
    // Maps a SITE FRATIO reply to the value shown in the Ratio dialog. A reply containing default
    // becomes -1 and one containing free becomes 0; otherwise the single character after the last
    // colon is taken, so a reply ending in :3 gives 3. The word checks use > 0, so a match at the
    // very first character is not counted.
    int        pos;
    


    //--------------------------------------------------------
    // Default ratio
    if(response.indexOf("default") > 0)
      return new String("-1");


    //--------------------------------------------------------
    // Free ratio
    if(response.indexOf("free") > 0)
      return new String("0");


    //--------------------------------------------------------
    // Specific ratio
    if((pos = response.lastIndexOf(':')) > 0)
      return new String(response.substring(pos+1, pos+2));


    // A reply with no keyword and no colon leaves the dialog field empty.
    return new String("");
    }



  //******************************************************
  //
  // Extract the directory mirror id from response to SITE
  // DIRMIRROR
  //
  //******************************************************
  private String GetMirrorID(String response)
    {
    // Reads the mirror id from a SITE DIRMIRROR reply. If default appears after the first
    // character, the result is 0. Otherwise the run of digits right after the last space is
    // returned, so a reply ending in id 42 gives 42, and a reply whose last word is not numeric
    // gives an empty string.
    int        pos;
    int        i;


    //--------------------------------------------------------
    // Default mirror id
    if(response.indexOf("default") > 0)
      return new String("0");


    //--------------------------------------------------------
    // Specific mirror id
    if((pos = response.lastIndexOf(' ')) > 0)
      {
      // Look for the first integer after the space
      pos++;
      // Stops at the first non-digit or at the end of the text, so i marks the end of the digit
      // run.
      for(i=pos; (i<response.length()); i++)
        {
        if(Character.isDigit(response.charAt(i)) == false)
          break;
        }

      // Return all digits
      return new String(response.substring(pos, i));
      }


    // With no space after the first character, no id can be found.
    return new String("");
    }




  //******************************************************
  //
  // Upload data to the ftp server
  //
  //******************************************************
  private void UploadFiles(boolean binary_flag)
    {
    //--------------------------------------------------------
    // Create file chooser dialog box
    JFileChooser file_dialog = new JFileChooser(m_ULDir);

    // Uploads pass 2 when FTP_XFER_MODE is PORT and 1 otherwise, the same rule LoadListData uses.
    int dataport_flag = 1;

    
    if(m_GlobalInfo.GetConfigFile().GetValue("FTP_XFER_MODE").compareToIgnoreCase("PORT") == 0)
      dataport_flag = 2;
      
    // The chooser allows files only, permits several at once, and opens in m_ULDir.
    file_dialog.setFileSelectionMode(JFileChooser.FILES_ONLY);
    file_dialog.setDialogTitle("Choose File To Upload");
    file_dialog.setApproveButtonToolTipText("Upload File");
    file_dialog.setMultiSelectionEnabled(true);

    //--------------------------------------------------------
    // Display dialog box and get first chosen file
    if(file_dialog.showOpenDialog(m_GlobalInfo.GetMainFrame()) == JFileChooser.APPROVE_OPTION)
      {
      // Selected approve, check which file was chosen
      m_ULDir = file_dialog.getSelectedFile().getParent();
      // m_ULDir has just become the folder of the selected file. The next upload dialog opens
      // there, and every STOR in this batch passes it as the local directory.
      File[] selected_files = file_dialog.getSelectedFiles();
      
      // With multi-selection on, getSelectedFiles holds all the chosen files; an empty array sends
      // nothing.
      if(selected_files.length > 0)
        {
        String type;

        if(binary_flag == true)
          type = new String("I");
        else
          type = new String("A");


        // Set the transfer type
        m_GlobalInfo.GetDftpdConnection().SendCommand("TYPE " + type, m_ULDir, 1, true);

        
        // Setup call back handler that will handle upload of multiple files
        m_GlobalInfo.GetDftpdConnection().SetCallbackEndDataStatus(new UploadCallback(selected_files), true);
        // Only the first file is sent here, by its bare name. UploadCallback, installed just
        // before, sends the rest one at a time as each transfer ends, so it must be in place
        // before this call.
        m_GlobalInfo.GetDftpdConnection().SendCommandThread("STOR " + selected_files[0].getName(), m_ULDir, dataport_flag, true);
        }
      }
    }

    
    
  //******************************************************
  //
  // Download data from the ftp server
  //
  //******************************************************
  private void DownloadFiles(boolean binary_flag)
    {
    //--------------------------------------------------------
    // Retrieve the files to download
    int selrows[] = m_ListTable.getSelectedRows();
    // Rows selected in the table. With none selected nothing is sent; otherwise the same PORT
    // check as in UploadFiles picks 1 or 2.
    int dataport_flag = 1;
    
    // Make sure there is a file selected
    if(selrows.length <= 0)
      return;
      

    // PASV/PORT data
    if(m_GlobalInfo.GetConfigFile().GetValue("FTP_XFER_MODE").compareToIgnoreCase("PORT") == 0)
      dataport_flag = 2;
      
    // remote_dir holds the full remote path of one selected entry per pass, and filelist collects
    // those paths in selection order for the RETR chain.
    String  remote_dir;
    Vector  filelist = new Vector();


    //--------------------------------------------------------
    // Get the list of files to download
    for(int i=0; i<selrows.length; i++)
      {
      // Column 0 holds the name label; FTPConnection.BuildFullPath joins that name to the current
      // path field text.
      JLabel fname_label = (JLabel) m_ListTable.getValueAt(selrows[i], 0);


      // Complete path of remote directory
      remote_dir = FTPConnection.BuildFullPath(m_CWD.getText(), fname_label.getText());


      // Append file to download list
      filelist.add(remote_dir);
      }




    //--------------------------------------------------------
    // Note: download assumes all files are in the same directory
    String type;

    if(binary_flag == true)
      type = new String("I");
    else
      type = new String("A");


    // TYPE goes out before the callback is installed and before the first RETR, so the whole chain
    // uses one transfer type.
    m_GlobalInfo.GetDftpdConnection().SendCommand("TYPE " + type, m_ULDir, 1, true);
    // DownloadCallback receives the same Vector and sends RETR for entries 1 onward as each
    // transfer ends; entry 0 is sent on the next statement.
    m_GlobalInfo.GetDftpdConnection().SetCallbackEndDataStatus(new DownloadCallback(filelist), true);
    // Every RETR in the chain passes m_DLDir as the local directory. The callback reads the field
    // each time, so changing m_DLDir during a chain affects the remaining files.
    m_GlobalInfo.GetDftpdConnection().SendCommandThread("RETR " + (String) filelist.get(0), m_DLDir, dataport_flag, true);
    }



  //******************************************************
  //
  // Send command to ftp server, 
  //
  // command    = command for file and directory dev str
  // local_dir  = directory to access data on local machine
  // refresh    = reload CWD and ListData
  // confirm    = display a confirmation message before
  //              running the command on item
  //
  //******************************************************
  private void SendFTPCommand(String command, String local_dir, boolean refresh, String confirm)
    {
    //--------------------------------------------------------
    // Retrieve the selected items
    int selrows[] = m_ListTable.getSelectedRows();
    // Sends the command, a space and the Name column text once per selected row, for example DELE
    // old.txt, optionally asking first. With refresh set, the listing is reloaded once after all
    // rows. With no selection the method returns before building anything.
    int dataport_flag = 1;

    // Make sure there is an item selected
    if(selrows.length <= 0)
      return;
      

    // PASV/PORT data
    if(m_GlobalInfo.GetConfigFile().GetValue("FTP_XFER_MODE").compareToIgnoreCase("PORT") == 0)
      dataport_flag = 2;


    //--------------------------------------------------------
    // Ask the user if they want to perform operation on
    // all selected files or do they want to be prompted on
    // each one

    JPanel msg_panel = new JPanel();
    // One panel holds the question label and the Apply to all box, and it is reused by every
    // confirmation dialog in the loop, so the box state carries over from one row to the next.
    msg_panel.setLayout(new BoxLayout(msg_panel, BoxLayout.Y_AXIS));
    msg_panel.setBorder(BorderFactory.createEmptyBorder(m_BorderSize, m_BorderSize, m_BorderSize, m_BorderSize));


    // Confirm message
    JLabel status = new JLabel();
    msg_panel.add(status);


    // Check box to enable action on all
    JPanel chkbox_panel = new JPanel();
    chkbox_panel.setLayout(new BoxLayout(chkbox_panel, BoxLayout.X_AXIS));
    chkbox_panel.setBorder(BorderFactory.createEmptyBorder(m_BorderSize, 0, 0, 0));
    chkbox_panel.setAlignmentX(LEFT_ALIGNMENT);

    
    // Once this box is ticked in an approved confirmation dialog, all later rows in this call are
    // sent without asking; ticked in a cancelled one, none of them is sent.
    JCheckBox chkbox = new JCheckBox("Apply to all selected items");
    chkbox_panel.add(chkbox);


    msg_panel.add(chkbox_panel);




    //--------------------------------------------------------
    // Send command to host using PASV/PORT 
    for(int i=0; i<selrows.length; i++)
      {
      // The row's Name label supplies the item name appended to the command.
      JLabel           fname_label = (JLabel) m_ListTable.getValueAt(selrows[i], 0);


      // Complete command
      String cmd = new String(command + " " + fname_label.getText());
      
      
      // Perform action on a per-item basis based on user response
      if(confirm != null && chkbox.isSelected() == false)
        {
        // Builds a question such as Are you sure you want to delete "a.txt" from the caller's
        // confirm text; a null confirm skips the dialogs entirely. The return code is read right
        // after setVisible, so this flow depends on the dialog blocking until it is closed.
        status.setText(confirm + " \"" + fname_label.getText() + "\" ");
        
        // Show the dialog box
        InputDialog input_dialog = new InputDialog(m_GlobalInfo.GetMainFrame(), m_GlobalInfo, "Confirm Action", msg_panel);


        // Display dialog box at mouse click
        input_dialog.setLocation(m_MouseX, m_MouseY);


        // Display dialog box and wait for input
        input_dialog.setVisible(true);


        // Send ftp command if approved; cancelled for all, the rest is not sent
        if(input_dialog.GetReturnCode() == InputDialog.APPROVE_OPTION)
          m_GlobalInfo.GetDftpdConnection().SendCommand(cmd, local_dir, dataport_flag, true);
        else if(chkbox.isSelected())
          break;
        }
      
      
      // Send command to ftp server with no user confirmation
      else
        m_GlobalInfo.GetDftpdConnection().SendCommand(cmd, local_dir, dataport_flag, true);
      }
      
      
    
    // Load CWD and ListData if required by calling function
    if(refresh == true)
      LoadListData();
    }



  //******************************************************
  //
  // Callback for PWD
  //
  //******************************************************
  public class PWDCallback implements DftpdConnection.CallbackDisplayData
    {
    /**
     * Puts the quoted path from the PWD reply into the path field with a leading space, so a reply
     * that ParsePWD rejects leaves a single space there; it returns the full text length.
     */
    public int DisplayData(String display_text)
      {
      m_CWD.setText(" " + ParsePWD(display_text));
      return display_text.length();
      }
    }
    
    
    
  //******************************************************
  //
  // Callback for LIST when command is executed from
  // this class
  //
  //******************************************************
  public class LISTCallback implements DftpdConnection.CallbackDisplayData
    {
    /**
     * Receives LIST output and status replies alike. Replies starting with a digit other than 1 or
     * 2, such as 550, are also forwarded to DisplayResponse with 2, and any digit-led text then
     * yields no rows because ParseLIST returns null for it.
     */
    public int DisplayData(String display_text)
      {
      // Show error responses in the main response window
      if(Character.isDigit(display_text.charAt(0)) && (display_text.charAt(0) != '1') && (display_text.charAt(0) != '2'))
        m_GlobalInfo.GetDftpdConnection().DisplayResponse(display_text, 2);
        

      Vector dir_list;
      
      // A null from ParseLIST makes the callback return 0 instead of the text length.
      if((dir_list = ParseLIST(display_text)) == null)
        return 0;
        

      // Rows are appended after the parent row and after any rows from earlier blocks, so a
      // listing delivered in several pieces builds up into one table.
      for(int i=0; i<dir_list.size(); i++)
        m_ListTable.AddRow((Object[]) dir_list.get(i));

        
      return display_text.length();
      }
    }


  //******************************************************
  //
  // Callback for upload finished
  //
  //******************************************************
  public class UploadCallback implements DftpdConnection.CallbackEndDataStatus
    {
    // List of files to upload
    private File[]       m_ULFiles;
    /**
     * Index of the file whose transfer just finished. It starts at 0 because UploadFiles sends
     * file 0 itself.
     */
    int                  fileidx = 0;


    public UploadCallback(File[] ulfiles)
      {
      m_ULFiles = ulfiles;
      }

    /**
     * Runs once per finished STOR. It moves to the next file and sends it unless that was the last
     * file or the transfer was aborted. For three files, calls one and two send files 1 and 2, and
     * call three finds 3 not below 3 and ends the chain; the PORT check is repeated on each call.
     */
    public void EndDataStatus(int status_code, boolean abort_flag)
      {
      int  dataport_flag = 1;


      // PASV/PORT data
      if(m_GlobalInfo.GetConfigFile().GetValue("FTP_XFER_MODE").compareToIgnoreCase("PORT") == 0)
        dataport_flag = 2;


      // Advanced before the test, so after the first call the value is 1, the second file.
      fileidx++;
      
      
      // Abort transfer if user canceled it
      if(fileidx < m_ULFiles.length && abort_flag == false)
        m_GlobalInfo.GetDftpdConnection().SendCommandThread("STOR " + m_ULFiles[fileidx].getName(), m_ULDir, dataport_flag, true);
      else
        {
        // On the last file or on an abort, the end-of-transfer callback is cleared and the listing
        // is reloaded to show the uploads. status_code is not consulted, so a failed transfer
        // still advances the chain.
        m_GlobalInfo.GetDftpdConnection().SetCallbackEndDataStatus(null, false);
        LoadListData();
        }

      }
    }
    
    
  //******************************************************
  //
  // Callback for download finished
  //
  //******************************************************
  public class DownloadCallback implements DftpdConnection.CallbackEndDataStatus
    {
    // List of files to download
    private Vector       m_DLFiles;
    /**
     * Index of the path whose RETR just ended; 0 was sent by DownloadFiles.
     */
    int                  fileidx = 0;


    public DownloadCallback(Vector dlfiles)
      {
      m_DLFiles = dlfiles;
      }

    /**
     * Same chaining as UploadCallback, but over remote paths: each end of transfer sends RETR for
     * the next path in m_DLFiles until the list is used up or the user aborts.
     */
    public void EndDataStatus(int status_code, boolean abort_flag)
      {
      int  dataport_flag = 1;


      // PASV/PORT data
      if(m_GlobalInfo.GetConfigFile().GetValue("FTP_XFER_MODE").compareToIgnoreCase("PORT") == 0)
        dataport_flag = 2;


      fileidx++;
      
      
      // On the last path or an abort, only the callback is cleared; the remote listing is not
      // reloaded.
      if(fileidx < m_DLFiles.size() && abort_flag == false)
        m_GlobalInfo.GetDftpdConnection().SendCommandThread("RETR " + (String) m_DLFiles.get(fileidx), m_DLDir, dataport_flag, true);
      else
        m_GlobalInfo.GetDftpdConnection().SetCallbackEndDataStatus(null, false);
      }
    }


  //******************************************************
  //
  // Callback collecting a command response
  //
  //******************************************************
  public class ResponseCallback implements DftpdConnection.CallbackDisplayData
    {
    /**
     * Caller-owned buffer. The caller reads it after SendCommand returns and then resets the
     * connection's handler to null.
     */
    private StringBuffer    m_RespBuf;


    public ResponseCallback(StringBuffer resp)
      {
      m_RespBuf = resp;
      }


    /**
     * Appends each piece without separators and reports its full length.
     */
    public int DisplayData(String display_text)
      {
      m_RespBuf.append(display_text);
      return display_text.length();
      }
    }


  //******************************************************
  //
  // Handle user input events
  //
  //******************************************************
  private class DoGO implements ActionListener
    {
    /**
     * Sends CWD with the path field text as it stands, then reloads. The reload's PWD rewrites the
     * field with the server's current directory, and a failed CWD still triggers the reload.
     */
    public void actionPerformed(ActionEvent evt)
      {
      // Change directory
      m_GlobalInfo.GetDftpdConnection().SendCommand("CWD " + m_CWD.getText(), null, 1, true);
      

      // Reload data
      LoadListData();
      }
    }



  //******************************************************
  //
  // Handle user input on event
  //
  //******************************************************
  private static class DoMouseInput extends MouseAdapter
    {
    /**
     * This static handler reaches the pane's private table, connection and click position through
     * this reference.
     */
    private final DataPane       dataPane;


    private DoMouseInput(DataPane dataPane)
      {
      // Create each data member alias
      this.dataPane = dataPane;
      }


    /**
     * Left double clicks navigate. Right or middle clicks record the click point and build a popup
     * whose items depend on how many rows are selected and whether the selected row is a
     * directory.
     */
    public void mouseClicked(MouseEvent mouse_evt)
      {
      // BUTTON1 is the left button. Only a click count of exactly 2 acts, so single and triple
      // clicks do nothing here.
      if(mouse_evt.getButton() == MouseEvent.BUTTON1)
        {
        //--------------------------------------------------------
        // Double click the left button
        if(mouse_evt.getClickCount() == 2)
          {
          // Row 0 is the parent row, so a double click there sends CDUP. Any other row is entered
          // with CWD and its name, but only when its Attrib column starts with d; both paths
          // reload the listing, and a double click on a file does nothing.
          if(dataPane.m_ListTable.getSelectedRow() == 0)
            {
            // Change to PCWD
            dataPane.m_GlobalInfo.GetDftpdConnection().SendCommand("CDUP", null, 1, true);
            dataPane.LoadListData();
            return;
            }
          
          // If there is a row selected and it's a directory
          else if(dataPane.m_ListTable.getSelectedRow() > 0)
            {
            // Retrieve directory type
            JLabel dir_label = (JLabel) dataPane.m_ListTable.getValueAt(dataPane.m_ListTable.getSelectedRow(), 4);
            
            // Check if entry is directory
            if(dir_label.getText().charAt(0) == 'd')
              {
              // Get directory name
              JLabel dir_name = (JLabel) dataPane.m_ListTable.getValueAt(dataPane.m_ListTable.getSelectedRow(), 0);


              // Change to directory
              dataPane.m_GlobalInfo.GetDftpdConnection().SendCommand("CWD " + dir_name.getText(), null, 1, true);


              // Update Data
              dataPane.LoadListData();
              }
            }
          }
        }


      // Right or middle click
      if(mouse_evt.getButton() == MouseEvent.BUTTON3 || mouse_evt.getButton() == MouseEvent.BUTTON2)
        {
        // Heading text for the popup: empty with no selection, the name for one row, or <multiple
        // files>. For one row it is also tested against m_DeltreePrefix below.
        String multisel;

        if(dataPane.m_ListTable.getSelectedRowCount() <= 0)
          multisel = new String();
        else if(dataPane.m_ListTable.getSelectedRowCount() == 1)
          {
          // Report directory
          JLabel fname_label = (JLabel) dataPane.m_ListTable.getValueAt(dataPane.m_ListTable.getSelectedRow(), 0);
          multisel = new String(fname_label.getText());
          }
        else
          multisel = new String("<multiple files>");




        //----------------------------------------------------
        // Location of mouse click
        dataPane.m_MouseX = mouse_evt.getXOnScreen();
        // The click's screen coordinates, on the table or its scroller, because the action
        // dialogs are placed on the screen with setLocation.
        dataPane.m_MouseY = mouse_evt.getYOnScreen();
        
        
        //----------------------------------------------------
        // Setup a popup menu
        JPopupMenu selected_list_menu = new JPopupMenu();


        
        // Heading for popup menu (file/directory name)
        selected_list_menu.add(new String("Selected: " + multisel));
        
        
        // Divide heading from commands
        selected_list_menu.add(new JPopupMenu.Separator());
        
        
        //----------------------------------------------------
        // Operations on whole directory

        // No selection or only the parent directory row selected
        if((dataPane.m_ListTable.getSelectedRowCount() == 1 && dataPane.m_ListTable.getSelectedRow() == 0) || dataPane.m_ListTable.getSelectedRowCount() <= 0)
          {
          // With nothing selected, or only the parent row, the menu offers only actions that need
          // no target entry, then shows and returns. The code after this branch reads the selected
          // row's Attrib column, which needs a real selection.
          selected_list_menu.add(new DoCOPY(dataPane));
          selected_list_menu.add(new JPopupMenu.Separator());

          
          selected_list_menu.add(new DoMKDIR(dataPane));
          selected_list_menu.add(new JPopupMenu.Separator());

          
          selected_list_menu.add(new DoDiskInfo(dataPane));
          selected_list_menu.add(new JPopupMenu.Separator());

          
          selected_list_menu.add(new DoSearch(dataPane));
          selected_list_menu.add(new JPopupMenu.Separator());
          
          
          
          selected_list_menu.add(new DoUploadBinary(dataPane));
          selected_list_menu.add(new DoUploadAscii(dataPane));
          selected_list_menu.add(new JPopupMenu.Separator());
          
          
          
          selected_list_menu.add(new DoRefresh(dataPane));

          // The popup appears at the click point on the clicked table or scroller, while the
          // dialogs use the screen position saved above.
          selected_list_menu.show(mouse_evt.getComponent(), mouse_evt.getX(), mouse_evt.getY());
          return;
          }
          
        else
          {
          // chmod
          selected_list_menu.add(new DoCHMOD(dataPane));

          // chown
          selected_list_menu.add(new DoCHOWN(dataPane));
          // CHMOD and CHOWN act on every selected row through SendFTPCommand. Rename, added next,
          // stays in the menu for multiple selections but is disabled.
          selected_list_menu.add(new JPopupMenu.Separator());


          // rename
          JMenuItem submenu = selected_list_menu.add(new DoRename(dataPane));
          
          
          // Disable rename when multiple files are selected
          if(dataPane.m_ListTable.getSelectedRowCount() > 1)
            submenu.setEnabled(false);

          selected_list_menu.add(new JPopupMenu.Separator());


          // Copy
          selected_list_menu.add(new DoCOPY(dataPane));
          selected_list_menu.add(new JPopupMenu.Separator());


          // Fratio
          selected_list_menu.add(new DoFRATIO(dataPane));
          selected_list_menu.add(new JPopupMenu.Separator());


          // mkdir
          selected_list_menu.add(new DoMKDIR(dataPane));
          selected_list_menu.add(new JPopupMenu.Separator());


          // Disk Information
          selected_list_menu.add(new DoDiskInfo(dataPane));
          selected_list_menu.add(new JPopupMenu.Separator());


          // Search
          selected_list_menu.add(new DoSearch(dataPane));
          selected_list_menu.add(new JPopupMenu.Separator());
          }


        //----------------------------------------------------
        // File transfer
        if(((JLabel) dataPane.m_ListTable.getValueAt(dataPane.m_ListTable.getSelectedRow(), 4)).getText().startsWith("d") && dataPane.m_ListTable.getSelectedRowCount() == 1)
          {
          // Handle uploading a file
          JMenu transfer_sub = new JMenu("Transfer");
          
          // Upload Binary
          transfer_sub.add(new DoUploadBinary(dataPane));
          
          // Upload Ascii
          transfer_sub.add(new DoUploadAscii(dataPane));
          
          // Reached in the directory branch, which runs only when exactly one row is selected and
          // its Attrib text starts with d. Any multiple selection falls to the file branch.
          selected_list_menu.add(transfer_sub);
          selected_list_menu.add(new JPopupMenu.Separator());



          
          
          //----------------------------------------------------
          // Directory listing
          
          // Get information on directory
          selected_list_menu.add(new DoDirInfo(dataPane));


          // New directories
          selected_list_menu.add(new DoNew(dataPane));


          // Change dirmirror id
          selected_list_menu.add(new DoDIRMIRROR(dataPane));
          selected_list_menu.add(new JPopupMenu.Separator());


          // rmdir
          JMenu remove_sub = new JMenu("Remove");
          remove_sub.add(new DoRMDIR(dataPane));

          // Delete directory tree
          remove_sub.add(new DoDELTREE(dataPane));
          
          // Restore Tree and Purge Tree are added disabled unless the selected name starts with
          // m_DeltreePrefix.
          JMenuItem restree = remove_sub.add(new DoRESTREE(dataPane));
          // Make sure directory has been deleted before enabling restree
          if(multisel.startsWith(dataPane.m_DeltreePrefix) == false)
            restree.setEnabled(false);
            
            
          JMenuItem purgetree = remove_sub.add(new DoPURGETREE(dataPane));
          // Make sure directory has been deleted before enabling purgetree
          if(multisel.startsWith(dataPane.m_DeltreePrefix) == false)
            purgetree.setEnabled(false);
            
            
          // Nuke/UnNuke
          remove_sub.add(new DoNUKE(dataPane));
          remove_sub.add(new DoUNNUKE(dataPane));
          
          
          // Wipe
          remove_sub.add(new DoWIPE(dataPane));

          // The Remove submenu groups RMD, the tree actions, Nuke, UnNuke and Wipe for the one
          // selected directory.
          selected_list_menu.add(remove_sub);
          selected_list_menu.add(new JPopupMenu.Separator());
          
          
          
          
          //----------------------------------------------------
            
          // Dupe Enable/Disable
          selected_list_menu.add(new DoDupeEnable(dataPane));
          }
        else
          {
          // Handle uploading a file
          JMenu transfer_sub = new JMenu("Transfer");
          
          
          // Upload Binary
          transfer_sub.add(new DoUploadBinary(dataPane));
          
          
          // Upload Ascii
          transfer_sub.add(new DoUploadAscii(dataPane));




          // Download Binary
          transfer_sub.add(new DoDownloadBinary(dataPane));
          
          
          // Download Ascii
          transfer_sub.add(new DoDownloadAscii(dataPane));




          // Set download directory
          transfer_sub.add(new DoSetDownloadDir(dataPane));
          
          // File branch, also used for every multiple selection. Its Transfer submenu adds both
          // downloads and the download directory setting to the uploads.
          selected_list_menu.add(transfer_sub);
          selected_list_menu.add(new JPopupMenu.Separator());
  


  
          //----------------------------------------------------
          // Delete file
          selected_list_menu.add(new DoDELE(dataPane));


          // Wipe file
          selected_list_menu.add(new DoWIPE(dataPane));
          // Delete and Wipe go through SendFTPCommand, which asks for confirmation per selected
          // item and then reloads.
          selected_list_menu.add(new JPopupMenu.Separator());



          //----------------------------------------------------
          // Undupe
          selected_list_menu.add(new DoUnDupe(dataPane));
          }
        
        
        //----------------------------------------------------
        selected_list_menu.add(new JPopupMenu.Separator());

        
        // Refresh
        selected_list_menu.add(new DoRefresh(dataPane));
        

        //----------------------------------------------------
        // Turn on popup menu
        selected_list_menu.show(mouse_evt.getComponent(), mouse_evt.getX(), mouse_evt.getY());
        }
      }
    }



  //******************************************************
  //
  // CHMOD command
  //
  //******************************************************
  private static class DoCHMOD extends AbstractAction
    {
    private final DataPane dataPane;

    public DoCHMOD(DataPane dataPane)
      {
      // The name passed to super becomes the menu item text when the action is added to the popup;
      // each action below follows the same pattern.
      super("CHMOD (Attrib)");
      
      // Create each data member alias
      this.dataPane = dataPane;
      }

    /**
     * For a single selection, the field is prefilled from the Attrib column with its type
     * character removed, so drwxr-xr-x becomes rwxr-xr-x; otherwise it starts as rwxr-xr-x. On
     * approval the text is converted by Attrib2Mode and sent with every selected name, with -R
     * when the recursive box is ticked, so rw-r--r-- for a.txt sends SITE CHMOD 644 a.txt.
     */
    public void actionPerformed(ActionEvent evt)
      {
      //--------------------------------------------------------
      // Attributes of selected file/directory
      String attrib;

      
      if(dataPane.m_ListTable.getSelectedRowCount() == 1)
        {
        // Extract attributes from file/directory entry
        JLabel attrib_label = (JLabel) dataPane.m_ListTable.getValueAt(dataPane.m_ListTable.getSelectedRow(), 4);
        // substring(1) drops the leading type letter, so the field holds the nine permission
        // characters Attrib2Mode expects.
        attrib = new String(attrib_label.getText().substring(1));
        }
      else
        {
        // Default to rwxr-xr-x
        attrib = new String("rwxr-xr-x");
        }
        
        
      //--------------------------------------------------------
      // Dialog box panel
      JPanel msg_panel = new JPanel();
      msg_panel.setLayout(new BoxLayout(msg_panel, BoxLayout.Y_AXIS));
      msg_panel.setBorder(BorderFactory.createEmptyBorder(dataPane.m_BorderSize, dataPane.m_BorderSize, dataPane.m_BorderSize, dataPane.m_BorderSize));


      // Message
      JLabel msg_label = new JLabel("Enter Attributes (Ex. rwxr-xr-x)");
      msg_panel.add(msg_label);


      // Input
      JPanel input_panel = new JPanel();
      input_panel.setLayout(new BoxLayout(input_panel, BoxLayout.X_AXIS));
      input_panel.setBorder(BorderFactory.createEmptyBorder(0, 0, dataPane.m_BorderSize, 0));
      input_panel.setAlignmentX(LEFT_ALIGNMENT);


      // Text field
      JTextField cmd_field = new JTextField(attrib);
      cmd_field.setPreferredSize(new Dimension(dataPane.m_FieldWidth, dataPane.m_FieldHeight));
      input_panel.add(cmd_field);

      msg_panel.add(input_panel);


      // Apply attributes recursively
      JCheckBox all_dir = new JCheckBox("Apply attributes recursively");
      msg_panel.add(all_dir);


      // Show the dialog box
      InputDialog input_dialog = new InputDialog(dataPane.m_GlobalInfo.GetMainFrame(), dataPane.m_GlobalInfo, "Change File Attributes", msg_panel);


      // Display dialog box at mouse click
      input_dialog.setLocation(dataPane.m_MouseX, dataPane.m_MouseY);
      
      
      // Listen for enter events
      input_dialog.SetEnterHandler(cmd_field);
      
      
      // Display dialog box and wait for input
      input_dialog.setVisible(true);


      // Send ftp command if approved
      if(input_dialog.GetReturnCode() == InputDialog.APPROVE_OPTION)
        {
        // Recursively change attributes
        if(all_dir.isSelected() == true)
          dataPane.SendFTPCommand("SITE CHMOD -R " + dataPane.Attrib2Mode(cmd_field.getText()), null, true, null);
        else
          dataPane.SendFTPCommand("SITE CHMOD " + dataPane.Attrib2Mode(cmd_field.getText()), null, true, null);
        }
      }
    }



  //******************************************************
  //
  // CHOWN command
  //
  //******************************************************
  private static class DoCHOWN extends AbstractAction
    {
    private final DataPane dataPane;

    public DoCHOWN(DataPane dataPane)
      {
      super("CHOWN (owner:group)");
      
      // Create each data member alias
      this.dataPane = dataPane;
      }

      
    /**
     * For a single selection, owner and group are prefilled from columns 2 and 3; otherwise they
     * start empty. On approval the action sends SITE CHOWN owner:group, with -R when the box is
     * ticked, for each selected row through SendFTPCommand, which then reloads the listing.
     */
    public void actionPerformed(ActionEvent evt)
      {
      //--------------------------------------------------------
      // Default to no owner/group
      String owner; // Current owner of file/directory
      String group; // Current group of file/directory
      
      
      
      // Get current owner/group of selected file directory
      if(dataPane.m_ListTable.getSelectedRowCount() == 1)
        {
        // chown
        JLabel owner_name = (JLabel) dataPane.m_ListTable.getValueAt(dataPane.m_ListTable.getSelectedRow(), 2);
        owner = new String(owner_name.getText());
        
        // chgrp
        JLabel group_name = (JLabel) dataPane.m_ListTable.getValueAt(dataPane.m_ListTable.getSelectedRow(), 3);
        group = new String(group_name.getText());
        }
      else
        {
        owner = new String();
        group = new String();
        }
        
        
      //--------------------------------------------------------
      // Dialog box panel
      JPanel msg_panel = new JPanel();
      msg_panel.setLayout(new BoxLayout(msg_panel, BoxLayout.Y_AXIS));
      msg_panel.setBorder(BorderFactory.createEmptyBorder(dataPane.m_BorderSize, dataPane.m_BorderSize, dataPane.m_BorderSize, dataPane.m_BorderSize));


      // Message
      JLabel msg_label = new JLabel("Enter Owner:Group");
      msg_panel.add(msg_label);


      // Input
      JPanel input_panel = new JPanel();
      input_panel.setLayout(new BoxLayout(input_panel, BoxLayout.X_AXIS));
      input_panel.setBorder(BorderFactory.createEmptyBorder(0, 0, dataPane.m_BorderSize, 0));
      input_panel.setAlignmentX(LEFT_ALIGNMENT);


      // owner
      JTextField owner_field = new JTextField(owner);
      // Each of the two fields gets half of m_FieldWidth, so owner, colon label and group share
      // one row.
      owner_field.setPreferredSize(new Dimension(dataPane.m_FieldWidth/2, dataPane.m_FieldHeight));
      input_panel.add(owner_field);


      // generic divider
      JLabel divider = new JLabel(" : ");
      input_panel.add(divider);


      // group
      JTextField group_field = new JTextField(group);
      group_field.setPreferredSize(new Dimension(dataPane.m_FieldWidth/2, dataPane.m_FieldHeight));
      input_panel.add(group_field);

      msg_panel.add(input_panel);


      // Apply owner/group recursively
      JCheckBox all_dir = new JCheckBox("Apply attributes recursively");
      msg_panel.add(all_dir);


      // Show the dialog box
      InputDialog input_dialog = new InputDialog(dataPane.m_GlobalInfo.GetMainFrame(), dataPane.m_GlobalInfo, "Change File Owner:Group", msg_panel);


      // Display dialog box at mouse click
      input_dialog.setLocation(dataPane.m_MouseX, dataPane.m_MouseY);
      
      
      // User input handler to enter key
      input_dialog.SetEnterHandler(owner_field);
      // Both fields are registered with the dialog's Enter handling.
      input_dialog.SetEnterHandler(group_field);
      
      
      // Display dialog box and wait for input
      input_dialog.setVisible(true);


      // Send ftp command if approved
      if(input_dialog.GetReturnCode() == InputDialog.APPROVE_OPTION)
        {
        if(all_dir.isSelected() == true)
          dataPane.SendFTPCommand("SITE CHOWN -R " + owner_field.getText() + ":" + group_field.getText(), null, true, null);
        else
          dataPane.SendFTPCommand("SITE CHOWN " + owner_field.getText() + ":" + group_field.getText(), null, true, null);
        }
      }
    }



  //******************************************************
  //
  // Rename command
  //
  //******************************************************
  private static class DoRename extends AbstractAction
    {
    private final DataPane dataPane;

    public DoRename(DataPane dataPane)
      {
      super("Rename");
      
      // Create each data member alias
      this.dataPane = dataPane;
      }

    /**
     * Works only on exactly one selection; otherwise it returns without opening a dialog, in line
     * with the disabled menu item.
     */
    public void actionPerformed(ActionEvent evt)
      {
      if(dataPane.m_ListTable.getSelectedRowCount() != 1)
        return;
        
        
      //--------------------------------------------------------
      // Name of selected file/directory
      JLabel rename_label = (JLabel) dataPane.m_ListTable.getValueAt(dataPane.m_ListTable.getSelectedRow(), 0);
      // The old name is captured before the dialog opens and sent with RNFR, followed by RNTO with
      // the edited text. FTP pairs RNTO with the RNFR just before it, so no other command may go
      // between them; the listing is reloaded afterwards.
      String old_name = new String(rename_label.getText());



      // Dialog box panel
      JPanel msg_panel = new JPanel();
      msg_panel.setLayout(new BoxLayout(msg_panel, BoxLayout.Y_AXIS));
      msg_panel.setBorder(BorderFactory.createEmptyBorder(dataPane.m_BorderSize, dataPane.m_BorderSize, dataPane.m_BorderSize, dataPane.m_BorderSize));


      // Message
      JLabel msg_label = new JLabel("Enter Name");
      msg_panel.add(msg_label);


      // Input
      JPanel input_panel = new JPanel();
      input_panel.setLayout(new BoxLayout(input_panel, BoxLayout.X_AXIS));
      input_panel.setAlignmentX(LEFT_ALIGNMENT);


      // Text field
      JTextField cmd_field = new JTextField(old_name);
      cmd_field.setPreferredSize(new Dimension(dataPane.m_FieldWidth, dataPane.m_FieldHeight));
      input_panel.add(cmd_field);

      msg_panel.add(input_panel);


      // Show the dialog box
      InputDialog input_dialog = new InputDialog(dataPane.m_GlobalInfo.GetMainFrame(), dataPane.m_GlobalInfo, "Rename File/Directory", msg_panel);


      // Display dialog box at mouse click
      input_dialog.setLocation(dataPane.m_MouseX, dataPane.m_MouseY);


      // User input handler (enter)
      input_dialog.SetEnterHandler(cmd_field);
      
      
      // Display dialog box and wait for input
      input_dialog.setVisible(true);


      // Send ftp command if approved
      if(input_dialog.GetReturnCode() == InputDialog.APPROVE_OPTION)
        {
        // Send Rename From
        dataPane.m_GlobalInfo.GetDftpdConnection().SendCommand("RNFR " + old_name, null, 1, true);
        
        // Send Rename To
        dataPane.m_GlobalInfo.GetDftpdConnection().SendCommand("RNTO " + cmd_field.getText(), null, 1, true);
        
        // Update directory listing
        dataPane.LoadListData();
        }
      }
    }


  //******************************************************
  //
  // Copy command
  //
  //******************************************************
  private static class DoCOPY extends AbstractAction
    {
    private final DataPane dataPane;

    public DoCOPY(DataPane dataPane)
      {
      super("Copy");
      
      // Create each data member alias
      this.dataPane = dataPane;
      }

    /**
     * Prefills the source with the single selected name. The source stays empty when the selection
     * is not exactly one row or is the parent row. On approval the action sends SITE COPY source
     * destination and reloads.
     */
    public void actionPerformed(ActionEvent evt)
      {
      //--------------------------------------------------------
      // Name of selected file/directory
      String src_file;

        
      if(dataPane.m_ListTable.getSelectedRowCount() != 1 || dataPane.m_ListTable.getSelectedRow() == 0)
        src_file = new String("");
      else
        {
        JLabel src_label = (JLabel) dataPane.m_ListTable.getValueAt(dataPane.m_ListTable.getSelectedRow(), 0);
        src_file = new String(src_label.getText());
        }


      //--------------------------------------------------------
      // Dialog box panel
      JPanel msg_panel = new JPanel();
      msg_panel.setLayout(new BoxLayout(msg_panel, BoxLayout.Y_AXIS));
      msg_panel.setBorder(BorderFactory.createEmptyBorder(dataPane.m_BorderSize, dataPane.m_BorderSize, dataPane.m_BorderSize, dataPane.m_BorderSize));


      // Source file/directory
      JLabel copy_src = new JLabel("Source");
      msg_panel.add(copy_src);


      // Input for source data
      JPanel input_panel = new JPanel();
      input_panel.setLayout(new BoxLayout(input_panel, BoxLayout.X_AXIS));
      input_panel.setBorder(BorderFactory.createEmptyBorder(0, 0, dataPane.m_BorderSize, 0));
      input_panel.setAlignmentX(LEFT_ALIGNMENT);


      // Source text field
      JTextField src_field = new JTextField(src_file);
      src_field.setPreferredSize(new Dimension(dataPane.m_FieldWidth, dataPane.m_FieldHeight));
      input_panel.add(src_field);

      msg_panel.add(input_panel);


      // Destination file/directory
      JLabel copy_dest = new JLabel("Destination");
      msg_panel.add(copy_dest);


      // Input for destination data
      JPanel dest_panel = new JPanel();
      dest_panel.setLayout(new BoxLayout(dest_panel, BoxLayout.X_AXIS));
      dest_panel.setAlignmentX(LEFT_ALIGNMENT);


      // Destination text field
      JTextField dest_field = new JTextField();
      dest_field.setPreferredSize(new Dimension(dataPane.m_FieldWidth, dataPane.m_FieldHeight));
      dest_panel.add(dest_field);

      msg_panel.add(dest_panel);


      // Show the dialog box
      InputDialog input_dialog = new InputDialog(dataPane.m_GlobalInfo.GetMainFrame(), dataPane.m_GlobalInfo, "Copy Files/Directories", msg_panel);


      // Display dialog box at mouse click
      input_dialog.setLocation(dataPane.m_MouseX, dataPane.m_MouseY);


      // User input handler (enter)
      input_dialog.SetEnterHandler(dest_field);


      // Display dialog box and wait for input
      input_dialog.setVisible(true);


      // A source with a space after its first character is wrapped in braces, so my file becomes
      // {my file}; the destination is sent as typed.
      String src_data = null; // Source data for command

        
      // Source contains space character, add brackets
      if(src_field.getText().indexOf(' ') > 0)
        src_data = "{" + src_field.getText() + "}";
      else
        src_data = src_field.getText();
        
        
      // Send ftp command if approved
      if(input_dialog.GetReturnCode() == InputDialog.APPROVE_OPTION)
        {
        // Send copy command
        dataPane.m_GlobalInfo.GetDftpdConnection().SendCommand("SITE COPY " + src_data + " " + dest_field.getText(), null, 1, true);
        
        // Update directory listing
        dataPane.LoadListData();
        }
      }
    }


  //******************************************************
  //
  // Fratio
  //
  //******************************************************
  private static class DoFRATIO extends AbstractAction
    {
    private final DataPane dataPane;

    public DoFRATIO(DataPane dataPane)
      {
      super("Ratio");
      
      // Create each data member alias
      this.dataPane = dataPane;
      }

    /**
     * For a single selection, the current ratio is fetched first: SITE FRATIO with the name is
     * sent while ResponseCallback collects the reply, and GetFRatio parses it to prefill the
     * field. The new value is then sent as SITE FRATIO value name through SendFTPCommand, without
     * a reload.
     */
    public void actionPerformed(ActionEvent evt)
      {
      //--------------------------------------------------------
      // Current fratio of selected directory
      String dir_fratio;
      
      
      //--------------------------------------------------------
      // Retrieve current fratio
      if(dataPane.m_ListTable.getSelectedRowCount() == 1)
        {
        // Retrieve selected file name
        JLabel dir_label = (JLabel) dataPane.m_ListTable.getValueAt(dataPane.m_ListTable.getSelectedRow(), 0);

        // Retrieve the fratio response data
        StringBuffer fratio_resp;
        // The buffer is read right after SendCommand and the handler is reset to null, so this
        // relies on the reply having reached ResponseCallback before SendCommand returns.
        dataPane.m_GlobalInfo.GetDftpdConnection().SetCallbackDisplayData(dataPane.new ResponseCallback(fratio_resp = new StringBuffer()), false);
        dataPane.m_GlobalInfo.GetDftpdConnection().SendCommand("SITE FRATIO " + dir_label.getText(), null, 1, true);
        dataPane.m_GlobalInfo.GetDftpdConnection().SetCallbackDisplayData(null, false);
        
        // Extract the fratio response
        dir_fratio = dataPane.GetFRatio(fratio_resp.toString());
        }
      else
        dir_fratio = new String();


      //--------------------------------------------------------
      // Dialog box panel
      JPanel msg_panel = new JPanel();
      msg_panel.setLayout(new BoxLayout(msg_panel, BoxLayout.Y_AXIS));
      msg_panel.setBorder(BorderFactory.createEmptyBorder(dataPane.m_BorderSize, dataPane.m_BorderSize, dataPane.m_BorderSize, dataPane.m_BorderSize));


      // Message
      JLabel msg_label = new JLabel("Enter Ratio (-1 = user default)");
      msg_panel.add(msg_label);


      // Input
      JPanel input_panel = new JPanel();
      input_panel.setLayout(new BoxLayout(input_panel, BoxLayout.X_AXIS));
      input_panel.setAlignmentX(LEFT_ALIGNMENT);


      // Text field
      JTextField cmd_field = new JTextField(dir_fratio);
      cmd_field.setPreferredSize(new Dimension(dataPane.m_FieldWidth, dataPane.m_FieldHeight));
      input_panel.add(cmd_field);

      msg_panel.add(input_panel);


      // Show the dialog box
      InputDialog input_dialog = new InputDialog(dataPane.m_GlobalInfo.GetMainFrame(), dataPane.m_GlobalInfo, "Change File/Directory Ratio", msg_panel);


      // Display dialog box at mouse click
      input_dialog.setLocation(dataPane.m_MouseX, dataPane.m_MouseY);


      // User input handler (enter)
      input_dialog.SetEnterHandler(cmd_field);
      
      
      // Display dialog box and wait for input
      input_dialog.setVisible(true);


      // Change fratio if approved
      if(input_dialog.GetReturnCode() == InputDialog.APPROVE_OPTION)
        dataPane.SendFTPCommand("SITE FRATIO " + cmd_field.getText(), null, false, null);
      }
    }



  //******************************************************
  //
  // MKDIR command
  //
  //******************************************************
  private static class DoMKDIR extends AbstractAction
    {
    private final DataPane dataPane;

    public DoMKDIR(DataPane dataPane)
      {
      super("Make Directory");
      
      // Create each data member alias
      this.dataPane = dataPane;
      }

    /**
     * Needs no selection, so it appears in both menu layouts. It sends MKD with the typed name and
     * reloads the listing on approval.
     */
    public void actionPerformed(ActionEvent evt)
      {
      //--------------------------------------------------------
      // Dialog box panel
      JPanel msg_panel = new JPanel();
      msg_panel.setLayout(new BoxLayout(msg_panel, BoxLayout.Y_AXIS));
      msg_panel.setBorder(BorderFactory.createEmptyBorder(dataPane.m_BorderSize, dataPane.m_BorderSize, dataPane.m_BorderSize, dataPane.m_BorderSize));


      // Message
      JLabel msg_label = new JLabel("Name of Directory");
      msg_panel.add(msg_label);


      // Input
      JPanel input_panel = new JPanel();
      input_panel.setLayout(new BoxLayout(input_panel, BoxLayout.X_AXIS));
      input_panel.setAlignmentX(LEFT_ALIGNMENT);


      // Text field
      JTextField cmd_field = new JTextField();
      cmd_field.setPreferredSize(new Dimension(dataPane.m_FieldWidth, dataPane.m_FieldHeight));
      input_panel.add(cmd_field);

      msg_panel.add(input_panel);


      // Show the dialog box
      InputDialog input_dialog = new InputDialog(dataPane.m_GlobalInfo.GetMainFrame(), dataPane.m_GlobalInfo, "New Directory", msg_panel);


      // Display dialog box at mouse click
      input_dialog.setLocation(dataPane.m_MouseX, dataPane.m_MouseY);


      // User input handler (enter)
      input_dialog.SetEnterHandler(cmd_field);
      
      
      // Display dialog box and wait for input
      input_dialog.setVisible(true);


      // Send ftp command if approved
      if(input_dialog.GetReturnCode() == InputDialog.APPROVE_OPTION)
        {
        dataPane.m_GlobalInfo.GetDftpdConnection().SendCommand("MKD " + cmd_field.getText(), null, 1, true);
        dataPane.LoadListData();
        }
      }
    }


  //******************************************************
  //
  // Disk information
  //
  //******************************************************
  private static class DoDiskInfo extends AbstractAction
    {
    private final DataPane dataPane;

    public DoDiskInfo(DataPane dataPane)
      {
      super("Disk Info");
      
      // Create each data member alias
      this.dataPane = dataPane;
      }

    /**
     * Sends SITE DISKINFO with no arguments and leaves the handler unchanged, so the reply goes to
     * the connection's current display.
     */
    public void actionPerformed(ActionEvent evt)
      {
      dataPane.m_GlobalInfo.GetDftpdConnection().SendCommand("SITE DISKINFO", null, 1, true);
      }
    }



  //******************************************************
  //
  // Search command
  //
  //******************************************************
  private static class DoSearch extends AbstractAction
    {
    private final DataPane dataPane;

    public DoSearch(DataPane dataPane)
      {
      super("Search");
      
      // Create each data member alias
      this.dataPane = dataPane;
      }

    /**
     * Collects a result limit (default 20), a root directory prefilled from the path field, and a
     * search pattern. With files ticked, 20, /pub and *.txt, the command is SITE SEARCH -f -20
     * {/pub} *.txt, and the root is always wrapped in braces.
     */
    public void actionPerformed(ActionEvent evt)
      {
      //--------------------------------------------------------
      // Dialog box panel
      JPanel msg_panel = new JPanel();
      msg_panel.setLayout(new BoxLayout(msg_panel, BoxLayout.Y_AXIS));
      msg_panel.setBorder(BorderFactory.createEmptyBorder(dataPane.m_BorderSize, dataPane.m_BorderSize, dataPane.m_BorderSize, dataPane.m_BorderSize));



      //--------------------------------------------------------
      // Max results

      // Message
      JLabel max_results_label = new JLabel("Max Number Of Results");
      msg_panel.add(max_results_label);
      
      
      // Input
      JPanel max_results_panel = new JPanel();
      max_results_panel.setLayout(new BoxLayout(max_results_panel, BoxLayout.X_AXIS));
      max_results_panel.setBorder(BorderFactory.createEmptyBorder(0, 0, dataPane.m_BorderSize, 0));
      max_results_panel.setAlignmentX(LEFT_ALIGNMENT);


      // Text field
      JTextField max_results_field = new JTextField("20");
      max_results_field.setPreferredSize(new Dimension(dataPane.m_FieldWidth, dataPane.m_FieldHeight));
      max_results_panel.add(max_results_field);
      
      msg_panel.add(max_results_panel);
      
      
      
      //--------------------------------------------------------
      // Root Directory

      // Message
      JLabel root_dir_label = new JLabel("Root Directory");
      msg_panel.add(root_dir_label);


      // Input
      JPanel root_dir_panel = new JPanel();
      root_dir_panel.setLayout(new BoxLayout(root_dir_panel, BoxLayout.X_AXIS));
      root_dir_panel.setBorder(BorderFactory.createEmptyBorder(0, 0, dataPane.m_BorderSize, 0));
      root_dir_panel.setAlignmentX(LEFT_ALIGNMENT);

      
      // Text field
      JTextField root_dir_field = new JTextField(dataPane.m_CWD.getText());
      root_dir_field.setPreferredSize(new Dimension(dataPane.m_FieldWidth, dataPane.m_FieldHeight));
      root_dir_panel.add(root_dir_field);
      
      msg_panel.add(root_dir_panel);


      //--------------------------------------------------------
      // Search criteria
      
      // Message
      JLabel search_str_label = new JLabel("Search String (can contain '*')");
      msg_panel.add(search_str_label);


      // Input
      JPanel search_str_panel = new JPanel();
      search_str_panel.setLayout(new BoxLayout(search_str_panel, BoxLayout.X_AXIS));
      search_str_panel.setBorder(BorderFactory.createEmptyBorder(0, 0, dataPane.m_BorderSize, 0));
      search_str_panel.setAlignmentX(LEFT_ALIGNMENT);

      
      // Text field
      JTextField search_str_field = new JTextField();
      search_str_field.setPreferredSize(new Dimension(dataPane.m_FieldWidth, dataPane.m_FieldHeight));
      search_str_panel.add(search_str_field);
      
      msg_panel.add(search_str_panel);


      //--------------------------------------------------------
      // Check boxes to include files/links in search
      JCheckBox include_file = new JCheckBox("Include files in search");
      msg_panel.add(include_file);
      
      JCheckBox include_link = new JCheckBox("Include links in search");
      msg_panel.add(include_link);
      
      
      //--------------------------------------------------------
      // Show the dialog box
      InputDialog input_dialog = new InputDialog(dataPane.m_GlobalInfo.GetMainFrame(), dataPane.m_GlobalInfo, "Search", msg_panel);


      // Display dialog box at mouse click
      input_dialog.setLocation(dataPane.m_MouseX, dataPane.m_MouseY);


      // User input handler (enter)
      input_dialog.SetEnterHandler(search_str_field);
      
      
      // Display dialog box and wait for input
      input_dialog.setVisible(true);


      // Compose search options
      StringBuffer search_opts = new StringBuffer();
      
      // Options are built whatever the dialog returned but used only on approval; -f comes before
      // -l when both are ticked.
      if(include_file.isSelected() == true)
        search_opts.append(" -f");
        
      if(include_link.isSelected() == true)
        search_opts.append(" -l");


      //--------------------------------------------------------
      // Send ftp command if approved
      if(input_dialog.GetReturnCode() == InputDialog.APPROVE_OPTION)
        dataPane.m_GlobalInfo.GetDftpdConnection().SendCommand("SITE SEARCH" + search_opts.toString() + " -" + 
                                                                        max_results_field.getText() + " {" + 
                                                                        root_dir_field.getText() + "} " + 
                                                                        search_str_field.getText(),
                                         null, 1, true);
      }
    }



  //******************************************************
  //
  // Upload BINARY data
  //
  //******************************************************
  private static class DoUploadBinary extends AbstractAction
    {
    private final DataPane dataPane;

    public DoUploadBinary(DataPane dataPane)
      {
      super("Upload (BINARY)");
      
      // Create each data member alias
      this.dataPane = dataPane;
      }

    /**
     * Calls UploadFiles with binary_flag true, so the STOR chain follows TYPE I.
     */
    public void actionPerformed(ActionEvent evt)
      {
      dataPane.UploadFiles(true);
      }
    }



  //******************************************************
  //
  // Upload ASCII data
  //
  //******************************************************
  private static class DoUploadAscii extends AbstractAction
    {
    private final DataPane dataPane;

    public DoUploadAscii(DataPane dataPane)
      {
      super("Upload (ASCII)");
      
      // Create each data member alias
      this.dataPane = dataPane;
      }

    /**
     * Calls UploadFiles with binary_flag false, so the STOR chain follows TYPE A.
     */
    public void actionPerformed(ActionEvent evt)
      {
      dataPane.UploadFiles(false);
      }
    }



  //******************************************************
  //
  // Refresh
  //
  //******************************************************
  private static class DoRefresh extends AbstractAction
    {
    private final DataPane dataPane;

    public DoRefresh(DataPane dataPane)
      {
      super("Refresh");
      
      // Create each data member alias
      this.dataPane = dataPane;
      }

    /**
     * Reloads the path and the listing without checking or changing m_InitFlag.
     */
    public void actionPerformed(ActionEvent evt)
      {
      dataPane.LoadListData();
      }
    }



  //******************************************************
  //
  // Show more information on selected directory
  //
  //******************************************************
  private static class DoDirInfo extends AbstractAction
    {
    private final DataPane dataPane;

    public DoDirInfo(DataPane dataPane)
      {
      super("Directory Info");
      
      // Create each data member alias
      this.dataPane = dataPane;
      }

    /**
     * Sends SITE DIRINFO -R followed by each selected name, with no confirmation and no reload.
     */
    public void actionPerformed(ActionEvent evt)
      {
      // Show directory information
      dataPane.SendFTPCommand("SITE DIRINFO -R", null, false, null);
      }
    }



  //******************************************************
  //
  // Show newest directories
  //
  //******************************************************
  private static class DoNew extends AbstractAction
    {
    private final DataPane dataPane;

    public DoNew(DataPane dataPane)
      {
      super("New Directories");
      
      // Create each data member alias
      this.dataPane = dataPane;
      }

    /**
     * Appends each selected name to SITE NEW through SendFTPCommand, so nothing is sent when no
     * row is selected.
     */
    public void actionPerformed(ActionEvent evt)
      {
      // Show newest directories
      dataPane.SendFTPCommand("SITE NEW", null, false, null);
      }
    }



  //******************************************************
  //
  // Change directory mirror id
  //
  //******************************************************
  private static class DoDIRMIRROR extends AbstractAction
    {
    private final DataPane dataPane;

    public DoDIRMIRROR(DataPane dataPane)
      {
      super("Directory Mirror ID");
      
      // Create each data member alias
      this.dataPane = dataPane;
      }

    /**
     * Uses the same fetch-then-edit pattern as DoFRATIO. SITE DIRMIRROR with the name is answered
     * into a ResponseCallback buffer, GetMirrorID extracts the prefill, and the edited id is sent
     * as SITE DIRMIRROR id name for each selected row, without a reload.
     */
    public void actionPerformed(ActionEvent evt)
      {
      //--------------------------------------------------------
      // Current mirror id of selected directory
      String dir_mirror;
      
      
      //--------------------------------------------------------
      // Retrieve current mirror id
      if(dataPane.m_ListTable.getSelectedRowCount() == 1)
        {
        // Retrieve selected directory name
        JLabel dir_label = (JLabel) dataPane.m_ListTable.getValueAt(dataPane.m_ListTable.getSelectedRow(), 0);

        // Retrieve the dirmirror response data
        StringBuffer dm_resp;
        // The handler is installed just before the query and cleared right after, so only this
        // reply lands in dm_resp.
        dataPane.m_GlobalInfo.GetDftpdConnection().SetCallbackDisplayData(dataPane.new ResponseCallback(dm_resp = new StringBuffer()), false);
        dataPane.m_GlobalInfo.GetDftpdConnection().SendCommand("SITE DIRMIRROR " + dir_label.getText(), null, 1, true);
        dataPane.m_GlobalInfo.GetDftpdConnection().SetCallbackDisplayData(null, false);
        
        // Extract the dirmirror response
        dir_mirror = dataPane.GetMirrorID(dm_resp.toString());
        }
      else
        dir_mirror = new String();


      //--------------------------------------------------------
      // Dialog box panel
      JPanel msg_panel = new JPanel();
      msg_panel.setLayout(new BoxLayout(msg_panel, BoxLayout.Y_AXIS));
      msg_panel.setBorder(BorderFactory.createEmptyBorder(dataPane.m_BorderSize, dataPane.m_BorderSize, dataPane.m_BorderSize, dataPane.m_BorderSize));


      // Message
      JLabel msg_label = new JLabel("Enter Mirror ID (0 = none/default)");
      msg_panel.add(msg_label);


      // Input
      JPanel input_panel = new JPanel();
      input_panel.setLayout(new BoxLayout(input_panel, BoxLayout.X_AXIS));
      input_panel.setAlignmentX(LEFT_ALIGNMENT);


      // Text field
      JTextField cmd_field = new JTextField(dir_mirror);
      cmd_field.setPreferredSize(new Dimension(dataPane.m_FieldWidth, dataPane.m_FieldHeight));
      input_panel.add(cmd_field);

      msg_panel.add(input_panel);


      // Show the dialog box
      InputDialog input_dialog = new InputDialog(dataPane.m_GlobalInfo.GetMainFrame(), dataPane.m_GlobalInfo, "Change Directory Mirror ID", msg_panel);


      // Display dialog box at mouse click
      input_dialog.setLocation(dataPane.m_MouseX, dataPane.m_MouseY);


      // User input handler (enter)
      input_dialog.SetEnterHandler(cmd_field);
      
      
      // Display dialog box and wait for input
      input_dialog.setVisible(true);


      // Change mirror id if approved
      if(input_dialog.GetReturnCode() == InputDialog.APPROVE_OPTION)
        dataPane.SendFTPCommand("SITE DIRMIRROR " + cmd_field.getText(), null, false, null);
      }
    }



  //******************************************************
  //
  // RMD command
  //
  //******************************************************
  private static class DoRMDIR extends AbstractAction
    {
    private final DataPane dataPane;

    public DoRMDIR(DataPane dataPane)
      {
      super("Remove");
      
      // Create each data member alias
      this.dataPane = dataPane;
      }

    /**
     * Sends RMD with each selected name, asking per item unless Apply to all is ticked, then
     * reloads once.
     */
    public void actionPerformed(ActionEvent evt)
      {
      // Remove the directory(s)
      dataPane.SendFTPCommand("RMD", null, true, "Are you sure you want to remove");
      }
    }
    
    
    
  //******************************************************
  //
  // Delete tree command
  //
  //******************************************************
  private static class DoDELTREE extends AbstractAction
    {
    private final DataPane dataPane;

    public DoDELTREE(DataPane dataPane)
      {
      super("Delete Tree");
      
      // Create each data member alias
      this.dataPane = dataPane;
      }

    /**
     * Sends SITE DELTREE with each selected name, confirmed the same way, then reloads once.
     */
    public void actionPerformed(ActionEvent evt)
      {
      // Delete the directory tree
      dataPane.SendFTPCommand("SITE DELTREE", null, true, "Are you sure you want to delete tree");
      }
    }



  //******************************************************
  //
  // Restore tree command
  //
  //******************************************************
  private static class DoRESTREE extends AbstractAction
    {
    private final DataPane dataPane;

    public DoRESTREE(DataPane dataPane)
      {
      super("Restore Tree");
      
      // Create each data member alias
      this.dataPane = dataPane;
      }

    public void actionPerformed(ActionEvent evt)
      {
      // Needs exactly one selection. A name such as DELETED-docs is sent as SITE RESTREE docs, a
      // name without the prefix is sent unchanged, and the listing is reloaded afterwards.
      if(dataPane.m_ListTable.getSelectedRowCount() != 1)
        return;
        
      // Erase the tree prefix
      String tree_name;
      JLabel tree_label = (JLabel) dataPane.m_ListTable.getValueAt(dataPane.m_ListTable.getSelectedRow(), 0);
      tree_name = tree_label.getText();
      
      if(tree_name.startsWith(dataPane.m_DeltreePrefix) == true)
        tree_name = tree_name.substring(dataPane.m_DeltreePrefix.length());


      // Send restore tree command
      dataPane.m_GlobalInfo.GetDftpdConnection().SendCommand("SITE RESTREE " + tree_name, null, 1, true);


      // Update data
      dataPane.LoadListData();
      }
    }



  //******************************************************
  //
  // Purge tree command
  //
  //******************************************************
  private static class DoPURGETREE extends AbstractAction
    {
    private final DataPane dataPane;

    public DoPURGETREE(DataPane dataPane)
      {
      super("Purge Tree");
      
      // Create each data member alias
      this.dataPane = dataPane;
      }

    /**
     * Handles the name the same way as Restore Tree, sending SITE PURGETREE with the prefix
     * removed, then reloads.
     */
    public void actionPerformed(ActionEvent evt)
      {
      if(dataPane.m_ListTable.getSelectedRowCount() != 1)
        return;
      
      // Erase the tree prefix
      String tree_name;
      JLabel tree_label = (JLabel) dataPane.m_ListTable.getValueAt(dataPane.m_ListTable.getSelectedRow(), 0);
      tree_name = tree_label.getText();
      
      if(tree_name.startsWith(dataPane.m_DeltreePrefix) == true)
        tree_name = tree_name.substring(dataPane.m_DeltreePrefix.length());
        

      // Send purge tree command
      dataPane.m_GlobalInfo.GetDftpdConnection().SendCommand("SITE PURGETREE " + tree_name, null, 1, true);


      // Update data
      dataPane.LoadListData();
      }
    }



  //******************************************************
  //
  // NUKE command
  //
  //******************************************************
  private static class DoNUKE extends AbstractAction
    {
    private final DataPane dataPane;

    public DoNUKE(DataPane dataPane)
      {
      super("Nuke");
      
      // Create each data member alias
      this.dataPane = dataPane;
      }

    /**
     * For the one selected directory, asks for a multiplier and a log message, then sends SITE
     * NUKE {name} multiplier message and reloads. The braces keep a name containing spaces
     * together, as in DoCOPY.
     */
    public void actionPerformed(ActionEvent evt)
      {
      //--------------------------------------------------------
      // Name of selected directory
      if(dataPane.m_ListTable.getSelectedRowCount() != 1)
        return;
        
        
      JLabel nuke_label = (JLabel) dataPane.m_ListTable.getValueAt(dataPane.m_ListTable.getSelectedRow(), 0);
      String dir_name = new String(nuke_label.getText()); 


      // Dialog box panel
      JPanel msg_panel = new JPanel();
      msg_panel.setLayout(new BoxLayout(msg_panel, BoxLayout.Y_AXIS));
      msg_panel.setBorder(BorderFactory.createEmptyBorder(dataPane.m_BorderSize, dataPane.m_BorderSize, dataPane.m_BorderSize, dataPane.m_BorderSize));


      // Request for nuke multipler
      JLabel multiplier_msg = new JLabel("Nuke Multiplier Value [0-5]");
      // The range appears only in the label; the field text is sent as typed, with no range check
      // here.
      msg_panel.add(multiplier_msg);


      JPanel multiplier_panel = new JPanel();
      multiplier_panel.setLayout(new BoxLayout(multiplier_panel, BoxLayout.X_AXIS));
      multiplier_panel.setBorder(BorderFactory.createEmptyBorder(0, 0, dataPane.m_BorderSize, 0));
      multiplier_panel.setAlignmentX(LEFT_ALIGNMENT);


      // Text field
      JTextField multiplier_field = new JTextField();
      multiplier_field.setPreferredSize(new Dimension(dataPane.m_FieldWidth, dataPane.m_FieldHeight));
      multiplier_panel.add(multiplier_field);

      msg_panel.add(multiplier_panel);


      // Request for nuke message
      JLabel message_msg = new JLabel("Message To Put In The Nukelog");
      msg_panel.add(message_msg);


      JPanel message_panel = new JPanel();
      message_panel.setLayout(new BoxLayout(message_panel, BoxLayout.X_AXIS));
      message_panel.setAlignmentX(LEFT_ALIGNMENT);


      // Text field
      JTextField message_field = new JTextField();
      message_field.setPreferredSize(new Dimension(dataPane.m_FieldWidth, dataPane.m_FieldHeight));
      message_panel.add(message_field);

      msg_panel.add(message_panel);


      // Show the dialog box
      InputDialog input_dialog = new InputDialog(dataPane.m_GlobalInfo.GetMainFrame(), dataPane.m_GlobalInfo, "Nuke Directory", msg_panel);


      // Display dialog box at mouse click
      input_dialog.setLocation(dataPane.m_MouseX, dataPane.m_MouseY);


      // User input handler (enter)
      input_dialog.SetEnterHandler(message_field);
      
      
      // Display dialog box and wait for input
      input_dialog.setVisible(true);


      // Send nuke command
      if(input_dialog.GetReturnCode() == InputDialog.APPROVE_OPTION)
        {
        // Send nuke command
        dataPane.m_GlobalInfo.GetDftpdConnection().SendCommand("SITE NUKE {" + dir_name + "} " + 
                                                                    multiplier_field.getText() + " " + 
                                                                    message_field.getText(),
                                                               null, 1, true);
        
        // Update directory listing
        dataPane.LoadListData();
        }
      }
    }



  //******************************************************
  //
  // UNNUKE command
  //
  //******************************************************
  private static class DoUNNUKE extends AbstractAction
    {
    private final DataPane dataPane;

    public DoUNNUKE(DataPane dataPane)
      {
      super("UnNuke");
      
      // Create each data member alias
      this.dataPane = dataPane;
      }

    /**
     * Prefills an editable original-name field with the selected name. On approval it sends SITE
     * UNNUKE {name} multiplier message using the edited name, then reloads.
     */
    public void actionPerformed(ActionEvent evt)
      {
      //--------------------------------------------------------
      // Name of selected directory
      if(dataPane.m_ListTable.getSelectedRowCount() != 1)
        return;
        
        
      JLabel nuke_label = (JLabel) dataPane.m_ListTable.getValueAt(dataPane.m_ListTable.getSelectedRow(), 0);
      String dir_name = new String(nuke_label.getText()); 


      // Dialog box panel
      JPanel msg_panel = new JPanel();
      msg_panel.setLayout(new BoxLayout(msg_panel, BoxLayout.Y_AXIS));
      msg_panel.setBorder(BorderFactory.createEmptyBorder(dataPane.m_BorderSize, dataPane.m_BorderSize, dataPane.m_BorderSize, dataPane.m_BorderSize));


      // Request for original name
      JLabel origname_msg = new JLabel("Original Name of Nuked Directory");
      msg_panel.add(origname_msg);


      JPanel origname_panel = new JPanel();
      origname_panel.setLayout(new BoxLayout(origname_panel, BoxLayout.X_AXIS));
      origname_panel.setBorder(BorderFactory.createEmptyBorder(0, 0, dataPane.m_BorderSize, 0));
      origname_panel.setAlignmentX(LEFT_ALIGNMENT);


      // Text field
      JTextField origname_field = new JTextField(dir_name);
      origname_field.setPreferredSize(new Dimension(dataPane.m_FieldWidth, dataPane.m_FieldHeight));
      origname_panel.add(origname_field);

      msg_panel.add(origname_panel);


      // Request for multiplier
      JLabel multiplier_msg = new JLabel("UnNuke Multiplier Value [0-5]");
      msg_panel.add(multiplier_msg);


      JPanel multiplier_panel = new JPanel();
      multiplier_panel.setLayout(new BoxLayout(multiplier_panel, BoxLayout.X_AXIS));
      multiplier_panel.setBorder(BorderFactory.createEmptyBorder(0, 0, dataPane.m_BorderSize, 0));
      multiplier_panel.setAlignmentX(LEFT_ALIGNMENT);


      // Text field
      JTextField multiplier_field = new JTextField();
      multiplier_field.setPreferredSize(new Dimension(dataPane.m_FieldWidth, dataPane.m_FieldHeight));
      multiplier_panel.add(multiplier_field);

      msg_panel.add(multiplier_panel);


      // Request for nuke message
      JLabel message_msg = new JLabel("Message To Put In The Nukelog");
      msg_panel.add(message_msg);


      JPanel message_panel = new JPanel();
      message_panel.setLayout(new BoxLayout(message_panel, BoxLayout.X_AXIS));
      message_panel.setAlignmentX(LEFT_ALIGNMENT);


      // Text field
      JTextField message_field = new JTextField();
      message_field.setPreferredSize(new Dimension(dataPane.m_FieldWidth, dataPane.m_FieldHeight));
      message_panel.add(message_field);

      msg_panel.add(message_panel);


      // Show the dialog box
      InputDialog input_dialog = new InputDialog(dataPane.m_GlobalInfo.GetMainFrame(), dataPane.m_GlobalInfo, "UnNuke Directory", msg_panel);


      // Display dialog box at mouse click
      input_dialog.setLocation(dataPane.m_MouseX, dataPane.m_MouseY);


      // User input handler (enter)
      input_dialog.SetEnterHandler(message_field);
      
      
      // Display dialog box and wait for input
      input_dialog.setVisible(true);


      // Send unnuke command if approved
      if(input_dialog.GetReturnCode() == InputDialog.APPROVE_OPTION)
        {
        // Send unnuke command
        dataPane.m_GlobalInfo.GetDftpdConnection().SendCommand("SITE UNNUKE {" + origname_field.getText() + "} " + 
                                                                    multiplier_field.getText() + " " + 
                                                                    message_field.getText(),
                                                               null, 1, true);
        
        // Update directory listing
        dataPane.LoadListData();
        }
      }
    }



  //******************************************************
  //
  // WIPE command
  //
  //******************************************************
  private static class DoWIPE extends AbstractAction
    {
    private final DataPane dataPane;

    public DoWIPE(DataPane dataPane)
      {
      super("Wipe");
      
      // Create each data member alias
      this.dataPane = dataPane;
      }

    /**
     * Sends SITE WIPE with each selected name, confirmed per item, then reloads; the menu offers
     * it for both files and directories.
     */
    public void actionPerformed(ActionEvent evt)
      {
      // Wipe the file(s)
      dataPane.SendFTPCommand("SITE WIPE", null, true, "Are you sure you want to permanently delete");
      }
    }



  //******************************************************
  //
  // Enable/disable dupe checking
  //
  //******************************************************
  private static class DoDupeEnable extends AbstractAction
    {
    private final DataPane dataPane;

    public DoDupeEnable(DataPane dataPane)
      {
      super("Dupe Enable/Disable");
      
      // Create each data member alias
      this.dataPane = dataPane;
      }

    /**
     * Sends SITE DUPEENABLE with each selected name, with no confirmation and no reload.
     */
    public void actionPerformed(ActionEvent evt)
      {
      // Disable/Enable dupe checking
      dataPane.SendFTPCommand("SITE DUPEENABLE", null, false, null);
      }
    }



  //******************************************************
  //
  // Download BINARY data
  //
  //******************************************************
  private static class DoDownloadBinary extends AbstractAction
    {
    private final DataPane dataPane;

    public DoDownloadBinary(DataPane dataPane)
      {
      super("Download (BINARY)");
      
      // Create each data member alias
      this.dataPane = dataPane;
      }

    /**
     * Calls DownloadFiles with binary_flag true, so the RETR chain follows TYPE I.
     */
    public void actionPerformed(ActionEvent evt)
      {
      dataPane.DownloadFiles(true);
      }
    }


  //******************************************************
  //
  // Download ASCII data
  //
  //******************************************************
  private static class DoDownloadAscii extends AbstractAction
    {
    private final DataPane dataPane;

    public DoDownloadAscii(DataPane dataPane)
      {
      super("Download (ASCII)");
      
      // Create each data member alias
      this.dataPane = dataPane;
      }

    public void actionPerformed(ActionEvent evt)
      {
      // Calls DownloadFiles with binary_flag false, so the RETR chain follows TYPE A.
      dataPane.DownloadFiles(false);
      }
    }



  //******************************************************
  //
  // Set local directory for downloading files
  //
  //******************************************************
  private static class DoSetDownloadDir extends AbstractAction
    {
    private final DataPane dataPane;

    public DoSetDownloadDir(DataPane dataPane)
      {
      super("Set DL Directory");
      
      // Create each data member alias
      this.dataPane = dataPane;
      }

    /**
     * Chooses a local directory only. On approval its path replaces m_DLDir and applies to every
     * later RETR, including the remaining files of a chain that is already running.
     */
    public void actionPerformed(ActionEvent evt)
      {
      //--------------------------------------------------------
      // Create file chooser dialog box
      JFileChooser file_dialog = new JFileChooser(dataPane.m_DLDir);

      // Directories only, so the approved selection is the folder itself, which is stored with
      // getPath.
      file_dialog.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
      file_dialog.setDialogTitle("Download Directory");
      file_dialog.setApproveButtonToolTipText("Set Download Directory");

      //--------------------------------------------------------
      // Display dialog box 
      if(file_dialog.showOpenDialog(dataPane.m_GlobalInfo.GetMainFrame()) == JFileChooser.APPROVE_OPTION)
        {
        // Selected approve, check which directory was chosen
        dataPane.m_DLDir = file_dialog.getSelectedFile().getPath();
        }
      }
    }



  //******************************************************
  //
  // DELE command
  //
  //******************************************************
  private static class DoDELE extends AbstractAction
    {
    private final DataPane dataPane;

    public DoDELE(DataPane dataPane)
      {
      super("Delete");
      
      // Create each data member alias
      this.dataPane = dataPane;
      }

    /**
     * Sends DELE with each selected name, confirmed per item, then reloads once.
     */
    public void actionPerformed(ActionEvent evt)
      {
      // Delete the file(s)
      dataPane.SendFTPCommand("DELE", null, true, "Are you sure you want to delete");
      }
    }
    
    

  //******************************************************
  //
  // UNDUPE command
  //
  //******************************************************
  private static class DoUnDupe extends AbstractAction
    {
    private final DataPane dataPane;

    public DoUnDupe(DataPane dataPane)
      {
      super("UnDupe");
      
      // Create each data member alias
      this.dataPane = dataPane;
      }

    /**
     * Sends SITE UNDUPE with each selected name, with no confirmation and no reload.
     */
    public void actionPerformed(ActionEvent evt)
      {
      // Send undupe command for the file(s)
      dataPane.SendFTPCommand("SITE UNDUPE", null, false, null);
      }
    }
  }
