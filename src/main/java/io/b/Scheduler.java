package io.b;

import io.reactivex.disposables.Disposable;
import io.reactivex.internal.schedulers.NewThreadWorker;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.TimeUnit;

public abstract class Scheduler
{
  /**
   * Read from a system property with a default of 15 minutes, stored in nanoseconds
   * (900,000,000,000).
   */
  static final long a = TimeUnit.MINUTES.toNanos(Long.getLong("rx2.scheduler.drift-tolerance", 15L).longValue());
  
  public Disposable a(Runnable runnable)
  {
    return a(runnable, 0L, TimeUnit.NANOSECONDS);
  }
  
  public Disposable a(Runnable runnable, long delay, TimeUnit unit)
  {
    // Every call creates its own worker; the returned task releases it after running.
    b_2 worker = a();
    Runnable decorated = RxJavaPlugins.onSchedule(runnable);
    a_2 task = new a_2(decorated, worker);
    worker.a(task, delay, unit);
    return task;
  }
  
  public abstract b_2 a();
  
  public void b() {}
  
  public static abstract class b_2
    implements Disposable
  {
    public long a(TimeUnit unit)
    {
      // Wall-clock milliseconds converted to the requested unit, truncating for coarser units.
      return unit.convert(System.currentTimeMillis(), TimeUnit.MILLISECONDS);
    }
    
    public Disposable a(Runnable runnable)
    {
      return a(runnable, 0L, TimeUnit.NANOSECONDS);
    }
    
    public abstract Disposable a(Runnable runnable, long delay, TimeUnit unit);
  }
  
  static final class a_2
    implements Disposable, Runnable
  {
    final Runnable a;
    final Scheduler.b_2 b;
    Thread c;
    
    a_2(Runnable runnable, Scheduler.b_2 worker)
    {
      a = runnable;
      b = worker;
    }
    
    public void dispose()
    {
      // When disposed from its own running thread, only shut the worker down instead of disposing it
      if ((c == Thread.currentThread()) && (((Object) b instanceof NewThreadWorker)))
      {
        ((NewThreadWorker) (Object) b).shutdown();
        return;
      }
      b.dispose();
    }

    public boolean isDisposed()
    {
      return b.isDisposed();
    }
    
    public void run()
    {
      // Records the running thread so a() can detect disposal from inside the task.
      c = Thread.currentThread();
      try
      {
        a.run();
        return;
      }
      finally
      {
        // Runs even if the runnable throws, so the worker is always released.
        dispose();
        c = null;
      }
    }
  }
}
