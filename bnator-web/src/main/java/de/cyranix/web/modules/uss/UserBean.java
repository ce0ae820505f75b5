/*
 * Carries everything shown about one device user, as plain properties that callers fill and read.
 * This covers the user record, policy, traffic limit, installed applications, modules and service
 * books, paging values, monthly statistics and month names, plus user guides and actions. The two
 * month-indexed properties use fixed twelve-slot arrays with range-checked accessors. Other values
 * are stored and returned by reference without checks or derivation.
 */
package de.cyranix.web.modules.uss;

import de.cyranix.db.materials.BBInstalledModule;
import de.cyranix.db.materials.ServiceBook;
import de.cyranix.materials.bes.BBApplication;
import de.cyranix.materials.bes.BESITPolicy;
import de.cyranix.materials.bes.BESUserDBBean;
import de.cyranix.materials.bes.BESUserStatsDBBean;
import de.cyranix.web.beans.ActionBean;

import java.util.Set;

public class UserBean
{
    private BESUserDBBean besUser;
    private String message;
    /**
     * Starts false until a caller sets it.
     */
    private boolean domino = false;
    private BESITPolicy itPolicy;
    private long defaultTrafficLimit;
    /**
     * The three counts are stored separately and are not computed from the matching arrays, so a
     * caller must set both the count and the array to keep them consistent.
     */
    private int numInstalledModules;
    private int numInstalledApplications;
    private int numInstalledServiceBooks;
    private BBApplication[] installedApplications;
    private BBInstalledModule[] installedModules;
    private ServiceBook[] installedServiceBooks;
    /**
     * start and max default to 0 and 20 and are only stored here. Nothing in this class checks
     * them against the arrays or the counts.
     */
    private int start = 0;
    private int max = 20;
    private BESUserStatsDBBean monthStats;
    /**
     * Twelve slots indexed 0 to 11. A slot stays null until setAllMonthStats fills it.
     */
    private BESUserStatsDBBean[] allMonthStats = new BESUserStatsDBBean[12];
    /**
     * Slots hold null until setMonthName writes them.
     */
    private String[] monthNames = new String[12];
    private boolean showDevicePicture;
    private Set<String> availableUserGuides;
    private ActionBean[] actions;

    public BESUserDBBean getBesUser()
    {
        return this.besUser;
    }

    public void setBesUser(BESUserDBBean besUser)
    {
        this.besUser = besUser;
    }

    public String getMessage()
    {
        return this.message;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public boolean isDomino()
    {
        return this.domino;
    }

    public void setDomino(boolean domino)
    {
        this.domino = domino;
    }

    public BESITPolicy getItPolicy()
    {
        return this.itPolicy;
    }

    public void setItPolicy(BESITPolicy itPolicy)
    {
        this.itPolicy = itPolicy;
    }

    public long getDefaultTrafficLimit()
    {
        return this.defaultTrafficLimit;
    }

    public void setDefaultTrafficLimit(long defaultTrafficLimit)
    {
        this.defaultTrafficLimit = defaultTrafficLimit;
    }

    public BBApplication[] getInstalledApplications()
    {
        return this.installedApplications;
    }

    public void setInstalledApplications(BBApplication[] installedApplications)
    {
        this.installedApplications = installedApplications;
    }

    public BBInstalledModule[] getInstalledModules()
    {
        return this.installedModules;
    }

    public void setInstalledModules(BBInstalledModule[] installedModules)
    {
        this.installedModules = installedModules;
    }

    public ServiceBook[] getInstalledServiceBooks()
    {
        return this.installedServiceBooks;
    }

    public void setInstalledServiceBooks(ServiceBook[] installedServiceBooks)
    {
        this.installedServiceBooks = installedServiceBooks;
    }

    public int getNumInstalledApplications()
    {
        return this.numInstalledApplications;
    }

    public void setNumInstalledApplications(int numInstalledApplications)
    {
        this.numInstalledApplications = numInstalledApplications;
    }

    public int getNumInstalledModules()
    {
        return this.numInstalledModules;
    }

    public void setNumInstalledModules(int numInstalledModules)
    {
        this.numInstalledModules = numInstalledModules;
    }

    public int getNumInstalledServiceBooks()
    {
        return this.numInstalledServiceBooks;
    }

    public void setNumInstalledServiceBooks(int numInstalledServiceBooks)
    {
        this.numInstalledServiceBooks = numInstalledServiceBooks;
    }

    public BESUserStatsDBBean getMonthStats()
    {
        return this.monthStats;
    }

    public void setMonthStats(BESUserStatsDBBean monthStats)
    {
        this.monthStats = monthStats;
    }

    /**
     * An index outside 0 to 11 gives null, the same result as an unfilled slot. For example, month
     * 12 returns null, and so does month 3 if nothing was stored there.
     */
    public BESUserStatsDBBean getFromAllMonthStats(int month)
    {
        BESUserStatsDBBean retVal = null;
        if (month >= 0 && month < 12)
        {
            retVal = this.allMonthStats[month];
        }
        return retVal;
    }

    /**
     * An out-of-range month is silently ignored instead of throwing, so a write to month 12 leaves
     * the array unchanged.
     */
    public void setAllMonthStats(int month, BESUserStatsDBBean monthStats)
    {
        if (month >= 0 && month < 12)
        {
            this.allMonthStats[month] = monthStats;
        }
    }

    public int getMax()
    {
        return this.max;
    }

    public void setMax(int max)
    {
        this.max = max;
    }

    public int getStart()
    {
        return this.start;
    }

    public void setStart(int start)
    {
        this.start = start;
    }

    /**
     * An index outside 0 to 11 gives an empty string, but an in-range slot that was never set
     * still returns null, so callers can see either value.
     */
    public String getMonthName(int month)
    {
        String retVal = "";
        if (month >= 0 && month < 12)
        {
            retVal = this.monthNames[month];
        }
        return retVal;
    }

    /**
     * Out-of-range months are dropped without notice, as in setAllMonthStats.
     */
    public void setMonthName(int month, String monthName)
    {
        if (month >= 0 && month < 12)
        {
            this.monthNames[month] = monthName;
        }
    }

    public Set<String> getAvailableUserGuides()
    {
        // The set held by the field is returned as is, so changes through it affect this bean.
        return this.availableUserGuides;
    }

    public void setAvailableUserGuides(Set<String> availableUserGuides)
    {
        this.availableUserGuides = availableUserGuides;
    }

    public boolean isShowDevicePicture()
    {
        return this.showDevicePicture;
    }

    public void setShowDevicePicture(boolean showDevicePicture)
    {
        this.showDevicePicture = showDevicePicture;
    }

    public ActionBean[] getActions()
    {
        return actions;
    }

    public void setActions(ActionBean[] actions)
    {
        this.actions = actions;
    }
}
