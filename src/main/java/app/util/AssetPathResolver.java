package app.util;

import java.text.Normalizer;
import java.util.Locale;

/** Turns a name such as a region into its slug: the form of asset file names, cache keys and links. */
public class AssetPathResolver {
    private boolean lowerCase = true;

    public AssetPathResolver withLowerCase(boolean lowerCase) {
        this.lowerCase = lowerCase;
        return this;
    }

    public String resolve(String text) {
        if (text == null) {
            return "";
        }
        String s = Normalizer.normalize(text.trim(), Normalizer.Form.NFD).replaceAll("\\p{M}+", "");
        s = s.replaceAll("[^A-Za-z0-9]+", "-").replaceAll("^-+|-+$", "");
        return lowerCase ? s.toLowerCase(Locale.ROOT) : s;
    }
}
