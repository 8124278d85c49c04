/*
 * A read-only styled text area that appends output to the end of its document and keeps the view
 * at the newest text. Create registers a Courier "regular" style with "italic" and "bold"
 * variants, and WriteOutput picks one of them by name. The size and scroll-tracking overrides let
 * the pane grow wider than its viewport, so long lines scroll sideways instead of wrapping.
 */
package GUI;

import java.awt.Dimension;

import javax.swing.JTextPane;
import javax.swing.text.Document;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

public class OutputPane extends JTextPane
{
		//{{{ Variable Declarations
   	private GlobalInfo		m_GlobalInfo;
		/**
		 * Running count of the newline characters written so far, raised by UpdateLineCount.
		 */
		private int						m_NumLines = 0;

		//}}}

		//{{{ Constructor and Create()
		public OutputPane(GlobalInfo theGlobalInfo)
		{
				m_GlobalInfo = theGlobalInfo;
				Create();
		}

		private void Create()
		{
				Style		theStyle;
				Style		theStyleControl;
				StyleContext defaultStyleContext = new StyleContext();

				// Create styles for use in the text box
				theStyle = defaultStyleContext.addStyle("Plain", null);
				// "regular" is a child of theStyle, so the font family and alignment set on
				// theStyle below still reach it, because Swing styles look up missing attributes
				// in their parent.
				theStyleControl = addStyle("regular", theStyle);
				StyleConstants.setFontFamily(theStyle, "Courier");
				// This sets alignment for ALL styles, if they don't already use one
				StyleConstants.setAlignment(theStyle, StyleConstants.ALIGN_LEFT);
				setLogicalStyle(theStyle);

				// Italic and bold both derive from the regular style
				StyleConstants.setItalic(addStyle("italic", theStyleControl), true);

				StyleConstants.setBold(addStyle("bold", theStyleControl), true);

				setEditable(false);
		}
		//}}}

		//{{{ Public methods
		// Write some text to the output pane, using regular style
		public int WriteOutput(String str)
		{
				return WriteOutput(str, "regular");
		}

		// Write some text to the output pane, using specified style
		public int WriteOutput(String str, String type)
		{
				Document				doc;

				// A null string or a null style name writes nothing and returns 0.
				if(str != null && type != null) {
						try {
								// Add the new text to the document, using the output style, then
								// update the line count, and scroll to the
								// bottom(set caret to end of doc)
   							doc = getDocument();
   							doc.insertString(doc.getLength(), str, getStyle(type));
								UpdateLineCount(str);
								// Moving the caret to the end makes the enclosing scroll pane
								// follow it to the newest text.
								setCaretPosition(doc.getLength());
						} catch(Exception e) {
								System.err.println("Couldn't insert output text" + " (" + e.getMessage() + ").");
						}

						// Return the number of characters written to the output pane
						return(str.length());
				}

				return(0);
		}
		//}}}

		//{{{ Overrides
		// Override so that we can implement horizontal scrolling
		public boolean getScrollableTracksViewportWidth()
		{
				// The pane tracks the viewport width only while it is narrower than the parent. A
				// 300-pixel pane in a 500-pixel viewport is stretched to fill it, while a
				// 900-pixel pane keeps its width and the horizontal scroll bar appears.
				if(getSize().width < getParent().getSize().width)
						return (true);
				else
						return (false);
		}

		// Override in order to force parent to resize us after the components
		// are realized... otherwise, we don't get its size, so we don't know how
		// wide we need to be.  Seems weird to have to do it this way.
		public void setSize(Dimension d)
		{
				// Widens the requested size to at least the parent's width, so a request of 200
				// inside a 600-wide parent becomes 600; this changes the caller's Dimension object
				// in place.
				if(d.width < getParent().getSize().width)
						d.width = getParent().getSize().width;

				super.setSize(d);
		}
		//}}}

		//{{{ Helper methods
		// Count the newlines in the given text
		private void UpdateLineCount(String data)
		{
				// Each '\n' counts as one line, so "a\nb\n" adds 2 and text with no newline adds
				// nothing.
				for(int i = 0; i < data.length(); i++) {
						if(data.charAt(i) == '\n') {
								m_NumLines++;
						}
				}
		}
		//}}}

		//{{{ Private methods
		private void UpdateBufferSize(int numLines)
		{
		}
		//}}}
}
