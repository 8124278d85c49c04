/*
 * Holds name=value settings read from a text file in a sorted in-memory map, where they can be
 * read as strings, ints or floats, changed, removed, and written back. The constructor loads the
 * file and records its name, so the no-argument WriteConfig saves to that same file. Loading and
 * saving report failure by returning -1 rather than throwing.
 */
package ConfigurationFile;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Set;
import java.util.TreeMap;

//*****************************************************************************
//  public class ConfigFile
//
// This class loads name=value pairs from a configuration file and provides
// a set of methods for getting and setting these values.
//
//*****************************************************************************

public class ConfigFile
{

	/**
	 * Keys and values are both Strings; TreeMap keeps keys sorted, so WriteConfig writes them in
	 * key order.
	 */
	private TreeMap m_ConfigDataList = new TreeMap();
	private String m_ConfigFileName;

	// constructor, loads the config file
	public ConfigFile(String a_FileName)
	{
		LoadConfig(a_FileName);
	}

	// reads in the config file
	public int LoadConfig(String a_FileName)
	{
		BufferedReader in = null;
		try
		{
			// Stored before the file is opened, so the no-argument WriteConfig uses this name even
			// if loading fails.
			m_ConfigFileName = a_FileName; // store the config file name for later

			in = new BufferedReader(new FileReader(a_FileName));
			String strLine;
			int numLines = 0;
			// A repeated name keeps the value from its last line.
			while ((strLine = in.readLine()) != null)
			{
				int pos;
				// Only the first '=' splits, so "a = b=c" gives name "a" and value "b=c"; lines
				// without '=' are skipped.
				if ((pos = strLine.indexOf((int) '=')) != -1)
				{
					String VarName = strLine.substring(0, pos).trim();
					String VarVal = strLine.substring(pos + 1).trim();

					// add this line to the config variable list
					m_ConfigDataList.put(VarName, VarVal);
				}
				// Counts every line read, including skipped ones.
				numLines++;
			}

			in.close(); // close the input stream
			return numLines;
		}
		catch (Exception e)
		{
			// a read error closes the file too
			try { if (in != null) in.close(); } catch (Exception ec) {}
			return -1;
		}
	}

	// save the variables back to file
	public int WriteConfig(String a_FileName)
	{
		FileWriter OutFile = null;
		try
		{
			OutFile = new FileWriter(a_FileName); // open the file

			// get the set of keys for the variables in the config
			Object keys[] = m_ConfigDataList.keySet().toArray();
			int i;
			// iterate through the keys, getting the values
			for (i = 0; i < m_ConfigDataList.size(); i++)
			{
				// Rewrites only the map's pairs, one per line, so skipped lines from the loaded
				// file are not kept.
				OutFile.write((String) keys[i] + "=" + (String) m_ConfigDataList.get(keys[i]) + "\n");
			}

			OutFile.close(); // close the file
			// Returns the number of pairs written.
			return i;
		}
		catch (Exception e)
		{
			// a failed write closes the file too
			try { if (OutFile != null) OutFile.close(); } catch (Exception ec) {}
			return -1;
		}
	}

	// save the current variable list to file using the config file name
	public int WriteConfig()
	{
		return WriteConfig(m_ConfigFileName);
	}

	// return the value for the specified key
	public String GetValue(String key)
	{
		return (String) m_ConfigDataList.get(key);
	}

	// return the value for the specified key as an integer
	public int GetValueInt(String key)
	{
		try
		{
			// A missing key passes null, which throws, so both missing and non-numeric values give
			// 0.
			return (new Integer((String) m_ConfigDataList.get(key))).intValue();
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	// return the value for the specified key as an float
	public float GetValueFloat(String key)
	{
		try
		{
			return (new Float((String) m_ConfigDataList.get(key))).floatValue();
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	// set the value for the specified key, creating if it didn't previously exist
	public String SetValue(String key, String value)
	{
		// Returns the previous value, or null if the key is new.
		return (String) m_ConfigDataList.put(key, value);
	}

	// set an integer value for the specified key, creating if it didn't previously exist
	public String SetValueInt(String key, int value)
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append(value);
		return (String) m_ConfigDataList.put(key, buffer.toString());
	}

	// set a float value for the specified key, creating if it didn't previously exist
	public String SetValueFloat(String key, float value)
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append(value);
		return (String) m_ConfigDataList.put(key, buffer.toString());
	}

	// removes the entry referred to by key
	public void RemoveEntry(String key)
	{
		m_ConfigDataList.remove(key);
	}

	// clear the memory variables for the configuration list
	public void ClearConfig()
	{
		m_ConfigDataList.clear();
	}

	// return the set of variable names that exist in memory
	public Set GetVarNames()
	{
		// A TreeMap key set is backed by the map, so later changes show through it.
		return m_ConfigDataList.keySet();
	}
}
