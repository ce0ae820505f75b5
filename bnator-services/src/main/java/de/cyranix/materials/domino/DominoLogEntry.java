/*
 * Holds one server log record: the owning DominoServer, a plain server name, time, text, severity,
 * type and free-text status. The nested Severity and Type enums each map a constant to an Integer
 * code through getMappedValue and carry a display name. Severity also keeps a separate rank used
 * only for ordering. Setters do no checks, so every field may be null.
 */
package de.cyranix.materials.domino;

import com.drarivel.hibernate.materials.MappableEnum;

import java.util.Date;

public class DominoLogEntry {
  
  private long id;
  private DominoServer dominoServer;
  /**
   * Kept alongside dominoServer; nothing here keeps the two in step.
   */
  private String server;
  private Date time;
  private String text;
  private Severity severity;
  private Type type;
  private String status;
  
  /**
   * The mapped value and the rank differ: FATAL is stored as 1 but ranks 5, and NORMAL is stored
   * as 5 but ranks 1. Order severities with isMoreSevereOrEqual, never by getMappedValue.
   */
  public enum Severity implements MappableEnum<Integer> {
    FATAL(1, "Fatal", 5), FAILURE(2, "Failure", 4), WARNING_HIGH(3,
        "Warning (high)", 3), WARNING_LOW(4, "Warning (low)", 2), NORMAL(5,
        "Normal", 1), UNKNOWN(0, "Unknown", 0);
    
    private int value;
    private String name;
    private int severity; //Comparable "severity", 0(lowest) to 5(highest)
    
    private Severity(int value, String name, int severity) {
      this.value = value;
      this.name = name;
      this.severity = severity;
    }

    @Override
    public Integer getMappedValue() {
      return this.value;
    }
    
    public String getName() {
      return this.name;
    }
    
    /**
     * Compares ranks, not mapped values: FATAL against WARNING_LOW gives 5 >= 2, true, and NORMAL
     * against UNKNOWN gives 1 >= 0, true. A null argument throws NullPointerException.
     */
    public boolean isMoreSevereOrEqual(Severity other) {
      return this.severity >= other.severity;
    }
  }
  
  /**
   * Codes run 1 to 23 with one per constant, and OTHER takes 0.
   */
  public enum Type implements MappableEnum<Integer> {
    COMM_NET(1, "Comm/Net"), SECURITY(2, "Security"), MAIL(3, "Mail"), REPLICA(
        4, "Replica"), RESOURCE(5, "Resource"), MISC(6, "Misc"), SERVER(7,
        "Server"), STATUSTIC(8, "Statistic"), UPDATE(9, "Update"), DATABASE(10,
        "Database"), NETWORK(11, "Network"), COMPILER(12, "Compiler"), ROUTER(
        13, "Router"), AGENT(14, "Agent"), CLIENT(15, "Client"), ADDIN(16,
        "Addin"), ADMINP(17, "Adminp"), WEB(18, "Web (HTTP/HTTPS)"), NEWS(19,
        "News (NNTP)"), FTP(20, "FTP"), ERROR_CODE(21, "Error Code"), LDAP(22,
        "Directory (LDAP)"), MONITOR(23, "Monitor"), OTHER(0, "Other");
    
    private int value;
    private String name;

    private Type(int value, String name) {
      this.value = value;
      this.name = name;
    }

    @Override
    public Integer getMappedValue() {
      return this.value;
    }
    
    public String getName() {
      return this.name;
    }
  }

  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public DominoServer getDominoServer() {
    return dominoServer;
  }

  public void setDominoServer(DominoServer dominoServer) {
    this.dominoServer = dominoServer;
  }

  public String getServer() {
    return server;
  }

  public void setServer(String server) {
    this.server = server;
  }

  public Date getTime() {
    return time;
  }

  public void setTime(Date time) {
    this.time = time;
  }

  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text;
  }

  public Severity getSeverity() {
    return severity;
  }

  public void setSeverity(Severity severity) {
    this.severity = severity;
  }

  public Type getType() {
    return type;
  }

  public void setType(Type type) {
    this.type = type;
  }

  public String getStatus() {
    return status;
  }

  public void setStatus(String status) {
    this.status = status;
  }
  
  
}
