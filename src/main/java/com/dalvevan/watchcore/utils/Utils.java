package com.dalvevan.watchcore.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import com.dalvevan.template.utils.Pref;

import java.io.IOException;
import java.io.InputStream;

public class Utils {

    public static final String GOOGLE_PLAY_DETAILS = "https://play.google.com/store/apps/details?id=";

    public static boolean isInstalled(PackageManager packageManager, String packageName) {
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the store page of the package. The referrer tells which screen asked: 1 the banner,
     * 2 and 3 the preview's two A/B layouts.
     */
    public static void openInGooglePlayMain(Context context, String packageName, int source) {
        Uri uri = Uri.parse(GOOGLE_PLAY_DETAILS + packageName
                + "&referrer=utm_source%3Dwatchcore%26utm_content%3D" + source);
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    // Firebase keys may not contain '.'
    public static String encodeEmail(String userEmail) {
        return userEmail.replace(".", ",");
    }

    public static Bitmap getBitmapFromUri(Uri uri, Context context) throws IOException {
        InputStream inputStream = context.getContentResolver().openInputStream(uri);
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            if (bitmap == null) {
                throw new IOException("Not an image: " + uri);
            }
            return bitmap;
        } finally {
            inputStream.close();
        }
    }

    /**
     * Turns a photo upright from the EXIF orientation of the file the Uri points at; a photo
     * whose EXIF can't be read stays as it is.
     */
    public static Bitmap rotateImage(Bitmap bitmap, Uri uri) {
        int orientation;
        try {
            orientation = new ExifInterface(uri.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            return bitmap;
        }
        int degrees;
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degrees = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degrees = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degrees = 270;
                break;
            default:
                return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Adds the colour to the stored custom colours and makes it the active one.
     */
    public static void addNewCustomColorToPref(Context context, int color) {
        ColorWrapper colorWrapper = ColorWrapper.getInstanceFromString(Pref.getCustomColors(context));
        if (colorWrapper == null) {
            colorWrapper = new ColorWrapper();
        }
        colorWrapper.addNewColor(color, context);
        colorWrapper.setActiveColor(colorWrapper.getColors().size() - 1);
        Pref.setCustomColor(context, colorWrapper.toJson());
    }
}
