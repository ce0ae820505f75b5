/*
 * Nested tag that registers one tab with its enclosing Tabs tag. It writes its body inside a panel
 * div that is shown or hidden depending on whether this tab is the active one.
 */
package de.cyranix.web.tags;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.SimpleTagSupport;

public class Tab extends SimpleTagSupport
{
   private String title;
   private String id;

   @Override
   public void doTag() throws JspException, IOException
   {
      Tabs tabs = (Tabs) findAncestorWithClass(this, Tabs.class);
      int tabNumber = tabs.getTabNumber();
      // Without an id, the tab uses the next running number from Tabs. Numbers start at 1, which
      // matches the default active tab "1".
      String tabId = id == null ? Integer.toString(tabNumber) : id;
      tabs.addTab(tabId, title);
      getJspContext().getOut().write(
            "<div class=\"tabs_tab_body\" id=\"" + tabs.getId() + "_panel_" + tabId + "\" " +
            "style=\"display: " + (tabs.isActiveTab(tabId) ? "block" : "none") + "\"" + ">");
      getJspBody().invoke(null);
      getJspContext().getOut().write("</div>");
   }

   public void setTitle(String name)
   {
      this.title = name;
   }

   public void setId(String id)
   {
      this.id = id;
   }
}
