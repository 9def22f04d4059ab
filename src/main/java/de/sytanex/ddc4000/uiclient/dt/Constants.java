package de.sytanex.ddc4000.uiclient.dt;

/**
 * Fixed capacity limits for the client's dialogs, pixmaps, fonts, containers, actions, popups,
 * enums, texts and stations, plus the input lock time of a dialog and the marks that make up
 * variable names. Everything is static and final, so each value is known when the code is
 * compiled.
 */
public final class Constants {

	public static final int MAX_SCOPINGS                  = 4;
	public static final int MAX_VARIABLES                 = 100;
	public static final int MAX_IMAGES                    = 100;
	public static final int MAX_PIXMAPS                   = 256; 
	public static final int MAX_CACHED_PIXMAPS            = 500; 
	public static final int MAX_CACHED_PIXMAP_SIZE        = 524288; 

	public static final int MAX_FONTS                     = 20;

	public static final int MAX_DIALOGDEFS		      	  = 20;
	public static final int MAX_POPDIALOGS                = 16;
	public static final int MAX_OPENED_DIALOGS			  = 4;

	public static final int MAX_POPUPDEFS                 = 10;
	public static final int MAX_ENUMDEFS                  = 10;

	public static final int MAX_TIMERLISTENERS_PER_DIALOG = 64;
	public static final int MAX_FOCUSABLES_PER_DIALOG     = 16;  

	public static final int MAX_CHILDREN_PER_CONTAINER    = 128;
	public static final int MAX_CONTAINER_PER_CONTAINERGROUP = 16;

	public static final int MAX_ACTIONS_PER_BLOCK         = 16;
	public static final int MAX_ACTIONS_PER_ACTIONAREA    = 16;
	public static final int MAX_ACTIONS_PER_ACTIONLIST    = 16;

	public static final int MAX_PIXMAPS_PER_IMAGE         = 100;
	public static final int MAX_IMAGES_PER_IMAGEGROUP     = 32;
	public static final int MAX_LAYOUTS_PER_POPUPHOME	  = 10;

	public static final int MAX_ENTRIES_PER_POPUP		  = 64;
	public static final int MAX_ACTIONS_PER_POPUPENTRY	  = 16;

	public static final int MAX_ENTRIES_PER_ENUM          = 132;
	public static final int MAX_RANGES_PER_ENUM           = 6;

	public static final int MAX_CHARS_PER_FONT            = 1024;

	public static final int MAX_CHARACTERS_PER_TEXT = 256;
	public static final int MAX_CHARACTERS_PER_MULTILINETEXT = 1024;
	public static final int MAX_LINES_PER_TEXT      = 20;

	public static final int MAX_STATIONS                  = 100;
	public static final int MAX_ALERT_LEVELS              = 10;
	public static final int MAX_HAND_LEVELS               = 2;
	public static final int MAX_STATION_STATES            = 20;
	public static final int MAX_VISIBLE_STATIONS          = 20;


	/**
	 * Given in milliseconds, as the name's unit says.
	 */
	public static final long DIALOG_INPUT_LOCK_MILLES		= 5000;

	
	/**
	 * A variable name is written between this prefix and VARIABLE_NAME_SUFFIX, e.g. "#{name}".
	 */
	public static final String VARIABLE_NAME_PREFIX = "#{";
	public static final char VARIABLE_NAME_SUFFIX  = '}';
	/**
	 * Character that separates the parts within a variable name.
	 */
	public static final char VARIABLE_PART_SPECIFIER  = '.';
}
