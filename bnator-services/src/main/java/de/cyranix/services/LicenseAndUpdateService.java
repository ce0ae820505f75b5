/*
 * Loads a signed license file into fields, checks it against the signed digest and its expiry, and
 * turns the result into one of the numeric LICENSE_* status codes. A daemon timer calls
 * getCurrentVersionFromServer every two hours. That call sends the licensee data to an update
 * endpoint and reads a line-based XML reply. If the reply's MD5 signature matches, it adopts the
 * reported date, version, download link and blacklist flag. It also syncs the per-software update
 * records held by UpdateService. The time of the last check is stored encrypted in ConfigService,
 * and getLicenseStatus reports LICENSE_UPDATE_PROBLEM once that time is more than seven days old.
 */
package de.cyranix.services;

import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.Version;
import de.cyranix.materials.SoftwareVersionInformation;
import de.cyranix.services.crypto.PasswordService;
import de.cyranix.utils.TimesHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

/**
 * Singleton whose life cycle is initialize, then setServiceRegistry, then startCheckUpdateTask,
 * then destroy; the registry must be set before the timer runs, because the server check and the
 * config access look services up through it.
 */
public class LicenseAndUpdateService
{
    private final Logger logger = Logger.getLogger(LicenseAndUpdateService.class);

    /**
     * The status codes 1 to 9 are kept in licenseStatus by readLicense and by the server check,
     * and callers read them through getLicenseStatus.
     */
    public static final int LICENSE_TRIAL = 1;

    public static final int LICENSE_TRIAL_EXPIRED = 2;

    public static final int LICENSE_STANDARD = 3;

    public static final int LICENSE_PROFESSIONAL = 4;

    public static final int LICENSE_FILE_NOT_FOUND = 5;

    public static final int LICENSE_INVALID = 6;

    public static final int LICENSE_INVALID_VERSION = 7;

    public static final int LICENSE_UPDATE_PROBLEM = 8;

    public static final int LICENSE_BLACKLIST = 9;

    /**
     * Each constant holds the key of a boolean license property. Enabled addons are collected in
     * declaration order, and their keys are appended to the signed license string in that same
     * order.
     */
    public enum BNatorAddon {ROVEMOBILEADMIN("Idokorro"),LCS("LCS"),PAPERIQ("PaperIQ"),IQSUITE("iQSuite");

        private String property;

        private BNatorAddon(String property) {
            this.property = property;
        }

        private String getProperty(){
            return property;
        }
    }

    /**
     * Set true once a server reply has been read to the end, and false after a connection or URL
     * error; the signature check does not affect it.
     */
    private boolean connectionState = false;

    private static LicenseAndUpdateService instance;

    /**
     * Primary update endpoint; XML_IP_URL is used only when opening or connecting to this one
     * throws an IOException.
     */
    private static final String XML_URL = updateServer("http://updates.example/new_update.php");

    private static final String XML_IP_URL = updateServer("http://203.0.113.10/new_update.php");

    /**
     * The setting updateServer (system property update.server, such as http://127.0.0.1:18080)
     * points both update URLs at another server; without it they stay as given.
     */
    private static String updateServer(String url) {
        String server = System.getProperty("update.server");
        return server == null ? url : server + url.substring(url.indexOf('/', "http://".length()));
    }

    private ServiceRegistry registry;

    private String licensePath;

    private String licensor;

    private String licensee;

    private String licenseeNr;

    private String version;

    private String type;

    /**
     * Value of the BBCount property; it is part of the signed string, so it is covered by the
     * signature check.
     */
    private int bbCount;

    /**
     * Trimmed text of the Expiration property in dd.MM.yyyy format, or "" when the license has no
     * such key.
     */
    private String expirationString;

    /**
     * End of the expiry day at 23:59:59; null marks a license without expiry, which isTrial and
     * getRemainingDays rely on.
     */
    private GregorianCalendar expiration;

    private List<BNatorAddon> addons;

    /**
     * Must run exactly once before getInstance; destroy clears instance so that it can run again,
     * and both asserts only take effect when assertions are enabled.
     */
    public static void initialize()
    {
        assert instance == null;
        instance = new LicenseAndUpdateService();
    }

    public static LicenseAndUpdateService getInstance()
    {
        assert instance != null;
        return instance;
    }

    /**
     * Starts as LICENSE_INVALID, so a license that never gets past the file read keeps an invalid
     * status.
     */
    private int licenseStatus = LICENSE_INVALID;

    private String licenseMessage = null;

    /**
     * Reference date for getRemainingDays: the construction time until a signed server reply
     * replaces it with the server's current date.
     */
    private GregorianCalendar currentDay = null;

    /**
     * Starts at construction time; startCheckUpdateTask may overwrite it with the value stored in
     * the configuration.
     */
    private GregorianCalendar lastSuccessfulUpdateCheck = null;

    /**
     * aktuelle verfuegbare version
     */
    private String currentVersion = "0.0.0";

    /** flag fuer bestaetigung der neuen verfuegbaren Version */
    private boolean versionAcknowledged = false;

    private String downloadURL = null;

    private String releaseNotesLink = "";

    private String releaseNotesVersion = "";

    /**
     * einziger konstruktor, um instanzen zu erzeugen
     */
    private LicenseAndUpdateService()
    {
        // When license.path is unset, the license files are looked up relative to the working
        // directory.
        licensePath = System.getProperty("license.path");
        currentDay = new GregorianCalendar();
        this.lastSuccessfulUpdateCheck = new GregorianCalendar();
        addons = new ArrayList<BNatorAddon>();
        // Runs before any registry is set, which works because readLicense does not touch the
        // registry.
        readLicense();
    }

    public void setServiceRegistry(ServiceRegistry registry)
    {
        this.registry = registry;
    }

    /**
     * Re-reads and re-evaluates the license file. Later steps overwrite the status set by earlier
     * ones, so the value left at the end comes from the last assignment reached. The order is:
     * type, then signature, then version, then expiry.
     */
    private void readLicense()
    {
        Properties properties = new Properties();
        try
        {
            if (licensePath != null)
            {
                // The path is joined with a backslash. BNator.lic is preferred, otherwise
                // CyraNix.lic is opened; if that file is missing too, the FileInputStream fails
                // and the status becomes LICENSE_FILE_NOT_FOUND.
                File licenseFile = new File(licensePath + "\\BNator.lic");
                if (licenseFile.exists())
                {
                    logger.debug("loading license from: " + licensePath + "\\BNator.lic");
                    properties.load(new FileInputStream(licensePath + "\\BNator.lic"));
                }
                else
                {
                    logger.debug("loading license from: " + licensePath + "\\CyraNix.lic");
                    properties.load(new FileInputStream(licensePath + "\\CyraNix.lic"));
                }
            }
            else
            {
                File licenseFile = new File("BNator.lic");
                if (licenseFile.exists())
                {
                    logger.debug("loading license from: BNator.lic");
                    properties.load(new FileInputStream("BNator.lic"));
                }
                else
                {
                    logger.debug("loading license from: CyraNix.lic");
                    properties.load(new FileInputStream("CyraNix.lic"));
                }
            }

            // A missing key makes trim throw a NullPointerException, which ends in
            // LICENSE_INVALID; fields assigned before the missing key keep their new values.
            licensor = properties.getProperty("Licensor").trim();
            licensee = properties.getProperty("Licensee").trim();
            licenseeNr = properties.getProperty("LicenseeNr").trim();
            version = properties.getProperty("Version").trim();
            type = properties.getProperty("Type").trim();
            // A missing or non-numeric BBCount throws NumberFormatException, which is caught below
            // as LICENSE_INVALID.
            bbCount = Integer.parseInt(properties.getProperty("BBCount"));
            expirationString = properties.getProperty("Expiration");
            if (expirationString != null)
            {
                expirationString = expirationString.trim();
            }
            String tmp;

            // Cleared first so that repeated calls to readLicense do not add the same addon twice.
            addons.clear();
            for(BNatorAddon addon:BNatorAddon.values()) {
                tmp = properties.getProperty(addon.getProperty());
                if(tmp != null) {
                    // Boolean.valueOf is true only for "true" in any letter case; any other value
                    // leaves the addon disabled.
                    if(Boolean.valueOf(tmp)) {
                        addons.add(addon);
                    }
                }
            }

            // A blacklist status set by the server survives a re-read here. A Type other than
            // Professional or Standard leaves the previous status unchanged.
            if (licenseStatus != LICENSE_BLACKLIST)
            {
                if ("Professional".equals(type))
                {
                    licenseStatus = LICENSE_PROFESSIONAL;
                }
                else if ("Standard".equals(type))
                {
                    licenseStatus = LICENSE_STANDARD;
                }
            }
            // The signed string is licensee, licenseeNr, bbCount, type, licensor, the expiry if
            // present, version, type again, then the keys of the enabled addons. For example,
            // licensee A, number 7, count 5, type Standard, licensor L and version 2.0 give
            // A75StandardL2.0Standard.
            StringBuffer preSignatureString = new StringBuffer();
            preSignatureString.append(licensee);
            preSignatureString.append(licenseeNr);
            preSignatureString.append(bbCount);
            preSignatureString.append(type);
            preSignatureString.append(licensor);
            if (expirationString != null)
            {
                preSignatureString.append(expirationString);
            }
            preSignatureString.append(version);
            preSignatureString.append(type);

            for(BNatorAddon addon:addons) {
                preSignatureString.append(addon.getProperty());
            }

            String signature1 = properties.getProperty("Signature1");
            String signature2 = properties.getProperty("Signature2");

            SignaturService signatureService = SignaturService.getInstance();

            // The digest of the rebuilt string must match the two stored signature parts; a
            // mismatch or any edit to a signed field gives LICENSE_INVALID.
            if (!signatureService.checkSignature(signatureService.getDigest(preSignatureString.toString()), signature1, signature2))
            {
                logger.error("License Check failed!!!");
                licenseStatus = LICENSE_INVALID;
            }
            else
            {
                logger.info("Licensefile valid, checking version");
                String[] versionParts = version.split("\\.");
                // Only the major part is checked, so 2.1 passes because 2 >= 1, while 0.9 gives
                // LICENSE_INVALID_VERSION.
                if (1 <= Integer.parseInt(versionParts[0]))
                {
                    logger.info("License Check OK");
                }
                else
                {
                    logger.error("license not valid for installed BNator version");
                    licenseStatus = LICENSE_INVALID_VERSION;
                }
            }

            // The expiry step runs last. An expiry in the past gives LICENSE_TRIAL_EXPIRED
            // whatever was set before; a future one gives LICENSE_TRIAL unless the status is
            // LICENSE_BLACKLIST.
            if (expirationString != null)
            {

                SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
                Date date = format.parse(expirationString);
                this.expiration = new GregorianCalendar();
                this.expiration.setTimeInMillis(date.getTime());
                // Parsing yields midnight at the start of the day; moving to 23:59:59 keeps the
                // license usable through the whole expiry day.
                this.expiration.set(Calendar.HOUR_OF_DAY, 23);
                this.expiration.set(Calendar.MINUTE, 59);
                this.expiration.set(Calendar.SECOND, 59);
                GregorianCalendar now = new GregorianCalendar();
                if (this.expiration.before(now))
                {
                    logger.error("license expired on " + TimesHelper.getDayString(expiration));
                    licenseStatus = LICENSE_TRIAL_EXPIRED;
                }
                else
                {
                    logger.info("license expires on " + TimesHelper.getDayString(expiration));
                    if (licenseStatus != LICENSE_BLACKLIST)
                    {
                        licenseStatus = LICENSE_TRIAL;
                    }
                }

            }
            else
            {
                // Without an Expiration key, isTrial returns false and getRemainingDays throws
                // NoTrialException.
                expirationString = "";
                this.expiration = null;
            }

        }
        catch (IOException e)
        {
            logger.error("Lisence Problem: license file not found!");
            licenseStatus = LICENSE_FILE_NOT_FOUND;
        }
        catch (NumberFormatException e)
        {
            logger.error("Lisence Problem: can not parse bescount from license");
            licenseStatus = LICENSE_INVALID;
        }
        catch (ParseException ex)
        {
            logger.error("Lisence Problem: can not parse expiration");
            licenseStatus = LICENSE_INVALID;
        }
        catch (NullPointerException npe)
        {
            logger.info("malformed license file");
            licenseStatus = LICENSE_INVALID;
        }

    }

    /**
     * gibt die anzahl der verbleibenden tage fuer eine Testversion zurueck
     *
     * @return anzahl tage
     * @throws NoTrialException wenn keine Testversion
     * @throws TrialExpiredException wenn die testversion abgelaufen ist
     */
    public int getRemainingDays() throws NoTrialException, TrialExpiredException
    {
        if (this.expiration == null || "".equals(this.expiration))
        {
            throw new NoTrialException("license is not a trial license");
        }
        // Counts from currentDay, not from the system clock, so once a signed reply has arrived
        // the result follows the server's date.
        long currentMillis = currentDay.getTimeInMillis();
        long expirationMillis = expiration.getTimeInMillis();
        long diffMilliseconds = expirationMillis - currentMillis;
        if (diffMilliseconds < 0)
        {
            // A negative difference triggers one re-read of the license file, so a replaced
            // license with a later expiry is picked up. readLicense does not change currentDay.
            this.readLicense();
            if (this.expiration == null || "".equals(this.expiration))
            {
                throw new NoTrialException("license is not a trial license");
            }
            currentMillis = currentDay.getTimeInMillis();
            expirationMillis = expiration.getTimeInMillis();
            diffMilliseconds = expirationMillis - currentMillis;
            if (diffMilliseconds < 0)
            {
                this.licenseStatus = LICENSE_TRIAL_EXPIRED;
                throw new TrialExpiredException("trial expired since " + TimesHelper.getDayString(expiration));
            }
            // Integer division truncates: 36 hours left gives 1, and less than 24 hours gives 0.
            return (int) (diffMilliseconds / 1000 / 60 / 60 / 24);
        }
        return (int) (diffMilliseconds / 1000 / 60 / 60 / 24);

    }

    /**
     * gibt den status der aktuellen lizenz zurueck. wenn die letzte erfolgreiche
     * pruefung auf dem server mehr als 7 tage her ist, wird
     * ein LICENSE_UPDATE_PROBLEM zurueck gegeben
     *
     * @return lizenzstatus
     */
    public int getLicenseStatus()
    {
        // The cut-off is now minus seven days; a check time before it overrides every stored
        // status with LICENSE_UPDATE_PROBLEM.
        GregorianCalendar sevenDays = new GregorianCalendar();
        sevenDays.add(Calendar.DAY_OF_MONTH, -7);
        // wenn das letzte update > 7 tage her ist
        if (this.lastSuccessfulUpdateCheck.before(sevenDays))
        {
                return LICENSE_UPDATE_PROBLEM;
        }
        return this.licenseStatus;
    }

    /**
     * ueberprueft, ob die Lizenz gueltig ist oder nicht
     *
     * @return true wenn gueltig
     */
    public boolean isLicenseValid()
    {
        // A failing status gets one retry after re-reading the license file. A stale check time
        // cannot be cleared this way, because readLicense never touches lastSuccessfulUpdateCheck.
        int status = this.getLicenseStatus();
        if (status == LICENSE_INVALID || status == LICENSE_INVALID_VERSION || status == LICENSE_FILE_NOT_FOUND
          || status == LICENSE_BLACKLIST || status == LICENSE_TRIAL_EXPIRED || status == LICENSE_UPDATE_PROBLEM)
        {
            this.readLicense();
            status = this.getLicenseStatus();
            if (status == LICENSE_INVALID || status == LICENSE_INVALID_VERSION || status == LICENSE_FILE_NOT_FOUND
              || status == LICENSE_BLACKLIST || status == LICENSE_TRIAL_EXPIRED  || status == LICENSE_UPDATE_PROBLEM)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * ggf. meldung vom server zur lizenz
     *
     * @return lizenzmeldung
     */
    public String getLicenseMessage()
    {
        return licenseMessage;
    }

    public GregorianCalendar getExpiration()
    {
        return this.expiration;
    }

    public String getLicensee()
    {
        return licensee;
    }

    public String getLicenseeNr()
    {
        return licenseeNr;
    }

    public String getLicensePath()
    {
        return licensePath;
    }

    public String getLicensor()
    {
        return licensor;
    }

    public String getType()
    {
        return type;
    }

    public String getVersion()
    {
        return version;
    }

    public int getBBCount()
    {
        return bbCount;
    }

    public boolean isTrial()
    {
        return this.expiration != null;
    }

    public String getCurrentVersion()
    {
        return currentVersion;
    }

    public String getDownloadURL()
    {
        return downloadURL;
    }

    /**
     * Replaces characters pair by pair with their percent codes; null is returned unchanged.
     */
    private String urlEscape(String s)
    {
        String retVal = s;
        String[][] escapeCodes = new String[][]{
          {"%", "%25"}, {" ", "%20"}, {"\"", "%22"}, {"~", "%7E"},
          {".", "%2E"}, {",", "%2C"}, {"<", "%3C"}, {">", "%3E"},
          {"#", "%23"}, {"{", "%7B"}, {"}", "%7D"}, {"|", "%7C"},
          {"\\", "%74"}, {"^", "%5E"}, {"~", "%7E"}, {"[", "%5B"},
          {"]", "%5D"}, {"'", "%60"}, {";", "%3B"}, {"/", "%2F"},
          {"?", "%3F"}, {":", "%3A"}, {"@", "%40"}, {"=", "%3D"},
          {"&", "%26"}};
        if (retVal != null)
        {
            // "%" is replaced first, so the percent signs added by later pairs are not escaped
            // again: "a b" becomes "a%20b", not "a%2520b".
            for (int i = 0; i < escapeCodes.length; ++i)
            {
                String[] element = escapeCodes[i];
                retVal = retVal.replace(element[0], element[1]);
            }
        }
        return retVal;
    }

    /**
     * holt die aktuelle version und die update-informationen vom server
     */
    synchronized void getCurrentVersionFromServer()
    {
        // Synchronized because the timer thread calls it. The registry must already be set,
        // otherwise this lookup fails.
        UpdateService updateService = (UpdateService) registry.getService(UpdateService.class);
        logger.debug("getting current version from server");
        try
        {
            // An expired trial skips contacting the server. The stored check time then stays old,
            // so getLicenseStatus reports LICENSE_UPDATE_PROBLEM seven days later.
            if (licenseStatus == LICENSE_TRIAL_EXPIRED)
            {
                throw new TrialExpiredException();
            }

            // Only licensee and licensor pass through urlEscape; licenseeNr and the version string
            // are appended as they are.
            StringBuffer params = new StringBuffer();
            params.append("kdnr=");
            params.append(this.licenseeNr);
            params.append("&le=");
            params.append(urlEscape(this.licensee));
            params.append("&lc=");
            params.append(urlEscape(this.licensor));
            params.append("&v=");
            params.append(Version.getFullVersion());


             HttpURLConnection connection = null;
            try
            {

                // The primary URL is tried first. Only an IOException from opening or connecting
                // falls through to the IP-based URL, and a failure there goes to the outer
                // handlers.
                URL server = new URL(XML_URL + "?" + params.toString());
                connection = (HttpURLConnection) server.openConnection();
                connection.setUseCaches(false);
                connection.connect();
            }
            catch (IOException ioe)
            {
                URL server = new URL(XML_IP_URL + "?" + params.toString());
                connection = (HttpURLConnection) server.openConnection();
                connection.setUseCaches(false);
                connection.connect();
            }



            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

            String tempCurrentDay = null;
            String tempCurrentVersion = null;
            String tempDownloadURL = null;
            String tempLicenseValid = null;
            String tempLicenseMessage = null;
            String tempSignature = null;
            String tempReleaseNotesLink = null;
            String tempReleaseNotesVersion = null;

            String data = null;

            // Starts as every stored update id. Ids of updates the server still reports are
            // removed while parsing, and whatever remains is deleted afterwards.
            List<Long> softwareVersionInformationIds = updateService.getObjectIds();

            while ((data = reader.readLine()) != null)
            {
                data = data.trim();

                if (data.startsWith("<currentdate>"))
                {
                    // Each tag must start its trimmed line and close on the same line. The value
                    // lies between the first '>' and the last '<', so <version>3.2.1</version>
                    // yields 3.2.1.
                    tempCurrentDay = data.substring(data.indexOf(">") + 1, data.lastIndexOf("<"));
                }
                if (data.startsWith("<version>"))
                {
                    tempCurrentVersion = data.substring(data.indexOf(">") + 1, data.lastIndexOf("<"));
                }
                if (data.startsWith("<downloadurl>"))
                {
                    tempDownloadURL = data.substring(data.indexOf(">") + 1, data.lastIndexOf("<"));
                }
                if (data.startsWith("<valid>"))
                {
                    tempLicenseValid = data.substring(data.indexOf(">") + 1, data.lastIndexOf("<"));
                }
                if (data.startsWith("<message>"))
                {
                    tempLicenseMessage = data.substring(data.indexOf(">") + 1, data.lastIndexOf("<"));
                }
                if (data.startsWith("<signature>"))
                {
                    tempSignature = data.substring(data.indexOf(">") + 1, data.lastIndexOf("<"));
                }
                if (data.startsWith("<releasenotesversion>"))
                {
                    tempReleaseNotesVersion = data.substring(data.indexOf(">") + 1, data.lastIndexOf("</releasenotesversion>"));
                }
                if (data.startsWith("<releasenoteslink>"))
                {
                    tempReleaseNotesLink = data.substring(data.indexOf(">") + 1, data.lastIndexOf("</releasenoteslink>"));
                }

                // Every line is also passed to the update-block parser, which keeps its own state
                // across lines.
                parseForUpdates(data, softwareVersionInformationIds);

            }

            // Deletes the stored updates that the server no longer reported. This is reached only
            // when the whole reply was read without an exception.
            updateService.deleteObjectsById(softwareVersionInformationIds);

            reader.close();
            // Marked connected before the signature is checked, so a reply with a bad signature
            // still counts as a connection.
            connectionState = true;
            String salt = "SALT_PLACEHOLDER";
            // The expected signature is the MD5 of currentdate, version, the salt, valid and
            // downloadurl concatenated; a missing tag contributes the text "null".
            StringBuffer signatureBuffer = new StringBuffer();
            signatureBuffer.append(tempCurrentDay);
            signatureBuffer.append(tempCurrentVersion);
            signatureBuffer.append(salt);
            signatureBuffer.append(tempLicenseValid);
            signatureBuffer.append(tempDownloadURL);

            String signature = PasswordService.getInstance().getMd5Signature(signatureBuffer.toString());

            // Server values are adopted only on a matching signature. A blacklist flag of exactly
            // "false" sets LICENSE_BLACKLIST, and a later "true" does not reset it here.
            if (signature.equals(tempSignature))
            {
                this.currentDay = TimesHelper.getGregorianCalendar(tempCurrentDay);
                this.currentVersion = tempCurrentVersion;
                this.downloadURL = tempDownloadURL;
                if ("false".equals(tempLicenseValid))
                {
                    this.licenseStatus = LICENSE_BLACKLIST;
                    logger.info("set license invalid");
                }
                this.licenseMessage = tempLicenseMessage;
                this.releaseNotesLink = tempReleaseNotesLink;
                this.releaseNotesVersion = tempReleaseNotesVersion;
                logger.info("set current date to " + tempCurrentDay);
                logger.info("set current version to " + tempCurrentVersion);
                logger.info("set download URL to " + tempDownloadURL);
                logger.info("set license message to " + tempLicenseMessage);

                if (releaseNotesVersion != null)
                {
                    logger.info("got releasenotes for version " + releaseNotesVersion);
                }
                else
                {
                    logger.info("no releasenotes found");
                }
            }
            else
            {
                // On a mismatch, currentDay, the version, the download link and the release notes
                // keep their previous values.
                logger.warn("signature of update response does not match");
                this.licenseStatus = LICENSE_INVALID;
            }
            // The check time is renewed and stored encrypted after every fully read reply, whether
            // or not the signature matched.
            this.lastSuccessfulUpdateCheck = new GregorianCalendar();
            updateLastSuccessfulUpdate(lastSuccessfulUpdateCheck);
        }
        catch (TrialExpiredException e)
        {
            logger.warn("trial expired");
        }
        catch (MalformedURLException e)
        {
            // Both errors store LICENSE_UPDATE_PROBLEM in licenseStatus. That stored value lasts
            // until readLicense or a signed reply overwrites it.
            logger.error("MalformedURL: " + LicenseAndUpdateService.XML_URL);
            licenseStatus = LICENSE_UPDATE_PROBLEM;
            connectionState = false;
        }
        catch (IOException e)
        {
            logger.error("could not connect to server while trying to download update information: " + e.getMessage());
            licenseStatus = LICENSE_UPDATE_PROBLEM;
            connectionState = false;
        }
    }

    /**
     * Accumulators for the <update> block currently being parsed; they are filled line by line and
     * reset when a block opens and when it closes.
     */
    private String software = null;
    private String updateType = null;
    private int updateVersion = 0;
    private int updateSubVersion = 0;
    private int servicePack = 0;
    private int release = 0;
    private int bundle = 0;
    private String link = null;


    /**
     * Picks tags anywhere in the line, so one line may hold several tags. When </update> is seen,
     * the collected block is stored in the update service.
     */
    private void parseForUpdates(String data, List<Long> softwareVersionInformationIds)
    {
        if (data.indexOf("<update>") > -1)
        {
            software = null;
            updateType = null;
            updateVersion = 0;
            servicePack = 0;
            release = 0;
            bundle = 0;
            link = null;
        }
        if (data.indexOf("<software>") > -1)
        {
            // Each offset is the length of its opening tag: "<software>" has 10 characters,
            // "<updatetype>" has 12, and so on.
            software = data.substring(data.indexOf("<software>") + 10, data.indexOf("</software>"));
        }
        if (data.indexOf("<updatetype>") > -1)
        {
            updateType = data.substring(data.indexOf("<updatetype>") + 12, data.indexOf("</updatetype>"));
        }
        if (data.indexOf("<updateversion>") > -1)
        {
            updateVersion = Integer.parseInt(data.substring(data.indexOf("<updateversion>") + 15, data.indexOf("</updateversion>")));
        }
        if (data.indexOf("<updatesubversion>") > -1)
        {
            updateSubVersion = Integer.parseInt(data.substring(data.indexOf("<updatesubversion>") + 18,
                    data.indexOf("</updatesubversion>")));
        }
        if (data.indexOf("<servicepack>") > -1)
        {
            servicePack = Integer.parseInt(data.substring(data.indexOf("<servicepack>") + 13, data.indexOf("</servicepack>")));
        }
        if (data.indexOf("<release>") > -1)
        {
            release = Integer.parseInt(data.substring(data.indexOf("<release>") + 9, data.indexOf("</release>")));
        }
        if (data.indexOf("<bundle>") > -1)
        {
            bundle = Integer.parseInt(data.substring(data.indexOf("<bundle>") + 8, data.indexOf("</bundle>")));
        }
        if (data.indexOf("<link>") > -1)
        {
            link = data.substring(data.indexOf("<link>") + 6, data.indexOf("</link>"));
        }
        if (data.indexOf("</update>") > -1)
        {
            // A block is stored only with software, type, a non-zero version and a link; otherwise
            // it is dropped and the accumulators are reset.
            if (software != null && updateType != null && updateVersion != 0 && link != null)
            {
                UpdateService updateService = (UpdateService) registry.getService(UpdateService.class);
                try
                {
                    SoftwareVersionInformation updateBean;
                    // BES updates are looked up by their full version tuple; any other software is
                    // looked up by software and type only, so one record per pair is kept.
                    if ("BES".equals(software))
                    {
                        updateBean = updateService.getUpdate(software, updateType, updateVersion, updateSubVersion, servicePack);
                    }
                    else
                    {
                        updateBean = updateService.getUpdate(software, updateType);
                    }
                    // Only a changed link, bundle or release rewrites the record. Resetting
                    // acknowledged makes the changed update count as new again.
                    if (!link.equals(updateBean.getLink()) || bundle != updateBean.getBundle() || release != updateBean.getRelease())
                    {
                        updateBean.setLink(link);
                        updateBean.setBundle(bundle);
                        updateBean.setRelease(release);
                        updateBean.setAcknowledged(false);
                        updateService.updateObject(updateBean);
                    }
                    // vom Server noch gemeldetes Update behalten: id nicht mehr zum Loeschen vormerken
                    softwareVersionInformationIds.remove(updateBean.getId());

                }
                catch (ItemNotFoundException e)
                {
                    // No matching record exists, so a new one is created from the accumulated
                    // block. Its id was not in the deletion list and is not affected by it.
                    SoftwareVersionInformation softwareVersionInformation = new SoftwareVersionInformation();
                    softwareVersionInformation.setSoftware(software);
                    softwareVersionInformation.setType(updateType);
                    softwareVersionInformation.setVersion(updateVersion);
                    softwareVersionInformation.setSubVersion(updateSubVersion);
                    softwareVersionInformation.setServicePack(servicePack);
                    softwareVersionInformation.setRelease(release);
                    softwareVersionInformation.setBundle(bundle);
                    softwareVersionInformation.setLink(link);
                    updateService.addObject(softwareVersionInformation);
                }
            }
            software = null;
            updateType = null;
            updateVersion = 0;
            servicePack = 0;
            release = 0;
            bundle = 0;
            link = null;

        }
    }

    /**
     * The configuration holds the check time encrypted. An empty value or the text "null" leaves
     * the construction-time value in place.
     */
    private void readLastSuccessfulUpdate()
    {
        ConfigService configService = (ConfigService) registry.getService(ConfigService.class);
        try
        {
            String timeString = (String) configService.getValue(ConfigService.ConfigKey.LAST_SUCCESSFUL_UPDATE);
            if ((timeString.length() > 0) && (!"null".equals(timeString)))
            {
                timeString = PasswordService.getInstance().decrypt(timeString);
                this.lastSuccessfulUpdateCheck = TimesHelper.getGregorianCalendar(timeString);
            }
        }
        catch (ConfigServiceException e)
        {
            logger.error("error getting last successful update", e);
        }
    }

    private void updateLastSuccessfulUpdate(GregorianCalendar time)
    {
        ConfigService configService = (ConfigService) registry.getService(ConfigService.class);
        try
        {
            // Empty or null timestamps are skipped, so a stored value is never overwritten with
            // nothing.
            String timeString = TimesHelper.getTimestampString(time);
            if ((timeString != null) && (timeString.length() > 0))
            {
                timeString = PasswordService.getInstance().encrypt(timeString);

                configService.setValue(ConfigService.ConfigKey.LAST_SUCCESSFUL_UPDATE, timeString);
            }
            else
            {
                logger.debug("lsuc was '" + timeString + "'. skipped write");
            }
        }
        catch (ConfigServiceException e)
        {
            logger.error("error setting last successful update", e);
        }
    }

    /**
     * prueft, ob auf dem server eine neuere version als die lokal installierte verfuegbar ist
     *
     * @return true wenn update verfügbar
     */
    public boolean updatesAvailable()
    {
        boolean retVal = false;

        // Cuts an RC suffix, so 3.1.0RC2 is compared as 3.1.0.
        String localVersion = Version.getFullVersion();
        if (localVersion.indexOf("RC") > 0)
        {
            localVersion = localVersion.substring(0, localVersion.indexOf("RC"));
        }
        // Compares major, then minor, then patch, and both sides need at least three parts: local
        // 3.1.0 against remote 3.1.2 gives true. The initial remote value 0.0.0 gives false until
        // a signed reply arrives.
        String[] local = localVersion.split("\\.");
        String[] remote = this.currentVersion.split("\\.");
        if (
          ((Integer.parseInt(local[0]) < Integer.parseInt(remote[0]))
            || ((Integer.parseInt(local[0]) == Integer.parseInt(remote[0]))
            && (Integer.parseInt(local[1]) < Integer.parseInt(remote[1]))))
            || (((Integer.parseInt(local[0]) == Integer.parseInt(remote[0]))
            && (Integer.parseInt(local[1]) == Integer.parseInt(remote[1]))
            && (Integer.parseInt(local[2]) < Integer.parseInt(remote[2]))))
          )
        {
            retVal = true;
        }
        return retVal;
    }

    /**
     * 2 * 60 * 60 * 1000 = 7,200,000 ms, the period between server checks.
     */
    private long twoHours = 2 * 60 * 60 * 1000;

    private Timer timer;

    /**
     * Loads the stored check time first, so the seven-day rule counts from the last real check and
     * not from construction.
     */
    public void startCheckUpdateTask()
    {
        // last update aus der konfiguration holen
        this.readLastSuccessfulUpdate();
        CheckUpdateTask checkUpdateTask = new CheckUpdateTask();
        timer = new Timer(true);
        // A daemon timer does not keep the JVM alive. A delay of 0 runs the first check at once,
        // then at a fixed rate every two hours.
        timer.scheduleAtFixedRate(checkUpdateTask, 0, twoHours);
    }

    class CheckUpdateTask extends TimerTask
    {
        @Override
        public void run()
        {
            getCurrentVersionFromServer();
        }
    }

    /**
     * Stops further checks and clears the singleton, so that initialize can be called again.
     */
    public void destroy()
    {
        logger.debug("destroying LicenseAndUpdateService");
        if (timer != null)
        {
            timer.cancel();
        }
        instance = null;
    }

    public boolean isVersionAcknowledged()
    {
        return versionAcknowledged;
    }

    public void setVersionAcknowledged(boolean versionAcknowledged)
    {
        this.versionAcknowledged = versionAcknowledged;
    }

    public boolean isConnectionState()
    {
        return connectionState;
    }

    public void setConnectionState(boolean connectionState)
    {
        this.connectionState = connectionState;
    }

    public String getReleaseNotesLink()
    {
        return releaseNotesLink;
    }

    public void setReleaseNotesLink(String releaseNotesLink)
    {
        this.releaseNotesLink = releaseNotesLink;
    }

    public String getReleaseNotesVersion()
    {
        return releaseNotesVersion;
    }

    public void setReleaseNotesVersion(String releaseNotesVersion)
    {
        this.releaseNotesVersion = releaseNotesVersion;
    }

    /**
     * Reflects the addons found by the most recent readLicense.
     */
    public boolean isAddonAllowed(BNatorAddon addon) {
        return this.addons.contains(addon);
    }
}
