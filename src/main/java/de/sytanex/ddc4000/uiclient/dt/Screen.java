/*
 * Manages a fixed-capacity stack of dialogs on one display and turns their input, timer and
 * drawing into calls on a ScreenSpi backend. Every dialog change locks input by setting
 * inputLockMillis to Long.MAX_VALUE and unlocks it after a full redraw. Touch and key events go
 * only to the top dialog, translated from screen pixels into its zoomed coordinates. redraw merges
 * dirty rectangles into one bounding box under redrawLock, and each onTimer call hands that box to
 * doRedraw, which paints every dialog bottom to top with its own clip. The drawing primitives clip
 * against that clip in dialog coordinates, then scale by the drawing dialog's zoom and offset.
 */
package de.sytanex.ddc4000.uiclient.dt;

import de.tellara.kup.util.SystemTime;
import de.sytanex.ddc4000.uiclient.dt.variable.Variable;
import de.sytanex.ddc4000.uiclient.util.Logger;

import java.awt.event.KeyEvent;

public final class Screen {
	
	private Center 				center;
	private final int 			width;
	private final int 			height;
	private final ScreenSpi 	screenSpi;
	/**
	 * Slot 0 holds the root dialog and dialogStackIndex points at the top; slots above the index
	 * are set to null as dialogs close. The length comes from aMaxOpenedDialogs, and pushDialog
	 * refuses to grow past it.
	 */
	private Dialog[] 			dialogStack;
	/**
	 * -1 means no dialog is open.
	 */
	private int 				dialogStackIndex = -1;
	/**
	 * Non-null only while doRedraw is painting a dialog; the drawing primitives use it to map
	 * dialog coordinates to screen pixels, and pass coordinates through unchanged when it is null.
	 */
	private Dialog 				actDrawDialog;
	/**
	 * 0 means unlocked and Long.MAX_VALUE locks until a dialog change ends; any other value is the
	 * time until which lockDialogInput blocks input, and the first input at or after that time
	 * clears it.
	 */
	private long 				inputLockMillis;
	private long				lastInteractionMillis;
	/**
	 * Colour index for the margin painted around a root dialog that is smaller than the screen.
	 */
	private int 				frameColorIndex = 86;
	/**
	 * Current clip in dialog coordinates; clipX2 and clipY2 are exclusive right and bottom edges,
	 * kept equal to clipX + clipW and clipY + clipH.
	 */
	private int 				clipX;
	private int 				clipX2;
	private int 				clipY;
	private int 				clipY2;
	private int 				clipW;
	private int 				clipH;

	Screen(final Center aCenter, int aWidth, int aHeight, ScreenSpi aScreenSpi, int aMaxOpenedDialogs)
	{
		center 		 = aCenter;
		width        = aWidth;
		height       = aHeight;
		screenSpi    = aScreenSpi;
		dialogStack = new Dialog[aMaxOpenedDialogs];
		// Starts in the exit state; this literal is the same interned string as AP_EXIT, so
		// isRunning returns false until start is called.
		actionPoint = "exit";
	}

	synchronized void start()
	{
		lastInteractionMillis = System.currentTimeMillis();
		// Empties the stack and queues a full-screen redraw, which the next onTimer paints,
		// showing the default background while no dialog is open.
		actDrawDialog = null;
		dialogStackIndex = -1;
		setActionPoint(AP_INIT);
		redraw(0,0,width,height);
	}

	synchronized void stop()
	{
		unsetDialog();
		setActionPoint(AP_EXIT);
	}
	
	public boolean isRunning()
	{
		// Compared by reference, which holds because action points are set from the string
		// constants below.
		if(actionPoint != AP_EXIT) return true;
		return false;
	}

	/**
	 * Replaces the whole stack with aDialog as the new root: each open dialog, top first, is
	 * disposed if disposeOnClose says so or else only deactivated, and its slot is then cleared.
	 */
	synchronized void setDialog( Dialog aDialog)
	{
		setActionPoint( AP_SETDIALOG);
		try {
			inputLockMillis = Long.MAX_VALUE;// lock all input operations
			while(dialogStackIndex >= 0){
				if(dialogStack[dialogStackIndex].disposeOnClose()) {
					dialogStack[dialogStackIndex].dispose();
				}
				else {
					dialogStack[dialogStackIndex].setActivated(false);
				}
				dialogStack[dialogStackIndex--] = null;
			}
			// pushDialog redraws the screen and lifts the input lock; if activation throws, the
			// stack stays empty and the exception propagates after the finally resets the action
			// point.
			pushDialog( aDialog);
			traceMemory();
		} finally {
			setActionPoint(AP_IDLE);
		}
	}

	/**
	 * Keeps the root dialog in slot 0 and closes only the dialogs above it, so the stack ends as
	 * root plus aDialog; with an empty stack, aDialog becomes the root.
	 */
	synchronized void setPopDialog( PopDialog aDialog)
	{
		setActionPoint( AP_SETPOPDIALOG);
		try {
			inputLockMillis = Long.MAX_VALUE;// lock all input operations
			while(dialogStackIndex > 0){
				if(dialogStack[dialogStackIndex].disposeOnClose()) {
					dialogStack[dialogStackIndex].dispose();
				}
				else {
					dialogStack[dialogStackIndex].setActivated(false);
				}
				dialogStack[dialogStackIndex--] = null;
			}
			pushDialog( aDialog);
			traceMemory();
		} finally {
			setActionPoint(AP_IDLE);
		}
	}

	/**
	 * Closes every dialog, repaints the whole screen and unlocks input; stop calls it, and on an
	 * empty stack it only redraws and unlocks.
	 */
	synchronized void unsetDialog()
	{
		setActionPoint( AP_UNSETDIALOG);
		try {

			inputLockMillis = Long.MAX_VALUE;		// lock all input operations
			while(dialogStackIndex >= 0){
				if(dialogStack[dialogStackIndex].disposeOnClose()) {
					dialogStack[dialogStackIndex].dispose();
				}
				else {
					dialogStack[dialogStackIndex].setActivated(false);
				}
				dialogStack[dialogStackIndex--] = null;
			}
			dialogStackIndex = -1;
			redraw(0,0,width,height);
									// unlock all input operations
			inputLockMillis = 0;
			screenSpi.showNormalCursor();
		} finally {
			setActionPoint(AP_IDLE);
		}
	}

	/**
	 * Callers hold the Screen monitor. Overflow is checked before anything changes: with capacity
	 * 3 and index 2, a push throws and leaves the stack as it was.
	 */
	private void pushDialog( Dialog aDialog)
	{
		if( dialogStackIndex >= dialogStack.length -1)
			throw new IllegalStateException("dialog stack overflow");
		inputLockMillis = Long.MAX_VALUE;// lock all input operations
		dialogStack[++dialogStackIndex] = aDialog;

		RuntimeException dispatchingException = null;
		try {
			aDialog.setActivated( true);
		} catch( RuntimeException re) {
			dialogStack[dialogStackIndex--] = null;
			dispatchingException = re;
		}
		redraw(0,0,width,height);
		inputLockMillis = 0;
		screenSpi.showNormalCursor();

		if( dispatchingException != null)
			throw dispatchingException;
	}
	
	/**
	 * Closes only the top dialog and repaints, uncovering the one below; on an empty stack it
	 * throws before the action point changes.
	 */
	synchronized void popDialog()
	{
		if(dialogStackIndex < 0)
			throw new IllegalStateException("dialog stack underflow");

		setActionPoint( AP_POPDIALOG);
		try {
			inputLockMillis = Long.MAX_VALUE;// lock all input operations
			if(dialogStack[dialogStackIndex].disposeOnClose()) {
				dialogStack[dialogStackIndex].dispose();
			}
			else {
				dialogStack[dialogStackIndex].setActivated(false);
			}
			dialogStack[dialogStackIndex--] = null;
			redraw(0,0,width,height);
									// unlock all input operations
			inputLockMillis = 0;
			screenSpi.showNormalCursor();
		} finally {
			setActionPoint(AP_IDLE);
		}
	}

	/**
	 * Blocks touch and key input for 5000 ms from now. It is not synchronized, so a dialog handler
	 * can call it while it runs. The lock lifts at the first input event after it expires, or
	 * earlier when any dialog change resets it to 0.
	 */
	public void lockDialogInput()
	{
		inputLockMillis = SystemTime.getCurrentTimeMillis() + 5000;
		screenSpi.showBusyCursor();
	}
	
	Dialog getActDialog()
	{
		if(dialogStackIndex < 0)
			return null;
		return dialogStack[dialogStackIndex];
	}

	Dialog getRootDialog()
	{
		if(dialogStackIndex< 0)
			return null;
		return dialogStack[0];
	}

	/**
	 * Sucht die Variable in den Dialogen, vom obersten zum untersten.
	 */
	synchronized Variable findDialogVariable(String aName)
	{
		// Because the search runs from the top down, a variable in a pop-up shadows one with the
		// same name in the root dialog.
		setActionPoint( AP_FINDVARIABLE);
		try {
			for(int i=dialogStackIndex; i >= 0; i--){
				Dialog d = dialogStack[i];
				Variable var = d.getVariableHome().get(aName);
				if( var != null) return var;
			}
		} finally {
			setActionPoint(AP_IDLE);
		}
		return null;
	}
	
	/**
	 * Converts screen pixels into the top dialog's coordinates: with x offset 10 and zoom 2, a
	 * press at x 50 reaches the dialog at (50-10)/2 = 20.
	 */
	synchronized void onPressed( int aX, int aY)
	{
		if(dialogStackIndex < 0)
			return;

		// Berührungszeit vom neuem Dialog aus als Basis nehmen!
		lastInteractionMillis = SystemTime.getCurrentTimeMillis();

		Dialog d = dialogStack[dialogStackIndex];
		if( d == null) return;

		int zf 		= d.getScreenZoomFactor();
		int xoff 	= d.getScreenXOffset();
		int yoff 	= d.getScreenYOffset();

		// lastInteractionMillis is already updated, so a press swallowed by the lock still counts
		// as interaction. A timed lock that has expired is cleared here and the normal cursor
		// restored before the press is delivered.
		if(inputLockMillis > 0){
			if(inputLockMillis > lastInteractionMillis) {
				Logger.info("INPUT LOCKED!");
				return;				 
			}
			inputLockMillis = 0;
			screenSpi.showNormalCursor();
		}

		setActionPoint( AP_ONPRESSED);
		dialogStack[dialogStackIndex].onPressed( (aX-xoff)/zf, (aY-yoff)/zf);
		setActionPoint(AP_IDLE);	
	}

	/**
	 * Returns true when the event is absorbed here: no dialog is open, the event is already
	 * consumed, or input is locked (the event is then consumed). Otherwise it returns the top
	 * dialog's onKey result.
	 */
	synchronized boolean onKey( KeyEvent aKeyEvent)
	{
		if(dialogStackIndex < 0 || aKeyEvent.isConsumed()) return true;

		// Berührungszeit vom neuem Dialog aus als Basis nehmen!
		lastInteractionMillis = SystemTime.getCurrentTimeMillis();
		if(inputLockMillis > 0){
			if(inputLockMillis > lastInteractionMillis) {
				aKeyEvent.consume();
				return true;				 
			}
			inputLockMillis = 0;
			screenSpi.showNormalCursor();
		}

		setActionPoint( AP_ONKEY);
		boolean ret = dialogStack[dialogStackIndex].onKey( aKeyEvent);
		setActionPoint(AP_IDLE);
		return ret;	
	}
	
	public long getLastInteractionMillis()
	{
		return lastInteractionMillis;
	}

	/**
	 * Right and bottom edges are exclusive, so getClipRight() - getClipLeft() equals
	 * getClipWidth().
	 */
	public int getClipLeft()
	{
		return clipX;
	}
	public int getClipRight()
	{
		return clipX2;
	}
	public int getClipTop()
	{
		return clipY;
	}
	public int getClipBottom()
	{
		return clipY2;
	}

	public int getClipX()		{ return clipX; }
	public int getClipY()		{ return clipY; }
	public int getClipWidth()	{ return clipW; }
	public int getClipHeight() 	{ return clipH; }


	/**
	 * Half-open overlap test of the component, placed at the parent origin plus its own position.
	 * A component at x 0 with width 10 lies outside a clip starting at x 10, since 0 + 10 <= 10.
	 */
	public boolean isInClip( int aParentX, int aParentY, Component aComponent)
	{
		int x1 = aParentX + aComponent.getX();
		if( x1 >= clipX2) return false;
		int y1 = aParentY + aComponent.getY();
		if( y1 >= clipY2) return false;
		if( x1 + aComponent.getWidth() <= clipX) return false;
		if( y1 + aComponent.getHeight() <= clipY) return false;
		return true;
	}

	public boolean isInClip( int aX, int aY, int aWidth, int aHeight)
	{
		if( aX >= clipX2) return false;
		if( aY >= clipY2) return false;
		if( aX + aWidth <= clipX) return false;
		if( aY + aHeight <= clipY) return false;
		return true;
	}

	/**
	 * Meant to run on the thread inside doRedraw; from any other thread a stack trace is printed,
	 * but the clip is still changed.
	 */
	private void setClip( int aX, int aY, int aWidth, int aHeight)
	{
		if(actRedrawThread != Thread.currentThread()) {
			// darf nur von der ui-thread aus erfolgen
			new Throwable().printStackTrace();
		}
		
		clipX = aX;
		clipX2 = aX + aWidth;
		clipY = aY;
		clipY2 = aY + aHeight;
		clipW = aWidth; 
		clipH = aHeight; 

	}

	/**
	 * Schneidet den aktuellen Clip auf mindestens die geg. Zahlen und liefert alten clip zurück.
	 * Kann anschliessend zum neuen setzen mit setClip( lastClip) benutzt werden. 
	 */
	public long clipClip( int aX, int aY, int aWidth, int aHeight)
	{
		if(actRedrawThread != Thread.currentThread()) {
			// darf nur von der ui-thread aus erfolgen
			new Throwable().printStackTrace();
		}
		
		// Intersects the clip with the given rectangle. For example, clip (0,0,100,100) clipped
		// with (50,20,100,30) becomes (50,20,50,30), and the returned value restores (0,0,100,100)
		// through setClip(long). Disjoint rectangles leave a zero or negative width or height.
		long oldclip = getClip();
		int x2 = aX + aWidth;
		int y2 = aY + aHeight;
		
		if( aX > clipX)	clipX = aX;
		if( aY > clipY)	clipY = aY;

		if( x2 < clipX2)	clipX2 = x2;
		if( y2 < clipY2)	clipY2 = y2;

		clipW = clipX2 - clipX;
		clipH = clipY2 - clipY;

		return oldclip;
	}

	/**
	 * Packs x, y, width and height into 16 bits each, with x highest: clip (10,20,100,50) gives
	 * 0x000A001400640032. Only values in the signed 16-bit range come back unchanged from
	 * setClip(long).
	 */
	public long getClip()
	{
		long l = ((long)clipX) << 48;
		l += (((long)clipY) & 0xffff) << 32;
		l += (((long)clipW) & 0xffff) << 16;
		l += ((long)clipH) & 0xffff;
		return l; 
	}

	public void setClip( long aNewclip)
	{
		if(actRedrawThread != Thread.currentThread()) {
			// darf nur von der ui-thread aus erfolgen
			new Throwable().printStackTrace();
		}

		// Each short cast keeps the low 16 bits of a field and sign-extends them, which reverses
		// getClip for values from -32768 to 32767.
		short x = (short)(aNewclip>>48);
		short y = (short)(aNewclip>>32);
		short w = (short)(aNewclip>>16);
		short h = (short)aNewclip;
		setClip( x,y,w,h);
	}
		
	public void drawImage(ScreenImage aSrcImage, 
			int aSrcX, int aSrcY,
			int aSrcWidth, int aSrcHeight,
			int aScreenX, int aScreenY)
	{
		// Unlike fillRect, this does not consult the clip. It clamps the source size to the image
		// and maps the position to screen pixels, then passes zf and -1 as aFromColorIndex to the
		// backend.
		if(aSrcImage.width < aSrcWidth) aSrcWidth = aSrcImage.width;
		if(aSrcImage.height < aSrcHeight) aSrcHeight = aSrcImage.height;
		int zf = 1;
		if( actDrawDialog != null){
			zf	=	actDrawDialog.getScreenZoomFactor();
			aScreenX = (actDrawDialog.getScreenXOffset() + (zf*aScreenX));
			aScreenY = (actDrawDialog.getScreenYOffset() + (zf*aScreenY));
		}
		screenSpi.drawImage(zf, aSrcImage, aSrcX, aSrcY,
							aSrcWidth, aSrcHeight, aScreenX, aScreenY, -1);
	}

	public void fillRect(int aX, int aY,
			int aWidth, int aHeight, int aColorIndex)
	{
		// Clips in dialog coordinates, then scales to screen pixels. With clip (0,0,100,100),
		// fillRect(-10,90,30,20) trims to (0,90,20,10); with zoom 2 and both offsets 5 it fills
		// (5,185,40,20).
		if(aWidth<=0 || aHeight <= 0) return;
		// An aX equal to clipX2 passes this test, but the trimming below cuts its width to 0 and
		// returns there.
		if( aX > clipX2 || aY > clipY2) return;
		
		{
			int x = aX;
			int y = aY;
			int w = aWidth;
			int h = aHeight;
			int x2 = x + w;
			if( x2 <= clipX) return;
			int y2 = y + h;
			if( y2 <= clipY) return;
			int i = clipX - x;
			if(i>0) {
				x = clipX;
				w -= i;
			}

			i = x2 - clipX2;
			if(i>0){
				w -= i;
			}

			if(w <=0) return;

			i = clipY - y;
			if(i>0){
				y = clipY;
				h -= i;
			}

			i = y2 - clipY2;
			if(i>0){
				h -= i;
			}
			
			if(h <=0) return;
			
			if( actDrawDialog != null){
				int zf	 =	actDrawDialog.getScreenZoomFactor();
				x = (actDrawDialog.getScreenXOffset() + (zf*x));
				y = (actDrawDialog.getScreenYOffset() + (zf*y));
				w *= zf;
				h *= zf;
			}
		
			screenSpi.fillRect(x,y,w,h,aColorIndex);
		}
	}


	public void changeRect(int aX, int aY,
			int aWidth, int aHeight, int aFromColorIndex, int aToColorIndex)
	{
		// Same clipping and scaling as fillRect; the result and both colour indices are then
		// passed to the backend's changeRect.
		if(aWidth<=0 || aHeight <= 0) return;
		if( aX > clipX2 || aY > clipY2) return;

			int x = aX;
			int y = aY;
			int w = aWidth;
			int h = aHeight;
			int x2 = x + w;
			if( x2 <= clipX) return;
			int y2 = y + h;
			if( y2 <= clipY) return;
			int i = clipX - x;
			if(i>0) {
				x = clipX;
				w -= i;
			}

			i = x2 - clipX2;
			if(i>0){
				w -= i;
			}

			if(w <=0) return;

			i = clipY - y;
			if(i>0){
				y = clipY;
				h -= i;
			}

			i = y2 - clipY2;
			if(i>0){
				h -= i;
			}

			if(h <=0) return;

			if( actDrawDialog != null){
				int zf	 =	actDrawDialog.getScreenZoomFactor();
				x = (actDrawDialog.getScreenXOffset() + (zf*x));
				y = (actDrawDialog.getScreenYOffset() + (zf*y));
				w *= zf;
				h *= zf;
			}

			screenSpi.changeRect(x,y,w,h, aFromColorIndex, aToColorIndex);
	}

	/**
	 * Guards only the dirty rectangle, so redraw can be called from any thread without waiting for
	 * the Screen monitor held during drawing.
	 */
	private final Object redrawLock = new Object();

	/** Alle Angaben bezüglich des Default-Bereichs (ohne Zoom) */
	private int 	redrawX = -1;
	/**
	 * A redrawX of -1 marks the dirty rectangle as empty; the other three fields count only when
	 * redrawX is 0 or more.
	 */
	private int 	redrawY;
	private int 	redrawW; 
	private int 	redrawH;

	/**
	 * Runs the top dialog's timer handler and prints and swallows its runtime exceptions, so the
	 * repaint below always happens.
	 */
	synchronized void onTimer( long aTimerMillis)
	{
		setActionPoint( AP_ONTIMER);

		if(dialogStackIndex >= 0) {
			try {
				dialogStack[dialogStackIndex].onTimer( aTimerMillis);
			}
			catch(RuntimeException re){
				re.printStackTrace();
			}
		}

		doRedraw();

		setActionPoint(AP_IDLE);
	}

	/**
	 * Thread currently inside doRedraw; the clip setters print a stack trace when they are called
	 * from any other thread.
	 */
	private Thread actRedrawThread = null;
	
	private void doRedraw()
	{
		try {
			
			actRedrawThread = Thread.currentThread();
			setActionPoint( AP_REDRAW);

			int rx = 0, ry= 0, rw= 0, rh= 0;

			// Takes and clears the dirty rectangle in one step, so redraw calls made during
			// painting start a fresh rectangle for the next tick. The early return on an empty
			// rectangle also skips screenSpi.doRedraw.
			synchronized(redrawLock){
				if( redrawX < 0 || redrawY < 0 || redrawW <= 0 || redrawH <= 0) return;
				rx = redrawX;
				ry = redrawY;
				rw = redrawW;
				rh = redrawH;
				redrawX = -1;
			}

			if(dialogStackIndex >= 0){

				synchronized( this){

					setActionPoint( AP_DRAW);
					
					int rx2 = rx + rw;
					int ry2 = ry + rh;

					// Painting goes bottom to top so pop-ups cover the dialogs beneath them; an
					// exception in one dialog is printed and the others still paint.
					for(int i=0; i <= dialogStackIndex; i++){
						try {
							actDrawDialog = dialogStack[i];

							if(i==0) {
								// A full redraw of a root dialog smaller than the screen first
								// fills the whole screen with frameColorIndex, painting the margin
								// around it.
								if((actDrawDialog.getWidth() < width
										|| actDrawDialog.getHeight() < height)
										&& rx==0 && ry==0
										&& rw >= actDrawDialog.getWidth()
										&& rh >= actDrawDialog.getHeight())
								{
									screenSpi.fillRect(0,0, width, height, frameColorIndex);
								}
							}
							
							int zf =actDrawDialog.getScreenZoomFactor();
							int xo = actDrawDialog.getScreenXOffset();
							int yo = actDrawDialog.getScreenYOffset();

							// Neuberechnung im Dialog-System
							int cx	= (rx - xo) / zf;
							// Maps the screen rectangle into dialog coordinates, rounding the
							// start down and the end up so partly covered dialog pixels repaint.
							// For example, rx 5, rw 10, offset 0 and zoom 2 give cx 2 and cx2
							// (15+1)/2 = 8, which is then clamped to the dialog size.
							if( cx < 0) cx = 0;
							int cy	= (ry - yo) / zf;
							if( cy < 0) cy = 0;
							int cx2 = (rx2 - xo + zf - 1) / zf;
							if( cx2 > actDrawDialog.getWidth()) cx2 = actDrawDialog.getWidth();
							int cy2	= (ry2 - yo + zf - 1) / zf;
							if( cy2 > actDrawDialog.getHeight()) cy2 = actDrawDialog.getHeight();
							
							// Dialogs that do not overlap the rectangle are skipped.
							if(cx<cx2 && cy<cy2){
								setClip( cx, cy, cx2 - cx, cy2 - cy);
								actDrawDialog.draw();
							}
						}
						catch( RuntimeException e){
							e.printStackTrace();
						}
					}
					actDrawDialog = null;
				}
			} else {
				// nur Hintergrund zeichnen
				if( center.defaultBackgroundImage == null) return;
				// With no dialog open, the default background image is drawn at the origin; if
				// there is none, the method returns before the region is pushed to the display.
				screenSpi.drawImage(center.defaultBackgroundImageZoomFactor, center.defaultBackgroundImage,
									0,0,
									center.defaultBackgroundImage.width, center.defaultBackgroundImage.height,
									0,0, -1);
			}

			synchronized( this){
				setActionPoint( AP_SCREENREDRAW);
				// Pushes the dirty rectangle in screen coordinates, not the per-dialog clips, to
				// the display.
				screenSpi.doRedraw(rx,ry,rw,rh);
				setActionPoint(AP_IDLE);
			}
			
		} finally {
			actRedrawThread = null;
		}
	}
	
	/**
	 * Negative origins are trimmed, so redraw(-5,0,20,10) becomes (0,0,15,10). Repeated calls
	 * merge into one bounding box: (0,0,10,10) followed by (20,5,10,10) gives (0,0,30,15), which
	 * the next onTimer paints.
	 */
	public void redraw( int aX, int aY, int aWidth, int aHeight)
	{
		if(aX<0) {aWidth += aX; aX=0;}
		if(aY<0) {aHeight += aY; aY=0;}

		if(aWidth<=0 || aHeight <= 0) return;

		synchronized(redrawLock){
			if(redrawX<0) {
				redrawX = aX;
				redrawY = aY;
				redrawW = aWidth;
				redrawH = aHeight;
			} else {
				int ox2 = redrawX + redrawW;
				int oy2 = redrawY + redrawH;
				int nx2 = aX + aWidth; 
				int ny2 = aY + aHeight; 
				
				if(aX < redrawX) redrawX = aX;
				if(aY < redrawY) redrawY = aY;
				if(nx2 > ox2) ox2 = nx2;
				if(ny2 > oy2) oy2 = ny2;
				
				redrawW = ox2 - redrawX;
				redrawH = oy2 - redrawY;
			}
			if(redrawW <= 0 || redrawH <= 0) redrawX = -1;
		}
	}

	private static final String AP_INIT = "init";
	public static final String AP_IDLE = "idle";
	private static final String AP_REDRAW = "redraw";
	private static final String AP_UPDATETIME = "update-time";
	private static final String AP_ONTIMER = "ontimer";
	private static final String AP_DRAW = "draw";
	private static final String AP_SCREENREDRAW = "screen-redraw";
	private static final String AP_EXIT = "exit";
	private static final String AP_SETDIALOG = "open dialog";
	private static final String AP_SETPOPDIALOG = "open pop-dialog";
	private static final String AP_UNSETDIALOG = "close dialog";
	private static final String AP_POPDIALOG = "close pop-dialog";
	private static final String AP_ONPRESSED = "handle button-event";
	private static final String AP_ONKEY = "handle key-event";
	private static final String AP_FINDVARIABLE =  "find dialog-variable";
	public static final String AP_POINTCHANNEL= "point channel data";
	/**
	 * Incremented on every action point change. Both fields are volatile, so threads such as
	 * isRunning callers see the latest value without taking the monitor.
	 */
	private volatile long actionCounter;
	private volatile String actionPoint;
	void setActionPoint( String anActionPoint)
	{
		actionCounter++;
		actionPoint = anActionPoint;
	}

	private void traceMemory()
	{
	}
	
}
