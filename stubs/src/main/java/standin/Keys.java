/*
 * Part of the stand-in server (stubs/): its keys. A CA made once (data/ca.jks, exported to
 * data/trust.jks for the clients) signs the server's key pair (data/server.jks, alias "server"),
 * whose subject comes from the cert_* settings. Everything is made with the JDK's keytool.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Keys
{
   public static File ServerStore(StandIn s)
   {
      return new File(s.m_Data, "server.jks");
   }

   public static File TrustStore(StandIn s)
   {
      return new File(s.m_Data, "trust.jks");
   }

   // Make the CA and the server key when they are missing
   public static synchronized void Ensure(StandIn s) throws IOException
   {
      File ca = new File(s.m_Data, "ca.jks");
      if (!ca.exists())
      {
         TrustStore(s).delete();
         KeyTool(s, "-genkeypair", "-alias", "ca", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
            "-dname", "CN=Stand-in CA", "-ext", "bc:c", "-keystore", ca.getPath());
         KeyTool(s, "-exportcert", "-rfc", "-alias", "ca", "-keystore", ca.getPath(), "-file", new File(s.m_Data, "ca.pem").getPath());
         KeyTool(s, "-importcert", "-noprompt", "-alias", "ca", "-file", new File(s.m_Data, "ca.pem").getPath(),
            "-keystore", TrustStore(s).getPath());
         ServerStore(s).delete();
      }
      if (!ServerStore(s).exists())
         Generate(s);
   }

   // Make a new server key pair and certificate, signed by the CA
   public static synchronized void Generate(StandIn s) throws IOException
   {
      File store = ServerStore(s), next = new File(s.m_Data, "server.new.jks");
      String csr = new File(s.m_Data, "server.csr").getPath(), pem = new File(s.m_Data, "server.pem").getPath();
      next.delete();
      String dname = "EMAILADDRESS=" + s.Setting("cert_email") + ", CN=" + s.Setting("cert_commonname")
         + ", OU=" + s.Setting("cert_orgunit") + ", O=" + s.Setting("cert_organization")
         + ", L=" + s.Setting("cert_locality") + ", ST=" + s.Setting("cert_state") + ", C=" + s.Setting("cert_country");
      KeyTool(s, "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "825",
         "-dname", dname, "-keystore", next.getPath());
      KeyTool(s, "-certreq", "-alias", "server", "-keystore", next.getPath(), "-file", csr);
      KeyTool(s, "-gencert", "-alias", "ca", "-keystore", new File(s.m_Data, "ca.jks").getPath(), "-infile", csr,
         "-outfile", pem, "-ext", "san=ip:127.0.0.1,dns:localhost", "-validity", "825");
      KeyTool(s, "-importcert", "-noprompt", "-alias", "ca", "-file", new File(s.m_Data, "ca.pem").getPath(),
         "-keystore", next.getPath());
      KeyTool(s, "-importcert", "-noprompt", "-alias", "server", "-file", pem, "-keystore", next.getPath());
      if (!next.renameTo(store))
         throw new IOException("cannot replace " + store);
   }

   private static void KeyTool(StandIn s, String... args) throws IOException
   {
      List<String> cmd = new ArrayList<String>();
      cmd.add(new File(System.getProperty("java.home"), "bin/keytool").getPath());
      cmd.addAll(Arrays.asList(args));
      cmd.addAll(Arrays.asList("-storepass", StandIn.STORE_PASS, "-keypass", StandIn.STORE_PASS, "-storetype", "JKS"));
      try
      {
         Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
         String out = new String(p.getInputStream().readAllBytes());
         if (p.waitFor() != 0)
            throw new IOException("keytool " + args[0] + ": " + out);
      }
      catch (InterruptedException e)
      {
         throw new IOException(e);
      }
   }
}
