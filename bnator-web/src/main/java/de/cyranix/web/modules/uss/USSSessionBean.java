/*
 * Holds per-session state of the user area, kept in the HTTP session as "ussSessionBean": locale
 * and language, the logged-in user id, the selected page, software filter flags and the list of
 * admin actions. Commands set selectedPage, and the show methods map it to one of four menu
 * groups.
 */
package de.cyranix.web.modules.uss;

import de.cyranix.materials.bes.BESUserDBBean;
import de.cyranix.services.bes.BESUserAdminClient;
import de.cyranix.web.beans.LanguageProvider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class USSSessionBean implements Serializable, LanguageProvider
{
	private static final long serialVersionUID = -5478993398828974620L;
	private Locale locale; 
	private int languageType;
	/**
	 * USSCommand treats a null value as not logged in and redirects.
	 */
	private BESUserDBBean.Id besUserId;//BESUser ID
	private Page selectedPage;
    
    /**
     * Each constant belongs to exactly one of the four groups tested by showMyBlackBerry,
     * showMySoftware, showMyBBSupport and showMyBBAdmin, so at most one of them returns true.
     */
    public static enum Page
    {
    	PAGE_MY_DEVICE,
    	PAGE_MY_USAGE,
    	PAGE_MY_STATS,
    	PAGE_MY_INSTALLED_SERVICEOOKS,
    	PAGE_MY_INSTALLED_SOFTWARE,
    	PAGE_MY_INSTALLED_MODULES,
    	PAGE_MY_LINKREATOR,
    	PAGE_MY_SOFTWARE,
    	PAGE_MY_USER_GUIDE,
    	PAGE_MY_FAQ,
    	PAGE_MY_COMPANY_SUPPORT,
    	PAGE_MY_LOST_DEVICE,
    	PAGE_MY_ENTERPRISE_ACTIVATION,
    	PAGE_MY_SETTINGS    	    	
    }
    
    //Software
	private boolean filterRimApps = true; 
	/**
	 * Both software filter flags start enabled.
	 */
	private boolean filterRimMods = true;
	
	/**
	 * Action holders returned by the admin client; EAWizardPage1Command adds to this list and
	 * EAWizardPage2Command reads the last password action from it.
	 */
	private List<BESUserAdminClient.ActionHolder> actions = new ArrayList<BESUserAdminClient.ActionHolder>();
	
	public Locale getLocale()
	{
		return locale;
	}
	
	public void setLocale(Locale locale)
	{
		this.locale = locale;
	}
	
	public int getLanguageType()
	{
		return languageType;
	}
	
	public void setLanguageType(int languageType)
	{
		this.languageType = languageType;
	}

	public BESUserDBBean.Id getBesUserId()
	{
		return besUserId;
	}

	public void setBesUserId(BESUserDBBean.Id besUserId)
	{
		this.besUserId = besUserId;
	}


	/*Software*/
	public boolean isFilterRimApps()
	{
		return filterRimApps;
	}


	public void setFilterRimApps(boolean filterRimApps)
	{
		this.filterRimApps = filterRimApps;
	}


	public boolean isFilterRimMods()
	{
		return filterRimMods;
	}


	public void setFilterRimMods(boolean filterRimMods)
	{
		this.filterRimMods = filterRimMods;
	}


	public List<BESUserAdminClient.ActionHolder> getActions()
	{
		return actions;
	}


	public void setActions(List<BESUserAdminClient.ActionHolder> actions)
	{
		// The list is stored as given; passing null makes later clearActions and addAction calls
		// throw NullPointerException.
		this.actions = actions;
	}
	
	public void clearActions()
	{
		actions.clear();
	}
	
	public void addAction(BESUserAdminClient.ActionHolder action)
	{
		actions.add(action);
	}


	public Page getSelectedPage()
	{
		return selectedPage;
	}


	public void setSelectedPage(Page selectedPage)
	{
		this.selectedPage = selectedPage;
	}


	public boolean showMyBlackBerry()
	{
		boolean retVal = false;
		
		// With no page selected yet (null), every show method returns false.
		if(
			selectedPage == Page.PAGE_MY_DEVICE ||
			selectedPage == Page.PAGE_MY_USAGE ||
			selectedPage == Page.PAGE_MY_STATS)
			retVal = true;
		
		return retVal;
	}
	
	public boolean showMySoftware()
	{
		boolean retVal = false;
		
		if(
			selectedPage == Page.PAGE_MY_INSTALLED_SERVICEOOKS ||
			selectedPage == Page.PAGE_MY_INSTALLED_SOFTWARE ||
			selectedPage == Page.PAGE_MY_INSTALLED_MODULES ||
			selectedPage == Page.PAGE_MY_LINKREATOR ||
			selectedPage == Page.PAGE_MY_SOFTWARE)
			retVal = true;
		
		return retVal;
	}

	public boolean showMyBBSupport()
	{
		boolean retVal = false;
		
		if(
			selectedPage == Page.PAGE_MY_USER_GUIDE ||
			selectedPage == Page.PAGE_MY_FAQ ||
			selectedPage == Page.PAGE_MY_COMPANY_SUPPORT)
			retVal = true;
		
		return retVal;
	}

	public boolean showMyBBAdmin()
	{
		boolean retVal = false;
		
		if(
			selectedPage == Page.PAGE_MY_LOST_DEVICE ||
			selectedPage == Page.PAGE_MY_ENTERPRISE_ACTIVATION ||
			selectedPage == Page.PAGE_MY_SETTINGS)
			retVal = true;
		
		return retVal;
	}
}
