package de.cyranix.export;

/**
 * One cell of a generated table: its text.
 */
public class TableCell {
  private String content;

  public TableCell(String content) {
    this.content = content;
  }

  public String getContent() {
    return content;
  }
}
