package com.brarifen.utils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.brarifen.listeners.OnCompleteListener;

import java.io.File;
import java.util.ArrayList;

public class DialogHelper {

    /**
     * Both buttons report to the same listener, which tells them apart by BUTTON_POSITIVE and
     * BUTTON_NEGATIVE.
     */
    public static void showConfirmDialog(Context context, String title, String message, String positiveText, String negativeText,
                                         boolean cancelable, boolean canceledOnTouchOutside, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, listener)
                .setNegativeButton(negativeText, listener);
        AlertDialog dialog = builder.create();
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();
    }

    /**
     * Deletes on a background thread; the listener runs on the main thread once every file has
     * been tried.
     */
    @SuppressLint("StaticFieldLeak")
    public static void deleteFiles(Context context, final ArrayList<File> files, final OnCompleteListener listener) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                boolean success = true;
                for (File file : files) {
                    if (!file.delete()) {
                        success = false;
                    }
                }
                return success;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                listener.onComplete(success, success ? "Files deleted successfully." : "Some files could not be deleted.");
            }
        }.execute();
    }

    public static String getShareText() {
        return "Shared from my saved files";
    }

    // The no-file text is shown only for an empty list.
    public static void updateEmptyView(int count, TextView textView) {
        textView.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * A BitmapDrawable gives its own bitmap; any other drawable is drawn at its intrinsic size, at
     * least 1x1.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
