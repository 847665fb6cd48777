package in.ubee.private_;

import java.util.Locale;

public final class LocaleUtils {

    private LocaleUtils() {
    }

    /**
     * @return language and country joined by an underscore, e.g. "pt_BR", or the language alone
     */
    public static String format(Locale locale) {
        String country = locale.getCountry();
        // Locale("pt") has an empty country and gives just "pt".
        return country.isEmpty() ? locale.getLanguage() : locale.getLanguage() + "_" + country;
    }
}
