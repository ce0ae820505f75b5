/*
 * Turns BES users into export table rows. A subclass supplies the column fields and a user
 * iterator, and getRows builds each row lazily by rendering every field of a user into a text
 * cell. Headers come from LanguageService in the same column order, so headers and cells line up.
 * Services are looked up through the registry for each row.
 */
package de.cyranix.export;

import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.materials.bes.BESUserDBBean;
import de.cyranix.materials.mail.MailServer;
import de.cyranix.materials.mail.MailServerPermissions;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.LanguageService;
import de.cyranix.services.PermissionService;
import de.cyranix.services.bes.BESUserFilter.Field;
import de.cyranix.services.host.HostService;
import de.cyranix.utils.NumberFormater;

import java.text.DateFormat;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public abstract class AbstractUserListGenerator implements TableGenerator<BESUserDBBean, Field> {
  
  /**
   * Used to look up HostService and PermissionService for each row.
   */
  private ServiceRegistry serviceRegistry;
  private Locale locale;
  
  public AbstractUserListGenerator(ServiceRegistry serviceRegistry, Locale locale) {
    this.serviceRegistry = serviceRegistry;
    this.locale = locale;
  }
  
  public Locale getLocale() {
    return locale;
  }
  
  /**
   * Called once per iterator created by getRows, so each pass over the rows fetches users afresh.
   */
  protected abstract Iterator<BESUserDBBean> getUsers();
  
  /**
   * Uses the locale argument, not the generator's own locale, which only drives date formatting in
   * the cells.
   */
  public final String[] getHeaders(Locale locale) {
    List<String> headers = new LinkedList<String>();
    for (Field field : getColumnTypes()) {
      headers.add(LanguageService.getString(locale, field));
    }
    return headers.toArray(new String[headers.size()]);
  }
  
  /**
   * Maps null to an empty string for the text fields it wraps.
   */
  private String notNull(String str) {
    return str != null ? str : "";
  }
  
  /**
   * Builds one cell per field of getColumnTypes, in that order. Counts become decimal strings.
   * Values wrapped by notNull, a missing group or policy, and missing dates become empty cells.
   */
  private TableRow<BESUserDBBean> getRowForUser(BESUserDBBean user) {
    HostService hostService = serviceRegistry.getService(HostService.class);
    PermissionService permissionService = serviceRegistry.getService(PermissionService.class);
    String content;
    Field[] fields = getColumnTypes();
    TableCell[] cells = new TableCell[fields.length];
    int i = 0;
    for (Field field : fields) {
      // A field not handled below renders as ???.
      switch (field) {
      case TOTAL_ITEMS:
        content = Long.toString(user.getTotalItems());
        break;
      case MESSAGES_PENDING:
        content = Long.toString(user.getMsgsPending());
        break;
      case MESSAGES_FAILED:
        content = Long.toString(user.getMsgsFailed());
        break;
      case MESSAGES_SENT:
        content = Long.toString(user.getMsgsSent());
        break;
      case MESSAGES_FORWARDED:
        content = Long.toString(user.getMsgsForwarded());
        break;
      case DEVICE_TYPE:
        content = notNull(user.getModelName());
        break;
      case LAST_CONTACT_TIME:
        if (user.getLastContactTime() != null) {
          // Dates use the medium date and time style of the generator's locale.
          DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, getLocale());
          content = dateFormat.format(user.getLastContactTime().getTime());
        } else {
          content = "";
        }
        break;
      case LAST_FORWARD_TIME:
        if (user.getLastMsgFwdTime() != null) {
          DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, getLocale());
          content = dateFormat.format(user.getLastMsgFwdTime().getTime());
        } else {
          content = "";
        }
        break;
      case LAST_SENT_TIME:
        if (user.getLastMsgSentTime() != null) {
          DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, getLocale());
          content = dateFormat.format(user.getLastMsgSentTime().getTime());
        } else {
          content = "";
        }
        break;
      case BES_GROUP_ID_ID:
        content = (user.getBESGroup() != null) ? notNull(user.getBESGroup().getName()) : "";
        break;
      case BES_SERVER_ID:
        content = user.getBESServer().getName();
        break;
      case IT_POLICY_ID_ID:
        content = (user.getITPolicy() != null) ? notNull(user.getITPolicy().getPolicyName()) : "";
        break;
      case DISPLAY_NAME:
        content = notNull(user.getDisplayName());
        break;
      case FIRMWARE:
        content = notNull(user.getAppsVer());
        break;
      case PIN:
        content = notNull(user.getPin());
        break;
      case EMAIL:
        content = notNull(user.getMailboxSMTPAddress());
        break;
      case IMEI:
        content = notNull(user.getIMEI());
        break;
      case PHONE_NUMBER:
        content = notNull(user.getPhoneNumber());
        break;
      case HOME_NETWORK:
        content = notNull(user.getHomeNetwork());
        break;
      case USERNAME:
        content = notNull(user.getUserName());
        break;
      // The host name is shown only after a view permission check on the user's mail server. A
      // SecurityException or ItemNotFoundException in this block, or a mail server without a host
      // id, leaves the cell empty.
      case MAIL_SERVER_ID:
        try {
          MailServerPermissions permissions = new MailServerPermissions();
          permissions.setView(true);
          permissions.setTarget(user.getMailServer());
          permissionService.checkPermissions(permissions);
          MailServer mailServer = user.getMailServer();
          if (mailServer.getHostId() != null) {
            content = hostService.getHost(mailServer.getHostId()).getHost();
          } else {
            content = "";
          }
        } catch (SecurityException e) {
          content = "";
        } catch (ItemNotFoundException e) {
          content = "";
        }
        break;
      case MAILBOX_SIZE:
        content = NumberFormater.formatByteToString(user.getMailboxSize());
        break;
      case TRAFFIC:
        content = NumberFormater.formatByteToString(user.getSum());
        break;
      default:
        content = "???";
      }
      // i moves in step with the field loop, so cell positions match column positions.
      cells[i++] = new TableCell(content);
    }
    return new TableRow<BESUserDBBean>(user, cells);
  }

  /**
   * Each call to iterator starts a new user iterator. Rows are built only when next is called, and
   * removal is unsupported.
   */
  public Iterable<TableRow<BESUserDBBean>> getRows() {
    return new Iterable<TableRow<BESUserDBBean>>() {

      @Override
      public Iterator<TableRow<BESUserDBBean>> iterator() {
        return new Iterator<TableRow<BESUserDBBean>>() {
          Iterator<BESUserDBBean> users = getUsers();
          
          @Override
          public boolean hasNext() {
            return users.hasNext();
          }

          @Override
          public TableRow<BESUserDBBean> next() {
            return getRowForUser(users.next());
          }

          @Override
          public void remove() {
            throw new UnsupportedOperationException();
          }
        };
      }
    };
  }
}
