/*
 * Checks whether the running plugin version matches the latest version published for a fixed
 * resource id, and prints a console banner either way. The constructor calls check, which first
 * calls getVersions to fill both version fields and then compares them. If the request fails,
 * latestVersion stays null, so only an error line and stack trace are printed.
 */
package it.sylera.eggsportal.utils;

import it.sylera.eggsportal.EggsPortal;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class Updater {

    private EggsPortal instance;
    /**
     * Resource id used in both the update query URL and the download link in the banner.
     */
    private String pluginId = "73832";
    private String currentVersion;
    private String latestVersion;

    /**
     * The network request runs synchronously here, so construction blocks until it completes or
     * fails.
     */
    public Updater(EggsPortal instance) {
        this.instance = instance;
        this.check();
    }

    private void getVersions() {
        this.currentVersion = instance.getDescription().getVersion();
        try {
            HttpURLConnection con = (HttpURLConnection) new URL("https://api.spigotmc.org/legacy/update.php?resource=" + this.pluginId).openConnection();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()))) {
                // The endpoint's reply is read as text, and only its first line is kept as the
                // latest version.
                this.latestVersion = reader.readLine();
            }
            con.disconnect();
        } catch (Exception e) {
            this.instance.getServer().getConsoleSender().sendMessage("§8§l[§9§lEggsPortal§8§l] §4ERROR: Could not make connection to SpigotMC.org");
            e.printStackTrace();
        }
    }

    private void check() {
        getVersions();
        // No version could be fetched; the error has already been reported
        if (latestVersion == null) {
            return;
        }
        // Indentation prefixed to every banner line after a newline.
        String space = "                ";
        // The comparison is case-insensitive text equality, not version ordering, so "1.2.0"
        // against "1.2" counts as different and shows the update banner.
        if (!this.latestVersion.equalsIgnoreCase(this.currentVersion)) {
            this.instance.getServer().getConsoleSender().sendMessage("\n\n" + space + 
                    "§8§l§m====================================================================\n" + space + 
                    "§9§l                             EggsPortal\n" + space + 
                    "§8§l§m====================================================================\n\n" + space + 
                    "§c                       Current version: §c" + this.currentVersion + "\n" + space + 
                    "§a                        Latest version: " + this.latestVersion + "\n" + space + 
                    "§e             A new version is available! Download it at:\n" + space + 
                    "§e       https://www.spigotmc.org/resources/eggsportal." + this.pluginId + "/\n\n" + space + 
                    "§8§l§m====================================================================\n");
        } else {
            // Printed only when the fetched version equals the plugin's own version.
            this.instance.getServer().getConsoleSender().sendMessage("\n\n" + space + 
                    "§8§l§m===================================================\n" + space + 
                    "§9§l                     EggsPortal\n" + space + 
                    "§8§l§m===================================================\n\n" + space + 
                    
                    "§a              Current version: " + this.currentVersion + "\n" + space + 
                    "§a        You are running the latest version!\n\n" + space + 
                    "§8§l§m===================================================\n");

        }
    }
}
