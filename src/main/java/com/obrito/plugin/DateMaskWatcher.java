package com.obrito.plugin;

import android.text.Editable;
import android.text.TextWatcher;

public class DateMaskWatcher implements TextWatcher {

    /**
     * Set while slashes are inserted, because each insert fires afterTextChanged again.
     */
    public boolean isFormatting = false;
    public int previousLength;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        previousLength = s.length();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
       //we don't do anything here
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Deletions are skipped so the user can backspace over an inserted slash.
        if (isFormatting || previousLength >= s.length()) {
            // Avoid recursive calls or if text is being deleted
            return;
        }

        isFormatting = true;

        // Automatically insert a "/" after the 2nd character and after the 5th character
        insertSlashes(s);

        isFormatting = false;
    }

    /**
     * Example: typing "1234" gives "12/34/". A slash is not added after index 1 when "/" already
     * follows.
     */
    public final void insertSlashes(Editable s) {
        // Insert "/" after the 2nd and 5th character when it is a digit
        for (int i = 0; i < s.length(); i++) {
            if ((i == 1 || i == 4)) {
                // Check if the current position is not at the end of the string
                if (i + 1 < s.length() && !Character.isDigit(s.charAt(i + 1))) {
                    // Do not insert a slash if the next character is not a digit
                    continue;
                }

                if (Character.isDigit(s.charAt(i))) {
                    s.insert(i + 1, "/");
                }
            }
        }
    }
}
