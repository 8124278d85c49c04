/*
 * Part of the stand-in server (stubs/): the SITE commands of remote sites (section Remote).
 */
package standin;

public class SiteRemote
{
   public static void Register(StandIn server, SiteFtplet site)
   {
   }
}
