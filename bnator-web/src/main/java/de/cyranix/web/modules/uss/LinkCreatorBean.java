package de.cyranix.web.modules.uss;

import de.cyranix.materials.uss.Favorite;
import de.cyranix.materials.uss.FavoriteIcon;

import java.util.List;

/**
 * The link creator page's data: the user's favorite links and the icons to choose from.
 */
public class LinkCreatorBean
{
	private Favorite[] favorites;
	private List<FavoriteIcon> icons;

	public Favorite[] getFavorites()
	{
		return favorites;
	}

	public void setFavorites(Favorite[] favorites)
	{
		this.favorites = favorites;
	}

	public List<FavoriteIcon> getIcons()
	{
		return icons;
	}

	public void setIcons(List<FavoriteIcon> icons)
	{
		this.icons = icons;
	}
}
