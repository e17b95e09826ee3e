/*
 * Runs submitted tasks on one shared fixed pool of 15 threads, created when the class loads;
 * further tasks wait in the pool's queue.
 */
package happy.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 所有的异步任务采用统一的线程池来处理。
 *
 */
public class TaskExecutor
{
    private static volatile ExecutorService executor = null;
    private static int poolSize = 15;
    static
    {
    	if( executor==null )
    		executor = Executors.newFixedThreadPool(poolSize);
    }
    
    public static void execute(Runnable r)
    {
    	executor.execute(r);
    }
}
