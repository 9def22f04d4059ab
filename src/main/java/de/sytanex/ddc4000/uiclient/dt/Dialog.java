/*
 * Runs a top-level screen dialog. It owns or borrows a factory and homes, resolves a reference
 * dialog definition from its type and layers it underneath itself. It also manages a popup, alert
 * and hand buttons, timer listeners, timeout actions and edit-field focus. Setters configure it
 * while deactivated; setActivated(true) wires in the reference dialog, buttons and popup,
 * activates everything and runs the init actions, and setActivated(false) unwinds the same steps
 * and hands borrowed buttons back. Calls made on an embedded definition are forwarded through
 * parent or dialog to the top dialog, which alone holds popup, timer, focus and action-rect state.
 */
package de.sytanex.ddc4000.uiclient.dt;

import de.tellara.kup.util.CapacityExceedsException;
import de.tellara.kup.util.QuickVector;
import de.sytanex.ddc4000.uiclient.dt.action.Action;
import de.sytanex.ddc4000.uiclient.dt.action.ActionBlock;
import de.sytanex.ddc4000.uiclient.dt.enumeration.EnumDefHome;
import de.sytanex.ddc4000.uiclient.dt.graph.PointListHome;
import de.sytanex.ddc4000.uiclient.dt.graph.PointListsVariable;
import de.sytanex.ddc4000.uiclient.dt.image.Image;
import de.sytanex.ddc4000.uiclient.dt.image.ImageDefHome;
import de.sytanex.ddc4000.uiclient.dt.image.Pixmap;
import de.sytanex.ddc4000.uiclient.dt.image.PixmapHome;
import de.sytanex.ddc4000.uiclient.dt.popup.Popup;
import de.sytanex.ddc4000.uiclient.dt.popup.PopupDefHome;
import de.sytanex.ddc4000.uiclient.dt.station.AlertButton;
import de.sytanex.ddc4000.uiclient.dt.station.HandButton;
import de.sytanex.ddc4000.uiclient.dt.text.Font;
import de.sytanex.ddc4000.uiclient.dt.variable.ActFocusVariable;
import de.sytanex.ddc4000.uiclient.dt.variable.EditField;
import de.sytanex.ddc4000.uiclient.dt.variable.EditFieldsVariable;
import de.sytanex.ddc4000.uiclient.dt.variable.Variable;
import de.sytanex.ddc4000.uiclient.dt.variable.VariableHome;
import de.sytanex.ddc4000.uiclient.dt.variable.VariablePart;
import de.sytanex.ddc4000.uiclient.util.Logger;

import java.awt.event.KeyEvent;
import java.util.Enumeration;

public class Dialog extends Container {
	private DtFactory dtFactory;
	/**
	 * True only when a factory was passed to the constructor; dispose disposes the factory only
	 * then, because otherwise it is the center's shared one.
	 */
	private boolean ownDtFactory;
	private DialogHomes dialogHomes;
	/**
	 * True only when homes were passed in; only then are the focus, edit-field and point-list
	 * variables created and the homes disposed with the dialog.
	 */
	private boolean ownDialogHomes;
	/**
	 * Created lazily by getPointListHome and disposed in dispose.
	 */
	private PointListHome pointListHome;
	/**
	 * When true, activation skips the reference-dialog lookup, the button, popup and focus
	 * handling, and dispose always disposes any buttons.
	 */
	protected boolean isDialogDef;
	
	/**
	 * Resolved from type by getRefDialog; while active it is reparented under this dialog and is
	 * drawn, pressed and searched by name before this dialog's own children.
	 */
	private DialogDef refDialog;
	private int dialogId;
	private Popup activePopup;
	/**
	 * Absolute time-counter value in milliseconds at which onTimer closes the active popup; 0
	 * means the popup never times out.
	 */
	private long popupTimeout;
	private ActionBlock resumeActions;
	private int actionRectX, actionRectY, actionRectWidth, actionRectHeight;
	private String type;
	private ActionBlock initActions;
	private ActionBlock timeoutActions;
	private long timeoutActionMillis;
	/**
	 * Absolute deadline for running timeoutActions, with 0 disabling it; every press or key pushes
	 * it back through updateTimeouts.
	 */
	private long actionTimeout;
	private QuickVector timerListeners;
	AlertButton alertButton;
	/**
	 * True when alertButton was borrowed from refDialog, so it must be handed back to it rather
	 * than disposed.
	 */
	private boolean alertButtonFromRef;
	/**
	 * -1 means no position was set, so activation falls back to the reference dialog's position.
	 */
	int alertButtonX=-1, alertButtonY;
	HandButton handButton;
	private boolean handButtonFromRef;
	int handButtonX=-1, handButtonY;
	/**
	 * Edit fields registered through addEditField, in the order they were added; focus cycles
	 * through them in that order.
	 */
	QuickVector focusables;
	/**
	 * Index into focusables of the focused edit field, or -1 when none has focus.
	 */
	private int focusedIndex=-1;
	private ActFocusVariable actFocusVariable;
	private EditFieldsVariable editFieldsVariable;
	private PointListsVariable pointListsVariable;
	private String helpId;
	
	/**
	 * 2 when the dialog fits twice into the screen in both directions, otherwise 1; used with the
	 * offsets to map dialog coordinates to the screen.
	 */
	protected int screenZoomFactor;
	protected int screenXOffset;
	protected int screenYOffset;
	
	protected Dialog(Center center, DtFactory dtFactory, DialogHomes dialogHomes,
	                 int width, int height) {
		// A top-level dialog is its own dialog and parent; the forwarding methods below use parent
		// != this to detect a definition embedded in another dialog.
		super(center, null);
		this.dialog = this;
		this.parent = this;
		
		// Each dimension must lie between 1 and the screen size.
		if(width <= 0 || width > center.screenWidth || height <= 0 || height > center.screenHeight)
			throw new IllegalArgumentException("bad size");
		
		if(dtFactory != null) {
			this.dtFactory = dtFactory;
			// A factory passed in is bound to this dialog and owned by it.
			this.dtFactory.setDialog(this);
			this.ownDtFactory = true;
		} else {
			this.dtFactory = center.dtFactory;
			this.ownDtFactory = false;
		}
		if(dialogHomes != null) {
			this.dialogHomes = dialogHomes;
			this.ownDialogHomes = true;
			// These dialog-local variables are registered in the dialog's own variable home, so
			// lookups through getVariable find them by name.
			this.actFocusVariable = new ActFocusVariable(center, this);
			dialogHomes.variableHome.add(this.actFocusVariable);
			this.editFieldsVariable = new EditFieldsVariable(center, this);
			dialogHomes.variableHome.add(this.editFieldsVariable);
			this.pointListsVariable = new PointListsVariable(center, this);
			dialogHomes.variableHome.add(this.pointListsVariable);
		} else {
			this.dialogHomes = center.dialogHomes;
			this.ownDialogHomes = false;
		}
		
		x = 0;
		y = 0;
		this.width = width;
		this.height = height;
		// Example on a 640x480 screen: a 320x240 dialog gets zoom 2 and offsets 0 and 0; a 400x240
		// dialog gets zoom 1 and offsets (640-400)/2=120 and (480-240)/2=120.
		if(2*width <= center.screenWidth && 2*height <= center.screenHeight)
			screenZoomFactor = 2;
		else
			screenZoomFactor = 1;
		screenXOffset = (center.screenWidth-width*screenZoomFactor)/2;
		screenYOffset = (center.screenHeight-height*screenZoomFactor)/2;
		
		initActions = new ActionBlock(center);
		timeoutActions = new ActionBlock(center);
		// These capacities are limits: addTimerListener throws CapacityExceedsException once 64
		// listeners exist, and addEditField skips fields beyond 16.
		timerListeners = new QuickVector(64);
		focusables = new QuickVector(16);
		dialogId = center.getNextDialogId();
	}	
	
	public boolean disposeOnClose() {
		return true;
	}
	
	public boolean isPopUp() {
		return false;
	}

	public int getDialogId() {
		return dialogId;
	}
	
	public void dispose() {
		super.dispose();
		// Buttons borrowed from the reference dialog are given back by resetting their parent and
		// dialog instead of being disposed; a dialog definition always disposes its own.
		if(alertButton != null) {
			if(!isDialogDef) {
				if(alertButtonFromRef) {
					alertButton.setParent(refDialog);
					alertButton.setDialog(refDialog);
				} else {
					alertButton.dispose();
				}
			} else {
				alertButton.dispose();
			}
			alertButton = null;
		}
		if(handButton != null) {
			if(!isDialogDef) {
				if(handButtonFromRef) {
					handButton.setParent(refDialog);
					handButton.setDialog(refDialog);
				} else {
					handButton.dispose();
				}
			} else {
				handButton.dispose();
			}
			handButton = null;
		}
		// Only the owned factory and homes are disposed; the center's shared ones must stay alive
		// for other dialogs.
		if(ownDtFactory)
			dtFactory.dispose();
		dtFactory = null;
		if(ownDialogHomes)
			dialogHomes.dispose();
		dialogHomes = null;
		if(pointListHome != null) {
			pointListHome.dispose();
			pointListHome = null;
		}
		
		timerListeners = null;
		focusables = null;
		initActions = null;
		timeoutActions = null;
		actFocusVariable = null;
		editFieldsVariable = null;
		pointListsVariable = null;
	}
	
	public final DtFactory getDtFactory() {
		return dtFactory;
	}
	
	public ImageDefHome getImageDefHome() {
		return dialogHomes.imageDefHome;
	}
	
	public PixmapHome getPixmapHome() {
		return dialogHomes.pixmapHome;
	}
	
	public VariableHome getVariableHome() {
		return dialogHomes.variableHome;
	}
	
	public PopupDefHome getPopupDefHome() {
		return dialogHomes.popupDefHome;
	}
	
	public EnumDefHome getEnumDefHome() {
		return dialogHomes.enumDefHome;
	}
	
	public PointListHome getPointListHome() {
		// Only a top-level dialog has a point-list home; it is created on the first call and
		// reused until dispose.
		if(parent != this)
			throw new IllegalStateException("PointListHome not available from Dialog-Defs");
		if(pointListHome == null)
			pointListHome = new PointListHome(center, this);
		return pointListHome;
	}
	
	public PointListsVariable getPointListsVariable() {
		return pointListsVariable;
	}
	
	public final Variable getVariable(String aName, boolean throwOnNotFound) {
		// On an embedded definition the lookup is delegated to the owning dialog, so names resolve
		// in the scope of the dialog on screen.
		if(parent != this)
			return dialog.getVariable(aName, throwOnNotFound);
		
		String part = null;
		// A dotted name splits at the first dot: "a.b.c" looks up "a" and wraps it in a
		// VariablePart for "b.c".
		int idx = aName.indexOf('.');
		if(idx >= 0) {
			part = aName.substring(idx+1);
			aName = aName.substring(0, idx);
		}
		Variable var = _getVariable(aName, throwOnNotFound);
		if(var != null && part != null) {
			// A failing VariablePart construction is rethrown or turned into null, following
			// throwOnNotFound.
			try {
				return new VariablePart(var, part);
			} catch(RuntimeException exc) {
				if(throwOnNotFound)
					throw exc;
				else
					return null;
			}
		}
		return var;
	}
	
	protected final Variable _getVariable(String aName, boolean throwOnNotFound) {
		// Lookup order: this dialog's homes, then for popups the variables of the dialog on
		// screen, then the center's global home unless that is the home already searched.
		Variable var = dialogHomes.variableHome.get(aName);
		if(var != null)
			return var;
		if(isPopUp()) {
			// popups also see the variables of the dialog on screen
			var = center.screen.findDialogVariable(aName);
			if(var != null)
				return var;
		}
		if(dialogHomes.variableHome != center.variableHome)
			var = center.variableHome.get(aName);
		
		if(throwOnNotFound && var==null)
			throw new IllegalStateException("variable '"+aName+"' not found");
		else
			return var;
	}
	
	public final String getVariableValue(String aName) {
		// Unknown names and bad part names yield null here rather than an exception.
		Variable var = getVariable(aName, false);
		if(var == null)
			return null;
		return var.getValue();
	}
	
	public String getType() {
		return type;
	}
	
	public void setType(String type) {
		// Like the other configuration setters, this passes ensureDeactivated first.
		ensureDeactivated();
		this.type = type;
		// Clearing refDialog makes getRefDialog resolve the new type on its next call.
		refDialog = null;
	}
	
	public String getHelpId() {
		return helpId;
	}
	
	public void setHelpId(String aHelpId) {
		ensureDeactivated();
		helpId = aHelpId;
	}
	
	public Pixmap getPixmap(String name) {
		return dialogHomes.pixmapHome.find(name);
	}
	
	public void addAction(Action action) {
		ensureDeactivated();
		initActions.addAction(action);
	}
	
	public void addTimeoutAction(Action action) {
		ensureDeactivated();
		timeoutActions.addAction(action);
	}
	
	public void setTimeoutActionDelay(long aDelayMillis) {
		ensureDeactivated();
		// Zero or negative delays disable the timeout actions.
		if(aDelayMillis <= 0)
			timeoutActionMillis = 0L;
		else
			timeoutActionMillis = aDelayMillis;
	}
	
	public void addVariable(Variable variable) {
		ensureDeactivated();
		dialogHomes.variableHome.add(variable);
	}
	
	public int getAlertButtonX() {
		return alertButtonX;
	}
	
	public int getAlertButtonY() {
		return alertButtonY;
	}
	
	public void setAlertButtonPos(int x, int y) {
		ensureDeactivated();
		// Any negative coordinate resets both to -1, so the position is inherited from the
		// reference dialog at activation.
		if(x < 0 || y < 0) {
			alertButtonX= -1;
			alertButtonY= -1;
		} else {
			alertButtonX= x;
			alertButtonY= y;
		}
	}
	
	public void addAlertImage(Image img) {
		ensureDeactivated();
		// The first image creates an own button, so activation will not borrow the reference
		// dialog's one.
		if(alertButton == null) {
			alertButton = center.stationHome.createAlertButton(this);
			alertButton.setParent(this);
			alertButtonFromRef = false;
		}
		alertButton.addAlertImage(img);
	}
	
	public int getHandButtonX() {
		return handButtonX;
	}
	
	public int getHandButtonY() {
		return handButtonY;
	}
	
	public void setHandButtonPos(int x, int y) {
		ensureDeactivated();
		if(x < 0 || y < 0) {
			handButtonX= -1;
			handButtonY= -1;
		} else {
			handButtonX= x;
			handButtonY= y;
		}
	}
	
	public void addHandImage(Image img) {
		ensureDeactivated();
		if(handButton == null) {
			handButton = center.stationHome.createHandButton(this);
			handButton.setParent(this);
			handButtonFromRef = false;
		}
		handButton.addHandImage(img);
	}
	
	public final void addTimerListener(TimerListener tl) {
		// Listeners are kept only on the top dialog, and other dialogs forward via the dialog
		// field; with no dialog the call is ignored.
		if(dialog == null)
			return;
		if(dialog != this) {
			dialog.addTimerListener(tl);
			return;
		}
		if(timerListeners.isFull())
			throw new CapacityExceedsException("too many timer listeners");
		timerListeners.addElement(tl);
	}
	
	public final void removeTimerListener(TimerListener tl) {
		if(dialog == null)
			return;
		if(dialog != this) {
			dialog.removeTimerListener(tl);
			return;
		}
		timerListeners.removeElement(tl);
	}
	
	public void onTimer(long aTimeCounterMillis) {
		if(!activated)
			return;
		
		// Closes the popup once its absolute deadline has passed.
		if(popupTimeout > 0 && aTimeCounterMillis >= popupTimeout) {
			setActivePopup(null);
		}
		
		// Timing runs on a 100 ms grid: tc counts tenths of a second and each delay is rounded to
		// the nearest tick. Example: 450 ms gives (450+50)/100=5, so the listener fires when tc is
		// a multiple of 5, every 500 ms; delays from 1 to 149 ms round to 0 or 1 and fire on every
		// call; delays of 0 or less never fire.
		long tc = aTimeCounterMillis/100;
		if(!timerListeners.isEmpty()) {
			Enumeration en = timerListeners.elements();
			while(en.hasMoreElements()) {
				TimerListener tl = (TimerListener) en.nextElement();
				int delay = tl.getDelay();
				if(delay <= 0)
					continue;
				delay = (delay+50)/100;
				if(delay > 1 && tc%delay != 0)
					continue;
				tl.onTimer(aTimeCounterMillis);
			}
		}
		// After the timeout actions run, the next deadline is set to now plus the delay plus one
		// extra 100 ms tick; if the delay has been cleared, no further run is scheduled.
		if(actionTimeout > 0 && aTimeCounterMillis >= actionTimeout) {
			try {
				timeoutActions.execute(dialog);
			} catch(RuntimeException e) {
				// Failures are only logged, so the timer continues.
				Logger.info("Error executing timeout-actions: "+e.getMessage());
			}
			if(timeoutActionMillis > 0)
				actionTimeout = aTimeCounterMillis + timeoutActionMillis + 100L;
			else
				actionTimeout = 0;
		}
	}
	
	public void draw() {
		if(!activated)
			return;
		
		// The drawing order sets the layering: the reference dialog as background, then own
		// components, then the buttons, with the popup on top.
		if(refDialog != null)
			refDialog.draw();
		
		super.draw(center.screen, 0, 0);
		if(alertButton != null)
			alertButton.draw(center.screen, 0, 0);
		if(handButton != null)
			handButton.draw(center.screen, 0, 0);
		if(activePopup != null)
			activePopup.draw(center.screen, 0, 0);
	}
	
	public void draw(Screen aScreen, int parentX, int parentY) {
		// A dialog is only drawn through draw(), which picks the screen itself.
		throw new IllegalStateException();
	}
	
public void setActivated(boolean activated) {
	if(this.activated == activated)
		return;
	// An exception during activation is kept, and control falls through to the deactivation code
	// to undo partial work; it is rethrown at the end.
	RuntimeException runtimeException = null;
	if(activated) {
		try {
			// Local copies let positions inherited from refDialog be used without overwriting this
			// dialog's own settings.
			int alertx = alertButtonX, alerty = alertButtonY;
			int handx = handButtonX, handy = handButtonY;

			if(!isDialogDef) {
				refDialog = getRefDialog();
				if(refDialog != null) {
					// A definition can be embedded in only one active dialog at a time; if it is
					// busy, this dialog runs without it.
					if(refDialog.isActivated()) {
						Logger.info("Can't activate reference dialog: already in use");
						refDialog = null;
					} else {
						// The definition is reparented before activation so its components forward
						// to this dialog; on failure it becomes its own dialog again with no
						// parent.
						refDialog.setParent(this);
						refDialog.setDialog(this);
						try {
							refDialog.setActivated(true);
						} catch(RuntimeException e) {
							Logger.info("Can't activate reference dialog: "+e.getMessage());
							refDialog.setParent(null);
							refDialog.setDialog(refDialog);
							refDialog = null;
						}
					}
				}
			}
			if(refDialog != null) {
				if(alertx < 0) {
					alertx = refDialog.alertButtonX;
					alerty = refDialog.alertButtonY;
				}
				if(handx < 0) {
					handx = refDialog.handButtonX;
					handy = refDialog.handButtonY;
				}
				// With a reference dialog the font is inherited from it; without one, a missing
				// font falls back to the default and a missing color to index 0.
				if(font == null)
					font = getEffectiveFont();
			} else {
				if(font == null)
					font = center.fontHome.getDefault();
				if(colorIndex < 0) {
					Logger.info("Reference dialog and color not set");
					colorIndex = 0;
				}
			}

			if(ownDialogHomes)
				dialogHomes.variableHome.setActivated(true);

			if(!isDialogDef) {
				// A button is made only when a position is known, either own or inherited; the
				// reference dialog's button is borrowed if it has one, otherwise a new one is
				// created.
				if(alertx >= 0 && alertButton == null) {
					if(refDialog != null)
						alertButton = refDialog.alertButton;
					if(alertButton == null) {
						alertButton = center.stationHome.createAlertButton(this);
						alertButtonFromRef = false;
					} else {
						alertButtonFromRef = true;
					}
				}
				if(alertButton != null) {
					alertButton.setParent(this);
					alertButton.setX(alertx);
					alertButton.setY(alerty);
					try {
						alertButton.setActivated(true);
					} catch(RuntimeException e) {
						// On failure a borrowed button goes back to refDialog and an own button is
						// disposed.
						Logger.info("Can't activate alert button: "+e.getMessage());
						if(alertButtonFromRef)
							alertButton.setParent(refDialog);
						else
							alertButton.dispose();
						alertButton = null;
					}
				}

				if(handx >= 0 && handButton == null) {
					if(refDialog != null)
						handButton = refDialog.handButton;
					if(handButton == null) {
						handButton = center.stationHome.createHandButton(this);
						handButtonFromRef = false;
					} else {
						handButtonFromRef = true;
					}
				}
				if(handButton != null) {
					handButton.setParent(this);
					handButton.setX(handx);
					handButton.setY(handy);
					try {
						handButton.setActivated(true);
					} catch(RuntimeException e) {
						Logger.info("Can't activate hand button: "+e.getMessage());
						if(handButtonFromRef)
							handButton.setParent(refDialog);
						else
							handButton.dispose();
						handButton = null;
					}
				}

				// A popup set while deactivated is activated now; activePopup is cleared first so
				// it is kept only if activation succeeds.
				if(activePopup != null) {
					Popup pp = activePopup;
					activePopup = null;
					try {
						pp.setDialog(this);
						pp.setParent(this);
						pp.setActivated(true);
						activePopup = pp;
					} catch(RuntimeException e) {
						Logger.info("Can't activate popup: "+e.getMessage());
						pp.setParent(null);
					}
				}
			}
			
			super.setActivated(true);
			if(helpId != null)
				center.setHelpId(helpId);

			if(!isDialogDef) {
				// The cached edit-field status is invalidated, focus moves to the first focusable
				// field if none has focus, and the variable is notified of the new state.
				editFieldsStatusChecked = false;
				checkFocusedEditField();
				editFieldsVariable.editFieldsStateChanged();
			}
			try {
				// Init actions run last, once everything is active; their failures are logged
				// without aborting activation.
				initActions.execute(dialog);
			} catch(RuntimeException e) {
				Logger.info("Error executing init-actions: "+e.getMessage());
			}
			// Popup and action deadlines start counting from the moment of activation.
			updateTimeouts();
			return;
		} catch(RuntimeException re) {
			re.printStackTrace();
			runtimeException = re;
			// continue with the deactivation code to clean up
		}
	}

	// Deactivation goes in reverse: own components, then the popup (focus reset), the buttons, and
	// finally the reference dialog.
	super.setActivated(false);
	if(activePopup != null) {
		focusedIndex = -1;
		activePopup.setActivated(false);
		activePopup.setParent(null);
		activePopup = null;
	}

	if(!isDialogDef && alertButton != null) {
		alertButton.setActivated(false);
	}

	if(!isDialogDef && handButton != null) {
		handButton.setActivated(false);
	}

	if(refDialog != null) {
		// buttons taken from the reference dialog are handed back to it
		
		if(alertButton != null && alertButtonFromRef) {
			alertButton.setParent(refDialog);
			alertButton = null;
		}

		if(handButton != null && handButtonFromRef) {
			handButton.setParent(refDialog);
			handButton = null;
		}

		if(ownDialogHomes)
			dialogHomes.variableHome.setActivated(false);

		// The definition is deactivated and restored as its own dialog with no parent, so another
		// dialog can embed it later.
		refDialog.setActivated(false);
		refDialog.setDialog(refDialog);
		refDialog.setParent(null);
		refDialog = null;
	} else {
		if(ownDialogHomes)
			dialogHomes.variableHome.setActivated(false);
	}

	if(runtimeException != null)
		throw runtimeException;
}

public boolean onPressed(int pointX, int pointY) {
	if(!activated)
		return false;
	// Coordinates are dialog-local; presses outside the dialog are ignored.
	if(pointX < 0 || pointY < 0 || pointX >= width || pointY >= height)
		return false;
	// Any press restarts the popup and timeout-action deadlines.
	updateTimeouts();
	// The popup is tried first so it captures presses over it, then the reference dialog, the
	// buttons and own components; the first handler that returns true wins.
	if(activePopup != null && activePopup.onPressed(pointX, pointY))
		return true;
	if(refDialog != null && refDialog.onPressed(pointX, pointY))
		return true;
	if(alertButton != null && alertButton.onPressed(pointX, pointY))
		return true;
	if(handButton != null && handButton.onPressed(pointX, pointY))
		return true;
	return super.onPressed(pointX, pointY);
}
	
	public boolean onKey(KeyEvent event) {
		if(!activated)
			return false;
		updateTimeouts();
		if(alertButton != null && alertButton.onKey(event))
			return true;
		if(handButton != null && handButton.onKey(event))
			return true;
		if(super.onKey(event))
			return true;
		// Keys not handled by the buttons or own components go to the focused edit field and then
		// to the reference dialog.
		EditField ef = getFocusedEditField();
		if(ef != null && ef.onEditKey(event))
			return true;
		if(refDialog != null && refDialog.onKey(event))
			return true;
		return false;
	}
	
	private void updateTimeouts() {
		if(activePopup != null) {
			// The popup's timeout is relative and becomes an absolute deadline: 5000 at counter
			// 120000 gives 125000.
			popupTimeout = activePopup.getTimeout();
			if(popupTimeout > 0)
				popupTimeout += center.getActTimeCounterMillis();
		} else {
			popupTimeout = 0L;
		}
		if(timeoutActionMillis > 0)
			actionTimeout = timeoutActionMillis + center.getActTimeCounterMillis();
		else
			actionTimeout = 0L;
	}
	
	public void setActivePopup(Popup popup) {
		// An unattached dialog ignores the call, and an embedded definition forwards it to its
		// parent.
		if(parent == null)
			return;
		if(parent != this) {
			((Dialog) parent).setActivePopup(popup);
			return;
		}
		if(activePopup == popup)
			return;
		if(activated) {
			// While active, the old popup is deactivated and detached before the new one is
			// attached and activated; if activation fails, no popup is shown.
			if(activePopup != null) {
				activePopup.setActivated(false);
				activePopup.setParent(null);
				activePopup.setDialog(null);
				activePopup = null;
			}
			if(popup != null) {
				try {
					popup.setDialog(this);
					popup.setParent(this);
					popup.setActivated(true);
				} catch(RuntimeException exc) {
					Logger.info("Can't activate Popup : "+exc.getMessage());
					popup.setParent(null);
					popup = null;
				}
			}
			activePopup = popup;
			updateTimeouts();
			redraw();
		} else {
			// While inactive, the popup is only detached and stored; setActivated(true) activates
			// it later.
			if(popup != null) {
				popup.setActivated(false);
				popup.setParent(null);
				popup.setDialog(null);
			}
			activePopup = popup;
		}
	}
	
	public void closeActivePopup(boolean execResumeActions) {
		if(activePopup == null)
			return;
		setActivePopup(null);
		// Resume actions either run or are discarded, so they cannot fire on a later close.
		if(execResumeActions)
			resumeActions();
		else
			setResumeActions(null);
	}
	
	public Popup getActivePopup() {
		if(parent == null)
			return null;
		if(parent != this)
			return ((Dialog) parent).getActivePopup();
		return activePopup;
	}

	public void setResumeActions(ActionBlock aResumeActions) {
		if(parent == null)
			return;
		if(parent != this)
			((Dialog) parent).setResumeActions(aResumeActions);
		else
			resumeActions = aResumeActions;
	}
	
	public void resumeActions() {
		if(parent == null)
			return;
		if(parent != this) {
			((Dialog) parent).resumeActions();
		} else {
			if(resumeActions == null)
				return;
			// The field is cleared before resuming, so each block runs at most once, and new
			// resume actions set during the resume are kept.
			ActionBlock ab = resumeActions;
			resumeActions = null;
			ab.resume(this);
		}
	}

	public final int getActionRectX() {
		// The action rectangle lives only on the top dialog; an unattached dialog reports 0.
		if(parent == null)
			return 0;
		if(parent != this)
			return ((Dialog) parent).getActionRectX();
		return actionRectX;
	}

	public final int getActionRectY() {
		if(parent == null)
			return 0;
		if(parent != this)
			return ((Dialog) parent).getActionRectY();
		return actionRectY;
	}

	public final int getActionRectWidth() {
		if(parent == null)
			return 0;
		if(parent != this)
			return ((Dialog) parent).getActionRectWidth();
		return actionRectWidth;
	}

	public final int getActionRectHeight() {
		if(parent == null)
			return 0;
		if(parent != this)
			return ((Dialog) parent).getActionRectHeight();
		return actionRectHeight;
	}

	public final void setActionRect(int aX, int aY, int aW, int aH) {
		if(parent == null)
			return;
		if(parent != this)
			((Dialog) parent).setActionRect(aX, aY, aW, aH);
		else {
			actionRectX = aX;
			actionRectY = aY;
			actionRectWidth = aW;
			actionRectHeight = aH;
		}
	}

	public DialogDef getRefDialog() {
		// Looked up lazily by type; a definition whose size differs is rejected unless it is
		// unsized. For example, a 320x240 dialog with a 320x200 definition gets null, and the
		// lookup repeats on the next call.
		if(refDialog == null) {
			if(type == null)
				return null;
			refDialog = center.dialogDefHome.get(type);
			if(refDialog != null && !refDialog.unsized && (refDialog.getWidth() != width || refDialog.getHeight() != height)) {
				Logger.info("Dialog type='"+type+"' has bad dimensions (dialog="+width+"x"+height+" ref="+refDialog.getWidth()+"x"+refDialog.getHeight()+")");
				refDialog = null;
			}
		}
		return refDialog;
	}

	protected final Font getEffectiveFont() {
		// The dialog's own font is used first, then the reference dialog's chain, then the
		// center's default.
		if(font != null)
			return font;
		if(refDialog != null)
			return refDialog.getEffectiveFont();
		else
			return center.fontHome.getDefault();
	}

	public final int getEffectiveColorIndex() {
		// A negative index means unset; without a reference dialog that negative value is returned
		// as is.
		if(colorIndex>=0 || refDialog == null)
			return colorIndex;
		else
			return refDialog.getColorIndex();
	}

	public final int getScreenZoomFactor() {
		return screenZoomFactor;
	}

	public final int getScreenXOffset() {
		return screenXOffset;
	}

	public final int getScreenYOffset() {
		return screenYOffset;
	}

	public final void redraw() {
		if(dialog == null)
			return;
		if(dialog != this)
			dialog.redraw();
		else
			redraw(x, y, width, height);
	}

	/**
	 * Forwards to the top dialog, which maps the rectangle to screen pixels: with zoom 2 and
	 * offsets 0, (10,20,30,40) becomes (20,40,60,80).
	 */
	protected final void redraw(int aX, int aY, int aWidth, int aHeight) {
		if(!activated || dialog == null)
			return;
		if(dialog != this)
			dialog.redraw(aX, aY, aWidth, aHeight);
		else
			center.screen.redraw(
				screenXOffset+aX*screenZoomFactor, screenYOffset+aY*screenZoomFactor,
				aWidth*screenZoomFactor, aHeight*screenZoomFactor
			);
	}

	// EditField methods
	
	public final EditField getFocusedEditField() {
		if(dialog == null)
			return null;
		if(dialog != this)
			return dialog.getFocusedEditField();
		// Focus state lives only in the top dialog; embedded definitions forward here.
		if(focusedIndex < 0)
			return null;
		return (EditField) focusables.elementAt(focusedIndex);
	}

	public final boolean setFocusedEditField(String editFieldName) {
		if(dialog == null)
			return false;
		if(dialog != this)
			return dialog.setFocusedEditField(editFieldName);
		if(editFieldName == null)
			return setFocusedEditField((EditField) null);
		// The name lookup also searches the reference dialog, but focus succeeds only for fields
		// found in this dialog's focusables.
		Component comp = getComponentByName(editFieldName);
		if(comp != null && comp instanceof EditField)
			return setFocusedEditField((EditField) comp);
		else
			return false;
	}

	public final boolean setFocusedEditField(EditField ef) {
		if(dialog == null)
			return false;
		if(dialog != this)
			return dialog.setFocusedEditField(ef);
		// ef might be null
		int idx = -1;
		// Null clears the focus and returns true; an unregistered field returns false and leaves
		// focus unchanged.
		if(ef != null) {
			idx = focusables.indexOf(ef);
			if(idx < 0)
				return false;
		}
		setFocusedEditField(idx);
		return true;
	}

	public void nextFocusedEditField() {
		// Moves focus to the next focusable field, wrapping around. Example with three fields,
		// focus on 0 and field 1 not focusable: i=1 is skipped and i=2 is chosen. From the last
		// field the scan restarts at 0; if no field is focusable, focus is cleared.
		int efs = focusables.size();
		if(efs <= 0) {
			focusedIndex = -1;
			return;
		}
		if(efs == 1) {
			if(((EditField) focusables.elementAt(0)).isFocusable()) {
				if(focusedIndex != 0)
					setFocusedEditField(0);
				return;
			}
		} else if(focusedIndex < 0 || focusedIndex >= efs-1) {
			// start over with the first focusable edit field
			for(int i=0; i<efs; i++) {
				if(((EditField) focusables.elementAt(i)).isFocusable()) {
					setFocusedEditField(i);
					return;
				}
			}
		} else {
			for(int i=focusedIndex; ;) {
				i = (i+1) % efs;
				if(((EditField) focusables.elementAt(i)).isFocusable()) {
					setFocusedEditField(i);
					return;
				}
				// The current field itself is tested last, so it keeps focus when it is the only
				// focusable one.
				if(i == focusedIndex)
					break;
			}
		}
		// no focusable edit field found
		if(focusedIndex >= 0)
			setFocusedEditField(-1);
	}

	public void checkFocusedEditField() {
		// Used after activation so a dialog with fields always starts with one focused if any is
		// focusable.
		if(focusedIndex >= 0)
			return;
		nextFocusedEditField();
	}

	private void setFocusedEditField(int idx) {
		// Out-of-range indices clear the focus.
		if(idx < 0 || idx >= focusables.size())
			idx = -1;
		
		if(focusedIndex >= 0)
			((EditField) focusables.elementAt(focusedIndex)).setFocus(false);
		focusedIndex = idx;
		if(focusedIndex >= 0) {
			EditField ef = (EditField) focusables.elementAt(focusedIndex);
			ef.setFocus(true);
			// The focused field's name, or "" when none, is published through actFocusVariable.
			actFocusVariable._setValue(ef.getComponentName());
		} else {
			actFocusVariable._setValue("");
		}
		redraw();
	}

	private boolean editFieldsStatusChecked = false;
	private boolean editFieldsValid = true;
	private boolean editFieldsReady = true;
	
	private void checkEditFieldsStatus() {
		// The result is cached until editFieldStatusChanged or activation clears the flag.
		if(editFieldsStatusChecked)
			return;
		editFieldsStatusChecked = true;
		
		// Fields of both this dialog and its reference dialog count; any invalid or not-ready
		// field makes the flag false, and with no fields both stay true.
		editFieldsValid = true;
		editFieldsReady = true;
		Enumeration en = focusables.elements();
		while(en.hasMoreElements()) {
			EditField ef = (EditField) en.nextElement();
			if(!ef.isEditValid())
				editFieldsValid = false;
			if(!ef.isEditReady())
				editFieldsReady = false;
		}
		if(refDialog != null) {
			en = refDialog.focusables.elements();
			while(en.hasMoreElements()) {
				EditField ef = (EditField) en.nextElement();
				if(!ef.isEditValid())
					editFieldsValid = false;
				if(!ef.isEditReady())
					editFieldsReady = false;
			}
		}
	}

	public boolean areEditFieldsValid() {
		if(dialog != this)
			return dialog.areEditFieldsValid();
		checkEditFieldsStatus();
		return editFieldsValid;
	}

	public boolean areEditFieldsReady() {
		if(dialog != this)
			return dialog.areEditFieldsReady();
		checkEditFieldsStatus();
		return editFieldsReady;
	}

	public void editFieldStatusChanged(EditField ef) {
		if(dialog != this)
			dialog.editFieldStatusChanged(ef);
		else {
			editFieldsStatusChecked = false;
			editFieldsVariable.editFieldsStateChanged();
			redraw();
		}
	}
	
	private boolean editFieldsCommitting = false;
	
	public void confirmEditFields() {
		// The flag lets callees ask inConfirmEditFields during the commit; finally resets it even
		// when a commit throws. The reference dialog's fields commit first.
		editFieldsCommitting = true;
		try {
			if(refDialog != null)
				refDialog.confirmEditFields();
			super.confirmEditFields();
		} finally {
			editFieldsCommitting = false;
		}
	}
	
	public void undoEditFields() {
		if(refDialog != null)
			refDialog.undoEditFields();
		super.undoEditFields();
	}
	
	public boolean inConfirmEditFields() {
		return editFieldsCommitting;
	}
	
	public Component getComponentByName(String name) {
		// Components of the reference dialog take precedence over this dialog's own ones with the
		// same name.
		if(refDialog != null) {
			Component comp = refDialog.getComponentByName(name);
			if(comp != null)
				return comp;
		}
		return super.getComponentByName(name);
	}

	void addEditField(EditField ef) {
		// A field past capacity is not stored, so the focus attempt that follows fails; the first
		// field added gets focus when none has it, whether or not it is focusable.
		if(!focusables.isFull())
			focusables.addElement(ef);
		if(focusedIndex < 0)
			setFocusedEditField(ef);
	}
}
