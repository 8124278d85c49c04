/*
 * A Swing panel that sends raw command text over the connection held by GlobalInfo and keeps a
 * newest-first history of what was sent. Enter or GO passes the text and the selected data mode to
 * SendCommandThread, puts it at index 0 of m_HistoryList, and trims the list through
 * SetHistorySize. Up and Down keys walk the history through m_HistoryPosition, matching by prefix
 * when text was typed before browsing began, and clicks on the list set the same position. Every
 * change to m_HistoryList is followed by setListData so the JList shows the new contents.
 */
package GUI.Server;

import GUI.GlobalInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

public class ServerCommandPane extends JPanel
{
	private GlobalInfo				m_GlobalInfo;

	// GUI
	public static String			DISPLAY_NAME	= "Raw Command";
	private int						m_BorderSize	= 10;
	private JTextField				m_Input;
	/**
	 * Data mode sent with each command; 1 matches the Passive button, which starts selected, and
	 * RadioListener sets Active to 2 and Manual to 0.
	 */
	private int						m_DataMode		= 1;

	// Input History Variables
	private Vector					m_HistoryList;
	private JList					m_HistoryListBox;
	/**
	 * Index into m_HistoryList of the entry shown in the input box; -1 means the user is on their
	 * own text rather than browsing history.
	 */
	private int						m_HistoryPosition	= -1;
	/**
	 * Text typed before browsing began; it is restored when Down moves past the newest entry and
	 * serves as the prefix filter while browsing.
	 */
	private String					m_CurrentInput		= "";
	private JTextField				m_HistoryBufferSize;
	/**
	 * Taken from the RAWCOMMAND_HISTORYSIZE config value at start-up, and used whenever the size
	 * field cannot give a positive number.
	 */
	private int						m_DefaultHistorySize;
	private JComboBox				m_HistoryClearPercent;
	private int						m_ListHeight		= 100;
	private int						m_ListWidth			= 250;

	public ServerCommandPane( GlobalInfo GI )
	{
		m_GlobalInfo = GI;
		InitPane();
	}

	private void InitPane()
	{
		String clearstrings[] = { "Oldest 25%", "Oldest 50%", "Oldest 75%", "All" };

		// Init Panel
		setLayout( new BorderLayout() );
		setBackground( m_GlobalInfo.GetMainMenu().getBackground() );
		setBorder( BorderFactory.createEmptyBorder( m_BorderSize, m_BorderSize, m_BorderSize, m_BorderSize ) );

		// Initialize History
		m_HistoryList = new Vector();
		m_DefaultHistorySize = m_GlobalInfo.GetConfigFile().GetValueInt( "RAWCOMMAND_HISTORYSIZE" );

		// NORTH - Command Input
		JPanel p1 = new JPanel();
		p1.setLayout( new BoxLayout( p1, BoxLayout.Y_AXIS ) );
		p1.add( new JLabel( "Enter the raw command to send to the server (Ctrl-C to reset)" ) );
		JPanel p1a = new JPanel();
		p1a.setLayout( new BoxLayout( p1a, BoxLayout.X_AXIS ) );
		p1a.setAlignmentX( Component.LEFT_ALIGNMENT );
		m_Input = new JTextField( );
		m_Input.addActionListener( new DoGO() );
		m_Input.addKeyListener( new DoInputKeys() );
		JButton GO = new JButton( "GO" );
		GO.addActionListener( new DoGO() );
		p1a.add( m_Input );
		p1a.add( GO );
		p1.add( p1a );
		JPanel p1b = new JPanel();
		p1b.setLayout( new BoxLayout( p1b, BoxLayout.X_AXIS ) );
		p1b.setAlignmentX( Component.LEFT_ALIGNMENT );
		ButtonGroup bg = new ButtonGroup();
		JRadioButton b1 = new JRadioButton( "Passive" );
		JRadioButton b2 = new JRadioButton( "Active" );
		JRadioButton b3 = new JRadioButton( "Manual" );
		bg.add( b1 );
		bg.add( b2 );
		bg.add( b3 );
		b1.setSelected( true );
		b1.addActionListener( new RadioListener() );
		b2.addActionListener( new RadioListener() );
		b3.addActionListener( new RadioListener() );
		p1b.add( b1 );
		p1b.add( b2 );
		p1b.add( b3 );
		p1b.add( Box.createRigidArea( new Dimension( m_BorderSize, 0 ) ) );
		JButton b4 = new JButton( "Synchronize" );
		b4.addActionListener( new DoSync() );
		p1b.add( b4 );
		p1.add( p1b );

		// CENTER - Command History
		JPanel p2 = new JPanel();
		p2.setLayout( new BoxLayout( p2 , BoxLayout.Y_AXIS ) );
		p2.setBorder( BorderFactory.createEmptyBorder( m_BorderSize, 0, 0, 0 ) );

		m_HistoryListBox = new JList();
		m_HistoryListBox.setSelectionMode( ListSelectionModel.SINGLE_INTERVAL_SELECTION );
		m_HistoryListBox.addMouseListener( new DoCommandMouseSelection() );
		JScrollPane sp1 = new JScrollPane( m_HistoryListBox );
		sp1.setPreferredSize( new Dimension( m_ListWidth, m_ListHeight ) );
		sp1.setMinimumSize( new Dimension( m_ListWidth, m_ListHeight ) );
		sp1.setAlignmentX( Component.LEFT_ALIGNMENT );
		p2.add( sp1 );
	
		// SOUTH - History config
		JPanel p3 = new JPanel();
		p3.setLayout( new GridLayout( 1 , 2, 4, 4 ) );
		p3.setBorder( BorderFactory.createEmptyBorder( m_BorderSize, 0, 0, 0 ) );
		JPanel p3a = new JPanel();
		p3a.setLayout( new BoxLayout( p3a, BoxLayout.X_AXIS ) );	
		p3a.add( new JLabel( "History size: " ) );
		m_HistoryBufferSize = new JTextField( Integer.toString( m_DefaultHistorySize ) );
		m_HistoryBufferSize.addActionListener( new DoSetHistorySize() );
		p3a.add( m_HistoryBufferSize );
		JButton b9 = new JButton( "Set" );
		b9.addActionListener( new DoSetHistorySize() );
		p3a.add( b9 );
		p3.add( p3a );
		JPanel p3b = new JPanel();
		p3b.setLayout( new BoxLayout( p3b, BoxLayout.X_AXIS ) );	
		m_HistoryClearPercent = new JComboBox( clearstrings );
		p3b.add( m_HistoryClearPercent );
		JButton b10 = new JButton( "Clear" );
		b10.addActionListener( new DoClearHistory() );
		p3b.add( b10 );
		p3.add( p3b );
		
		// Layout All
		add( p1, BorderLayout.NORTH );
		add( p2, BorderLayout.CENTER );
		add( p3, BorderLayout.SOUTH );
	}

	/**
	 * Parses the history size field; zero, negative or non-numeric text such as "-3" or "abc"
	 * gives m_DefaultHistorySize instead.
	 */
	private int MyStr2Int( String S )
	{
		int X;

		try
		{
			X = Integer.parseInt( S );
			if( X > 0 ) return( X );
			else
				return( m_DefaultHistorySize );
		}
		catch( Exception E )
		{
			return( m_DefaultHistorySize );
		}
	}

	/**
	 * Trims the history to the size in the field, dropping indices from size upward, which are the
	 * oldest entries because new ones go in at index 0. The field is rewritten with the size
	 * actually used, so invalid text turns back into the default.
	 */
	public void SetHistorySize()
	{
		int size, i, pos;

		size = MyStr2Int( m_HistoryBufferSize.getText() );

		i = m_HistoryList.size();
		for( pos = size; pos < i; pos++ )
		{
			// Always removes at index size, since each removal shifts the later entries down; with
			// 12 entries and size 10 the loop runs twice, each time at index 10.
			m_HistoryList.removeElementAt( size );
		}
		m_HistoryListBox.setListData( m_HistoryList );
		// Browsing starts again from the newest entry, as the position may be past the new end.
		m_HistoryPosition = -1;

		m_HistoryBufferSize.setText( Integer.toString( size ) );
	}

	/*
	 * Event Handlers
	 */
	private class DoGO implements ActionListener
	{
		public DoGO()
		{
			return;
		}

		public void actionPerformed( ActionEvent aevt )
		{
			// Nothing is sent or recorded while disconnected; the error goes to the output pane.
			if( !m_GlobalInfo.GetDftpdConnection().IsConnected() )
			{
				m_GlobalInfo.GetOutputPane().WriteOutput( "Error: Not Connected\n" );
				return;
			}

			// Empty input is neither sent nor added to the history.
			if( m_Input.getText().compareTo( "" ) == 0 ) return;
			m_GlobalInfo.GetDftpdConnection().SendCommandThread( m_Input.getText(), null, m_DataMode, true );

			/*
			 * Update Input History
			 */
			m_HistoryList.add( 0, m_Input.getText() );
			m_HistoryListBox.setListData( m_HistoryList );
			// Trims the list after each addition; it reads the size field as it stands, so a size
			// typed but not yet Set takes effect here too.
			SetHistorySize();
			m_Input.setText( "" );
			// Clears the browsing state so the next Up starts from the newest entry.
			m_HistoryPosition = -1;
			m_CurrentInput = new String( "" );
			m_HistoryListBox.clearSelection();
			m_HistoryListBox.ensureIndexIsVisible( 0 );
		}
	}

	private class DoSync implements ActionListener
	{
		public DoSync()
		{
			return;
		}

		public void actionPerformed( ActionEvent aevt )
		{
			m_GlobalInfo.GetDftpdConnection().SynchronizeCommands();
			return;
		}
	}

	class RadioListener implements ActionListener
	{
		public void actionPerformed( ActionEvent aevt )
		{
			// Matches on the button labels, so changing a radio button's text means changing these
			// strings as well.
			if( aevt.getActionCommand().compareTo( "Passive" ) == 0 )
				m_DataMode = 1;
			else if( aevt.getActionCommand().compareTo( "Active" ) == 0 )
				m_DataMode = 2;
			else if( aevt.getActionCommand().compareTo( "Manual" ) == 0 )
				m_DataMode = 0;
		}
	}

	/*
	 * History Event Handlers
	 */
	private class DoInputKeys extends KeyAdapter
	{
		private DoInputKeys()
		{
			return;
		}

		public void keyPressed( KeyEvent kevt )
		{
			try
			{
				// Any exception from these steps is caught below and ignored, leaving the input as
				// it was.
				if( kevt.getKeyCode() == KeyEvent.VK_UP ) DoUp();
				else if( kevt.getKeyCode() == KeyEvent.VK_DOWN ) DoDown();
				else if( kevt.getKeyCode() == KeyEvent.VK_C && kevt.isControlDown() )
				{
					/*
					 * Reset
					 */
					m_Input.setText( "" );
					m_HistoryPosition = -1;
					m_CurrentInput = new String( "" );
					m_HistoryListBox.clearSelection();
					m_HistoryListBox.ensureIndexIsVisible( 0 );
				}
			}
			catch( Exception E )
			{
			}

			return;
		}

		private void DoUp() throws Exception
		{
			// Only moves while an older entry exists. On the first Up, with position -1, the typed
			// text is saved first so that Down can restore it and GetNextPosition can filter by
			// it.
			if( m_HistoryPosition < m_HistoryList.size() - 1 )
			{
				if( m_HistoryPosition < 0 ) m_CurrentInput = m_Input.getText();
				// When no older entry matches, GetNextPosition returns the current position, so
				// the box keeps its text.
				m_HistoryPosition = GetNextPosition();
				m_Input.setText( (String) m_HistoryList.get( m_HistoryPosition ) );
				m_HistoryListBox.setSelectedIndex( m_HistoryPosition );
				m_HistoryListBox.ensureIndexIsVisible( m_HistoryPosition );
			}

			return;
		}

		private void DoDown() throws Exception
		{
			// Down has nothing to do unless history is being browsed.
			if( m_HistoryPosition >= 0 )
			{
				m_HistoryPosition = GetPreviousPosition();
				// Moving past the newest match leaves the history and puts back the text saved in
				// m_CurrentInput.
				if( m_HistoryPosition < 0 )
				{
					m_Input.setText( m_CurrentInput );
					m_HistoryListBox.clearSelection();
					m_HistoryListBox.ensureIndexIsVisible( 0 );
				}
				else
				{
					m_Input.setText( (String) m_HistoryList.get( m_HistoryPosition ) );
					m_HistoryListBox.setSelectedIndex( m_HistoryPosition );
					m_HistoryListBox.ensureIndexIsVisible( m_HistoryPosition );
				}
			}

			return;
		}

		/**
		 * Searches older entries for the prefix. Example: history "ls -l", "cd x", "ls" (newest
		 * first), saved text "ls", position 0: index 1 fails, index 2 matches, so 2 is returned.
		 */
		private int GetNextPosition() throws Exception
		{
			int idx;

			if( m_CurrentInput.compareTo( "" ) == 0 )
			{
				/*
				 * Case 1: No current input; just return the next position
				 */
				return( m_HistoryPosition + 1 );
			}
			else
			{
				/*
				 * Case 2: There is something in the box; return the next
				 * history position that begins with the current input string
				 */
				idx = m_HistoryPosition + 1;
				while( idx <= m_HistoryList.size() - 1 )
				{
					if( ( (String) m_HistoryList.get( idx ) ).startsWith( m_CurrentInput ) ) break;
					idx += 1;
				}
				if( idx <= m_HistoryList.size() - 1 )
					return( idx );
				else
					return( m_HistoryPosition );
			}
		}

		/**
		 * Searches newer entries for the prefix and returns -1 when none matches, which DoDown
		 * treats as leaving the history.
		 */
		private int GetPreviousPosition() throws Exception
		{
			int idx;

			if( m_CurrentInput.compareTo( "" ) == 0 )
			{
				/*
				 * Case 1: No current input; just return the previous position
				 */
				return( m_HistoryPosition - 1 );
			}
			else
			{
				/*
				 * Case 2: There is something in the box; return the previous
				 * history position that begins with the current input string
				 */
				idx = m_HistoryPosition - 1;
				while( idx >= 0 )
				{
					if( ( (String) m_HistoryList.get( idx ) ).startsWith( m_CurrentInput ) ) break;
					idx -= 1;
				}

				return( idx );
			}
		}
	}

	private class DoCommandMouseSelection extends MouseAdapter
	{
		private DoCommandMouseSelection()
		{
			return;
		}

		public void mouseClicked( MouseEvent mevt )
		{
			// A single click only sets the position, so the arrow keys continue from the clicked
			// entry; m_CurrentInput is left unchanged.
			m_HistoryPosition = m_HistoryListBox.getSelectedIndex();
			// A double click copies the selected entry into the input box.
			if( mevt.getClickCount() == 2 ) m_Input.setText( (String) m_HistoryListBox.getSelectedValue() );

			return;
		}
	}

	private class DoSetHistorySize implements ActionListener
	{
		public DoSetHistorySize()
		{
			return;
		}

		public void actionPerformed( ActionEvent aevt )
		{
			SetHistorySize();
			// Saved after SetHistorySize has rewritten the field, so the stored value is the size
			// in use rather than what was typed.
			m_GlobalInfo.GetConfigFile().SetValue( "RAWCOMMAND_HISTORYSIZE", m_HistoryBufferSize.getText() );
			return;
		}
	}

	private class DoClearHistory implements ActionListener
	{
		public DoClearHistory()
		{
			return;
		}

		public void actionPerformed( ActionEvent aevt )
		{
			int sidx, eidx, i;
			String Item;
			double Percent;

			Item = (String) m_HistoryClearPercent.getSelectedItem();

			/*
			 * Get start index to get rid of
			 */
			Percent = 0;
			// An empty history has nothing to remove, and this return also keeps eidx from
			// becoming -1.
			if( m_HistoryList.size() == 0 ) return;
			eidx = m_HistoryList.size() - 1;
			if( Item.compareTo( "Oldest 25%" ) == 0 ) Percent = .25;
			else if( Item.compareTo( "Oldest 50%" ) == 0 ) Percent = .50;
			else if( Item.compareTo( "Oldest 75%" ) == 0 ) Percent = .75;
			else if( Item.compareTo( "All" ) == 0 ) Percent = 1.0;
			// The percentage is taken of the last index, not of the size, and the cast truncates.
			// With 9 entries eidx is 8, and 25% gives sidx = 8 - 2 = 6, so indices 6 to 8 (three
			// entries) go. "All" gives sidx 0, and with a single entry every choice removes it.
			sidx = eidx - (int) ( Percent * (double) eidx );

			// Runs eidx - sidx + 1 times, always removing at sidx because the later entries shift
			// down into that slot.
			for( i = sidx; i <= eidx; i++ )
			{
				m_HistoryList.removeElementAt( sidx );
			}

			m_HistoryListBox.setListData( m_HistoryList );
			// Browsing starts again from the newest entry, as the position may be past the new end.
			m_HistoryPosition = -1;

			return;
		}
	}
}
