package com.brarifen.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import the.hexcoders.whatsdelete.R;

/**
 * Lists installed apps with a switch for each. Locked packages are stored as their names joined
 * by commas in a single "pkgName" string in the "lockedApps" preferences.
 */
public class AppLockAdapter extends BaseAdapter {

    /**
     * This array is static, so it is shared by every instance, and constructing a new adapter
     * resets it. Its size comes from iconsList, which must be the same length as the label and
     * package lists.
     */
    private static boolean[] checkedStates;
    public SharedPreferences prefs;
    private Context context;
    private LayoutInflater inflater = null;
    private SharedPreferences.Editor prefsEditor;
    /*
     * App names shown as the title of each list item
     */
    private ArrayList<String> appLabels;
    /*
     * App icons shown for each list item
     */
    private List<Drawable> icons;

    private ArrayList<String> packageNames;

    public AppLockAdapter(Context c, ArrayList<String> appLabels, ArrayList<String> pkgList, List<Drawable> iconsList) {
        this.packageNames = pkgList;
        checkedStates = new boolean[iconsList.size()];
        for (int i = 0; i < iconsList.size(); i++) {
            checkedStates[i] = false;
        }
        // Move the known messengers to the top of the list in a fixed order
        if (pkgList.contains("com.whatsapp")) {
            int index = pkgList.indexOf("com.whatsapp");
            String packageName = pkgList.remove(index);
            pkgList.add(0, packageName);
            String label = appLabels.remove(index);
            appLabels.add(0, label);
            Drawable icon = iconsList.remove(index);
            iconsList.add(0, icon);

        }
        if (pkgList.contains("com.whatsapp.w4b")) {
            int index = pkgList.indexOf("com.whatsapp.w4b");
            String packageName = pkgList.remove(index);
            pkgList.add(1, packageName);
            String label = appLabels.remove(index);
            appLabels.add(1, label);
            Drawable icon = iconsList.remove(index);
            iconsList.add(1, icon);

        }
        if (pkgList.contains("org.telegram.messenger")) {
            int index = pkgList.indexOf("org.telegram.messenger");
            String packageName = pkgList.remove(index);
            pkgList.add(2, packageName);
            String label = appLabels.remove(index);
            appLabels.add(2, label);
            Drawable icon = iconsList.remove(index);
            iconsList.add(2, icon);

        }
        if (pkgList.contains("com.facebook.katana")) {
            int index = pkgList.indexOf("com.facebook.katana");
            String packageName = pkgList.remove(index);
            pkgList.add(3, packageName);
            String label = appLabels.remove(index);
            appLabels.add(3, label);
            Drawable icon = iconsList.remove(index);
            iconsList.add(3, icon);

        }
        if (pkgList.contains("com.facebook.orca")) {
            int index = pkgList.indexOf("com.facebook.orca");
            String packageName = pkgList.remove(index);
            pkgList.add(4, packageName);
            String label = appLabels.remove(index);
            appLabels.add(4, label);
            Drawable icon = iconsList.remove(index);
            iconsList.add(4, icon);

        }
        if (pkgList.contains("com.instagram.android")) {
            int index = pkgList.indexOf("com.instagram.android");
            String packageName = pkgList.remove(index);
            pkgList.add(5, packageName);
            String label = appLabels.remove(index);
            appLabels.add(5, label);
            Drawable icon = iconsList.remove(index);
            iconsList.add(5, icon);

        }

        this.appLabels = appLabels;
        this.context = c;
        icons = iconsList;
        prefs = context.getSharedPreferences("lockedApps", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // Stores the current value back, which defaults the flag to true on first run without
        // overwriting a false.
        prefsEditor.putBoolean("firstTime", prefs.getBoolean("firstTime", true));
        prefsEditor.apply();
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /** The stored lock list as whole package names, so "com.whatsapp" is not "com.whatsapp.w4b". */
    private List<String> lockedPackages() {
        return Arrays.asList(prefs.getString("pkgName", "").split(","));
    }

    /** The stored lock list with pkg added once, or with every entry of it removed. */
    private String lockList(String pkg, boolean lock) {
        List<String> list = new ArrayList<>(lockedPackages());
        list.removeAll(Arrays.asList(pkg, ""));
        if (lock) {
            list.add(pkg);
        }
        return TextUtils.join(",", list);
    }

    /**
     * Adds or removes every package, each entry matched as a whole name.
     */
    public void setAllChecked(boolean check) {
        for (int i = 0; i < appLabels.size(); i++) {
            if (check) {
                // apply() writes asynchronously, but prefs.getString reads the in-memory copy,
                // which already holds earlier applied edits, so each iteration builds on the
                // previous one.
                prefsEditor.putString("pkgName",lockList(packageNames.get(i), true));
            } else {
                if (lockedPackages().contains(packageNames.get(i))) {
                    prefsEditor.putString("pkgName",lockList(packageNames.get(i), false));
                }
            }
            checkedStates[i] = check;
            notifyDataSetChanged();
            prefsEditor.apply();

        }


    }

    /* return total number of rows in the listview */
    @Override
    public int getCount() {
        return appLabels.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    /* the position serves as the item id */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /*
     * Returns each row/view for each item displayed on listview each items
     * which needs a view which is made up with xml file
     * if we need any modificaions to listite view we do it here using
     * ::RowHolder:: reference
     */
    @Override
    @SuppressLint("ViewHolder")
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so no state carries over
        // between recycled rows.
        final RowHolder holder = new RowHolder();
        ListView lv = ((ListView) parent);
        convertView = inflater.inflate(R.layout.custom_row_for_apps_list, null);

        holder.appName = (TextView) convertView.findViewById(R.id.textView1);
        holder.packageName = (TextView) convertView
                .findViewById(R.id.textView2);
        holder.icon = (ImageView) convertView.findViewById(R.id.imageView1);

        holder.lockSwitch = (Switch) convertView.findViewById(R.id.switch1);
        holder.statusText = (TextView) convertView
                .findViewById(R.id.finaltext);

        holder.lockSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The switch follows checkedStates, not its own toggled state; it is set
                // explicitly to avoid a mismatch after the click has flipped it.
                if (!checkedStates[position]) {
                    holder.lockSwitch.setChecked(true);
                    prefsEditor.putString("pkgName",lockList(packageNames.get(position), true));
                    checkedStates[position] = true;
                } else {
                    holder.lockSwitch.setChecked(false);
                    if (lockedPackages().contains(packageNames
                            .get(position))) {
                        prefsEditor.putString("pkgName",lockList(packageNames
                                .get(position), false));
                    }

                    checkedStates[position] = false;
                }
                notifyDataSetChanged();
                prefsEditor.apply();
                Log.d("Locked Apps", prefs.getString("pkgName",""));

            }
        });
        // A row counts as locked if it is marked in memory or if its name is an entry of the
        // stored list.
        if (checkedStates[position] || lockedPackages().contains(packageNames.get(position))) {
            holder.lockSwitch.setChecked(true);
            holder.statusText.setText("SECURED");
            holder.statusText.setTextColor(Color.parseColor("#009559"));
            checkedStates[position] = true;

        } else {
            holder.lockSwitch.setChecked(false);
            holder.statusText.setText("UN-SECURE");
            holder.statusText.setTextColor(Color.parseColor("#CD0C07"));

        }
        // On first run, WhatsApp is locked automatically the first time its row is drawn, and the
        // flag is then cleared so this happens only once.
        if (prefs.getBoolean("firstTime", true)) {
            if (packageNames.get(position).equals("com.whatsapp")) {
                prefsEditor.putBoolean("firstTime", false);
                prefsEditor.putString("pkgName",lockList(packageNames.get(position), true));
                prefsEditor.apply();
                holder.lockSwitch.setChecked(true);
                holder.statusText.setText("SECURED");
                holder.statusText.setTextColor(Color.parseColor("#009559"));
                checkedStates[position] = true;

            }
        }

        holder.appName.setText(appLabels.get(position));
        holder.packageName.setText(packageNames.get(position));
        holder.icon.setImageDrawable(icons.get(position));

        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }

        });
        return convertView;
    }

    /*
     * Holds the views of one list row
     */
    public class RowHolder {
        TextView appName, packageName, statusText;
        ImageView icon;
        Switch lockSwitch;

    }

}
