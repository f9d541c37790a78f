// Stand-in for the maker's core library (not served here): only the members this SDK calls.
package com.transsion.core.pool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TranssionPoolExecutor {
    public static ExecutorService newSourceExecutor() {
        return Executors.newCachedThreadPool();
    }
}
