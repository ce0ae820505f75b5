package de.cyranix.web.modules.clientdata;

import de.cyranix.materials.bes.BESUserDBBean;
import de.cyranix.services.bes.BESService;
import de.cyranix.web.modules.ServletCommand;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class ClientDataCommand extends ServletCommand {

	private final Logger logger	= Logger.getLogger(ClientDataCommand.class);

	
	private static final int MINIMUM_MAJOR_VERSION 	= 2;
	private static final int MINIMUM_MINOR_VERSION 	= 3;
	private static final int MINIMUM_HOTFIX_VERSION = 0;
	
	@Override
	protected void execute(HttpServletRequest req, HttpServletResponse resp) throws Exception {
		//read data
		DataInputStream inputStream = new DataInputStream(req.getInputStream());
		int length = inputStream.readInt();
		byte[] bytes = new byte[length];
		for(int i = 0;i < length;i++){
			bytes[i] = inputStream.readByte();
		}
		inputStream.close();
		
		String data = new String(decrypt(bytes));
		
		StringBuffer result = new StringBuffer();
		
		if(data != null && data.indexOf("<pin>") > -1 && data.indexOf("</pin>") > -1){
		
			String pin = data.substring(data.indexOf("<pin>") + "<pin>".length(),data.indexOf("</pin>"));
			logger.debug("received data from device with pin " + pin);
			
			//check version
			int major = 0;
			int minor = 0;
			int hotfix = 0;
			try{
				String version = data.substring(data.indexOf("<version>") + "<version>".length(), data.indexOf("</version>"));
				major = Integer.parseInt(version.substring(0,version.indexOf(".")));
				minor = Integer.parseInt(version.substring(version.indexOf(".") + 1,version.lastIndexOf(".")));
				hotfix = Integer.parseInt(version.substring(version.lastIndexOf(".") + 1));
			}catch(IndexOutOfBoundsException e){
				major = 0;
			}catch(NumberFormatException e){
				major = 0;
			}
			
			if(major >= MINIMUM_MAJOR_VERSION &&
			   !(major == MINIMUM_MAJOR_VERSION && minor < MINIMUM_MINOR_VERSION) &&
			   !(major == MINIMUM_MAJOR_VERSION && minor == MINIMUM_MINOR_VERSION && hotfix < MINIMUM_HOTFIX_VERSION)){
				
				BESService besService = getServiceRegistry().getService(BESService.class);

				BESUserDBBean user = besService.getBESUserByPin(pin);
				if(user != null){
					GregorianCalendar now = new GregorianCalendar();

					//update timezone
					long timeZoneOffset = Long.parseLong(data.substring(data.indexOf("<timezoneoffset>") + "<timezoneoffset>".length(), data.indexOf("</timezoneoffset>")));
					String timeZoneId = data.substring(data.indexOf("<timezoneid>") + "<timezoneid>".length(), data.indexOf("</timezoneid>"));

					user.setTimeZoneId(timeZoneId);
					user.setTimeZoneOffset(timeZoneOffset);

					//update location if provided
					if(data.indexOf("<location>") > -1 && data.indexOf("</location>") > -1){
						String location = data.substring(data.indexOf("<location>") + "<location>".length(), data.indexOf("</location>"));

						float latitude = Float.parseFloat(location.substring(location.indexOf("<latitude>") + "<latitude>".length(), location.indexOf("</latitude>")));
						float longitude = Float.parseFloat(location.substring(location.indexOf("<longitude>") + "<longitude>".length(), location.indexOf("</longitude>")));
						Date date = new Date(Long.parseLong(location.substring(location.indexOf("<datetime>") + "<datetime>".length(), location.indexOf("</datetime>"))));

						user.setLocationDate(date);
						user.setLocationLatitude(latitude);
						user.setLocationLongitude(longitude);
						result.append("<location_received/>\n");
					}

					//mark last contact
					user.setLastClientContact(now.getTime());
					besService.updateBESUser(user);
					result.append("<user_updated/>\n");
				}else{
					result.append("<no_user_for_pin/>\n");
				}
			}else{
				result.append("<minversion>").append(MINIMUM_MAJOR_VERSION).append(".").append(MINIMUM_MINOR_VERSION).append(".").append(MINIMUM_HOTFIX_VERSION).append("</minversion>\n");
			}
		
		}else{
			result.append("<no_pin/>\n");
		}

		//write result
		DataOutputStream outputStream = new DataOutputStream(resp.getOutputStream());
		outputStream.writeUTF(result.toString());
		outputStream.flush();
		outputStream.close();
	}
	
	
	
	//simple AES
	private byte[] secretKey = "1234567890123456".getBytes();
	

	private byte[] decrypt(byte cipherText[]) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException{
	  SecretKeySpec skeySpec = new SecretKeySpec(secretKey, "AES");
	  Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
	  cipher.init(Cipher.DECRYPT_MODE, skeySpec);
	  return cipher.doFinal(cipherText);
	}
	
}
