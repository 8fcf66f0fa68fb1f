/*
 * Keeps one process-wide DBManager whose DataSource is created and opened on the first getInstance
 * call, using that caller's Context; later calls return the same instance and ignore their
 * Context.
 */
package com.zalrovex.database;

import android.content.Context;

public class DBManager {
    public static DBManager instance = null;
    public DataSource dataSource = null;

    public DBManager(Context context) {
    	if(dataSource == null) {
            dataSource = new DataSource(context);
    	}

    	dataSource.open(context);
    }

    public static DBManager getInstance(Context context) {
    	if(instance == null)
    		instance = new DBManager(context);

    	return instance;
    }

    public DataSource getDataSource() {
    	return dataSource;
    }
}
