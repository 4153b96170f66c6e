package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Stand-in data: the platform's state that the stand-ins serve (configurations, versions, stored passwords,
 * databases, subsystems, Unified CM users), read from the JSON file that the setting standin.data (system
 * property) or STANDIN_DATA (environment) names. Kept in memory once read.
 */
public final class StandInData
{
    public static final String SETTING = "standin.data";

    private static JsonObject data;

    private StandInData()
    {
    }

    public static Path file()
    {
        String file = System.getProperty(SETTING, System.getenv("STANDIN_DATA"));
        if (file == null)
        {
            throw new IllegalStateException("No stand-in data: set " + SETTING + " or STANDIN_DATA");
        }
        return Paths.get(file).toAbsolutePath();
    }

    public static synchronized JsonObject get()
    {
        if (data == null)
        {
            reload();
        }
        return data;
    }

    /** Reads the data file again, dropping the changes made in memory. */
    public static synchronized void reload()
    {
        try
        {
            data = JsonParser.parseString(new String(Files.readAllBytes(file()), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    /** The member at the given path of names, or null. */
    public static JsonElement at(String... names)
    {
        JsonElement element = get();
        for (String name : names)
        {
            if (element == null || !element.isJsonObject())
            {
                return null;
            }
            element = element.getAsJsonObject().get(name);
        }
        return element;
    }
}
