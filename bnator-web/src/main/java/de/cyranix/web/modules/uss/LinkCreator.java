/*
 * Manages a user's link favorites: it adds one, pushes one to the device as a channel, removes a
 * pushed channel, or deletes a favorite, chosen by request parameters. It then reloads the user's
 * favorites and all icons into the "linkCreator" attribute. Each action except add looks the
 * favorite up by the "id" parameter and does nothing if it belongs to another user. The channel id
 * "favorite" plus the favorite id ties a pushed channel to its later removal.
 */
package de.cyranix.web.modules.uss;

import com.drarivel.bes.materials.MDSPushData;
import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.materials.bes.BESUserDBBean;
import de.cyranix.materials.uss.Favorite;
import de.cyranix.materials.uss.FavoriteIcon;
import de.cyranix.services.ConfigService;
import de.cyranix.services.bes.BESService;
import de.cyranix.services.bes.ChannelPushService;
import de.cyranix.services.uss.FavoritesService;
import de.cyranix.services.uss.FavoritesServiceException;
import de.cyranix.web.modules.ServletCommand;

import java.net.URL;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LinkCreator extends ServletCommand
{
	private USSSessionBean ussSessionBean;
	
	LinkCreator(USSSessionBean ussSessionBean)
	{
		this.ussSessionBean = ussSessionBean;
	}
	
	@Override
	protected void execute(HttpServletRequest req, HttpServletResponse resp) throws Exception
	{
		LinkCreatorBean bean = new LinkCreatorBean();
		BESUserDBBean.Id userId = ussSessionBean.getBesUserId();
		
		// At most one action runs per request; "addfav" takes precedence over any "act" value, and
		// with none of them the page is only listed.
		if(req.getParameter("addfav") != null)
		{
			addFavorite(req, userId);
		}
		else if("push".equals(req.getParameter("act")))
		{
			pushFavorite(req, userId);			
		}
		else if("remove".equals(req.getParameter("act")))
		{
			removeFavorite(req, userId);			
		}
		else if("delete".equals(req.getParameter("act")))
		{
			// Delete first removes the pushed channel and then the stored favorite; both look up
			// the same id, so the channel's name and id are read before the record is deleted.
			removeFavorite(req, userId);			
			deleteFavorite(req, userId);			
		}
		
		// The list is read after the action, so the page already shows its effect.
		FavoritesService favService = getServiceRegistry().getService(FavoritesService.class);
		
		Favorite[] favorites = favService.getFavoritesForUser(userId);
		bean.setFavorites(favorites);
		bean.setIcons(favService.getIcons());
		
		req.setAttribute("linkCreator", bean);
		// Selecting this page makes USSSessionBean.showMySoftware return true.
		ussSessionBean.setSelectedPage(USSSessionBean.Page.PAGE_MY_LINKREATOR);
	}

	
	private void removeFavorite(HttpServletRequest req, BESUserDBBean.Id userId)
		throws Exception
	{
		// A missing or non-numeric "id" makes Long.parseLong throw NumberFormatException, which
		// leaves execute.
		long id = Long.parseLong(req.getParameter("id"));		
		FavoritesService favService = getServiceRegistry().getService(FavoritesService.class);
		Favorite favorite = favService.getFavorite(id);
		
		// Ownership check: a favorite of another user is ignored without an error.
		if(!favorite.getUser().getId().equals(userId))
			return;
		
		BESService besService = getServiceRegistry().getService(BESService.class);
		BESUserDBBean besUser = besService.getBESUser(favorite.getUser().getId());

		ChannelPushService channelPushService = getServiceRegistry().getService(ChannelPushService.class);
		// Channel ids match the ones pushFavorite uses, e.g. favorite 42 is "favorite42".
		channelPushService.deleteChannel(besUser, favorite.getName(), "favorite" + favorite.getId());
	}
	
	private void pushFavorite(HttpServletRequest req, BESUserDBBean.Id userId)
		throws Exception
	{
		long id = Long.parseLong(req.getParameter("id"));		
		FavoritesService favService = getServiceRegistry().getService(FavoritesService.class);
		Favorite favorite = favService.getFavorite(id);
		
		if(!favorite.getUser().getId().equals(userId))
			return;
		
		ServiceRegistry serviceRegistry = getServiceRegistry();
		BESService besService = serviceRegistry.getService(BESService.class);
		ConfigService configService = serviceRegistry.getService(ConfigService.class);
		BESUserDBBean besUser = besService.getBESUser(favorite.getUser().getId());
		String bnatorURL = (String)configService.getValue(ConfigService.ConfigKey.BNATOR_URL);
		URL iconURL = null;
		
		// Example: with an icon of id 7 the URL is the configured base URL followed by
		// "/BNator/favorites/icon?id=7"; without an icon, no icon is set on the push data.
		if(favorite.getIcon() != null)
			iconURL = new URL(bnatorURL + "/BNator/favorites/icon?id=" + favorite.getIcon().getId());

		// The pushed page redirects at once (refresh delay 0) to the favorite URL; escaping keeps
		// a quote in the URL from ending the content attribute.
		String pushData =
			"<html><head><meta http-equiv=\"Refresh\" content=\"0; URL=" + escapeHtmlAttribute(favorite.getUrl()) + "\">" +
			"</head>" +
			"<body>" +
			"</body>" +
			"</html>";
		
		MDSPushData data = new MDSPushData();
		data.setTitle(favorite.getName());
		data.setChannelId("favorite" + favorite.getId());
		// new URL throws MalformedURLException when the stored URL has no known protocol, which
		// aborts the push.
		data.setContentLocation(new URL(favorite.getUrl()));
		data.setContent(pushData);

		if(iconURL != null)
		{
			data.setUnreadIcon(iconURL);
			data.setReadIcon(iconURL);
		}

		getServiceRegistry().getService(ChannelPushService.class).pushChannel(besUser, data);
	}
	
	/**
	 * Escapes the five HTML-special characters, e.g. a"b becomes a&quot;b.
	 */
	private static String escapeHtmlAttribute(String value)
	{
		StringBuilder sb = new StringBuilder(value.length());
		for(int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			switch(c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	private void addFavorite(HttpServletRequest req, BESUserDBBean.Id userId)
		throws FavoritesServiceException
	{
		String name = req.getParameter("name");
		// A missing or empty name or url ends the add silently, with no message to the user.
		if(name == null || name.length() == 0)
			return;
		
		String url = req.getParameter("url");
		if(url == null || url.length() == 0)
			return;
		
		FavoritesService favService = getServiceRegistry().getService(FavoritesService.class);
		FavoriteIcon icon = null;
		
		String iconStr = req.getParameter("icon");
		// A missing "icon" parameter leaves the favorite without an icon; a non-numeric one makes
		// parseInt throw.
		if(iconStr != null)
		{
			int iconId = Integer.parseInt(iconStr);
			icon = favService.getIcon(iconId);
		}
		
		Favorite favorite = new Favorite();
		favorite.setName(name);
		favorite.setUrl(url);
		favorite.setIcon(icon);
		
		// Only the id is set on this owner object, which is the value the ownership checks compare
		// against.
		BESUserDBBean owner = new BESUserDBBean();
		owner.setId(userId);
		favorite.setUser(owner);
		
		favService.addFavorite(favorite);
	}
	
	private void deleteFavorite(HttpServletRequest req, BESUserDBBean.Id userId)
		throws FavoritesServiceException
	{
		long id = Long.parseLong(req.getParameter("id"));		
		FavoritesService favService = getServiceRegistry().getService(FavoritesService.class);
		Favorite favorite = favService.getFavorite(id);
		
		if(!favorite.getUser().getId().equals(userId))
			return;
		
		favService.deleteFavorite(favorite);
	}
	
}
