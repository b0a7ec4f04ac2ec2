package com.tencent.qcloud.tim.uikit.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.qcloud.tim.uikit.TUIKit;

/**
 * 数据库的创建 操作管理类
 */
public class DbManager {

    /**
     * 是否加密
     */
    public final static boolean ENCRYPTED = true;

    /**
     * 数据库名称前缀
     */
    public final static String DB_NAME = "contact";

    private static final String TAG = DbManager.class.getSimpleName() ;
    /**
     * DbOpenHelper Need SQLiteDatabase
     */
    private static DbOpenHelper mDevOpenHelper;

    /**
     * DaoMaster
     */
    private static DaoMaster mDaoMaster;

    /**
     * daoSession
     */
    private static DaoSession mDaoSession;

    /**
     * mContext
     */
    private Context mContext;

    private static DbManager mDbManager;

    /**
     * Opens the file DB_NAME + account, e.g. account "u100" gives "contactu100". It then builds
     * the master and session, so the first getInstance does all setup.
     */
    private DbManager(String account) {
        mContext = TUIKit.getAppContext();
        this.mDevOpenHelper = new DbOpenHelper(mContext, DB_NAME + account);// 新建数据库文件
        this.getDaoMaster(account);//完成对数据库的连接，并创建所需要的表格
        this.getDaoSession(account);//连接的管理,管理所有的bean
    }

    /**
     * Resets the manager, helper, master and session references, so the next getDaoSession opens
     * the database of the account it is given.
     */
    public void clearInstance(){
        mDbManager = null;
        mDevOpenHelper = null;
        mDaoMaster = null;
        mDaoSession = null;
    }

    /**
     * 获取dbmanager的实例  单例
     */
    public static DbManager getInstance(String account) {
        // Double-checked creation. Only the account passed on the first call is used to build the
        // instance. Later calls return that instance whatever account they pass.
        if (mDbManager == null) {
            synchronized (DbManager.class) {
                if (mDbManager == null) {
                    mDbManager = new DbManager(account);
                }
            }
        }
        return mDbManager;
    }

    /**
     * 连接获取数据库的连接
     *
     * @param account
     * @return
     */
    private static SQLiteDatabase getReadableDatabase(String account) {
        // The helper is null before the first getInstance and after clearInstance; getInstance creates it.
        if (mDevOpenHelper == null) {
            getInstance(account);
        }
        return mDevOpenHelper.getReadableDatabase();
    }


    /**
     * 获取可读写数据库
     *
     * @return 数据库
     */
    private static SQLiteDatabase getWritableDatabase(String account) {
        if (mDevOpenHelper == null) {
            getInstance(account);
        }
        return mDevOpenHelper.getWritableDatabase();
    }

    /**
     * 获取DaoMaster
     *
     * @return DaoMaster
     */

    private static DaoMaster getDaoMaster(String account) {
        if (mDaoMaster == null) {
            synchronized (DbManager.class) {
                if (mDaoMaster == null) {
                    mDaoMaster = new DaoMaster(getWritableDatabase(account));
                }
            }
        }
        return mDaoMaster;
    }


    /**
     * 获取DaoSession
     *
     * @param account
     * @return DaoSession
     */
    public static DaoSession getDaoSession(String account) {
        // Once built, the session is cached and shared by every OrgDaoHelper query, along with its
        // identity scope.
        if (mDaoSession == null) {
            synchronized (DbManager.class) {
                if (mDaoSession == null) {
                    mDaoSession = getDaoMaster(account).newSession();
                }
            }
        }
        return mDaoSession;
    }


}
