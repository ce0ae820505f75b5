/*
 * Holds the state of the BES user list view as a plain bean: the search text and sub-module,
 * paging and sort values, lookup lists for servers, domains and applications, the table generator
 * with its list parameters, the available actions, and a sorted set of filter entries. Almost
 * every member stores or returns a field as it is given, and the bean computes none of its paging
 * values itself. The only logic is in UserFilterEntry's ordering, which the filterEntries TreeSet
 * relies on, and in setFilterEntries, which copies into that set. It also keeps a link to a
 * SelectedUsersBean holding the selected users per server.
 */
package de.cyranix.web.modules.besuser;

import de.cyranix.export.TableGenerator;
import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.materials.bes.BESUserDBBean;
import de.cyranix.materials.mail.MailServer;
import de.cyranix.services.bes.BESUserFilter;
import de.cyranix.web.beans.ActionBean;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class BESUsersBean {

    private String searchString;
    private String clientVersion;

    /**
     * Set to "search" by the constructor, so a fresh bean opens on that sub-module.
     */
    private String submod;


    /**
     * One filter choice shown with the list: a label, a count, the request parameters that apply
     * it, a selected flag, and a noInfo flag that moves it to the end of the sort order. compareTo
     * lets instances sit in the filterEntries TreeSet.
     */
    public static class UserFilterEntry implements Comparable<UserFilterEntry> {

        private String text;
        private long count;
        /**
         * Stored by reference as given; nothing here copies or checks the map.
         */
        private Map<String, String> parameter;
        private boolean selected;
        private boolean noInfo;

        /**
         * @return the text
         */
        public String getText() {
            return text;
        }

        /**
         * @param text the text to set
         */
        public void setText(String text) {
            this.text = text;
        }

        /**
         * @return the count
         */
        public long getCount() {
            return count;
        }

        /**
         * @param count the count to set
         */
        public void setCount(long count) {
            this.count = count;
        }

        /**
         * @return the parameter
         */
        public Map<String, String> getParameter() {
            return parameter;
        }

        /**
         * @param parameter the parameter to set
         */
        public void setParameter(Map<String, String> parameter) {
            this.parameter = parameter;
        }

        /**
         * @return the selected
         */
        public boolean isSelected() {
            return selected;
        }

        /**
         * @param selected the selected to set
         */
        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        /**
         * @return the noInfo
         */
        public boolean isNoInfo() {
            return noInfo;
        }

        /**
         * @param noInfo the noInfo to set
         */
        public void setNoInfo(boolean noInfo) {
            this.noInfo = noInfo;
        }

        /**
         * Orders entries by text ignoring case, with noInfo entries after all others. The result
         * is never 0: an entry flagged noInfo returns 1 whatever the other is, so two noInfo
         * entries each claim to be greater, and equal texts also give 1. For example "Mail"
         * against "mail" gives 0 from compareToIgnoreCase, turned into 1, so a TreeSet keeps both
         * and places the one added later after the earlier one.
         */
        public int compareTo(UserFilterEntry other) {
            if (isNoInfo()) {
                return 1;
            }

            if (other.isNoInfo()) {
                return -1;
            }

            // Neither entry is flagged noInfo at this point, so both texts must be non-null; a
            // null text throws NullPointerException.
            int result = getText().compareToIgnoreCase(other.getText());

            return result != 0 ? result : 1;
        }

    }
    /**
     * Paging values are only stored here: callers set page, pageCount, start, previous, next and
     * the hide flags, and the view reads them back unchanged.
     */
    private int pageCount = 0;
    private int page = 0;

    private int start = 0;
    private int userCount = 0;
    private int userSum = 0;
    private int previous = 0;
    private int next = 0;
    /**
     * Sort column and direction as set by the caller; the bean does not interpret them.
     */
    private int order;
    private boolean desc;

    private boolean hideNext = false;
    private boolean hidePrev = false;

    private MailServer[] mailServers;
    private BESServerDBBean[] besServers;
    private String subSelect;
    private String besId;
    private String mailId;
    private boolean clientVersionsExist;
    /**
     * Declared as HashMap rather than Map, so its getter and setter use that concrete type too.
     */
    private HashMap<String, Long> applicationsCount;
    private String application;
    private String emailDomain;
    private String[] emailDomains;
    private int topCount;

    private String nonRimApplication;
    private String[] nonRimApplications;

    private String[] applicationNames;

    /**
     * Stays the same TreeSet for the bean's lifetime, because setFilterEntries refills it instead
     * of replacing it; iteration follows UserFilterEntry.compareTo.
     */
    private Set<UserFilterEntry> filterEntries = new TreeSet<UserFilterEntry>();

    // new table stuff
    private TableGenerator<BESUserDBBean, BESUserFilter.Field> tableGenerator;
    /**
     * Starts empty and grows only through addListParameter; no method here removes or clears
     * entries.
     */
    private Map<String, String> listParameter = new HashMap<String, String>();

    // selected Users Tab
    private SelectedUsersBean selectedUsersBean;
    
    
    private String message;
    private String listHeader;

    private ActionBean[] actions;
    
    public SelectedUsersBean getSelectedUsersBean() {
        return selectedUsersBean;
    }

    public void setSelectedUsersBean(SelectedUsersBean selectedUsersBean) {
        this.selectedUsersBean = selectedUsersBean;
    }

    /**
     * Starts with an empty search text rather than null; the arrays and most other references stay
     * null until set, apart from filterEntries and listParameter.
     */
    public BESUsersBean() {
        searchString = "";
        this.submod = "search";
    }

    public String getSearchString() {
        return searchString;
    }

    public void setSearchString(String searchString) {
        this.searchString = searchString;
    }

    public String getSubmod() {
        return this.submod;
    }

    public void setSubmod(String submod) {
        this.submod = submod;
    }

    public int getNext() {
        return next;
    }

    public void setNext(int next) {
        this.next = next;
    }

    public int getPrevious() {
        return previous;
    }

    public void setPrevious(int previous) {
        this.previous = previous;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getUserCount() {
        return userCount;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    public int getUserSum() {
        return this.userSum;
    }

    public void setUserSum(int userSum) {
        this.userSum = userSum;
    }

    public boolean isHideNext() {
        return hideNext;
    }

    public void setHideNext(boolean hideNext) {
        this.hideNext = hideNext;
    }

    public boolean isHidePrev() {
        return hidePrev;
    }

    public void setHidePrev(boolean hidePrev) {
        this.hidePrev = hidePrev;
    }

    public BESServerDBBean[] getBesServers() {
        return besServers;
    }

    public void setBesServers(BESServerDBBean[] besServers) {
        this.besServers = besServers;
    }

    public MailServer[] getMailServers() {
        return mailServers;
    }

    public void setMailServers(MailServer[] mailServers) {
        this.mailServers = mailServers;
    }

    public String getSubSelect() {
        return subSelect;
    }

    public void setSubSelect(String subSelect) {
        this.subSelect = subSelect;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    public String getBesId() {
        return this.besId;
    }

    public void setBesId(String besId) {
        this.besId = besId;
    }

    public String getMailId() {
        return this.mailId;
    }

    public void setMailId(String mailId) {
        this.mailId = mailId;
    }

    public HashMap<String, Long> getApplicationsCount() {
        return applicationsCount;
    }

    public String[] getApplicationNames() {
        return applicationNames;
    }

    public void setApplicationNames(String[] appNames) {
        this.applicationNames = appNames;
    }

    public void setApplicationsCount(HashMap<String, Long> applicationsCount) {
        this.applicationsCount = applicationsCount;
    }

    public String getApplication() {
        return application;
    }

    public void setApplication(String application) {
        this.application = application;
    }
    
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Returns the same field as isClientVersionsExist; only the is-form follows the JavaBean
     * getter pattern, so property lookups by name go through that one.
     */
    public boolean clientVersionsExist() {
        return this.clientVersionsExist;
    }

    public void setClientVersionsExist(boolean clientVersionsExist) {
        this.clientVersionsExist = clientVersionsExist;
    }

    public String[] getEmailDomains() {
        return this.emailDomains;
    }

    public void setEmailDomains(String[] domains) {
        this.emailDomains = domains;
    }

    public String getEmailDomain() {
        return this.emailDomain;
    }

    public void setEmailDomain(String emailDomain) {
        this.emailDomain = emailDomain;
    }

    public int getTopCount() {
        return topCount;
    }

    public void setTopCount(int topCount) {
        this.topCount = topCount;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public String[] getNonRimApplications() {
        return nonRimApplications;
    }

    public void setNonRimApplications(String[] nonRimApplications) {
        this.nonRimApplications = nonRimApplications;
    }

    public String getNonRimApplication() {
        return this.nonRimApplication;
    }

    public void setNonRimApplication(String nonRimApplication) {
        this.nonRimApplication = nonRimApplication;
    }

    public boolean isClientVersionsExist() {
        return clientVersionsExist;
    }

    /**
     * @return the tableGenerator
     */
    public TableGenerator<BESUserDBBean, BESUserFilter.Field> getTableGenerator() {
        return tableGenerator;
    }

    /**
     * @param tableGenerator the tableGenerator to set
     */
    public void setTableGenerator(TableGenerator<BESUserDBBean, BESUserFilter.Field> tableGenerator) {
        this.tableGenerator = tableGenerator;
    }

    /**
     * @return the listParameter
     */
    public Map<String, String> getListParameter() {
        // Returns the live map, so changes made by the caller show up in the bean.
        return listParameter;
    }

    /**
     * A second call with the same parameter name replaces the earlier value.
     */
    public void addListParameter(String parameter, String value) {
        listParameter.put(parameter, value);
    }

    public boolean isDesc() {
        return desc;
    }

    public void setDesc(boolean desc) {
        this.desc = desc;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * @return the actions
     */
    public ActionBean[] getActions() {
        return actions;
    }

    /**
     * @param actions the actions to set
     */
    public void setActions(ActionBean[] actions) {
        this.actions = actions;
    }

    /**
     * @return the filterEntries
     */
    public Collection<UserFilterEntry> getFilterEntries() {
        // Returns the live TreeSet, already in compareTo order; entries added through it are
        // sorted too.
        return filterEntries;
    }

    /**
     * @param filterEntries the filterEntries to set
     */
    public void setFilterEntries(Collection<UserFilterEntry> filterEntries) {
        // Clears and refills the existing set instead of keeping the caller's collection, so
        // entries are re-sorted by compareTo and entries with equal text all survive. Passing the
        // set returned by getFilterEntries empties it, since it is cleared before the copy; a null
        // argument throws from addAll after the set has been emptied.
        this.filterEntries.clear();
        this.filterEntries.addAll(filterEntries);
    }

    public String getListHeader() {
        return listHeader;
    }

    public void setListHeader(String listHeader) {
        this.listHeader = listHeader;
    }
}
