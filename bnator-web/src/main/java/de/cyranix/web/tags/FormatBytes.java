/*
 * Tag that prints a byte count scaled to a unit from B up to TB, with exactly one decimal and in
 * the page's JSTL locale.
 */
package de.cyranix.web.tags;

import java.io.IOException;
import java.text.NumberFormat;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.jstl.core.Config;
import javax.servlet.jsp.jstl.fmt.LocalizationContext;
import javax.servlet.jsp.tagext.SimpleTagSupport;

public class FormatBytes extends SimpleTagSupport
{
   private static String[] suffixes = { "B", "kB", "MB", "GB", "TB" };

   private long            bytes;

   @Override
   public void doTag() throws JspException, IOException
   {
      LocalizationContext context = (LocalizationContext) Config.find(
            (PageContext) getJspContext(), "javax.servlet.jsp.jstl.fmt.localizationContext");

      double scaledBytes = bytes;
      int count;
      // Each pass divides by 1024 while the value is strictly above 1024. For example, 1,572,864
      // bytes is divided twice to 1.5 and prints as "1.5 MB". Exactly 1024 bytes stays in B. The
      // count stops at 4, so very large values stay in TB. Negative values are never scaled.
      for (count = 0; scaledBytes > 1024.0 && count < 4; count++, scaledBytes /= 1024.0)
      {}

      NumberFormat numberFormat = NumberFormat.getNumberInstance(context.getLocale());
      numberFormat.setMaximumFractionDigits(1);
      numberFormat.setMinimumFractionDigits(1);
      getJspContext().getOut().write(numberFormat.format(scaledBytes));
      getJspContext().getOut().write(" ");
      getJspContext().getOut().write(suffixes[count]);
   }

   public void setBytes(long bytes)
   {
      this.bytes = bytes;
   }
}
