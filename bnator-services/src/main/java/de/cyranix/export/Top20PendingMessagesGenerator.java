/*
 * Describes a user report that puts the pending-message count in the first column and sorts on it
 * with the inherited getDesc of true. One restriction drops every user whose pending count is
 * zero.
 */
package de.cyranix.export;

import de.cyranix.services.bes.BESUserFilter;
import de.cyranix.services.bes.BESUserFilterRestriction;

public class Top20PendingMessagesGenerator extends Top20TypeGenerator {

    @Override
    BESUserFilter.Field[] getColumnTypes() {
        return new BESUserFilter.Field[]{BESUserFilter.Field.MESSAGES_PENDING,
                BESUserFilter.Field.DISPLAY_NAME,
                BESUserFilter.Field.PIN,
                BESUserFilter.Field.EMAIL,
                BESUserFilter.Field.BES_SERVER_ID,
                BESUserFilter.Field.MAIL_SERVER_ID,
                BESUserFilter.Field.LAST_FORWARD_TIME};
    }

    @Override
    BESUserFilter.Field getOrder() {
        return BESUserFilter.Field.MESSAGES_PENDING;
    }

    /**
     * Replaces the base class's empty array with a single not-equal test, so a user with zero
     * pending messages never becomes a row.
     */
    @Override
    BESUserFilterRestriction[] getRestrictions() {
        return new BESUserFilterRestriction[]{
                BESUserFilterRestriction.ne(BESUserFilter.Field.MESSAGES_PENDING, 0l)
        };
    }
}
