/*
 * The rules of DftpdConnection that every pane rests on: where replies go in each response mode,
 * showerrors, listings handed on in whole lines, and the end callback of failed and cancelled
 * transfers.
 */
package GUI;

import static GUI.StandInFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;

import org.junit.jupiter.api.Test;

public class DftpdConnectionTest
{
   @Test
   public void RepliesFollowCallbackAndResponseMode() throws Exception
   {
      GlobalInfo info = Connected("modes");
      DftpdConnection conn = info.GetDftpdConnection();
      List<String> got = new ArrayList<String>();
      OnEdt(() -> {
         info.GetOutputPane().setText("");
         // While a display callback is set, SITE VERS and PWD replies go to it and never reach the
         // output pane; the callback returns the length of the text it took.
         conn.SetCallbackDisplayData(text -> { got.add(text); return text.length(); }, false);
         conn.SendCommand("SITE VERS", null, 1, true);
         // Response mode 0 stops the command itself being echoed: "PWD" is missing from the output
         // pane, though its reply still reaches the callback.
         conn.SetResponseMode(0);
         conn.SendCommand("PWD", null, 1, true);
         conn.SetResponseMode(1);
         // With the callback cleared and mode 1 restored, NOOP shows both the command and its
         // reply in the output pane.
         conn.SetCallbackDisplayData(null, false);
         conn.SendCommand("NOOP", null, 1, true);
         return null;
      });
      // "SITE VERS" appears in the output but its reply does not, so the echo of the command and
      // the routing of the reply are decided separately.
      assertEquals(List.of("200 Stand-in FTP server 1.0-standin\n", "257 \"/\" is current directory.\n"), got);
      assertEquals("SITE VERS\nNOOP\n200 Command NOOP okay.\n", Output(info));
   }

   @Test
   public void ErrorsShownOnlyWithShowErrors() throws Exception
   {
      // StartProgram connects to nothing, so every command fails with "Not Connected".
      GlobalInfo info = StartProgram();
      DftpdConnection conn = info.GetDftpdConnection();
      OnEdt(() -> {
         conn.SetResponseMode(0);
         // With showerrors false the failure is silent even in mode 0; the next send, with true,
         // echoes "PWD" and then the error.
         conn.SendCommand("PWD", null, 1, false);
         conn.SetResponseMode(1);
         return null;
      });
      assertFalse(Output(info).contains("Error"));
      OnEdt(() -> { conn.SendCommand("PWD", null, 1, true); return null; });
      assertTrue(Output(info).endsWith("PWD\nError: Not Connected\n"), Output(info));
   }

   @Test
   public void ListingArrivesInWholeLines() throws Exception
   {
      GlobalInfo info = Connected("pieces");
      File dir = new File(s_Server.m_Root, "many");
      dir.mkdir();
      // Eighty long names make the listing longer than 4096 characters (checked at the assertion
      // after the loop), so it has to reach the callback in several pieces.
      for (int i = 0; i < 80; ++i)
         new File(dir, "a_rather_long_file_name_to_fill_the_pieces_" + i + ".txt").createNewFile();
      List<String> pieces = new ArrayList<String>();
      OnEdt(() -> {
         info.GetDftpdConnection().SetCallbackDisplayData(text -> { pieces.add(text); return text.length(); }, false);
         info.GetDftpdConnection().SendCommand("LIST many", null, 2, true);
         info.GetDftpdConnection().SetCallbackDisplayData(null, false);
         return null;
      });
      StringBuilder all = new StringBuilder();
      for (String p : pieces)
      {
         // Each piece must end at a line break, so a listing line is never split across two
         // callbacks; the lines themselves keep the server's "\r\n".
         assertTrue(p.endsWith("\n"), p);
         all.append(p);
      }
      assertTrue(all.length() > 2048 * 2);
      for (int i = 0; i < 80; ++i)
         assertTrue(all.indexOf(" a_rather_long_file_name_to_fill_the_pieces_" + i + ".txt\r\n") != -1, "file " + i);
   }

   @Test
   public void LocalFileErrorsFailTheTransfer() throws Exception
   {
      GlobalInfo info = Connected("local");
      DftpdConnection conn = info.GetDftpdConnection();
      Files.write(new File(s_Server.m_Root, "here.txt").toPath(), "here".getBytes());
      File local = Files.createTempDirectory("local").toFile();
      // The folder "gone" is never created, so saving the download there fails locally.
      String nodir = new File(local, "gone").getPath();
      // A download into a folder that is not there, an upload of a file that is not there
      OnEdt(() -> { conn.SendCommand("RETR here.txt", nodir, 1, true); return null; });
      // The local failure is reported as "Error: " with the full file path and the system's
      // reason; the transfer is dropped rather than left open.
      assertTrue(Output(info).endsWith("Error: " + new File(nodir, "here.txt") + " (No such file or directory)\n"), Output(info));
      OnEdt(() -> { conn.SendCommand("STOR missing.txt", local.getPath(), 1, true); return null; });
      assertTrue(Output(info).endsWith("Error: " + new File(local, "missing.txt") + " (No such file or directory)\n"), Output(info));
      // A plain NOOP afterwards still gets its reply, so the connection stays usable after both
      // local failures.
      OnEdt(() -> { conn.SendCommand("NOOP", null, 1, true); return null; });
      assertTrue(Output(info).endsWith("NOOP\n200 Command NOOP okay.\n"), Output(info));
   }

   @Test
   public void EndCallbackAfterFailedAndCancelledTransfer() throws Exception
   {
      GlobalInfo info = Connected("ends");
      DftpdConnection conn = info.GetDftpdConnection();
      File local = Files.createTempDirectory("dl").toFile();
      LinkedBlockingQueue<String> ends = new LinkedBlockingQueue<String>();
      // The end callback is given the reply code and an abort flag; a blocking queue collects them
      // because SendCommandThread reports from another thread.
      conn.SetCallbackEndDataStatus((code, abort) -> ends.add(code + " " + abort), true);

      conn.SendCommandThread("RETR missing.bin", local.getPath(), 1, true);
      // A missing remote file ends with code 550 and abort false.
      assertEquals("550 false", ends.poll(20, TimeUnit.SECONDS));

      try (RandomAccessFile big = new RandomAccessFile(new File(s_Server.m_Root, "big.bin"), "rw"))
      {
         // A 1 GiB file keeps the download running long enough for the progress dialog to be found
         // and cancelled.
         big.setLength(1L << 30);
      }
      conn.SendCommandThread("RETR big.bin", local.getPath(), 1, true);
      JDialog progress = Dialog("Downloading big.bin");
      Click(progress, "Cancel");
      String end = ends.poll(30, TimeUnit.SECONDS);
      assertTrue(end.endsWith(" true"), end);
      // Exactly one end call follows the cancel, the partial file stays under full size, and the
      // progress dialog closes.
      assertNull(ends.poll(1, TimeUnit.SECONDS));
      assertTrue(new File(local, "big.bin").length() < (1L << 30));
      assertFalse(progress.isShowing());
      OnEdt(() -> { conn.SendCommand("NOOP", null, 1, true); return null; });
      assertTrue(Output(info).endsWith("NOOP\n200 Command NOOP okay.\n"), Output(info));
   }
}
