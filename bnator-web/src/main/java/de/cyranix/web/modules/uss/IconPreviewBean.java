package de.cyranix.web.modules.uss;

import de.cyranix.materials.uss.FavoriteIcon;

import java.util.List;

/**
 * One page of favorite icons for iconpreview.jsp: the icons from offset start, at most pagesize
 * of them.
 */
public class IconPreviewBean
{
	private List<FavoriteIcon> icons;
	private int start;
	private int pagesize;

	public List<FavoriteIcon> getIcons()
	{
		return icons;
	}

	public void setIcons(List<FavoriteIcon> icons)
	{
		this.icons = icons;
	}

	public int getStart()
	{
		return start;
	}

	public void setStart(int start)
	{
		this.start = start;
	}

	public int getPagesize()
	{
		return pagesize;
	}

	public void setPagesize(int pagesize)
	{
		this.pagesize = pagesize;
	}
}
