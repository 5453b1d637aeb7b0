package com.zalnotor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zalnotor.utils.EncryptionUtils;
import com.zalnotor.utils.LogUtils;

import org.json.JSONArray;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps the versioned dictionary file (dictionary_<version>.db) in place: finds the version on
 * disk, saves the user data of an old file and builds the current file from the bundled
 * assets/dictionary.txt. Every path comes from context.getDatabasePath, so the application can
 * route the dictionary file to external storage.
 */
public abstract class DatabaseHelper {

	/**
	 * Raising this makes manageDatabase build the new file and delete every other
	 * dictionary_<n>.db, so backupInFile must read an old file before that.
	 */
	public static final int DATABASE_VERSION = 400;
	public static final String BUNDLED_DICTIONARY = "dictionary.txt";
	public static final String BACKUP_FILE = "backup.txt";
	public static final String ADDED_WORDS_FILE = "added.txt";

	/** Matches the last path segment of a dictionary file, with or without its leading '/'. */
	public static final Pattern DATABSE_FILE_PATTERN = Pattern.compile("^/?dictionary_(\\d+)\\.db$");

	public static final String getDatabaseFileName(int version) {
		return "dictionary_" + version + ".db";
	}

	/**
	 * The highest version found next to the current file; 400 when the current file is there and 0
	 * when there is none.
	 */
	public static final int getExistingDatabaseFileVersion(Context context) {
		int version = 0;
		try {
			File current = context.getDatabasePath(getDatabaseFileName(DATABASE_VERSION));
			if (current.exists()) {
				return DATABASE_VERSION;
			}
			String[] names = current.getParentFile().list();
			if (names != null) {
				for (String name : names) {
					Matcher matcher = DATABSE_FILE_PATTERN.matcher(name);
					// A number too large for an int makes parseInt throw; the catch then returns
					// the highest version seen so far.
					if (matcher.find()) {
						version = Math.max(version, Integer.parseInt(matcher.group(1)));
					}
				}
			}
		} catch (Exception e) {
			LogUtils.log(context, e);
		}
		return version;
	}

	public static final void deleteDatabaseFile(Context context, int version) {
		try {
			File file = context.getDatabasePath(getDatabaseFileName(version));
			// deleteDatabase also removes the file's -journal, -shm and -wal companions.
			SQLiteDatabase.deleteDatabase(file);
		} catch (Exception e) {
			LogUtils.log(context, e);
		}
	}

	public static final void deleteDatabaseFile(Context context) {
		deleteDatabaseFile(context, DATABASE_VERSION);
	}

	/**
	 * Saves the user data of the old file in backup.txt and its added words in added.txt, which
	 * the start-up imports into the new file. A file that can't be read is only logged, so the
	 * new dictionary still gets installed.
	 */
	public static final void backupInFile(Context context, int oldVersion) {
		DatabaseAccessor old = null;
		try {
			File file = context.getDatabasePath(getDatabaseFileName(oldVersion));
			old = new DatabaseAccessor(context,
					SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY));
			write(context.getDatabasePath(BACKUP_FILE), old.getUserData(false).toString().getBytes("UTF-8"));
			write(context.getDatabasePath(ADDED_WORDS_FILE), old.getUserWords().toString().getBytes("UTF-8"));
		} catch (Exception e) {
			LogUtils.log(context, e);
		} finally {
			if (old != null) {
				old.closeDB();
			}
		}
	}

	private static void write(File file, byte[] data) throws Exception {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}

	/**
	 * Makes sure the current file exists. An existing file is kept (with its user data) unless
	 * overwrite is set; otherwise the bundled dictionary is built into a temporary file that is
	 * renamed at the end, so a failed install leaves no half-built file, and older versions are
	 * removed. Throws when the file can't be built.
	 */
	public static final void manageDatabase(Context context, boolean overwrite) throws Exception {
		File file = context.getDatabasePath(getDatabaseFileName(DATABASE_VERSION));
		if (file.exists() && !overwrite) {
			return;
		}
		File dir = file.getParentFile();
		dir.mkdirs();
		File temp = new File(dir, file.getName() + ".tmp");
		// Removes a .tmp left by a failed run; reopening it would make CREATE TABLE fail on
		// existing tables.
		SQLiteDatabase.deleteDatabase(temp);
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(temp, null);
		try {
			// An exception skips setTransactionSuccessful, so endTransaction rolls back and the
			// exception propagates with the current file untouched.
			db.beginTransaction();
			try {
				install(context, db);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} finally {
			// Closed before the rename so all committed data sits in the file that is moved.
			db.close();
		}
		// Until the rename succeeds there is no current file; a failed rename throws with the old
		// file already gone.
		SQLiteDatabase.deleteDatabase(file);
		if (!temp.renameTo(file)) {
			throw new Exception("Can't create " + file);
		}
		String[] names = dir.list();
		if (names != null) {
			for (String name : names) {
				Matcher matcher = DATABSE_FILE_PATTERN.matcher(name);
				// The .tmp name doesn't match, because the pattern ends at .db.
				if (matcher.find() && Integer.parseInt(matcher.group(1)) != DATABASE_VERSION) {
					SQLiteDatabase.deleteDatabase(new File(dir, name));
				}
			}
		}
	}

	/** One headword while the bundled file is read: its details and its senses by part of speech. */
	private static class Entry {
		String word, meaning, phonetics, example;
		List<String> antonyms = new ArrayList<String>();
		List<String> definitions = new ArrayList<String>();
		Map<Integer, List<String[]>> senses = new LinkedHashMap<Integer, List<String[]>>();
	}

	/**
	 * Creates the dictionary tables and fills them from assets/dictionary.txt. Each Marathi meaning
	 * becomes an ot_en row holding the English words that share it (the headword first, then its
	 * synonyms), encrypted like the senses of added words, so every entry is read the same way.
	 */
	private static void install(Context context, SQLiteDatabase db) throws Exception {
		db.execSQL("CREATE TABLE ps (id INTEGER PRIMARY KEY, name TEXT NOT NULL)");
		// word is UNIQUE under NOCASE; entries are keyed lower-cased so case variants merge before
		// inserting.
		db.execSQL("CREATE TABLE en (serial INTEGER PRIMARY KEY AUTOINCREMENT, word TEXT NOT NULL UNIQUE COLLATE NOCASE,"
				+ " meaning TEXT, senses BLOB, phonetics TEXT, antonyms TEXT, example TEXT, definitions TEXT,"
				+ " user INTEGER NOT NULL DEFAULT 0)");
		db.execSQL("CREATE TABLE ot_en (id INTEGER PRIMARY KEY AUTOINCREMENT, word TEXT NOT NULL, en BLOB NOT NULL)");
		db.execSQL("CREATE INDEX ot_en_word ON ot_en (word)");
		db.execSQL("CREATE TABLE ot (word TEXT PRIMARY KEY, user INTEGER NOT NULL DEFAULT 0)");

		Map<String, Integer> psIds = new LinkedHashMap<String, Integer>();
		Map<String, Entry> entries = new LinkedHashMap<String, Entry>();
		// Lines before any [header] get part of speech 0, which has no ps row.
		int ps = 0;
		BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(BUNDLED_DICTIONARY), "UTF-8"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#")) {
					continue;
				}
				if (line.startsWith("[")) {
					String name = line.substring(1, line.length() - 1).trim();
					if (!psIds.containsKey(name)) {
						// Ids run 1, 2, 3 in order of first appearance; a repeated header reuses
						// its id.
						psIds.put(name, psIds.size() + 1);
					}
					ps = psIds.get(name);
					continue;
				}
				// Fields: word|phonetics|meanings|synonyms|antonyms|example|definition. The -1
				// limit keeps trailing empty fields; fewer than seven throws and aborts the
				// install.
				String[] f = line.split("\\|", -1);
				for (int i = 0; i < f.length; i++) {
					f[i] = f[i].trim();
				}
				String key = f[0].toLowerCase();
				Entry entry = entries.get(key);
				if (entry == null) {
					entry = new Entry();
					entry.word = f[0];
					entries.put(key, entry);
				}
				List<String> meanings = split(f[2]);
				// The first line's spelling, meaning, phonetics and example win; antonyms are
				// deduplicated and every definition is appended.
				if (entry.meaning == null && meanings.size() > 0) {
					entry.meaning = meanings.get(0);
				}
				if (entry.phonetics == null && f[1].length() > 0) {
					entry.phonetics = f[1];
				}
				for (String antonym : split(f[4])) {
					if (!entry.antonyms.contains(antonym)) {
						entry.antonyms.add(antonym);
					}
				}
				if (entry.example == null && f[5].length() > 0) {
					entry.example = f[5];
				}
				if (f[6].length() > 0) {
					entry.definitions.add(f[6]);
				}
				List<String[]> senses = entry.senses.get(ps);
				if (senses == null) {
					senses = new ArrayList<String[]>();
					entry.senses.put(ps, senses);
				}
				List<String> english = split(f[3]);
				// Example: meanings "a, b" and synonyms "proceed" for go add two senses, each
				// holding ["go","proceed"].
				english.add(0, entry.word);
				for (String meaning : meanings) {
					senses.add(new String[] { meaning, new JSONArray(english).toString() });
				}
			}
		} finally {
			reader.close();
		}

		for (Map.Entry<String, Integer> p : psIds.entrySet()) {
			db.execSQL("INSERT INTO ps (id, name) VALUES (?, ?)", new Object[] { p.getValue(), p.getKey() });
		}
		for (Entry entry : entries.values()) {
			JSONArray senses = new JSONArray();
			for (Map.Entry<Integer, List<String[]>> group : entry.senses.entrySet()) {
				JSONArray psja = new JSONArray();
				// Each group is [psId, ot_en id, ...], e.g. senses [[1,5,6],[2,7]].
				psja.put(group.getKey().intValue());
				for (String[] sense : group.getValue()) {
					ContentValues ot = new ContentValues();
					ot.put("word", sense[0]);
					ot.put("en", EncryptionUtils.encrypt(sense[1].getBytes("UTF-8")));
					psja.put(db.insertOrThrow("ot_en", null, ot));
					// ot keeps each meaning once, while ot_en gets a row per sense.
					db.execSQL("INSERT OR IGNORE INTO ot (word) VALUES (?)", new Object[] { sense[0] });
				}
				senses.put(psja);
			}
			ContentValues en = new ContentValues();
			en.put("word", entry.word);
			en.put("meaning", entry.meaning);
			en.put("senses", EncryptionUtils.encrypt(senses.toString().getBytes("UTF-8")));
			en.put("phonetics", entry.phonetics);
			en.put("antonyms", entry.antonyms.size() > 0 ? new JSONArray(entry.antonyms).toString() : null);
			en.put("example", entry.example);
			en.put("definitions", entry.definitions.size() > 0 ? new JSONArray(entry.definitions).toString() : null);
			db.insertOrThrow("en", null, en);
		}
	}

	/**
	 * Example: " a, ,b " gives [a, b]; an empty string gives an empty list.
	 */
	private static List<String> split(String list) {
		List<String> out = new ArrayList<String>();
		for (String s : list.split(",")) {
			if (s.trim().length() > 0) {
				out.add(s.trim());
			}
		}
		return out;
	}
}
