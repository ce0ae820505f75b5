/*
 * Builds ranked user lists for export. Each Type carries a Top20TypeGenerator that supplies the
 * columns, sort field, sort direction and restrictions. The constructors turn it into a
 * BESUserFilter capped at the given top count, optionally narrowed to one BES server. getUsers
 * runs that filter through BESService each time rows are iterated.
 */
package de.cyranix.export;

import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.materials.bes.BESUserDBBean;
import de.cyranix.services.bes.BESService;
import de.cyranix.services.bes.BESServiceException;
import de.cyranix.services.bes.BESUserFilter;
import de.cyranix.services.bes.BESUserFilter.Field;
import de.cyranix.services.bes.BESUserFilterRestriction;

import java.util.Iterator;
import java.util.Locale;

public class Top20ListGenerator extends AbstractUserListGenerator {

  public enum Type {
    PENDING_MESSAGES(new Top20PendingMessagesGenerator()), FAILED_MESSAGES(new Top20FailedMessagesGenerator()), SENT_MESSAGES(
        new Top20SentMessagesGenerator()), TOTAL_ITEMS(new Top20TotalItemsGenerator()), MOST_ACTIVE(new Top20MostActiveGenerator()), MOST_INACTIVE(
        new Top20MostInactiveGenerator()), TRAFFIC(new Top20TrafficGenerator()), MAILBOX_SIZE(new Top20MailboxSizeGenerator());

    /**
     * One generator instance per constant, shared by every list of that type.
     */
    private Top20TypeGenerator generator;

    Type(Top20TypeGenerator generator) {
      this.generator = generator;
    }

    /*package*/ Top20TypeGenerator getGenerator() {
      return generator;
    }
  }

  private Type type;
  /**
   * Kept here as well because the superclass field is private.
   */
  private ServiceRegistry serviceRegistry;
  private BESUserFilter filter;

  /**
   * Leaves filter null; both public constructors set it right after.
   */
  private Top20ListGenerator(Type type, ServiceRegistry serviceRegistry, Locale locale) throws BESServiceException {
    super(serviceRegistry, locale);
    this.type = type;
    this.serviceRegistry = serviceRegistry;
  }

  public Top20ListGenerator(Type type, int top, ServiceRegistry serviceRegistry, Locale locale) throws BESServiceException {
    this(type, serviceRegistry, locale);
    filter = createBESUserFilter(type.getGenerator(), top);
  }

  public Top20ListGenerator(Type type, int top, long besServerId, long besSqlServerId, ServiceRegistry serviceRegistry, Locale locale)
      throws BESServiceException {
    this(type, serviceRegistry, locale);
    filter = createBESUserFilter(type.getGenerator(), top);
    // Added after the type's restrictions, limiting results to the one server identified by the
    // pair of server and SQL server ids.
    filter.add(BESUserFilterRestriction.eq(Field.BES_SERVER_ID,
        new BESServerDBBean.Id(Long.valueOf(besServerId), Long.valueOf(besSqlServerId))));
  }

  /**
   * Example for FAILED_MESSAGES with top 20: orders by MESSAGES_FAILED in the generator's
   * direction, keeps only users whose failed count is not zero, and caps results at 20.
   */
  private BESUserFilter createBESUserFilter(Top20TypeGenerator generator, int top) {
    BESService besService = serviceRegistry.getService(BESService.class);
    BESUserFilter filter = besService.createBESUserFilter();
    filter.setOrder(generator.getOrder(), generator.getDesc());
    for (BESUserFilterRestriction restriction : generator.getRestrictions()) {
      filter.add(restriction);
    }
    filter.setMaxResults(top);
    return filter;
  }

  private Iterator<BESUserDBBean> createBESUserList(BESUserFilter filter) throws BESServiceException {
    BESService besService = serviceRegistry.getService(BESService.class);
    return besService.getBESUsersIterator(filter);
  }

  protected Iterator<BESUserDBBean> getUsers() {
    return createBESUserList(filter);
  }

  @Override
  public Field[] getColumnTypes() {
    return type.getGenerator().getColumnTypes();
  }
}
