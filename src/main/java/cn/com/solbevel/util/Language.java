/*
 * Fixed set of supported languages, each pairing a locale-style code with an English display name.
 * Codes put an underscore before the region, as in "pt_BR", not a hyphen.
 */
package cn.com.solbevel.util;

public class Language {
    private final String code;
    private final String displayName;

    /**
     * Package-private, so code in other packages can only use the constants below.
     */
    Language(String code, String displayName) {
        this.code = code;
        this.displayName = displayName;
    }
    
    public String getCode() {
        return code;
    }

    public String getDisplayName() {
        return displayName;
    }
    
    public static final Language ENGLISH = new Language("en", "English");
    public static final Language JAPANESE = new Language("ja", "Japanese");
	public static final Language KOREAN = new Language("ko", "Korean");
    public static final Language SIMPLIFIED_CHINESE = new Language("zh_CN", "Simplified Chinese");
    public static final Language TRADITIONAL_CHINESE = new Language("zh_TW", "Traditional Chinese");
	public static final Language SPANISH = new Language("es", "Spanish");
    public static final Language BRAZILIAN_PORTUGUESE = new Language("pt_BR", "Brazilian Portuguese");
}
