/*
 * Part of the stand-in server (stubs/): the arguments of a SITE command. Words are split on runs of
 * spaces, trailing spaces are ignored, and {a name} is one word with the spaces inside the braces
 * trimmed. Rest(i) is the raw text from word i to the end of the line, for a last argument that may
 * hold spaces.
 */
package standin;

import java.util.ArrayList;
import java.util.List;

public class Args
{
   private final String m_Line;
   private final List<String> m_Words = new ArrayList<String>();
   private final List<Integer> m_Starts = new ArrayList<Integer>();

   public Args(String line)
   {
      m_Line = line.replaceAll("\\s+$", "");
      int i = 0;
      while (i < m_Line.length())
      {
         if (m_Line.charAt(i) == ' ')
         {
            ++i;
            continue;
         }
         int end;
         m_Starts.add(i);
         if (m_Line.charAt(i) == '{' && (end = m_Line.indexOf('}', i)) != -1)
         {
            m_Words.add(m_Line.substring(i + 1, end).trim());
            i = end + 1;
            continue;
         }
         end = m_Line.indexOf(' ', i);
         if (end < 0)
            end = m_Line.length();
         m_Words.add(m_Line.substring(i, end));
         i = end;
      }
   }

   public int Size()
   {
      return m_Words.size();
   }

   // Word i; throws IndexOutOfBoundsException (answered with the usage) when it is missing
   public String Get(int i)
   {
      return m_Words.get(i);
   }

   // The rest of the line from word i, braces of a single braced word removed
   public String Rest(int i)
   {
      String rest = m_Line.substring(m_Starts.get(i));
      if (rest.startsWith("{") && rest.endsWith("}") && rest.indexOf('}') == rest.length() - 1)
         return rest.substring(1, rest.length() - 1).trim();
      return rest;
   }

   // The arguments from word i on
   public Args From(int i)
   {
      return new Args(i < m_Words.size() ? m_Line.substring(m_Starts.get(i)) : "");
   }
}
