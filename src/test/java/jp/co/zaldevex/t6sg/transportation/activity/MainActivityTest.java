/*
 * Robolectric tests that drive the main screen through its views, dialogs and options menu, and
 * check both what it shows and the monthly CSV files it reads and writes. Each test seeds the year
 * and month in default shared preferences and writes CSV files under the emulated external storage
 * before starting the activity, since the activity reads both as it starts. Helpers click buttons,
 * open the Add or Edit dialog and walk the dialog and table view trees by child position, so they
 * depend on the exact order of rows and cells. Every click is followed by idling the main looper
 * so posted work and dialogs settle before anything is asserted.
 */
package jp.co.zaldevex.t6sg.transportation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import jp.co.zaldevex.t6sg.transportation.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * First line of every month file and the text of the eight title columns; write puts it first
     * and read returns it, so expected file contents start with it.
     */
    private static final String HEADER = "Date,Start,Arrival,Trip,Vehicle,Amount,Destination,Memo";
    // Rows of the Add and Edit dialogs.
    private static final int DATE = 0, START = 1, ARRIVAL = 2, VEHICLE = 3, AMOUNT = 4, DEST = 5, MEMO = 6;

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * commit writes synchronously, so the month is stored before the activity reads it; month is
     * 1-based, e.g. period(2026, 3) shows as 2026/3.
     */
    private void period(int year, int month) {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt("preferenceYear", year).putInt("preferenceMonth", month).commit();
    }

    /**
     * Hidden folder named after the package, then the year and zero-padded month, e.g. 2026, 3
     * gives .<package>/202603_Transportation.csv.
     */
    private File monthFile(int year, int month) {
        return new File(Environment.getExternalStorageDirectory(),
                String.format(".%s/%d%02d_Transportation.csv", app.getPackageName(), year, month));
    }

    /**
     * Replaces the whole month file with HEADER and the given lines in UTF-8; mkdirs is needed
     * because the hidden folder may not exist yet.
     */
    private void write(int year, int month, String... entries) throws Exception {
        List<String> lines = new ArrayList<String>(Arrays.asList(entries));
        lines.add(0, HEADER);
        File file = monthFile(year, month);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), lines, StandardCharsets.UTF_8);
    }

    /**
     * Returns the header too, so the number of entries is the size minus one.
     */
    private List<String> read(int year, int month) throws Exception {
        return Files.readAllLines(monthFile(year, month).toPath(), StandardCharsets.UTF_8);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * performClick runs the listener at once; idling afterwards lets whatever it posted, such as
     * showing a dialog, run before the caller looks.
     */
    private static void click(View view) {
        view.performClick();
        idle();
    }

    private static void click(AlertDialog dialog, int which) {
        click(dialog.getButton(which));
    }

    /**
     * Each step that opens a dialog reads it from here, so it must be the most recently shown one.
     */
    private static AlertDialog latest() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static View dialogView(AlertDialog dialog) {
        return shadowOf(dialog).getView();
    }

    /**
     * row and column are zero-based child positions, and every child of table must be a TableRow
     * or the cast fails.
     */
    private static View cell(ViewGroup table, int row, int column) {
        return ((TableRow) table.getChildAt(row)).getChildAt(column);
    }

    private static String text(ViewGroup table, int row, int column) {
        return ((TextView) cell(table, row, column)).getText().toString();
    }

    /**
     * Column 1 of a form row holds the editable value; column 2 is the button the tests click to
     * open a picker for that row.
     */
    private static EditText field(AlertDialog dialog, int row) {
        return (EditText) cell(form(dialog), row, 1);
    }

    /**
     * The form table is the first child of the dialog's custom view.
     */
    private static TableLayout form(AlertDialog dialog) {
        return (TableLayout) ((ViewGroup) dialogView(dialog)).getChildAt(0);
    }

    /**
     * Row 7 comes after the seven field rows and holds the trip-type radio group; index 1 is the
     * choice that is saved as Round-trip.
     */
    private static RadioButton radio(AlertDialog dialog, int index) {
        return (RadioButton) ((RadioGroup) cell(form(dialog), 7, 0)).getChildAt(index);
    }

    /**
     * Keeps adapter order and uses toString, so a list's order can be compared with an expected
     * list.
     */
    private static List<String> items(Adapter adapter) {
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add(adapter.getItem(i).toString());
        }
        return items;
    }

    private static TableLayout table(MainActivity activity) {
        return (TableLayout) activity.findViewById(R.id.tableLayout);
    }

    private static String label(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.label)).getText().toString();
    }

    /**
     * Creates, starts and resumes the activity without extras, so preferences and files must be
     * seeded before this call.
     */
    private static MainActivity start() {
        return Robolectric.setupActivity(MainActivity.class);
    }

    private static AlertDialog openAdd(MainActivity activity) {
        click(activity.findViewById(R.id.addButton));
        return latest();
    }

    /**
     * row is the zero-based entry position, which is the line after the header at the same index.
     */
    private static AlertDialog openEdit(MainActivity activity, int row) {
        table(activity).getChildAt(row).performLongClick();
        idle();
        return latest();
    }

    /**
     * Builds the options menu as the activity does and selects the item by its displayed title, so
     * it relies on the default English strings and fails the test when no title matches.
     */
    private static void menu(MainActivity activity, String title) {
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(title)) {
                activity.onOptionsItemSelected(menu.getItem(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /**
     * The year and day fields inside a DatePicker have platform ids, not ids in the app's R class,
     * so they are found by name.
     */
    private static View systemView(View parent, String name) {
        return parent.findViewById(android.content.res.Resources.getSystem().getIdentifier(name, "id", "android"));
    }

    @Test
    public void startShowsPeriodHeaderAndRowsOfTheMonth() throws Exception {
        period(2026, 3);
        // The first entry has nine fields and shows its last two as one memo, a,b; the second ends
        // with two empty fields.
        write(2026, 3, "3/2,Home,Office,One-way,Train,200,Client,a,b", "3/3,Office,Home,One-way,Bus,180,,");
        // Starting through the launcher intent also checks that the manifest's launcher is
        // MainActivity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        assertEquals("2026/3", label(activity));
        TableLayout title = (TableLayout) activity.findViewById(R.id.titleLayout);
        List<String> header = new ArrayList<String>();
        // Eight columns, one for each field of HEADER.
        for (int column = 0; column < 8; column++) {
            header.add(text(title, 0, column));
        }
        assertEquals(HEADER, String.join(",", header));
        assertEquals(2, table(activity).getChildCount());
        assertEquals("Train", text(table(activity), 0, 4));
        assertEquals("a,b", text(table(activity), 0, 7));
        assertEquals("180", text(table(activity), 1, 5));
        for (int id : new int[] {R.id.addButton, R.id.mailButton, R.id.left, R.id.right}) {
            assertTrue(activity.findViewById(id).isShown());
        }
    }

    @Test
    public void startWithoutStorageShowsAnEmptyTable() {
        // The app's folder can't be made when the storage itself is missing.
        ShadowEnvironment.setExternalStorageDirectory(
                new File(Environment.getExternalStorageDirectory(), "missing/sdcard").toPath());
        MainActivity activity = start();

        // A missing storage folder leaves the table empty instead of stopping the activity from
        // starting.
        assertEquals(0, table(activity).getChildCount());
    }

    @Test
    public void addAppendsAnEntryToANewMonthFile() throws Exception {
        period(2026, 4);
        MainActivity activity = start();
        AlertDialog dialog = openAdd(activity);
        assertEquals("Add", shadowOf(dialog).getTitle());
        field(dialog, DATE).setText("4/1");
        field(dialog, START).setText("Home");
        field(dialog, ARRIVAL).setText("Office");
        field(dialog, VEHICLE).setText("Bus");
        field(dialog, AMOUNT).setText("230");
        field(dialog, DEST).setText("Client");
        field(dialog, MEMO).setText("m,n");
        // The second radio is written as Round-trip in the trip column.
        radio(dialog, 1).setChecked(true);
        click(dialog, DialogInterface.BUTTON_POSITIVE);

        // The memo with a comma is written unquoted, so the saved line has nine comma-separated
        // parts.
        assertEquals(Arrays.asList(HEADER, "4/1,Home,Office,Round-trip,Bus,230,Client,m,n"), read(2026, 4));
        assertEquals(1, table(activity).getChildCount());
        assertEquals("Saved.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editReplacesTheLongPressedLine() throws Exception {
        period(2026, 5);
        write(2026, 5, "5/1,Home,Office,One-way,Train,200,Client,", "5/2,Home,Shop,Round-trip,Bus,300,,x");
        MainActivity activity = start();
        // Row 1 is the second entry, 5/2; its Round-trip is shown as the second radio checked.
        AlertDialog dialog = openEdit(activity, 1);
        assertEquals("Edit", shadowOf(dialog).getTitle());
        assertEquals("Shop", field(dialog, ARRIVAL).getText().toString());
        assertTrue(radio(dialog, 1).isChecked());
        field(dialog, AMOUNT).setText("320");
        click(dialog, DialogInterface.BUTTON_POSITIVE);

        // Only the edited line changes; the header and the other entry are written back as they
        // were.
        assertEquals(Arrays.asList(HEADER, "5/1,Home,Office,One-way,Train,200,Client,", "5/2,Home,Shop,Round-trip,Bus,320,,x"),
                read(2026, 5));
        assertEquals("320", text(table(activity), 1, 5));
    }

    @Test
    public void deleteAsksAndCancelReopensTheEditDialog() throws Exception {
        period(2026, 5);
        write(2026, 5, "5/1,Home,Office,One-way,Train,200,Client,", "5/2,Home,Shop,Round-trip,Bus,300,,x");
        MainActivity activity = start();
        // The neutral button of the Edit dialog deletes, and the confirmation it opens cancels
        // with its negative button.
        click(openEdit(activity, 0), DialogInterface.BUTTON_NEUTRAL);
        click(latest(), DialogInterface.BUTTON_NEGATIVE);
        // Cancelling shows a new Edit dialog for the same entry instead of leaving nothing open.
        AlertDialog reopened = latest();
        assertEquals("Edit", shadowOf(reopened).getTitle());
        assertEquals("5/1", field(reopened, DATE).getText().toString());
        // The header and both entries: nothing was deleted.
        assertEquals(3, read(2026, 5).size());

        click(reopened, DialogInterface.BUTTON_NEUTRAL);
        click(latest(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList(HEADER, "5/2,Home,Shop,Round-trip,Bus,300,,x"), read(2026, 5));
        assertEquals(1, table(activity).getChildCount());
        assertEquals("Deleted.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dayPickerHidesTheYearAndFillsTheDate() {
        AlertDialog dialog = openAdd(start());
        // Column 2 of the date row opens the day picker.
        click(cell(form(dialog), DATE, 2));
        AlertDialog picker = latest();
        DatePicker datePicker = (DatePicker) dialogView(picker);
        assertEquals(View.GONE, systemView(datePicker, "year").getVisibility());
        // DatePicker months are zero-based, so 6 is July, written as 7/15 with no year.
        datePicker.updateDate(2026, 6, 15);
        click(picker, DialogInterface.BUTTON_POSITIVE);
        assertEquals("7/15", field(dialog, DATE).getText().toString());
    }

    @Test
    public void historyListsTheLastTwelveMonthsMostFrequentFirst() throws Exception {
        // Twelve months back from 2026/1 reach 2025/2, so the 2025/1 file with Airport and Plane
        // is left out of every list.
        period(2026, 1);
        write(2026, 1, "1/5,Home,Office,One-way,Bus,200,,");
        write(2025, 12, "12/1,Home,Office,One-way,Train,200,,", "12/2,Station,Office,One-way,Train,150,,");
        write(2025, 2, "2/1,Station,Shop,One-way,Taxi,900,,");
        write(2025, 1, "1/1,Airport,Airport,One-way,Plane,9000,,");
        AlertDialog dialog = openAdd(start());

        click(cell(form(dialog), START, 2));
        AlertDialog pick = latest();
        // The pick dialog's second child holds both lists, starts first and arrivals second.
        ViewGroup lists = (ViewGroup) ((ViewGroup) dialogView(pick)).getChildAt(1);
        ListView starts = (ListView) lists.getChildAt(0);
        ListView arrivals = (ListView) lists.getChildAt(1);
        // Home and Station each appear twice, so their order is a tie; Office, three times, comes
        // before Shop, once.
        assertEquals(Arrays.asList("Home", "Station"), items(starts.getAdapter()));
        assertEquals(Arrays.asList("Office", "Shop"), items(arrivals.getAdapter()));
        // Checking the second item of each list picks Station and Shop, and the positive button
        // writes both into the form at once.
        starts.setItemChecked(1, true);
        arrivals.setItemChecked(1, true);
        click(pick, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Station", field(dialog, START).getText().toString());
        assertEquals("Shop", field(dialog, ARRIVAL).getText().toString());

        click(cell(form(dialog), VEHICLE, 2));
        pick = latest();
        // Train counts 2, and Bus and Taxi 1 each.
        assertEquals(Arrays.asList("Train", "Bus", "Taxi"), items(pick.getListView().getAdapter()));
        shadowOf(pick).clickOnItem(1);
        idle();
        assertEquals("Bus", field(dialog, VEHICLE).getText().toString());
    }

    @Test
    public void historyHoldsAtMostTheSetNumberOfItems() throws Exception {
        period(2026, 6);
        List<String> entries = new ArrayList<String>();
        for (int i = 0; i < 12; i++) {
            // i 0 and 1 give Often and i 2 to 11 give Placec to Placel: eleven distinct
            // destinations, Often counted twice.
            entries.add("6/1,A,B,,,," + (i < 2 ? "Often" : "Place" + (char) ('a' + i)) + ",");
        }
        write(2026, 6, entries.toArray(new String[0]));
        AlertDialog dialog = openAdd(start());
        click(cell(form(dialog), DEST, 2));
        List<String> items = items(latest().getListView().getAdapter());
        // With no number stored, the list holds 10 of the eleven, Often first and Placec, the
        // first single, second.
        assertEquals(10, items.size());
        assertEquals("Often", items.get(0));
        assertEquals("Placec", items.get(1));
    }

    @Test
    public void autofillCopiesAnEarlierTripIntoTheEmptyFields() throws Exception {
        period(2026, 1);
        write(2025, 12, "12/1,Home,Office,Round-trip,Bus,230,Client,note");
        AlertDialog dialog = openAdd(start());
        // The vehicle is typed before the start and arrival, so it is not empty when the earlier
        // trip is matched and stays Taxi.
        field(dialog, VEHICLE).setText("Taxi");
        field(dialog, START).setText("Home");
        // A start alone fills nothing; the match needs the arrival too.
        assertEquals("", field(dialog, AMOUNT).getText().toString());
        field(dialog, ARRIVAL).setText("Office");

        assertEquals("Taxi", field(dialog, VEHICLE).getText().toString());
        // Setting the arrival matches Home to Office from the 12/1 trip, which fills the empty
        // amount, destination, memo and trip type.
        assertEquals("230", field(dialog, AMOUNT).getText().toString());
        assertEquals("Client", field(dialog, DEST).getText().toString());
        assertEquals("note", field(dialog, MEMO).getText().toString());
        assertTrue(radio(dialog, 1).isChecked());
    }

    @Test
    public void arrowsStepTheMonthAcrossTheYear() throws Exception {
        period(2026, 1);
        write(2025, 12, "12/1,Home,Office,One-way,Bus,200,,");
        MainActivity activity = start();
        // Left from 2026/1 goes to December of the year before.
        click(activity.findViewById(R.id.left));
        assertEquals("2025/12", label(activity));
        assertEquals(1, table(activity).getChildCount());
        // Two steps right go 2025/12, 2026/1, 2026/2, a month with no file, so the table is empty.
        click(activity.findViewById(R.id.right));
        click(activity.findViewById(R.id.right));
        assertEquals("2026/2", label(activity));
        assertEquals(0, table(activity).getChildCount());
    }

    @Test
    public void periodMenuHidesTheDayAndLoadsThePickedMonth() throws Exception {
        period(2026, 1);
        write(2025, 5, "5/1,Home,Office,One-way,Bus,200,,");
        MainActivity activity = start();
        menu(activity, "Period");
        AlertDialog picker = latest();
        DatePicker datePicker = (DatePicker) dialogView(picker);
        // The period picker hides the day and keeps year and month.
        assertEquals(View.GONE, systemView(datePicker, "day").getVisibility());
        // Month 4 is zero-based May, shown as 2025/5.
        datePicker.updateDate(2025, 4, 1);
        click(picker, DialogInterface.BUTTON_POSITIVE);
        assertEquals("2025/5", label(activity));
        assertEquals(1, table(activity).getChildCount());
    }

    @Test
    public void settingsMenuStoresTheNumberOfHistoryItems() {
        MainActivity activity = start();
        menu(activity, "Settings");
        AlertDialog dialog = latest();
        ((Spinner) ((LinearLayout) dialogView(dialog)).getChildAt(1)).setSelection(2);
        // Spinner position 2 must be stored as 30 under preferenceNumber.
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(30, PreferenceManager.getDefaultSharedPreferences(app).getInt("preferenceNumber", 0));
        assertEquals("Settings saved.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void helpMenuShowsTheHelpPageOfTheLocale() throws Exception {
        // Locale.setDefault changes the locale for the whole JVM, so the old one is restored in
        // finally for the other tests.
        Locale locale = Locale.getDefault();
        try {
            for (Locale each : new Locale[] {Locale.US, Locale.JAPAN}) {
                Locale.setDefault(each);
                MainActivity activity = start();
                menu(activity, "Help");
                // The help item starts WebViewerActivity; its intent is replayed to build the
                // viewer and read the URL it loaded.
                Intent intent = shadowOf(activity).getNextStartedActivity();
                WebViewerActivity viewer = Robolectric.buildActivity(WebViewerActivity.class, intent).setup().get();
                // The WebView is the only child of the content frame because the viewer sets it as
                // its whole content view.
                WebView webView = (WebView) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
                String page = each == Locale.JAPAN ? "help-ja.html" : "help.html";
                assertEquals("file:///android_asset/" + page, shadowOf(webView).getLastLoadedUrl());
                // Opening the asset throws when the page is not packaged.
                app.getAssets().open(page).close();
            }
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void finishMenuFinishesTheActivity() {
        MainActivity activity = start();
        menu(activity, "Finish");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void mailSharesACopyInTheChosenEncodingAndDeletesItOnResume() throws Exception {
        period(2026, 3);
        // Non-ASCII place names make the check meaningful, since their bytes differ in UTF-8 and
        // Shift_JIS.
        write(2026, 3, "3/2,東京,品川,One-way,Train,170,,");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        click(activity.findViewById(R.id.mailButton));
        AlertDialog dialog = latest();
        ((Spinner) ((LinearLayout) dialogView(dialog)).getChildAt(1)).setSelection(1);
        // Spinner position 1 must give Shift_JIS, the charset the copy is read back in below.
        click(dialog, DialogInterface.BUTTON_POSITIVE);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Transportation expenses", send.getStringExtra(Intent.EXTRA_SUBJECT));
        File copy = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals("202603_Transportation_To_Mail.csv", copy.getName());
        // Read as Shift_JIS, the copy must match the UTF-8 month file line for line, header
        // included.
        assertEquals(read(2026, 3), Files.readAllLines(copy.toPath(), Charset.forName("Shift_JIS")));

        // Pausing and resuming, as when coming back from the mail app, must remove the copy.
        controller.pause().resume();
        assertFalse(copy.exists());
    }

    @Test
    public void bannerIsLoadedAndFollowsTheActivity() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ViewGroup admob = (ViewGroup) controller.get().findViewById(R.id.admob);
        assertEquals(1, admob.getChildCount());
        AdView adView = (AdView) admob.getChildAt(0);
        // Only loadAd sets a minimum height on the stub banner, so a positive height shows the
        // banner was loaded.
        assertTrue(adView.getMinimumHeight() > 0);
        // Runs the whole lifecycle so the activity's pause, resume and destroy calls into the
        // banner run without error.
        controller.pause().resume().pause().stop().destroy();
    }
}
