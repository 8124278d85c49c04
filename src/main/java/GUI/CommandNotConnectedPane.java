/*
 * Shows a vertical panel holding one label that reads DISPLAY_NAME, painted with the main menu's
 * background colour. CommandPane shows it on the right side while no server is connected, and also
 * uses DISPLAY_NAME then as the tree root's label.
 */
package GUI;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

public
class CommandNotConnectedPane extends JPanel
{

private GlobalInfo m_GlobalInfo;

//
// Display Name (friend access)
//
public static String DISPLAY_NAME = " Not Connected";


/*##########################################################################*/
/* Public Methods                                                           */
/*##########################################################################*/

public
CommandNotConnectedPane(GlobalInfo globalinfo)
{

	m_GlobalInfo = globalinfo;

	//
	// Initialize the pane
	//
	InitPane();

}


/////////////////////////
// InitPane
/////////////////////////

public
void InitPane() {

	//
	// Set the layout and colors
	//
	setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
	// GlobalInfo must already hold its main menu, because the colour is read here during
	// construction and is not updated later.
	setBackground(m_GlobalInfo.GetMainMenu().getBackground());

	//
	// Add the label
	//
	add(new JLabel(DISPLAY_NAME));

}

}
