/*
 * Part of the stand-in server (stubs/): the SITE commands of the server page, links and stats (sections Server page, Links, Stats).
 */
package standin;

import org.apache.ftpserver.ftplet.FtpSession;

public class SiteServer
{
   // Why a login (PASS) on this session is refused by the server's modes, or null when allowed
   public static String LoginRefused(StandIn server, FtpSession session)
   {
      return null;
   }

   public static void Register(StandIn server, SiteFtplet site)
   {
   }
}
