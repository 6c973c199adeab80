/*
 * Runs background tasks on one shared fixed-size thread pool, created when the class loads and
 * reached through getInstance.
 */
package net.bellevik.www.utils;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager {
    /**
     * 单例模式
     */
    private static ThreadPoolManager mInstance = new ThreadPoolManager();

    public static ThreadPoolManager getInstance(){
        return mInstance;
    }
    /**
     * 线程池属性变量
     */
    // 核心数
    private int corePoolSize;
    // 最大数
    private int maximumPoolSize;
    // 存活时间
    private long keepAliveTime = 1;
    // 时间单位
    private TimeUnit unit = TimeUnit.HOURS;
    private  ThreadPoolExecutor executor;

    private ThreadPoolManager(){
        // 当前手机的CPU核数(逻辑)
        corePoolSize = Runtime.getRuntime().availableProcessors() * 2 + 1;
        maximumPoolSize = corePoolSize;
        // The queue is unbounded, so tasks that arrive while all threads are busy wait in it
        // instead of reaching the abort policy.
        executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, unit,
                new LinkedBlockingQueue<Runnable>() , Executors.defaultThreadFactory(),
                new ThreadPoolExecutor.AbortPolicy());

    }

    /**
     * execute(Runnable runnable):管理器的核心方法
     */
    public void execute(Runnable runnable) {
        if (runnable == null) {
            return;
        }

        executor.execute(runnable);
    }

    public void remove(Runnable runnable){
        if (runnable == null){
            return;
        }
        // Removes only a task still waiting in the queue. A task that is already running is not
        // stopped.
        executor.remove(runnable);
    }

}
