/*
 * Tag that builds a tabbed box. The body, which holds Tab tags, is rendered into a buffer first so
 * that each Tab can register its id and title through addTab. Only then are the tab headers
 * written, above or below the buffered panels. doTag resets the counter and the tab list at its
 * start.
 */
package de.cyranix.web.tags;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.SimpleTagSupport;

public class Tabs extends SimpleTagSupport
{
   private static final long serialVersionUID = 6159066337601133265L;
   private String            clazz;
   private String            style;
   private String            id;
   private String            active;
   private int               tabNumber;
   private List<String[]>    tabs;

   @Override
   public void doTag() throws JspException, IOException
   {
      this.tabNumber = 0;
      tabs = new ArrayList<String[]>();
      getJspContext().getOut().write(
            "<div class=\"tabs_" + clazz + "\" " + (style != null ? "style=\"" + style + "\" " : "") + "id=\"" + id + "\">");
      StringWriter writer = new StringWriter();
      // The body must run before writeTabs, because the headers are known only after the nested
      // tags have called addTab.
      getJspBody().invoke(writer);
      // Only "top" and "bottom" write headers; any other clazz value gives panels without headers.
      if ("top".equals(clazz))
      {
         writeTabs();
      }
      getJspContext().getOut().write("<div class=\"box tabs_box\">");
      getJspContext().getOut().write(writer.getBuffer().toString());
      getJspContext().getOut().write("</div>");
      if ("bottom".equals(clazz))
      {
         writeTabs();
      }
      getJspContext().getOut().write("</div>");
      clazz = null;
      style = null;
      id = null;
      active = null;
   }

   private void writeTabs() throws IOException
   {
      int i = 1;
      for (String[] tab : tabs)
      {
         // Each header's onclick calls showTab with the container id and the tab id. Its element
         // id uses the id_tab_ pattern, matching the panels' id_panel_ pattern.
         getJspContext().getOut().write(
               "<div class=\"tabs_tab" + (isActiveTab(tab[0]) ? "_selected" : "") + "\" " +
               "id=\"" + id + "_tab_" + tab[0] + "\" " +
               "onclick=\"showTab('" + id + "', '" + tab[0] + "')\">");
         getJspContext().getOut().write(tab[1]);
         getJspContext().getOut().write("</div>\n");
         i++;
      }
      getJspContext().getOut().write("<div class=\"tabs_filler\">&nbsp;</div>");
   }

   public void setClazz(String clazz)
   {
      this.clazz = clazz;
   }

   public void setStyle(String style)
   {
      this.style = style;
   }

   public void setId(String id)
   {
      this.id = id;
   }

   public void setActive(String active)
   {
      this.active = active;
   }

   protected String getId()
   {
      return id;
   }

   public boolean isActiveTab(String id)
   {
      // With no active attribute, or an empty one, the tab with id "1" is the active one.
      if (active == null || active.length() == 0)
      {
         return "1".equals(id);
      }
      else
      {
         return active.equals(id);
      }
   }

   protected int getTabNumber()
   {
      return ++tabNumber;
   }

   protected void addTab(String id, String title)
   {
      tabs.add(new String[] { id, title });
   }
}
