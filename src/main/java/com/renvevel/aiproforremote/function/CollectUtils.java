/*
 * Filters a file list down to the entries saved in the local Collect table. It opens the database
 * named "db" through DevOpenHelper, loads every Collect row and closes the database. It keeps each
 * map whose fileName's last path segment equals a row's name, ignoring case, and rewrites the
 * caller's list in place before returning it.
 */
package com.renvevel.aiproforremote.function;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.daoexample.Collect;
import de.greenrobot.daoexample.CollectDao;
import de.greenrobot.daoexample.DaoMaster;
import de.greenrobot.daoexample.DaoSession;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CollectUtils {
    private static CollectDao collectDao;
    private static DaoMaster daoMaster;
    private static DaoSession daoSession;
    private static SQLiteDatabase db;
    private static List<Collect> collectList;

    public static List<Map<String, Object>> getCollectData(Context context, List<Map<String, Object>> list) {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context,
                "db", null);
        db = helper.getWritableDatabase();
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
        collectDao = daoSession.getCollectDao();
        collectList = collectDao.loadAll();
        db.close();

        List<Map<String, Object>> arr = new ArrayList<>();
        for (Collect item : collectList) {
            for (Map<String, Object> entry : list) {
                // The name is everything after the last "/": "/SD/Normal/FILE0001.MOV" gives
                // "FILE0001.MOV", which matches a stored "file0001.mov". Every entry needs a
                // non-null fileName.
                String name = entry.get("fileName").toString().substring(entry.get("fileName").toString().lastIndexOf("/") + 1, entry.get("fileName").toString().length());
                if (item.getName().toUpperCase().equals(name.toUpperCase())) {
                    arr.add(entry);
                }
            }
        }
        // The output order follows the Collect rows, and an entry matching two rows appears twice.
        list.clear();
        list.addAll(arr);

        return list;
    }
}
