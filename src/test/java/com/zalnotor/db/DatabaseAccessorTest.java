/*
 * Exercises the database layer the way the app's start-up does. Before each test, manageDatabase
 * puts the dictionary file in place, then an accessor is opened, its tables are created and the
 * part-of-speech maps are filled; the accessor is closed after each test. The tests cover the
 * file-name pattern and version detection, the capped and ordered history, and an upgrade from an
 * older file. In the upgrade, words and study-plan entries come back through the added and backup
 * text files.
 */
package com.zalnotor.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.util.SparseArray;

import com.zalnotor.utils.EncryptionUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The data layer as the app opens it: manageDatabase, the accessor, its tables and type mapping. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DatabaseAccessorTest {
	Context context;
	DatabaseAccessor db;
	/**
	 * Filled by initTypeMapping, together with psToIds, which maps part-of-speech names such as
	 * noun to Integer ids.
	 */
	SparseArray idsToPs = new SparseArray();
	Map psToIds = new HashMap();

	@Before
	public void open() throws Exception {
		context = RuntimeEnvironment.getApplication();
		// Must run before the constructor, which fails when no file exists, as
		// fileNamesAndVersions shows.
		DatabaseHelper.manageDatabase(context, false);
		db = new DatabaseAccessor(context);
		db.createTablesAndPorcess();
		db.initTypeMapping(idsToPs, psToIds, new ArrayList(), new ArrayList());
	}

	@After
	public void close() {
		db.closeDB();
	}

	@Test
	public void fileNamesAndVersions() throws Exception {
		// The pattern matches dictionary_<number>.db with or without a leading slash, and rejects
		// the app's other files in the same directory.
		assertTrue(DatabaseHelper.DATABSE_FILE_PATTERN.matcher("/dictionary_400.db").find());
		assertTrue(DatabaseHelper.DATABSE_FILE_PATTERN.matcher("dictionary_17.db").find());
		for (String name : new String[] { "/added.txt", "/backup.txt", "/bg.png", "added.txt" }) {
			assertFalse(name, DatabaseHelper.DATABSE_FILE_PATTERN.matcher(name).find());
		}
		assertEquals(400, DatabaseHelper.getExistingDatabaseFileVersion(context));
		assertTrue(idsToPs.size() > 0);
		assertTrue(psToIds.get("noun") instanceof Integer);
		// without a file the accessor fails instead of creating an empty one
		db.closeDB();
		// With the file gone, the constructor throws instead of creating an empty file, and the
		// detected version then reads 0.
		DatabaseHelper.deleteDatabaseFile(context);
		try {
			new DatabaseAccessor(context);
			fail();
		} catch (Exception expected) {
		}
		assertFalse(context.getDatabasePath(DatabaseHelper.getDatabaseFileName(400)).exists());
		assertEquals(0, DatabaseHelper.getExistingDatabaseFileVersion(context));
		// Puts the file back and reopens it so that the @After close has an open accessor.
		DatabaseHelper.manageDatabase(context, false);
		db = new DatabaseAccessor(context);
	}

	@Test
	public void historyCapAndOrder() {
		String[] words = { "dog", "cat", "milk", "book", "tree" };
		for (int i = 0; i < words.length; i++) {
			// Element 0 of a lookup result is the word's serial, used as the history key.
			String serial = db.getDataFromWord(words[i], false, false, false, false)[0];
			// With a cap of 3, only milk, book and tree remain after five inserts; the two oldest
			// by add time drop out.
			db.addToHistory(serial, words[i], 1000 + i, 3);
		}
		// "dog" and "cat" fell out; looking "book" up again refreshes its row
		db.addToHistory(db.getDataFromWord("book", false, false, false, false)[0], "book", 2000, 3);
		List<String[]> byTime = db.getHistoryWidthWord("add_time DESC");
		assertEquals(3, byTime.size());
		// Row layout: 0 is the serial, 1 the word, 2 the meaning, 3 the add time as text.
		assertEquals("book", byTime.get(0)[1]);
		assertEquals("पुस्तक", byTime.get(0)[2]);
		assertEquals("2000", byTime.get(0)[3]);
		// Sorted by word, the three rows are book, milk and tree, so milk is at index 1.
		assertEquals("milk", db.getHistoryWidthWord("word ASC").get(1)[1]);
		// Removal is by serial; removing book leaves two rows.
		db.removeFromHistory(Arrays.asList(byTime.get(0)[0]));
		assertEquals(2, db.getHistoryWidthWord("word ASC").size());
	}

	@Test
	public void upgradeKeepsUserData() throws Exception {
		addCupboard();
		db.addToStudyPlan(db.getDataFromWord("book", false, false, false, false)[0], "book", 3);
		db.closeDB();
		// the current file becomes an old version; start-up then runs as DictionaryActivity does
		File current = context.getDatabasePath(DatabaseHelper.getDatabaseFileName(400));
		// Renaming the file to version 17 makes start-up see an old database.
		assertTrue(current.renameTo(context.getDatabasePath(DatabaseHelper.getDatabaseFileName(17))));
		int version = DatabaseHelper.getExistingDatabaseFileVersion(context);
		assertEquals(17, version);
		// backupInFile at the old version writes the user data to text files. manageDatabase then
		// installs version 400 and removes the version 17 file.
		DatabaseHelper.backupInFile(context, version);
		DatabaseHelper.manageDatabase(context, false);
		assertEquals(400, DatabaseHelper.getExistingDatabaseFileVersion(context));
		assertFalse(context.getDatabasePath(DatabaseHelper.getDatabaseFileName(17)).exists());
		db = new DatabaseAccessor(context);
		db.createTablesAndPorcess();
		// Loading added.txt and restoring backup.txt bring back the user word and the study-plan
		// entry, and both files are deleted afterwards.
		db.loadWordFromFile(context, context.getDatabasePath("added.txt"));
		db.restoreFile(context, context.getDatabasePath("backup.txt"));
		assertFalse(context.getDatabasePath("added.txt").exists() || context.getDatabasePath("backup.txt").exists());
		// A lookup by the upper-case word gives the meaning at index 1.
		assertEquals("कपाट", db.getDataFromWord("CUPBOARD", false, false, false, false)[1]);
		assertTrue(db.isInStudyPlan("book"));
	}

	/** Saves "cupboard" (noun कपाट, synonym closet) the way AddWordsDetailsViewController.save does. */
	void addCupboard() {
		// The noun id from the type mapping goes into the encrypted [[posId, id]] list that links
		// the word to the row returned by getOtEnId.
		int noun = (Integer) psToIds.get("noun");
		long otid = db.getOtEnId("कपाट", EncryptionUtils.encrypt("[\"CUPBOARD\",\"CLOSET\"]".getBytes()));
		db.addWord(db.addWord("CUPBOARD"), "कपाट", EncryptionUtils.encrypt(("[[" + noun + "," + otid + "]]").getBytes()));
		db.addWordsInOtherWordsTable(Arrays.asList("कपाट", "कपाट"));
		db.addUserWord("CUPBOARD", "{\"m\":\"कपाट\",\"o\":[{\"k\":\"noun\",\"v\":[[\"कपाट\",\"CUPBOARD\",\"CLOSET\"]]}]}");
	}
}
