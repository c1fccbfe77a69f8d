package com.microchip.mplab.ipe.help.request.tools;

import com.microchip.mplab.ipe.help.request.HelpRequest;
import com.microchip.mplab.ipe.help.request.HelpSource;
import com.microchip.mplab.ipe.help.request.OfflineHelpSource;
import com.microchip.mplab.ipe.help.request.OnlineHelpSource;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import javax.xml.bind.JAXBException;

import org.openide.util.NbPreferences;

public class OpenHelp {

    /**
     * Unused here; only the public and local sources are ever tried.
     */
    private static final HelpSource publicAlexandria = new OnlineHelpSource("https://docs.vendor.example");

    private static final HelpSource internalAlexandria = new OnlineHelpSource("https://internal-docs.vendor.example");

    private static final HelpSource localAlexandria = new OfflineHelpSource("http://localhost");

    public static void openHelp(List<HelpRequest> requests, boolean noMatchOkay) {
        openHelp(requests,noMatchOkay, (success) -> {});
    }

    public static void openHelp(List<HelpRequest> requests, boolean noMatchOkay, final Consumer<Boolean> then) {

        // Run the blocking lookup on its own thread
        (new Thread(() -> {

            then.accept(openHelpBlocking(requests, noMatchOkay));

        })).start();

    }

    public static boolean openHelpBlocking(List<HelpRequest> requests, boolean noMatchOkay) {

        // The first source that yields a URL decides the result; a failed open does not fall back
        // to the next source.
        for (HelpSource source : getHelpSources()) {

            // Prepare the source and only attempt to open pages with it if prepared successfully
            if (source.prepare()) {

                // Get the page if we can
                Optional<URL> url = retreiveFirstValidURL(requests, source, noMatchOkay);

                // If we got one, open it
                if (url.isPresent()) {

                    // Return whether the page could be opened
                    return source.openPage(url.get());
                }
            }
        }

        // None of our sources gave us a page, so we'll fail too
        return false;

    }

    /**
     * Preference missing or any value but "true" (case-insensitive) keeps the online-first order.
     */
    private static List<HelpSource> getHelpSources() {

        // Check if we've declared we prefer the online server
        if ("true".equalsIgnoreCase(NbPreferences.root().get("HELP_PREFER_ONLINE", "true"))) {

            // Try public Alexandria first, only try local Alexandria if public is busted
            return Arrays.asList(publicAlexandria, localAlexandria);

        } else {

            // Try local Alexandria first, then only try public Alexandria if local is busted
            return Arrays.asList(localAlexandria, publicAlexandria);

        }

    }

    /**
     * Requests are tried in order and the first one that gives a URL wins, so list the most
     * specific first.
     */
    public static Optional<URL> retreiveFirstValidURL(List<HelpRequest> attempts, HelpSource source, boolean noMatchOkay) {

        // Nothing to try
        if (attempts.isEmpty()) {
            return Optional.empty();
        }

        // Prepare a url object so if it ends up being completely empty we can tell
        Optional<URL> url = Optional.empty();

        // Go through each of the attempts, stop at first valid one
        for (HelpRequest attempt : attempts) {

            // Try and get a redirect URL from the source
            try {

                url = Optional.of(source.retrieveRedirectURL(attempt));

            } // If no pages match, try the next attempt
            catch (HelpSource.NoMatchesException ex) {

                continue;

            } // Several pages match
            catch (HelpSource.MultipleMatchesFoundException ex) {

                // We'll just handle it ourselves by building the search URL
                try {

                    // Several matches fall back to the lookup page for this request instead of
                    // trying the next one.
                    url = Optional.of(attempt.getURL(source.getLookupUrl(), true));

                } catch (MalformedURLException exe) {

                    continue;
                }

            } // Attempts can and will fail for numerous reasons, each should be
            // caught and then the next attempt should be tried.
            catch (IOException | JAXBException | HelpSource.HttpResponseException ex) {

                // A failed request never aborts the loop; only the fallback below can rescue an
                // all-failed list.
                continue;

            }

            // If we made it here, we've gotten at least one URL object, break
            break;

        }

        // We didn't find anything, we should default to loading the source lookup page if no match is okay
        if (noMatchOkay && !url.isPresent()) {

            // The fallback always searches with the first request, whichever one came closest.
            try {

                url = Optional.of(attempts.get(0).getURL(source.getLookupUrl(), true));

            } catch (MalformedURLException exe) {
                // Empty here means this source is skipped even though noMatchOkay was set.
                return Optional.empty();

            }

        }

        return url;

    }

}
