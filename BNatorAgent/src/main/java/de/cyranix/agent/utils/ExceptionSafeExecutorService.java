/*
 * Every call is passed on to the wrapped ScheduledExecutorService, and only the methods that take
 * a Runnable add a wrapper around the task first. Callables go through unchanged: their failures
 * reach the caller through the returned Future, as with the plain executor. The returned futures
 * are the wrapped pool's own, so cancelling them and shutting down work on the pool's threads. The
 * wrapper keeps no state besides the pool it was given.
 */
package de.cyranix.agent.utils;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Executor service of the agent and its modules: every Runnable is wrapped in an
 * {@link ExceptionSafeRunnable}, so a task throwing an Exception is logged and a periodic task
 * keeps its schedule. Everything else is passed to the wrapped executor.
 */
public class ExceptionSafeExecutorService implements ScheduledExecutorService {
	/**
	 * Owns the threads and the schedule; this class never replaces or copies it.
	 */
	private final ScheduledExecutorService executor;

	public ExceptionSafeExecutorService(ScheduledExecutorService executor) {
		this.executor = executor;
	}

	@Override
	public void execute(Runnable command) {
		// Each Runnable method wraps on every call, so the caller's Runnable object is never put
		// into the pool directly.
		executor.execute(new ExceptionSafeRunnable(command));
	}

	@Override
	public Future<?> submit(Runnable task) {
		return executor.submit(new ExceptionSafeRunnable(task));
	}

	@Override
	public <T> Future<T> submit(Runnable task, T result) {
		return executor.submit(new ExceptionSafeRunnable(task), result);
	}

	@Override
	public <T> Future<T> submit(Callable<T> task) {
		// Not wrapped: an exception from the Callable ends up in the Future, and get() throws
		// ExecutionException.
		return executor.submit(task);
	}

	@Override
	public ScheduledFuture<?> schedule(Runnable command, long delay, TimeUnit unit) {
		return executor.schedule(new ExceptionSafeRunnable(command), delay, unit);
	}

	@Override
	public <V> ScheduledFuture<V> schedule(Callable<V> callable, long delay, TimeUnit unit) {
		return executor.schedule(callable, delay, unit);
	}

	@Override
	public ScheduledFuture<?> scheduleAtFixedRate(Runnable command, long initialDelay, long period, TimeUnit unit) {
		// Cancelling the returned future stops the wrapper and with it the repeats of the original
		// task; HostMonitor and LogParserModule cancel their tasks this way in stop().
		return executor.scheduleAtFixedRate(new ExceptionSafeRunnable(command), initialDelay, period, unit);
	}

	@Override
	public ScheduledFuture<?> scheduleWithFixedDelay(Runnable command, long initialDelay, long delay, TimeUnit unit) {
		return executor.scheduleWithFixedDelay(new ExceptionSafeRunnable(command), initialDelay, delay, unit);
	}

	@Override
	public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks) throws InterruptedException {
		// invokeAll and invokeAny take only Callables, so they are handed over as they are.
		return executor.invokeAll(tasks);
	}

	@Override
	public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks, long timeout, TimeUnit unit)
			throws InterruptedException {
		return executor.invokeAll(tasks, timeout, unit);
	}

	@Override
	public <T> T invokeAny(Collection<? extends Callable<T>> tasks) throws InterruptedException, ExecutionException {
		return executor.invokeAny(tasks);
	}

	@Override
	public <T> T invokeAny(Collection<? extends Callable<T>> tasks, long timeout, TimeUnit unit)
			throws InterruptedException, ExecutionException, TimeoutException {
		return executor.invokeAny(tasks, timeout, unit);
	}

	@Override
	public void shutdown() {
		// BNatorAgent.stop() calls this and then awaitTermination, both of which act directly on
		// the wrapped pool.
		executor.shutdown();
	}

	@Override
	public List<Runnable> shutdownNow() {
		return executor.shutdownNow();
	}

	@Override
	public boolean isShutdown() {
		return executor.isShutdown();
	}

	@Override
	public boolean isTerminated() {
		return executor.isTerminated();
	}

	@Override
	public boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
		return executor.awaitTermination(timeout, unit);
	}
}
