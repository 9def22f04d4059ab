/*
 * Gathers the exact strings that dml documents use as element names, attribute names and attribute
 * values, so callers share one spelling instead of repeating literals. The class has no behaviour
 * and no changing state: every member is a public static final String, or a char for the suffix,
 * and the class is final, so it cannot be extended. Each field is initialised by a constant
 * expression, so the Java compiler copies its value into every class that reads it, and a changed
 * value only takes effect once those classes are recompiled. The text property prefix joins a
 * string and a char, which is still a constant expression; it yields the two characters "!{".
 * Element names are mostly mixed case and attribute names lowercase, and several constants differ
 * from one another only in case, so comparisons must be exact and case-sensitive.
 */
package de.sytanex.ddc4000.uiclient.dml;

/**
* holds the xml tag names, attribute names and attribute values used by dml.
*/
final public class DmlConstants {
	/** prefix for text property names */
	public static final String TEXTPROP_NAME_PREFIX="!"+'{';
	/** suffix for text property names */
	public static final char TEXTPROP_NAME_SUFFIX='}';
	
	/** xml tag for EXIT tag on embedded control */
	public static final String TAG_EMBD_EXIT="EXIT";
	/** xml tag for CALIBRATE tag */
	public static final String TAG_CALIBRATE="CALIBRATE";
	/** xml tag for PINGREPLY tag */
	public static final String TAG_PINGREPLY="PINGREPLY";

	/** xml tag for ConnectionDenied tag */
	public static final String TAG_CONNECTIONDENIED="ConnectionDenied";
	/** xml attribute name for <em>reason</em> attribute */
	public static final String ATTR_NAME_REASON="reason";
	/** xml tag for Close tag */
	public static final String TAG_CLOSE="Close";

	/** xml tag for ListEntryLayout tag */
	public static final String TAG_LISTENTRYLAYOUT="ListEntryLayout";
	/** xml tag for ListEntryActions tag */
	public static final String TAG_LISTENTRYACTIONS="ListEntryActions";
	
	/** xml tag for ListBox tag */
	public static final String TAG_LISTBOX="ListBox";
	
	/** xml tag for DataList tag */
	public static final String TAG_DATALIST="DataList";
	/** xml tag for AllActions tag */
	public static final String TAG_ALLACTIONS="AllActions";
	/** xml tag for SetActions tag */
	public static final String TAG_SETACTIONS="SetActions";
	/** xml tag for Set1Actions tag */
	public static final String TAG_SET1ACTIONS="Set1Actions";
	/** xml tag for Set2Actions tag */
	public static final String TAG_SET2ACTIONS="Set2Actions";
	/** xml tag for EscActions tag */
	public static final String TAG_ESCACTIONS="EscActions";
	/** xml tag for Esc1Actions tag */
	public static final String TAG_ESC1ACTIONS="Esc1Actions";
	/** xml tag for Esc2Actions tag */
	public static final String TAG_ESC2ACTIONS="Esc2Actions";

	/** xml tag for SessionInit tag */
	public static final String TAG_SESSIONINIT="SessionInit";
	/** xml tag for Init tag */
	public static final String TAG_INIT="Init";
	/** xml tag for Variables tag */
	public static final String TAG_VARIABLES="Variables";
	/** xml tag for FontDefs tag */
	public static final String TAG_FONTDEFS="FontDefs";
	/** xml tag for FontDef tag */
	public static final String TAG_FONTDEF="FontDef";
	/** xml tag for FontChar tag */
	public static final String TAG_FONTCHAR="FontChar";
	/** xml tag for StationBar tag */
	public static final String TAG_STATIONBAR="StationBar";
	/** xml tag for UpArrow tag */
	public static final String TAG_UPARROW="UpArrow";
	/** xml tag for DownArrow tag */
	public static final String TAG_DOWNARROW="DownArrow";
	/** xml tag for StationButton tag */
	public static final String TAG_STATIONBUTTON="StationButton";
	/** xml tag for StationImageGroup tag */
	public static final String TAG_STATIONIMAGEGROUP="StationImageGroup";
	/** xml tag for AlertImages tag */
	public static final String TAG_ALERTIMAGES="AlertImages";
	/** xml tag for HandImages tag */
	public static final String TAG_HANDIMAGES="HandImages";
	/** xml tag for StationGroupImage tag */
	public static final String TAG_STATIONGROUPIMAGE="StationGroupImage";
	/** xml tag for AlertImage tag */
	public static final String TAG_ALERTIMAGE="AlertImage";
	/** xml tag for HandImage tag */
	public static final String TAG_HANDIMAGE="HandImage";
	/** xml tag for PopDialogs tag */
	public static final String TAG_POPDIALOGS="PopDialogs";
	/** xml tag for DialogDefs tag */
	public static final String TAG_DIALOGDEFS="DialogDefs";
	/** xml tag for DialogDef tag */
	public static final String TAG_DIALOGDEF="DialogDef";
	/** xml tag for FreeDialogDef tag */
	public static final String TAG_FREEDIALOGDEF="FreeDialogDef";
	
	/** xml tag for EditField tag */
	public static final String TAG_EDITFIELD="EditField";
	/** xml tag for SelPixmap tag */
	public static final String TAG_SELPIXMAP="SelPixmap";
	/** xml tag for PopupLayout tag */
	public static final String TAG_POPUPLAYOUT="PopupLayout";
	/** xml tag for ArrowLayout tag */
	public static final String TAG_ARROWLAYOUT="ArrowLayout";
	/** xml tag for EntryLayout tag */
	public static final String TAG_ENTRYLAYOUT="EntryLayout";

	/**
	 * "TPE" is written all in capitals, like EXIT, CALIBRATE and PINGREPLY above, while "Error" is
	 * mixed case; each string must be matched exactly as written.
	 */
	public static final String TAG_TPE="TPE";
	public static final String TAG_ERROR="Error";
	
	/**
	 * From here the attribute names are plain lowercase words with no namespace prefix, each
	 * compared as a whole string.
	 */
	public static final String ATTR_NAME_TOSERVICE="toservice";
	public static final String ATTR_NAME_SID="sid";
	public static final String ATTR_NAME_START="start";
	public static final String ATTR_NAME_SERVERTIME="servertime";
	/**
	 * pingVersion is the only attribute name in this class with an inner capital, so a document
	 * that writes "pingversion" does not match it under a case-sensitive comparison.
	 */
	public static final String ATTR_NAME_PINGVERSION="pingVersion";
	public static final String ATTR_NAME_OKCOLOR="okcolor";
	public static final String ATTR_NAME_ERRCOLOR="errcolor";
	public static final String ATTR_NAME_TEXTCOLOR="textcolor";
	/**
	 * "background" differs from TAG_BACKGROUND ("Background") only in its first letter's case, so
	 * one word serves both as an attribute and as an element.
	 */
	public static final String ATTR_NAME_BACKGROUND="background";
	public static final String ATTR_NAME_SELDELAY="seldelay";
	public static final String ATTR_NAME_STATE="state";
	/**
	 * "stationbar" differs from TAG_STATIONBAR ("StationBar") only in case.
	 */
	public static final String ATTR_NAME_STATIONBAR="stationbar";
	public static final String ATTR_NAME_ERRORLEVEL="errorlevel";
	/**
	 * The four margin names follow one pattern, a side word followed by "margin"; betweenheight
	 * stands apart from that pattern.
	 */
	public static final String ATTR_NAME_TOPMARGIN="topmargin";
	public static final String ATTR_NAME_BOTTOMMARGIN="bottommargin";
	public static final String ATTR_NAME_LEFTMARGIN="leftmargin";
	public static final String ATTR_NAME_RIGHTMARGIN="rightmargin";
	public static final String ATTR_NAME_BETWEENHEIGHT="betweenheight";
	public static final String ATTR_NAME_XOFFSET="xoffset";
	public static final String ATTR_NAME_YOFFSET="yoffset";
	/**
	 * These four names all begin with "src", which is also the whole of ATTR_NAME_SRC further
	 * down, so a startsWith test on "src" would accept all five; only equality tells them apart.
	 */
	public static final String ATTR_NAME_SRCX="srcx";
	public static final String ATTR_NAME_SRCY="srcy";
	public static final String ATTR_NAME_SRCW="srcw";
	public static final String ATTR_NAME_SRCH="srch";
	public static final String ATTR_NAME_MAXENTRIES="maxentries";
	public static final String ATTR_NAME_SCROLLSTEPSIZE="scrollstepsize";

	/**
	 * "Channel" appears inside each of the other four element names here, so these tags have to be
	 * told apart by whole-string comparison rather than by contains or startsWith.
	 */
	public static final String TAG_CHANNELDATA="ChannelData";
	public static final String TAG_CHANNEL="Channel";
	public static final String TAG_STATIONCHANNEL="StationChannel";
	public static final String TAG_ALERTCHANNEL="AlertChannel";
	public static final String TAG_HANDCHANNEL="HandChannel";

	/**
	 * "station" is a prefix of "stations"; the two names differ only by the trailing s.
	 */
	public static final String ATTR_NAME_STATION="station";
	public static final String ATTR_NAME_STATIONS="stations";

	/**
	 * These two are attribute values, not names, unlike everything else declared in this run.
	 */
	public static final String ATTR_VAL_RESET="reset";
	public static final String ATTR_VAL_UPDATE="update";

	/**
	 * General attribute names shared by many element types; each is one lowercase word.
	 */
	public static final String ATTR_NAME_TYPE="type";
	public static final String ATTR_NAME_NAME="name";
	public static final String ATTR_NAME_VALUE="value";
	public static final String ATTR_NAME_SRC="src";
	public static final String ATTR_NAME_PIXMAP="pixmap";
	/**
	 * "selpixmap" differs from TAG_SELPIXMAP ("SelPixmap") only in case.
	 */
	public static final String ATTR_NAME_SELPIXMAP="selpixmap";
	public static final String ATTR_NAME_FONT="font";
	/**
	 * maxchars, minchars and validchars share the suffix "chars"; the first two differ only in
	 * their first three letters.
	 */
	public static final String ATTR_NAME_MAXCHARS="maxchars";
	public static final String ATTR_NAME_MINCHARS="minchars";
	public static final String ATTR_NAME_VALIDCHARS="validchars";
	public static final String ATTR_NAME_EDITOR="editor";
	/**
	 * Three names sharing the prefix "channel", distinct from the Channel element names declared
	 * above.
	 */
	public static final String ATTR_NAME_CHANNELNAME="channelname";
	public static final String ATTR_NAME_CHANNELADDR="channeladdr";
	public static final String ATTR_NAME_CHANNELARGS="channelargs";
	public static final String ATTR_NAME_LEADINGZEROS="leadingzeros";
	/**
	 * minvalue and maxvalue pair up in the same way as minchars and maxchars.
	 */
	public static final String ATTR_NAME_MINVALUE="minvalue";
	public static final String ATTR_NAME_MAXVALUE="maxvalue";
	public static final String ATTR_NAME_PRECISION="precision";
	public static final String ATTR_NAME_FLOATFRACLEN="floatfraclen";
	public static final String ATTR_NAME_INCREMENT="increment";
	public static final String ATTR_NAME_COUNTTYPE="counttype";
	/**
	 * "xpos" and "ypos" also occur inside textxpos, xposvar and relxposmin declared later, so
	 * those longer names do not collide with them under exact matching.
	 */
	public static final String ATTR_NAME_XPOS="xpos";
	public static final String ATTR_NAME_YPOS="ypos";
	public static final String ATTR_NAME_WIDTH="width";
	public static final String ATTR_NAME_HEIGHT="height";
	public static final String ATTR_NAME_HALIGN="halign";
	public static final String ATTR_NAME_VALIGN="valign";
	public static final String ATTR_NAME_ROTATE="rotate";
	public static final String ATTR_NAME_COLOR="color";
	public static final String ATTR_NAME_DELAY="delay";
	/**
	 * "default" is a prefix of "defaulttitle"; as string contents neither is affected by default
	 * being a Java keyword.
	 */
	public static final String ATTR_NAME_DEFAULT="default";
	public static final String ATTR_NAME_DEFAULTTITLE="defaulttitle";
	/**
	 * This is the same string as ATTR_VAL_CHAR further down; equals treats the two alike, and only
	 * the constant chosen shows whether it is used as a name or as a value.
	 */
	public static final String ATTR_NAME_CHAR="char";
	/**
	 * "firstindex", declared a few lines below, is a prefix of "firstindexvarname".
	 */
	public static final String ATTR_NAME_FIRSTINDEXVARNAME="firstindexvarname";
	public static final String ATTR_NAME_SELINDEX="selindex";
	public static final String ATTR_NAME_SELCOLOR="selcolor";
	public static final String ATTR_NAME_FIRSTINDEX="firstindex";
	/**
	 * "var" is a prefix of varname, varvalue and the numbered var names below, and "varname" is in
	 * turn the end of srcvarname.
	 */
	public static final String ATTR_NAME_VAR="var";
	public static final String ATTR_NAME_VARNAME="varname";
	public static final String ATTR_NAME_SRCVARNAME="srcvarname";
	public static final String ATTR_NAME_VARVALUE="varvalue";
	public static final String ATTR_NAME_OP="op";
	/**
	 * rollmode and viewmode are attribute names; their candidate values appear in the ATTR_VAL
	 * groups near the end.
	 */
	public static final String ATTR_NAME_ROLLMODE="rollmode";
	public static final String ATTR_NAME_VIEWMODE="viewmode";
	public static final String ATTR_NAME_CUTTEXT="cuttext";
	/**
	 * The three ticker names share the prefix "ticker" and differ only in the trailing word.
	 */
	public static final String ATTR_NAME_TICKERDELAY="tickerdelay";
	public static final String ATTR_NAME_TICKERSTEPSIZE="tickerstepsize";
	public static final String ATTR_NAME_TICKERWAIT="tickerwait";
	public static final String ATTR_NAME_LINEDIST="linedist";
	public static final String ATTR_NAME_ROLLTEXT="rolltext";
	public static final String ATTR_NAME_CMD="cmd";
	public static final String ATTR_NAME_VALUEREQUIRED="valuerequired";
	public static final String ATTR_NAME_SIMPLEEDIT="simpleedit";
	public static final String ATTR_NAME_AUTOCONFIRM="autoconfirm";
	/**
	 * Four names that differ only in their first letter; a wrong first letter yields another valid
	 * name rather than an unknown one.
	 */
	public static final String ATTR_NAME_LCUT="lcut";
	public static final String ATTR_NAME_TCUT="tcut";
	public static final String ATTR_NAME_RCUT="rcut";
	public static final String ATTR_NAME_BCUT="bcut";
	public static final String ATTR_NAME_TIMEOUT="timeout";
	public static final String ATTR_NAME_MAXHOURS="maxhours";
	public static final String ATTR_NAME_WITHSECONDS="withseconds";
	/**
	 * The numbered series runs from var1name to var4name, and varmname breaks the digit pattern;
	 * there is no constant for a fifth number.
	 */
	public static final String ATTR_NAME_VAR1NAME="var1name";
	public static final String ATTR_NAME_VAR2NAME="var2name";
	public static final String ATTR_NAME_VAR3NAME="var3name";
	public static final String ATTR_NAME_VAR4NAME="var4name";
	public static final String ATTR_NAME_VARMNAME="varmname";
	/**
	 * Three one-word names; "count" is also the start of ATTR_NAME_COUNTTYPE declared above.
	 */
	public static final String ATTR_NAME_EXPR="expr";
	public static final String ATTR_NAME_ENUM="enum";
	public static final String ATTR_NAME_COUNT="count";
	/** xml attribute name for <em>format</em> attribute */
	public static final String ATTR_NAME_FORMAT="format";
	/** xml attribute name for <em>ignoreexists</em> attribute */
	public static final String ATTR_NAME_INGNOREEXISTS="ignoreexists";
	/** xml attribute name for <em>prefix</em> attribute */
	public static final String ATTR_NAME_PREFIX="prefix";
	/** xml attribute name for <em>suffix</em> attribute */
	public static final String ATTR_NAME_SUFFIX="suffix";
	
	/**
	 * Attribute values, not names, grouped together.
	 */
	public static final String ATTR_VAL_TEXT="text";
	public static final String ATTR_VAL_NUMBER="number";
	public static final String ATTR_VAL_PASSWORD="password";
	/**
	 * "IP" is uppercase, unlike the other values in this group, so a document has to write it in
	 * capitals to match.
	 */
	public static final String ATTR_VAL_IP="IP";
	public static final String ATTR_VAL_ACT="act";
	
	/**
	 * All four element names end with "Dialog", and PopDialog is the end of FreePopDialog, so
	 * these are told apart only by exact matching; they differ from DialogDef and FreeDialogDef
	 * above by the missing "Def".
	 */
	public static final String TAG_DIALOG="Dialog";
	public static final String TAG_POPDIALOG="PopDialog";
	public static final String TAG_FREEDIALOG="FreeDialog";
	public static final String TAG_FREEPOPDIALOG="FreePopDialog";

	public static final String TAG_CONTAINER="Container";
	/**
	 * ContainerGroup and GroupContainer use the same two words in opposite order and are separate
	 * element names.
	 */
	public static final String TAG_CONTAINERGROUP="ContainerGroup";
	public static final String TAG_GROUPCONTAINER="GroupContainer";
	public static final String TAG_IMAGEGROUP="ImageGroup";
	/**
	 * "Image" begins ImageGroup and ImageDef and ends the group image tags above, so matching has
	 * to be on the whole string.
	 */
	public static final String TAG_IMAGE="Image";

	/**
	 * "Label" differs from ATTR_NAME_LABEL ("label") only in case.
	 */
	public static final String TAG_TEXT="Text";
	public static final String TAG_LABEL="Label";

	public static final String TAG_ACTIONAREA="ActionArea";

	/**
	 * InitActions and TimeoutActions join the other names ending in "Actions", such as AllActions,
	 * SetActions, PressedActions and ReleasedActions.
	 */
	public static final String TAG_INITACTIONS="InitActions";

	public static final String TAG_TIMEOUTACTIONS="TimeoutActions";

	/**
	 * ActionList and ListAction use the same two words in opposite order and are distinct
	 * elements.
	 */
	public static final String TAG_ACTIONLIST="ActionList";
	public static final String TAG_LISTACTION="ListAction";
	public static final String TAG_ALERTBUTTON="AlertButton";
	public static final String TAG_HANDBUTTON="HandButton";
	public static final String TAG_STATIONINFOBUTTON="StationInfoButton";

	/** xml tag for TerminalPanel tag */
	public static final String TAG_TERMINALPANEL="TerminalPanel";

	/**
	 * Thirteen element names, all ending in "Variable"; IPVariable keeps "IP" in capitals, as
	 * ATTR_VAL_IP does.
	 */
	public static final String TAG_TEXTVARIABLE="TextVariable";
	public static final String TAG_NUMBERVARIABLE="NumberVariable";
	public static final String TAG_INTEGERVARIABLE="IntegerVariable";
	public static final String TAG_COUNTERVARIABLE="CounterVariable";
	public static final String TAG_PASSWORDVARIABLE="PasswordVariable";
	public static final String TAG_IPVARIABLE="IPVariable";
	public static final String TAG_DATEVARIABLE="DateVariable";
	public static final String TAG_TIMEVARIABLE="TimeVariable";
	public static final String TAG_CALENDARVARIABLE="CalendarVariable";
	public static final String TAG_LOGICVARIABLE="LogicVariable";
	public static final String TAG_EXPRESSIONVARIABLE="ExpressionVariable";
	public static final String TAG_ENUMVARIABLE="EnumVariable";
	public static final String TAG_INDIRECTVARIABLE="IndirectVariable";

	/**
	 * Image definition element names; PixmapDef is the end of CharPixmapDef, and "Pixmap" is the
	 * start of PixmapDef.
	 */
	public static final String TAG_IMAGEDEFS="ImageDefs";
	public static final String TAG_PIXMAPDEF="PixmapDef";
	public static final String TAG_CHARPIXMAPDEF="CharPixmapDef";
	public static final String TAG_COLORCHAR="ColorChar";
	public static final String TAG_CHARDATA="CharData";
	public static final String TAG_IMAGEDEF="ImageDef";
	public static final String TAG_GROUPIMAGE="GroupImage";
	public static final String TAG_PIXMAP="Pixmap";

	/**
	 * As with FontDefs and FontDef, DialogDefs and DialogDef, and EnumDefs and EnumDef, the plural
	 * and singular names differ only by a trailing s.
	 */
	public static final String TAG_POPUPDEFS="PopupDefs";
	public static final String TAG_POPUPDEF="PopupDef";

	public static final String TAG_ENUMDEFS="EnumDefs";
	public static final String TAG_ENUMDEF="EnumDef";
	public static final String TAG_ENUMENTRY="EnumEntry";
	/**
	 * EnumEntry and RangeEntry share the suffix "Entry" with PopupEntry further down.
	 */
	public static final String TAG_RANGEENTRY="RangeEntry";
	
	/**
	 * "label" and "title" match TAG_LABEL and the start of ATTR_NAME_DEFAULTTITLE's end only in
	 * letters, not in case or length, so exact comparison keeps them distinct.
	 */
	public static final String ATTR_NAME_LABEL="label";
	public static final String ATTR_NAME_TITLE="title";
	public static final String ATTR_NAME_BGCOLOR="bgcolor";
	public static final String ATTR_NAME_ACTIONKEY="actionkey";
	
	public static final String ATTR_NAME_CURSORDELAY="cursordelay";
	public static final String ATTR_NAME_REPLACEMODE="replacemode";
	/**
	 * Three names sharing the prefix "relxpos"; only the last word, min, max or var, differs.
	 */
	public static final String ATTR_NAME_RELXPOSMIN="relxposmin";
	public static final String ATTR_NAME_RELXPOSMAX="relxposmax";
	public static final String ATTR_NAME_RELXPOSVAR="relxposvar";
	
	public static final String ATTR_NAME_STATIONVIEWNUMBER="stationviewnumber";
	
	
	/**
	 * Like xpos and ypos, but with a "text" prefix; the two differ only in the x or y.
	 */
	public static final String ATTR_NAME_TEXTXPOS="textxpos";
	public static final String ATTR_NAME_TEXTYPOS="textypos";
	
	/**
	 * Each of these two ends in "var", like relxposvar above.
	 */
	public static final String ATTR_NAME_XPOSVAR="xposvar";
	public static final String ATTR_NAME_YPOSVAR="yposvar";
	public static final String ATTR_NAME_COLUMNS="columns";
	public static final String ATTR_NAME_ROWS="rows";
	
	public static final String ATTR_NAME_BOLDFONT="boldfont";
	/**
	 * blinkdelay and cursorblink both contain "blink", one as a prefix and one as a suffix.
	 */
	public static final String ATTR_NAME_BLINKDELAY="blinkdelay";
	public static final String ATTR_NAME_CURSORBLINK="cursorblink";
	public static final String ATTR_NAME_LAYOUT="layout";
	public static final String ATTR_NAME_HELPID="helpid";
	
	
	public static final String TAG_TEXTPROPERTIES="TextProperties";

	/**
	 * "errcode" shares its "err" prefix with errcolor and errorlevel, and "errorlevel" is also the
	 * lowercase of TAG_ERROR with "level" appended.
	 */
	public static final String ATTR_NAME_ERRCODE="errcode";
	
	
	/**
	 * "Background" differs from ATTR_NAME_BACKGROUND only in case.
	 */
	public static final String TAG_BACKGROUND="Background";
	

	/**
	 * Alignment values: three horizontal words, then a top-to-bottom series.
	 */
	public static final String ATTR_VAL_LEFT="left";
	public static final String ATTR_VAL_CENTER="center";
	public static final String ATTR_VAL_RIGHT="right";
	public static final String ATTR_VAL_TOP="top";
	/**
	 * The "+1" and "-1" parts are literal characters in the value, so "top+1" is compared as one
	 * whole string; a lookup must not strip or parse the sign.
	 */
	public static final String ATTR_VAL_TOP_PLUS1="top+1";
	public static final String ATTR_VAL_MIDDLE_MINUS1="middle-1";
	public static final String ATTR_VAL_MIDDLE="middle";
	public static final String ATTR_VAL_MIDDLE_PLUS1="middle+1";
	public static final String ATTR_VAL_BOTTOM_MINUS1="bottom-1";
	public static final String ATTR_VAL_BOTTOM="bottom";

	

	/**
	 * Eleven values that all start with "act", which is ATTR_VAL_ACT above; a startsWith test on
	 * "act" would accept every one of them.
	 */
	public static final String ATTR_VAL_ACTLEFTIN="actleftin";
	public static final String ATTR_VAL_ACTLEFTOUT="actleftout";
	public static final String ATTR_VAL_ACTRIGHTIN="actrightin";
	public static final String ATTR_VAL_ACTRIGHTOUT="actrightout";
	public static final String ATTR_VAL_ACTCENTER="actcenter";
	public static final String ATTR_VAL_ACTTOPIN="acttopin";
	public static final String ATTR_VAL_ACTTOPOUT="acttopout";
	public static final String ATTR_VAL_ACTBOTTOMIN="actbottomin";
	public static final String ATTR_VAL_ACTBOTTOMOUT="actbottomout";
	public static final String ATTR_VAL_ACTMIDDLE="actmiddle";
	public static final String ATTR_VAL_ACTVALUE="actvalue";
	

	/**
	 * The value is "dialog", which differs from TAG_DIALOG ("Dialog") only in case.
	 */
	public static final String ATTR_VAL_FNTDIALOG="dialog";
	/**
	 * "exit", TAG_EXIT ("Exit") and TAG_EMBD_EXIT ("EXIT") are three spellings of one word that
	 * differ only in case.
	 */
	public static final String ATTR_VAL_EXIT="exit";
	public static final String ATTR_VAL_CONTINUE="continue";
	public static final String ATTR_VAL_RESOURCE="resource";
	

	/**
	 * "char" is the same string as ATTR_NAME_CHAR; the other six words are kept exactly as written
	 * here.
	 */
	public static final String ATTR_VAL_CHAR="char";
	public static final String ATTR_VAL_ZENTRALE="zentrale";
	public static final String ATTR_VAL_MODUL="modul";
	public static final String ATTR_VAL_ANLAGE="anlage";
	public static final String ATTR_VAL_GRUPPE="gruppe";
	public static final String ATTR_VAL_OBJEKT="objekt";
	public static final String ATTR_VAL_PARAMETER="parameter";
	
	public static final String ATTR_VAL_ON="on";
	public static final String ATTR_VAL_OFF="off";

	/**
	 * "ticker" is the end of both selticker and rollticker, and "cut" is the start of
	 * ATTR_NAME_CUTTEXT.
	 */
	public static final String ATTR_VAL_CUT="cut";
	public static final String ATTR_VAL_TICKER="ticker";
	public static final String ATTR_VAL_SELTICKER="selticker";
	public static final String ATTR_VAL_ROLLTICKER="rollticker";
	public static final String ATTR_VAL_MULTILINE="multiline";
	
	public static final String ATTR_VAL_RESUME="resume";
	public static final String ATTR_VAL_ABORT="abort";
	
	/**
	 * "roll" is also the start of rollmode, rolltext and rollticker, which only exact matching
	 * distinguishes.
	 */
	public static final String ATTR_VAL_SINGLE="single";
	public static final String ATTR_VAL_ROLL="roll";
	public static final String ATTR_VAL_PINGPONG="pingpong";
	public static final String ATTR_VAL_TOMAX="tomax";


	public static final String TAG_POINTLIST="PointList";
	
	/**
	 * Attributes whose names mostly start with x or y, in matching pairs; pointlistid and
	 * minpointdistance have no such pair.
	 */
	public static final String ATTR_NAME_POINTLISTID="pointlistid";
	public static final String ATTR_NAME_MINPOINTDISTANCE="minpointdistance";
	public static final String ATTR_NAME_XZOOMPERCENT="xzoompercent";
	public static final String ATTR_NAME_YZOOMPERCENT="yzoompercent";
	public static final String ATTR_NAME_XPOINTVAR="xpointvar";
	public static final String ATTR_NAME_YPOINTVAR="ypointvar";
	
	/**
	 * The offset and accel names come in x and y pairs; xbreakdelta has no y counterpart.
	 */
	public static final String ATTR_NAME_XVALUEOFFSET="xvalueoffset";
	public static final String ATTR_NAME_XVALUEACCEL="xvalueaccel";
	public static final String ATTR_NAME_YVALUEOFFSET="yvalueoffset";
	public static final String ATTR_NAME_YVALUEACCEL="yvalueaccel";
	public static final String ATTR_NAME_XBREAKDELTA="xbreakdelta";
	
	/**
	 * "xmin" and "ymin" from the lines below are prefixes of xminrange and yminrange.
	 */
	public static final String ATTR_NAME_XMINRANGE="xminrange";
	public static final String ATTR_NAME_YMINRANGE="yminrange";
	public static final String ATTR_NAME_POINTPIXMAP="pointpixmap";
	public static final String ATTR_NAME_STATEPOINTVAR="statepointvar";
	public static final String ATTR_NAME_STATEPIXMAP="statepixmap";
	

	/**
	 * Plain x range bounds; "xmin" also begins xminrange declared above.
	 */
	public static final String ATTR_NAME_XMIN="xmin";
	public static final String ATTR_NAME_XMAX="xmax";
	

	public static final String ATTR_NAME_YMIN="ymin";
	public static final String ATTR_NAME_YMAX="ymax";
	
	
	/**
	 * Each axis has a value name and a var name for both center and range; the x and y blocks
	 * differ only in the first letter.
	 */
	public static final String ATTR_NAME_XCENTERVALUE="xcentervalue";
	public static final String ATTR_NAME_XRANGEVALUE="xrangevalue";
	public static final String ATTR_NAME_XCENTERVAR="xcentervar";
	public static final String ATTR_NAME_XRANGEVAR="xrangevar";
	
	
	public static final String ATTR_NAME_YCENTERVALUE="ycentervalue";
	public static final String ATTR_NAME_YRANGEVALUE="yrangevalue";
	public static final String ATTR_NAME_YCENTERVAR="ycentervar";
	public static final String ATTR_NAME_YRANGEVAR="yrangevar";

	/**
	 * Four element names combining Horizontal or Vertical with Number or Calendar and ending in
	 * "Axis".
	 */
	public static final String TAG_HORIZONTALNUMBERAXIS="HorizontalNumberAxis";
	public static final String TAG_VERTICALNUMBERAXIS="VerticalNumberAxis";
	public static final String TAG_HORIZONTALCALENDARAXIS="HorizontalCalendarAxis";
	public static final String TAG_VERTICALCALENDARAXIS="VerticalCalendarAxis";
	
	/**
	 * Each grid and scale pair splits into pos, dim and color, with identical endings for grid and
	 * scale.
	 */
	public static final String ATTR_NAME_MAXSCALES="maxscales";
	public static final String ATTR_NAME_BEGINMARGIN="beginmargin";
	public static final String ATTR_NAME_ENDMARGIN="endmargin";
	public static final String ATTR_NAME_BEGINVIEW="beginview";
	public static final String ATTR_NAME_ENDVIEW="endview";
	public static final String ATTR_NAME_GRIDPOS="gridpos";
	public static final String ATTR_NAME_GRIDDIM="griddim";
	public static final String ATTR_NAME_GRIDCOLOR="gridcolor";
	public static final String ATTR_NAME_SCALEPOS="scalepos";
	public static final String ATTR_NAME_SCALEDIM="scaledim";
	public static final String ATTR_NAME_SCALECOLOR="scalecolor";
	
	/**
	 * Unprefixed forms of the x and y center and range names above; "centervalue" is the end of
	 * xcentervalue and ycentervalue.
	 */
	public static final String ATTR_NAME_CENTERVALUE="centervalue";
	public static final String ATTR_NAME_CENTERVAR="centervar";
	public static final String ATTR_NAME_RANGEVALUE="rangevalue";
	public static final String ATTR_NAME_RANGEVAR="rangevar";
	
	
	/**
	 * Six names ending in "format", the same word as ATTR_NAME_FORMAT, one per time unit from
	 * second to year.
	 */
	public static final String ATTR_NAME_SECONDFORMAT="secondformat";
	public static final String ATTR_NAME_MINUTEFORMAT="minuteformat";
	public static final String ATTR_NAME_HOURFORMAT="hourformat";
	public static final String ATTR_NAME_DAYFORMAT="dayformat";
	public static final String ATTR_NAME_MONTHFORMAT="monthformat";
	public static final String ATTR_NAME_YEARFORMAT="yearformat";
	

	/**
	 * "Point" begins all three element names, as it does PointList above.
	 */
	public static final String TAG_POINTPOLYLINE="PointPolyline";
	public static final String TAG_POINTSTAIRLINE="PointStairline";
	public static final String TAG_POINTSTATEDEF="PointStateDef";

	/**
	 * Element names used inside action lists; "Set" is also the start of SetActions, Set1Actions
	 * and Set2Actions.
	 */
	public static final String TAG_PARAM="Param";
	public static final String TAG_ACTION="Action";
	public static final String TAG_SET="Set";
	public static final String TAG_ADD="Add";
	public static final String TAG_NOT="Not";
	public static final String TAG_EDITCMD="EditCmd";
	public static final String TAG_SEND="Send";
	/**
	 * If and Else are separate elements, each matched as a whole string.
	 */
	public static final String TAG_IF="If";
	public static final String TAG_ELSE="Else";
	/**
	 * Both names end in "PopDialog", the same as TAG_POPDIALOG, and differ only in their first
	 * word.
	 */
	public static final String TAG_OPENPOPDIALOG="OpenPopDialog";
	public static final String TAG_CLOSEPOPDIALOG="ClosePopDialog";
	/**
	 * ShowPopup and DoPopup share the end "Popup", and "Popup" is the start of PopupEntry,
	 * PopupDef and PopupLayout.
	 */
	public static final String TAG_SHOWPOPUP="ShowPopup";
	public static final String TAG_DOPOPUP="DoPopup";
	public static final String TAG_POPUPENTRY="PopupEntry";

	public static final String TAG_PRESSEDACTIONS="PressedActions";
	public static final String TAG_RELEASEDACTIONS="ReleasedActions";

	/**
	 * Three values that sit beside TAG_GRAPHAREA; "area" is the lowercase end of "GraphArea".
	 */
	public static final String ATTR_VAL_GRAPH="graph";
	public static final String ATTR_VAL_AREA="area";
	public static final String ATTR_VAL_MARKER="marker";

	public static final String TAG_GRAPHAREA="GraphArea";

	/**
	 * min and max widths come both plain and with an "offset" suffix, and "minwidth" is a prefix
	 * of "minwidthoffset".
	 */
	public static final String ATTR_NAME_MINWIDTH="minwidth";
	public static final String ATTR_NAME_MAXWIDTH="maxwidth";
	public static final String ATTR_NAME_MINWIDTHOFFSET="minwidthoffset";
	public static final String ATTR_NAME_MAXWIDTHOFFSET="maxwidthoffset";

	public static final String ATTR_NAME_AUTOEXEC="autoexec";
	public static final String ATTR_NAME_ARROWHEIGHT="arrowheight";
	/**
	 * bgpixmap, uppixmap and downpixmap all end in "pixmap", the same as ATTR_NAME_PIXMAP.
	 */
	public static final String ATTR_NAME_BGPIXMAP="bgpixmap";
	public static final String ATTR_NAME_UPPIXMAP="uppixmap";
	public static final String ATTR_NAME_DOWNPIXMAP="downpixmap";
	public static final String ATTR_NAME_OID="oid";
	public static final String ATTR_NAME_SAVEFILENAME="savefilename";
	
	/**
	 * "Exit" differs from TAG_EMBD_EXIT and ATTR_VAL_EXIT only in case, and "LoadResource"
	 * contains ATTR_VAL_RESOURCE only in mixed case.
	 */
	public static final String TAG_LOADRESOURCE="LoadResource";
	public static final String TAG_EXIT="Exit";
	public static final String TAG_LOGIN="Login";
	
}
