package com.drarivel.bes.materials;

import java.net.URL;
import java.util.Date;

/**
 * A channel pushed to a device through the MDS: the page content, where it lives, the icons shown
 * for it read and unread, and an optional expiry.
 */
public class MDSPushData {
	private String channelId;
	private String title;
	private String content;
	private URL contentLocation;
	private URL readIcon;
	private URL unreadIcon;
	private Date expires;

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public URL getContentLocation() {
		return contentLocation;
	}

	public void setContentLocation(URL contentLocation) {
		this.contentLocation = contentLocation;
	}

	public URL getReadIcon() {
		return readIcon;
	}

	public void setReadIcon(URL readIcon) {
		this.readIcon = readIcon;
	}

	public URL getUnreadIcon() {
		return unreadIcon;
	}

	public void setUnreadIcon(URL unreadIcon) {
		this.unreadIcon = unreadIcon;
	}

	public Date getExpires() {
		return expires;
	}

	public void setExpires(Date expires) {
		this.expires = expires;
	}
}
