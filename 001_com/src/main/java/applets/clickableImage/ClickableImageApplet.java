/*
 * Shows an image in an applet with polygon regions read from numbered applet parameters,
 * highlights the region under the pointer and records a chosen point by requesting a server URL.
 * init reads the locale, region and mode parameters and starts run on a background thread, which
 * loads the image, copies it onto an offscreen image and then sets gotImage. The mouse handlers
 * act only once gotImage is set and mode is select, and mouseUp makes the hovered region active
 * and calls sendClick. loadingStatus keeps the last status message so that mouseEnter can show it
 * again.
 */
package applets.clickableImage;

import applets.MessageUtilities;
import applets.util.URLEncoder;
import applets.util.WarningDialog;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Polygon;
import java.io.DataInputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

public class ClickableImageApplet extends Applet implements Runnable {

	boolean gotImage = false;
	Image image;
	Vector regions;
	Polygon activeRegion, currentRegion;
	boolean interact;
	String loadingStatus;
	private Frame holderFrame;
	private String baseURL = "";
	private String id;
	// Default locale for messages:
	Locale mtaLocale = new Locale("en", "US");

	/**
	 * Tries three ways in turn: the encoded tail as an absolute URL, then relative to the baseURL
	 * parameter, then relative to the document base; only a failure of the last attempt reaches
	 * the caller.
	 */
	private URL completeURL(String tail) throws MalformedURLException {
		try {
			// try without baseURL, since this might be a local file URL
			return new URL(URLEncoder.encode(tail));
		} catch (Exception exception) {
			try {
				// first try for a baseURL parameter, since our document URL
				// could be local
				return new URL(new URL(getParameter("baseURL")), URLEncoder
						.encode(tail));
			} catch (Exception exception2) {
				// last, try with the document base
				return new URL(getDocumentBase(), URLEncoder.encode(tail));
			}
		}
	}

	@Override
	public void destroy() {
		holderFrame.dispose();
	}

	/**
	 * Also reached when region parsing fails in init, so the dialog names the imageURL parameter
	 * even when the image was not the cause.
	 */
	public void dialog(Exception e) {
		showStatus(loadingStatus = MessageUtilities
				.getMessage(mtaLocale,
						"ClickableImageApplet.LoadingStatus.ErrorLoadingImage"));
		System.out.println("Exception: " + e.toString());
		e.printStackTrace();
		new WarningDialog(holderFrame, MessageUtilities
				.getMessage(mtaLocale,
						"ClickableImageApplet.LoadingClickableImage.Error.Part1")
				+ "\n \n"
				+ "   "
				+ getParameter("imageURL")
				+ "\n \n"
				+ MessageUtilities
						.getMessage(mtaLocale,
								"ClickableImageApplet.LoadingClickableImage.Error.Part2"),
				mtaLocale).show();
	}

	public void drawActiveRegion(Graphics g, Polygon p) {
		if ((p == null) || (p.npoints == 0))
			return;
		g.setPaintMode();
		g.setColor(Color.black);
		int i;
		// After the loop i equals npoints - 1, so the call below closes the outline back to vertex
		// 0; with three points the loop draws 0-1 and 1-2, and the closing line draws 2-0.
		for (i = 0; i < p.npoints - 1; i++) {
			drawThickLine(g, p.xpoints[i], p.ypoints[i], p.xpoints[i + 1],
					p.ypoints[i + 1]);
		}
		drawThickLine(g, p.xpoints[i], p.ypoints[i], p.xpoints[0], p.ypoints[0]);
		// In XOR mode each pixel is combined with the gray, so the fill alters the image inside
		// the region instead of covering it with flat black.
		g.setXORMode(new Color(128, 128, 128));
		g.fillPolygon(p.xpoints, p.ypoints, p.npoints);
	}

	public void drawPassiveRegion(Graphics g, Polygon p) {
		if ((p == null) || (p.npoints == 0))
			return;
		g.setColor(Color.black);
		// The fill comes first here and paint mode is restored before the outline, so the thin
		// outline is solid black; the active region uses the opposite order.
		g.setXORMode(new Color(127, 127, 127));
		g.fillPolygon(p.xpoints, p.ypoints, p.npoints);
		g.setPaintMode();
		int i;
		for (i = 0; i < p.npoints - 1; i++) {
			g.drawLine(p.xpoints[i], p.ypoints[i], p.xpoints[i + 1],
					p.ypoints[i + 1]);
		}
		g.drawLine(p.xpoints[i], p.ypoints[i], p.xpoints[0], p.ypoints[0]);
	}

	/**
	 * Three copies, one shifted a pixel right and one a pixel down, give a stroke about two pixels
	 * wide.
	 */
	private void drawThickLine(Graphics g, int x1, int y1, int x2, int y2) {
		g.drawLine(x1, y1, x2, y2);
		g.drawLine(x1 + 1, y1, x2 + 1, y2);
		g.drawLine(x1, y1 + 1, x2, y2 + 1);
	}

	/**
	 * Searches in parameter order, so where regions overlap the lower-numbered one wins; returns
	 * null when no region contains the point.
	 */
	public Polygon findRegion(int x, int y) {
		for (int i = 0; i < regions.size(); i++) {
			Polygon p = (Polygon) regions.elementAt(i);
			if (p.inside(x, y))
				return p;
		}
		return null;
	}

	@Override
	public void init() {
		String[] locale;
		try {
			// A missing mtalocale parameter makes getParameter return null, and the resulting
			// exception selects en_US; a value with more than three parts keeps the default
			// locale.
			locale = getParameter("mtalocale").split("_");
		} catch (Exception exception) {
			locale = "en_US".split("_");
		}

		if (locale.length == 1) {
			mtaLocale = new Locale(locale[0]);
		} else if (locale.length == 2) {
			mtaLocale = new Locale(locale[0], locale[1]);
		} else if (locale.length == 3) {
			mtaLocale = new Locale(locale[0], locale[1], locale[2]);
		}

		id = getParameter("id");
		holderFrame = new Frame(); // should put dialog boxes in context of the
									// frame
		try {
			String region;
			int i;
			StringTokenizer stz;
			setBackground(Color.white);
			// Image loading starts on its own thread while the regions are still being parsed.
			new Thread(this).start();
			regions = new Vector();
			// Reads region.1, region.2 and so on, stopping at the first missing number; "10,10
			// 50,10 30,40" gives six tokens and so three points, an odd last token is ignored, and
			// a non-number goes to the outer catch and dialog.
			for (i = 1; (region = getParameter("region." + i)) != null; i++) {
				stz = new StringTokenizer(region, ",\n\t ");
				int numPoints = stz.countTokens() / 2;
				Polygon p = new Polygon();
				for (int j = 0; j < numPoints; j++)
					p.addPoint(Integer.parseInt(stz.nextToken()), Integer
							.parseInt(stz.nextToken()));
				regions.addElement(p);
			}
			String activeStr;
			interact = "select".equals(getParameter("mode"));
			// Outside select mode the first region is shown as active; with no region parameters
			// elementAt(0) throws and dialog is shown.
			if (!interact)
				activeRegion = (Polygon) regions.elementAt(0);
			// The "x,y" active parameter picks the region containing that point and records it
			// with sendClick; without a comma substring throws and the active region is cleared.
			if ((activeStr = getParameter("active")) != null) {
				try {
					int x, y;
					int comma = activeStr.indexOf(',');
					x = Integer.parseInt(activeStr.substring(0, comma));
					y = Integer.parseInt(activeStr.substring(comma + 1));
					activeRegion = findRegion(x, y);
					sendClick(x, y);
				} catch (Exception e) {
					activeRegion = null;
				}
			}
		} catch (Exception e) {
			dialog(e);
		}
	}

	@Override
	public boolean mouseDrag(Event evt, int x, int y) {
		return mouseMove(evt, x, y);
	}

	@Override
	public boolean mouseEnter(Event event, int x, int y) {
		showStatus(loadingStatus); // override the default status message
		return true;
	}

	@Override
	public boolean mouseMove(Event evt, int x, int y) {
		if (interact && gotImage) {
			Polygon p = currentRegion;
			// The region is searched again only once the pointer leaves the current one, and a
			// repaint happens only when it changes, including a change to null.
			if ((currentRegion == null) || (!currentRegion.inside(x, y)))
				currentRegion = findRegion(x, y);
			// this avoids updating on every little motion within a region
			if (p != currentRegion)
				update(getGraphics());
			return true;
		} else
			return true;
	}

	@Override
	public boolean mouseUp(Event evt, int x, int y) {
		if (interact && gotImage) {
			// A click outside every region changes nothing and sends nothing.
			if (currentRegion != null) {
				activeRegion = currentRegion;
				sendClick(x, y);
				update(getGraphics());
			}
			return true;
		} else
			return true;
	}

	@Override
	public void paint(Graphics g) {
		if (gotImage)
			g.drawImage(image, 0, 0, this);
		else
			g.drawString(loadingStatus, 4, 34);
		drawActiveRegion(g, activeRegion);
		drawPassiveRegion(g, currentRegion);
	}

	@Override
	public void run() {
		try {
			showStatus(loadingStatus = MessageUtilities
					.getMessage(mtaLocale,
							"ClickableImageApplet.LoadingStatus.LoadingImage"));
			MediaTracker tracker = new MediaTracker(this);
			image = getImage(completeURL(getParameter("imageURL")));
			tracker.addImage(image, 0);
			// Passing true starts the load; while it runs the status alternates between the
			// loading message and blank every 500 ms.
			while (tracker.statusID(0, true) == MediaTracker.LOADING) {
				showStatus(MessageUtilities
						.getMessage(mtaLocale,
								"ClickableImageApplet.LoadingStatus.LoadingImage"));
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
				} // wait 500 ms
				showStatus("");
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
				} // wait 500 ms
			}
			if (tracker.isErrorID(0))
				throw new Exception(MessageUtilities
						.getMessage(mtaLocale,
								"ClickableImageApplet.LoadingStatus.ErrorLoadingImage"));
			// Drawing onto a new image with a white background turns transparent pixels white, and
			// paint then draws this copy.
			Image tempImage = createImage(image.getWidth(this), image
					.getHeight(this));
			tempImage.getGraphics().drawImage(image, 0, 0, Color.white, this);
			image = tempImage;
			gotImage = true;
			showStatus(loadingStatus = MessageUtilities
					.getMessage(mtaLocale,
							"ClickableImageApplet.LoadingStatus.MakeSelection"));
			repaint();
		} catch (Exception e) {
			dialog(e);
		}
	}

	private void sendClick(int x, int y) {
		String url;
		showStatus(loadingStatus = MessageUtilities
				.getMessage(mtaLocale,
						"ClickableImageApplet.LoadingStatus.RecordingSelection"));
		// The point and the clickable.image.response parameter are appended as they are, and
		// completeURL encodes the whole string.
		url = getBaseURL()
				+ "modules/util.PersistResponse"
				+ "?slash=/"
				+ "&"
				+ "clickable.image.response"
				+ "="
				+ getParameter("clickable.image.response")
				+ "&response="
				+ x
				+ ","
				+ y
				+ "&id=" + id;
		try {
			DataInputStream in = new DataInputStream(completeURL(url)
					.openStream());
			String line = in.readLine();
			in.close();
			// Only a first line of exactly "OK" counts as recorded; any other line, or none, keeps
			// the active region, while an exception below clears it.
			if ("OK".equals(line)) {
				showStatus(loadingStatus = MessageUtilities
						.getMessage(mtaLocale,
								"ClickableImageApplet.LoadingStatus.SelectionRecorded"));
			} else {
				showStatus(loadingStatus = MessageUtilities
						.getMessage(mtaLocale,
								"ClickableImageApplet.LoadingStatus.UnexpectedServerResponse"));
			}
		} catch (Exception e) {
			System.out.println("Exception: " + e.toString());
			e.printStackTrace();
			showStatus(loadingStatus = MessageUtilities
					.getMessage(mtaLocale,
							"ClickableImageApplet.LoadingStatus.SelectionNotRecorded"));
			activeRegion = null;
		}
	}

	// this avoids the first clearing the canvas then painting upon
	// which makes flicker
	@Override
	public void update(Graphics g) {
		paint(g);
	}

	private String getBaseURL() {
		// The baseURL parameter is read on first use and cached; while the field is blank it is
		// read again on each call.
		if (baseURL == null || baseURL.trim().length() == 0) {
			baseURL = getParameter("baseURL");
		}
		return baseURL;
	}

}
