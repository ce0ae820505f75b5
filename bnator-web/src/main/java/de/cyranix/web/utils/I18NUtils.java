/*
 * Sets up per-request localization for the web layer. doLanguage picks the locale from, in rising
 * priority, the configured default, a token-checked language cookie, or an explicit change
 * request. It then stores the locale and its language type in the LanguageProvider and the JSTL
 * localization context. doTimezone takes the zone from a timezone cookie or the server default and
 * stores it in the session bean and JSTL.
 */
package de.cyranix.web.utils;

import de.cyranix.services.ConfigService;
import de.cyranix.services.LanguageService;
import de.cyranix.web.beans.LanguageProvider;
import de.cyranix.web.beans.SessionBean;

import java.util.Locale;
import java.util.TimeZone;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.jstl.core.Config;
import javax.servlet.jsp.jstl.fmt.LocalizationContext;

import org.apache.commons.lang.LocaleUtils;

public class I18NUtils {
	public static void doLanguage(HttpServletRequest req, HttpServletResponse resp, LanguageProvider languageProvider, ConfigService configService) {
		String languageToken = (String) configService.getValue(ConfigService.ConfigKey.LANGUAGE_TOKEN);
		
		// check cookies for languages
		Locale locale;
		locale = LocaleUtils.toLocale((String) configService.getValue(ConfigService.ConfigKey.LANGUAGE_DEFAULT));

		Cookie[] cookies = req.getCookies();
		if (cookies != null) {
			for (int i = 0; i < cookies.length; i++) {
				if (cookies[i].getName().equals("language")) {
					String[] value = cookies[i].getValue().split(":");
					// The cookie value is "token:locale" and is only accepted when the token
					// matches the configured one. Changing the token voids old cookies. The last
					// matching cookie wins.
					if (value.length==2 && languageToken.equals(value[0])) {
						locale = LocaleUtils.toLocale(value[1]);
					}
				}
			}
		}

		// change language, if desired
		if (req.getParameter("act") != null && req.getParameter("act").equals("changelanguage")) {
			String language = req.getParameter("language");
			locale = LocaleUtils.toLocale(language);
			Cookie languageCookie = new Cookie("language", languageToken + ":" + language);
			languageCookie.setMaxAge(60 * 60 * 24 * 5); // 5 days
			// Scoped to the web application's context path, so the browser sends the cookie back
			// only with requests under that path.
			languageCookie.setPath(req.getContextPath());
			resp.addCookie(languageCookie);
		}

		// Set language in language provider
		languageProvider.setLocale(locale);

		languageProvider.setLanguageType(LanguageService.getInstance().getLanguageType(locale));
		// The bundle is looked up for the provider's locale, so JSTL fmt tags render pages in the
		// chosen language.
		Config.set(req, "javax.servlet.jsp.jstl.fmt.localizationContext", new LocalizationContext(LanguageService.getInstance().getResourceBundle(languageProvider.getLocale()), languageProvider.getLocale()));
	}
	
	public static void doTimezone(HttpServletRequest req, HttpServletResponse resp, SessionBean sessionBean) {
		// check cookies for time zone
		TimeZone timeZone = TimeZone.getDefault();

		Cookie[] cookies = req.getCookies();
		if (cookies != null) {
			for (int i = 0; i < cookies.length; i++) {
				if (cookies[i].getName().equals("timezone")) {
					// TimeZone.getTimeZone yields GMT for an unrecognised ID; the last timezone
					// cookie wins.
					timeZone = TimeZone.getTimeZone(cookies[i].getValue());
				}
			}
		}
		sessionBean.setTimeZone(timeZone);
		Config.set(req, "javax.servlet.jsp.jstl.fmt.timeZone", timeZone);
	}
}
