// Stand-in for Minecraft: Language, the en_us translations read from each loaded namespace's lang file.
package net.minecraft.locale;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Unlike the game's Language, this one is a single fixed instance: it is never replaced when the
 * language changes.
 */
public final class Language {
    private static final Language INSTANCE = new Language();
    private final Map<String, String> translations = new HashMap<>();

    private Language() {
    }

    public static Language getInstance() {
        return INSTANCE;
    }

    /** Reads assets/NAMESPACE/lang/en_us.json from the classpath, if there is one. */
    public synchronized void loadNamespace(String namespace) {
        try (InputStream input = Language.class.getClassLoader().getResourceAsStream("assets/" + namespace + "/lang/en_us.json")) {
            if (input != null) {
                // Only en_us is read, from the classpath; the game loads the chosen locale from
                // resource packs.
                Map<String, String> entries = new Gson().fromJson(new InputStreamReader(input, StandardCharsets.UTF_8),
                        new TypeToken<Map<String, String>>() { }.getType());
                translations.putAll(entries);
            }
        } catch (IOException exception) {
            throw new IllegalStateException("Could not read the " + namespace + " language file", exception);
        }
    }

    public synchronized String getOrDefault(String key) {
        return translations.getOrDefault(key, key);
    }
}
