/*
 * Describes a user report that puts the sent-message count in the first column and sorts on it
 * with the inherited getDesc of true. One restriction leaves out users who sent nothing.
 */
package de.cyranix.export;

import de.cyranix.services.bes.BESUserFilter;
import de.cyranix.services.bes.BESUserFilterRestriction;

class Top20SentMessagesGenerator extends Top20TypeGenerator {


    @Override
    BESUserFilter.Field[] getColumnTypes() {
        return new BESUserFilter.Field[]{BESUserFilter.Field.MESSAGES_SENT,
                BESUserFilter.Field.DISPLAY_NAME,
                BESUserFilter.Field.PIN,
                BESUserFilter.Field.EMAIL,
                BESUserFilter.Field.BES_SERVER_ID,
                BESUserFilter.Field.MAIL_SERVER_ID,
                BESUserFilter.Field.LAST_FORWARD_TIME};
    }

    @Override
    BESUserFilter.Field getOrder() {
        return BESUserFilter.Field.MESSAGES_SENT;
    }

    /**
     * Overrides the empty default with one not-equal-zero test on the sort field, so a zero sent
     * count excludes that user.
     */
    @Override
    BESUserFilterRestriction[] getRestrictions() {
        return new BESUserFilterRestriction[]{
                BESUserFilterRestriction.ne(BESUserFilter.Field.MESSAGES_SENT, 0l)
        };
    }
}
