/*
 * Bean that carries a set of DominoTask objects to a page through one getter and one setter.
 */
package de.cyranix.web.tags;

import de.cyranix.materials.domino.DominoTask;

import java.util.Set;

public class DominoTasks
{
   private Set<DominoTask> tasks;

   public Set<DominoTask> getTasks()
   {
      return tasks;
   }

   public void setTasks(Set<DominoTask> tasks)
   {
      this.tasks = tasks;
   }

}
