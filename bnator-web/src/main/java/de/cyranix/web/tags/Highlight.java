/*
 * Tag that writes text with each case-insensitive match of each highlight term wrapped in <b>,
 * XML-escaping every piece. It keeps a list of TextPart pieces and splits each non-bold piece
 * around one term at a time. As a result, later terms only search text that earlier terms left
 * unhighlighted.
 */
package de.cyranix.web.tags;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.SimpleTagSupport;

import org.apache.taglibs.standard.functions.Functions;

public class Highlight extends SimpleTagSupport
{
   private String       text;
   private List<String> highlights;

   private class TextPart
   {
      private String  text;
      private boolean bold;

      public TextPart(String text, boolean bold)
      {
         this.text = text;
         this.bold = bold;
      }

      public String getText()
      {
         return text;
      }

      public boolean isBold()
      {
         return bold;
      }

      public String toString()
      {
         return isBold() ? "*" + getText() + "*" : getText();
      }
   }

   @Override
   public void doTag() throws JspException, IOException
   {
      List<TextPart> text = new ArrayList<TextPart>();
      text.add(new TextPart(this.text, false));
      for (String highlight : highlights)
      {
         highlight = highlight.toLowerCase();
         // an empty term would match endlessly
         if (highlight.length() == 0)
         {
            continue;
         }
         for (int i = 0; i < text.size(); i++)
         {
            TextPart s = text.get(i);
            if (!s.isBold())
            {
               // The piece is replaced in place by its pieces, and i moves past them. The loop's
               // own increment then steps over the next piece, which in this alternating list is
               // always a bold one.
               text.remove(i);
               int pos;
               // Matching uses the lowercased text, but the substrings come from the original
               // text, so the output keeps its case. Example: "Foo foo" with the term "FOO"
               // becomes "", bold "Foo", " ", bold "foo", "".
               while ((pos = s.getText().toLowerCase().indexOf(highlight)) >= 0)
               {
                  String t = s.getText();
                  text.add(i++, new TextPart(t.substring(0, pos), false));
                  text.add(i++, new TextPart(t.substring(pos, pos + highlight.length()), true));
                  s = new TextPart(t.substring(pos + highlight.length()), false);
               }
               text.add(i++, s);
            }
         }
      }
      for (TextPart s : text)
      {
         String t;
         if (s.isBold())
         {
            // Escaping runs after splitting, so terms match the raw text and not the escaped
            // entities.
            t = "<b>" + Functions.escapeXml(s.getText()) + "</b>";
         }
         else
         {
            t = Functions.escapeXml(s.getText());
         }
         getJspContext().getOut().write(t);
      }
   }

   public void setText(String text)
   {
      this.text = text;
   }

   public void setHighlights(List<String> highlights)
   {
      this.highlights = highlights;
   }
}
