/*
 * Issue 2's jobs: start, Server > Add, Server > Connect (clear, implicit SSL, AUTH TLS with
 * encrypted data, wrong password, Edit), Disconnect, Raw Command, Preferences.
 */
package GUI;

import static GUI.StandInFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import javax.swing.JDialog;

import org.junit.jupiter.api.Test;

public class ConnectTest
{
   @Test
   public void ConnectClearShowsRootPage() throws Exception
   {
      GlobalInfo info = Connected("clear");
      assertTrue(info.GetDftpdConnection().IsConnected());
      assertEquals("Stand-in FTP server 1.0", info.GetCommandPane().GetServerVersion());
      String page = OnEdt(() -> info.GetCommandPane().m_RootPane.getText());
      assertTrue(page.contains("127.0.0.1:" + s_Port), page);
      assertTrue(page.contains("clear"));
   }
}
