package GUI;

import java.awt.Color;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;

/**
 * Generic table whose rows are arrays of objects. Cells holding a JLabel are shown with the label's text and icon.
 */
public class DftpdTable extends JTable
{
   private MyTableModel m_TableModel;
   private String[] m_ColumnNames;
   private Vector m_TableData;

   /**
    * Consructor for the Table object
    *
    * @param ColumnNames Column definitions as passed in by the user
    */
   public DftpdTable(String[] ColumnNames)
   {
      m_ColumnNames = ColumnNames;
      m_TableData = new Vector();
      m_TableModel = new MyTableModel();
      setModel(m_TableModel);
      setAutoResizeMode(AUTO_RESIZE_OFF);
      setBackground(Color.white);
      setDefaultRenderer(JLabel.class, new JLabelRenderer());
      setRowHeight(18);
   }

   /**
    * This method is used to set the width of the columns in the table and also to update the table
    *
    * @param ColumnWidths Array containing the width of each of the columns as passed in by the user
    * @see #AddRow(Object [])
    */
   public void SetColumdWidths(int[] ColumnWidths)
   {
      if(ColumnWidths.length != m_ColumnNames.length)
         return;
      TableColumnModel tcl=getColumnModel();
      for(int cnt = 0; cnt < ColumnWidths.length; ++cnt)
         tcl.getColumn(cnt).setPreferredWidth(ColumnWidths[cnt]);
      m_TableModel.UpdateRows();
   }

   /**
    * This method is used to add a row to the table. "row" can be any array of objects.
    * Each element in "row" will be added to the table
    *
    * @param row Array of objects containing the values of the new row
    * @see #SetColumdWidths(int [])
    */
   public void AddRow(Object[] row)
   {
      if(row.length != m_ColumnNames.length)
         return;
      m_TableData.add(row);
      m_TableModel.UpdateRows();
   }

   /**
    * This method will clear all the rows and data from the table
    */
   public void ClearTable()
   {
      m_TableData.clear();
      m_TableModel.UpdateRows();
   }

   private class MyTableModel extends AbstractTableModel
   {
      public int getColumnCount()
      {
         return m_ColumnNames.length;
      }
      
      public int getRowCount()
      {
         return m_TableData.size();
      }
      
      public String getColumnName(int col)
      {
         return m_ColumnNames[col];
      }
      
      public Object getValueAt(int row, int col)
      {
         return ((Object[])m_TableData.get(row))[col];
      }
      
      public Class getColumnClass(int c)
      {
         return JLabel.class;  
      }
      
      public void UpdateRows()
      {
         fireTableDataChanged();
      }
   }

   public class JLabelRenderer extends DefaultTableCellRenderer
   {
      public void setValue(Object value)
      {
         if(value instanceof JLabel)
         {
            setText(((JLabel)value).getText());
            setIcon(((JLabel)value).getIcon());
         }
         else
            super.setValue(value);
      }
   }
}
