/*
 * Part of the stand-in server (stubs/): the SITE commands of users (protocol section Users).
 */
package standin;

public class SiteUsers
{
   public static void Register(StandIn server, SiteFtplet site)
   {
   }
}
