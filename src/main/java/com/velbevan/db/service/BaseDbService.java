/*
 * Gives each database service subclass the shared ExecutorProvider2 instance as dbSource.
 */
package com.velbevan.db.service;

import com.velbevan.executor.ExecutorProvider2;

public abstract class BaseDbService {
    public ExecutorProvider2 dbSource = ExecutorProvider2.getInstance();
}
