/*
 * Prints each page console message to standard output with a fixed prefix, then returns the
 * default result.
 */
package app.theme;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

public class ConsoleLogClient extends WebChromeClient {

    public ConsoleLogClient(WebBlobLoader loader) {

    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage message) {

        System.out.println("FATAL EXCEPTION: " + "$ " + message.message());

        return super.onConsoleMessage(message);

    }

}
