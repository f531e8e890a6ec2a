/*
 * Checks at construction whether the plugin's installed version matches the version published on
 * SpigotMC, and prints a console banner saying which. The constructor calls check, which reads the
 * installed version from the plugin description, then fetches the published one over HTTPS. Both
 * values land in fields that check then compares. If the fetch fails, an error is printed and no
 * banner appears.
 */
package it.sylera.eggsportal.utils;

import it.sylera.eggsportal.EggsPortal;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class Updater {
    private EggsPortal instance;
    /**
     * Resource id used both in the update query and in the download link shown in the banner.
     */
    private String pluginId = "73832";
    private String currentVersion;
    /**
     * Stays null when the request fails or the response body is empty, and check treats that as
     * nothing to compare.
     */
    private String latestVersion;

    public Updater(EggsPortal instance) {
        this.instance = instance;
        // The check runs synchronously, so constructing an Updater blocks until the network
        // request returns or fails.
        check();
    }

    private void getCurrentVersion() {
        currentVersion = instance.getDescription().getVersion();
    }

    private void getLatestVersion() {
        try {
            HttpURLConnection connection = (HttpsURLConnection) new URL("https://api.spigotmc.org/legacy/update.php?resource=" + pluginId).openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                // Only the first line of the response is kept and is taken as the whole version
                // string.
                latestVersion = reader.readLine();
            }
            connection.disconnect();
        } catch (IOException e) {
            // On failure latestVersion keeps its previous value, which is null on the first call.
            instance.getServer().getConsoleSender().sendMessage("§8§l[§9§lEggsPortal§8§l] §4ERROR: Could not make connection to SpigotMC.org");
            e.printStackTrace();
        }
    }

    private void check() {
        getCurrentVersion();
        getLatestVersion();

        // No version could be fetched; the error has already been reported
        if (latestVersion == null) {
            return;
        }

        // Indent put before every banner line.
        String space = "                ";

        // This is case-insensitive string equality, not an ordering, so installed "1.1" against
        // published "1.0" still shows the new-version banner.
        if (!latestVersion.equalsIgnoreCase(currentVersion)) {
            instance.getServer().getConsoleSender().sendMessage("\n\n" +
                    space + "§8§l§m====================================================================\n" +
                    space + "§9§l                             EggsPortal\n" +
                    space + "§8§l§m====================================================================\n\n" +
                    space +    "§c                       Current version: §c" + currentVersion + "\n" +
                    space +    "§a                        Latest version: " + latestVersion + "\n" +
                    space +    "§e             A new version is available! Download it at:\n" +
                    space +    "§e       https://www.spigotmc.org/resources/eggsportal." + pluginId + "/\n\n" +
                    space + "§8§l§m====================================================================\n");
        } else {
            instance.getServer().getConsoleSender().sendMessage("\n\n" +
                    space + "§8§l§m===================================================\n" +
                    space + "§9§l                     EggsPortal\n" +
                    space + "§8§l§m===================================================\n\n" +
                    space +     "§a              Current version: " + currentVersion + "\n" +
                    space +     "§a        You are running the latest version!\n\n" +
                    space + "§8§l§m===================================================\n");
        }
    }
}
