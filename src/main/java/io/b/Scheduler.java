/*
 * Base class for schedulers that run tasks on workers. Each scheduleDirect call creates a fresh
 * worker and passes the task through the RxJavaPlugins schedule hook. It then wraps the task in a
 * DisposeTask, which disposes that worker once the task finishes or is cancelled. Subclasses
 * supply createWorker, and start does nothing here.
 */
package io.b;

import io.reactivex.disposables.Disposable;
import io.reactivex.internal.schedulers.NewThreadWorker;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.TimeUnit;

public abstract class Scheduler
{
  /**
   * The property is read in minutes and converted to nanoseconds; the default of 15 minutes gives
   * 900,000,000,000 ns.
   */
  static final long CLOCK_DRIFT_TOLERANCE_NANOSECONDS = TimeUnit.MINUTES.toNanos(Long.getLong("rx2.scheduler.drift-tolerance", 15L).longValue());
  
  public Disposable scheduleDirect(Runnable runnable)
  {
    return scheduleDirect(runnable, 0L, TimeUnit.NANOSECONDS);
  }
  
  public Disposable scheduleDirect(Runnable runnable, long delay, TimeUnit unit)
  {
    Worker worker = createWorker();
    Runnable decorated = RxJavaPlugins.onSchedule(runnable);
    DisposeTask task = new DisposeTask(decorated, worker);
    // The returned task owns the worker, so disposing it disposes the worker and cancels the
    // pending run.
    worker.schedule(task, delay, unit);
    return task;
  }
  
  public abstract Worker createWorker();
  
  public void start() {}
  
  public static abstract class Worker
    implements Disposable
  {
    public long now(TimeUnit unit)
    {
      // Wall-clock time read in milliseconds, so finer units gain no precision.
      return unit.convert(System.currentTimeMillis(), TimeUnit.MILLISECONDS);
    }
    
    public Disposable schedule(Runnable runnable)
    {
      return schedule(runnable, 0L, TimeUnit.NANOSECONDS);
    }
    
    public abstract Disposable schedule(Runnable runnable, long delay, TimeUnit unit);
  }
  
  static final class DisposeTask
    implements Disposable, Runnable
  {
    final Runnable decoratedRun;
    final Scheduler.Worker w;
    Thread runner;
    
    DisposeTask(Runnable runnable, Scheduler.Worker worker)
    {
      decoratedRun = runnable;
      w = worker;
    }
    
    public void dispose()
    {
      // When disposed from its own running thread, only shut the worker down instead of disposing it
      if ((runner == Thread.currentThread()) && (((Object) w instanceof NewThreadWorker)))
      {
        ((NewThreadWorker) (Object) w).shutdown();
        return;
      }
      w.dispose();
    }

    public boolean isDisposed()
    {
      // Reflects the worker, so it reports true once the task has run and released it.
      return w.isDisposed();
    }
    
    public void run()
    {
      // Records the running thread so dispose() can detect disposal from inside the task.
      runner = Thread.currentThread();
      try
      {
        decoratedRun.run();
        return;
      }
      finally
      {
        // The finally block releases the worker even if the task throws. runner is cleared only
        // afterwards, so dispose still sees its own thread.
        dispose();
        runner = null;
      }
    }
  }
}
