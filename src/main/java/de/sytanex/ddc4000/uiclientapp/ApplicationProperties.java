/*
 * Keeps the browser client's settings in one shared Properties object that is read from and
 * written back to a config file. init loads the file and then fills in defaults only for keys the
 * file lacked, so values from the file win. The package-level static accessors all work on the
 * single theInstance, turning the stored strings into booleans and ints with fallbacks. Setters
 * change only the in-memory values; nothing reaches disk until save is called.
 */
package de.sytanex.ddc4000.uiclientapp;

import de.sytanex.ddc4000.uiclient.util.Uties;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

/**
 * Application properties
 */
public final class ApplicationProperties extends Properties
{
    /**
     * Keys in the config file. The window bounds and the language and dump filename keys get no
     * default in init, so their getters return -1 or null until something stores them.
     */
    private static final String PROP_SAVE_WIN = "SaveWinDimension";
    private static final String PROP_WIN_X = "WinX";
    private static final String PROP_WIN_Y = "WinY";
    private static final String PROP_WIN_W = "WinWidth";
    private static final String PROP_WIN_H = "WinHeight";
    private static final String PROP_WIN_TITLE = "WinTitle";

    private static final String PROP_DDC_IP = "DdcIp";
    private static final String PROP_DDC_PORT = "DdcPort";

    private static final String PROP_DDC_USELANG = "DdcUseLang";
    private static final String PROP_DDC_LANG = "DdcLang";

    private static final String PROP_DUMP_DML = "DumpDml";
    private static final String PROP_DUMP_DML_FN = "DumpDmlFilename";

    private static final String PROP_USE_HTTPDML = "UseHttpDml";
    private static final String PROP_MAX_SERVERDELAY_SECONDS = "MaxServerDelaySeconds";
    private static final String PROP_CLIENT_PLATFORM = "ClientPlatform";
    public static final String CLIENT_PLATFORM_QVGA = "QVGA";
    public static final String CLIENT_PLATFORM_WVGA = "WVGA";

    /**
     * Relative to the working directory; both load and save use it, and only a non-null argument
     * to init replaces it.
     */
    private String propsFilename = "./ddc4000browser.cfg";
    /**
     * Created when the class loads; the static accessors only ever read this instance, even though
     * the public constructor allows others.
     */
    private static ApplicationProperties theInstance = new ApplicationProperties();

    /**
     * Validated platform cached by getClientPlatform; null means not yet resolved. Both platform
     * methods lock theInstance before touching it.
     */
    private String clientPlatform = null;

    /**
     * Constructor
     */
    public ApplicationProperties()
    {
    }

    public static ApplicationProperties getInstance()
    {
        return theInstance;
    }

    /**
     * Init application properties
     * 
     * @param aFilename
     * @return true if load was success
     */
    public boolean init(String aFilename)
    {
        // A null filename keeps the current path, so init(null) loads the default file.
        if (aFilename != null)
            propsFilename = aFilename;

        // Loading comes first so the defaults below only fill keys the file did not set. A failed
        // load still applies all defaults; the result only reports whether the file was read.
        boolean loaded = load();

        // Set defaults
        if (getProperty(PROP_SAVE_WIN) == null)
            put(PROP_SAVE_WIN, "true");
        if (getProperty(PROP_WIN_TITLE) == null)
            put(PROP_WIN_TITLE, "DDC4000 Browser");
        if (getProperty(PROP_DDC_IP) == null)
            put(PROP_DDC_IP, "127.0.0.1");
        if (getProperty(PROP_DDC_PORT) == null)
            put(PROP_DDC_PORT, "80");
        if (getProperty(PROP_DDC_USELANG) == null)
            put(PROP_DDC_USELANG, "false");
        if (getProperty(PROP_DUMP_DML) == null)
            put(PROP_DUMP_DML, "false");
        if (getProperty(PROP_USE_HTTPDML) == null)
            put(PROP_USE_HTTPDML, "true");
        if (getProperty(PROP_MAX_SERVERDELAY_SECONDS) == null)
            put(PROP_MAX_SERVERDELAY_SECONDS, "20");
        if (getProperty(PROP_CLIENT_PLATFORM) == null)
            put(PROP_CLIENT_PLATFORM, "WVGA");

        // The caller gets the load result, but defaults are in place either way.
        return loaded;
    }

    static String getDdcIp()
    {
        return theInstance.getProperty(PROP_DDC_IP);
    }

    static int getDdcPort()
    {
        // 80 is passed as the fallback, matching the default port put in by init.
        return Uties.parseInt(theInstance.getProperty(PROP_DDC_PORT), 80);
    }

    static String getDdcLang()
    {
        return theInstance.getProperty(PROP_DDC_LANG);
    }

    static void setDdcLang(String aLang)
    {
        theInstance.setProperty(PROP_DDC_LANG, aLang);
    }

    static boolean getUseDdcLang()
    {
        // Boolean.parseBoolean is true only for "true" in any letter case; null or any other text
        // gives false.
        return Boolean.parseBoolean(theInstance.getProperty(PROP_DDC_USELANG));
    }

    static void setUseDdcLang(boolean aBoolean)
    {
        theInstance.setProperty(PROP_DDC_USELANG, String.valueOf(aBoolean));
    }

    static boolean getUseHttpDml()
    {
        return Boolean.parseBoolean(theInstance.getProperty(PROP_USE_HTTPDML));
    }

    static void setUseHttpDml(boolean aBoolean)
    {
        theInstance.setProperty(PROP_USE_HTTPDML, String.valueOf(aBoolean));
    }

    static int getMaxServerDelaySeconds()
    {
        // A missing or non-numeric value such as "abc" gives 20, the same as init's default.
        return theInstance.getAsInt(PROP_MAX_SERVERDELAY_SECONDS, 20);
    }

    static boolean getDumpDml()
    {
        return Boolean.parseBoolean(theInstance.getProperty(PROP_DUMP_DML));
    }

    static void setDumpDml(boolean aBoolean)
    {
        theInstance.setProperty(PROP_DUMP_DML, String.valueOf(aBoolean));
    }

    static String getDumpDmlFilename()
    {
        return theInstance.getProperty(PROP_DUMP_DML_FN);
    }

    static void setDumpDmlFilename(String aFilename)
    {
        theInstance.setProperty(PROP_DUMP_DML_FN, aFilename);
    }

    /**
     * The port is stored as given, without checks; getDdcPort parses it later and falls back to
     * 80.
     */
    static void setDdcArgs(String aDdcIp, String aDdcPort)
    {
        theInstance.setProperty(PROP_DDC_IP, aDdcIp);
        theInstance.setProperty(PROP_DDC_PORT, aDdcPort);
    }

    static boolean getSaveWinDimension()
    {
        return Boolean.parseBoolean(theInstance.getProperty(PROP_SAVE_WIN));
    }

    static void setSaveWinDimension(boolean aBoolean)
    {
        theInstance.setProperty(PROP_SAVE_WIN, String.valueOf(aBoolean));
    }

    /**
     * -1 marks a coordinate that was never saved, since init sets no default for it.
     */
    static int getWinX()
    {
        return theInstance.getAsInt(PROP_WIN_X, -1);
    }

    static int getWinY()
    {
        return theInstance.getAsInt(PROP_WIN_Y, -1);
    }

    static int getWinWidth()
    {
        return theInstance.getAsInt(PROP_WIN_W, -1);
    }

    static int getWinHeight()
    {
        return theInstance.getAsInt(PROP_WIN_H, -1);
    }

    static String getWinTitle()
    {
        return theInstance.getProperty(PROP_WIN_TITLE);
    }

    static void setWinTitle(String aTitle)
    {
        theInstance.setProperty(PROP_WIN_TITLE, aTitle);
    }

    static String getClientPlatform()
    {
        // Locking makes the check-then-cache step atomic with respect to setClientPlatform.
        synchronized (theInstance)
        {
            if (theInstance.clientPlatform == null)
            {
                String s = theInstance.getProperty(PROP_CLIENT_PLATFORM);

                // Only the exact text "QVGA" selects QVGA; null, "qvga" or any other value
                // resolves to WVGA. The result is cached, so a later raw setProperty on this key
                // is not seen here; only setClientPlatform refreshes the cache.
                if (s != null && s.equals(CLIENT_PLATFORM_QVGA))
                {
                    theInstance.clientPlatform = CLIENT_PLATFORM_QVGA;
                }
                else
                {
                    theInstance.clientPlatform = CLIENT_PLATFORM_WVGA;
                }
            }

            return theInstance.clientPlatform;
        }
    }

    static void setClientPlatform(String aClientPlatform)
    {
        if (aClientPlatform == null)
            return;

        // Matching values are swapped for the constant itself; any other text returns early,
        // leaving both the property and the cache unchanged.
        if (aClientPlatform.equals(CLIENT_PLATFORM_QVGA))
        {
            aClientPlatform = CLIENT_PLATFORM_QVGA;
        }
        else if (aClientPlatform.equals(CLIENT_PLATFORM_WVGA))
        {
            aClientPlatform = CLIENT_PLATFORM_WVGA;
        }
        else
        {
            return;
        }

        synchronized (theInstance)
        {
            // Property and cache change together under the lock, so save persists the same value
            // getClientPlatform returns.
            theInstance.setProperty(PROP_CLIENT_PLATFORM, aClientPlatform);
            theInstance.clientPlatform = aClientPlatform;
        }
    }

    /**
     * All four values are stored as decimal strings that getWinX, getWinY, getWinWidth and
     * getWinHeight parse back.
     */
    static void setWinBounds(int aX, int aY, int aWidth, int aHeight)
    {
        theInstance.setProperty(PROP_WIN_X, String.valueOf(aX));
        theInstance.setProperty(PROP_WIN_Y, String.valueOf(aY));
        theInstance.setProperty(PROP_WIN_W, String.valueOf(aWidth));
        theInstance.setProperty(PROP_WIN_H, String.valueOf(aHeight));
    }

    /**
     * Get value as int
     * 
     * @param aKey
     * @return as int
     */
    public int getAsInt(String aKey, int dfltvalue)
    {
        // A null key, an absent value or text that Integer.parseInt rejects, such as "12px" or
        // "3.5", all yield dfltvalue.
        if (aKey == null)
            return dfltvalue;

        String val = getProperty(aKey);
        if (val == null)
            return dfltvalue;

        try
        {
            return Integer.parseInt(val);
        }
        catch (NumberFormatException e)
        {
            return dfltvalue;
        }
    }

    /**
     * Get value as double
     * 
     * @param aKey
     * @return as double
     */
    public double getAsDouble(String aKey, double dfltvalue)
    {
        // Same fallback rules as getAsInt, but with Double.parseDouble, so "3.5" parses while
        // "abc" gives dfltvalue.
        if (aKey == null)
            return dfltvalue;

        String val = getProperty(aKey);
        if (val == null)
            return dfltvalue;

        try
        {
            return Double.parseDouble(val);
        }
        catch (NumberFormatException e)
        {
            return dfltvalue;
        }
    }

    /**
     * Load properties from file
     * 
     * @return true if load was success
     */
    boolean load()
    {
        FileInputStream fis = null;
        try
        {
            // Any exception while opening or reading, such as a missing file, returns false;
            // entries read before the failure stay in the table. The finally block still closes
            // the stream on that early return.
            fis = new FileInputStream(propsFilename);
            super.load(fis);
        }
        catch (Exception e)
        {
            return false;
        }
        finally
        {
            if (fis != null)
            {
                try
                {
                    fis.close();
                }
                catch (Exception x)
                {
                    // ignore
                }
            }
        }

        // Reached only when the whole file was read without an exception.
        return true;
    }

    /**
     * Save properties to file
     */
    public void save()
    {
        FileOutputStream fos = null;
        try
        {
            // FileOutputStream truncates an existing file before store writes. Failures are only
            // printed, so the caller is never told the save failed.
            fos = new FileOutputStream(propsFilename);
            super.store(fos, "DDC4000-Browser - application settings");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (fos != null)
            {
                try
                {
                    // Errors on close are swallowed, as in load.
                    fos.close();
                }
                catch (Exception x)
                {
                }
            }
        }
    }

}
