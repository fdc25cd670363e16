/*
 * Lists every launcher activity installed on the device, except those of this app's own package,
 * as an icon-and-label grid, and opens the app that is tapped. onCreate queries the package
 * manager once and copies each label, package name and icon into an AppInfo entry in the apps
 * list. The anonymous adapter and the click listener then read that same list by position. The
 * list is filled before the adapter is set and is not changed afterwards, so positions stay
 * stable.
 */
package net.dradelio.android.activities.main;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import net.dradelio.android.R;
import net.dradelio.android.activities.BaseActivity;

public class AppListActivity extends BaseActivity {


    @BindView(R.id.aj)
    GridView gridView;

    private PackageManager packageManager;
    /**
     * Filled once in onCreate; adapter positions index straight into it.
     */
    private List<AppInfo> apps;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.a0);
        ButterKnife.bind(this);
        packageManager = getPackageManager();

        apps = new ArrayList<>();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        // Returns one ResolveInfo per launcher activity, so a package with two launcher activities
        // yields two grid cells.
        List<ResolveInfo> list = packageManager.queryIntentActivities(mainIntent, 0);

        for (ResolveInfo info : list) {
            // Skips entries from this app's own package, so the grid never lists itself.
            if (!info.activityInfo.packageName.equals(getPackageName())) {
                AppInfo a = new AppInfo();
                a.label = info.loadLabel(packageManager);
                a.packageName = info.activityInfo.packageName;
                a.icon = info.activityInfo.loadIcon(packageManager);
                apps.add(a);
            }
        }

        gridView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return apps.size();
            }

            @Override
            public Object getItem(int position) {
                return apps.get(position);
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = convertView;
                // Inflates a cell only when no recycled view is offered; a reused cell has its
                // icon and label overwritten below.
                if (convertView == null) {
                    view = getLayoutInflater().inflate(R.layout.bn, null);
                }

                AppInfo app = apps.get(position);

                ImageView imageView = (ImageView) view.findViewById(R.id.e7);
                TextView textView = (TextView) view.findViewById(R.id.en);

                imageView.setImageDrawable(app.icon);
                textView.setText(app.label);

                return view;
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Resolves the package's own launch intent by name, not the exact activity that
                // was listed in the cell.
                Intent intent = packageManager.getLaunchIntentForPackage(apps.get(position).packageName.toString());
                startActivity(intent);

            }
        });
    }


    /**
     * Holds the data for one grid cell.
     */
    public class AppInfo {
        CharSequence label;
        CharSequence packageName;
        Drawable icon;
    }
}
