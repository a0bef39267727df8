package cn.quavilix.ebooks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Browsing the sdcard and book folders, setting book folders and removing files, over HTTP. */
public class BrowseAndRemoveTest extends ServedWebapp {

	@Test
	public void sdcardDirListGivesSortedFoldersOnly() throws Exception {
		new File(SDCARD, "Music").mkdirs();
		new File(SDCARD, "Books").mkdirs();
		new File(SDCARD, ".hidden").mkdirs();
		file("notes.txt", "x");
		assertEquals("Books~Music~", get("SdcardDirList"));
	}

	@Test
	public void bookDirSetSavesFoldersThatBookDirGetReads() throws Exception {
		assertEquals("EBOOK\n", get("BookDirGet"));
		String dirs = URLEncoder.encode("A;B,iReader\nC，D；E", StandardCharsets.UTF_8);
		assertEquals("1", get("BookDirSet?bookdir=" + dirs));
		assertEquals("A\nB\nC\nD\nE\n", get("BookDirGet"));
		assertTrue(new File(SDCARD, "C").isDirectory());
		assertFalse(new File(SDCARD, "iReader").exists());
		assertEquals("-1", get("BookDirSet?bookdir=iReader"));
		assertEquals("A\nB\nC\nD\nE\n", get("BookDirGet"));
		assertEquals("-1", get("BookDirSet"));
	}

	@Test
	public void dirListCountsEbooksOfEachFolderAndInstalledReader() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo reader = new PackageInfo();
		reader.packageName = "com.chaozh.iReaderFree";
		shadowOf(app.getPackageManager()).installPackage(reader);
		file("EBOOK/a.txt", "a");
		file("EBOOK/deep/b.epub", "b");
		file("EBOOK/song.mp3", "c");
		file("iReader/books/c.umd", "d");
		String cata = get("DirList");
		assertTrue(cata, cata.startsWith("{\"cata\":[{\"id\":\"0\",\"tt\":\"SD存储卡\""));
		assertTrue(cata, cata.contains("{\"id\":\"1\",\"tt\":\"iReader\",\"num\":\"1\""));
		assertTrue(cata, cata.contains("{\"id\":\"2\",\"tt\":\"EBOOK\",\"num\":\"2\""));
		assertEquals(2, PreferenceManager.getDefaultSharedPreferences(app).getInt("ebooknumber", -1));
	}

	@Test
	public void ebookListListsFolderAllFoldersAndSearch() throws Exception {
		get("BookDirSet?bookdir=EBOOK;Novels");
		File a = file("EBOOK/a.txt", "a");
		file("EBOOK/song.mp3", "m");
		File story = file("Novels/old/long story.pdf", "b");
		String dir = get("EbookList?listtype=dir&value=EBOOK");
		assertTrue(dir, dir.startsWith("{\"mata\":[{\"id\":\"0\",\"nm\":\"a.txt\",\"tp\":\"txt\",\"sz\":\"1 B\""));
		assertTrue(dir, dir.contains("\"ic\":\"\\/icons\\/txt.png\",\"url\":\"" + a.getPath().replace("/", "\\/") + "\""));
		assertFalse(dir, dir.contains("song"));
		String all = get("EbookList?listtype=dir&value=sdcard");
		assertTrue(all, all.contains("a.txt") && all.contains("long story.pdf") && !all.contains("song"));
		String found = get("EbookList?listtype=search&value=story");
		assertTrue(found, found.contains(story.getPath().replace("/", "\\/")));
		assertFalse(found, found.contains("a.txt"));
		assertEquals("{\"mata\":[]}", get("EbookList?listtype=other&value=EBOOK"));
	}

	@Test
	public void fileRemoveDeletesFilesAndFoldersOnTheSdcardOnly() throws Exception {
		File book = file("EBOOK/a.txt", "a");
		File folder = file("Old/sub/b.txt", "b").getParentFile().getParentFile();
		assertEquals("1", get("FileRemove?filePathName=" + book + "@" + folder));
		assertFalse(book.exists() || folder.exists());
		File outside = File.createTempFile("outside", ".txt");
		try {
			assertEquals("-1", get("FileRemove?filePathName=" + outside));
			assertTrue(outside.exists());
		} finally {
			outside.delete();
		}
		assertEquals("-1", get("FileRemove?filePathName=" + book));
		assertEquals("-1", get("FileRemove"));
	}
}
