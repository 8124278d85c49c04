/*
 * Part of the stand-in server (stubs/): the SITE commands of files (section Files).
 */
package standin;

import java.io.File;

import org.apache.ftpserver.ftplet.FtpSession;

public class SiteFiles
{
   // Owner shown by LIST for a file (the one CHOWN set, else the system's)
   public static String Owner(StandIn server, File f, String system)
   {
      return system;
   }

   // Group shown by LIST for a file (the one CHOWN set, else the system's)
   public static String Group(StandIn server, File f, String system)
   {
      return system;
   }

   // Called after every finished upload or download
   public static void Transferred(StandIn server, FtpSession session, StandIn.Transfer t)
   {
   }

   public static void Register(StandIn server, SiteFtplet site)
   {
   }
}
