package com.zalnotor.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.util.SparseArray;

import com.zalnotor.utils.EncryptionUtils;

import org.json.JSONArray;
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
	SparseArray idsToPs = new SparseArray();
	Map psToIds = new HashMap();

	@Before
	public void open() throws Exception {
		context = RuntimeEnvironment.getApplication();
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
		DatabaseHelper.deleteDatabaseFile(context);
		try {
			new DatabaseAccessor(context);
			fail();
		} catch (Exception expected) {
		}
		assertFalse(context.getDatabasePath(DatabaseHelper.getDatabaseFileName(400)).exists());
		assertEquals(0, DatabaseHelper.getExistingDatabaseFileVersion(context));
		DatabaseHelper.manageDatabase(context, false);
		db = new DatabaseAccessor(context);
	}

	@Test
	public void englishWord() throws Exception {
		String[] data = db.getDataFromWord("Water", true, true, true, true);
		assertEquals("पाणी", data[1]);
		assertEquals("/ˈwɔːtə(r)/", data[2]);
		JSONArray group = new JSONArray(data[3]).getJSONArray(0);
		assertEquals("noun", idsToPs.get(group.getInt(0)));
		assertEquals("[\"पाणी\",\"\"]", group.getJSONArray(1).toString());
		assertEquals("jal", "जल", group.getJSONArray(2).getString(0));
		assertNotNull(new JSONArray(data[6]).getString(0));
		assertEquals("[\"bad\"]", db.getDataFromWord("good", false, true, false, false)[4]);
		// a word with two parts of speech has both groups; flags that are off give null
		String[] work = db.getDataFromWord("work", false, false, false, false);
		assertEquals(2, new JSONArray(work[3]).length());
		assertNull(work[2]);
		assertNull(work[6]);
		assertNull(db.getDataFromWord("notaword", true, true, true, true));
		assertTrue(db.isEnglishWord("BOOK"));
	}

	@Test
	public void marathiWord() throws Exception {
		String[] data = db.getDataFromOtherWord("पाणी", false, false);
		assertEquals("water", db.getEnglisWordFromSerial(data[0]));
		assertEquals("[\"पाणी\",\"water\"]", new JSONArray(data[3]).getJSONArray(0).getJSONArray(1).toString());
		assertEquals(Arrays.asList("big", "large"), db.searchEnglishFromOtherWords("मोठा"));
		assertTrue(db.searchEnglishFromOtherWords("घर").containsAll(Arrays.asList("house", "home")));
		assertTrue(db.isOtherWord("पुस्तक"));
		assertNull(db.getDataFromOtherWord("नसलेला", false, false));
	}

	@Test
	public void phrase() {
		List<List<String>> en = db.getDataFromWords("GOOD BOOK".split(" "), true);
		assertEquals(Arrays.asList("good", "चांगला", "छान"), en.get(0));
		assertEquals(Arrays.asList("book", "पुस्तक", "ग्रंथ"), en.get(1));
		List<List<String>> mr = db.getDataFromWords(new String[] { "पाणी", "it''s" }, false);
		assertEquals(Arrays.asList("पाणी", "water"), mr.get(0));
		assertEquals(Arrays.asList("it's"), mr.get(1));
	}

	@Test
	public void suggestions() {
		List<String> out = new ArrayList<String>();
		db.searchEnglishWords("BR", 10, out, true);
		assertEquals(Arrays.asList("brother"), out);
		List<String> mr = db.searchOtherWords("पा", 10, true);
		assertTrue(mr.contains("पाणी") && mr.contains("पाऊस"));
		assertEquals(1, db.searchOtherWords("xx", "पाण", 10, true).size());
		addCupboard();
		out.clear();
		db.searchEnglishWords("cup", 10, out, false);
		assertTrue(out.isEmpty());
		db.searchEnglishWords("cup", 10, out, true);
		assertEquals(Arrays.asList("CUPBOARD"), out);
		assertTrue(db.searchOtherWords("कपा", 10, false).isEmpty());
		assertEquals(Arrays.asList("कपाट"), db.searchOtherWords("कपा", 10, true));
	}

	@Test
	public void popup() throws Exception {
		assertEquals("[\"water\",\"पाणी\",\"जल\"]", db.getDataFromWordForPopup("water", 100).toString());
		assertEquals(1, db.getDataFromWordForPopup("notaword", 100).length());
		JSONArray mr = db.getDataFromOtherWordForPopup("मोठा", 100);
		assertEquals("[\"मोठा\",\"big\",\"large\"]", mr.toString());
		assertEquals("water", db.getHistoryWidthWord("add_time DESC").get(0)[1]);
		assertEquals("मोठा", db.getHistoryOtherWidthWord("add_time DESC").get(0)[2]);
	}

	@Test
	public void historyCapAndOrder() {
		String[] words = { "dog", "cat", "milk", "book", "tree" };
		for (int i = 0; i < words.length; i++) {
			String serial = db.getDataFromWord(words[i], false, false, false, false)[0];
			db.addToHistory(serial, words[i], 1000 + i, 3);
		}
		// "dog" and "cat" fell out; looking "book" up again refreshes its row
		db.addToHistory(db.getDataFromWord("book", false, false, false, false)[0], "book", 2000, 3);
		List<String[]> byTime = db.getHistoryWidthWord("add_time DESC");
		assertEquals(3, byTime.size());
		assertEquals("book", byTime.get(0)[1]);
		assertEquals("पुस्तक", byTime.get(0)[2]);
		assertEquals("2000", byTime.get(0)[3]);
		assertEquals("milk", db.getHistoryWidthWord("word ASC").get(1)[1]);
		db.removeFromHistory(Arrays.asList(byTime.get(0)[0]));
		assertEquals(2, db.getHistoryWidthWord("word ASC").size());
	}

	@Test
	public void studyPlanBothLanguages() {
		String water = db.getDataFromWord("water", false, false, false, false)[0];
		String big = db.getDataFromOtherWord("मोठा", false, false)[0];
		db.addToStudyPlan(water, "water", 5);
		assertTrue(db.isInStudyPlan("Water"));
		assertArrayEquals(new String[] { "water", "पाणी", "5" }, Arrays.copyOfRange(db.getStudyPlanWidthWord("word ASC").get(0), 1, 4));
		db.removeFromStudyPlan(water);
		assertFalse(db.isInStudyPlan("water"));

		db.addToStudyPlanOther(big, "मोठा", 7);
		db.addToStudyPlanOther(water, "पाणी", 8);
		List<String[]> rows = db.getStudyPlanOtherWidthWord("add_time DESC");
		assertArrayEquals(new String[] { "water", "पाणी", "8" }, Arrays.copyOfRange(rows.get(0), 1, 4));
		assertEquals("मोठा", db.getStudyPlanOtherWidthWord("word ASC").get(1)[2]);
		assertTrue(db.isInStudyPlanOther("मोठा"));
		db.removeFromStudyPlanOther(Arrays.asList(rows.get(1)[0]));
		assertFalse(db.isInStudyPlanOther("मोठा"));
	}

	@Test
	public void quizPools() {
		assertEquals(100, db.getMcqData(1, 100).size());
		assertEquals(0, db.getMcqData(2, 20).size());
		for (String w : new String[] { "dog", "cat", "cow", "horse" }) {
			String serial = db.getDataFromWord(w, false, false, false, false)[0];
			db.addToStudyPlan(serial, w, 1);
			db.addToHistory(serial, w, 1, 100);
		}
		db.addToHistoryOther(db.getDataFromOtherWord("गाय", false, false)[0], "गाय", 1, 100);
		assertEquals(4, db.getMcqData(2, 20).size());
		assertEquals(4, db.getMcqData(3, 20).size());
		String[] item = db.getMcqData(5, 20).get(0);
		assertArrayEquals(new String[] { "cow", "गाय" }, Arrays.copyOfRange(item, 1, 3));

		McqData toMarathi = db.getMcqData(item, true, 5);
		assertEquals("cow", toMarathi.getQuestion());
		assertEquals("गाय", toMarathi.getAnswer());
		assertTrue(toMarathi.isInStudyPlan());
		McqData toEnglish = db.getMcqData(db.getMcqData(1, 1).get(0), false, 1);
		List<String> options = Arrays.asList(toEnglish.getAnswer(), toEnglish.getWrongAnswer1(),
				toEnglish.getWrongAnswer2(), toEnglish.getWrongAnswer3());
		assertEquals(4, new java.util.HashSet<String>(options).size());
		assertTrue(db.searchEnglishFromOtherWords(toEnglish.getQuestion()).contains(toEnglish.getAnswer()));
		assertFalse(db.searchEnglishFromOtherWords(toEnglish.getQuestion()).contains(toEnglish.getWrongAnswer1()));
	}

	@Test
	public void backupThenRestore() throws Exception {
		addCupboard();
		db.addToHistory(db.getDataFromWord("cupboard", false, false, false, false)[0], "cupboard", 10, 100);
		db.addToStudyPlanOther(db.getDataFromOtherWord("पाणी", false, false)[0], "पाणी", 11);
		db.saveScore("Asha", 80, 0, 12);
		byte[] backup = db.getBackupBytes();

		// the reset that DictionaryActivity.resetDatabase does
		db.closeDB();
		DatabaseHelper.deleteDatabaseFile(context);
		DatabaseHelper.manageDatabase(context, false);
		db = new DatabaseAccessor(context);
		db.createTablesAndPorcess();
		assertNull(db.getDataFromWord("cupboard", false, false, false, false));

		db.restore(context, backup);
		db.restore(context, backup);
		assertEquals("कपाट", db.getDataFromWord("cupboard", false, false, false, false)[1]);
		assertEquals(1, db.getHistoryWidthWord("word ASC").size());
		assertEquals("water", db.getStudyPlanOtherWidthWord("word ASC").get(0)[1]);
		assertArrayEquals(new String[] { "12", "Asha", "80", "0", "0" }, Arrays.copyOfRange(db.getScores().get(0), 1, 6));
		try {
			db.restore(context, "not a backup".getBytes("UTF-8"));
			fail();
		} catch (Exception expected) {
		}
	}

	@Test
	public void upgradeKeepsUserData() throws Exception {
		addCupboard();
		db.addToStudyPlan(db.getDataFromWord("book", false, false, false, false)[0], "book", 3);
		db.closeDB();
		// the current file becomes an old version; start-up then runs as DictionaryActivity does
		File current = context.getDatabasePath(DatabaseHelper.getDatabaseFileName(400));
		assertTrue(current.renameTo(context.getDatabasePath(DatabaseHelper.getDatabaseFileName(17))));
		int version = DatabaseHelper.getExistingDatabaseFileVersion(context);
		assertEquals(17, version);
		DatabaseHelper.backupInFile(context, version);
		DatabaseHelper.manageDatabase(context, false);
		assertEquals(400, DatabaseHelper.getExistingDatabaseFileVersion(context));
		assertFalse(context.getDatabasePath(DatabaseHelper.getDatabaseFileName(17)).exists());
		db = new DatabaseAccessor(context);
		db.createTablesAndPorcess();
		db.loadWordFromFile(context, context.getDatabasePath("added.txt"));
		db.restoreFile(context, context.getDatabasePath("backup.txt"));
		assertFalse(context.getDatabasePath("added.txt").exists() || context.getDatabasePath("backup.txt").exists());
		assertEquals("कपाट", db.getDataFromWord("CUPBOARD", false, false, false, false)[1]);
		assertTrue(db.isInStudyPlan("book"));
	}

	@Test
	public void addedWordIsFound() throws Exception {
		addCupboard();
		String[] data = db.getDataFromWord("cupboard", false, false, false, false);
		assertEquals("कपाट", data[1]);
		JSONArray group = new JSONArray(data[3]).getJSONArray(0);
		assertEquals("noun", idsToPs.get(group.getInt(0)));
		assertEquals("[\"कपाट\",\"\",\"CLOSET\"]", group.getJSONArray(1).toString());
		assertEquals(Arrays.asList("CUPBOARD", "CLOSET"), db.searchEnglishFromOtherWords("कपाट"));
		assertEquals("CUPBOARD", db.getEnglisWordFromSerial(db.getDataFromOtherWord("कपाट", false, false)[0]));
	}

	/** Saves "cupboard" (noun कपाट, synonym closet) the way AddWordsDetailsViewController.save does. */
	void addCupboard() {
		int noun = (Integer) psToIds.get("noun");
		long otid = db.getOtEnId("कपाट", EncryptionUtils.encrypt("[\"CUPBOARD\",\"CLOSET\"]".getBytes()));
		db.addWord(db.addWord("CUPBOARD"), "कपाट", EncryptionUtils.encrypt(("[[" + noun + "," + otid + "]]").getBytes()));
		db.addWordsInOtherWordsTable(Arrays.asList("कपाट", "कपाट"));
		db.addUserWord("CUPBOARD", "{\"m\":\"कपाट\",\"o\":[{\"k\":\"noun\",\"v\":[[\"कपाट\",\"CUPBOARD\",\"CLOSET\"]]}]}");
	}
}
