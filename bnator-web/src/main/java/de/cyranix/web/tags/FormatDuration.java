/*
 * Tag that prints a millisecond duration as localized unit texts, largest unit first, in short or
 * long form. doTag peels units off the low end with the DIVIDER table and prepends each text to
 * the buffer. The skip attribute hides that many of the smallest units. formatUnit picks the
 * message key for a unit index, where 0 is milliseconds and 4 is days.
 */
package de.cyranix.web.tags;

import de.cyranix.services.LanguageService;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.Locale;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.jstl.core.Config;
import javax.servlet.jsp.jstl.fmt.LocalizationContext;
import javax.servlet.jsp.tagext.SimpleTagSupport;

public class FormatDuration extends SimpleTagSupport
{
   /**
    * Entry i converts unit i into unit i+1. Unit 4, days, has no divider and takes whatever
    * remains.
    */
   private static int[] DIVIDER = { 1000, 60, 60, 24 }; // millis -> seconds -> minutes -> hours -> days
   private long         value;
   private int          skip;
   private boolean      shortFormat;

   @Override
   public void doTag() throws JspException, IOException
   {
      LocalizationContext context = (LocalizationContext) Config.find(
            (PageContext) getJspContext(), "javax.servlet.jsp.jstl.fmt.localizationContext");

      NumberFormat numberFormat = NumberFormat.getNumberInstance(context.getLocale());
      numberFormat.setMaximumFractionDigits(0);
      numberFormat.setGroupingUsed(true);

      long remainder = value;
      int i = 0;

      StringBuilder sb = new StringBuilder();
      if (remainder > 0)
      {
         // Example: 3,723,000 ms with skip 1 hides the 0 ms and then prepends 3 seconds, 2 minutes
         // and 1 hour, so the hour text comes first. A zero unit between shown units, such as 0
         // minutes in 3,600,000 ms, is still printed.
         while (i < DIVIDER.length && remainder > 0)
         {
            if (skip <= 0)
            {
               // A negative skip means this is not the first unit shown, so a space separates it
               // from the smaller units already in the buffer.
               if (skip < 0)
               {
                  sb.insert(0, " ");
               }
               sb.insert(0, formatUnit(context.getLocale(), i, remainder % DIVIDER[i]));
            }
            remainder /= DIVIDER[i];
            i++;
            skip--;
         }
         if (remainder > 0)
         {
            if (skip < 0)
            {
               sb.insert(0, " ");
            }
            sb.insert(0, formatUnit(context.getLocale(), i, remainder));
         }
         // A value below the first shown unit prints 0 in that unit; skip + i is the original skip.
         if (sb.length() == 0)
         {
            sb.insert(0, formatUnit(context.getLocale(), skip + i, 0));
         }
      }
      else
      {
         // Zero and negative values print 0 in the unit given by skip.
         sb.insert(0, formatUnit(context.getLocale(), skip, 0));
      }
      getJspContext().getOut().write(sb.toString());
      // Resetting these fields makes a later use without the skip or short attributes fall back to
      // 0 and the long form.
      skip = 0;
      shortFormat = false;
   }

   private String formatUnit(Locale locale, int unit, long value)
   {
      if (shortFormat)
      {
         // A unit index outside 0 to 4 matches no case in either switch and returns null.
         switch (unit)
         {
         case 0:
            return LanguageService.getString(locale, "milliseconds.short", value);
         case 1:
            return LanguageService.getString(locale, "seconds.short", value);
         case 2:
            return LanguageService.getString(locale, "minutes.short", value);
         case 3:
            return LanguageService.getString(locale, "hours.short", value);
         case 4:
            return LanguageService.getString(locale, "days.short", value);
         }
      }
      else
      {
         switch (unit)
         {
         case 0:
            return LanguageService.getString(locale, "milliseconds.long", value);
         case 1:
            return LanguageService.getString(locale, "seconds.long", value);
         case 2:
            return LanguageService.getString(locale, "minutes.long", value);
         case 3:
            return LanguageService.getString(locale, "hours.long", value);
         case 4:
            return LanguageService.getString(locale, "days.long", value);
         }
      }
      return null;
   }

   public void setValue(long duration)
   {
      this.value = duration;
   }

   public void setSkip(int skip)
   {
      this.skip = skip;
   }

   public void setShort(boolean shortFormat)
   {
      this.shortFormat = shortFormat;
   }
}
