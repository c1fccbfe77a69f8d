/*
 * Resolves a help request to one page URL through an HTTP lookup service and leaves to subclasses
 * where the service lives and how a page is opened. retrieveRedirectURL sends the request in
 * non-redirect mode and asks for XML. It parses the reply into ResponseJaxB and turns zero, one or
 * several URLs into NoMatchesException, a URL or MultipleMatchesFoundException.
 * retrieveRedirectURLMutipleOkay turns the several-match case into a redirect-mode service URL
 * instead.
 */
package com.microchip.mplab.ipe.help.request;

import com.microchip.mplab.ipe.help.jaxb.ResponseJaxB;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;

import org.openide.util.NbBundle;

public abstract class HelpSource {
    
    /**
     * Sent as the User-Agent header on every lookup; it is computed once, when the class loads.
     */
    private final static String USER_AGENT = "MPLABXIPE/" + getProductVersionValue();

    private static String getProductVersionValue() {
        final String prop = "currentVersion";
        String currentVersion = NbBundle.getBundle("org.netbeans.core.startup.Bundle").getString(prop);
        if (currentVersion != null) {
            // keep only what follows the last 'v'
            int n = currentVersion.lastIndexOf('v');
            // Example: "x v7" yields "7"; a value without any 'v' is used whole.
            if (n != -1) {
                return currentVersion.substring(n + 1);
            } else {
                return currentVersion;
            }
        }
        return "0.00";
    }

    /**
     * Base URL of the help lookup service.
     *
     * @return the lookup URL
     */
    public abstract String getLookupUrl();

    /**
     * Opens the given help page.
     *
     * @param url URL of the help page to open
     * @return true of successful in opening the page
     */
    public abstract boolean openPage(URL url);

    /**
     * Gets the source ready and reports whether lookups can go ahead.
     */
    public abstract boolean prepare();

    /**
     * Behaves like retrieveRedirectURL, except that several matches are not an error. The
     * request's URL is rebuilt with redirect=true and returned without contacting the service
     * again.
     */
    public URL retrieveRedirectURLMutipleOkay(HelpRequest request) throws NoMatchesException, IOException, JAXBException, HttpResponseException {
        try {
            return retrieveRedirectURL(request);
        } catch (MultipleMatchesFoundException ex) {
            //multiple matches found, let the lookup service redirect to one
            return request.getURL(getLookupUrl(), true);
        }
    }

    public URL retrieveRedirectURL(HelpRequest request) throws NoMatchesException, IOException, JAXBException, HttpResponseException, MultipleMatchesFoundException {
        URL url = request.getURL(getLookupUrl(), false);
        // The cast requires an HTTP or HTTPS lookup URL; a URL with another scheme fails here with
        // ClassCastException.
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestProperty("User-Agent", USER_AGENT);
        connection.setRequestProperty("Accept", "application/xml");
        connection.connect();

        int responseCode = connection.getResponseCode();
        // Any status below 400 counts as a reply whose body is parsed; 400 and above become an
        // HttpResponseException that carries the code.
        if (responseCode < 400) {
            InputStream contentStream = connection.getInputStream();

            // A new JAXB context and unmarshaller are created on each call.
            JAXBContext context = JAXBContext.newInstance(ResponseJaxB.class);
            Unmarshaller unmarshaller = context.createUnmarshaller();
            ResponseJaxB response;
            try {
                // no DTDs or external entities in the server response
                XMLInputFactory xmlInputFactory = XMLInputFactory.newFactory();
                xmlInputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
                xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
                response = (ResponseJaxB) unmarshaller.unmarshal(xmlInputFactory.createXMLStreamReader(contentStream));
            } catch (XMLStreamException ex) {
                // Stream-reader errors are wrapped so callers deal with a single parse exception
                // type.
                throw new JAXBException(ex);
            }

            List<String> redirectUrls = response.getUrls();
            if (redirectUrls.isEmpty()) {
                throw new NoMatchesException();
            } else if (redirectUrls.size() == 1) {
                // The single URL must be absolute, or new URL throws MalformedURLException, which
                // is an IOException.
                return new URL(redirectUrls.get(0));
            } else { // size is greater than 1
                throw new MultipleMatchesFoundException(redirectUrls);
            }
        } else {
            throw new HttpResponseException(responseCode);
        }
    }
    
    /**
     * Thrown when the service answered but listed no page.
     */
    public static class NoMatchesException extends Exception {

    }
    
    public static class MultipleMatchesFoundException extends Exception {
        
        /**
         * Candidate URLs in response order, kept for callers that choose among them.
         */
        private final List<String> redirectUrls;

        public MultipleMatchesFoundException(List<String> redirectUrls) {
            this.redirectUrls = redirectUrls;
        }

        public List<String> getRedirectUrls() {
            return redirectUrls;
        }
        
    }
    
    public static class HttpResponseException extends Exception {

        public HttpResponseException(int code) {
            // The message holds only the code; for example, 404 gives "status code: 404".
            super("status code: " + code);
        }

    }

}
