/*
 * Shows the server's user list in a five-column table and lets an operator run user-administration
 * SITE commands on the selected rows. LoadUserData sends SITE USERS with the filter text from
 * m_UsersArg and briefly routes the connection's output to UsersCallback, where ParseUsers turns
 * each reply line into a row of labels. A middle or right click builds a popup whose actions open
 * small InputDialog forms and pass their command to SendFTPCommand, which expands "%n" into each
 * selected username. GetUserInfo and DoChangeHomedir use ResponseCallback in the same install,
 * send and restore pattern to read one user's settings and prefill the change dialogs. The last
 * click position, kept in m_MouseX and m_MouseY, places every dialog.
 */
package GUI.Users;

import GUI.DftpdConnection;
import GUI.DftpdTable;
import GUI.GlobalInfo;
import GUI.InputDialog;
import GUI.OutputPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.StringReader;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

///////////////////////////////////////////////////////////////////////////////
//  UsersPane
///////////////////////////////////////////////////////////////////////////////

/**
 * UsersPane - Display Users Pane
 */

public class UsersPane extends OutputPane {

	/**
	 * Shared application context; every use of the connection, the main frame and the main menu
	 * goes through it.
	 */
	private GlobalInfo m_GlobalInfo;

	public static String DISPLAY_NAME = "Users";
	
	//  The following int's are parameters which are used in dynamically
	//  sizing windows.
	private int m_BorderSize = 10;

	/**
	 * Preferred height and width in pixels of every text field the dialogs build; DoChangeDialog
	 * halves the width when it shows two fields side by side.
	 */
	private int m_FieldHeight = 25;
	private int m_FieldWidth = 200;

	/**
	 * Column 0 of every row holds a JLabel with the username. SendFTPCommand, the popup and the
	 * change actions read names back through getValueAt(row, 0) and cast the value to JLabel, so
	 * the username must stay in the first column.
	 */
	private DftpdTable m_UserTable;

	/**
	 * Scroll view around the table; LoadUserData moves its vertical bar back to the top after each
	 * reload.
	 */
	private JScrollPane m_UserScroller;

	/**
	 * Filter text sent after SITE USERS. It starts as "*", DoRefresh resets it to "*",
	 * DoShowDeleted sets it to "6", and the popup enables ReAdd and Purge only while it reads
	 * exactly "6".
	 */
	private JTextField m_UsersArg;

	/**
	 * Set after the first load that finds a connection, so later InitUsers calls do nothing;
	 * nothing in this class clears it again.
	 */
	private boolean m_InitFlag = false;

	/**
	 * Screen coordinates of the last middle or right click on the table. DoMouseInput writes them
	 * and every dialog opened from the popup uses them as its top-left location.
	 */
	private int m_MouseX = 0;
	private int m_MouseY = 0;

	/**
	 * Stores the context before InitPane runs, because InitPane reads the main menu's background
	 * through m_GlobalInfo.
	 */
	public UsersPane(GlobalInfo GlobalInfo) {
		//------------------------------------------------------------------------
		//  Call Parents
		//
		super(GlobalInfo);

		//------------------------------------------------------------------------
		//  Fill Member Variables
		//

		m_GlobalInfo = GlobalInfo;

		// Must follow the assignment above; InitPane dereferences m_GlobalInfo, which is still
		// null until then.
		InitPane();
	}

	/**
	 * Builds the layout once: a filter row with the GO button in the north and the scrolling user
	 * table in the centre. Both the Enter key in the filter field and the button trigger a reload
	 * through DoGO.
	 */
	private void InitPane() {
		//------------------------------------------------------------------------
		//  Local Variables
		//
		JPanel TmpPanel;
		JButton TmpButton;

		// Names and widths pair up by position, so User gets 200 pixels and Group, Upload,
		// Download and Credit get 105, 85, 85 and 85. Both arrays must keep the same length and
		// order as the five-label rows ParseUsers builds.
		String[] ColumnNames = { "User", "Group", "Upload", "Download", "Credit" };
		int[] ColumnWidths = { 200, 105, 85, 85, 85 };

		//------------------------------------------------------------------------
		//  Add panels and table
		//
		setLayout(new BorderLayout());
		// Takes the main menu's background colour, which is why m_GlobalInfo has to be set before
		// this runs.
		setBackground(m_GlobalInfo.GetMainMenu().getBackground());
		setBorder(
			BorderFactory.createEmptyBorder(
				m_BorderSize,
				m_BorderSize,
				m_BorderSize,
				m_BorderSize));

		//  Top panel (user filter & GO button)
		TmpPanel = new JPanel();
		TmpPanel.setLayout(new BoxLayout(TmpPanel, BoxLayout.X_AXIS));
		TmpPanel.setAlignmentX(0f);
		TmpPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, m_BorderSize, 0));

		// The initial "*" is what the first request sends, giving "SITE USERS *".
		m_UsersArg = new JTextField("*");
		// The field and the button each get their own DoGO; both just call LoadUserData, which
		// reads the field's current text at that moment.
		m_UsersArg.addActionListener(new DoGO());
		TmpButton = new JButton("GO");
		TmpButton.addActionListener(new DoGO());

		TmpPanel.add(m_UsersArg);
		TmpPanel.add(TmpButton);

		//  Middle panel (main table)
		JPanel MidPanel = new JPanel();
		MidPanel.setLayout(new BoxLayout(MidPanel, BoxLayout.X_AXIS));
		MidPanel.setAlignmentX(0f);

		m_UserTable = new DftpdTable(ColumnNames);
		m_UserTable.SetColumdWidths(ColumnWidths);
		// The static handler class gets the pane passed in so it can reach the pane's private
		// members; the scroller below gets a second instance.
		m_UserTable.addMouseListener(new DoMouseInput(this));
		m_UserScroller = new JScrollPane(m_UserTable);
		// Paints the empty viewport area around and below the rows white.
		m_UserScroller.getViewport().setBackground(Color.white);
		m_UserScroller.addMouseListener(new DoMouseInput(this));

		MidPanel.add(m_UserScroller);

		//------------------------------------------------------------------------
		//  Add top and middle panels
		//
		add(TmpPanel, BorderLayout.NORTH);
		// In CENTER the scroller takes all the space left over after the filter row in NORTH.
		add(m_UserScroller, BorderLayout.CENTER);

	}

	/**
	 * Loads the list only until one attempt finds a connection; a call while disconnected returns
	 * without setting the flag, so a later call tries again.
	 */
	public void InitUsers() {
		//------------------------------------------------------------------------
		//  Retrieve user information only until the first successful load
		//
		if (m_InitFlag)
			return;

		//------------------------------------------------------------------------
		//  Set flag based on load success
		//
		if (LoadUserData())
			m_InitFlag = true;
	}

	/**
	 * Returns false only when the connection reports it is not connected, leaving the table
	 * untouched. Otherwise it clears the table and returns true whether or not the reply parsed,
	 * because UsersCallback fills the rows itself and reports nothing back here.
	 */
	private boolean LoadUserData() {
		//------------------------------------------------------------------------
		//  Check connection
		//
		if (!m_GlobalInfo.GetDftpdConnection().IsConnected())
			return false;

		// Clearing before the request means a reply that fails to parse leaves an empty table
		// rather than the previous rows.
		m_UserTable.ClearTable();

		//------------------------------------------------------------------------
		//  Redirect dumping of raw data
		//
		m_GlobalInfo.GetDftpdConnection().SetCallbackDisplayData(
			new UsersCallback(),
			false);

		//------------------------------------------------------------------------
		//  Switch response mode while the command runs
		//
		m_GlobalInfo.GetDftpdConnection().SetResponseMode(0);

		//------------------------------------------------------------------------
		//  Send command; results go to the callback
		//
		m_GlobalInfo.GetDftpdConnection().SendCommand(
			"SITE USERS " + m_UsersArg.getText(),
			null,
			1,
			true);

		// Scrolls back to the first row so a new result starts at the top.
		m_UserScroller.getVerticalScrollBar().setValue(0);

		//------------------------------------------------------------------------
		//  Restore callback and response mode
		//
		m_GlobalInfo.GetDftpdConnection().SetCallbackDisplayData(null,false);
		// Clearing the callback and setting mode 1 undo both switches made before the request.
		// Without them every later reply, including those for commands sent by SendFTPCommand,
		// would keep going to UsersCallback and be parsed as a user list.
		m_GlobalInfo.GetDftpdConnection().SetResponseMode(1);

		// True here means only that the request was sent on a connected link, not that any rows
		// arrived.
		return true;
	}

	/**
	 * Converts one SITE USERS reply into table rows. Returns null when the first character is not
	 * '2' or when any exception occurs while reading, so a single bad line discards the whole
	 * batch. Each row is an Object[] of five JLabels in column order: user, group, upload,
	 * download, credit. Lines with no space, no second space after the name, or lacking any of "
	 * UL:", " DL:" or " Credit:" are skipped without error.
	 */
	private Vector ParseUsers(String RawData) {
		//------------------------------------------------------------------------
		//  Check status code
		//
		if (RawData.charAt(0) != '2')
			return null;

		//------------------------------------------------------------------------
		//  Parse
		//
		String Username = null;
		String GroupName = null;
		String UpSpeed = null;
		String DownSpeed = null;
		String Credits = null;

		String TempStr = null;

		// Rows collect here in reply order; UsersCallback appends them to the table in that same
		// order.
		Vector Rows = new Vector();

		//------------------------------------------------------------------------
		//  Read response line by line
		//
		try {
			BufferedReader br = new BufferedReader(new StringReader(RawData));

			while ((TempStr = br.readLine()) != null) {
				// The first space ends the line's leading field, such as a reply code; a line
				// without any space cannot hold a user and is skipped.
				int Space = TempStr.indexOf(' ');
				if (Space < 0)
					continue;

				//---------------------------------------------------------------
				//  Get username
				//
				for (; TempStr.length() > Space && TempStr.charAt(Space) == ' '; Space++)
					;
				// Example: for "200- alice  staff UL: 10 DL: 20 Credit: 30" the first space is at
				// 4, skipping spaces lands on 5, the next space is at 10, so Username is "alice".
				// If a line ends in spaces, the skip loop stops at its end and the line is skipped.
				int NextSpace = TempStr.indexOf(' ', Space);
				if (NextSpace < 0)
					continue;

				Username = TempStr.substring(Space, NextSpace);
				Space = NextSpace;

				//---------------------------------------------------------------
				//  Get the group name only if something comes before " UL:".
				//
				for (; TempStr.length() > Space && TempStr.charAt(Space) == ' '; Space++)
					;
				// A group exists only when the first non-space character after the name comes
				// before the " UL:" marker. In the example Space is 12 and the marker starts at
				// 17, so GroupName is "staff". For "200- bob UL: 1 DL: 2 Credit: 3" Space lands on
				// 'U' at 9 while the marker starts at 8, so there is no group; a missing marker
				// gives -1 and also skips this branch.
				if (Space < TempStr.indexOf(" UL:", NextSpace)) {
					NextSpace = TempStr.indexOf(' ', Space);
					// NextSpace now marks the end of the group, so the marker searches below begin
					// after it.
					GroupName = TempStr.substring(Space, NextSpace);

				} else if (Username.indexOf('$') >= 0) {
					// Names containing '$' with no group show " - " in the Group column; other
					// names without a group get an empty cell.
					GroupName = new String(" - ");

				} else {
					//  No group name.
					GroupName = new String();
				}

				//---------------------------------------------------------------
				//  Get UL/DL/Credits
				//
				int Marker;
				// Each marker search starts from the previous position so the fields are read left
				// to right; a missing marker skips only this line.
				if ((Marker = TempStr.indexOf(" UL:", NextSpace)) < 0)
					continue;
				NextSpace = Marker;

				if ((Marker = TempStr.indexOf(" DL:", NextSpace)) < 0)
					continue;
				// The +4 steps over the four characters of " UL:", and the same +4 below steps
				// over " DL:"; in the example UpSpeed becomes "10" after trimming.
				UpSpeed = TempStr.substring(NextSpace + 4, Marker).trim();
				NextSpace = Marker;

				// This search starts at index 0 rather than at NextSpace, so the first " Credit:"
				// anywhere on the line is the one used.
				if ((Marker = TempStr.indexOf(" Credit:")) < 0)
					continue;
				DownSpeed = TempStr.substring(NextSpace + 4, Marker).trim();
				NextSpace = Marker;

				// The +8 is the length of " Credit:", so the rest of the line, trimmed, becomes
				// the credit text, "30" in the example.
				Credits = TempStr.substring(NextSpace + 8).trim();

				// Labels are stored rather than strings because SendFTPCommand and the popup cast
				// column 0 back to JLabel to read the username.
				Object[] TableRow = {
					new JLabel(Username),
					new JLabel(GroupName),
					new JLabel(UpSpeed),
					new JLabel(DownSpeed),
					new JLabel(Credits)};

				Rows.add(TableRow);
			}

			br.close();

		} catch (Exception e) {
			//------------------------------------------------------------------------
			//  Null on ANY exceptions
			//
			return null;
		}

		// A '2' reply in which no line matches gives an empty Vector, not null, so the table
		// simply stays empty.
		return Rows;
	}

	/**
	 * Sends SITE SHOW for one user and parses the reply into a UserInfo. Keys missing from the
	 * reply keep the constructor's defaults of empty strings and zeros, and a reply whose first
	 * character is not '2' returns those defaults untouched. It never returns null.
	 */
	private UserInfo GetUserInfo(String Username) {
		// Filled by ResponseCallback, which appends every piece of output it receives while it is
		// installed.
		StringBuffer RespBuf;

		//------------------------------------------------------------------------
		//  Redirect dumping of raw data
		//
		m_GlobalInfo.GetDftpdConnection().SetCallbackDisplayData(
			new ResponseCallback(RespBuf = new StringBuffer()),
			false);

		//------------------------------------------------------------------------
		//  Switch response mode while the command runs
		//
		m_GlobalInfo.GetDftpdConnection().SetResponseMode(0);

		//------------------------------------------------------------------------
		//  Send command; results go to the callback
		//
		m_GlobalInfo.GetDftpdConnection().SendCommand("SITE SHOW " + Username, null, 1, true);

		//------------------------------------------------------------------------
		//  Restore callback and response mode
		//
		m_GlobalInfo.GetDftpdConnection().SetCallbackDisplayData(null,false);
		// Both settings are restored before parsing, so the buffer holds only this SITE SHOW
		// reply. The buffer is read right after SendCommand returns, so this step expects the
		// whole reply to have been delivered into it by then.
		m_GlobalInfo.GetDftpdConnection().SetResponseMode(1);

		//------------------------------------------------------------------------
		//  Begin Parsing
		//
		UserInfo User = new UserInfo();

		//------------------------------------------------------------------------
		//  Check status code
		//
		if (RespBuf.length() == 0 || RespBuf.charAt(0) != '2')
			return User;

		//------------------------------------------------------------------------
		//  Read response by tokens
		//
		try {
			// Each line has the form "<lead> KEY values..."; the lead token is dropped and KEY,
			// matched without regard to case, selects which field the values go to.
			BufferedReader br = new BufferedReader(new StringReader(RespBuf.toString()));

			String TempStr;

			// A blank line makes the lead-token call below throw outside the per-key handlers; the
			// outer catch then stops parsing and keeps every field filled so far.
			while ((TempStr = br.readLine()) != null) {
				//------------------------------------------------------------------------
				//  Tokenize line
				//
				StringTokenizer st = new StringTokenizer(TempStr);

				//------------------------------------------------------------------------
				//  Skip first token of the line
				//
				st.nextToken();

				//------------------------------------------------------------------------
				//  Start parsing
				//
				if (st.hasMoreTokens()) {
					// A line holding only the lead token is ignored, and keys matching no branch
					// below are ignored as well.
					String Token = st.nextToken();

					if (Token.compareToIgnoreCase("USER") == 0) {
						try {
							// Joins the remaining tokens with single spaces, so runs of spaces
							// collapse: "200- USER hello   world" gives the comment "hello world".
							StringBuffer CommentBuf = new StringBuffer();
							while (st.hasMoreTokens()) {
								CommentBuf.append(st.nextToken() + ' ');
							}

							//Comment
							User.m_Comment = CommentBuf.toString().trim();

						} catch (Exception e) {
						}

					} else if (Token.compareToIgnoreCase("GENERAL") == 0) {
						try {
							// Numbers fill the array from index 0 in order. A non-numeric token, a
							// value outside int range, or more numbers than the array holds
							// throws, the empty catch ends this line, and values already stored
							// stay. Example: "GENERAL 100 3 51200 0" sets indices 0 to 3 to 100,
							// 3, 51200 and 0. Every numeric array key below follows this same
							// pattern, bounded by its size in UserInfo.
							int i = 0;
							while (st.hasMoreTokens()) {
								Integer Val = new Integer(st.nextToken());

								//General Settings
								User.m_General[i] = Val;

								i++;
							}

						} catch (Exception e) {
						}

					} else if (Token.compareToIgnoreCase("PERMISSIONS") == 0) {
						// Only the first token after the key is kept; extra tokens are ignored,
						// and a missing one throws and leaves the empty default.
						try {
							//Permissions
							User.m_Permissions = st.nextToken();

						} catch (Exception e) {
						}

					} else if (Token.compareToIgnoreCase("LOGINS") == 0) {
						try {
							// Four slots; the change dialogs read index 1 as same-IP logins, 2 as
							// simultaneous downloads and 3 as simultaneous uploads.
							int i = 0;
							while (st.hasMoreTokens()) {
								Integer Val = new Integer(st.nextToken());

								//Logins
								User.m_Logins[i] = Val;

								i++;
							}

						} catch (Exception e) {
						}

					} else if (Token.compareToIgnoreCase("TIMEFRAME") == 0) {
						try {
							// Two slots, shown by DoChangeTimeFrame as the start and end hour.
							int i = 0;
							while (st.hasMoreTokens()) {
								Integer Val = new Integer(st.nextToken());

								//Time Frame
								User.m_TimeFrame[i] = Val;

								i++;
							}

						} catch (Exception e) {
						}

					} else if (Token.compareToIgnoreCase("FLAGS") == 0) {
						// A single token; anything after it on the line is dropped.
						try {
							//Flags
							User.m_Flags = st.nextToken();

						} catch (Exception e) {
						}

					} else if (Token.compareToIgnoreCase("RATIO") == 0) {
						// Only the first number is used; non-numeric text leaves the ratio at 0.
						try {
							//Ratio
							User.m_Ratio = new Integer(st.nextToken());

						} catch (Exception e) {
						}

					} else if (Token.compareToIgnoreCase("CREDITS") == 0) {
						// Same single-number rule; this value prefills the Change Credits dialog.
						try {
							//Credits
							User.m_Credits = new Integer(st.nextToken());

						} catch (Exception e) {
						}

					} else if (Token.compareToIgnoreCase("TAGLINE") == 0) {
						// Rebuilt from tokens exactly like the USER comment, so inner runs of
						// spaces collapse to one.
						try {
							StringBuffer CommentBuf = new StringBuffer();
							while (st.hasMoreTokens()) {
								CommentBuf.append(st.nextToken() + ' ');
							}

							//Tagline
							User.m_Tagline = CommentBuf.toString().trim();

						} catch (Exception e) {
						}

					} else if (Token.compareToIgnoreCase("DIR") == 0) {
						// Rebuilding from tokens means a path containing several spaces in a row
						// comes back with single spaces.
						try {
							StringBuffer DirBuf = new StringBuffer();
							while (st.hasMoreTokens()) {
								DirBuf.append(st.nextToken() + ' ');
							}

							//StartDir
							User.m_StartDir = DirBuf.toString().trim();

						} catch (Exception e) {
						}

					} else if (Token.compareToIgnoreCase("ALLUP") == 0) {
						// The statistics keys from here to MONTHDN keep three numbers each; a
						// fourth throws and is dropped along with the rest of the line.
						try {
							int i = 0;
							while (st.hasMoreTokens()) {
								Integer Val = new Integer(st.nextToken());

								//All-time uploads
								User.m_AllUp[i] = Val;

								i++;
							}

						} catch (Exception e) {
						}

					} else if (Token.compareToIgnoreCase("ALLDN") == 0) {
						try {
							int i = 0;
							while (st.hasMoreTokens()) {
								Integer Val = new Integer(st.nextToken());

								//All-time downloads
								User.m_AllDown[i] = Val;

								i++;
							}

						} catch (Exception e) {
						}

					} else if (Token.compareToIgnoreCase("WKUP") == 0) {
						try {
							int i = 0;
							while (st.hasMoreTokens()) {
								Integer Val = new Integer(st.nextToken());

								//Weekly uploads
								User.m_WkUp[i] = Val;

								i++;
							}

						} catch (Exception e) {
						}

					} else if (Token.compareToIgnoreCase("WKDN") == 0) {
						try {
							int i = 0;
							while (st.hasMoreTokens()) {
								Integer Val = new Integer(st.nextToken());

								//Weekly downloads
								User.m_WkDown[i] = Val;

								i++;
							}

						} catch (Exception e) {
						}

					} else if (Token.compareToIgnoreCase("DAYUP") == 0) {
						try {
							int i = 0;
							while (st.hasMoreTokens()) {
								Integer Val = new Integer(st.nextToken());

								//Daily uploads
								User.m_DayUp[i] = Val;

								i++;
							}

						} catch (Exception e) {
						}

					} else if (Token.compareToIgnoreCase("DAYDN") == 0) {
						try {
							int i = 0;
							while (st.hasMoreTokens()) {
								Integer Val = new Integer(st.nextToken());

								//Daily downloads
								User.m_DayDown[i] = Val;

								i++;
							}

						} catch (Exception e) {
						}

					} else if (Token.compareToIgnoreCase("MONTHUP") == 0) {
						try {
							int i = 0;
							while (st.hasMoreTokens()) {
								Integer Val = new Integer(st.nextToken());

								//Monthly uploads
								User.m_MonthUp[i] = Val;

								i++;
							}

						} catch (Exception e) {
						}

					} else if (Token.compareToIgnoreCase("MONTHDN") == 0) {
						try {
							int i = 0;
							while (st.hasMoreTokens()) {
								Integer Val = new Integer(st.nextToken());

								//Monthly downloads
								User.m_MonthDown[i] = Val;

								i++;
							}

						} catch (Exception e) {
						}

					} else if (Token.compareToIgnoreCase("TIME") == 0) {
						// Four slots; DoChangeTimeLimit shows index 2 as the limit in minutes.
						try {
							int i = 0;
							while (st.hasMoreTokens()) {
								Integer Val = new Integer(st.nextToken());

								//Time
								User.m_Time[i] = Val;

								i++;
							}

						} catch (Exception e) {
						}

					} else if (Token.compareToIgnoreCase("NUKE") == 0) {
						// Three slots, filled under the same rules as the statistics arrays.
						try {
							int i = 0;
							while (st.hasMoreTokens()) {
								Integer Val = new Integer(st.nextToken());

								//Nuke
								User.m_Nuke[i] = Val;

								i++;
							}

						} catch (Exception e) {
						}

					} else if (Token.compareToIgnoreCase("SLOTS") == 0) {
						// Two slots, shown by DoChangeGroupSlots as the adduser and leech counts.
						try {
							int i = 0;
							while (st.hasMoreTokens()) {
								Integer Val = new Integer(st.nextToken());

								//Group slots
								User.m_Slots[i] = Val;

								i++;
							}

						} catch (Exception e) {
						}

					} else if (Token.compareToIgnoreCase("USET") == 0) {
						// The array has one slot, so only the first number is kept and the second
						// throws; DoChangeIdle shows that value in seconds.
						try {
							int i = 0;
							while (st.hasMoreTokens()) {
								Integer Val = new Integer(st.nextToken());

								//User settings
								User.m_USet[i] = Val;

								i++;
							}

						} catch (Exception e) {
						}

					} else if (Token.compareToIgnoreCase("GROUP") == 0) {
						// Only the first token is kept as the group name.
						try {
							//Group
							User.m_Group = st.nextToken();

						} catch (Exception e) {
						}

					} else if (Token.compareToIgnoreCase("IP") == 0) {
						// Each IP line adds one entry, so several IP lines accumulate in reply
						// order; only the first token of each line is taken.
						try {
							//IPs
							User.m_IPs.add(st.nextToken());

						} catch (Exception e) {
						}

					}
				}
			}

			br.close();

		} catch (Exception e) {
			//------------------------------------------------------------------------
			//  Keep what was parsed so far on ANY exceptions
			//
		}

		// Whatever was filled before a failure is returned, so callers always get an object they
		// can read without null checks.
		return User;
	}

	/**
	 * Shows a one- or two-field form prefilled with ValOne and ValTwo and, on approval, sends
	 * "SITE CHANGE %n <Function> <values>" through SendFTPCommand for every selected user, with no
	 * confirmation and no reload. Returns true only when the dialog was approved, which lets
	 * callers such as DoChangeCredits reload afterwards.
	 */
	private boolean DoChangeDialog(String Function, String ChangeTitle, String ValOne, String ValTwo, String DialogTitle, boolean DoubleField) {
		JPanel TmpPanel;

		// With two fields each gets half the width, 100 pixels for the default 200, so the pair
		// takes about the room of one field plus the spacer label.
		int FieldWidth = m_FieldWidth;
		if (DoubleField)
			FieldWidth /= 2;

		TmpPanel = new JPanel();
		TmpPanel.setLayout(new BoxLayout(TmpPanel, BoxLayout.Y_AXIS));
		TmpPanel.setBorder(
			BorderFactory.createEmptyBorder(
				m_BorderSize,
				m_BorderSize,
				m_BorderSize,
				m_BorderSize));

		TmpPanel.add(new JLabel(ChangeTitle));

		JPanel FieldPanel = new JPanel();
		FieldPanel.setLayout(new BoxLayout(FieldPanel, BoxLayout.X_AXIS));
		FieldPanel.setAlignmentX(0f);

		JTextField TmpFieldOne = new JTextField(ValOne);
		TmpFieldOne.setPreferredSize(new Dimension(FieldWidth, m_FieldHeight));
		FieldPanel.add(TmpFieldOne);

		// The second field is always built so the code below can refer to it, but it is shown and
		// sent only when DoubleField is true.
		JTextField TmpFieldTwo = new JTextField(ValTwo);
		TmpFieldTwo.setPreferredSize(new Dimension(FieldWidth, m_FieldHeight));

		if (DoubleField) {
			// A one-space label separates the two fields.
			FieldPanel.add(new JLabel(" "));
			FieldPanel.add(TmpFieldTwo);
		}

		TmpPanel.add(FieldPanel);

		InputDialog Dialog = new InputDialog(m_GlobalInfo.GetMainFrame(), m_GlobalInfo, DialogTitle, TmpPanel);
		// Opens at the last popup click position.
		Dialog.setLocation(m_MouseX, m_MouseY);
		// Each field that is shown is registered with SetEnterHandler, the second one only in the
		// two-field case.
		Dialog.SetEnterHandler(TmpFieldOne);
		if (DoubleField) {
			Dialog.SetEnterHandler(TmpFieldTwo);
		}
		Dialog.setVisible(true);
		if (Dialog.GetReturnCode() == InputDialog.APPROVE_OPTION) {
			//------------------------------------------------------------------------
			//  Send CHANGE command
			//
			if (DoubleField) {
				// Example: Function "timeframe" with 8 and 17 sends "SITE CHANGE %n timeframe 8
				// 17", and SendFTPCommand turns "%n" into each selected username in turn.
				SendFTPCommand(
					"SITE CHANGE %n "
						+ Function
						+ " "
						+ TmpFieldOne.getText()
						+ " "
						+ TmpFieldTwo.getText(),
					false,
					null);
			} else {
				SendFTPCommand("SITE CHANGE %n " + Function + " " + TmpFieldOne.getText(), false, null);
			}
			return true;
		}

		return false;
	}

	/**
	 * Runs Command once per selected row, in selection order, with that row's username
	 * substituted. With no selection it returns at once and skips the reload too. When
	 * ConfirmMessage is non-null each user is asked about in a dialog until the "apply to all" box
	 * is ticked; Reload refreshes the list once after the loop.
	 */
	private void SendFTPCommand(String Command, boolean Reload, String ConfirmMessage) {
		//------------------------------------------------------------------------
		//  Get User
		//
		int[] SelectedRows = m_UserTable.getSelectedRows();
		if (SelectedRows.length <= 0)
			return;

		//------------------------------------------------------------------------
		//  Create a confirmation dialog with an "apply to all" option
		//
		JLabel ConfirmLabel;
		JCheckBox CheckBox;

		// One panel, label and check box are built once and reused for every user's confirmation,
		// so the box keeps its ticked state from one iteration to the next.
		JPanel MainPanel;
		JPanel TmpPanel;

		MainPanel = new JPanel();
		MainPanel.setLayout(new BoxLayout(MainPanel, BoxLayout.Y_AXIS));
		MainPanel.setBorder(
			BorderFactory.createEmptyBorder(
				m_BorderSize,
				m_BorderSize,
				m_BorderSize,
				m_BorderSize));

		ConfirmLabel = new JLabel();
		MainPanel.add(ConfirmLabel);

		TmpPanel = new JPanel();
		TmpPanel.setLayout(new BoxLayout(TmpPanel, BoxLayout.X_AXIS));
		TmpPanel.setBorder(
			BorderFactory.createEmptyBorder(
				m_BorderSize,
				0,
				0,
				0));
		TmpPanel.setAlignmentX(0f);

		CheckBox = new JCheckBox("Apply to all selected users");
		TmpPanel.add(CheckBox);

		MainPanel.add(TmpPanel);

		//------------------------------------------------------------------------
		//  Execute command
		//
		for (int i = 0; i < SelectedRows.length; i++) {
			// Column 0 holds the username label that ParseUsers put there.
			JLabel TmpLabel = (JLabel) m_UserTable.getValueAt(SelectedRows[i], 0);

			//------------------------------------------------------------------------
			//  Create command string ("%n" is replaced by the username)
			//
			int Tag;
			String TmpCommand;

			// Only a "%n" after position 0 is replaced, which every caller meets by writing it
			// after "SITE ...", and only its first occurrence. "SITE MSG %n hello" for alice gives
			// "SITE MSG alice hello"; "SITE DELUSER", which has no tag, becomes "SITE DELUSER
			// alice".
			if ((Tag = Command.indexOf("%n")) > 0) {
				TmpCommand =
					new String(Command.substring(0, Tag) + TmpLabel.getText() + Command.substring(Tag + 2));
			} else {
				TmpCommand = new String(Command + " " + TmpLabel.getText());
			}

			// Once the box has been ticked in any earlier dialog, the remaining users get the
			// command without being asked.
			if (ConfirmMessage != null && !CheckBox.isSelected()) {
				// The label is rewritten for each user, e.g. Are you sure you want to delete
				// "alice" followed by a space.
				ConfirmLabel.setText(ConfirmMessage + " \"" + TmpLabel.getText() + "\" ");

				InputDialog Dialog =
					new InputDialog(m_GlobalInfo.GetMainFrame(), m_GlobalInfo, "Confirm Action", MainPanel);
				Dialog.setLocation(m_MouseX, m_MouseY);
				Dialog.setVisible(true);
				// A user whose dialog is not approved is skipped and the loop moves on to the next
				// one.
				if (Dialog.GetReturnCode() == InputDialog.APPROVE_OPTION) {
					m_GlobalInfo.GetDftpdConnection().SendCommand(
						TmpCommand,
						null,
						1,
						true);
				}
			} else {
				m_GlobalInfo.GetDftpdConnection().SendCommand(
					TmpCommand,
					null,
					1,
					true);
			}
		}

		// One reload after all commands so the table shows the results; LoadUserData's connection
		// check applies here as well.
		if (Reload)
			LoadUserData();
	}

	///////////////////////////////////////////////////////////////////////////////
	//  UsersCallback
	///////////////////////////////////////////////////////////////////////////////

	/**
    * UsersCallback - Users callback for data
    */

	public class UsersCallback implements DftpdConnection.CallbackDisplayData {
		//------------------------------------------------------------------------
		//  CallbackDisplayData implementation
		//

		public int DisplayData(String Output) {
			//------------------------------------------------------------------------
			//  Local Variables
			//
			Vector UserRows;

			//------------------------------------------------------------------------
			//  Parse user list
			//
			if ((UserRows = ParseUsers(Output)) == null)
				return 0;

			//------------------------------------------------------------------------
			//  Update Table
			//
			for (int i = 0; i < UserRows.size(); i++) {
				// Each call parses only the Output it receives and appends those rows after
				// whatever the table already holds.
				m_UserTable.AddRow((Object[]) UserRows.get(i));
			}

			// Reports the full Output length when parsing produced a result; a failed parse
			// returned 0 above.
			return Output.length();
		}

	}

	/**
	 * Collects raw output into a buffer owned by the caller instead of parsing it; GetUserInfo and
	 * DoChangeHomedir create one per request and read the buffer after restoring the connection.
	 */
	public class ResponseCallback implements DftpdConnection.CallbackDisplayData {
		//------------------------------------------------------------------------
		//  Private Members
		//
		private StringBuffer m_RespBuf;

		public ResponseCallback(StringBuffer RespBuf) {
			m_RespBuf = RespBuf;
		}

		//------------------------------------------------------------------------
		//  CallbackDisplayData implementation
		//

		public int DisplayData(String Output) {
			//------------------------------------------------------------------------
			//  Collect response
			//
			m_RespBuf.append(Output);

			// Every character counts as taken because all of it was appended.
			return Output.length();
		}

	}

	///////////////////////////////////////////////////////////////////////////////
	//  DoGO
	///////////////////////////////////////////////////////////////////////////////

	/**
    * DoGO - Reloads the user list for the GO button and the filter field.
    */

	private class DoGO implements ActionListener {
		/**
		 * Reloads with whatever filter is in the text field, bypassing the once-only check in
		 * InitUsers.
		 */
		public void actionPerformed(ActionEvent Ev) {
			LoadUserData();
		}
	}

	///////////////////////////////////////////////////////////////////////////////
	//  DoMouseInput
	///////////////////////////////////////////////////////////////////////////////

	/**
    * DoMouseInput - Handles all mouse input
    */

	private static class DoMouseInput extends MouseAdapter {
		/**
		 * Held explicitly because a static nested class has no implicit reference to the pane.
		 */
		private final UsersPane pane;

		private DoMouseInput(UsersPane pane) {
			this.pane = pane;
		}

		/**
		 * Only middle and right clicks open the menu; left clicks are ignored here.
		 */
		public void mouseClicked(MouseEvent Ev) {
			if (Ev.getButton() == MouseEvent.BUTTON2 || Ev.getButton() == MouseEvent.BUTTON3) {
				String Selected;

				// The header text is empty with no selection, the column 0 name with one row, and
				// "<multiple users>" with more.
				if (pane.m_UserTable.getSelectedRowCount() <= 0) {
					Selected = new String();
				} else if (pane.m_UserTable.getSelectedRowCount() == 1) {
					JLabel UserLabel =
						(JLabel) pane.m_UserTable.getValueAt(pane.m_UserTable.getSelectedRow(), 0);
					Selected = new String(UserLabel.getText());
				} else {
					Selected = new String("<multiple users>");
				}

				// The click's screen coordinates, on the table or its scroller, where the dialogs
				// from this menu then open.
				pane.m_MouseX = Ev.getXOnScreen();
				pane.m_MouseY = Ev.getYOnScreen();

				JPopupMenu Popup;
				JMenu SubMenu;
				JMenuItem SubMenuItem;

				//------------------------------------------------------------------------
				//  Create popup menu
				//
				Popup = new JPopupMenu();
				// JPopupMenu.add(String) creates a menu item with that text, used here as a header
				// line above the separator.
				Popup.add(new String("Selected: " + Selected));
				Popup.add(new JPopupMenu.Separator());

				//------------------------------------------------------------------------
				//  Build a short popup when no user is selected
				//
				if (pane.m_UserTable.getSelectedRowCount() <= 0) {
					//------------------------------------------------------------------------
					//  Add user
					//
					Popup.add(new DoAddUser(pane));
					// With nothing selected only actions that need no username are offered, and
					// the method returns before the per-user items are built.
					Popup.add(new DoShowDeleted(pane));

					Popup.add(new JPopupMenu.Separator());
					Popup.add(new DoRefresh(pane));

					Popup.show(Ev.getComponent(), Ev.getX(), Ev.getY());

					return;

				}

				SubMenu = new JMenu("Add/Remove");
				SubMenu.add(new DoAddUser(pane));
				SubMenu.add(new DoDelUser(pane));

				// ReAdd and Purge only apply to the deleted users list
				SubMenuItem = SubMenu.add(new DoReAddUser(pane));
				// ReAdd is enabled only while the filter is exactly "6", the value DoShowDeleted
				// writes; "*" or any other text disables it.
				if (pane.m_UsersArg.getText().compareTo("6") != 0)
					SubMenuItem.setEnabled(false);

				// Purge follows the same rule as ReAdd.
				SubMenuItem = SubMenu.add(new DoPurgeUser(pane));
				if (pane.m_UsersArg.getText().compareTo("6") != 0)
					SubMenuItem.setEnabled(false);

				SubMenu.add(new DoShowDeleted(pane));

				Popup.add(SubMenu);

				//------------------------------------------------------------------------
				//  Selected
				//
				Popup.add(new JPopupMenu.Separator());
				// The items from here on act on the selected rows through SendFTPCommand or
				// DoChangeDialog.
				Popup.add(new DoAddIP(pane));
				Popup.add(new DoDelIP(pane));
				Popup.add(new DoCHGRP(pane));
				Popup.add(new DoCHPASS(pane));
				Popup.add(new DoRENUSER(pane));

				SubMenu = new JMenu("Change");
				SubMenu.add(new DoChangeComment(pane));
				SubMenu.add(new DoChangeCredits(pane));
				SubMenu.add(new DoChangeFlags(pane));
				SubMenu.add(new DoChangeGroupSlots(pane));
				SubMenu.add(new DoChangeHomedir(pane));
				SubMenu.add(new DoChangeIdle(pane));
				SubMenu.add(new DoChangePermissions(pane));
				SubMenu.add(new DoChangeRatio(pane));
				SubMenu.add(new DoChangeMaxDLSpeed(pane));
				SubMenu.add(new DoChangeMaxULSpeed(pane));
				SubMenu.add(new DoChangeMaxSimDown(pane));
				SubMenu.add(new DoChangeMaxSimUp(pane));
				SubMenu.add(new DoChangeNumLogins(pane));
				SubMenu.add(new DoChangeStartupDir(pane));
				SubMenu.add(new DoChangeTagline(pane));
				SubMenu.add(new DoChangeTimeLimit(pane));
				SubMenu.add(new DoChangeTimeFrame(pane));
				SubMenu.add(new DoChangeWklyAllotment(pane));

				Popup.add(SubMenu);

				Popup.add(new JPopupMenu.Separator());

				SubMenu = new JMenu("Credits");
				SubMenu.add(new DoGIVE(pane));
				SubMenu.add(new DoTAKE(pane));
				Popup.add(SubMenu);

				Popup.add(new JPopupMenu.Separator());
				SubMenu = new JMenu("Information");
				SubMenu.add(new DoShowInfo(pane));
				SubMenu.add(new DoShowUserFile(pane));
				SubMenu.add(new DoFLAGS(pane));
				SubMenu.add(new DoPERMISSIONS(pane));
				SubMenu.add(new DoSTATS(pane));
				SubMenu.add(new DoSEEN(pane));
				Popup.add(SubMenu);

				Popup.add(new JPopupMenu.Separator());

				Popup.add(new DoMSG(pane));

				Popup.add(new JPopupMenu.Separator());
				Popup.add(new DoRefresh(pane));
				// Shown at the click point relative to the clicked table or scroller.
				Popup.show(Ev.getComponent(), Ev.getX(), Ev.getY());
			}
		}
	}

	private static class DoAddUser extends AbstractAction {
		private final UsersPane pane;

		public DoAddUser(UsersPane pane) {
			super("Add User");
			this.pane = pane;
		}

		/**
		 * Collects username, password, optional group and space-separated IPs; only the IP field,
		 * the last one, is registered with SetEnterHandler.
		 */
		public void actionPerformed(ActionEvent Ev) {
			//------------------------------------------------------------------------
			//  Build dialog panel
			//
			JPanel MainPanel = new JPanel();
			MainPanel.setLayout(new BoxLayout(MainPanel, BoxLayout.Y_AXIS));
			MainPanel.setBorder(
				BorderFactory.createEmptyBorder(
					pane.m_BorderSize,
					pane.m_BorderSize,
					pane.m_BorderSize,
					pane.m_BorderSize));

			MainPanel.add(new JLabel("Username"));
			JPanel UserPanel = new JPanel();
			UserPanel.setLayout(new BoxLayout(UserPanel, BoxLayout.X_AXIS));
			UserPanel.setBorder(
				BorderFactory.createEmptyBorder(
					0,
					0,
					pane.m_BorderSize,
					0));

			UserPanel.setAlignmentX(0f);

			JTextField UserField = new JTextField();
			UserField.setPreferredSize(new Dimension(pane.m_FieldWidth, pane.m_FieldHeight));
			UserPanel.add(UserField);

			MainPanel.add(UserPanel);

			MainPanel.add(new JLabel("Password"));

			JPanel PassPanel = new JPanel();
			PassPanel.setLayout(new BoxLayout(PassPanel, BoxLayout.X_AXIS));
			PassPanel.setBorder(
				BorderFactory.createEmptyBorder(
					0,
					0,
					pane.m_BorderSize,
					0));

			PassPanel.setAlignmentX(0f);

			JTextField PassField = new JTextField();
			PassField.setPreferredSize(new Dimension(pane.m_FieldWidth, pane.m_FieldHeight));
			PassPanel.add(PassField);

			MainPanel.add(PassPanel);

			MainPanel.add(new JLabel("Group (optional)"));

			JPanel GroupPanel = new JPanel();
			GroupPanel.setLayout(new BoxLayout(GroupPanel, BoxLayout.X_AXIS));
			GroupPanel.setBorder(
				BorderFactory.createEmptyBorder(
					0,
					0,
					pane.m_BorderSize,
					0));

			GroupPanel.setAlignmentX(0f);

			JTextField GroupField = new JTextField();
			GroupField.setPreferredSize(new Dimension(pane.m_FieldWidth, pane.m_FieldHeight));
			GroupPanel.add(GroupField);

			MainPanel.add(GroupPanel);

			MainPanel.add(new JLabel("Allowed IPs (space delimited)"));

			JPanel IPPanel = new JPanel();
			IPPanel.setLayout(new BoxLayout(IPPanel, BoxLayout.X_AXIS));
			IPPanel.setAlignmentX(0f);

			JTextField IPField = new JTextField();
			IPField.setPreferredSize(new Dimension(pane.m_FieldWidth, pane.m_FieldHeight));
			IPPanel.add(IPField);

			MainPanel.add(IPPanel);

			//------------------------------------------------------------------------
			//  Show dialog
			//
			InputDialog Dialog =
				new InputDialog(pane.m_GlobalInfo.GetMainFrame(), pane.m_GlobalInfo, "Add User", MainPanel);
			Dialog.setLocation(pane.m_MouseX, pane.m_MouseY);
			Dialog.SetEnterHandler(IPField);
			Dialog.setVisible(true);

			if (Dialog.GetReturnCode() == InputDialog.APPROVE_OPTION) {
				//------------------------------------------------------------------------
				//  Send ADDUSER command
				//
				if (GroupField.getText().length() == 0) {
					// Sent directly rather than through SendFTPCommand because it does not depend
					// on a selected row. An empty group selects SITE ADDUSER; otherwise SITE
					// GADDUSER puts the group first, as in "SITE GADDUSER staff alice <pass>
					// <ips>". The fields go out exactly as typed, empty ones included, and the
					// list reloads afterwards.
					pane.m_GlobalInfo.GetDftpdConnection().SendCommand(
						"SITE ADDUSER "
							+ UserField.getText()
							+ " "
							+ PassField.getText()
							+ " "
							+ IPField.getText(),
						null,
						1,
						true);
				} else {
					pane.m_GlobalInfo.GetDftpdConnection().SendCommand(
						"SITE GADDUSER "
							+ GroupField.getText()
							+ " "
							+ UserField.getText()
							+ " "
							+ PassField.getText()
							+ " "
							+ IPField.getText(),
						null,
						1,
						true);
				}

				//------------------------------------------------------------------------
				//  Update list
				//
				pane.LoadUserData();
			}
		}
	}

	private static class DoDelUser extends AbstractAction {
		private final UsersPane pane;

		public DoDelUser(UsersPane pane) {
			super("Delete User");
			this.pane = pane;
		}

		/**
		 * The command has no "%n", so SendFTPCommand appends each username; every deletion is
		 * confirmed unless "apply to all" is ticked, and the list reloads afterwards.
		 */
		public void actionPerformed(ActionEvent Ev) {
			pane.SendFTPCommand("SITE DELUSER", true, "Are you sure you want to delete");
		}
	}

	private static class DoReAddUser extends AbstractAction {
		private final UsersPane pane;

		public DoReAddUser(UsersPane pane) {
			super("ReAdd User");
			this.pane = pane;
		}

		/**
		 * Appends each selected username, asks for no confirmation and reloads.
		 */
		public void actionPerformed(ActionEvent Ev) {
			pane.SendFTPCommand("SITE READD", true, null);
		}
	}

	private static class DoPurgeUser extends AbstractAction {
		private final UsersPane pane;

		public DoPurgeUser(UsersPane pane) {
			super("Purge User");
			this.pane = pane;
		}

		/**
		 * Appends each selected username, confirms each one unless "apply to all" is ticked, then
		 * reloads.
		 */
		public void actionPerformed(ActionEvent Ev) {
			pane.SendFTPCommand("SITE PURGE", true, "Are you sure you want to purge");
		}
	}

	private static class DoShowDeleted extends AbstractAction {
		private final UsersPane pane;

		public DoShowDeleted(UsersPane pane) {
			super("Show Deleted");
			this.pane = pane;
		}

		/**
		 * Sets the filter to "6" before loading, which also enables the ReAdd and Purge items in
		 * later popups.
		 */
		public void actionPerformed(ActionEvent Ev) {
			pane.m_UsersArg.setText("6");
			pane.LoadUserData();
		}
	}

	private static class DoAddIP extends AbstractAction {
		private final UsersPane pane;

		public DoAddIP(UsersPane pane) {
			super("Add IP");
			this.pane = pane;
		}

		/**
		 * The typed text is placed after the username, as in "SITE ADDIP alice <text>", for every
		 * selected user; there is no reload since the table has no IP column.
		 */
		public void actionPerformed(ActionEvent Ev) {
			//------------------------------------------------------------------------
			//  Build dialog panel
			//
			JPanel MainPanel = new JPanel();
			MainPanel.setLayout(new BoxLayout(MainPanel, BoxLayout.Y_AXIS));
			MainPanel.setBorder(
				BorderFactory.createEmptyBorder(
					pane.m_BorderSize,
					pane.m_BorderSize,
					pane.m_BorderSize,
					pane.m_BorderSize));

			MainPanel.add(new JLabel("IP To Add"));
			JPanel TmpPanel = new JPanel();
			TmpPanel.setLayout(new BoxLayout(TmpPanel, BoxLayout.X_AXIS));
			TmpPanel.setAlignmentX(0f);

			JTextField TmpField = new JTextField();
			TmpField.setPreferredSize(new Dimension(pane.m_FieldWidth, pane.m_FieldHeight));
			TmpPanel.add(TmpField);

			MainPanel.add(TmpPanel);

			//------------------------------------------------------------------------
			//  Show dialog
			//
			InputDialog Dialog =
				new InputDialog(pane.m_GlobalInfo.GetMainFrame(), pane.m_GlobalInfo, "Add IP", MainPanel);
			Dialog.setLocation(pane.m_MouseX, pane.m_MouseY);
			Dialog.SetEnterHandler(TmpField);
			Dialog.setVisible(true);

			if (Dialog.GetReturnCode() == InputDialog.APPROVE_OPTION) {
				//------------------------------------------------------------------------
				//  Send ADDIP command
				//
				pane.SendFTPCommand("SITE ADDIP %n " + TmpField.getText(), false, null);
			}

		}

	}

	private static class DoDelIP extends AbstractAction {
		private final UsersPane pane;

		public DoDelIP(UsersPane pane) {
			super("Del IP");
			this.pane = pane;
		}

		/**
		 * Whatever is typed, an address or an entry number as the label suggests, goes after the
		 * username unchanged, once per selected user.
		 */
		public void actionPerformed(ActionEvent Ev) {
			//------------------------------------------------------------------------
			//  Build dialog panel
			//
			JPanel MainPanel = new JPanel();
			MainPanel.setLayout(new BoxLayout(MainPanel, BoxLayout.Y_AXIS));
			MainPanel.setBorder(
				BorderFactory.createEmptyBorder(
					pane.m_BorderSize,
					pane.m_BorderSize,
					pane.m_BorderSize,
					pane.m_BorderSize));

			MainPanel.add(new JLabel("IP To Delete (or IP#)"));
			JPanel TmpPanel = new JPanel();
			TmpPanel.setLayout(new BoxLayout(TmpPanel, BoxLayout.X_AXIS));
			TmpPanel.setAlignmentX(0f);

			JTextField TmpField = new JTextField();
			TmpField.setPreferredSize(new Dimension(pane.m_FieldWidth, pane.m_FieldHeight));
			TmpPanel.add(TmpField);

			MainPanel.add(TmpPanel);

			//------------------------------------------------------------------------
			//  Show dialog
			//
			InputDialog Dialog =
				new InputDialog(pane.m_GlobalInfo.GetMainFrame(), pane.m_GlobalInfo, "Del IP", MainPanel);
			Dialog.setLocation(pane.m_MouseX, pane.m_MouseY);
			Dialog.SetEnterHandler(TmpField);
			Dialog.setVisible(true);

			if (Dialog.GetReturnCode() == InputDialog.APPROVE_OPTION) {
				//------------------------------------------------------------------------
				//  Send DELIP command
				//
				pane.SendFTPCommand("SITE DELIP %n " + TmpField.getText(), false, null);
			}

		}

	}

	private static class DoCHGRP extends AbstractAction {
		private final UsersPane pane;

		public DoCHGRP(UsersPane pane) {
			super("Change Group");
			this.pane = pane;
		}

		/**
		 * Reloads after sending because the Group column changes.
		 */
		public void actionPerformed(ActionEvent Ev) {
			//------------------------------------------------------------------------
			//  Build dialog panel
			//
			JPanel MainPanel = new JPanel();
			MainPanel.setLayout(new BoxLayout(MainPanel, BoxLayout.Y_AXIS));
			MainPanel.setBorder(
				BorderFactory.createEmptyBorder(
					pane.m_BorderSize,
					pane.m_BorderSize,
					pane.m_BorderSize,
					pane.m_BorderSize));

			MainPanel.add(new JLabel("New Group"));
			JPanel TmpPanel = new JPanel();
			TmpPanel.setLayout(new BoxLayout(TmpPanel, BoxLayout.X_AXIS));
			TmpPanel.setAlignmentX(0f);

			JTextField TmpField = new JTextField();
			TmpField.setPreferredSize(new Dimension(pane.m_FieldWidth, pane.m_FieldHeight));
			TmpPanel.add(TmpField);

			MainPanel.add(TmpPanel);

			//------------------------------------------------------------------------
			//  Show dialog
			//
			InputDialog Dialog =
				new InputDialog(pane.m_GlobalInfo.GetMainFrame(), pane.m_GlobalInfo, "Change Group", MainPanel);
			Dialog.setLocation(pane.m_MouseX, pane.m_MouseY);
			Dialog.SetEnterHandler(TmpField);
			Dialog.setVisible(true);

			if (Dialog.GetReturnCode() == InputDialog.APPROVE_OPTION) {
				//------------------------------------------------------------------------
				//  Send CHGRP command
				//
				pane.SendFTPCommand("SITE CHGRP %n " + TmpField.getText(), true, null);
			}

		}

	}

	private static class DoCHPASS extends AbstractAction {
		private final UsersPane pane;

		public DoCHPASS(UsersPane pane) {
			super("Change Password");
			this.pane = pane;
		}

		/**
		 * Sends the typed text after each selected username and then reloads the list.
		 */
		public void actionPerformed(ActionEvent Ev) {
			//------------------------------------------------------------------------
			//  Build dialog panel
			//
			JPanel MainPanel = new JPanel();
			MainPanel.setLayout(new BoxLayout(MainPanel, BoxLayout.Y_AXIS));
			MainPanel.setBorder(
				BorderFactory.createEmptyBorder(
					pane.m_BorderSize,
					pane.m_BorderSize,
					pane.m_BorderSize,
					pane.m_BorderSize));

			MainPanel.add(new JLabel("New Password"));
			JPanel TmpPanel = new JPanel();
			TmpPanel.setLayout(new BoxLayout(TmpPanel, BoxLayout.X_AXIS));
			TmpPanel.setAlignmentX(0f);

			JTextField TmpField = new JTextField();
			TmpField.setPreferredSize(new Dimension(pane.m_FieldWidth, pane.m_FieldHeight));
			TmpPanel.add(TmpField);

			MainPanel.add(TmpPanel);

			//------------------------------------------------------------------------
			//  Show dialog
			//
			InputDialog Dialog =
				new InputDialog(
					pane.m_GlobalInfo.GetMainFrame(),
					pane.m_GlobalInfo,
					"Change Password",
					MainPanel);
			Dialog.setLocation(pane.m_MouseX, pane.m_MouseY);
			Dialog.SetEnterHandler(TmpField);
			Dialog.setVisible(true);

			if (Dialog.GetReturnCode() == InputDialog.APPROVE_OPTION) {
				//------------------------------------------------------------------------
				//  Send CHPASS command
				//
				pane.SendFTPCommand("SITE CHPASS %n " + TmpField.getText(), true, null);
			}

		}

	}

	private static class DoRENUSER extends AbstractAction {
		private final UsersPane pane;

		public DoRENUSER(UsersPane pane) {
			super("Rename");
			this.pane = pane;
		}

		/**
		 * Reloads so the table shows the new names; with several rows selected, the same typed
		 * name is sent for each of them in turn.
		 */
		public void actionPerformed(ActionEvent Ev) {
			//------------------------------------------------------------------------
			//  Build dialog panel
			//
			JPanel MainPanel = new JPanel();
			MainPanel.setLayout(new BoxLayout(MainPanel, BoxLayout.Y_AXIS));
			MainPanel.setBorder(
				BorderFactory.createEmptyBorder(
					pane.m_BorderSize,
					pane.m_BorderSize,
					pane.m_BorderSize,
					pane.m_BorderSize));

			MainPanel.add(new JLabel("New Username"));
			JPanel TmpPanel = new JPanel();
			TmpPanel.setLayout(new BoxLayout(TmpPanel, BoxLayout.X_AXIS));
			TmpPanel.setBorder(
				BorderFactory.createEmptyBorder(
					0,
					0,
					pane.m_BorderSize,
					0));

			TmpPanel.setAlignmentX(0f);

			JTextField TmpField = new JTextField();
			TmpField.setPreferredSize(new Dimension(pane.m_FieldWidth, pane.m_FieldHeight));
			TmpPanel.add(TmpField);

			MainPanel.add(TmpPanel);

			MainPanel.add(new JLabel("NOTE: Password must be updated after rename."));

			//------------------------------------------------------------------------
			//  Show dialog
			//
			InputDialog Dialog =
				new InputDialog(
					pane.m_GlobalInfo.GetMainFrame(),
					pane.m_GlobalInfo,
					"Rename User",
					MainPanel);
			Dialog.setLocation(pane.m_MouseX, pane.m_MouseY);
			Dialog.SetEnterHandler(TmpField);
			Dialog.setVisible(true);

			if (Dialog.GetReturnCode() == InputDialog.APPROVE_OPTION) {
				//------------------------------------------------------------------------
				//  Send RENUSER command
				//
				pane.SendFTPCommand("SITE RENUSER %n " + TmpField.getText(), true, null);
			}

		}

	}

	private static class DoGIVE extends AbstractAction {
		private final UsersPane pane;

		public DoGIVE(UsersPane pane) {
			super("Give Credits");
			this.pane = pane;
		}

		/**
		 * The amount, in kBytes per the label, follows the username, and the list reloads so the
		 * Credit column updates.
		 */
		public void actionPerformed(ActionEvent Ev) {
			//------------------------------------------------------------------------
			//  Build dialog panel
			//
			JPanel MainPanel = new JPanel();
			MainPanel.setLayout(new BoxLayout(MainPanel, BoxLayout.Y_AXIS));
			MainPanel.setBorder(
				BorderFactory.createEmptyBorder(
					pane.m_BorderSize,
					pane.m_BorderSize,
					pane.m_BorderSize,
					pane.m_BorderSize));

			MainPanel.add(new JLabel("Number of Credits (in kBytes)"));
			JPanel TmpPanel = new JPanel();
			TmpPanel.setLayout(new BoxLayout(TmpPanel, BoxLayout.X_AXIS));
			TmpPanel.setAlignmentX(0f);

			JTextField TmpField = new JTextField();
			TmpField.setPreferredSize(new Dimension(pane.m_FieldWidth, pane.m_FieldHeight));
			TmpPanel.add(TmpField);

			MainPanel.add(TmpPanel);

			//------------------------------------------------------------------------
			//  Show dialog
			//
			InputDialog Dialog =
				new InputDialog(
					pane.m_GlobalInfo.GetMainFrame(),
					pane.m_GlobalInfo,
					"Give Credits",
					MainPanel);
			Dialog.setLocation(pane.m_MouseX, pane.m_MouseY);
			Dialog.SetEnterHandler(TmpField);
			Dialog.setVisible(true);

			if (Dialog.GetReturnCode() == InputDialog.APPROVE_OPTION) {
				//------------------------------------------------------------------------
				//  Send GIVE command
				//
				pane.SendFTPCommand("SITE GIVE %n " + TmpField.getText(), true, null);
			}

		}

	}

	private static class DoTAKE extends AbstractAction {
		private final UsersPane pane;

		public DoTAKE(UsersPane pane) {
			super("Take Credits");
			this.pane = pane;
		}

		/**
		 * Same shape as Give Credits: the amount follows each username and the list reloads.
		 */
		public void actionPerformed(ActionEvent Ev) {
			//------------------------------------------------------------------------
			//  Build dialog panel
			//
			JPanel MainPanel = new JPanel();
			MainPanel.setLayout(new BoxLayout(MainPanel, BoxLayout.Y_AXIS));
			MainPanel.setBorder(
				BorderFactory.createEmptyBorder(
					pane.m_BorderSize,
					pane.m_BorderSize,
					pane.m_BorderSize,
					pane.m_BorderSize));

			MainPanel.add(new JLabel("Number of Credits (in kBytes)"));
			JPanel TmpPanel = new JPanel();
			TmpPanel.setLayout(new BoxLayout(TmpPanel, BoxLayout.X_AXIS));
			TmpPanel.setAlignmentX(0f);

			JTextField TmpField = new JTextField();
			TmpField.setPreferredSize(new Dimension(pane.m_FieldWidth, pane.m_FieldHeight));
			TmpPanel.add(TmpField);

			MainPanel.add(TmpPanel);

			//------------------------------------------------------------------------
			//  Show dialog
			//
			InputDialog Dialog =
				new InputDialog(
					pane.m_GlobalInfo.GetMainFrame(),
					pane.m_GlobalInfo,
					"Take Credits",
					MainPanel);
			Dialog.setLocation(pane.m_MouseX, pane.m_MouseY);
			Dialog.SetEnterHandler(TmpField);
			Dialog.setVisible(true);

			if (Dialog.GetReturnCode() == InputDialog.APPROVE_OPTION) {
				//------------------------------------------------------------------------
				//  Send TAKE command
				//
				pane.SendFTPCommand("SITE TAKE %n " + TmpField.getText(), true, null);
			}

		}

	}

	private static class DoShowInfo extends AbstractAction {
		private final UsersPane pane;

		public DoShowInfo(UsersPane pane) {
			super("Show Info");
			this.pane = pane;
		}

		/**
		 * Sends "SITE USER <name>" per selected user; this class installs no callback for it, so
		 * the reply is not parsed here.
		 */
		public void actionPerformed(ActionEvent Ev) {
			pane.SendFTPCommand("SITE USER", false, null);
		}
	}

	private static class DoShowUserFile extends AbstractAction {
		private final UsersPane pane;

		public DoShowUserFile(UsersPane pane) {
			super("User File");
			this.pane = pane;
		}

		public void actionPerformed(ActionEvent Ev) {
			// Unlike GetUserInfo, this SITE SHOW goes out with no callback installed by this
			// class, so the raw reply is not parsed into a UserInfo.
			pane.SendFTPCommand("SITE SHOW", false, null);
		}
	}

	private static class DoFLAGS extends AbstractAction {
		private final UsersPane pane;

		public DoFLAGS(UsersPane pane) {
			super("Flags");
			this.pane = pane;
		}

		public void actionPerformed(ActionEvent Ev) {
			// Like the other Information items, appends each selected username and sends with no
			// confirmation or reload.
			pane.SendFTPCommand("SITE FLAGS", false, null);
		}
	}

	private static class DoPERMISSIONS extends AbstractAction {
		private final UsersPane pane;

		public DoPERMISSIONS(UsersPane pane) {
			super("Permissions");
			this.pane = pane;
		}

		public void actionPerformed(ActionEvent Ev) {
			pane.SendFTPCommand("SITE PERMISSIONS", false, null);
		}
	}

	private static class DoSTATS extends AbstractAction {
		private final UsersPane pane;

		public DoSTATS(UsersPane pane) {
			super("Stats");
			this.pane = pane;
		}

		public void actionPerformed(ActionEvent Ev) {
			pane.SendFTPCommand("SITE STATS", false, null);
		}
	}

	private static class DoSEEN extends AbstractAction {
		private final UsersPane pane;

		public DoSEEN(UsersPane pane) {
			super("Last Seen");
			this.pane = pane;
		}

		public void actionPerformed(ActionEvent Ev) {
			pane.SendFTPCommand("SITE SEEN", false, null);
		}
	}

	private static class DoMSG extends AbstractAction {
		private final UsersPane pane;

		public DoMSG(UsersPane pane) {
			super("Send Message");
			this.pane = pane;
		}

		/**
		 * The message text follows the username, as in "SITE MSG alice hello", once per selected
		 * user.
		 */
		public void actionPerformed(ActionEvent Ev) {
			//------------------------------------------------------------------------
			//  Build dialog panel
			//
			JPanel MainPanel = new JPanel();
			MainPanel.setLayout(new BoxLayout(MainPanel, BoxLayout.Y_AXIS));
			MainPanel.setBorder(
				BorderFactory.createEmptyBorder(
					pane.m_BorderSize,
					pane.m_BorderSize,
					pane.m_BorderSize,
					pane.m_BorderSize));

			MainPanel.add(new JLabel("Message"));
			JPanel TmpPanel = new JPanel();
			TmpPanel.setLayout(new BoxLayout(TmpPanel, BoxLayout.X_AXIS));
			TmpPanel.setAlignmentX(0f);

			JTextField TmpField = new JTextField();
			TmpField.setPreferredSize(new Dimension(pane.m_FieldWidth, pane.m_FieldHeight));
			TmpPanel.add(TmpField);

			MainPanel.add(TmpPanel);

			//------------------------------------------------------------------------
			//  Show dialog
			//
			InputDialog Dialog =
				new InputDialog(
					pane.m_GlobalInfo.GetMainFrame(),
					pane.m_GlobalInfo,
					"Send Message",
					MainPanel);
			Dialog.setLocation(pane.m_MouseX, pane.m_MouseY);
			Dialog.SetEnterHandler(TmpField);
			Dialog.setVisible(true);

			if (Dialog.GetReturnCode() == InputDialog.APPROVE_OPTION) {
				//------------------------------------------------------------------------
				//  Send MSG command
				//
				pane.SendFTPCommand("SITE MSG %n " + TmpField.getText(), false, null);
			}

		}

	}

	private static class DoRefresh extends AbstractAction {
		private final UsersPane pane;

		public DoRefresh(UsersPane pane) {
			super("Refresh All");
			this.pane = pane;
		}

		/**
		 * Resets the filter to "*" first, so Refresh All drops any filter, including the deleted
		 * view.
		 */
		public void actionPerformed(ActionEvent Ev) {
			//------------------------------------------------------------------------
			//  Reloads users
			//
			pane.m_UsersArg.setText("*");
			pane.LoadUserData();
		}
	}

	private static class DoChangeComment extends AbstractAction {
		private final UsersPane pane;

		public DoChangeComment(UsersPane pane) {
			super("Comment");
			this.pane = pane;
		}

		/**
		 * Prefills from SITE SHOW only when exactly one row is selected; with several, the field
		 * starts empty and the typed comment goes to every selected user.
		 */
		public void actionPerformed(ActionEvent Ev) {
			StringBuffer Comment = new StringBuffer();

			if (pane.m_UserTable.getSelectedRowCount() == 1) {
				JLabel UserLabel =
					(JLabel) pane.m_UserTable.getValueAt(pane.m_UserTable.getSelectedRow(), 0);
				Comment.append(pane.GetUserInfo(UserLabel.getText()).m_Comment);
			}
			pane.DoChangeDialog("comment", "Comment", Comment.toString(), "", "Change Comment", false);
		}
	}

	private static class DoChangeCredits extends AbstractAction {
		private final UsersPane pane;

		public DoChangeCredits(UsersPane pane) {
			super("Credits");
			this.pane = pane;
		}

		public void actionPerformed(ActionEvent Ev) {
			StringBuffer Credits = new StringBuffer();

			if (pane.m_UserTable.getSelectedRowCount() == 1) {
				JLabel UserLabel =
					(JLabel) pane.m_UserTable.getValueAt(pane.m_UserTable.getSelectedRow(), 0);
				Credits.append(pane.GetUserInfo(UserLabel.getText()).m_Credits);
			}
			// Credits is the change action here that reloads on approval, since the Credit column
			// shows the new value.
			if (pane.DoChangeDialog("credits", "Credits (kBytes)", Credits.toString(), "", "Change Credits", false))
				pane.LoadUserData();
		}
	}

	private static class DoChangeFlags extends AbstractAction {
		private final UsersPane pane;

		public DoChangeFlags(UsersPane pane) {
			super("Flags");
			this.pane = pane;
		}

		public void actionPerformed(ActionEvent Ev) {
			// Starts empty because the field takes a +/- change rather than the full set of flags.
			pane.DoChangeDialog("flags", "Flags (+/- flag)", "", "", "Change Flags", false);
		}
	}

	private static class DoChangeGroupSlots extends AbstractAction {
		private final UsersPane pane;

		public DoChangeGroupSlots(UsersPane pane) {
			super("Group Slots");
			this.pane = pane;
		}

		/**
		 * Prefills the two fields from m_Slots[0] and m_Slots[1], the first two numbers of the
		 * SLOTS line.
		 */
		public void actionPerformed(ActionEvent Ev) {
			StringBuffer AddUsers = new StringBuffer();
			StringBuffer Leech = new StringBuffer();

			if (pane.m_UserTable.getSelectedRowCount() == 1) {
				JLabel UserLabel =
					(JLabel) pane.m_UserTable.getValueAt(pane.m_UserTable.getSelectedRow(), 0);
				UserInfo TmpUser = pane.GetUserInfo(UserLabel.getText());
				AddUsers.append(TmpUser.m_Slots[0]);
				Leech.append(TmpUser.m_Slots[1]);
			}
			pane.DoChangeDialog(
				"group_slots",
				"Group Slots ([# Adduser] [# leech])",
				AddUsers.toString(),
				Leech.toString(),
				"Group Slots",
				true);
		}
	}

	private static class DoChangeHomedir extends AbstractAction {
		private final UsersPane pane;

		public DoChangeHomedir(UsersPane pane) {
			super("Homedir");
			this.pane = pane;
		}

		/**
		 * Finds the current home directory by sending "SITE CHANGE <user> homedir" with no value
		 * and scanning the reply, rather than through GetUserInfo.
		 */
		public void actionPerformed(ActionEvent Ev) {
			StringBuffer RespBuf;
			String Homedir = new String();

			if (pane.m_UserTable.getSelectedRowCount() == 1) {
				JLabel UserLabel =
					(JLabel) pane.m_UserTable.getValueAt(pane.m_UserTable.getSelectedRow(), 0);

				//------------------------------------------------------------------------
				//  Redirect dumping of raw data
				//
				pane.m_GlobalInfo.GetDftpdConnection().SetCallbackDisplayData(
					pane.new ResponseCallback(RespBuf = new StringBuffer()),
					false);

				//------------------------------------------------------------------------
				//  Switch response mode while the command runs
				//
				pane.m_GlobalInfo.GetDftpdConnection().SetResponseMode(0);

				//------------------------------------------------------------------------
				//  Send command; results go to the callback
				//
				pane.m_GlobalInfo.GetDftpdConnection().SendCommand(
					"SITE CHANGE " + UserLabel.getText() + " homedir",
					null,
					1,
					true);

				//------------------------------------------------------------------------
				//  Restore callback and response mode
				//
				pane.m_GlobalInfo.GetDftpdConnection().SetCallbackDisplayData(null,false);
				// Both settings are restored before the buffer is read, as in GetUserInfo.
				pane.m_GlobalInfo.GetDftpdConnection().SetResponseMode(1);

				//------------------------------------------------------------------------
				//  Take the current home directory from the first response line
				//
				try {
					BufferedReader br = new BufferedReader(new StringReader(RespBuf.toString()));
					String TempStr = null;

					if ((TempStr = br.readLine()) != null) {
						int Index;

						// Takes everything after "set to " (7 characters) on the first reply line,
						// trimmed, so "... set to /site/alice" gives "/site/alice". A first line
						// without the phrase, or with nothing after it, leaves the field empty.
						if ((Index = TempStr.indexOf("set to ")) >= 0 && TempStr.length() > Index + 7) {
							Homedir = TempStr.substring(Index + 7).trim();
						}
					}
				} catch (Exception e) {
					//------------------------------------------------------------------------
					//  Leave the field empty on ANY exceptions
					//
				}
			}
			pane.DoChangeDialog(
				"homedir",
				"Home Directory",
				Homedir,
				"",
				"Change Home Directory",
				false);
		}
	}

	private static class DoChangeIdle extends AbstractAction {
		private final UsersPane pane;

		public DoChangeIdle(UsersPane pane) {
			super("Idle Timeout");
			this.pane = pane;
		}

		public void actionPerformed(ActionEvent Ev) {
			StringBuffer TimeOut = new StringBuffer();

			if (pane.m_UserTable.getSelectedRowCount() == 1) {
				JLabel UserLabel =
					(JLabel) pane.m_UserTable.getValueAt(pane.m_UserTable.getSelectedRow(), 0);
				// m_USet[0], the only USET value kept, prefills the field in seconds.
				TimeOut.append(pane.GetUserInfo(UserLabel.getText()).m_USet[0]);
			}
			pane.DoChangeDialog(
				"idle",
				"Idle Timeout (sec)",
				TimeOut.toString(),
				"",
				"Change Idle Timeout",
				false);
		}
	}

	private static class DoChangePermissions extends AbstractAction {
		private final UsersPane pane;

		public DoChangePermissions(UsersPane pane) {
			super("Permissions");
			this.pane = pane;
		}

		public void actionPerformed(ActionEvent Ev) {
			pane.DoChangeDialog(
				"permissions",
				"Permissions (+/- permission)",
				"",
				"",
				"Change Permissions",
				false);
		}
	}

	private static class DoChangeRatio extends AbstractAction {
		private final UsersPane pane;

		public DoChangeRatio(UsersPane pane) {
			super("Ratio");
			this.pane = pane;
		}

		public void actionPerformed(ActionEvent Ev) {
			StringBuffer Ratio = new StringBuffer();

			if (pane.m_UserTable.getSelectedRowCount() == 1) {
				JLabel UserLabel =
					(JLabel) pane.m_UserTable.getValueAt(pane.m_UserTable.getSelectedRow(), 0);
				// m_Ratio stays 0 when the reply had no usable RATIO line, so the field then shows
				// 0.
				Ratio.append(pane.GetUserInfo(UserLabel.getText()).m_Ratio);
			}
			pane.DoChangeDialog(
				"ratio",
				"Ratio (1:x, 0 = no ratio)",
				Ratio.toString(),
				"",
				"Change Ratio",
				false);
		}
	}

	private static class DoChangeMaxDLSpeed extends AbstractAction {
		private final UsersPane pane;

		public DoChangeMaxDLSpeed(UsersPane pane) {
			super("Max DL Speed");
			this.pane = pane;
		}

		public void actionPerformed(ActionEvent Ev) {
			StringBuffer Speed = new StringBuffer();

			if (pane.m_UserTable.getSelectedRowCount() == 1) {
				JLabel UserLabel =
					(JLabel) pane.m_UserTable.getValueAt(pane.m_UserTable.getSelectedRow(), 0);
				// m_General[2] is divided by 1024 with integer division to show kBytes/sec: 51200
				// becomes 50 and 1000 becomes 0.
				Speed.append(pane.GetUserInfo(UserLabel.getText()).m_General[2] / 1024);
			}
			pane.DoChangeDialog(
				"max_dlspeed",
				"Max DL Speed (kBytes/sec)",
				Speed.toString(),
				"",
				"Change Max DL Speed",
				false);
		}
	}

	private static class DoChangeMaxULSpeed extends AbstractAction {
		private final UsersPane pane;

		public DoChangeMaxULSpeed(UsersPane pane) {
			super("Max UL Speed");
			this.pane = pane;
		}

		public void actionPerformed(ActionEvent Ev) {
			StringBuffer Speed = new StringBuffer();

			if (pane.m_UserTable.getSelectedRowCount() == 1) {
				JLabel UserLabel =
					(JLabel) pane.m_UserTable.getValueAt(pane.m_UserTable.getSelectedRow(), 0);
				// Same integer division by 1024, applied to m_General[3].
				Speed.append(pane.GetUserInfo(UserLabel.getText()).m_General[3] / 1024);
			}
			pane.DoChangeDialog(
				"max_ulspeed",
				"Max UL Speed (kBytes/sec)",
				Speed.toString(),
				"",
				"Change Max UL Speed",
				false);
		}
	}

	private static class DoChangeMaxSimDown extends AbstractAction {
		private final UsersPane pane;

		public DoChangeMaxSimDown(UsersPane pane) {
			super("Max Sim Down");
			this.pane = pane;
		}

		public void actionPerformed(ActionEvent Ev) {
			StringBuffer Logins = new StringBuffer();

			if (pane.m_UserTable.getSelectedRowCount() == 1) {
				JLabel UserLabel =
					(JLabel) pane.m_UserTable.getValueAt(pane.m_UserTable.getSelectedRow(), 0);
				// m_Logins[2] prefills the field; -1 per the label means unlimited.
				Logins.append(pane.GetUserInfo(UserLabel.getText()).m_Logins[2]);
			}
			pane.DoChangeDialog(
				"max_sim_down",
				"Max Simultaneous DL (-1 = unlimited)",
				Logins.toString(),
				"",
				"Change Max Simultaneous DL",
				false);
		}
	}

	private static class DoChangeMaxSimUp extends AbstractAction {
		private final UsersPane pane;

		public DoChangeMaxSimUp(UsersPane pane) {
			super("Max Sim Up");
			this.pane = pane;
		}

		public void actionPerformed(ActionEvent Ev) {
			StringBuffer Logins = new StringBuffer();

			if (pane.m_UserTable.getSelectedRowCount() == 1) {
				JLabel UserLabel =
					(JLabel) pane.m_UserTable.getValueAt(pane.m_UserTable.getSelectedRow(), 0);
				// m_Logins[3] prefills the field.
				Logins.append(pane.GetUserInfo(UserLabel.getText()).m_Logins[3]);
			}
			pane.DoChangeDialog(
				"max_sim_up",
				"Max Simultaneous UL (-1 = unlimited)",
				Logins.toString(),
				"",
				"Change Max Simultaneous UL",
				false);
		}
	}

	private static class DoChangeNumLogins extends AbstractAction {
		private final UsersPane pane;

		public DoChangeNumLogins(UsersPane pane) {
			super("Num Logins");
			this.pane = pane;
		}

		public void actionPerformed(ActionEvent Ev) {
			StringBuffer TotalLogins = new StringBuffer();
			StringBuffer IPLogins = new StringBuffer();

			if (pane.m_UserTable.getSelectedRowCount() == 1) {
				JLabel UserLabel =
					(JLabel) pane.m_UserTable.getValueAt(pane.m_UserTable.getSelectedRow(), 0);
				UserInfo TmpUser = pane.GetUserInfo(UserLabel.getText());

				// Total logins come from m_General[1] and same-IP logins from m_Logins[1], filling
				// the two fields in that order.
				TotalLogins.append(TmpUser.m_General[1]);
				IPLogins.append(TmpUser.m_Logins[1]);
			}
			pane.DoChangeDialog(
				"num_logins",
				"Number of Logins ([# total] [# same IP])",
				TotalLogins.toString(),
				IPLogins.toString(),
				"Number of Logins",
				true);
		}
	}

	private static class DoChangeStartupDir extends AbstractAction {
		private final UsersPane pane;

		public DoChangeStartupDir(UsersPane pane) {
			super("Startup Dir");
			this.pane = pane;
		}

		public void actionPerformed(ActionEvent Ev) {
			StringBuffer StartupDir = new StringBuffer();

			if (pane.m_UserTable.getSelectedRowCount() == 1) {
				JLabel UserLabel =
					(JLabel) pane.m_UserTable.getValueAt(pane.m_UserTable.getSelectedRow(), 0);
				// m_StartDir holds the DIR line rebuilt from tokens.
				StartupDir.append(pane.GetUserInfo(UserLabel.getText()).m_StartDir);
			}
			pane.DoChangeDialog(
				"startup_dir",
				"Startup Directory (use '/' for root)",
				StartupDir.toString(),
				"",
				"Change Startup Directory",
				false);
		}
	}

	private static class DoChangeTagline extends AbstractAction {
		private final UsersPane pane;

		public DoChangeTagline(UsersPane pane) {
			super("Tagline");
			this.pane = pane;
		}

		public void actionPerformed(ActionEvent Ev) {
			StringBuffer Tagline = new StringBuffer();

			if (pane.m_UserTable.getSelectedRowCount() == 1) {
				JLabel UserLabel =
					(JLabel) pane.m_UserTable.getValueAt(pane.m_UserTable.getSelectedRow(), 0);
				Tagline.append(pane.GetUserInfo(UserLabel.getText()).m_Tagline);
			}
			pane.DoChangeDialog("tagline", "Tagline", Tagline.toString(), "", "Change Tagline", false);
		}
	}

	private static class DoChangeTimeLimit extends AbstractAction {
		private final UsersPane pane;

		public DoChangeTimeLimit(UsersPane pane) {
			super("Time Limit");
			this.pane = pane;
		}

		public void actionPerformed(ActionEvent Ev) {
			StringBuffer Limit = new StringBuffer();

			if (pane.m_UserTable.getSelectedRowCount() == 1) {
				JLabel UserLabel =
					(JLabel) pane.m_UserTable.getValueAt(pane.m_UserTable.getSelectedRow(), 0);
				// m_Time[2], the third TIME number, is shown as the limit in minutes.
				Limit.append(pane.GetUserInfo(UserLabel.getText()).m_Time[2]);
			}
			pane.DoChangeDialog(
				"time_limit",
				"Time Limit (minutes)",
				Limit.toString(),
				"",
				"Change Time Limit",
				false);
		}
	}

	private static class DoChangeTimeFrame extends AbstractAction {
		private final UsersPane pane;

		public DoChangeTimeFrame(UsersPane pane) {
			super("Time Frame");
			this.pane = pane;
		}

		public void actionPerformed(ActionEvent Ev) {
			StringBuffer Start = new StringBuffer();
			StringBuffer End = new StringBuffer();

			if (pane.m_UserTable.getSelectedRowCount() == 1) {
				JLabel UserLabel =
					(JLabel) pane.m_UserTable.getValueAt(pane.m_UserTable.getSelectedRow(), 0);
				UserInfo TmpUser = pane.GetUserInfo(UserLabel.getText());

				// The first two TIMEFRAME numbers fill the start and end fields.
				Start.append(TmpUser.m_TimeFrame[0]);
				End.append(TmpUser.m_TimeFrame[1]);
			}
			pane.DoChangeDialog(
				"timeframe",
				"Time Frame ([start hr] [end hr])",
				Start.toString(),
				End.toString(),
				"Time Frame",
				true);
		}
	}

	private static class DoChangeWklyAllotment extends AbstractAction {
		private final UsersPane pane;

		public DoChangeWklyAllotment(UsersPane pane) {
			super("Wkly Allotment");
			this.pane = pane;
		}

		public void actionPerformed(ActionEvent Ev) {
			StringBuffer Allotment = new StringBuffer();

			if (pane.m_UserTable.getSelectedRowCount() == 1) {
				JLabel UserLabel =
					(JLabel) pane.m_UserTable.getValueAt(pane.m_UserTable.getSelectedRow(), 0);
				// m_General[0] is shown as is, without the 1024 conversion the speed dialogs
				// apply.
				Allotment.append(pane.GetUserInfo(UserLabel.getText()).m_General[0]);
			}
			pane.DoChangeDialog(
				"wkly_allotment",
				"Weekly Allotment (kBytes)",
				Allotment.toString(),
				"",
				"Change Weekly Allotment",
				false);
		}
	}

	/**
	 * Plain holder for one SITE SHOW reply. The array sizes cap how many numbers GetUserInfo keeps
	 * per key, and every field starts empty or zero, so a missing key shows up in the change
	 * dialogs as an empty field or 0.
	 */
	private class UserInfo {

		public String m_Comment;
		/**
		 * Four numbers from GENERAL; the change dialogs use [0] as the weekly allotment, [1] as
		 * total logins, and [2] and [3] as download and upload speed.
		 */
		public int[] m_General;
		public String m_Permissions;
		/**
		 * Four numbers from LOGINS; indices 1 to 3 feed the login and simultaneous transfer
		 * dialogs.
		 */
		public int[] m_Logins;
		public int[] m_TimeFrame;
		public String m_Flags;
		public int m_Ratio;
		public int m_Credits;
		public String m_Tagline;
		public String m_StartDir;

		/**
		 * These eight arrays hold three numbers each from ALLUP, ALLDN, WKUP, WKDN, DAYUP, DAYDN,
		 * MONTHUP and MONTHDN.
		 */
		public int[] m_AllUp;
		public int[] m_AllDown;
		public int[] m_WkUp;
		public int[] m_WkDown;
		public int[] m_DayUp;
		public int[] m_DayDown;
		public int[] m_MonthUp;
		public int[] m_MonthDown;
		/**
		 * Four numbers from TIME; index 2 is the time limit.
		 */
		public int[] m_Time;
		public int[] m_Nuke;
		/**
		 * Two numbers from SLOTS, adduser count then leech count.
		 */
		public int[] m_Slots;
		/**
		 * One slot, so only the first USET number is kept.
		 */
		public int[] m_USet;
		public String m_Group;
		/**
		 * One address per IP line, in reply order.
		 */
		public Vector m_IPs;

		/**
		 * Gives every field a non-null value so the change dialogs can append any of them to a
		 * StringBuffer without null checks.
		 */
		public UserInfo() {
			m_Comment = new String();
			m_General = new int[4];
			m_Permissions = new String();
			m_Logins = new int[4];
			m_TimeFrame = new int[2];
			m_Flags = new String();
			m_Ratio = 0;
			m_Credits = 0;
			m_Tagline = new String();
			m_StartDir = new String();
			m_AllUp = new int[3];
			m_AllDown = new int[3];
			m_WkUp = new int[3];
			m_WkDown = new int[3];
			m_DayUp = new int[3];
			m_DayDown = new int[3];
			m_MonthUp = new int[3];
			m_MonthDown = new int[3];
			m_Time = new int[4];
			m_Nuke = new int[3];
			m_Slots = new int[2];
			m_USet = new int[1];
			m_Group = new String();
			m_IPs = new Vector();

		}

	}

}
