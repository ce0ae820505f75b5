/*
 * Stores users' favorites and favorite icons through Hibernate. Each method runs its work inside a
 * SessionWrapper whose doWork gets the session and whose work() returns the result. Favorites can
 * be added, deleted, fetched by id, or listed for one BES user by that user's id. Icons can be
 * added, fetched by id, deleted, or listed sorted by their file name, either whole or one page at
 * a time. Deleting an icon first clears it from every favorite that refers to it.
 */
package de.cyranix.services.impl.uss;

import com.drarivel.hibernate.services.impl.DatabaseService;
import com.drarivel.hibernate.services.impl.ObjectServiceImpl;

import de.cyranix.materials.bes.BESUserDBBean;
import de.cyranix.materials.uss.Favorite;
import de.cyranix.materials.uss.FavoriteIcon;
import de.cyranix.services.uss.FavoritesService;
import de.cyranix.services.uss.FavoritesServiceException;

import java.io.Serializable;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;

class FavoritesServiceImpl extends ObjectServiceImpl<Void, Serializable> implements FavoritesService {

	public FavoritesServiceImpl(final DatabaseService dbService) {
		super(dbService, Void.class);
	}

	public void addFavorite(final Favorite favoritesDBBean) throws FavoritesServiceException {
		new SessionWrapper<Void>(this) {
			protected Void doWork(final Session session) {
				session.save(favoritesDBBean);
				return null;
			}
		}.work();
	}

	public void deleteFavorite(final Favorite favoritesDBBean) throws FavoritesServiceException {
		new SessionWrapper<Void>(this) {
			protected Void doWork(final Session session) {
				session.delete(favoritesDBBean);
				return null;
			}
		}.work();
	}

	@SuppressWarnings("unchecked")
	public Favorite[] getFavoritesForUser(final BESUserDBBean.Id userId) throws FavoritesServiceException {
		return new SessionWrapper<Favorite[]>(this) {
			@Override
			protected Favorite[] doWork(final Session session) {
				Criteria crit = session.createCriteria(Favorite.class);
				// The user.id path compares the user association's identifier with the given
				// BESUserDBBean.Id. An unknown id yields an empty array.
				crit.add(Restrictions.eq("user.id", userId));
				List<Favorite> list = crit.list();
				return list.toArray(new Favorite[list.size()]);
			}
		}.work();
	}

	public Favorite getFavorite(final Long id) throws FavoritesServiceException {
		return new SessionWrapper<Favorite>(this) {
			@Override
			protected Favorite doWork(final Session session) {
				// load may hand back a proxy. A missing id shows up as ObjectNotFoundException on
				// first use, not as null.
				return (Favorite) session.load(Favorite.class, id);
			}
		}.work();
	}

	public void addIcon(final FavoriteIcon icon) throws FavoritesServiceException {
		new SessionWrapper<Void>(this) {
			protected Void doWork(final Session session) {
				session.save(icon);
				return null;
			}
		}.work();

	}

	public void deleteIcon(final FavoriteIcon icon) throws FavoritesServiceException {
		new SessionWrapper<Void>(this) {
			protected Void doWork(final Session session) {
				// The bulk HQL update clears every favorite's reference to the icon in the
				// database before the icon row is deleted. Bulk updates bypass the session, so
				// Favorite objects already loaded in this session still hold the old icon in
				// memory.
				Query query = session.createQuery("update Favorite fav set fav.icon = null where fav.icon = :icon");
				query.setEntity("icon", icon);
				query.executeUpdate();
				session.delete(icon);
				return null;
			}
		}.work();
	}

	@SuppressWarnings("unchecked")
	public List<FavoriteIcon> getIcons() throws FavoritesServiceException {
		return new SessionWrapper<List<FavoriteIcon>>(this) {
			@Override
			protected List<FavoriteIcon> doWork(final Session session) {
				Query query = session.createQuery("from FavoriteIcon icon order by icon.file.name");
				return query.list();
			}
		}.work();
	}

	public FavoriteIcon getIcon(final int id) throws FavoritesServiceException {
		return new SessionWrapper<FavoriteIcon>(this) {
			@Override
			protected FavoriteIcon doWork(final Session session) {
				// The int id is autoboxed to Integer for the lookup.
				return (FavoriteIcon) session.load(FavoriteIcon.class, id);
			}
		}.work();
	}

	@SuppressWarnings("unchecked")
	public List<FavoriteIcon> getIcons(final int start, final int count) throws FavoritesServiceException {
		return new SessionWrapper<List<FavoriteIcon>>(this) {
			@Override
			protected List<FavoriteIcon> doWork(final Session session) {
				Query query = session.createQuery("from FavoriteIcon icon order by icon.file.name");
				// start is a zero-based offset. For example, start 20 with count 10 returns the
				// 21st to 30th icons in file-name order.
				query.setFirstResult(start);
				query.setMaxResults(count);
				return query.list();
			}
		}.work();
	}

}
