/*
 * Shows and saves the user's language and time zone settings. When the "set" parameter is present,
 * it writes a language cookie and, if a zone was given, a time zone cookie, both scoped to the
 * context path, then redirects to the return URL. Otherwise it lists the available languages and,
 * for a logged-in session, splits the current zone into region and location and builds sorted
 * lists of all regions and of the locations in the chosen region. An Ajax request refreshes only
 * the locations zone.
 */
package de.cyranix.web.modules.main;

import com.drarivel.bnator.web.JSPCommand;
import com.drarivel.bnator.web.RedirectCommand;
import com.drarivel.bnator.web.ServletCommand;

import de.cyranix.services.ConfigService;
import de.cyranix.web.beans.SessionBean;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.ajaxanywhere.AAUtils;
import org.apache.commons.lang.StringUtils;

public class SettingsCommand extends com.drarivel.bnator.web.ServletCommand {

	/**
	 * A LinkedHashMap keeps the order en, de, fr, and each locale maps to its English name, for
	 * example de to "German".
	 */
	public static final Map<Locale, String> AVAILABLE_LANGUAGES = new LinkedHashMap<Locale, String>();
	static {
		for (String language : new String[] {
				"en", "de", "fr"
		}) {
			Locale locale = new Locale(language);
			AVAILABLE_LANGUAGES.put(locale, locale.getDisplayLanguage(Locale.ENGLISH));
		}
	}

	public SettingsCommand(String returnURL) {
		this.returnURL = returnURL;
	}

	private final String returnURL;

	/* (non-Javadoc)
	 * @see com.drarivel.bnator.web.ServletCommand#execute(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	@Override
	public ServletCommand execute(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {

		if (!StringUtils.isEmpty(req.getParameter("set"))) {
			ConfigService configService = getServiceRegistry().getService(ConfigService.class);

			String languageToken = (String) configService.getValue(ConfigService.ConfigKey.LANGUAGE_TOKEN);
			String language = req.getParameter("language");
			Cookie languageCookie = new Cookie("language", languageToken + ":" + language);
			// Both cookies last five days, which is 432000 seconds.
			languageCookie.setMaxAge(5 * 24 * 60 * 60);
			languageCookie.setPath(req.getContextPath());
			resp.addCookie(languageCookie);

			String timezoneId = req.getParameter("timezone");
			if (!StringUtils.isEmpty(timezoneId)) {
				Cookie timezoneCookie = new Cookie("timezone", timezoneId);
				timezoneCookie.setMaxAge(5 * 24 * 60 * 60);
				timezoneCookie.setPath(req.getContextPath());
				resp.addCookie(timezoneCookie);
			}
			return new RedirectCommand(this.returnURL);
		}

		req.setAttribute("availableLanguages", AVAILABLE_LANGUAGES);
		SessionBean session = getSessionBean(req);
		if (session != null && session.getUserId() != null) {
			String[] timezone;
			if (!StringUtils.isEmpty(req.getParameter("timezone"))) {
				// A split limit of 2 keeps everything after the first slash, so
				// "America/Argentina/Buenos_Aires" becomes "America" and "Argentina/Buenos_Aires".
				// A zone without a slash, such as "UTC", yields one element, and no location then
				// matches.
				timezone = req.getParameter("timezone").split("/", 2);
			} else {
				timezone = session.getTimeZone().getID().split("/", 2);
			}
			req.setAttribute("timezone", timezone);

			Set<String> regions = new TreeSet<String>();
			Set<String> locations = new TreeSet<String>();
			for (String timeZoneId : TimeZone.getAvailableIDs()) {
				if (timeZoneId.contains("/")) {
					// Zones without a slash and those under Etc/ or SystemV/ are left out. The
					// TreeSets sort the names and drop the many duplicate regions.
					if ((!timeZoneId.startsWith("Etc/")) && (!timeZoneId.startsWith("SystemV/"))) {
						String[] split = timeZoneId.split("/", 2);
						regions.add(split[0]);
						if (split[0].equals(timezone[0])) {
							locations.add(split[1]);
						}
					}
				}
			}
			req.setAttribute("regions", regions);
			req.setAttribute("locations", locations);
		}
		if (AAUtils.isAjaxRequest(req)) {
			AAUtils.addZonesToRefresh(req, "locations");
		}
		return new JSPCommand("/settings.jsp");
	}
}
