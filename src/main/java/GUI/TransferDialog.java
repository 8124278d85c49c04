/*
 * A non-modal progress window for a transfer, showing a running total in kilobytes and a Cancel
 * button. UpdateDialog adds each reported amount to the total and reformats the label, and
 * IsCanceled reports whether Cancel has been pressed. Cancel also asks the shared connection to
 * abort, and CloseDialog hides the window.
 */
package GUI;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class TransferDialog extends JDialog
{
		//{{{ Variable Declarations
		private GlobalInfo		m_GlobalInfo;
		private	int						m_BorderSize = 10;

		/**
		 * Sum of all the amounts passed to UpdateDialog, held as a long while each call adds an
		 * int.
		 */
		private long					m_BytesTransferredTotal = 0;
		private JLabel				m_BytesTransferredDisplay;
		private String				m_BytesTransferredDisplayHeading = "Bytes transferred: ";
		private	boolean				m_IsCanceled;
		//}}}

		//{{{ Constructors
		public TransferDialog(String title, GlobalInfo theInfo)
		{
				// Create a non-modal dialog
				super(theInfo.GetMainFrame(), title, false);

				m_GlobalInfo = theInfo;

				// Because the dialog is non-modal, the setVisible(true) in InitDialog does not
				// block, so the constructor returns while the dialog stays on screen.
				InitDialog();
		}
		//}}}

		//{{{ Local InitDialog()
		private void InitDialog()
		{
				JButton	cancelButton;
				JPanel	bytesPanel, buttonPanel;

				// Create the GUI elements we need
				m_BytesTransferredDisplay = new JLabel(m_BytesTransferredDisplayHeading + "0 KBytes                        ");

				// Set the layout up
				bytesPanel = new JPanel();
				bytesPanel.setLayout(new BoxLayout(bytesPanel, BoxLayout.X_AXIS));
				// The starting label is padded with trailing spaces, so pack() below sizes the
				// dialog wide enough for the longer totals written later.
				bytesPanel.add(m_BytesTransferredDisplay);
				bytesPanel.setBorder(BorderFactory.createEmptyBorder(m_BorderSize, m_BorderSize, m_BorderSize, m_BorderSize));

				// Create a button panel to take care of Cancel
				cancelButton = new JButton("Cancel");
				cancelButton.addActionListener(new DoCancel());
				buttonPanel = new JPanel();
				// A 1x1 grid makes the single Cancel button fill the width of the panel.
				buttonPanel.setLayout(new GridLayout(1, 1, 4, 4));
				buttonPanel.add(cancelButton);
				buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, m_BorderSize, m_BorderSize, m_BorderSize));

				getContentPane().add(bytesPanel, BorderLayout.CENTER);
				getContentPane().add(buttonPanel, BorderLayout.SOUTH);

				m_IsCanceled = false;
				pack();
				// Centred on the main frame once pack has given the dialog its size
				this.setLocationRelativeTo(m_GlobalInfo.GetMainFrame());
				setVisible(true);
		}
		//}}}

		//{{{ Public & semi-public methods
		public void CloseDialog()
		{
				setVisible(false);
		}

		public void UpdateDialog(int bytesTransferred)
		{
				StringBuffer		bytesStr = new StringBuffer(m_BytesTransferredDisplayHeading);
				NumberFormat		nf;
				double					kBytes;

				m_BytesTransferredTotal += bytesTransferred;
				// Calls with 1024 and then 512 leave a total of 1536, which is shown as 1.50
				// KBytes; the separators follow the default locale's NumberFormat.
				kBytes = (double)m_BytesTransferredTotal / 1024;

				nf = NumberFormat.getInstance();
				nf.setMaximumFractionDigits(2);
				nf.setMinimumFractionDigits(2);

				bytesStr.append(nf.format(kBytes) + " KBytes");
				m_BytesTransferredDisplay.setText(bytesStr.toString());
		}

		public boolean IsCanceled()
		{
				return(m_IsCanceled);
		}
		//}}}

		//{{{ Inner classes
		//{{{ Class DoCancel
		private class DoCancel implements ActionListener
		{
				public void actionPerformed(ActionEvent e)
				{
						// The dialog stays open after Cancel and is hidden only when CloseDialog
						// is called.
						m_IsCanceled = true;
						m_GlobalInfo.GetDftpdConnection().AbortTransfer();
				}
		}
		//}}}
		//}}}

}
