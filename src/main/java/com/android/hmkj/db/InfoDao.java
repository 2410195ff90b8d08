/*
 * Stores and reads camera alarm records, alarm dates, deposit phone numbers and three keyword
 * lists in the SQLite tables created by SQLiteHelper, and converts images between Base64 text,
 * byte arrays and bitmaps. Each database method opens a connection into the shared db field, skips
 * all work if the database is locked by any thread, runs its query or change, and then closes the
 * connection, so db is only valid inside one call. The insert methods scan the table for a
 * duplicate before writing. Some of them overwrite the first row in cursor order once the table
 * holds a set row count instead of growing. The sample-size helpers turn image dimensions into a
 * power-of-two or multiple-of-eight decode factor.
 */
package com.android.hmkj.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import com.android.hmkj.camer.MdXmAlarm;
import com.android.hmkj.util.CLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 操作本地数据库的类
 */
public class InfoDao
{
    /**
     * Opens the database file named in SQLiteHelper; one helper lives as long as this object.
     */
    SQLiteHelper helper;

    /**
     * Connection shared by every method; each open method replaces it, and each data method closes
     * it before returning.
     */
    SQLiteDatabase db;

    public InfoDao(Context context)
    {
        helper = new SQLiteHelper(context);
    }

    /**
     * 打开数据库的可读模式
     * 
     * @return 是否可读
     */
    public boolean getReadableDatabase()
    {
        boolean open;
        try
        {
            // Any exception from opening the database is turned into a false result rather than
            // passed to the caller.
            db = helper.getReadableDatabase();
            open = db != null;
        }
        catch (Exception e)
        {
            open = false;
        }
        return open;
    }

    /**
     * 打开数据库的可写模式
     * 
     * @return 是否可读可写
     */
    public boolean getWritableDatabase()
    {
        boolean open;
        try
        {
            // Same contract as getReadableDatabase, but asks the helper for a writable connection;
            // the data methods call this before any insert, update or delete.
            db = helper.getWritableDatabase();
            open = db != null;
        }
        catch (Exception e)
        {
            open = false;
        }
        return open;
    }

    /**
     * 插入数据库报警信息
     * 
     * @param context 上下文
     * @param alarm 报警信息
     */
    public void Goodsinsert(Context context, MdXmAlarm alarm)
    {
        // Adds one alarm unless a row with the same McID and BeginTime already exists; at exactly
        // 300 rows it overwrites instead of inserting, so the table stops growing at that size.
        ContentValues values = new ContentValues();
        if (getWritableDatabase())
        {
            // If the database is locked by this or another thread, the method returns without
            // writing and the alarm is dropped silently.
            if (!db.isDbLockedByCurrentThread() && !db.isDbLockedByOtherThreads())
            {
                Cursor cursor = null;
                boolean falg = false;
                // Reads the whole table sorted by McID; that order also decides which row is
                // "first" for the overwrite below.
                cursor = db.query("alarmdb", null, null, null, null, null, "McID");
                while (cursor.moveToNext())
                {
                    // A null McID in a stored row makes getString return null, and calling equals
                    // on it throws a NullPointerException.
                    if ((cursor.getString(cursor.getColumnIndex("McID"))).equals(alarm
                            .getMc_id()))
                    {
                        // BeginTime is compared as an int, so the match needs both the same McID
                        // and the exact same start value.
                        if (cursor.getInt(cursor.getColumnIndex("BeginTime")) == alarm
                                .getmBeginTime())
                        {
                            falg = true;
                            break;
                        }
                    }
                }
                // The new row carries every alarm field, including DeviceId and TfState, which the
                // search methods never read back.
                if (!falg)
                {
                    values.put("mAlarmDate", alarm.getmAlarmDate());
                    values.put("McID", alarm.getMc_id());
                    values.put("AlarmCode", alarm.getmAlarmCode());
                    values.put("AlarmMode", alarm.getmAlarmMode());
                    values.put("AlarmType", alarm.getmAlarmType());
                    values.put("BeginTime", alarm.getmBeginTime());
                    values.put("EndTime", alarm.getmEndTime());
                    values.put("CameraId", alarm.getmCameraId());
                    values.put("Ccid", alarm.getmCcid());
                    values.put("ClientId", alarm.getmClientId());
                    values.put("DeviceId", alarm.getmDeviceId());
                    values.put("RecordId", alarm.getmRecordId());
                    values.put("TfState", alarm.getmTfState());
                    CLog.e("database", alarm.getMc_id() + ":" + alarm.getmAlarmDate());
                    // 达到300条时覆盖游标中的第一条
                    if (cursor.getCount() == 300)
                    {
                        // The first row is the one with the smallest McID under text ordering; its
                        // BeginTime picks the row to replace.
                        cursor.moveToFirst();
                        int BeginTime =
                                cursor.getInt(cursor.getColumnIndex("BeginTime"));
                        // The update matches on BeginTime alone, so every row sharing that
                        // BeginTime is overwritten with the new values, not just the first row.
                        db.update(
                                "alarmdb", values, "BeginTime = ?", new String[] { BeginTime +
                                        "" });
                    }
                    else
                    {
                        // Only an exact count of 300 triggers the overwrite; any other count,
                        // including more than 300, inserts a new row.
                        db.insert("alarmdb", null, values);
                    }
                }
                // 关闭数据库
                db.close();
                cursor.close();
            }
        }
    }

    /**
     * 插入日期，最多保留90条
     * 
     * @param context 上下文
     * @param date 日期
     * @param mcid 编号
     */
    public void DateInsert(Context context, String date, String mcid)
    {
        // Records that an alarm date exists for a camera, skipping exact mDate plus McID
        // duplicates; at exactly 90 rows the first row in mDate order is replaced.
        ContentValues values = new ContentValues();
        if (getWritableDatabase())
        {
            if (!db.isDbLockedByCurrentThread() && !db.isDbLockedByOtherThreads())
            {
                Cursor cursor = null;
                boolean falg = false;
                // Sorting by mDate makes the overwritten row the smallest date string under text
                // ordering; which date that is depends on how the strings are formatted.
                cursor = db.query("datedb", null, null, null, null, null, "mDate");
                while (cursor.moveToNext())
                {
                    // Both mDate and McID must match for a duplicate; the same date for a
                    // different camera is stored as its own row.
                    if ((cursor.getString(cursor.getColumnIndex("mDate"))).equals(date))
                    {
                        if ((cursor.getString(cursor.getColumnIndex("McID"))).
                                equals(mcid))
                        {
                            falg = true;
                            break;
                        }
                    }
                }
                if (!falg)
                {
                    values.put("McID", mcid);
                    values.put("mDate", date);
                    CLog.e("datedb", mcid + "-----------" + date);
                    // 达到90条时覆盖游标中的第一条
                    if (cursor.getCount() == 90)
                    {
                        // The update is keyed by the first row's date and camera pair, so only
                        // that pair is rewritten. Example: with 90 rows where the smallest mDate
                        // belongs to camera A, a new date for camera B takes over that row.
                        cursor.moveToFirst();
                        String Date = cursor.getString(cursor.getColumnIndex("mDate"));
                        String McID = cursor.getString(cursor.getColumnIndex("McID"));
                        db.update("datedb", values, "mDate = ? and McID = ?",
                                new String[] { Date, McID });
                    }
                    else
                    {
                        db.insert("datedb", null, values);
                    }
                }
                // 关闭数据库
                db.close();
                cursor.close();
            }
        }
    }

    /**
     * 搜索日期
     * 
     * @param mcid 摄像头编号
     * @return 返回日期列表
     */
    public List<String> searchDatelist(String mcid)
    {
        // Returns the dates stored for one camera in the order SQLite returns them; the list is
        // empty if the database cannot be opened or is locked.
        List<String> datelist = new ArrayList<String>();
        if (getReadableDatabase())
        {
            if (!db.isDbLockedByCurrentThread() && !db.isDbLockedByOtherThreads())
            {
                Cursor cursor = null;
                // The camera id is passed as a bound argument, not joined into the SQL text.
                cursor =
                        db.rawQuery("select * from " + "datedb" + " where " + "McID" +
                                "=?", new String[] { mcid });
                while (cursor.moveToNext())
                {
                    datelist.add(cursor.getString(cursor.getColumnIndex("mDate")));
                }
                // 关闭数据库
                cursor.close();
                db.close();
            }
        }
        return datelist;
    }

    /**
     * 根据日期删除
     * 
     * @param mcid 摄像头编号
     * @param date 日期
     */
    public void deleteDate(String mcid, String date)
    {
        // Deletes the date rows matching both camera id and date; the delete statement runs once
        // for each matching row found in the scan.
        if (getWritableDatabase())
        {
            if (!db.isDbLockedByCurrentThread() && !db.isDbLockedByOtherThreads())
            {
                Cursor cursor = null;
                // The full table is read only to decide whether to run the delete; the delete
                // statement itself does the filtering.
                cursor = db.query("datedb", null, null, null, null, null, "McID");
                while (cursor.moveToNext())
                {
                    if (cursor.getString(cursor.getColumnIndex("McID")).equals(mcid))
                    {
                        if (cursor.getString(cursor.getColumnIndex("mDate")).equals(date))
                        {
                            db.execSQL("delete from datedb where McID = ?and mDate = ?",
                                    new String[] { mcid, date });
                        }
                    }
                }
                // 关闭数据库
                db.close();
                cursor.close();
            }
        }
    }

    /**
     * 根据时间删除报警信息
     * 
     * @param alarm 要删除的报警信息
     */
    public void deleteAlarm(MdXmAlarm alarm)
    {
        // Removes the alarm rows whose McID, mAlarmDate and BeginTime all match the given alarm.
        if (getWritableDatabase())
        {
            if (!db.isDbLockedByCurrentThread() && !db.isDbLockedByOtherThreads())
            {
                Cursor cursor = null;
                // The scan compares the public fields Mc_id and mAlarmDate, while the delete binds
                // the getter values, so both must hold the same data.
                cursor = db.query("alarmdb", null, null, null, null, null, "McID");
                while (cursor.moveToNext())
                {
                    if (cursor.getString(cursor.getColumnIndex("McID")).equals(alarm.Mc_id))
                    {
                        if (cursor.getString(cursor.getColumnIndex("mAlarmDate"))
                                .equals(alarm.mAlarmDate))
                        {
                            if ((cursor.getInt(cursor.getColumnIndex("BeginTime"))) == alarm
                                    .getmBeginTime())
                            {
                                // The delete matches McID, mAlarmDate and BeginTime, so alarms
                                // from other McIDs are kept.
                                db.execSQL(
                                        "delete from alarmdb where  mAlarmDate=? and BeginTime=? and McID=?",
                                        new Object[] { alarm.getmAlarmDate(), alarm.getmBeginTime(),
                                                alarm.getMc_id() });
                            }
                        }
                    }
                }
                // 关闭数据库
                db.close();
                cursor.close();
            }
        }
    }

    /**
     * 根据摄像头编号搜索报警信息
     * 
     * @param mcid 摄像头编号
     * @return 返回报警信息列表
     */
    public List<MdXmAlarm> searchAlarmsByMcID(String mcid)
    {
        // Builds an alarm object from each row of one camera; the list is empty when nothing
        // matches or the database cannot be used.
        List<MdXmAlarm> alamlist = new ArrayList<MdXmAlarm>();
        if (getReadableDatabase())
        {
            if (!db.isDbLockedByCurrentThread() && !db.isDbLockedByOtherThreads())
            {
                Cursor cursor = null;
                cursor =
                        db.rawQuery("select * from " + "alarmdb" + " where " + "McID" +
                                "=?", new String[] { mcid });
                while (cursor.moveToNext())
                {
                    MdXmAlarm ms = new MdXmAlarm();
                    // Every column copied here must exist in alarmdb; getColumnIndex returns -1
                    // for a missing name and the read then fails.
                    ms.mAlarmDate = cursor.getString(cursor.getColumnIndex("mAlarmDate"));
                    ms.Mc_id = cursor.getString(cursor.getColumnIndex("McID"));
                    ms.mAlarmCode = cursor.getInt(cursor.getColumnIndex("AlarmCode"));
                    ms.mAlarmMode = cursor.getInt(cursor.getColumnIndex("AlarmMode"));
                    ms.mAlarmType = cursor.getInt(cursor.getColumnIndex("AlarmType"));
                    ms.mBeginTime = cursor.getInt(cursor.getColumnIndex("BeginTime"));
                    ms.mEndTime = cursor.getInt(cursor.getColumnIndex("EndTime"));
                    ms.mCameraId = cursor.getInt(cursor.getColumnIndex("CameraId"));
                    ms.mCcid = cursor.getInt(cursor.getColumnIndex("Ccid"));
                    ms.mClientId = cursor.getInt(cursor.getColumnIndex("ClientId"));
                    // DeviceId and TfState are stored by Goodsinsert but are not copied back into
                    // the returned objects.
                    ms.mRecordId = cursor.getInt(cursor.getColumnIndex("RecordId"));
                    alamlist.add(ms);
                }
                // 关闭数据库
                cursor.close();
                db.close();
            }
        }
        return alamlist;
    }

    /**
     * 根据日期搜索报警信息
     * 
     * @param date 日期
     * @return 返回报警信息列表
     */
    public List<MdXmAlarm> searchAlarmsBydate(String date)
    {
        // Same row-to-object mapping as searchAlarmsByMcID, but filtered by the alarm date text
        // across all cameras.
        List<MdXmAlarm> alamlist = new ArrayList<MdXmAlarm>();
        if (getReadableDatabase())
        {
            if (!db.isDbLockedByCurrentThread() && !db.isDbLockedByOtherThreads())
            {
                Cursor cursor = null;
                cursor =
                        db.rawQuery("select * from " + "alarmdb" + " where " + "mAlarmDate"
                                + "=?",
                                new String[] { date });
                while (cursor.moveToNext())
                {
                    MdXmAlarm ms = new MdXmAlarm();
                    ms.mAlarmDate = cursor.getString(cursor.getColumnIndex("mAlarmDate"));
                    ms.Mc_id = cursor.getString(cursor.getColumnIndex("McID"));
                    ms.mAlarmCode = cursor.getInt(cursor.getColumnIndex("AlarmCode"));
                    ms.mAlarmMode = cursor.getInt(cursor.getColumnIndex("AlarmMode"));
                    ms.mAlarmType = cursor.getInt(cursor.getColumnIndex("AlarmType"));
                    ms.mBeginTime = cursor.getInt(cursor.getColumnIndex("BeginTime"));
                    ms.mEndTime = cursor.getInt(cursor.getColumnIndex("EndTime"));
                    ms.mCameraId = cursor.getInt(cursor.getColumnIndex("CameraId"));
                    ms.mCcid = cursor.getInt(cursor.getColumnIndex("Ccid"));
                    ms.mClientId = cursor.getInt(cursor.getColumnIndex("ClientId"));
                    ms.mRecordId = cursor.getInt(cursor.getColumnIndex("RecordId"));
                    alamlist.add(ms);
                }
                // 关闭数据库
                cursor.close();
                db.close();
            }
        }
        return alamlist;
    }

    /**
     * 根据摄像头ID清空摄像头信息
     * 
     * @param McId 要清除的摄像头编号
     */
    public void clearcar(String McId)
    {
        // Clears a camera from both alarmdb and datedb, opening and closing a fresh connection for
        // each table.
        if (getWritableDatabase())
        {
            if (!db.isDbLockedByCurrentThread() && !db.isDbLockedByOtherThreads())
            {
                Cursor cursor = null;
                // The delete by McID runs once for each matching row found in the scan, and each
                // run removes all rows of that camera.
                cursor = db.query("alarmdb", null, null, null, null, null, "McID");
                while (cursor.moveToNext())
                {
                    if (cursor.getString(cursor.getColumnIndex("McID")).equals(McId))
                    {
                        db.execSQL("delete from alarmdb where McID = ?",
                                new String[] { McId });
                    }
                }
                // 关闭数据库
                db.close();
                cursor.close();
            }
        }
        // The second table is handled even if the first pass was skipped because of a lock or an
        // open failure.
        if (getWritableDatabase())
        {
            if (!db.isDbLockedByCurrentThread() && !db.isDbLockedByOtherThreads())
            {
                Cursor cursor = null;
                cursor = db.query("datedb", null, null, null, null, null, "McID");
                while (cursor.moveToNext())
                {
                    if (cursor.getString(cursor.getColumnIndex("McID")).equals(McId))
                    {
                        db.execSQL("delete from datedb where McID = ?", new String[] { McId });
                    }
                }
                // 关闭数据库
                db.close();
                cursor.close();
            }
        }
    }

    /**
     * 把Base64编码的图片转换为Drawable
     * 
     * @param byteimg Base64编码的图片
     * @return Drawable图片
     */
    public Drawable byteToDrawable(String byteimg)
    {
        // Decodes Base64 text and wraps the resulting bitmap in a drawable; a null input string
        // throws before any decoding.
        Drawable drawable = null;
        byte[] img = Base64.decode(byteimg.getBytes(), Base64.DEFAULT);
        if (img != null)
        {
            // decodeByteArray returns null for bytes that are not a supported image, giving a
            // drawable that wraps no bitmap.
            Bitmap bitmap = BitmapFactory.decodeByteArray(img, 0, img.length);
            drawable = new BitmapDrawable(bitmap);
        }
        return drawable;
    }

    /**
     * 把Bitmap转换为byte
     * 
     * @param bmp 要转换的图片
     * @return 返回字节图片
     */
    public byte[] bmpToByteArray(Bitmap bmp)
    {
        // 实例化字节数组输出流
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on the output size; an
        // IOException is swallowed and whatever bytes were written are still returned.
        try
        {
            // 将位图压缩（指定压缩格式,压缩率,要压缩到的流）
            bmp.compress(CompressFormat.PNG, 100, output);
            // 关闭流
            output.close();
        }
        catch (IOException e)
        {
        }
        // 压缩成byte
        byte[] result = output.toByteArray();
        return result;
    }

    /**
     * 把Cursor中的图片转换成Bitmap类型
     * 
     * @param cursor 数据库游标
     * @param colum 要查询的列
     * @return Bitmap图片，失败时为null
     */
    Bitmap cursorToBmp(Cursor cursor, int colum)
    {
        // Reads an image blob from the given column index; any decode exception, including one
        // from a null blob, gives a null result.
        byte[] in = cursor.getBlob(colum);
        Bitmap bmp = null;
        try
        {
            // The sample size is computed from whatever outWidth and outHeight this options object
            // holds when computeSampleSize runs, with a target of 128 × 128 = 16384 pixels and no
            // side limit.
            Options options = new Options();
            options.inJustDecodeBounds = true;
            options.inSampleSize =
                    computeSampleSize(options, -1, 128 * 128);
            options.inJustDecodeBounds = false;
            // With inJustDecodeBounds switched back off, this call decodes pixels and shrinks each
            // side by inSampleSize.
            bmp = BitmapFactory.decodeByteArray(in, 0, in.length, options);
        }
        catch (Exception e)
        {
        }
        return bmp;
    }

    /**
     * 根据配置的选项计算Inpsamplesize
     * 
     * @param options 配置
     * @param minSideLength 小图最小尺寸
     * @param maxNumOfPixels 大图最大尺寸
     * @return size
     */
    public static int computeSampleSize(Options options,
            int minSideLength, int maxNumOfPixels)
    {
        // Rounds the raw factor up to a power of two when it is 8 or less, otherwise up to a
        // multiple of 8. Example: 3 becomes 4, 7 becomes 8, 10 becomes 16, and 0 or 1 stays 1.
        int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);
        int roundedSize;
        if (initialSize <= 8)
        {
            roundedSize = 1;
            // Doubling from 1 until it reaches initialSize yields the smallest power of two not
            // below it.
            while (roundedSize < initialSize)
            {
                roundedSize <<= 1;
            }
        }
        else
        {
            // Integer division after adding 7 rounds up. Example: (10 + 7) / 8 * 8 = 16.
            roundedSize = (initialSize + 7) / 8 * 8;
        }
        return roundedSize;
    }

    /**
     * 设置InpuSampleSize
     * 
     * @param options 配置
     * @param minSideLength 小图最小尺寸
     * @param maxNumOfPixels 大图最大尺寸
     * @return size
     */
    private static int computeInitialSampleSize(Options options,
            int minSideLength, int maxNumOfPixels)
    {
        // Uses the decoded bounds from the options. A value of -1 for either limit means "no
        // limit" for that side of the calculation.
        double w = options.outWidth;
        double h = options.outHeight;
        int lowerBound;
        if (maxNumOfPixels == -1)
        {
            lowerBound = 1;
        }
        else
        {
            // The smallest factor keeping the pixel count within maxNumOfPixels. Example: 1024 ×
            // 768 with a limit of 16384 gives sqrt(48) ≈ 6.93, so the result is 7.
            lowerBound = (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        }
        int upperBound;
        if (minSideLength == -1)
        {
            // With no side limit, 128 is used as the upper bound.
            upperBound = 128;
        }
        else
        {
            // The largest factor that still leaves both sides at least minSideLength. Example:
            // 1024 × 768 with a minimum of 100 gives min(10, 7) = 7.
            upperBound = (int) Math.min(Math.floor(w / minSideLength),
                    Math.floor(h / minSideLength));
        }
        // The pixel limit wins when it needs more shrinking than the side limit allows.
        if (upperBound < lowerBound)
        {
            return lowerBound;
        }
        // With both limits off, the result is 1 (no shrink); with only the pixel limit set, the
        // lower bound is returned; otherwise the side-based upper bound is returned.
        if ((maxNumOfPixels == -1) && (minSideLength == -1))
        {
            return 1;
        }
        else if (minSideLength == -1)
        {
            return lowerBound;
        }
        else
        {
            return upperBound;
        }
    }

    /**
     * Adds a keyword with its time unless the same content text is already stored; there is no row
     * cap, so the table grows with each new keyword.
     */
    public void savegoodword(String value, String time)
    {
        if (getWritableDatabase())
        {
            if (!db.isDbLockedByCurrentThread() && !db.isDbLockedByOtherThreads())
            {
                // The newest-first order only affects the duplicate scan, which stops at the first
                // equal content.
                Cursor cursor =
                        db.query("goodword", null, null, null, null, null, "time desc");
                boolean flag = false;
                while (cursor.moveToNext())
                {
                    String Ip =
                            cursor.getString(cursor.getColumnIndex("content"));
                    if (Ip.equals(value))
                    {
                        flag = true;
                        break;
                    }
                }
                if (!flag)
                {
                    ContentValues values = new ContentValues();
                    values.put("content", value);
                    values.put("time", time);
                    db.insert("goodword", null, values);
                }
                cursor.close();
                db.close();
            }
        }
    }

    /**
     * Same duplicate-check-then-insert as savegoodword, applied to the zjgoodword table.
     */
    public void savezjgoodword(String value, String time)
    {
        if (getWritableDatabase())
        {
            if (!db.isDbLockedByCurrentThread() && !db.isDbLockedByOtherThreads())
            {
                Cursor cursor =
                        db.query("zjgoodword", null, null, null, null, null, "time desc");
                boolean flag = false;
                while (cursor.moveToNext())
                {
                    String Ip =
                            cursor.getString(cursor.getColumnIndex("content"));
                    if (Ip.equals(value))
                    {
                        flag = true;
                        break;
                    }
                }
                if (!flag)
                {
                    ContentValues values = new ContentValues();
                    values.put("content", value);
                    values.put("time", time);
                    db.insert("zjgoodword", null, values);
                }
                cursor.close();
                db.close();
            }
        }
    }

    /**
     * Same duplicate-check-then-insert as savegoodword, applied to the shopword table.
     */
    public void saveshopword(String value, String time)
    {
        if (getWritableDatabase())
        {
            if (!db.isDbLockedByCurrentThread() && !db.isDbLockedByOtherThreads())
            {
                Cursor cursor =
                        db.query("shopword", null, null, null, null, null, "time desc");
                boolean flag = false;
                while (cursor.moveToNext())
                {
                    String Ip =
                            cursor.getString(cursor.getColumnIndex("content"));
                    if (Ip.equals(value))
                    {
                        flag = true;
                        break;
                    }
                }
                if (!flag)
                {
                    ContentValues values = new ContentValues();
                    values.put("content", value);
                    values.put("time", time);
                    db.insert("shopword", null, values);
                }
                cursor.close();
                db.close();
            }
        }
    }

    /**
     * Empties goodword through the connection from getReadableDatabase. The first delete removes
     * every row, and the loop repeats the delete for each row the cursor had already counted.
     */
    public void DelegoodWord()
    {
        if (getReadableDatabase())
        {
            Cursor cursor =
                    db.query("goodword", null, null, null, null, null, "time desc");
            while (cursor.moveToNext())
            {
                db.delete("goodword", null, null);
            }
            cursor.close();
            db.close();
        }
    }

    /**
     * Empties zjgoodword in the same way as DelegoodWord; unlike the save methods, no lock check
     * is made.
     */
    public void DelezjgoodWord()
    {
        if (getReadableDatabase())
        {
            Cursor cursor =
                    db.query("zjgoodword", null, null, null, null, null, "time desc");
            while (cursor.moveToNext())
            {
                db.delete("zjgoodword", null, null);
            }
            cursor.close();
            db.close();
        }
    }

    /**
     * Empties shopword in the same way as DelegoodWord.
     */
    public void  DeleshopWord()
    {
        if (getReadableDatabase())
        {
            Cursor cursor =
                    db.query("shopword", null, null, null, null, null, "time desc");
            while (cursor.moveToNext())
            {
                db.delete("shopword", null, null);
            }
            cursor.close();
            db.close();
        }
    }

    /**
     * Returns the stored zjgoodword contents newest first; because time is a varchar, "newest"
     * follows text ordering of the time strings.
     */
    public ArrayList<String> searchzjgoodWord()
    {
        ArrayList<String> strA = new ArrayList<String>();
        if (getReadableDatabase())
        {
            Cursor cursor =
                    db.query("zjgoodword", null, null, null, null, null, "time desc");
            while (cursor.moveToNext())
            {
                strA.add(cursor.getString(cursor.getColumnIndex("content")));
            }
            cursor.close();
            db.close();
        }
        return strA;
    }

    /**
     * Returns goodword contents ordered by the time text, descending; empty if the database cannot
     * be opened.
     */
    public ArrayList<String> searchgoodWord()
    {
        ArrayList<String> strA = new ArrayList<String>();
        if (getReadableDatabase())
        {
            Cursor cursor =
                    db.query("goodword", null, null, null, null, null, "time desc");
            while (cursor.moveToNext())
            {
                strA.add(cursor.getString(cursor.getColumnIndex("content")));
            }
            cursor.close();
            db.close();
        }
        return strA;
    }

    /**
     * Returns shopword contents ordered by the time text, descending; empty if the database cannot
     * be opened.
     */
    public ArrayList<String> searchshopWord()
    {
        ArrayList<String> strA = new ArrayList<String>();
        if (getReadableDatabase())
        {
            Cursor cursor =
                    db.query("shopword", null, null, null, null, null, "time desc");
            while (cursor.moveToNext())
            {
                strA.add(cursor.getString(cursor.getColumnIndex("content")));
            }
            cursor.close();
            db.close();
        }
        return strA;
    }

    /**
     * 插入押金记录，最多保留5条
     * 
     * @param context 上下文
     * @param phone 电话号码
     * @param time 此刻时间
     */
    public void DepositInsert(Context context, String phone, String time)
    {
        // Stores a phone number with its time unless that phone is already present. At exactly 5
        // rows it overwrites instead of inserting.
        ContentValues values = new ContentValues();
        if (getWritableDatabase())
        {
            if (!db.isDbLockedByCurrentThread() && !db.isDbLockedByOtherThreads())
            {
                Cursor cursor = null;
                boolean falg = false;
                // No sort order is given, so the row treated as first below is whichever one
                // SQLite returns first.
                cursor = db.query("depositdb", null, null, null, null, null, null);
                while (cursor.moveToNext())
                {
                    // Only the phone is compared; an existing phone keeps its old time.
                    if ((cursor.getString(cursor.getColumnIndex("phone"))).equals(phone))
                    {
                        falg = true;
                        break;
                    }
                }
                if (!falg)
                {
                    values.put("time", time);
                    values.put("phone", phone);
                    CLog.e("depositdb", time + "-----------" + phone);
                    // 达到5条时覆盖游标中的第一条
                    if (cursor.getCount() == 5)
                    {
                        cursor.moveToFirst();
                        // The local named phonenumber holds the first row's time value, and the
                        // update matches on that time, so every row with the same time is
                        // replaced.
                        String phonenumber =
                                cursor.getString(cursor.getColumnIndex("time"));
                        db.update("depositdb", values, "time = ?",
                                new String[] { phonenumber });
                    }
                    else
                    {
                        db.insert("depositdb", null, values);
                    }
                }
                // 关闭数据库
                db.close();
                cursor.close();
            }
        }
    }

    /**
     * 查询数据库中是否存在此电话号码
     * 
     * @param context 上下文
     * @param phone 电话号码
     * @return 是否有
     */
    public boolean Searchphonefdb(Context context, String phone)
    {
        // Returns true only when the database opened writable, was not locked, and a row with the
        // same phone exists; every other path returns false.
        ContentValues values = new ContentValues();
        if (getWritableDatabase())
        {
            if (!db.isDbLockedByCurrentThread() && !db.isDbLockedByOtherThreads())
            {
                Cursor cursor = null;
                boolean falg = false;
                // Scans every deposit row in table order and stops at the first equal phone.
                cursor = db.query("depositdb", null, null, null, null, null, null);
                while (cursor.moveToNext())
                {
                    if ((cursor.getString(cursor.getColumnIndex("phone"))).equals(phone))
                    {
                        falg = true;
                        break;
                    }
                }
                // 关闭数据库
                db.close();
                cursor.close();
                return falg;
            }
        }
        return false;
    }

    /**
     * 删除押金表
     */
    public void DeleDespit()
    {
        // Empties depositdb using the same per-row repeated delete as DelegoodWord.
        if (getReadableDatabase())
        {
            Cursor cursor =
                    db.query("depositdb", null, null, null, null, null, "time desc");
            while (cursor.moveToNext())
            {
                db.delete("depositdb", null, null);
            }
            cursor.close();
            db.close();
        }
    }

    /**
     * 查询押金按时间排序
     */
    public ArrayList<String> searchdepositdb()
    {
        // Lists phone numbers sorted by the time text, descending.
        ArrayList<String> strA = new ArrayList<String>();
        if (getReadableDatabase())
        {
            Cursor cursor =
                    db.query("depositdb", null, null, null, null, null, "time desc");
            while (cursor.moveToNext())
            {
                strA.add(cursor.getString(cursor.getColumnIndex("phone")));
            }
            cursor.close();
            db.close();
        }
        return strA;
    }

    /**
     * Returns the phone of the row with the greatest time string, or "" when the table is empty or
     * the database cannot be opened.
     */
    public String searchdepositdblast()
    {
        String st = "";
        if (getReadableDatabase())
        {
            Cursor cursor =
                    db.query("depositdb", null, null, null, null, null, "time desc");
            // moveToFirst is false on an empty cursor, which leaves the "" default in place.
            if (cursor.moveToFirst())
            {
                st = cursor.getString(cursor.getColumnIndex("phone"));
            }
            cursor.close();
            db.close();
        }
        return st;
    }
}
