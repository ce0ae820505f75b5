package de.cyranix.web.modules.navigation;

import java.util.List;

/**
 * One node of the navigation tree: a group header or a server entry. The link is followed only
 * when the node is enabled; subTree holds the child nodes, collapse whether they are hidden.
 */
public class NavigationTreeBean {
	private String id;
	private String name;
	private String icon;
	private String link;
	private boolean enabled;
	private boolean collapse;
	private List<NavigationTreeBean> subTree;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isCollapse() {
		return collapse;
	}

	public void setCollapse(boolean collapse) {
		this.collapse = collapse;
	}

	public List<NavigationTreeBean> getSubTree() {
		return subTree;
	}

	public void setSubTree(List<NavigationTreeBean> subTree) {
		this.subTree = subTree;
	}
}
