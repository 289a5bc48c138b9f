/*
 * Drives the web app through a browser session to import a .qu question bank into a new class,
 * poll the install page until it finishes, and download the bank again. A second test sends a bank
 * that has a topic line but no questions and expects the upload page to refuse it.
 */
package dbEdit;

import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

import com.tallezo.mapleta.WebApp;

import configureTest.ManageModulesIT;

/**
 * A .qu question bank imported into a class through dbEdit.Upload, its install watched through
 * QBInstallAction, and downloaded again (UidDownloadAction).
 */
public class UploadIT {

	@Test
	public void bankIsImportedAndDownloaded() throws Exception {
		WebApp.Browser browser = new WebApp.Browser();
		// The nanosecond suffix gives each run a class name of its own instead of reusing one.
		ManageModulesIT.newClass(browser, "Banks " + System.nanoTime());
		String page = browser.post("modules/dbEdit.Upload", "actionID", "import_qb");
		assertTrue(page, page.contains("type=\"file\""));
		page = browser.upload("modules/dbEdit.Upload", "file", "lakes.qu",
				ManageModulesIT.BANK.getBytes(StandardCharsets.UTF_8), "actionID", "import_qb", "title-value", "Lakes",
				"groups", "use_topics");
		// Polls at most 50 times with 200 ms between tries, about ten seconds in all. Each page
		// seen before the download link appears must still report the install in progress, and the
		// loop stops as soon as the link shows.
		for (int i = 0; i < 50 && !page.contains("Download questions.qu"); i++) {
			assertTrue(page, page.contains("Installing the question bank"));
			Thread.sleep(200);
			page = browser.get("qbeditor/QBInstallAction.do");
		}
		// If all 50 tries pass without the link, this check fails and shows the last page as its
		// message.
		assertTrue(page, page.contains("The question bank is installed."));
		byte[] bank = browser.download("qbeditor/UidDownload.do?actionID=download");
		String text = new String(bank, StandardCharsets.UTF_8);
		// The status must be 200, and the body must hold both a question name and its text from
		// the uploaded bank.
		assertTrue(text, browser.status == 200 && text.contains("Erie") && text.contains("Click lake Erie"));
	}

	@Test
	public void emptyBankIsRefused() throws Exception {
		WebApp.Browser browser = new WebApp.Browser();
		ManageModulesIT.newClass(browser, "Banks " + System.nanoTime());
		String page = browser.upload("modules/dbEdit.Upload", "file", "empty.qu", "qu.1.topic=Empty@\n".getBytes(StandardCharsets.UTF_8),
				"actionID", "import_qb", "title-value", "Empty");
		assertTrue(page, page.contains("has no questions"));
	}
}
