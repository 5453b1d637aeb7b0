package com.zalnotor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import com.zalnotor.utils.EncryptionUtils;
import com.zalnotor.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * All reads and writes of the dictionary file.
 * Dictionary tables (built by DatabaseHelper): ps(id, name); en(serial, word, meaning, senses,
 * phonetics, antonyms, example, definitions, user) where senses is the encrypted JSON
 * [[psId, otEnId...]...]; ot_en(id, word, en) where en is the encrypted JSON array of the English
 * words sharing that Marathi word; ot(word, user), every Marathi word for suggestions.
 * User tables (createTablesAndPorcess): history, history_other, study_plan, study_plan_other
 * (id, serial, word, add_time; word is the English word, or the Marathi one in the _other tables,
 * serial always the English entry), score and user_word (the added words as the editor saved them).
 */
public class DatabaseAccessor {
	public Context context;
	public SQLiteDatabase db;

	/** Opens the current file; throws when it is missing instead of creating an empty one. */
	public DatabaseAccessor(Context context) {
		this.context = context;
		File file = context.getDatabasePath(DatabaseHelper.getDatabaseFileName(DatabaseHelper.DATABASE_VERSION));
		// Nothing here catches the open error, so it reaches the caller.
		db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
	}

	/**
	 * For code in this package that already holds an open database; closeDB closes that one too.
	 */
	DatabaseAccessor(Context context, SQLiteDatabase db) {
		this.context = context;
		this.db = db;
	}

	public final void closeDB() {
		try {
			// Most methods called after this fail on the closed database, log the error and return
			// their empty value.
			db.close();
		} catch (Exception e) {
			LogUtils.log(context, e);
		}
	}

	/**
	 * Can run on every start: IF NOT EXISTS leaves existing tables and their rows alone.
	 */
	public final void createTablesAndPorcess() {
		try {
			for (String table : new String[] { "history", "history_other", "study_plan", "study_plan_other" }) {
				// COLLATE NOCASE makes every word = ? on these tables ignore case, so "Apple" and
				// "apple" share one row in putEntry.
				db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (id INTEGER PRIMARY KEY AUTOINCREMENT, serial INTEGER,"
						+ " word TEXT NOT NULL COLLATE NOCASE, add_time INTEGER NOT NULL)");
			}
			db.execSQL("CREATE TABLE IF NOT EXISTS score (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, score INTEGER,"
					+ " type_id INTEGER, add_time INTEGER)");
			// The NOCASE key lets addUserWord's INSERT OR REPLACE overwrite the copy of a word
			// saved in another case.
			db.execSQL("CREATE TABLE IF NOT EXISTS user_word (word TEXT PRIMARY KEY COLLATE NOCASE, data TEXT NOT NULL)");
		} catch (Exception e) {
			LogUtils.log(context, e);
		}
	}

	/** Fills the part-of-speech mappings; ids are Integer. */
	public final void initTypeMapping(SparseArray idsToPs, Map psToIds, List psValues, List psIds) {
		try {
			// All four are cleared first, so after a failure they hold only the rows read before
			// it.
			idsToPs.clear();
			psToIds.clear();
			psValues.clear();
			psIds.clear();
			Cursor c = db.rawQuery("SELECT id, name FROM ps ORDER BY id", null);
			try {
				while (c.moveToNext()) {
					Integer id = c.getInt(0);
					String name = c.getString(1);
					idsToPs.put(id, name);
					psToIds.put(name, id);
					// psValues and psIds stay parallel in id order: index i of one matches index i
					// of the other.
					psValues.add(name);
					psIds.add(id);
				}
			} finally {
				c.close();
			}
		} catch (Exception e) {
			LogUtils.log(context, e);
		}
	}

	// ---------------------------------------------------------------- lookups

	/**
	 * [serial, main meaning, phonetics, senses JSON [[psId,[marathi, ENG...]...]...], antonyms JSON,
	 * example, definitions JSON], with null where a flag is off or nothing is stored; null when the
	 * word isn't in the dictionary. In the senses the headword itself is "" (the screens put back
	 * the typed word).
	 */
	public final String[] getDataFromWord(String word, boolean phonetics, boolean antonyms, boolean example, boolean definition) {
		String[] data = null;
		try {
			Cursor c = db.rawQuery("SELECT serial, meaning, phonetics, senses, antonyms, example, definitions, word FROM en WHERE word = ?",
					new String[] { word });
			try {
				if (c.moveToFirst()) {
					// Always seven slots; a flag that is off gives null, not a shorter array.
					data = new String[7];
					data[0] = c.getString(0);
					data[1] = c.getString(1);
					data[2] = phonetics ? c.getString(2) : null;
					// Senses are built whatever the flags say; column 7, the stored spelling, is
					// what the English words are compared with.
					data[3] = getSenses(c.isNull(3) ? null : c.getBlob(3), c.getString(7));
					data[4] = antonyms ? c.getString(4) : null;
					data[5] = example ? c.getString(5) : null;
					data[6] = definition ? c.getString(6) : null;
				}
			} finally {
				c.close();
			}
		} catch (Exception e) {
			LogUtils.log(context, e);
		}
		return data;
	}

	/** Turns the encrypted [[psId, otEnId...]...] of an entry into [[psId, [marathi, ENG...]...]...]. */
	private String getSenses(byte[] senses, String headword) throws Exception {
		if (senses == null) {
			return null;
		}
		JSONArray groups = new JSONArray(new String(EncryptionUtils.decrypt(senses), "UTF-8"));
		JSONArray out = new JSONArray();
		for (int i = 0; i < groups.length(); i++) {
			JSONArray group = groups.getJSONArray(i);
			JSONArray outGroup = new JSONArray();
			outGroup.put(group.getInt(0));
			for (int j = 1; j < group.length(); j++) {
				// One query per id; an id without an ot_en row is dropped from its group.
				Cursor c = db.rawQuery("SELECT word, en FROM ot_en WHERE id = ?", new String[] { group.getString(j) });
				try {
					if (c.moveToFirst()) {
						JSONArray row = new JSONArray();
						row.put(c.getString(0));
						JSONArray english = decryptArray(c.getBlob(1));
						for (int k = 0; k < english.length(); k++) {
							String s = english.getString(k);
							// Case is ignored: for headword "run" the list ["RUN", "JOG"] becomes
							// [marathi, "", "JOG"].
							row.put(s.equalsIgnoreCase(headword) ? "" : s);
						}
						outGroup.put(row);
					}
				} finally {
					c.close();
				}
			}
			out.put(outGroup);
		}
		return out.toString();
	}

	private static JSONArray decryptArray(byte[] data) throws Exception {
		return new JSONArray(new String(EncryptionUtils.decrypt(data), "UTF-8"));
	}

	/**
	 * Same layout as getDataFromWord for a Marathi word: [0] the serial of its main English word,
	 * [1] that word, [3] its senses grouped by part of speech as [[psId, [marathi, ENG...]]...].
	 */
	public final String[] getDataFromOtherWord(String other, boolean phonetics, boolean antonyms) {
		String[] data = null;
		try {
			String[] main = null;
			// The main word is an entry with this meaning: bundled (user 0) before added, then
			// lowest serial.
			Cursor c = db.rawQuery("SELECT serial, word FROM en WHERE meaning = ? ORDER BY user, serial LIMIT 1", new String[] { other });
			try {
				if (c.moveToFirst()) {
					main = new String[] { c.getString(0), c.getString(1) };
				}
			} finally {
				c.close();
			}
			Map<Integer, JSONArray> groups = new LinkedHashMap<Integer, JSONArray>();
			// ORDER BY id, with the LinkedHashMap, puts groups in the order their parts of speech
			// first appear among the rows.
			c = db.rawQuery("SELECT id, en FROM ot_en WHERE word = ? ORDER BY id", new String[] { other });
			try {
				while (c.moveToNext()) {
					long id = c.getLong(0);
					JSONArray english = getEnglish(id, c.getBlob(1));
					for (int i = 0; i < english.length(); i++) {
						String[] entry = getEntry(english.getString(i));
						// The first English word that is an entry listing this row decides its
						// part of speech; a row that no entry lists is skipped.
						Integer ps = entry == null ? null : getPs(entry[0], id);
						if (ps == null) {
							continue;
						}
						if (main == null) {
							main = entry;
						}
						JSONArray row = groups.get(ps);
						if (row == null) {
							// Slot 0 of a group's row is the Marathi word itself, which contains
							// never compares.
							row = new JSONArray().put(other);
							groups.put(ps, row);
						}
						// All the row's words join the group, not only the deciding one, each once
						// ignoring case.
						for (int j = 0; j < english.length(); j++) {
							if (!contains(row, english.getString(j))) {
								row.put(english.getString(j));
							}
						}
						// A row joins one group only.
						break;
					}
				}
			} finally {
				c.close();
			}
			if (main != null) {
				JSONArray senses = new JSONArray();
				for (Map.Entry<Integer, JSONArray> group : groups.entrySet()) {
					senses.put(new JSONArray().put(group.getKey().intValue()).put(group.getValue()));
				}
				// A main word found by meaning still gives a result when no row could be placed;
				// senses is then null.
				data = new String[] { main[0], main[1], null, groups.isEmpty() ? null : senses.toString(), null, null, null };
			}
		} catch (Exception e) {
			LogUtils.log(context, e);
		}
		return data;
	}

	/**
	 * The English words of an ot_en row. A row that the word editor saved holds only what the user
	 * typed, maybe nothing; when none of its words is an entry, the entries whose senses list the
	 * row come first, as the bundled rows name their headword first.
	 */
	private JSONArray getEnglish(long otEnId, byte[] encrypted) throws Exception {
		JSONArray english = decryptArray(encrypted);
		for (int i = 0; i < english.length(); i++) {
			if (getEntry(english.getString(i)) != null) {
				return english;
			}
		}
		JSONArray out = new JSONArray();
		// Decrypts the senses of every entry with senses; bundled entries are listed before added
		// ones.
		Cursor c = db.rawQuery("SELECT word, senses FROM en WHERE senses IS NOT NULL ORDER BY user, serial", null);
		try {
			while (c.moveToNext()) {
				if (getPs(c.getBlob(1), otEnId) != null) {
					out.put(c.getString(0));
				}
			}
		} finally {
			c.close();
		}
		// The row's own words follow the found entries, so typed words are kept; duplicates are
		// left to the callers' addOnce and contains.
		for (int i = 0; i < english.length(); i++) {
			out.put(english.getString(i));
		}
		return out;
	}

	private static boolean contains(JSONArray array, String s) throws Exception {
		// Starts at 1 because slot 0 holds the Marathi word.
		for (int i = 1; i < array.length(); i++) {
			if (array.getString(i).equalsIgnoreCase(s)) {
				return true;
			}
		}
		return false;
	}

	/** [serial, word as the dictionary spells it] of an English entry, or null. */
	private String[] getEntry(String word) {
		Cursor c = db.rawQuery("SELECT serial, word FROM en WHERE word = ?", new String[] { word });
		try {
			// Only the first matching row counts; [1] gives callers the stored spelling.
			return c.moveToFirst() ? new String[] { c.getString(0), c.getString(1) } : null;
		} finally {
			c.close();
		}
	}

	/** The part of speech under which the entry lists the ot_en row, or null. */
	private Integer getPs(String serial, long otEnId) throws Exception {
		Cursor c = db.rawQuery("SELECT senses FROM en WHERE serial = ?", new String[] { serial });
		try {
			// A missing serial and an entry without senses both give null.
			return c.moveToFirst() && !c.isNull(0) ? getPs(c.getBlob(0), otEnId) : null;
		} finally {
			c.close();
		}
	}

	/** The part of speech under which the encrypted senses list the ot_en row, or null. */
	private static Integer getPs(byte[] senses, long otEnId) throws Exception {
		JSONArray groups = decryptArray(senses);
		for (int i = 0; i < groups.length(); i++) {
			JSONArray group = groups.getJSONArray(i);
			// Slot 0 is skipped because it is the part-of-speech id, which could equal otEnId.
			for (int j = 1; j < group.length(); j++) {
				if (group.getLong(j) == otEnId) {
					return group.getInt(0);
				}
			}
		}
		return null;
	}

	public final String getEnglisWordFromSerial(String serial) {
		String word = null;
		try {
			Cursor c = db.rawQuery("SELECT word FROM en WHERE serial = ?", new String[] { serial });
			try {
				if (c.moveToFirst()) {
					word = c.getString(0);
				}
			} finally {
				c.close();
			}
		} catch (Exception e) {
			LogUtils.log(context, e);
		}
		return word;
	}

	/**
	 * The English words that translate a Marathi word: entries whose main meaning it is, then the
	 * words sharing its senses, each once and spelled as its entry is.
	 */
	public final List<String> searchEnglishFromOtherWords(String other) {
		List<String> words = new ArrayList<String>();
		try {
			// Meaning matches come first, in the order getDataFromOtherWord uses to pick its main
			// word.
			Cursor c = db.rawQuery("SELECT word FROM en WHERE meaning = ? ORDER BY user, serial", new String[] { other });
			try {
				while (c.moveToNext()) {
					addOnce(words, c.getString(0));
				}
			} finally {
				c.close();
			}
			c = db.rawQuery("SELECT id, en FROM ot_en WHERE word = ? ORDER BY id", new String[] { other });
			try {
				while (c.moveToNext()) {
					JSONArray english = getEnglish(c.getLong(0), c.getBlob(1));
					for (int i = 0; i < english.length(); i++) {
						String[] entry = getEntry(english.getString(i));
						// A word without an entry is kept as the row spells it.
						addOnce(words, entry != null ? entry[1] : english.getString(i));
					}
				}
			} finally {
				c.close();
			}
		} catch (Exception e) {
			LogUtils.log(context, e);
		}
		return words;
	}

	/**
	 * Linear scan ignoring case: "Run" blocks a later "RUN", and the first spelling stays.
	 */
	private static void addOnce(List<String> words, String word) {
		for (String w : words) {
			if (w.equalsIgnoreCase(word)) {
				return;
			}
		}
		words.add(word);
	}

	/** The main meaning and the Marathi senses of an English word, each once; empty when unknown. */
	private List<String> getOtherWords(String word) throws Exception {
		List<String> words = new ArrayList<String>();
		String[] data = getDataFromWord(word, false, false, false, false);
		if (data != null) {
			if (data[1] != null && data[1].length() > 0) {
				words.add(data[1]);
			}
			if (data[3] != null) {
				JSONArray groups = new JSONArray(data[3]);
				for (int i = 0; i < groups.length(); i++) {
					JSONArray group = groups.getJSONArray(i);
					for (int j = 1; j < group.length(); j++) {
						// Only slot 0, the Marathi word, of each sense row is used.
						String s = group.getJSONArray(j).getString(0);
						// List.contains compares with case, unlike addOnce.
						if (!words.contains(s)) {
							words.add(s);
						}
					}
				}
			}
		}
		return words;
	}

	/**
	 * Word-by-word translation of a phrase: for each term [term, translations...]. Terms arrive with
	 * ' doubled (SQL-literal style), which is undone since values go in as parameters.
	 */
	public final List<List<String>> getDataFromWords(String[] terms, boolean isEnglish) {
		List<List<String>> out = new ArrayList<List<String>>();
		try {
			for (String t : terms) {
				// Example: O''Neil becomes O'Neil.
				String term = t.replace("''", "'");
				List<String> row = new ArrayList<String>();
				if (isEnglish) {
					String[] entry = getEntry(term);
					row.add(entry != null ? entry[1] : term);
					row.addAll(getOtherWords(term));
				} else {
					row.add(term);
					row.addAll(searchEnglishFromOtherWords(term));
				}
				out.add(row);
			}
		} catch (Exception e) {
			LogUtils.log(context, e);
		}
		return out;
	}

	public final boolean isEnglishWord(String word) {
		return exists("SELECT 1 FROM en WHERE word = ?", word);
	}

	public final boolean isOtherWord(String word) {
		return exists("SELECT 1 FROM ot WHERE word = ?", word);
	}

	private boolean exists(String sql, String... args) {
		boolean found = false;
		try {
			Cursor c = db.rawQuery(sql, args);
			try {
				found = c.moveToFirst();
			} finally {
				c.close();
			}
		} catch (Exception e) {
			LogUtils.log(context, e);
		}
		return found;
	}

	/** LIKE pattern for "starts with", the wildcards in the text taken literally (ESCAPE '\'). */
	private static String prefix(String s) {
		// Backslash is escaped first so the ones added for % and _ aren't doubled. Example: 50%_a
		// becomes 50\%\_a%.
		return s.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
	}

	/** English words starting with prefix (any case), in order, appended to out. */
	public final void searchEnglishWords(String prefix, int limit, List<String> out, boolean includeUserWords) {
		// SQLite's LIKE folds case only for ASCII letters, so "any case" holds for English text.
		for (String[] row : getRows("SELECT word FROM en WHERE word LIKE ? ESCAPE '\\'" + (includeUserWords ? "" : " AND user = 0")
				+ " ORDER BY word LIMIT ?", prefix(prefix), String.valueOf(limit))) {
			out.add(row[0]);
		}
	}

	public final List<String> searchOtherWords(String prefix, int limit, boolean includeUserWords) {
		return searchOtherWords(prefix, prefix, limit, includeUserWords);
	}

	/** Marathi words starting with the typed text or with its formatted spelling. */
	public final List<String> searchOtherWords(String typed, String formatted, int limit, boolean includeUserWords) {
		List<String> words = new ArrayList<String>();
		// user = 0 keeps only bundled words; addWordsInOtherWordsTable inserts added ones with
		// user 1.
		for (String[] row : getRows("SELECT word FROM ot WHERE (word LIKE ? ESCAPE '\\' OR word LIKE ? ESCAPE '\\')"
				+ (includeUserWords ? "" : " AND user = 0") + " ORDER BY word LIMIT ?",
				prefix(typed), prefix(formatted), String.valueOf(limit))) {
			words.add(row[0]);
		}
		return words;
	}

	/**
	 * [text, Marathi meanings...] for the popups; only [text] when not found. A found word goes to
	 * the history, trimmed to maxHistoryEntries like the main screen's lookups.
	 */
	public final JSONArray getDataFromWordForPopup(String text, int maxHistoryEntries) {
		JSONArray out = new JSONArray().put(text);
		try {
			String[] data = getDataFromWord(text, false, false, false, false);
			if (data != null) {
				for (String s : getOtherWords(text)) {
					out.put(s);
				}
				// The typed text, not the stored spelling, becomes the history word; data[0] is
				// the entry's serial.
				addToHistory(data[0], text, System.currentTimeMillis(), maxHistoryEntries);
			}
		} catch (Exception e) {
			LogUtils.log(context, e);
		}
		return out;
	}

	/** [text, English words...] for the popups; only [text] when not found. */
	public final JSONArray getDataFromOtherWordForPopup(String text, int maxHistoryEntries) {
		JSONArray out = new JSONArray().put(text);
		try {
			for (String s : searchEnglishFromOtherWords(text)) {
				out.put(s);
			}
			// The English words are listed even when no main word is found; only the history is
			// then left alone.
			String[] data = getDataFromOtherWord(text, false, false);
			if (data != null) {
				addToHistoryOther(data[0], text, System.currentTimeMillis(), maxHistoryEntries);
			}
		} catch (Exception e) {
			LogUtils.log(context, e);
		}
		return out;
	}

	/** A bundled word that changes once a day. */
	public final String getWordOfTheDay() {
		String word = null;
		try {
			// Counts only bundled words, the same set the offset is taken from.
			long count = android.database.DatabaseUtils.queryNumEntries(db, "en", "user = 0");
			if (count > 0) {
				// Days since the epoch in UTC, so the word changes at UTC midnight. Example: day
				// 19000 with 700 bundled words gives offset 19000 % 700 = 100.
				long day = System.currentTimeMillis() / (24L * 60 * 60 * 1000);
				Cursor c = db.rawQuery("SELECT word FROM en WHERE user = 0 ORDER BY serial LIMIT 1 OFFSET ?",
						new String[] { String.valueOf(day % count) });
				try {
					if (c.moveToFirst()) {
						word = c.getString(0);
					}
				} finally {
					c.close();
				}
			}
		} catch (Exception e) {
			LogUtils.log(context, e);
		}
		return word;
	}

	// ---------------------------------------------------------------- history and study plan

	/** One row per word: an existing row gets the new time, a new one is inserted. */
	private void putEntry(String table, String serial, String word, long time) {
		ContentValues values = new ContentValues();
		values.put("serial", serial);
		values.put("add_time", time);
		// Update first: a listed word (any case) keeps its id and gets the new time and serial;
		// only zero updated rows leads to an insert.
		if (db.update(table, values, "word = ?", new String[] { word }) == 0) {
			values.put("word", word);
			db.insert(table, null, values);
		}
	}

	private void addToHistory(String table, String serial, String word, long time, int maxEntries) {
		try {
			putEntry(table, serial, word, time);
			// Keeps the maxEntries newest by add_time, ties by larger id. 0 deletes every row; a
			// negative value keeps all, as SQLite reads a negative LIMIT as none.
			db.execSQL("DELETE FROM " + table + " WHERE id NOT IN (SELECT id FROM " + table
					+ " ORDER BY add_time DESC, id DESC LIMIT ?)", new Object[] { maxEntries });
		} catch (Exception e) {
			LogUtils.log(context, e);
		}
	}

	public final void addToHistory(String serial, String word, long time, int maxEntries) {
		addToHistory("history", serial, word, time, maxEntries);
	}

	public final void addToHistoryOther(String serial, String word, long time, int maxEntries) {
		addToHistory("history_other", serial, word, time, maxEntries);
	}

	/** [id, English word, main meaning, add_time]; orderBy may name word and add_time. */
	private List<String[]> getEnglishRows(String table, String orderBy) {
		// LEFT JOIN keeps rows whose serial has no entry, with null meaning. orderBy is pasted
		// into the SQL and must name columns of the outer select.
		return getRows("SELECT id, word, meaning, add_time FROM (SELECT t.id AS id, t.word AS word, e.meaning AS meaning,"
				+ " t.add_time AS add_time FROM " + table + " t LEFT JOIN en e ON e.serial = t.serial) ORDER BY " + orderBy);
	}

	/** [id, English word, Marathi word, add_time]; word in orderBy is the Marathi word. */
	private List<String[]> getOtherRows(String table, String orderBy) {
		return getRows("SELECT id, en_word, word, add_time FROM (SELECT t.id AS id, e.word AS en_word, t.word AS word,"
				+ " t.add_time AS add_time FROM " + table + " t LEFT JOIN en e ON e.serial = t.serial) ORDER BY " + orderBy);
	}

	private List<String[]> getRows(String sql, String... args) {
		List<String[]> rows = new ArrayList<String[]>();
		try {
			Cursor c = db.rawQuery(sql, args);
			try {
				while (c.moveToNext()) {
					// Every column is read as text: numbers come back as decimal strings, NULL as
					// null.
					String[] row = new String[c.getColumnCount()];
					for (int i = 0; i < row.length; i++) {
						row[i] = c.getString(i);
					}
					rows.add(row);
				}
			} finally {
				c.close();
			}
		} catch (Exception e) {
			LogUtils.log(context, e);
		}
		return rows;
	}

	public final List<String[]> getHistoryWidthWord(String orderBy) {
		return getEnglishRows("history", orderBy);
	}

	public final List<String[]> getHistoryOtherWidthWord(String orderBy) {
		return getOtherRows("history_other", orderBy);
	}

	public final List<String[]> getStudyPlanWidthWord(String orderBy) {
		return getEnglishRows("study_plan", orderBy);
	}

	public final List<String[]> getStudyPlanOtherWidthWord(String orderBy) {
		return getOtherRows("study_plan_other", orderBy);
	}

	private void delete(String table, String column, List values) {
		try {
			// One transaction: on an exception none of the rows are deleted.
			db.beginTransaction();
			try {
				for (Object value : values) {
					// String.valueOf lets Integer, Long and String ids bind the same way.
					db.delete(table, column + " = ?", new String[] { String.valueOf(value) });
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			LogUtils.log(context, e);
		}
	}

	public final void removeFromHistory(List ids) {
		delete("history", "id", ids);
	}

	public final void removeFromHistoryOther(List ids) {
		delete("history_other", "id", ids);
	}

	public final void addToStudyPlan(String serial, String word, long time) {
		try {
			putEntry("study_plan", serial, word, time);
		} catch (Exception e) {
			LogUtils.log(context, e);
		}
	}

	public final void addToStudyPlanOther(String serial, String word, long time) {
		try {
			putEntry("study_plan_other", serial, word, time);
		} catch (Exception e) {
			LogUtils.log(context, e);
		}
	}

	/** Removes the entry with this English serial. */
	public final void removeFromStudyPlan(String serial) {
		// Every row with this serial goes, whatever word it was saved under.
		delete("study_plan", "serial", Arrays.asList(serial));
	}

	/** Removes the rows with these ids (the list screen's selection). */
	public final void removeFromStudyPlan(List ids) {
		delete("study_plan", "id", ids);
	}

	public final void removeFromStudyPlanOther(String serial) {
		delete("study_plan_other", "serial", Arrays.asList(serial));
	}

	public final void removeFromStudyPlanOther(List ids) {
		delete("study_plan_other", "id", ids);
	}

	public final boolean isInStudyPlan(String word) {
		return exists("SELECT 1 FROM study_plan WHERE word = ?", word);
	}

	public final boolean isInStudyPlanOther(String word) {
		return exists("SELECT 1 FROM study_plan_other WHERE word = ?", word);
	}

	// ---------------------------------------------------------------- quiz and scores

	/**
	 * Up to count random quiz items [serial, English word, Marathi word] from: 1 all words, 2 the
	 * English study plan, 3 the English history, 4 the Marathi study plan, 5 the Marathi history.
	 */
	public final List<String[]> getMcqData(int wordType, int count) {
		String sql;
		switch (wordType) {
			case 2:
			case 3:
				// Entries without a main meaning can't be asked English to Marathi and are left
				// out.
				sql = "SELECT e.serial, e.word, e.meaning FROM " + (wordType == 2 ? "study_plan" : "history")
						+ " t JOIN en e ON e.serial = t.serial WHERE e.meaning IS NOT NULL AND e.meaning <> ''";
				break;
			case 4:
			case 5:
				// The Marathi side is the saved word, not the entry's meaning.
				sql = "SELECT e.serial, e.word, t.word FROM " + (wordType == 4 ? "study_plan_other" : "history_other")
						+ " t JOIN en e ON e.serial = t.serial";
				break;
			default:
				// Any other wordType, 1 included, draws from all entries.
				sql = "SELECT serial, word, meaning FROM en WHERE meaning IS NOT NULL AND meaning <> ''";
				break;
		}
		// Fewer than count rows come back when the source is smaller.
		return getRows(sql + " ORDER BY RANDOM() LIMIT ?", String.valueOf(count));
	}

	/**
	 * A question from a getMcqData item: English to Marathi asks the English word, the other way
	 * the Marathi word. The wrong answers are random main meanings (or English words) that are not
	 * also right for this question.
	 */
	public final McqData getMcqData(String[] item, boolean isEnToOther, int wordType) {
		McqData data = new McqData();
		try {
			data.serial = item[0];
			// Checked by item[1], the English word, for the Marathi types too.
			data.inStudyPlan = isInStudyPlan(item[1]);
			List<String> right;
			String sql;
			if (isEnToOther) {
				data.question = item[1];
				data.answer = item[2];
				right = getOtherWords(item[1]);
				// 20 candidates leave room to drop right answers and duplicates; when fewer than
				// three remain, the rest are null.
				sql = "SELECT DISTINCT meaning FROM en WHERE meaning IS NOT NULL AND meaning <> '' ORDER BY RANDOM() LIMIT 20";
			} else {
				data.question = item[2];
				data.answer = item[1];
				right = searchEnglishFromOtherWords(item[2]);
				sql = "SELECT word FROM en ORDER BY RANDOM() LIMIT 20";
			}
			// The expected answer is always in right, so it is never offered as a wrong one.
			addOnce(right, data.answer);
			List<String> wrong = new ArrayList<String>();
			for (String[] row : getRows(sql)) {
				String s = row[0];
				boolean ok = true;
				for (String r : right) {
					ok &= !r.equalsIgnoreCase(s);
				}
				if (ok) {
					addOnce(wrong, s);
				}
			}
			data.wrongAnswer1 = wrong.size() > 0 ? wrong.get(0) : null;
			data.wrongAnswer2 = wrong.size() > 1 ? wrong.get(1) : null;
			data.wrongAnswer3 = wrong.size() > 2 ? wrong.get(2) : null;
		} catch (Exception e) {
			LogUtils.log(context, e);
		}
		return data;
	}

	public final void saveScore(String name, int percent, int testTypeId, long time) {
		try {
			db.execSQL("INSERT INTO score (name, score, type_id, add_time) VALUES (?, ?, ?, ?)",
					new Object[] { name, percent, testTypeId, time });
		} catch (Exception e) {
			LogUtils.log(context, e);
		}
	}

	/** [id, add_time, name, score, type id, "0" (not selected)], newest first. */
	public final List<String[]> getScores() {
		return getRows("SELECT id, add_time, name, score, type_id, '0' FROM score ORDER BY add_time DESC, id DESC");
	}

	public final void deleteScores() {
		try {
			db.delete("score", null, null);
		} catch (Exception e) {
			LogUtils.log(context, e);
		}
	}

	public final void deleteScores(List ids) {
		delete("score", "id", ids);
	}

	// ---------------------------------------------------------------- added words

	/** The ot_en row of a Marathi word and its encrypted English list, created when missing. */
	public final long getOtEnId(String otherWord, byte[] encrypted) {
		long id = -1;
		try {
			Cursor c = db.rawQuery("SELECT id, en FROM ot_en WHERE word = ?", new String[] { otherWord });
			try {
				// Reuse needs both the Marathi word and byte-identical blobs, so a row is reused
				// only when encrypt returns the same bytes for the same list.
				while (id == -1 && c.moveToNext()) {
					if (Arrays.equals(c.getBlob(1), encrypted)) {
						id = c.getLong(0);
					}
				}
			} finally {
				c.close();
			}
			if (id == -1) {
				ContentValues values = new ContentValues();
				values.put("word", otherWord);
				values.put("en", encrypted);
				id = db.insertOrThrow("ot_en", null, values);
			}
		} catch (Exception e) {
			LogUtils.log(context, e);
		}
		// -1 when the lookup or insert failed; importUserWord still puts it into the senses.
		return id;
	}

	/** The serial of the English word, added as a user word when it isn't in the dictionary. */
	public final long addWord(String word) {
		long serial = -1;
		try {
			String[] entry = getEntry(word);
			if (entry != null) {
				// An existing entry, bundled or added, is reused and its user flag left as it is.
				serial = Long.parseLong(entry[0]);
			} else {
				ContentValues values = new ContentValues();
				values.put("word", word);
				values.put("user", 1);
				serial = db.insertOrThrow("en", null, values);
			}
		} catch (Exception e) {
			LogUtils.log(context, e);
		}
		return serial;
	}

	/** Stores the main meaning and the encrypted senses (or none) of the entry addWord(word) gave. */
	public final void addWord(long serial, String mainMeaning, byte[] encryptedSenses) {
		updateWord(String.valueOf(serial), mainMeaning, encryptedSenses);
	}

	public final void updateWord(String serial, String mainMeaning, byte[] encryptedSenses) {
		try {
			ContentValues values = new ContentValues();
			values.put("meaning", mainMeaning);
			// Null senses store NULL, which getDataFromWord reports as no senses.
			values.put("senses", encryptedSenses);
			db.update("en", values, "serial = ?", new String[] { serial });
		} catch (Exception e) {
			LogUtils.log(context, e);
		}
	}

	/** Makes the Marathi words of an added entry searchable. */
	public final void addWordsInOtherWordsTable(List<String> words) {
		try {
			for (String word : words) {
				if (word != null && word.length() > 0) {
					// Null and empty words are skipped; OR IGNORE drops a row that breaks a
					// constraint of ot instead of failing the loop.
					db.execSQL("INSERT OR IGNORE INTO ot (word, user) VALUES (?, 1)", new Object[] { word });
				}
			}
		} catch (Exception e) {
			LogUtils.log(context, e);
		}
	}

	/** Keeps the editor's copy {"m": main meaning, "o": [{"k": ps, "v": [[marathi, ENG...]...]}...]}. */
	public final void addUserWord(String word, String json) {
		try {
			db.execSQL("INSERT OR REPLACE INTO user_word (word, data) VALUES (?, ?)", new Object[] { word, json });
		} catch (Exception e) {
			LogUtils.log(context, e);
		}
	}

	/** Saves an added word from its editor copy the way the word editor does. */
	private void importUserWord(String word, String json) throws Exception {
		JSONObject jo = new JSONObject(json);
		String mainMeaning = jo.getString("m");
		JSONArray groups = jo.getJSONArray("o");
		List<String> words = new ArrayList<String>();
		words.add(mainMeaning);
		JSONArray senses = new JSONArray();
		for (int k = 0; k < groups.length(); k++) {
			JSONObject group = groups.getJSONObject(k);
			// Matched by name; a name missing from ps drops the whole group, its Marathi words
			// included.
			Cursor c = db.rawQuery("SELECT id FROM ps WHERE name = ?", new String[] { group.getString("k") });
			Integer ps = null;
			try {
				if (c.moveToFirst()) {
					ps = c.getInt(0);
				}
			} finally {
				c.close();
			}
			if (ps == null) {
				continue;
			}
			JSONArray psja = new JSONArray().put(ps.intValue());
			JSONArray rows = group.getJSONArray("v");
			for (int i = 0; i < rows.length(); i++) {
				JSONArray row = rows.getJSONArray(i);
				JSONArray english = new JSONArray();
				for (int j = 1; j < row.length(); j++) {
					// Example: "run" is stored as "RUN".
					english.put(row.getString(j).toUpperCase(Locale.ENGLISH));
				}
				words.add(row.getString(0));
				psja.put(getOtEnId(row.getString(0), EncryptionUtils.encrypt(english.toString().getBytes("UTF-8"))));
			}
			senses.put(psja);
		}
		// addWord(word) runs first to give the serial. Senses are NULL only when every group was
		// dropped; a group without rows still adds [psId].
		addWord(addWord(word), mainMeaning, senses.length() > 0 ? EncryptionUtils.encrypt(senses.toString().getBytes("UTF-8")) : null);
		addWordsInOtherWordsTable(words);
		addUserWord(word, json);
	}

	/** [[word, editor copy]...] of the added words. */
	final JSONArray getUserWords() throws Exception {
		JSONArray words = new JSONArray();
		for (String[] row : getRows("SELECT word, data FROM user_word ORDER BY word")) {
			words.put(new JSONArray(Arrays.asList(row)));
		}
		return words;
	}

	/** Imports added.txt (as DatabaseHelper.backupInFile wrote it) and deletes it once done. */
	public final void loadWordFromFile(Context context, File file) {
		try {
			JSONArray words = new JSONArray(new String(read(file), "UTF-8"));
			db.beginTransaction();
			try {
				for (int i = 0; i < words.length(); i++) {
					// One transaction: a bad word rolls back every word, and the file is kept for
					// the next try.
					importUserWord(words.getJSONArray(i).getString(0), words.getJSONArray(i).getString(1));
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			// Reached only after the commit.
			file.delete();
		} catch (Exception e) {
			LogUtils.log(context, e);
		}
	}

	// ---------------------------------------------------------------- backup and restore

	/**
	 * The user data as JSON, keyed by word so that it can be restored into a rebuilt dictionary:
	 * history and study_plan [[word, time]...], their _other forms [[Marathi, English, time]...],
	 * scores [[name, score, type, time]...] and, when asked, words (see getUserWords).
	 */
	final JSONObject getUserData(boolean withWords) throws Exception {
		JSONObject jo = new JSONObject();
		jo.put("history", toJson(getRows("SELECT word, add_time FROM history ORDER BY add_time")));
		jo.put("study_plan", toJson(getRows("SELECT word, add_time FROM study_plan ORDER BY add_time")));
		// The inner JOIN leaves out rows whose serial has no entry.
		jo.put("history_other", toJson(getRows("SELECT t.word, e.word, t.add_time FROM history_other t"
				+ " JOIN en e ON e.serial = t.serial ORDER BY t.add_time")));
		jo.put("study_plan_other", toJson(getRows("SELECT t.word, e.word, t.add_time FROM study_plan_other t"
				+ " JOIN en e ON e.serial = t.serial ORDER BY t.add_time")));
		jo.put("scores", toJson(getRows("SELECT name, score, type_id, add_time FROM score ORDER BY add_time")));
		if (withWords) {
			jo.put("words", getUserWords());
		}
		return jo;
	}

	private static JSONArray toJson(List<String[]> rows) {
		JSONArray array = new JSONArray();
		for (String[] row : rows) {
			array.put(new JSONArray(Arrays.asList(row)));
		}
		return array;
	}

	/** The backup as UTF-8 JSON text; null when it can't be made. */
	public final byte[] getBackupBytes() {
		try {
			return getUserData(true).toString().getBytes("UTF-8");
		} catch (Exception e) {
			LogUtils.log(context, e);
		}
		return null;
	}

	/**
	 * Adds a backup to the current data: added words first, then entries of words that are in the
	 * dictionary and not yet listed, then scores not yet saved. Throws on data that isn't a backup.
	 */
	public final void restore(Context context, byte[] bytes) throws Exception {
		JSONObject jo = new JSONObject(new String(bytes, "UTF-8"));
		JSONArray words = jo.optJSONArray("words");
		// Only "words" is optional; a missing key throws before anything is written.
		JSONArray history = jo.getJSONArray("history");
		JSONArray studyPlan = jo.getJSONArray("study_plan");
		JSONArray historyOther = jo.getJSONArray("history_other");
		JSONArray studyPlanOther = jo.getJSONArray("study_plan_other");
		JSONArray scores = jo.getJSONArray("scores");
		// A failure anywhere also rolls back the words already imported.
		db.beginTransaction();
		try {
			// Added words go first so that entries of those words find their serials.
			for (int i = 0; words != null && i < words.length(); i++) {
				importUserWord(words.getJSONArray(i).getString(0), words.getJSONArray(i).getString(1));
			}
			restoreEntries("history", history, false);
			restoreEntries("study_plan", studyPlan, false);
			restoreEntries("history_other", historyOther, true);
			restoreEntries("study_plan_other", studyPlanOther, true);
			for (int i = 0; i < scores.length(); i++) {
				JSONArray s = scores.getJSONArray(i);
				String[] args = { s.getString(0), s.getString(1), s.getString(2), s.getString(3) };
				// A score counts as present only when all four fields match, so restoring twice
				// adds nothing.
				if (!exists("SELECT 1 FROM score WHERE name = ? AND score = ? AND type_id = ? AND add_time = ?", args)) {
					db.execSQL("INSERT INTO score (name, score, type_id, add_time) VALUES (?, ?, ?, ?)", args);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private void restoreEntries(String table, JSONArray rows, boolean other) throws Exception {
		for (int i = 0; i < rows.length(); i++) {
			JSONArray row = rows.getJSONArray(i);
			String word = row.getString(0);
			// For _other rows the English word [1] gives the serial and the Marathi word [0] is
			// stored; a word without an entry drops the row.
			String[] entry = getEntry(other ? row.getString(1) : word);
			// Rows already listed keep their time; history is not trimmed here.
			if (entry != null && !exists("SELECT 1 FROM " + table + " WHERE word = ?", word)) {
				db.execSQL("INSERT INTO " + table + " (serial, word, add_time) VALUES (?, ?, ?)",
						new Object[] { entry[0], word, row.getLong(other ? 2 : 1) });
			}
		}
	}

	/** Imports backup.txt (as DatabaseHelper.backupInFile wrote it) and deletes it once done. */
	public final void restoreFile(Context context, File file) {
		try {
			restore(context, read(file));
			// Deleted only after restore committed; on failure the file stays.
			file.delete();
		} catch (Exception e) {
			LogUtils.log(context, e);
		}
	}

	private static byte[] read(File file) throws Exception {
		InputStream in = new FileInputStream(file);
		try {
			byte[] data = new byte[(int) file.length()];
			int n = 0;
			// Loops because read may return fewer bytes than asked.
			while (n < data.length) {
				int r = in.read(data, n, data.length - n);
				// -1 marks the end of the stream.
				if (r < 0) {
					break;
				}
				n += r;
			}
			return data;
		} finally {
			in.close();
		}
	}
}
