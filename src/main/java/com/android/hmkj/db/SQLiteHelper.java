/*
 * Creates and versions the SQLite file used by InfoDao, defining the alarm, date, deposit, goods
 * and three keyword tables. Any version increase drops all seven tables and recreates them empty,
 * so stored rows do not survive an upgrade.
 */
package com.android.hmkj.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteHelper extends SQLiteOpenHelper
{
    /**
     * Raising this number makes onUpgrade run on existing installs, which wipes every table.
     */
    public static int DATABASEVERSION = 12;

    /**
     * File name of the database on the device; changing it starts a separate, empty database.
     */
    public static String DATABASENAME = "ibeierg.db";

    public SQLiteHelper(Context context)
    {
        // 父类构造方法的参数需要 上下文、数据库名称、一个null、版本
        super(context, DATABASENAME, null, DATABASEVERSION);
    }

    /**
     * 创建数据库时执行
     *
     * @param db 数据库
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // 报警信息表
        db.execSQL("create table if not exists alarmdb(id integer primary key autoincrement,CameraId Integer,mAlarmDate " +
                "varchar,"
                + "McID" +
                " varchar,AlarmCode Integer,AlarmMode Integer,AlarmType Integer,BeginTime" +
                " Integer,EndTime Integer,Ccid Integer,ClientId Integer,DeviceId " +
                "Integer,RecordId Integer,TfState Integer)");
        // 报警日期表
        db.execSQL("create table if not exists datedb(id integer primary key autoincrement,mDate "
                +
                "varchar," + "McID" + " varchar)");
        // 押金电话表
        db.execSQL("create table if not exists depositdb(id integer primary key autoincrement,phone " +
                "varchar(50),time varchar(50))");

        // goodsdb is created and dropped here, but no method in InfoDao reads or writes it.
        db.execSQL("create table if not exists goodsdb(id integer primary key autoincrement,StroeID " +
                "varchar,GoodsID varchar,GoodsName varchar,GoodsPrice varchar,GoodsMPrice varchar,GoodsSPrice " +
                "varchar,GoodsNum Integer,GoodsDes varchar,SmallImg varchar,FlMoney varchar,Ischeck varchar,Pstock " +
                "varchar)");

        // 存放搜索关键字
        db.execSQL("create table if not exists shopword(id integer primary key autoincrement,content " +
                "varchar(50),time varchar(50))");

        db.execSQL("create table if not exists goodword(id integer primary key autoincrement,content " +
                "varchar(50),time varchar(50))");

        db.execSQL("create table if not exists zjgoodword(id integer primary key autoincrement,content " +
                "varchar(50),time varchar(50))");
    }

    /**
     * 更新数据库时执行
     *
     * @param db 数据库
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // A downgrade (newVersion not greater) does nothing here. The upgrade order matters: the
        // tables are dropped first so that onCreate's "if not exists" statements rebuild them with
        // the current columns.
        if (newVersion > oldVersion)
        {
            db.execSQL("drop table if exists alarmdb");
            db.execSQL("drop table if exists datedb");
            db.execSQL("drop table if exists goodsdb");
            db.execSQL("drop table if exists goodword");
            db.execSQL("drop table if exists shopword");
            db.execSQL("drop table if exists depositdb");
            db.execSQL("drop table if exists zjgoodword");
            onCreate(db);
        }
    }
}
