/*
 * Watches a whole directory tree and copies media files into app folders as soon as they are moved
 * into it. startWatching walks the tree from the root and starts one inner DirectoryWatcher per
 * directory; the outer observer itself is never started. Each inner watcher adds its own directory
 * to the relative name it receives and passes the full path to the outer onEvent. Only MOVED_TO
 * events do any work: the handler reads four preference toggles and sends voice notes and
 * ".Statuses" files to the matching StorageDirs folder. Each copy runs on an AsyncTask. In hidden
 * mode the file is only copied; otherwise the media scanner is also asked to index it.
 */
package com.brarifen.BackgroundService;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.FileObserver;
import android.util.Log;

import com.brarifen.LClasses.StorageDirs;
import com.brarifen.fragments.NotificationAccessFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class MediaWatcher extends FileObserver {
    /**
     * Shared by every DirectoryWatcher, so all subdirectories report the same event kinds.
     */
    private int eventMask;
    // actual WatchDirectory
    private String rootPath;
    // Sub folders
    private List<DirectoryWatcher> observers;
    /**
     * Used for preferences and broadcasts when a MOVED_TO event arrives. Only the two-argument
     * constructor sets it; the private constructor leaves it null.
     */
    private Context context;
    private SharedPreferences statusPrefs,voicePrefs,checkboxPrefs,hiddenDataPrefs;
    private MediaWatcher(String path, int mask) {
        super(path, mask);
        rootPath = path;
        eventMask = mask;
    }
    MediaWatcher(String path, Context context) {
        // ALL_EVENTS is requested, so every event kind is delivered, even though onEvent ignores
        // all but MOVED_TO.
        this(path,FileObserver.ALL_EVENTS);
        this.context=context;
    }
    /**
     * Copies srcPath to dstPath/fileName in 1 KB chunks on a background thread, then broadcasts
     * scan requests so the copy shows up in media apps. FileOutputStream truncates any existing
     * file with that name, so a repeated name overwrites the earlier copy. Failures are only
     * logged.
     */
    @SuppressLint("StaticFieldLeak")
    private void copyAndScan(final Context c, final String srcPath, final String fileName,final String dstPath) {
        new AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... params) {
                try {

                    InputStream in = new FileInputStream(srcPath);

                    //Create a new file output stream
                    OutputStream out = new FileOutputStream(dstPath + "/" + fileName);

                    //Buffer to read data from and write to
                    byte[] buf = new byte[1024];
                    int len;

                    //Use the file input stream to read data from
                    //Write buffer of bytes to the file output stream
                    //-1 is for end of the file
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                    in.close();
                    //Once the loop exits and all the data is copied, the flush
                    //the file output stream and close it
                    out.flush();
                    out.close();
                    // On KitKat and later a single-file scan is requested; older versions receive
                    // a MEDIA_MOUNTED broadcast for the whole external storage root.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri contentUri = Uri.fromFile(new File(dstPath + "/" + fileName));
                        intent.setData(contentUri);
                        c.sendBroadcast(intent);
                    } else {
                        c.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                    }
                    // Sent whatever the API level, after the branch above.
                    c.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(dstPath + "/" + fileName))));
                } catch (FileNotFoundException fnfe1) {
                    Log.e("tag", fnfe1.getMessage());
                } catch (Exception e) {
                    Log.e("tag", e.getMessage());
                }
                return null;
            }
        }.execute();


    }

    /**
     * Copies the file the same way as copyAndScan but sends no scan broadcast, so the copy is not
     * announced to the media scanner. This is the path taken when the hide-files toggle is on.
     */
    @SuppressLint("StaticFieldLeak")
    private void copyFile(final Context c, final String srcPath, final String fileName,final String dstPath) {
        new AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... params) {
                try {

                    String toLocation = dstPath+"/"+fileName;

                    InputStream in = new FileInputStream(srcPath);

                    //Create a new file output stream
                    OutputStream out = new FileOutputStream(toLocation);

                    //Buffer to read data from and write to
                    byte[] buf = new byte[1024];
                    int len;

                    //Use the file input stream to read data from
                    //Write buffer of bytes to the file output stream
                    //-1 is for end of the file
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                    in.close();
                    //Once the loop exits and all the data is copied, the flush
                    //the file output stream and close it
                    out.flush();
                    out.close();
                } catch (FileNotFoundException fnfe1) {
                    Log.e("tag", fnfe1.getMessage());
                } catch (Exception e) {
                    Log.e("tag", e.getMessage());
                }
                return null;
            }
        }.execute();


    }

    // This event describe what is happen to the file
    @Override
    public void onEvent(int event, String path) {
        switch (event) {
            case FileObserver.ACCESS:
                break;
            case FileObserver.ALL_EVENTS:
                break;
            case FileObserver.ATTRIB:
                break;
            case FileObserver.CLOSE_NOWRITE:
                break;
            case FileObserver.CLOSE_WRITE:
                break;
            case FileObserver.CREATE:
                break;
            case FileObserver.DELETE:
                break;
            case FileObserver.DELETE_SELF:
                break;
            case FileObserver.MODIFY:
                break;
            case FileObserver.MOVE_SELF:
                break;
            case FileObserver.MOVED_FROM:
                break;
            case FileObserver.MOVED_TO:
                // Creates the destination directories before any copy is queued. The voice-notes
                // and statuses toggles default to true and the hide toggle defaults to false when
                // they have never been set.
                NotificationAccessFragment.createAppDirectories();

                voicePrefs = context.getSharedPreferences("btnvoice", Context.MODE_PRIVATE);
                boolean saveVoiceNotes = voicePrefs.getBoolean("checked5", true);

                statusPrefs = context.getSharedPreferences("btnstatus", Context.MODE_PRIVATE);
                boolean saveStatuses = statusPrefs.getBoolean("checked6", true);

                checkboxPrefs = context.getSharedPreferences("btncheckbox", Context.MODE_PRIVATE);
                checkboxPrefs.getBoolean("checked7", false);

                hiddenDataPrefs = context.getSharedPreferences("btnhidedata", Context.MODE_PRIVATE);
                boolean hideFiles = hiddenDataPrefs.getBoolean("checked8", false);

                // Regular and Business voice notes go to the same folders. A path that matches a
                // voice-notes branch is never tested against ".Statuses". Example:
                // ".../Media/.Statuses/abc.jpg" with statuses on and hiding off gives filename
                // "abc.jpg", which is copied and scanned into statusDir.
                if(path.contains("WhatsApp Business Voice Notes") && saveVoiceNotes) {
                    // There is always a slash here, because DirectoryWatcher joins its directory
                    // and the file name with "/", so this yields the bare name.
                    String filename = path.substring(path.lastIndexOf("/") + 1);
                    if (hideFiles) {
                        copyFile(context, path, filename, StorageDirs.hiddenVoiceNotesDir.getPath());
                    } else {
                        copyAndScan(context, path, filename, StorageDirs.voiceNotesDir.getPath());
                    }
                }else if(path.contains("WhatsApp Voice Notes") && saveVoiceNotes)
                {
                    String filename = path.substring(path.lastIndexOf("/") + 1);
                    if (hideFiles) {
                        copyFile(context, path, filename, StorageDirs.hiddenVoiceNotesDir.getPath());
                    } else {
                        copyAndScan(context, path, filename, StorageDirs.voiceNotesDir.getPath());
                    }
                }else if (path.contains(".Statuses") && saveStatuses) {
                    String filename = path.substring(path.lastIndexOf("/") + 1);
                    if (hideFiles) {
                        copyFile(context, path, filename, StorageDirs.hiddenStatusDir.getPath());
                    } else {
                        copyAndScan(context, path, filename, StorageDirs.statusDir.getPath());
                    }
                }
                break;
            case FileObserver.OPEN:
                break;
        }
    }

    // start watching all subFolders
    @Override
    public void startWatching() {
        // A second call returns at once without rescanning, so directories created after the first
        // call are not watched until stopWatching and startWatching run again.
        if (observers != null) {
            return;
        }

        observers = new ArrayList<>();

        // Walks the tree depth-first with an explicit stack and adds one watcher per directory,
        // the root included. Example: a root holding "Voice Notes", which holds two week folders,
        // gives four watchers.
        Stack<String> stack = new Stack<>();
        // Add root
        stack.push(rootPath);

        // Get all subFolders and subDirectories
        while (!stack.isEmpty()) {
            String parent = stack.pop();
            observers.add(new DirectoryWatcher(parent, eventMask));
            File path = new File(parent);
            File[] files = path.listFiles();
            // A directory that cannot be listed still gets a watcher but contributes no children.
            if (files == null) continue;
            for (File f : files) {
                // Only the exact names "." and ".." are excluded, so hidden directories such as
                // ".Statuses" are still descended into.
                if (f.isDirectory() && !f.getName().equals(".") && !f.getName().equals("..")) {
                    stack.push(f.getPath());
                }
            }
        }

        // Started only after the walk finishes, so the list is complete before any events arrive.
        for (DirectoryWatcher pp : observers) {
            pp.startWatching();
        }
    }

    @Override
    public void stopWatching() {
        if (observers == null) return;

        for (DirectoryWatcher p : observers) {
            p.stopWatching();
        }
        // Setting the list to null is what lets a later startWatching rebuild it, since that
        // method returns early when the list exists.
        observers.clear();
        observers = null;
    }

    /**
     * Sub folders class
     */
    class DirectoryWatcher extends FileObserver {
        /**
         * Check to which directories the events belong
         */
        String watchedPath;

        public DirectoryWatcher(String path, int mask) {
            super(path, mask);
            watchedPath = path;
        }

        @Override
        public void onEvent(int event, String file) {
            // The file argument is relative to this directory. Joining it with the directory path
            // gives the outer handler a full path, which it uses for substring matching and
            // copying.
            String newPath = watchedPath + "/" + file;
            MediaWatcher.this.onEvent(event, newPath);
        }
    }

}
