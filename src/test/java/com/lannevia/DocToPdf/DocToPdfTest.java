/*
 * Drives the DocToPdf activity under Robolectric through what a user sees: the welcome and offline
 * toasts, the file chooser dialogs, converting a selected document by posting it to a local HTTP
 * converter, viewing and sharing the resulting PDF, the store links, the exit prompt, recreation
 * and press highlighting. Every test shares one converter server. Before each test, setUp points
 * the app at that server through the doctopdf.url system property, and tests that need a different
 * answer repoint it. The helpers idle the main looper after each click so that dialogs and toasts
 * can be checked, and awaitUpload polls until the activity clears its dialog field.
 */
package com.lannevia.DocToPdf;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import converter.ConvertServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(org.robolectric.RobolectricTestRunner.class)
public class DocToPdfTest {

	/**
	 * Started once for the class and stopped after all tests, so a context added by one test, such
	 * as /cut, stays registered for the tests that follow.
	 */
	private static HttpServer server;
	/**
	 * Robolectric's external storage root, read again before each test. The chooser lists it, and
	 * converted PDFs are expected in its DocToPdf folder.
	 */
	private File storage;

	@BeforeClass
	public static void startConverter() throws Exception {
		// Port 0 lets the system pick a free port, which pointAtConverter reads back through
		// getAddress.
		server = ConvertServer.start(0);
	}

	@AfterClass
	public static void stopConverter() {
		server.stop(0);
	}

	private static void pointAtConverter(String path) {
		System.setProperty("doctopdf.url", "http://127.0.0.1:" + server.getAddress().getPort() + path);
	}

	@Before
	public void setUp() {
		pointAtConverter("/?action=convert");
		storage = Environment.getExternalStorageDirectory();
	}

	private static void offline() {
		Context context = RuntimeEnvironment.getApplication();
		// Setting no active network makes the activity's connectivity check find no connection,
		// whether at start or at Convert.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	private static File write(File file, String text) throws Exception {
		// mkdirs creates nested folders such as DocToPdf so files can be placed in them. It simply
		// returns false when the folders already exist.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes());
		return file;
	}

	private static AlertDialog pick(String name) {
		ShadowAlertDialog list = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// When the name is missing, assertTrue fails with a readable message instead of clicking
		// index -1.
		int index = Arrays.asList(list.getItems()).indexOf(name);
		assertTrue(name + " listed", index >= 0);
		list.clickOnItem(index);
		// Idling runs the work the click posted, so the returned dialog is whatever the click
		// opened: a subfolder listing, a list shown again, or the old dialog if nothing new
		// opened.
		shadowOf(getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static DocToPdf start() {
		return Robolectric.buildActivity(DocToPdf.class).setup().get();
	}

	private DocToPdf selected() throws Exception {
		// RTF is a small text format that LibreOffice can convert, so the converter answers with a
		// real PDF.
		write(new File(storage, "report.rtf"), "{\\rtf1\\ansi Hello PDF\\par}");
		DocToPdf activity = start();
		click(activity, R.id.Open);
		pick("report.rtf");
		return activity;
	}

	private static void click(DocToPdf activity, int id) {
		click(activity.findViewById(id));
	}

	private static void click(View view) {
		view.performClick();
		shadowOf(getMainLooper()).idle();
	}

	/**
	 * Waits at most 1200 × 50 ms = 60 s for the upload to clear activity.dialog, idling the looper
	 * each round so posted UI updates run. On timeout it returns without failing, and the
	 * assertions after it fail instead.
	 */
	private static void awaitUpload(DocToPdf activity) throws InterruptedException {
		for (int i = 0; i < 1200 && activity.dialog != null; i++) {
			Thread.sleep(50);
			shadowOf(getMainLooper()).idle();
		}
	}

	private static void assertResultShown(DocToPdf activity, File pdf) {
		assertEquals("Path: " + pdf.getPath(), ((TextView) activity.findViewById(R.id.outfilename)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.openfolder).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.share).getVisibility());
	}

	@Test
	public void startWelcomesOnlineAndWarnsOffline() {
		DocToPdf activity = start();
		assertEquals("Welcome !", ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.openfolder).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.share).getVisibility());

		// The second start comes after going offline, so the latest toast comes from the new
		// activity.
		offline();
		start();
		assertEquals("Internet connection not available, please enable it !", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void chooseDocumentWalksFoldersAndRefusesPdf() throws Exception {
		write(new File(storage, "docs/report.docx"), "doc");
		write(new File(storage, "docs/old.pdf"), "pdf");
		write(new File(storage, "notes.txt"), "txt");
		DocToPdf activity = start();
		click(activity, R.id.Open);
		ShadowAlertDialog root = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Choose your file", root.getTitle());
		// Only "docs" is listed at the root: the folder is shown, while notes.txt there is not.
		assertEquals(Arrays.asList("docs"), Arrays.asList(root.getItems()));

		pick("docs");
		// Picking a PDF shows the allowed-extensions toast and lists the same folder again instead
		// of selecting the file.
		AlertDialog again = pick("old.pdf");
		assertEquals("Select .doc .docx .rtf .xls .xlsx .ods .odt Only", ShadowToast.getTextOfLatestToast());
		assertTrue(Arrays.asList(shadowOf(again).getItems()).contains("report.docx"));

		// The positive button of that listing returns to the root, which is why "docs" is picked
		// again.
		click(again.getButton(AlertDialog.BUTTON_POSITIVE));
		pick("docs");
		pick("report.docx");
		assertEquals("Selected: report.docx", ((TextView) activity.findViewById(R.id.filename)).getText().toString());
		assertEquals("File successfully selected", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void convertSavesThePdfAndShowsIt() throws Exception {
		DocToPdf activity = selected();
		click(activity, R.id.Convert);
		awaitUpload(activity);

		File pdf = new File(storage, "DocToPdf/report.pdf");
		// Compares the first four bytes with the PDF signature "%PDF".
		assertEquals("%PDF", new String(Files.readAllBytes(pdf.toPath()), 0, 4));
		assertResultShown(activity, pdf);
		assertEquals("Done !", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void convertNeedsAFileAndAConnection() throws Exception {
		click(start(), R.id.Convert);
		assertEquals("Please select a file...", ShadowToast.getTextOfLatestToast());

		DocToPdf activity = selected();
		offline();
		click(activity, R.id.Convert);
		assertEquals("Internet connection not available, please enable it !", ShadowToast.getTextOfLatestToast());
		assertNull(activity.dialog);
	}

	@Test
	public void convertRefusedShowsErrorAndClosesProgress() throws Exception {
		// The converter answers any query without action=convert with status 400 and no body,
		// which the app reports as a connection error.
		pointAtConverter("/?action=refuse");
		DocToPdf activity = selected();
		click(activity, R.id.Convert);
		// Taken right after the click, while the upload is still running, so it is the progress
		// dialog.
		Dialog progress = ShadowDialog.getLatestDialog();
		awaitUpload(activity);

		assertEquals("Uploading file", shadowOf(progress).getTitle());
		assertFalse(progress.isShowing());
		assertEquals("Connection error, try again later !", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(storage, "DocToPdf/report.pdf").exists());
	}

	@Test
	public void convertClosesProgressWhenTheFileOrTheDownloadFails() throws Exception {
		DocToPdf activity = selected();
		// Deleting the selected file after selection makes reading it for upload fail, and the
		// dialog must still end up cleared.
		new File(storage, "report.rtf").delete();
		click(activity, R.id.Convert);
		awaitUpload(activity);
		assertNull(activity.dialog);

		server.createContext("/cut", exchange -> {
			exchange.getRequestBody().readAllBytes();
			// Declares 1000 bytes but sends 4 and then closes, so the download ends early. The app
			// must close the progress dialog and show no result, and the latest toast stays the
			// one from selection.
			exchange.sendResponseHeaders(200, 1000);
			exchange.getResponseBody().write("%PDF".getBytes());
			exchange.close();
		});
		pointAtConverter("/cut");
		activity = selected();
		click(activity, R.id.Convert);
		awaitUpload(activity);
		assertNull(activity.dialog);
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.openfolder).getVisibility());
		assertEquals("File successfully selected", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void openPdfViewsItOrSaysNoViewer() {
		DocToPdf activity = start();
		activity.fout = new File(storage, "DocToPdf/report.pdf");
		click(activity, R.id.openfolder);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(activity.fout), view.getData());
		assertEquals("application/pdf", view.getType());

		// checkActivities(true) makes startActivity throw when no activity resolves the intent,
		// which leads to the no-viewer toast.
		shadowOf(activity.getApplication()).checkActivities(true);
		click(activity, R.id.openfolder);
		assertEquals("You don't have any PDF Viewer App installed!", ShadowToast.getTextOfLatestToast());
	}

	private static void assertSharesPdf(Intent chooser, File pdf) {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share PDF", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("application/pdf", send.getType());
		// The exact form of the stream URI is left open here, so only its ending is compared with
		// the file path.
		assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith(pdf.getPath()));
	}

	@Test
	public void sharePdfOpensChooser() {
		DocToPdf activity = start();
		activity.fout = new File(storage, "DocToPdf/report.pdf");
		click(activity, R.id.share);
		assertSharesPdf(shadowOf(activity).getNextStartedActivity(), activity.fout);
	}

	@Test
	public void shareRecentPdfFromMenu() throws Exception {
		File pdf = write(new File(storage, "DocToPdf/report.pdf"), "pdf");
		write(new File(storage, "DocToPdf/report.doc"), "doc");
		DocToPdf activity = start();
		Menu menu = new RoboMenu(activity);
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.share_menu)));
		assertEquals("Recent PDF files to share", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		pick("report.doc");
		// This toast lists the extensions in another order than the chooser's toast, and each test
		// pins the text exactly as shown.
		assertEquals("Select .doc .docx .rtf .xls .xlsx .odt .ods Only", ShadowToast.getTextOfLatestToast());
		// null means picking the non-PDF file started no activity.
		assertNull(shadowOf(activity).getNextStartedActivity());
		pick("report.pdf");
		assertSharesPdf(shadowOf(activity).getNextStartedActivity(), pdf);
	}

	private static void assertOkOpensStore(DocToPdf activity, int image, String title, String store) {
		click(activity, image);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, shadowOf(alert).getTitle());
		click(alert.getButton(AlertDialog.BUTTON_POSITIVE));
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(Uri.parse(store), market.getData());
	}

	@Test
	public void rateOpensStorePage() {
		assertOkOpensStore(start(), R.id.Rate, "Rate us on Google Play !", "market://details?id=com.lannevia.DocToPdf");
	}

	@Test
	public void upgradeOpensProStorePage() {
		assertOkOpensStore(start(), R.id.Upgrade, "Upgrade Now !", "market://details?id=com.lannevia.DocToPdfPro");
	}

	@Test
	public void exitAsksFirst() {
		DocToPdf stays = start();
		stays.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure want to exit?", shadowOf(ask).getMessage());
		click(ask.getButton(AlertDialog.BUTTON_NEGATIVE));
		assertFalse(stays.isFinishing());

		DocToPdf leaves = start();
		leaves.onBackPressed();
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		assertTrue(leaves.isFinishing());
	}

	@Test
	public void rotationKeepsTheResult() {
		ActivityController<DocToPdf> controller = Robolectric.buildActivity(DocToPdf.class).setup();
		File pdf = new File(storage, "DocToPdf/report.pdf");
		controller.get().fout = pdf;
		// recreate destroys and rebuilds the activity, so this passes only if fout survives the
		// configuration change and the result views are shown again.
		DocToPdf activity = controller.recreate().get();
		assertResultShown(activity, pdf);
	}

	@Test
	public void imagesTurnBlueWhilePressed() {
		DocToPdf activity = start();
		for (int id : new int[] { R.id.Open, R.id.Convert, R.id.Rate, R.id.Upgrade }) {
			View image = activity.findViewById(id);
			// A touch down at (1, 1) falls inside the view. The background must be blue while
			// pressed and white again after the touch up.
			image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
			assertEquals(Color.BLUE, ((ColorDrawable) image.getBackground()).getColor());
			image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
			assertEquals(Color.WHITE, ((ColorDrawable) image.getBackground()).getColor());
		}
	}
}
