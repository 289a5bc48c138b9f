package com.tallezo.util;

import com.tallezo.util.encoder.AbstractStringEncoder;
import com.tallezo.util.encoder.Cp1250Encoder;
import com.tallezo.util.encoder.Cp1251Encoder;
import com.tallezo.util.encoder.Cp1252Encoder;
import com.tallezo.util.encoder.Cp1253Encoder;
import com.tallezo.util.encoder.Cp1254Encoder;
import com.tallezo.util.encoder.Cp1256Encoder;
import com.tallezo.util.encoder.Cp1257Encoder;
import com.tallezo.util.encoder.Cp1258Encoder;
import com.tallezo.util.encoder.Cp874Encoder;
import com.tallezo.util.encoder.Cp936Encoder;
import com.tallezo.util.encoder.Cp949Encoder;
import com.tallezo.util.encoder.Cp950Encoder;
import com.tallezo.util.encoder.KernelEncoder;
import com.tallezo.util.encoder.MacCenteuroEncoder;
import com.tallezo.util.encoder.MacChinsimpEncoder;
import com.tallezo.util.encoder.MacChintradEncoder;
import com.tallezo.util.encoder.MacCroatianEncoder;
import com.tallezo.util.encoder.MacCyrillicEncoder;
import com.tallezo.util.encoder.MacGreekEncoder;
import com.tallezo.util.encoder.MacIcelandEncoder;
import com.tallezo.util.encoder.MacJapaneseEncoder;
import com.tallezo.util.encoder.MacKoreanEncoder;
import com.tallezo.util.encoder.MacRomanEncoder;
import com.tallezo.util.encoder.MacRomanianEncoder;
import com.tallezo.util.encoder.MacThaiEncoder;
import com.tallezo.util.encoder.MacTurkishEncoder;
import com.tallezo.util.encoder.ShiftJISEncoder;
import com.tallezo.util.encoder.UTF8Encoder;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Set;

/**
 * A central point for determining the appropriate locales (e.g., display or kernel encoding).
 * <p>
 * All Locales serve a very specific purpose in the Maple environment:
 * <ul>
 * <li>The <em>kernel encoding</em> (see {@link #getEncodingLocale() getEncodingLocale}()) controls the text communication in and out of the Maple kernel.</li>
 * <li>The <em>display</em> (see {@link #getDisplayLocale() getDisplayLocale}()) controls how text is displayed to the end user.</li>
 * </ul>
 */
public class RuntimeLocale { 
	
	/**
	 * These are two-letter ISO 639 codes, as returned by Locale.getLanguage.
	 */
	public final static Locale GREEK = new Locale("el");	//ISO639
	public final static Locale HUNGARIAN = new Locale("hu");//ISO639
	

	/**
	 * The tables below hold three-letter ISO 639-2 codes because they are matched against
	 * Locale.getISO3Language. A code may appear in both a Windows and a Mac table, and only the
	 * current platform's tables are consulted.
	 */
	private static final String [] CP1250 = new String[] {"ces","hrv","hun","pol","ron","slk","slv"};
	private static final String [] CP1251 = new String[] {"bul","rus"};
	private static final String [] CP1252 = new String[] {"cat","dan","nld","eng","fin","fra","deu","ita","nor","por","spa","swe"};
	private static final String [] CP1257 = new String[] {"est","lav","lit"};

	private static final String CP1253 = "ell";
	private static final String CP1254 = "tur";
	private static final String CP1256 = "ara";
	private static final String CP1258 = "vie";
	private static final String CP874  = "tha";
	private static final String CHINESE = "zho";
	private static final String SHIFT_JIS = "jpn";
	private static final String CP949 = "kor";

	/**
	 * Mac tables, consulted only when RuntimePlatform.isMac() holds.
	 */
	private static final String [] MACCENTEURO   = new String[] { "ces","est","hun","lav","lit","pol","slk","slv","wen" };
	private static final String [] MACTURKISH    = new String[] { "kur","tur" };
	private static final String [] MACCYRILLIC   = new String[] { "bel","bul","mkd","mol","rus","srp","ukr" };
	private static final String [] MACROMAN      = new String[] { "sqi","dan","nld","eng","fin","fra","deu","ita","nor","por","spa","swe" };

	private static final String MACCHINESE      = "zho";
	private static final String MACCROATIAN     = "hrv";
	private static final String MACGREEK        = "ell";
	private static final String MACICELAND      = "isl";
	private static final String MACJAPANESE     = "jpn";
	private static final String MACKOREAN       = "kor";
	private static final String MACROMANIAN     = "ron";
	private static final String MACTHAI         = "tha";

	/**
	 * Language flags are derived from one locale by setFlags. On platforms other than Mac and
	 * Windows they stay false until setDisplayLocale is called.
	 */
	private static boolean isGreek = false;
	private static boolean isJapanese = false;
	private static boolean isKorean = false;
	private static boolean isSimplifiedChinese = false;

	/**
	 * Predictably, the locale used for encoding communication with the kernel.
	 */
	private static Locale encodingLocale = null;
	/**
	 * Predictably, the locale used for messages displayed in the system.
	 */
	private static Locale displayLocale = null;

	/**
	 * This set holds normalized locales only, so lookups must normalize too, as isSupported does.
	 */
	private static Set supportedLocalizations = new HashSet();

	// An initial set of display languages.
	static {
		Locale defaultLoc = Locale.getDefault();
		
		// On Mac and Windows, set the language flags from the default locale.
        if (RuntimePlatform.isMac() || RuntimePlatform.isWindows())
        {
			// Flags start from the JVM default; setDisplayLocale later replaces them with the
			// display locale's.
			setFlags(defaultLoc);
		}

		addSupportedLocalization(Locale.ENGLISH);
		addSupportedLocalization(Locale.JAPANESE);
	}
	
	private static void setFlags(Locale defaultLoc) {
		// At most one flag ends up true, since a normalized locale equals at most one of these.
		// Chinese needs country CN: "zh_CN" sets it, while plain "zh" or "zh_TW" does not.
		isGreek = areLocalesEqual(defaultLoc, GREEK);
		isJapanese = !isGreek && areLocalesEqual(defaultLoc, Locale.JAPANESE);
		isKorean = !isJapanese && areLocalesEqual(defaultLoc, Locale.KOREAN);
		isSimplifiedChinese = !isKorean && areLocalesEqual(defaultLoc, Locale.SIMPLIFIED_CHINESE);
	}

	/**
	 * Set the display locale and update the language flags.
	 * @param loc locale to use.  If it is not on the list of supported locales, defaults are used.
	 * @throws  NullPointerException if <tt>loc</tt> is <tt>null</tt>
	 */
	public static void setDisplayLocale(Locale loc) 
	{
		// Ensure that locale isn't null
		if(loc == null) {
			throw new NullPointerException("Display locale cannot be null");
		}
		
		// The locale is normalized before checking and storing, so displayLocale never carries a
		// variant, and carries a country only for zh.
		loc = normalize(loc);
		
		// The fallback order is the requested locale, then the JVM default, then English, so the
		// stored value is always supported or English.
		if (!isSupported(loc)) {
			// try the default locale:
			loc = normalize(Locale.getDefault());
			if (!isSupported(loc)) {
				loc = Locale.ENGLISH;
			}
		}
		displayLocale = loc;
		
		// Flags follow the resolved display locale, not the requested one.
		setFlags(loc);
	}
	
	/**
	 * Convenience method for setDisplayLocale([lang]_[country]_[variant])
	 */
	public static void setDisplayLocale(String locale) 
	{
		setDisplayLocale(RuntimeLocale.decodeLocale(locale));
	}
	
	/**
	 * @return the locale that is used for general text display to the end-user. Unlike {@link #setDisplayLocale(Locale) setDisplayLocale},
	 * this method is guaranteed to return a locale specifying a language that is on the list of supported locales.
	 */
	public static Locale getDisplayLocale() {
		// If the display locale was not set yet, pick one now:
		if (displayLocale == null) {
			// try the encoding locale first:
			if (encodingLocale != null && isSupported(encodingLocale)) {						
				// encodingLocale was already normalized by setEncodingLocale, so it is stored as
				// is. The choice is made once; later changes to the encoding locale do not alter a
				// display locale that is already set.
				displayLocale = encodingLocale;
			} else {
				// try the default locale:
				if (isSupported(Locale.getDefault()))
					displayLocale = normalize(Locale.getDefault());
				else
					displayLocale = Locale.ENGLISH;
			}
		}
		return displayLocale;
	}

	/**
	 * Get the 'LANG' value matching the display locale, in the platform's format.<br>
	 * <p>
	 * 1. Windows: language, country and codepage number.<br>
	 *    Format: Japanese_Japan.932<br>
     * <p>
     * 2. Mac/Unix: language and country.<br>
     *       Format: zh_CN<br>
     * <p>
	 * "C" is returned when no mapping is known.
	 * @return the environmental variable string associated with the RuntimeLocale.getDisplayLocale()
	 */
	public static String getDisplayEnvVariableName() {
		Locale locale = RuntimeLocale.getDisplayLocale();

		// "C" is also the result for any other locale and on platforms none of the branches
		// recognize.
		String local_language = "C";
		if(locale != null) {
			// Comparison happens after normalization, so "ja_JP" matches Locale.JAPANESE, while
			// Chinese must carry country CN.
			if (areLocalesEqual(locale,Locale.JAPANESE)) {
				if (RuntimePlatform.isWindows())
					local_language = "Japanese_Japan.932";
				else if (RuntimePlatform.isMac() || RuntimePlatform.isUnix())
					local_language = "ja_JP";
			} else if (areLocalesEqual(locale,Locale.SIMPLIFIED_CHINESE)) {
				if (RuntimePlatform.isWindows())
					local_language = "Chinese_People's Republic of China.936";
				else if (RuntimePlatform.isMac() || RuntimePlatform.isUnix())
					local_language = "zh_CN";
			} else if (areLocalesEqual(locale,Locale.ENGLISH)) {
				if (RuntimePlatform.isWindows())
					local_language = "English_United States.1252";
				else if (RuntimePlatform.isMac() || RuntimePlatform.isUnix())
					local_language = "C";
			}
		}
		return local_language;
	}
	
	/**
	 * Set the encoding locale (i.e., the locale used to communicate with the kernel).
	 */
	public static void setEncodingLocale(Locale locale) {
		encodingLocale = normalize(locale);
	}

	/**
	 * Convenience method for setEncodingLocale([lang]_[country]_[variant])
	 */
	public static void setEncodingLocale(String locale) {
		setEncodingLocale(RuntimeLocale.decodeLocale(locale));
	}
	
	/**
	 * @return the Locale created from the string
	 */
	public static Locale decodeLocale(String localeStr) {
		String lang = "";
		String country = "";
		String variant = "";
		
		// Get the language, country, and variant from the string
		String[] tokens = localeStr.split("_");
		// split drops trailing empty strings, so "ja_" yields only "ja". Missing parts default to
		// "", e.g. "zh_CN" gives language zh, country CN and no variant. A null string throws
		// NullPointerException.
		lang = tokens[0];
		// Supply defaults for country and variant
		if (tokens.length > 1) 
			country = tokens[1];
		if (tokens.length > 2) 
			variant = tokens[2];

		return new Locale(lang, country, variant);
	}
		
	/**
	 * @return the locale that is used by the client to communicate with the kernel.
	 */
	public static Locale getEncodingLocale() {
		// Unlike a value that was set, the JVM default is returned unnormalized and may carry a
		// country and a variant.
		return encodingLocale != null ? encodingLocale : Locale.getDefault();
	}
	
	/**
	 * Adds the given locale to the list of locales for which non-default localized resources can be provided.
	 * Only the language is considered when determining whether a given localization is supported or not. (I.e. all
	 * country and variant fields are "nulled out" when attempting retrievals.) Therefore, if, for example, you
	 * add "en_US" as a supported locale, all requests for "en_CA" would return true for isSupported().
	 */
	public static void addSupportedLocalization(Locale l) {
		l = normalize(l);
		// Only the normalized form is stored, so adding "en_US" stores "en".
		supportedLocalizations.add(l);
	}
	
	/**
	 * Returns true if the given locale or one of the form language_country may have localized resources
	 * available.
	 */
	public static boolean isSupported(Locale l) {		
		l = normalize(l);
		return supportedLocalizations.contains(l);
	}
	
	/**
	 * Given a locale which may be of the form "language" or "language_country" or "language_country_variant",
	 * returns a normalized locale of the approriate form:
	 * <ul>
	 * <li>"zh_country" -> "zh_country" (if the locale is specific enough)</li>
	 * <li>"zh_country_variant" -> "zh_country"</li>
	 * <li>"anything_else_besides_zh_country_variant" -> "anything_else" (i.e., country and variant are considered
	 *     irrelevant for everything except zh)
	 * </ul>
	 * This method is useful when you need a locale that's used for comparison purposes only.
	 */
	public static Locale normalize(Locale l)
	{		
		// Examples: "en_US" becomes "en", "zh_TW_x" becomes "zh_TW", and "zh_CN" is unchanged. A
		// zh locale keeps its country because the Chinese encoder choice and the Chinese flag both
		// test it.
		if (l.getLanguage().equals("zh"))
		{
			if (l.getVariant().length() > 0)
			{
				l = new Locale("zh", l.getCountry());
			}
		}
		else if (l.getCountry().length() > 0 || l.getVariant().length() > 0)
		{
			l = new Locale(l.getLanguage());
		}
		
		return l;
	}
	
	/**
	 * @returns true if the two locales are the same or would be normalized to the same by the normalize() method.
	 */
	public static boolean areLocalesEqual(Locale l1, Locale l2) {
		l1 = normalize(l1);
		l2 = normalize(l2);
		// A null argument throws NullPointerException.
		return l1.equals(l2);
	}

	/**
	 * @return whether locale is simplified chinese
	 */
	public static boolean isSimplifiedChinese() {
		return isSimplifiedChinese;
	}

	public static boolean isJapanese() {
		return isJapanese;
	}

	public static boolean isKorean() {
		return isKorean;
	}

	public static boolean isGreek() {
		return isGreek;
	}
	
	/**
	 * @return an Iterator over the supported localizations
	 */
	public static Iterator getSupportedLocaleIterator()
	{
		return supportedLocalizations.iterator();
	}
	
	private static KernelEncoder kernelEncoder = null;
	private static AbstractStringEncoder exportEncoder = null;
	
	public static KernelEncoder getKernelEncoder()
	{
		// The encoder is cached after the first call. On Windows it wraps whatever export encoder
		// is current at that moment; a later setExportEncoder does not change it, and only
		// setKernelEncoder does.
		if(kernelEncoder == null) {
			if(RuntimePlatform.isWindows() == true) {
				// use the export encoder chosen for the encoding locale
				kernelEncoder = new KernelEncoder(getExportEncoder());
			} else {
				// Treat UTF8Encoder as the kernelEncoder
				kernelEncoder = new KernelEncoder(new UTF8Encoder());
			}
		}
		return kernelEncoder;		
	}
	
	public static void setKernelEncoder(AbstractStringEncoder encoder)
	{
		kernelEncoder = new KernelEncoder(encoder);
	}
	
	public static void setExportEncoder(AbstractStringEncoder encoder)
	{
		// Null means use the locale-based default, so exportEncoder is never null once set.
		if(encoder == null) {
			encoder = selectDefaultExportEncoder();
		}
		exportEncoder = encoder;
	}
	
	public static AbstractStringEncoder getExportEncoder()
	{
		if(null == exportEncoder) {
			setExportEncoder(selectDefaultExportEncoder());
		}
		return exportEncoder;
	}
	
	private static AbstractStringEncoder selectDefaultExportEncoder()  {
		
		AbstractStringEncoder enc = null;
		Locale currentLocale = getEncodingLocale();
	
		// First get the language code
		String currentLanguage = null;
		
		// getISO3Language throws MissingResourceException when no three-letter code exists, and
		// that case ends with UTF-8.
		try {
			currentLanguage = currentLocale.getISO3Language();
		} catch (MissingResourceException e) {
			// No language code found for currentLocale
			currentLanguage = null;
		}
		
		// Languages without a code, and platforms other than Windows and Mac, end with
		// UTF8Encoder.
		if(currentLanguage != null) {		
			if(RuntimePlatform.isWindows() == true) {
				// Tables are tried before single codes, and the first match wins. Windows places
				// hrv and ron under Cp1250, while Mac gives them their own encoders.
				if(Arrays.binarySearch(CP1252,currentLanguage) >= 0) {
					// Cp1252
					enc = new Cp1252Encoder();
				} else if (Arrays.binarySearch(CP1251,currentLanguage) >= 0) {
					// Cp1251
					enc = new Cp1251Encoder();
				} else if (Arrays.binarySearch(CP1250,currentLanguage) >= 0) {
					// Cp1250
					enc = new Cp1250Encoder();
				} else if (Arrays.binarySearch(CP1257, currentLanguage) >= 0) {
					// Cp1257
					enc = new Cp1257Encoder();
				} else if (currentLanguage.equals(SHIFT_JIS)) {
					// ShiftJIS
					enc = new ShiftJISEncoder();
				} else if (currentLanguage.equals(CHINESE)) {
					// Cp936 / Cp950
					String country = "";
					try {
						// The country comes from the encoding locale. "CHN" (zh_CN) selects Cp936,
						// and any other country, or none, selects Cp950.
						country = currentLocale.getISO3Country();
					} catch (MissingResourceException e) {
						country = "";
					}
					if(country.equals("CHN") == true) {
						// simplified chinese
						enc = new Cp936Encoder();
					} else {
						// traditional chinese 
						enc = new Cp950Encoder();
					}
				} else if (currentLanguage.equals(CP949)) {
					enc = new Cp949Encoder();
				} else if (currentLanguage.equals(CP1253)) {
					enc = new Cp1253Encoder();
				} else if (currentLanguage.equals(CP1254)) {
					enc = new Cp1254Encoder();
				} else if (currentLanguage.equals(CP1256)) {
					enc = new Cp1256Encoder();
				} else if (currentLanguage.equals(CP1258)) {
					enc = new Cp1258Encoder();
				} else if (currentLanguage.equals(CP874)) {
					enc = new Cp874Encoder();
				} else {
					// On Windows, unlisted languages fall back to Cp1252.
					enc = new Cp1252Encoder();
				}
				
			} else if (RuntimePlatform.isMac() == true) {
				if(Arrays.binarySearch(MACROMAN,currentLanguage) >= 0) {
					// MacRoman
					enc = new MacRomanEncoder();
				} else if (Arrays.binarySearch(MACCYRILLIC,currentLanguage) >= 0) {
					// MacCyrillic
					enc = new MacCyrillicEncoder();
				} else if (Arrays.binarySearch(MACCENTEURO,currentLanguage) >= 0) {
					// MacCenteuro
					enc = new MacCenteuroEncoder();
				} else if (Arrays.binarySearch(MACTURKISH, currentLanguage) >= 0) {
					// MacTurkish
					enc = new MacTurkishEncoder();
				} else if (currentLanguage.equals(MACJAPANESE)) {
					// MacJapanese
					enc = new MacJapaneseEncoder();
				} else if (currentLanguage.equals(MACKOREAN)) {
					// MacKorean
					enc = new MacKoreanEncoder();
				} else if (currentLanguage.equals(MACCHINESE)) {
					// MacChinsimp / MacChintrad
					String country = currentLocale.getISO3Country();
					// Here the country is read from the encoding locale.
					if(country.equals("CHN") == true) {
						// Main Land China: use simplified, traditional otherwise
						enc = new MacChinsimpEncoder();
					} else {
						enc = new MacChintradEncoder();
					}
				} else if (currentLanguage.equals(MACCROATIAN)) {
					// MacCroatian
					enc = new MacCroatianEncoder();					
				} else if (currentLanguage.equals(MACGREEK)) {
					// MacGreek
					enc = new MacGreekEncoder();
				} else if (currentLanguage.equals(MACICELAND)) {
					// MacIceland
					enc = new MacIcelandEncoder();
				} else if (currentLanguage.equals(MACROMANIAN)) {
					// MacRomanian
					enc = new MacRomanianEncoder();
				} else if (currentLanguage.equals(MACTHAI)) {
					// MacThai
					enc = new MacThaiEncoder();
				} else {
					// Default to Roman Mac encoding
					enc = new MacRomanEncoder();
				}
			}		
			
		} 
		
		if(enc == null) {
			enc = new UTF8Encoder();
		}
		
		return enc;
	}


	/**
	 * The class has only static members and is not meant to be instantiated.
	 */
	private RuntimeLocale() { };
	
}
