/*
 * Static helpers that turn Date, Calendar and Timestamp values into fixed-pattern strings, parse
 * strings back into GregorianCalendar objects, and format millisecond durations. The methods that
 * use SimpleDateFormat create a new instance per call, so no formatter is shared between threads.
 * Most formatters and parsers return null for null input, and the parsers also return null when no
 * pattern matches. getTimeDiv and the current clock supply durations, which getDurationString
 * renders, and the name helpers print a weekday or month through a DateFormat the caller passes
 * in.
 */
package de.cyranix.utils;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class TimesHelper
{
  
  public static String getTimestampString(Date day)
  {
    if (day != null)
    {
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      
      // SimpleDateFormat.format(Object) accepts a Number as epoch milliseconds, so the boxed
      // getTime() gives the same text as formatting the Date itself, in the default time zone.
      return sdf.format(Long.valueOf(day.getTime()));
    }
    else
    {
      return null;
    }
  }
  
  public static String getTimestampString(Calendar day)
  {
    return getTimestampString(day.getTime());
  }
  
  public static String getDayTimestampString(Calendar day)
  {
    if (day != null)
      return getDayTimestampString(day.getTime());
    else
      return null;
  }
  
  public static String getDayTimestampString(Date day)
  {
    if (day != null)
    {
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
      
      return sdf.format(day);
    }
    else
    {
      return null;
    }
  }
  
  public static String getString(Date day)
  {
    if (day != null)
    {
      SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
      
      return sdf.format(day);
    }
    else
    {
      return null;
    }
  }
  
  public static String getString(Calendar day)
  {
    if (day != null)
      return getString(day.getTime());
    else
      return null;
  }
  
  public static String getFileDayString(GregorianCalendar aDay)
  {
    if (aDay != null)
    {
      SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
      
      return sdf.format(aDay.getTime());
    }
    else
    {
      return null;
    }
  }
  
  public static String getDayString(GregorianCalendar aDay)
  {
    if (aDay != null)
    {
      SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
      
      return sdf.format(aDay.getTime());
    }
    else
    {
      return null;
    }
  }
  
  public static String getTimeString(GregorianCalendar aTime)
  {
    if (aTime != null)
    {
      SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
      
      return sdf.format(aTime.getTime());
    }
    else
    {
      return null;
    }
  }
  
  public static GregorianCalendar getGregorianCalendar2(String aTimeStamp)
  {
    // Parses in the JVM default time zone.
    return getGregorianCalendar2(aTimeStamp, TimeZone.getDefault());
  }
  
  /**
   * The pattern uses "HH", the 0 to 23 hour field, so a value such as "13:00:00" parses as
   * given. Returns null on null or unparsable input.
   */
  public static GregorianCalendar getGregorianCalendar2(String aTimeStamp, TimeZone aTimeZone)
  {
    if (aTimeStamp != null)
    {
      try
      {
        // The pattern requires the time part, so a date-only string fails to parse and yields
        // null.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        // Handing cal to the formatter makes it read the text in aTimeZone; that same object is
        // then set to the parsed instant and returned.
        GregorianCalendar cal = new GregorianCalendar(aTimeZone);
        
        sdf.setCalendar(cal);
        
        Date d = sdf.parse(aTimeStamp);
        
        cal.setTime(d);
        
        return cal;
      }
      catch (ParseException e)
      {
        return null;
      }
    }
    else
    {
      return null;
    }
  }
  
  public static GregorianCalendar getGregorianCalendar(String aTimeStamp)
  {
    return getGregorianCalendar(aTimeStamp, TimeZone.getDefault());
  }
  
  /**
   * Tries four patterns in order and returns the first that parses: year-first with dots or dashes
   * and a time, then day-first date-only with dots or dashes. Date-only input gives midnight in
   * aTimeZone. A new pattern goes in as another nested catch, and its position decides which
   * pattern wins for text that several accept.
   */
  public static GregorianCalendar getGregorianCalendar(String aTimeStamp, TimeZone aTimeZone)
  {
    if (aTimeStamp != null)
    {
      try
      {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        GregorianCalendar cal = new GregorianCalendar(aTimeZone);
        
        // As in getGregorianCalendar2, the calendar given to the formatter fixes the zone used to
        // read the text.
        sdf.setCalendar(cal);
        
        Date d = sdf.parse(aTimeStamp);
        
        cal.setTimeInMillis(d.getTime());
        
        return cal;
      }
      catch (ParseException e)
      {
        try
        {
          SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
          GregorianCalendar cal = new GregorianCalendar(aTimeZone);
          
          sdf.setCalendar(cal);
          
          Date d = sdf.parse(aTimeStamp);
          
          cal.setTimeInMillis(d.getTime());
          
          return cal;
        }
        catch (ParseException e2)
        {
          try
          {
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
            GregorianCalendar cal = new GregorianCalendar(aTimeZone);
            
            sdf.setCalendar(cal);
            
            Date d = sdf.parse(aTimeStamp);
            
            cal.setTimeInMillis(d.getTime());
            
            return cal;
          }
          catch (ParseException e3)
          {
            try
            {
              SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
              GregorianCalendar cal = new GregorianCalendar(aTimeZone);
              
              sdf.setCalendar(cal);
              
              Date d = sdf.parse(aTimeStamp);
              
              cal.setTimeInMillis(d.getTime());
              
              return cal;
            }
            catch (ParseException e4)
            {
              return null;
            }
          }
        }
      }
    }
    else
    {
      return null;
    }
  }
  
  /**
   * The result uses the default time zone, and Timestamp.getTime() supplies the instant in
   * milliseconds.
   */
  public static GregorianCalendar getGregorianCalendar(Timestamp aTimeStamp)
  {
    if (aTimeStamp != null)
    {
      GregorianCalendar cal = new GregorianCalendar();
      
      cal.setTimeInMillis(aTimeStamp.getTime());
      
      return cal;
    }
    else
    {
      return null;
    }
  }
  
  /**
   * For a UTC time that was read as local time, such as a BES database's datetime: adds the
   * default zone's offset, e.g. +3600000 ms at UTC+1, so the calendar holds the real instant, as
   * reading the column in GMT does.
   */
  public static GregorianCalendar getGregorianCalendarTimezoneChanged(Timestamp aTimeStamp)
  {
    if (aTimeStamp != null)
    {
      GregorianCalendar cal = new GregorianCalendar();
      
      cal.setTimeInMillis(aTimeStamp.getTime());
      
      // shift by the default time zone's offset at that instant
      int offset = TimeZone.getDefault().getOffset(cal.getTimeInMillis());
      // getOffset counts daylight saving time, so a UTC+1 zone that is in summer time at that
      // instant adds 7200000 ms instead of 3600000.
      cal.add(Calendar.MILLISECOND, offset);
      
      return cal;
    }
    else
    {
      return null;
    }
  }
  
  /**
   * convertLogfileDate tries these patterns in this order. Parentheses are literal characters, so
   * the first two only match text wrapped in them. The plain-seconds form fails at the dot of a
   * "(MM/dd HH:mm:ss.SSS)" text, which leaves it to the milliseconds form.
   */
  private static final String[] DATE_FORMATS = { "(MM/dd HH:mm:ss)", "(MM/dd HH:mm:ss.SSS)", "dd.MM.yyyy HH:mm:ss", "yyyy-MM-dd HH:mm:ss.SSS z", "MM/dd/yyyy HH:mm:ss a" };
  
  public static GregorianCalendar convertLogfileDate(String aDate)
  {
    // This check runs only when the JVM has assertions enabled.
    assert (aDate != null);
    
    for (String f : DATE_FORMATS)
    {
      try
      {
        SimpleDateFormat sdf = new SimpleDateFormat(f);
        Date d = sdf.parse(aDate);
        GregorianCalendar result = new GregorianCalendar();
        result.setTime(d);
        
        // A pattern without a year parses to 1970, the SimpleDateFormat default, so the current
        // year replaces it; month, day and time stay as parsed.
        if (!f.contains("y"))
          result.set(Calendar.YEAR, new GregorianCalendar().get(Calendar.YEAR));
        
        return result;
      }
      catch (ParseException e)
      {}
    }
    
    // Reached when none of the patterns parses aDate.
    return null;
  }
  
  /**
   * Returns milliseconds from the parsed time, read in the default zone, to now, and the value is
   * positive for past times. Null or unparsable input returns 0, the same value as a time equal to
   * now.
   */
  public static long getTimeDiv(String aTimeStamp)
  {
    if (aTimeStamp != null)
    {
      try
      {
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        Date d = sdf.parse(aTimeStamp);
        
        GregorianCalendar now = new GregorianCalendar();
        
        return now.getTimeInMillis() - d.getTime();
      }
      catch (ParseException e)
      {
        return 0;
      }
    }
    else
    {
      return 0;
    }
  }
  
  public static String getDurationString(long aTime)
  {
    long l = aTime;
    
    // Each unit is floored from what remains after the larger units. Example: 90061000 ms gives 1
    // day and leaves 3661000, then 1 hour, 1 minute and 1 second, printed as "1:01:01:01". Floor
    // rounds negatives down, so -1000 gives -1 day and 23:59:59.
    long days = (long) Math.floor(l / ((double) 1000 * 60 * 60 * 24));
    l -= days * 24 * 60 * 60 * 1000;
    
    long hours = (long) Math.floor(l / ((double) 1000 * 60 * 60));
    l -= hours * 60 * 60 * 1000;
    
    long minutes = (long) Math.floor(l / ((double) 1000 * 60));
    l -= minutes * 60 * 1000;
    
    long seconds = (long) Math.floor(l / ((double) 1000));
    
    // Days are not padded and may have any number of digits; hours, minutes and seconds are
    // zero-padded to two, and leftover milliseconds are dropped.
    return days + ":" + ((hours < 10) ? "0" : "") + hours + ":" + ((minutes < 10) ? "0" : "") + minutes + ":" + ((seconds < 10) ? "0" : "") + seconds;
  }
  
  public static String getDurationString(int aLanguageCode, long aTime)
  {
    String retVal = "";
    long l = aTime;
    
    long days = (long) Math.floor(l / ((double) 1000 * 60 * 60 * 24));
    l -= days * 24 * 60 * 60 * 1000;
    
    long hours = (long) Math.floor(l / ((double) 1000 * 60 * 60));
    l -= hours * 60 * 60 * 1000;
    
    long minutes = (long) Math.floor(l / ((double) 1000 * 60));
    l -= minutes * 60 * 1000;
    
    long seconds = (long) Math.floor(l / ((double) 1000));
    
    switch (aLanguageCode)
    {
      // Language code 1 selects German unit words, and every other code falls back to English.
      case 1:
        retVal = days + " Tage " + ((hours < 10) ? "0" : "") + hours + " Stunden " + ((minutes < 10) ? "0" : "") + minutes + " Minuten " + ((seconds < 10) ? "0" : "") + seconds + " Sekunden";
        break;
      default:
        retVal = days + " days " + ((hours < 10) ? "0" : "") + hours + " hours " + ((minutes < 10) ? "0" : "") + minutes + " minutes " + ((seconds < 10) ? "0" : "") + seconds + " seconds";
        break;
    }
    
    return retVal;
  }
  
  public static String getTimeDivString(String aTimeStamp)
  {
    // A null or unparsable string prints "0:00:00:00", because getTimeDiv returns 0.
    return getDurationString(getTimeDiv(aTimeStamp));
  }
  
  public static String getTimeDivString(Date aTimeStamp)
  {
    // Null becomes the text "unknown", whereas the String overload prints a zero duration.
    if (aTimeStamp == null)
    {
      return "unknown";
    }
    
    return getDurationString(System.currentTimeMillis() - aTimeStamp.getTime());
  }
  
  public static String getDayOfWeekName(DateFormat aFormat, int aDow)
  {
    // aDow counts Monday as 1 through Sunday as 7, whereas Calendar's SUNDAY is 1. Only the
    // weekday field changes, so the date stays in the current week, and any other value leaves
    // today's weekday. aFormat should therefore print only the weekday, for example with "EEEE".
    Calendar t = Calendar.getInstance(Locale.GERMAN);
    
    switch (aDow)
    {
      case 1:
        t.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        break;
      case 2:
        t.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
        break;
      case 3:
        t.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
        break;
      case 4:
        t.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
        break;
      case 5:
        t.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
        break;
      case 6:
        t.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
        break;
      case 7:
        t.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        break;
    }
    return aFormat.format(t.getTime());
  }
  
  /**
   * aMonth counts from 1. The day is set to the 1st before the month, so a shorter month does not
   * roll into the next month.
   */
  public static String getMonthName(DateFormat aFormat, int aMonth)
  {
    Calendar t = Calendar.getInstance();
    t.set(Calendar.DAY_OF_MONTH, 1);
    // Calendar months count from 0, so aMonth 1 becomes JANUARY (0) and 12 becomes DECEMBER (11).
    t.set(Calendar.MONTH, aMonth - 1);
    return aFormat.format(t.getTime());
  }
  
}
