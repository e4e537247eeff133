package com.lge.aip.engine.speech;

import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Holds an access/refresh token pair together with the raw response they came from. The raw text
 * is what gets written back to the token file.
 */
public class AuthToken {
    private static final String TAG = AuthToken.class.getSimpleName();
    private String filePath;

    private String rawMessage;
    private String accessToken;
    private String refreshToken;

    /**
     * Only reached through generateAuthToken, so both tokens are non-null and non-empty.
     */
    private AuthToken(String access, String refresh, String message) {
        accessToken = access;
        refreshToken = refresh;
        rawMessage = message;
    }

    /**
     * new AuthToken wrapper from a API-GW message for a response message to a user request.
     * @param msg - API-GW response message for user token request.
     * @return the token, or null if the message is not a valid token message.
     */
    static AuthToken generateAuthToken(String msg) {
        String newAccessToken = null;
        String newRefreshToken = null;
        JSONObject userdata;
        JSONObject root = null;

        JSONParser parser = new JSONParser();

        try {
            root = (JSONObject) parser.parse(msg);
        } catch (ParseException e) {
            Log.w(TAG, "exception during parse the token msg.", e);
        }
        if (root == null) {
            return null;
        }
        // Expected shape: {"data":{"accessToken":"…","refreshToken":"…"}}. A missing or empty
        // token rejects the whole message.
        userdata = (JSONObject) root.get("data");
        if (userdata == null) {
            return null;
        }
        newAccessToken = (String) userdata.get("accessToken");
        newRefreshToken = (String) userdata.get("refreshToken");

        if (newAccessToken == null || newAccessToken.isEmpty() ||
                newRefreshToken == null || newRefreshToken.isEmpty()) {
            return null;
        }

        return new AuthToken(newAccessToken, newRefreshToken, msg);
    }

    /**
     * new AuthToken wrapper from a token file.
     * @param tokenPath - authToken path
     * @return the token, or null if the file does not hold a valid token message.
     */
    static AuthToken generateAuthTokenFromFile(String tokenPath) {
        if (tokenPath == null || tokenPath.isEmpty()) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        InputStream is = null;
        BufferedReader buf = null;
        try {
            is = new FileInputStream(tokenPath);

            buf = new BufferedReader(new InputStreamReader(is));

            String line = "";
            while ((line = buf.readLine()) != null) {
                // readLine drops line endings, so each line gets "\n" back. A read error keeps
                // what was read so far and parses it.
                sb.append(line).append("\n");
            }
        } catch (IOException e) {
            Log.w(TAG, "exception during read token file", e);
        } finally {
            try {
                if (buf != null) buf.close();
                if (is != null) is.close();
            } catch (IOException e) {
                Log.w(TAG, "exception during closing", e);
            }
        }
        // A missing, unreadable or empty file yields null.
        if (sb.toString().isEmpty()) {
            Log.d(TAG, "token string is empty. cancel.");
            return null;
        }
        AuthToken authToken = generateAuthToken(sb.toString());
        if (authToken == null) {
            return null;
        }
        // Only tokens loaded from a file get a path. Other tokens can still be updated, but
        // saveToFile skips them.
        authToken.setPath(tokenPath);
        return authToken;
    }

    private void setPath(String path) {
        filePath = path;
    }

    public String getAccessToken() {
        return accessToken;
    }

    String getRefreshToken() {
        return refreshToken;
    }

    /**
     * Update the token members of object from the API message.
     * call the method if a refresh token from a user if successful.
     * @param message - response token message of a user request token refresh.
     * @return true if message is valid, otherwise false is returned.
     */
    boolean updateToken(String message) {
        AuthToken newToken = generateAuthToken(message);
        if (newToken == null) {
            return false;
        }

        // All three fields change together, and only after the new message has proved valid, so a
        // bad reply keeps the old tokens.
        this.rawMessage = newToken.rawMessage;
        this.accessToken = newToken.accessToken;
        this.refreshToken = newToken.refreshToken;

        saveToFile();
        return true;
    }

    /**
     * Save token message to filePath
     */
    private void saveToFile() {
        if (filePath == null || filePath.isEmpty()) {
            Log.w(TAG, "File path is not updated. cancel to save the token");
            return;
        }

        FileWriter fWriter = null;
        try {
            // Overwrites the whole file with the latest raw message.
            fWriter = new FileWriter(filePath);
            fWriter.write(rawMessage);
            Log.v(TAG, "token saved to " + filePath);
        } catch (IOException e) {
            Log.w(TAG, "Exception on update token.", e);
        }
        try {
            // Runs after the catch, so it also runs when write failed.
            if (fWriter != null) fWriter.close();
        } catch (IOException e) {
            Log.w(TAG, "Exception on close.", e);
        }
    }
}
