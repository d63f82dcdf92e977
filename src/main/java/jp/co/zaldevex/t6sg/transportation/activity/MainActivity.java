/*
 * Runs the main screen of an app that keeps records of eight fields (date, start, arrival, trip
 * type, vehicle, amount, destination, memo) as comma-separated lines reached through
 * FileReadWrite. createDisplayView reads all lines, splits each by position per ARRAY_INDEX and
 * adds one table row per line, tagged with that line's index. A long click on a row, or the add
 * button, opens createDialog, which builds fresh EditText and radio fields, fills them for an
 * edit, and on OK joins them back with createValue and writes through FileReadWrite. Every change
 * to the data or to the shown year and month clears the table and rebuilds it. The preference keys
 * preferenceYear and preferenceMonth drive the month label and the arrow buttons. The options menu
 * and the mail button open dialogs that store settings, share a generated file, or open a help
 * page.
 */
package jp.co.zaldevex.t6sg.transportation.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Pattern;

import jp.co.zaldevex.t6sg.transportation.R;
import jp.co.zaldevex.t6sg.transportation.file.FileReadWrite;
import jp.co.zaldevex.t6sg.transportation.util.AdmobLayout;

/**
 * The activity is also the TextWatcher for the start and arrival fields of the entry dialog, so
 * typing there runs afterTextChanged, which fills other empty fields from an earlier record with
 * the same route.
 */
public class MainActivity extends ActionBarActivity implements TextWatcher {

    /**
     * Prefix for pages in the app's assets; getWebviewerActivityIntent appends a HELP_HTML_FILE
     * name to it.
     */
    protected static final String ASSET_PAHT = "file:///android_asset/";

    /**
     * Menu.FIRST is 1, so these ids are PERIOD 1, HELP 2, FINISH 3 and SETTING 4;
     * onOptionsItemSelected switches on these values.
     */
    private static final int MENU_SETTING = Menu.FIRST + 3;
    private static final int MENU_PERIOD = Menu.FIRST + 0;
    private static final int MENU_HELP = Menu.FIRST + 1;
    private static final int MENU_FINISH = Menu.FIRST + 2;

    /**
     * These must equal ARRAY_INDEX VEHICLE to MEMO (4 to 7), because createLogDialogSingle
     * receives an ARRAY_INDEX value and matches it against these constants to pick the field to
     * fill.
     */
    private static final int VEHICLE_ID = 4;
    private static final int AMOUNT_ID = 5;
    private static final int DEST_ID = 6;
    private static final int MEMO_ID = 7;

    /**
     * The entry fields of the dialog that is open now. createDialog replaces them with new views
     * on every call, so they stay null until the first dialog and always point at the latest one;
     * setDlgInf, createValue and afterTextChanged read them.
     */
    private EditText dateView;
    private EditText startView;
    private EditText arrivalView;
    private EditText vehicleView;
    private EditText amountView;
    private EditText destView;
    private EditText memoView;
    /**
     * Trip type choices in the current entry dialog, replaced together with the text fields. When
     * neither is checked, createValue writes an empty trip field.
     */
    private RadioButton oneRadio;
    private RadioButton roundRadio;
    /**
     * Body table of records, set by createDisplayView; every rebuild must call removeAllViews on
     * it first, because createDisplayView only appends rows.
     */
    private TableLayout tableLayout;

    /**
     * One index shared by every single-choice log dialog, so a new list opens with the position
     * last picked in any of them highlighted.
     */
    private int selectedIndex = 0; // 選択された位置インデックス

    private static final String SPACE = " ";
    /**
     * Full-alpha ARGB colours. Rows are painted black and their cells are painted white or sky
     * blue, so the 1-pixel cell margins show as black grid lines.
     */
    private static final int BLACK = 0xFF000000;
    private static final int WHITE = 0xFFFFFFFF;

    private static final String LOW_ARROW = "↓";

    private static final String kTag = "MainActivity";

    /**
     * Ad view taken from the layout; onResume, onPause and onDestroy forward the lifecycle to it.
     */
    private AdmobLayout mAdmob;
    /**
     * Holds the most recent secondary dialog (date picker, log list, settings or delete
     * confirmation). Each new one overwrites it, and the handlers dismiss whatever it points to.
     */
    private AlertDialog subDlg;
    /**
     * The add or edit dialog built by createDialog; its OK and delete handlers dismiss it before
     * the table is rebuilt.
     */
    private AlertDialog dlg;

    /**
     * Fragment whose view is the same main layout that onCreate sets as the activity's content.
     */
    public static class PlaceholderFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            return inflater.inflate(R.layout.main, container, false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);

        // The ad view must be created before onResume calls resume on it, so this sits in onCreate
        // right after the layout is set.
        mAdmob = (AdmobLayout) findViewById(R.id.admob);
        mAdmob.create(this);

        // The header and the body are built separately: the header once here, the body again on
        // every data or month change.
        createDisplayHeader();
        createDisplayView();

        Button addBtn = (Button)findViewById(R.id.addButton);
        addBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Index 0 is passed for an add; createDialog only reads it when the process is
                // EDIT.
                createDialog(PROCESS_ID.ADD.getValue(), 0);
            }
        });

        Button preservationButton = (Button)findViewById(R.id.mailButton);
        preservationButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                createMail();
            }
        });

        TextView leftView = (TextView) findViewById(R.id.left);
        leftView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                leftArrow();
            }
        });

        TextView rightView = (TextView) findViewById(R.id.right);
        rightView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                rightArrow();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        mAdmob.resume();

        // FileReadWrite.deleteFile runs on every resume, including the return from the share
        // chooser that createMail starts.
        FileReadWrite.deleteFile(this);
    }

    @Override
    protected void onPause() {
        // The ad view is paused before super.onPause, and destroyed before super.onDestroy below.
        mAdmob.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mAdmob.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // All four items have order 0, so they appear in the order they are added: settings,
        // period, help, finish. The ids are taken from the constants, so the switch does not
        // depend on this order.
        menu.add(0, MENU_SETTING, 0, getString(R.string.action_settings)).setIcon(android.R.drawable.ic_menu_crop);
        menu.add(0, MENU_PERIOD, 0, getString(R.string.period)).setIcon(android.R.drawable.ic_menu_crop);
        menu.add(0, MENU_HELP, 0, getString(R.string.help)).setIcon(android.R.drawable.ic_menu_crop);
        menu.add(0, MENU_FINISH, 0, getString(R.string.finish)).setIcon(android.R.drawable.ic_menu_close_clear_cancel);

        return true;
    }

    /* メニューが選択された時の挙動 */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handled items return true; unknown ids go to the superclass.
        switch(item.getItemId()) {
        case MENU_PERIOD:
            createDateDialogYM();
            break;
        case MENU_SETTING:
            createSettingDialog();
            break;
        case MENU_HELP:
            {
                String filename;
                // Only the exact Japanese-language, Japan-country locale gets the Japanese page; a
                // locale of Japanese with no country, or another country, gets the English page.
                if (Locale.getDefault().equals(Locale.JAPAN)) {
                    filename = HELP_HTML_FILE.HELP_HTML_JA.toString();
                } else {
                    filename = HELP_HTML_FILE.HELP_HTML.toString();
                }
                // The intent carries a URL such as the asset prefix followed by help.html, under
                // the extra key url.
                Intent intentUrl = getWebviewerActivityIntent(filename);
                if (intentUrl != null) {
                    startActivity(intentUrl);
                }
            }
            break;
        case MENU_FINISH:
            // Asks for a garbage collection, then closes the activity.
            System.gc();
            finish();
            break;
        default:
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Asset file names of the help page; toString gives the bare file name that is appended to
     * ASSET_PAHT.
     */
    private enum HELP_HTML_FILE {
        HELP_HTML ("help.html"),
        HELP_HTML_JA ("help-ja.html")
        ;

        private String mField;

        private HELP_HTML_FILE(String value) {
            mField = value;
        }

        @Override
        public String toString() {
            return mField;
        }
    }

    /**
     * Position of each field in a record line. createValue writes the fields in this order and
     * every split with limit 8 reads them back by these positions; the values are also passed to
     * fileRead12Log to pick a column.
     */
    public enum ARRAY_INDEX {
        DATE (0),
        START (1),
        ARRIVAL (2),
        TRIP (3),
        VEHICLE (4),
        AMOUNT (5),
        DESTINATION (6),
        MEMO (7)
        ;

        private final int value;
        private ARRAY_INDEX(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }
    }

    /**
     * Choices for the preferenceNumber setting, from 10 to 100 in steps of 10; createSettingDialog
     * lists them in this order and stores the chosen value.
     */
    private enum LOG_NUMBER_TYPE {
        NUMBER_10 (10),
        NUMBER_20 (20),
        NUMBER_30 (30),
        NUMBER_40 (40),
        NUMBER_50 (50),
        NUMBER_60 (60),
        NUMBER_70 (70),
        NUMBER_80 (80),
        NUMBER_90 (90),
        NUMBER_100 (100)
        ;

        private int mField;

        private LOG_NUMBER_TYPE(int value) {
            mField = value;
        }

        public int getValue() {
            return mField;
        }
    }

    /**
     * Tells createDialog whether to load and rewrite an existing line (EDIT) or append a new one
     * (ADD); callers compare the int values.
     */
    public enum PROCESS_ID {
        ADD       (0),
        EDIT      (1),
        ;

        private final int value;
        private PROCESS_ID(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }
    }

    /**
     * Encodings offered when sharing the file; the int value is what createMail stores under
     * preferenceMojiCode, with CODE_UTF_8 (0) as the default.
     */
    public enum MOJI_CODE_TYPE {
        CODE_UTF_8 (0),
        CODE_SJIS  (1),
        ;

        private final int value;
        private MOJI_CODE_TYPE(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }
    }

    /**
     * Builds an intent for WebViewerActivity with the full asset URL in the url extra, for example
     * the asset prefix plus help-ja.html.
     */
    protected Intent getWebviewerActivityIntent(String fileName) {
        StringBuilder sb = new StringBuilder(512);
        sb.append(ASSET_PAHT);
        sb.append(fileName);

        Intent rtnIntent = new Intent(this, WebViewerActivity.class);
        // NEW_TASK with CLEAR_TOP means an existing WebViewerActivity instance above this one in
        // the task is finished and reused rather than stacked again.
        rtnIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        rtnIntent.putExtra("url", sb.toString());

        return rtnIntent;
    }

    /**
     * Builds the single header row of eight column titles in the separate title table, using the
     * same column weights as the body rows so the columns line up.
     */
    private void createDisplayHeader() {
        // ヘッダ作成
        TableLayout titleLayout = (TableLayout)findViewById(R.id.titleLayout);

        TableRow titleRow = new TableRow(this);

        TextView dateText = createTextView(getString(R.string.date));
        TextView startText = createTextView(getString(R.string.start));
        TextView arrivalText = createTextView(getString(R.string.arrival));
        TextView tripText = createTextView(getString(R.string.trip));
        TextView vehicleText = createTextView(getString(R.string.vehicle));
        TextView amountText = createTextView(getString(R.string.amount));
        TextView destText = createTextView(getString(R.string.destination));
        TextView memoText = createTextView(getString(R.string.memo));

        // Arguments are weight, then top, bottom, left and right margins in pixels. The weights
        // 2,3,3,2,2,2,4,4 add up to 22, so the date column gets 2/22 of the row width and the
        // destination and memo columns get 4/22 each. Only the first cell has a left margin, so
        // every cell ends up with a 1-pixel black edge on each side.
        TableRow.LayoutParams tlp_date_label = createLayoutPosition(2, 1, 1, 1, 1);
        TableRow.LayoutParams tlp_start_label = createLayoutPosition(3, 1, 1, 0, 1);
        TableRow.LayoutParams tlp_arrival_label = createLayoutPosition(3, 1, 1, 0, 1);
        TableRow.LayoutParams tlp_trip_label = createLayoutPosition(2, 1, 1, 0, 1);
        TableRow.LayoutParams tlp_vehicle_label = createLayoutPosition(2, 1, 1, 0, 1);
        TableRow.LayoutParams tlp_amount_label = createLayoutPosition(2, 1, 1, 0, 1);
        TableRow.LayoutParams tlp_dest_label = createLayoutPosition(4, 1, 1, 0, 1);
        TableRow.LayoutParams tlp_memo_label = createLayoutPosition(4, 1, 1, 0, 1);

        setTextLayout(dateText, Gravity.CENTER_HORIZONTAL, getResources().getColor(R.color.skyblue));
        setTextLayout(startText, Gravity.CENTER_HORIZONTAL, getResources().getColor(R.color.skyblue));
        setTextLayout(arrivalText, Gravity.CENTER_HORIZONTAL, getResources().getColor(R.color.skyblue));
        setTextLayout(tripText, Gravity.CENTER_HORIZONTAL, getResources().getColor(R.color.skyblue));
        setTextLayout(vehicleText, Gravity.CENTER_HORIZONTAL, getResources().getColor(R.color.skyblue));
        setTextLayout(amountText, Gravity.CENTER_HORIZONTAL, getResources().getColor(R.color.skyblue));
        setTextLayout(destText, Gravity.CENTER_HORIZONTAL, getResources().getColor(R.color.skyblue));
        setTextLayout(memoText, Gravity.CENTER_HORIZONTAL, getResources().getColor(R.color.skyblue));

        // The black row background shows through the cell margins as grid lines.
        titleRow.setBackgroundColor(BLACK);

        titleRow.addView(dateText, tlp_date_label);
        titleRow.addView(startText, tlp_start_label);
        titleRow.addView(arrivalText, tlp_arrival_label);
        titleRow.addView(tripText, tlp_trip_label);
        titleRow.addView(vehicleText, tlp_vehicle_label);
        titleRow.addView(amountText, tlp_amount_label);
        titleRow.addView(destText, tlp_dest_label);
        titleRow.addView(memoText, tlp_memo_label);

        titleLayout.addView(titleRow);
    }

    /**
     * Rebuilds the month label and appends one row per record line to tableLayout. It does not
     * clear the table itself; every caller after onCreate calls removeAllViews first.
     */
    private void createDisplayView() {
        // データ作成
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        Calendar calendar = Calendar.getInstance();

        StringBuilder sb = new StringBuilder(256);
        // Without a stored value the label uses the current year and month; Calendar.MONTH counts
        // from 0, hence the +1. The month is not zero-padded, so month 3 shows as a trailing /3.
        sb.append("" + sharedPref.getInt("preferenceYear", calendar.get(Calendar.YEAR)));
        sb.append("/");
        sb.append("" + sharedPref.getInt("preferenceMonth", (calendar.get(Calendar.MONTH) + 1)));

        TextView labelText = (TextView)findViewById(R.id.label);
        labelText.setTypeface(null, Typeface.BOLD);
        labelText.setGravity(Gravity.CENTER);
        labelText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        labelText.setText(sb.toString());

        tableLayout = (TableLayout)findViewById(R.id.tableLayout);

        // Same weights as the header; the body cells have no top margin, and their bottom margin
        // leaves a 1-pixel line between rows.
        TableRow.LayoutParams tlp_date = createLayoutPosition(2, 0, 1, 1, 1);
        TableRow.LayoutParams tlp_start = createLayoutPosition(3, 0, 1, 0, 1);
        TableRow.LayoutParams tlp_arrival = createLayoutPosition(3, 0, 1, 0, 1);
        TableRow.LayoutParams tlp_trip = createLayoutPosition(2, 0, 1, 0, 1);
        TableRow.LayoutParams tlp_vehicle = createLayoutPosition(2, 0, 1, 0, 1);
        TableRow.LayoutParams tlp_amount = createLayoutPosition(2, 0, 1, 0, 1);
        TableRow.LayoutParams tlp_dest = createLayoutPosition(4, 0, 1, 0, 1);
        TableRow.LayoutParams tlp_memo = createLayoutPosition(4, 0, 1, 0, 1);

        // The first entry of the list is skipped, and the rest are numbered from 1. That number is
        // the row tag, and it later goes to fileReadLine, editFileWrite and deleteFileWrite as the
        // line index.
        ArrayList<String> resultList = FileReadWrite.fileReadAll(this);

        int id = 0;
        for (String str : resultList) {
            if (id == 0) {
                id++;
                continue;
            }

            // The limit of 8 keeps commas after the seventh inside the memo, and because the limit
            // is positive, trailing empty fields are kept. A line needs at least seven commas,
            // because indexes up to 7 are read below; for example a,b,c splits into only three
            // entries.
            String [] strArray = Pattern.compile(",").split(str, 8);

            TableRow tableRow = new TableRow(this);

            // The tag stores the line index as an Integer; the long-click handler unboxes it to
            // tell createDialog which line to edit.
            tableRow.setTag(id);

            tableRow.setBackgroundColor(BLACK);
            tableRow.setGravity(Gravity.LEFT);
            TextView dateView = createTextView(strArray[ARRAY_INDEX.DATE.getValue()]);
            dateView.setGravity(Gravity.LEFT);
            TextView startView = createTextView(strArray[ARRAY_INDEX.START.getValue()]);
            TextView arrivalView = createTextView(strArray[ARRAY_INDEX.ARRIVAL.getValue()]);
            TextView tripView = createTextView(strArray[ARRAY_INDEX.TRIP.getValue()]);
            TextView vehicleView = createTextView(strArray[ARRAY_INDEX.VEHICLE.getValue()]);
            TextView amountView = createTextView(strArray[ARRAY_INDEX.AMOUNT.getValue()]);
            TextView destView = createTextView(strArray[ARRAY_INDEX.DESTINATION.getValue()]);
            TextView memoView = createTextView(strArray[ARRAY_INDEX.MEMO.getValue()]);

            setTextLayout(dateView, Gravity.LEFT, WHITE);
            setTextLayout(startView, Gravity.LEFT, WHITE);
            setTextLayout(arrivalView, Gravity.LEFT, WHITE);
            setTextLayout(tripView, Gravity.LEFT, WHITE);
            setTextLayout(vehicleView, Gravity.LEFT, WHITE);
            // Only the amount column is right-aligned; all other body cells are left-aligned.
            setTextLayout(amountView, Gravity.RIGHT, WHITE);
            setTextLayout(destView, Gravity.LEFT, WHITE);
            setTextLayout(memoView, Gravity.LEFT, WHITE);

            tableRow.addView(dateView, tlp_date);
            tableRow.addView(startView, tlp_start);
            tableRow.addView(arrivalView, tlp_arrival);
            tableRow.addView(tripView, tlp_trip);
            tableRow.addView(vehicleView, tlp_vehicle);
            tableRow.addView(amountView, tlp_amount);
            tableRow.addView(destView, tlp_dest);
            tableRow.addView(memoView, tlp_memo);

            tableRow.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    createDialog(PROCESS_ID.EDIT.getValue(), (Integer)tableRow.getTag());
                    // Returning false reports the long click as not consumed.
                    return false;
                }
            });

            tableLayout.addView(tableRow);
            id++;
        }
    }

    /**
     * Creates a TextView with right gravity; most callers then override the gravity, either
     * directly or through setTextLayout.
     */
    private TextView createTextView(String str) {
        TextView view = new TextView(this);
        view.setText(str);
        view.setGravity(Gravity.RIGHT);

        return view;
    }

    /**
     * The given sequence becomes the view id, so the two trip buttons get ids 0 and 1 inside their
     * RadioGroup.
     */
    private RadioButton createRadioButton(String str, int seq) {
        RadioButton btn = new RadioButton(this);
        btn.setText(str);
        btn.setId(seq);

        return btn;
    }

    /**
     * Header cells are centred. Amounts are right-aligned; other cells are left-aligned.
     */
    private void setTextLayout(TextView view, int gravity, int color) {
        view.setGravity(gravity);
        // Horizontal scrolling keeps the text on one line, and the end ellipsis cuts long values
        // to fit the weighted column width.
        view.setHorizontallyScrolling(true);
        view.setEllipsize(TextUtils.TruncateAt.END);
        view.setBackgroundColor(color);

        // getTextSize is in pixels, but the one-argument setTextSize reads its value as sp. Any
        // size above 20 px becomes px/3+1 sp, so 42 px becomes 15 sp, while sizes of 20 px or less
        // are left unchanged.
        if (view.getTextSize() > 20) {
            view.setTextSize((view.getTextSize() / 3) + 1);
        }
    }

    /**
     * A width of 0 with a weight makes TableRow share the row width in proportion to the weights
     * instead of the content widths. The margins are raw pixels.
     */
    private TableRow.LayoutParams createLayoutPosition(int weight, int top, int bottom, int left, int right) {
        TableRow.LayoutParams lp = new TableRow.LayoutParams(
                0,LayoutParams.WRAP_CONTENT);

        lp.weight = weight;
        lp.topMargin = top;
        lp.bottomMargin = bottom;
        lp.leftMargin = left;
        lp.rightMargin = right;

        return lp;
    }

    /**
     * Builds a dialog label as the text, a space and the colon resource string.
     */
    private String createDlgLabel(String str) {
        return new StringBuilder(str).append(SPACE).append(getString(R.string.colon)).toString();
    }

    /**
     * Every picker button is a plain button showing a down arrow; its click action is attached
     * later by createDialog or the log dialog helpers.
     */
    private Button createBtn() {
        Button btn = new Button(this);
        btn.setText(LOW_ARROW);
        return btn;
    }

    /**
     * Loads one stored line into the dialog fields for editing. It must run after createDialog has
     * created the EditTexts and radio buttons, and before the text watchers are attached, so that
     * loading the start and arrival values does not start the auto-fill.
     */
    private void setDlgInf(int index) {
        String str = FileReadWrite.fileReadLine(index, this);
        // The same 8-way split as createDisplayView, so the line needs at least seven commas.
        String [] strArray = Pattern.compile(",").split(str, 8);

        dateView.setText(strArray[ARRAY_INDEX.DATE.getValue()]);
        // Places the cursor after the loaded date, because the date field is the one that gets
        // focus.
        dateView.setSelection(strArray[ARRAY_INDEX.DATE.getValue()].length());

        startView.setText(strArray[ARRAY_INDEX.START.getValue()]);
        arrivalView.setText(strArray[ARRAY_INDEX.ARRIVAL.getValue()]);
        vehicleView.setText(strArray[ARRAY_INDEX.VEHICLE.getValue()]);
        amountView.setText(strArray[ARRAY_INDEX.AMOUNT.getValue()]);
        destView.setText(strArray[ARRAY_INDEX.DESTINATION.getValue()]);
        memoView.setText(strArray[ARRAY_INDEX.MEMO.getValue()]);

        // The trip type is compared with the localized one-way and round-trip strings; any other
        // value leaves both buttons unchecked.
        if (strArray[ARRAY_INDEX.TRIP.getValue()].equals(getString(R.string.one_way))) {
            oneRadio.setChecked(true);
        } else if (strArray[ARRAY_INDEX.TRIP.getValue()].equals(getString(R.string.round_trip))) {
            roundRadio.setChecked(true);
        }
    }

    /**
     * Joins the dialog fields into one line, comma-separated in ARRAY_INDEX order, with the trip
     * text in position 3. No field is quoted or escaped.
     */
    private String createValue() {
        // Stays empty when neither trip button is checked, giving two adjacent commas in the line.
        String trip = "";
        if (oneRadio.isChecked()) {
            trip = getString(R.string.one_way);
        } else if (roundRadio.isChecked()) {
            trip = getString(R.string.round_trip);
        }

        StringBuilder sb = new StringBuilder();

        sb.append(dateView.getText().toString()).append(",");
        sb.append(startView.getText().toString()).append(",");
        sb.append(arrivalView.getText().toString()).append(",");
        sb.append(trip).append(",");
        sb.append(vehicleView.getText().toString()).append(",");
        sb.append(amountView.getText().toString()).append(",");
        sb.append(destView.getText().toString()).append(",");
        sb.append(memoView.getText().toString());

        return sb.toString();
    }

    /**
     * Shows a year-and-month picker; OK stores the choice as the displayed period and rebuilds the
     * table for it.
     */
    private void createDateDialogYM() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        final DatePicker datePicker = new DatePicker(this);
        // The day spinner is looked up by its platform resource id name and hidden, leaving only
        // the year and month.
        datePicker.findViewById(Resources.getSystem().getIdentifier("day", "id", "android")).setVisibility(View.GONE);
        datePicker.setCalendarViewShown(false);

        builder.setTitle(getString(R.string.period));
        builder.setView(datePicker);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // DatePicker months count from 0, so +1 gives the same 1 to 12 scale that
                // createDisplayView and the arrow buttons use.
                setPreferenceFile(datePicker.getYear(), datePicker.getMonth() + 1);

                // Clears before rebuilding, because createDisplayView only appends rows.
                tableLayout.removeAllViews();

                createDisplayView();
                if (subDlg != null) {
                    subDlg.dismiss();
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                if (subDlg != null) {
                    subDlg.dismiss();
                }
            }
        });

        builder.setCancelable(true);
        // Saved so the button handlers can dismiss it; a later secondary dialog replaces this
        // reference.
        subDlg = builder.create();
        subDlg.setCanceledOnTouchOutside(false);
        subDlg.show();
    }

    /**
     * Shows a month-and-day picker for the date field of the entry dialog.
     */
    private void createDateDialogMD() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        final DatePicker datePicker = new DatePicker(this);
        // Hides the year spinner, found the same way as the day spinner above, because the date
        // field stores only month and day.
        datePicker.findViewById(Resources.getSystem().getIdentifier("year", "id", "android")).setVisibility(View.GONE);
        datePicker.setCalendarViewShown(false);

        builder.setTitle(getString(R.string.days));
        builder.setView(datePicker);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // Writes month/day without padding: a picker month of 2 (March) and day 9 give
                // 3/9.
                dateView.setText(new StringBuilder().append(datePicker.getMonth() + 1).append("/").append(datePicker.getDayOfMonth()).toString());
                if (subDlg != null) {
                    subDlg.dismiss();
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                if (subDlg != null) {
                    subDlg.dismiss();
                }
            }
        });

        builder.setCancelable(true);
        subDlg = builder.create();
        subDlg.setCanceledOnTouchOutside(false);
        subDlg.show();
    }

    /**
     * Stores the period shown by createDisplayView. The month is on the 1 to 12 scale.
     */
    private void setPreferenceFile(int year, int month) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("preferenceYear", year);
        editor.putInt("preferenceMonth", month);

        // commit writes at once, so the createDisplayView that follows in every caller already
        // reads the new year and month.
        editor.commit();
    }

    /**
     * Wraps an adapter in a ListView with the given choice mode, for the start and arrival lists.
     */
    private ListView createListView(ArrayAdapter<String> adapter, int mode) {
        ListView listView = new ListView(this);
        listView.setAdapter(adapter);
        listView.setChoiceMode(mode);
        return listView;
    }

    /**
     * Attaches to the button a dialog with two side-by-side lists, past start places and past
     * arrival places, so both can be picked at once.
     */
    private void createLogDialogMulti(Button btn, String title) {

        // The lists are read once, when the entry dialog is built, not on each click, so lines
        // written while the dialog is open do not appear until the next createDialog.
        ArrayList<String> startArray = FileReadWrite.fileRead12Log(this, ARRAY_INDEX.START.getValue());
        ArrayList<String> arrivalArray = FileReadWrite.fileRead12Log(this, ARRAY_INDEX.ARRIVAL.getValue());

        final ArrayAdapter<String> startAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, startArray);
        final ArrayAdapter<String> arrivalAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, arrivalArray);

        // The same LayoutParams objects size both the title row and the list row, so each title
        // sits above its list at half the width.
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle(title);

                LinearLayout linearLayout = new LinearLayout(MainActivity.this);
                linearLayout.setOrientation(LinearLayout.VERTICAL);

                final ListView startList = createListView(startAdapter, ListView.CHOICE_MODE_SINGLE);
                final ListView arrivalList = createListView(arrivalAdapter, ListView.CHOICE_MODE_SINGLE);

                LinearLayout listLayout = new LinearLayout(MainActivity.this);
                listLayout.setOrientation(LinearLayout.HORIZONTAL);

                LinearLayout.LayoutParams llp_start = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
                llp_start.weight = 1;
                LinearLayout.LayoutParams llp_arrival = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
                llp_arrival.weight = 1;
                llp_arrival.leftMargin = 1;

                listLayout.addView(startList, llp_start);
                listLayout.addView(arrivalList, llp_arrival);

                LinearLayout textLayout = new LinearLayout(MainActivity.this);
                textLayout.setOrientation(LinearLayout.HORIZONTAL);

                TextView startText = createTextView(SPACE + getString(R.string.start));
                startText.setGravity(Gravity.CENTER_HORIZONTAL);
                TextView arrivalText = createTextView(SPACE + getString(R.string.arrival));
                arrivalText.setGravity(Gravity.CENTER_HORIZONTAL);

                textLayout.addView(startText, llp_start);
                textLayout.addView(arrivalText, llp_arrival);

                linearLayout.addView(textLayout);
                linearLayout.addView(listLayout);

                builder.setView(linearLayout);

                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // getCheckedItemPosition returns -1 when nothing was picked, and the range
                        // checks below then skip that side.
                        int startId = startList.getCheckedItemPosition();
                        int arrivalId = arrivalList.getCheckedItemPosition();

                        if (startId >= 0 && startId < startArray.size()) {
                            // Setting the start text fires afterTextChanged, which may fill
                            // vehicle, amount, destination, memo and trip type from an earlier
                            // record with this start and the current arrival.
                            startView.setText(startArray.get(startId));
                            arrivalView.requestFocus();
                            arrivalView.setSelection(arrivalView.getText().toString().length());
                        }
                        // Setting the arrival fires the watcher again with both new values, so a
                        // full route match can fill the remaining empty fields; focus then moves
                        // on to the vehicle field.
                        if (arrivalId >= 0 && arrivalId < arrivalArray.size()) {
                            arrivalView.setText(arrivalArray.get(arrivalId));
                            vehicleView.requestFocus();
                            vehicleView.setSelection(vehicleView.getText().toString().length());
                        }

                        if (subDlg != null) {
                            subDlg.dismiss();
                        }
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (subDlg != null) {
                            subDlg.dismiss();
                        }
                    }
                });

                subDlg = builder.create();
                subDlg.setCanceledOnTouchOutside(false);
                subDlg.show();
            }
        });
    }

    /**
     * Attaches to the button a list of past values of one column. The index is an ARRAY_INDEX
     * value, and it both selects the column read from the file and chooses which field the pick
     * fills.
     */
    private void createLogDialogSingle(Button btn, int index, String title) {
        ArrayList<String> logList = FileReadWrite.fileRead12Log(this, index);
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, logList);

        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle(title);
                // Tapping an item applies it at once; the dialog has no OK button. The highlighted
                // start item is the shared selectedIndex.
                builder.setSingleChoiceItems(adapter, selectedIndex, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Stored for the next single-choice dialog, whichever column that
                                // dialog shows.
                                selectedIndex = which;
                                // Each pick fills its field and moves focus to the next field with
                                // the cursor at its end. The memo is the last field, so the focus
                                // stays on it.
                                switch(index) {
                                case VEHICLE_ID:
                                    vehicleView.setText(adapter.getItem(which));
                                    amountView.requestFocus();
                                    amountView.setSelection(amountView.getText().toString().length());
                                    break;
                                case AMOUNT_ID:
                                    amountView.setText(adapter.getItem(which));
                                    destView.requestFocus();
                                    destView.setSelection(destView.getText().toString().length());
                                    break;
                                case DEST_ID:
                                    destView.setText(adapter.getItem(which));
                                    memoView.requestFocus();
                                    memoView.setSelection(memoView.getText().toString().length());
                                    break;
                                case MEMO_ID:
                                    memoView.setText(adapter.getItem(which));
                                    memoView.requestFocus();
                                    memoView.setSelection(memoView.getText().toString().length());
                                    break;
                                default:
                                    break;
                                }
                                if (subDlg != null) {
                                    subDlg.dismiss();
                                }
                            }
                        });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (subDlg != null) {
                            subDlg.dismiss();
                        }
                    }
                });
                subDlg = builder.create();
                subDlg.setCanceledOnTouchOutside(false);
                subDlg.show();
            }
        });
    }

    /**
     * Builds and shows the add or edit dialog. Each call creates new EditTexts and radio buttons
     * and stores them in the fields, so everything that reads those fields works on this dialog.
     * For EDIT the index is the line number from the row tag and is used to load, rewrite or
     * delete that line.
     */
    private void createDialog(final int processId, int index) {

        ScrollView scrollView = new ScrollView(this);

        TableLayout dlgLayout = new TableLayout(this);
        TableRow dateRow = new TableRow(this);
        TableRow startRow = new TableRow(this);
        TableRow arrivalRow = new TableRow(this);
        TableRow vehicleRow = new TableRow(this);
        TableRow amountRow = new TableRow(this);
        TableRow destRow = new TableRow(this);
        TableRow memoRow = new TableRow(this);
        TableRow radioRow = new TableRow(this);

        TableRow.LayoutParams tlp_label = createLayoutPosition(2, 0, 0, 0, 0);
        TableRow.LayoutParams tlp_view = createLayoutPosition(5, 0, 0, 0, 0);
        TableRow.LayoutParams tlp_btn = createLayoutPosition(1, 0, 0, 0, 0);

        TextView dateText = createTextView(createDlgLabel(getString(R.string.date)));
        TextView startText = createTextView(createDlgLabel(getString(R.string.start)));
        TextView arrivalText = createTextView(createDlgLabel(getString(R.string.arrival)));
        TextView vehicleText = createTextView(createDlgLabel(getString(R.string.vehicle)));
        TextView amountText = createTextView(createDlgLabel(getString(R.string.amount)));
        TextView destText = createTextView(createDlgLabel(getString(R.string.destination)));
        TextView memoText = createTextView(createDlgLabel(getString(R.string.memo)));

        // Fresh views on each call, because a view can belong to only one parent and the previous
        // dialog's layout still holds the old ones.
        this.dateView = new EditText(this);
        this.startView = new EditText(this);
        this.arrivalView = new EditText(this);
        this.vehicleView = new EditText(this);
        this.amountView = new EditText(this);
        this.destView = new EditText(this);
        this.memoView = new EditText(this);

        Button dateBtn = createBtn();
        Button startBtn = createBtn();
        Button arrivalBtn = createBtn();
        Button vehicleBtn = createBtn();
        Button amountBtn = createBtn();
        Button destBtn = createBtn();
        Button memoBtn = createBtn();

        RadioGroup group = new RadioGroup(this);
        group.setOrientation(RadioGroup.HORIZONTAL);
        group.setGravity(Gravity.CENTER_HORIZONTAL);

        oneRadio = createRadioButton(getString(R.string.one_way), 0);
        // getTextSize is in pixels, so passing COMPLEX_UNIT_PX gives the radio labels exactly the
        // label text size.
        oneRadio.setTextSize(TypedValue.COMPLEX_UNIT_PX, startText.getTextSize());
        roundRadio = createRadioButton(getString(R.string.round_trip), 1);
        roundRadio.setTextSize(TypedValue.COMPLEX_UNIT_PX, startText.getTextSize());

        group.addView(oneRadio);
        group.addView(roundRadio);

        // Loads the stored line only after the views and radio buttons exist, and before the
        // watchers are attached below.
        if (processId == PROCESS_ID.EDIT.getValue()) {
            setDlgInf(index);
        }

        this.dateView.requestFocus();

        // Only the start and arrival fields are watched; the fields that afterTextChanged fills do
        // not trigger it again.
        this.startView.addTextChangedListener(this);
        this.arrivalView.addTextChangedListener(this);

        this.dateView.setSingleLine();
        this.startView.setSingleLine();
        this.arrivalView.setSingleLine();
        this.vehicleView.setSingleLine();
        this.amountView.setSingleLine();
        this.destView.setSingleLine();
        this.memoView.setSingleLine();

        // The date button opens the month-and-day picker, which overwrites the date field.
        dateBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                createDateDialogMD();
            }
        });

        // The start and arrival buttons open the same combined dialog, each with its own copy of
        // the lists read now.
        createLogDialogMulti(startBtn, new StringBuilder(getString(R.string.start)).append("/").append(getString(R.string.arrival)).toString());
        createLogDialogMulti(arrivalBtn, new StringBuilder(getString(R.string.start)).append("/").append(getString(R.string.arrival)).toString());
        createLogDialogSingle(vehicleBtn, ARRAY_INDEX.VEHICLE.getValue(), getString(R.string.vehicle));
        createLogDialogSingle(amountBtn, ARRAY_INDEX.AMOUNT.getValue(), getString(R.string.amount));
        createLogDialogSingle(destBtn, ARRAY_INDEX.DESTINATION.getValue(), getString(R.string.destination));
        createLogDialogSingle(memoBtn, ARRAY_INDEX.MEMO.getValue(), getString(R.string.memo));

        dateRow.addView(dateText, tlp_label);
        dateRow.addView(this.dateView, tlp_view);
        dateRow.addView(dateBtn, tlp_btn);

        startRow.addView(startText, tlp_label);
        startRow.addView(this.startView, tlp_view);
        startRow.addView(startBtn, tlp_btn);

        arrivalRow.addView(arrivalText, tlp_label);
        arrivalRow.addView(this.arrivalView, tlp_view);
        arrivalRow.addView(arrivalBtn, tlp_btn);

        vehicleRow.addView(vehicleText, tlp_label);
        vehicleRow.addView(this.vehicleView, tlp_view);
        vehicleRow.addView(vehicleBtn, tlp_btn);

        amountRow.addView(amountText, tlp_label);
        amountRow.addView(this.amountView, tlp_view);
        amountRow.addView(amountBtn, tlp_btn);

        destRow.addView(destText, tlp_label);
        destRow.addView(this.destView, tlp_view);
        destRow.addView(destBtn, tlp_btn);

        memoRow.addView(memoText, tlp_label);
        memoRow.addView(this.memoView, tlp_view);
        memoRow.addView(memoBtn, tlp_btn);

        // The trip RadioGroup takes only the label column's weight in its row.
        radioRow.addView(group, tlp_label);

        dlgLayout.addView(dateRow);
        dlgLayout.addView(startRow);
        dlgLayout.addView(arrivalRow);
        dlgLayout.addView(vehicleRow);
        dlgLayout.addView(amountRow);
        dlgLayout.addView(destRow);
        dlgLayout.addView(memoRow);
        dlgLayout.addView(radioRow);

        scrollView.addView(dlgLayout);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // The title, and the neutral delete button below, depend on whether a line is being
        // edited.
        if (processId == PROCESS_ID.EDIT.getValue()) {
            builder.setTitle(getString(R.string.edit));
        } else {
            builder.setTitle(getString(R.string.add));
        }
        builder.setView(scrollView);
        // Saves by rewriting line index for EDIT or appending for ADD, then rebuilds the table so
        // the change shows.
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                if (processId == PROCESS_ID.EDIT.getValue()) {
                    FileReadWrite.editFileWrite(createValue(), index, MainActivity.this);
                } else {
                    FileReadWrite.addFileWrite(createValue(), MainActivity.this);
                }

                if (dlg != null) {
                    dlg.dismiss();
                }

                // Clears before rebuilding, because createDisplayView only appends rows.
                tableLayout.removeAllViews();

                createDisplayView();

                Toast.makeText(MainActivity.this, getString(R.string.add_infomation), Toast.LENGTH_SHORT).show();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                if (dlg != null) {
                    dlg.dismiss();
                }
            }
        });

        // Only an edit gets a delete button, since an add has no stored line to remove.
        if (processId == PROCESS_ID.EDIT.getValue()) {
            builder.setNeutralButton(R.string.delete, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    // The delete button has already closed the entry dialog when this confirmation
                    // opens, so the choices are to delete, or to cancel and reopen the entry
                    // dialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setTitle(R.string.dlg_delete);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Passes the current field values together with the line index to
                            // FileReadWrite, then rebuilds the table.
                            FileReadWrite.deleteFileWrite(createValue(), index, MainActivity.this);

                            if (dlg != null) {
                                dlg.dismiss();
                            }

                            tableLayout.removeAllViews();

                            createDisplayView();

                            Toast.makeText(MainActivity.this, getString(R.string.complete_delete), Toast.LENGTH_SHORT).show();
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Cancel rebuilds the entry dialog from scratch; for an edit setDlgInf
                            // reloads the stored line, so values typed before pressing delete are
                            // replaced.
                            createDialog(processId, index);
                        }
                    });

                    subDlg = builder.create();
                    subDlg.setCanceledOnTouchOutside(false);
                    subDlg.show();
                }
            });
        }

        builder.setCancelable(true);
        // Kept in dlg so the handlers above can dismiss it; touching outside does not close it,
        // but the back key does.
        dlg = builder.create();
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
    }

    /**
     * Asks for a text encoding, stores it, has FileReadWrite create a file for sending, and offers
     * that file to any app that handles a plain-text send intent.
     */
    private void createMail() {
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        LinearLayout horizontalLayout = new LinearLayout(this);
        horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams llp_L = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        llp_L.weight = 4;
        LinearLayout.LayoutParams llp_LL = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        llp_LL.weight = 5;

        TextView preferenceMojiCodeView = createTextView(new StringBuilder(getResources().getString(R.string.moji_code))
                .append(getResources().getString(R.string.colon))
                .append(SPACE).toString());

        // UTF-8 (0) is the default when no encoding has been stored yet.
        int preferenceMojiCode = sharedPref.getInt("preferenceMojiCode", MOJI_CODE_TYPE.CODE_UTF_8.getValue());
        ArrayList<String> arrayMojiCodeType = new ArrayList<String>();

        final MOJI_CODE_TYPE mojiCodeTypes[] = MOJI_CODE_TYPE.values();
        int currentIndexMoji = 0;
        // Builds the spinner labels in MOJI_CODE_TYPE order and finds the position of the stored
        // value; a stored value that matches no type leaves position 0.
        for (int index = 0; index < mojiCodeTypes.length; index++) {
            final MOJI_CODE_TYPE mojiCodeType = mojiCodeTypes[index];
            if (mojiCodeType.getValue() == MOJI_CODE_TYPE.CODE_UTF_8.getValue()) {
                arrayMojiCodeType.add(getResources().getString(R.string.utf_8));
            } else {
                arrayMojiCodeType.add(getResources().getString(R.string.sjis));
            }
            // With UTF-8 at 0 and SJIS at 1, a stored 1 selects the second spinner entry.
            if (mojiCodeType.getValue() == preferenceMojiCode) {
                currentIndexMoji = index;
            }
        }

        final ArrayAdapter<String> preferenceMojiCodeAdapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_dropdown_item, arrayMojiCodeType);
        final Spinner preferenceMojiCodeSpinner = new Spinner(this);
        preferenceMojiCodeSpinner.setAdapter(preferenceMojiCodeAdapter);
        preferenceMojiCodeSpinner.setSelection(currentIndexMoji);

        horizontalLayout.addView(preferenceMojiCodeView, llp_L);
        horizontalLayout.addView(preferenceMojiCodeSpinner, llp_LL);

        new AlertDialog.Builder(this)
        .setTitle(R.string.moji_code_title)
        .setView(horizontalLayout)
        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                SharedPreferences.Editor editor = sharedPref.edit();
                // Saves the enum value at the spinner position; if no position is selected,
                // nothing is put and the old value stays.
                for (int index = 0; index < mojiCodeTypes.length; index++) {
                    final MOJI_CODE_TYPE mojiCodeType = mojiCodeTypes[index];
                    if (preferenceMojiCodeSpinner.getSelectedItemPosition() == index) {
                        editor.putInt("preferenceMojiCode", mojiCodeType.getValue());
                    }
                }

                // Committed before createFileForMail runs, so any reading of preferenceMojiCode
                // during file creation sees the new choice.
                editor.commit();

                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("text/plain");

                // The returned path is used both for the shared file URI and, below, for the
                // deleteFilePath preference.
                String newPath = FileReadWrite.createFileForMail(MainActivity.this);

                Uri uriFile = Uri.parse("file://" + newPath);
                send.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.subject));
                send.putExtra(Intent.EXTRA_STREAM, uriFile);
                Log.i(kTag, "preservationButton onClick() uriFile=" + uriFile);
                // If no app can handle the send, ActivityNotFoundException is caught and nothing
                // is shown.
                try {
                    startActivity(Intent.createChooser(send, "Select an action for URL"));
                } catch (ActivityNotFoundException e) {
                }

                // The path is stored even when the chooser could not start.
                editor.putString("deleteFilePath", newPath);
                editor.commit();
            }
        })
        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        }).show();
    }

    /**
     * Lets the user choose a log number from 10 to 100 and stores it as preferenceNumber.
     */
    private void createSettingDialog() {
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // With no stored value the setting is 10, the first choice.
        int preferenceNumber = sharedPref.getInt("preferenceNumber", 10);

        ArrayList<String> array = new ArrayList<String>();
        final LOG_NUMBER_TYPE NumberTypes[] = LOG_NUMBER_TYPE.values();
        int currentIndex = 0;

        StringBuilder sb = new StringBuilder(16);
        // Lists every choice as text and finds the stored one; a stored value outside the list
        // leaves the first entry (10) selected.
        for (int index = 0; index < NumberTypes.length; index++) {
            final LOG_NUMBER_TYPE numberType = NumberTypes[index];
            sb.setLength(0);
            sb.append(numberType.getValue());
            array.add(sb.toString());
            // A stored 30 matches the third entry, so the spinner starts at position 2.
            if (numberType.getValue() == preferenceNumber) {
                currentIndex = index;
            }
        }

        final ArrayAdapter<String> preferenceNumberAdapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_dropdown_item, array);
        final Spinner preferencNumberSpinner = new Spinner(this);
        preferencNumberSpinner.setAdapter(preferenceNumberAdapter);
        preferencNumberSpinner.setSelection(currentIndex);

        LinearLayout horizontalLayout = new LinearLayout(this);
        horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);

        TextView preferenceNumberView = new TextView(this);
        preferenceNumberView.setText(new StringBuilder(getString(R.string.log_number))
        .append(getString(R.string.colon))
        .append(SPACE).toString());
        preferenceNumberView.setGravity(Gravity.RIGHT);

        LinearLayout.LayoutParams llp_L = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        llp_L.weight = 4;
        LinearLayout.LayoutParams llp_LL = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        llp_LL.weight = 5;

        horizontalLayout.addView(preferenceNumberView, llp_L);
        horizontalLayout.addView(preferencNumberSpinner, llp_LL);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.action_settings));
        builder.setView(horizontalLayout);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                SharedPreferences.Editor editor = sharedPref.edit();
                // Stores the value at the selected position; with no selection the earlier value
                // stays.
                for (int index = 0; index < NumberTypes.length; index++) {
                    final LOG_NUMBER_TYPE numberType = NumberTypes[index];
                    if (preferencNumberSpinner.getSelectedItemPosition() == index) {
                        editor.putInt("preferenceNumber", numberType.getValue());
                    }
                }
                editor.commit();

                if (subDlg != null) {
                    subDlg.dismiss();
                }

                Toast.makeText(MainActivity.this, getString(R.string.complete_set), Toast.LENGTH_SHORT).show();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                if (subDlg != null) {
                    subDlg.dismiss();
                }
            }
        });

        subDlg = builder.create();
        subDlg.setCanceledOnTouchOutside(false);
        subDlg.show();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // NOP
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // NOP
    }

    /**
     * Runs after each change to the start or arrival field, and re-reads the records from
     * FileReadWrite each time. The first record whose start and arrival both exactly equal the
     * fields supplies values only for fields that are still empty.
     */
    @Override
    public void afterTextChanged(Editable s) {
        ArrayList<String> resultList = FileReadWrite.fileRead12All(this);
        for (String str : resultList) {
            String [] strArray = Pattern.compile(",").split(str, 8);

            // Both fields must match exactly, case included; an empty field matches only a record
            // with that field empty.
            if (startView.getText().toString().equals(strArray[ARRAY_INDEX.START.getValue()])
                    && arrivalView.getText().toString().equals(strArray[ARRAY_INDEX.ARRIVAL.getValue()])) {

                // isNotNull is false for an empty string, so only fields without text get the
                // stored value and typed values are kept.
                if (!isNotNull(vehicleView.getText().toString())) {
                    vehicleView.setText(strArray[ARRAY_INDEX.VEHICLE.getValue()]);
                }
                if (!isNotNull(amountView.getText().toString())) {
                    amountView.setText(strArray[ARRAY_INDEX.AMOUNT.getValue()]);
                }
                if (!isNotNull(destView.getText().toString())) {
                    destView.setText(strArray[ARRAY_INDEX.DESTINATION.getValue()]);
                }
                if (!isNotNull(memoView.getText().toString())) {
                    memoView.setText(strArray[ARRAY_INDEX.MEMO.getValue()]);
                }
                // The trip type is copied only when neither button is checked yet, and only if the
                // stored text equals one of the two localized trip strings.
                if (!oneRadio.isChecked() && !roundRadio.isChecked()) {
                    if (strArray[ARRAY_INDEX.TRIP.getValue()].equals(getString(R.string.one_way))) {
                        oneRadio.setChecked(true);
                    } else if (strArray[ARRAY_INDEX.TRIP.getValue()].equals(getString(R.string.round_trip))) {
                        roundRadio.setChecked(true);
                    }
                }
                // Stops at the first matching record, so the earlier record in the list wins over
                // later ones.
                break;
            }
        }
    }

    /**
     * Moves the shown period back one month, using the current month when none is stored, then
     * stores it and rebuilds the table.
     */
    private void leftArrow() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        Calendar calendar = Calendar.getInstance();
        int year = sharedPref.getInt("preferenceYear", calendar.get(Calendar.YEAR));
        int month = sharedPref.getInt("preferenceMonth", (calendar.get(Calendar.MONTH) + 1));
        --month;
        // Crossing back from month 1 wraps to month 12 of the previous year, so month 1 of year Y
        // becomes month 12 of year Y-1.
        if (month < 1) {
            --year;
            month = 12;
        }

        setPreferenceFile(year, month);

        tableLayout.removeAllViews();

        createDisplayView();
    }

    /**
     * Moves the shown period forward one month, with the same defaults and rebuild as leftArrow.
     */
    private void rightArrow() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        Calendar calendar = Calendar.getInstance();
        int year = sharedPref.getInt("preferenceYear", calendar.get(Calendar.YEAR));
        int month = sharedPref.getInt("preferenceMonth", (calendar.get(Calendar.MONTH) + 1));
        ++month;
        // Month 12 of year Y wraps to month 1 of year Y+1.
        if (month > 12) {
            ++year;
            month = 1;
        }

        setPreferenceFile(year, month);

        tableLayout.removeAllViews();

        createDisplayView();
    }

    /**
     * True only for a non-null value that is not equal to the empty string: isNotNull("") is
     * false, isNotNull(" ") is true. An object of any other type is compared only against null.
     */
    public static boolean isNotNull(final Object object) {
        return (object != null && !("".equals(object))) ? true : false;
    }

    /**
     * Only forwards to the superclass.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
