/*
 * Collects the session locale's one-letter weekday initials and full month names into lists,
 * stores them as the request attributes "daysOfWeek" and "monthNames", and forwards to the
 * date-input JSP, which receives them.
 */
package de.drarivel.bnator.web.js;

import de.cyranix.web.beans.SessionBean;
import de.cyranix.web.modules.ServletCommand;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

class DateInputCommand extends ServletCommand
{
  /**
   * Values equal Calendar.SUNDAY (1) through Calendar.SATURDAY (7), so the list always starts on
   * Sunday whatever the locale's first weekday is.
   */
  private static final int[] DAYS_OF_WEEK = new int[] {1,2,3,4,5,6,7};
  /**
   * Calendar.JANUARY is 0 and Calendar.DECEMBER is 11.
   */
  private static final int[] MONTHS = new int[] {0,1,2,3,4,5,6,7,8,9,10,11};
  
  @Override
  protected void execute(HttpServletRequest req, HttpServletResponse resp) throws Exception
  {
    SessionBean sessionBean = getSessionBean(req);
    Calendar calendar = Calendar.getInstance(sessionBean.getLocale());
    
    // days of week
    List<String> daysOfWeek = new ArrayList<String>();
    DateFormat weekDayFormat = new SimpleDateFormat("E", sessionBean.getLocale());
    for (int dayOfWeek : DAYS_OF_WEEK)
    {
      calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);
      // Keeps only the first character, e.g. an English "Tue" becomes "T", so Tuesday and Thursday
      // yield the same letter.
      daysOfWeek.add(weekDayFormat.format(calendar.getTime()).substring(0, 1));
    }
    req.setAttribute("daysOfWeek", daysOfWeek);
    
    // names of month
    List<String> monthNames = new ArrayList<String>();
    DateFormat monthNameFormat = new SimpleDateFormat("MMMM", sessionBean.getLocale());
    // first day of month, so shorter months don't roll over into the next one
    calendar.set(Calendar.DAY_OF_MONTH, 1);
    for (int month : MONTHS)
    {
      calendar.set(Calendar.MONTH, month);
      monthNames.add(monthNameFormat.format(calendar.getTime()));      
    }
    req.setAttribute("monthNames", monthNames);
    
    forwardJSP(req, resp, "/js/dateinput.jsp");
  }
}
