/*
 * Loads static configuration from the project.properties asset into public static fields. load
 * parses each line as name=value and assigns the field whose key matches case-insensitively.
 * Callers must call load with a Context before reading the fields; until then the strings stay
 * null and the two booleans keep their default true. The loaded flag is set only after the whole
 * file is read, so an IOException leaves it false and a later call reads the file again, keeping
 * any fields already assigned.
 */
package pt.fraunhofer.homesmartcompanion.util;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * ProjectProperties is a "global" like class for statically accessing properties defined for this project
 */
public class ProjectProperties {

    private static final String TAG = "o";
    private static boolean loaded = false;
    public static boolean forceDefaultLauncher = true;
    public static boolean showEmergencyDialog = true;
    public static String glaServerUrl;
    public static String couchServer;
    public static String couchServerPort;
    public static String couchAuthUrl;
    public static String couchServerProtocol;
    public static String smtpServer;
    public static String smtpPort;


    public static void load(Context context) {
        if (!loaded) {
            String fileName = "project.properties";
            Log.v(TAG, "Initializing properties: " + fileName);
            BufferedReader br = null;
            try {
                // Counts every physical line, including blank and comment lines, so the numbers in
                // the error logs match the file.
                int lineNumber = 1;

                br = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName)));
                String line;
                while ((line = br.readLine()) != null) {
                    line = line.trim();
                    // After trimming, blank lines and lines starting with # are skipped.
                    if ((line.length() > 0) && (!line.startsWith("#"))) {
                        // split drops trailing empty strings, so "smtp_port=" yields one token and
                        // is rejected, while a value containing "=" yields three tokens and is
                        // rejected too. Example: "smtp_port = 25" splits into "smtp_port " and "
                        // 25", which the loop below turns into "smtp_port" and "25".
                        String[] tokens = line.split("=");
                        for (int i = 0; i < tokens.length; i++) {
                            // Removes every space character, including spaces inside values, so "a
                            // b" becomes "ab"; tabs inside the line are kept.
                            tokens[i] = tokens[i].replaceAll(" ", "");
                        }

                        // Sanity Check, we must have 2 tokens: name = value
                        if ((tokens.length == 2)) {
                            if (tokens[0].equalsIgnoreCase("force_default_launcher")) {
                                // parseBoolean gives true only for "true" in any letter case; any
                                // other text sets the flag to false.
                                forceDefaultLauncher = Boolean.parseBoolean(tokens[1]);
                            } else if (tokens[0].equalsIgnoreCase("show_emergency_dialog")) {
                                showEmergencyDialog = Boolean.parseBoolean(tokens[1]);
                            } else if (tokens[0].equalsIgnoreCase("gla_server_url")) {
                                glaServerUrl = tokens[1];
                            } else if (tokens[0].equalsIgnoreCase("couch_server")) {
                                couchServer = tokens[1];
                            } else if (tokens[0].equalsIgnoreCase("couch_server_port")) {
                                couchServerPort = tokens[1];
                            } else if (tokens[0].equalsIgnoreCase("couch_auth_url")) {
                                couchAuthUrl = tokens[1];
                            } else if (tokens[0].equalsIgnoreCase("couch_server_protocol")) {
                                couchServerProtocol = tokens[1];
                            } else if (tokens[0].equalsIgnoreCase("smtp_server")) {
                                smtpServer = tokens[1];
                            } else if (tokens[0].equalsIgnoreCase("smtp_port")) {
                                smtpPort = tokens[1];
                            } else {
                                // Unknown keys are logged and skipped, so a misspelled key leaves
                                // its field at its previous value.
                                Log.e(TAG, "project.properties: Property [" + tokens[0] +
                                        "] makes no part of properties that can be defined. Property appears on line number: " + lineNumber);

                            }
                        } else {
                            Log.e(TAG, "project.properties: error specifying property on line number: " + lineNumber);
                        }
                    }
                    ++lineNumber;
                }
                loaded = true;



            } catch (IOException e) {
                e.printStackTrace();
            }
            finally {
                // The reader is closed whether or not reading failed; a failure while closing is
                // only printed.
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

}
