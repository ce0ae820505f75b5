/*
 * Builds a DominoTasks bean that holds only the required tasks of a server, sorted by name.
 */
package de.cyranix.web.tags;

import de.cyranix.materials.domino.DominoServer;
import de.cyranix.materials.domino.DominoTask;

import java.util.Comparator;
import java.util.Set;
import java.util.TreeSet;

public class DominoTasksCreator
{
   public DominoTasks execute(DominoServer dominoServer)
   {
      DominoTasks dominoTasks = new DominoTasks();
      // The comparator ignores case, so two tasks whose names differ only in case count as equal.
      // The TreeSet keeps the first of them and drops the later one.
      Set<DominoTask> tasks = new TreeSet<DominoTask>(new Comparator<DominoTask>()
      {
         @Override
         public int compare(DominoTask o1, DominoTask o2)
         {
            return o1.getName().compareToIgnoreCase(o2.getName());
         }
      });
      for (DominoTask task : dominoServer.getTasks())
      {
         if (task.isRequired())
         {
            tasks.add(task);
         }
      }
      dominoTasks.setTasks(tasks);
      return dominoTasks;
   }
}
