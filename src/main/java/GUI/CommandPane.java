/*
 * Builds a horizontal split pane with a navigation tree on the left and, on the right, whichever
 * content pane the selected tree node names. LoadPanes builds the tree from each pane's
 * DISPLAY_NAME and constructs every pane once. The tree listener then wraps the matching pane in a
 * fresh JScrollPane and puts it on the right, usually calling the pane's Init method first.
 * SetConnectionStatus renames the tree root to the connected service, asks the server for its
 * version over the shared connection and refreshes the root pane, which reads both values back
 * through GetConnectedServer and GetServerVersion. The divider position lives in
 * m_DividerLocation, is updated when the tree resizes and is reapplied after every swap.
 */
package GUI;

import GUI.Connections.ConnectionsPane;
import GUI.Data.DataPane;
import GUI.Groups.GroupsPane;
import GUI.Help.HelpPane;
import GUI.Remote.RemoteConnectionsPane;
import GUI.Remote.RemoteMirrorsPane;
import GUI.Remote.RemotePane;
import GUI.Server.ServerCommandPane;
import GUI.Server.ServerLinksPane;
import GUI.Server.ServerPane;
import GUI.Server.ServerStatsPane;
import GUI.Users.UsersPane;

import java.awt.Component;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.ImageIcon;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

public
class CommandPane extends JSplitPane
{

private GlobalInfo m_GlobalInfo;
private JTree m_ControlTree;
private DefaultMutableTreeNode m_TreeRoot;
/**
 * Pixel position of the divider, reapplied after each right-side swap; MyComponentListener writes
 * it and the constructor sets its first value.
 */
private int m_DividerLocation;
/**
 * DISPLAY_NAME of the pane last put on the right; only LoadPanes and the tree listener set it.
 */
private String m_SelectedPane;
/**
 * The panes are public and built once in LoadPanes, so other code can reach them through this
 * object; the tree listener reuses the same instances every time.
 */
public CommandNotConnectedPane m_NotConnectedPane;
public CommandRootPane m_RootPane;
public ConnectionsPane m_ConnectionsPane;
public DataPane m_DataPane;
public GroupsPane m_GroupsPane;
public HelpPane m_HelpPane;
public RemotePane m_RemotePane;
public RemoteConnectionsPane m_RemoteConnectionsPane;
public RemoteMirrorsPane m_RemoteMirrorsPane;
public ServerPane m_ServerPane;
public ServerCommandPane m_ServerCommandPane;
public ServerLinksPane m_ServerLinksPane;
public ServerStatsPane m_ServerStatsPane;
public UsersPane m_UsersPane;
/**
 * Read by the tree listener to choose the root node's pane and by the renderer to choose the root
 * icon.
 */
private boolean m_IsConnected;
/**
 * Stays "Unknown Server" until SetServerVersion runs; CommandRootPane prints whatever this holds.
 */
private String m_ServerVersion = "Unknown Server";


/*##########################################################################*/
/* Public Methods                                                           */
/*##########################################################################*/

public
CommandPane(GlobalInfo globalinfo)
{

	//
	// Create the split pane
	//
	super(JSplitPane.HORIZONTAL_SPLIT);

	// m_GlobalInfo must be set before the config reads below. The first divider position is
	// WINDOW_CMDTREEPANE_RATIO times WINDOW_WIDTH, truncated to int; for example 0.25 × 800 gives
	// 200. LoadPanes runs last because it applies that position and builds panes that need
	// m_GlobalInfo.
	m_GlobalInfo = globalinfo;

	//
	// Set the divider size
	//
	setDividerSize(4);

	//
	// Set the initial divide location
	//
	m_DividerLocation = (int)(m_GlobalInfo.GetConfigFile().
	 GetValueFloat("WINDOW_CMDTREEPANE_RATIO")
	 * (float)m_GlobalInfo.GetConfigFile().GetValueInt("WINDOW_WIDTH"));

	//
	// Initially we are not connected
	//
	m_IsConnected = false;

	//
	// Load all the panes
	//
	LoadPanes();

}
// CommandPane()


/////////////////////////
// SetConnectionStatus
/////////////////////////

public
void SetConnectionStatus(String info, boolean isconnected) {

	//
	// Make note of the connection status
	//
	m_IsConnected = isconnected;

	//
	// Check if we are now connected
	//
	if( m_IsConnected && (info != null) ){

		//
		// Use the service name as the root name
		//
		m_TreeRoot.setUserObject(info);

		//
		// Set to the first pane
		//
		setRightComponent(new JScrollPane(m_RootPane));
		// Order matters: the root's user object is set above first, and the version query must
		// finish before UpdatePane, which reads both the server name and the version to build its
		// page. The else branch below runs when disconnected and also when info is null.
		SetServerVersion();
		m_RootPane.UpdatePane();

	}
	else{

		//
		// Set the new root name
		//
		m_TreeRoot.setUserObject(CommandNotConnectedPane.DISPLAY_NAME);

		//
		// Set to the not connected pane
		//
		setRightComponent(new JScrollPane(m_NotConnectedPane));

	}

	//
	// Set the divider
	//
	setDividerLocation(m_DividerLocation);

	//
	// Highlight the root node in the tree
	//
	m_ControlTree.setSelectionRow(0);

	//
	// Update the tree
	//
	m_ControlTree.updateUI();

}


/////////////////////////
// GetConnectedServer
/////////////////////////

public
String GetConnectedServer() {

	//
	// The root name is the service name
	//
	return((String)m_TreeRoot.getUserObject());

}


/////////////////////////
// SetServerVersion
/////////////////////////

public
void SetServerVersion() {

	// Filled by the ResponseCallback installed below, which appends every piece of text the
	// connection passes to it.
	StringBuffer respbuf;
	int pos;

	//
	// Get the server version from the connection
	//
	m_GlobalInfo.GetDftpdConnection().SetCallbackDisplayData(
	 new ResponseCallback(respbuf = new StringBuffer()),false);
	// The callback is installed just before this command and removed right after it, so only this
	// command's response lands in respbuf. The checks below read the buffer as soon as SendCommand
	// returns, so they rely on the response having been delivered by then.
	m_GlobalInfo.GetDftpdConnection().SendCommand("SITE VERS",null,1,true);
	m_GlobalInfo.GetDftpdConnection().SetCallbackDisplayData(null,false);

	//
	// Check if the version was retrieved
	//
	if( respbuf.length() == 0 || respbuf.charAt(0) != '2' ){

		//
		// We could not get the server version
		//
		m_ServerVersion = new String("Unknown Server");

		// No response, or one whose first character is not '2', counts as a failure, and the
		// default text is put back.
		return;

	}

	// The version is the text from index 4 up to the last hyphen. For example, "200 abc-def" has
	// its last hyphen at 7, so the version is "abc". If there is no hyphen past index 4, the
	// version becomes an empty string.
	if( (pos = respbuf.lastIndexOf("-")) > 4 ){

		//
		// Get the server version
		//
		m_ServerVersion = respbuf.substring(4,pos);

	}
	else{

		//
		// We could not get the server version
		//
		m_ServerVersion = new String();

		return;

	}

}


/////////////////////////
// GetServerVersion
/////////////////////////

public
String GetServerVersion() {

	// This is "Unknown Server" after a failed query and an empty string when the response had no
	// usable hyphen.
	return(m_ServerVersion);

}


/////////////////////////
// GetSelectedPane
/////////////////////////

public
String GetSelectedPane() {

	// Returns the not-connected name until the tree listener first shows another pane.
	return(m_SelectedPane);

}


/*##########################################################################*/
/* Private Methods                                                          */
/*##########################################################################*/

/////////////////////////
// LoadPanes
/////////////////////////

private
void LoadPanes() {

	//
	// Create the control tree
	//
	m_TreeRoot = new DefaultMutableTreeNode(CommandNotConnectedPane.DISPLAY_NAME);
	// The children are added before the JTree is built, so the tree starts with the full
	// hierarchy. The root keeps the not-connected name until SetConnectionStatus renames it.
	CreateChildNodes(m_TreeRoot);
	m_ControlTree = new JTree(m_TreeRoot);
	// A change of selection swaps the right-hand pane; see MyTreeListener.
	m_ControlTree.addTreeSelectionListener(new MyTreeListener());
	// On each resize of the tree component, the current divider position is copied into
	// m_DividerLocation.
	m_ControlTree.addComponentListener(new MyComponentListener(this));
	MyTreeRenderer renderer = new MyTreeRenderer(this);
	// The renderer keeps a reference to this pane so it can read m_IsConnected for the root icon.
	m_ControlTree.setCellRenderer(renderer);

	//
	// Add the node list to the left side of the split pane
	//
	setLeftComponent(new JScrollPane(m_ControlTree));

	//
	// Start with the not connected pane
	//
	m_NotConnectedPane = new CommandNotConnectedPane(m_GlobalInfo);
	// The right side starts with the not-connected pane. The divider is applied after the
	// component is set so that it ends at the stored position.
	setRightComponent(new JScrollPane(m_NotConnectedPane));
	setDividerLocation(m_DividerLocation);
	// The initial selected-pane name matches the pane just shown.
	m_SelectedPane = new String(CommandNotConnectedPane.DISPLAY_NAME);

	//
	// Create the other panes
	//
	m_RootPane = new CommandRootPane(m_GlobalInfo);
	// Each pane is built once here with the shared GlobalInfo and kept for the pane's life; the
	// listener only wraps them in new scroll panes.
	m_ConnectionsPane = new ConnectionsPane(m_GlobalInfo);
	m_DataPane = new DataPane(m_GlobalInfo);
	m_GroupsPane = new GroupsPane(m_GlobalInfo);
	m_HelpPane = new HelpPane(m_GlobalInfo);
	m_RemotePane = new RemotePane(m_GlobalInfo);
	m_RemoteConnectionsPane = new RemoteConnectionsPane(m_GlobalInfo);
	m_RemoteMirrorsPane= new RemoteMirrorsPane(m_GlobalInfo);
	m_ServerPane = new ServerPane(m_GlobalInfo);
	m_ServerCommandPane = new ServerCommandPane(m_GlobalInfo);
	m_ServerLinksPane = new ServerLinksPane(m_GlobalInfo);
	m_ServerStatsPane = new ServerStatsPane(m_GlobalInfo);
	m_UsersPane = new UsersPane(m_GlobalInfo);

}


/////////////////////////
// CreateChildNodes
/////////////////////////

private
void CreateChildNodes(DefaultMutableTreeNode node) {

	// Builds the hierarchy: Connections, Data, Groups and Help under the root, then Remote with
	// two children, Server with three children, and Users last.
	DefaultMutableTreeNode snode = null;

	// Nodes hold the DISPLAY_NAME String objects themselves. The listener and renderer compare
	// labels with ==, which matches only when a node's label is that same object, so any new node
	// must be built from its pane's DISPLAY_NAME.
	node.add(new DefaultMutableTreeNode(ConnectionsPane.DISPLAY_NAME));
	node.add(new DefaultMutableTreeNode(DataPane.DISPLAY_NAME));
	node.add(new DefaultMutableTreeNode(GroupsPane.DISPLAY_NAME));
	node.add(new DefaultMutableTreeNode(HelpPane.DISPLAY_NAME));

	// snode is reused for each branch; the Remote and Server children are drawn with the caret
	// icons.
	snode = new DefaultMutableTreeNode(RemotePane.DISPLAY_NAME);
	node.add(snode);
	snode.add(new DefaultMutableTreeNode(RemoteConnectionsPane.DISPLAY_NAME));
	snode.add(new DefaultMutableTreeNode(RemoteMirrorsPane.DISPLAY_NAME));

	snode = new DefaultMutableTreeNode(ServerPane.DISPLAY_NAME);
	node.add(snode);
	snode.add(new DefaultMutableTreeNode(ServerCommandPane.DISPLAY_NAME));
	snode.add(new DefaultMutableTreeNode(ServerLinksPane.DISPLAY_NAME));
	snode.add(new DefaultMutableTreeNode(ServerStatsPane.DISPLAY_NAME));

	node.add(new DefaultMutableTreeNode(UsersPane.DISPLAY_NAME));

}
// CreateChildNodes()


/*##########################################################################*/
/* Tree Listener Class                                                      */
/*##########################################################################*/

private
class MyTreeListener implements TreeSelectionListener
{

/**
 * Maps the selected node's label to a pane, shows that pane on the right and records its name in
 * m_SelectedPane. Any label that matches no pane name belongs to the root, and m_IsConnected
 * decides which pane the root shows.
 */
public
void valueChanged(TreeSelectionEvent evt){

	//
	// Get the new selection
	//
	DefaultMutableTreeNode cnode = (DefaultMutableTreeNode)m_ControlTree.
	 getLastSelectedPathComponent();

	//
	// Check if nothing was selected
	//
	if( cnode == null ){

		// When the selection is cleared, nothing changes, and the right side keeps its current
		// pane.
		return;

	}

	//
	// Check which node is selected
	//
	if( cnode.getUserObject().toString() == ConnectionsPane.DISPLAY_NAME ){

		//
		// Initialize the Connections pane before it is displayed
		//
		m_ConnectionsPane.InitConnections();

		//
		// Display the Connections pane on the right side
		//
		m_SelectedPane = new String(ConnectionsPane.DISPLAY_NAME);
		// Each branch runs the pane's Init method before display, so the pane is refreshed every
		// time it is chosen, and then wraps it in a new JScrollPane.
		setRightComponent(new JScrollPane(m_ConnectionsPane));

	}
	else if( cnode.toString() == DataPane.DISPLAY_NAME ){

		//
		// Initialize the Data pane before it is displayed
		//
		m_DataPane.InitData();

		//
		// Display the Data pane on the right side
		//
		m_SelectedPane = new String(DataPane.DISPLAY_NAME);
		setRightComponent(new JScrollPane(m_DataPane));

	}
	else if( cnode.toString() == GroupsPane.DISPLAY_NAME ){

		//
		// Initialize the Groups pane before it is displayed
		//
		m_GroupsPane.InitGroups();

		//
		// Display the Groups pane on the right side
		//
		m_SelectedPane = new String(GroupsPane.DISPLAY_NAME);
		setRightComponent(new JScrollPane(m_GroupsPane));

	}
	else if( cnode.toString() == HelpPane.DISPLAY_NAME ){

		//
		// Initialize the Help pane before it is displayed
		//
		m_HelpPane.InitHelp();

		//
		// Display the Help pane on the right side
		//
		m_SelectedPane = new String(HelpPane.DISPLAY_NAME);
		setRightComponent(new JScrollPane(m_HelpPane));

	}
	else if( cnode.toString() == RemotePane.DISPLAY_NAME ){

		//
		// Initialize the Remote pane before it is displayed
		//
		m_RemotePane.InitAliases();

		//
		// Display the Remote pane on the right side
		//
		m_SelectedPane = new String(RemotePane.DISPLAY_NAME);
		setRightComponent(new JScrollPane(m_RemotePane));

	}
	else if( cnode.toString() ==
	 RemoteConnectionsPane.DISPLAY_NAME ){

		//
		// Initialize the RemoteConnections pane before it is displayed
		//
		m_RemoteConnectionsPane.InitConnections();

		//
		// Display the RemoteConnections pane on the right side
		//
		m_SelectedPane = new String(RemoteConnectionsPane.DISPLAY_NAME);
		setRightComponent(new JScrollPane(m_RemoteConnectionsPane));

	}
	else if( cnode.toString() ==
	 RemoteMirrorsPane.DISPLAY_NAME ){

		//
		// Initialize the RemoteMirrors pane before it is displayed
		//
		m_RemoteMirrorsPane.InitMirrors();

		//
		// Display the RemoteMirrors pane on the right side
		//
		m_SelectedPane = new String(RemoteMirrorsPane.DISPLAY_NAME);
		setRightComponent(new JScrollPane(m_RemoteMirrorsPane));

	}
	else if( cnode.toString() == ServerPane.DISPLAY_NAME ){

		//
		// Initialize the Server pane before it is displayed
		//
		m_ServerPane.InitServer();

		//
		// Display the Server pane on the right side
		//
		m_SelectedPane = new String(ServerPane.DISPLAY_NAME);
		setRightComponent(new JScrollPane(m_ServerPane));

	}
	else if( cnode.toString() == ServerCommandPane.DISPLAY_NAME ){

		//
		// Display the ServerCommand pane on the right side
		//
		m_SelectedPane = new String(ServerCommandPane.DISPLAY_NAME);
		// ServerCommand and ServerStats are shown without an Init call, so they keep whatever
		// content they already had.
		setRightComponent(new JScrollPane(m_ServerCommandPane));

	}
	else if( cnode.toString() == ServerLinksPane.DISPLAY_NAME ){

		//
		// Initialize the Links pane before it is displayed
		//
		m_ServerLinksPane.InitLinks();

		//
		// Display the ServerLinks pane on the right side
		//
		m_SelectedPane = new String(ServerLinksPane.DISPLAY_NAME);
		setRightComponent(new JScrollPane(m_ServerLinksPane));

	}
	else if( cnode.toString() == ServerStatsPane.DISPLAY_NAME ){

		//
		// Display the ServerStats pane on the right side
		//
		m_SelectedPane = new String(ServerStatsPane.DISPLAY_NAME);
		setRightComponent(new JScrollPane(m_ServerStatsPane));

	}
	else if( cnode.toString() == UsersPane.DISPLAY_NAME ){

		//
		// Initialize the Users pane before it is displayed
		//
		m_UsersPane.InitUsers();

		//
		// Display the Users pane on the right side
		//
		m_SelectedPane = new String(UsersPane.DISPLAY_NAME);
		setRightComponent(new JScrollPane(m_UsersPane));

	}
	else if( !m_IsConnected ){

		//
		// Display the NotConnected pane on the right side
		//
		m_SelectedPane = new String(CommandNotConnectedPane.DISPLAY_NAME);
		// This branch is reached for the root node, whose label is either the service name or the
		// not-connected name.
		setRightComponent(new JScrollPane(m_NotConnectedPane));

	}
	else{

		//
		// Display the Root pane on the right side
		//
		m_SelectedPane = new String(CommandRootPane.DISPLAY_NAME);
		setRightComponent(new JScrollPane(m_RootPane));

	}

	//
	// Set the divider
	//
	setDividerLocation(m_DividerLocation);

}

}
// MyTreeListener


/*##########################################################################*/
/* Tree Renderer Class                                                      */
/*##########################################################################*/

private static
class MyTreeRenderer extends DefaultTreeCellRenderer
{

/**
 * The class is static, so this reference is how it reaches the outer pane's m_IsConnected.
 */
private final CommandPane commandPane;

/**
 * Each entry pairs a gray unselected icon with a blue selected one. Several fields load the same
 * image file.
 */
ImageIcon rooticon;
ImageIcon rooticoncon;
ImageIcon servericon;
ImageIcon servericonsel;
ImageIcon connectionsicon;
ImageIcon connectionsiconsel;
ImageIcon groupsicon;
ImageIcon groupsiconsel;
ImageIcon helpicon;
ImageIcon helpiconsel;
ImageIcon remoteicon;
ImageIcon remoteiconsel;
ImageIcon usersicon;
ImageIcon usersiconsel;
ImageIcon dataicon;
ImageIcon dataiconsel;
ImageIcon subsectionicon;
ImageIcon subsectioniconsel;
ImageIcon defaulticon;
ImageIcon defaulticonsel;

public
MyTreeRenderer(CommandPane inCommandPane) {

	//
	// Load all the icons
	//
	commandPane = inCommandPane;
	// ImageIcon's file-name constructor resolves these paths against the working directory. The
	// red server image is for disconnected and the green one for connected.
	rooticon =
	 new ImageIcon("images/server_red_32x32.gif");
	rooticoncon =
	 new ImageIcon("images/server_green_32x32.gif");
	servericon =
	 new ImageIcon("images/gray_circle_20x20.gif");
	servericonsel =
	 new ImageIcon("images/blue_circle_20x20.gif");
	connectionsicon =
	 new ImageIcon("images/gray_circle_20x20.gif");
	connectionsiconsel =
	 new ImageIcon("images/blue_circle_20x20.gif");
	groupsicon =
	 new ImageIcon("images/gray_circle_20x20.gif");
	groupsiconsel =
	 new ImageIcon("images/blue_circle_20x20.gif");
	helpicon =
	 new ImageIcon("images/gray_circle_20x20.gif");
	helpiconsel =
	 new ImageIcon("images/blue_circle_20x20.gif");
	remoteicon =
	 new ImageIcon("images/gray_circle_20x20.gif");
	remoteiconsel =
	 new ImageIcon("images/blue_circle_20x20.gif");
	usersicon =
	 new ImageIcon("images/gray_circle_20x20.gif");
	usersiconsel =
	 new ImageIcon("images/blue_circle_20x20.gif");
	dataicon =
	 new ImageIcon("images/gray_circle_20x20.gif");
	dataiconsel =
	 new ImageIcon("images/blue_circle_20x20.gif");
	// The caret images mark child entries under Remote and Server.
	subsectionicon =
	 new ImageIcon("images/gray_caret_20x20.gif");
	subsectioniconsel =
	 new ImageIcon("images/blue_caret_20x20.gif");
	defaulticon =
	 new ImageIcon("images/gray_circle_20x20.gif");
	defaulticonsel =
	 new ImageIcon("images/blue_circle_20x20.gif");

}
// MyTreeRenderer()


/////////////////////////
// getTreeCellRendererComponent
/////////////////////////

public
Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
 boolean expanded, boolean leaf, int row, boolean hasFocus) {

	//
	// Initialize the default renderer
	//
	super.getTreeCellRendererComponent(tree,value,sel,expanded,leaf,
	 row,hasFocus);

	//
	// Check if this is the root node
	//
	if( row == 0 ){

		// Row 0 is always the root because the tree shows its root. Its icon follows only the
		// connection state and ignores selection.
		if( this.commandPane.m_IsConnected ) {

			//
			// Use the connected root icon
			//
			setIcon(rooticoncon);

		}
		else{

			//
			// Use the disconnected root icon
			//
			setIcon(rooticon);

		}

	}
	else if( value.toString() == ConnectionsPane.DISPLAY_NAME ){
		
		// Top-level entries switch between the gray and blue icons according to sel.
		if( sel ){

			//
			// Use the connections selected icon
			//
			setIcon(connectionsiconsel);

		}
		else{

			//
			// Use the connections icon
			//
			setIcon(connectionsicon);

		}

	}
	else if( value.toString() == DataPane.DISPLAY_NAME ){
		
		if( sel ){

			//
			// Use the data selected icon
			//
			setIcon(dataiconsel);

		}
		else{

			//
			// Use the data icon
			//
			setIcon(dataicon);

		}

	}
	else if( value.toString() == GroupsPane.DISPLAY_NAME ){
		
		if( sel ){

			//
			// Use the groups selected icon
			//
			setIcon(groupsiconsel);

		}
		else{

			//
			// Use the groups icon
			//
			setIcon(groupsicon);

		}

	}
	else if( value.toString() == HelpPane.DISPLAY_NAME ){
		
		if( sel ){

			//
			// Use the help selected icon
			//
			setIcon(helpiconsel);

		}
		else{

			//
			// Use the help icon
			//
			setIcon(helpicon);

		}

	}
	else if( value.toString() == RemotePane.DISPLAY_NAME ){
		
		if( sel ){

			//
			// Use the remote selected icon
			//
			setIcon(remoteiconsel);

		}
		else{

			//
			// Use the remote icon
			//
			setIcon(remoteicon);

		}

	}
	else if( value.toString() == RemoteConnectionsPane.DISPLAY_NAME ){

		// Child entries share the subsection icons instead of having their own.
		if( sel ){

			//
			// Use the subsection selected icon
			//
			setIcon(subsectioniconsel);

		}
		else{

			//
			// Use the subsection icon
			//
			setIcon(subsectionicon);

		}

	}
	else if( value.toString() == RemoteMirrorsPane.DISPLAY_NAME ){

		if( sel ){

			//
			// Use the subsection selected icon
			//
			setIcon(subsectioniconsel);

		}
		else{

			//
			// Use the subsection icon
			//
			setIcon(subsectionicon);

		}

	}
	else if( value.toString() == UsersPane.DISPLAY_NAME ){
		
		if( sel ){

			//
			// Use the users selected icon
			//
			setIcon(usersiconsel);

		}
		else{

			//
			// Use the users icon
			//
			setIcon(usersicon);

		}

	}
	else if( value.toString() == ServerPane.DISPLAY_NAME ){
		
		if( sel ){

			//
			// Use the server selected icon
			//
			setIcon(servericonsel);

		}
		else{

			//
			// Use the server icon
			//
			setIcon(servericon);

		}

	}
	else if( value.toString() == ServerCommandPane.DISPLAY_NAME ){

		if( sel ){

			//
			// Use the subsection selected icon
			//
			setIcon(subsectioniconsel);

		}
		else{

			//
			// Use the subsection icon
			//
			setIcon(subsectionicon);

		}

	}
	else if( value.toString() == ServerLinksPane.DISPLAY_NAME ){

		if( sel ){

			//
			// Use the subsection selected icon
			//
			setIcon(subsectioniconsel);

		}
		else{

			//
			// Use the subsection icon
			//
			setIcon(subsectionicon);

		}

	}
	else if( value.toString() == ServerStatsPane.DISPLAY_NAME ){

		if( sel ){

			//
			// Use the subsection selected icon
			//
			setIcon(subsectioniconsel);

		}
		else{

			//
			// Use the subsection icon
			//
			setIcon(subsectionicon);

		}

	}
	else{

		// Any label that matches no DISPLAY_NAME and is not in row 0 gets the default icons.
		if( sel ){

			//
			// Use the default selected icon
			//
			setIcon(defaulticonsel);

		}
		else{

			//
			// Use the default icon
			//
			setIcon(defaulticon);

		}

	}

	// Returns the renderer itself, with its text set by super and its icon set above, as
	// DefaultTreeCellRenderer does.
	return(this);

}
// getTreeCellRendererComponent()

}
// MyTreeRenderer


/*##########################################################################*/
/* Component Listener Class                                                 */
/*##########################################################################*/

private static
class MyComponentListener extends ComponentAdapter
{

private final CommandPane commandPane;

/**
 * Registered on the control tree. componentResized copies the split pane's current divider
 * location into the outer pane's field, and the next swap of the right component restores it.
 */
private
MyComponentListener(CommandPane inCommandPane) {

	commandPane = inCommandPane;

}


/////////////////////////
// componentResized
/////////////////////////

public
void componentResized(ComponentEvent evt) {

	//
	// Get the current pane divider location
	//
	commandPane.m_DividerLocation = commandPane.getDividerLocation();

}

}
// MyComponentListener

/*##########################################################################*/
/* ResponseCallback                                                         */
/*##########################################################################*/

public class ResponseCallback
 implements DftpdConnection.CallbackDisplayData
{

/**
 * This is the same buffer SetServerVersion reads after its command. This class only appends to it
 * and never clears it.
 */
private StringBuffer m_RespBuf;

/////////////////////////
// ResponseCallback
/////////////////////////

public
ResponseCallback(StringBuffer respbuf) {

	//
	// Save the response buffer
	//
	m_RespBuf = respbuf;

}
// ResponseCallback()


/////////////////////////
// DisplayData
/////////////////////////

public
int DisplayData(String data) {

	//
	// Save the responses in the buffer
	//
	m_RespBuf.append(data);

	// Returns the length of the text just appended.
	return(data.length());

}

}
// ResponseCallback

}
// CommandPane
