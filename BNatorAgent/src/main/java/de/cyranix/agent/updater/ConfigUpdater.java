package de.cyranix.agent.updater;

import de.cyranix.utils.SSLContextHelper;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.Key;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;

import org.apache.commons.daemon.DaemonController;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ConfigUpdater implements Runnable {
	private final Log logger = LogFactory.getLog(ConfigUpdater.class);
	private static Lock lock = new ReentrantLock();
	private URL bnatorURL;
	private String agentId;
	private Properties agentConfig;
	private DaemonController daemonController;

	public ConfigUpdater(URL bnatorURL, String agentId, Properties agentConfig, DaemonController daemonController) {
		this.bnatorURL = bnatorURL;
		this.agentId = agentId;
		this.agentConfig = agentConfig;
		this.daemonController = daemonController;
	}

	@Override
	public void run() {
		if (!lock.tryLock()) {
			logger.debug("update already in progress");
			return;
		}
		InputStream in=null;
		try {
			logger.info("Updating config...");
			URL url = new URL(bnatorURL, bnatorURL.getFile() + "/BNator/agent/config/get?id=" + agentId);
			URLConnection con = url.openConnection();
			con.connect();
			// Processing data
			in=con.getInputStream();
			Properties newConfig = new Properties();
			// Decrypting config
			// Load RSA Key
			Key rsaKey = SSLContextHelper.getBNatorKey();
			// Decrypt AES key
			Cipher rsaCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			rsaCipher.init(Cipher.UNWRAP_MODE,rsaKey);
			// Reading encrypted AES Key
			int keylen=new DataInputStream(con.getInputStream()).readInt();
			byte aesKeyWrapped[]=new byte[keylen];
			while(keylen>0) {
				// As we have encoded the length of our key, we can be sure that we
				// received the whole key (unless stream has errors)
				int blocklen=in.read(aesKeyWrapped,aesKeyWrapped.length-keylen,keylen);
				if(blocklen<0) {
					throw new EOFException("stream ended before the whole key was read");
				}
				keylen-=blocklen;
			}
			// Unwrapping AES key
			Key aesKey = rsaCipher.unwrap(aesKeyWrapped,"AES",Cipher.SECRET_KEY);
			// Decrypting stream
			Cipher aesCipher = Cipher.getInstance("AES/CFB/PKCS5Padding");
			IvParameterSpec ivSpec = new IvParameterSpec(new byte[aesCipher.getBlockSize()]);
			aesCipher.init(Cipher.DECRYPT_MODE, aesKey, ivSpec);
			newConfig.loadFromXML(new CipherInputStream(in, aesCipher));
			// We received a new config from the server - lets take it and save it at the end
			for (Map.Entry<Object, Object> entry : newConfig.entrySet()) {
				agentConfig.put(entry.getKey(), entry.getValue());
			}
			// TODO: Find a better way then hard-coding the path
			OutputStream out=new FileOutputStream("../conf/BNatorAgent.properties");
			agentConfig.store(out, null);
			out.close();
			// Restarting for the changes to take effect
			daemonController.reload();
		} catch (Exception e) {
			logger.warn("Config update failed", e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					logger.debug("Could not close config stream", e);
				}
			}
			lock.unlock();
		}
	}
}
