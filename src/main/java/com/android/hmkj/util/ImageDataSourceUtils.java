/*
 * Queries the shared external media store for JPEG and PNG images, ordered by modification date,
 * and returns them as ImageItem objects, skipping rows whose file is missing or empty on disk; a
 * null cursor yields an empty list.
 */
package com.android.hmkj.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

import com.android.hmkj.entity.ImageItem;

import java.io.File;
import java.util.ArrayList;

public class ImageDataSourceUtils {
    /**
     * Positions 0 to 6 are read below by index, so reordering this array changes which field each
     * value lands in; the query itself asks for all columns.
     */
    public static final String[] IMAGE_PROJECTION = {
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.DATE_ADDED};
    /**
     * 获取全部图片
     * */
    public static ArrayList<ImageItem> GetAllPic(Activity act){
        ArrayList<ImageItem> imgs=new ArrayList<ImageItem>();
        // Two placeholders joined with "or" match either MIME type given in selectionArgs.
        String selection = MediaStore.Images.Media.MIME_TYPE + "=? or "
                + MediaStore.Images.Media.MIME_TYPE + "=?";
        String[] selectionArgs = {"image/jpeg", "image/png"};
        ContentResolver contentResolver=act.getContentResolver();
        // A sort order of DATE_MODIFIED with no direction is ascending, so the oldest image comes
        // first; the returned cursor may be null.
        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, selection, selectionArgs,MediaStore.Images.Media.DATE_MODIFIED);
        if (null != cursor){
            while (cursor.moveToNext()){
                String name = cursor.getString(cursor.getColumnIndexOrThrow(IMAGE_PROJECTION[0]));
                String path = cursor.getString(cursor.getColumnIndexOrThrow(IMAGE_PROJECTION[1]));
                File file = new File(path);
                // The media index can list files that were deleted or are still empty; those rows
                // are dropped before the other columns are read.
                if (file.exists() && file.length()>0) {
                    long size = cursor.getLong(cursor.getColumnIndexOrThrow(IMAGE_PROJECTION[2]));
                    int width = cursor.getInt(cursor.getColumnIndexOrThrow(IMAGE_PROJECTION[3]));
                    int height = cursor.getInt(cursor.getColumnIndexOrThrow(IMAGE_PROJECTION[4]));
                    String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(IMAGE_PROJECTION[5]));
                    long addTime = cursor.getLong(cursor.getColumnIndexOrThrow(IMAGE_PROJECTION[6]));
                    ImageItem img=new ImageItem();
                    img.name=name;
                    img.path=path;
                    img.size=size;
                    img.width=width;
                    img.height=height;
                    img.mimeType=mimeType;
                    img.addTime=addTime;
                    imgs.add(img);
                }
            }
            cursor.close();
        }
        return imgs;
    }

}
