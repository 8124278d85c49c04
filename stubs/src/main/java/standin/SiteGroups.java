/*
 * Part of the stand-in server (stubs/): the SITE commands of groups and sessions (sections Groups, Sessions).
 */
package standin;

public class SiteGroups
{
   public static void Register(StandIn server, SiteFtplet site)
   {
   }
}
