/*
 * Describes a user report ranked by mailbox size. It has six columns that end with the size itself
 * and is sorted on that size. It keeps the inherited true for getDesc and adds no restrictions.
 */
package de.cyranix.export;

import de.cyranix.services.bes.BESUserFilter;

class Top20MailboxSizeGenerator extends Top20TypeGenerator {

    @Override
    BESUserFilter.Field[] getColumnTypes() {
        return new BESUserFilter.Field[]{BESUserFilter.Field.DISPLAY_NAME,
                BESUserFilter.Field.PIN,
                BESUserFilter.Field.EMAIL,
                BESUserFilter.Field.BES_SERVER_ID,
                BESUserFilter.Field.MAIL_SERVER_ID,
                BESUserFilter.Field.MAILBOX_SIZE};
    }

    @Override
    BESUserFilter.Field getOrder() {
        return BESUserFilter.Field.MAILBOX_SIZE;
    }



}
