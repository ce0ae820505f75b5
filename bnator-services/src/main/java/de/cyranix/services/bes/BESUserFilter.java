/*
 * Collects restrictions, one sort field with its direction, and a first-result and maximum-results
 * window for querying BES users.
 */
package de.cyranix.services.bes;

public interface BESUserFilter {

	public void add(BESUserFilterRestriction restriction);

	/**
	 * The varargs form adds several restrictions in one call.
	 */
	public void add(BESUserFilterRestriction... restrictions);

	public void setOrder(Field field, boolean desc);

	public void setFirstResult(int firstResult);

	public void setMaxResults(int maxResults);

	/**
	 * Each constant maps to a property path string, for example BES_SQL_SERVER_ID to the nested
	 * id.besSqlServerId.
	 */
	public static enum Field {
		BES_SERVER_ID("BESServer.id"),
		BES_SQL_SERVER_ID("id.besSqlServerId"),
        BES_GROUP_ID_ID("BESGroup.id.itemId"),
		MAIL_SERVER("mailServer"),
		MAIL_SERVER_ID("mailServer.id"),
		DISPLAY_NAME("displayName"),
		PIN("pin"),
		EMAIL("mailboxSMTPAddress"),
		IMEI("IMEI"),
        IT_POLICY_ID_ID("ITPolicy.id.itemId"),
		KEY_DATE("keyDate"),
		LAST_CONTACT_TIME("lastContactTime"),
		LAST_FORWARD_TIME("lastMsgFwdTime"),
		LAST_SENT_TIME("lastMsgSentTime"),
        MESSAGES_FORWARDED("msgsForwarded"),
        MESSAGES_PENDING("msgsPending"),
        MESSAGES_FAILED("msgsFailed"),
        MESSAGES_SENT("msgsSent"),
		MAILBOX_SIZE("mailboxSize"),
		CLIENT_VERSION("clientVersion"),
		DEVICE_TYPE("ModelName"),
		FIRMWARE("AppsVer"),
		HOME_NETWORK("HomeNetwork"),
		SMIME_ENABLED("smimeEnabled"),
		TOTAL_ITEMS("totalItems"),
		VIP("vip"),
		USERNAME("userName"),
        PHONE_NUMBER("PhoneNumber"),
		/**
		 * ACTITIVITY and TRAFFIC use the no-argument constructor, so getProperty returns null for
		 * them.
		 */
		ACTITIVITY,
		TRAFFIC;

		private String property;

		private Field() {
		}

		private Field(String property) {
			this.property = property;
		}

		public String getProperty() {
			return property;
		}
	}
}
