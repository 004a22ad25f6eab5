/*
 * Keeps the app's local SQLite store of user details, app list and messages, seeded from a
 * database bundled in the assets and read or written through static methods. openDatabase hands
 * out one shared handle, copying the asset file to the cache path the first time. The other
 * methods call openDatabase, run their statements or queries and close the handle before they
 * return, so the next caller opens it afresh. The message writers also keep two columns of the app
 * table in step: the latest message text and the new-message counter.
 */
package com.jalviro.bby;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class T_OperateDatabase {
    /**
     * One handle is shared by all methods. Each caller closes it after use, so the next
     * openDatabase call sees isOpen() as false and opens it again; every method that closes it
     * holds the class lock, so none closes it under another.
     */
    private static SQLiteDatabase localDB = null;

    // 打开数据库
    public static SQLiteDatabase openDatabase(Context context) {
        if (localDB!=null&&localDB.isOpen()) {
            return localDB;
        }else {
            // With no cache path, nothing is opened and the final return gives null, so callers
            // must handle a null database.
            String tempCachePath = T_RuntimeManager.getCachePath();

            if (tempCachePath != null) {
                String tempDatabasePath = T_RuntimeManager.getDatabaseCache();
                String tempDatabaseStr = T_RuntimeManager.CommonData.getSdcardPath() + "/jalviro_cache/";
                // The database file lives at the runtime manager's database path; tempDatabaseStr
                // only names the folder created before the copy.
                File jhPath = new File(tempDatabasePath);
                // 查看数据库文件是否存在
                if (jhPath.exists()) {
                    // 存在则直接返回打开的数据库
                    localDB = SQLiteDatabase.openOrCreateDatabase(jhPath, null);
                    return localDB;
                } else {
                    File tempFile = new File(tempDatabaseStr);
                    // mkdirs returns false when the folder already exists, and its result is not
                    // needed here.
                    tempFile.mkdirs();
                    // 不存在先创建文件夹
                    try {
                        // 得到资源
                        AssetManager am = context.getAssets();
                        // 得到数据库的输入流
                        InputStream is = am.open("databases/bby_database.sqlite");
                        // 用输出流写到SDCard上面
                        FileOutputStream fos = new FileOutputStream(jhPath);
                        // 创建byte数组 用于1KB写一次
                        byte[] buffer = new byte[1024];
                        int count = 0;
                        // 循环写出
                        while ((count = is.read(buffer)) > 0) {
                            fos.write(buffer, 0, count);
                        }
                        // 最后关闭就行了
                        fos.flush();
                        fos.close();
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A part-written file would pass for the database next time.
                        jhPath.delete();
                        return null;
                    }
                    // The recursive call now finds the copied file and takes the exists branch, so
                    // recursion goes one level deep.
                    localDB = openDatabase(context);
                    return localDB;
                }
            }
        }
        // Reached only when the cache path is null.
        return null;
    }

    // 版本数据库检查
    public static synchronized void checkVersion() {
        // 建立或者打开数据库
        SQLiteDatabase db = T_OperateDatabase.openDatabase(MyApplication.getInstance());
        if (db != null) {
            db.close();
        }
    }

    // 建立或者打开数据库
    public static synchronized void createDatabase(Context context) {
        SQLiteDatabase db = T_OperateDatabase.openDatabase(context);
        if (db != null) {
            db.close();
        }
    }

    // 处理sql语句中的“’”
    public static String sqliteEscape(String keyWord) {
        keyWord = keyWord.replace("'", "''");
        return keyWord;
    }

    // 批量写入消息，并更新对应app的最新消息和新消息数
    public static synchronized void insertMessageToDatabase(ArrayList<MessageInfo> tempInfo) {
        SQLiteDatabase db = T_OperateDatabase.openDatabase(MyApplication.getInstance());
        if (db != null) {
            // 开启事务
            db.beginTransaction();
            String sql = "";
            try {
                for (int i = 0; i < tempInfo.size(); i++) {
                    //类型为4和5的消息不入库
                    if (tempInfo.get(i).msgtype != mymessage.STOP_MESSAGE&&tempInfo.get(i).msgtype != mymessage.START_MESSAGE) {

                        // Runs before the SQL statements and is not part of the database
                        // transaction.
                        T_RuntimeManager.setAppInfoNewCountAndLastMsg(tempInfo.get(i).appid,tempInfo.get(i).msgtype,tempInfo.get(i).message);

                        // The eight values follow the table's column order, ending with a constant
                        // 0; rows that conflict with a unique constraint are skipped without
                        // error.
                        sql = "insert or ignore into bby_message values (?,?,?,?,?,?,?,?)";
                        db.execSQL(sql, new Object[]{T_RuntimeManager.userID, tempInfo.get(i).appid, tempInfo.get(i).msgid, tempInfo.get(i).msgtype, tempInfo.get(i).message, tempInfo.get(i).rcpath, tempInfo.get(i).createdate, 0});

                        // The message is embedded as a quoted literal, hence the escape; a null
                        // message throws here, which aborts and rolls back the whole batch.
                        sql = "update bby_appinfo set lastmsg='" + T_OperateDatabase.sqliteEscape(tempInfo.get(i).message) + "' where appid=" + tempInfo.get(i).appid;
                        db.execSQL(sql);
                        // 数据库语句
                        sql = "update bby_appinfo set newmsgcount=newmsgcount+1 where appid=" + tempInfo.get(i).appid;
                        db.execSQL(sql);

                    }

                }
                // 设置事务执行成功
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
                db.close();
            }
        }
    }

    /**
     * A null argument does nothing. Eleven values in table column order replace any row with the
     * same key.
     */
    public static synchronized void insertUserInfoToDatabase(UserInfo tempInfo)
    {
        if (tempInfo != null)
        {
            SQLiteDatabase db = T_OperateDatabase.openDatabase(MyApplication.getInstance());
            if (db != null)
            {
                try
                {
                    String sql = "insert or replace into bby_userinfo values (?,?,?,?,?,?,?,?,?,?,?)";
                    db.execSQL(sql, new Object[]{ tempInfo.userID, tempInfo.userAccount, tempInfo.userMobile, tempInfo.userEmail, tempInfo.userName, tempInfo.userAvatarurl, tempInfo.userBalance, tempInfo.userIsAuthor, tempInfo.userIncome, tempInfo.emailstatus, tempInfo.address });

                } catch (Exception e)
                {
                    e.printStackTrace();
                } finally
                {
                    db.close();
                }

            }
        }

    }

    /**
     * Returns a UserInfo with only the first matching row copied in. With no matching row, or when
     * the database can't be opened, the object comes back with its fields unset. A query error
     * returns null.
     */
    public static synchronized UserInfo selectUserInfoFromDatabase(String userID)
    {
        UserInfo infoTemp = new UserInfo();

        SQLiteDatabase db = T_OperateDatabase.openDatabase(MyApplication.getInstance());
        String sql = "select * from bby_userinfo where uid = ?";
        if (db != null)
        {
            try
            {
                Cursor cursor = db.rawQuery(sql, new String[]
                { userID });
                if (cursor != null)
                {
                    cursor.moveToFirst(); // 将光标移动到首行
                    // After moveToFirst on an empty result, isAfterLast is true, so nothing is
                    // copied.
                    if (!cursor.isAfterLast())
                    { // 有数据时只读取首行
                        infoTemp.userID = cursor.getString(cursor.getColumnIndex("uid"));
                        infoTemp.userAccount = cursor.getString(cursor.getColumnIndex("account"));
                        infoTemp.userMobile = cursor.getString(cursor.getColumnIndex("mobile"));
                        infoTemp.userEmail = cursor.getString(cursor.getColumnIndex("email"));
                        infoTemp.userName = cursor.getString(cursor.getColumnIndex("name"));
                        infoTemp.userAvatarurl = cursor.getString(cursor.getColumnIndex("avatarurl"));
                        infoTemp.userBalance = cursor.getString(cursor.getColumnIndex("balance"));
                        infoTemp.userIsAuthor = cursor.getString(cursor.getColumnIndex("isauthor"));
                        infoTemp.userIncome = cursor.getString(cursor.getColumnIndex("income"));
                        infoTemp.emailstatus = cursor.getString(cursor.getColumnIndex("emailstatus"));
                        infoTemp.address = cursor.getString(cursor.getColumnIndex("address"));
                    }
                    cursor.close();
                }
            } catch (Exception e)
            {
                e.printStackTrace();
                return null;
            } finally
            {
                db.close();
            }
        }

        return infoTemp;

    }

    /**
     * 向数据库插入appinfo的表格中
     */
    public static synchronized void insertMyAppInfoToDatabase(ArrayList<MyAppInfo> tempInfo) {
        SQLiteDatabase db = T_OperateDatabase.openDatabase(MyApplication.getInstance());
        if (db != null) {
            try {
                // 开启事务
                db.beginTransaction();
                // 目前数据库中已有的数据清空
                db.execSQL("delete from bby_appinfo where uid=?", new Object[]{T_RuntimeManager.userID});
                // 数据库操作语句
                String sql = "insert or replace into bby_appinfo values (?,?,?,?,?,?,?,?,?)";

                int tempLen = tempInfo.size();
                // 执行sql语句
                for (int i = 0; i < tempLen; i++) {
                    MyAppInfo tempAppInfo = tempInfo.get(i);

                    // Values follow column order: uid, appid, imgurl, appname, runstatus, source,
                    // lastMsg, nodisturb, newMsgCount.
                    db.execSQL(sql, new Object[]{T_RuntimeManager.userID, tempAppInfo.appid, tempAppInfo.imgurl, tempAppInfo.appname, tempAppInfo.runstatus, tempAppInfo.source, tempAppInfo.lastMsg, tempAppInfo.nodisturb, tempAppInfo.newMsgCount});
                }

                // 设置事务执行成功
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
                db.close();
            }
        }
    }

    /**
     * Returns null when the database can't be opened or the query fails, and an empty list when
     * the current user has no apps.
     */
    public static synchronized ArrayList<MyAppInfo> selectMyAppInfoFromDatabase() {

        ArrayList<MyAppInfo> infoListTemp = null;
        SQLiteDatabase db = T_OperateDatabase.openDatabase(MyApplication.getInstance());
        String sql = "select * from bby_appinfo where uid=?";
        if (db != null) {
            try {
                Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(T_RuntimeManager.userID)});
                if (cursor != null) {
                    infoListTemp = new ArrayList<MyAppInfo>();
                    cursor.moveToFirst(); // 将光标移动到首行
                    while (!cursor.isAfterLast()) { // 未到最后一行时返回true
                        String appidStr = cursor.getString(cursor.getColumnIndex("appid"));
                        String imgurlStr = cursor.getString(cursor.getColumnIndex("imgurl"));
                        String appnameStr = cursor.getString(cursor.getColumnIndex("appname"));
                        String runstatusStr = cursor.getString(cursor.getColumnIndex("runstatus"));
                        String sourceStr = cursor.getString(cursor.getColumnIndex("source"));
                        String lastmsgStr = cursor.getString(cursor.getColumnIndex("lastmsg"));
                        String nodisturb = cursor.getString(cursor.getColumnIndex("nodisturb"));
                        int newmsgcount = cursor.getInt(cursor.getColumnIndex("newmsgcount"));
                        // The constructor takes imgurl before appid, unlike the column order.
                        infoListTemp.add(new MyAppInfo(imgurlStr, appidStr, appnameStr, runstatusStr, sourceStr, lastmsgStr, nodisturb, newmsgcount));
                        cursor.moveToNext(); // 光标向后移动
                    }
                    cursor.close();
                }

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                db.close();
            }
        }

        return infoListTemp;

    }

    //查询每一条最新消息
    public static synchronized Map<Integer, String> selectLastMsgFromDatabase() {
        Map<Integer, String> infoListTemp = new HashMap<Integer, String>();
        SQLiteDatabase db = T_OperateDatabase.openDatabase(MyApplication.getInstance());

        // The order by has no effect on the result because rows end up in a HashMap.
        String sql = "select appid,msgtype,message,max(msgid) from bby_message where uid=? group by appid order by msgid desc";

        if (db != null) {
            try {
                Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(T_RuntimeManager.userID)});
                if (cursor != null) {
                    cursor.moveToFirst(); // 将光标移动到首行
                    while (!cursor.isAfterLast()) { // 未到最后一行时返回true

                        int appid = cursor.getInt(cursor.getColumnIndex("appid"));
                        int msgtype = cursor.getInt(cursor.getColumnIndex("msgtype"));
                        String message = cursor.getString(cursor.getColumnIndex("message"));
                        // These types show a fixed label instead of their stored text. CONFIG_OK_MESSAGE
                        // is the type written by updateConfigMessageOK.
                        if (msgtype == mymessage.PICTURE_MESSAGE) {
                            message = "[图片]";
                        } else if (msgtype == mymessage.CONFIG_MESSAGE) {
                            message = "[配置]";
                        } else if (msgtype == mymessage.CONFIG_OK_MESSAGE) {
                            message = "[配置完成]";
                        }
                        // Each appid appears once per group, so no earlier entry is overwritten.
                        infoListTemp.put(appid, message);

                        cursor.moveToNext(); // 光标向后移动
                    }
                    cursor.close();
                }

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                db.close();
            }
        }

        return infoListTemp;

    }

    // 翻页查询最多AposNum之前的
    // appid, msgid, msgtype, message, rcpath,createdate
    public static synchronized ArrayList<MessageInfo> selectPageMessageFromDatabase(Context context, int AppId, int AposNum, int nowRowId) {

        ArrayList<MessageInfo> infoListTemp = null;
        SQLiteDatabase db = T_OperateDatabase.openDatabase(context);
        // 数据库语句
        String sql = "select * from bby_message where appid = " + AppId + " and msgid<" + nowRowId + " order by msgid desc limit 0," + AposNum;
        if (db != null) {
            Cursor cursor = db.rawQuery(sql, new String[]{});
            if (cursor != null) {
                infoListTemp = new ArrayList<MessageInfo>();
                cursor.moveToFirst(); // 将光标移动到首行
                while (!cursor.isAfterLast()) { // 未到最后一行时返回true

                    // The appid comes from the argument, which equals the column value because of
                    // the where clause.
                    int tempAppid = AppId;
                    int tempMsgid = cursor.getInt(cursor.getColumnIndex("msgid"));
                    int tempMsgtype = cursor.getInt(cursor.getColumnIndex("msgtype"));
                    String tempMessage = cursor.getString(cursor.getColumnIndex("message"));
                    String tempRcpath = cursor.getString(cursor.getColumnIndex("rcpath"));
                    String tempCreatedate = cursor.getString(cursor.getColumnIndex("createdate"));
                    // Each row is logged at error level under the tag info-msg.
                    Log.e("info-msg", tempAppid + "," + tempMsgid + "," + tempMsgtype + "," + tempMessage + "," + tempRcpath + "," + tempCreatedate);
                    infoListTemp.add(new MessageInfo(tempAppid, tempMsgid, tempMsgtype, tempMessage, tempRcpath, tempCreatedate));
                    cursor.moveToNext(); // 光标向后移动
                }
                cursor.close();
            }

            db.close();
        }

        return infoListTemp;

    }

    // 翻页查询 根据起始消息id做查询起始条件
    // appid, msgid, msgtype, message, rcpath,createdate
    public static synchronized ArrayList<MessageInfo> selectPageMessageFromDatabase(Context context, int AppId, int nowRowId) {
        ArrayList<MessageInfo> infoListTemp = null;
        SQLiteDatabase db = T_OperateDatabase.openDatabase(context);
        // 数据库语句
        String sql = "select * from bby_message where appid = " + AppId + " and msgid>=" + nowRowId;
        if (db != null) {
            Cursor cursor = db.rawQuery(sql, new String[]{});
            if (cursor != null) {
                infoListTemp = new ArrayList<MessageInfo>();
                cursor.moveToFirst(); // 将光标移动到首行
                while (!cursor.isAfterLast()) { // 未到最后一行时返回true

                    int tempAppid = AppId;
                    int tempMsgid = cursor.getInt(cursor.getColumnIndex("msgid"));
                    int tempMsgtype = cursor.getInt(cursor.getColumnIndex("msgtype"));
                    String tempMessage = cursor.getString(cursor.getColumnIndex("message"));
                    String tempRcpath = cursor.getString(cursor.getColumnIndex("rcpath"));
                    String tempCreatedate = cursor.getString(cursor.getColumnIndex("createdate"));
                    Log.e("info-msg", tempAppid + "," + tempMsgid + "," + tempMsgtype + "," + tempMessage + "," + tempRcpath + "," + tempCreatedate);
                    infoListTemp.add(new MessageInfo(tempAppid, tempMsgid, tempMsgtype, tempMessage, tempRcpath, tempCreatedate));
                    cursor.moveToNext(); // 光标向后移动
                }
                cursor.close();
            }

            db.close();
        }

        return infoListTemp;

    }

    //查询第一页 也就是最后N条
    public static synchronized ArrayList<MessageInfo> selectFirstPageMessageFromDatabase(Context context, int AppId, int AposNum) {
        ArrayList<MessageInfo> infoListTemp = null;
        SQLiteDatabase db = T_OperateDatabase.openDatabase(context);
        // 数据库语句
        String sql = "select * from bby_message where appid = " + AppId + " order by msgid desc limit 0," + AposNum;
        if (db != null) {
            Cursor cursor = db.rawQuery(sql, new String[]{});
            if (cursor != null) {
                infoListTemp = new ArrayList<MessageInfo>();
                cursor.moveToFirst(); // 将光标移动到首行
                while (!cursor.isAfterLast()) { // 未到最后一行时返回true

                    int tempAppid = AppId;
                    int tempMsgid = cursor.getInt(cursor.getColumnIndex("msgid"));
                    int tempMsgtype = cursor.getInt(cursor.getColumnIndex("msgtype"));
                    String tempMessage = cursor.getString(cursor.getColumnIndex("message"));
                    String tempRcpath = cursor.getString(cursor.getColumnIndex("rcpath"));
                    String tempCreatedate = cursor.getString(cursor.getColumnIndex("createdate"));
                    Log.e("info-msg", tempAppid + "," + tempMsgid + "," + tempMsgtype + "," + tempMessage + "," + tempRcpath + "," + tempCreatedate);
                    infoListTemp.add(new MessageInfo(tempAppid, tempMsgid, tempMsgtype, tempMessage, tempRcpath, tempCreatedate));
                    cursor.moveToNext(); // 光标向后移动
                }
                cursor.close();
            }

            db.close();
        }

        return infoListTemp;

    }

    /**
     * Deletes every stored message with this appid, whatever its uid; the app row's lastmsg and
     * newmsgcount are left as they are.
     */
    public static synchronized void clearAppMessage(Context context, int appId){
        SQLiteDatabase db = T_OperateDatabase.openDatabase(context);

        String sql = "delete from bby_message where appid = " + appId;
        if (db != null) {
            db.execSQL(sql);
            db.close();
        }
    }

    /**
     * The new text is bound as a parameter, so it needs no escaping. The row is matched by msgid
     * alone, across all apps.
     */
    public static synchronized void updateConfigMessageOK(int msgId, String msg){
        SQLiteDatabase db = T_OperateDatabase.openDatabase(MyApplication.getInstance());
        // Type 10000 (CONFIG_OK_MESSAGE) is what selectLastMsgFromDatabase shows with the
        // completed-configuration label.
        String sql = "update bby_message set msgtype = 10000, message = ? where msgid = " + msgId;
        if (db != null) {
            db.execSQL(sql, new Object[]{msg});
            db.close();
        }
    }

    /**
     * Resets the counter that insertMessageToDatabase raises by one per stored message.
     */
    public static synchronized void clearNewMessage(Context mContext, int appidint){
        SQLiteDatabase db = T_OperateDatabase.openDatabase(mContext);
        if (db != null) {
            String sql = "update bby_appinfo set newmsgcount=0 where appid="+appidint;
            db.execSQL(sql);
            db.close();
        }
    }

    //查询app new count信息
    public static synchronized int selectNewMsgCount(int appidint) {
        int NewMsgCount = 0;
        String sql = "select newmsgcount from bby_appinfo where appid="+appidint;
        SQLiteDatabase db = T_OperateDatabase.openDatabase(MyApplication.getInstance());
        if (db != null) {
            Cursor cursor = db.rawQuery(sql,null);
            if(cursor.moveToFirst()){
                NewMsgCount = cursor.getInt(cursor.getColumnIndex("newmsgcount"));
            }
            cursor.close();
            db.close();
        }

        return NewMsgCount;
    }

    //更新运行状态（端口参数未使用）
    public static synchronized void updateAppStatusAndPort(int appidint,String runstatus,String resource) {

        SQLiteDatabase db = T_OperateDatabase.openDatabase(MyApplication.getInstance());
        if (db != null) {
            String sql = "update bby_appinfo set runstatus=? where appid="+appidint;
            db.execSQL(sql, new Object[]{runstatus});
            db.close();
        }
    }



}
