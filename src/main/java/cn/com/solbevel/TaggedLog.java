/*
 * Writes numbered, indented diagnostic lines through ProjectLogger, using counters and flags that
 * are static and so shared by every caller in the process. Each logging method builds its prefix
 * with tagPrefix, which takes the next tag number and adds the nesting set by indent and outdent,
 * so lines can be ordered and nested by their tags. The logging methods are synchronized on the
 * class, which keeps each line's tag and prefix together when calls run at the same time.
 */
package cn.com.solbevel;

/**
 * Static logging definition.
 *
 */
public class TaggedLog {
	
	private static int tagCounter = 0;
	
	private static boolean debugEnabled = false;
	private static boolean gatherEnabled = false;
	
	private static int indentLevel = 0;
	private static int maxIndent = 16;
	private static final int defaultLevel = 1;
	
	// tag counter alignment padding
	
	public static String formatFourDigits(int num) {		
		// Pads to five characters: 7 gives "00007" and 1234 gives "01234". Five or more digits are
		// left unpadded.
		if ( num/10 == 0 ) {
			return "0000" + num;
		}
	
		if ( num/100 == 0 ) {
			return "000" + num;
		}
		
		if ( num/1000 == 0 ) {
			return "00" + num;
		} 
		
		if ( num/10000 == 0 ) {
			return "0" + num;
		}
		
		// A negative number also counts as one digit here, since -5/10 is 0 in Java, so -5 gives
		// "0000-5".
		return "" + num;
		
	}
	
	public static String formatThreeDigits(int num) {
		// 5 gives "005" and 42 gives "042". Wider values are left unpadded.
		if( num/10 == 0 ) {
			return "00" + num;			
		}
	
		if ( num/100 == 0 ) {
			return "0" + num;
		}
		
		return "" + num;
	}
	
	// indent/outdent levels
		
	public static void indent() {
		// Calls must pair with outdent, or later prefixes keep the drift.
		++indentLevel;		
	}
	
	public static void outdent() {	
		--indentLevel;
	}
	
	/**
	 * Indents with at most maxIndent spaces but prints the true level. Level 3 gives "   003>",
	 * and level 20 gives 16 spaces then "020>". A negative level gives no spaces.
	 */
	private static String indentPrefix() {
		StringBuilder pad = new StringBuilder();
		
		for( int i=0; i<indentLevel; ++i ) {
			if( i >= maxIndent ) {
				break;
			}
			
			pad.append(" ");		
		}		
		
		String prefix = pad.toString();
		
		// With a negative level the digits come out as, for example, "00-1" for -1.
		prefix += formatThreeDigits(indentLevel);		
		prefix += ">";
		
		return prefix;		
	}
	
	/**
	 * Every call uses up one tag number, including calls from the gather and warning paths. The
	 * logging methods call it while holding the class lock.
	 */
	public static String tagPrefix() {
		String line = "";
		
		line = "BA_TAG[" + formatFourDigits(tagCounter) +"]" ;
		line += indentPrefix();
		// The counter moves only after formatting, so the first line is tagged 00000.
		++tagCounter;
		
		return line;
	}
	
	
	//////////////////////////////////
	
	public static synchronized void log( final String msg ) {			
		ProjectLogger.severe( tagPrefix() + ":>" + msg );				
	}
	
	public static synchronized void logIfDebug( final String msg ) {	
		if ( debugEnabled ) {
			// log is synchronized too; calling it while holding the class lock works because Java
			// monitors are reentrant.
			log( msg );
		}
	}

	public static synchronized void logGatherLine( final int lineNum, final String msg ) {
		if ( gatherEnabled ) {
			ProjectLogger.severe( tagPrefix() + "[gather]@" + lineNum + ":" + msg );
		}
	}
	
	public static synchronized <T> void logGatherValue( final T val, final String msg ) { 
		if ( gatherEnabled ) {
			// val is joined by string concatenation, so its toString is used and a null value
			// prints as "null".
			ProjectLogger.severe( tagPrefix() + "[gather]@" + val + ":" + msg );
		}
	}
	

	public static synchronized void logError( final String msg, final Throwable e ) {
		// Errors go to the fine level together with their throwable, whereas log and the gather
		// methods use severe.
		ProjectLogger.fine( tagPrefix() + ":>" + msg, e );
	}
	
	public static synchronized void logErrorIfDebug( final String msg, final Throwable e ) {
		if ( debugEnabled ) {
			logError( msg, e );
		}
	}
	
	public static synchronized void logWarning( final String msg ) {
		ProjectLogger.fine( 20380, tagPrefix(), msg );
	}
	
	public static synchronized void logWarningIfDebug( final String msg ) {
		if ( debugEnabled ) {
			logWarning( msg );
		}		
		
	}

	/**
	 * Prints only in debug mode, one line per count; zero or less prints nothing.
	 */
	public static synchronized void logSpaces( final int num ) {
		if ( !debugEnabled ) { return; }
		
		for ( int loop=0; loop<num; ++loop  ) {
			ProjectLogger.severe( "BA_TAG[SPACE]" );
		}
	}	
	
}
