/*
 * Builds the out of coverage report. For each home network it counts all users, then narrows the
 * same filter to users whose last contact is older than the configured minutes and counts again.
 * The two counts give a percentage. A provider is marked red when both its count and its
 * percentage reach the configured minimums. Providers are collected sorted by name. For the
 * provider named in the request, the narrowed user list is fetched as well.
 */
package de.cyranix.web.modules.outofcoverage;

import de.cyranix.services.ConfigService;
import de.cyranix.services.bes.BESService;
import de.cyranix.services.bes.BESUserFilter;
import de.cyranix.services.bes.BESUserFilterRestriction;
import de.cyranix.web.beans.SessionBean;
import de.cyranix.web.modules.WebServlet;

import java.io.IOException;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class OutOfCoverageServlet extends WebServlet {

	private static final long serialVersionUID = 3258128042420286514L;

	@Override
	protected void doWork(HttpServletRequest req, HttpServletResponse resp)
			throws Exception, IOException {
		SessionBean sessionBean = getSessionBean(req);
		OutOfCoverageBean outOfCoverageBean = new OutOfCoverageBean();
		
		BESService besService = getServiceRegistry().getService(BESService.class);
		ConfigService configService = getServiceRegistry().getService(ConfigService.class);
		
		int timeLimit = configService.getIntegerValue(ConfigService.ConfigKey.OUT_OF_COVERAGE_MINIMUM_MINUTES);
		int minimumDevices = configService.getIntegerValue(ConfigService.ConfigKey.OUT_OF_COVERAGE_MINIMUM_DEVICES);
		int minimumPercent = configService.getIntegerValue(ConfigService.ConfigKey.OUT_OF_COVERAGE_MINIMUM_PERCENT);
		GregorianCalendar time = new GregorianCalendar();
		// Cutoff example: with a limit of 30 minutes at 12:00, users last seen before 11:30 count
		// as out of coverage.
		time.add(GregorianCalendar.MINUTE, -timeLimit);
		
		// Compared case-insensitively, so two home networks differing only in case count as equal
		// and the set keeps only the first.
		Set<ProviderBean> providerList = new TreeSet<ProviderBean>(new Comparator<ProviderBean>() {
			public int compare(ProviderBean first, ProviderBean second) {
				return first.getProviderName().compareToIgnoreCase(second.getProviderName());
			}
		});
		String showProvider = null;
		// A user list is built only when act is show; otherwise showProvider stays null and no
		// provider matches it.
		if ("show".equals(req.getParameter("act"))) {
			showProvider = req.getParameter("provider");
		}
		String[] homenetworks = besService.getHomeNetworks();
		for (String homenetwork : homenetworks) {
			ProviderBean provider = new ProviderBean();
			provider.setProviderName(homenetwork);
			BESUserFilter filter = besService.createBESUserFilter();
			filter.add(BESUserFilterRestriction.eq(BESUserFilter.Field.HOME_NETWORK, homenetwork));
			long providerUserCount = besService.getBESUserCount(filter);
			provider.setUserCount((int)providerUserCount);

			// Adds to the same filter, so the total count must be taken before this line or it
			// would equal the out of coverage count.
			filter.add(BESUserFilterRestriction.lt(BESUserFilter.Field.LAST_CONTACT_TIME, time));

			long oocUserCount = besService.getBESUserCount(filter);
			provider.setUsersOutOfCoverage((int)oocUserCount);

			float percent;
			// Example: 5 of 20 users out of coverage gives 25.0; a provider with no users gets 0
			// instead of a division by zero.
			if (providerUserCount > 0) {
				percent = provider.getUsersOutOfCoverage() * 100.0f / provider.getUserCount();
			} else {
				percent = 0;
			}
			provider.setPercent(percent);

			// Both thresholds must hold: with minimums of 3 devices and 10 percent, 2 of 5 users
			// (40 percent) stays green.
			if ((provider.getUsersOutOfCoverage() >= minimumDevices) && (percent >= minimumPercent)) {
				provider.setStatusPic("red.png");
			}

			if (homenetwork.equals(showProvider)) {
				// Uses the fully narrowed filter, so the iterator lists only this provider's out
				// of coverage users.
				filter.setOrder(BESUserFilter.Field.LAST_CONTACT_TIME, false);
				outOfCoverageBean.setOutOfCoverageUsers(besService.getBESUsersIterator(filter));
			}
			
			providerList.add(provider);
		}
		outOfCoverageBean.setProviders(providerList.toArray(new ProviderBean[providerList.size()]));
		
		logUserAction(sessionBean.getUsername(), "view out of coverage");
		req.setAttribute("outOfCoverageBean", outOfCoverageBean);
		getServletContext().getRequestDispatcher("/outofcoverage.jsp").forward(req,resp);		
	}

}
