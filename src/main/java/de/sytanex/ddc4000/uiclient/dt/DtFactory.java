/*
 * Creates the display objects that the DML consumers fill. Each Center and each Dialog or
 * PopDialog has its own factory; it holds the center and the current dialog, and every create
 * method returns a new, unconfigured object of exactly the named class, bound to that dialog.
 * The dialog may be null, for global definitions made outside any dialog.
 */
package de.sytanex.ddc4000.uiclient.dt;

import de.sytanex.ddc4000.uiclient.dt.action.ActionArea;
import de.sytanex.ddc4000.uiclient.dt.action.ActionList;
import de.sytanex.ddc4000.uiclient.dt.action.ClosePopDialogAction;
import de.sytanex.ddc4000.uiclient.dt.action.ExitAction;
import de.sytanex.ddc4000.uiclient.dt.action.IfAction;
import de.sytanex.ddc4000.uiclient.dt.action.ListAction;
import de.sytanex.ddc4000.uiclient.dt.action.LoadResourceAction;
import de.sytanex.ddc4000.uiclient.dt.action.LoginAction;
import de.sytanex.ddc4000.uiclient.dt.action.OpenPopDialogAction;
import de.sytanex.ddc4000.uiclient.dt.action.SendAction;
import de.sytanex.ddc4000.uiclient.dt.action.VarAddAction;
import de.sytanex.ddc4000.uiclient.dt.action.VarNotAction;
import de.sytanex.ddc4000.uiclient.dt.action.VarSetAction;
import de.sytanex.ddc4000.uiclient.dt.enumeration.EnumDef;
import de.sytanex.ddc4000.uiclient.dt.enumeration.EnumEntry;
import de.sytanex.ddc4000.uiclient.dt.graph.CalendarAxis;
import de.sytanex.ddc4000.uiclient.dt.graph.GraphArea;
import de.sytanex.ddc4000.uiclient.dt.graph.NumberAxis;
import de.sytanex.ddc4000.uiclient.dt.graph.PointPolyline;
import de.sytanex.ddc4000.uiclient.dt.image.GroupImage;
import de.sytanex.ddc4000.uiclient.dt.image.Image;
import de.sytanex.ddc4000.uiclient.dt.image.ImageGroup;
import de.sytanex.ddc4000.uiclient.dt.popup.Popup;
import de.sytanex.ddc4000.uiclient.dt.popup.PopupAction;
import de.sytanex.ddc4000.uiclient.dt.popup.PopupEntry;
import de.sytanex.ddc4000.uiclient.dt.popup.PopupLayout;
import de.sytanex.ddc4000.uiclient.dt.station.StationInfoButton;
import de.sytanex.ddc4000.uiclient.dt.text.DrawableString;
import de.sytanex.ddc4000.uiclient.dt.text.Label;
import de.sytanex.ddc4000.uiclient.dt.text.TerminalPanel;
import de.sytanex.ddc4000.uiclient.dt.text.Text;
import de.sytanex.ddc4000.uiclient.dt.variable.EditAction;
import de.sytanex.ddc4000.uiclient.dt.variable.EditField;

/**
 * Its constructor and setDialog are package-private, so only code in this package can make a
 * factory or move it to another dialog; outside code only calls the create methods.
 */
public final class DtFactory
{
	/**
	 * Set once in the constructor and passed to most constructors below; PopupLayout, EnumDef and
	 * EnumEntry get neither the center nor the dialog.
	 */
	private Center center;
	/**
	 * The dialog the created objects are bound to; set by Center for dialog definitions and by a
	 * Dialog for the factory it owns.
	 */
	private Dialog dialog;

	/**
	 * The dialog starts as null, so objects created before setDialog is called are passed no
	 * dialog, like global definitions.
	 */
	DtFactory(Center aCenter) { center = aCenter; }

	/**
	 * Only create calls made after this one pass the new dialog; the factory itself keeps no list
	 * of what it created earlier.
	 */
	void setDialog(Dialog aDialog) { dialog = aDialog; }

	/**
	 * Only the dialog link is dropped and center stays set, so later create calls still work but
	 * pass a null dialog.
	 */
	void dispose() { dialog = null; }

	// Container

	public Container createContainer() { return new Container(center, dialog); }

	/**
	 * Every call returns a fresh object; a repeated call does not give back the same group.
	 */
	public ContainerGroup createContainerGroup() { return new ContainerGroup(center, dialog); }

	public GroupContainer createGroupContainer() { return new GroupContainer(center, dialog); }

	// Images

	public ImageGroup createImageGroup() { return new ImageGroup(center, dialog); }

	public GroupImage createGroupImage() { return new GroupImage(center, dialog); }

	public Image createImage() { return new Image(center, dialog); }

	// Components

	public ActionArea createActionArea() { return new ActionArea(center, dialog); }

	public ActionList createActionList() { return new ActionList(center, dialog); }

	public ListAction createListAction(String aLabel) { return new ListAction(center, dialog, aLabel); }

	public Text createText() { return new Text(center, dialog); }

	public Label createLabel() { return new Label(center, dialog); }

	/**
	 * Gets the center and the string but no dialog.
	 */
	public DrawableString createDrawableString(String s) { return new DrawableString(center, s); }

	public EditField createEditField() { return new EditField(center, dialog); }

	public StationInfoButton createStationInfoButton() { return new StationInfoButton(center, dialog); }

	/**
	 * Columns and rows are passed on as given, with no range check here.
	 */
	public TerminalPanel createTerminalPanel(int aColumns, int aRows) { return new TerminalPanel(center, dialog, aColumns, aRows); }

	// Graph: orientation 0 = horizontal, 1 = vertical; line type 0 = polyline, 1 = stairline

	public NumberAxis createNumberAxis(int anOrientation) { return new NumberAxis(center, dialog, anOrientation); }

	/**
	 * The orientation is passed on unchecked, so values other than 0 and 1 reach the axis as they
	 * are.
	 */
	public CalendarAxis createCalendarAxis(int anOrientation) { return new CalendarAxis(center, dialog, anOrientation); }

	/**
	 * The line type is passed on unchecked, like the orientation of the axes.
	 */
	public PointPolyline createPointPolyline(int aLineType) { return new PointPolyline(center, dialog, aLineType); }

	public GraphArea createGraphArea() { return new GraphArea(center, dialog); }

	// Popups and enumerations

	public Popup createPopup() { return new Popup(center, dialog, null); }

	/**
	 * The same class as createPopup; the only difference is the name, which createPopup leaves
	 * null.
	 */
	public Popup createPopupDef(String aName) { return new Popup(center, dialog, aName); }

	/**
	 * Gets the center and its texts but no dialog.
	 */
	public PopupEntry createPopupEntry(String aTitle, String aValue) { return new PopupEntry(center, aTitle, aValue); }

	/**
	 * Built from the name alone, with no center or dialog.
	 */
	public PopupLayout createPopupLayout(String aName) { return new PopupLayout(aName); }

	public EnumDef createEnumDef(String aName) { return new EnumDef(aName); }

	/**
	 * Title and value are passed on unchanged; no check for null or duplicate entries is made
	 * here.
	 */
	public EnumEntry createEnumEntry(String aTitle, String aValue) { return new EnumEntry(aTitle, aValue); }

	// Actions

	public VarSetAction createVarSetAction() { return new VarSetAction(center); }

	/**
	 * Like every action created below, built from the center alone; no dialog is passed to it.
	 */
	public VarAddAction createVarAddAction() { return new VarAddAction(center); }

	public VarNotAction createVarNotAction() { return new VarNotAction(center); }

	public SendAction createSendAction() { return new SendAction(center); }

	public LoadResourceAction createLoadResourceAction() { return new LoadResourceAction(center); }

	public OpenPopDialogAction createOpenPopDialogAction() { return new OpenPopDialogAction(center); }

	public ClosePopDialogAction createClosePopDialogAction() { return new ClosePopDialogAction(center); }

	public IfAction createIfAction() { return new IfAction(center); }

	public EditAction createEditAction() { return new EditAction(center); }

	/** A popup action that shows its popup; see PopupAction.toString. */
	public PopupAction createShowPopupAction() { return new PopupAction(center, false); }

	/**
	 * The same class as createShowPopupAction, with true instead of false as the second
	 * constructor argument.
	 */
	public PopupAction createDoPopupAction() { return new PopupAction(center, true); }

	public ExitAction createExitAction() { return new ExitAction(center); }

	/**
	 * Like the other action methods, it ignores the dialog field, so the result is the same
	 * whichever dialog the factory is set to.
	 */
	public LoginAction createLoginAction() { return new LoginAction(center); }
}
