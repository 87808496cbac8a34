package com.obrito.plugin;

import android.os.Build;

import com.obrito.plugin.utility.SypiLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

/**
 * Class to detect if a device is rooted
 */

public abstract class RootDetector {

    // ----------------------------------------------------
    // ROOT COMMANDS
    // ----------------------------------------------------

    public enum RootCommand {
        /**
         * Runs the `which` binary directly with "su" as its argument; exec of an array does no
         * shell parsing.
         */
        check_su_binary(new String[] { "/system/xbin/which", "su" });

        public String[] command;

        RootCommand(String[] command ) {
            this.command = command;
        }
    }

    /**
     * Method that detects if a test-keys build is being used.
     * These builds are specific to Android for indicating a build is not a standard production build.
     */
    public static boolean hasTestKeys() {
        String buildTags = Build.TAGS;
        // Build.TAGS can be null; contains() is a substring match, so a tag list such as
        // "release-keys,test-keys" also counts.
        return buildTags != null && buildTags.contains("test-keys");
    }

    /**
     * Method to detect if the Superuser package is installed. This is the package built into many custom roms
     * to allow proper granting of roots.
     */
    public static boolean hasSuperuserApk() {
        // File.exists() can throw SecurityException; any exception is treated as "not found"
        // rather than rooted.
        try {
            return new File("/system/app/Superuser.apk").exists();
        } catch(Exception e) {
            return false;
        }
    }

    /**
     * Method that calls RootCommand to determine if the SU Binary is present
     */
    public static boolean hasSuBinary() {
        // True only when runCommand returns a non-empty list; a failed exec or no output gives
        // false.
        ArrayList<String> output = runCommand(RootCommand.check_su_binary);
        return output != null && !output.isEmpty();
    }

    // ----------------------------------------------------
    // BOOLEAN RETURN - BINARY DETECTION
    // ----------------------------------------------------

    /**
     * This is the method you want to use to detect if a device is rooted. Make sure to
     * call from a background thread as it may do blocking things.
     *
     * @return true if any of the root checks succeeds
     */
    public static boolean isRooted() {
        // Short-circuits in order, so the process-spawning check runs only when the two cheap
        // checks are false.
        return hasTestKeys() || hasSuperuserApk() || hasSuBinary();
    }

    // ----------------------------------------------------
    // CLASS METHODS
    // ----------------------------------------------------

    /**
     * Runs the given command and collects its output lines.
     *
     * @return the output lines, or null if the command could not be started
     */
    public static ArrayList<String> runCommand(RootCommand rootCommand) {

        final ArrayList<String> returnVal = new ArrayList<>();
        Process process;
        try {
            // A missing binary or refused exec throws here and maps to null, which callers read as
            // "could not run".
            process = Runtime.getRuntime().exec(rootCommand.command);
        } catch (Exception exception) {
            return null;
        }
        BufferedWriter os = null;
        BufferedReader reader = null;
        try {
            os = new BufferedWriter(new OutputStreamWriter(process.getOutputStream()));
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String read;
            // readLine blocks until the child closes its output, which is why isRooted must stay
            // off the UI thread.
            while ((read = reader.readLine()) != null) {
                returnVal.add(read);
            }

        } catch (Exception exception) {
            // Read failures are logged and the lines collected so far are still returned, never
            // null.
            SypiLog.logStackTrace(exception);
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                }
            }

            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }

            process.destroy();
        }

        return returnVal;
    }
}
