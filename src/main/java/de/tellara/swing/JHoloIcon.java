/*
 * Shows a 64x64 label that cycles through up to 100 GIF frames read from the classpath. The
 * constructor loads every frame once. addNotify starts a Swing timer when the label joins a
 * displayed hierarchy, and removeNotify stops it. actionPerformed advances the frame on each tick.
 * Frames that failed to load stay null and are skipped with a console message, so the label keeps
 * showing the previous frame.
 */
package de.tellara.swing;

import java.awt.MediaTracker;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.Timer;

/**
 * This is a animated logo...
 */
public class JHoloIcon extends JLabel implements ActionListener {
    private Icon[] icons;
    private Timer myTimer;
    private int iconCounter;

    /**
     * Creates new JHoloIcon and loads all animation images.
     */
    public JHoloIcon() {
	super();
	setLayout(null);
	setSize(64, 64);
	// Frames are stored at indexes 0 to 99, but the resource files are numbered 1 to 100, hence i
	// + 1 below.
	this.icons = new Icon[100];
	for (int i = 0; i < icons.length; i++) {
	    this.icons[i] = getImageIcon(i + 1);
	}
	// If the first frame is missing, the label starts without an icon.
	if (this.icons[0] != null) {
	    this.setIcon(this.icons[0]);
	}
	myTimer = null;
	iconCounter = 0;
    }

    public void addNotify() {
	super.addNotify();
	if (myTimer == null) {
	    // A 40 ms delay gives 25 frames per second, so a full cycle of 100 frames takes 4 seconds;
	    // the timer is created once and reused on later addNotify calls.
	    myTimer = new Timer(40, this);
	}
	myTimer.start();
    }

    public void removeNotify() {
	super.removeNotify();
	// Stopping here keeps the timer from firing while the label is out of a displayed hierarchy.
	myTimer.stop();
    }

    public void actionPerformed(ActionEvent e) {

	// A hidden label stops its timer; it restarts only on the next addNotify, not when the label
	// becomes visible again.
	if (isVisible()) {
	    iconCounter++;
	    // Wraps after index 99 back to frame 0.
	    if (iconCounter >= icons.length) {
		iconCounter = 0;
	    }
	    if (icons[iconCounter] != null) {
		setIcon(icons[iconCounter]);
	    } else {
		System.out.println("Icon #" + iconCounter + " not existent");
	    }
	} else {
	    if (myTimer != null) {
		myTimer.stop();
	    }
	}
    }

    private ImageIcon getImageIcon(int imageNo) {
	String name = "/de/tellara/swing/images/logo64/l " + imageNo + ".gif";
	InputStream is = getClass().getResourceAsStream(name);
	byte[] imgBuf = null;

	if (is == null) {
	    System.out.println("Image not found: " + name);
	    return null;
	} else {
	    try {
		int bb;
		int asize = 0;
		int maxSize = 65536;
		byte[] tempImgBuf = new byte[maxSize];
		// Reads one byte at a time into a buffer that starts at 65536 bytes.
		while ((bb = is.read()) >= 0) {
		    // grow the buffer by doubling when it is full
		    if (asize >= maxSize) {
			// Doubling copies the old contents into the larger array; a 70000-byte file, for
			// example, grows the buffer once, from 65536 to 131072 bytes.
			byte[] newbuf = new byte[maxSize *= 2];
			for (int i = 0; i < tempImgBuf.length; i++) {
			    newbuf[i] = tempImgBuf[i];
			}
			tempImgBuf = newbuf;
		    }
		    tempImgBuf[asize++] = (byte) bb;
		}
		// Trims to the exact byte count, so ImageIcon receives only the image data.
		imgBuf = new byte[asize];
		for (int i = 0; i < imgBuf.length; i++) {
		    imgBuf[i] = tempImgBuf[i];
		}
		tempImgBuf = null;
	    } catch (java.io.IOException ioexc) {
		ioexc.printStackTrace();
		return null;
	    } finally {
		try {
		    is.close();
		} catch (java.io.IOException ioe) {
		}
	    }
	    if (imgBuf == null) {
		return null;
	    } else {
		ImageIcon ii = new ImageIcon(imgBuf);
		// Polls every 100 ms until the image is no longer in the LOADING state.
		while (ii.getImageLoadStatus() == MediaTracker.LOADING) {
		    try {
			Thread.sleep(100);
		    } catch (Exception e) {
		    }
		}

		// Errored or aborted images return null, the same as a missing file.
		if (ii.getImageLoadStatus() != MediaTracker.COMPLETE) {
		    return null;
		}
		return ii;
	    }
	}
    }
}
