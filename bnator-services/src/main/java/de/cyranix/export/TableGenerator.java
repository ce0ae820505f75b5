/*
 * Describes an exportable table: localized headers, column types and rows of items.
 */
package de.cyranix.export;

import java.util.Locale;

public interface TableGenerator<T, C> {
  public String[] getHeaders(Locale locale);

  public C[] getColumnTypes();

  public Iterable<TableRow<T>> getRows();
}
