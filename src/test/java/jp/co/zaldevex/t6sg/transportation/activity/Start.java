/*
 * A test used as a runner: it can seed one month's CSV, launches whatever activity the manifest
 * marks as launcher, and prints the top bar and both tables as text rows. The year and month are
 * stored before the copy and the launch so the activity opens on the seeded month.
 */
package jp.co.zaldevex.t6sg.transportation.activity;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.zaldevex.t6sg.transportation.R;
import jp.co.zaldevex.t6sg.transportation.file.FileReadWrite;

/**
 * Starts the manifest's launcher activity in Robolectric and prints what the main screen shows.
 * With -Dcsv=YYYYMM_Transportation.csv, that month's file is put in place and shown first.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void main() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String csv = System.getProperty("csv");
        if (csv != null) {
            String name = new File(csv).getName();
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putInt("preferenceYear", Integer.parseInt(name.substring(0, 4)))
                    .putInt("preferenceMonth", Integer.parseInt(name.substring(4, 6))).commit();
            // Files.copy throws if the target already exists or its folder is missing.
            Files.copy(Paths.get(csv), Paths.get(FileReadWrite.getFilePath(app)));
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class is taken from the manifest and not named here, so another launcher would still
        // be started.
        Class<?> launcher = Class.forName(launch.getComponent().getClassName());
        android.app.Activity activity = Robolectric.buildActivity(launcher.asSubclass(android.app.Activity.class), launch).setup().get();

        StringBuilder top = new StringBuilder();
        for (int id : new int[] {R.id.left, R.id.label, R.id.right, R.id.addButton, R.id.mailButton}) {
            // All five views, buttons included, must be TextViews or the cast fails.
            top.append('[').append(((TextView) activity.findViewById(id)).getText()).append("] ");
        }
        System.out.println(top);
        print(activity.findViewById(R.id.titleLayout));
        print(activity.findViewById(R.id.tableLayout));
    }

    /**
     * Prints each row as | cell | cell |, so every row must be a ViewGroup of TextViews.
     */
    private static void print(ViewGroup table) {
        for (int row = 0; row < table.getChildCount(); row++) {
            ViewGroup cells = (ViewGroup) table.getChildAt(row);
            StringBuilder sb = new StringBuilder("|");
            for (int column = 0; column < cells.getChildCount(); column++) {
                sb.append(' ').append(((TextView) cells.getChildAt(column)).getText()).append(" |");
            }
            System.out.println(sb);
        }
    }
}
