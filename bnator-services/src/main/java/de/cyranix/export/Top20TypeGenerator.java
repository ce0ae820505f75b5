/*
 * Each subclass supplies a sort field and a column list. getDesc defaults to true and restrictions
 * to an empty array, and a subclass may override either.
 */
package de.cyranix.export;

import de.cyranix.services.bes.BESUserFilter;
import de.cyranix.services.bes.BESUserFilterRestriction;

abstract class Top20TypeGenerator {
    abstract BESUserFilter.Field getOrder();

    boolean getDesc() {
        return true;
    }

    BESUserFilterRestriction[] getRestrictions() {
        return new BESUserFilterRestriction[0];
    }

    abstract BESUserFilter.Field[] getColumnTypes();
}
