/*
 * Exercises the application repository and favourite icon admin screens with one admin browser per
 * test. Ids are never known in advance: the helper find extracts them from the returned HTML by
 * regular expression, and each later request is built from the extracted ids. Results are
 * confirmed both in the rendered pages and through the applications and favourites services.
 */
package de.cyranix.web.modules.admin;

import static org.junit.Assert.*;

import de.cyranix.materials.User;
import de.cyranix.materials.uss.Application;
import de.cyranix.services.uss.ApplicationsService;
import de.cyranix.services.uss.FavoritesService;
import de.cyranix.web.WebApp;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * Application repository and favourite icons: an administrator adds an application with a
 * version, uploads its jad and cod files (multipart), renames it and removes a file, the version
 * and the application; icons for the users' links are uploaded and deleted.
 */
public class AdminRepositoryTest {

	private final WebApp.Browser admin;

	public AdminRepositoryTest() throws Exception {
		admin = new WebApp.Browser("w6admin", User.Type.ADMIN);
	}

	/**
	 * Returns capture group 1 of the first match and fails the test, with the whole page as the
	 * message, when nothing matches; every pattern passed in must contain a group.
	 */
	private static String find(String page, String regex) {
		Matcher matcher = Pattern.compile(regex).matcher(page);
		assertTrue(page, matcher.find());
		return matcher.group(1);
	}

	@Test
	public void applicationWithVersionsAndFiles() throws Exception {
		String page = admin.post("/test", "mod", "admin", "submod", "apprepos", "name", "W6 App", "description", "for the field staff",
				"addapp", "Add");
		// The application id comes from its edit link, where the page escapes the ampersand as
		// "&amp;".
		String app = find(page, "subsubmod=editapp&amp;id=(\\d+)\">W6 App</a></td><td>for the field staff</td>");
		page = admin.post("/test", "mod", "admin", "submod", "apprepos", "subsubmod", "editapp", "id", app, "version", "1.0",
				"addversion", "Add");
		String version = find(page, "versionid=(\\d+)\">1.0</a>");

		// The version's edit URL; each upload posts to it with a type field that chooses jad or
		// cod.
		String self = "/test?mod=admin&submod=apprepos&subsubmod=editversion&id=" + app + "&versionid=" + version;
		admin.upload(self, "file", "w6app.jad", "MIDlet-Name: W6 App\n".getBytes(StandardCharsets.UTF_8), "type", "jad");
		page = admin.upload(self, "file", "w6app.cod", new byte[] { 1, 2, 3 }, "type", "cod");
		assertTrue(page, page.contains("<td>JAD</td><td>w6app.jad</td>") && page.contains("<td>COD</td><td>w6app.cod</td>"));
		// The file is fetched through the path of application id, version id and file name, and
		// its body is compared byte for byte.
		admin.get("/test/apprepos/" + app + "/" + version + "/w6app.cod");
		assertArrayEquals(new byte[] { 1, 2, 3 }, admin.response.body());

		// The file id is taken from the link in the w6app.cod row of the page returned by the cod
		// upload.
		page = admin.get(self + "&act=delfile&fileid=" + find(page, "<td>w6app.cod</td><td><a href=\"[^\"]*fileid=(\\d+)\""));
		assertFalse(page, page.contains("w6app.cod"));
		admin.post("/test", "mod", "admin", "submod", "apprepos", "subsubmod", "editapp", "id", app, "name", "W6 App 2", "description",
				"", "updateapp", "Save");
		Application application = WebApp.registry().getService(ApplicationsService.class).getApplicationById(Integer.parseInt(app));
		assertEquals("W6 App 2", application.getName());
		// After the cod file is deleted, the version keeps one jad and no cod; the rename also
		// empties the description.
		assertEquals(1, application.getVersions().get(0).getJads().size());
		assertEquals(0, application.getVersions().get(0).getCods().size());

		// The version is deleted before the application, and each page is checked for the removed
		// entry.
		page = admin.get("/test?mod=admin&submod=apprepos&subsubmod=editapp&id=" + app + "&act=delversion&versionid=" + version);
		assertFalse(page, page.contains(">1.0</a>"));
		page = admin.get("/test?mod=admin&submod=apprepos&act=delapp&id=" + app);
		assertFalse(page, page.contains("W6 App 2"));
	}

	@Test
	public void favouriteIconsAreUploadedAndDeleted() throws Exception {
		// Only the round trip of these bytes is checked: what the service stores must equal what
		// was uploaded.
		byte[] png = { (byte) 0x89, 'P', 'N', 'G', 13, 10 };
		String page = admin.upload("/test?mod=admin&submod=favorites&act=addicon", "icon", "w6star.png", png);
		String icon = find(page, "<img src=\"BNator/favorites/icon\\?id=(\\d+)\" alt=\"\"></td><td>w6star.png</td>");
		FavoritesService favorites = WebApp.registry().getService(FavoritesService.class);
		assertArrayEquals(png, favorites.getIcon(Integer.parseInt(icon)).getFile().getData());
		page = admin.get("/test?mod=admin&submod=favorites&act=delicon&id=" + icon);
		assertFalse(page, page.contains("w6star.png"));
	}
}
