/*
 * Answers an agent's configuration request for the host named by the "id" parameter. The "get"
 * path builds a Properties set: the monitor port, the host's config version, and a block of keys
 * from each add*Config helper. It then writes the set as XML, as plain bytes for admins and
 * encrypted for everyone else. Any other path returns only the config version, so an agent can
 * compare it with its own before fetching the full set. Each helper writes an explicit "false" key
 * when its feature is off or not set up, rather than leaving the key out.
 */
package de.cyranix.web.modules.agent;

import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.materials.idokorro.IdokorroServer;
import de.cyranix.materials.iqsuite.IQSuiteServer;
import de.cyranix.materials.mail.ExchangeServer;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.bes.BESServerService;
import de.cyranix.services.host.HostService;
import de.cyranix.services.idokorro.IdokorroServerService;
import de.cyranix.services.iqsuite.IQSuiteServerService;
import de.cyranix.services.mail.MailServerService;
import de.cyranix.utils.SSLContextHelper;
import de.cyranix.utils.Utils;
import de.cyranix.web.beans.SessionBean;
import de.cyranix.web.modules.ServletCommand;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.security.Key;
import java.util.List;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

class ConfigCommand extends ServletCommand
{
	@Override
	protected void execute(HttpServletRequest req, HttpServletResponse resp) throws Exception
	{
		HostService hostService = getServiceRegistry().getService(HostService.class);
		String agentId = req.getParameter("id");
		HostDBBean host = hostService.getHost(agentId);
		String pathInfo = getExtraPath();
		if ("get".equals(pathInfo))
		{
			String confDir = getServletContext().getInitParameter("confDir");
			Properties properties = new Properties();
			Properties agentConfig = new Properties();
			// The server's own BNator.properties is read only for monitor.port; if the key is
			// absent, 13657 is sent.
			FileInputStream propertiesIn = new FileInputStream(confDir + File.separator + "BNator.properties");
			try
			{
				properties.load(propertiesIn);
			}
			finally
			{
				propertiesIn.close();
			}
			agentConfig.put("monitor.port", properties.getProperty("monitor.port", "13657"));
			agentConfig.put("config.version", Long.toString(host.getAgentConfigVersion()));
			// Each helper writes a separate set of keys. The order matters only in that all of
			// them must run before storeToXML serializes agentConfig.
			addHostConfig(agentConfig, host);
			addBESConfig(agentConfig, host);
			addExchangeConfig(agentConfig, host);
			addRoveMobileAdminConfig(agentConfig, host);
			addIQSuiteConfig(agentConfig, host);
			addMailRoundTripConfig(agentConfig, host);
			SessionBean session = getSessionBean(req);
			OutputStream out;
			// Admin sessions get readable XML. Any other caller, including one with no session,
			// gets a stream encrypted under a fresh AES key, which only the holder of the BNator
			// certificate's private key can unwrap.
			if ((session != null) && session.isAdmin())
			{
				out = new BufferedOutputStream(resp.getOutputStream());
			}
			else
			{
				OutputStream respOut = resp.getOutputStream();
				// A new 128-bit AES key is made for every response. It is then wrapped with RSA
				// PKCS#1 under the public key of the BNator certificate.
				KeyGenerator keyGen = KeyGenerator.getInstance("AES");
				keyGen.init(128);
				SecretKey aesKey = keyGen.generateKey();
				Key rsaKey = SSLContextHelper.getBNatorCertificate().getPublicKey();
				Cipher rsaCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
				rsaCipher.init(Cipher.WRAP_MODE, rsaKey);
				byte[] aesKeyWrapped = rsaCipher.wrap(aesKey);
				DataOutputStream dataOut = new DataOutputStream(respOut);
				// Wire format: a 4-byte big-endian length, then that many wrapped-key bytes, then
				// the AES ciphertext. The flush puts the length on the stream before the key bytes
				// are written directly to respOut.
				dataOut.writeInt(aesKeyWrapped.length);
				dataOut.flush();
				respOut.write(aesKeyWrapped);
				Cipher aesCipher = Cipher.getInstance("AES/CFB/PKCS5Padding");
				// The IV is one cipher block of zero bytes (16 for AES). It is not sent, so the
				// reader must build the same IV to decrypt.
				IvParameterSpec ivSpec = new IvParameterSpec(new byte[aesCipher.getBlockSize()]);
				aesCipher.init(Cipher.ENCRYPT_MODE, aesKey, ivSpec);
				out = new CipherOutputStream(respOut, aesCipher);
			}
			// The XML declares the response's character encoding. Closing is needed on the
			// encrypted path: CipherOutputStream writes the final padded block only on close, not
			// on flush.
			agentConfig.storeToXML(out, null, resp.getCharacterEncoding());
			out.flush();
			out.close();
		}
		else
		{
			// Non-"get" requests get just the version number and a newline, for example "7\n".
			PrintWriter printer = new PrintWriter(new OutputStreamWriter(resp.getOutputStream()));
			printer.write(Long.toString(host.getAgentConfigVersion()) + "\n");
			printer.flush();
		}

	}

	private void addHostConfig(Properties agentConfig, HostDBBean host)
	{
		agentConfig.put("hostmonitoring.enabled", Boolean.toString(host.isHostMonitoring()));
		agentConfig.put("performance.activated", Boolean.toString(host.isPerformanceMonitoring()));
		// The resource kit counts as active only when the host has a BES user-admin database and a
		// non-empty client path. The path key is written only in that case.
		if ((host.getBesUserAdminClientDatabase() != null) && !Utils.isEmpty(host.getBesUserAdminClientPath()))
		{
			agentConfig.put("resourcekit.activated", Boolean.toString(true));
			agentConfig.put("resourcekit.path", host.getBesUserAdminClientPath());
		}
		else
		{
			agentConfig.put("resourcekit.activated", Boolean.toString(false));
		}
	}

	private void addBESConfig(Properties agentConfig, HostDBBean host)
	{
		BESServerService besServerService = getServiceRegistry().getService(BESServerService.class);
		List<BESServerDBBean> besServers = besServerService.getServers(host);
		if (besServers.size() > 0)
		{
			// Only the first BES server returned for the host is used; any others are ignored.
			BESServerDBBean besServer = besServers.get(0);
			if (!Utils.isEmpty(besServer.getLogParsingPath()))
			{
				agentConfig.put("parser.activated", Boolean.toString(besServer.isLogParsingEnabled()));
				agentConfig.put("log.path", besServer.getLogParsingPath());
			}
			else
			{
				agentConfig.put("parser.activated", Boolean.toString(false));
			}
			// Compliance is forced off only when both paths are empty. Otherwise its flag decides.
			// For example, if only the log path is set and compliance parsing is enabled,
			// compliance.active is "true" but no compliance.path key is written.
			if (Utils.isEmpty(besServer.getComplianceParsingPath()) && Utils.isEmpty(besServer.getLogParsingPath()))
			{
				agentConfig.put("compliance.active", Boolean.toString(false));
			}
			else
			{
				agentConfig.put("compliance.active", Boolean.toString(besServer.isComplianceParsingEnabled()));
				if (!Utils.isEmpty(besServer.getComplianceParsingPath()))
				{
					agentConfig.put("compliance.path", besServer.getComplianceParsingPath());
				}
			}
		}
		else
		{
			agentConfig.put("parser.activated", Boolean.toString(false));
			agentConfig.put("compliance.active", Boolean.toString(false));
		}
	}

	private void addExchangeConfig(Properties agentConfig, HostDBBean host)
	{
		MailServerService mailServerService = getServiceRegistry().getService(MailServerService.class);
		try
		{
			// A host with no Exchange server makes the lookup throw ItemNotFoundException, which
			// is caught to write monitoring as disabled. The type key and the path keys are then
			// left out.
			ExchangeServer exchangeServer = mailServerService.getExchangeServerByHostId(host.getId());
			agentConfig.put("exchangemonitoring.enabled", Boolean.toString(exchangeServer.isMonitoring()));
			if (exchangeServer.getExchangeType() != null)
			{
				agentConfig.put("exchangemonitoring.type", exchangeServer.getExchangeType().toString());
				// Only EXCHANGE_2007 adds extra keys: the Exchange install path and the host's
				// 64-bit JRE path, each only when it is non-null. Other types get just the enabled
				// flag and the type.
				switch (exchangeServer.getExchangeType())
				{
					case EXCHANGE_2007:
						if (exchangeServer.getInstallPath() != null)
							agentConfig.put("exchangemonitoring.installpath", exchangeServer.getInstallPath());
						if (host.getJRE64BitPath() != null)
							agentConfig.put("jre.64bit.home", host.getJRE64BitPath());
				}
			}
		}
		catch (ItemNotFoundException e)
		{
			agentConfig.put("exchangemonitoring.enabled", Boolean.toString(false));
		}
	}

	private void addRoveMobileAdminConfig(Properties agentConfig, HostDBBean host)
	{
		IdokorroServerService idokorroServerService = getServiceRegistry().getService(IdokorroServerService.class);
		List<IdokorroServer> roveMobileAdminServers = idokorroServerService.getServers(host);
		if (roveMobileAdminServers.size() > 0)
		{
			// As with BES, only the first server is used. Without an install path it is reported
			// inactive whatever its monitoring flag says.
			IdokorroServer roveMobileAdminServer = roveMobileAdminServers.get(0);
			if (!Utils.isEmpty(roveMobileAdminServer.getInstallPath()))
			{
				agentConfig.put("idokorro.active", Boolean.toString(roveMobileAdminServer.isMonitoring()));
				agentConfig.put("idokorro.path", roveMobileAdminServer.getInstallPath());
			}
			else
			{
				agentConfig.put("idokorro.active", Boolean.toString(false));
			}
		}
		else
		{
			agentConfig.put("idokorro.active", Boolean.toString(false));
		}
	}

	private void addIQSuiteConfig(Properties agentConfig, HostDBBean host)
	{
		IQSuiteServerService iQSuiteServerService = getServiceRegistry().getService(IQSuiteServerService.class);
		List<IQSuiteServer> iQSuiteServers = iQSuiteServerService.getServers(host);
		if (iQSuiteServers.size() > 0)
		{
			IQSuiteServer iQSuiteServer = iQSuiteServers.get(0);
			if (!Utils.isEmpty(iQSuiteServer.getInstallPath()))
			{
				// The iqsuite.active value comes from the config-parsing flag, and only when an
				// install path is set.
				agentConfig.put("iqsuite.active", Boolean.toString(iQSuiteServer.isConfigParsingEnabled()));
				agentConfig.put("iqsuite.path", iQSuiteServer.getInstallPath());
			}
			else
			{
				agentConfig.put("iqsuite.active", Boolean.toString(false));
			}
		}
		else
		{
			agentConfig.put("iqsuite.active", Boolean.toString(false));
		}
	}

	private void addMailRoundTripConfig(Properties agentConfig, HostDBBean host)
	{
		boolean active = false;
		try
		{
			// Every check must pass for the PIN and device password to be sent: a BES is assigned,
			// round trip is enabled, a user is set, the PIN is valid, and the password is
			// non-empty. Each early return leaves active false.
			if (host.getMailRoundTripBES() == null)
				return;
			BESServerDBBean bes = host.getMailRoundTripBES();
			if (!bes.isMailRoundTripEnabled())
				return;
			if (bes.getMailRoundTripUser() == null)
				return;
			if (!bes.getMailRoundTripUser().isPinValid())
				return;
			if (Utils.isEmpty(bes.getMailRoundTripDevicePassword()))
				return;
			active = true;
			agentConfig.put("mailroundtrip.pin", bes.getMailRoundTripUser().getPin());
			agentConfig.put("mailroundtrip.password", bes.getMailRoundTripDevicePassword());
		}
		finally
		{
			// The finally block writes mailroundtrip.active on every path, including early returns
			// and a thrown exception, so the key is always present.
			agentConfig.put("mailroundtrip.active", Boolean.toString(active));
		}
	}
}
