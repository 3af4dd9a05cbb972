package cn.com.solbevel.util;

import cn.com.solbevel.ProjectLogger;

import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

/**
 * Maps numeric scores to named levels, read once at class load from a properties file of
 * name=score entries.
 */
public class SeverityLevels
{
    /** min and max numeric severity levels. */
    public static final float MIN_SCORE = 1f, MAX_SCORE = 5f;

    /** level name returned for scores that match no level. */
    public static final String UNKNOWN = "unknown";

    /** default location of the severity properties file. */
    private static final String DEFAULT_FILE = "config/severity.properties";

    /** the levels, in ascending order. */
    private static final Set<SeverityLevel>levels = new TreeSet<SeverityLevel>();

    /** the raw properties read from the file. */
    private static Properties properties = new Properties();

    /**
     * static initialization: read from severity.properties.
     *
     * the file can be overridden with the "severity.properties.file" system property.
     * default filename is "config/severity.properties"
     */
    static
    {
        String filename = System.getProperty( "severity.properties.file" );

        if (filename == null)
            filename = DEFAULT_FILE;
        File f;
        try
        {
            // If the resource is not on the class path, getResource returns null and url.toURI()
            // throws; the catch then falls back to the plain path, relative to the working
            // directory.
            final ClassLoader loader = SeverityLevels.class.getClassLoader();
            final URL url = loader.getResource(filename);

            f = new File(url.toURI());
        }
        catch (Exception e)
        {
            f = new File(filename);
        }
        FileInputStream fis = null;
        try
        {

            fis = new FileInputStream(f);
            properties.load(fis);

            Enumeration enumeration = properties.propertyNames();

            // A file with no entries gets the compiled-in defaults instead of an empty level set.
            if (!enumeration.hasMoreElements())
            {
                addDefaults();
            }

            while (enumeration.hasMoreElements())
            {
                String level = (String) enumeration.nextElement();

                try
                {
                    // A non-numeric value throws NumberFormatException and an out-of-range one is
                    // skipped; both log warning 211 with the value and name, and that level is
                    // left out.
                    Float score = new Float(properties.getProperty(level));

                    if (score < MIN_SCORE || score > MAX_SCORE)
                    {
                        ProjectLogger.warning( 211, new Object[] { properties.getProperty( level ), level } );
                        continue;
                    }

                    // The set orders by score only, so a level whose score equals one already
                    // added is not added.
                    levels.add(new SeverityLevel(level, score));
                }
                catch (NumberFormatException e)
                {
                    ProjectLogger.warning( 211, new Object[] { properties.getProperty( level ), level } );
                    continue;
                }
            }
        }
        catch (Exception ex)
        {
            // Any failure to open or read the file also falls back to the defaults.
            ProjectLogger.severe("Unable to load severity.properties file, using defaults.");
            addDefaults();
        }
        finally
        {
            FileChecks.closeQuietly(fis);
        }
    }

    /**
     * add the compiled-in default levels, used when the properties file is missing or empty
     */
    private static void addDefaults()
    {
        final SeverityLevel SL_INFO, SL_LOW, SL_MEDIUM, SL_HIGH,  SL_CRITICAL;

        SL_INFO = new SeverityLevel("info", new Float(1f));
        SL_LOW  = new SeverityLevel("low", new Float(2f));
        SL_MEDIUM = new SeverityLevel("medium", new Float(3f));
        SL_HIGH = new SeverityLevel("high", new Float(4f));
        SL_CRITICAL = new SeverityLevel("critical", new Float(5f));

        levels.add(SL_INFO);
        levels.add(SL_LOW);
        levels.add(SL_MEDIUM);
        levels.add(SL_HIGH);
        levels.add(SL_CRITICAL);
    }

    /** static utility, no instances */
    private SeverityLevels()
    {
    }

    /** returns the name of the lowest level whose score is at least the given score, or UNKNOWN. */
    public static String levelFor(float score)
    {
        String level = UNKNOWN;

        // The negated test also returns UNKNOWN for NaN, since every comparison with NaN is false.
        if(!(score >= MIN_SCORE && score <= MAX_SCORE))
            return level;

        // Levels iterate in ascending score, so the first one at or above the score wins. With the
        // defaults, 2.5 gives "medium" and 3 gives "medium". If the highest configured level is
        // below the score, UNKNOWN is returned.
        for (SeverityLevel i : levels)
        {
            if (score > i.getScore())
                continue;

            level = i.getName();
            break;
        }
        return level;
    }

}
