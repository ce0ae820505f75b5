/*
 * Holds the icon list that Favorites loads for favorites.jsp to render.
 */
package de.cyranix.web.modules.admin.favorites;

import de.cyranix.materials.uss.FavoriteIcon;

import java.util.List;

public class FavoritesBean {
    private List<FavoriteIcon> icons;

    public List<FavoriteIcon> getIcons() {
        return icons;
    }

    public void setIcons(List<FavoriteIcon> icons) {
        this.icons = icons;
    }
}
