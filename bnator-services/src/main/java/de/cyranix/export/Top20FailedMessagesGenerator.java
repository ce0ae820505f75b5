package de.cyranix.export;

import de.cyranix.services.bes.BESUserFilter.Field;
import de.cyranix.services.bes.BESUserFilterRestriction;

/*package*/ class Top20FailedMessagesGenerator extends Top20TypeGenerator {
  /*package*/ Field[] getColumnTypes() {
    return new Field[] { 
        Field.MESSAGES_FAILED,
        Field.DISPLAY_NAME, 
        Field.PIN, 
        Field.EMAIL, 
        Field.BES_SERVER_ID,
        Field.MAIL_SERVER_ID, // is only shown if the current user has permissions to view the host 
        Field.LAST_FORWARD_TIME };
  }

  /*package*/ Field getOrder() {
    return Field.MESSAGES_FAILED;
  }
  
  /*package*/ BESUserFilterRestriction[] getRestrictions() {
    return new BESUserFilterRestriction[] {
        BESUserFilterRestriction.ne(Field.MESSAGES_FAILED, 0l), // must have failed messages to be served by this generator
    };
  }
}
