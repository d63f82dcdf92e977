/*
 * Keeps one CSV file per year and month in a hidden folder on external storage, named from the
 * year and month stored in shared preferences, and reads, appends, edits and deletes its rows.
 * getFilePath builds the current month's path and convertPath2Sdcard moves it into that folder.
 * Each read or write method first calls createFile, so a header row exists, then loads the whole
 * file into a list, and write methods rewrite the file from that list. The two 12-month readers
 * walk back month by month from the chosen month, and createFileForMail copies the chosen month
 * into a sibling file in the encoding set in preferences.
 */
package jp.co.zaldevex.t6sg.transportation.file;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.TreeMap;

import jp.co.zaldevex.t6sg.transportation.R;
import jp.co.zaldevex.t6sg.transportation.activity.MainActivity;
import jp.co.zaldevex.t6sg.transportation.util.CountTable;

//ファイル読込、書込クラス
public class FileReadWrite {
	private static final String kTag = "FileReadWriteClass";
	/**
	 * Charset names passed to the stream readers and writers; SJIS is only picked by getMojiCode
	 * for the mail copy.
	 */
	private static final String UTF_8 = "UTF-8";
	private static final String SJIS = "SJIS";

	//保存するファイルのパス
	public static String getFilePath(Context context){
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		Calendar calendar = Calendar.getInstance();

		// The name is year, two-digit month and "_Transportation", so month 3 gives "03" and month
		// 11 stays "11".
		StringBuilder sb = new StringBuilder(256);
		//保存する年
		sb.append("" + sharedPref.getInt("preferenceYear", calendar.get(Calendar.YEAR)));
		//保存する月
		if(sharedPref.getInt("preferenceMonth", calendar.get(Calendar.MONTH)+1) < 10){
			sb.append("0");
		}
		sb.append("" + sharedPref.getInt("preferenceMonth", calendar.get(Calendar.MONTH)+1));
		sb.append("_Transportation");
		// Only the file name of this internal-storage path survives convertPath2Sdcard, so the
		// files directory here never ends up in the result.
		String path = context.getFilesDir().getAbsolutePath() + "/" + sb.toString() + ".csv";

		//SDカードのパスに変換
		path = convertPath2Sdcard(path, context);

		return path;
	}

	//指定した年月のデータを削除
	public static void deleteFile(Context context){
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

		//削除するファイルパスを取得
		String deleteFilePath = sharedPref.getString("deleteFilePath", "");
		//ファイルを取得
		File file = new File(deleteFilePath);
		if(!file.exists()){
			Log.e(kTag, "convertPath2Sdcard() Error!! Can't found file = " + file.getPath());
		}else{
			file.delete();
			Log.d(kTag, "Delete file =" + deleteFilePath);
		}
	}

	//SDカードのパスに変換
	//srcPath：変換ファイルのパス
	public static String convertPath2Sdcard(String srcPath, Context context){
		// Only the name of srcPath is kept; its directory is replaced by the external one.
		File srcFile = new File(srcPath);
		StringBuilder sb = new StringBuilder(256);
		// The folder is the external storage root plus "/." and the package name, which makes it a
		// dot-prefixed folder.
		sb.append(Environment.getExternalStorageDirectory().getPath()); //SDカードへのパス取得
		sb.append("/.");
		sb.append(context.getPackageName());
		File dir = new File(sb.toString());
		// mkdir creates one level only. If it fails, the path is still returned, and reading or
		// writing it then fails with the FileNotFoundException that callers catch.
		if(!dir.exists() && !dir.mkdir()){
			Log.e(kTag, "convertPath2Sdcard() Error!! Can't make directory = " + dir.getPath());
		}
		sb.append("/");
		sb.append(srcFile.getName());

		return sb.toString();
	}

	//ファイル作成
	private static void createFile(Context context){

		PrintWriter pw = null;
		//ファイルが存在しない場合にのみ作成する
		String path = getFilePath(context);
		// getFilePath returns the same path as the line above, since it reads the same
		// preferences.
		File file = new File(getFilePath(context));
		// An existing file is left untouched, so the header row is written only once per month
		// file.
		if(!file.exists()){
			Log.d(kTag, "createFile() path=" + path + " getName=" + file.getName());
			try{
				pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file.getPath()), UTF_8));
				//ファイル新規作成
				//項目作成
				StringBuilder sb = new StringBuilder(512);
				// Eight comma-separated column titles from string resources; the readers expect
				// this header as row 0 and split data rows into at most eight fields.
				sb.append(context.getString(R.string.date)).append(",");
				sb.append(context.getString(R.string.start)).append(",");
				sb.append(context.getString(R.string.arrival)).append(",");
				sb.append(context.getString(R.string.trip)).append(",");
				sb.append(context.getString(R.string.vehicle)).append(",");
				sb.append(context.getString(R.string.amount)).append(",");
				sb.append(context.getString(R.string.destination)).append(",");
				sb.append(context.getString(R.string.memo));

				pw.println(sb.toString());

			}catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
				// Closing flushes the PrintWriter; without it the header may not reach the file.
				if(pw != null) pw.close();
			}
		}
	}

	//指定行の読み込み
	public static String fileReadLine(int index, Context context){

		//ファイルがない場合は作成する
		createFile(context);

		//返す文字列
		String retStr = "";

		BufferedReader br = null;
		ArrayList<String> rwList = new ArrayList<String>();
		try{
			String path = getFilePath(context);
			br = new BufferedReader(new InputStreamReader(new FileInputStream(path), UTF_8));

			//読み込み
			// 1行ずつ読み込む
			while(br.ready()){
				String data = br.readLine();
				rwList.add(data);

			}
			//指定行を取得
			if(rwList.size()>index){
				retStr = rwList.get(index);
			}
		}catch(FileNotFoundException e){
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}finally{
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return retStr;
	}

	//全内容読み込み
	public static ArrayList<String> fileReadAll(Context context){

		//ファイルがない場合は作成する
		createFile(context);

		BufferedReader br = null;
		// The header is element 0; if the file cannot be opened the list comes back empty.
		ArrayList<String> logList = new ArrayList<String>();
		try{
			String path = getFilePath(context);
			br = new BufferedReader(new InputStreamReader(new FileInputStream(path), UTF_8));

			//読み込み
			// 1行ずつ読み込む
			while(br.ready()){
				String data = br.readLine();
				logList.add(data);
			}
		}catch(FileNotFoundException e){
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}finally{
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return logList;
	}

	//12か月分のファイルから読み込み
	public static ArrayList<String> fileRead12All(Context context){
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		Calendar calendar = Calendar.getInstance();
		// Starts from the chosen year and month and steps back one month per pass, e.g. month 2
		// reads 2, 1, then 12 down to 3 of the previous year.
		int year  = sharedPref.getInt("preferenceYear", calendar.get(Calendar.YEAR));
		int month = sharedPref.getInt("preferenceMonth", calendar.get(Calendar.MONTH)+1);

		BufferedReader br = null;
		ArrayList<String> logList = new ArrayList<String>();
		try{
			for(int i=0; i<12; i++){
				//1月より前になった場合は前年の12月にする
				if(month < 1){
					year--;
					month = 12;
				}
				try{
					//ファイルパス
					StringBuilder sb = new StringBuilder(256);
					//保存する年
					sb.append("" + year);
					//保存する月
					if(month < 10){
						sb.append("0");
					}
					sb.append("" + month);
					sb.append("_Transportation");
					// Same naming as getFilePath, but with the loop's year and month instead of
					// the stored ones.
					String path = context.getFilesDir().getAbsolutePath() + "/" + sb.toString() + ".csv";
					//SDカードのパスに変換
					path = convertPath2Sdcard(path, context);
					File file = new File(path);
					//ファイルがない場合は処理をスキップ
					if(!file.exists()){
						// Missing months still use up one of the twelve passes.
						month--;
						continue ;
					}
					//ファイルが存在する場合は処理を実施
					br = new BufferedReader(new InputStreamReader(new FileInputStream(path), UTF_8));
					//読み込み
					// 1行ずつ読み込む
					while(br.ready()){
						String data = br.readLine();
						// Every file's header row is added too, so the list holds one header per
						// month found.
						logList.add(data);
					}
					// Closed per file; the finally block may close the last reader again, which
					// BufferedReader allows.
					br.close();
					month--;
				}catch(FileNotFoundException e){
					e.printStackTrace();
					// Stops at the first failure and returns the lines gathered so far.
					break;
				}catch(IOException e){
					e.printStackTrace();
					break;
				}
			}
		}finally{
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return logList;
	}

	//12か月分のファイルから、指定項目のログを頻度が多い順に読み込み
	public static ArrayList<String> fileRead12Log(Context context, int index){
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		Calendar calendar = Calendar.getInstance();
		int year  = sharedPref.getInt("preferenceYear", calendar.get(Calendar.YEAR));
		int month = sharedPref.getInt("preferenceMonth", calendar.get(Calendar.MONTH)+1);

		BufferedReader br = null;
		ArrayList<String> logList = new ArrayList<String>();
		// Maps each value to its count; as a TreeMap it keeps keys in natural order until the sort
		// below.
		TreeMap<String, Integer> countMap = new TreeMap<String, Integer>();
		ArrayList<String> keyList = new ArrayList<String>();
		CountTable countTable = new CountTable();
		// Becomes true once any non-blank value of the column is counted; without it the result
		// stays empty.
		boolean flg = false;

		try{
			for(int i=0; i<12; i++){
				//1月より前になった場合は前年の12月にする
				if(month < 1){
					year--;
					month = 12;
				}
				try{
					//ファイルパス
					StringBuilder sb = new StringBuilder(256);
					//保存する年
					sb.append("" + year);
					//保存する月
					if(month < 10){
						sb.append("0");
					}
					sb.append("" + month);
					sb.append("_Transportation");
					String path = context.getFilesDir().getAbsolutePath() + "/" + sb.toString() + ".csv";
					//SDカードのパスに変換
					path = convertPath2Sdcard(path, context);
					File file = new File(path);
					//ファイルがない場合は処理をスキップ
					if(!file.exists()){
						month--;
						continue ;
					}
					//ファイルが存在する場合は処理を実施
					br = new BufferedReader(new InputStreamReader(new FileInputStream(path), UTF_8));
					//ログを取得
					ArrayList<String> checkList = new ArrayList<String>();
					//読み込み
					// 1行ずつ読み込む
					while(br.ready()){
						String data = br.readLine();
						checkList.add(data);
					}
					br.close();

					int cnt=0;
					for(String str : checkList){
						//見出し行をスキップ
						if(cnt==0){
							cnt++;
							continue;
						}
						// The limit of 8 keeps commas inside the last column in that field; index
						// must be below the field count of every data row.
						String resultStr[] = str.split(",",8);
						// Blank or space-only values are not counted.
						if(resultStr[index] != null && !resultStr[index].trim().equals("")){
							countTable.add(resultStr[index]);
							flg = true;
						}
						//件数をマップに反映
						Iterator<String> it = countTable.getKeysByCount().iterator();
						while(it.hasNext()) {
							String element = it.next();
							countMap.put(element, countTable.get(element));
						}
						cnt++;
					}
					month--;
				}catch(FileNotFoundException e){
					e.printStackTrace();
					// logList is only filled after the loop, so any read failure returns an empty
					// list.
					return logList;
				}catch(IOException e){
					e.printStackTrace();
					return logList;
				}
			}

			if(flg){
				//ログをリフレッシュ

				List<Entry<String, Integer>> entries = new ArrayList<Entry<String, Integer>>(countMap.entrySet());
				//件数の多い順に並べ替え
				Collections.sort(entries, new Comparator<Entry<String, Integer>>() {
					public int compare(Entry<String, Integer> obj1, Entry<String, Integer> obj2) {
						return obj2.getValue().compareTo(obj1.getValue());
					}
				});
				for (Entry<String, Integer> entry : entries){
					keyList.add(entry.getKey());
				}
				//ログ表示数
				int logNumber = sharedPref.getInt("preferenceNumber", 10);
				if(keyList.size() < logNumber){
					logList.addAll(keyList);
				}else{
					for(int summaryCount=0; summaryCount < logNumber; summaryCount++){
						logList.add(keyList.get(summaryCount));
					}
				}
			}
		}finally{
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return logList;
	}

	//新規ファイル書込
	public static void addFileWrite(String value, Context context){

		//ファイルがない場合は作成する
		createFile(context);

		BufferedReader br = null;
		PrintWriter pw = null;

		// The whole file is read before the writer opens it, because FileOutputStream empties the
		// file on opening.
		ArrayList<String> rwList = new ArrayList<String>();
		try{
			String path = getFilePath(context);
			br = new BufferedReader(new InputStreamReader(new FileInputStream(path), UTF_8));

			//読み込み
			// 1行ずつ読み込む
			while(br.ready()){
				String data = br.readLine();
				rwList.add(data);

			}
			//ファイル保存
			pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(path), UTF_8));
			for(String line : rwList){
				pw.println(line);
			}
			// value is appended as the last row after all existing rows, header included.
			pw.println(value);
		}catch(FileNotFoundException e){
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}finally{
			if (br != null) {
				try {
					br.close();
					// pw is only created after br opened, so closing it here covers every case
					// where it exists.
					if(pw != null) pw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	//ファイル書込
	public static void editFileWrite(String value, int index, Context context){

		//ファイルがない場合は作成する
		createFile(context);

		BufferedReader br = null;
		PrintWriter pw = null;

		ArrayList<String> rwList = new ArrayList<String>();
		try{
			String path = getFilePath(context);
			br = new BufferedReader(new InputStreamReader(new FileInputStream(path), UTF_8));

			//読み込み
			// 1行ずつ読み込む
			while(br.ready()){
				String data = br.readLine();
				rwList.add(data);
			}
			//ファイル保存
			pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(path), UTF_8));
			// cnt counts the header as row 0, so the first data row is index 1; an index past the
			// end rewrites the file unchanged.
			int cnt=0;
			for(String line : rwList){
				if(cnt==index){
					line = value;
				}
				pw.println(line);
				cnt++;
			}
		}catch(FileNotFoundException e){
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}finally{
			if (br != null) {
				try {
					br.close();
					if(pw != null) pw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	//ファイル書込
	public static void deleteFileWrite( String value, int index, Context context ){

		//ファイルがない場合は作成する
		createFile(context);

		BufferedReader br = null;
		PrintWriter pw = null;

		ArrayList<String> rwList = new ArrayList<String>();
		try{
			String path = getFilePath(context);
			br = new BufferedReader(new InputStreamReader(new FileInputStream(path), UTF_8));

			//読み込み
			// 1行ずつ読み込む
			while(br.ready()){
				String data = br.readLine();
				rwList.add(data);
			}
			//ファイル保存
			pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(path), UTF_8));
			int cnt=0;
			for(String line : rwList){
				// The row at index is left out of the rewrite; index 0 would drop the header row.
				if(cnt==index){
					cnt++;
					continue;
				}
				pw.println(line);
				cnt++;
			}
		}catch(FileNotFoundException e){
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}finally{
			if (br != null) {
				try {
					br.close();
					if(pw != null) pw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	//メール送信用ファイル作成
	public static String createFileForMail(Context context){
		//ファイルの内容を読み込む
		BufferedReader br = null;
		PrintWriter pw;
		ArrayList<String> resultList = new ArrayList<String>();

		// No createFile call here, so for a missing file resultList stays empty and an empty mail
		// file is written.
		String path = getFilePath(context);
		try{
			//ファイル読み込み
			br = new BufferedReader(new InputStreamReader(new FileInputStream(path), UTF_8));
			//読み込み
			// 1行ずつ読み込む
			while(br.ready()){
				String data = br.readLine();
				resultList.add(data);
			}
		}catch(FileNotFoundException e){
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}finally{
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		//テンポラリファイル作成
		path = path.replaceAll("_Transportation", "_Transportation_To_Mail");
		File file = new File(path);
		pw = null;
		try{
			// Lines are written again in the encoding chosen by getMojiCode, so the copy may be
			// Shift_JIS while the source is UTF-8.
			pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file.getPath()), getMojiCode(context)));
			//書き込み
			for(String line : resultList){
				pw.println(line);
			}
		}catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(pw != null) pw.close();
		}
		// The copy's path is returned even if writing it failed.
		return path;
	}

	//文字コード取得
	private static String getMojiCode(Context context){
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		String code;
		// With no stored value the default matches the UTF-8 code; any other stored value selects
		// SJIS.
		if( sharedPref.getInt("preferenceMojiCode", MainActivity.MOJI_CODE_TYPE.CODE_UTF_8.getValue())
				== MainActivity.MOJI_CODE_TYPE.CODE_UTF_8.getValue()){ //UTF_8
			code = UTF_8;
		}else{
			code = SJIS; //SHIFT_JIS
		}
		return code;
	}

}//class FileReadWrite
