/*
 * Counts how often each string occurs in one map: add moves a key from absent to 1 and upward, get
 * reads the count, and getKeysByCount ranks the counted keys into a new list.
 */
package jp.co.zaldevex.t6sg.transportation.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

//値ごとの件数を数えるクラス
public class CountTable {
	private final HashMap<String, Integer> mCountMap = new HashMap<String, Integer>();

	//値を1件数える
	public void add(String key) {
		Integer count = mCountMap.get(key);
		mCountMap.put(key, count == null ? 1 : count + 1);
	}

	//値の件数(数えていない値はnull)
	public Integer get(String key) {
		return mCountMap.get(key);
	}

	//件数の多い順の値
	public List<String> getKeysByCount() {
		List<String> keys = new ArrayList<String>(mCountMap.keySet());
		Collections.sort(keys, new Comparator<String>() {
			public int compare(String key1, String key2) {
				// Comparing key2 to key1 sorts descending, e.g. counts {a:1, b:3} give [b, a];
				// keys with equal counts keep the map's unspecified order.
				return mCountMap.get(key2).compareTo(mCountMap.get(key1));
			}
		});
		return keys;
	}
}
