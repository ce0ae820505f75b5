/*
 * Tag that prints a latitude and a longitude as a localized hemisphere text, whole degrees and
 * decimal minutes. doTag picks the hemisphere text from the sign of each value. It then passes the
 * absolute value to formatValue, which splits the degrees from the minutes.
 */
package de.cyranix.web.tags;

import de.cyranix.services.LanguageService;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.Locale;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.jstl.core.Config;
import javax.servlet.jsp.jstl.fmt.LocalizationContext;
import javax.servlet.jsp.tagext.SimpleTagSupport;

public class FormatLocation extends SimpleTagSupport
{
   private float latitude;
   private float longitude;

   @Override
   public void doTag() throws JspException, IOException
   {
      LocalizationContext context = (LocalizationContext) Config.find(
            (PageContext) getJspContext(), "javax.servlet.jsp.jstl.fmt.localizationContext");
      Locale locale = context.getLocale();

      NumberFormat numberFormat = NumberFormat.getNumberInstance(locale);
      numberFormat.setGroupingUsed(false);

      JspWriter writer = getJspContext().getOut();
      // A value of exactly zero takes the north text, and for longitude the east text.
      writer.write(latitude >= 0 ? LanguageService.getString(locale, "latitude.north") : LanguageService.getString(locale, "latitude.south"));
      writer.write(" ");
      writer.write(formatValue(Math.abs(latitude), locale));
      writer.write(" ");
      writer.write(longitude >= 0 ? LanguageService.getString(locale, "longitude.east") : LanguageService.getString(locale, "longitude.west"));
      writer.write(" ");
      writer.write(formatValue(Math.abs(longitude), locale));
   }

   private String formatValue(float value, Locale locale)
   {
      StringBuilder sb = new StringBuilder();
      NumberFormat numberFormat = NumberFormat.getNumberInstance(locale);
      numberFormat.setMaximumFractionDigits(0);
      // Flooring before formatting keeps the degrees from rounding up, because NumberFormat rounds
      // the fraction away when it shows zero fraction digits.
      sb.append(numberFormat.format(Math.floor(value)));
      sb.append("° ");
      // Example: 48.5 prints "48° " and leaves a fraction of 0.5, which times 60 gives 30 minutes,
      // printed as 30.000. The minimum of two integer digits shows 5.25 minutes as 05.250.
      value = (value - (float) Math.floor(value)) * 60;

      numberFormat = NumberFormat.getNumberInstance(locale);
      numberFormat.setMaximumFractionDigits(3);
      numberFormat.setMinimumFractionDigits(3);
      numberFormat.setMinimumIntegerDigits(2);
      sb.append(numberFormat.format(value));
      sb.append("'");

      return sb.toString();
   }

   public void setLatitude(float latitude)
   {
      this.latitude = latitude;
   }

   public void setLongitude(float longitude)
   {
      this.longitude = longitude;
   }
}
