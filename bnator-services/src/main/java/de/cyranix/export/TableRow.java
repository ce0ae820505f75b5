/*
 * Pairs a source item with its rendered cells; only code in this package can create one.
 */
package de.cyranix.export;

public class TableRow<T> {
  private T item;
  private TableCell[] cells;

  /*package*/ TableRow(T item, TableCell[] cells) {
    this.item = item;
    this.cells = cells;
  }

  public final TableCell[] getCells() {
    return cells;
  }

  public final T getItem() {
    return item;
  }
}
