/*
 * Opens the main page under Robolectric against a server that is already running at the
 * pellalor.server.url address and prints a text dump of what the page shows. The startServer
 * override only fixes that property, defaulting to localhost port 3000, and starts nothing itself.
 * launch then walks the window's view tree through print, and afterwards lists the latest toast
 * and each open dialog that is not a progress dialog.
 */
package com.pellalor.system;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Not a test: starts ActivityMainPage as a phone would against the server stand-in that is
 * already running (pellalor.server.url, default http://127.0.0.1:3000) and prints what it shows.
 * Run: mvn test -Dtest=LaunchApp
 */
public class LaunchApp extends AppTestCase {

    @Override
    protected void startServer() {
        // Writes the property back to its own value or to the default, so a -D value given on the
        // command line wins and every later read sees a value.
        System.setProperty("pellalor.server.url", System.getProperty("pellalor.server.url", "http://127.0.0.1:3000"));
    }

    @Test
    public void launch() {
        ActivityMainPage page = startMainPage();
        System.out.println("== Main page (server " + System.getProperty("pellalor.server.url") + ")");
        print(page.getWindow().getDecorView());
        System.out.println("== Toast: " + ShadowToast.getTextOfLatestToast());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // isShowing filters out dialogs that were dismissed but stay in the shown list, and
            // progress dialogs are left out of the dump.
            if (dialog.isShowing() && !(dialog instanceof ProgressDialog)) {
                // Only AlertDialogs carry a message here; any other dialog prints its title
                // followed by an empty message.
                System.out.println("== Dialog: " + shadowOf(dialog).getTitle() + ": " + (dialog instanceof android.app.AlertDialog ? shadowOf((android.app.AlertDialog) dialog).getMessage() : ""));
            }
        }
    }

    private void print(View view) {
        // A view that is invisible or gone is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A view without a positive id gets an empty name, which keeps it out of the TextView
        // branch below, so unnamed labels are not printed.
        String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        if (view instanceof Spinner) {
            Spinner spinner = (Spinner) view;
            StringBuilder items = new StringBuilder();
            // Each row is built as the spinner itself would build it. A TextView row prints its
            // text and any other row prints the adapter item, so three rows print as "a | b | c".
            for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
                View row = spinner.getAdapter().getView(i, null, spinner);
                items.append(i == 0 ? "" : " | ").append(row instanceof TextView ? ((TextView) row).getText() : spinner.getAdapter().getItem(i));
            }
            System.out.println(name + " (dropdown): " + items);
        } else if (view instanceof TextView && !name.isEmpty()) {
            TextView textView = (TextView) view;
            // A field with empty text prints its hint in brackets, so an unfilled field reads as
            // "[hint]".
            System.out.println(name + ": " + (textView.getText().length() > 0 ? textView.getText() : "[" + textView.getHint() + "]"));
        } else if (view instanceof ViewGroup) {
            // Spinners are ViewGroups too, but the branch above catches them first, so their
            // children are never walked here.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
