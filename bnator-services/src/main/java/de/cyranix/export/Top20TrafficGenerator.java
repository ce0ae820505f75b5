/*
 * Describes a user report that puts traffic in the first column and sorts on it with the inherited
 * getDesc of true, without restrictions. Forwarded and sent counts are shown after the identity
 * and server columns.
 */
package de.cyranix.export;

import de.cyranix.services.bes.BESUserFilter;

class Top20TrafficGenerator extends Top20TypeGenerator {

    @Override
    BESUserFilter.Field[] getColumnTypes() {
        return new BESUserFilter.Field[]{BESUserFilter.Field.TRAFFIC,
                BESUserFilter.Field.DISPLAY_NAME,
                BESUserFilter.Field.PIN,
                BESUserFilter.Field.EMAIL,
                BESUserFilter.Field.BES_SERVER_ID,
                BESUserFilter.Field.MAIL_SERVER_ID,
                BESUserFilter.Field.MESSAGES_FORWARDED,
                BESUserFilter.Field.MESSAGES_SENT};
    }

    @Override
    BESUserFilter.Field getOrder() {
        return BESUserFilter.Field.TRAFFIC;
    }



}
