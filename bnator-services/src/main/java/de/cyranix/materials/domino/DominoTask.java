package de.cyranix.materials.domino;

/**
 * A server task (add-in) running on a DominoServer; count is the number of running instances. A
 * required task that stops is reported.
 */
public class DominoTask {
  private int id;
  private DominoServer server;
  private String name;
  private String programName;
  private int count;
  private boolean required;

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public DominoServer getServer() {
    return server;
  }

  public void setServer(DominoServer server) {
    this.server = server;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getProgramName() {
    return programName;
  }

  public void setProgramName(String programName) {
    this.programName = programName;
  }

  public int getCount() {
    return count;
  }

  public void setCount(int count) {
    this.count = count;
  }

  public boolean isRequired() {
    return required;
  }

  public void setRequired(boolean required) {
    this.required = required;
  }
}
