/*
 * Service contract for user favorites and their icons, with every failure raised as
 * FavoritesServiceException. Favorites are listed per BES user id and fetched by Long id. Icons
 * use int ids, and getIcons(first, max) returns a bounded slice of the icon list.
 */
package de.cyranix.services.uss;

import de.cyranix.materials.bes.BESUserDBBean;
import de.cyranix.materials.uss.Favorite;
import de.cyranix.materials.uss.FavoriteIcon;

import java.util.List;

public interface FavoritesService {
	public Favorite[] getFavoritesForUser(BESUserDBBean.Id id) throws FavoritesServiceException;

	public void addFavorite(Favorite fav) throws FavoritesServiceException;

	public Favorite getFavorite(Long favId) throws FavoritesServiceException;

	public void deleteFavorite(Favorite fav) throws FavoritesServiceException;

	public void addIcon(FavoriteIcon icon) throws FavoritesServiceException;

	public FavoriteIcon getIcon(int iconId) throws FavoritesServiceException;

	public void deleteIcon(FavoriteIcon icon) throws FavoritesServiceException;

	public List<FavoriteIcon> getIcons() throws FavoritesServiceException;

	public List<FavoriteIcon> getIcons(int first, int max) throws FavoritesServiceException;
}
