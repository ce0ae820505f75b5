/*
 * Describes a user report sorted on the last forward time, which is also its final column. It is
 * the only generator here that overrides getDesc, returning false, so its rows run in the
 * direction opposite to all the others.
 */
package de.cyranix.export;

import de.cyranix.services.bes.BESUserFilter;

class Top20MostInactiveGenerator extends Top20TypeGenerator {

    @Override
    BESUserFilter.Field[] getColumnTypes() {
        return new BESUserFilter.Field[]{BESUserFilter.Field.DISPLAY_NAME,
                BESUserFilter.Field.PIN,
                BESUserFilter.Field.EMAIL,
                BESUserFilter.Field.BES_SERVER_ID,
                BESUserFilter.Field.MAIL_SERVER_ID,
                BESUserFilter.Field.LAST_FORWARD_TIME};
    }

    @Override
    BESUserFilter.Field getOrder() {
        return BESUserFilter.Field.LAST_FORWARD_TIME;
    }

    @Override
    boolean getDesc() {
        return false;
    }

}
