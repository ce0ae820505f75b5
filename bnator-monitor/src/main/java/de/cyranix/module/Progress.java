/*
 * Tracks nested progress as a stack of tasks, each holding a step count and a done count. Each
 * task's share of the whole is one step of the task above it.
 */
package de.cyranix.module;

import java.util.LinkedList;
import java.util.List;

public class Progress {
	private class Task {
		private int steps;
		private int done;

		private Task(int steps) {
			this.steps = steps;
			done = 0;
		}

		public int getDone() {
			return done;
		}

		public int getSteps() {
			return steps;
		}

		public void doneStep() {
			done++;
		}

		public String toString() {
			return done + "/" + steps;
		}
	}

	private List<Task> tasks = new LinkedList<Progress.Task>();

	public void addTask(int steps) {
		tasks.add(new Task(steps));
	}

	/**
	 * A completed innermost task is popped and the step is counted on its parent.
	 */
	public void doneStep() {
		Task lastTask = tasks.get(tasks.size() - 1);
		if (lastTask.getSteps() == lastTask.getDone()) {
			tasks.remove(lastTask);
			lastTask = tasks.get(tasks.size() - 1);
		}
		lastTask.doneStep();
	}

	/**
	 * Example: an outer task at 1 of 4 and an inner task at 1 of 2 give 1·0.25 + 1·0.125 = 0.375.
	 */
	private float getTaskProgress(int taskNum, float frac) {
		if (taskNum == tasks.size())
			return 0.0f;
		Task task = tasks.get(taskNum);
		float subFrac = frac / task.getSteps();
		return subFrac * task.getDone() + getTaskProgress(taskNum + 1, subFrac);
	}

	public float getProgress() {
		return getTaskProgress(0, 1.0f);
	}
}
