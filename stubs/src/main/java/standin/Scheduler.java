// Stand-in for a Bukkit/Paper server's schedulers: a main thread at 20 ticks a second that runs sync tasks,
// a pool for async ones, delays and periods counted in ticks; and Paper's AsyncScheduler, timed in real time.
package standin;

import io.papermc.paper.threadedregions.scheduler.AsyncScheduler;
import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Consumer;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class Scheduler implements BukkitScheduler, AsyncScheduler {
    private static final long TICK_NANOS = 50_000_000L;

    private final ExecutorService pool = Executors.newCachedThreadPool(r -> new Thread(r, "Bukkit async"));
    private final ScheduledExecutorService timer = Executors.newScheduledThreadPool(2, r -> new Thread(r, "Paper async"));
    private final List<Task> tasks = new ArrayList<>();
    private final Thread main = new Thread(this::loop, "Server thread");
    private volatile boolean running = true;
    private long tick;

    /** A task on the tick clock, or one of Paper's async tasks (then only future is set). */
    public static class Task implements BukkitTask, ScheduledTask {
        private Runnable body;
        private boolean async;
        private long period;
        private long due;
        private volatile boolean cancelled;
        private volatile Future<?> future;

        @Override
        public void cancel() {
            cancelled = true;
            if (future != null) future.cancel(false);
        }
    }

    Scheduler() { main.start(); }

    /**
     * The plugin argument is ignored by all scheduling methods here. Bukkit throws when the plugin
     * is not enabled.
     */
    @Override public BukkitTask runTask(Plugin plugin, Runnable task) { return schedule(task, false, 0, 0); }

    @Override public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return schedule(task, false, delay, 0); }

    @Override public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) { return schedule(task, true, 0, 0); }

    @Override
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(task, true, delay, Math.max(1, period));
    }

    @Override
    public Task runNow(Plugin plugin, Consumer<ScheduledTask> task) {
        Task t = new Task();
        t.future = timer.submit(guard(() -> task.accept(t)));
        return t;
    }

    @Override
    public Task runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, long initialDelay, long period, TimeUnit unit) {
        Task t = new Task();
        t.future = timer.scheduleAtFixedRate(guard(() -> task.accept(t)), initialDelay, period, unit);
        return t;
    }

    /** Runs body on the main thread after delay ticks (at least the next tick) and waits until it is done. */
    void onMain(Runnable body, long delay) {
        CompletableFuture<Void> done = new CompletableFuture<>();
        schedule(() -> {
            try { body.run(); } finally { done.complete(null); }
        }, false, delay, 0);
        done.join();
    }

    /** Stops the main thread, then lets queued async work finish. */
    void shutdown() throws InterruptedException {
        running = false;
        main.join();
        pool.shutdown();
        timer.shutdown();
        pool.awaitTermination(10, TimeUnit.SECONDS);
        timer.awaitTermination(10, TimeUnit.SECONDS);
    }

    private synchronized Task schedule(Runnable body, boolean async, long delay, long period) {
        Task t = new Task();
        t.body = body;
        t.async = async;
        t.period = period;
        t.due = tick + Math.max(1, delay);
        tasks.add(t);
        return t;
    }

    private void loop() {
        long next = System.nanoTime();
        while (running) {
            List<Task> due = new ArrayList<>();
            synchronized (this) {
                tick++;
                for (Iterator<Task> it = tasks.iterator(); it.hasNext(); ) {
                    Task t = it.next();
                    if (t.cancelled) {
                        it.remove();
                    } else if (t.due <= tick) {
                        due.add(t);
                        if (t.period > 0) t.due = tick + t.period; else it.remove();
                    }
                }
            }
            for (Task t : due) {
                if (t.cancelled) continue;
                if (t.async) pool.execute(guard(t.body)); else guard(t.body).run();
            }
            next += TICK_NANOS;
            LockSupport.parkNanos(next - System.nanoTime());
        }
    }

    /**
     * A task's exception is printed to standard output and the loop goes on. Bukkit logs it as a
     * warning that names the plugin and task.
     */
    private static Runnable guard(Runnable body) {
        return () -> {
            try {
                body.run();
            } catch (Throwable e) {
                e.printStackTrace(System.out);
            }
        };
    }
}
